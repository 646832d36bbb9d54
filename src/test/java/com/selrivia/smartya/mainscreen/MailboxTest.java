/*
 * Tests the mailbox home screen: its three tabs of letters, a letter's detail page, writing a new
 * letter, and a tab whose load fails. openBox logs in with the Ui helpers and starts the home
 * screen directly. A fixed screen size and density keep the list layouts the same on every run.
 */
package com.selrivia.smartya.mainscreen;

import static com.selrivia.smartya.mainscreen.Ui.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MailboxTest {
	@Rule
	public Servers servers = new Servers();

	private static MayorMailBoxHomeActivity openBox() throws Exception {
		Ui.login("13800138000", "abc123");
		// Starts the home screen from an Intent, without passing through the main screen.
		return (MayorMailBoxHomeActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), MayorMailBoxHomeActivity.class));
	}

	private static void pick(Activity a, int field, int option) {
		a.findViewById(field).performClick();
		// Opens the field's popup and clicks the option inside the newest popup window.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
	}

	@Test
	public void tabsListLettersAndANewLetterShowsAmongMine() throws Exception {
		MayorMailBoxHomeActivity box = openBox();
		// The first tab loads when the screen opens. The other two load on click, hence the waits
		// after each.
		assertEquals("建议增加西康路公交班次", text(Ui.list(box, R.id.mayor_mail_box_home_mail_shuji_scroll_layout).getChildAt(0), R.id.mail_item_title));
		box.findViewById(R.id.mayor_mail_box_home_mail_mayor_view).performClick();
		Screens.settle(1000);
		assertEquals("关于蒙阳镇垃圾清运的意见", text(Ui.list(box, R.id.mayor_mail_box_home_mail_mayor_scroll_layout).getChildAt(0), R.id.mail_item_title));
		box.findViewById(R.id.mayor_mail_box_home_mail_mine_view).performClick();
		Screens.settle(1000);
		ViewGroup mine = Ui.list(box, R.id.mayor_mail_box_home_mail_my_mail_layout);
		assertEquals(1, mine.getChildCount());

		mine.getChildAt(0).performClick();
		WebView page = (WebView) Ui.open(MayorMailBoxDetailActivity.class, 100).get().findViewById(R.id.mayor_mail_box_detail_content);
		String asset = shadowOf(page).getLastLoadedUrl();
		assertEquals("file:///android_asset/mailDetail.html", asset);
		assertTrue(new String(page.getContext().getAssets().open("mailDetail.html").readAllBytes(), "UTF-8").contains("function load(obj)"));
		// Robolectric renders no page, so onPageFinished is called by hand. The app then loads
		// javascript:load({...}) with the letter as JSON, and the regex finds its title inside.
		shadowOf(page).getWebViewClient().onPageFinished(page, asset);
		assertTrue(shadowOf(page).getLastLoadedUrl().matches("javascript:load\\(\\{.*\"title\":\"咨询公积金提取流程\".*\\}\\)"));

		box.findViewById(R.id.mayor_mail_box_home_write_new_mail).performClick();
		// peek leaves the request in the queue and keeps it, so the home screen can be answered at
		// the end of the test.
		Intent request = shadowOf(box).peekNextStartedActivityForResult().intent;
		MayorMailBoxNewMailActivity write = Ui.open(MayorMailBoxNewMailActivity.class, 100).get();
		pick(write, R.id.mayor_mail_box_new_mail_target_layout, R.id.email_target_choose_shizhang);
		pick(write, R.id.mayor_mail_box_new_mail_type_layout, R.id.email_type_choose_consult);
		// Sending checks the title first, then the content; each empty field gives its own toast
		// and the send goes no further.
		write.findViewById(R.id.mayor_mail_box_new_mail_send).performClick();
		assertEquals("请输入信件标题", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.mayor_mail_box_new_mail_theme_edit)).setText("公租房申请");
		write.findViewById(R.id.mayor_mail_box_new_mail_send).performClick();
		assertEquals("请输入信件内容", ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.mayor_mail_box_new_mail_content_edit)).setText("收入+补贴超过100%怎么算？");
		write.findViewById(R.id.mayor_mail_box_new_mail_send).performClick();
		Screens.settle(1000);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(write.isFinishing());

		// Even a cancelled result makes the home screen reload the mine list. The new letter comes
		// first, raising the count from 1 to 2.
		shadowOf(box).receiveResult(request, Activity.RESULT_CANCELED, null);
		Screens.settle(1000);
		assertEquals(2, mine.getChildCount());
		assertEquals("公租房申请", text(mine.getChildAt(0), R.id.mail_item_title));
		assertEquals("收入+补贴超过100%怎么算？", text(mine.getChildAt(0), R.id.mail_item_text));
	}

	@Test
	public void aTabThatFailsToLoadClosesItsProgressDialog() throws Exception {
		MayorMailBoxHomeActivity box = openBox();
		// The backend stops after the home screen has loaded, so only the tab clicked next fails.
		servers.backend.stop();
		box.findViewById(R.id.mayor_mail_box_home_mail_mayor_view).performClick();
		Screens.settle(1000);
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
