/*
 * Exercises the movie voucher screens: buying on TheatreHome through ConfirmOrderActivity and the
 * pay screen, the limits of an offer's stock, the news and notes screens, and the user's voucher
 * list with its status filter and paging. theatre() logs in and builds TheatreHome through an
 * ActivityController kept in a field, because the buying tests must pause it, hand it the order
 * screen's result and resume it, in the order the system uses on return. offer and quantity find
 * views by position, so they depend on the list's two header rows and the spacing of the quantity
 * buttons. buy places paid orders straight through NetWorking to change the stock behind the
 * screen.
 */
package com.selrivia.smartya.services;

import static com.selrivia.smartya.services.CouponTest.rows;
import static com.selrivia.smartya.services.CouponTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Order;
import com.selrivia.smartya.content.Personalinfo;
import com.selrivia.smartya.mainscreen.MovieAttention;
import com.selrivia.smartya.mainscreen.MovieNews;
import com.selrivia.smartya.mainscreen.MyMovieTickets;
import com.selrivia.smartya.mainscreen.TheatreHome;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.xface.lib.ConfirmOrderActivity;
import com.unionpay.uppay.PayActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MovieTest {
	@Rule
	public Servers servers = new Servers();

	/**
	 * Set by theatre(); kept so tests can drive TheatreHome's lifecycle around a returned result.
	 */
	private ActivityController<TheatreHome> theatre;

	/** The movie voucher screen, loaded; its offer rows follow the two header rows of their list. */
	private TheatreHome theatre() throws Exception {
		Steps.logIn("13800138000", "abc123");
		// setup() creates, starts and resumes the screen, and visible() attaches it so clicks and
		// layout work.
		theatre = Robolectric.buildActivity(TheatreHome.class).setup().visible();
		Screens.settle(1000);
		return theatre.get();
	}

	private static View offer(Activity t, int i) {
		// Offer i is child 2 + i of the list that holds th_set1, skipping the two header rows;
		// offer 1 is the fourth child (index 3).
		return ((ViewGroup) t.findViewById(R.id.th_set1).getParent()).getChildAt(2 + i);
	}

	private static void quantity(Activity t, int n) {
		((ViewGroup) t.findViewById(R.id.th_nums)).getChildAt(2 * (n - 1)).performClick();
	}

	@Test
	public void buyingVouchersPaysThroughTheOrderScreenAndReloads() throws Exception {
		TheatreHome t = theatre();
		// Offer 1 costs 40.00, so two of it come to 80.00.
		assertEquals("40.00", text(offer(t, 1), R.id.th_set_price));
		offer(t, 1).performClick();
		quantity(t, 2);
		assertEquals("80.00", text(t, R.id.gph_tev_pay_money));
		t.findViewById(R.id.gph_btn_payment).performClick();
		// Payment starts ConfirmOrderActivity; the intent is kept to return its result to
		// TheatreHome later.
		Intent order = shadowOf(t).getNextStartedActivity();
		Bundle b = order.getExtras();
		assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());
		// All extras in one string: type 7, amount 8000 (two at 4000, so amounts are in
		// hundredths), coupon type 1, 4000 per unit under amountPerMonth, offer id 2, and the
		// count 2 under months.
		assertEquals("7 8000 1 4000 2 2", b.getInt("type") + " " + b.getInt("amount") + " " + b.getInt("couponType") + " "
				+ b.getInt("amountPerMonth") + " " + b.getInt("id") + " " + b.getInt("months"));

		Activity confirm = Screens.start(order);
		Screens.settle(800);
		confirm.findViewById(R.id.topay_btn).performClick();
		// The payway_unionpay choice in the dialog leads to the pay screen's intent, read below.
		ShadowDialog.getLatestDialog().findViewById(R.id.payway_unionpay).performClick();
		Screens.settle(1000);
		Intent pay = shadowOf(confirm).getNextStartedActivity();
		// markPaid must succeed for the trade number the pay intent carries, so that order exists
		// on the backend and is settled there.
		assertTrue(servers.backend.markPaid(pay.getStringExtra("tn")));
		// The static test flag is set only around starting the pay screen and cleared right after,
		// so it doesn't reach later tests.
		PayActivity.setPayForTest(true);
		Activity paid = Screens.start(pay);
		PayActivity.setPayForTest(false);
		// Robolectric does not pass results between screens, so the pay screen's code and intent
		// are handed to the order screen by hand.
		shadowOf(confirm).receiveResult(pay, shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
		assertEquals(ConfirmOrderActivity.RESULT_PAYSUCCESS, shadowOf(confirm).getResultCode());

		// Pausing before and resuming after the result follows the system's order on return; the
		// settle then lets the screen reload.
		theatre.pause();
		shadowOf(t).receiveResult(order, shadowOf(confirm).getResultCode(), null);
		theatre.resume();
		Screens.settle(1000);
		// After the reload the total no longer shows the 80.00 of the order.
		assertEquals("30.00", text(t, R.id.gph_tev_pay_money));

		// the two new vouchers are the user's
		Activity mine = Screens.start(new Intent(t, MyMovieTickets.class));
		Screens.settle(800);
		ViewGroup list = mine.findViewById(R.id.th_lv);
		// Five rows: this user's three earlier vouchers and the two just bought.
		assertEquals(5, list.getChildCount());
		// The newest row comes first, and its purchase time after the label is today's date.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
				text(list.getChildAt(0), R.id.th_item_purtime).substring("购买时间：".length()));
	}

	/** Buys num of an offer through the app's order call and pays for it. */
	private void buy(int id, int amount, int num) throws Exception {
		Personalinfo me = SmartyaApp.getInstance().getPersonalinfo();
		Order o = new Order();
		// createOrder takes type 7, the user id, the offer id as a string, the total num * amount
		// twice, the session id, then num and amount; 200 is the expected answer. buy(3, 5000, 2)
		// orders a total of 10000.
		assertEquals(200, NetWorking.createOrder(o, 7, me.getUId(), "" + id, "", num * amount, num * amount, null, 0, me.getSId(), num, amount));
		// Marking the order paid takes its units out of the offer's stock.
		assertTrue(servers.backend.markPaid(o.getId()));
	}

	@Test
	public void theOnlyOfferLeftAfterABuyShows() throws Exception {
		TheatreHome t = theatre();
		// Offer 2 at quantity 2 is chosen and the order screen is started, but never paid through
		// the screens.
		offer(t, 2).performClick();
		quantity(t, 2);
		t.findViewById(R.id.gph_btn_payment).performClick();
		Intent order = shadowOf(t).getNextStartedActivity();
		// buy(3, 5000, 2) takes both units of the 50.00 offer, whose stock is 2, so together with
		// the next line only the 30.00 offer is left.
		buy(3, 5000, 2);
		buy(2, 4000, 20);   // others took the rest of the 40.00 offer meanwhile
		theatre.pause();
		// The result is handed back as paid although these screens never paid, so only the reload
		// decides what shows.
		shadowOf(t).receiveResult(order, ConfirmOrderActivity.RESULT_PAYSUCCESS, null);
		theatre.resume();
		Screens.settle(1000);
		// The one offer left, priced 30.00, now fills the first slot and is the one selected.
		assertEquals(View.VISIBLE, t.findViewById(R.id.th_set1).getVisibility());
		assertEquals("30.00", text(t.findViewById(R.id.th_set1), R.id.th_set_price));
		assertEquals("30.00", text(t, R.id.gph_tev_pay_money));
	}

	@Test
	public void quantityStaysWithinTheOffersStock() throws Exception {
		TheatreHome t = theatre();
		offer(t, 2).performClick();
		quantity(t, 4);
		// Offer 2 allows at most 2, so asking for 4 raises a toast and the total stays at one
		// unit, 50.00.
		assertEquals("亲，当前您最多可购买2张兑换券哦~", ShadowToast.getTextOfLatestToast());
		assertEquals("50.00", text(t, R.id.gph_tev_pay_money));
		offer(t, 0).performClick();
		quantity(t, 3);
		// Offer 0 costs 30.00, so three come to 90.00.
		assertEquals("90.00", text(t, R.id.gph_tev_pay_money));
		offer(t, 2).performClick();
		// Going back to offer 2 shows one unit again, so the quantity is not carried between
		// offers.
		assertEquals("50.00", text(t, R.id.gph_tev_pay_money));
	}

	@Test
	public void newsShowsTheDaysPosterAndNotesTheFee() throws Exception {
		TheatreHome t = theatre();
		t.findViewById(R.id.th_btn_movie_news).performClick();
		Activity news = Screens.next(1500);
		assertEquals(MovieNews.class, news.getClass());
		Screens.settle(1000);
		ImageView poster = news.findViewById(R.id.movie_news_img);
		// The poster was fetched and decoded; its width of 480 pixels and today's date show the
		// image and date arrived.
		assertEquals(480, ((BitmapDrawable) poster.getDrawable()).getBitmap().getWidth());
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(news, R.id.movie_news_date));

		// TheatreHome goes through pause and resume as it would on coming back from the news
		// screen, before the notes button is clicked.
		theatre.pause().resume();
		t.findViewById(R.id.th_btn_movie_attention).performClick();
		Activity notes = Screens.next(500);
		assertEquals(MovieAttention.class, notes.getClass());
		// The fourth child of the notes container is the line that mentions the extra fee.
		TextView fee = (TextView) ((ViewGroup) notes.findViewById(R.id.txt_container)).getChildAt(3);
		assertTrue(fee.getText().toString().contains("补加4.00元"));

		// a poster that cannot be fetched
		Activity none = Screens.start(new Intent(t, MovieNews.class).putExtra("url",
				"http://127.0.0.1:" + servers.backend.getPort() + "/resource/images/none.png"));
		Screens.settle(1000);
		assertEquals(none.getString(R.string.net_connect_fail), ShadowToast.getTextOfLatestToast());
		// After the failure the initial placeholder view stays visible.
		assertEquals(View.VISIBLE, none.findViewById(R.id.gph_tev_init).getVisibility());
	}

	/** Taps the filter row whose label is the given text. */
	private static void filter(Activity a, String label) {
		// Opens the popup through the filter icon; the rows are the children of the group that
		// holds coupon_filter_all.
		a.findViewById(R.id.coupon_filter_img).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ViewGroup rows = (ViewGroup) pop.findViewById(R.id.coupon_filter_all).getParent();
		// Every child group whose first child's text equals label is clicked; other children are
		// skipped, and with no match nothing is clicked and the list stays as it was.
		for (int i = 0; i < rows.getChildCount(); i++) {
			View r = rows.getChildAt(i);
			if (r instanceof ViewGroup && label.equals(((TextView) ((ViewGroup) r).getChildAt(0)).getText().toString())) {
				r.performClick();
			}
		}
		Screens.settle(800);
	}

	@Test
	public void myVouchersFilterByStatus() throws Exception {
		Steps.logIn("13800138000", "abc123");
		Activity a = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyMovieTickets.class));
		Screens.settle(800);
		ViewGroup list = a.findViewById(R.id.th_lv);
		// Each row's voucher number followed by a bar; this user has three vouchers, one for each
		// status.
		assertEquals("7730 5512 068|3021 4410 725|5188 0263 914|", rows(list, R.id.th_item_num));
		// An unused voucher hides its status label, while used and expired ones show theirs.
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.th_item_useable).getVisibility());
		assertEquals("已使用", text(list.getChildAt(1), R.id.th_item_useable));
		assertEquals("已过期", text(list.getChildAt(2), R.id.th_item_useable));
		// Each filter leaves only the one voucher of that status.
		filter(a, "已使用");
		assertEquals("3021 4410 725|", rows(list, R.id.th_item_num));
		filter(a, "已过期");
		assertEquals("5188 0263 914|", rows(list, R.id.th_item_num));
		filter(a, "未使用");
		assertEquals("7730 5512 068|", rows(list, R.id.th_item_num));
	}

	@Test
	public void myVouchersComeTwentyAPage() throws Exception {
		// A second user with more vouchers than fit on one page.
		Steps.logIn("13900139000", "qwe456");
		Activity a = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MyMovieTickets.class));
		Screens.settle(800);
		ViewGroup list = a.findViewById(R.id.th_lv);
		View pull = a.findViewById(R.id.gph_host_container);
		assertEquals(20, list.getChildCount());
		// Pulled up at the bottom twice: the first load adds one row to make 21, the second finds
		// no more and stays at 21.
		for (int n : new int[] {21, 21}) {
			((ScrollView) list.getParent()).scrollTo(0, list.getHeight());
			Steps.pull(pull, -400);
			Screens.settle(800);
			assertEquals(n, list.getChildCount());
		}
		((ScrollView) list.getParent()).scrollTo(0, 0);
		// Pulled down at the top, the list reloads from the first page, back to 20.
		Steps.pull(pull, 400);
		Screens.settle(800);
		assertEquals(20, list.getChildCount());
		filter(a, "已使用");
		// This user has no used vouchers; the list then holds one row whose number is a dash.
		assertEquals("-|", rows(list, R.id.th_item_num));
	}
}
