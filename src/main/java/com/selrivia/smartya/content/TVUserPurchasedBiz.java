/*
 * Holds one product a TV user has ordered: expiry date, price, product type, name and number, all
 * kept as the strings received. It is Serializable with a fixed serialVersionUID, and its fields
 * have setters only.
 */
package com.selrivia.smartya.content;

import java.io.Serializable;

/**
 * 电视用户已订购的产品
 */
public class TVUserPurchasedBiz implements Serializable {

	private static final long serialVersionUID = 1L;

	private String prodExpdate; // 到期日
	private String prodPrc; // 价格
	private String prodType;
	private String productName;
	private String productNo;

	public void setProdExpdate(String prodExpdate) {
		this.prodExpdate = prodExpdate;
	}

	public void setProdPrc(String prodPrc) {
		this.prodPrc = prodPrc;
	}

	public void setProdType(String prodType) {
		this.prodType = prodType;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}
}
