/*
 * Message record that keeps the JSONObject it was built from in jobj. The constructor does not
 * fill the other public fields from it; callers set them.
 */
package com.selrivia.smartya.content;

import org.json.JSONObject;

public class MayorMailbox {
	
	public MayorMailbox(JSONObject jobj){
		this.jobj=jobj;
	}
	
	public JSONObject jobj;
	public String address;
	public String content; 
	public String name;
	public String phone;
	public int secret;
	public String sort;
	public String time;
	public String title;
	public String type;
	public int mtype;
	public String summary;
	public String select;

}
