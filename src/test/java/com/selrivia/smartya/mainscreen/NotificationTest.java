/*
 * Opens the notification centre from the home screen, checks its two rows, and checks that tapping
 * each row clears its unread mark. The notice row only starts NoticeDetailActivity, which is
 * checked through the recorded intent. The other row opens NotificationDetailActivity, which shows
 * the message itself.
 */
package com.selrivia.smartya.mainscreen;

import static com.selrivia.smartya.mainscreen.Ui.text;
import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;

import com.selrivia.smartya.R;
import com.selrivia.smartya.Servers;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NotificationTest {
	@Rule
	public Servers servers = new Servers();

	@Test
	public void centreListsMessagesUnreadAndOpensANoticeOrTheMessage() throws Exception {
		MainActivity m = Ui.login("13800138000", "abc123").get();
		m.findViewById(R.id.main_home_notification_layout).performClick();
		NotificationCenterActivity centre = Ui.open(NotificationCenterActivity.class, 100).get();
		ViewGroup rows = Ui.list(centre, R.id.notification_center_scroll_layout);
		assertEquals(2, rows.getChildCount());
		View notice = rows.getChildAt(0);
		View other = rows.getChildAt(1);
		assertEquals("停水通知", text(notice, R.id.notification_item_title));
		// Ui.bg gives the drawable resource the icon's background was created from, so it can be
		// compared with an R.drawable id.
		assertEquals(R.drawable.notification1, Ui.bg(notice.findViewById(R.id.notification_item_img)));
		assertEquals(View.VISIBLE, other.findViewById(R.id.notification_item_img_new_info).getVisibility());

		notice.performClick();
		// Ui.opens only checks the started intent. The row passes its notice id as the notice_id
		// extra.
		assertEquals("301", Ui.opens(NoticeDetailActivity.class).getStringExtra("notice_id"));
		// The unread mark is hidden with INVISIBLE rather than GONE, so the row keeps its layout.
		assertEquals(View.INVISIBLE, notice.findViewById(R.id.notification_item_img_new_info).getVisibility());

		other.performClick();
		NotificationDetailActivity detail = Ui.open(NotificationDetailActivity.class, 100).get();
		assertEquals("缴费送代金券", text(detail, R.id.notification_detail_title));
		assertEquals("本月使用客户端缴费满50元即送生活缴费现金券。", text(detail, R.id.notification_detail_content));
		assertEquals(View.INVISIBLE, other.findViewById(R.id.notification_item_img_new_info).getVisibility());
	}
}
