/*
 * Drives the balance screen's images from message codes on the UI thread. Codes 100 and 101 switch
 * between the animated card image and the still initial image, 200 and 201 start and stop the
 * search animation, and 300 and 301 start and stop the signal animation. readState remembers the
 * last 100 or 101 handled, so a repeat of the same code does nothing. BalanceAnimationRunnable
 * checks readState before it restarts the card animation.
 */
package com.brivofen.nfcload.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brivofen.nfcload.config.ResourceHelper;

class ECashbalanceHandler extends Handler {
    final ECashbalanceActivity activity;

    ECashbalanceHandler(ECashbalanceActivity activity) {
        this.activity = activity;
    }

    @Override  // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            case 100: {
                // The guard keeps a repeated 100 from restarting an animation that is already
                // running.
                if(this.activity.readState != 100) {
                    this.activity.readState = msg.what;
                    this.activity.cardImage.setVisibility(View.VISIBLE);
                    this.activity.cardInitImage.setVisibility(View.GONE);
                    this.activity.cardImage.startAnimation(this.activity.cardAnim);
                    return;
                }

                break;
            }
            case 101: {
                if(this.activity.readState != 101) {
                    this.activity.readState = msg.what;
                    this.activity.cardImage.setVisibility(View.GONE);
                    this.activity.cardInitImage.setVisibility(View.VISIBLE);
                    this.activity.cardImage.clearAnimation();
                    // Removing animationRunnable from activity.handler stops a pending restart
                    // from bringing the card animation back after the reset.
                    this.activity.handler.removeCallbacks(this.activity.animationRunnable);
                }

                break;
            }
            case 200: {
                this.activity.searchImage.setBackgroundDrawable(this.activity.searchAnim);
                this.activity.searchAnim.start();
                return;
            }
            case 300: {
                this.activity.signalImage.setBackgroundDrawable(this.activity.signalAnim);
                this.activity.signalAnim.start();
                return;
            }
            case 201: {
                this.activity.searchAnim.stop();
                // After the stop, the search image is set to a fixed drawable looked up by name
                // through ResourceHelper.
                this.activity.searchImage.setBackgroundResource(ResourceHelper.getDrawableId(this.activity, "nfc_load_search_signal_3"));
                return;
            }
            case 301: {
                this.activity.signalAnim.stop();
                this.activity.signalImage.setBackgroundResource(ResourceHelper.getDrawableId(this.activity, "nfc_load_brush_signal_1"));
            }
        }
    }
}
