/*
 * Stores each phone number's notification list as a JSON array file in that number's folder under
 * SmartyaApp.appPath. saveInfo converts PushInfo objects to JSON objects and writes them, getInfo
 * parses the file back, and clear writes an empty array. Each overload without a phone number uses
 * InfoSaveUtil.getCurrentUserPhoneNum, so its result depends on the saved current user.
 */
package com.selrivia.smartya.config;

import com.selrivia.smartya.SmartyaApp;
import com.selrivia.smartya.content.PushInfo;
import com.polyvi.xface.util.XFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NotificationCenterUtil {
	/** 消息中心文件名称 */
	private static final String NOTIFICATION_CENTER_FILE = "notification_center_file";

	private static String readFileContent(String filePath) {
		return XFileUtils.readFileContent(filePath);
	}
	
	private static boolean writeFileContent(String filePath,
			String content) {
		XFileUtils.createFile(filePath);
		return XFileUtils.writeFileByString(filePath, content);
	}

	/**
	 * A null list is saved as an empty array.
	 */
	public static boolean saveInfo(String phoneNum,
			List<PushInfo> infoList)
			throws JSONException, IOException {
		JSONArray jsonArr = infoListToJSONArray(infoList);
		String content = jsonArr.toString();
		String filepath = SmartyaApp.appPath
				+ File.separator + phoneNum
				+ File.separator + NOTIFICATION_CENTER_FILE;
		return NotificationCenterUtil.writeFileContent(filepath, content);
	}
	
	/**
	 * If no current user is saved, the phone number is null, and string concatenation puts the
	 * text null into the path.
	 */
	public static boolean saveInfo(List<PushInfo> infoList)
			throws JSONException, IOException {
		return NotificationCenterUtil.saveInfo(
				InfoSaveUtil.getCurrentUserPhoneNum(), infoList);
	}
	
	public static List<PushInfo> getInfo(String phoneNum) 
			throws JSONException {
		String infoListString = 
				NotificationCenterUtil.readFileContent(SmartyaApp.appPath
						+ File.separator + phoneNum
						+ File.separator + NOTIFICATION_CENTER_FILE);
		// A missing file is parsed as empty text, which JSONArray rejects, so a missing file throws
		// JSONException; a cleared file holds an empty array.
		if (null == infoListString) {
			infoListString = "";
		}
		JSONArray jsonArr = new JSONArray(new JSONTokener(infoListString));
		return NotificationCenterUtil.jsonArrayToInfoList(jsonArr);
	}
	
	public static List<PushInfo> getInfo() 
			throws JSONException {
		return NotificationCenterUtil.getInfo(
				InfoSaveUtil.getCurrentUserPhoneNum());
	}
	
	public static boolean clear(String phoneNum) {
		return NotificationCenterUtil.writeFileContent(SmartyaApp.appPath
				+ File.separator + phoneNum
				+ File.separator + NOTIFICATION_CENTER_FILE , "[]");
	}
	
	public static boolean clear() {
		return NotificationCenterUtil.clear(InfoSaveUtil.getCurrentUserPhoneNum());
	}
	
	/**
	 * The JSON keys infotype and isimportant hold type and isImportant, and jsonArrayToInfoList
	 * must read the same names.
	 */
	private static  JSONArray infoListToJSONArray(List<PushInfo> infoList)
			throws JSONException {
		JSONArray jsonArr = new JSONArray();
		if (infoList != null) {
			for (PushInfo n : infoList) {
				JSONObject o = new JSONObject();
				o.put("id", n.getId());
				o.put("title", n.getTitle());
				o.put("date", n.getDate());
				o.put("content", n.getContent());
				o.put("read", n.getRead());
				o.put("infotype", n.getType());
				o.put("nid", n.getNid());
				o.put("period", n.getPeriod());
				o.put("isimportant", n.getIsImportant());
				
				jsonArr.put(o);
			}
		}
		return jsonArr;
	}
	
	/**
	 * Every key is required, so one missing key or a non-object element makes the whole read fail.
	 * The PushInfo constructor takes content before type and date, and period last.
	 */
	private static List<PushInfo> jsonArrayToInfoList(JSONArray jsonArr) 
			throws JSONException {
		List<PushInfo> infoList = new ArrayList<PushInfo>();
		for (int i = 0; i < jsonArr.length(); i++) {
			JSONObject o = (JSONObject) jsonArr.get(i);
			String id = o.getString("id");
			String title = o.getString("title");
			String date = o.getString("date");
			String content = o.getString("content");
			int type = o.getInt("infotype");
			boolean read = o.getBoolean("read");
			int period = o.getInt("period");
			String nid = o.getString("nid");
			int isImportant = o.getInt("isimportant");
			PushInfo n = new PushInfo(id, title, 
					content, type, date, read, nid, isImportant, period);
			infoList.add(n);
		}
		return infoList;
	}
	
	
}
