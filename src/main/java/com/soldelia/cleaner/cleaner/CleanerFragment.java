/*
 * Drives the cleaner screen as the CleanerView of a CleanerPresenter it creates, turning taps and
 * bar updates into presenter calls. A scan runs as a chain: a coin tap while ready starts the
 * memory scan, and each area's secondary bar reaching 100 starts the next area (memory, then
 * storage, then system). When the system scan fills, the circle hides, the coin becomes clickable
 * and the selection dialog opens. A clean chains the same way on the primary bars, ending in
 * finishClean, which shows the result dialog. Dialogs go through showDialog, which also hands each
 * dialog to the presenter.
 */
package com.soldelia.cleaner.cleaner;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldelia.cleaner.R;
import com.soldelia.cleaner.dialogs.CleanResultDialog;
import com.soldelia.cleaner.dialogs.CleanSelectorDialog;

/**
 * The cleaner tab: the coin scans on its first tap and cleans on the next. Each area row has a
 * bar (progress follows the clean, secondary progress the scan) and a tick that toggles the area.
 */
public class CleanerFragment extends Fragment implements CleanerView, View.OnClickListener {

	/**
	 * Argument key read in onCreateView; the expand animation plays only when it was stored as
	 * true.
	 */
	private static final String ANIMATE_INTRO = "animateIntro";
	/**
	 * The value at which a bar counts as full; the checks use >=, so any value of 100 or more
	 * moves the chain on.
	 */
	private static final int TOTAL_PROGRESS = 100;

	private CleanerPresenter mPresenter;
	private TextView mCoin;
	private View mCircle;
	private TextView mMemoryText;
	private TextView mStorageText;
	private TextView mSystemText;
	private ProgressBar mMemoryBar;
	private ProgressBar mStorageBar;
	private ProgressBar mSystemBar;
	private CheckBox mMemoryTick;
	private CheckBox mStorageTick;
	private CheckBox mSystemTick;

