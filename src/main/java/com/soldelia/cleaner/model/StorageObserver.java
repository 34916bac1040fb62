package com.soldelia.cleaner.model;

/**
 * values[0] is the byte count so far and values[1] the percent done; every scan and clean ends
 * with 100.
 */
public interface StorageObserver {
	void onStorageDataUpdated(Long... values);

	void onStorageScanFinished(long cacheSize, long navCacheSize);
}
