package com.soldelia.cleaner.util;

/**
 * Turns a byte count into text such as "512 KB" or "1.5 GB".
 */
public class MemoryStringFormater {
	private static final String[] UNITS = {"B", "KB", "MB", "GB"};

	public static String formatMemSize(long bytes, int decimals) {
		double size = bytes;
		int unit = 0;
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format("%." + decimals + "f %s", size, UNITS[unit]);
	}
}
