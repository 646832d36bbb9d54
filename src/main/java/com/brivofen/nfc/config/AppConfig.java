/*
 * Process-wide payment settings. testMode picks the base URL that getServerUrl returns for each
 * request, and the key and token fields stay null until a successful verify reply fills them.
 */
package com.brivofen.nfc.config;

/**
 * 支付配置与会话数据，PayStartActivity 在 Verify 成功后写入令牌和密钥
 */
public class AppConfig {
    /** 客服电话 */
    public static String servicePhone = com.brivofen.nfcload.config.AppConfig.SERVICE_PHONE;

    private static final String TEST_SERVER = "http://127.0.0.1:9092/";
    private static final String RELEASE_SERVER = "http://127.0.0.1:9082/";
    /** 调用方传入的模式，true 为测试环境 */
    public static boolean testMode = true;

    /** 数据密钥，16进制，加密密码与卡数据 */
    public static String dataKey;
    /** 报文密钥，16进制，加密整个报文 */
    public static String packetKey;
    /** 会话令牌 */
    public static String token;

    public static String getServerUrl() {
        return testMode ? TEST_SERVER : RELEASE_SERVER;
    }
}
