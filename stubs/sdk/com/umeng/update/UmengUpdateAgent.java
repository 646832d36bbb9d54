// Stand-in for Umeng's UmengUpdateAgent (app update check). There is no update server here:
// every check answers "no update" (status 1) through the listener, so no dialog is ever shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sUpdateListener;

	public static void setDefault() {
		sUpdateListener = null;
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	// The update dialog is never shown here, so its buttons are never pressed.
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	// Only reached with a response from a check that found an update, which never happens here.
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}

	private static void check() {
		if (sUpdateListener != null) {
			sUpdateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}
}
