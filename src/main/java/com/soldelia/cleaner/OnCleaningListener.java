/*
 * Callbacks marking the start and finish of a cleaning run.
 */
package com.soldelia.cleaner;

public interface OnCleaningListener {
    void onCleanStart();
    void onCleanFisnish();
}
