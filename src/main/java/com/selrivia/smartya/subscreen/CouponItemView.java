/*
 * Inflates a row for one CouponItem of a Coupon. The row shows the coupon's name and description
 * with the item's end time and its unused and used counts. Items that are not valid are greyed
 * out, and a tap opens CouponDetailActivity with the item's id.
 */
package com.selrivia.smartya.subscreen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.Coupon;
import com.selrivia.smartya.content.CouponItem;
import com.selrivia.smartya.mainscreen.CouponDetailActivity;

public class CouponItemView {
	private Context context;
	/**
	 * Id from the latest creatCouponView call. The listener reads it at click time, so each row
	 * needs its own CouponItemView.
	 */
	private int couponid = 0;

	public CouponItemView(Context context){
		this.context = context;	
		
	}
	
	
	/**
	 * index picks the entry of n.getCouponItems() that this row shows; an index past the end of
	 * the list throws from get.
	 */
	public View getCouponView(Coupon n ,int index){
		
		View v = creatCouponView(n,index);
		v.setOnClickListener(new MOnClickListener());
		return v;
	}	
	private View creatCouponView(Coupon n ,int j){
		n.getType();
		String name = n.getName();
		String description = n.getDescription();
		CouponItem item = n.getCouponItems().get(j);
		couponid = item.getId();
		View v = LayoutInflater.from(context).inflate(R.layout.coupon_item, null);	
         ((TextView) v.findViewById(R.id.coupon_item_title)).setText(name);; 
         ((TextView) v.findViewById(R.id.coupon_item_content)).setText(description);
         ((TextView) v.findViewById(R.id.coupon_item_time)).setText("有效期至 "+item.getEndTime());
         ((TextView) v.findViewById(R.id.coupon_item_num)).setText(String.valueOf(item.getUnusedNum()));
         ((TextView) v.findViewById(R.id.coupon_item_used_num)).setText(String.valueOf(item.getUsedNum()));
         // Items failing isValid get the list_bg1 background and a grey title colour, 0xffb7b7b7
         // being fully opaque.
         if(!item.isValid()){
        	 v.findViewById(R.id.coupon_item_layout1).setBackgroundResource(R.drawable.list_bg1);
        	 ((TextView) v.findViewById(R.id.coupon_item_title)).setTextColor(0xffb7b7b7);
         }
         
         LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
     			android.view.ViewGroup.LayoutParams.FILL_PARENT,
     			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
     	v.setLayoutParams(layoutParams);
		return v;
	}
	
	
	private class MOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {		
			Intent intent = new Intent(context,
					CouponDetailActivity.class);
			// The id is sent as a decimal string, so 42 becomes "42".
			intent.putExtra("id", Integer.toString(couponid));			
			context.startActivity(intent);
		}
	}
}
