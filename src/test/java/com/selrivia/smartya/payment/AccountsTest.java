/*
 * Drives the water and gas pay screens through Pay against the backend held by the Servers rule,
 * checking the account pager and the add, edit and delete screen. Each test logs in, opens a pay
 * screen, clicks through to a child screen and hands its result back with Pay.back, so the pay
 * screen reloads. Backend behaviour is switched mid-test by writing keys into Pay.seed.
 * addElsewhere writes an account straight through NetWorking, so the server has a change that the
 * open screen has not seen yet.
 */
package com.selrivia.smartya.payment;

import static com.selrivia.smartya.R.id.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Personalinfo;
import com.selrivia.smartya.content.WaterUser;
import com.selrivia.smartya.mainscreen.GuangdPayGas;
import com.selrivia.smartya.mainscreen.GuangdPayWater;
import com.selrivia.smartya.network.NetWorking;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account pager of the pay screens and the add / edit / delete screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own Servers
	 * object, and Pay.seed reaches into that object's backend.
	 */
	@Rule
	public Servers servers = new Servers();

	/** Another phone of the same user adds a water account. */
	private static int addElsewhere(String num) throws Exception {
		// Reads the uid and sid from the session that Pay.login leaves in SmartyaApp, so this must
		// only be called after a login.
		Personalinfo me = SmartyaApp.getInstance().getPersonalinfo();
		// The tests expect 200 from this call. Because it bypasses the screens, an already open
		// pager shows the account only after it reloads.
		return NetWorking.uPAccount(1, true, me.getUId(), num, "", true, true, new WaterUser(), me.getSId(), new JSONObject());
	}

	@Test
	public void pagerRetriesFromTheImageReloadsOnAPullAndPagesWithTheArrows() throws Exception {
		Pay.login();
		// A non-zero waterState makes the first load fail, so the init panel shows with its retry
		// prompt instead of the pager.
		Pay.seed(servers).put("waterState", "203");
		Activity water = Pay.open(GuangdPayWater.class, null);
		assertEquals(View.VISIBLE, water.findViewById(gph_ll_show_init).getVisibility());
		assertEquals("请检查网络，尝试点击图标刷新！~", Pay.text(water, gph_tev_init));
		// The switch is cleared before the tap, so the reload started from the image succeeds and
		// the init panel is hidden.
		Pay.seed(servers).put("waterState", "0");
		Pay.click(water, gph_img_init, 1000);
		assertEquals(View.GONE, water.findViewById(gph_ll_show_init).getVisibility());

		// The new account exists only on the server until the 600-pixel pull on the host container
		// reloads the list, which gives two pages.
		assertEquals(200, addElsewhere("0549002"));
		Pay.pull(water.findViewById(gph_host_container), 600);
		Screens.settle(1000);
		assertEquals(2, Pay.pager(water).getAdapter().getCount());
		// The first page shows 44.80. The right arrow moves to the second account at 29.80, and on
		// that last page only the left arrow stays visible.
		assertEquals("44.80", Pay.shown(water, gph_tev_pay_money));
		Pay.click(water, gpay_slide_right, 800);
		assertEquals("29.80", Pay.shown(water, gph_tev_pay_money));
		assertEquals(View.VISIBLE, water.findViewById(gpay_slide_left).getVisibility());
		assertEquals(View.GONE, water.findViewById(gpay_slide_right).getVisibility());
	}

	@Test
	public void anAccountIsAddedEditedAndDeleted() throws Exception {
		Pay.login();
		Activity gas = Pay.open(GuangdPayGas.class, null);
		// The header button opens the add screen. Pay.back later hands its result to the gas
		// screen, so the pager is rebuilt with the new account as its second page.
		Activity add = Pay.click(gas, gph_btn_header, 300);
		Pay.type(add, usernum_edit, "6607654321");
		Pay.type(add, description_edit, "店里");
		Pay.click(add, confirm_text, 1000);
		assertEquals("添加缴费账号成功！", Pay.toast());
		Pay.back(add, gas);
		assertEquals(2, Pay.pager(gas).getAdapter().getCount());
		assertEquals("35.64", Pay.shown(gas, gph_tev_pay_money));

		// Clicking a card opens that account's edit screen. Toggling payment_remind there turns
		// the card's notify icon invisible after the return.
		Activity edit = Pay.click(Pay.card(gas, "6607654321"), 300);
		Pay.type(edit, description_edit, "新店");
		edit.findViewById(payment_remind).performClick();
		Pay.click(edit, confirm_text, 1000);
		assertEquals("编辑缴费账号成功！", Pay.toast());
		Pay.back(edit, gas);
		assertEquals("新店", Pay.text(Pay.card(gas, "6607654321").findViewById(ggi_tev_payitem)));
		assertEquals(View.INVISIBLE, Pay.card(gas, "6607654321").findViewById(ggi_img_notify).getVisibility());
		// A newly opened gas screen shows the new description too, so the edit is not only kept on
		// the screen that was already open.
		assertEquals("新店", Pay.text(Pay.card(Pay.open(GuangdPayGas.class, null), "6607654321").findViewById(ggi_tev_payitem)));

		// Deletes the added account and then the preset one. Each delete needs its confirm alert
		// accepted, and once none is left the empty-account prompt replaces the pager.
		for (String num : new String[] {"6607654321", "6601234567"}) {
			edit = Pay.click(Pay.card(gas, num), 300);
			edit.findViewById(delete_account).performClick();
			assertEquals("确定删除该账号?", Pay.alert(true));
			assertEquals("删除缴费账号成功!", Pay.toast());
			Pay.back(edit, gas);
		}
		assertEquals("您未设置缴费账号，点击右上角“+”可添加账号", Pay.text(gas, gph_tev_init));
		assertEquals("您未设置缴费账号，点击右上角“+”可添加账号", Pay.text(Pay.open(GuangdPayGas.class, null), gph_tev_init));
	}

	@Test
	public void addingChecksTheNumberOnTheScreenAndOnTheServer() throws Exception {
		Pay.login();
		Activity add = Pay.click(Pay.open(GuangdPayWater.class, null), gph_btn_header, 300);
		// The account is added before any typing, so in the last case 0549002 is a duplicate that
		// only the server knows about.
		assertEquals(200, addElsewhere("0549002"));
		String[][] cases = {{"", "请输入缴费账号！"}, {"0549001", "此账号已经存在，不能重复添加！"}, {"0549999", "缴费账号错误，请重新输入！"},
				{"0549009", "此账号为预存费用户，请到营业厅缴费！"}, {"0549002", "此账号已经存在，不能重复添加！"}};
		// Every refused number leaves a toast and keeps the add screen open for another try.
		for (String[] c : cases) {
			Pay.type(add, usernum_edit, c[0]);
			Pay.click(add, confirm_text, 800);
			assertEquals(c[1], Pay.toast());
			assertFalse(add.isFinishing());
		}
		// The field keeps only ten characters, so the eleven typed come back as 0549001000.
		Pay.type(add, usernum_edit, "05490010001");
		assertEquals("0549001000", Pay.text(add, usernum_edit));

		// the gas company starts billing while the screen is open: the alert closes both screens
		Activity gas = Pay.open(GuangdPayGas.class, null);
		Pay.seed(servers).put("gasState", "17");
		add = Pay.click(gas, gph_btn_header, 300);
		Pay.type(add, usernum_edit, "6607654321");
		Pay.click(add, confirm_text, 800);
		assertEquals("天然气公司出账期，暂停缴费", Pay.alert(true));
		// The gas screen finishes only once Pay.back has delivered the add screen's result.
		assertTrue(add.isFinishing());
		Pay.back(add, gas);
		assertTrue(gas.isFinishing());
	}
}
