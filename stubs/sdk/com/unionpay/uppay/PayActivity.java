// Stand-in for UnionPay's com.unionpay.uppay.PayActivity (the UPPay payment page). A billing
// stand-in: it takes no money and answers "cancel" (unpaid), "fail" without a tn; only a test's
// own call to setPayForTest(true) makes it answer "success".
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
	private static boolean sPayForTest = false;

	public static void setPayForTest(boolean pay) {
		sPayForTest = pay;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tn = getIntent().getStringExtra("tn");
		String result;
		if (tn == null || tn.length() == 0) {
			result = "fail";
		} else {
			result = sPayForTest ? "success" : "cancel";
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		setResult(RESULT_OK, data);
		finish();
	}
}
