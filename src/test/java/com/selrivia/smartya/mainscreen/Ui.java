/*
 * Helpers that act as a user on the app's screens under Robolectric. Screens reach each other
 * through intents that the shadow application records. A click starts an intent, started and opens
 * pop the next recorded one and check its target, and show builds that activity, sets it up, makes
 * it visible and lets the looper run for the given time. Screens must be opened in the order the
 * app starts them, because each pop uses up one recorded intent.
 */
package com.selrivia.smartya.mainscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.adapter.AdPagerAdapter;
import com.selrivia.smartya.loginscreen.LoginActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What a user does on these screens: log in, open what the app starts, tap, pull, read. */
class Ui {
	/** Logs in on LoginActivity, skips the gesture lock and waits on the main screen. */
	static ActivityController<MainActivity> login(String phone, String password) throws Exception {
		// The login screen is started directly. Screens.next gives the gesture-lock screen it
		// leads to, and skipping that screen leads to MainActivity.
		Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.login_phone_edit)).setText(phone);
		((EditText) login.findViewById(R.id.login_password_edit)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		Screens.next(1500).findViewById(R.id.keycreate_skip_btn).performClick();
		return open(MainActivity.class, 3000);
	}

	static Intent started() {
		// Each call removes the intent it returns, so the next call yields the following start, or
		// null.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Shows the activity the app started, which must be of class c, and lets it work for ms. */
	static <T extends Activity> ActivityController<T> open(Class<T> c, long ms) {
		// The short settle lets the click's start be recorded before it is popped.
		Screens.settle(200);
		return show(c, opens(c), ms);
	}

	static <T extends Activity> ActivityController<T> show(Class<T> c, Intent i, long ms) {
		// setup runs create, start, postCreate and resume, and visible attaches the window so that
		// layout and clicks work.
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup().visible();
		Screens.settle(ms);
		return a;
	}

	/** The intent the app started, which must name c. */
	static Intent opens(Class<?> c) {
		Intent i = started();
		// Fails when the app started some other screen. A null from started fails here as a
		// NullPointerException.
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	static String url(Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	static String html(Activity a, int webView) {
		// Reads the HTML passed to loadDataWithBaseURL, not a URL; the detail screens show their
		// content this way.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadDataWithBaseURL().data;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** The home carousel's pages: [last ad copy, weather, ads..., weather copy]. */
	static List<View> pages(MainActivity m) {
		ViewGroup report = (ViewGroup) m.findViewById(R.id.main_home_weather_report);
		// WeatherTest relies on index 1 of this list being the weather card.
		return ((AdPagerAdapter) ((ViewPager) report.getChildAt(0)).getAdapter()).getmListViews();
	}

	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static ViewGroup list(Activity a, int id) {
		return (ViewGroup) a.findViewById(id);
	}

	/** A finger drag on v from y0 to y1. */
	static void pull(View v, int y0, int y1) {
		// All events share the down time t. The four moves come 20 ms apart and the up comes at
		// t+100; for example, 1000 to 200 moves at 800, 600, 400 and 200.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 4, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	/** The page a WebView would load (status must be 200). */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// getResponseCode sends the request, and any status other than 200 fails the test before
		// the body is read.
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
