/*
 * Entry screen that the caller launches with a "mode" flag and "parames" JSON. It checks NFC, the
 * order data and the network, then posts verify with a fresh random packet key encrypted by
 * ValnovioCrypto.Public_Encrypt. A successful reply fills AppConfig's data key, packet key and
 * token before PosActivity starts, and PosActivity's result is passed straight back to the caller.
 * Every failure shows a dialog that finishes with "error", and the back key finishes with
 * "cancel".
 */
package com.brivofen.nfc.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.brivofen.nfc.config.AppConfig;
import com.brivofen.nfc.config.ResourceHelper;
import com.brivofen.nfc.net.HttpClient;
import com.brivofen.nfc.net.RequestCallback;
import com.brivofen.nfc.net.RequestPacket;
import com.brivofen.nfc.response.SessionResponse;
import com.brivofen.nfc.util.ByteUtils;
import com.brivofen.nfc.util.TripleDesCipher;
import com.brivofen.nfcload.ui.widget.ConfirmDialog;
import com.brivofen.nfcload.util.ActivityLauncher;
import com.brivofen.nfcload.util.NetworkUtil;
import com.valnovio.wepayplatform.ValnovioCrypto;

import java.security.SecureRandom;

import org.json.JSONObject;

/**
 * 支付启动Activity
 * <p>
 * 关键流程：
 *   调用方拉起(mode, parames) → 检查NFC → 检查参数与网络 → Verify请求(上传公钥加密的报文密钥，取得令牌和数据密钥) → 拉起PosActivity
 */
public class PayStartActivity extends BaseActivity {

    private JSONObject payParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(this, "nfc_pay_activity_pay_start"));
        TextView tip = (TextView) findViewById(ResourceHelper.getId(this, "tv_start_tip"));
        tip.setText("正在启动安全支付\n请稍候");

        // checkStart runs from a task posted 100 ms later rather than inside onCreate, so the
        // layout and tip text are already set when an error dialog appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkStart();
            }
        }, 100L);
    }

    /** 检查NFC、参数和网络，都可用时发送Verify请求 */
    private void checkStart() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            showErrorDialog("手机不支持NFC功能，无法使用");
            return;
        }
        if (!nfcAdapter.isEnabled()) {
            showErrorDialog("手机NFC功能未开启，请先开启");
            return;
        }
        // Missing extras, a missing "parames", bad JSON or an absent outOrderId all throw inside
        // the try and end in the same format-error dialog.
        Bundle extras = getIntent().getExtras();
        try {
            // testMode is set before any request is made, so the verify call and every later post
            // go to the server this flag selects.
            AppConfig.testMode = extras.getBoolean("mode");
            payParams = new JSONObject(extras.getString("parames"));
            // 支付用的订单号就是调用方的订单号
            payParams.put("orderId", payParams.getString("outOrderId"));
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog("非法请求，数据格式异常");
            return;
        }
        // optLong gives 0 for a missing or non-numeric totalAmount, so such orders are rejected
        // along with zero or negative amounts.
        if (payParams.optLong("totalAmount") <= 0L) {
            showErrorDialog("非法请求，数据格式异常");
        } else if (!NetworkUtil.isNetworkAvailable(this)) {
            showErrorDialog("网络连接不可用");
        } else {
            sendVerifyRequest();
        }
    }

    /** 随机生成报文密钥，用公钥加密后上传；应答中的数据密钥用报文密钥加密 */
    private void sendVerifyRequest() {
        // 24 random bytes, the three-key Triple DES length, give a 48-character hex key. The same
        // string later decrypts wk and is kept as AppConfig.packetKey.
        byte[] key = new byte[24];
        new SecureRandom().nextBytes(key);
        final String packetKey = ByteUtils.toHexString(key);
        RequestPacket packet = new RequestPacket();
        try {
            JSONObject mainObj = HttpClient.createBaseRequest(this);
            JSONObject paramObj = new JSONObject();
            // getString throws when merchantCode is missing, which ends in the format-error dialog
            // before anything is sent.
            paramObj.put("merchantCode", payParams.getString("merchantCode"));
            paramObj.put("twk", ValnovioCrypto.Public_Encrypt(packetKey, null));
            mainObj.put("param", paramObj);
            packet.put("PACKET", mainObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog("数据格式异常");
            return;
        }

        HttpClient.post(this, "verify/verify.do", packet, new SessionResponse(), new RequestCallback() {
            @Override
            public void onError(Object object) {
                showErrorDialog(object.toString());
            }

            @Override
            public void onSuccess(Object object) {
                SessionResponse response = (SessionResponse) object;
                try {
                    // If wk cannot be decrypted, nothing is stored and PosActivity is not started,
                    // so AppConfig keeps whatever keys and token it held before.
                    AppConfig.dataKey = TripleDesCipher.decryptHex(packetKey, response.getWorkKey());
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog("数据格式异常");
                    return;
                }
                // PosActivity receives only the order JSON; the keys and token reach later screens
                // through these static fields.
                AppConfig.packetKey = packetKey;
                AppConfig.token = response.getToken();

                Intent posIntent = new Intent(PayStartActivity.this, PosActivity.class);
                posIntent.putExtra("PAYPARAM_KEY", payParams.toString());
                // Request code 656 is matched in onActivityResult to forward PosActivity's result.
                startActivityForResult(posIntent, 656);
            }
        });
    }

    /**
     * Replaces any dialog held in the inherited dialog field. Pressing the button and cancelling
     * both finish with result "error".
     */
    final void showErrorDialog(String message) {
        dismissDialog();
        dialog = new ConfirmDialog(this, message, "确定", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult("error");
            }
        }, null, true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finishWithResult("error");
            }
        });
        dialog.show();
    }

    private void finishWithResult(String result) {
        dismissDialog();
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        // The caller gets RESULT_CANCELED here, with "error" or "cancel" in the result extra.
        ActivityLauncher.finishWithResult(this, Activity.RESULT_CANCELED, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 656) {
            // Passes the result code and extras through unchanged, so the caller sees the outcome
            // of the later screens.
            ActivityLauncher.finishWithResult(this, resultCode, data == null ? null : data.getExtras());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pending requests tied to this context are cancelled before the screen finishes with
            // "cancel".
            HttpClient.cancelRequests(this, true);
            finishWithResult("cancel");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
