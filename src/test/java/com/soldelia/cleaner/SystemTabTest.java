/*
 * The system tab's list has three rows: RAM, internal storage and options. showSystemTab launches
 * the app and dismisses both the welcome wizard and the system wizard that follows the tab tap.
 * row reads a laid-out list child by position, and clickOption taps a view in the options row and
 * lets 1000 ms pass. The tests check the readings, the assistant switch, the language choice, the
 * notifications box and sharing.
 */
package com.soldelia.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.soldelia.cleaner.util.PrefsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

public class SystemTabTest extends AppHarness {

	private View row(int position) {
		// getChildAt counts laid-out children, so the positions match the rows only while all of
		// them are on screen.
		return ((RecyclerView) activity.findViewById(R.id.listView)).getChildAt(position);
	}

	private void clickOption(int id) {
		row(2).findViewById(id).performClick();
		run(1000);
	}

	private void showSystemTab() {
		launch();
		dialog("wizardDialog").dismiss();
		click(R.id.tab3_button);
		// The system tab's wizard is posted 200 ms after the tap.
		run(200);
		dialog("wizardDialog").dismiss();
		run(0);
	}

	@Test
	public void rowsShowRamAndStorageReadOnEachVisit() {
		// 4 GB total and 1 GB free give 3 GB used, 75%.
		setRam(4L << 30, 1L << 30);
		// 8 GB of 4 KB blocks, 6 GB of them available.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 2 << 20, 3 << 19, 3 << 19);
		showSystemTab();
		// Titles are checked in English, before any language is chosen.
		assertEquals("RAM memory", text(row(0), R.id.title_textView));
		assertEquals("3.0 GB", text(row(0), R.id.used_textView));
		assertEquals("1.0 GB", text(row(0), R.id.free_textView));
		assertEquals("4.0 GB", text(row(0), R.id.total_textView));
		assertEquals(75, ((DonutProgress) row(0).findViewById(R.id.memory_progress)).getProgress());
		assertEquals("Internal storage", text(row(1), R.id.title_textView));
		// 8 GB − 6 GB available = 2 GB used, 2 / 8 = 25%.
		assertEquals("2.0 GB", text(row(1), R.id.used_textView));
		assertEquals("8.0 GB", text(row(1), R.id.total_textView));
		assertEquals(25, ((DonutProgress) row(1).findViewById(R.id.memory_progress)).getProgress());
		assertEquals("Options", text(row(2), R.id.title_textView));

		setRam(4L << 30, 2L << 30);
		// Tapping the tab again reads RAM afresh: 4 GB − 2 GB free = 2 GB used.
		click(R.id.tab3_button);
		assertEquals("2.0 GB", text(row(0), R.id.used_textView));
	}

	@Test
	public void assistantButtonTurnsTheWizardsOffAndOn() {
		showSystemTab();
		clickOption(R.id.assistan_button);
		assertEquals("Assistant off", ShadowToast.getTextOfLatestToast());
		click(R.id.tab2_button);
		run(200);
		// With the assistant off, the memory tab's delayed wizard does not show.
		assertNull(dialog("wizardDialog"));

		clickOption(R.id.assistan_button);
		assertEquals("Assistant on", ShadowToast.getTextOfLatestToast());
		launch();
		// With the assistant back on, a new launch shows the welcome wizard again.
		assertNotNull(dialog("wizardDialog"));
	}

	@Test
	public void chosenLanguageTranslatesEveryTabAndHolds() {
		showSystemTab();
		clickOption(R.id.language_button);
		// The language button toggles the selector between visible and gone.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lang_selector).getVisibility());
		clickOption(R.id.language_button);
		assertEquals(View.GONE, activity.findViewById(R.id.lang_selector).getVisibility());

		clickOption(R.id.language_button);
		activity.findViewById(R.id.lang_de).performClick();
		run(1000);
		// The choice translates the system, memory and cleaner tabs, and the later launch shows it
		// has been stored.
		assertEquals("Arbeitsspeicher", text(row(0), R.id.title_textView));
		assertEquals("Ausgewählte Apps freigeben", text(activity.getWindow().getDecorView(), R.id.free_button));
		assertEquals("Speicherplatz", text(activity.getWindow().getDecorView(), R.id.storage_text));

		launch();
		assertEquals("Reiniger", text(activity.getWindow().getDecorView(), R.id.tab1_button));
	}

	@Test
	public void notificationsCheckboxIsStoredAndOffRemovesTheReminder() {
		showSystemTab();
		final NotificationManager manager = activity.getSystemService(NotificationManager.class);
		// A notification is posted by hand so the test can see that turning notifications off
		// removes it.
		manager.notify(1, new Notification());
		// The box starts ticked, so the first click turns notifications off.
		clickOption(R.id.notifications_checkBox);
		assertEquals("Notifications off", ShadowToast.getTextOfLatestToast());
		assertFalse(PrefsManager.notificationsActive(activity));
		assertNull(shadowOf(manager).getNotification(1));

		clickOption(R.id.notifications_checkBox);
		assertEquals("Notifications on", ShadowToast.getTextOfLatestToast());
		assertTrue(PrefsManager.notificationsActive(activity));
	}

	@Test
	public void shareSendsTheShareMessage() {
		showSystemTab();
		clickOption(R.id.share_button);
		// Share starts a plain-text ACTION_SEND carrying the share_message string.
		final Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.share_message), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
