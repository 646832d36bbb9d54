// Stand-in for the xFace engine's page activity (the base of the com.selrivia.xface.lib pages): instead of running the
// HTML5 app it shows a plain page with the page name and the user from the JSON start parameter given by
// XFaceLibLauncher.startXface, and keeps a list of open pages so that XFaceLibLauncher.endXface can close them.
package com.selrivia.xface.lib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class XFaceLibMainActivity extends Activity {

	public static final String EXTRA_PARAMETER = "xface_parameter";

	private static final ArrayList<Activity> openPages = new ArrayList<Activity>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openPages.add(this);
		String name = getClass().getSimpleName();
		String user = "";
		String start = getIntent().getStringExtra(EXTRA_PARAMETER);
		try {
			JSONObject parameter = new JSONObject(start == null ? "{\"userInfo\":{}}" : start);
			JSONObject userInfo = parameter.getJSONObject("userInfo");
			name = userInfo.optString("actionName", parameter.optString("action", name));
			user = userInfo.optString("phone");
			if (user.length() == 0) {
				user = userInfo.optString("u_id");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		TextView page = new TextView(this);
		page.setGravity(Gravity.CENTER);
		page.setTextSize(18);
		page.setText(name + "\n用户：" + user);
		setContentView(page);
	}

	@Override
	protected void onDestroy() {
		openPages.remove(this);
		super.onDestroy();
	}

	/** 关闭所有打开的 xFace 页面 */
	public static void closeAll() {
		for (Activity page : new ArrayList<Activity>(openPages)) {
			page.finish();
		}
	}
}
