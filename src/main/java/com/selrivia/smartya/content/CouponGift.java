/*
 * Plain holder for a coupon gift; type starts at -1 and bill at null until a caller sets them.
 */
package com.selrivia.smartya.content;

public class CouponGift {

	public int type = -1;
	public String couponId;
	public String giftCouponNum;
	public String giftName;
	public String iconAddress;
	public String createTime;
	public String bankName;
	public Bill bill = null;
}
