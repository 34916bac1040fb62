/*
 * Walks every folder under Android/data on external storage and sums the files in its cache
 * subfolder, deleting them when the task runs as a clean. Scan and clean share StorageTask,
 * differing only in the delete flag. Progress goes to every observer as a running byte total and
 * percent. Only a scan ends with onStorageScanFinished, which gives browser and other cache totals
 * apart.
 */
package com.soldelia.cleaner.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.soldelia.cleaner.AppController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sizes and deletes, in the background, the files in each Android/data/package/cache folder of
 * external storage. Browsers' caches (packages that open http links) are counted apart.
 */
public class StorageDataManager {

	private static StorageDataManager sInstance;

	private final Context mContext;
	private final List<StorageObserver> mObservers = new ArrayList<>();

	private StorageDataManager(Context context) {
		mContext = context;
	}

	/**
	 * One manager for each application instance, so observers never outlive their process.
	 */
	public static synchronized StorageDataManager getInstance() {
		if (sInstance == null || sInstance.mContext != AppController.getInstance()) {
			sInstance = new StorageDataManager(AppController.getInstance());
		}
		return sInstance;
	}

	public void addObserver(StorageObserver observer) {
		if (!mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void startScan() {
		// Same walk without deleting; only this path reaches onStorageScanFinished.
		new StorageTask(false).execute();
	}

	public void cleanCache() {
		// Same walk with deletion; observers get progress but no final sizes.
		new StorageTask(true).execute();
	}

	private static File[] appFolders() {
		final File[] folders = new File(Environment.getExternalStorageDirectory(), "Android/data").listFiles();
		// listFiles gives null when the folder is missing or unreadable; the empty array then
		// leads to a single 100 progress.
		return folders == null ? new File[0] : folders;
	}

	/**
	 * Returns the bytes of the files under folder, deleting them when delete is set.
	 */
	private static long sizeOf(File folder, boolean delete) {
		long bytes = 0;
		// A missing cache folder lists as null and counts 0 bytes.
		final File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				// Subfolders are counted by their contents; deletion comes after the recursion, so
				// each folder is already emptied when its own delete runs.
				bytes += file.isDirectory() ? sizeOf(file, delete) : file.length();
				if (delete) {
					// Only the contents go: the folder passed in at the top is never deleted
					// itself.
					file.delete();
				}
			}
		}
		return bytes;
	}

	private Set<String> browsers() {
		final Set<String> browsers = new HashSet<>();
		// Browsers are the packages whose activities answer a VIEW of an http link.
		final Intent http = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
		for (ResolveInfo info : mContext.getPackageManager().queryIntentActivities(http, 0)) {
			browsers.add(info.activityInfo.packageName);
		}
		return browsers;
	}

	private class StorageTask extends AsyncTask<Void, Long, Void> {
		private final boolean mDelete;
		private long mCacheSize;
		private long mNavCacheSize;

		StorageTask(boolean delete) {
			mDelete = delete;
		}

		@Override
		protected Void doInBackground(Void... params) {
			final Set<String> browsers = browsers();
			final File[] apps = appFolders();
			for (int i = 0; i < apps.length; i++) {
				// Long percent: with 3 folders it reads 0, 33 and 66, then 100 after the loop.
				publishProgress(mCacheSize + mNavCacheSize, (long) i * 100 / apps.length);
				final long size = sizeOf(new File(apps[i], "cache"), mDelete);
				// A folder's name is matched against the browsers' package names.
				if (browsers.contains(apps[i].getName())) {
					mNavCacheSize += size;
				} else {
					mCacheSize += size;
				}
			}
			publishProgress(mCacheSize + mNavCacheSize, 100L);
			return null;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			for (StorageObserver observer : mObservers) {
				observer.onStorageDataUpdated(values);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleans skip this, so the sizes here describe only a scan.
			if (!mDelete) {
				for (StorageObserver observer : mObservers) {
					observer.onStorageScanFinished(mCacheSize, mNavCacheSize);
				}
			}
		}
	}
}
