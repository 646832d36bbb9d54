/*
 * TV payment user built on BasePayUser. It holds the purchased business list, the per-payment and
 * per-month amounts, and an expiry date string.
 */
package com.selrivia.smartya.content;

import java.util.ArrayList;

public class TVUser extends BasePayUser {

	private ArrayList<TVUserPurchasedBiz> puredBizs;
	private int amountPerPay;
	private int amountPerMonth;
	/**
	 * The expiry defaults to an empty string, so getExpireDate returns null only after
	 * setExpireDate(null).
	 */
	private String expireDate = "";
	private static final long serialVersionUID = 1L;
	
	public ArrayList<TVUserPurchasedBiz> getPuredBizs() {
		return puredBizs;
	}
	
	/**
	 * The list is stored by reference without a copy, and unlike ElecUser's list it is not sorted.
	 */
	public void setPuredBizs(ArrayList<TVUserPurchasedBiz> puredBizs) {
		this.puredBizs = puredBizs;
	}
	
	public int getAmountPerPay() {
		return amountPerPay;
	}
	
	public void setAmountPerPay(int amountPerPay) {
		this.amountPerPay = amountPerPay;
	}
	
	public int getAmountPerMonth() {
		return amountPerMonth;
	}
	
	public void setAmountPerMonth(int amountPerMonth) {
		this.amountPerMonth = amountPerMonth;
	}
	
	public String getExpireDate() {
		return expireDate;
	}
	
	public void setExpireDate(String expireDate) {
		this.expireDate = expireDate;
	}
}
