/*
 * Connects the system views to stored preferences. It tracks whether the language selector is
 * showing and flips that on each language button click. It also toggles the assistant setting and
 * reports the new state as a toast through the view.
 */
package com.soldelia.cleaner.system;

import com.soldelia.cleaner.AppController;
import com.soldelia.cleaner.R;
import com.soldelia.cleaner.util.PrefsManager;

public class SystemPresenter {

	private SystemView mSystemView;
	private SystemItemView mSystemItemView;
	private boolean mShowingLangs;

	public void addSystemView(SystemView view) {
		mSystemView = view;
		// A newly added view starts with the selector treated as hidden.
		mShowingLangs = false;
	}

	public void addSystemItemView(SystemItemView view) {
		mSystemItemView = view;
	}

	public void onLangButtonClick() {
		if (mSystemView != null) {
			mShowingLangs = !mShowingLangs;
			if (mShowingLangs) {
				mSystemView.showLangSelect();
			} else {
				mSystemView.hideLangSelect();
			}
		}
	}

	public void onAssistanButtonClick() {
		boolean active = PrefsManager.togleAssistant(AppController.getInstance().getActivity());
		if (active) {
			mSystemView.showAssitantToast(R.string.assistant_on);
		} else {
			mSystemView.showAssitantToast(R.string.assistant_off);
		}
	}
}
