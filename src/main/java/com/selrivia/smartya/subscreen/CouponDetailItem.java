/*
 * Inflates one row for a coupon gift record, choosing the time label by the row type. Rows of type
 * 1 whose gift type is positive open CouponGiftDetailActivity with the record serialized to JSON.
 */
package com.selrivia.smartya.subscreen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.CouponGift;
import com.selrivia.smartya.mainscreen.CouponGiftDetailActivity;
import com.google.gson.Gson;

public class CouponDetailItem {
	private Context context;
	private TextView  transactionTime ;
	private TextView transactionMoney ;
	private CouponGift record;
	private TextView transactionName;
	private View v;

	public CouponDetailItem(Context context){
		this.context = context;		
		
	}
    
	
	
/**
 * Each call overwrites record, and the click listener reads record at click time, so each row
 * needs its own CouponDetailItem.
 */
public View getItemView(CouponGift item,int type){	
	record = item;
 	View v = creatItemView(item,type);	
	// Only rows of type 1 with item.type above 0 get a click handler; other rows do not respond to
	// taps.
	if(type == 1 && item.type >0)
	v.setOnClickListener(new MOnClickListener());
	return v;
}	
	
private View creatItemView(CouponGift item,int type){
	v
	= LayoutInflater.from(context).inflate(R.layout.coupon_detail_item, null);	
	 transactionName = (TextView) v
			.findViewById(R.id.coupon_detail_item_name);
	 transactionTime =  (TextView)v.findViewById(R.id.coupon_detail_item_time);
	 transactionMoney = (TextView)v.findViewById(R.id.coupon_detail_item_mony);
	 // type 1 uses one prefix for createTime, and any other value uses the second prefix.
	 if(type ==1)
		 transactionTime.setText("领取时间："+item.createTime);
	 else
		 transactionTime.setText("使用时间："+item.createTime);
	transactionMoney.setText(item.giftCouponNum+"元");
	transactionName.setText(item.giftName);


	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	v.setLayoutParams(layoutParams);
	return v;
}
private class MOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {		
			Intent intent = new Intent(context, CouponGiftDetailActivity.class);
			Gson gson = new Gson();
			// The whole record is passed as a JSON string extra under the key "Coupon".
			String CouponStr = gson.toJson(record);
			intent.putExtra("Coupon", CouponStr);
			context.startActivity(intent);
			
		}

}
}
