/*
 * Adapts a list of water records to rows of reading time, meter reading and usage, reusing
 * recycled row views; the list is kept by reference, not copied.
 */
package com.selrivia.smartya.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrivia.smartya.R;
import com.selrivia.smartya.content.Water;

import java.util.ArrayList;

/**
 * 用水记录列表：每行为抄表时间、读数、用量。
 */
public class WaterRecordAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Water> mWaters;

	public WaterRecordAdapter(Context context, ArrayList<Water> waters) {
		mContext = context;
		mWaters = waters;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return mWaters == null ? 0 : mWaters.size();
	}

	@Override
	public Object getItem(int position) {
		return mWaters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled view is given; every field below is rewritten on
			// reuse, so no stale values show.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.waterrecord_item, parent, false);
		}
		Water water = mWaters.get(position);
		((TextView) convertView.findViewById(R.id.water_item_time)).setText(water.getTime());
		((TextView) convertView.findViewById(R.id.dushu_text)).setText(String.valueOf(water.getWaterMeter()));
		((TextView) convertView.findViewById(R.id.water_item_amount)).setText(String.valueOf(water.getUseNum()));
		return convertView;
	}
}
