/*
 * Close button handler for the result dialog that dismisses it and then ends the result screen
 * through finishWithSuccess.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class ResultCloseDialogListener implements DialogInterface.OnClickListener {
    final LoadResultActivity activity;

    ResultCloseDialogListener(LoadResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
        this.activity.finishWithSuccess();
    }
}
