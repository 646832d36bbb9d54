/*
 * Splash screen: stores the "mytype" push extra (default 0) on the app singleton, then runs
 * SplashAsynctask with the "gestureUnlock" extra, which defaults to true when absent.
 */
package com.selrivia.smartya.loginscreen;

import android.os.Bundle;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.SplashAsynctask;

public class SplashActivity extends BaseActivity {

	boolean start = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// 记录推送类型
		SmartyaApp.getInstance().pushtype = getIntent().getIntExtra("mytype", 0);
		SplashAsynctask task = new SplashAsynctask(this, getIntent()
				.getBooleanExtra("gestureUnlock", true));
		task.execute();
		start = true;
	}
}
