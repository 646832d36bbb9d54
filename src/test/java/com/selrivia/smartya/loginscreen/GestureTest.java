/*
 * Tests the gesture lock: creating it by drawing the same pattern twice, unlocking at the next
 * start, the count of wrong tries, the two links on the unlock screen, relocking after idle time
 * or the background, and changing the gesture from the My tab. withGesture gives most tests a
 * logged-in user with the Z pattern saved. Patterns are drawn with Flows.draw using cell numbers
 * row*3+column, and stored patterns are checked through LockPatternUtils keyed by phone.
 */
package com.selrivia.smartya.loginscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.InfoSaveUtil;
import com.selrivia.smartya.mainscreen.MainActivity;
import com.selrivia.smartya.view.LockPatternUtils;
import com.selrivia.smartya.view.LockPatternView.Cell;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GestureTest extends Flows {
	/**
	 * LOCK is the pattern view on the creation screen; UNLOCK is the one on the unlock screen.
	 */
	private static final int LOCK = R.id.keycreate_create_lockview, UNLOCK = R.id.gesturepwd_unlock_lockview;
	private static final String PHONE = "13800138000";

	private LockPatternUtils locks() {
		return SmartyaApp.getInstance().getLockPatternUtils();
	}

	/** Logs in, draws Z (0,1,2,4,6,7,8) twice and returns the main screen. */
	private Activity withGesture() throws Exception {
		Activity create = logIn(PHONE, "abc123");
		draw(create, LOCK, 0, 1, 2, 4, 6, 7, 8);
		draw(create, LOCK, 0, 1, 2, 4, 6, 7, 8);
		// The second matching drawing saves the pattern and opens the main screen, which is
		// returned here.
		return Screens.next(1500);
	}

	@Test
	public void aGestureIsSavedWhenDrawnTwiceAlike() throws Exception {
		Activity create = logIn(PHONE, "abc123");
		// Three cells are refused as too short, while the four-cell drawing below is taken as a
		// first drawing.
		draw(create, LOCK, 0, 1, 2);
		assertEquals("密码太短", toast());
		draw(create, LOCK, 0, 1, 2, 5);
		assertEquals("请再次绘制解锁密码", text(create, R.id.keycreate_set_password_info_text));
		// A second drawing that differs is refused. The next drawing then counts as a new first
		// drawing, so nothing is saved yet; only the drawing after it, which matches, saves the
		// pattern.
		draw(create, LOCK, 0, 1, 2, 4);
		assertEquals("与第一次绘制不同，请重新绘制", toast());
		draw(create, LOCK, 0, 1, 2, 5);
		assertFalse(locks().savedPatternExists(PHONE));
		draw(create, LOCK, 0, 1, 2, 5);
		assertEquals("密码设置成功", toast());
		assertTrue(locks().savedPatternExists(PHONE));
		assertEquals(MainActivity.class, Screens.next(1500).getClass());
	}

	@Test
	public void theNextStartAsksForTheGestureAndTheRightOneOpensMain() throws Exception {
		withGesture();
		// Launches the splash screen the way a launcher would; follow moves through the screens it
		// opens until it reaches the unlock screen.
		Activity unlock = Screens.follow(Screens.start(new Intent(Intent.ACTION_MAIN)
				.setClassName("com.selrivia.smartya", SplashActivity.class.getName())));
		assertEquals(GestureUnlockActivity.class, unlock.getClass());
		assertEquals("138****8000", text(unlock, R.id.unlock_phone_text));
		draw(unlock, UNLOCK, 0, 1, 2);
		// One wrong try leaves four. The fifth wrong try, in a later test, clears the gesture.
		assertEquals("密码错误，还可以再输入4次", text(unlock, R.id.unlock_info_text));
		draw(unlock, UNLOCK, 0, 1, 2, 4, 6, 7, 8);
		assertEquals(MainActivity.class, Screens.next(1500).getClass());
	}

	@Test
	public void theFifthWrongGestureAndTheTwoLinksLeadToLogIn() throws Exception {
		withGesture();
		Activity unlock = open(GestureUnlockActivity.class);
		unlock.findViewById(R.id.unlock_other_user_login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

		unlock = open(GestureUnlockActivity.class);
		unlock.findViewById(R.id.unlock_forget_gesture_key_btn).performClick();
		// The negative button of the forget dialog sends the user to log in and deletes the saved
		// pattern.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Screens.settle(100);
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertFalse(locks().savedPatternExists(PHONE));

		unlock = open(GestureUnlockActivity.class);
		// With no saved pattern, the unlock screen sends the user straight to log in.
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		withGesture();
		unlock = open(GestureUnlockActivity.class);
		for (int i = 0; i < 5; i++) {
			// 3,4,5,8 never matches the saved Z, so each pass counts as a wrong try.
			draw(unlock, UNLOCK, 3, 4, 5, 8);
		}
		assertEquals("您已连续5次输错，手势解锁将关闭，请重新登录", toast());
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertFalse(locks().savedPatternExists(PHONE));
		assertTrue(InfoSaveUtil.getCurrentUserIsLogout());
	}

	@Test
	public void fiveWrongGesturesBeforeTheAccountIsLoadedAlsoLeadToLogIn() throws Exception {
		withGesture();
		// The unlock screen must still log out after five wrong tries when no account is held in
		// memory.
		SmartyaApp.getInstance().clearRunningInfo();   // as a password reset leaves it: no account in memory
		Activity unlock = open(GestureUnlockActivity.class);
		for (int i = 0; i < 5; i++) {
			draw(unlock, UNLOCK, 3, 4, 5, 8);
		}
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		assertFalse(locks().savedPatternExists(PHONE));
		assertTrue(InfoSaveUtil.getCurrentUserIsLogout());
	}

	@Test
	public void theUnlockScreenReturnsAfterIdleTimeAndAfterTheBackground() throws Exception {
		withGesture();
		// Built through a controller so the test can step the main screen's lifecycle by hand.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Screens.settle(1000);
		// Drains the intents the main screen started while it set itself up, so the next started()
		// is the lock.
		while (started() != null) {
			// the pages the main screen opened by itself
		}
		// Five idle minutes start the unlock screen. TargetClass names the main screen, so the
		// correct drawing returns there with CLEAR_TOP.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		Intent lock = started();
		assertEquals(GestureUnlockActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals(MainActivity.class, lock.getSerializableExtra("TargetClass"));
		Activity unlock = Screens.start(lock);
		draw(unlock, UNLOCK, 0, 1, 2, 4, 6, 7, 8);
		Intent back = started();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// back from a page in front: no lock; back from the background (as the check 3 min after
		// onStop finds it) locks
		main.pause().stop().restart().start().resume();
		assertNull(started());
		main.pause().stop();
		SmartyaApp.getInstance().setIsCurrentRunningForeground(false);
		// Only the cleared foreground flag makes the restart lock. The earlier restart with the
		// flag still set started nothing.
		main.restart();
		assertEquals(GestureUnlockActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void theGestureIsChangedFromTheMyTabAfterThePassword() throws Exception {
		Activity main = withGesture();
		main.findViewById(R.id.main_tab3).performClick();
		for (String p : new String[] {"abc124", "abc123"}) {
			// Before each password the queue must be empty, which proves that the wrong password
			// abc124 started nothing.
			assertNull(started());
			main.findViewById(R.id.main_my_modifygesture_layout).performClick();
			Dialog ask = ShadowDialog.getLatestDialog();
			((EditText) ask.findViewById(R.id.input_password_edit)).setText(p);
			ask.findViewById(R.id.input_password_confirm).performClick();
			Screens.settle(1000);
		}
		assertEquals("密码错误!", toast());
		Intent intent = started();
		assertEquals(MainActivity.class, intent.getSerializableExtra("TargetClass"));
		Activity create = Screens.start(intent);
		// Cells 2,4,6,7 are (row i/3, column i%3): (0,2), (1,1), (2,0), (2,1), the list checked
		// below.
		draw(create, LOCK, 2, 4, 6, 7);
		draw(create, LOCK, 2, 4, 6, 7);
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(locks().checkPattern(Arrays.asList(Cell.of(0, 2), Cell.of(1, 1), Cell.of(2, 0), Cell.of(2, 1)), PHONE));
		// The creation screen returns to the existing main screen rather than closing it.
		assertFalse(main.isFinishing());
	}
}
