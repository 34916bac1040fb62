/*
 * Rating request on MessageDialog's two-button layout: rate stores the rated flag and opens the
 * store page, later tells the listener, and both buttons close the dialog.
 */
package com.soldelia.cleaner.dialogs;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.soldelia.cleaner.R;
import com.soldelia.cleaner.util.PrefsManager;

/**
 * Asks for a rating: rate opens the app's store page and stops the asking, later only closes.
 */
public class LikeDialog extends MessageDialog {

	private LikeDialogListener mListener;

	public static DialogFragment newInstance(LikeDialogListener listener) {
		final LikeDialog fragment = new LikeDialog();
		fragment.mListener = listener;
		fragment.mPositiveText = R.string.rate;
		fragment.mNegativeText = R.string.later;
		return fragment;
	}

	@Override
	protected CharSequence getMessage() {
		return getString(R.string.rate_question);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.positive_button) {
			// Stored before the store is opened, so the flag is already saved even if starting the
			// activity fails.
			PrefsManager.setRated(getActivity());
			// A market: link built from this app's own package name.
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + getActivity().getPackageName())));
		} else {
			mListener.onLater();
		}
		// Reached by both buttons, so the dialog closes after either choice.
		dismiss();
	}

	public interface LikeDialogListener {
		void onLater();
	}
}
