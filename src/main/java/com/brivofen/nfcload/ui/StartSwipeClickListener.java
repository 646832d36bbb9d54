package com.brivofen.nfcload.ui;

import android.view.View;

class StartSwipeClickListener implements View.OnClickListener {
    final LoadSwiperCardActivity activity;

    StartSwipeClickListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.handleBackKey();
    }
}
