package com.soldelia.cleaner.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.soldelia.cleaner.R;

/**
 * A message with a positive button and, when mNegativeText is set, a negative one: the layout
 * that the wizard, exit and rating dialogs share. Subclasses handle the clicks.
 */
public abstract class MessageDialog extends DialogFragment implements View.OnClickListener {

	protected int mPositiveText = R.string.ok;
	protected int mNegativeText;

	protected abstract CharSequence getMessage();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.dialog_message, container, false);
		// A dialog that the system recreated has lost its listener and texts, so it closes.
		if (savedInstanceState != null) {
			dismiss();
		}
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		((TextView) view.findViewById(R.id.message)).setText(getMessage());
		final Button positive = (Button) view.findViewById(R.id.positive_button);
		positive.setText(mPositiveText);
		positive.setOnClickListener(this);
		if (mNegativeText != 0) {
			final Button negative = (Button) view.findViewById(R.id.negative_button);
			negative.setText(mNegativeText);
			negative.setVisibility(View.VISIBLE);
			negative.setOnClickListener(this);
		}
		return view;
	}
}
