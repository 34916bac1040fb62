package com.soldelia.cleaner.util;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Total and free RAM in bytes, as the ActivityManager reports them.
 */
public class RAMMemoryInfo {
	private final ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();

	public RAMMemoryInfo(Context context) {
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mInfo);
	}

	public long getTotalMem() {
		return mInfo.totalMem;
	}

	public long getFreeMem() {
		return mInfo.availMem;
	}
}
