/*
 * Starts a top-up flow or an e-cash balance query and waits for its result, either in a separately
 * installed app or in an Activity class the caller passes in. The app path first checks that the
 * app's package is installed with version code 7 or higher; otherwise it only logs a warning and
 * launches nothing. Both top-up paths send a boolean "mode" and a string "parames" as extras.
 * Results return to the caller's onActivityResult under request code 600 for top-up and 601 for
 * balance.
 */
package com.brivofen.nfcloadjar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class BrivoFenLoad {
	// appVersionCode app的最低版本号
	private final static int APP_VERSIONCODE = 7;
	// versionName 任务包版本
	public  final static String versionName="1.0.7";	
	// 独立接口类所需的Bundle关键字常量
	public static final String orderCreateTime = "orderCreateTime";
	public static final String lastPayTime = "lastPayTime";
	public static final String goodsExplain = "goodsExplain";
	public static final String goodsName = "goodsName";
	public static final String totalAmount = "totalAmount";
	public static final String payNotifyUrl = "payNotifyUrl";
	public static final String sign = "sign";
	public static final String merchantCode = "merchantCode";
	public static final String nonceStr = "nonceStr";
	public static final String outOrderId = "outOrderId";	
	public static final String outUserId = "outUserId";	
	
	// APP的包名以及FQCN
	private static String packageName="com.brivofen.nfcload";
	/**
	 * These class names are joined with packageName in setClassName, so all three must match the
	 * installed app.
	 */
	private static String startActivity="com.brivofen.nfcload.ui.PayStartActivity";
	private static String ecashActivity="com.brivofen.nfcload.ui.ECashbalanceActivity";
	// 定义Request_Code
	public static int LoadReqCod=600;
	public static int EcashReqCod=601;
	
	/**
	 * 独立应用模式: 启动充值流程
	 * @param activity 调用APP的Activity
	 * @param parames 请求参数
	 * @param mode 模式标志
	 */
	private static void genWepayLoadRequest(Activity activity,String parames, boolean mode) {
		// When this check fails, nothing is started, so the caller gets no result callback at all.
		if (isAppInstalled(activity)) {
			Intent intent = new Intent();
			intent.setClassName(packageName,
					startActivity);
			intent.setAction(Intent.ACTION_VIEW);
			Bundle bd=new Bundle();
			// The launched activity reads these extras by the literal keys "mode" and "parames",
			// so both sides must use the same keys.
			bd.putBoolean("mode",mode);
			bd.putString("parames",parames);
			intent.putExtras(bd);
			activity.startActivityForResult(intent,LoadReqCod);
		} else {
			Log.w("BrivoFen", "App is not installed or App version is too low !");
		}
	}

	/**
	 * 任务包模式: 启动充值流程
	 * @param activity 调用任务包的Activity
	 * @param activCls 要启动的Activity的class
	 * @param parames 请求参数
	 * @param mode 模式标志
	 */
	public static void genWepayLoadRequestJar(Activity activity,Class<?> activCls,String parames, boolean mode){
		// Nothing is checked here, because the target class comes from the caller.
		Intent intent = new Intent();
		Bundle bd=new Bundle();
		bd.putBoolean("mode",mode);
		bd.putString("parames",parames);
		intent.putExtras(bd);
		intent.setClass(activity,activCls);
		activity.startActivityForResult(intent,LoadReqCod);
	}

	/**
	 * 独立应用模式: 启动E-Cash余额查询
	 * @param activity 调用APP的Activity
	 */
	private static void genWepayECashBalance(Activity activity){
		if (isAppInstalled(activity)) {
			Intent intent = new Intent();
			intent.setClassName(packageName,
					ecashActivity);
			intent.setAction(Intent.ACTION_VIEW);
			// A balance query carries no extras.
			activity.startActivityForResult(intent, EcashReqCod);
		} else {
			Log.w("BrivoFen", "App is not installed or App version is too low !");
		}
	}

	/**
	 * 任务包模式: 启动E-Cash余额查询
	 * @param activity 调用任务包的Activity
	 * @param activCls 要启动的Activity的class
	 */
	public static void genWepayECashBalanceJar(Activity activity,Class<?> activCls){
		Intent intent = new Intent();
		intent.setClass(activity,activCls);
		activity.startActivityForResult(intent, EcashReqCod);
	}


	// 判断应用是否安装且版本不低于最低版本号
	public static boolean isAppInstalled(Activity activity) {
		PackageInfo pi=isPkgInstalled(activity, packageName);
		// For example, version code 6 gives false and version code 7 gives true.
		return (pi!=null && pi.versionCode>=APP_VERSIONCODE)?true:false;
	}
	
	// 获取包信息
	private static PackageInfo isPkgInstalled(Activity activity,String pkgName) {
		PackageInfo packageInfo;
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(pkgName,
					0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
		return packageInfo;
	}
	
	
}
