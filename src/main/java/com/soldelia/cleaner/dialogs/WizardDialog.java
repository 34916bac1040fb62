/*
 * Single-button MessageDialog that shows the text passed to newInstance; it reports its closing to
 * the listener from onDismiss.
 */
package com.soldelia.cleaner.dialogs;

import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Shows one assistant text; the listener hears when it closes.
 */
public class WizardDialog extends MessageDialog {

	private WellcomDialogListener mListener;
	private String mText;

	public static DialogFragment newInstance(WellcomDialogListener listener, String text) {
		final WizardDialog fragment = new WizardDialog();
		fragment.mListener = listener;
		fragment.mText = text;
		return fragment;
	}

	@Override
	protected CharSequence getMessage() {
		return mText;
	}

	@Override
	public void onClick(View v) {
		// The only button just closes the dialog; the listener is reached through onDismiss.
		dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// onDismiss runs for every way the dialog closes, not just the button, so each close is
		// reported; the null check covers instances made without a listener.
		if (mListener != null) {
			mListener.onDialogClose();
		}
	}

	public interface WellcomDialogListener {
		void onDialogClose();
	}
}
