/*
 * Groups the coupons of one kind under a type code, a name and a description, and keeps the
 * individual CouponItem objects in couponItems. getCouponItems returns the live list, so items
 * added through it belong to this Coupon.
 */
package com.selrivia.smartya.content;

import java.util.ArrayList;

/**
 * 一类优惠券（类型、名称、说明）及其下的各张券
 */
public class Coupon {
	private int type;
	private String name;
	private String description;
	/**
	 * Starts as an empty list, so items can be added to getCouponItems() at once.
	 */
	private ArrayList<CouponItem> couponItems = new ArrayList<CouponItem>();

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<CouponItem> getCouponItems() {
		return couponItems;
	}

	public void setCouponItems(ArrayList<CouponItem> couponItems) {
		this.couponItems = couponItems;
	}
}
