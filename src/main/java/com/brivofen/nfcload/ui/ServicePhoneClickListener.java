/*
 * On click, asks the page to show a call dialog for AppConfig.SERVICE_PHONE, read at click time so
 * a changed value is used.
 */
package com.brivofen.nfcload.ui;

import android.view.View;

import com.brivofen.nfcload.config.AppConfig;

class ServicePhoneClickListener implements View.OnClickListener {
	final BaseActivity activity;

	ServicePhoneClickListener(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showCallDialog(AppConfig.SERVICE_PHONE);
	}

}
