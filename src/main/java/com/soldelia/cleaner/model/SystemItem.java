package com.soldelia.cleaner.model;

import com.soldelia.cleaner.util.MemoryStringFormater;

/**
 * One row of the system tab: a title and, for memory rows, the total and free bytes.
 */
public class SystemItem {
	private final String mTitle;
	private long mTotal;
	private long mFree;

	public SystemItem(String title) {
		mTitle = title;
	}

	public void setMemoryStatus(long total, long free) {
		mTotal = total;
		mFree = free;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getUsed() {
		return MemoryStringFormater.formatMemSize(mTotal - mFree, 1);
	}

	public String getFree() {
		return MemoryStringFormater.formatMemSize(mFree, 1);
	}

	public String getTotal() {
		return MemoryStringFormater.formatMemSize(mTotal, 1);
	}

	/**
	 * The used part in percent; 0 while the total is unknown.
	 */
	public int getPercent() {
		return mTotal == 0 ? 0 : (int) ((mTotal - mFree) * 100 / mTotal);
	}
}
