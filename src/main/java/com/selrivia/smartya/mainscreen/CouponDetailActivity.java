/*
 * Shows the gift records of one coupon, whose id comes from the intent extra "id", in two tabs: a
 * source list and a use list. Each tab is loaded page by page from the network by its own task.
 * Each tab keeps a page counter (curindex) one ahead of the page index it requests, and a count of
 * items already drawn (curnum). loadtype records whether a load is the first one with a progress
 * dialog (0), a pull-down reload (1) or a pull-up next page (2). The background request appends to
 * a list, and only the part past curnum is drawn, so pages stack without redrawing earlier rows.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.CouponGift;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.subscreen.CouponDetailItem;
import com.selrivia.smartya.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CouponDetailActivity extends HomePageActivity implements PullToRefreshView.OnHeaderRefreshListener,
PullToRefreshView.OnFooterRefreshListener{
	private Button sourceView,useView;
	/**
	 * Written by the background request and read on the UI thread; onCreate wraps both in
	 * synchronized lists.
	 */
	private List<CouponGift> myList1,myList2;
	private PullToRefreshView mPullToRefreshView1,mPullToRefreshView2;
	private View backtext,sourceScrollLayout,useScrollLayout;
	private LinearLayout sourceLayout,useLayout;
    /**
     * choosedNum is the tab, 0 for source and 1 for use. Each curindex stays 0 until its tab's
     * first load, and each curnum returns to 0 only on a pull-down reload.
     */
    private int choosedNum=0,curindex1,curnum1,curindex2,curnum2,loadtype;
    private String couponid="";
    private Dialog pd = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail);
		
		couponid = getIntent().getStringExtra("id");
		
		curindex1 = 0;
		curnum1 = 0;
		curindex2 = 0;
		curnum2 = 0;
		loadtype = 0;
		
		myList1 = Collections.synchronizedList(new ArrayList<CouponGift>());
		myList2 = Collections.synchronizedList(new ArrayList<CouponGift>());
		
		sourceView = (Button)findViewById(R.id.coupon_detail_source_view);
		useView = (Button)findViewById(R.id.coupon_detail_use_view);
		sourceScrollLayout = findViewById(R.id.coupon_detail_source_scrollview);
		useScrollLayout = findViewById(R.id.coupon_detail_use_scrollview);
		sourceLayout = (LinearLayout)findViewById(R.id.coupon_detail_source_scroll_layout);
		useLayout = (LinearLayout)findViewById(R.id.coupon_detail_use_scroll_layout);
		
		sourceView.setOnClickListener(mOnClickListener);
		useView.setOnClickListener(mOnClickListener);
		
		backtext = findViewById(R.id.coupon_detail_text);
		backtext.setOnClickListener(mOnClickListener);
		
		mPullToRefreshView1 = (PullToRefreshView) findViewById(R.id.coupon_detail_pull_refresh_view1);
		mPullToRefreshView1.setOnHeaderRefreshListener(this);
		mPullToRefreshView1.setOnFooterRefreshListener(this);
		
		mPullToRefreshView2 = (PullToRefreshView) findViewById(R.id.coupon_detail_pull_refresh_view2);
		mPullToRefreshView2.setOnHeaderRefreshListener(this);
		mPullToRefreshView2.setOnFooterRefreshListener(this);
		
		setChoosedView();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == backtext){
				finish();
			}else if(v == sourceView){
				choosedNum = 0;
				setChoosedView();
			}else if(v == useView){
				choosedNum = 1;
				setChoosedView();
			}
		}
	};

	/**
	 * listId copies the tab as 1 or 2 for the refresh callbacks. Each tab loads once: curindex
	 * moves off 0 before the request, so switching back does not reload.
	 */
	private void setChoosedView() {
		switch(choosedNum){
		case 0:
			listId = 1;
			sourceView.setBackgroundResource(R.drawable.left_radius_choosed_bg);
			sourceView.setTextColor(0xffffffff);
			useView.setBackgroundResource(R.drawable.right_radius_bg);
			useView.setTextColor(getResources().getColor(R.color.mail_text_color));
			sourceScrollLayout.setVisibility(View.VISIBLE);
			useScrollLayout.setVisibility(View.INVISIBLE);
			if(curindex1 == 0){
				curindex1++;
				loadtype = 0;
				initCoupons(1);
			}
			break;
		case 1:
			listId = 2;
			sourceView.setBackgroundResource(R.drawable.left_radius_bg);
			sourceView.setTextColor(getResources().getColor(R.color.mail_text_color));
			useView.setBackgroundResource(R.drawable.right_radius_choosed_bg);
			useView.setTextColor(0xffffffff);
			sourceScrollLayout.setVisibility(View.INVISIBLE);
			useScrollLayout.setVisibility(View.VISIBLE);
			if(curindex2 == 0){
				curindex2++;
				loadtype = 0;
				initCoupons(2);
			}
			break;
		}
	}
	
	/**
	 * Only a first load (loadtype 0) opens the progress dialog; pull loads use the pull view's own
	 * indicator, which the task closes by the same type. An id other than 1 or 2 starts nothing.
	 */
	private void initCoupons(int id){
		if(loadtype == 0){
			pd = MyProgressDialog.show(this, true,false);
		}
		if(id == 1){
			new getCouponDetailTask().execute();
		}else if(id == 2){
			new getUseCouponTask().execute();
		}
	}

	/**
	 * Draws only the items from curnum to the end of the list and advances curnum once per item.
	 * After a first page of 10, curnum is 10; a second page brings the size to 20, rows 10 to 19
	 * are added, and curnum ends at 20. A next-page load leaves the last-update time unchanged.
	 */
	private void addItemView(int id) {
		if(id == 1){
			if(loadtype != 2){
				mPullToRefreshView1.setLastUpdateTime();
			}
			int end = myList1.size();
			List<CouponGift> subList = myList1.subList(curnum1, end);
			if(subList != null){
				for (CouponGift gift : subList) {
					sourceLayout.addView(new CouponDetailItem(this).getItemView(gift,1));
					curnum1++;
				}
			}
		}else if(id == 2){
			if(loadtype != 2){
				mPullToRefreshView2.setLastUpdateTime();
			}
			int end = myList2.size();
			List<CouponGift> subList = myList2.subList(curnum2, end);
			if(subList != null){
				for (CouponGift gift : subList) {
					useLayout.addView(new CouponDetailItem(this).getItemView(gift,2));
					curnum2++;
				}
			}
		}
	}
	
	private class getCouponDetailTask extends MAsyncTask<String, Void, Integer> {
		// The load that started this task, kept since the other tab may start one meanwhile.
		private final int type = loadtype;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Requests page curindex1 - 1, so the first load asks for page 0 and each pull-up asks
			// for the next page; results are appended to myList1.
			return NetWorking.getGiftCoupon(myList1,couponid,
					SmartyaApp.getInstance().getPersonalinfo(), curindex1-1);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The indicator matching type is closed before any early return, so it never stays
			// open.
			if(type == 0){
				pd.dismiss();
			}else if(type == 1){
				mPullToRefreshView1.onHeaderRefreshComplete();
			}else if(type == 2){
				mPullToRefreshView1.onFooterRefreshComplete();
			}
			super.onPostExecute(result);
			if (postExecuteFinished|| isCancelled()) {
				// Rolls the counter back, so a later pull-up asks for the same page again.
				curindex1--;
				return;
			}

			switch (result) {
			case 200:
				// An empty list after a 200 means the tab has no records, shown as the placeholder
				// in that tab.
				if (myList1.isEmpty()) {
					setEmpty(1);
				} else {
					addItemView(1);
				}
				break;

			default:
				// A failed page also rolls the counter back and shows a failure toast; nothing is
				// drawn.
				curindex1--;
				Toast.makeText(CouponDetailActivity.this, "获取详情失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	private class getUseCouponTask extends MAsyncTask<String, Void, Integer> {
		// The load that started this task, kept since the other tab may start one meanwhile.
		private final int type = loadtype;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Same paging as the source task, but against myList2 and curindex2.
			return NetWorking.getUseCoupon(myList2,couponid,
					SmartyaApp.getInstance().getPersonalinfo(), curindex2-1);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(type == 0){
				pd.dismiss();
			}else if(type == 1){
				mPullToRefreshView2.onHeaderRefreshComplete();
			}else if(type == 2){
				mPullToRefreshView2.onFooterRefreshComplete();
			}
			super.onPostExecute(result);
			if (postExecuteFinished|| isCancelled()) {
				curindex2--;
				return;
			}

			switch (result) {
			case 200:
				if (myList2.isEmpty()) {
					setEmpty(2);
				} else {
					addItemView(2);
				}
				break;

			default:
				curindex2--;
				Toast.makeText(CouponDetailActivity.this, "获取详情失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	/**
	 * Appends a no-item image, sized to the screen less the top bar's height and 50 pixels, to the
	 * source layout for id 1 and to the use layout for any other id.
	 */
	private void setEmpty(int id) {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight()-findViewById(R.id.coupon_detail_layout_top).getLayoutParams().height-50);
		
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(layoutParams1);
		layout.setOrientation(LinearLayout.VERTICAL);

		ImageView v = new ImageView(this);
		v.setBackgroundResource(R.drawable.no_item);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		v.setLayoutParams(layoutParams);
		layout.addView(v);
		if(id == 1){
			sourceLayout.addView(layout);
		}else{
			useLayout.addView(layout);
		}
	}
	
	/**
	 * 0 only until onCreate calls setChoosedView; the refresh callbacks act on whichever tab this
	 * names.
	 */
	int listId = 0;
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Set even when no page ends up requested; every other load path sets loadtype again
		// before it starts.
		loadtype = 2;
		if(listId == 1){
			// Fetches another page only while fewer items are drawn than the total held on the
			// personal info; otherwise it just closes the pull indicator.
			if(curnum1 < SmartyaApp.getInstance().getPersonalinfo().giftCouponTotal){
				curindex1++;
				initCoupons(1);
			}else{
				mPullToRefreshView1.onFooterRefreshComplete();
			}
		}else if(listId == 2){
			if(curnum2 < SmartyaApp.getInstance().getPersonalinfo().useCouponTotal){
				curindex2++;
				initCoupons(2);
			}else{
				mPullToRefreshView2.onFooterRefreshComplete();
			}
		}
	}
	

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		loadtype = 1;
		if(listId == 1){
			// Restarts the tab from scratch: the counter goes back to 1 so page 0 is requested,
			// the drawn count goes to 0, and the list and rows are emptied before the request.
			curindex1 = 1;
			curnum1 = 0;
			myList1.clear();
			sourceLayout.removeAllViews();
			initCoupons(1);
		}else if(listId == 2){
			curindex2 = 1;
			curnum2 = 0;
			myList2.clear();
			useLayout.removeAllViews();
			initCoupons(2);
		}
	}
}
