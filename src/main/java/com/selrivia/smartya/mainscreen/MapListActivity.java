/*
 * Lists every entry of the shared SmartyaApp list mLons as a tappable row in a vertical layout,
 * titled according to the "position_type" extra. Each row shows name, address and a formatted
 * distance. Tapping a row looks up the entry's index in mLons and opens MapDetailActivity with it,
 * so both screens read the same list. The title text returns to MainActivity, while the map-list
 * view just finishes this screen.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Selfhelp;

import java.util.List;

public class MapListActivity extends HomePageActivity {
	private List<Selfhelp> infoList;
	private TextView titleview;
	private View maplist;
	private LinearLayout scrollLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maplist);
		scrollLayout = (LinearLayout) findViewById(R.id.map_scroll_layout);
		titleview = (TextView) findViewById(R.id.map_list_text);
		titleview.setOnClickListener(mOnClickListener);
		maplist = findViewById(R.id.map_list_goto_map);
		maplist.setOnClickListener(mOnClickListener);
		int mtype = getIntent().getIntExtra("position_type", 0);
		// Types 1 to 3 pick a title; any other value, including the default 0, keeps the layout's
		// own title text.
		if(mtype == 1)
		{
			titleview.setText("气费缴费网点");
		}
		else if (mtype == 2) {
			titleview.setText("电费缴费网点");
		}
		else if (mtype == 3) {
			titleview.setText("广电缴费网点");
		}
		init();

	}

	// 点击事件
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == titleview) {
				Intent intent = new Intent(MapListActivity.this,
						MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and drops
				// the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else if (v == maplist) {
				finish();
			}
		}
	};

	private View createPointView(Selfhelp info) {
		String title = info.getName();
		String content = info.getAddress();
		View v = LayoutInflater.from(this).inflate(R.layout.map_item, null);
		TextView titleView = (TextView) v.findViewById(R.id.map_item_title);
		TextView textView = (TextView) v.findViewById(R.id.map_item_text);
		TextView distanceView = (TextView) v
				.findViewById(R.id.map_item_distance);
		titleView.setText(title);
		textView.setText(content);
		// Distance is blank for 0, in kilometres with one decimal above 1000 (1500 gives "1.5km"),
		// and in whole metres otherwise (1000 gives "1000m").
		int distance = info.getDistance();
		if (distance == 0) {
			distanceView.setText("");
		} else if (distance > 1000) {
			distanceView.setText(String.format("%.1fkm", (double) distance
					/ 1000));
		} else {
			distanceView.setText(String.format("%dm", distance));
		}
		return v;
	}

	private void addPoint(final Selfhelp info) {
		View v = createPointView(info);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The index is resolved at tap time because MapDetailActivity takes a position in
				// mLons, not the object itself.
				final int position = SmartyaApp.getInstance().mLons
						.indexOf(info);
				Intent intent = new Intent(MapListActivity.this,
						MapDetailActivity.class);
				intent.putExtra("position", position);
				startActivity(intent);
			}

		});
		scrollLayout.addView(v);
	}

	private void init() {
		infoList = SmartyaApp.getInstance().mLons;
		for (Selfhelp n : infoList) {
			addPoint(n);
		}
	}
}
