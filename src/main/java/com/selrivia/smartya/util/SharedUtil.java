/*
 * Stores a per-key payment status in a private preferences file as one string of the form
 * flag_time, reads it back into a caller's two-slot array, and can wipe the whole file.
 */
package com.selrivia.smartya.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

public class SharedUtil {
	
	private static String SharedFileName = "save_paystatus_info";

	
	/**
	 * 从首选项 获取支付状态
	 * @param context
	 * @param userNum4Key
	 * @param data
	 * @return
	 */
	public static boolean getPayStatusFromShar(Context context,String userNum4Key,Object[] data){
		boolean isSuc = true;
		
		//data length length = 2, data[0] = isProcesing data[1] = time
		if(data == null || data.length !=2 || TextUtils.isEmpty(userNum4Key)){
			isSuc =  false;
		}else{
			
			String info= context.getSharedPreferences(
					SharedUtil.SharedFileName, Activity.MODE_PRIVATE).getString(userNum4Key, null);
			
			if(!TextUtils.isEmpty(info)){
				// A stored value such as "true_12345" splits into two parts, giving
				// data[0]=Boolean.TRUE and data[1]=12345L; any other part count returns false and
				// leaves data unchanged, and a non-numeric second part makes parseLong throw.
				String[] infoAry = info.split("_");
				if(infoAry.length == 2){
					data[0] = Boolean.parseBoolean(infoAry[0]);
					data[1] = Long.parseLong(infoAry[1]);
					return isSuc;
				}
			}
			isSuc = false;
		}
		return isSuc;
	}
	
	/**
	 * 首选项保存  支付状态
	 * @param context
	 * @param userNum4Key
	 * @param time
	 * @param isProcesing
	 * @return
	 */
	public static boolean savePayStatusToShar(Context context,String userNum4Key,long time,boolean isProcesing){
		boolean isSuc = false;
		if(TextUtils.isEmpty(userNum4Key)){
			isSuc =  false;
		}else{
			StringBuffer info = new StringBuffer();
			info.append(isProcesing);
			info.append("_");
			info.append(time);
			
			SharedPreferences shar = context.getSharedPreferences(SharedUtil.SharedFileName, Activity.MODE_PRIVATE);
			Editor editor = shar.edit();
			editor.putString(userNum4Key, info.toString());
			// commit writes synchronously and returns whether the value was saved.
			isSuc = editor.commit();
		}
		return isSuc;
	}
	
	/**
	 * 清除 支付状态信息
	 * @return
	 */
	public static boolean clearPayStatusInfo(Context context){
			SharedPreferences shar = context.getSharedPreferences(SharedUtil.SharedFileName, Activity.MODE_PRIVATE);
			Editor  editor = shar.edit();
			// Removes every key in the file, so the status of all users is cleared, not just one.
			editor.clear();
			return editor.commit();
	}
	
}
