/*
 * Chooses the server base URL from a static flag that starts in test mode; NetworkHelper reads
 * getServerUrl when each request runs, so setTestMode affects only later requests.
 */
package com.brivofen.nfcload.config;

/**
 * 测试环境与生产环境的圈存服务器
 */
public class ModeConfig {
	private static final String TEST_SERVER = "http://127.0.0.1:9091/";
	private static final String RELEASE_SERVER = "http://127.0.0.1:9081/";

	private static boolean testMode = true;

	public static void setTestMode(boolean mode) {
		testMode = mode;
	}

	public static String getServerUrl() {
		return testMode ? TEST_SERVER : RELEASE_SERVER;
	}
}
