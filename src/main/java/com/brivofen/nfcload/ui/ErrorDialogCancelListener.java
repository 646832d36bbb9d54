/*
 * Runs when the dialog is cancelled, for example by the back key, and ends the same way as
 * ErrorDialogClickListener: dismiss, then returnResult with "error".
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class ErrorDialogCancelListener implements DialogInterface.OnCancelListener {
    final LoadSwiperCardActivity activity;

    ErrorDialogCancelListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.dismissDialog();
        this.activity.returnResult("error");
    }
}
