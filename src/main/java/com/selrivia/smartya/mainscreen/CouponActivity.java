/*
 * Fetches the user's coupons once, on a background task, into myList. It then lists one row per
 * coupon item and narrows the rows by a filter picked in a full-screen popup. courrentFilter is
 * the shared state: 0 shows all items, 1 only valid ones, 2 only invalid ones. It is also passed
 * to the request, where it is still 0. Changing the filter redraws from myList without a new
 * request, and any pass that adds no row shows a placeholder image instead.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Coupon;
import com.selrivia.smartya.content.CouponItem;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.subscreen.CouponItemView;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends HomePageActivity {

	private  View backText,couponFilterView,popview,filterAll,filterValid,filterInvalid,couponFilterLayout;
	private PopupWindow popupWindow;
	private LinearLayout couponLayout;
	private List<Coupon> myList;
	/**
	 * Read by setFilterPopView, addCouponView and the request; only the filter clicks in
	 * mOnClickListener change it.
	 */
	private int courrentFilter = 0;
	/**
	 * Opened by initCoupon and closed first thing in onPostExecute.
	 */
	private Dialog pd = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		backText = findViewById(R.id.coupon_text);
		couponFilterView = findViewById(R.id.coupon_filter_img);
		couponLayout = (LinearLayout)findViewById(R.id.coupon_scroll_layout);
		
		backText.setOnClickListener(mOnClickListener);
		couponFilterView.setOnClickListener(mOnClickListener);
		
		popview = LayoutInflater.from(this).inflate(R.layout.coupon_filter, null);
		// Built once and reused for every opening, so the children of popview are looked up once
		// below and only their check marks change later.
		popupWindow = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,false);
		popupWindow.setFocusable(true); 
		// A fully transparent color (alpha 0) behind the full-screen popup content.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		filterAll = popview.findViewById(R.id.coupon_filter_all);
		filterValid = popview.findViewById(R.id.coupon_filter_valid);
		filterInvalid  = popview.findViewById(R.id.coupon_filter_invalid);
		couponFilterLayout = popview.findViewById(R.id.coupon_filter_layout);
		
		filterAll.setOnClickListener(mOnClickListener);
		filterValid.setOnClickListener(mOnClickListener);
		filterInvalid.setOnClickListener(mOnClickListener);
		// A click on this layout inside the popup closes it without changing the filter.
		couponFilterLayout.setOnClickListener(mOnClickListener);
		
		// Must exist before the task starts, since doInBackground fills this same list.
		myList = new ArrayList<Coupon>();
		initCoupon();
	}

	/**
	 * Shows the check image for the value in courrentFilter and hides the other two; any value
	 * outside 0 to 2 leaves all three as they were.
	 */
	private void setFilterPopView() {
		switch(courrentFilter){
			case 0:
				popview.findViewById(R.id.coupon_filter_all_img).setVisibility(View.VISIBLE);
				popview.findViewById(R.id.coupon_filter_used_img).setVisibility(View.INVISIBLE);
				popview.findViewById(R.id.coupon_filter_invalid_img).setVisibility(View.INVISIBLE);
				break;
			case 1:
				popview.findViewById(R.id.coupon_filter_all_img).setVisibility(View.INVISIBLE);
				popview.findViewById(R.id.coupon_filter_used_img).setVisibility(View.VISIBLE);
				popview.findViewById(R.id.coupon_filter_invalid_img).setVisibility(View.INVISIBLE);
				break;
			case 2:
				popview.findViewById(R.id.coupon_filter_all_img).setVisibility(View.INVISIBLE);
				popview.findViewById(R.id.coupon_filter_used_img).setVisibility(View.INVISIBLE);
				popview.findViewById(R.id.coupon_filter_invalid_img).setVisibility(View.VISIBLE);
				break;
		}
	}

	private void initCoupon() {
		pd = MyProgressDialog.show(this, true, false);
		new getCouponTask().execute();
	}
	
	/**
	 * Clears the rows first, since addCouponView and setEmpty only append.
	 */
	private void showCoupon(){
		couponLayout.removeAllViews();
		addCouponView(myList);
	}

	/**
	 * Walks every item of every coupon, builds a row from the coupon and the item's index in it,
	 * and counts the rows added. With filter 1 and items valid, invalid, valid, rows go in for
	 * indices 0 and 2 and num ends at 2; if num stays 0, the placeholder is added.
	 */
	private void addCouponView(List<Coupon> couponList) {
		int num = 0;
		for (Coupon coupon : couponList) {
			List<CouponItem> items = coupon.getCouponItems();
			for (int i = 0; i < items.size(); i++) {
				if(items.get(i).isValid() && courrentFilter == 1){
					couponLayout.addView(new CouponItemView(this).getCouponView(coupon,i));
					num++;
				}else if(!items.get(i).isValid() && courrentFilter == 2){
					couponLayout.addView(new CouponItemView(this).getCouponView(coupon,i));
					num++;
				}else if(courrentFilter == 0){
					couponLayout.addView(new CouponItemView(this).getCouponView(coupon,i));
					num++;
				}
			}
		}
		if(num == 0){
			setEmpty();
		}
	}

	private class getCouponTask extends MAsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Integer doInBackground(String... params) {
			return NetWorking.coupon(myList, SmartyaApp.getInstance()
					.getPersonalinfo().getUId(), SmartyaApp.getInstance()
					.getPersonalinfo().getSId(), courrentFilter);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Closed before the early return, so the dialog does not stay open after a cancel.
			pd.dismiss();
			super.onPostExecute(result);

			if (postExecuteFinished|| isCancelled()) {
				return;
		    }
			// Only 200 draws rows; any other code shows the placeholder, as does an empty list on
			// 200.
			switch (result) {
			case 200:
				if (myList.isEmpty()) {
					setEmpty();
				} else {
					addCouponView(myList);
				}
				break;

			default:
				setEmpty();
				break;
			}
		}

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == backText){
				finish();
			}else if(v == couponFilterView){
				// The filter icon toggles the popup, and the marks are refreshed just before it
				// opens.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					setFilterPopView();
					popupWindow.showAtLocation(popview, Gravity.CENTER, 0, 0);
				}
			}else if(v == filterAll){
				// Each filter choice closes the popup and redraws only when the value actually
				// changes, so picking the current filter does nothing more.
				setFilterPopView();
				popupWindow.dismiss();
				if(courrentFilter != 0){
					courrentFilter = 0;
					showCoupon();
				}
			}else if(v == filterValid){
				setFilterPopView();
				popupWindow.dismiss();
				if(courrentFilter != 1){
					courrentFilter = 1;
					showCoupon();
				}
			}else if(v == filterInvalid){
				setFilterPopView();
				popupWindow.dismiss();
				if(courrentFilter != 2){
					courrentFilter = 2;
					showCoupon();
				}
			}else if(v == couponFilterLayout){
				popupWindow.dismiss();
			}
		}

	};
	
	/**
	 * Appends a centered no-item image to couponLayout without clearing it. The image is sized to
	 * the screen width and to the screen height less the top bar's layout height and 50 pixels: a
	 * screen 1920 high with a top bar of 120 gives 1750.
	 */
	private void setEmpty() {
		LinearLayout layout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight()-findViewById(R.id.coupon_layout_top).getLayoutParams().height-50);
		
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(layoutParams1);
		layout.setOrientation(LinearLayout.VERTICAL);

		ImageView v = new ImageView(this);
		v.setBackgroundResource(R.drawable.no_item);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		v.setLayoutParams(layoutParams);
		layout.addView(v);
		couponLayout.addView(layout);
	}

}
