/*
 * Button handler for the start screen's error dialog that dismisses it and ends the activity with
 * "error", the same as cancelling.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class LoadStartErrorDialogListener implements DialogInterface.OnClickListener {
    final LoadStartActivity activity;

    LoadStartErrorDialogListener(LoadStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
        this.activity.finishWithResult("error");
    }
}
