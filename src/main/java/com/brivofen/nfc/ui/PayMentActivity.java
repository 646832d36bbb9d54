/*
 * Collects a bank card PIN on an in-app keyboard and submits the payment. onCreate reads the
 * serialized card info and the JSON pay parameters from the intent, builds the views, then queries
 * the card-bin endpoint; the bank name, card type and logo are filled in and showLayout is
 * revealed only when that query returns. doPay checks the six-digit PIN, encrypts the PIN and the
 * card fields with the data key, encrypts the whole parameter object again with the packet key,
 * and posts it. On success the activity finishes with RESULT_OK and the server message. Failure
 * dialogs either finish with RESULT_CANCELED or relaunch PosActivity with the same pay parameters
 * and pass its result straight back.
 */
package com.brivofen.nfc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivofen.nfc.config.AppConfig;
import com.brivofen.nfc.config.ResourceHelper;
import com.brivofen.nfc.model.BankCardInfo;
import com.brivofen.nfc.net.HttpClient;
import com.brivofen.nfc.net.RequestCallback;
import com.brivofen.nfc.net.RequestPacket;
import com.brivofen.nfc.response.BankCardResponse;
import com.brivofen.nfc.response.PayResponse;
import com.brivofen.nfcload.ui.widget.ConfirmDialog;
import com.brivofen.nfc.ui.widget.SecureKeyboard;
import com.brivofen.nfc.util.FormatUtils;
import com.brivofen.nfcload.util.LogUtil;
import com.brivofen.nfcload.util.NetworkUtil;
import com.brivofen.nfc.util.PinEncryptor;
import com.brivofen.nfcload.util.ActivityLauncher;
import com.brivofen.nfc.util.TripleDesCipher;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码输入Activity.<BR>
 * 实现密码输入软键盘<BR>
 */
public class PayMentActivity extends BaseActivity {

    private EditText passwordEdit;
    SecureKeyboard keyboard;
    private Button sureButton;
    private String password;
    /**
     * Holds the field text as it is right after setup. doPay rejects a PIN equal to this value, so
     * an untouched field counts as empty.
     */
    private String lastPassword = "";

    private String amountText;
    private TextView cardNumView;
    private TextView amountView;

    TextView bankNameView;
    TextView cardTypeView;

    LinearLayout showLayout;
    ImageView bankLogo;

