/*
 * Cancelling the fail dialog closes it and finishes the activity with the "fail" result, the same
 * as pressing its button.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class FailDialogCancelListener implements DialogInterface.OnCancelListener {
	final LoadSwiperCardActivity activity;

	FailDialogCancelListener(LoadSwiperCardActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.dismissDialog();
		activity.returnResult("fail");
	}

}
