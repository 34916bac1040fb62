/*
 * Reminder notification sender, checked on every broadcast it gets: it posts only while
 * notifications are on and both stored times lie over a day back. On Android O and later it
 * creates the channel first, then posts a notification whose tap sends a broadcast to
 * PushActionsReceiver.
 */
package com.soldelia.cleaner.receivers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.soldelia.cleaner.R;
import com.soldelia.cleaner.util.PrefsManager;

/**
 * On each battery change, posts the reminder notification 1 while notifications are on and both
 * the last clean and the last notification are over a day back. Its tap reaches
 * PushActionsReceiver.
 */
public class MemoryBroadcastReceiver extends BroadcastReceiver {
	public static final int NOTIFICATION_ID = 1;
	private static final String CHANNEL = "reminder";
	/**
	 * Milliseconds in a day: 86,400,000.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both stored times default to 0, so a fresh install counts as due on the first broadcast.
		if (PrefsManager.notificationsActive(context)
				&& isDue(PrefsManager.getLastCleanTime(context))
				&& isDue(PrefsManager.getLastNotificationTime(context))) {
			final NotificationManager manager =
					(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Channels exist only from API 26; posting to CHANNEL there needs it created first.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL,
						context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			}
			// An explicit broadcast to PushActionsReceiver, tagged with this action.
			final Intent click = new Intent(context, PushActionsReceiver.class)
					.setAction("ANCLEANER_NOTIFICATION_CLICKED");
			final Notification notification = new NotificationCompat.Builder(context, CHANNEL)
					.setSmallIcon(R.drawable.ic_notification)
					.setContentTitle(context.getString(R.string.notification_title))
					.setContentText(context.getString(R.string.notification_text))
					.setContentIntent(PendingIntent.getBroadcast(context, 0, click,
							PendingIntent.FLAG_UPDATE_CURRENT))
					.build();
			// The fixed id makes each new reminder replace the previous one.
			manager.notify(NOTIFICATION_ID, notification);
		}
	}

	private static boolean isDue(long time) {
		// Strictly greater: exactly 86,400,000 ms back is not yet due.
		return System.currentTimeMillis() - time > DAY;
	}
}
