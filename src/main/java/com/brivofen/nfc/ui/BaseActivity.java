/*
 * Base for the screens in this package. onCreate removes the window title and calls initDefaults,
 * which sets up the SessionManager singleton, the default shared preferences and a LoadingHelper.
 * The other helpers use those fields, so subclasses must call super.onCreate before any of them.
 * While sessionEnabled stays true, onPause and onResume report each transition to the session
 * manager. The single dialog field holds the current confirm dialog, and onDestroy dismisses both
 * it and the loading indicator.
 */
package com.brivofen.nfc.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivofen.nfc.config.AppConfig;
import com.brivofen.nfc.config.ResourceHelper;
import com.brivofen.nfc.session.SessionManager;
import com.brivofen.nfcload.ui.widget.ConfirmDialog;
import com.brivofen.nfcload.ui.widget.LoadingHelper;

public class BaseActivity extends Activity {

	/**
	 * A subclass can set this to false before its first pause or resume to keep itself out of
	 * session tracking.
	 */
	protected boolean sessionEnabled = true;
	protected SessionManager sessionManager;
	protected SharedPreferences prefs;
	/**
	 * Only one dialog is tracked at a time. Every method that builds a new dialog calls
	 * dismissDialog first, so an older dialog is never left open.
	 */
	protected AlertDialog dialog;
	private LoadingHelper loadingDialog;

	protected void initDefaults(Bundle savedInstanceState) {
		sessionManager = SessionManager.getInstance();
		prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
		loadingDialog = new LoadingHelper(BaseActivity.this);
	}

	/**
	 * Looks up views named global_title and global_back through ResourceHelper, so it must run
	 * after setContentView has inflated a layout that contains them; otherwise findViewById
	 * returns null.
	 */
	protected void setupTitleBar(String title, View.OnClickListener listener) {
		TextView titleText = (TextView) findViewById(ResourceHelper.getId(this, "global_title"));
		titleText.setText(title);

		ImageView backImg = (ImageView) findViewById(ResourceHelper.getId(this, "global_back"));
		backImg.setOnClickListener(listener);
		Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(),
				ResourceHelper.getDrawable(this, "nfc_pay_return"));
		backImg.setImageBitmap(bgBitmap);
	}

	/**
	 * Shows the message first and then applies cancelability; showCancelableLoading does the same
	 * steps in the opposite order.
	 */
	protected void showLoading(String msg, Boolean isCancelable) {
		loadingDialog.showMessage(msg);
		loadingDialog.setCancelable(isCancelable);
	}

	/**
	 * 设备震动
	 */
	protected void vibrate() {
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(300);
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	protected void showCancelableLoading(String msg) {
		loadingDialog.setCancelable(true);
		loadingDialog.showMessage(msg);
	}

	protected void hideLoading() {
		if (loadingDialog.isShowing() && loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * The OK button sends ACTION_CALL, which dials the number directly instead of opening the
	 * dialer, so the app needs the Android call-phone permission.
	 */
	protected void showCallDialog(final String phone) {
		dismissDialog();
		DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		DialogInterface.OnClickListener dialogOKListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
		};
		dialog = new ConfirmDialog(this, phone, "取消", "呼叫",
				dialogCancelListener, dialogOKListener, false);
		dialog.show();
	}

	/**
	 * Expects views named tv_service_phone and service_phone in the current layout. The button
	 * shows the configured number, and tapping it opens the call confirmation for that same
	 * number.
	 */
	protected void setupServicePhone() {

		TextView phoneTitleText = (TextView) findViewById(ResourceHelper.getId(this, "tv_service_phone"));
		phoneTitleText.setText("客服电话：");

		Button phoneText = (Button) findViewById(ResourceHelper.getId(this, "service_phone"));
		phoneText.setText(AppConfig.servicePhone);
        phoneText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                showCallDialog(AppConfig.servicePhone);
			}
		});
	}

	/**
	 * Clearing the field after dismissal lets later calls see that no dialog is open.
	 */
	protected void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 实现onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts requestWindowFeature before setContentView, so subclasses must set
		// their layout after this method returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 取消标题栏
		initDefaults(savedInstanceState);
	}


	@Override
	protected void onDestroy() {
		// Dialogs are closed before super.onDestroy so that no dialog window stays attached to the
		// finishing activity.
		dismissDialog();
		hideLoading();
		super.onDestroy();
		System.gc();
	}

	/**
	 * 实现OnPause方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (sessionEnabled) {
			sessionManager.onActivityPause(this);
		}
	}

	/**
	 * 实现OnResume方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (sessionEnabled) {
			sessionManager.onActivityResume(this);
		}
	}

}
