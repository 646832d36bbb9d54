package com.selrivia.smartya.util;

import android.util.Base64;

/**
 * Base64 编码，flags 与 android.util.Base64 相同（2 = NO_WRAP，不换行）。
 */
public class XBase64 {

	public static byte[] encode(byte[] data, int flags) {
		return Base64.encode(data, flags);
	}
}
