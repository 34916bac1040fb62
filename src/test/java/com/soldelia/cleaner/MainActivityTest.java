/*
 * Checks MainActivity's own behaviour: it starts MemoryService and the cleaner fragment, and it
 * reveals the tabs. It also shows a wizard dialog on first run and on the first visit to the
 * memory and system tabs. Tab switching is refused while a clean runs, and the exit dialog can be
 * cancelled. frontTab finds the tab in front by child order in the tabs' shared parent.
 */
package com.soldelia.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.soldelia.cleaner.cleaner.CleanerFragment;
import com.soldelia.cleaner.services.MemoryService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppHarness {

	@Test
	public void startRevealsTabsAndWelcomesOnFirstRunOnly() {
		launch();
		assertEquals(MemoryService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.cleaner_frame) instanceof CleanerFragment);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab2_view).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tab3_view).getVisibility());
		assertEquals(activity.getString(R.string.welcome_text),
				text(dialog("wizardDialog").getView(), R.id.message));

		// The second launch in the same test shows no welcome wizard, so the first-run flag
		// persists between launches.
		launch();
		assertNull(dialog("wizardDialog"));
	}

	@Test
	public void wizardDueWhileAwayShowsOnReturnAndARotationClosesIt() {
		// The activity is stopped before the clock runs, so the welcome wizard comes due while it
		// is away and shows only on resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		activity = controller.get();
		run(3000);
		controller.restart().resume();
		assertEquals(activity.getString(R.string.welcome_text),
				text(dialog("wizardDialog").getView(), R.id.message));

		rotate();
		// Three more seconds after the rotation bring no wizard back.
		run(3000);
		assertNull(dialog("wizardDialog"));
	}

	@Test
	public void tabButtonsBringTheirTabToFrontUnlessCleaning() {
		launch();
		dialog("wizardDialog").dismiss();
		click(R.id.tab2_button);
		assertEquals(R.id.tab2_view, frontTab());
		// The memory tab's wizard appears after a 200 ms delay.
		run(200);
		assertEquals(activity.getString(R.string.memory_wizard),
				text(dialog("wizardDialog").getView(), R.id.message));
		dialog("wizardDialog").dismiss();

		click(R.id.tab3_button);
		assertEquals(R.id.tab3_view, frontTab());
		run(200);
		assertEquals(activity.getString(R.string.system_wizard),
				text(dialog("wizardDialog").getView(), R.id.message));
		dialog("wizardDialog").dismiss();
		run(0);

		click(R.id.tab2_button);
		// A second visit to the memory tab shows no wizard, so each tab's wizard shows once.
		run(200);
		assertNull(dialog("wizardDialog"));

		// Puts the activity into its cleaning state. The tab1 click is then refused with the
		// working toast, and tab2 stays in front.
		activity.onCleanStart();
		click(R.id.tab1_button);
		assertEquals(R.id.tab2_view, frontTab());
		assertEquals(activity.getString(R.string.working), ShadowToast.getTextOfLatestToast());
		activity.onCleanFisnish();
		click(R.id.tab1_button);
		// After onCleanFisnish, tab switching works again.
		assertEquals(R.id.tab1_view, frontTab());
	}

	@Test
	public void backShowsExitDialogAndCancelKeepsTheApp() {
		launch();
		activity.onBackPressed();
		run(0);
		assertNotNull(dialog("exitDialog"));
		dialog("exitDialog").getView().findViewById(R.id.negative_button).performClick();
		run(0);
		assertNull(dialog("exitDialog"));
		assertFalse(activity.isFinishing());
	}

	/** The tab, or its background, that stands in front of the others. */
	private int frontTab() {
		final ViewGroup parent = (ViewGroup) activity.findViewById(R.id.tab1_view).getParent();
		int front = 0;
		// Starting at -1 means any view found in the parent wins over it, while indexOfChild's -1
		// for a missing view never does. With indices 0, 1, 3 and 2, tab3_view is returned.
		int index = -1;
		for (int id : new int[]{R.id.tab1_view, R.id.tab2_view, R.id.tab3_view, R.id.tab1_background_view}) {
			final int at = parent.indexOfChild(activity.findViewById(id));
			if (at > index) {
				index = at;
				front = id;
			}
		}
		return front;
	}
}
