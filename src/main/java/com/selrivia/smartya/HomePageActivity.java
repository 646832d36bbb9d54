/*
 * Base class for main screens that drive the idle gesture lock. While one is visible, message 1 on
 * the application handler is rescheduled five minutes ahead on resume and on every user
 * interaction, so the lock fires only after that long without input. On stop it asks SmartyaApp to
 * re-check in the background whether the app is still in front, unless noGestureLock is set. On
 * restart, if that check found the app in the background and the logged-in account has a saved
 * pattern, it opens GestureUnlockActivity.
 */
package com.selrivia.smartya;

import android.content.Intent;

import com.selrivia.smartya.content.Account;
import com.selrivia.smartya.loginscreen.GestureUnlockActivity;
import com.selrivia.smartya.view.LockPatternUtils;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 主页面类
 * 
 * 它的功能有3个：
 * 1.所有的主页面都从此类继承，做了手势输入定时需要的功能；
 * 2.可跳过页面停止时的运行状态更新。
 * 3.页面停止时更新当前程序的运行状态，
 *  方便在onRestart()中判断是否需要启动手势输入界面
 */
abstract public class HomePageActivity extends BaseActivity {

	// 为true时，onStop()中不更新运行状态
	protected AtomicBoolean noGestureLock = new AtomicBoolean(false);

	protected void onResume() {
		super.onResume();
		SmartyaApp.getInstance().getHandler().removeMessages(1);
		// 300000 ms is 300000 / 1000 / 60 = 5 minutes. Removing the message first keeps only one
		// timer pending.
		SmartyaApp.getInstance().getHandler().sendEmptyMessageDelayed(1, 300000L);// 5min
	}
	/**
	 * 若程序已不在前台运行，且当前用户设置了手势密码，
	 * 则重新启动时先进入手势解锁界面。
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		boolean isForeground = SmartyaApp.getInstance().getIsCurrentRunningForeground();
		Account acount = SmartyaApp.getInstance().getPersonalinfo().getAccount();
		// With no logged-in account there is no pattern to check, so the lock screen is skipped.
		if(acount != null)
			if(!isForeground)
			{
				LockPatternUtils lockPatternUtils = SmartyaApp.getInstance().getLockPatternUtils();
				if(lockPatternUtils.savedPatternExists(acount.getPhone()))
				{
					Intent intent = new Intent(HomePageActivity.this,GestureUnlockActivity.class);
					// The unlock screen receives this screen's class so it can return to it.
					intent.putExtra("TargetClass", getClass());
					startActivity(intent);
				}
			}
	}
	/**
	 * 用户操作页面时，重置手势锁定的定时消息。
	 */
	@Override
	public void onUserInteraction() {
		SmartyaApp.getInstance().getHandler().removeMessages(1);
		SmartyaApp.getInstance().getHandler().sendEmptyMessageDelayed(1, 300000L);
		super.onUserInteraction();
	}
	/**
	 * 页面停止时，
	 * 启动线程重新判断当前程序是否在手机前台运行。
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Subclasses set this flag before leaving for a screen that should not count as going to
		// the background. The flag stays false by default, so every stop starts a new three-minute
		// check.
		if (!noGestureLock.get()) {
			SmartyaApp.getInstance().updateIsCurrentRunningForeground();
		}
	}
}
