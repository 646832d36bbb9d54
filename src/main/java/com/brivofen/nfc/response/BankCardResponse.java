/*
 * Reads the card BIN reply. After PayResponse.parse has taken code and msg, parseData pulls the
 * bank name, card name and logo URL out of data, using "" for any absent field.
 */
package com.brivofen.nfc.response;

import org.json.JSONObject;

/**
 * cardBin.do 的应答：发卡行名称、卡种和发卡行图标地址
 */
public class BankCardResponse extends PayResponse {
    private String bankName;
    private String cardName;
    private String logoUrl;

    @Override
    protected void parseData(JSONObject data) {
        bankName = data.optString("bankName");
        cardName = data.optString("cardName");
        logoUrl = data.optString("logoUrl");
    }

    public String getBankName() {
        return bankName;
    }

    public String getCardName() {
        return cardName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }
}
