/*
 * Checks the coupon list, its filter popup, the coupon record screen with its two paged tabs, the
 * gift detail, and the empty and failure cases, against the Servers rule's backend. Each test logs
 * in through Steps.logIn, starts CouponActivity directly, then follows clicks with Screens.next to
 * the detail screens. rows flattens a list into one text per row joined by '|', writing '-' for a
 * row without the view, so one string compares a whole list including its empty-state image.
 * filter opens the popup and taps a row, then settles so the list is rebuilt.
 */
package com.selrivia.smartya.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.selrivia.smartya.mainscreen.CouponActivity;
import com.selrivia.smartya.mainscreen.CouponDetailActivity;
import com.selrivia.smartya.mainscreen.CouponGiftDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
	@Rule
	public Servers servers = new Servers();

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searching from the decor view covers the whole window rather than only the content view.
		return text(a.getWindow().getDecorView(), id);
	}

	/** One text of each row of a list: "-" for a row without it (the empty-list image). */
	static String rows(ViewGroup list, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Every row ends with '|', so two rows give 'a|b|' and an empty list gives an empty
			// string.
			sb.append(row.findViewById(id) == null ? "-" : text(row, id)).append('|');
		}
		return sb.toString();
	}

	/** Opens the filter popup from the title bar and taps one of its rows. */
	static void filter(Activity a, int row) {
		a.findViewById(R.id.coupon_filter_img).performClick();
		// The popup is the one the application shadow recorded last, so it must have opened before
		// this lookup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row).performClick();
		Screens.settle(500);
	}

	private static Activity myCoupons() throws Exception {
		// The screen is started directly rather than from the main screen, so a login must already
		// be done.
		Activity a = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CouponActivity.class));
		Screens.settle(800);
		return a;
	}

	@Test
	public void myCouponsShowEveryBatchAndFilterThemOnTheSpot() throws Exception {
		Steps.logIn("13800138000", "abc123");
		Activity a = myCoupons();
		ViewGroup list = a.findViewById(R.id.coupon_scroll_layout);
		String pay = "生活缴费1元现金券|";
		// Three rows of the same payment coupon come before the last one. The fourth row, which
		// the invalid filter keeps, has its own title colour.
		assertEquals(pay + pay + pay + "电影票5元代金券|", rows(list, R.id.coupon_item_title));
		assertEquals("2|8|0|1|", rows(list, R.id.coupon_item_num));
		assertTrue(text(list.getChildAt(0), R.id.coupon_item_time).startsWith("有效期至 "));
		assertEquals(0xffb7b7b7, ((TextView) list.getChildAt(3).findViewById(R.id.coupon_item_title)).getCurrentTextColor());

		// The list view is reused by every filter, and the all filter restores the four rows in
		// their first order.
		filter(a, R.id.coupon_filter_valid);
		assertEquals("2|8|", rows(list, R.id.coupon_item_num));
		filter(a, R.id.coupon_filter_invalid);
		assertEquals("0|1|", rows(list, R.id.coupon_item_num));
		filter(a, R.id.coupon_filter_all);
		assertEquals("2|8|0|1|", rows(list, R.id.coupon_item_num));

		list.getChildAt(3).performClick();
		Activity d = Screens.next(0);
		assertEquals(CouponDetailActivity.class, d.getClass());
		// The row's coupon id is passed to the detail screen as a string extra.
		assertEquals("503", d.getIntent().getStringExtra("id"));
	}

	@Test
	public void couponRecordsPageThroughBothTabs() throws Exception {
		Steps.logIn("13800138000", "abc123");
		ViewGroup list = myCoupons().findViewById(R.id.coupon_scroll_layout);
		list.getChildAt(2).performClick();
		Activity d = Screens.next(1000);
		// The gift tab loads when the screen opens. The use tab loads on its first tap, with ten
		// rows on a page.
		ViewGroup gifts = d.findViewById(R.id.coupon_detail_source_scroll_layout);
		assertEquals("缴费满额赠送|", rows(gifts, R.id.coupon_detail_item_name));
		assertEquals("12.00元|", rows(gifts, R.id.coupon_detail_item_mony));
		assertTrue(text(gifts.getChildAt(0), R.id.coupon_detail_item_time).startsWith("领取时间："));

		d.findViewById(R.id.coupon_detail_use_view).performClick();
		Screens.settle(1000);
		ViewGroup uses = d.findViewById(R.id.coupon_detail_use_scroll_layout);
		assertEquals(10, uses.getChildCount());
		assertEquals("缴水费", text(uses.getChildAt(0), R.id.coupon_detail_item_name));
		assertTrue(text(uses.getChildAt(0), R.id.coupon_detail_item_time).startsWith("使用时间："));
		// pull up at the bottom for the next page, which is the last one
		View pull = d.findViewById(R.id.coupon_detail_pull_refresh_view2);
		// The first upward pull adds two rows to reach twelve. A second pull finds no more, so the
		// count stays twelve.
		for (int n : new int[] {12, 12}) {
			// The scroll view is scrolled to the bottom before each pull, since the pull-up is
			// made there.
			ScrollView sv = (ScrollView) uses.getParent();
			sv.scrollTo(0, uses.getHeight());
			Steps.pull(pull, -400);
			Screens.settle(1000);
			assertEquals(n, uses.getChildCount());
		}
		// pull down: page one again
		((ScrollView) uses.getParent()).scrollTo(0, 0);
		// A downward pull from the top reloads page one, so the two extra rows are dropped.
		Steps.pull(pull, 400);
		Screens.settle(1000);
		assertEquals(10, uses.getChildCount());
		assertEquals("缴水费", text(uses.getChildAt(0), R.id.coupon_detail_item_name));
	}

	@Test
	public void aRefreshStillRunningWhenTheOtherTabFirstOpensEnds() throws Exception {
		Steps.logIn("13800138000", "abc123");
		ViewGroup list = myCoupons().findViewById(R.id.coupon_scroll_layout);
		list.getChildAt(2).performClick();
		Activity d = Screens.next(1000);
		View pull = d.findViewById(R.id.coupon_detail_pull_refresh_view1);
		// The pull on the gift tab starts a refresh, and the use tab is opened before that refresh
		// ends.
		Steps.pull(pull, 400);
		d.findViewById(R.id.coupon_detail_use_view).performClick();
		Screens.settle(1000);
		// The first tab's progress view is gone, and both tabs still hold their data.
		assertEquals(View.GONE, pull.findViewById(R.id.pull_to_refresh_progress).getVisibility());
		assertEquals("缴费满额赠送|", rows(d.findViewById(R.id.coupon_detail_source_scroll_layout), R.id.coupon_detail_item_name));
		assertEquals(10, ((ViewGroup) d.findViewById(R.id.coupon_detail_use_scroll_layout)).getChildCount());
	}

	@Test
	public void aPaymentGiftShowsItsBankAndBill() throws Exception {
		Steps.logIn("13800138000", "abc123");
		ViewGroup list = myCoupons().findViewById(R.id.coupon_scroll_layout);
		list.getChildAt(0).performClick();
		Activity d = Screens.next(1000);
		ViewGroup gifts = d.findViewById(R.id.coupon_detail_source_scroll_layout);
		// The first coupon's gift row opens the gift detail, which shows the bank and the bill the
		// gift came from.
		gifts.getChildAt(0).performClick();
		Activity g = Screens.next(1000);
		assertEquals(CouponGiftDetailActivity.class, g.getClass());
		assertEquals("缴费支付礼", text(g, R.id.coupon_gift_detail_name));
		assertEquals("中国银行雅安分行", text(g, R.id.coupon_gift_detail));
		assertEquals(View.VISIBLE, g.findViewById(R.id.coupon_gift_detail_bill).getVisibility());
		assertEquals("缴电费", text(g, R.id.coupon_gift_detail_app));
		// Only the yyyy-MM-dd HH:mm:ss shape of the payment time is checked, not its value.
		assertTrue(text(g, R.id.coupon_gift_detail_pay).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void noCouponsAndUnknownRecordsShowSo() throws Exception {
		Steps.logIn("13900139000", "qwe456");
		ViewGroup list = myCoupons().findViewById(R.id.coupon_scroll_layout);
		// This user has no coupons: the only row has no title and holds the no_item image.
		assertEquals("-|", rows(list, R.id.coupon_item_title));
		ImageView none = (ImageView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		// getCreatedFromResId tells which drawable resource the background was created from.
		assertEquals(R.drawable.no_item, shadowOf(none.getBackground()).getCreatedFromResId());

		// records of a coupon that is not the user's
		Screens.start(new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class).putExtra("id", "501"));
		Screens.settle(800);
		assertEquals("获取详情失败", ShadowToast.getTextOfLatestToast());
		// The failed load leaves a toast and starts no other screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
