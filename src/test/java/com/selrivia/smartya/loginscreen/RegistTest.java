/*
 * Tests registration by SMS code, the checks on the registration form, the user protocol page and
 * resetting a forgotten password. setUp opens registration from a fresh log-in screen. Codes are
 * read from servers.backend.lastCode, so a code must be requested for a phone before the form can
 * pass.
 */
package com.selrivia.smartya.loginscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.config.InfoSaveUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

public class RegistTest extends Flows {
	private Activity regist;

	@Before
	public void setUp() throws Exception {
		regist = tap(open(LoginActivity.class), R.id.start_regist_btn);
	}

	/**
	 * Fills all four registration fields at once; the tests call it for each case in a table.
	 */
	private void fill(String phone, String password, String again, String code) {
		type(regist, R.id.regist_phone_edit, phone);
		type(regist, R.id.regist_set_password_edit, password);
		type(regist, R.id.regist_set_password_again_edit, again);
		type(regist, R.id.regist_captcha_edit, code);
	}

	@Test
	public void registerWithTheSmsCodeLeadsToGestureCreation() throws Exception {
		type(regist, R.id.regist_phone_edit, "13700137000");
		// Requesting a code keeps the page open and turns the button into a countdown ending in 秒.
		assertNull(tap(regist, R.id.regist_get_captcha_view));
		assertEquals("已向您13700137000的手机发送验证码短信", toast());
		assertTrue(text(regist, R.id.regist_get_captcha_view).endsWith("秒"));
		// Uses the code the backend issued for this phone, so the server accepts it.
		fill("13700137000", "pass77", "pass77", servers.backend.lastCode("13700137000"));
		assertEquals(CreateGestureLockActivity.class, tap(regist, R.id.regist_btn).getClass());
		assertEquals("13700137000", InfoSaveUtil.getCurrentUserPhoneNum());
		assertFalse(InfoSaveUtil.getCurrentUserIsLogout());
		// the new account logs in with its password
		assertEquals(CreateGestureLockActivity.class, logIn("13700137000", "pass77").getClass());
	}

	@Test
	public void registerChecksTheInputTheCodeAndThePhone() throws Exception {
		type(regist, R.id.regist_phone_edit, "13800138000");
		tap(regist, R.id.regist_get_captcha_view);
		assertEquals("该手机号已注册", toast());
		// A registered phone is refused, and the button keeps its first label: no countdown
		// starts.
		assertEquals("获取", text(regist, R.id.regist_get_captcha_view));
		// a character that is not a digit or a letter is taken out as it is typed
		type(regist, R.id.regist_set_password_edit, "abc12#");
		assertEquals("abc12", text(regist, R.id.regist_set_password_edit));
		// Each row is phone, password, repeat, code and expected toast. The last row passes every
		// local check but fails on the server, because no code has been requested for that phone
		// yet.
		String[][] cases = {
				{"1370013700", "pass77", "pass77", "123456", "请正确输入11位手机号码"},
				{"13700137000", "pass7", "pass7", "123456", "密码格式错误，密码由6-16位任意数字、字母组成"},
				{"13700137000", "pass77", "pass78", "123456", "两次输入密码不一致"},
				{"13700137000", "pass77", "pass77", "12345", "验证码长度为6位"},
				{"13700137000", "pass77", "pass77", "123456", "验证码失效"}};
		for (String[] c : cases) {
			fill(c[0], c[1], c[2], c[3]);
			assertNull(c[4], tap(regist, R.id.regist_btn));
			assertEquals(c[4], toast());
		}
		type(regist, R.id.regist_phone_edit, "13700137000");
		tap(regist, R.id.regist_get_captcha_view);
		String code = servers.backend.lastCode("13700137000");
		// Picks a code that differs from the issued one: 000001 if the issued code is 000000,
		// otherwise 000000.
		fill("13700137000", "pass77", "pass77", code.equals("000000") ? "000001" : "000000");
		assertNull(tap(regist, R.id.regist_btn));
		assertEquals("验证码错误", toast());
		// The click toggles the protocol box. With it unticked, even the correct code is refused
		// with the read-protocol toast.
		regist.findViewById(R.id.regist_protocol_check).performClick();
		fill("13700137000", "pass77", "pass77", code);
		assertNull(tap(regist, R.id.regist_btn));
		assertEquals("请阅读用户协议", toast());
	}

	@Test
	public void theUserProtocolPageComesFromTheServer() throws Exception {
		Activity protocol = tap(regist, R.id.regist_protocol_text);
		WebView page = (WebView) protocol.findViewById(R.id.user_regist_protocol_content);
		// The WebView only records the URL, so the page is fetched directly to check its text.
		String url = shadowOf(page).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户服务协议"));
		}
	}

	@Test
	public void aForgottenPasswordIsReplacedWithTheSmsCode() throws Exception {
		Activity find = tap(open(LoginActivity.class), R.id.find_password_btn);
		type(find, R.id.find_password_phone_edit, "13700137000");
		tap(find, R.id.find_password_get_captcha_view);
		// Only a registered phone can get a reset code.
		assertEquals("该手机号未注册", toast());
		type(find, R.id.find_password_phone_edit, "13900139000");
		tap(find, R.id.find_password_get_captcha_view);
		String code = servers.backend.lastCode("13900139000");
		type(find, R.id.find_password_set_password_edit, "new789");
		type(find, R.id.find_password_set_password_again_edit, "new789");
		// A wrong code makes the reset fail; the same code scheme as in registration guarantees a
		// mismatch.
		type(find, R.id.find_password_captcha_edit, code.equals("000000") ? "000001" : "000000");
		tap(find, R.id.find_password_btn);
		assertEquals("新密码设置失败", toast());
		type(find, R.id.find_password_captcha_edit, code);
		tap(find, R.id.find_password_btn);
		assertEquals("新密码设置成功", toast());
		assertTrue(find.isFinishing());
		// After the reset the old password is refused and the new one logs in.
		assertNull(logIn("13900139000", "qwe456"));
		assertEquals("登录失败，密码错误!", toast());
		assertEquals(CreateGestureLockActivity.class, logIn("13900139000", "new789").getClass());
	}
}
