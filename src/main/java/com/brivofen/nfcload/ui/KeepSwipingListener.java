/*
 * Dismisses the dialog and sets cardReadEnabled to true so card reading resumes;
 * KeepSwipingCancelListener does the same when the dialog is cancelled instead.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

/**
 * 放弃充值对话框的左按钮"取消"：不放弃，继续等待刷卡
 */
class KeepSwipingListener implements DialogInterface.OnClickListener {
    final LoadSwiperCardActivity activity;

    KeepSwipingListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
        this.activity.cardReadEnabled = true;
    }
}
