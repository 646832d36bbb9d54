/*
 * Mutable bean that pairs an image, held either as a URL or as an int ID, with a content URL and a
 * title.
 */
package com.selrivia.smartya.content;

public class Advertisement {
	
	public String getImageUrl() {
		return mImageUrl;
	}
	
	public void setImageUrl(String strUrl) {
		mImageUrl = strUrl;
	}
	
	public int getImageID() {
		return mImageID;
	}
	
	public void setImageID(int imgID) {
		mImageID = imgID;
	}
	
	public String getContentUrl() {
		return mContentUrl;
	}
	
	public void setContentUrl(String url) {
		mContentUrl = url;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}

	private String mImageUrl;
	private int mImageID;
	private String mContentUrl;
	/**
	 * The title starts as an empty string, so getTitle returns null only after setTitle(null).
	 */
	private String mTitle = "";
}
