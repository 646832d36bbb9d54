/*
 * Shows one gift coupon record, rebuilt with Gson from the JSON in the intent extra "Coupon".
 * initinfo fills the name, the time and a source text, which is the bank name when present and
 * otherwise the couponGiftSources entry at type - 1. Type 3 also shows a bill section. The picture
 * depends on the type: fixed drawables for types 1 and 2, and a remote icon loaded asynchronously
 * for types 3 and 4.
 */
package com.selrivia.smartya.mainscreen;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.CouponGift;
import com.selrivia.smartya.subscreen.TransactionItem;
import com.google.gson.Gson;

public class CouponGiftDetailActivity extends HomePageActivity{
	private View backtext;
	private CouponGift info;
	 /**
	  * Indexed by type - 1, so types 1 to 7 each have a text; entries 3 and 4 are identical.
	  */
	 public static String[] couponGiftSources ={
			"中国移动雅安分公司为您提供",
			"雅安市各商业银行为您提供",
			"下单支付礼，使用客户端进行消费送礼，由支付银行卡的发卡行提供",
			"下单支付礼，使用客户端进行消费送礼，由支付银行卡的发卡行提供",
			"新用户注册赠送",
			"各种重大节日、周末活动送券",
			"爱雅安用户乘坐出租车刷金融IC卡赠礼，由银行卡的发卡行提供"
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_gift_detail);
		
		String CouponStr = getIntent().getStringExtra("Coupon");
		Gson gson = new Gson();
		info = gson.fromJson(CouponStr, CouponGift.class);
		
		backtext = findViewById(R.id.coupon_gift_detail_text);
		backtext.setOnClickListener(mOnClickListener);
		initinfo();
	}

	
	private void initinfo() {
		((TextView)findViewById(R.id.coupon_gift_detail_name)).setText(info.giftName);
		((TextView)findViewById(R.id.coupon_gift_detail_time)).setText(info.createTime);
		if(!info.bankName.isEmpty()){
			((TextView)findViewById(R.id.coupon_gift_detail)).setText(info.bankName);
		}else{
			((TextView)findViewById(R.id.coupon_gift_detail)).setText(couponGiftSources[info.type-1]);
		}
		if(info.type == 3){
			findViewById(R.id.coupon_gift_detail_bill).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.coupon_gift_detail_app)).setText(info.bill.transName);
			// Matches transName by prefix against TradeRecordImages, only at indices below
			// namedTypeCount. There is no break, so the last match sets the name; with no match the
			// raw transName stays.
			for(int i=0;i<TransactionItem.TradeRecordImages.length;i++){
				if(info.bill.transName.startsWith(TransactionItem.TradeRecordImages[i]) && i<TransactionItem.namedTypeCount){
				
					((TextView)findViewById(R.id.coupon_gift_detail_app)).setText(TransactionItem.TradeRecordName[i]);
				}
			}
			((TextView)findViewById(R.id.coupon_gift_detail_create)).setText(info.bill.createTime);
			((TextView)findViewById(R.id.coupon_gift_detail_pay)).setText(info.bill.payTime);
		}
		ImageView img = ((ImageView)findViewById(R.id.coupon_gift_detail_img));
		if(info.type == 1){
			img.setImageResource(R.drawable.lottery2);
		}else if(info.type == 2){
			img.setImageResource(R.drawable.lottery1);
		}else if((info.type == 3  || info.type == 4) && !info.iconAddress.isEmpty() && !info.iconAddress.equals("bankIconDefault")){
			SmartyaApp.getInstance().getAsynImageLoader()
			.showImageAsyn(img, info.iconAddress, "", R.drawable.gift_default);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == backtext){
				finish();
			}
		}
	};

	/**
	 * Returning true from shouldOverrideUrlLoading tells a WebView using this client that the URL
	 * was handled, so the view does not load it.
	 */
	class MyWebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}
	}
}
