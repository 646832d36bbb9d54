/*
 * Tests paying by card from ConfirmOrderActivity through PayStartActivity, PosActivity and
 * PayMentActivity, with ShadowIsoDep presenting the EcashCard and the Servers rule answering.
 * Robolectric neither runs screens started for result nor returns their results, so the test keeps
 * its own back stack: next() starts the screen the top one asked for and pushes it with its
 * request code, and unwind() pops each finishing screen and calls onActivityResult on the one
 * below. The helpers build on each other: confirmWaterBill logs in and opens the order, payStart
 * and toPos go through the pay-way dialog, tap presents the card, and pay confirms a PIN.
 */
package com.selrivia.smartya.xface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brivofen.card.EcashCard;
import com.brivofen.card.ShadowIsoDep;
import com.brivofen.nfc.ui.PayMentActivity;
import com.brivofen.nfc.ui.PayStartActivity;
import com.brivofen.nfc.ui.PosActivity;
import com.brivofen.nfc.util.PinEncryptor;
import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.selrivia.smartya.loginscreen.LoginActivity;
import com.selrivia.xface.lib.ConfirmOrderActivity;

import java.util.ArrayDeque;

import javax.crypto.Cipher;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIsoDep.class)
public class NfcPayTest {
	@Rule
	public Servers servers = new Servers();

	/**
	 * Started screens, top first; codes holds the request code of every screen above the bottom
	 * one, so it is always one shorter than stack.
	 */
	private final ArrayDeque<Activity> stack = new ArrayDeque<Activity>();
	private final ArrayDeque<Integer> codes = new ArrayDeque<Integer>();
	/**
	 * The card presented on every tap; its number shows masked as 621700 ****** 0123 on the pay
	 * screen.
	 */
	private final EcashCard card = new EcashCard("6217001234567890123", "01", "301231", "ZHANG/MING", "123456", 5000, 100000, 50000);

	@Test
	public void payByCardPaysTheWaterBill() throws Exception {
		Activity confirm = confirmWaterBill();
		Activity pos = toPos(confirm);
		// The order's name, and its 4480 in hundredths shown as 44.80.
		assertEquals("缴水费 44.80元", text(pos, R.id.goodsName) + " " + text(pos, R.id.amount));
		Activity payment = tap(pos);
		assertEquals("621700 ****** 0123 中国建设银行 龙卡储蓄卡 44.80元", text(payment, R.id.cardNum) + " " + text(payment, R.id.bankName)
				+ " " + text(payment, R.id.cardType) + " " + text(payment, R.id.amount));
		assertEquals(View.VISIBLE, payment.findViewById(R.id.banklogo).getVisibility());
		pay(payment, "123456");
		assertEquals(ConfirmOrderActivity.RESULT_PAYSUCCESS, shadowOf(confirm).getResultCode());
		assertTrue(confirm.isFinishing());
		// The pay server received the full 4480, and the backend's markPaid then answers false for
		// the order id the pay server saw.
		assertEquals(4480, servers.pay.payments().get(0).getLong("amount"));
		assertFalse(servers.backend.markPaid(servers.pay.payments().get(0).getString("orderId")));
	}

	@Test
	public void theServicePhoneOfThePayScreenCalls() throws Exception {
		Activity payment = tap(toPos(confirmWaterBill()));
		assertEquals("客服电话：95516", text(payment, R.id.tv_service_phone) + text(payment, R.id.service_phone));
		payment.findViewById(R.id.service_phone).performClick();
		AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("95516", shadowOf(call).getMessage().toString());
		// The positive button confirms the call, which starts the dial intent checked below.
		press(call, DialogInterface.BUTTON_POSITIVE);
		Intent dial = shadowOf(payment).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:95516", dial.getAction() + " " + dial.getData());
	}

