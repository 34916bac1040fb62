/*
 * Shows the results of a clean as four text lines in a dialog that has no title or background and
 * cannot be cancelled. newInstance stores the presenter and a listener in fields. onCreateView
 * binds the text views and then asks the presenter to push its figures back through the
 * CleanDialogView setters. The button dismisses the dialog, and any dismissal reports onClean to
 * the listener.
 */
package com.soldelia.cleaner.dialogs;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.soldelia.cleaner.R;
import com.soldelia.cleaner.cleaner.CleanerPresenter;

public class CleanResultDialog extends DialogFragment implements CleanDialogView {

	private CleanerPresenter mPresenter;
	private CleanDialogListener mCallback;
	private TextView mCacheSize;
	private TextView mNavigatorsTemps;
	private TextView mReleasedRam;
	private TextView mSmartClean;

	/**
	 * Presenter and callback live only in fields, not in fragment arguments, so both are null
	 * after the system recreates the fragment.
	 */
	public static DialogFragment newInstance(CleanerPresenter presenter, CleanDialogListener callback) {
		final CleanResultDialog fragment = new CleanResultDialog();
		fragment.setPresenter(presenter);
		fragment.setListener(callback);
		return fragment;
	}

	private void setPresenter(CleanerPresenter presenter) {
		this.mPresenter = presenter;
	}

	private void setListener(CleanDialogListener listener) {
		this.mCallback = listener;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_clean_result, container, false);
		// requestFeature has to run before the dialog's content is set, which is why it happens
		// here in onCreateView.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back presses and outside touches no longer close the dialog; only the button or a
		// dismiss call does.
		setCancelable(false);

		mCacheSize = (TextView) view.findViewById(R.id.cache_size_textView);
		mNavigatorsTemps = (TextView) view.findViewById(R.id.navigators_temps_textView);
		mReleasedRam = (TextView) view.findViewById(R.id.released_ram_textView);
		mSmartClean = (TextView) view.findViewById(R.id.smart_clean_textView);

		view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});
		// This must follow the findViewById calls. It fills this dialog only if this dialog was
		// passed to setCleanDialogView.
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
		mReleasedRam.setText(size);
	}

	@Override
	public void setSmartCleanResult(String result) {
		mSmartClean.setText(result);
	}

	/**
	 * Runs on every dismissal, including the automatic one when the presenter is missing; the
	 * callback is null in that case, so onClean is skipped.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(mCallback != null){
			mCallback.onClean();
		}
		super.onDismiss(dialog);
	}

	public interface CleanDialogListener{
		void onClean();
	}
}
