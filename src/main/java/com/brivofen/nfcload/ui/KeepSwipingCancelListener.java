/*
 * Setting cardReadEnabled back to true lets the next card tap be read again; the effect is the
 * same as pressing the left button handled by KeepSwipingListener.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

/**
 * 放弃充值对话框被返回键取消：继续等待刷卡
 */
class KeepSwipingCancelListener implements DialogInterface.OnCancelListener {
    final LoadSwiperCardActivity activity;

    KeepSwipingCancelListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.dismissDialog();
        this.activity.cardReadEnabled = true;
    }
}
