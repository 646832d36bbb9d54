/*
 * Any button of the dialog it is attached to dismisses it and then calls finishWithResult with
 * "cancel", the same effect as ECashNfcOffCancelListener.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class ECashNoNfcListener implements DialogInterface.OnClickListener {
    final ECashbalanceActivity activity;

    ECashNoNfcListener(ECashbalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
        this.activity.finishWithResult("cancel");
    }
}
