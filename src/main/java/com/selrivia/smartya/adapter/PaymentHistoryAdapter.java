/*
 * Adapts a list of payment records to rows of time and amount, reusing recycled row views. The
 * list is kept by reference, not copied, so changes to it appear only after notifyDataSetChanged.
 */
package com.selrivia.smartya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.PaymentHistory;

import java.util.ArrayList;

/**
 * 缴费历史列表：每行为缴费时间和金额（分转为元）。
 */
public class PaymentHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<PaymentHistory> mHistory;

	public PaymentHistoryAdapter(Context context, ArrayList<PaymentHistory> history) {
		mContext = context;
		mHistory = history;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem and getView index the list directly and rely on
		// being called only for positions below getCount.
		return mHistory == null ? 0 : mHistory.size();
	}

	@Override
	public Object getItem(int position) {
		return mHistory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against the parent for its layout params but not attached, as the adapter
			// contract requires; later calls reuse the recycled view.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.payment_history_item, parent, false);
		}
		PaymentHistory history = mHistory.get(position);
		((TextView) convertView.findViewById(R.id.date)).setText(history.getTime());
		((TextView) convertView.findViewById(R.id.money)).setText(String.format("%.2f", history.getAmount() / 100.0));
		return convertView;
	}
}
