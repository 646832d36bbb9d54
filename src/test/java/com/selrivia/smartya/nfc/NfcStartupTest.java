/*
 * Checks what happens when a card tap starts the app cold through NfcStartupActivity. If the
 * plug-in package is not installed, the activity copies the APK bundled in its assets to the files
 * directory and offers to install it. If the plug-in is installed, the activity hands the tag to
 * it by an intent and, once that intent returns, starts SplashActivity. Both paths end with the
 * startup activity finishing.
 */
package com.selrivia.smartya.nfc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import com.brivofen.card.ShadowIsoDep;
import com.selrivia.smartya.R;
import com.selrivia.smartya.Screens;
import com.selrivia.smartya.ScreenManager;
import com.selrivia.smartya.loginscreen.SplashActivity;
import com.selrivia.smartya.mainscreen.NfcStartupActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowIsoDep.class)
public class NfcStartupTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The system's answer to a card tap: the activity the manifest's filter names, started cold. */
	private Activity tapStartsTheApp() throws Exception {
		ScreenManager.getInstance().popAllActivityExceptOne(null);
		// setPackage limits resolution to this app, so the check below sees only the app's own
		// filters for the tap's intent.
		Intent tap = ShadowIsoDep.put(NfcSteps.card(0, 100000)).setPackage(app.getPackageName());
		// The manifest must resolve the tap to NfcStartupActivity first. The activity is then
		// started with that class set explicitly.
		assertEquals(NfcStartupActivity.class.getName(), app.getPackageManager().queryIntentActivities(tap, 0).get(0).activityInfo.name);
		return Screens.start(tap.setClassName(app, NfcStartupActivity.class.getName()));
	}

	@Test
	public void withoutThePlugInItOffersTheBundledApk() throws Exception {
		Activity a = tapStartsTheApp();
		Screens.settle(600);
		File apk = new File(app.getFilesDir(), "kkl-lib.apk");
		// A first byte of 'P' matches the zip header that an APK has.
		assertTrue(apk.length() > 0 && Files.readAllBytes(apk.toPath())[0] == 'P');   // a zip, copied from the assets
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tips_dialog_leftbtn).performClick();   // 确定
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent points at the copied file with a file URI and the package-archive
		// type.
		assertEquals("file://" + apk.getAbsolutePath(), install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(a.isFinishing());
	}

	@Test
	public void withThePlugInItHandsTheTagOverAndThenStartsTheApp() throws Exception {
		PackageInfo plugin = new PackageInfo();
		plugin.packageName = "com.valnovio.nfc.lib";
		// Registering the package name is enough for the app to see the plug-in as installed.
		shadowOf(app.getPackageManager()).installPackage(plugin);
		Activity a = tapStartsTheApp();
		Screens.settle(600);
		Intent handOver = shadowOf(a).getNextStartedActivity();
		assertEquals("com.valnovio", handOver.getAction());
		assertEquals("plug://www.kkl.com", handOver.getDataString());
		// The tag travels to the plug-in as the EXTRA_TAG extra.
		assertNotNull((Tag) handOver.getParcelableExtra(NfcAdapter.EXTRA_TAG));
		// Even a cancelled result from the plug-in leads on to the splash screen.
		shadowOf(a).receiveResult(handOver, Activity.RESULT_CANCELED, null);
		Intent splash = shadowOf(a).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
