/*
 * Shows the pay points for one kind of bill. onCreate reads the current location, then starts
 * getSelfhelpTask to fetch the points from the server behind a loading dialog. On success the
 * result replaces SmartyaApp.mLons, and showPoints then stores each point's distance from
 * SmartyaApp.locData on it and prints the count and the position. Both values live on the
 * SmartyaApp singleton, so they outlive this screen. The location button and the permission answer
 * both repeat the locate-then-showPoints pair.
 */
package com.selrivia.smartya.mainscreen;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.LocationData;
import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Selfhelp;
import com.selrivia.smartya.network.NetWorking;

import java.util.ArrayList;
import java.util.List;

/**
 * 缴费网点：从服务器取网点放入SmartyaApp.mLons，取当前位置放入SmartyaApp.locData，
 * 并算出各网点的距离；“列表”进入MapListActivity。
 * 没有百度地图引擎，地图区域只显示网点数和当前位置。
 */
public class MapActivity extends HomePageActivity {
	private View backtext;
	private View gotoList;
	private View locbtn;
	private TextView mapView;
	private int mtype;
	private Dialog pd;
	private getSelfhelpTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gpsmap);
		backtext = findViewById(R.id.map_text);
		gotoList = findViewById(R.id.map_goto_list);
		locbtn = findViewById(R.id.map_loc);
		mapView = (TextView) findViewById(R.id.bmapsView);
		backtext.setOnClickListener(mOnClickListener);
		gotoList.setOnClickListener(mOnClickListener);
		locbtn.setOnClickListener(mOnClickListener);
		// position_type picks the title: 1 gas, 2 electricity, 3 TV. Any other value, including
		// the default 0, keeps the layout's title.
		mtype = getIntent().getIntExtra("position_type", 0);
		if (mtype == 1) {
			((TextView) backtext).setText("气费缴费网点");
		} else if (mtype == 2) {
			((TextView) backtext).setText("电费缴费网点");
		} else if (mtype == 3) {
			((TextView) backtext).setText("广电缴费网点");
		}
		// The location is read before the task starts, so distances can be computed as soon as the
		// points arrive. Without permission, this call only requests it and returns.
		locate();
		// Not cancelable by the user; it closes in onPostExecute or in onDestroy.
		pd = MyProgressDialog.show(this, "加载中...", true, false);
		task = new getSelfhelpTask();
		// UId and SId reach NetWorking.getSelfhelp as params[0] and params[1].
		task.execute(SmartyaApp.getInstance().getPersonalinfo().getUId(),
				SmartyaApp.getInstance().getPersonalinfo().getSId());
	}

	@Override
	public void onDestroy() {
		task.cancel(true);
		if (pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backtext) {
				finish();
			} else if (v == gotoList) {
				Intent intent = new Intent(MapActivity.this, MapListActivity.class);
				intent.putExtra("position_type", mtype);
				startActivity(intent);
			} else if (v == locbtn) {
				// Refreshes the location, then recomputes distances for the points already in
				// mLons, without fetching again.
				locate();
				showPoints();
			}
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Runs for any request code and any answer. locate checks the permission itself, and
		// showPoints uses whatever location is stored.
		locate();
		showPoints();
	}

	/**
	 * 取最近一次已知位置放入SmartyaApp.locData；没有定位权限时先申请。
	 */
	private void locate() {
		// Only the coarse permission is checked, while both fine and coarse are requested under
		// code 1. The answer arrives in onRequestPermissionsResult.
		if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.ACCESS_COARSE_LOCATION }, 1);
			return;
		}
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		Location loc = null;
		try {
			// Among the enabled providers, the newest last-known fix wins: a fix at time 1000 ms
			// beats one at 900 ms. Providers with no fix give null and are skipped.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (loc == null || l.getTime() > loc.getTime())) {
					loc = l;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		// When no provider has a fix, the previous locData stays as it was.
		if (loc != null) {
			LocationData data = new LocationData();
			data.latitude = loc.getLatitude();
			data.longitude = loc.getLongitude();
			SmartyaApp.getInstance().locData = data;
		}
	}

	/**
	 * 按当前位置算出各网点的距离（米），并显示网点数和位置。
	 */
	private void showPoints() {
		List<Selfhelp> lons = SmartyaApp.getInstance().mLons;
		LocationData data = SmartyaApp.getInstance().locData;
		String text = "共" + lons.size() + "个缴费网点\n";
		if (data != null) {
			// distanceBetween writes the distance in meters into results[0]; the same array is
			// reused for every point.
			float[] results = new float[1];
			for (Selfhelp n : lons) {
				Location.distanceBetween(data.latitude, data.longitude, n.getLatitude(), n.getLongitude(), results);
				// The cast truncates, so 152.9 m is stored as 152.
				n.setDistance((int) results[0]);
			}
			// Prints longitude before latitude, each to five decimals.
			text += String.format("我的位置：%.5f, %.5f", data.longitude, data.latitude);
		} else {
			text += "未能获取当前位置";
		}
		mapView.setText(text);
	}

	private class getSelfhelpTask extends MAsyncTask<String, Void, Integer> {
		/**
		 * Filled by getSelfhelp on the worker thread; its contents reach mLons only when the
		 * result is 200.
		 */
		private List<Selfhelp> infos = new ArrayList<Selfhelp>();

		@Override
		protected Integer doInBackground(String... params) {
			return NetWorking.getSelfhelp(infos, params[0], params[1]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Dismissed first, so the dialog also closes when the request fails.
			pd.dismiss();
			super.onPostExecute(result);
			// When the inherited postExecuteFinished flag is true after the super call, the rest
			// is skipped.
			if (postExecuteFinished) {
				return;
			}
			// A result of 200 replaces mLons wholesale, so points from an earlier fetch are not
			// duplicated. Any other code keeps the old list and shows a toast, and showPoints runs
			// in both cases.
			if (result == 200) {
				SmartyaApp.getInstance().mLons.clear();
				SmartyaApp.getInstance().mLons.addAll(infos);
			} else {
				Toast.makeText(MapActivity.this, "获取缴费网点失败", Toast.LENGTH_SHORT).show();
			}
			showPoints();
		}
	}
}
