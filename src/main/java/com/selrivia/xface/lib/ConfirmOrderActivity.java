/*
 * Shows an order for confirmation, lets the user apply vouchers to it, then creates the order on
 * the server and hands payment to the KKF or UnionPay plugin. onCreate reads the amount, type and
 * user from the Intent extras and, if a coupon type is given, starts GetCounponTask, which fills
 * coupons and sets the cap maxCanUse. The +/- buttons and typed input both end in formatInput
 * through the text watcher, which clamps the count and calls updateAmount. The pay button picks a
 * pay way when money is still due, runs CreateOrderTask, and that task starts the plugin whose
 * answer arrives in onActivityResult.
 */
package com.selrivia.xface.lib;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.MAsyncTask;
import com.selrivia.smartya.R;
import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.Coupon;
import com.selrivia.smartya.content.CouponItem;
import com.selrivia.smartya.content.Order;
import com.selrivia.smartya.mainscreen.MyProgressDialog;
import com.selrivia.smartya.network.NetWorking;
import com.selrivia.smartya.util.Utility;
import com.selrivia.smartya.view.MyScrollView;
import com.selrivia.smartya.view.PaywayAlertDialog;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.brivofen.nfc.ui.PayStartActivity;
import com.brivofen.nfcstd.BrivoFen;

import java.util.ArrayList;

