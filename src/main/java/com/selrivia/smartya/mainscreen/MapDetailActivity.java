/*
 * Shows one entry from the shared SmartyaApp list mLons, picked by the "position" index that
 * MapListActivity puts in the launching intent, and offers two actions on it. A single click
 * listener routes taps on the back text, the go button and the phone button. Going builds a Baidu
 * Map driving-directions intent from the app's current location to the entry's coordinates, and
 * phoning dials the entry's number. The entry is read once in onCreate into info, which the
 * listener reads later, so the listener relies on onCreate having run first.
 */
package com.selrivia.smartya.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.HomePageActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Selfhelp;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class MapDetailActivity extends HomePageActivity {
	private TextView nameview;
	private TextView addressview;
	private TextView phoneview;
	private View gobtn;
	private View telbtn;
	private View backtext;
	private Selfhelp info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_detail);
		backtext = findViewById(R.id.map_detail_text);
		backtext.setOnClickListener(mOnClickListener);
		nameview = (TextView) findViewById(R.id.map_detail_name);
		addressview = (TextView) findViewById(R.id.map_detail_addr);
		phoneview = (TextView) findViewById(R.id.map_detail_phone);
		gobtn = findViewById(R.id.map_detail_go_btn);
		gobtn.setOnClickListener(mOnClickListener);
		telbtn = findViewById(R.id.map_detail_phone_btn);
		telbtn.setOnClickListener(mOnClickListener);
		
		// A missing extra falls back to 0, so the first entry of mLons is shown.
		int mId = getIntent().getIntExtra("position", 0);
		info = SmartyaApp.getInstance().mLons.get(mId);
		String phoneno = info.getTelephone();
		// With no number, the phone row is removed and the call button is hidden and disabled, so
		// the call branch cannot be reached from the screen.
		if (phoneno != null && !phoneno.isEmpty()) {
			phoneview.setText("电话："+phoneno);
		}
		else {
			telbtn.setEnabled(false);
			phoneview.setVisibility(View.GONE);
			telbtn.setVisibility(View.INVISIBLE);
		}
		
		nameview.setText(info.getName());
		addressview.setText(info.getAddress());

	}

	// 点击事件
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backtext) {
				finish();
			} else if (v == gobtn) {
				// Directions are offered only when the Baidu Map package is installed; otherwise a
				// toast asks the user to install it.
				if (isAvailable(MapDetailActivity.this, "com.baidu.BaiduMap")) {
					try {
						// The URI passes the origin as the current lat,lng from locData and the
						// destination as the entry's lat,lng, with the entry's name URL-encoded so
						// characters such as & or | in the name do not split the query.
						Intent intent = Intent.getIntent("intent://map/"
								+ "direction?" + "origin="
								+ "latlng:"
								+ SmartyaApp.getInstance().locData.latitude
								+ ","
								+ SmartyaApp.getInstance().locData.longitude
								+ "|name:我的位置&"
								+ "destination=latlng:"
								+ info.getLatitude()
								+ ","
								+ info.getLongitude()
								+ "|name:"
								+ Uri.encode(info.getName())
								+ "&"
								+ "mode=driving&" + "region=雅安市&"
								+ "src=polyvi|smaya" + "#Intent;"
								+ "scheme=bdapp;package=com.baidu.BaiduMap;end");
						startActivity(intent); // 启动调用

					} catch (URISyntaxException e) {
						Log.e("BaiduMap", e.getMessage());
					}

				}
				else {
					Toast.makeText(MapDetailActivity.this, "请先安装百度地图客户端", Toast.LENGTH_SHORT).show();
				}
			} else if (v == telbtn) {
				String phoneno = info.getTelephone();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ phoneno));
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Collects the package name of every installed app and checks whether the given name is among
	 * them; a null package list gives false.
	 */
	private boolean isAvailable(Context context, String packageName){  
	     //获取packagemanager  
	     final PackageManager packageManager = context.getPackageManager();  
	      //获取所有已安装程序的包信息  
	     List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);  
	     //用于存储所有已安装程序的包名  
	     List<String> packageNames = new ArrayList<String>();  
	     //从packageInfos中将包名逐一取出，压入packageNames中  
	     if(packageInfos != null){  
	         for(int i = 0; i < packageInfos.size(); i++){  
	             String packName = packageInfos.get(i).packageName;  
	             packageNames.add(packName);  
	         }  
	     }  
	     //判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE  
	     return packageNames.contains(packageName);  
	 } 
}
