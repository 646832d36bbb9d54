/*
 * Thin aliases over NetworkHelper statics: buildBaseParams returns baseParams and cancelRequests
 * calls resetSession; as a subclass it also inherits post.
 */
package com.brivofen.nfcload.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同 NetworkHelper，供刷卡页面使用
 */
public class ApiClient extends NetworkHelper {

	public static JSONObject buildBaseParams(Context context) throws JSONException {
		return baseParams(context);
	}

	public static void cancelRequests(Context context, boolean mayInterrupt) {
		resetSession(context, mayInterrupt);
	}
}
