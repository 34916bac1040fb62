/*
 * Starts the app as the home screen would, by building whatever activity the package's launch
 * intent names, so the manifest decides the entry point. After three seconds of looper time, it
 * prints every shown, non-empty text in the window and in the newest dialog if that is still open.
 * It then renders the window with native graphics into a PNG file.
 */
package com.soldelia.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, run alone (see README): launches the manifest's launcher activity in its application
 * as the phone does, lets the clock run past the welcome wizard and the tab reveal, prints the
 * texts on screen and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		// Returns null when the manifest declares no launcher activity, and the next line then
		// fails on getComponent.
		final Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass lets buildActivity accept the loaded class. It throws ClassCastException if
		// the class is not an Activity.
		final Class<? extends Activity> launcher =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		final Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		final View window = activity.getWindow().getDecorView();
		printTexts(window);
		// The latest dialog may already be dismissed, which is why isShowing is checked before
		// printing it.
		final Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			printTexts(dialog.getWindow().getDecorView());
		}
		// The bitmap takes the laid-out decor view's size from the qualifiers: a 360 by 640 dp
		// screen at xhdpi.
		final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and the target folder must already exist
		// or the stream throws.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to target/screen.png");
	}

	private static void printTexts(View view) {
		// A shown, non-empty TextView is printed and ends that branch. A ViewGroup is walked
		// depth-first, so texts print in child order. Views inside a hidden group fail isShown and
		// are skipped.
		if (view.isShown() && view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
