/*
 * Runs when the result dialog is cancelled, dismissing it and finishing through finishWithSuccess,
 * the same path as the close button.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class ResultCancelListener implements DialogInterface.OnCancelListener {
    final LoadResultActivity activity;

    ResultCancelListener(LoadResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.dismissDialog();
        this.activity.finishWithSuccess();
    }
}
