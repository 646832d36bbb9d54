package com.brivofen.nfcload.type;

public class ReadInfo implements PayInfo {
    /**
     * Both fields start as empty strings, not null.
     */
    public String code = "";
    public String message = "";
}
