/*
 * Three running apps appear as rows, in order, each with its PSS formatted: 512 KB shows as "512.0
 * KB" and 2048 KB as "2.0 MB". Rows start ticked, so unticking com.chat and pressing free kills
 * com.game and com.mail. That leaves only com.chat listed.
 */
package com.soldelia.cleaner;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;

public class MemoryTabTest extends AppHarness {

	@Test
	public void listsRunningAppsAndFreesTheCheckedOnes() {
		addProcess("com.game", 101, 2048);
		addProcess("com.chat", 102, 512);
		addProcess("com.mail", 103, 1536);
		launch();
		dialog("wizardDialog").dismiss();
		click(R.id.tab2_button);

		final RecyclerView list = activity.findViewById(R.id.task_list);
		assertEquals(3, list.getChildCount());
		assertEquals("com.chat", text(list.getChildAt(1), R.id.task_checkbox));
		assertEquals("512.0 KB", text(list.getChildAt(1), R.id.task_memory));
		assertEquals("2.0 MB", text(list.getChildAt(0), R.id.task_memory));

		list.getChildAt(1).findViewById(R.id.task_checkbox).performClick();
		click(R.id.free_button);
		assertEquals(Arrays.asList("com.game", "com.mail"), Processes.KILLED);
		assertEquals(1, list.getChildCount());
		assertEquals("com.chat", text(list.getChildAt(0), R.id.task_checkbox));
	}
}
