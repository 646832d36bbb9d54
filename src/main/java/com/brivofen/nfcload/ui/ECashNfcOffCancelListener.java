/*
 * Closes the dialog first, then calls finishWithResult with "cancel"; the button index is ignored,
 * so any button does the same.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class ECashNfcOffCancelListener implements DialogInterface.OnClickListener {
    final ECashbalanceActivity activity;

    ECashNfcOffCancelListener(ECashbalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
        this.activity.finishWithResult("cancel");
    }
}
