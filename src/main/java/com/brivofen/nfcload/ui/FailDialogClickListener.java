/*
 * Pressing the fail dialog's button dismisses it and finishes the activity with the "fail" result
 * through returnResult.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class FailDialogClickListener implements DialogInterface.OnClickListener {
	final LoadSwiperCardActivity activity;

	FailDialogClickListener(LoadSwiperCardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.dismissDialog();
		activity.returnResult("fail");
	}

}
