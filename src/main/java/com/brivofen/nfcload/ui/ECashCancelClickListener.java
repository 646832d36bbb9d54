/*
 * View click handler that ends the balance screen by passing the result string "cancel" to
 * finishWithResult.
 */
package com.brivofen.nfcload.ui;

import android.view.View;

class ECashCancelClickListener implements View.OnClickListener {
    final ECashbalanceActivity activity;

    ECashCancelClickListener(ECashbalanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finishWithResult("cancel");
    }
}
