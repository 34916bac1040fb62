package com.soldelia.cleaner.model;

import java.util.ArrayList;

/**
 * values[0] is the byte count so far and values[1] the percent done; every scan and clean ends
 * with 100.
 */
public interface MemoryObserver {
	void onMemoryDataUpdated(Integer... values);

	void onMemoryScanFinished(ArrayList<Task> tasksList, long memory);
}
