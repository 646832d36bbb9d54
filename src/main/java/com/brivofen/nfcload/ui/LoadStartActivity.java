/*
 * Runs the start of an NFC top-up launched by another app. After a short delay it checks the NFC
 * adapter, reads the mode flag and JSON parameters from the launch extras, checks connectivity,
 * then posts a verify request carrying a new session key encrypted with ValnovioCrypto's public
 * key. The card-swiping screen is started for result with request code 500, and its result is
 * handed straight back to the caller. The session key is stored in the static
 * AppConfig.PACKET_KEY, which the reverse request reads later, so verification must happen first.
 * Every failure path ends in the same single error dialog.
 */
package com.brivofen.nfcload.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnovio.wepayplatform.ValnovioCrypto;
import com.brivofen.nfcload.config.AppConfig;
import com.brivofen.nfcload.config.ModeConfig;
import com.brivofen.nfcload.config.ResourceHelper;
import com.brivofen.nfcload.net.NetworkHelper;
import com.brivofen.nfcload.net.RequestPacket;
import com.brivofen.nfcload.cache.CacheStore;
import com.brivofen.nfcload.card.NfcManager;
import com.brivofen.nfcload.response.StatusResponseParser;
import com.brivofen.nfcload.response.TokenResponseParser;
import com.brivofen.nfcload.ui.widget.ConfirmDialog;
import com.brivofen.nfcload.util.ActivityLauncher;
import com.brivofen.nfcload.util.FormatUtil;
import com.brivofen.nfcload.util.HexCodec;
import com.brivofen.nfcload.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值启动Activity
 * <p>
 * 关键流程：
 *   SDK调用 → 检查NFC → 检查参数与网络 → Verify请求(上传TWK) → 拉起LoadSwiperCardActivity
 */
public class LoadStartActivity extends BaseActivity {

    private Intent launchIntent = null;
    private Bundle launchExtras = null;
    private JSONObject requestParams;
    /**
     * Defaults to true until parseLaunchParams reads the "mode" extra; the same flag drives both
     * ModeConfig and the ValnovioCrypto mode.
     */
    private boolean testMode = true;
    CacheStore cacheStore;
    StatusListener statusListener;
    /**
     * Reset to false on every initData and set to true only in finishWithResult, so it shows
     * whether this screen has already returned a result.
     */
    boolean finished = false;

