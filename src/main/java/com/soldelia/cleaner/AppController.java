package com.soldelia.cleaner;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application: reachable from anywhere through getInstance, it knows the current activity and
 * holds the one analytics tracker.
 */
public class AppController extends Application {

	private static AppController sInstance;

	private Activity mActivity;
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static AppController getInstance() {
		return sInstance;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public Activity getActivity() {
		return mActivity;
	}

	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.tracker_id));
		}
		return mTracker;
	}
}
