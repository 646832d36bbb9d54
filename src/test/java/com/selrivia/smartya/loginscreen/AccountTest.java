/*
 * Tests the account pages reached from the main screen's third tab: changing the password, editing
 * the e-mail, uploading an avatar, and refusing to crop when the crop folder cannot be made. Every
 * test begins in setUp, which logs in through the Flows helpers and opens that tab, so all tests
 * share the same logged-in session and seeded user. The helpers drive the screens: type fills
 * fields, tap clicks and waits for the next screen, toast reads the latest toast, and started
 * consumes the next started intent. The avatar test answers the app's picker request itself, then
 * checks the upload against the servers the Servers rule runs.
 */
package com.selrivia.smartya.loginscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Personalinfo;
import com.selrivia.smartya.mainscreen.AccountActivity;
import com.selrivia.smartya.network.NetWorking;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class AccountTest extends Flows {
	private Activity main;

	@Before
	public void setUp() throws Exception {
		main = toMain();
		// The rows clicked by the tests live on the third tab. main stays open, so later tests can
		// hand a result back to it with receiveResult.
		main.findViewById(R.id.main_tab3).performClick();
	}

	@Test
	public void thePasswordIsChangedAfterTheChecks() throws Exception {
		Activity modify = tap(main, R.id.main_my_modifypassword_layout);
		// Each row holds the old password, the new one, the repeat and the expected toast. Every
		// row but the last is refused, so the stored password stays abc123 and each row's old
		// password is judged against it. The success row must come last, because after it abc123
		// no longer matches.
		String[][] cases = {
				{"", "abc789", "abc789", "请输入原密码"},
				{"abc123", "abc78", "abc78", "新密码格式错误，密码由6-16位任意数字、字母组成"},
				{"abc123", "abc789", "abc788", "两次输入的新密码不一致，请重新设置"},
				{"abc124", "abc789", "abc789", "原密码输入错误!"},
				{"abc123", "abc123", "abc123", "新密码不能和老密码相同!"},
				{"abc123", "abc789", "abc789", "修改成功"}};
		for (String[] c : cases) {
			type(modify, R.id.modify_password_old_password_edit, c[0]);
			type(modify, R.id.modify_password_new_password_edit, c[1]);
			type(modify, R.id.modify_password_new_password2_edit, c[2]);
			// A refused row opens no screen, so tap returns null. The success row also returns
			// null, because the page finishes instead of opening another one (checked below).
			assertNull(tap(modify, R.id.modify_password_confirm));
			assertEquals(c[3], toast());
		}
		assertTrue(modify.isFinishing());
		// After the change the old password keeps the log-in screen in place (null). The new one
		// leads on to gesture creation.
		assertNull(logIn("13800138000", "abc123"));
		assertEquals(CreateGestureLockActivity.class, logIn("13800138000", "abc789").getClass());
	}

	@Test
	public void myAccountSavesTheEmailAndUploadsTheAvatar() throws Exception {
		main.findViewById(R.id.main_my_account).performClick();
		// The main screen started the account page for a result. That intent is kept so the result
		// can be answered at the end of the test.
		Intent forResult = started();
		Activity account = Screens.start(forResult);
		// The phone number is shown masked: its middle four digits become asterisks.
		assertEquals("138****8000", text(account, R.id.text_account_phone2));
		assertEquals("wang@example.com", text(account, R.id.text_account_email2));

		// the avatar: pick a picture; the picker writes the cropped image where the app asked
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		account.findViewById(R.id.imageView_account_1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.photo_select).performClick();
		Intent pick = started();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		byte[] png = png();
		// The app put a file Uri in EXTRA_OUTPUT. The PNG bytes are written to that path because
		// the app reads the cropped image from that file.
		Files.write(new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), png);
		// The result Intent is empty, which shows that the app takes the image from the
		// EXTRA_OUTPUT file and not from the result data.
		shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent());
		Screens.settle(1500);
		assertEquals("上传头像信息成功", toast());
		String photo = SmartyaApp.getInstance().getPersonalinfo().getAccount().getPhoto();
		// Fetching the stored photo URL must return exactly the bytes that were written. This
		// proves the upload reached the server unchanged.
		try (InputStream in = new URL(photo).openStream()) {
			assertArrayEquals(png, in.readAllBytes());
		}

		// the e-mail: a wrong one is refused, a right one is saved when leaving
		type(account, R.id.text_account_email2, "wang@");
		// Leaving the page checks the e-mail. A malformed one gives a toast and keeps the page
		// open; a valid one is saved and the page finishes after the save returns.
		account.onBackPressed();
		assertEquals("email格式不对", toast());
		assertFalse(account.isFinishing());
		type(account, R.id.text_account_email2, "xiao.wang@example.com");
		account.onBackPressed();
		Screens.settle(1000);
		assertTrue(account.isFinishing());
		Personalinfo p = SmartyaApp.getInstance().getPersonalinfo();
		// Reloading the user from the server (status 200) shows that the e-mail was stored there
		// and not only in memory, and that the avatar URL stayed the same.
		assertEquals(200, NetWorking.getUser(p, p.getUId(), p.getSId()));
		assertEquals("xiao.wang@example.com", p.getAccount().getEmail());
		assertEquals(photo, p.getAccount().getPhoto());

		// back on the My tab the new avatar shows
		shadowOf(main).receiveResult(forResult, Activity.RESULT_OK, null);
		Screens.settle(1000);
		Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.imageView_main_my_layout)).getDrawable()).getBitmap();
		assertEquals(0xFFE01010, shown.getPixel(40, 40));
	}

	@Test
	public void noPictureIsPickedWhereTheCropCannotBeSaved() throws Exception {
		main.findViewById(R.id.main_my_account).performClick();
		Activity account = Screens.start(started());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a file, not a folder, holds the name of the crop's folder
		assertTrue(new File(Environment.getExternalStorageDirectory(), "temple").createNewFile());
		account.findViewById(R.id.imageView_account_1).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.photo_select).performClick();
		assertEquals("没有SD卡，无法剪辑图片", toast());
		assertNull(started());
	}

	/** An 80x80 red PNG, as the cropper makes it. */
	private static byte[] png() throws Exception {
		// Pixel i maps to column i%80 and row i/80, so i=81 is (1,1). TYPE_INT_RGB has no alpha
		// channel, so the colour reads back as 0xFFE01010.
		BufferedImage img = new BufferedImage(80, 80, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 80 * 80; i++) {
			img.setRGB(i % 80, i / 80, 0xE01010);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
