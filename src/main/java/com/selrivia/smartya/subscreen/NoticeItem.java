/*
 * Turns one Notice into a clickable list row: getView inflates the row layout, fills title,
 * content, formatted date and an importance marker, then attaches a listener that holds the notice
 * id. Tapping the row starts NoticeDetailActivity with that id and the class of the hosting
 * context.
 */
package com.selrivia.smartya.subscreen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.Notice;
import com.selrivia.smartya.mainscreen.NoticeDetailActivity;
import com.selrivia.smartya.util.XUtils;

public class NoticeItem {
	private Context context;

	public NoticeItem(Context context) {
		this.context = context;
	}

	public View getView(Notice n) {
		String id = n.getId();
		// Each row gets its own listener instance, so the id passed to it here is the one opened
		// on tap.
		View v = creatNoticeView(n);
		v.setOnClickListener(new MOnClickListener(id));
		return v;
	}

	private View creatNoticeView(Notice n) {
		String title = n.getTitle();
		String date = n.getDate();
		String content = n.getContent();
		n.getUrl();
		String isImportant = n.getIsImportant();
		View v = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with a null parent drops the layout's root size attributes, which is why
		// explicit params are set at the end.
		v = inflater.inflate(R.layout.notice_item, null);
		TextView noticeTitle = (TextView) v.findViewById(R.id.notice_item_title);
		noticeTitle.setText(title);
		TextView noticeContent = (TextView) v.findViewById(R.id.notice_item_text);
		noticeContent.setText(content);
		TextView noticeTime = (TextView) v.findViewById(R.id.notice_item_time);
		noticeTime.setText(XUtils.getDateString(date));
		// Only the exact string "1" shows the marker; null or any other value hides it with
		// INVISIBLE, which keeps its space so rows stay aligned.
		if (isImportant != null && isImportant.equals("1")) {
			v.findViewById(R.id.notice_item_import).setVisibility(View.VISIBLE);
		} else {
			v.findViewById(R.id.notice_item_import).setVisibility(View.INVISIBLE);
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		return v;
	}

	private class MOnClickListener implements View.OnClickListener {
		String noticeId;

		public MOnClickListener(String noticeId) {
			this.noticeId = noticeId;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, NoticeDetailActivity.class);
			intent.putExtra("notice_id", noticeId);
			// Sends the Class object of the launching context along with the id.
			intent.putExtra("TargetClass", context.getClass());
			context.startActivity(intent);
		}
	}
}
