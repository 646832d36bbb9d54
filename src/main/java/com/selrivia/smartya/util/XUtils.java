/*
 * Static helpers for screens: a check for letters and digits, a check of Chinese identity card
 * numbers that shows its own toast on failure, a short display form for server dates, and the
 * weekday as one character. No method keeps state between calls.
 */
package com.selrivia.smartya.util;

import android.content.Context;
import android.widget.Toast;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class XUtils {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, so SUNDAY (1) gives the first character.
	 */
	private static final String WEEK = "日一二三四五六";
	// 18位身份证前17位的加权因子及校验码
	private static final int[] ID_WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/**
	 * Indexed by the weighted sum modulo 11, which is always 0 to 10, so every remainder has a
	 * check character.
	 */
	private static final String ID_CHECK = "10X98765432";

	/**
	 * 每个字符都是数字或字母时返回true（空串也返回true）
	 */
	public static boolean checkEachChar(String s) {
		// Only ASCII digits and letters pass, so full-width digits or accented letters return
		// false; a null s throws NullPointerException.
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 校验身份证号码（15位，或18位含校验码），不正确时提示
	 */
	public static boolean checkIdcode(Context context, String idcode) {
		String msg = null;
		if (idcode == null || idcode.length() == 0) {
			msg = "请输入身份证号码";
		} else if (!(idcode.matches("\\d{15}") || idcode.matches("\\d{17}[\\dXx]"))) {
			msg = "身份证号码应为15位或18位";
		} else {
			// A 15-digit number holds the birth date as yyMMdd at positions 6 to 11 and is taken
			// as the 1900s, so digits "491231" become "19491231"; an 18-digit number holds
			// yyyyMMdd at positions 6 to 13.
			String birth = idcode.length() == 15 ? "19" + idcode.substring(6, 12) : idcode.substring(6, 14);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
			// Non-lenient, so a day such as 0230 fails instead of rolling over into March.
			sdf.setLenient(false);
			// The ParsePosition form returns null on failure instead of throwing.
			Date d = sdf.parse(birth, new ParsePosition(0));
			if (d == null || d.after(new Date())) {
				msg = "身份证号码中的出生日期不正确";
			} else if (idcode.length() == 18) {
				int sum = 0;
				for (int i = 0; i < 17; i++) {
					// Positions 0 to 16 are digits by the regex above, so each char minus '0' is 0
					// to 9.
					sum += (idcode.charAt(i) - '0') * ID_WEIGHT[i];
				}
				// toUpperCase lets a lower-case x match the 'X' check character.
				if (ID_CHECK.charAt(sum % 11) != Character.toUpperCase(idcode.charAt(17))) {
					msg = "身份证号码不正确";
				}
			}
		}
		if (msg != null) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 服务器日期（yyyy-MM-dd开头）的显示形式：今天、昨天（带时分），其余为yyyy-MM-dd；
	 * 无法识别时原样返回
	 */
	public static String getDateString(String date) {
		if (date == null) {
			return "";
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		sdf.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = sdf.parse(date, pos);
		if (d == null) {
			return date;
		}
		// After parsing, pos holds the index just past the yyyy-MM-dd part, so day is exactly that
		// part and time is the rest.
		String day = date.substring(0, pos.getIndex());
		String time = date.substring(pos.getIndex()).trim();
		// "yyyy-MM-dd HH:mm:ss" keeps " HH:mm"; a remainder shorter than five characters is
		// dropped.
		time = time.length() >= 5 ? " " + time.substring(0, 5) : "";
		Calendar c = Calendar.getInstance();
		if (day.equals(sdf.format(c.getTime()))) {
			return "今天" + time;
		}
		c.add(Calendar.DAY_OF_MONTH, -1);
		if (day.equals(sdf.format(c.getTime()))) {
			return "昨天" + time;
		}
		return day;
	}

	/**
	 * 星期几的汉字：日、一 … 六
	 */
	public static String getWeek(Calendar c) {
		return String.valueOf(WEEK.charAt(c.get(Calendar.DAY_OF_WEEK) - 1));
	}
}
