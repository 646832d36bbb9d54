/*
 * Bean holding four payment account strings, built either empty and then filled through setters,
 * or all at once through the full constructor.
 */
package com.selrivia.smartya.content;

public class PaymentAccount {

	private String payItemName;
	private String payOrderNum;
	private String payAccountName;
	private String payAccountAddress;
	
	/**
	 * Leaves all four fields null until the setters run.
	 */
	public PaymentAccount(){
		
	}
	
	/**
	 * Argument order matches the field order: item name, order number, account name, address.
	 */
	public PaymentAccount(String payItemName, String payOrderNum, String payAccountName, String payAccountAddress) {
		this.payItemName = payItemName;
		this.payOrderNum = payOrderNum;
		this.payAccountName = payAccountName;
		this.payAccountAddress = payAccountAddress;
	}
	
	public String getPayItemName() {
		return payItemName;
	}
	
	public void setPayItemName(String payItemName) {
		this.payItemName = payItemName;
	}
	
	public String getPayOrderNum() {
		return payOrderNum;
	}
	
	public void setPayOrderNum(String payOrderNum) {
		this.payOrderNum = payOrderNum;
	}
	
	public String getPayAccountName() {
		return payAccountName;
	}
	
	public void setPayAccountName(String payAccountName) {
		this.payAccountName = payAccountName;
	}
	
	public String getPayAccountAddress() {
		return payAccountAddress;
	}
	
	public void setPayAccountAddress(String payAccountAddress) {
		this.payAccountAddress = payAccountAddress;
	}
}
