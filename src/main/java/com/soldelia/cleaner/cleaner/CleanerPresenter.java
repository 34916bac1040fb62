/*
 * Runs a memory, storage and system scan and the cleaning that follows, and turns the results into
 * progress bars, text and dialog figures on a CleanerView. It registers itself as an observer with
 * the memory and storage data-manager singletons. Their callbacks show scan progress, or cleaning
 * progress once mCleaning is set. Cleaning runs as a chain, cleanMemory then cleanStorage then
 * cleanSystem, and each step skips to the next when its category is off. mDataType and
 * mCurrentProgress are shared with a self-reposting Handler tick that moves the bar mDataType
 * selects. Every Handler here is created on the calling thread, so calls need a Looper thread.
 */
package com.soldelia.cleaner.cleaner;

import android.os.Handler;
import android.support.v4.app.DialogFragment;

import com.soldelia.cleaner.AppController;
import com.soldelia.cleaner.OnCleaningListener;
import com.soldelia.cleaner.dialogs.CleanDialogView;
import com.soldelia.cleaner.model.MemoryDataManager;
import com.soldelia.cleaner.model.MemoryObserver;
import com.soldelia.cleaner.model.StorageDataManager;
import com.soldelia.cleaner.model.StorageObserver;
import com.soldelia.cleaner.model.Task;
import com.soldelia.cleaner.util.LanguageManager;
import com.soldelia.cleaner.util.MemoryStringFormater;
import com.soldelia.cleaner.util.PrefsManager;
import com.soldelia.cleaner.util.RAMMemoryInfo;

import java.util.ArrayList;
import java.util.Random;

public class CleanerPresenter implements MemoryObserver, StorageObserver, LanguageManager.LangChangeObserver {
	private static final String TAG = "CleanerPresenter";
	/**
	 * Values of mDataType; the tick loops in initProgress and initClean use them to pick which of
	 * the three bars to move.
	 */
	private static final int MEMORY_DATA = 1;
	private static final int STORAGE_DATA = 2;
	private static final int SYSTEM_DATA = 3;
	/**
	 * Number of 50 ms ticks in a loop, so a loop takes about five seconds; it is also the progress
	 * at which a memory scan counts as complete.
	 */
	private static final int TOTAL_PROGRESS = 100;

	private final CleanerView mView;
	private CleanDialogView mCleanDialogView;
	private OnCleaningListener mCleaningListener;
	private Handler mHandler;
	private Runnable mTasks;

	private double mProgressInc;
	/**
	 * Amount added to mMemoryPercent on each system tick, so 100 ticks rebuild the percent
	 * computed in getSystemData.
	 */
	private double mPercentInc;
	/**
	 * Share of total RAM taken by cache plus liberable memory, in percent; getCleaningData shows
	 * it as the smart-clean result.
	 */
	private double mMemoryPercent;
	private float mCacheSize;
	private long mNavCacheSize;
	private float mTotalMemory;
	private float mLiberableMemory;
	private boolean mReleaseRam;
	private boolean mSmartClean;
	private int mCurrentProgress;
	private int mDataType;
	private boolean mReady;
	/**
	 * Lets onMemoryDataUpdated act; getMemoryData and cleanMemory set it, and a scan reporting
	 * progress of 100 clears it.
	 */
	private boolean mMustUpdateMemory;
	private boolean mCleanCache;
	private boolean mCleanNavCache;
	private boolean mCleanMemory;
	private boolean mCleanStorage;
	private boolean mCleanSystem;
	private boolean mCleaned;
	private boolean mCleaning;

	public CleanerPresenter(CleanerView view) {
		mView = view;
		// The activity held by AppController must implement OnCleaningListener, or this cast
		// throws ClassCastException.
		mCleaningListener = (OnCleaningListener) AppController.getInstance().getActivity();
		mCleanMemory = true;
		mCleanStorage = true;
		mCleanSystem = true;
		mCleanCache = true;
		mCleanNavCache = true;
		mReleaseRam = true;
		mSmartClean = true;
		LanguageManager.getInstance().addObserver(this);
		mReady = true;
	}

    //region memory
	@Override
	public void onMemoryDataUpdated(Integer... values) {
		// values[0] is the size shown as text and values[1] the progress; after cleanSystem sets
		// mCleaned, memory updates are dropped.
		if (!mCleaned && mMustUpdateMemory) {
			if (mCleaning) {
				mView.updateMemoryProgress(values[1]);
			} else {
				final int progress = values[1];
				if (progress >= TOTAL_PROGRESS) {
					mMustUpdateMemory = false;
				}
				mView.updateProgressText(MemoryStringFormater.formatMemSize(values[0].longValue(), 0));
				mView.updateSecondaryMemoryProgress(progress);
			}
		}
	}

