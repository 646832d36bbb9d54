/*
 * Process-wide static settings and session state; the three session fields stay null until
 * assigned, so code that reads them must run after Verify has set them.
 */
package com.brivofen.nfcload.config;

/**
 * 圈存配置与会话数据。Verify 时写入会话密钥，Verify 成功后写入令牌和工作密钥。
 */
public class AppConfig {
	/** 客服电话 */
	public static String SERVICE_PHONE = "95516";
	public static String copyright = "Copyright © brivofen";
	/**
	 * Sent as the "version" field in every request's base parameters built by
	 * NetworkHelper.baseParams.
	 */
	public static String version = "V1.0.7";

	/** 会话密钥(twk)，随机生成的16位字符串，按字节作3DES密钥 */
	public static String PACKET_KEY;
	/** 工作密钥(wk)，16进制 */
	public static String DES_KEY;
	/** 会话令牌 */
	public static String TOKEN;
}
