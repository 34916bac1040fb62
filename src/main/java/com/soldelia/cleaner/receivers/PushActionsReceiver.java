/*
 * Handles the notification broadcasts. A click action opens the main screen in a new task and
 * cancels the memory notification by its shared id. Any action received records the notification
 * time.
 */
package com.soldelia.cleaner.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soldelia.cleaner.MainActivity;
import com.soldelia.cleaner.util.PrefsManager;

public class PushActionsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("ANCLEANER_NOTIFICATION_CLICKED")) {

			Intent start = new Intent(context, MainActivity.class);
			// Starting an activity from a receiver context needs a new task.
			start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);

			NotificationManager m = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			m.cancel(MemoryBroadcastReceiver.NOTIFICATION_ID);
		}

		PrefsManager.setLastNotificationTime(context);
	}
}
