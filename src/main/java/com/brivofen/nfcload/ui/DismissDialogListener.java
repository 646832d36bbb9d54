/*
 * Dialog button handler for the swipe screen that only dismisses the current dialog, leaving the
 * load flow where it was.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final LoadSwiperCardActivity activity;

    DismissDialogListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
    }
}
