/*
 * Carries the fields shared by bill-payer accounts: account number, holder name, note, address,
 * two flags and two amounts in fen. It is Serializable with a fixed serialVersionUID, so instances
 * can be passed whole, for example as an Intent extra.
 */
package com.selrivia.smartya.content;

import java.io.Serializable;

/**
 * 缴费账号基类（水、电、燃气、电视用户）。金额单位为分。
 */
public class BasePayUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userNum; // 缴费账号
	private String userName; // 户名
	private String description; // 备注
	private String address; // 地址
	/**
	 * Both flags start as false; because the accessors are isPayAttention/setPayAttention and
	 * isNotice/setNotice, bean tools see the properties as payAttention and notice.
	 */
	private boolean isPayAttention;
	private boolean isNotice;
	/**
	 * Both amounts are ints in fen, so 12345 stands for 123.45 yuan; Utility.formatMoney turns
	 * such a value, given as a string, into display text.
	 */
	private int payAmount; // 应缴金额
	private int arrearsAmount; // 欠费金额

	public String getUserNum() {
		return userNum;
	}

	public void setUserNum(String userNum) {
		this.userNum = userNum;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isPayAttention() {
		return isPayAttention;
	}

	public void setPayAttention(boolean isPayAttention) {
		this.isPayAttention = isPayAttention;
	}

	public boolean isNotice() {
		return isNotice;
	}

	public void setNotice(boolean isNotice) {
		this.isNotice = isNotice;
	}

	public int getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}

	public int getArrearsAmount() {
		return arrearsAmount;
	}

	public void setArrearsAmount(int arrearsAmount) {
		this.arrearsAmount = arrearsAmount;
	}
}
