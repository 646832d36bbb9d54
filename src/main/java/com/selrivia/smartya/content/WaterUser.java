/*
 * A paying user record that adds a late fee, a list of pending bills, a payment history and water
 * readings to BasePayUser. The getters and setters store the lists directly. setWaterList also
 * trims the readings down to odd or even months when only one of those groups has any usage.
 */
package com.selrivia.smartya.content;

import java.util.ArrayList;

public class WaterUser extends BasePayUser {
	
	private static final long serialVersionUID = 1L;
	
	private int penaltyAmount ;//滞纳金
	private ArrayList<UsedWater> toPayList;//待缴费清单
	private ArrayList<PaymentHistory> payList;//缴费记录
	private ArrayList<Water> waterList;
	
	public int getPenaltyAmount() {
		return penaltyAmount;
	}
	public void setPenaltyAmount(int penaltyAmount) {
		this.penaltyAmount = penaltyAmount;
	}
	public ArrayList<UsedWater> getToPayList() {
		return toPayList;
	}
	public void setToPayList(ArrayList<UsedWater> toPayList) {
		this.toPayList = toPayList;
	}
	public ArrayList<PaymentHistory> getPayList() {
		return payList;
	}
	public void setPayList(ArrayList<PaymentHistory> payList) {
		this.payList = payList;
	}
	public ArrayList<Water> getWaterList() {
		return waterList;
	}
	public void setWaterList(ArrayList<Water> waterList) {
		// A null argument becomes an empty list, so getWaterList returns non-null after any call
		// to this setter.
		if(waterList == null){ waterList = new ArrayList<Water>(); }
		
		ArrayList<Water> oddMonths = new ArrayList<Water>();
		ArrayList<Water> evenMonths = new ArrayList<Water>();
		boolean oddUsed= false, evenUsed = false;
		for(int th = 0 ; th < waterList.size() ; th ++){
			String time = waterList.get(th).getTime();
			// Characters 4–5 are read as the month, so shorter time strings are skipped here, and
			// parseInt throws NumberFormatException if those two characters are not digits.
			if(time.length() < 6)continue;
			int month = Integer.parseInt(time.substring(4, 6));
			if((month&1)== 1){// 位运算判断单双月份
				oddMonths.add(waterList.get(th));
				// Each flag records whether any reading in that month group has nonzero usage.
				if( !oddUsed && waterList.get(th).getUseNum() != 0) oddUsed= true;
			}else{
				evenMonths.add(waterList.get(th));
				if(!evenUsed && waterList.get(th).getUseNum() != 0) evenUsed= true;
			}
		}
		
		// If both groups or neither have usage, the whole list is kept, including skipped short
		// entries. For readings 201801 use 5, 201802 use 0 and 201803 use 4, only 201801 and
		// 201803 are kept.
		if(oddUsed == evenUsed)	this.waterList = waterList;
		else if(oddUsed) 	this.waterList = oddMonths;
		else if(evenUsed)		this.waterList = evenMonths;
	}
}
