/*
 * Exercises the clean cycle. A coin tap scans and opens a selector dialog, and its button and a
 * second coin tap clean and open a result dialog. start stages a fixed device: two apps of 1024 KB
 * PSS each, a 200 KB cache file for one package, and a 300 KB cache file for a package that
 * answers http view intents. The tests then check kills, deleted files, progress bars, the
 * formatted sizes, the percentage and the rating prompt.
 */
package com.soldelia.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import com.soldelia.cleaner.util.MemoryStringFormater;
import com.soldelia.cleaner.util.PrefsManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class CleanerTest extends AppHarness {

	/**
	 * Kept so tests can check whether the clean deleted the cache files.
	 */
	private File mNotesCache;
	private File mBrowserCache;

	/** Two running apps of 1 MB each, 200 KB of cache and 300 KB of a browser's cache. */
	private void start(long totalRam) throws Exception {
		// Added before launch, so both processes are in the running list from the start. 1024 KB
		// each makes 2048 KB of busy RAM.
		addProcess("com.game", 101, 1024);
		addProcess("com.chat", 102, 1024);
		launch();
		dialog("wizardDialog").dismiss();
		// Only the total matters here: it is the denominator of the smart clean percentage.
		setRam(totalRam, 0);
		final ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
		// Registering com.browser for http view intents is what the test relies on to report its
		// 300 KB as navigator temps rather than plain cache.
		final IntentFilter http = new IntentFilter(Intent.ACTION_VIEW);
		http.addDataScheme("http");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, http);
		mNotesCache = cacheFile("com.notes", 200 * 1024);
		mBrowserCache = cacheFile("com.browser", 300 * 1024);
	}

	private static File cacheFile(String packageName, int bytes) throws Exception {
		final File folder = new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
		folder.mkdirs();
		final File file = new File(folder, "data.tmp");
		// Writes that many zero bytes, so only the file size counts.
		Files.write(file.toPath(), new byte[bytes]);
		return file;
	}

	private View scan() {
		click(R.id.coin);
		// 7000 ms lets the scan finish and its selector dialog appear.
		run(7000);
		return dialog("cleanSelectorDialog").getView();
	}

	private View clean(View selector) {
		// The selector's button comes first, then a second coin tap starts the clean, and 6000 ms
		// lets it reach the result dialog.
		selector.findViewById(R.id.button).performClick();
		click(R.id.coin);
		run(6000);
		return dialog("cleanResultDialog").getView();
	}

	private int bar(int id) {
		// Reads primary progress, which the clean fills. The scan fills secondary progress
		// instead.
		return ((ProgressBar) activity.findViewById(id)).getProgress();
	}

	@Test
	public void coinScansMemoryStorageAndSystemThenOffersTheSizes() throws Exception {
		// 4 << 20 bytes is 4 MB of total RAM.
		start(4 << 20);
		click(R.id.coin);
		// A tab tap during the scan shows the working toast.
		click(R.id.tab2_button);
		assertEquals(activity.getString(R.string.working), ShadowToast.getTextOfLatestToast());
		run(7000);
		for (int id : new int[]{R.id.memory_bar, R.id.storage_bar, R.id.system_bar}) {
			assertEquals(100, ((ProgressBar) activity.findViewById(id)).getSecondaryProgress());
		}
		final View selector = dialog("cleanSelectorDialog").getView();
		assertEquals("200 KB", text(selector, R.id.cache_size_textView));
		assertEquals("300 KB", text(selector, R.id.navigators_temps_textView));
		// 1024 KB + 1024 KB = 2048 KB, shown in the largest fitting unit as 2 MB.
		assertEquals("2 MB", text(selector, R.id.busy_ram_textView));
	}

	@Test
	public void cleanKillsAppsDeletesCachesAndShowsTheResult() throws Exception {
		start(4 << 20);
		final View result = clean(scan());
		// Kill order follows the order in which start added the processes.
		assertEquals(Arrays.asList("com.game", "com.chat"), Processes.KILLED);
		assertFalse(mNotesCache.exists() || mBrowserCache.exists());
		assertEquals(100, bar(R.id.memory_bar));
		assertEquals(100, bar(R.id.storage_bar));
		assertEquals(100, bar(R.id.system_bar));
		assertTrue(PrefsManager.getLastCleanTime(activity) > 0);
		assertEquals("200 KB", text(result, R.id.cache_size_textView));
		assertEquals("300 KB", text(result, R.id.navigators_temps_textView));
		assertEquals("2 MB", text(result, R.id.released_ram_textView));
		// All caches and freeable memory over the total RAM: (500 KB + 2 MB) / 4 MB.
		final String percent = text(result, R.id.smart_clean_textView);
		// 200 KB + 300 KB + 2048 KB = 2548 KB, and 2548 / 4096 × 100 ≈ 62.207, checked to within
		// 0.01.
		assertEquals(62.207, Double.parseDouble(percent.replace("%", "")), 0.01);
		click(R.id.tab2_button);
		// No toast appears after the clean, so the activity has left its cleaning state.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void untickedAreasAndOptionsAreLeftOut() throws Exception {
		start(4 << 20);
		final View selector = scan();
		selector.findViewById(R.id.cache_checkbox).performClick();
		selector.findViewById(R.id.smart_clean_checkbox).performClick();
		// Three toggles of a box that starts ticked leave it unticked, as the next assert
		// confirms.
		click(R.id.memory_tick);
		click(R.id.memory_tick);
		click(R.id.memory_tick);
		assertFalse(((CheckBox) activity.findViewById(R.id.memory_tick)).isChecked());
		final View result = clean(selector);
		// With the memory area off, no process is killed and the memory bar stays at 0.
		assertTrue(Processes.KILLED.isEmpty());
		assertEquals(0, bar(R.id.memory_bar));
		assertFalse(mNotesCache.exists());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.memory_tick).getVisibility());
		assertEquals("0 B", text(result, R.id.cache_size_textView));
		assertEquals("300 KB", text(result, R.id.navigators_temps_textView));
		// With smart clean unticked, the result shows 0%.
		assertEquals("0%", text(result, R.id.smart_clean_textView));
	}

	@Test
	public void cleanWithEveryAreaOffEndsAndAsksForARating() throws Exception {
		// 1L << 30 is 1 GB of total RAM.
		start(1L << 30);
		final View selector = scan();
		click(R.id.memory_tick);
		click(R.id.storage_tick);
		click(R.id.system_tick);
		selector.findViewById(R.id.button).performClick();
		// No run follows: with every area off, the result dialog is already there after the coin
		// tap.
		click(R.id.coin);
		final View result = dialog("cleanResultDialog").getView();
		assertTrue(Processes.KILLED.isEmpty() && mNotesCache.exists());
		// A computed percent of 20 or less shows as a value from 19 to 24.
		final int percent = Integer.parseInt(text(result, R.id.smart_clean_textView).replace("%", ""));
		assertTrue(percent >= 19 && percent <= 24);

		result.findViewById(R.id.button).performClick();
		run(0);
		// The negative answer closes the dialog.
		dialog("likeDialog").getView().findViewById(R.id.negative_button).performClick();
		run(0);
		assertNull(dialog("likeDialog"));

		// onClean opens the rating dialog again. The positive answer then starts the store intent
		// and turns off further asking.
		activity.onClean();
		run(0);
		dialog("likeDialog").getView().findViewById(R.id.positive_button).performClick();
		final Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.soldelia.cleaner", store.getDataString());
		assertFalse(PrefsManager.mustAskForRating(activity));
	}

	@Test
	public void aRotationClosesTheCleanDialogsAndTheCoinScansAgain() throws Exception {
		start(4 << 20);
		scan();
		// The rotation drops the selector, yet a fresh scan and clean still work.
		rotate();
		assertNull(dialog("cleanSelectorDialog"));
		final View result = clean(scan());
		assertEquals("2 MB", text(result, R.id.released_ram_textView));
		rotate();
		assertNull(dialog("cleanResultDialog"));
		assertNull(dialog("likeDialog"));
	}

	@Test
	public void sizesAreFormattedInTheLargestFittingUnit() {
		// 1023 stays in bytes, 1536 / 1024 = 1.5 KB with one decimal, and 2048 GB stays in GB
		// because no larger unit is reached.
		assertEquals("1023 B", MemoryStringFormater.formatMemSize(1023, 0));
		assertEquals("1.5 KB", MemoryStringFormater.formatMemSize(1536, 1));
		assertEquals("3 MB", MemoryStringFormater.formatMemSize(3 << 20, 0));
		assertEquals("2048 GB", MemoryStringFormater.formatMemSize(2048L << 30, 0));
	}
}
