/*
 * Runs when the start screen's error dialog is cancelled, dismissing it and ending the activity
 * with the result string "error".
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class LoadStartErrorCancelListener implements DialogInterface.OnCancelListener {
    final LoadStartActivity activity;

    LoadStartErrorCancelListener(LoadStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.dismissDialog();
        this.activity.finishWithResult("error");
    }
}
