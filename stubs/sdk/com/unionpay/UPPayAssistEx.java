// Stand-in for UnionPay's UPPayAssistEx (the UPPay plug-in launcher). It starts the given pay
// activity for a result with the order's transaction number (tn) and the mode ("00" production,
// "01" test); the answer comes back in onActivityResult as extra "pay_result".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	private static final int REQUEST_CODE = 10;

	public static void startPayByJAR(Activity activity, Class<?> payActivity, String spId,
			String sysProvider, String tn, String mode) {
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
