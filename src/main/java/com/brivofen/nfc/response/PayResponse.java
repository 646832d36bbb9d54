/*
 * Base parser for payment-server replies; subclasses override parseData to read their own fields
 * from data.
 */
package com.brivofen.nfc.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付服务器应答 {code, msg, data}，data 可以是对象或 JSON 字符串
 */
public class PayResponse {
    private String code = "";
    private String message = "";

    public void parse(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        code = json.optString("code");
        message = json.optString("msg");
        if (json.has("data")) {
            // optString turns an embedded object into its JSON text, so rebuilding from that
            // string handles data sent either as an object or as a string.
            parseData(new JSONObject(json.optString("data")));
        }
    }

    /** 子类读取 data 中各自的字段 */
    protected void parseData(JSONObject data) {
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
