package com.brivofen.nfcload.ui;

import android.view.View;

import com.brivofen.nfcload.config.AppConfig;

class BaseClickListener implements View.OnClickListener {
	final BaseActivity activity;

	BaseClickListener(BaseActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showCallDialog(AppConfig.SERVICE_PHONE);
	}

}
