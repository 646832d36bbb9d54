/*
 * Reads the card on a worker thread in a fixed order: select the application, reset the
 * transaction, read application data and, if loading is allowed, build a load request for the
 * entered amount and store it in cardInfo. On the main thread a failure resets the screen to wait
 * for a new tap, while success moves on to PIN entry.
 */
package com.brivofen.nfcload.ui;

import android.os.AsyncTask;

import com.brivofen.nfcload.util.FormatUtil;

class LoadRequestTask extends AsyncTask {
    final LoadSwiperCardActivity activity;
    private boolean readFailed;

    LoadRequestTask(LoadSwiperCardActivity activity) {
        this.readFailed = false;
        this.activity = activity;
    }

    @Override  // android.os.AsyncTask
    protected Object doInBackground(Object[] params) {
        try {
            this.activity.nfcReader.selectApplication();
            this.activity.nfcReader.resetTransaction();
            this.activity.nfcReader.readApplicationData();
            if(this.activity.nfcReader.isLoadAllowed()) {
                // If isLoadAllowed is false no load request is stored, yet onPostExecute still
                // goes to PIN entry because readFailed stays false.
                String loadRequest = this.activity.nfcReader.generateLoadRequest(FormatUtil.padLeadingZeros(this.activity.amountText));
                this.activity.cardInfo.setLoadRequest(loadRequest);
            }
        } catch(Exception e) {
            this.readFailed = true;
            // The transaction is reset again before the error is reported, so the next tap starts
            // from a reset state.
            this.activity.nfcReader.resetTransaction();
            e.printStackTrace();
        }

        return null;
    }

    @Override  // android.os.AsyncTask
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        if(this.readFailed) {
            this.activity.showToast("读卡失败，请重新刷卡");
            this.activity.tipsText.setText("请重新刷卡");
            this.activity.stateHandler.sendEmptyMessage(101);
            this.activity.stateHandler.sendEmptyMessage(200);
            this.activity.stateHandler.sendEmptyMessage(301);
            this.activity.cardReadEnabled = true;
        } else {
            this.activity.promptPin();
        }
    }

    @Override  // android.os.AsyncTask
    protected void onPreExecute() {
        super.onPreExecute();
        this.readFailed = false;
    }
}
