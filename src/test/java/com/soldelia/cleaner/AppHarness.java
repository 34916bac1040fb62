/*
 * Gives each test class a shared setup for driving MainActivity. Tests stage the ActivityManager
 * first, setting the RAM it reports and the running processes, each with a memory size kept in the
 * Processes shadow. They then launch the activity, click views, and move the main looper's clock
 * forward by hand instead of waiting in real time. Process memory and kills live in static
 * collections, so runTasksInPlace clears them before every test. It also makes AsyncTasks run
 * inline.
 */
package com.soldelia.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.os.Debug;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the tests share: the app started as the launcher starts it, the clock, and running
 * processes whose memory and kills the ActivityManager reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHarness.Processes.class, qualifiers = "w360dp-h640dp")
public abstract class AppHarness {

	/**
	 * rotate swaps the activity for a new instance, so tests must read this field again after a
	 * rotation instead of holding an earlier instance or its views.
	 */
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	/**
	 * Processes keeps its maps in static fields that outlive one test, so they are emptied here
	 * before each test runs.
	 */
	@Before
	public void runTasksInPlace() {
		// AsyncTask work then runs synchronously on the thread that submits it, so it has finished
		// before the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Processes.PSS_KB.clear();
		Processes.KILLED.clear();
	}

	/** Launches MainActivity and runs the clock past the welcome wizard and the tab reveal. */
	protected MainActivity launch() {
		// setup() runs create, start, resume and makes the window visible. The 3000 ms advance
		// then fires every main-thread post due within three seconds.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		run(3000);
		return activity;
	}

	/** Recreates the activity as a rotation of the phone does. */
	protected void rotate() {
		// The controller is kept, but the old activity and its views are discarded. run(0)
		// delivers whatever the new instance posted while starting.
		activity = controller.recreate().get();
		run(0);
	}

	protected static void run(long millis) {
		// idleFor moves the paused looper's clock forward and runs each message due by then.
		// run(0) only runs messages that are already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected void click(int id) {
		// performClick calls the listener directly. run(0) then drains anything the listener
		// posted.
		activity.findViewById(id).performClick();
		run(0);
	}

	protected DialogFragment dialog(String tag) {
		// Returns null when no fragment with that tag is attached, which tests use to assert that
		// a dialog has closed.
		return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Sets the RAM that the ActivityManager reports. */
	protected static void setRam(long total, long free) {
		final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.totalMem = total;
		// RAMMemoryInfo reads availMem as its free memory, so this is the free RAM the app sees.
		info.availMem = free;
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(info);
	}

	/** Adds a running app process with its memory. */
	protected static void addProcess(String name, int pid, int pssKb) {
		final ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
		// Copies the current list before appending, so three calls leave three processes in call
		// order.
		final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(manager.getRunningAppProcesses());
		processes.add(new ActivityManager.RunningAppProcessInfo(name, pid, null));
		shadowOf(manager).setProcesses(processes);
		// Keyed by pid, so getProcessMemoryInfo can hand the size back for that process.
		Processes.PSS_KB.put(pid, pssKb);
	}

	@Implements(ActivityManager.class)
	public static class Processes extends ShadowActivityManager {
		/**
		 * Maps a pid to its PSS in KB.
		 */
		static final Map<Integer, Integer> PSS_KB = new HashMap<>();
		/**
		 * Package names in the order they were killed.
		 */
		static final List<String> KILLED = new ArrayList<>();

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
			// One result per requested pid, at the same index.
			final Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
			for (int i = 0; i < pids.length; i++) {
				infos[i] = new Debug.MemoryInfo();
				// Only dalvikPss is set. Every queried pid must have been added through
				// addProcess, because unboxing a missing entry throws NullPointerException.
				infos[i].dalvikPss = PSS_KB.get(pids[i]);
			}
			return infos;
		}

		/** A killed process leaves the running list. */
		@Override
		@Implementation
		protected void killBackgroundProcesses(String packageName) {
			// The kill is recorded even when no process of that name is running.
			KILLED.add(packageName);
			final List<ActivityManager.RunningAppProcessInfo> left = new ArrayList<>(getRunningAppProcesses());
			// addProcess uses the name as the process name, so matching processName against the
			// package name removes that process.
			left.removeIf(process -> process.processName.equals(packageName));
			setProcesses(left);
		}
	}
}
