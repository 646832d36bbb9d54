/*
 * Shows a paged list of notices fetched from the server, with pull-down to reload and pull-up to
 * load the next page. curindex is the page requested, curnum counts the notices already drawn, and
 * loadtype records which of the three load paths started the current GetNoticeTask. The task fills
 * the shared noticeList in the background. onPostExecute then stops the matching indicator, rolls
 * the page number back on failure, and on success appends only the notices not yet drawn.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Notice;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.subscreen.NoticeItem;
import com.selrivia.smartya.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class InfoAnnouncementActivity extends HomePageActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	/**
	 * One-based page number sent to the server; it is incremented before loading more and
	 * decremented when the load fails.
	 */
	private int curindex;
	/**
	 * Number of notices already added to scrollLayout, which is also the start index into
	 * noticeList for the next render.
	 */
	private int curnum;
	private LinearLayout scrollLayout;
	private View backtext;
	private int loadtype; // 0进入该页面正常加载，1下拉加载，2上拉加载
	private List<Notice> noticeList;
	PullToRefreshView mPullToRefreshView;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backtext) {
				Intent intent = new Intent(InfoAnnouncementActivity.this,
						MainActivity.class);
				// CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity in the
				// task and removes the activities above it, rather than stacking a new one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			}
		}
	};
	private Dialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_announcement);
		scrollLayout = (LinearLayout) findViewById(R.id.info_announcement_scroll_layout);
		backtext = findViewById(R.id.info_announcement_text);
		backtext.setOnClickListener(mOnClickListener);
		curindex = 1;
		curnum = 0;
		loadtype = 0;
		noticeList = new ArrayList<Notice>();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.info_announcement_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(InfoAnnouncementActivity.this);
		mPullToRefreshView.setOnFooterRefreshListener(InfoAnnouncementActivity.this);
		initInfo();
	}

	private void initInfo() {
		// Only the first load shows the blocking dialog; pull loads rely on the refresh view's own
		// indicators.
		if (loadtype == 0) {
			pd = MyProgressDialog.show(InfoAnnouncementActivity.this, true,
					false);
		}
		new GetNoticeTask().execute();
	}

	private void addNoticeView(List<Notice> list) {
		int end = list.size();
		if (end == 0) {
			setEmpty();
		} else {
			// Renders only the notices past curnum: with curnum 10 and a size of 15 it adds items
			// 10 to 14 and leaves curnum at 15.
			List<Notice> subList = list.subList(curnum, end);
			if (subList != null) {
				for (Notice n : subList) {
					View v = new NoticeItem(this).getView(n);
					scrollLayout.addView(v);
					curnum++;
				}
			}
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadtype = 2;
		// Requests another page only while fewer than noticeTotal notices are shown; otherwise it
		// just ends the footer animation.
		if (curnum < SmartyaApp.getInstance().getPersonalinfo()
				.noticeTotal) {
			curindex++;
			initInfo();
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// A pull-down resets paging, data and views before page 1 is requested again.
		curindex = 1;
		curnum = 0;
		loadtype = 1;
		noticeList.clear();
		scrollLayout.removeAllViews();
		initInfo();
	}

	private void setEmpty() {
		LinearLayout emptylayout;
		emptylayout = new LinearLayout(this);
		// The placeholder takes the full display width, and a height equal to the display height
		// minus the top bar's layout height minus 50 px, so it fills the area below the header.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager()
						.getDefaultDisplay()
						.getHeight()
						- findViewById(R.id.info_announcement_layout_top)
								.getLayoutParams().height - 50);
		emptylayout.setGravity(Gravity.CENTER);
		emptylayout.setLayoutParams(params);
		emptylayout.setOrientation(LinearLayout.VERTICAL);
		ImageView v = new ImageView(this);
		v.setBackgroundResource(R.drawable.no_item);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(params1);
		emptylayout.addView(v);
		scrollLayout.addView(emptylayout);
	}

	private class GetNoticeTask extends
			MAsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Runs off the UI thread with the current curindex and the shared noticeList, and
			// returns the response code.
			return NetWorking
					.getNotice(noticeList, SmartyaApp.getInstance()
							.getPersonalinfo(), curindex);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Stops whichever indicator was started for this loadtype before the result is
			// handled.
			if (loadtype == 0) {
				pd.dismiss();
			} else if (loadtype == 1) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (loadtype == 2) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
			// A network failure (0) ends in MAsyncTask, so the page is rolled back here too.
			if (result == 0) {
				curindex--;
			}
			super.onPostExecute(result);
			// The rest runs only when the base class has not already marked the result as handled
			// and the task was not cancelled.
			if (!postExecuteFinished && !isCancelled()) {
				switch (result) {
				case 200:
					// Footer loads leave the header's last-update time unchanged.
					if (loadtype != 2) {
						mPullToRefreshView.setLastUpdateTime();
					}
					addNoticeView(noticeList);
					break;
				default:
					// Any other code undoes the page increment, so the next attempt requests the
					// same page again.
					curindex--;
					Toast.makeText(InfoAnnouncementActivity.this, "加载失败",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
}
