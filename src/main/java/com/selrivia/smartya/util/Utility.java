package com.selrivia.smartya.util;

import android.content.Context;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * Offers small display helpers: dp-to-pixel conversion, formatting fen strings as yuan, and
 * tidying an amount typed into an EditText.
 */
public class Utility {

	public static int dp2px(Context context, int dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
		// 0.5, cast to 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 分转为带单位的元，如"123456" -> "1,234.56元"；空串为"0.00元"
	 */
	public static String formatMoney(String fen) {
		// A non-numeric string throws NumberFormatException from parseDouble.
		double d = (fen == null || fen.length() == 0) ? 0 : Double.parseDouble(fen);
		return new DecimalFormat("###,##0.00").format(d / 100) + "元";
	}

	/**
	 * 分转为元，不带单位，如"500" -> "5.00"；空串为"0.00"
	 */
	public static String formatMoney2(String fen) {
		double d = (fen == null || fen.length() == 0) ? 0 : Double.parseDouble(fen);
		return new DecimalFormat("0.00").format(d / 100);
	}

	/**
	 * 金额输入框：去掉多余的前导0，"."开头补0，小数最多两位
	 */
	public static void formatInput(EditText editText) {
		String text = editText.getText().toString();
		String amount = text;
		if (amount.startsWith(".")) {
			amount = "0" + amount;
		}
		// Strips leading zeros but keeps one before a dot: "007" becomes "7" and "00.5" becomes
		// "0.5".
		while (amount.length() > 1 && amount.charAt(0) == '0' && amount.charAt(1) != '.') {
			amount = amount.substring(1);
		}
		int dot = amount.indexOf('.');
		if (dot >= 0 && amount.length() - dot > 3) {
			// Keeps two digits after the dot by cutting, not rounding: "3.456" becomes "3.45".
			amount = amount.substring(0, dot + 3);
		}
		// The text is written only when something was corrected, and the cursor is then moved to
		// the end.
		if (!amount.equals(text)) {
			editText.setText(amount);
			editText.setSelection(amount.length());
		}
	}
}
