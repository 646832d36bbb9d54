/*
 * Tests the log-in screen: a good log-in saves the session and leads to gesture creation, input
 * checks and server refusals come back as toasts, an expired session logs out, and the More tab
 * logs out. Tests use the Flows helpers and read the saved state through InfoSaveUtil and
 * SmartyaApp.
 */
package com.selrivia.smartya.loginscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.InfoSaveUtil;
import com.selrivia.smartya.mainscreen.MainActivity;
import com.selrivia.smartya.mainscreen.ModifyPasswordActivity;
import com.selrivia.smartya.network.NetWorking;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends Flows {
	@Test
	public void logInSavesTheSessionAndLeadsToGestureCreationThenMain() throws Exception {
		Activity create = logIn("13800138000", "abc123");
		// The first log-in has no saved gesture, so it goes to gesture creation.
		assertEquals(CreateGestureLockActivity.class, create.getClass());
		assertEquals("13800138000", InfoSaveUtil.getCurrentUserPhoneNum());
		assertFalse(InfoSaveUtil.getCurrentUserIsLogout());
		// the saved session is the live one: the server accepts it
		assertEquals(200, NetWorking.getUser(SmartyaApp.getInstance().getPersonalinfo(),
				InfoSaveUtil.getUserU_id("13800138000"), InfoSaveUtil.getUserU_s("13800138000")));
		assertEquals(MainActivity.class, tap(create, R.id.keycreate_skip_btn).getClass());
	}

	@Test
	public void logInChecksTheInputAndShowsTheServersRefusals() throws Exception {
		// Each row is phone, password and expected toast. The first four are caught on the device;
		// the last two are refused by the server, for an unknown user and for a wrong password.
		String[][] cases = {
				{"", "abc123", "请输入手机号码"},
				{"1380013800", "abc123", "请输入11位手机号码"},
				{"13800138000", "", "请输入登录密码"},
				{"13800138000", "abc12", "密码格式错误，密码由6-16位任意数字、字母组成"},
				{"13700137000", "abc123", "用户不存在"},
				{"13800138000", "abc124", "登录失败，密码错误!"}};
		for (String[] c : cases) {
			// The expected toast doubles as the failure message, so a failing row names itself.
			assertNull(c[2], logIn(c[0], c[1]));
			assertEquals(c[2], toast());
		}
		assertTrue(InfoSaveUtil.getCurrentUserIsLogout());
	}

	@Test
	public void anExpiredSessionLogsOutToTheLogInScreen() throws Exception {
		toMain();
		// The backend drops the session. The next server call, the password change, is answered as
		// expired, and the app logs out, clears the account and opens log-in.
		servers.backend.expireSession("13800138000");
		Activity modify = open(ModifyPasswordActivity.class);
		type(modify, R.id.modify_password_old_password_edit, "abc123");
		type(modify, R.id.modify_password_new_password_edit, "abc789");
		type(modify, R.id.modify_password_new_password2_edit, "abc789");
		assertEquals(LoginActivity.class, tap(modify, R.id.modify_password_confirm).getClass());
		assertEquals("登录失效，请重新登录", toast());
		assertTrue(modify.isFinishing());
		assertTrue(InfoSaveUtil.getCurrentUserIsLogout());
		assertNull(SmartyaApp.getInstance().getPersonalinfo().getAccount());
	}

	@Test
	public void logOutFromTheMoreTab() throws Exception {
		Activity main = toMain();
		main.findViewById(R.id.main_tab4).performClick();
		main.findViewById(R.id.main_more_logout_layout).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定注销用户？", ((TextView) confirm.findViewById(R.id.tips_dialog_title)).getText().toString());
		// The left button is the confirm choice; it opens log-in and clears the in-memory account.
		confirm.findViewById(R.id.tips_dialog_leftbtn).performClick();
		assertEquals(LoginActivity.class, Screens.next(500).getClass());
		assertTrue(InfoSaveUtil.getCurrentUserIsLogout());
		assertNull(SmartyaApp.getInstance().getPersonalinfo().getAccount());
	}
}