	@Override
	public void onMemoryScanFinished(ArrayList<Task> tasksList, long memory) {
		mLiberableMemory = memory;
	}
    //endregion

    //region storage
	@Override
	public void onStorageDataUpdated(Long... values) {
		if (mCleaning) {
			mView.updateStorageProgress(values[1].intValue());
		} else {
			mCacheSize = values[0];
			mView.updateProgressText(MemoryStringFormater.formatMemSize(values[0], 0));
			mView.updateSecondaryStorageProgress(values[1].intValue());
		}
	}

	@Override
	public void onStorageScanFinished(long cacheSize, long navCacheSize) {
		mCacheSize = cacheSize;
		mNavCacheSize = navCacheSize;
	}
    //endregion

	@Override
	public void onLangChange() {
		mView.setTexts();
	}

    //region data
	public void setCleanDialogView(DialogFragment dialog) {
		// The dialog must implement CleanDialogView, and this must be called before
		// getCleaningData, which writes into it.
		mCleanDialogView = (CleanDialogView) dialog;
	}

	public void getCleaningData() {
		// A figure is zero when its option is off.
		mCleanDialogView.setCacheSize(MemoryStringFormater.formatMemSize(mCleanCache ? (long) mCacheSize : 0, 0));
		mCleanDialogView.setNavigatorsTempSize(MemoryStringFormater.formatMemSize(mCleanNavCache ? mNavCacheSize : 0, 0));
		mCleanDialogView.setRamSize(MemoryStringFormater.formatMemSize(mReleaseRam ? (long) mLiberableMemory : 0, 0));

		final int memoryMod = new Random().nextInt(6) + 19; // results from 19% to 24%
		// Example: with smart clean on and mMemoryPercent 35.5 the text is 35.5%; at 20 or below a
		// random 19% to 24% is shown instead.
		mCleanDialogView.setSmartCleanResult(mSmartClean ? (mMemoryPercent > 20 ? mMemoryPercent + "%" : memoryMod + "%") : "0%");
	}

	public void notifyProccesStart() {
		mCleaningListener.onCleanStart();
	}

