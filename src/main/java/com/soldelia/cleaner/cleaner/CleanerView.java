/*
 * Screen operations the presenter drives: a processing animation, one text line, primary cleaning
 * and secondary scan bars for memory, storage and system, the coin's clickability and the category
 * ticks.
 */
package com.soldelia.cleaner.cleaner;

public interface CleanerView {
	void startCircleProcessingAnimation();

	void updateProgressText(String text);

	void updateMemoryProgress(int value);

	void updateStorageProgress(int value);

	void updateSystemProgress(int value);

	void updateSecondaryMemoryProgress(int value);

	void updateSecondaryStorageProgress(int value);

	void updateSecondarySystemProgress(int value);

	void setCoinClickable(boolean clickable);

	void setTexts();

	void resetTicks();

	void checkStorageTick(boolean value);

	void checkMemoriTick(boolean value);

	void checkSystemTick(boolean value);
}
