/*
 * One unpaid electricity month with its amount and penalty. Ordering is defined only by the date
 * string, so that ElecUser can sort its list.
 */
package com.selrivia.smartya.content;

import java.io.Serializable;

/**
 * 具体电费账单内容类
 * 实现了Comparable<Electro>接口，目的是为了比较
 */
public class Electro implements Serializable,Comparable<Electro> {
	
	private static final long serialVersionUID = 7193740100086282448L;
	
	private String date=""; // 欠费月份
	private int amount; // 欠费金额
	private int penaltyAmount; // 罚金金额
	
	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getPenaltyAmount() {
		return penaltyAmount;
	}

	public void setPenaltyAmount(int penaltyAmount) {
		this.penaltyAmount = penaltyAmount;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * Compares another's date to this one, reversing the natural order, so the list sorts
	 * descending. The comparison is by case-insensitive text, so the order follows time only while
	 * all dates share one fixed-width format.
	 */
	@Override
	public int compareTo(Electro another) {
		//降序排列
		return another.getDate().compareToIgnoreCase(this.date);
	}
	
}