	public void getMemoryData() {
		mReady = false;
		mView.startCircleProcessingAnimation();
		mView.setCoinClickable(false);
		mMustUpdateMemory = true;
		mLiberableMemory = 0;
		mDataType = MEMORY_DATA;

		// Registration and scan start wait 500 ms, so memory callbacks begin only after that
		// delay.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				final MemoryDataManager memManager = MemoryDataManager.getInstance();
				memManager.addObserver(CleanerPresenter.this);
				memManager.startScan();
			}
		}, 500);
	}

	public void getStorageData() {
		mDataType = STORAGE_DATA;

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				final StorageDataManager storageManager = StorageDataManager.getInstance();
				storageManager.addObserver(CleanerPresenter.this);
				storageManager.startScan();
			}
		}, 500);
	}

	/**
	 * Example: cache 1.0 and liberable 0.5 against a total of 3.0 in the same unit give 50%, and
	 * mPercentInc is 0.5. The 100 ticks each add 0.5 back, ending at 50. The percent uses whatever
	 * mCacheSize and mLiberableMemory hold, so both scans come first.
	 */
	public void getSystemData() {
		mDataType = SYSTEM_DATA;
		final RAMMemoryInfo memoryInfo = new RAMMemoryInfo(AppController.getInstance().getActivity());
		mTotalMemory = memoryInfo.getTotalMem();
		// initProgress does not reset the counter, so it is zeroed here.
		mCurrentProgress = 0;

		mMemoryPercent = (mCacheSize + mLiberableMemory) / mTotalMemory * 100;
		mProgressInc = TOTAL_PROGRESS / mMemoryPercent;
		mPercentInc = mMemoryPercent / TOTAL_PROGRESS;
		// Reset after the increments are derived; each system tick of initProgress adds mPercentInc
		// back, so the scan ends with the computed percent again.
		mMemoryPercent = 0;

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initProgress();
			}
		}, 500);
	}

	public void setCleanCache(boolean cleanCache) {
		this.mCleanCache = cleanCache;
	}

	public void setCleanNavCache(boolean cleanNavCache) {
		this.mCleanNavCache = cleanNavCache;
	}

	public void setReleaseRam(boolean releaseRam) {
		this.mReleaseRam = releaseRam;
	}

	public void setSmartClean(boolean smartClean) {
		this.mSmartClean = smartClean;
	}
    //endregion

	public void clean() {
		if (somethingToClean()) {
			mCleaning = true;
			mView.startCircleProcessingAnimation();
			mCleaningListener.onCleanStart();
			mView.setCoinClickable(false);
			mView.resetTicks();
		}
	}

	/**
	 * With memory cleaning on, the chain pauses here: progress returns through onMemoryDataUpdated
	 * while mCleaning is set, and cleanStorage has to be called to go on.
	 */
	public void cleanMemory() {
		mView.startCircleProcessingAnimation();
		if (mCleanMemory) {
			mMustUpdateMemory = true;
			MemoryDataManager.getInstance().cleanMemory(null);
		} else {
			cleanStorage();
		}
	}

	public void cleanStorage() {
		if (mCleanStorage) {
			// With neither cache option chosen, nothing is cleaned and initClean only animates the
			// storage bar.
			if (mCleanCache || mCleanNavCache) {
				StorageDataManager.getInstance().cleanCache();
			} else {
				mDataType = STORAGE_DATA;
				initClean();
			}
		} else {
			cleanSystem();
		}
	}

	public void cleanSystem() {
		if (mCleanSystem) {
			mDataType = SYSTEM_DATA;
			initClean();
		}
		// Set even when system cleaning is off, which marks the end of the chain for isClean.
		mCleaned = true;
	}

	public void finishClean() {
		PrefsManager.setLastCleanTime(AppController.getInstance().getActivity());
		mView.setCoinClickable(true);
		mCleaningListener.onCleanFisnish();
	}

	public boolean somethingToClean() {
		return mCleanMemory || mCleanStorage || mCleanSystem;
	}

	public boolean isReady() {
		return mReady;
	}

	public boolean isCleaning() {
		return mCleaning;
	}

	public boolean isClean() {
		return mCleaned;
	}

	/**
	 * Posts one Runnable that reposts itself every 50 ms and moves the secondary bar for mDataType
	 * by one until mCurrentProgress reaches 100.
	 */
	private void initProgress() {
		mHandler = new Handler();
		mTasks = new Runnable() {
			@Override
			public void run() {
				mCurrentProgress++;

				switch (mDataType) {
					case MEMORY_DATA:
						mView.updateSecondaryMemoryProgress(mCurrentProgress);
						break;
					case STORAGE_DATA:
						mView.updateSecondaryStorageProgress(mCurrentProgress);
						break;
					case SYSTEM_DATA:
						// Only system ticks rebuild mMemoryPercent; the text shows the tick count
						// as a percent, not the memory share.
						mMemoryPercent += mPercentInc;
						mView.updateSecondarySystemProgress(mCurrentProgress);
						mView.updateProgressText(mCurrentProgress + "%");
						break;
				}

				if (mCurrentProgress < TOTAL_PROGRESS) {
					mHandler.postDelayed(mTasks, 50);
				} else {
					mHandler.removeCallbacksAndMessages(null);
				}
			}
		};
		mHandler.postDelayed(mTasks, 0);
	}

	/**
	 * Works like initProgress, but resets the counter itself and moves the primary cleaning bar
	 * for mDataType.
	 */
	private void initClean() {
		mCurrentProgress = 0;
		mHandler = new Handler();
		mTasks = new Runnable() {
			@Override
			public void run() {
				mCurrentProgress++;

				//progress
				switch (mDataType) {
					case MEMORY_DATA:
						mView.updateMemoryProgress(mCurrentProgress);
						break;
					case STORAGE_DATA:
						mView.updateStorageProgress(mCurrentProgress);
						break;
					case SYSTEM_DATA:
						mView.updateSystemProgress(mCurrentProgress);
						break;
				}

				if (mCurrentProgress < TOTAL_PROGRESS) {
					mHandler.postDelayed(mTasks, 50);
				} else {
					mHandler.removeCallbacksAndMessages(null);
				}
			}
		};
		mHandler.postDelayed(mTasks, 0);
	}

	/**
	 * Each toggle flips a category flag that the clean chain reads and mirrors it on the view's
	 * tick.
	 */
	public void setCleanMemory() {
		mCleanMemory = !mCleanMemory;
		mView.checkMemoriTick(mCleanMemory);
	}

	public void setCleanStorage() {
		mCleanStorage = !mCleanStorage;
		mView.checkStorageTick(mCleanStorage);
	}

	public void setCleanSystem() {
		mCleanSystem = !mCleanSystem;
		mView.checkSystemTick(mCleanSystem);
	}

}
