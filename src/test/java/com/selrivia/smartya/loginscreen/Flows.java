/*
 * Base class for the log-in, gesture, account and registration tests. Each test gets a fresh
 * Servers rule and an emptied page stack, then uses static helpers that act the way a user would.
 * open starts a screen, type and text work on TextViews, and tap clicks and then waits up to 1500
 * ms for the next screen. logIn chains open, type and tap; toMain adds the gesture skip. started
 * and the screen helpers consume Robolectric's queue of started activities, so tests must read
 * them in the order the app starts screens.
 */
package com.selrivia.smartya.loginscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.ScreenManager;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.selrivia.smartya.view.LockPatternView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the account tests: the servers, and the user's steps (type, tap, draw a pattern). */
@RunWith(RobolectricTestRunner.class)
public abstract class Flows {
	@Rule
	public Servers servers = new Servers();

	/** Forgets the pages of earlier tests, so the app's page stack is this test's only. */
	@Before
	public void forgetEarlierPages() {
		// ScreenManager is a singleton, so activities from an earlier test would otherwise still
		// sit on its stack.
		ScreenManager.getInstance().popAllActivity();
	}

	static Activity open(Class<?> c) throws Exception {
		return Screens.start(new Intent(RuntimeEnvironment.getApplication(), c));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the screen the app opens next, or null. */
	static Activity tap(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// Returns null when no screen starts within 1500 ms, which is how tests assert that a
		// refused input stays on the page.
		return Screens.next(1500);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next started activity's intent (consumed), or null. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Logs in on a fresh log-in screen; returns the screen opened next (null when it stays). */
	static Activity logIn(String phone, String password) throws Exception {
		Activity a = open(LoginActivity.class);
		type(a, R.id.login_phone_edit, phone);
		type(a, R.id.login_password_edit, password);
		return tap(a, R.id.login_btn);
	}

	/** Logs in as the first seeded user, skips the gesture and returns the main screen. */
	static Activity toMain() throws Exception {
		// The log-in must lead to gesture creation. Otherwise tap receives null and fails before
		// the skip button is reached.
		return tap(logIn("13800138000", "abc123"), R.id.keycreate_skip_btn);
	}

	/** Draws the cells (row * 3 + column) on the pattern view in one stroke. */
	static void draw(Activity a, int viewId, int... cells) {
		LockPatternView v = (LockPatternView) a.findViewById(viewId);
		// The grid is a square of side min(width, height), centred in the view. For a 300x360 view
		// the cell is 100 and the grid starts 30 px down, so cell 5 (row 1, column 2) is touched
		// at x=250, y=180.
		float cell = Math.min(v.getWidth(), v.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// The first point presses down and the others move, all at times t+i so events arrive
			// in order. A final ACTION_UP at the last point ends the stroke.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			float x = (v.getWidth() - 3 * cell) / 2 + (cells[i] % 3 + 0.5f) * cell;
			float y = (v.getHeight() - 3 * cell) / 2 + (cells[i] / 3 + 0.5f) * cell;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, x, y, 0));
			if (i == cells.length - 1) {
				v.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
			}
		}
		// Lets the main looper run the view's reaction to the stroke, so toasts and info text can
		// be read right after.
		Screens.settle(100);
	}
}
