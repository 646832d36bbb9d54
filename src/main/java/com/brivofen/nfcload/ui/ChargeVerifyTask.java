/*
 * Checks the card after a load attempt. doInBackground reads the load state, the balance and the
 * card number from nfcReader and compares them with the cardInfo saved before the load. It sets
 * three flags that onPostExecute turns into a reversal, a success result, or a prompt to swipe the
 * same card again. The returned message string reaches onPostExecute, but onPostExecute never
 * reads it.
 */
package com.brivofen.nfcload.ui;

import android.os.AsyncTask;

class ChargeVerifyTask extends AsyncTask {
    final LoadSwiperCardActivity activity;
    private boolean cardMismatch;
    private boolean loadFailed;
    private boolean cardRead;

    ChargeVerifyTask(LoadSwiperCardActivity activity) {
        this.cardMismatch = false;
        this.loadFailed = false;
        this.cardRead = false;
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object... unused) {
        final int cardStatus = this.activity.nfcReader.getLoadState();
        // state 0: the load command was never sent to the card
        if(cardStatus == 0) {
            this.loadFailed = true;
            return "未向卡发送充值命令，充值失败";
        }

        final String balanceStr;
        try {
            balanceStr = this.activity.nfcReader.readBalance();
            final String cardNo = this.activity.nfcReader.readCardNumber();
            // Case-insensitive match against the number read before the load; a different card
            // returns before any balance comparison.
            if(cardNo.equalsIgnoreCase(this.activity.cardInfo.getCardNo())) {
                this.cardRead = true;
            } else {
                this.cardMismatch = true;
                return "卡片有误，不是同一张卡";
            }
        } catch(Exception e) {
            // If the card reports load state 2 but the balance read throws, loadFailed stays
            // false, so no reversal starts and the user is asked to swipe again.
            if(cardStatus == 2) {
                this.loadFailed = false;
                return "读取充值后电子现金金额失败，充值应该是成功";
            }

            this.loadFailed = false;
            return "读取充值后电子现金金额失败,不确定是否充值成功";
        }

        // Integer.valueOf throws on non-numeric text, and these parses sit outside the try block.
        final Integer newBalance = Integer.valueOf(balanceStr);
        final Integer oldBalance = Integer.valueOf(this.activity.cardInfo.getBalance());
        final Integer amount = Integer.valueOf(this.activity.amountText);
        this.activity.cardInfo.setBalance(balanceStr);
        // An unchanged balance counts as a failed load and leads to startReverse in onPostExecute.
        if(newBalance.intValue() == oldBalance.intValue()) {
            this.loadFailed = true;
            return "充值失败";
        }

        // Example: old 1000 plus amount 500 equals new 1500. Any other changed balance also leaves
        // loadFailed false and cardRead true, so both cases end in showLoadResult(0).
        if(oldBalance.intValue() + amount == newBalance.intValue()) {
            this.loadFailed = false;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Object message) {
        super.onPostExecute(message);
        if(this.loadFailed) {
            this.activity.startReverse();
        } else {
            if(this.cardRead) {
                this.activity.showLoadResult(0);
            } else {
                this.activity.showToast("读卡失败，请使用同一张银行卡重新刷卡");
                if(this.cardMismatch) {
                    this.activity.tipsText.setText("请使用同一张银行卡重新刷卡");
                } else {
                    this.activity.tipsText.setText("请使用同一张银行卡重新刷卡");
                }

                // Sends codes 100 and 201 to stateHandler and sets cardReadEnabled again, so the
                // next swipe is read.
                this.activity.stateHandler.sendEmptyMessage(100);
                this.activity.stateHandler.sendEmptyMessage(201);
                this.activity.cardReadEnabled = true;
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.cardMismatch = false;
        this.loadFailed = false;
        this.cardRead = false;
    }
}
