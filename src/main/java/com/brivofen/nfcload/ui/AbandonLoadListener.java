/*
 * Dismisses the dialog first and then calls returnResult with "cancel"; the button index is
 * ignored, so whichever button this is attached to ends the same way.
 */
package com.brivofen.nfcload.ui;

import android.content.DialogInterface;

/**
 * 放弃充值对话框的右按钮"确定"：放弃充值，返回 cancel
 */
class AbandonLoadListener implements DialogInterface.OnClickListener {
    final LoadSwiperCardActivity activity;

    AbandonLoadListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.dismissDialog();
        this.activity.returnResult("cancel");
    }
}
