/*
 * Starts the given activity for a result with the extras "mode" and "parames" under request code
 * reqCod, so the caller's onActivityResult must check for that code.
 */
package com.brivofen.nfcstd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BrivoFen {
	// 定义Request_Code
	public static int reqCod = 101;

	/**
	 * 任务包模式: 启动支付流程
	 * @param activity 调用任务包的Activity
	 * @param activCls 要启动的Activity的class
	 * @param parames 请求参数
	 * @param mode 模式标志
	 */
	public static void genWepayPayRequestJar(Activity activity, Class<?> activCls, String parames, boolean mode) {
		Intent intent = new Intent();
		Bundle bd = new Bundle();
		bd.putBoolean("mode", mode);
		bd.putString("parames", parames);
		intent.putExtras(bd);
		intent.setClass(activity, activCls);
		activity.startActivityForResult(intent, reqCod);
	}
}
