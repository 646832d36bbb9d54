/*
 * Adds toBytes as a second name for the inherited hexToBytes, and randomKey, which draws each
 * character uniformly from the 62 letters and digits using SecureRandom.
 */
package com.brivofen.nfcload.util;

import java.security.SecureRandom;

/**
 * 16进制转换(沿用ByteUtil)及随机密钥
 */
public class HexCodec extends ByteUtil {
	private static final String KEY_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	public static byte[] toBytes(String hexstr) {
		return hexToBytes(hexstr);
	}

	/**
	 * 生成 length 位的随机字母数字串，其字节用作会话密钥
	 */
	public static String randomKey(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder key = new StringBuilder();
		for (int i = 0; i < length; i++) {
			key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}
		return key.toString();
	}
}
