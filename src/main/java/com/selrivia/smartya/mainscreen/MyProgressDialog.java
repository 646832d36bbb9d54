/*
 * Builds a loading dialog from a custom layout and style and shows it at once through the static
 * show methods. The constructor is private, so show is the only way to obtain one. setTitle writes
 * into the layout's text view instead of a window title.
 */
package com.selrivia.smartya.mainscreen;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.selrivia.smartya.R;

/**
 * 加载等待对话框：转动的进度圈和一行提示文字。show后返回的对话框已显示，
 * setTitle改变提示文字。
 */
public class MyProgressDialog extends Dialog {
	private TextView msgView;

	private MyProgressDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.loading_animation);
		msgView = (TextView) findViewById(R.id.tips_msg);
	}

	/**
	 * Passes a null msg, so the layout's default text stays.
	 */
	public static Dialog show(Context context, boolean indeterminate, boolean cancelable) {
		return show(context, null, indeterminate, cancelable);
	}

	/**
	 * 参数同ProgressDialog.show；进度圈总是不确定进度的，indeterminate不改变它。
	 * msg为null时显示布局中的默认文字。
	 */
	public static Dialog show(Context context, String msg, boolean indeterminate, boolean cancelable) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		if (msg != null) {
			dialog.setTitle(msg);
		}
		// With cancelable false, the back key does not close the dialog; the caller must dismiss
		// it.
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	@Override
	public void setTitle(CharSequence title) {
		msgView.setText(title);
	}
}
