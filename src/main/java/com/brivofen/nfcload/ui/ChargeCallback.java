/*
 * Handles the server reply to the charge request on the swipe screen. A reply code of "00" stores
 * orderId and transTime in payParams. If a script also came back and the card is still connected,
 * it then starts a fresh CompleteLoadTask. Every other outcome after a "00" reply, and any network
 * failure, goes to startReverse.
 */
package com.brivofen.nfcload.ui;

import android.text.TextUtils;

import com.brivofen.nfcload.net.ResponseCallback;
import com.brivofen.nfcload.type.ChargeResponse;
import com.brivofen.nfcload.type.PayInfo;

import org.json.JSONException;

class ChargeCallback extends ResponseCallback {
    final LoadSwiperCardActivity activity;

    ChargeCallback(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PayInfo response) {
        // The cast assumes the reply is a ChargeResponse; any other type throws ClassCastException
        // before the code check.
        this.activity.pendingRequest = (ChargeResponse)response;
        if(this.activity.pendingRequest.code.equals("00")) {
            try {
                this.activity.payParams.put("orderId", this.activity.pendingRequest.orderId);
                this.activity.payParams.put("transTime", this.activity.pendingRequest.transTime);
            } catch(JSONException e) {
                e.printStackTrace();
                this.activity.startReverse();
                return;
            }

            // A null or empty script is treated as unusable, and the charge is reversed instead of
            // completed.
            if(TextUtils.isEmpty(this.activity.pendingRequest.script)) {
                this.activity.startReverse();
                return;
            }

            if(this.activity.cardReader.isCardConnected()) {
                // The old task is cancelled and replaced, since an AsyncTask instance can execute
                // only once.
                this.activity.completeLoadTask.cancel(true);
                this.activity.completeLoadTask = new CompleteLoadTask(this.activity);
                this.activity.completeLoadTask.execute();
                return;
            } else {
                this.activity.startReverse();
                return;
            }
        } else {
            // A code other than "00" starts no reversal; it clears payInProgress and offers a
            // retry showing the server message with the code in brackets.
            this.activity.payInProgress = false;
            this.activity.tipsText.setText("充值失败，请重试");
            this.activity.showRetryDialog(this.activity.pendingRequest.message + "【" + this.activity.pendingRequest.code + "】");
        }
    }

    @Override
    public void onFailure(Throwable e, String statusCode, String errMsg) {
        this.activity.startReverse();
    }
}
