/*
 * Display formatting helpers: dp to pixels, digit checks, cents to yuan strings, zero padding,
 * timestamp formatting and card number masking.
 */
package com.brivofen.nfcload.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class FormatUtil {

    public static int dipToPx(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;

        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
        return (int) (dipValue * scale + 0.5f);
    }

    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }

        // matches needs the whole string to be digits, so -1 and 1.5 are rejected; the empty case
        // was handled above.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static String formatCents(double value) {
        DecimalFormat df = new DecimalFormat("#####0.00");

        // Divides by 100 and keeps two decimals with at least one integer digit: 1234 gives 12.34
        // and 5 gives 0.05.
        return df.format(value / 100);
    }

    public static String formatAmount(String source) {
        String result = "0.00";

        if (!TextUtils.isEmpty(source)) {
            // Null or empty gives 0.00; non-numeric text makes parseDouble throw
            // NumberFormatException.
            result = formatCents(Double.parseDouble(source));
        }

        return result;
    }

    private static long lastTime = 0;

    public static String padLeadingZeros(String src) {
        // Pads to 12 characters: 123 becomes 000000000123. Longer input is returned unchanged.
        for (int i = 12 - src.length(); i > 0; i--) {
            src = "0" + src;
        }
        return src;
    }

    public static String formatDateTime(String time) {
        String result = "";    
        // Non-empty input needs at least 14 characters in yyyyMMddHHmmss order. Shorter text makes
        // substring throw, and characters past the fourteenth are ignored.
        if (null != time && time.length() >= 1) {
            String year = time.substring(0, 4);
            String month = time.substring(4, 6);
            String day = time.substring(6, 8);
            String hour = time.substring(8, 10);
            String minute = time.substring(10, 12);
            String second = time.substring(12, 14);

            result = year + '-' + month + '-' + day + ' ';
            result += hour + ':' + minute + ':' + second;
        }

        return result;
    }

    public static String maskCardNumber(String originCardNumber) {
        int cardLen = originCardNumber.length();
        String result = originCardNumber;

        if (cardLen < 6) {
            return result;
        }

        // Keeps the first 6 and last 4 characters around six asterisks: 1234567890123456 becomes
        // 123456******3456. Inputs of 6 to 9 characters reuse overlapping characters.
        String head = originCardNumber.substring(0, 6);
        String tail = originCardNumber.substring(cardLen - 4, cardLen);

        result = head + "******" + tail;
        return result;
    }
}
