/*
 * ProgressDialog that sets its message and shows itself in one call; calling it again while shown
 * replaces the text.
 */
package com.brivofen.nfcload.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待提示框
 */
public class LoadingHelper extends ProgressDialog {

	public LoadingHelper(Context context) {
		super(context);
	}

	public void showMessage(String message) {
		setMessage(message);
		show();
	}
}
