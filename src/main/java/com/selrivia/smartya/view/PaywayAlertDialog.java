/*
 * Wraps an `AlertDialog` that shows an inflated two-option payment layout. At construction it
 * checks for an NFC adapter; without one, the NFC option is greyed out and made unclickable.
 * Callers attach click listeners for each option, then call `show` and `dismiss`.
 */
package com.selrivia.smartya.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.nfc.NfcAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrivia.smartya.R;

public class PaywayAlertDialog {
	private AlertDialog ad;  
	private View containsView;
	private LinearLayout paywayKKL;
	private LinearLayout paywayUnionpay;
	private boolean isHaveNFC = true;

	public PaywayAlertDialog(Context context) {
		ad = new AlertDialog.Builder(context).create();
		containsView = LayoutInflater.from(context).inflate(R.layout.payway_dialog, null);
		paywayKKL = (LinearLayout) containsView.findViewById(R.id.payway_kkl);
		paywayUnionpay = (LinearLayout) containsView.findViewById(R.id.payway_unionpay);
		paywayUnionpay.setClickable(true);

		//检测是否支持NFC
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(context.getApplicationContext());
		// A null default adapter means the device has no NFC hardware.
		if (nfc == null) {
			isHaveNFC = false;
			((ImageView)containsView.findViewById(R.id.payway_kkl_icon)).setImageResource(R.drawable.payway_kkf_);
			TextView tv = (TextView)containsView.findViewById(R.id.payway_kkl_text);
			tv.setTextColor(Color.parseColor("#dddddd"));
			paywayKKL.setClickable(false);
		} else {
			isHaveNFC = true;
			paywayKKL.setClickable(true);
		}
	}

	public void setKKL(View.OnClickListener listener) {
		// Without NFC, the listener is dropped, so the greyed option stays inert.
		if (isHaveNFC) {
			paywayKKL.setOnClickListener(listener);
		}
	}

    public void setUnionpay(View.OnClickListener listener) {  
        paywayUnionpay.setOnClickListener(listener);
    }

	public void dismiss() {  
	    ad.dismiss();  
	}  

	public void show() {  
	    ad.show();  
	    Window window = ad.getWindow();
	    // The content is set after `show`, so the inflated layout replaces the dialog's default
	    // content.
	    window.setContentView(containsView);
	}

	/**  
	 * 设置点击Dialog外部时是否取消  
	 * @param isCanceledOnTouchOutside  
	 */  
	public void setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {  
	    ad.setCanceledOnTouchOutside(isCanceledOnTouchOutside);  
	}

}
