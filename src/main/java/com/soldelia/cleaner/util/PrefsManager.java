/*
 * Static reads and writes over one private SharedPreferences file, each taking a Context and
 * opening the file again. Writes go through apply, so they are saved asynchronously. The assistant
 * switch and the three per-screen shown flags work together: a wizard shows only while the switch
 * is on and its flag is unset, and turning the switch on clears all three flags.
 */
package com.soldelia.cleaner.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's stored settings and times, over one SharedPreferences file.
 */
public class PrefsManager {
	private static final String PREFS = "cleaner_prefs";
	private static final String NOTIFICATIONS = "notifications";
	private static final String ASSISTANT = "assistant";
	private static final String CLEANER_ASSISTANT = "cleaner_assistant_shown";
	private static final String MEMORY_ASSISTANT = "memory_assistant_shown";
	private static final String SYSTEM_ASSISTANT = "system_assistant_shown";
	private static final String RATED = "rated";
	private static final String LAST_CLEAN = "last_clean";
	private static final String LAST_NOTIFICATION = "last_notification";
	private static final String LANG = "lang";

	private static SharedPreferences prefs(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean notificationsActive(Context context) {
		// Defaults to true, so reminders are on until turned off.
		return prefs(context).getBoolean(NOTIFICATIONS, true);
	}

	public static void setNotificationsStatus(Context context, boolean active) {
		prefs(context).edit().putBoolean(NOTIFICATIONS, active).apply();
	}

	/**
	 * Flips the assistant and returns its new state. Turned on again, every wizard shows once more.
	 */
	public static boolean togleAssistant(Context context) {
		// The assistant defaults to on, so the first toggle turns it off.
		final boolean active = !prefs(context).getBoolean(ASSISTANT, true);
		SharedPreferences.Editor editor = prefs(context).edit().putBoolean(ASSISTANT, active);
		if (active) {
			// Removing the shown flags makes showAssistant true again for each screen.
			editor.remove(CLEANER_ASSISTANT).remove(MEMORY_ASSISTANT).remove(SYSTEM_ASSISTANT);
		}
		editor.apply();
		return active;
	}

	public static boolean showCleanerAssistant(Context context) {
		return showAssistant(context, CLEANER_ASSISTANT);
	}

	public static boolean showMemoryAssistant(Context context) {
		return showAssistant(context, MEMORY_ASSISTANT);
	}

	public static boolean showSystemAssistant(Context context) {
		return showAssistant(context, SYSTEM_ASSISTANT);
	}

	private static boolean showAssistant(Context context, String key) {
		// Both must hold: the assistant on, and this screen's flag not yet set.
		return prefs(context).getBoolean(ASSISTANT, true) && !prefs(context).getBoolean(key, false);
	}

	public static void setCleanerAssistanStatus(Context context, boolean shown) {
		prefs(context).edit().putBoolean(CLEANER_ASSISTANT, shown).apply();
	}

	public static void setMemoryAssistanStatus(Context context, boolean shown) {
		prefs(context).edit().putBoolean(MEMORY_ASSISTANT, shown).apply();
	}

	public static void setSystemAssistanStatus(Context context, boolean shown) {
		prefs(context).edit().putBoolean(SYSTEM_ASSISTANT, shown).apply();
	}

	public static boolean mustAskForRating(Context context) {
		// Asks until setRated has stored the flag once.
		return !prefs(context).getBoolean(RATED, false);
	}

	public static void setRated(Context context) {
		prefs(context).edit().putBoolean(RATED, true).apply();
	}

	public static void setLastCleanTime(Context context) {
		prefs(context).edit().putLong(LAST_CLEAN, System.currentTimeMillis()).apply();
	}

	public static long getLastCleanTime(Context context) {
		// 0 means never cleaned; MemoryBroadcastReceiver then treats the clean as due.
		return prefs(context).getLong(LAST_CLEAN, 0);
	}

	public static void setLastNotificationTime(Context context) {
		prefs(context).edit().putLong(LAST_NOTIFICATION, System.currentTimeMillis()).apply();
	}

	public static long getLastNotificationTime(Context context) {
		return prefs(context).getLong(LAST_NOTIFICATION, 0);
	}

	/**
	 * The chosen language, or the device's while none was chosen.
	 */
	public static String getLang(Context context) {
		// Read with the default locale at call time, so until a language is stored the answer
		// follows the current default.
		return prefs(context).getString(LANG, Locale.getDefault().getLanguage());
	}

	public static void setLang(Context context, String lang) {
		prefs(context).edit().putString(LANG, lang).apply();
	}
}
