/*
 * Card-reading screen between PayStartActivity and PayMentActivity. It shows the order from the
 * PAYPARAM_KEY JSON and turns on NFC foreground dispatch while resumed. When a tag is discovered
 * it connects, then on a background thread selects the card application, reads the card number and
 * requests an ARQC for the order amount. The BankCardInfo and order JSON go to PayMentActivity,
 * whose result is forwarded unchanged, and cardReadEnabled lets only one read run at a time.
 */
package com.brivofen.nfc.ui;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.brivofen.nfc.config.ResourceHelper;
import com.brivofen.nfc.model.BankCardInfo;
import com.brivofen.nfc.util.FormatUtils;
import com.brivofen.nfcload.card.NfcManager;
import com.brivofen.nfcload.card.NfcReader;
import com.brivofen.nfcload.card.emv.EmvTagReader;
import com.brivofen.nfcload.util.ActivityLauncher;

import java.io.IOException;

import org.json.JSONObject;

/**
 * 刷卡Activity：显示订单，读取银行卡号、磁道数据并生成消费请求(ARQC)，然后拉起PayMentActivity输入密码
 */
public class PosActivity extends BaseActivity {
    /** 交易类型(9C)：消费 */
    private static final String PURCHASE_TYPE = "00";

    private JSONObject payParams;
    private TextView tipsText;
    private NfcManager nfcManager;
    /** 是否允许读卡，防止重复读卡 */
    private boolean cardReadEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayout(this, "nfc_pay_activity_swiper_card"));
        nfcManager = NfcManager.getInstance();
        nfcManager.init(this);
        try {
            // A missing or malformed extra leaves an empty order and turns reading off for good,
            // so the screen shows blanks and a zero amount.
            payParams = new JSONObject(getIntent().getStringExtra("PAYPARAM_KEY"));
        } catch (Exception e) {
            e.printStackTrace();
            payParams = new JSONObject();
            cardReadEnabled = false;
            showToast("非法请求，数据格式异常");
        }

        setupTitleBar("刷卡支付", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnCancel();
            }
        });
        ((TextView) findViewById(ResourceHelper.getId(this, "goodsName"))).setText(payParams.optString("goodsName"));
        ((TextView) findViewById(ResourceHelper.getId(this, "merchantOrder"))).setText(payParams.optString("outOrderId"));
        ((TextView) findViewById(ResourceHelper.getId(this, "amount"))).setText(
                FormatUtils.formatAmount(String.valueOf(payParams.optLong("totalAmount"))) + "元");
        tipsText = (TextView) findViewById(ResourceHelper.getId(this, "swipercard_tips"));
        tipsText.setText("请将银行IC卡置于NFC手机背面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        nfcManager.enableForeground(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        nfcManager.disableForeground(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // A read starts only for tech- or NDEF-discovered intents, and only while no other read is
        // running.
        if (!cardReadEnabled || !(NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))) {
            return;
        }
        // Cleared before connecting, so a second tap during the read is ignored. Only readFailed
        // sets it again, so after a successful read later taps stay ignored.
        cardReadEnabled = false;
        vibrate();
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        try {
            if (tag == null) {
                throw new IOException("no tag");
            }
            nfcManager.connect(tag);
        } catch (IOException e) {
            e.printStackTrace();
            readFailed();
            return;
        }
        tipsText.setText("正在读取银行卡信息，请稍候");
        new AsyncTask<Void, Void, BankCardInfo>() {
            @Override
            protected BankCardInfo doInBackground(Void... params) {
                try {
                    NfcReader reader = NfcReader.create();
                    // resetTransaction resets the card and the load flag before readCardNumber
                    // clears the tag store and reads fresh application data.
                    reader.resetTransaction();
                    String cardNo = reader.readCardNumber();
                    // generateRequest expects a 12-digit amount in fen and the purchase type "00",
                    // and returns the hex IC data that becomes dcData.
                    String dcData = reader.generateRequest(FormatUtils.padLeadingZeros(
                            String.valueOf(payParams.optLong("totalAmount"))), PURCHASE_TYPE);
                    // These values are read from the shared tag store after GENERATE AC, so they
                    // hold what the card's parsed responses contained, or null.
                    return new BankCardInfo(cardNo, EmvTagReader.getTagValue("57"),
                            EmvTagReader.getTagValue("5F34"), EmvTagReader.getTagValue("5F24"), dcData);
                } catch (Exception e) {
                    // Any failure in the card exchange becomes null, which onPostExecute sends to
                    // readFailed so the user can tap again.
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(BankCardInfo cardInfo) {
                if (cardInfo == null) {
                    readFailed();
                    return;
                }
                Intent payIntent = new Intent(PosActivity.this, PayMentActivity.class);
                payIntent.putExtra("BANKCARDINFO_KEY", cardInfo);
                payIntent.putExtra("PAYPARAM_KEY", payParams.toString());
                // Request code 658 is matched in onActivityResult to pass PayMentActivity's result
                // back.
                startActivityForResult(payIntent, 658);
            }
        }.execute();
    }

    private void readFailed() {
        showToast("读卡失败，请重新刷卡");
        tipsText.setText("请重新刷卡");
        cardReadEnabled = true;
    }

    /**
     * The back key and the title bar's back button both end here, with RESULT_CANCELED and result
     * "cancel".
     */
    private void returnCancel() {
        Bundle bundle = new Bundle();
        bundle.putString("result", "cancel");
        ActivityLauncher.finishWithResult(this, Activity.RESULT_CANCELED, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 658) {
            ActivityLauncher.finishWithResult(this, resultCode, data == null ? null : data.getExtras());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 limits this to the first press of a held key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            returnCancel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
