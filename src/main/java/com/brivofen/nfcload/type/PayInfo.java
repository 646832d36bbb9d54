package com.brivofen.nfcload.type;

/**
 * Marker interface with no methods. ReadInfo and WriteInfo implement it.
 */
public interface PayInfo {
}
