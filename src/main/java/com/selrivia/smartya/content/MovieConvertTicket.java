/*
 * Describes one movie-ticket package offered for exchange. The amount is the unit price in fen,
 * num is the stock, id is the package number and validityTime is a server string; all four are
 * plain get/set pairs.
 */
package com.selrivia.smartya.content;

/**
 * 可兑换的电影票套餐：单价（分）、库存、编号与有效期。
 */
public class MovieConvertTicket {
	private int amount;
	private int num;
	private int id;
	private String validityTime;

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getValidityTime() {
		return validityTime;
	}

	public void setValidityTime(String validityTime) {
		this.validityTime = validityTime;
	}
}
