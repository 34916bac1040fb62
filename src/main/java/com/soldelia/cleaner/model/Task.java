package com.soldelia.cleaner.model;

/**
 * One running app: its label, package and the memory it uses in bytes.
 */
public class Task {
	private final String mName;
	private final String mPackageName;
	private final long mMemory;
	private boolean mChecked = true;

	public Task(String name, String packageName, long memory) {
		mName = name;
		mPackageName = packageName;
		mMemory = memory;
	}

	public String getName() {
		return mName;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public long getMemory() {
		return mMemory;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}
}
