/*
 * The state is checked when the runnable runs, not when it is posted, so a queued post does
 * nothing once the page has left SHOWANIM_MSG.
 */
package com.brivofen.nfcload.ui;

class CardAnimationRunnable implements Runnable {
    final LoadSwiperCardActivity activity;

    CardAnimationRunnable(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(this.activity.currentState == LoadSwiperCardActivity.SHOWANIM_MSG) {
            this.activity.cardImage.startAnimation(this.activity.cardTranslate);
        }
    }
}
