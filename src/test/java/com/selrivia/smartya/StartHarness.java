package com.selrivia.smartya;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the replacement servers, then SmartyaApp and the launcher activity under Robolectric, following and
 * drawing the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHarness {

	/**
	 * The rule starts the servers before start() runs and stops them after it ends, even when it
	 * fails.
	 */
	@Rule
	public Servers servers = new Servers();

	@Test
	public void start() throws Exception {
		SmartyaApp app = (SmartyaApp) RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first activity that matches is taken; with none, get(0) throws.
		ResolveInfo info = app.getPackageManager().queryIntentActivities(launcher, 0).get(0);
		// An explicit class name lets Screens.start load the activity by reflection.
		launcher.setClassName(app, info.activityInfo.name);
		Screens.follow(Screens.start(launcher));
	}
}
