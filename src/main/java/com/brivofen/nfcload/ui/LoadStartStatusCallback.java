/*
 * Turns the status reply on the start screen into a message for statusListener. It sends 3 when
 * the reply code is "00", and 2 for any other code or for a network failure. The activity
 * therefore only has to handle those two outcomes.
 */
package com.brivofen.nfcload.ui;

import com.brivofen.nfcload.net.ResponseCallback;
import com.brivofen.nfcload.type.PayInfo;
import com.brivofen.nfcload.type.WriteInfo;

class LoadStartStatusCallback extends ResponseCallback {
    final LoadStartActivity activity;

    LoadStartStatusCallback(LoadStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PayInfo response) {
        WriteInfo writeInfo = (WriteInfo)response;
        if(writeInfo.code.equals("00")) {
            this.activity.statusListener.sendEmptyMessage(3);
        } else {
            this.activity.statusListener.sendEmptyMessage(2);
        }
    }

    @Override
    public void onFailure(Throwable e, String statusCode, String errMsg) {
        this.activity.statusListener.sendEmptyMessage(2);
    }
}
