/*
 * Clicking the view it is attached to calls handleBackKey on the swipe page, whichever view fired.
 */
package com.brivofen.nfcload.ui;

import android.view.View;

class SwiperBackClickListener implements View.OnClickListener {
    final LoadSwiperCardActivity activity;

    SwiperBackClickListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.handleBackKey();
    }
}
