/*
 * Marker interface with no methods, implemented by the system list adapter.
 */
package com.soldelia.cleaner.system;

public interface SystemItemView {
}
