/*
 * Looks up resource ids by type and name at runtime through Resources.getIdentifier, using the
 * caller's own package name, so callers need not refer to the generated R class.
 */
package com.brivofen.nfcload.config;

import android.content.Context;

/**
 * 按名称取资源id
 */
public class ResourceHelper {

	public static int getViewId(Context context, String name) {
		return getId(context, "id", name);
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, "layout", name);
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, "drawable", name);
	}

	public static int getColorId(Context context, String name) {
		return getId(context, "color", name);
	}

	public static int getAnimId(Context context, String name) {
		return getId(context, "anim", name);
	}

	/**
	 * getIdentifier returns 0 when no resource of that type and name exists, so callers must check
	 * for 0 before using the id.
	 */
	private static int getId(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
