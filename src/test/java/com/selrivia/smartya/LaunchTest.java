/*
 * Robolectric tests of the launch path: one starts the splash screen as the launcher would and
 * follows the screens it opens; the other cuts the copied plug-in file in half before launch and
 * checks that startup puts back the bundled bytes.
 */
package com.selrivia.smartya;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.selrivia.smartya.loginscreen.LoginActivity;
import com.selrivia.smartya.loginscreen.SplashActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void firstStartLeadsFromTheSplashToTheLogIn() throws Exception {
		// An explicit component lets Screens.start load the activity class directly by name.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.selrivia.smartya", SplashActivity.class.getName());
		// follow stops at the first screen that opens no further activity; here that must be the
		// log-in screen.
		Activity last = Screens.follow(Screens.start(launcher));
		assertEquals(LoginActivity.class, last.getClass());
	}

	@Test
	public void aCutShortCopyOfThePlugInIsCopiedAgainAtStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getFilesDir(), "kkl-lib.apk");
		byte[] bundled;
		try (InputStream in = app.getAssets().open("kkl-lib.apk")) {
			bundled = in.readAllBytes();
		}
		// Writes the first half of the bundled asset over the copy in the files directory, so the
		// copy exists but is short.
		Files.write(apk.toPath(), Arrays.copyOf(bundled, bundled.length / 2));
		Screens.follow(Screens.start(new Intent(Intent.ACTION_MAIN).setClassName(app, SplashActivity.class.getName())));
		// Passes only if startup wrote the full asset back byte for byte.
		assertArrayEquals(bundled, Files.readAllBytes(apk.toPath()));
	}
}
