/*
 * Plain data holder whose string fields default to empty rather than null.
 */
package com.brivofen.nfcload.type;

/**
 * verify.do 的应答：令牌、商户名和加密的工作密钥
 */
public class TokenResponse extends PayInfo {
    public String token = "";
    public String merchantName = "";
    /** 用会话密钥加密的工作密钥，16进制 */
    public String workKey = "";
}
