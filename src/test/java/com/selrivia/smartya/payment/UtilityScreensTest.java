/*
 * Opens the water, electricity, gas and TV pay screens from the home tiles and checks what their
 * visible panel shows, using Pay.shown to join several views into one string. Backend switches
 * written through Pay.seed make screens show closed-day or pause alerts. One test fakes a GPS fix
 * and an installed map app with Robolectric shadows, then follows the payment-point screens to a
 * call intent and a route intent.
 */
package com.selrivia.smartya.payment;

import static com.selrivia.smartya.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.selrivia.smartya.Servers;
import com.selrivia.smartya.mainscreen.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The four utility screens, reached from the home tiles, and the payment points. */
@RunWith(RobolectricTestRunner.class)
public class UtilityScreensTest {
	@Rule
	public Servers servers = new Servers();

	private static String firstRow(Activity a) {
		// gph_ll_show_water holds the record rows on the electricity screen too. Pay.text joins a
		// row's first two texts.
		return Pay.text(((ViewGroup) Pay.panel(a, gph_ll_show_water)).getChildAt(0));
	}

	@Test
	public void waterTileShowsTheDueAmountAndTheUsageRecord() throws Exception {
		Activity water = Pay.click(Pay.login(), main_home_layout1, 1500);
		assertTrue(water instanceof GuangdPayWater);
		// Total first, then the breakdown: arrears of 43.60 plus a penalty of 1.20 give 44.80. The
		// spaces between them are no-break spaces.
		assertEquals("44.80 | 其中：欠费金额43.60\u00a0\u00a0\u00a0违约金1.20 | 34", Pay.shown(water, gph_tev_pay_money, gph_tev_pay_money_detail, gph_tev_use_total_water));
		assertEquals("2015-03 18", firstRow(water));
		// Tapping the panel's container opens the usage record list, which has four entries.
		Activity record = Pay.click(Pay.panel(water, gh_container), 500);
		assertEquals(4, ((ListView) record.findViewById(waterRecord)).getAdapter().getCount());
	}

	@Test
	public void electricityTileShowsTheMonthsToPay() throws Exception {
		Activity elec = Pay.click(Pay.login(), main_home_layout2, 1500);
		// Arrears of 162.70 plus 0.38 give 163.08, and the third value counts the bills still to
		// pay.
		assertEquals("163.08 | 其中：欠费金额162.70\u00a0\u00a0\u00a0违约金0.38 | 2笔", Pay.shown(elec, gph_tev_pay_money, gph_tev_pay_money_detail, show_total_water));
		assertEquals("2015-05 76.20", firstRow(elec));
		assertEquals("立即缴费", Pay.text(elec, gph_btn_payment));
	}

	@Test
	public void gasTileShowsThePeriodVolumePriceAndBalance() throws Exception {
		Activity gas = Pay.click(Pay.login(), main_home_layout3, 1500);
		// The volume of 32.5 at 1.98 comes to 64.35, and adding the 5.00 network fee gives the
		// total of 69.35. Period and balance follow.
		assertEquals("69.35 | 其中：管网维护费5.00 | 2015.03-2015.04 | 32.5 | 1.98 | 0.00", Pay.shown(gas, gph_tev_pay_money,
				gph_tev_pay_money_detail, gph_tev_pay_date, gph_tev_total_amount, gph_tev_price, gph_tev_balance));
	}

	@Test
	public void tvTileOffersPayTypesAndMealSetsAndPaysForTheChosenMonths() throws Exception {
		Activity tv = Pay.click(Pay.login(), main_home_layout4, 1500);
		assertTrue(tv instanceof GuangdPayHome);
		// sets sorted by months, each at the chosen monthly rate
		assertEquals(" 24.00元/月 |  36.00元/月 | 3个月 72.00元 | 6个月 144.00元 | 12个月 288.00元 | 72.00 | 即将到期",
				Pay.shown(tv, gph_ll_pay_type1, gph_ll_pay_type2, gph_ll_set1, gph_ll_set2, gph_ll_set3, gph_tev_pay_money, gph_tev_expire_notice));
		// Pay type 2 at 36.00 a month with the twelve-month set gives 432.00. Type 3 only answers
		// with a toast pointing to the counter.
		Pay.panel(tv, gph_ll_pay_type2).performClick();
		Pay.panel(tv, gph_ll_set3).performClick();
		assertEquals("432.00", Pay.shown(tv, gph_tev_pay_money));
		Pay.panel(tv, gph_ll_pay_type3).performClick();
		assertEquals("抱歉，其他缴费类型请到营业厅办理", Pay.toast());

		Intent order = Pay.click(tv, gph_btn_payment, 300).getIntent();
		// The order intent carries fen: an amount of 43200 for twelve months at 3600 each.
		assertEquals("43200 12 3600", order.getIntExtra("amount", 0) + " " + order.getIntExtra("months", 0) + " " + order.getIntExtra("amountPerMonth", 0));
		// A card's list button opens TvList for that card's account.
		assertTrue(Pay.click(Pay.card(tv, "8851000123").findViewById(ggi_btn_tv_list), 300) instanceof TvList);
	}

