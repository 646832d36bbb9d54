/*
 * Stateless formatting helpers: dp-to-pixel conversion, cents to two-decimal strings, left
 * zero-padding, fixed-position date-time splitting, card-number masking and a digits-only check.
 * Each method works only on its arguments, apart from the display density read from the context.
 */
package com.brivofen.nfc.util;

import android.content.Context;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * Description:格式处理工具类
 */
public class FormatUtils {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, for example 3dp at density 1.5
        // gives 4.5 + 0.5 = 5.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Divides by 100 and always prints two decimals with no grouping separators: 12345 gives
     * "123.45" and 5 gives "0.05".
     */
    public static String formatCents(double cents) {
        DecimalFormat decimalFormat = new DecimalFormat("#####0.00");
        double result = cents / 100;
        return decimalFormat.format(result);
    }

    /**
     * Null or empty input gives "0.00"; non-numeric text makes parseDouble throw
     * NumberFormatException.
     */
    public static String formatAmount(String amount) {
        String amountStr = "0.00";
        if (!TextUtils.isEmpty(amount)) {
            double num = Double.parseDouble(amount);
            amountStr = FormatUtils.formatCents(num);
        }
        return amountStr;
    }

    public static String padLeadingZeros(String inString) {
        String result = inString;
        // The loop bound uses the original length, so the result is padded to 12 characters: "123"
        // becomes "000000000123". Strings of 12 or more characters are returned unchanged.
        for (int i = 0; i < 12 - inString.length(); i++) {
            result = "0" + result;
        }
        return result;
    }

    /**
     * @param dt 日期字符串，格式为"yyyyMMddHHmm"
     * @return
     */
    public static String formatDateTime(String dt) {
        String retStr = "";
        // Cuts fixed positions into year-month-day hour:minute. Null or empty input gives an empty
        // string, and a non-empty string shorter than 12 characters throws.
        if (dt != null && dt.length() >= 1) {
            String year = dt.substring(0, 4);
            String month = dt.substring(4, 6);
            String day = dt.substring(6, 8);
            String hour = dt.substring(8, 10);
            String minute = dt.substring(10, 12);
            StringBuffer sb = new StringBuffer();
            sb.append(year).append("-").append(month).append("-")
                    .append(day).append(" ").append(hour).append(":")
                    .append(minute);
            retStr = sb.toString();
        }
        return retStr;
    }

    /**
     * 格式化卡号，取前6后4位
     *
     * @param cardNum
     * @return
     */
    public static String maskCardNumber(String cardNum) {
        String s = cardNum;
        int n = cardNum.length();
        // Strings shorter than six characters are returned unchanged. Between six and nine
        // characters the kept head and tail overlap. A 12-digit number such as "123456789012"
        // becomes "123456 ****** 9012".
        if (n >= 6) {
            String start = cardNum.substring(0, 6);
            String end = cardNum.substring(n - 4, n);
            s = start + " ****** " + end;
        }
        return s;
    }

    private static long lastClickTime = 0;
    public static boolean isDigits(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        // matches() tests the whole string, so only strings made entirely of ASCII digits pass;
        // null and empty input were already rejected above.
        return Pattern.compile("[0-9]*").matcher(s).matches();
    }

}
