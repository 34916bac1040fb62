/*
 * Keeps one memory broadcast receiver registered for battery-change broadcasts while the service
 * lives. onCreate registers it and onDestroy unregisters that same instance. Binding is refused
 * with an exception.
 */
package com.soldelia.cleaner.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.soldelia.cleaner.receivers.MemoryBroadcastReceiver;

public class MemoryService extends Service {
	private MemoryBroadcastReceiver mReceiver;

	public MemoryService() {
	}

	@Override
	public void onCreate() {
		mReceiver = new MemoryBroadcastReceiver();
		registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported.
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
