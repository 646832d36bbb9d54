/*
 * Dialog button handler that closes the dialog and then ends the swipe screen by handing the
 * result string "cancel" to returnResult.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final LoadSwiperCardActivity activity;

    CancelDialogListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
        this.activity.returnResult("cancel");
    }
}
