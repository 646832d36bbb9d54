// Stand-in for Baidu Push SDK's PushManager. There is no push service here: startWork only logs
// the request, and no push message ever arrives.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d("PushManager", "startWork type " + loginType + ": no push service here");
	}
}
