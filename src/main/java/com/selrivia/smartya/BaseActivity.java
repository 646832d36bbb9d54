/*
 * Base class for the app's activities. Each instance registers with ScreenManager when created and
 * deregisters when destroyed. On create and resume it cancels any pending message 1, the idle
 * gesture-lock timer, on the shared application handler, and it reports resume and pause to
 * MobclickAgent.
 */
package com.selrivia.smartya;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;

/**
 * 所有页面继承基础类。它的功能有两个：
 * 1. 将页面添加到页面管理器，由它统一管理
 * 2. 移除handler消息， 当再次在页面操作时，重置闹铃
 *
 */

public abstract class BaseActivity extends Activity{
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenManager.getInstance().pushActivity(this);
		SmartyaApp.getInstance().getHandler().removeMessages(1);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		ScreenManager.getInstance().popActivity(this);
	}
	@Override
	protected void onResume() {
		SmartyaApp.getInstance().getHandler().removeMessages(1);
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
