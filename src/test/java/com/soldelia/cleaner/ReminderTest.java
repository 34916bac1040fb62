/*
 * MemoryService registers MemoryBroadcastReceiver for battery changes, and a battery-changed
 * broadcast may post notification 1 as a reminder. The tests check that it posts when
 * notifications are on and no recent clean is stored. They also check that tapping it opens
 * MainActivity, removes it and stores the time, which holds back the next reminder.
 */
package com.soldelia.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.soldelia.cleaner.receivers.MemoryBroadcastReceiver;
import com.soldelia.cleaner.services.MemoryService;
import com.soldelia.cleaner.util.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ReminderTest extends AppHarness {

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final NotificationManager mManager = mApp.getSystemService(NotificationManager.class);

	private Notification batteryChanged() {
		// The receiver runs once run(0) drains the main looper. A null result means no reminder
		// was posted.
		mApp.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		run(0);
		return shadowOf(mManager).getNotification(1);
	}

	@Test
	public void serviceRemindsAndTheTapOpensTheApp() throws Exception {
		launch();
		final Intent started = shadowOf(activity).getNextStartedService();
		// The service is built from the intent that MainActivity started.
		Robolectric.buildService(MemoryService.class, started).create();
		assertTrue(shadowOf(mApp).getRegisteredReceivers().stream()
				.anyMatch(wrapper -> wrapper.broadcastReceiver instanceof MemoryBroadcastReceiver
						&& wrapper.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)));

		final Notification notification = batteryChanged();
		assertNotNull(notification);
		notification.contentIntent.send();
		run(0);
		assertEquals(MainActivity.class.getName(),
				shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		// Tapping the reminder cancels notification 1.
		assertNull(shadowOf(mManager).getNotification(1));
		assertTrue(PrefsManager.getLastNotificationTime(mApp) > 0);
		// The notification time stored by the tap blocks a reminder on the very next broadcast.
		assertNull(batteryChanged());
	}

	@Test
	public void reminderWaitsForNotificationsOnAndADayWithoutClean() {
		Robolectric.buildService(MemoryService.class).create();
		PrefsManager.setNotificationsStatus(mApp, false);
		// With notifications off, no reminder is posted.
		assertNull(batteryChanged());

		PrefsManager.setNotificationsStatus(mApp, true);
		PrefsManager.setLastCleanTime(mApp);
		// A clean stored just now also holds the reminder back, even with notifications on.
		assertNull(batteryChanged());
	}
}
