package com.selrivia.smartya;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.selrivia.smartya.loginscreen.LoginActivity;
import com.selrivia.smartya.loginscreen.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstStartLeadsFromTheSplashToTheLogIn() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.selrivia.smartya", SplashActivity.class.getName());
		Activity last = Screens.follow(Screens.start(launcher));
		assertEquals(LoginActivity.class, last.getClass());
	}
}
