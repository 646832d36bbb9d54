/*
 * Both branches only log the reply on the main thread, so neither a success code nor a failure
 * changes the page or its state.
 */
package com.brivofen.nfcload.ui;

import com.brivofen.nfcload.net.ResponseCallback;
import com.brivofen.nfcload.type.PayInfo;
import com.brivofen.nfcload.util.LogUtil;

/**
 * 写卡结果通知(notice.do)的回调。结果页已经打开，应答只记日志。
 */
class CardDataResponseListener extends ResponseCallback {
    final LoadSwiperCardActivity activity;

    CardDataResponseListener(LoadSwiperCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PayInfo response) {
        LogUtil.logMessage("notice.do " + response.code + " " + response.message);
    }

    @Override
    public void onFailure(Throwable e, String statusCode, String errMsg) {
        // statusCode is the parse error code for a ResponseException and "-1" for any other
        // failure, as NetworkHelper.post reports it.
        LogUtil.logMessage("notice.do " + statusCode + " " + errMsg);
    }
}
