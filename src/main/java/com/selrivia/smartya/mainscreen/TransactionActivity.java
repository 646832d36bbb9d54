/*
 * Shows the user's bill history page by page in a pull-to-refresh list. getBillsTask adds page
 * curindex to myList in the background, and addBillsView draws only the bills from curnum onward,
 * putting a year heading before each change of year. loadtype records what started the load: 0 for
 * the first load with a progress dialog, 1 for a pull-down that clears everything and restarts at
 * page 1, and 2 for a pull-up that asks for the next page while fewer than billTotal bills are
 * shown. A failed load moves curindex back one page.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Bill;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.subscreen.TransactionItem;
import com.selrivia.smartya.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.List;

public class TransactionActivity extends HomePageActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private View backtext;
	private LinearLayout scrollLinearLayout;
	/**
	 * curindex is the page to request, starting at 1; curnum counts bills already drawn and is
	 * where the next draw starts in myList.
	 */
	int curindex;
	int curnum;
	private int loadtype;
	private List<Bill> myList;
	private Dialog progressDialog;
	PullToRefreshView mPullToRefreshView;
	/**
	 * Year of the last heading drawn; empty so the first bill always gets a heading.
	 */
	private String curyearStr="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.transaction_record);
		scrollLinearLayout = (LinearLayout) findViewById(R.id.transaction_record_layout);
		backtext = findViewById(R.id.transaction_record_text);
		backtext.setOnClickListener(mOnClickListener);
		curindex = 1;
		curnum = 0;
		loadtype = 0;
		myList = new ArrayList<Bill>();
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.transaction_record_pull_refresh_view);
		// 设置下拉刷新监听
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// 设置上拉加载监听
		mPullToRefreshView.setOnFooterRefreshListener(this);
		initView();
	}

	private void initView() {
		// Only the first load shows the dialog; refreshes use the pull view's own indicators.
		if (loadtype == 0) {
			progressDialog = MyProgressDialog.show(this, true, false);
		}
		new getBillsTask().execute();

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (arg0 == backtext) {
				TransactionActivity.this.finish();
			}
		}

	};

	// 获取购买记录任务
	private class getBillsTask extends MAsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			return NetWorking.getMyBillList(myList, SmartyaApp.getInstance()
					.getPersonalinfo(), curindex);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The indicator that matches the trigger is stopped before the base class's check, so
			// it ends even when the result is ignored.
			if (TransactionActivity.this.loadtype == 0) {
				progressDialog.dismiss();
			} else if (TransactionActivity.this.loadtype == 1) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else if (TransactionActivity.this.loadtype == 2) {
				mPullToRefreshView.onFooterRefreshComplete();
			}
			super.onPostExecute(result);
			if (postExecuteFinished || isCancelled()) {
				return;
			}
			switch (result) {
			case 200:
				// Pull-up loads leave the last-update time as it was.
				if (TransactionActivity.this.loadtype != 2) {
					mPullToRefreshView.setLastUpdateTime();
				}
				if (myList.isEmpty()) {
					LinearLayout layout=new LinearLayout(TransactionActivity.this);
					// The placeholder is as wide as the display and as tall as the display minus
					// the top bar's height and 50 pixels.
					LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(TransactionActivity.this.getWindowManager().getDefaultDisplay().getWidth(), TransactionActivity.this.getWindowManager().getDefaultDisplay().getHeight()- TransactionActivity.this.findViewById(R.id.transaction_record_layout_top).getLayoutParams().height-50);
					layout.setGravity(Gravity.CENTER);
					layout.setLayoutParams(layoutParams);
					layout.setOrientation(LinearLayout.VERTICAL);
					ImageView v=new ImageView(TransactionActivity.this);
					v.setBackgroundResource(R.drawable.no_item);
					 
					layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					v.setLayoutParams(layoutParams);
					layout.addView(v);
					scrollLinearLayout.addView(layout);
				} else {
					addBillsView(myList);
				}
				break;
			default:
				// Undoes the page advance so the next pull-up asks for the same page again.
				curindex--;
				Toast.makeText(TransactionActivity.this, "获取账单失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	}

	private void addBillsView(List<Bill> bills) {
		int count = bills.size();
		// Only bills not yet drawn are added; e.g. with 20 drawn and 40 in the list, indices 20 to
		// 39 are drawn.
		List<Bill> newBills = bills.subList(curnum, count);
		if (newBills != null) {
			for (Bill bill : newBills) {
				// A heading is added whenever a bill's year differs from the previous one, so the
				// list is expected in year order.
				if (!bill.year.equals(curyearStr)) {
					curyearStr = bill.year;
					scrollLinearLayout.addView(createTitle(curyearStr));
				}
				scrollLinearLayout
						.addView(new TransactionItem(this).getTransactionView(bill));
				curnum++;
			}
		}
	}

	private View createTitle(String year) {
		TextView v = new TextView(this);
		year=year+"年";
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setBackgroundColor(Color.GRAY);
		v.setText(year);
		v.setLayoutParams(layoutParams);
		return v;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		loadtype = 2;
		// More pages are asked for only while fewer bills are drawn than billTotal; e.g. 20 drawn
		// of 35 loads the next page.
		if (curnum < SmartyaApp.getInstance().getPersonalinfo().billTotal) {
			curindex++;
			initView();
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging, the year heading and the drawn views before reloading page 1.
		curindex = 1;
		curnum  = 0;
		loadtype = 1;
		myList.clear();
		scrollLinearLayout.removeAllViews();
		curyearStr="";
		initView();
	}
}
