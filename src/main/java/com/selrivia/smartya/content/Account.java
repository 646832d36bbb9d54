/*
 * Holds the signed-in user's phone, email and photo as plain values; after construction only the
 * email and photo can be changed. getHidePhone builds the masked number from the stored phone on
 * every call, so it always follows the phone given to the constructor.
 */
package com.selrivia.smartya.content;

/**
 * 登录用户的账号信息
 */
public class Account {
	private String phone;
	private String email;
	private String photo;

	/**
	 * nickName and the fourth and sixth parameters (always "" and false at every caller) are not
	 * kept, as nothing reads them. A null photo is stored as "", so getPhoto never returns null.
	 */
	public Account(String phone, String email, String nickName, String unused, String photo, boolean unusedFlag) {
		this.phone = phone;
		this.email = email;
		this.photo = photo == null ? "" : photo;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * 中间几位被隐藏的手机号码: the first 3 and the last 4 digits stay, e.g. "138****5678".
	 * A phone of 7 characters or fewer is returned as it is.
	 */
	public String getHidePhone() {
		// A null phone also comes back unchanged, as null.
		if (phone == null || phone.length() <= 7) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
