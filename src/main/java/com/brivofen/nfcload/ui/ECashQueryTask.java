/*
 * Reads the card's electronic cash figures in the background for the balance screen. On the UI
 * thread it either resets the screen for another swipe or finishes the activity with the results.
 * All four values go into the activity's shared cardInfo in doInBackground, and onPostExecute
 * reads them back from there.
 */
package com.brivofen.nfcload.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.brivofen.nfcload.util.ActivityLauncher;
import com.brivofen.nfcload.util.FormatUtil;

class ECashQueryTask extends AsyncTask {
    final ECashbalanceActivity activity;
    private boolean queryFailed;

    ECashQueryTask(ECashbalanceActivity activity) {
        this.queryFailed = false;
        this.activity = activity;
    }

    @Override  // android.os.AsyncTask
    protected Object doInBackground(Object[] params) {
        // One exception in any of the four reads fails the whole query, and nothing is returned to
        // the caller.
        try {
            this.activity.cardInfo.setCardNumber(this.activity.nfcReader.readCardNumber());
            this.activity.cardInfo.setBalance(this.activity.nfcReader.readBalance());
            this.activity.cardInfo.setBalanceLimit(this.activity.nfcReader.readBalanceLimit());
            this.activity.cardInfo.setSingleTransLimit(this.activity.nfcReader.readSingleTransLimit());
        } catch(Exception e) {
            this.queryFailed = true;
            e.printStackTrace();
        }

        return null;
    }

    @Override  // android.os.AsyncTask
    protected void onPostExecute(Object result) {
        Bundle bundle;
        super.onPostExecute(result);
        if(this.queryFailed) {
            this.activity.showToast("读卡失败，请重新刷卡");
            this.activity.tipsText.setText("请重新刷卡");
            // Sends codes 101, 200 and 301 to uiHandler and sets cardReadEnabled again, so a new
            // swipe is accepted.
            this.activity.uiHandler.sendEmptyMessage(101);
            this.activity.uiHandler.sendEmptyMessage(200);
            this.activity.uiHandler.sendEmptyMessage(301);
            this.activity.cardReadEnabled = true;
            return;
        } else {
            bundle = new Bundle();
            // Only the card number is changed, masked by FormatUtil.maskCardNumber; the three
            // amounts go out as the strings stored in cardInfo.
            bundle.putString("CardNum", FormatUtil.maskCardNumber(this.activity.cardInfo.getCardNo()));
            bundle.putString("ECBalance", this.activity.cardInfo.getBalance());
            bundle.putString("ECBalanceLimit", this.activity.cardInfo.getBalanceLimit());
            bundle.putString("ECSingleTransLimit", this.activity.cardInfo.getSingleTransLimit());
            bundle.putString("result", "success");
            // The caller gets RESULT_OK with the bundle, and its "result" key set to "success".
            ActivityLauncher.finishWithResult(this.activity, Activity.RESULT_OK, bundle);
        }
    }

    @Override  // android.os.AsyncTask
    protected void onPreExecute() {
        super.onPreExecute();
        this.queryFailed = false;
    }
}
