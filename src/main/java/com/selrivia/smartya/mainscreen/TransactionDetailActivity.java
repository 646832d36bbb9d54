/*
 * Shows one bill passed in the launching Intent under the key "bill". onCreate reads it, wires the
 * back view, then initinfo fills the layout. initinfo matches the bill's status and transName
 * against the parallel tables in TransactionItem to pick a status label and an icon. For the named
 * types it also shows a fixed name and an account-number row cut from the description. A coupon
 * row appears unless the coupon amount is the text "0.00".
 */
package com.selrivia.smartya.mainscreen;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.content.Bill;
import com.selrivia.smartya.subscreen.TransactionItem;

public class TransactionDetailActivity extends HomePageActivity {

	
	/**
	 * Set once in onCreate from the Intent; initinfo reads its fields with no null check, so the
	 * "bill" extra has to be present.
	 */
	private Bill info;
	
	/**
	 * Indexed by the same position as the TransactionItem tables; only positions below
	 * TransactionItem.namedTypeCount - 1 are read.
	 */
	public static String[] TradeRecordAdditionName =
		{"水费账号","电费账号","气费账号","广电智能卡号"};
	private View backtext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_record_detail);
		
		// Has to run before initinfo, which dereferences info and several of its String fields.
		info = getIntent().getParcelableExtra("bill");
		
		backtext = findViewById(R.id.transaction_record_detail_text);
		// The shared listener tells views apart by reference, so backtext must be assigned before
		// any click can arrive.
		backtext.setOnClickListener(mOnClickListener);
		
		initinfo();
	}
	
	/**
	 * fill the bill message
	 */
	private void initinfo(){
		//set base message
		((TextView)findViewById(R.id.transaction_record_detail_amount)).
		setText(info.totalAmount+"元");
		((TextView)findViewById(R.id.transaction_record_detail_create))
		.setText(info.createTime);
		((TextView)findViewById(R.id.transaction_record_detail_pay))
		.setText(info.payTime);
		
		//set status
		for(int i = 0;i<TransactionItem.TradeRecordStatus.length;i++){
			// There is no break, so if several status codes matched, the last match's label would
			// win; with no match the status view keeps its layout text.
			if(info.status.equals(TransactionItem.TradeRecordStatus[i])){
				((TextView)findViewById(R.id.transaction_record_detail_status))
				.setText(TransactionItem.TradeRecordStatus_C[i]);
			}
		}
		

		//set transname
		((TextView)findViewById(R.id.transaction_record_detail_addition)).
		setText(info.description);
		((TextView)findViewById(R.id.transaction_record_detail_name)).
		setText(info.transName);
		((TextView)findViewById(R.id.transaction_record_detail_app)).
		setText(info.transName);
		
		//set transimg
		for(int i=0;i<TransactionItem.TradeRecordImages.length;i++){
			// Prefix match on transName; the break below stops at the first matching entry, so
			// table order decides which icon wins when prefixes overlap.
			if(info.transName.startsWith(TransactionItem.TradeRecordImages[i])){
				((ImageView)findViewById(R.id.transaction_record_detail_img1))
				.setImageResource(TransactionItem.TradeRecordImagesId[i]);
				
				
				// Only the first namedTypeCount entries get the fixed name and a hidden description;
				// later matches keep the image but show transName.
				if(i<TransactionItem.namedTypeCount)
				{
					//set trans name
					((TextView)findViewById(R.id.transaction_record_detail_name)).
					setText(TransactionItem.TradeRecordName[i]);
					((TextView)findViewById(R.id.transaction_record_detail_app)).
					setText(TransactionItem.TradeRecordName[i]);
					
					//set description
					findViewById(R.id.transaction_record_detail_addition1).
					setVisibility(View.GONE);
					// The raw description views are hidden for named types, because the account
					// number is shown in its own row instead.
					findViewById(R.id.transaction_record_detail_addition).
					setVisibility(View.GONE);
					
					// Index namedTypeCount - 1 gets the fixed name but no account number row.
					if(i<TransactionItem.namedTypeCount-1){
						findViewById(R.id.transaction_record_detail_num).
						setVisibility(View.VISIBLE);
						TextView addition =(TextView)findViewById(R.id.transaction_record_detail_addition4);
						LinearLayout.LayoutParams lp =new LinearLayout.LayoutParams(addition.getLayoutParams());
							// Only index 3 gets a 5-pixel left margin on the value view;
							// setMargins takes pixels, not dp.
							if(i==3){
							lp.setMargins(5, 0, 0, 0);
							addition.setLayoutParams(lp);
							}
						//addition3
						((TextView)findViewById(R.id.transaction_record_detail_addition3)).
						setText(TradeRecordAdditionName[i]);
						
						// indexOf returns -1 when there is no colon, so substring(0) keeps the
						// whole description; for "acct:123" it yields "123".
						int start = info.description.indexOf(":");
						String subdescription = info.description.substring(start+1);
						addition.setText(subdescription);
					}
				}
				
				// Without this break a later entry with a matching prefix could overwrite the icon
				// and name already set.
				break;
			}
		}
		//set coupon 
		if(!info.couponAmount.equals("0.00")){
			findViewById(R.id.transaction_record_detail_coupon_layout).setVisibility(View.VISIBLE);
			
			((TextView)findViewById(R.id.transaction_record_detail_coupon2)).
			setText(info.amount);
			((TextView)findViewById(R.id.transaction_record_detail_coupon4)).
			setText(info.couponAmount);
		}
		
		
	}

	/**
	 * Built during construction, so it already exists when onCreate attaches it to backtext.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v == backtext){
				finish();
			}
		}
	};
	
	/**
	 * Returning true tells the WebView the URL was handled, so it does not navigate to it inside
	 * the view.
	 */
	class MyWebviewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
		}
	}
	

	
}
