/*
 * Persists app-wide login state and per-phone user records as JSON text files under
 * SmartyaApp.appPath, through XFileUtils. The app-wide file holds currentUserPhoneNum,
 * currentUserIsLogout and locationNum. Each setter reads the whole file, changes one key and
 * writes it all back, so the other keys survive. Per-user records live in a folder named by the
 * phone number and are read by getUserInfo, which getUserU_id and getUserU_s build on. Most read
 * failures are printed and turned into null or defaults, but those two getters let a missing key's
 * JSONException through.
 */
package com.selrivia.smartya.config;

import com.selrivia.smartya.SmartyaApp;
import com.polyvi.xface.util.XFileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存app状态信息，如保存的用户电话， 登陆状态， u_id， u_s等信息；
 */
public class InfoSaveUtil {
	/** 保存自定义数据文件名称 */
	private static final String INFO_SAVE_FILE_NAME = "info_save_file";
	/** 每一个账户登陆的一些信息保存的文件名称 */
	private static final String EACH_USER_INFO_SAVE_FILE_NAME = "user_info_save_file";
	/** 用户头像保存文件名称 */
	private static final String USER_IMAGE_FILE_NAME = "user_image_file";
	
	
	private static String readFileContent(String filePath) {
		return XFileUtils.readFileContent(filePath);
	}
	
	/**
	 * Calls XFileUtils.createFile before writing and returns the write result as the success flag.
	 */
	private static boolean writeFileContent(String filePath,
			String content) {
		XFileUtils.createFile(filePath);
		return XFileUtils.writeFileByString(filePath, content);
	}
	
