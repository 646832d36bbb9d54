/*
 * Handles the token reply when the load flow starts. A code of "00" stores the token and a
 * decrypted working key in AppConfig and sends message 1 to statusListener. Any other code, a
 * decryption error or a network failure shows an error dialog instead.
 */
package com.brivofen.nfcload.ui;

import com.valnovio.wepayplatform.ValnovioCrypto;
import com.brivofen.nfcload.config.AppConfig;
import com.brivofen.nfcload.net.ResponseCallback;
import com.brivofen.nfcload.type.TokenResponse;
import com.brivofen.nfcload.type.PayInfo;
import com.brivofen.nfcload.util.HexCodec;

class LoadStartCallback extends ResponseCallback {
    final LoadStartActivity activity;

    LoadStartCallback(LoadStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(PayInfo response) {
        TokenResponse tokenResponse = (TokenResponse)response;
        if(tokenResponse.code.equals("00")) {
            // TOKEN is stored before the decryption, so it stays set even if the step below
            // throws.
            AppConfig.TOKEN = tokenResponse.token;
            try {
                // The hex workKey is turned into bytes and Triple-DES decrypted with the bytes of
                // PACKET_KEY; message 1 is sent only if this succeeds.
                AppConfig.DES_KEY = ValnovioCrypto.TripleDes_Decrypt(HexCodec.hexToBytes(tokenResponse.workKey), AppConfig.PACKET_KEY.getBytes());
                this.activity.statusListener.sendEmptyMessage(1);
            } catch(Exception e) {
                e.printStackTrace();
                this.activity.showErrorDialog("数据格式异常");
                return;
            }
        } else {
            this.activity.showErrorDialog(tokenResponse.message + "【" + tokenResponse.code + "】");
        }
    }

    @Override
    public void onFailure(Throwable e, String statusCode, String errMsg) {
        this.activity.showErrorDialog("网络连接不可用");
    }
}