	@Test
	public void theRulesOfThePinAndAWrongPinThatOffersCancelOrRetry() throws Exception {
		Activity confirm = confirmWaterBill();
		Activity payment = tap(toPos(confirm));
		// An empty PIN and a five-digit PIN are each refused with a toast.
		payment.findViewById(R.id.sureBtn).performClick();
		assertEquals("银行卡密码为空", ShadowToast.getTextOfLatestToast());
		enterPin(payment, "12345");
		payment.findViewById(R.id.sureBtn).performClick();
		assertEquals("银行卡密码不足6位", ShadowToast.getTextOfLatestToast());
		// After 12345, the 6 fills the sixth place, the 7 is not taken, the 删除 key removes the 6
		// and the 8 takes its place: 123458.
		enterPin(payment, "67删除8");
		assertEquals("123458", text(payment, R.id.password));
		payment.findViewById(R.id.password).performClick();   // a tap on the field keeps the PIN hidden
		assertTrue(((TextView) payment.findViewById(R.id.password)).getTransformationMethod() instanceof PasswordTransformationMethod);
		// the PIN block: ISO 9564 format 0 without the PAN, 3DES under the data key
		String key = "0123456789ABCDEFFEDCBA98765432100011223344556677";
		// Decrypting PinEncryptor's result with the same key gives the clear block: format 0,
		// length 6, the six digits, then F padding to 16 hex characters.
		String block = EcashCard.hex(EcashCard.ecb(Cipher.DECRYPT_MODE, EcashCard.unhex(key), EcashCard.unhex(PinEncryptor.encrypt(key, "123458", null))));
		assertEquals("06123458FFFFFFFF", block);

		// A null PIN keeps the one already typed; the server refuses it and the dialog is shown on
		// the pay screen.
		AlertDialog fail = pay(payment, null);
		assertEquals("密码错误【55】", shadowOf(fail).getMessage().toString());
		press(fail, DialogInterface.BUTTON_NEGATIVE);   // 取消支付
		// Cancelling finishes the pay screens; unwinding returns to the order, which stays open,
		// and no payment is recorded.
		unwind();
		assertFalse(confirm.isFinishing());
		assertTrue(servers.pay.payments().isEmpty());

		// A second try from the same order, with PIN 111111, fails as well.
		payment = tap(toPos(confirm));
		enterPin(payment, "111111");
		fail = pay(payment, null);
		assertEquals("重新支付", fail.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(fail, DialogInterface.BUTTON_POSITIVE);
		// Retry starts PosActivity from the pay screen, so next() finds the request on the top
		// screen.
		Activity pos = next();
		assertEquals(PosActivity.class, pos.getClass());
		pay(tap(pos), "123456");
		assertEquals(ConfirmOrderActivity.RESULT_PAYSUCCESS, shadowOf(confirm).getResultCode());
		// Only the successful payment reaches the pay server.
		assertEquals(1, servers.pay.payments().size());
	}

	@Test
	public void aCardThatLeavesBeforeItIsReadIsAskedForAgain() throws Exception {
		Activity pos = toPos(confirmWaterBill());
		// The card is put and taken away before the intent arrives, so reading it fails.
		Intent tapped = ShadowIsoDep.put(card);
		ShadowIsoDep.takeAway();
		// onNewIntent is protected, so the tap is delivered through reflection.
		ReflectionHelpers.callInstanceMethod(pos, "onNewIntent", ClassParameter.from(Intent.class, tapped));
		// A failed read starts no screen and asks for the card again; a later tap reads normally.
		assertNull(next());
		assertEquals("读卡失败，请重新刷卡", ShadowToast.getTextOfLatestToast());
		assertEquals("请重新刷卡", text(pos, R.id.swipercard_tips));
		assertEquals("621700 ****** 0123", text(tap(pos), R.id.cardNum));
	}

	@Test
	public void payingStopsWithoutNfcOrPayServerOrWhenTheUserGoesBack() throws Exception {
		Activity confirm = confirmWaterBill();
		ShadowNfcAdapter.setNfcHardwareExists(false);
		confirm.findViewById(R.id.topay_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.payway_kkl).performClick();
		// With no NFC hardware, the card choice starts nothing.
		assertNull(next());   // no NFC: the card way is greyed out

		ShadowNfcAdapter.setNfcHardwareExists(true);
		// With NFC off, and then with the pay server stopped, PayStartActivity refuses with
		// different messages; each is put back before the next step.
		shadowOf(NfcAdapter.getDefaultAdapter(confirm)).setEnabled(false);
		assertEquals("手机NFC功能未开启，请先开启", refusal(confirm));
		shadowOf(NfcAdapter.getDefaultAdapter(confirm)).setEnabled(true);
		servers.pay.stop();
		assertEquals("网络连接不可用", refusal(confirm));
		servers.pay.start();

		Activity start = payStart(confirm);
		// Back is pressed on the screen PayStartActivity opened, which ends the flow.
		next().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		unwind();
		// PayStartActivity reports cancel and the order stays open.
		assertEquals("cancel", shadowOf(start).getResultIntent().getStringExtra("result"));
		assertFalse(confirm.isFinishing());
	}

	// ---- steps ----

	private Activity confirmWaterBill() throws Exception {
		ShadowIsoDep.nfcOn(RuntimeEnvironment.getApplication());
		Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((TextView) login.findViewById(R.id.login_phone_edit)).setText("13800138000");
		((TextView) login.findViewById(R.id.login_password_edit)).setText("abc123");
		login.findViewById(R.id.login_btn).performClick();
		Screens.settle(1000);
		// Clears what login started, so the application-level read in next() consumes the order
		// flow's own starts rather than a leftover.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// A type 1 order of 4480 in hundredths, shown as 44.80.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ConfirmOrderActivity.class).putExtra("type", 1).putExtra("amount", 4480)
				.putExtra("transName", "缴水费").putExtra("userNum", "0549001").putExtra("userName", "张明");
		// The order screen is the bottom of the stack and has no request code.
		stack.push(Screens.start(i));
		return stack.peek();
	}

	/** 去支付 → 快刷付 → kkl.do → PayStartActivity */
	private Activity payStart(Activity confirm) throws Exception {
		confirm.findViewById(R.id.topay_btn).performClick();
		// The payway_kkl choice of the pay-way dialog starts PayStartActivity.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.payway_kkl).performClick();
		Activity start = next();
		assertEquals(PayStartActivity.class, start.getClass());
		return start;
	}

	/** ... → verify.do → PosActivity */
	private Activity toPos(Activity confirm) throws Exception {
		payStart(confirm);
		Activity pos = next();
		assertEquals(PosActivity.class, pos.getClass());
		return pos;
	}

	/** PayStartActivity refuses with a dialog; its OK goes back to the order, which stays. */
	private String refusal(Activity confirm) throws Exception {
		Activity start = payStart(confirm);
		Screens.settle(1000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button closes PayStartActivity with result error; unwinding returns to the
		// order, which must stay open.
		press(d, DialogInterface.BUTTON_NEGATIVE);
		unwind();
		assertEquals("error", shadowOf(start).getResultIntent().getStringExtra("result"));
		assertFalse(confirm.isFinishing());
		// The message is returned so the caller can compare the reason.
		return shadowOf(d).getMessage().toString();
	}

	/** The card comes to the phone: PosActivity reads it and opens PayMentActivity, which looks up the bank. */
	private Activity tap(Activity pos) throws Exception {
		// ShadowIsoDep.put yields the intent carrying the card; delivering it to PosActivity acts
		// as the tap.
		ReflectionHelpers.callInstanceMethod(pos, "onNewIntent", ClassParameter.from(Intent.class, ShadowIsoDep.put(card)));
		Activity payment = next();
		assertEquals(PayMentActivity.class, payment.getClass());
		// Lets the bank lookup finish before the caller reads the screen.
		Screens.settle(500);
		return payment;
	}

	/** Types the PIN (if any), presses 确定 and lets pay.do answer: the refusal dialog, or null when the screens went back. */
	private AlertDialog pay(Activity payment, String pin) throws Exception {
		if (pin != null) {
			enterPin(payment, pin);
		}
		payment.findViewById(R.id.sureBtn).performClick();
		Screens.settle(1500);
		// A pay screen still open means the refusal dialog; otherwise the screens finished and
		// unwind returns their results down the stack.
		if (!payment.isFinishing()) {
			return ShadowAlertDialog.getLatestAlertDialog();
		}
		unwind();
		return null;
	}

	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		// Lets the work posted by the click run.
		Screens.settle(0);
	}

	private static void enterPin(Activity payment, String keys) {
		View board = payment.findViewById(R.id.keyBoardWrap);
		// The pattern splits before and after every digit, so 67删除8 becomes 6, 7, 删除, 8; each
		// piece is the tag of a key on the board.
		for (String k : keys.split("(?<=\\d)|(?=\\d)")) {
			board.findViewWithTag(k).performClick();
		}
	}

	/** Lets the app run, then starts the screen it asked for and puts it on the stack with its request code. */
	private Activity next() throws Exception {
		Screens.settle(1500);
		// Only the top screen's request counts; null means it started nothing for result.
		IntentForResult asked = shadowOf(stack.peek()).getNextStartedActivityForResult();
		if (asked == null) {
			return null;
		}
		// The same start is also taken off the application's queue, so it is not seen again later.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The code is pushed with the screen, keeping codes one shorter than stack.
		codes.push(asked.requestCode);
		stack.push(Screens.start(asked.intent));
		return stack.peek();
	}

	/** As the system does: each finished screen on top hands its result to the one below. */
	private void unwind() {
		// Stops at the bottom screen or at the first one still open; each pop takes the matching
		// request code from codes.
		while (stack.size() > 1 && stack.peek().isFinishing()) {
			Activity child = stack.pop();
			ReflectionHelpers.callInstanceMethod(stack.peek(), "onActivityResult", ClassParameter.from(int.class, codes.pop()),
					ClassParameter.from(int.class, shadowOf(child).getResultCode()), ClassParameter.from(Intent.class, shadowOf(child).getResultIntent()));
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