import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Result codes passed to setResult, so the calling activity learns how this screen ended.
     */
    public static final int RESULT_PAYSUCCESS = 1;
    public static final int RESULT_PAYFAILED = 2;
    public static final int RESULT_USERCANCEL = 3;

    /**
     * Names of the Intent extras that onCreate reads.
     */
    public static final String KEY_TRANSNAME = "transName";
    public static final String KEY_AMOUNT = "amount";
    public static final String KEY_USERNUM = "userNum";
    public static final String KEY_USERNAME = "userName";
    public static final String KEY_COUNPONTYPE = "couponType";
    public static final String KEY_TYPE = "type";

    /**
     * Values held by mPayType; they choose the order call in CreateOrderTask and the plugin
     * started after it.
     */
    private static final int PAY_TPEY_UNIONPAY = 0;
    private static final int PAY_TPEY_KKF = 1;

    /**
     * For this type the user number comes from the int extra "id" and no user name is read.
     */
    public static final int TYPE_MOVIE_TICKET = 7;

    /**
     * Mode strings handed to UPPayAssistEx.startPayByJAR; the choice depends on the configured
     * server URL.
     */
    private static final String PAY_OFFICE_MODE = "00";
    private static final String PAY_TEST_MODE = "01";

    /**
     * Outcomes compared with the strings the payment plugins return in onActivityResult.
     */
    public static final String PAY_RESULT_SUCCESS = "success";
    public static final String PAY_RESULT_FAILE = "faile";
    public static final String PAY_RESULT_CANCEL = "cancel";

    private static final int KKF_PLUGIN_REQUEST_CODE = 101;
    private static final int UPPAY_PLUGIN_REQUEST_CODE = 100;

    /**
     * Static, so shared by all instances; GetCounponTask rewrites it with the computed cap only
     * when the cap comes from the order amount.
     */
    private static String MESSAGE_TOOMUCH_COUNPON = "";

    private static final String MESSAGE_NOTENOUGH_COUNPON = "亲，你的代金券不够咯！~";
    public static final String KEY_PAY_RESULT = "pay_result";

    int counponType;
    /**
     * Both default to -1 when the extras are absent and are passed unchanged to either
     * order-creation call.
     */
    private int months;
    private int perMoney;
    int currentCouponNum = 0;
    private Toast mToast;
    private ArrayList<Coupon> coupons = new ArrayList<Coupon>();
    private Order order = new Order();
    /**
     * Most vouchers this order may take; stays 0 until GetCounponTask succeeds, so the increase
     * button then only shows a toast.
     */
    private int maxCanUse;
    private int totalAmount;
    /**
     * Amount still owed after vouchers, never below 0; when it is 0 no pay way is asked and no
     * plugin is started.
     */
    private int toPayAmount;
    /**
     * True when the cap comes from the order amount, false when it comes from the unused voucher
     * count; picks which toast is shown at the cap.
     */
    private boolean isEnouphCoupn = false;
    private EditText txtCouponNum;
    private TextView txtCouponName;
    private TextView txtUnuseCouponNum;
    private TextView txtUsedCouponNum;
    private TextView txtCouponTime;
    private TextView txtToPayAmount;
    private LinearLayout couponLayout;
    private CouponItem useCoupon;

    /**
     * Set by CreateOrderTask from whichever order call ran, and sent to PayResultActivity.
     */
    private String mOrderId = "";
    private PaywayAlertDialog mPaywayDialog = null;
    /**
     * Defaults to KKF, so a zero-amount order created without the dialog keeps this value;
     * CreateOrderTask still uses createOrder then, since its KKF branch also needs toPayAmount >
     * 0.
     */
    private int mPayType = PAY_TPEY_KKF;

    /**
     * Progress dialog shared by both tasks; each shows it in onPreExecute and dismisses it first
     * in onPostExecute.
     */
    private Dialog pd;
    private int type;
    private String userNum;
    private String userName;
    private JSONObject mKKForder;

    /**
     * 150 dp converted to pixels, the offset the scroll view jumps to on a rapid size decrease.
     */
    private int scrollHeight;
    private MyScrollView sv;

    /**
     * Reads the extras, binds the views and listeners, and starts the coupon fetch only when a
     * positive coupon type was supplied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirm);
        couponLayout = (LinearLayout) findViewById(R.id.coupon_layout);
        couponLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String transName = bundle.getString(KEY_TRANSNAME);

        type = bundle.getInt(KEY_TYPE);
        // Missing int extras read as 0, so an absent amount gives a zero total and toPayAmount.
        totalAmount = bundle.getInt(KEY_AMOUNT);
        toPayAmount = totalAmount;
        boolean isGetCoupon = false;
        // The coupon type counts only when the key is present; together with the > 0 test below it
        // decides whether GetCounponTask runs.
        if(bundle.containsKey(KEY_COUNPONTYPE)){
            counponType = bundle.getInt(KEY_COUNPONTYPE);
            isGetCoupon = true;
        }
        months = bundle.getInt("months", -1);
        perMoney = bundle.getInt("amountPerMonth",-1);

        if (type != TYPE_MOVIE_TICKET) {
            userNum = bundle.getString(KEY_USERNUM);
            userName = bundle.getString(KEY_USERNAME);
        } else {
            userNum = "" + bundle.getInt("id");
        }

        TextView txtTransName = (TextView) findViewById(R.id.transName_text);
        txtTransName.setText(transName);
        TextView txtAmount = (TextView) findViewById(R.id.amount_text);
        String showMoney = Utility.formatMoney2("" + totalAmount);
        txtAmount.setText(showMoney + "元");
        txtToPayAmount = (TextView) findViewById(R.id.topayamount_text);
        txtToPayAmount.setText(showMoney);
        txtCouponNum = (EditText) findViewById(R.id.couponNum_text);
        // The text is set before the watcher is attached, so this "0" does not run formatInput,
        // which would call updateAmount and read coupons before they load.
        txtCouponNum.setText("" + currentCouponNum);
        txtCouponNum.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                formatInput(txtCouponNum);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        txtCouponName = (TextView) findViewById(R.id.couponName_text);
        txtUnuseCouponNum = (TextView) findViewById(R.id.coupon_num);
        txtUsedCouponNum = (TextView) findViewById(R.id.coupon_used_num);
        txtCouponTime = (TextView) findViewById(R.id.coupon_time);

        TextView back = (TextView) findViewById(R.id.order_confirm_text);
        back.setOnClickListener(this);
        ImageButton decrease = (ImageButton) findViewById(R.id.coupon_decrease_btn);
        decrease.setOnClickListener(this);
        ImageButton increase = (ImageButton) findViewById(R.id.coupon_increase_btn);
        increase.setOnClickListener(this);

        RelativeLayout topay = (RelativeLayout) findViewById(R.id.topay_btn);
        topay.setOnClickListener(this);
        // Without a fetch the coupon section stays hidden and maxCanUse stays 0.
        if(isGetCoupon && counponType > 0){
            new GetCounponTask().execute();
        }
        this.scrollHeight = Utility.dp2px(this, 150);
        sv = (MyScrollView) findViewById(R.id.sv_confirm);
        sv.setOnSizeChangedListener(new MyScrollView.OnSizeChangedListener() {
			
			@Override
			public void onSizeDiminishSlow() {
			}
			
			@Override
			public void onSizeDiminishRapid() {
				// Scrolls the content down by scrollHeight when the view reports a rapid shrink.
				sv.smoothScrollTo(0, scrollHeight);
			}
		});
    }

    /**
     * Normalises the voucher count typed in edit and syncs currentCouponNum and the due amount.
     * Each setText here fires the watcher again, so this method re-enters itself; the nested call
     * ends because "0" alone and an in-range number cause no further setText. Example with
     * maxCanUse 3: typing "12" shows a toast, trims to "1", the nested call sets the count to 1,
     * and the outer call then reads "1" as well.
     */
    protected void formatInput(EditText edit) {
        String content = edit.getText().toString();
        String newContent = "" + content;
        
        // Empty input becomes "0"; the nested call made by setText sets the count and amount.
        if(TextUtils.isEmpty(content)){
        	currentCouponNum = 0;
        	edit.setText(""+currentCouponNum);
            updateAmount();
        } else {
			// 判断第一个是不是 0
			if (content.charAt(0) == '0') {
				// A leading zero is dropped, e.g. "05" becomes "5", and the cursor goes back to
				// the end because setText moves it.
				if (content.length() > 1) {
					newContent = content.substring(1);
					edit.setText(newContent);
					CharSequence text = edit.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}
				} else {
					CharSequence text = edit.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());
					}

				}
			} else {
				if (content.length() > 0) {
					// Over the cap, the last typed digit is removed and the toast explains why:
					// the cap message when vouchers are plentiful, otherwise the not-enough
					// message.
					int num = Integer.valueOf(content);
					if (num > maxCanUse) {
						if (this.isEnouphCoupn) {
							showToast(MESSAGE_TOOMUCH_COUNPON);
						} else {
							showToast(MESSAGE_NOTENOUGH_COUNPON);
						}
						newContent = content.substring(0, content.length() - 1);
					}

					if (!newContent.equals(content)) {
						edit.setText(newContent);
					}
					CharSequence text = edit.getText();
					if (text instanceof Spannable) {
						Spannable spanText = (Spannable) text;
						Selection.setSelection(spanText, text.length());

					}
				}
			}
			// Re-read because the nested formatInput runs triggered by setText may already have
			// changed the text.
			newContent = edit.getText().toString();
			if (TextUtils.isEmpty(newContent)) {
				currentCouponNum = 0;
				edit.setText("" + counponType);
			} else {
	        	currentCouponNum = Integer.valueOf(newContent);
			}
            updateAmount();
        }  
	}

    /**
     * Decrease and increase only change currentCouponNum and the text; the watcher then runs
     * formatInput, which recomputes the amount.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_confirm_text:
                back(RESULT_USERCANCEL);
                break;
            case R.id.coupon_decrease_btn:
                if (currentCouponNum > 0) {
                    currentCouponNum--;
                    txtCouponNum.setText("" + currentCouponNum);
                }
                break;
            case R.id.coupon_increase_btn:
                // At the cap the count is left unchanged; the toast chosen by isEnouphCoupn says
                // why.
                if (currentCouponNum >= maxCanUse) {
                    if (this.isEnouphCoupn) {
                        showToast(MESSAGE_TOOMUCH_COUNPON);
                    } else {
                        showToast(MESSAGE_NOTENOUGH_COUNPON);
                    }
                } else {
                    currentCouponNum++;
                    txtCouponNum.setText("" + currentCouponNum);
                }
                break;

            case R.id.topay_btn:
                // With money still due the user first picks a pay way in the dialog; when vouchers
                // cover everything the order is created at once.
                if (toPayAmount > 0) {
                    showPaywayDialog();
                    return;
                }
                new CreateOrderTask().execute();
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses and forgets the current dialog so that only one is ever open.
     */
    private void stopPaywayDialog() {
        if (null != mPaywayDialog) {
            mPaywayDialog.dismiss();
            mPaywayDialog = null;
        }
    }

    private void showPaywayDialog() {
        stopPaywayDialog();
        mPaywayDialog = new PaywayAlertDialog(this);
        // Both choices record the pay type, close the dialog and create the order; mPayType must
        // be set before the task reads it.
        mPaywayDialog.setKKL(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayType = PAY_TPEY_KKF;
                stopPaywayDialog();
                new CreateOrderTask().execute();
            }
        });
        mPaywayDialog.setUnionpay(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPayType = PAY_TPEY_UNIONPAY;
                stopPaywayDialog();
                new CreateOrderTask().execute();
            }
        });
        mPaywayDialog.show();
    }

    /**
     * Needs coupons to hold a Coupon with at least one CouponItem, whose unit value is used.
     * Example: total 1000, 2 vouchers of 300 gives 400; 4 vouchers would give -200, shown as 0.
     */
    private void updateAmount() {
        toPayAmount = this.totalAmount
                - this.currentCouponNum
                * this.coupons.get(0).getCouponItems().get(0).getAmount();

        if (toPayAmount < 0) {
            toPayAmount = 0;
        }
        txtToPayAmount.setText(Utility.formatMoney2("" + toPayAmount));
    }

    /**
     * Loads the user's vouchers of counponType into coupons, then works out maxCanUse and
     * isEnouphCoupn from the first item.
     */
    private class GetCounponTask extends
            MAsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            pd = MyProgressDialog.show(ConfirmOrderActivity.this, "请稍候...",
                    true, false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Fills the shared coupons list in the background and returns a status code; only 200
            // is handled.
            return NetWorking.getCoupon(coupons,
                    SmartyaApp.getInstance().getPersonalinfo().getUId(),
                    counponType, true, SmartyaApp.getInstance().getPersonalinfo().getSId());
        }

        @Override
        protected void onPostExecute(Integer result) {
            pd.dismiss();
            super.onPostExecute(result);
            // Returns early when the MAsyncTask flag postExecuteFinished is set or the task was
            // cancelled, leaving the views untouched.
            if (postExecuteFinished) {
                return;
            }
            if (isCancelled()) {
                return;
            }
            switch (result) {
                case 200:
                    if (coupons != null && coupons.size() > 0) {
                        Coupon coupon = coupons.get(0);
                        ArrayList<CouponItem> couponItems = coupon
                                .getCouponItems();
                        if (couponItems != null && couponItems.size() > 0) {
                            CouponItem couponItem = couponItems.get(0);
                            // The section becomes visible only if at least one voucher is unused;
                            // otherwise maxCanUse stays 0.
                            if (couponItem.getUnusedNum() > 0) {
                                couponLayout.setVisibility(View.VISIBLE);
                                txtCouponName.setText(coupon.getName());
                                txtUnuseCouponNum.setText(String
                                        .valueOf(couponItem.getUnusedNum()));
                                txtUsedCouponNum.setText(String
                                        .valueOf(couponItem.getUsedNum()));
                                String endTime = couponItem.getEndTime();
                                if (endTime == null) {
                                    endTime = "-";
                                }
                                // An 8-character end time gets dashes after the 4th and 6th
                                // characters, e.g. "abcdefgh" becomes "abcd-ef-gh"; any other
                                // length is shown unchanged.
                                if(endTime.length()==8){
                                	endTime=endTime.substring(0, 4)+"-"+endTime.substring(4, 6)+"-"+endTime.substring(6);
                                }
                                txtCouponTime
                                        .setText(" 有效期至 " + endTime);
                                // The cap is lowered until at least 100 remains to pay, stopping
                                // at 0. Example: total 1000, voucher 250 gives 4, which leaves 0,
                                // so it drops to 3, leaving 250; with voucher 300 it is 3, leaving
                                // exactly 100, and stays.
                                maxCanUse = totalAmount / couponItem
                                        .getAmount();
                                while ((totalAmount - couponItem.getAmount()
                                        * maxCanUse) < 100 && maxCanUse > 0) {
                                    maxCanUse--;
                                }
                                // With only 2 unused vouchers and a cap of 3 the cap becomes 2 and
                                // the not-enough message applies; otherwise the cap message is
                                // built from the amount-based cap.
                                if (maxCanUse > couponItem.getUnusedNum()) {
                                    maxCanUse = couponItem.getUnusedNum();
                                    isEnouphCoupn = false;
                                } else {
                                    isEnouphCoupn = true;
                                    MESSAGE_TOOMUCH_COUNPON = "亲，本订单最多能够使用"
                                            + maxCanUse + "张代金券哦！~";
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Creates the order on the server for the chosen pay way, then starts that plugin, or goes
     * straight to the result screen when nothing is owed.
     */
    private class CreateOrderTask extends
            MAsyncTask<String, Void, Integer> {

        @Override
        protected void onPreExecute() {
            pd = MyProgressDialog.show(ConfirmOrderActivity.this, "请稍候...",
                    true, false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            int ret = 0;
            // This local voucher item, not the field useCoupon, is what gets sent, and only when
            // at least one voucher is applied.
            CouponItem useCoupon = null;
            if (currentCouponNum > 0) {
                useCoupon = coupons.get(0).getCouponItems().get(0);
            }

            // KKF orders are built into mKKForder, whose JSON is later passed to the plugin; every
            // other case, including a zero amount, uses createOrder and fills order.
            if (toPayAmount > 0 && PAY_TPEY_KKF == mPayType) {
                mKKForder = new JSONObject();
                ret = NetWorking.createKKFOrder(mKKForder, type, SmartyaApp
                        .getInstance().getPersonalinfo().getUId(), userNum,
                        totalAmount, toPayAmount, useCoupon,
                        currentCouponNum, SmartyaApp.getInstance()
                                .getPersonalinfo().getSId(),months,perMoney);
                mOrderId = mKKForder.optString("outOrderId");
            } else {
                ret = NetWorking.createOrder(order, type, SmartyaApp
                                .getInstance().getPersonalinfo().getUId(), userNum,
                        userName, totalAmount, toPayAmount, useCoupon,
                        currentCouponNum, SmartyaApp.getInstance()
                                .getPersonalinfo().getSId(),months,perMoney);
                mOrderId = order.getId();
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            pd.dismiss();
            super.onPostExecute(result);
            if (postExecuteFinished) {
                return;
            }
            if (isCancelled()) {
                return;
            }
            switch (result) {
                // 99 is reported as a signature error, 200 proceeds to payment, and any other code
                // is a generic failure.
                case 99:
                    showToast("创建订单失败（签名不正确）！");
                    break;
                case 200:
                    if (toPayAmount > 0) {
                        //启动快刷付
                        if (PAY_TPEY_KKF == mPayType) {
                            BrivoFen.genWepayPayRequestJar(ConfirmOrderActivity.this,
                                    PayStartActivity.class, mKKForder
                                    .toString(), true);
                        } else {//启动银联付
                            // A server URL containing "i-yaan" selects PAY_OFFICE_MODE; anything
                            // else selects PAY_TEST_MODE.
                            if (SmartyaApp.getInstance()
                                    .getSysConfig()
                                    .getSmartyaServer().url.contains("i-yaan")) {
                                UPPayAssistEx.startPayByJAR(
                                        ConfirmOrderActivity.this,
                                        PayActivity.class, null, null,
                                        order.getId(), PAY_OFFICE_MODE);
                            } else {
                                UPPayAssistEx.startPayByJAR(
                                        ConfirmOrderActivity.this,
                                        PayActivity.class, null, null,
                                        order.getId(), PAY_TEST_MODE);
                            }
                        }
                    } else {
                        // Vouchers covered the whole amount, so the success result screen opens
                        // without any plugin.
                        toPayResult(true);
                    }
                    break;
                default:
                    showToast("创建订单失败！");
                    break;
            }
        }

    }

    /**
     * Reuses one Toast, so a new message replaces the one on screen instead of queueing behind it.
     */
    private void showToast(CharSequence message) {
        if (mToast == null) {
            mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            mToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            mToast.setText(message);
        }
        mToast.show();
    }

    /**
     * Opens PayResultActivity with the success flag, order id and total, then closes this screen
     * with the matching result code.
     */
    private void toPayResult(boolean isSuccess) {
        Bundle resultBundle = new Bundle();
        resultBundle.putBoolean("isSuccess", isSuccess);
        resultBundle.putString("orderId", mOrderId);
        resultBundle.putInt("amount", totalAmount);
        Intent intent = new Intent(ConfirmOrderActivity.this,
                PayResultActivity.class);
        intent.putExtras(resultBundle);
        startActivity(intent);
        if (isSuccess) {
            next(RESULT_PAYSUCCESS);
        } else {
            next(RESULT_PAYFAILED);
        }
    }

    /**
     * Closes with the given code and the exit animation; overridePendingTransition is called right
     * after finish so the transition applies to it.
     */
    private void back(int nGoBackCode) {
        setResult(nGoBackCode);
        finish();
        overridePendingTransition(com.polyvi.xface.R.xml.config, R.anim.out_to_right);
    }

    /**
     * Like back, but with the forward slide animations.
     */
    private void next(int nGoBackCode) {
        setResult(nGoBackCode);
        finish();
        final int enter_anim = R.anim.in_from_right;
        final int exit_anim = R.anim.out_to_left;
        overridePendingTransition(enter_anim, exit_anim);
    }

    /**
     * Only the back key is consumed and handled as a user cancel; other keys return false without
     * calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bHandled = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            back(RESULT_USERCANCEL);
            bHandled = true;
        }
        return bHandled;
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  响应码
     * @param intent      intent
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent is ignored, so the screen stays open with no result set.
        if (intent == null) return;
        //快刷付
        if (BrivoFen.reqCod == requestCode) {
            // A KKF answer matching "success" in any letter case closes with RESULT_PAYSUCCESS;
            // other answers leave the screen open.
            String result = intent.getExtras().getString("result");
            if (result != null && result.equalsIgnoreCase(PAY_RESULT_SUCCESS)) {
                setResult(RESULT_PAYSUCCESS);
                finish();
                overridePendingTransition(com.polyvi.xface.R.xml.config, R.anim.out_to_right);
            }
        } else {
            try {//银联付
                // A UnionPay answer without the pay_result extra is ignored; cancel is also left
                // open, and only exact "success" closes the screen.
                String payResult = intent.getExtras().getString(KEY_PAY_RESULT);
                if (null == payResult) return;
                Log.d("yaan", "unipay payresult " + payResult);
                if (payResult.equals(PAY_RESULT_SUCCESS)) {
                    setResult(RESULT_PAYSUCCESS);
                    finish();
                    overridePendingTransition(com.polyvi.xface.R.xml.config, R.anim.out_to_right);
                } else if (payResult.equals(PAY_RESULT_CANCEL)) {
                }
            } catch (Exception e) {
                // Failures reading the extras, such as a missing extras Bundle, are caught and
                // printed so the screen stays open.
                e.printStackTrace();
            }
        }
    }
}
