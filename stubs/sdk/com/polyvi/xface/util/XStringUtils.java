// Stand-in for Polyvi xFace's XStringUtils (string helpers of the xFace engine).
package com.polyvi.xface.util;

public class XStringUtils {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/** Bytes to lower-case hex text, two digits a byte. */
	public static String hexEncode(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}
}
