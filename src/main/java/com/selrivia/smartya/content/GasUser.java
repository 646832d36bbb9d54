/*
 * Gas payment user built on BasePayUser, with private fields behind plain getters and setters.
 * Amounts are ints, while the purchase volume and the start and end dates are strings. No setter
 * recomputes any other field; for example, changing amountPerCubic leaves the balance and penalty
 * untouched.
 */
package com.selrivia.smartya.content;

/**
 * 燃气用户类
 */
public class GasUser extends BasePayUser {
	/**
	 * Read through isPayUser(), which follows the boolean getter naming rather than getIsPayUser.
	 */
	private boolean isPayUser;
	private int balanceAmount; //余额
	private int maintenanceAmount; // 维修金
	/**
	 * The volume is kept as a string, unlike the int amount fields, so callers must parse it
	 * before doing arithmetic.
	 */
	private String payCubicNum; // 购气量
	private int amountPerCubic;
	private String payStartDate;
	private int penaltyAmount; // 罚金额
	private String payEndDate;
	private static final long serialVersionUID = 1L;
	
	public int getPenaltyAmount() {
		return penaltyAmount;
	}

	public void setPenaltyAmount(int penaltyAmount) {
		this.penaltyAmount = penaltyAmount;
	}

	public int getAmountPerCubic() {
		return amountPerCubic;
	}

	public void setAmountPerCubic(int amountPerCubic) {
		this.amountPerCubic = amountPerCubic;
	}

	public boolean isPayUser() {
		return isPayUser;
	}
	
	public void setPayUser(boolean isPayUser) {
		this.isPayUser = isPayUser;
	}
	
	public int getBalanceAmount() {
		return balanceAmount;
	}
	
	public void setBalanceAmount(int balanceAmount) {
		this.balanceAmount = balanceAmount;
	}
	
	public int getMaintenanceAmount() {
		return maintenanceAmount;
	}
	
	public void setMaintenanceAmount(int maintenanceAmount) {
		this.maintenanceAmount = maintenanceAmount;
	}
	
	public String getPayStartDate() {
		return payStartDate;
	}
	
	public void setPayStartDate(String payStartDate) {
		this.payStartDate = payStartDate;
	}
	
	public String getPayEndDate() {
		return payEndDate;
	}
	
	public void setPayEndDate(String payEndDate) {
		this.payEndDate = payEndDate;
	}

    public String getPayCubicNum() {
        return payCubicNum;
    }

    public void setPayCubicNum(String payCubicNum) {
        this.payCubicNum = payCubicNum;
    }
	
	
	
}
