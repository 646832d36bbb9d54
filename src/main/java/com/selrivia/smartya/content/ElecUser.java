/*
 * Electricity payment user built on BasePayUser. It carries totals and the list of unpaid Electro
 * entries. setToPayElecs sorts the list it receives in place, so the stored list follows
 * Electro.compareTo order, with the largest date string first.
 */
package com.selrivia.smartya.content;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 电费用户类
 */
public class ElecUser extends BasePayUser {

	private boolean isPayUser;
	private int payNum;  // 未缴费月份
	private int penaltyAmount; // 总罚金
	private int amount; // 电费总金额
	public int getPenaltyAmount() {
		return penaltyAmount;
	}
	 

	public int getAmount() {
		return amount;
	}


	public void setAmount(int amount) {
		this.amount = amount;
	}


	public void setPenaltyAmount(int penaltyAmount) {
		this.penaltyAmount = penaltyAmount;
	}

	private ArrayList<Electro> toPayElecs;
	private static final long serialVersionUID = 1L;
	
	public boolean isPayUser() {
		return isPayUser;
	}
	public void setPayUser(boolean isPayUser) {
		this.isPayUser = isPayUser;
	}
	public int getPayNum() {
		return payNum;
	}
	public void setPayNum(int payNum) {
		this.payNum = payNum;
	}
	
	public ArrayList<Electro> getToPayElecs() {
		return toPayElecs;
	}
	/**
	 * The list is kept by reference and sorted in place, so the caller's own list is reordered
	 * too. A null argument throws NullPointerException at size().
	 */
	public void setToPayElecs(ArrayList<Electro> toPayElecs) {
		this.toPayElecs = toPayElecs;
		// 设置toPayElecs后，立即排序
		if(toPayElecs.size()>0){
		Collections.sort(this.toPayElecs);
		}
	}
	
	
}
