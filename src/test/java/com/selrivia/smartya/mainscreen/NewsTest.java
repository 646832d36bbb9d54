/*
 * Drives the news and notice screens reached from the second main tab as a logged-in user, and
 * checks paging, refreshing and detail pages against the servers the Servers rule provides.
 * openNews and pullUp wrap the shared steps: log in, tap through to NewsActivity, then drag the
 * pull-to-refresh view and let the looper settle before counting rows.
 */
package com.selrivia.smartya.mainscreen;

import static com.selrivia.smartya.mainscreen.Ui.text;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NewsTest {
	@Rule
	public Servers servers = new Servers();

	private static NewsActivity openNews() throws Exception {
		MainActivity m = Ui.login("13900139000", "qwe456").get();
		m.findViewById(R.id.main_tab2).performClick();
		m.findViewById(R.id.discovery_layout1).performClick();
		// Ui.open checks that the click started NewsActivity, builds it from that intent and then
		// gives it a second to load its first page.
		return Ui.open(NewsActivity.class, 1000).get();
	}

	/** Pulls the list up from its end: the next page loads. */
	private static int pullUp(NewsActivity a) {
		// The large offset puts the scroll view at its bottom, so the drag below counts as pulling
		// up from the end of the list.
		a.findViewById(R.id.news_scrollview).scrollTo(0, 100000);
		// Drags from y 1000 up to 200, with moves at 800, 600, 400 and 200.
		Ui.pull(a.findViewById(R.id.news_pull_refresh_view), 1000, 200);
		Screens.settle(1000);
		return Ui.list(a, R.id.news_layout).getChildCount();
	}

	@Test
	public void newsPagesByPullingAndOpensTheDetail() throws Exception {
		NewsActivity a = openNews();
		ViewGroup rows = Ui.list(a, R.id.news_layout);
		// The first page holds 20 items. The first pull adds the last 3, and a second pull finds
		// no more, so the count stays at 23.
		assertEquals(20, rows.getChildCount());
		assertEquals("雅安市启动城市供水管网改造工程", text(rows.getChildAt(0), R.id.news_item_title));
		assertEquals(23, pullUp(a));
		assertEquals(23, pullUp(a));
		// Back at the top, a downward drag from 200 to 1000 refreshes the list, which reloads only
		// the first page and drops the count back to 20.
		a.findViewById(R.id.news_scrollview).scrollTo(0, 0);
		Ui.pull(a.findViewById(R.id.news_pull_refresh_view), 200, 1000);
		Screens.settle(1000);
		assertEquals(20, rows.getChildCount());

		rows.getChildAt(2).performClick();
		NewsDetailActivity detail = Ui.open(NewsDetailActivity.class, 1000).get();
		// The detail is HTML loaded into the WebView, so the check reads the data last handed to
		// it.
		assertTrue(Ui.html(detail, R.id.news_detail_content).contains("网点地址可在客户端查询"));
	}

	@Test
	public void aPageThatFailsToLoadIsAskedForAgain() throws Exception {
		NewsActivity a = openNews();
		servers.backend.stop();
		// With the backend down the page request fails: the list keeps its 20 rows and a
		// connection-failure toast appears.
		assertEquals(20, pullUp(a));
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		servers.backend.start();
		// Logs in again on the restarted backend before pulling. The same pull then loads the page
		// that failed, giving 23.
		Ui.login("13900139000", "qwe456");
		assertEquals(23, pullUp(a));
	}

	@Test
	public void noticesShowTheImportantMarkAndOpenTheirDetail() throws Exception {
		MainActivity m = Ui.login("13900139000", "qwe456").get();
		m.findViewById(R.id.main_tab2).performClick();
		m.findViewById(R.id.discovery_layout2).performClick();
		InfoAnnouncementActivity a = Ui.open(InfoAnnouncementActivity.class, 1000).get();
		ViewGroup rows = Ui.list(a, R.id.info_announcement_scroll_layout);
		// Only the first of the three notices carries the important mark.
		assertEquals(3, rows.getChildCount());
		assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.notice_item_import).getVisibility());
		assertTrue(rows.getChildAt(1).findViewById(R.id.notice_item_import).getVisibility() != View.VISIBLE);

		rows.getChildAt(0).performClick();
		NoticeDetailActivity detail = Ui.open(NoticeDetailActivity.class, 1000).get();
		assertTrue(Ui.html(detail, R.id.notice_detail_content).contains("请提前储水"));
	}
}
