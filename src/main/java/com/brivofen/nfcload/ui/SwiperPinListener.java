/*
 * Reacts to PIN length changes from the keyboard. A length of 0, or anything under 6, only shows a
 * prompt; a length of 6 or more submits the recharge.
 */
package com.brivofen.nfcload.ui;

import com.brivofen.nfcload.ui.widget.PinLengthListener;

class SwiperPinListener implements PinLengthListener {
    final LoadSwiperCardActivity activity;

    SwiperPinListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPinLengthChanged(int length) {
        if(length == 0) {
            this.activity.showToast("请输入银行卡密码");
        } else if(length < 6) {
            this.activity.showToast("请输入6位银行卡密码");
        } else {
            // submitRecharge runs first, so keyBoard is hidden only after that call returns.
            this.activity.submitRecharge();
            this.activity.keyBoard.hide();
        }
    }
}
