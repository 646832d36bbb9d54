/*
 * Dialog button handler that only closes the activity's current dialog through dismissDialog,
 * leaving the activity itself open.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

class ActivityDismissListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    ActivityDismissListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
    }
}
