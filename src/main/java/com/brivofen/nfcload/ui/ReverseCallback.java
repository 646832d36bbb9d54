/*
 * Handles the reversal reply: code "00" clears payInProgress and offers a retry, while any other
 * code and any network or parse failure call sendReverse again.
 */
package com.brivofen.nfcload.ui;

import com.brivofen.nfcload.net.ResponseCallback;
import com.brivofen.nfcload.type.PayInfo;
import com.brivofen.nfcload.type.WriteInfo;

class ReverseCallback extends ResponseCallback {
    final LoadSwiperCardActivity activity;

    ReverseCallback(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PayInfo response) {
        // The cast needs the parser used for this request to return WriteInfo; any other PayInfo
        // type throws ClassCastException here.
        WriteInfo writeInfo = (WriteInfo)response;
        if(writeInfo.code.equals("00")) {
            this.activity.payInProgress = false;
            this.activity.tipsText.setText("充值失败，请重试");
            this.activity.showRetryDialog("充值失败，请重试");
            return;
        } else {
            this.activity.sendReverse();
            return;
        }
    }

    @Override
    public void onFailure(Throwable e, String statusCode, String errMsg) {
        this.activity.sendReverse();
    }
}
