/*
 * News item whose fields are set either by the six-argument constructor or by setNews. Both take
 * the same parameter order, and otherwise only getters are offered.
 */
package com.selrivia.smartya.content;

public class News {
	private String id;
	private String title;
	private String date;
	private String[] urls;
	private String content;
	private String resource;


	/**
	 * Parameter order differs from field order: content comes before urls and date comes last, so
	 * callers must pass the arguments in exactly this order.
	 */
	public News(String id, String title, String content, String[] urls, String resource, String date) {
		this.id = id;
		this.title = title;
		this.date = date;
		this.content = content;
		this.urls = urls;
		this.resource=resource;
	}
	
	/**
	 * All fields stay null until setNews is called.
	 */
	public News() {
	}
	
	public void setNews(String id, String title, String content, String[] urls, String resource, String date) {
		this.id = id;
		this.title = title;
		this.date = date;
		this.content = content;
		this.urls = urls;
		this.resource=resource;
	}

	public String getId() {
		return id;
	}

	public String getTitle () {
		return title;
	}

	public String getContent () {
		return content;
	}

	public String getDate () {
		return date;
	}

	/**
	 * Returns the stored array itself, so changes made to it show up in this object.
	 */
	public String[] getUrls() {
		return urls;
	}

	public String getResource() {
		return resource;
	}


}
