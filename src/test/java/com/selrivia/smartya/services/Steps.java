/*
 * Shared user steps for the services tests: logIn types the credentials into LoginActivity and
 * returns the intent of the next screen, which callers start or ignore, and pull fakes a
 * one-finger drag on a view.
 */
package com.selrivia.smartya.services;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.loginscreen.LoginActivity;

import org.robolectric.RuntimeEnvironment;

/** What a user does on the way to these screens: logging in, and pulling a list down or up. */
class Steps {

	/** Logs in on LoginActivity; answers the next screen it asks for (the gesture lock), not yet shown. */
	static Intent logIn(String phone, String password) throws Exception {
		Activity a = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) a.findViewById(R.id.login_phone_edit)).setText(phone);
		((EditText) a.findViewById(R.id.login_password_edit)).setText(password);
		a.findViewById(R.id.login_btn).performClick();
		Screens.settle(1500);
		// A failed login would leave the screen open, so the test stops here at the login step.
		assertTrue(a.isFinishing());
		// The next screen is read from the application's shadow, not the login activity's.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Drags a finger dy pixels down (dy > 0) or up (dy < 0) across v and lets go. */
	static void pull(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Four points at x = 100: down at y 300, moves to half and full distance, and up at the
		// end; dy = -400 gives 300, 100, -100, -100.
		int[] y = {300, 300 + dy / 2, 300 + dy, 300 + dy};
		int[] action = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			// All events share one down time and are 50 ms apart, so the view sees a drag over
			// time.
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, action[i], 100, y[i], 0);
			v.dispatchTouchEvent(e);
			// Each event goes back to the pool once dispatched.
			e.recycle();
		}
	}
}
