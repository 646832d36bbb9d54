/*
 * Shows the outcome of a load: the amount, the card's e-cash balance and the trade time, all taken
 * from the launching intent. initData reads JSON under PAYPARAM_KEY, the state under STATE_KEY and
 * the balance under CASHBALANCE_KEY, then initViews fills the layout from them. If the JSON cannot
 * be parsed, an error dialog is shown and initViews is skipped. Amounts arrive in cents and are
 * shown in yuan through FormatUtil. The back key finishes with result code 25.
 */
package com.brivofen.nfcload.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivofen.nfcload.config.ResourceHelper;
import com.brivofen.nfcload.ui.widget.AdView;
import com.brivofen.nfcload.ui.widget.ConfirmDialog;
import com.brivofen.nfcload.util.ActivityLauncher;
import com.brivofen.nfcload.util.FormatUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadResultActivity extends BaseActivity {

    private JSONObject payParams;
    private TextView amountText;
    private TextView cashBalanceText;
    private String cashBalance;
    private TextView timeText;
    private Button confirmButton;
    private int state;


    // 初始化控件
    private void initViews() {
        this.setTitleOnly("充值结果");
        this.setupServicePhone();
        
        RelativeLayout resultlayout = (RelativeLayout) this
				.findViewById(ResourceHelper.getViewId(this, "resultLayout"));
		resultlayout.setBackgroundColor(this.getResources().getColor(
				ResourceHelper.getColorId(this, "nfc_load_background")));

        TextView logoText = (TextView) this.findViewById(ResourceHelper.getViewId(
                this, "pay_logo"));
        logoText.setCompoundDrawablesWithIntrinsicBounds(this.getResources()
                .getDrawable(ResourceHelper.getDrawableId(this, "nfc_load_success")), null, null,
                null);

        logoText.setText("充值成功");
        
        TextView title1 = (TextView) this.findViewById(ResourceHelper.getViewId(this,
                "title_amount"));
        title1.setText("充值金额：");

        this.amountText = (TextView) this.findViewById(ResourceHelper.getViewId(this,
                "amount"));
        // optLong gives 0 when totalAmount is missing or not a number, so the text becomes 0.00 元;
        // 1500 becomes 15.00 元.
        String totalAmount = String.valueOf(payParams.optLong("totalAmount"));
        this.amountText.setText(FormatUtil.formatAmount(totalAmount) + " 元");
        
        TextView title2 = (TextView) this.findViewById(ResourceHelper.getViewId(this,"title_cashbalance"));         
        title2.setText("电子现金余额：");
        
        this.cashBalanceText = (TextView) this.findViewById(ResourceHelper.getViewId(this,
                "cashbalance"));
        
		// state 1 is also the value used when STATE_KEY is absent, so a missing state shows 读取失败
		// instead of a balance. Otherwise a balance of 2345 shows as 23.45 元, and a null or empty
		// one as 0.00 元.
		if (state == 1) {
	        this.cashBalanceText.setText("读取失败");
		} else {
			this.cashBalanceText.setText(FormatUtil.formatAmount(cashBalance) + " 元");
		}
        

        TextView title3 = (TextView) this.findViewById(ResourceHelper.getViewId(this,
                "title_tradeTime"));
        title3.setText("交易时间：");

        this.timeText = (TextView) this.findViewById(ResourceHelper.getViewId(this,
                "tradeTime"));
        // optString returns an empty string when transTime is missing, and formatDateTime turns
        // that into an empty label. A present value needs the 14-character year-to-second form.
        String transTime = payParams.optString("transTime");
        transTime = FormatUtil.formatDateTime(transTime);
        this.timeText.setText(transTime);

        this.confirmButton = (Button) this.findViewById(ResourceHelper.getViewId(this, "sureBtn"));
        this.confirmButton.setBackgroundResource(ResourceHelper.getDrawableId(this,"nfc_load_orange_btn_selector"));
        this.confirmButton.setText("确定");
        this.confirmButton.setOnClickListener(new ResultConfirmClickListener(this));
        
		// The ad view is added in code to resultLayout, full width and pinned to the bottom.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout layout = (RelativeLayout) this.getWindow()
				.getDecorView().findViewById(
						ResourceHelper.getViewId(this, "resultLayout"));
		layout.addView(new AdView(this).getView(), lp);
        
    }

    private void showErrorDialog(String message) {
        this.dismissDialog();

        ResultCloseDialogListener closeListener = new ResultCloseDialogListener(this);
        this.dialog = new ConfirmDialog(this, message, "确定", null,
        		closeListener, null, false);
        // A separate listener handles the dialog being cancelled, as opposed to being closed
        // through its button.
        ResultCancelListener cancelListener = new ResultCancelListener(this);
        this.dialog.setOnCancelListener(cancelListener);

        this.dialog.show();
    }

    final void finishWithSuccess() {
        Bundle bundle = new Bundle();
        // Finishes with result code 25 and result success. The back key uses this too, so backing
        // out of this screen still reports success to the caller.
        bundle.putString("result", "success");
        ActivityLauncher.finishWithResult(this,
                25, bundle);
    }

    // 回调

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        this.setContentView(ResourceHelper.getLayoutId(this, "nfc_load_activity_pay_result"));

        if (this.getIntent() != null) {
            try {
                this.payParams = new JSONObject(this.getIntent()
                        .getStringExtra("PAYPARAM_KEY"));
                // Defaults to 1 when STATE_KEY is absent. cashBalance stays null if
                // CASHBALANCE_KEY is missing, and formatAmount shows that as 0.00.
                state = this.getIntent().getIntExtra("STATE_KEY", 1);
                cashBalance = this.getIntent().getStringExtra("CASHBALANCE_KEY");
            } catch (JSONException e) {
                e.printStackTrace();
                // On bad JSON the dialog is shown and initViews never runs, so payParams stays
                // null and the views keep their layout defaults.
                this.showErrorDialog("数据格式不正确");
                return;
            }
        }

        this.initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = false;

        // The first back key-down finishes with success instead of going back normally; repeats go
        // to super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            this.finishWithSuccess();
            bResult = true;
        } else {
            bResult = super.onKeyDown(keyCode, event);
        }

        return bResult;
    }

}