    /**
     * Dereferences cardInfo and payParams, so it must run after onCreate has set both of them.
     */
    @SuppressLint("NewApi")
    private void initViews() {

        setupTitleBar("密码输入", clickListener);

        showLayout = (LinearLayout) findViewById(ResourceHelper.getId(PayMentActivity.this, "showLayout"));
        // Stays hidden until the card query's success callback makes it visible.
        showLayout.setVisibility(View.INVISIBLE);

        setupServicePhone();
        
        bankLogo = (ImageView) findViewById(ResourceHelper.getId(PayMentActivity.this, "banklogo"));
        bankLogo.setVisibility(View.GONE);

        bankNameView = (TextView) findViewById(ResourceHelper.getId(PayMentActivity.this, "bankName"));

        // 显示卡号
        cardNumView = (TextView) findViewById(ResourceHelper.getId(PayMentActivity.this, "cardNum"));
        // Shows only the first six and last four digits, for example 6225881234567890 becomes
        // "622588 ****** 7890".
        cardNumView.setText(FormatUtils.maskCardNumber(cardInfo.getCardNo()));

        cardTypeView = (TextView) findViewById(ResourceHelper.getId(PayMentActivity.this, "cardType"));

        TextView amountTitle = (TextView) findViewById(ResourceHelper.getId(PayMentActivity.this, "title_amount"));
        amountTitle.setText("金额");
        // 金额
        amountView = (TextView) findViewById(ResourceHelper.getId(PayMentActivity.this, "amount"));
        // totalAmount is read as a whole number of cents; optLong gives 0 when the key is missing.
        // For example, 12345 is shown as 123.45 followed by the currency unit.
        amountText = String.valueOf(payParams.optLong("totalAmount"));
        amountView.setText(FormatUtils.formatAmount(amountText) + "元");

        TextView passwordTitle = (TextView) findViewById(ResourceHelper.getId(PayMentActivity.this, "title_password"));
        passwordTitle.setText("密码");
        // 密码输入框
        passwordEdit = (EditText) this.findViewById(ResourceHelper.getId(PayMentActivity.this, "password"));
        passwordEdit.setHint("请输入银行卡密码");

        // The six-character limit matches the minimum length that doPay checks, so a valid PIN is
        // exactly six characters long.
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        passwordEdit.setFilters(filters);

        // Below SDK 10 the field simply gets no input type. On newer versions the system soft
        // keyboard is hidden and setShowSoftInputOnFocus(false) is invoked by reflection, so
        // focusing the field does not bring up the system keyboard. Any reflection failure is only
        // printed.
        if (android.os.Build.VERSION.SDK_INT < 10) {
            passwordEdit.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(passwordEdit, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // 获得初始化后的输入框内容
        lastPassword = passwordEdit.getText().toString();

        //支付按钮
        sureButton = (Button) findViewById(ResourceHelper.getId(PayMentActivity.this, "sureBtn"));
        sureButton.setText("确定");
        sureButton.setOnClickListener(new View.OnClickListener() {
            /**
             * 事件监听
             */
            @Override
            public void onClick(View view) {
                doPay();
            }
        });

        LinearLayout boardView = (LinearLayout) this.findViewById(ResourceHelper.getId(PayMentActivity.this, "keyBoardWrap"));
        // SecureKeyboard is placed inside keyBoardWrap and bound to passwordEdit; the back
        // handlers below test it with isShowing.
        keyboard = new SecureKeyboard(PayMentActivity.this, boardView, passwordEdit);
        passwordEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                passwordEdit
                        .setInputType(InputType.TYPE_CLASS_TEXT
                                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        keyboard.show();

    }

    /**
     * Shared by the title-bar back icon: the first tap only closes the keyboard if it is showing,
     * and a later tap finishes with "cancel" and result code 24, just as the back key does in
     * onKeyDown.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (keyboard != null && keyboard.isShowing()) {
                keyboard.hide();
            } else {
                returnResult("cancel", 24);
            }
        }
    };

    /**
     * 加载银行卡logo
     * @param context
     * @param logoAddress
     * @param logoView
     */
    final void loadBankLogo(Context context, String logoAddress, ImageView logoView) {
        HttpClient.loadImage(context, logoAddress, new BankLogoCallback(this, logoView, context));
    }

    /**
     * Puts the result string under the "result" key and finishes through ActivityLauncher with the
     * given code.
     */
    private void returnResult(String result, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        ActivityLauncher.finishWithResult(PayMentActivity.this, resultCode, bundle);
    }

    /**
     * Every way out of this dialog, whether the button or a cancel, finishes the activity with
     * RESULT_CANCELED. It is used where no retry is offered.
     */
    final void showErrorDialog(String msg) {
        dismissDialog();
        DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                returnResult("cancel", Activity.RESULT_CANCELED);
            }
        };
        dialog = new ConfirmDialog(PayMentActivity.this, msg, "确定", null,
                dialogListener, null, false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                returnResult("cancel", Activity.RESULT_CANCELED);
            }
        });
        dialog.show();
    }

    /**
     * Both Cancel and dismissing the dialog finish the activity with RESULT_CANCELED. Retry starts
     * PosActivity with the original pay parameters under request code 657, which onActivityResult
     * matches.
     */
    final void showPayFailDialog(String msg) {
        dismissDialog();
        DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                returnResult("cancel", Activity.RESULT_CANCELED);
            }
        };
        DialogInterface.OnClickListener dialogOKListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 交易失败时跳转重新支付
                Intent activityIntent = new Intent(PayMentActivity.this, PosActivity.class);
                activityIntent.putExtra("PAYPARAM_KEY", payParams.toString());
                startActivityForResult(activityIntent, 657);
            }
        };
        dialog = new ConfirmDialog(PayMentActivity.this, msg, "取消支付", "重新支付",
                dialogCancelListener, dialogOKListener, false);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                dialog.dismiss();
                returnResult("cancel", Activity.RESULT_CANCELED);
            }
        });

        dialog.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the retry launch uses this request code. Its result code and extras are passed on
        // unchanged as this activity's own result.
        if (requestCode == 657) {
            ActivityLauncher.finishWithResult(PayMentActivity.this, resultCode, data.getExtras());
        }
    }

    /**
     * Sends only the card number inside the common request built by HttpClient. If building the
     * packet fails, the error dialog is shown, which ends the activity.
     */
    private void queryCardInfo() {
        hideLoading();
        showCancelableLoading("查询卡信息中，请稍候");
        RequestPacket packet = new RequestPacket();
        try {
            JSONObject mainObj = HttpClient.createBaseRequest(PayMentActivity.this);

            JSONObject paramObj = new JSONObject();
            paramObj.put("cardNo", cardInfo.getCardNo());

            mainObj.put("param", paramObj);
            packet.put("PACKET", mainObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
            showErrorDialog("查询卡信息失败");
            return;
        }

        HttpClient.post(PayMentActivity.this, "query/cardBin.do", packet, new BankCardResponse(),
                new RequestCallback() {
                    @Override
                    public void onError(Object object) {
                        hideLoading();
                        showErrorDialog(object.toString());
                    }

                    @Override
                    public void onSuccess(Object object) {
                        // A result of any other type still hides the loading indicator and reveals
                        // the layout, leaving the bank fields blank.
                        if (object instanceof BankCardResponse) {
                            BankCardResponse response = (BankCardResponse) object;
                            bankNameView.setText(response.getBankName());
                            LogUtil.logMessage("bank  cardType" + response.getCardName());
                            cardTypeView.setText(response.getCardName());
                            String logoUrl = response.getLogoUrl();
                            // The logo is loaded asynchronously through BankLogoCallback; bankLogo
                            // was hidden in initViews.
                            loadBankLogo(PayMentActivity.this, logoUrl, bankLogo);
                        }
                        hideLoading();
                        showLayout.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * The checks run in this order: an empty or unchanged field, a PIN shorter than six
     * characters, then no network; each shows a toast and sends nothing. For example, "1234" gets
     * the short-PIN toast, while "123456" with a network connection is submitted.
     */
    final void doPay() {
        password = passwordEdit.getText().toString();
        if (!TextUtils.isEmpty(password) && !password.equals(lastPassword.toString())) {

            if (password.length() < 6) {
                showToast("银行卡密码不足6位");
            } else if (!NetworkUtil.isNetworkAvailable(PayMentActivity.this)) {
                showToast("网络连接不可用");
            } else {

                // Not cancelable, so the user cannot dismiss the indicator while the payment
                // request is in flight.
                showLoading("正在支付，请稍候", false);

                keyboard.hide();

                RequestPacket packet = new RequestPacket();
                try {
                    JSONObject mainObj = HttpClient.createBaseRequest(PayMentActivity.this);

                    JSONObject paramObj = new JSONObject();
                    paramObj.put("merchantCode", payParams.getString("merchantCode"));
                    paramObj.put("orderId", payParams.getString("orderId"));

                    //并填入对应的信息
                    paramObj.put("cardNo", cardInfo.getCardNo());
                    paramObj.put("isDevice", "1");
                    // The PIN is encrypted by PinEncryptor under the data key with a null third
                    // argument; the card fields below use TripleDesCipher with the same key.
                    paramObj.put("pin", PinEncryptor.encrypt(AppConfig.dataKey, password, null));
                    paramObj.put("cardMedium", "1");
                    paramObj.put("memberId", payParams.optString("memberId"));

                    paramObj.put("track1", "");
                    // Each sensitive card field is encrypted separately and sent as upper-case
                    // hex; track1 and track3 are sent as empty strings.
                    paramObj.put("track2", TripleDesCipher.encryptPaddedHex(AppConfig.dataKey, cardInfo.getTrack2()));
                    paramObj.put("track3", "");
                    paramObj.put("icNumber", TripleDesCipher.encryptPaddedHex(AppConfig.dataKey, cardInfo.getIcNumber()));
                    paramObj.put("expire", TripleDesCipher.encryptPaddedHex(AppConfig.dataKey, cardInfo.getExpire()));
                    paramObj.put("dcData", TripleDesCipher.encryptPaddedHex(AppConfig.dataKey, cardInfo.getDcData()));

                    // The complete inner parameter object is serialized and encrypted again under
                    // the packet key. The outer param carries only the merchant code, the token
                    // and this cipher text.
                    String encryptParam = TripleDesCipher.encryptPaddedHex(AppConfig.packetKey,
                            paramObj.toString());
                    JSONObject param = new JSONObject();
                    param.put("merchantCode", payParams.getString("merchantCode"));
                    param.put("token", AppConfig.token);
                    param.put("packChiper", encryptParam);

                    // param is added as a JSON string, not a nested object, so the server receives
                    // it as an escaped string value.
                    mainObj.put("param", param.toString());

                    packet.put("PACKET", mainObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    hideLoading();
                    showErrorDialog("数据格式异常");
                    return;
                }

                HttpClient.post(PayMentActivity.this, "pos/pay.do", packet, new PayResponse(),
                        new RequestCallback() {
                            @Override
                            public void onError(Object object) {
                                // Any request error goes to the retry dialog rather than the plain
                                // error dialog.
                                hideLoading();
                                String msg = object.toString();
                                showPayFailDialog(msg);
                            }

                            @Override
                            public void onSuccess(Object object) {
                                hideLoading();

                                // The cast assumes the success object is always the PayResponse
                                // passed to post.
                                PayResponse response = (PayResponse) object;

                                Bundle bundle = new Bundle();
                                bundle.putString("result", response.getMessage());
                                ActivityLauncher.finishWithResult(PayMentActivity.this, Activity.RESULT_OK, bundle);
                            }
                        });
            }
        } else {
            showToast("银行卡密码为空");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled here; key repeats from a held button fall through
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyboard != null && keyboard.isShowing()) {
                keyboard.hide();
            } else {
                returnResult("cancel", 24);
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 屏蔽 onTouchEvent 的事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    private BankCardInfo cardInfo;

    JSONObject payParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题栏
        int mainLayoutId = ResourceHelper.getLayout(PayMentActivity.this, "nfc_pay_activity_payment");
        setContentView(mainLayoutId);
        if (getIntent() != null) {
            // The card info arrives as a Serializable extra under BANKCARDINFO_KEY; the pay
            // parameters arrive as a JSON string under PAYPARAM_KEY.
            cardInfo = (BankCardInfo) getIntent().getExtras().getSerializable("BANKCARDINFO_KEY");
            try {
                payParams = new JSONObject(getIntent().getStringExtra("PAYPARAM_KEY"));
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning here skips initViews and queryCardInfo, so the error dialog is the
                // only remaining way out of the screen.
                showErrorDialog("非法请求，数据格式异常");
                return;
            }
        }
        initViews();
        queryCardInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (keyboard != null && keyboard.isShowing()) {
            keyboard.hide();
        }
        // Cancels the HttpClient requests that were started with this activity as their context.
        HttpClient.cancelRequests(PayMentActivity.this, true);
    }

}
