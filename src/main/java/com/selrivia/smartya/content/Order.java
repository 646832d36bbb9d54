/*
 * Collects one payment order: the id, creation time, transaction name, total and paid amounts in
 * fen, and extra text. Only the id can be read back; the other five fields have setters only.
 */
package com.selrivia.smartya.content;

/**
 * 缴费订单。金额单位为分；id 是交给支付控件的订单号。
 */
public class Order {
	private String id;
	private String createTime;
	private String transName;
	private int totalAmount;
	private int payAmount;
	private String addition;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setTransName(String transName) {
		this.transName = transName;
	}

	public void setTotalAmount(int totalAmount) {
		this.totalAmount = totalAmount;
	}

	public void setPayAmount(int payAmount) {
		this.payAmount = payAmount;
	}

	public void setAddition(String addition) {
		this.addition = addition;
	}
}