	public static Fragment newInstance(boolean animateIntro) {
		final Fragment fragment = new CleanerFragment();
		final Bundle args = new Bundle();
		args.putBoolean(ANIMATE_INTRO, animateIntro);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate rather than onCreateView, so one presenter serves every view this
		// fragment instance inflates.
		mPresenter = new CleanerPresenter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_cleaner, container, false);
		mCoin = (TextView) view.findViewById(R.id.coin);
		mCircle = view.findViewById(R.id.circle);
		mMemoryText = (TextView) view.findViewById(R.id.memory_text);
		mStorageText = (TextView) view.findViewById(R.id.storage_text);
		mSystemText = (TextView) view.findViewById(R.id.system_text);
		mMemoryBar = (ProgressBar) view.findViewById(R.id.memory_bar);
		mStorageBar = (ProgressBar) view.findViewById(R.id.storage_bar);
		mSystemBar = (ProgressBar) view.findViewById(R.id.system_bar);
		mMemoryTick = (CheckBox) view.findViewById(R.id.memory_tick);
		mStorageTick = (CheckBox) view.findViewById(R.id.storage_tick);
		mSystemTick = (CheckBox) view.findViewById(R.id.system_tick);
		mCoin.setOnClickListener(this);
		mMemoryTick.setOnClickListener(this);
		mStorageTick.setOnClickListener(this);
		mSystemTick.setOnClickListener(this);
		// setTexts reads the presenter and writes to the views, so it must come after all the view
		// lookups above.
		setTexts();
		// Relies on the arguments set by newInstance.
		if (getArguments().getBoolean(ANIMATE_INTRO)) {
			view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.expand));
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.coin:
				// A ready presenter starts a scan; otherwise a clean starts only when none is
				// running, so a tap during a clean does nothing.
				if (mPresenter.isReady()) {
					mPresenter.notifyProccesStart();
					mPresenter.getMemoryData();
				} else if (!mPresenter.isCleaning()) {
					mPresenter.clean();
					mPresenter.cleanMemory();
					// Checks right away, in case the presenter already reports clean while the
					// system tick is off.
					finishIfSystemOff();
				}
				break;
			case R.id.memory_tick:
				mPresenter.setCleanMemory();
				break;
			case R.id.storage_tick:
				mPresenter.setCleanStorage();
				break;
			case R.id.system_tick:
				mPresenter.setCleanSystem();
				break;
		}
	}

	@Override
	public void startCircleProcessingAnimation() {
		mCircle.setVisibility(View.VISIBLE);
	}

	@Override
	public void updateProgressText(String text) {
		mCoin.setText(text);
	}

	@Override
	public void updateMemoryProgress(int value) {
		mMemoryBar.setProgress(value);
		// Full memory bar: the storage clean starts next.
		if (value >= TOTAL_PROGRESS) {
			mPresenter.cleanStorage();
			finishIfSystemOff();
		}
	}

	@Override
	public void updateStorageProgress(int value) {
		mStorageBar.setProgress(value);
		// Full storage bar: the system clean starts next, and the clean may end here when the
		// system tick is off.
		if (value >= TOTAL_PROGRESS) {
			mPresenter.cleanSystem();
			finishIfSystemOff();
		}
	}

	@Override
	public void updateSystemProgress(int value) {
		mSystemBar.setProgress(value);
		if (value >= TOTAL_PROGRESS) {
			finishClean();
		}
	}

	@Override
	public void updateSecondaryMemoryProgress(int value) {
		mMemoryBar.setSecondaryProgress(value);
		// Scan chain: a finished memory scan starts the storage scan.
		if (value >= TOTAL_PROGRESS) {
			mPresenter.getStorageData();
		}
	}

	@Override
	public void updateSecondaryStorageProgress(int value) {
		mStorageBar.setSecondaryProgress(value);
		if (value >= TOTAL_PROGRESS) {
			// A finished storage scan starts the system scan.
			mPresenter.getSystemData();
		}
	}

	@Override
	public void updateSecondarySystemProgress(int value) {
		mSystemBar.setSecondaryProgress(value);
		if (value >= TOTAL_PROGRESS) {
			// The last scan step: the circle shown by startCircleProcessingAnimation is hidden and
			// the coin can be tapped again for the clean.
			mCircle.setVisibility(View.INVISIBLE);
			setCoinClickable(true);
			showDialog(CleanSelectorDialog.newInstance(mPresenter), "cleanSelectorDialog");
		}
	}

	@Override
	public void setCoinClickable(boolean clickable) {
		mCoin.setClickable(clickable);
	}

	@Override
	public void setTexts() {
		mMemoryText.setText(R.string.memory);
		mStorageText.setText(R.string.storage);
		mSystemText.setText(R.string.system);
		// Ready shows the scan label, a clean presenter shows done, and any other state shows
		// clean.
		mCoin.setText(mPresenter.isReady() ? R.string.scan : mPresenter.isClean() ? R.string.done : R.string.clean);
	}

	@Override
	public void resetTicks() {
		// The ticks are hidden but not unchecked, so their checked state still steers
		// finishIfSystemOff.
		mMemoryTick.setVisibility(View.INVISIBLE);
		mStorageTick.setVisibility(View.INVISIBLE);
		mSystemTick.setVisibility(View.INVISIBLE);
	}

	@Override
	public void checkStorageTick(boolean value) {
		mStorageTick.setChecked(value);
	}

	@Override
	public void checkMemoriTick(boolean value) {
		mMemoryTick.setChecked(value);
	}

	@Override
	public void checkSystemTick(boolean value) {
		mSystemTick.setChecked(value);
	}

	/**
	 * The system area, when on, ends the clean with its bar; when off, the clean ends as soon as
	 * the presenter reaches the system step.
	 */
	private void finishIfSystemOff() {
		if (mPresenter.isClean() && !mSystemTick.isChecked()) {
			finishClean();
		}
	}

	private void finishClean() {
		mCircle.setVisibility(View.INVISIBLE);
		// setTexts runs after the presenter's finishClean, so the coin label reflects the state
		// that call leaves.
		mPresenter.finishClean();
		setTexts();
		// The hosting activity must implement CleanDialogListener; the cast throws
		// ClassCastException otherwise.
		showDialog(CleanResultDialog.newInstance(mPresenter,
				(CleanResultDialog.CleanDialogListener) getActivity()), "cleanResultDialog");
	}

	private void showDialog(DialogFragment dialog, String tag) {
		// After a rotation the presenter of the destroyed fragment still hears the scans.
		if (!isAdded()) {
			return;
		}
		// Set only after the isAdded check, so the presenter is handed only dialogs that are
		// actually shown.
		mPresenter.setCleanDialogView(dialog);
		dialog.show(getFragmentManager(), tag);
	}
}
