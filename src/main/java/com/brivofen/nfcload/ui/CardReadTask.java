/*
 * Reads the card in the background for the swipe-to-load screen. doInBackground fills the
 * activity's shared cardInfo from nfcReader and from EMV tag values, and onPostExecute, on the UI
 * thread, decides whether the load may go on. A failed read or a failed limit check resets the
 * screen through stateHandler messages. A passed check replaces loadRequestTask with a fresh
 * LoadRequestTask and runs it.
 */
package com.brivofen.nfcload.ui;

import android.os.AsyncTask;

import com.brivofen.nfcload.card.emv.EmvTagReader;
import com.brivofen.nfcload.util.FormatUtil;

class CardReadTask extends AsyncTask {
    final LoadSwiperCardActivity activity;
    /**
     * Set in doInBackground and read in onPostExecute; it is cleared both in the constructor and
     * in onPreExecute.
     */
    private boolean readFailed;

    CardReadTask(LoadSwiperCardActivity activity) {
        this.readFailed = false;
        this.activity = activity;
    }

    @Override  // android.os.AsyncTask
    protected Object doInBackground(Object[] params) {
        // An exception in any read marks the whole read failed; fields set before the failure stay
        // in cardInfo.
        try {
            this.activity.cardInfo.setCardNumber(this.activity.nfcReader.readCardNumber());
            this.activity.cardInfo.setBalance(this.activity.nfcReader.readBalance());
            this.activity.cardInfo.setBalanceLimit(this.activity.nfcReader.readBalanceLimit());
            // The three tag values come from the static EmvTagReader lookup, not from the
            // nfcReader instance.
            this.activity.cardInfo.setTrack2Data(EmvTagReader.getTagValue("57"));
            this.activity.cardInfo.setPanSequenceNumber(EmvTagReader.getTagValue("5F34"));
            this.activity.cardInfo.setExpiryDate(EmvTagReader.getTagValue("5F24"));
        } catch(Exception e) {
            this.readFailed = true;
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
            // Only this failure branch sets cardReadEnabled again; the two limit branches below
            // leave it unchanged.
            this.activity.stateHandler.sendEmptyMessage(101);
            this.activity.stateHandler.sendEmptyMessage(200);
            this.activity.stateHandler.sendEmptyMessage(301);
            this.activity.cardReadEnabled = true;
            return;
        } else {
            // Long.parseLong throws on null or non-numeric text, and this runs outside any try, so
            // the balance and limit strings must be plain digits here.
            Long balance = Long.parseLong(this.activity.cardInfo.getBalance());
            Long balanceLimit = Long.parseLong(this.activity.cardInfo.getBalanceLimit());
            // A limit of zero means no amount can be loaded, so the flow stops with an error
            // dialog before any request is sent.
            if(balanceLimit.longValue() == 0) {
                this.activity.tipsText.setText("请联系发卡行");
                this.activity.stateHandler.sendEmptyMessage(101);
                this.activity.stateHandler.sendEmptyMessage(200);
                this.activity.stateHandler.sendEmptyMessage(301);
                this.activity.showErrorDialog("您的电子现金最大限额为0元，请联系发卡行");
                return;
            } else if(this.activity.totalAmount + balance.longValue() > balanceLimit.longValue()) {
                String maxAmountStr = FormatUtil.formatAmount(String.valueOf(Long.valueOf(balanceLimit.longValue() - balance.longValue())));
                this.activity.tipsText.setText("请重新操作");
                this.activity.stateHandler.sendEmptyMessage(101);
                this.activity.stateHandler.sendEmptyMessage(200);
                this.activity.stateHandler.sendEmptyMessage(301);
                this.activity.showErrorDialog("最大可充值金额：" + maxAmountStr + "元，充值金额大于可充值金额，请重新操作");
                return;
            } else {
                // The previous request task is cancelled and replaced, because an AsyncTask
                // instance can execute only once.
                this.activity.loadRequestTask.cancel(true);
                this.activity.loadRequestTask = new LoadRequestTask(this.activity);
                this.activity.loadRequestTask.execute();
            }
        }
    }

    @Override  // android.os.AsyncTask
    protected void onPreExecute() {
        super.onPreExecute();
        this.readFailed = false;
    }
}
