package com.brivofen.nfcload.type;

/**
 * Base of the parsed responses. ReadInfo and WriteInfo extend it. Both fields start as empty
 * strings, not null.
 */
public class PayInfo {
    public String code = "";
    public String message = "";
}
