/*
 * Deferred task that restarts the card image animation, but only if the activity's readState is
 * still 100 when it finally runs.
 */
package com.brivofen.nfcload.ui;

class BalanceAnimationRunnable implements Runnable {
    final ECashbalanceActivity activity;

    BalanceAnimationRunnable(ECashbalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(this.activity.readState == 100) {
            this.activity.cardImage.startAnimation(this.activity.cardAnim);
        }
    }
}