	@Test
	public void anAddedTvAccountWithArrearsShowsItsArrearsAndExpiry() throws Exception {
		Pay.login();
		Activity tv = Pay.open(GuangdPayHome.class, null);
		// The first account shows no breakdown line. Only after an account with arrears is added
		// and handed back does the line become visible.
		assertEquals(View.GONE, Pay.panel(tv, gph_tev_pay_money_detail).getVisibility());
		Activity add = Pay.click(tv, gph_btn_header, 300);
		Pay.type(add, usernum_edit, "8851000456");
		Pay.click(add, confirm_text, 1000);
		Pay.back(add, tv);
		assertEquals(2, Pay.pager(tv).getAdapter().getCount());
		assertEquals(View.VISIBLE, Pay.panel(tv, gph_tev_pay_money_detail).getVisibility());
		assertEquals("120.00 | 其中：欠费金额48.00 | 已到期", Pay.shown(tv, gph_tev_pay_money, gph_tev_pay_money_detail, gph_tev_expire_notice));
	}

	@Test
	public void closedDaysAndGasCompanyPausesShowAnAlertThatClosesTheScreen() throws Exception {
		Pay.login();
		String[][] cases = {{"electricity", "404", "今天还不能缴电费哦，请明天再来！"}, {"gas", "404", "今天还不能缴燃气费哦，请明天再来！"},
				{"gas", "17", "天然气公司出账期，暂停缴费"}, {"gas", "18", "天然气公司系统维护，暂停缴费"}};
		for (String[] c : cases) {
			// Each case sets one screen's switch, expects that screen's alert on open and its
			// finishing after OK, then resets the switch so the next case opens normally.
			Pay.seed(servers).put(c[0] + "State", c[1]);
			Activity a = Pay.open(c[0].equals("gas") ? GuangdPayGas.class : GuangdPayElectro.class, null);
			assertEquals(c[2], Pay.alert(true));
			assertTrue(a.isFinishing());
			Pay.seed(servers).put(c[0] + "State", "0");
		}
		// a closed water office is a failed load: the screen stays and offers a retry
		Pay.seed(servers).put("waterState", "404");
		Activity water = Pay.open(GuangdPayWater.class, null);
		assertFalse(water.isFinishing());
		assertEquals("请检查网络，尝试点击图标刷新！~", Pay.text(water, gph_tev_init));
	}

	@Test
	public void aNonPayingElectricityUserFindsThePaymentPoints() throws Exception {
		Pay.login("13900139000", "qwe456");
		Application app = RuntimeEnvironment.getApplication();
		// Location permissions are granted before the fix is simulated, so the screen can read the
		// fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(29.99);
		here.setLongitude(103.01);
		here.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
		// For this user the pay button becomes the link to the payment points rather than a
		// payment.
		Activity elec = Pay.open(GuangdPayElectro.class, null);
		assertEquals("查看缴费网点", Pay.text(elec, gph_btn_payment));
		Activity map = Pay.click(elec, gph_btn_payment, 1000);
		assertEquals("电费缴费网点", Pay.text(map, map_text));
		assertTrue(Pay.text(map, bmapsView).startsWith("共2个缴费网点"));
		Activity list = Pay.click(map, map_goto_list, 300);
		ViewGroup rows = (ViewGroup) list.findViewById(map_scroll_layout);
		assertEquals(2, rows.getChildCount());
		// The first row's distance is measured from the simulated fix.
		assertEquals("889m", Pay.text(rows.getChildAt(0).findViewById(map_item_distance)));
		Activity detail = Pay.click(rows.getChildAt(1), 300);
		assertEquals("蒙阳镇自助缴费点 名山区蒙阳镇建设路20号", Pay.text(detail, map_detail_name) + " " + Pay.text(detail, map_detail_addr));
		detail.findViewById(map_detail_phone_btn).performClick();
		// The phone button starts an ACTION_CALL intent, taken from the shadow's queue of started
		// activities.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:0835-3225678", call.getAction() + " " + call.getDataString());
		PackageInfo baiduMap = new PackageInfo();
		baiduMap.packageName = "com.baidu.BaiduMap";
		// With a package of that name installed, the go button starts a route intent aimed at that
		// package, whose origin is the simulated fix.
		shadowOf(app.getPackageManager()).installPackage(baiduMap);
		detail.findViewById(map_detail_go_btn).performClick();
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.baidu.BaiduMap", route.getPackage());
		assertTrue(route.getDataString().contains("origin=latlng:29.99,103.01|name:我的位置&destination=latlng:30.0843,103.1098"));
	}
}
