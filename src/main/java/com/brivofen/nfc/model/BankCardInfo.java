/*
 * Immutable holder for the hex card data read in PosActivity. Being Serializable lets it travel to
 * PayMentActivity as an Intent extra.
 */
package com.brivofen.nfc.model;

import java.io.Serializable;

/**
 * 刷卡读到的银行卡数据(16进制)
 */
public class BankCardInfo implements Serializable {
    private final String cardNo;
    private final String track2;
    private final String icNumber;
    private final String expire;
    private final String dcData;

    /**
     * Values are stored as given. Any of them may be null when the card lacked the tag, because
     * PosActivity copies raw EmvTagReader lookups.
     */
    public BankCardInfo(String cardNo, String track2, String icNumber, String expire, String dcData) {
        this.cardNo = cardNo;
        this.track2 = track2;
        this.icNumber = icNumber;
        this.expire = expire;
        this.dcData = dcData;
    }

    public String getCardNo() {
        return cardNo;
    }

    /** 二磁道等效数据(57) */
    public String getTrack2() {
        return track2;
    }

    /** 卡序列号(5F34) */
    public String getIcNumber() {
        return icNumber;
    }

    /** 失效日期(5F24) */
    public String getExpire() {
        return expire;
    }

    /** IC卡数据(55域) */
    public String getDcData() {
        return dcData;
    }
}
