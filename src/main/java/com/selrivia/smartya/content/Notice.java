/*
 * Holds one notice with its id, title, content, link, date and importance flag, all as strings.
 * Fields can only be filled by the six-argument constructor or by setNotice, and both replace all
 * six at once. The no-argument constructor leaves every field null until setNotice is called.
 */
package com.selrivia.smartya.content;

public class Notice {
	private String id;
	private String title;
	private String content;
	private String url;
	private String date;
	/**
	 * "1" marks an important notice.
	 */
	private String isImportant;

	public Notice(String id, String title, String content, String url, String date, String isImportant) {
		setNotice(id, title, content, url, date, isImportant);
	}

	public Notice() {
	}

	/**
	 * Overwrites every field. Parameter order matches the constructor.
	 */
	public void setNotice(String id, String title, String content, String url, String date, String isImportant) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.url = url;
		this.date = date;
		this.isImportant = isImportant;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getUrl() {
		return url;
	}

	public String getDate() {
		return date;
	}

	public String getIsImportant() {
		return isImportant;
	}
}
