/*
 * Exit confirmation on MessageDialog's two-button layout: the positive button calls onAppExit
 * without closing the dialog, and the other button dismisses it before calling onExitCancel.
 */
package com.soldelia.cleaner.dialogs;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.soldelia.cleaner.R;

/**
 * Asks whether to leave the app.
 */
public class ExitDialog extends MessageDialog {

	private ExitDialogListener mListener;

	public static DialogFragment newInstance(ExitDialogListener listener) {
		final ExitDialog fragment = new ExitDialog();
		// Kept only in a field, not in the arguments, so it exists only on instances built here.
		fragment.mListener = listener;
		fragment.mPositiveText = R.string.exit;
		fragment.mNegativeText = R.string.cancel;
		return fragment;
	}

	@Override
	protected CharSequence getMessage() {
		return getString(R.string.exit_question);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.positive_button) {
			// The dialog stays open; closing it or leaving is up to the listener.
			mListener.onAppExit();
		} else {
			dismiss();
			mListener.onExitCancel();
		}
	}

	public interface ExitDialogListener {
		void onAppExit();

		void onExitCancel();
	}
}
