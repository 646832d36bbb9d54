/*
 * Helpers the payment tests use to log in and drive screens under Robolectric. open starts an
 * activity and settles. click performs a click and answers the next started screen through
 * Screens.next. back hands a finished screen's result to its parent and resumes the parent, which
 * is how parent screens learn of adds, edits and payments. The pay screens keep two detail panels
 * and swap them, so panel and shown read from whichever is visible. seed reaches the backend's
 * private seed object by reflection, so writes to it change later server answers.
 */
package com.selrivia.smartya.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.selrivia.smartya.loginscreen.CreateGestureLockActivity;
import com.selrivia.smartya.loginscreen.LoginActivity;
import com.selrivia.smartya.server.BackendServer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Logs in as a user does and drives the payment screens. */
class Pay {

	/** Logs in through LoginActivity (skipping the gesture lock); answers the main screen. */
	static Activity login(String phone, String password) throws Exception {
		Activity a = open(LoginActivity.class, null);
		type(a, R.id.login_phone_edit, phone);
		type(a, R.id.login_password_edit, password);
		a = click(a, R.id.login_btn, 1500);
		// When login leads to the gesture-lock setup, its skip button is pressed, so callers get
		// the main screen either way.
		return a instanceof CreateGestureLockActivity ? click(a, R.id.keycreate_skip_btn, 500) : a;
	}

	static Activity login() throws Exception {
		return login("13800138000", "abc123");
	}

	static Activity open(Class<?> c, Bundle extras) throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
		if (extras != null) {
			i.putExtras(extras);
		}
		// Screens.start launches the activity, and settle lets its pending work run for 800 ms
		// before the caller inspects it.
		Activity a = Screens.start(i);
		Screens.settle(800);
		return a;
	}

	/** Clicks the view and answers the screen the app opens (null when it opens none). */
	static Activity click(Activity a, int id, long millis) throws Exception {
		return click(a.findViewById(id), millis);
	}

	static Activity click(View v, long millis) throws Exception {
		// Screens.next is given millis to let the click's work run before it answers the opened
		// screen.
		v.performClick();
		return Screens.next(millis);
	}

	/** Hands a finished screen's result back to the screen that started it, which then resumes. */
	static void back(Activity from, Activity to) throws Exception {
		// The result code and intent come from the finished screen's shadow. Resuming afterwards
		// matters because the tested screens show updates only after a return.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnResume(to);
		Screens.settle(1000);
	}

	/** A finger pulling the view down by dy pixels and letting go. */
	static void pull(View v, int dy) {
		// All events share one timestamp. Moves step 50 px from y 150 to 100+dy, so dy 600 sends
		// twelve moves, and a dy below 50 sends none.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 150; y <= 100 + dy; y += 50) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** The text of a view; of a row, its first two texts. */
	static String text(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		// A view that is not a TextView must be a ViewGroup with at least two children, whose
		// texts are joined with a space.
		return text(((ViewGroup) v).getChildAt(0)) + " " + text(((ViewGroup) v).getChildAt(1));
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	/** The view of the detail panel that the pay screen shows now (it keeps two, one hidden). */
	static View panel(Activity a, int id) {
		View c = a.findViewById(R.id.gph_ll_anim1);
		// If gph_ll_anim1 is not visible, gph_ll_anim2 is taken as the current panel.
		return (c.getVisibility() == View.VISIBLE ? c : a.findViewById(R.id.gph_ll_anim2)).findViewById(id);
	}

	/** The texts of the shown panel's views, joined by " | ". */
	static String shown(Activity a, int... ids) {
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			// The separator goes only before the second and later texts, so a single id gives its
			// plain text.
			sb.append(sb.length() > 0 ? " | " : "").append(text(panel(a, id)));
		}
		return sb.toString();
	}

	static ViewPager pager(Activity a) {
		// The pager is the first child of the container.
		return (ViewPager) ((ViewGroup) a.findViewById(R.id.gph_viewpager_show_bill_container)).getChildAt(0);
	}

	/** The pager card of the account with this number. */
	static View card(Activity a, String num) {
		ViewPager p = pager(a);
		// Only the pager's attached children are searched, not its adapter, so a card that is not
		// attached gives null.
		for (int i = 0; i < p.getChildCount(); i++) {
			if (text(p.getChildAt(i).findViewById(R.id.ggi_tev_num)).equals(num)) {
				return p.getChildAt(i);
			}
		}
		return null;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The title of the alert shown last; ok presses its button. */
	static String alert(boolean ok) {
		// Reads the title before pressing the left button. The settle after the press lets any
		// screen that the answer closes finish.
		String title = text(ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_title));
		if (ok) {
			ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_leftbtn).performClick();
			Screens.settle(1000);
		}
		return title;
	}

	/** The replacement server's live seed data (its switches signKey, <biz>State). */
	static JSONObject seed(Servers s) throws Exception {
		// seed is private in BackendServer. The object itself is returned, so put calls on it
		// change the live server's answers.
		Field f = BackendServer.class.getDeclaredField("seed");
		f.setAccessible(true);
		return (JSONObject) f.get(s.backend);
	}
}
