/*
 * Dialog button handler on the swipe screen that closes the dialog and then calls openNfcSettings
 * on the activity.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
    final LoadSwiperCardActivity activity;

    ConfirmDialogListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
        this.activity.openNfcSettings();
    }
}
