/*
 * Drives the e-cash screens in the order the app opens them and keeps each screen in a field. open
 * logs in and reaches CashBalanceActivity and its query screen, query taps a card there, and order
 * confirms the amount and reaches the start and card screens. Card taps arrive as NFC intents from
 * ShadowIsoDep, and the PIN pad is pressed by view tags. Results are passed back by hand with
 * done.
 */
package com.selrivia.smartya.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brivofen.card.EcashCard;
import com.brivofen.card.ShadowIsoDep;
import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.loginscreen.LoginActivity;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The e-cash screens as a user goes through them: log in, the home NFC tile, card taps, the PIN pad, results handed back. */
class NfcSteps {
	/**
	 * start and swiper stay null until order runs, and each order replaces them.
	 */
	Activity cash, query, start, swiper;

	/** A card of the seeded bank with the PIN 123456 (amounts in cents). */
	static EcashCard card(long balance, long limit) {
		return new EcashCard("6217001234567890123", "01", "301231", "ZHANG/SAN", "123456", balance, limit, 50000);
	}

	/** Logs in, skips the gesture lock and opens the home NFC tile: CashBalanceActivity and the balance query it starts. */
	NfcSteps open() throws Exception {
		// The same login as Ui.login, with the other test account.
		Activity login = Screens.start(new android.content.Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.login_phone_edit)).setText("13800138000");
		((EditText) login.findViewById(R.id.login_password_edit)).setText("abc123");
		login.findViewById(R.id.login_btn).performClick();
		Screens.next(1500).findViewById(R.id.keycreate_skip_btn).performClick();
		// main_home_layout8 is the NFC tile. It starts CashBalanceActivity, which then starts the
		// query screen, and they are taken here in that order.
		Screens.next(2500).findViewById(R.id.main_home_layout8).performClick();
		cash = Screens.next(500);
		query = Screens.next(500);
		return this;
	}

	/** Taps the card on the query screen and hands its answer to CashBalanceActivity. */
	void query(EcashCard card) {
		tap(query, card, 1000);
		// done hands the query screen's result to CashBalanceActivity, which then shows the card's
		// number, balance and range.
		done(query, cash);
	}

	/** Confirms the amount on CashBalanceActivity (kkl.do) and follows to the card screen. */
	void order() throws Exception {
		cash.findViewById(R.id.sure).performClick();
		start = Screens.next(1500);
		swiper = Screens.next(1500);
	}

	String outOrderId() throws Exception {
		// The card screen carries the order as JSON in PAYPARAM_KEY, and the load server looks
		// orders up by outOrderId.
		return new JSONObject(swiper.getIntent().getStringExtra("PAYPARAM_KEY")).getString("outOrderId");
	}

	static void tap(Activity a, EcashCard card, long ms) {
		// Delivers the tap through onNewIntent, as foreground dispatch does for an activity that
		// is already showing.
		new Instrumentation().callActivityOnNewIntent(a, ShadowIsoDep.put(card));
		Screens.settle(ms);
	}

	/** Presses the keys of the PIN pad. */
	static void keys(Activity a, String... keys) {
		for (String k : keys) {
			press((ViewGroup) a.findViewById(R.id.keyBoardWrap), k);
		}
	}

	private static void press(ViewGroup g, String key) {
		// Depth-first search by tag. Every view whose tag equals the key is clicked, and a group
		// is searched only when its own tag does not match.
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (key.equals(v.getTag())) {
				v.performClick();
			} else if (v instanceof ViewGroup) {
				press((ViewGroup) v, key);
			}
		}
	}

	static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Screens.settle(200);
	}

	/** The message of the dialog on top, after pressing its button (AlertDialog.BUTTON_*), or null for none. */
	static String answer(int button) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert was shown or the latest one has already been dismissed.
		if (d == null || !d.isShowing()) {
			return null;
		}
		// The message is read before the click, because the click may dismiss the dialog.
		String m = shadowOf(d).getMessage().toString();
		d.getButton(button).performClick();
		Screens.settle(300);
		return m;
	}

	/** Hands the finished child's result to its parent, as the system does. */
	static void done(Activity child, Activity parent) {
		// The child's own intent is passed as the request intent. The result code and data are the
		// ones the child set before finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		Screens.settle(300);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
