package com.brivofen.nfcload.type;

public class WriteInfo implements PayInfo {
    /**
     * Both fields start as empty strings, not null.
     */
    public String message = "";
    public String code = "";
}
