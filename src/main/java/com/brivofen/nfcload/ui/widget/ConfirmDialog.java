/*
 * Builds an AlertDialog whose left button is the negative button and whose right button is the
 * positive one; cancelable decides whether the back key may cancel it, which fires any cancel
 * listener.
 */
package com.brivofen.nfcload.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框，左右两个按钮；rightText 为 null 时只有左按钮
 */
public class ConfirmDialog extends AlertDialog {

	public ConfirmDialog(Context context, String message, String leftText, String rightText,
			DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener,
			boolean cancelable) {
		super(context);
		setMessage(message);
		setButton(BUTTON_NEGATIVE, leftText, leftListener);
		if (rightText != null) {
			// When rightText is null, rightListener is ignored.
			setButton(BUTTON_POSITIVE, rightText, rightListener);
		}
		setCancelable(cancelable);
	}
}
