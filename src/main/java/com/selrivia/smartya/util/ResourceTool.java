/*
 * Looks up a resource id by type and name in the app's own package.
 */
package com.selrivia.smartya.util;

import android.content.Context;

public class ResourceTool {

	/**
	 * 按类型和名称取资源id，如("id", "amount")；没有时返回0
	 */
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
