/*
 * Plain data holder: string fields default to empty rather than null, and totalAmount stays 0
 * until the parser fills it.
 */
package com.brivofen.nfcload.type;

/**
 * specAcc.do 的应答：订单信息和写卡脚本
 */
public class ChargeResponse extends PayInfo {
    public String merchantCode = "";
    public String nonceStr = "";
    public String outUserId = "";
    public String outOrderId = "";
    public long totalAmount;
    public String orderId = "";
    public String transTime = "";
    /** 发卡行写卡脚本，16进制TLV */
    public String script = "";
}
