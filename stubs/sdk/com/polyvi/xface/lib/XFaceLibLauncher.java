// Stand-in for the Polyvi xFace library launcher (com.polyvi.xface.lib.XFaceLibLauncher): startXface opens an xFace
// page (an XFaceLibMainActivity subclass) with the JSON start parameter, endXface closes every xFace page still open.
package com.polyvi.xface.lib;

import android.app.Activity;
import android.content.Intent;

import com.selrivia.xface.lib.XFaceLibMainActivity;

public class XFaceLibLauncher {

	/**
	 * 打开 xFace 页面
	 * @param activity 调用方
	 * @param page 要打开的页面(XFaceLibMainActivity 子类)
	 * @param parameter 启动参数 JSON
	 * @param flag 调用方都传 true，替身不用
	 */
	public static void startXface(Activity activity, Class<?> page, String parameter, boolean flag) {
		Intent intent = new Intent(activity, page);
		intent.putExtra(XFaceLibMainActivity.EXTRA_PARAMETER, parameter);
		activity.startActivity(intent);
	}

	/** 关闭所有打开的 xFace 页面 */
	public static void endXface() {
		XFaceLibMainActivity.closeAll();
	}
}
