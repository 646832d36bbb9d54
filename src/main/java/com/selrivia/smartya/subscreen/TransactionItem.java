/*
 * Builds one clickable row per Bill for a transaction list. getTransactionView stores the bill in
 * the record field, inflates and fills the row, then creates a listener whose field initializer
 * copies record, so each row opens TransactionDetailActivity with its own bill. Status codes and
 * name prefixes are mapped to labels and icons through parallel static arrays.
 */
package com.selrivia.smartya.subscreen;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.Bill;
import com.selrivia.smartya.mainscreen.TransactionDetailActivity;

public class TransactionItem {
	private Context context;
	
	/**
	 * The first namedTypeCount entries of TradeRecordImages have a display name at the same index
	 * in TradeRecordName; later ones keep the bill's own transName.
	 */
	public static int namedTypeCount = 5;

	public static String[] TradeRecordImages = new String[] { "water", "electricity", "gas", "sarft", "movie", "汽车票", "话费", "余额", "游戏", "网游","信用卡" };
	public static String[] TradeRecordName = new String[] { "缴水费", "缴电费", "缴气费","缴广电费", "电影票"};
	/**
	 * Must stay the same length as TradeRecordImages, since an index matched there is used here
	 * directly.
	 */
	public static int[] TradeRecordImagesId = new int[] { R.drawable.icon1, R.drawable.icon2, R.drawable.icon3, R.drawable.icon4,R.drawable.icon_cinema, R.drawable.icon5, R.drawable.icon6, R.drawable.icon2_6, R.drawable.icon2_5, R.drawable.icon2_5,R.drawable.icon2_7 };
	public static String[] TradeRecordStatus = new String[] { "generated", "paid", "invalid", "timeout" };
	public static String[] TradeRecordStatus_C = new String[] { "等待支付", "交易成功", "无效订单", "超时" };
	private Bill record;
	private View v;
	private ImageView transactionImage;
	private TextView transactionName;
	private TextView transactionMonthDay;
	private TextView transactionHourMinute;
	private TextView transactionMoney;
	private TextView transactionState;
	
	public TransactionItem(Context context) {
		this.context = context;
	}

	public View getTransactionView(Bill item) {
		// record must be set before the listener is built, because MOnClickListener copies it when
		// constructed; a later call overwrites record but not listeners already made.
		record = item;
		View v = creatTransactionView(item);
		v.setOnClickListener(new MOnClickListener());
		return v;
	}

	private View creatTransactionView(Bill item) {
		LayoutInflater inflater = LayoutInflater.from(context);
		v = inflater.inflate(R.layout.transaction_record_item, null);

		transactionName = (TextView) v.findViewById(R.id.transaction_records_item_name);
		transactionMonthDay = (TextView) v.findViewById(R.id.transaction_records_item_user_mounth_day);
		transactionHourMinute = (TextView) v.findViewById(R.id.transaction_records_item_user_hour_minute);
		transactionMoney = (TextView) v.findViewById(R.id.transaction_records_item_mony);
		transactionState = (TextView) v.findViewById(R.id.transaction_records_item_pay_state);
		transactionImage = (ImageView) v.findViewById(R.id.transaction_records_item_img);

		transactionMonthDay.setText(item.day);
		transactionHourMinute.setText(item.hour);
		transactionMoney.setText(item.totalAmount + "元");

		// A status not in the list leaves the state text as the layout set it; TradeRecordStatus_C
		// must match TradeRecordStatus index by index.
		for (int i = 0; i < TradeRecordStatus.length; i++) {
			if(item.status.equals(TradeRecordStatus[i])){
				transactionState.setText(TradeRecordStatus_C[i]);
			}
		}
		
		transactionName.setText(item.transName);
		// Every prefix is tried and a later match overrides an earlier one; e.g. a transName
		// starting with "water" matches index 0, giving icon1 and the first TradeRecordName, while
		// a match at index 5 or above only sets the icon.
		for (int i = 0; i < TradeRecordImages.length; i++) {
			if (item.transName.startsWith(TradeRecordImages[i])) {
				transactionImage.setImageResource(TradeRecordImagesId[i]);
				if(i < namedTypeCount){
					transactionName.setText(TradeRecordName[i]);
				}
			}
		}
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(layoutParams);
		return v;
	}

	private class MOnClickListener implements View.OnClickListener {
		private Bill bill = record;

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, TransactionDetailActivity.class);
			intent.putExtra("bill", bill);
			intent.putExtra("TargetClass", context.getClass());
			context.startActivity(intent);
		}
	}
}
