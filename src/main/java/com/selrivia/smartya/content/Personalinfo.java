/*
 * Per-user state: four ids set together by setId, an Account, and public counters and flags.
 * clear() resets the ids to empty strings, the account to null, and the counters and isNewCoupon
 * to their defaults. It leaves lotteryType, useCouponTotal, giftCouponTotal, isExpire,
 * hidedPhoneNum and lotteryUrl as they were.
 */
package com.selrivia.smartya.content;

public class Personalinfo {

    public int newsTotal = 0;
    public int billTotal = 0;
    public int noticeTotal = 0;
    public int mail1Total = 0;
    public int mail2Total = 0;
    public int mail3Total = 0;
    public boolean isNewCoupon = false;

    public String lotteryType = "";
    public int useCouponTotal;
    public int giftCouponTotal;
    public boolean isExpire;
    public String hidedPhoneNum; //中间几位被隐藏的手机号码
    public String lotteryUrl;

    private Account account;
    private String u_id;
	private String e_id;
	private String u_s;
	private String m_id;

	/**
	 * Argument order is u_id, e_id, u_s, m_id; u_s is read back through getSId, not a getter named
	 * after it.
	 */
	public void setId(String u_id, String e_id, String u_s, String m_id){
		this.u_id=u_id;
		this.e_id=e_id;
		this.u_s=u_s;
		this.m_id=m_id;
	}
	public String getUId(){
		return u_id;
	}
	public String getEId(){
		return e_id;
	}
	public String getMId(){
		return m_id;
	}
	public String getSId(){
		return u_s;
	}
	public void setAccount(Account account){
		this.account=account;
	}
	public Account getAccount(){
		return account;
	}

	/**
	 * After clear, the id getters return empty strings rather than null, and getAccount returns
	 * null.
	 */
	public void clear() {
		account = null;
		u_id = "";
		e_id = "";
		u_s = "";
		m_id = "";
		newsTotal = 0;
		billTotal = 0;
		noticeTotal = 0;
		mail1Total = 0;
		mail2Total = 0;
		mail3Total = 0;
		isNewCoupon = false;
	}

}
