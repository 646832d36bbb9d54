/*
 * Shows the outcome of a payment from the launching intent's extras: a success or failure image
 * for "isSuccess", the "orderId" text, and the "amount" in yuan. All views are filled once in
 * onCreate.
 */
package com.selrivia.xface.lib;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrivia.smartya.BaseActivity;
import com.selrivia.smartya.R;
import com.selrivia.smartya.util.Utility;

/**
 * 支付结果页面，显示支付成功或失败、订单号和金额
 */
public class PayResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // Null extras make the lines below throw; a missing "isSuccess" reads as false and shows
        // the failure image.
        Bundle bundle = getIntent().getExtras();

        ImageView resultImage = (ImageView) findViewById(R.id.payresult_image);
        resultImage.setImageResource(bundle.getBoolean("isSuccess") ? R.drawable.paysuccess
                : R.drawable.payfail);
        TextView txtOrderId = (TextView) findViewById(R.id.orderId_text);
        // A missing orderId adds the text "null", since string concatenation turns a null into
        // "null".
        txtOrderId.setText("订单号：" + bundle.getString("orderId"));
        TextView txtAmount = (TextView) findViewById(R.id.amount_text);
        // The amount is read as an int, 0 when missing, and passed to formatMoney2 as its decimal
        // string.
        txtAmount.setText(Utility.formatMoney2("" + bundle.getInt("amount")) + "元");
    }
}
