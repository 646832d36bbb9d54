/*
 * Tests the main screen: switching tabs and leaving with back, the home page's weather, ads, news
 * and notices, the service tiles, merging push messages, coupons and lottery, and the More tab.
 * Each test logs in through Ui.login, which returns the main screen's controller. Content comes
 * from the servers the Servers rule runs. The fixed qualifiers keep the pager and list layouts the
 * same on every run.
 */
package com.selrivia.smartya.mainscreen;

import static com.selrivia.smartya.mainscreen.Ui.started;
import static com.selrivia.smartya.mainscreen.Ui.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.config.NotificationCenterUtil;
import com.selrivia.smartya.content.PushInfo;
import com.selrivia.xface.lib.BusTicketActivity;
import com.selrivia.xface.lib.TelephoneChargeActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {
	@Rule
	public Servers servers = new Servers();

	@Test
	public void tabsSwitchTheViewAndBackTwiceOnHomeLeaves() throws Exception {
		MainActivity m = Ui.login("13800138000", "abc123").get();
		// Each marker view is found only on its own tab. Going from tab 4 down to tab 1, exactly
		// the marker with i == t must be present each time.
		int[] tabs = {R.id.main_tab1, R.id.main_tab2, R.id.main_tab3, R.id.main_tab4};
		int[] marks = {R.id.main_home_layout1, R.id.discovery_layout1, R.id.main_my_bill_layout, R.id.more_about_layout};
		for (int t = 3; t >= 0; t--) {
			m.findViewById(tabs[t]).performClick();
			for (int i = 0; i < 4; i++) {
				assertEquals(i == t, m.findViewById(marks[i]) != null);
			}
		}
		m.findViewById(R.id.main_tab3).performClick();
		// Back from another tab returns to home. On home, the first back only shows a toast and
		// the second finishes.
		m.onBackPressed();
		assertTrue(m.findViewById(R.id.main_home_layout1) != null);
		m.onBackPressed();
		assertEquals("再按一次，退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		m.onBackPressed();
		assertTrue(m.isFinishing());
	}

	@Test
	public void homeShowsTheAreasWeatherAndAdsThatOpenTheAdCentreAndTheGuideLoads() throws Exception {
		MainActivity m = Ui.login("13800138000", "abc123").get();
		// Index 1 is the weather page, because index 0 copies the last ad so that the pager can
		// wrap around.
		View card = Ui.pages(m).get(1);
		assertEquals("雨城", text(card, R.id.weather_location));
		assertEquals("26°/18°", text(card, R.id.main_home_weather_temp));
		assertEquals("小雨 4-5 级", text(card, R.id.main_home_weather_wind));
		assertEquals(R.drawable.w07, Ui.bg(card.findViewById(R.id.weather_icon)));
		assertTrue(text(card, R.id.main_home_weather_lunar).matches("农历闰?[正二三四五六七八九十冬腊]月[初十廿三二][一二三四五六七八九十]"));
		// pages: [last ad copy, weather, lottery banner, ad1, ad2, weather copy], a dot per real page
		assertEquals(6, Ui.pages(m).size());
		// Six pages minus the two wrap copies leaves four real pages, one dot each.
		assertEquals(4, ((ViewGroup) m.findViewById(R.id.sign_container)).getChildCount());
		Ui.pages(m).get(3).performClick();
		Intent ad = Ui.opens(AdCentreActivity.class);
		AdCentreActivity centre = Ui.show(AdCentreActivity.class, ad, 200).get();
		assertEquals("生活缴费送代金券", text(centre, R.id.introduce_text));
		String url = Ui.url(centre, R.id.introduce_detail_content);
		// The ad centre loads exactly the URL passed in the intent's url extra.
		assertEquals(ad.getStringExtra("url"), url);
		assertTrue(Ui.get(url).contains("单笔满50元即送1元现金券"));
		// the guide page has no starter in the app: an intent opens it, as the system would
		IntroduceActivity guide = (IntroduceActivity) Screens.start(new Intent(m, IntroduceActivity.class));
		assertTrue(Ui.get(Ui.url(guide, R.id.introduce_detail_content)).contains("欢迎使用“爱雅安”"));
	}

	@Test
	public void recommendedNewsOpenTheirDetailAndStayShownOffline() throws Exception {
		MainActivity m = Ui.login("13800138000", "abc123").get();
		ViewGroup news = Ui.list(m, R.id.main_home_scroll_layout);
		assertEquals(2, news.getChildCount());
		assertEquals("蒙顶山茶文化旅游节开幕", text(news.getChildAt(1), R.id.news_item_title));
		// The news picture is cached under appPath, and the offline check below relies on that
		// cache.
		assertTrue(new File(SmartyaApp.appPath, "news2.png").length() > 0);
		news.getChildAt(1).performClick();
		NewsDetailActivity detail = Ui.open(NewsDetailActivity.class, 1000).get();
		assertTrue(Ui.html(detail, R.id.news_detail_content).contains("景区对市民半价开放"));
		detail.findViewById(R.id.news_detail_title_text).performClick();
		Ui.opens(MainActivity.class);

		servers.backend.stop();
		// With the backend stopped, a new main screen still lists the two news items stored from
		// the earlier load.
		MainActivity again = (MainActivity) Screens.start(new Intent(m, MainActivity.class));
		Screens.settle(1500);
		news = Ui.list(again, R.id.main_home_scroll_layout);
		assertEquals(2, news.getChildCount());
		assertEquals("雅安市启动城市供水管网改造工程", text(news.getChildAt(0), R.id.news_item_title));
	}

	@Test
	public void importantNoticeShowsOnceAndTheIconMarksUnreadMessages() throws Exception {
		MainActivity m = Ui.login("13800138000", "abc123").get();
		// Unread messages show the new-mail icon; opening the notification centre turns it back to
		// the plain one.
		assertEquals(R.drawable.title_email_new, Ui.bg(m.findViewById(R.id.main_home_notification_img)));
		assertEquals("停水通知", text(m, R.id.important_info_content_title));
		((View) m.findViewById(R.id.important_info_content_title).getParent()).performClick();
		assertEquals("301", Ui.opens(NoticeDetailActivity.class).getStringExtra("notice_id"));
		Screens.settle(200);
		// After the notice is opened once, its block is gone from the home page.
		assertNull(m.findViewById(R.id.important_info_content_title));
		m.findViewById(R.id.main_home_notification_layout).performClick();
		Ui.opens(NotificationCenterActivity.class);
		assertEquals(R.drawable.title_email, Ui.bg(m.findViewById(R.id.main_home_notification_img)));
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		MainActivity m = Ui.login("13900139000", "qwe456").get();
		int[] tiles = {R.id.main_home_layout1, R.id.main_home_layout2, R.id.main_home_layout3, R.id.main_home_layout4,
				R.id.main_home_layout5, R.id.main_home_layout6, R.id.main_home_layout7};
		Class<?>[] screens = {GuangdPayWater.class, GuangdPayElectro.class, GuangdPayGas.class, GuangdPayHome.class,
				BusTicketActivity.class, TheatreHome.class, TelephoneChargeActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			m.findViewById(tiles[i]).performClick();
			Ui.opens(screens[i]);
		}
		m.findViewById(R.id.main_home_layout8).performClick();
		// The device reports no NFC, so the eighth tile only shows a toast.
		assertEquals("此手机没有NFC功能!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushesMergeWithTheStoredMessagesAndAreSavedPerUser() throws Exception {
		// A stored message dated three days ago is saved for the user before log-in. The two
		// pushed messages go in front of it: p1, p2, p0.
		String old = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 3 * 86400000L));
		NotificationCenterUtil.saveInfo("13800138000", Arrays.asList(new PushInfo("p0", "燃气检修", "本周燃气管道检修。", 0, old, true, "", 0, 10)));
		ActivityController<MainActivity> main = Ui.login("13800138000", "abc123");
		MainActivity m = main.get();
		List<PushInfo> saved = NotificationCenterUtil.getInfo("13800138000");
		assertEquals(3, saved.size());
		assertEquals("p1 p2 p0", saved.get(0).getId() + " " + saved.get(1).getId() + " " + saved.get(2).getId());
		assertFalse(saved.get(1).getRead());
		// The read flag is changed in memory. Leaving with two backs and destroying the screen
		// writes the list back under the user's phone.
		SmartyaApp.getInstance().getPushInfoList().get(1).setRead(true);
		m.onBackPressed();
		m.onBackPressed();
		main.pause().stop().destroy();
		assertTrue(NotificationCenterUtil.getInfo("13800138000").get(1).getRead());
	}

	@Test
	public void expiringCouponsToastAndALotteryChanceLeadsToTheDraw() throws Exception {
		MainActivity m = Ui.login("13900139000", "qwe456").get();
		// no chance, no coupons: no dialog, no banner, no mark
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// This user has no lottery chance, so there is no dialog and the pager has five pages
		// instead of six.
		assertEquals(5, Ui.pages(m).size());
		m = Ui.login("13800138000", "abc123").get();
		assertEquals("亲，您有快过期的代金券了，请尽快使用哦！~", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, m.findViewById(R.id.main_tab3_new_info).getVisibility());
		// Page 2 is the lottery banner, which starts the lottery for a result.
		Ui.pages(m).get(2).performClick();
		assertEquals(LotteryActivity.class.getName(), shadowOf(m).getNextStartedActivityForResult().intent.getComponent().getClassName());
		started();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("恭喜您获得了抽奖机会，是否现在就去抽奖?", text(d.getWindow().getDecorView(), R.id.tips_dialog_title));
		d.findViewById(R.id.tips_dialog_leftbtn).performClick();
		LotteryActivity lottery = Ui.open(LotteryActivity.class, 500).get();
		String page = Ui.url(lottery, R.id.lottery_content);
		// Adding draw=1 to the lottery page URL asks the server for a draw. The prize's coupons
		// then mark the My tab on the next start of the main screen.
		assertTrue(Ui.get(page + "&draw=1").contains("恭喜您抽中"));
		// the prize's coupons are new: the next start of the main screen marks the "my" tab
		MainActivity again = (MainActivity) Screens.start(new Intent(m, MainActivity.class));
		Screens.settle(2000);
		assertEquals(View.VISIBLE, again.findViewById(R.id.main_tab3_new_info).getVisibility());
	}

	@Test
	public void moreTabShowsAboutHelpAndChecksForUpdates() throws Exception {
		MainActivity m = Ui.login("13900139000", "qwe456").get();
		m.findViewById(R.id.main_tab4).performClick();
		m.findViewById(R.id.more_update_layout).performClick();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.more_about_layout).performClick();
		assertEquals("版本号：1.0", text(Ui.open(AboutActivity.class, 100).get(), R.id.about_version));
		m.findViewById(R.id.more_help_centre_layout).performClick();
		HelpCentreActivity help = Ui.open(HelpCentreActivity.class, 100).get();
		String url = Ui.url(help, R.id.introduce_detail_content);
		// The help page is fetched from the server, and the page's closing tag shows it arrived
		// whole.
		assertTrue(url.endsWith("resource/qa/qa.html"));
		assertTrue(Ui.get(url).contains("</html>"));
	}
}
