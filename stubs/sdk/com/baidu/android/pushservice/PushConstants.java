// Stand-in for Baidu Push SDK's PushConstants: the login types that PushManager.startWork takes.
package com.baidu.android.pushservice;

public class PushConstants {
	public static final int LOGIN_TYPE_API_KEY = 0;
}
