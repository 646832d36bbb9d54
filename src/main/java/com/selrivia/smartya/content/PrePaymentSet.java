/*
 * Holds a TV prepayment package, a display name and a number of months. Any instance can serve as
 * the Comparator that sorts these packages.
 */
package com.selrivia.smartya.content;

import java.util.Comparator;

/**
 * 电视费预缴套餐：名称与月数。As a Comparator it orders sets by months, fewest first.
 */
public class PrePaymentSet implements Comparator<PrePaymentSet> {

	private String name;
	private int months;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMonths() {
		return months;
	}

	public void setMonths(int months) {
		this.months = months;
	}

	@Override
	public int compare(PrePaymentSet lhs, PrePaymentSet rhs) {
		// A 3-month lhs and a 12-month rhs give -9, so the 3-month set sorts first.
		return lhs.getMonths() - rhs.getMonths();
	}
}
