/*
 * Drives the lottery web page and the fund, medical and pension look-up screens under Robolectric
 * against the servers of the Servers rule. Each test logs in through Steps.logIn first, so the app
 * holds a signed-in user before any screen opens. lookUp starts a screen and hands it to search,
 * which types the ID, clicks and lets the app settle before the caller reads the views. Results
 * are read with the shared rows and text helpers of CouponTest and with image here.
 */
package com.selrivia.smartya.services;

import static com.selrivia.smartya.services.CouponTest.rows;
import static com.selrivia.smartya.services.CouponTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.selrivia.smartya.mainscreen.AccumulationfundActivity;
import com.selrivia.smartya.mainscreen.CouponActivity;
import com.selrivia.smartya.mainscreen.EndowmentinsuranceActivity;
import com.selrivia.smartya.mainscreen.LotteryActivity;
import com.selrivia.smartya.mainscreen.MedicalinsuranceActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LookupTest {
	/**
	 * A fresh Servers per test, as a JUnit rule; the lottery test also uses its backend to encode
	 * the user id the page URL must carry.
	 */
	@Rule
	public Servers servers = new Servers();

	/**
	 * Fetches a URL straight from the server, because the Robolectric WebView only records what it
	 * was told to load and renders nothing; the body is decoded as UTF-8 so the Chinese text
	 * compares exactly.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void theLotteryPageOpensForTheUserAndLeadsToTheCoupons() throws Exception {
		// logIn returns the gesture-lock intent; starting it and skipping key creation moves the
		// app on.
		Activity gesture = Screens.start(Steps.logIn("13800138000", "abc123"));
		gesture.findViewById(R.id.keycreate_skip_btn).performClick();
		Screens.next(3000);
		// The tips dialog that follows is answered with its left button, which is what leads to
		// LotteryActivity here.
		ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_leftbtn).performClick();
		Activity lottery = Screens.next(500);
		assertEquals(LotteryActivity.class, lottery.getClass());
		WebView web = lottery.findViewById(R.id.lottery_content);
		String url = shadowOf(web).getLastLoadedUrl();
		// The URL must carry the backend's encoding of user 10001 followed by the session
		// parameter; both sides are upper-cased so the letter case of any escaped characters in
		// the encoded id doesn't matter.
		assertTrue(url, url.toUpperCase().contains(("lottery.html?u_id=" + servers.backend.encode("10001") + "&u_s=").toUpperCase()));
		// The page is asked for twice: plain, it reports the chances left; with &draw=1 added, it
		// reports the prize.
		assertTrue(get(url).contains("您还有 2 次抽奖机会"));
		assertTrue(get(url + "&draw=1").contains("恭喜您抽中：生活缴费1元现金券×3"));

		// the page's other links load in the page
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "&draw=1"));
		// Returning false lets the WebView load the link itself, so the screen stays open.
		assertFalse(lottery.isFinishing());
		// the page's link to the user's coupons
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://action/#myTicket");
		// The myTicket action link finishes the lottery screen and starts the coupon list.
		assertTrue(lottery.isFinishing());
		Activity coupons = Screens.next(1000);
		assertEquals(CouponActivity.class, coupons.getClass());
		// The expected string is each coupon row's count followed by a bar, five rows in list
		// order.
		assertTrue(rows(coupons.findViewById(R.id.coupon_scroll_layout), R.id.coupon_item_num).equals("2|8|3|0|1|"));
	}

	/** Opens a look-up screen, types the ID number and searches. */
	private static Activity lookUp(Class<?> screen, String id) throws Exception {
		Activity a = Screens.start(new Intent(RuntimeEnvironment.getApplication(), screen));
		search(a, id);
		return a;
	}

	/**
	 * Goes through the screen's own field and button, so the same helper serves valid and invalid
	 * IDs; the settle gives the query time to answer before the caller asserts.
	 */
	private static void search(Activity a, String id) {
		((EditText) a.findViewById(R.id.search_edit)).setText(id);
		a.findViewById(R.id.search_btn).performClick();
		Screens.settle(800);
	}

	/**
	 * Reads which drawable resource the ImageView was given, through its drawable's shadow, so
	 * status icons compare with R.drawable ids.
	 */
	private static int image(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void fundMedicalAndPensionRecordsByIdNumber() throws Exception {
		Steps.logIn("13800138000", "abc123");
		// One ID for all three look-ups, so each screen shows the same person's records.
		String id = "511802198505120010";
		Activity fund = lookUp(AccumulationfundActivity.class, id);
		assertEquals("2201000356    张明", text(fund, R.id.accumulationfund_account));
		assertEquals("23560.80", text(fund, R.id.accumulationfund_balance));
		assertEquals(R.drawable.social_1, image(fund, R.id.accumulationfund_status_pic));
		// A found record shows the search-again button.
		assertEquals(View.VISIBLE, fund.findViewById(R.id.accumulationfund_find).getVisibility());

		Activity medical = lookUp(MedicalinsuranceActivity.class, id);
		assertEquals("YA0012345678", text(medical, R.id.medicalinsurance_account));
		assertEquals("3268.45", text(medical, R.id.medicalinsurance_balance));
		assertEquals(R.drawable.social_1, image(medical, R.id.medicalinsurance_status1));
		assertEquals(R.drawable.social_2, image(medical, R.id.medicalinsurance_status3));

		Activity pension = lookUp(EndowmentinsuranceActivity.class, id);
		// The pension screen shows the ID number itself as the account.
		assertEquals(id, text(pension, R.id.endowmentinsurance_account));
		assertEquals("41236.00", text(pension, R.id.endowmentinsurance_balance));

		// search again from the result
		fund.findViewById(R.id.accumulationfund_find).performClick();
		// Search-again hides the button and empties the ID field for a new number.
		assertEquals(View.INVISIBLE, fund.findViewById(R.id.accumulationfund_find).getVisibility());
		assertEquals("", ((EditText) fund.findViewById(R.id.search_edit)).getText().toString());
	}

	@Test
	public void idNumbersAreCheckedAndUnknownOrUnreadableRecordsFail() throws Exception {
		Steps.logIn("13800138000", "abc123");
		// Started without lookUp, because the first check happens while typing, before any search.
		Activity a = Screens.start(new Intent(RuntimeEnvironment.getApplication(), AccumulationfundActivity.class));
		EditText edit = a.findViewById(R.id.search_edit);
		// A character that cannot belong to an ID is refused as it is typed: a toast is raised and
		// the field keeps only the digits before it.
		edit.setText("5118021985#");
		assertEquals("身份证格式错误", ShadowToast.getTextOfLatestToast());
		assertEquals("5118021985", edit.getText().toString());
		// Each case pairs an input with the toast it must raise: empty, 16 digits (wrong length),
		// birth month 13 and day 32 in positions 7 to 14, a last digit that doesn't match, and a
		// well-formed ID whose look-up fails.
		String[][] cases = {
				{"", "请输入身份证号码"},
				{"5118021985051200", "身份证号码应为15位或18位"},
				{"511802198513320010", "身份证号码中的出生日期不正确"},
				{"511802198505120016", "身份证号码不正确"},
				{"11010519491231002X", "查询信息失败"}};
		for (String[] c : cases) {
			// Cleared so each assertion sees only the toast of its own case.
			ShadowToast.reset();
			search(a, c[0]);
			// c[0] is the assertion message, so a failure names the input that caused it.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			// After any failure the search-again button stays hidden.
			assertEquals(View.INVISIBLE, a.findViewById(R.id.accumulationfund_find).getVisibility());
		}
		// a medical record the app cannot read (it lacks the entitlements)
		Activity medical = lookUp(MedicalinsuranceActivity.class, "11010519491231002X");
		// Opened through lookUp, so the failure toast comes from the search itself and the button
		// stays hidden as with the fund screen.
		assertEquals("查询信息失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, medical.findViewById(R.id.medicalinsurance_find).getVisibility());
	}
}
