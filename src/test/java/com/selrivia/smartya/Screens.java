/*
 * Test helpers that step the app through its screens under Robolectric. start builds and shows an
 * activity, and then settle runs what the app has posted; next reads the activity the app asked to
 * start, and follow repeats this until nothing more is started, saving a PNG of each screen
 * through draw. Screenshot numbers come from a static counter shared by every call in the same
 * run.
 */
package com.selrivia.smartya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app as its host would: runs what the app posts, starts the activities it asks for, and draws each screen. */
public class Screens {

	/**
	 * Counts screenshots over the whole run, so file names sort in the order they were taken.
	 */
	private static int shot;

	/** Runs the main looper and the app's background tasks for about the given time. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			// Advances the paused main looper's clock by 100 ms, running every task that falls
			// due; the short real sleep gives background threads time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait early without the final idle.
				return;
			}
		} while (System.currentTimeMillis() < end);
		// Runs whatever the last sleep let background threads post.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity the intent names, as the system would, and shows it. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, resume and the related steps; visible attaches the window, so
		// the decor view gets measured and can be drawn.
		Activity a = Robolectric.buildActivity(c, intent).setup().visible().get();
		settle(200);
		return a;
	}

	/** Starts the next activity the app asked for after letting it run, or null when it waits for the user. */
	public static Activity next(long millis) throws Exception {
		settle(millis);
		// Takes the request off Robolectric's record of started activities, so each request is
		// followed only once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Returns null when no activity was requested or when the request names no component.
		return intent == null || intent.getComponent() == null ? null : start(intent);
	}

	/** Follows the screens the app opens from the given one until one waits for the user; draws each. */
	public static Activity follow(Activity a) throws Exception {
		draw(a);
		// Each step allows the app 1.5 s to start something; the loop ends at the first screen
		// that starts nothing.
		for (Activity n = next(1500); n != null; n = next(1500)) {
			a = n;
			draw(a);
		}
		return a;
	}

	/** Writes a PNG of the activity's window under target/screens/. */
	public static void draw(Activity a) throws Exception {
		View v = a.getWindow().getDecorView();
		// A window that has not been laid out has no size, so there is nothing to draw.
		if (v.getWidth() == 0 || v.getHeight() == 0) {
			return;
		}
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		// The file is named after the counter and the class name, such as "03-LoginActivity.png".
		try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++shot, a.getClass().getSimpleName())))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
