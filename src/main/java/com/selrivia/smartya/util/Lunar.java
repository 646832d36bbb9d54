/*
 * Converts the instant of a Gregorian Calendar into the month, day and leap flag of the Chinese
 * calendar using ICU's ChineseCalendar, and formats them in traditional Chinese style.
 */
package com.selrivia.smartya.util;

import android.icu.util.ChineseCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;

/**
 * 农历日期，toString()如"腊月初八"、"闰四月十五"
 */
public class Lunar {

	private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
	private static final String[] DIGITS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
	private static final String[] TENS = {"初", "十", "廿", "三"};

	private final int month; // 1-12
	private final int day; // 1-30
	private final boolean leap;

	public Lunar(Calendar c) {
		// The zone is matched by ID, so the lunar date belongs to the same local day as the given
		// Calendar.
		ChineseCalendar cc = new ChineseCalendar(TimeZone.getTimeZone(c.getTimeZone().getID()));
		cc.setTimeInMillis(c.getTimeInMillis());
		month = cc.get(ChineseCalendar.MONTH) + 1;
		day = cc.get(ChineseCalendar.DAY_OF_MONTH);
		leap = cc.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
	}

	@Override
	public String toString() {
		String d;
		// Days 10, 20 and 30 are handled separately because day % 10 - 1 would be -1 for them.
		if (day == 10) {
			d = "初十";
		} else if (day == 20) {
			d = "二十";
		} else if (day == 30) {
			d = "三十";
		} else {
			// Joins the tens word and the unit digit: day 8 gives 初八, day 15 gives 十五 and day 23
			// gives 廿三.
			d = TENS[day / 10] + DIGITS[day % 10 - 1];
		}
		return (leap ? "闰" : "") + MONTHS[month - 1] + "月" + d;
	}
}
