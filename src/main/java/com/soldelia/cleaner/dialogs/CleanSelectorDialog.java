/*
 * Lets the user choose what to clean and shows the sizes involved. newInstance stores the
 * presenter in a field. onCreateView binds three size texts, makes this class the change listener
 * of four checkboxes, and asks the presenter to fill the texts through CleanDialogView. Each
 * checkbox change writes one presenter flag, which later getCleaningData calls read; cleanStorage
 * also reads the two cache flags. The button dismisses the dialog.
 */
package com.soldelia.cleaner.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soldelia.cleaner.R;
import com.soldelia.cleaner.cleaner.CleanerPresenter;

public class CleanSelectorDialog extends DialogFragment implements CleanDialogView,
		CompoundButton.OnCheckedChangeListener {

	private CleanerPresenter mPresenter;
	private TextView mCacheSize;
	private TextView mNavigatorsTemps;
	private TextView mBusyRam;

	/**
	 * Unlike CleanResultDialog, no listener is taken, so closing this dialog reports nothing back
	 * through one.
	 */
	public static DialogFragment newInstance(CleanerPresenter presenter) {
		final CleanSelectorDialog fragment = new CleanSelectorDialog();
		fragment.setPresenter(presenter);
		return fragment;
	}

	private void setPresenter(CleanerPresenter presenter) {
		this.mPresenter = presenter;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_clean_selector, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setCancelable(false);

		mCacheSize = (TextView) view.findViewById(R.id.cache_size_textView);
		mNavigatorsTemps = (TextView) view.findViewById(R.id.navigators_temps_textView);
		// The RAM figure from setRamSize lands in this busy-RAM text.
		mBusyRam = (TextView) view.findViewById(R.id.busy_ram_textView);
		((CheckBox)view.findViewById(R.id.cache_checkbox)).setOnCheckedChangeListener(this);
		((CheckBox)view.findViewById(R.id.navigators_temps_checkbox)).setOnCheckedChangeListener(this);
		((CheckBox)view.findViewById(R.id.uninstalled_checkbox)).setOnCheckedChangeListener(this);
		((CheckBox)view.findViewById(R.id.smart_clean_checkbox)).setOnCheckedChangeListener(this);
		view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		// Sizes reflect the options at creation time. Toggling a checkbox later does not refresh
		// these texts.
		// A dialog that the system recreated has no presenter, so it closes.
		if (mPresenter == null) {
			dismiss();
		} else {
			mPresenter.getCleaningData();
		}
		return view;
	}

	@Override
	public void setCacheSize(String size) {
		mCacheSize.setText(size);
	}

	@Override
	public void setNavigatorsTempSize(String size) {
		mNavigatorsTemps.setText(size);
	}

	@Override
	public void setRamSize(String size) {
		mBusyRam.setText(size);
	}

	/**
	 * This dialog has no smart-clean text, so the value from getCleaningData is not shown.
	 */
	@Override
	public void setSmartCleanResult(String result) {

	}

	/**
	 * Dispatches on the checkbox id to one presenter setter. Only changes made after the listener
	 * is attached reach the presenter, whose flags all start true.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()){
			case R.id.cache_checkbox:
				mPresenter.setCleanCache(isChecked);
				break;
			case R.id.navigators_temps_checkbox:
				mPresenter.setCleanNavCache(isChecked);
				break;
			// The uninstalled checkbox drives setReleaseRam, so it decides whether getCleaningData
			// reports a RAM size.
			case R.id.uninstalled_checkbox:
				mPresenter.setReleaseRam(isChecked);
				break;
			case R.id.smart_clean_checkbox:
				mPresenter.setSmartClean(isChecked);
				break;
			default:
				break;
		}
	}
}
