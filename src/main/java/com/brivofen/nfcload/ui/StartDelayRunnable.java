/*
 * Posted task that calls checkNfcAvailable on the start activity when it fires.
 */
package com.brivofen.nfcload.ui;

class StartDelayRunnable implements Runnable {
    final LoadStartActivity activity;

    StartDelayRunnable(LoadStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.checkNfcAvailable();
    }
}
