/*
 * Byte sizes of the data partition from StatFs: total blocks, or blocks available to apps, times
 * the block size.
 */
package com.soldelia.cleaner.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Total and available bytes of the data partition.
 */
public class InternalMemoryInfo {

	public static long getTotalInternalMemorySize() {
		final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Computed in long, so 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
		return stat.getBlockCountLong() * stat.getBlockSizeLong();
	}

	public static long getAvailableInternalMemorySize() {
		final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Counts only the blocks available to apps, not all free blocks.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
