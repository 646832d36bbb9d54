/*
 * Any click on the view it is attached to calls finishWithSuccess on the result page, with no
 * check of which view fired.
 */
package com.brivofen.nfcload.ui;

import android.view.View;

class ResultConfirmClickListener implements View.OnClickListener {
    final LoadResultActivity activity;

    ResultConfirmClickListener(LoadResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finishWithSuccess();
    }
}
