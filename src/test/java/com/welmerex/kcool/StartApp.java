/*
 * Runs one Robolectric test from main, prints each failure's trace and exits with 0 on success or
 * 1 on failure. The test starts the server, sets up the welcome activity and idles the main looper
 * 3 seconds so its delayed start fires. It then builds whichever activity that intent names and
 * renders both screens to PNG files.
 */
package com.welmerex.kcool;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.welmerex.kcool.activity.MyWelcomeActivity;

/**
 * The README's start command: starts the server stand-in, opens the launcher in the Robolectric host,
 * follows it to the screen it opens, and says which screen is up, with a PNG of it under target/.
 */
public class StartApp {

	public static void main(String[] args) {
		// JUnitCore runs the nested class, so the Robolectric runner and sandbox are set up as
		// they would be for any test.
		Result result = JUnitCore.runClasses(Launch.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch {
		@Test
		public void start() throws Exception {
			TestServer.start();
			Activity welcome = Robolectric.buildActivity(MyWelcomeActivity.class).setup().get();
			show(welcome);
			// Three seconds of looper time lets the welcome screen's posted start run; without it,
			// getNextStartedActivity returns null and the next line throws.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			Intent next = shadowOf(welcome).getNextStartedActivity();
			// Builds the activity class named in the intent's component, passing the intent on so
			// the new screen gets its extras.
			Activity screen = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			show(screen);
		}
	}

	static void show(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Bitmap.createBitmap rejects a width or height of 0, so a decor view not yet laid out
		// still gets a 1 × 1 bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The file is named after the activity's simple class name, so each run overwrites the
		// last; the target directory must already exist, or FileOutputStream throws.
		File png = new File("target", activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen up: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\" -> " + png);
	}
}
