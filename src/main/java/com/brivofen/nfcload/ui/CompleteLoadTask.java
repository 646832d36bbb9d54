/*
 * Sends the pending request's issuer script to the card through completeLoad on a worker thread,
 * then on the main thread stores a non-empty reply as the script result. If the card is still
 * connected, the shared verify task is cancelled and replaced by a new ChargeVerifyTask; otherwise
 * the user is asked to tap the same card again and card reading is re-enabled. A failing
 * completeLoad is only logged and leaves the script result unset, but verification still follows.
 */
package com.brivofen.nfcload.ui;

import android.os.AsyncTask;
import android.text.TextUtils;

class CompleteLoadTask extends AsyncTask {
    final LoadSwiperCardActivity activity;
    /**
     * Written on the worker thread and read in onPostExecute; AsyncTask makes doInBackground's
     * writes visible to onPostExecute, so no extra synchronization is needed.
     */
    private boolean queryFailed;

    CompleteLoadTask(LoadSwiperCardActivity activity) {
        this.queryFailed = false;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... unused) {
        String queryResult = null;
        try {
            queryResult = this.activity.nfcReader.completeLoad(this.activity.pendingRequest.script);
        } catch(Exception e) {
            e.printStackTrace();
            this.queryFailed = true;
        }

        return queryResult;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        this.activity.readMode = 1;
        String secondCardInfo = (String)result;
        if(!this.queryFailed && !TextUtils.isEmpty(secondCardInfo)) {
            this.activity.cardInfo.setScriptResult(secondCardInfo);
        }

        if(this.activity.cardReader.isCardConnected()) {
            this.activity.tipsText.setText("检测是否充值成功，请稍候");
            // The old task is cancelled before the shared field is reassigned, because after
            // reassignment nothing here can reach it.
            this.activity.verifyTask.cancel(true);
            this.activity.verifyTask = new ChargeVerifyTask(this.activity);
            this.activity.verifyTask.execute();
        } else {
            this.activity.showToast("卡已离开，请使用同一张银行卡重新刷卡");
            this.activity.tipsText.setText("请使用同一张银行卡重新刷卡");
            this.activity.stateHandler.sendEmptyMessage(100);
            this.activity.stateHandler.sendEmptyMessage(201);
            this.activity.cardReadEnabled = true;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.queryFailed = false;
    }
}
