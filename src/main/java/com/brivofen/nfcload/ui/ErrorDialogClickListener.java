/*
 * Any button press dismisses the dialog and calls returnResult with "error"; the button index is
 * not checked, so every button ends the same way.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class ErrorDialogClickListener implements DialogInterface.OnClickListener {
    final LoadSwiperCardActivity activity;

    ErrorDialogClickListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
        this.activity.returnResult("error");
    }
}
