package com.selrivia.smartya.xface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.selrivia.smartya.loginscreen.LoginActivity;
import com.selrivia.xface.lib.BusTicketActivity;
import com.selrivia.xface.lib.CouponsActivity;
import com.selrivia.xface.lib.GameChargeActivity;
import com.selrivia.xface.lib.TelephoneChargeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class XFacePagesTest {
	@Rule
	public Servers servers = new Servers();

	@Test
	public void tilesOpenTheXFacePagesWithTheUserAndLogOutClosesThem() throws Exception {
		Activity main = logIn();
		Activity bus = open(main, R.id.main_home_layout5);
		assertEquals(BusTicketActivity.class, bus.getClass());
		assertEquals("汽车票\n用户：13800138000", page(bus));
		Activity phone = open(main, R.id.main_home_layout7);
		assertEquals(TelephoneChargeActivity.class, phone.getClass());
		assertEquals("telephoneCharge\n用户：13800138000", page(phone));
		main.findViewById(R.id.main_tab2).performClick();
		Activity game = open(main, R.id.discovery_layout5);
		assertEquals(GameChargeActivity.class, game.getClass());
		assertEquals("网游直充\n用户：13800138000", page(game));

		main.findViewById(R.id.main_tab4).performClick();
		main.findViewById(R.id.main_more_logout_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_rightbtn).performClick();   // 取消
		assertFalse(bus.isFinishing() || phone.isFinishing() || game.isFinishing());
		main.findViewById(R.id.main_more_logout_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tips_dialog_leftbtn).performClick();   // 确定
		assertTrue(bus.isFinishing() && phone.isFinishing() && game.isFinishing());
		assertFalse(main.isFinishing());
	}

	@Test
	public void aPageThatNothingStartsRunsFromAnIntent() throws Exception {
		Activity coupons = Screens.start(new Intent(RuntimeEnvironment.getApplication(), CouponsActivity.class));
		assertEquals("CouponsActivity\n用户：", page(coupons));
	}

	private static Activity logIn() throws Exception {
		Activity login = Screens.start(new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.login_phone_edit)).setText("13800138000");
		((EditText) login.findViewById(R.id.login_password_edit)).setText("abc123");
		login.findViewById(R.id.login_btn).performClick();
		Screens.next(1500).findViewById(R.id.keycreate_skip_btn).performClick();
		return Screens.next(2500);
	}

	private static Activity open(Activity main, int tile) throws Exception {
		main.findViewById(tile).performClick();
		return Screens.next(300);
	}

	private static String page(Activity a) {
		return ((TextView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}
}
