package com.brivofen.nfcload.ui;

import android.view.View;

class ResultRetryClickListener implements View.OnClickListener {
    final LoadResultActivity activity;

    ResultRetryClickListener(LoadResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finishWithSuccess();
    }
}
