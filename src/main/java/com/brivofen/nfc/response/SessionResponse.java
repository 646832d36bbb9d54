/*
 * Parses the verify reply's data into the session token and the wk work key. PayStartActivity
 * decrypts wk with its packet key into AppConfig.dataKey.
 */
package com.brivofen.nfc.response;

import org.json.JSONObject;

/**
 * verify.do 的应答：会话令牌和用报文密钥加密的数据密钥
 */
public class SessionResponse extends PayResponse {
    private String token;
    private String workKey;

    @Override
    protected void parseData(JSONObject data) {
        token = data.optString("token");
        workKey = data.optString("wk");
    }

    public String getToken() {
        return token;
    }

    public String getWorkKey() {
        return workKey;
    }
}
