/*
 * Holds one coupon: its id, amount in fen, validity flag and counts of unused and used pieces,
 * plus start, end and creation times as strings. Only the end time can be read back; the start and
 * creation times have setters only.
 */
package com.selrivia.smartya.content;

/**
 * 单张优惠券：金额单位为分，时间为服务器给出的原样字符串。
 */
public class CouponItem {
	private int id;
	private String startTime;
	private String endTime;
	private String createTime;
	private int amount;
	/**
	 * The accessors are isValid and setValid, so the bean property is named valid.
	 */
	private boolean isValid;
	private int unusedNum;
	private int usedNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public boolean isValid() {
		return isValid;
	}

	public void setValid(boolean isValid) {
		this.isValid = isValid;
	}

	public int getUnusedNum() {
		return unusedNum;
	}

	public void setUnusedNum(int unusedNum) {
		this.unusedNum = unusedNum;
	}

	public int getUsedNum() {
		return usedNum;
	}

	public void setUsedNum(int usedNum) {
		this.usedNum = usedNum;
	}
}
