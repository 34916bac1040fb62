/*
 * Runs memory scans and kills in AsyncTasks, so observer callbacks arrive on the main thread.
 * ScanTask lists running processes except this app's own, measures each one's PSS and stores the
 * resulting Task list in mTasks. CleanTask kills the given tasks by name and reports the memory
 * they held, as measured by the scan. Both report progress through notifyProgress to every
 * registered observer.
 */
package com.soldelia.cleaner.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.soldelia.cleaner.AppController;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans the running apps and the memory each uses, and frees them, in the background. Observers
 * get the progress and the scanned tasks on the main thread.
 */
public class MemoryDataManager {

	private static MemoryDataManager sInstance;

	private final Context mContext;
	private final List<MemoryObserver> mObservers = new ArrayList<>();
	/**
	 * The last scan's result; replaced as a whole and used by cleanMemory(null).
	 */
	private ArrayList<Task> mTasks = new ArrayList<>();

	private MemoryDataManager(Context context) {
		mContext = context;
	}

	/**
	 * One manager for each application instance, so observers never outlive their process.
	 */
	public static synchronized MemoryDataManager getInstance() {
		// A changed application instance gets a fresh manager, dropping the observers of the old
		// one.
		if (sInstance == null || sInstance.mContext != AppController.getInstance()) {
			sInstance = new MemoryDataManager(AppController.getInstance());
		}
		return sInstance;
	}

	public void addObserver(MemoryObserver observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void startScan() {
		// Each call runs a new task; AsyncTask.execute runs tasks one after another on a single
		// background thread.
		new ScanTask().execute();
	}

	/**
	 * Kills the given tasks, or every task of the last scan when tasks is null.
	 */
	public void cleanMemory(List<Task> tasks) {
		// Copied to an array at call time, so a later scan replacing mTasks does not change what
		// this clean kills.
		final List<Task> toKill = tasks == null ? mTasks : tasks;
		new CleanTask().execute(toKill.toArray(new Task[0]));
	}

	private ActivityManager activityManager() {
		return (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	}

	private void notifyProgress(Integer... values) {
		for (MemoryObserver observer : mObservers) {
			observer.onMemoryDataUpdated(values);
		}
	}

	private class ScanTask extends AsyncTask<Void, Integer, ArrayList<Task>> {
		/**
		 * Sum of the bytes of the listed processes, read again in onPostExecute.
		 */
		private long mTotal;

		@Override
		protected ArrayList<Task> doInBackground(Void... params) {
			final ActivityManager manager = activityManager();
			final PackageManager packageManager = mContext.getPackageManager();
			final List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
			final ArrayList<Task> tasks = new ArrayList<>();
			for (int i = 0; i < processes.size(); i++) {
				// Sent before each process: with 4 processes the percents are 0, 25, 50 and 75,
				// then 100 after the loop. The byte total is narrowed to int to fit the Integer
				// progress values.
				publishProgress((int) mTotal, i * 100 / processes.size());
				final ActivityManager.RunningAppProcessInfo process = processes.get(i);
				// This app's own process is neither listed nor counted.
				if (!process.processName.equals(mContext.getPackageName())) {
					// getTotalPss is in kilobytes; times 1024L gives bytes as a long, so 20480 KB
					// becomes 20,971,520.
					final long memory = manager.getProcessMemoryInfo(new int[]{process.pid})[0]
							.getTotalPss() * 1024L;
					// The process name is also stored as the package name that CleanTask later
					// passes to killBackgroundProcesses.
					tasks.add(new Task(label(packageManager, process.processName), process.processName, memory));
					mTotal += memory;
				}
			}
			publishProgress((int) mTotal, 100);
			return tasks;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			notifyProgress(values);
		}

		@Override
		protected void onPostExecute(ArrayList<Task> tasks) {
			mTasks = tasks;
			for (MemoryObserver observer : mObservers) {
				observer.onMemoryScanFinished(tasks, mTotal);
			}
		}
	}

	private static String label(PackageManager packageManager, String packageName) {
		try {
			return packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// Names that resolve to no installed application keep the raw name as label.
			return packageName;
		}
	}

	private class CleanTask extends AsyncTask<Task, Integer, Void> {
		@Override
		protected Void doInBackground(Task... tasks) {
			final ActivityManager manager = activityManager();
			long freed = 0;
			for (int i = 0; i < tasks.length; i++) {
				// Same percent formula as the scan; freed adds the memory recorded at scan time,
				// not a fresh measurement.
				publishProgress((int) freed, i * 100 / tasks.length);
				manager.killBackgroundProcesses(tasks[i].getPackageName());
				freed += tasks[i].getMemory();
			}
			// Always ends at 100, even for an empty array.
			publishProgress((int) freed, 100);
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			notifyProgress(values);
		}
	}
}
