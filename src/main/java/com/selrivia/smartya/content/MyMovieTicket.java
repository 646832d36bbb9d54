/*
 * Holds one purchased movie exchange ticket: its code, a status code and the validity and purchase
 * dates, all kept as strings. Because the status is a String, any check of its codes has to
 * compare text with equals.
 */
package com.selrivia.smartya.content;

/**
 * 已购买的电影兑换券。status "4" means used and "0" expired.
 */
public class MyMovieTicket {
	private String code;
	private String status;
	private String validityDate;
	private String purchaseDate;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValidityDate() {
		return validityDate;
	}

	public void setValidityDate(String validityDate) {
		this.validityDate = validityDate;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}
}
