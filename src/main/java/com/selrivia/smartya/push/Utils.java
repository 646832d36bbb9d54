/*
 * Reads a string stored under the given key in the application's manifest meta-data. A null
 * context or key, missing meta-data, an absent key or a failed package lookup all give null. A
 * value declared as a number is not a String, so getString returns null for it as well.
 */
package com.selrivia.smartya.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	/**
	 * 读取AndroidManifest.xml中application下的meta-data，如api_key；没有时返回null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