	/**
	 * 获取当前登陆用户的手机号码，如果当前没有用户登陆则返回null
	 * @return
	 */
	public static String getCurrentUserPhoneNum() {
		// Stays null when the file cannot be read, or when parsing fails or the key is missing,
		// because getString then throws and the exception is caught.
		String currentUserPhoneNum = null;
		try {
			String data = InfoSaveUtil.readFileContent(
					SmartyaApp.appPath + INFO_SAVE_FILE_NAME);
			if (data != null) {
				JSONObject infoJsonObject = new JSONObject(data);
				currentUserPhoneNum = infoJsonObject.getString("currentUserPhoneNum");
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return currentUserPhoneNum;
	}
	
	/**
	 * 设置当前登陆的用户
	 * @param phoneNum
	 * @return
	 */
	public static boolean setCurrentUserPhoneNum(String phoneNum) {
		// Read-modify-write. Starting from the existing JSON keeps currentUserIsLogout and
		// locationNum, and an unreadable file starts a new object. Invalid existing JSON makes the
		// method return false without writing.
		JSONObject jsonObj = null;
		try {
			String content = InfoSaveUtil.readFileContent(
					SmartyaApp.appPath + INFO_SAVE_FILE_NAME);
			if (content == null) {
				jsonObj = new JSONObject();
			} else {
				jsonObj = new JSONObject(content);
			}
			jsonObj.put("currentUserPhoneNum", phoneNum);
			return InfoSaveUtil.writeFileContent(
					SmartyaApp.appPath + INFO_SAVE_FILE_NAME, jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	
	public static boolean getCurrentUserIsLogout() {
		// Defaults to true, so a missing file, bad JSON or a missing key all count as logged out.
		boolean currentUserIsLogout = true;
		try {
			String data = InfoSaveUtil.readFileContent(
					SmartyaApp.appPath + INFO_SAVE_FILE_NAME);
			if (data != null) {
				JSONObject infoJsonObject = new JSONObject(data);
				currentUserIsLogout = infoJsonObject.getBoolean("currentUserIsLogout");
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return currentUserIsLogout;
	}
	/**
	 *
	 * @param currentUserIsLogout 当前用户是否退出账号
	 * @return 返回是否保存成功
	 *
	 */
	public static boolean saveCurrentUserIsLogout(boolean currentUserIsLogout) {
		// Same read-modify-write as setCurrentUserPhoneNum, changing only currentUserIsLogout.
		JSONObject jsonObj = null;
		try {
			String content =
					InfoSaveUtil.readFileContent(
					SmartyaApp.appPath + INFO_SAVE_FILE_NAME);
			if (content == null) {
				jsonObj = new JSONObject();
			} else {
				jsonObj = new JSONObject(content);
			}
			jsonObj.put("currentUserIsLogout", currentUserIsLogout);
			return InfoSaveUtil.writeFileContent(
					SmartyaApp.appPath + INFO_SAVE_FILE_NAME, jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Null when the file, its JSON or the locationNum key is missing.
	 */
	public static String getLocationNum() {
		String locationNum = null;
		try {
			String data = InfoSaveUtil.readFileContent(
					SmartyaApp.appPath + INFO_SAVE_FILE_NAME);
			if (data != null) {
				JSONObject infoJsonObject = new JSONObject(data);
				locationNum = infoJsonObject.getString("locationNum");
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return locationNum;
	}
	
	public static boolean setLocationNum(String locationNum) {
		JSONObject jsonObj = null;
		try {
			String content =
					InfoSaveUtil.readFileContent(
					SmartyaApp.appPath + INFO_SAVE_FILE_NAME);
			if (content == null) {
				jsonObj = new JSONObject();
			} else {
				jsonObj = new JSONObject(content);
			}
			jsonObj.put("locationNum", locationNum);
			return InfoSaveUtil.writeFileContent(
					SmartyaApp.appPath + INFO_SAVE_FILE_NAME, jsonObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 获取用户信息， 保存的有电话号码、 u_id， u_s等信息
	 * @param userPhoneNum 登陆用户的电话号码
	 */
	public static JSONObject getUserInfo(
			String userPhoneNum) {
		// Stays null if the per-user file cannot be read or holds invalid JSON.
		JSONObject jsonObj = null;
		
		try {
			String data = InfoSaveUtil.readFileContent(
					SmartyaApp.appPath
					+ File.separator + userPhoneNum
					+ File.separator + EACH_USER_INFO_SAVE_FILE_NAME);
			if (data != null) {
				jsonObj = new JSONObject(data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}
	
	/**
	 * Replaces the whole per-user record with the seven given values, unlike the app-wide setters,
	 * which merge into existing JSON.
	 */
	public static boolean saveUserInfo(
			String phoneNum, String u_id, String u_s, 
			String m_id, String e_id,  String hidedPhoneNum, boolean newCoupon) {
		String content = userInfoToJSONObject(phoneNum, u_id,
				u_s, m_id, e_id, hidedPhoneNum, newCoupon).toString();
		String filepath =
		SmartyaApp.appPath + File.separator
		+ phoneNum + File.separator + 
		EACH_USER_INFO_SAVE_FILE_NAME;
		return InfoSaveUtil.writeFileContent(
				filepath, content);
	}
	
	/**
	 * Returns null if any put throws.
	 */
	private static JSONObject userInfoToJSONObject(
			String phoneNum, String u_id, String u_s, String m_id,
			String e_id, String hidedPhoneNum, boolean newCoupon) {
		JSONObject user;
		try {
			user = new JSONObject();
			user.put("phoneNum", phoneNum);
			user.put("u_id", u_id);
			user.put("u_s", u_s);
			user.put("hidedPhoneNum", hidedPhoneNum);
			user.put("newCoupon", newCoupon);
			user.put("m_id", m_id);
			user.put("e_id", e_id);
		} catch (JSONException e) {
			user = null;
		}
		return user;
	}
	
	/**
	 * 获取用户u_id
	 * @param userPhoneNum 登陆用户电话号码
	 * @return
	 * @throws JSONException
	 */
	public static String getUserU_id(String userPhoneNum) throws JSONException {
		// Returns null when no record exists. A record without u_id makes getString throw
		// JSONException to the caller.
		JSONObject jsonObj = InfoSaveUtil.getUserInfo(userPhoneNum);
		if (jsonObj != null) {
			return jsonObj.getString("u_id");
		} else {
			return null;
		}
	}
	
	public static String getUserU_s(String userPhoneNum) throws JSONException {
		JSONObject jsonObj = InfoSaveUtil.getUserInfo(userPhoneNum);
		if (jsonObj != null) {
			return jsonObj.getString("u_s");
		} else {
			return null;
		}
	}
	/**
	 * 获取每一个电话取保存的用户头像位置
	 * @param userPhoneNum 登陆用户电话
	 * @return
	 */
	public static String getUserImagePath(String userPhoneNum) {
		// Only builds the path; nothing is read or created here.
		return SmartyaApp.appPath
				+ File.separator + userPhoneNum + File.separator 
				+ USER_IMAGE_FILE_NAME;
	}
	
	
	
	
}
