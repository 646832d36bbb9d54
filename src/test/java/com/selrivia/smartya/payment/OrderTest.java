/*
 * Pays water bills through the order screen. Coupons are counted against stock and against the
 * bill, the pay-way dialog opens the UnionPay page, and that page's answer is passed back with
 * Pay.back. PayActivity.setPayForTest decides whether the page reports success; it is static, so
 * the @After hook resets it to unpaid for later tests. Server-side effects are checked through
 * servers.backend.markPaid, and the signing key is swapped through Pay.seed to get a refused
 * order.
 */
package com.selrivia.smartya.payment;

import static com.selrivia.smartya.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.selrivia.smartya.mainscreen.GuangdPayWater;
import com.selrivia.xface.lib.ConfirmOrderActivity;
import com.unionpay.uppay.PayActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Paying an account: the order screen, its coupons, the pay-way dialog and the UnionPay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {
	@Rule
	public Servers servers = new Servers();

	/**
	 * Runs after a failing test as well, so a paid switch left on cannot make later tests pass.
	 */
	@After
	public void unionPayAnswersUnpaidAgain() {
		PayActivity.setPayForTest(false);
	}

	/** Chooses UnionPay on the order screen; answers the UnionPay page the app opened. */
	private static Activity unionPay(Activity confirm) throws Exception {
		confirm.findViewById(topay_btn).performClick();
		// The topay button shows the pay-way dialog, and its UnionPay row starts the page. The
		// answer is null when the order is refused before any page opens.
		return Pay.click(ShadowDialog.getLatestDialog().findViewById(payway_unionpay), 1000);
	}

	@Test
	public void aWaterBillIsPaidWithCouponsThroughUnionPay() throws Exception {
		Pay.login();
		Activity water = Pay.open(GuangdPayWater.class, null);
		// settle lets the coupon count load before it is read.
		Activity confirm = Pay.click(water, gph_btn_payment, 300);
		Screens.settle(800);
		assertEquals("缴水费", Pay.text(confirm, transName_text));
		assertEquals(View.VISIBLE, confirm.findViewById(coupon_layout).getVisibility());
		assertEquals("2", Pay.text(confirm, coupon_num));
		// Two coupons at 1 yuan each bring 44.80 down to 42.80.
		confirm.findViewById(coupon_increase_btn).performClick();
		confirm.findViewById(coupon_increase_btn).performClick();
		assertEquals("42.80", Pay.text(confirm, topayamount_text));

		Activity union = unionPay(confirm);
		// Keeps the first order's tn. Paying is off, so returning from the page leaves the order
		// screen open.
		String unpaid = union.getIntent().getStringExtra("tn");
		Pay.back(union, confirm);
		assertFalse(confirm.isFinishing());

		// With paying on, the second order comes back as a success and the order screen finishes.
		PayActivity.setPayForTest(true);
		union = unionPay(confirm);
		Pay.back(union, confirm);
		assertTrue(confirm.isFinishing());
		// markPaid answers true for an order that the server still has waiting.
		assertTrue(servers.backend.markPaid(union.getIntent().getStringExtra("tn")));
		Pay.back(confirm, water);
		// Once the server has marked the order paid, the water screen shows nothing due and hides
		// its pay button.
		assertEquals("0.00", Pay.shown(water, gph_tev_pay_money));
		assertEquals(View.GONE, water.findViewById(gph_btn_payment).getVisibility());
		// the cancelled order still waits for its payment
		assertTrue(servers.backend.markPaid(unpaid));
	}

	@Test
	public void aPaidAccountIsLockedUntilTheBankReportsAndHugeAmountsAreRefused() throws Exception {
		Pay.login();
		Activity water = Pay.open(GuangdPayWater.class, null);
		Activity confirm = Pay.click(water, gph_btn_payment, 300);
		PayActivity.setPayForTest(true);
		Activity union = unionPay(confirm);
		Pay.back(union, confirm);
		Pay.back(confirm, water);
		// the bank's notice has not reached the server yet: the arrears are still shown
		assertEquals("44.80", Pay.shown(water, gph_tev_pay_money));
		// Pay.click answers null because no order screen opens; only a toast refuses a second
		// payment.
		assertNull(Pay.click(water, gph_btn_payment, 300));
		assertEquals("此账户已缴费，请不要重复缴费！", Pay.toast());

		// The second user's bill of 5200.00 is refused for online payment with a toast, and again
		// no screen opens.
		Pay.login("13900139000", "qwe456");
		water = Pay.open(GuangdPayWater.class, null);
		assertEquals("5200.00", Pay.shown(water, gph_tev_pay_money));
		assertNull(Pay.click(water, gph_btn_payment, 300));
		assertEquals("金额交易过大，请线下交易", Pay.toast());
	}

	@Test
	public void couponsAreLimitedByStockAndLeaveOneYuanToPayAndOrdersAreSigned() throws Exception {
		Pay.login();
		Activity confirm = Pay.click(Pay.open(GuangdPayWater.class, null), gph_btn_payment, 300);
		Screens.settle(800);
		// Three presses with two coupons in stock: the third press is refused with a toast and the
		// total stays 42.80, and one decrease gives back 1 yuan.
		for (int i = 0; i < 3; i++) {
			confirm.findViewById(coupon_increase_btn).performClick();
		}
		assertEquals("2", Pay.text(confirm, couponNum_text));
		assertEquals("亲，你的代金券不够咯！~", Pay.toast());
		assertEquals("42.80", Pay.text(confirm, topayamount_text));
		confirm.findViewById(coupon_decrease_btn).performClick();
		assertEquals("43.80", Pay.text(confirm, topayamount_text));

		// a server with another signing key refuses the order
		Pay.seed(servers).put("signKey", "ANOTHER_KEY");
		// The refused order opens no UnionPay page, so the helper answers null and only the toast
		// reports the signature error.
		assertNull(unionPay(confirm));
		assertEquals("创建订单失败（签名不正确）！", Pay.toast());

		// 3.50 to pay: two 1-yuan coupons at most, so at least 1 yuan is left
		Bundle b = new Bundle();
		// The order screen is opened straight from extras. Amount 350 is in fen, so 3.50; two
		// 1-yuan coupons leave 1.50, and the third press is refused.
		b.putInt("type", 1);
		b.putInt("amount", 350);
		b.putInt("couponType", 2);
		b.putString("userNum", "0549001");
		confirm = Pay.open(ConfirmOrderActivity.class, b);
		for (int i = 0; i < 3; i++) {
			confirm.findViewById(coupon_increase_btn).performClick();
		}
		assertEquals("亲，本订单最多能够使用2张代金券哦！~", Pay.toast());
		assertEquals("1.50", Pay.text(confirm, topayamount_text));
	}
}
