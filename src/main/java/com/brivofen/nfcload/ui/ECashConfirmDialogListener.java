/*
 * Dialog button handler on the balance screen that dismisses the dialog and then calls
 * openNfcSettings on the activity.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class ECashConfirmDialogListener implements DialogInterface.OnClickListener {
    final ECashbalanceActivity activity;


    ECashConfirmDialogListener(ECashbalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
        this.activity.openNfcSettings();
    }
}
