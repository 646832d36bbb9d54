/*
 * Both logging methods have empty bodies, so every call to them does nothing.
 */
package com.brivofen.nfcload.util;

public class LogUtil {
	public static void logMessage(String msg) {
	}

	public static void logTagged(String tag,String msg) {
	}
}