    // === 撤销相关 ===
    String[] encryptedPackets;          // 交易包加密字符串数组
    /**
     * sendReverseRequest reads encryptedPackets at the index it is given, so that index must stay
     * below the array length.
     */
    int packetIndex = 0;
    int packetCount = 0;

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId(this,
                "nfc_load_activity_pay_start"));

        launchIntent = getIntent();
        cacheStore = new CacheStore(this);
        statusListener = new StatusListener(this);

        // Cleared here, before any checks run, so a recreated activity does not keep a finished
        // state from an earlier instance.
        finished = false;

        initViews();
        NfcManager.getInstance().init(this);

        // The checks run from a delayed runnable about 100 ms later rather than inside initData,
        // so the layout set above is shown first.
        new Handler().postDelayed(new StartDelayRunnable(this), 100L);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 500 is the request code used by startSwiperCard, so only the swiping screen's result
            // is forwarded, with its own result code and extras, to whoever launched this
            // activity.
            case 500:
                ActivityLauncher.finishWithResult(this, resultCode, data.getExtras());
        }
    }

    /**
     * Fills the splash layout from resources looked up by name through ResourceHelper. The status
     * tip is given text but hidden.
     */
    private void initViews() {
        LinearLayout layoutStart = (LinearLayout) findViewById(ResourceHelper.getViewId(this,
                "startLayout"));
        layoutStart.setBackgroundColor(getResources()
                .getColor(ResourceHelper.getColorId(this,
                        "nfc_load_start_bg")));

        ImageView startBg = (ImageView) findViewById(ResourceHelper.getViewId(this,
                "iv_logobg"));
        Bitmap logoBg = BitmapFactory.decodeResource(getResources(),
                ResourceHelper.getDrawableId(this, "nfc_load_logo_bg"));
        startBg.setImageBitmap(logoBg);

        ImageView tipsLogo = (ImageView) findViewById(ResourceHelper.getViewId(this,
                "iv_logo"));
        Bitmap logoTips = BitmapFactory.decodeResource(getResources(),
                ResourceHelper.getDrawableId(this, "nfc_load_logo_tips"));
        tipsLogo.setImageBitmap(logoTips);

        TextView tip = (TextView) findViewById(ResourceHelper.getViewId(this,
                "tv_start_tip"));
        tip.setText("正在启动安全支付\n请稍候");
        tip.setVisibility(View.GONE);

        TextView copyright = (TextView) findViewById(ResourceHelper.getViewId(this,
                "tv_copyright"));
        copyright.setText(AppConfig.copyright);
        TextView version = (TextView) findViewById(ResourceHelper.getViewId(this,
                "tv_version"));
        version.setText(AppConfig.version);

        ImageView ivUnionpay = (ImageView) findViewById(ResourceHelper.getViewId(this,
                "iv_unionpay"));
        ivUnionpay.setBackgroundResource(ResourceHelper.getDrawableId(this,
                "nfc_load_ic_unionpay"));
    }

    /**
     * Always reports RESULT_OK, with the outcome carried as the "result" string, for example
     * "cancel" from the back key.
     */
    final void finishWithResult(String result) {
        finished = true;

        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        ActivityLauncher.finishWithResult(this, RESULT_OK, bundle);
    }

    final void checkNfcAvailable() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        // getDefaultAdapter returns null on devices without NFC hardware, which is a different
        // case from NFC that exists but is switched off.
        if (nfcAdapter == null) {
            showErrorDialog("手机不支持NFC功能，无法使用");
        } else if (!nfcAdapter.isEnabled()) {
            showErrorDialog("手机NFC功能未开启，请先开启");
        } else {
            parseLaunchParams();
        }
    }

    final void showErrorDialog(String message) {
        // Any open dialog is dismissed first, so repeated errors replace one another instead of
        // stacking.
        dismissDialog();

        LoadStartErrorDialogListener confirmListener = new LoadStartErrorDialogListener(this);

        this.dialog = new ConfirmDialog(this, message, "确定", null,
                confirmListener, null, true);
        this.dialog.setOnCancelListener(new LoadStartErrorCancelListener(this));
        this.dialog.show();
    }

    /** 解析外部传入参数 */
    private void parseLaunchParams() {
        if (launchIntent != null) {
            launchExtras = launchIntent.getExtras();
            // Both "mode" and "parames" must be present. The key is spelled "parames" as the
            // caller sends it, so changing it breaks existing callers.
            if ((launchExtras != null)
                    && (launchExtras.containsKey("mode"))
                    && (launchExtras.containsKey("parames"))) {
                testMode = launchExtras.getBoolean("mode");
                ModeConfig.setTestMode(testMode);
                ValnovioCrypto.Mode(testMode ? 1 : 0);
                try {
                    requestParams = new JSONObject(launchExtras.getString("parames"));

                    // optLong returns 0 when totalAmount is missing or not a number, so a missing
                    // amount falls into the <= 0 branch and gets the same format error as an
                    // amount of 0 or -5.
                    long totalAmount = requestParams.optLong("totalAmount");
                    if ((!FormatUtil.isNumeric(String.valueOf(totalAmount))) || (totalAmount <= 0L)) {
                        showErrorDialog("非法请求，数据格式异常");
                    } else {
                        checkNetworkThenVerify();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showErrorDialog("非法请求，数据格式异常");
                }
            } else {
                showErrorDialog("非法请求，数据格式异常");
            }
        } else {
            showErrorDialog("非法请求，数据格式异常");
        }
    }

    private void checkNetworkThenVerify() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showErrorDialog("网络连接不可用");
        } else {
            sendVerifyRequest();
        }
    }

    /** 发送Verify请求，上传用公钥加密的会话密钥 */
    private void sendVerifyRequest() {
        RequestPacket verifyPacket = new RequestPacket();
        try {
            JSONObject baseParams = com.brivofen.nfcload.net.NetworkHelper
                    .baseParams(this);
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("merchantCode", requestParams.getString("merchantCode"));

            // The plain session key goes into the static PACKET_KEY before it is encrypted,
            // because sendReverseRequest later uses PACKET_KEY.getBytes() as its 3DES key for
            // packChiper.
            String twk = HexCodec.randomKey(16);
            com.brivofen.nfcload.config.AppConfig.PACKET_KEY = twk;
            String encryptedTwk = ValnovioCrypto.Public_Encrypt(twk, null);
            paramsObj.put("twk", encryptedTwk);

            // Here "param" is nested as a JSON object, whereas the reverse request puts it in as a
            // string made from paramObj.
            baseParams.put("param", paramsObj);
            verifyPacket.add("PACKET", baseParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing is posted once building the packet fails, because of the return that
            // follows.
            showErrorDialog("数据格式异常");
            return;
        }

        com.brivofen.nfcload.net.NetworkHelper.post(this, "verify/verify.do",
                verifyPacket, new TokenResponseParser(),
                new LoadStartCallback(this));
    }

    final void startSwiperCard() {
        Intent swiperIntent = new Intent(this, LoadSwiperCardActivity.class);
        Bundle bundle = new Bundle();
        // Passes the validated launch parameters on unchanged as JSON text; its result returns
        // through onActivityResult under code 500.
        bundle.putString("PAYPARAM_KEY", requestParams.toString());
        swiperIntent.putExtras(bundle);
        startActivityForResult(swiperIntent, 500);
    }

    /** 发送充值撤销请求 */
    void sendReverseRequest(int index) {
        try {
            // Each stored packet is first turned into JSON text through ValnovioCrypto.Des. A bad
            // index, a failed decrypt or a missing field all end in the catch blocks below.
            String jsonStr = ValnovioCrypto.Des(
                    this.encryptedPackets[index].getBytes(), null, 0);
            JSONObject packet = new JSONObject(jsonStr);
            String merchantCode = packet.getString("merchantCode");
            String outOrderId = packet.getString("outOrderId");
            String cardNo = packet.getString("cardNo");
            String icNumber = packet.getString("icNumber");
            String dcData = packet.getString("dcData");

            // 3DES加密各字段(master_key)
            com.brivofen.nfcload.net.RequestPacket requestPacket =
                    new com.brivofen.nfcload.net.RequestPacket();
            JSONObject baseParams = com.brivofen.nfcload.net.NetworkHelper
                    .baseParams(getApplicationContext());

            JSONObject chiper = new JSONObject();
            chiper.put("merchantCode", merchantCode);
            // outOrderId, icNumber and dcData are each 3DES-encrypted with DES_KEY decoded from
            // hex. merchantCode and cardNo stay in plain text inside this inner object.
            chiper.put("outOrderId", ValnovioCrypto.TripleDes_Encrypt(outOrderId.getBytes(),
                    com.brivofen.nfcload.util.HexCodec.toBytes(
                            com.brivofen.nfcload.config.AppConfig.DES_KEY)));
            chiper.put("cardNo", cardNo);
            chiper.put("icNumber", ValnovioCrypto.TripleDes_Encrypt(icNumber.getBytes(),
                    com.brivofen.nfcload.util.HexCodec.toBytes(
                            com.brivofen.nfcload.config.AppConfig.DES_KEY)));
            chiper.put("dcData", ValnovioCrypto.TripleDes_Encrypt(dcData.getBytes(),
                    com.brivofen.nfcload.util.HexCodec.toBytes(
                            com.brivofen.nfcload.config.AppConfig.DES_KEY)));

            // The whole inner object is encrypted a second time with the session key, so the
            // verify step must have set PACKET_KEY in this process first.
            String packChiper = ValnovioCrypto.TripleDes_Encrypt(
                    chiper.toString().getBytes(),
                    com.brivofen.nfcload.config.AppConfig.PACKET_KEY.getBytes());
            JSONObject paramObj = new JSONObject();
            paramObj.put("merchantCode", merchantCode);
            // TOKEN is read from the static AppConfig, not from the packet, so it must already be
            // set when this runs.
            paramObj.put("token", com.brivofen.nfcload.config.AppConfig.TOKEN);
            paramObj.put("packChiper", packChiper);
            baseParams.put("param", paramObj.toString());

            requestPacket.add("PACKET", baseParams.toString());
            com.brivofen.nfcload.net.NetworkHelper.post(this, "load/reverse.do",
                    requestPacket, new StatusResponseParser(),
                    new LoadStartStatusCallback(LoadStartActivity.this));
        } catch (JSONException e) {
            e.printStackTrace();
            showErrorDialog("数据格式异常");
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog("数据格式异常");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key resets the network session before reporting "cancel", and returning
            // true consumes the key press. All other keys get the default handling.
            NetworkHelper.resetSession(this, true);
            finishWithResult("cancel");
        } else {
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }
}
