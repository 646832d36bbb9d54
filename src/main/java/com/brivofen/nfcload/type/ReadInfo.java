/*
 * Subclass of PayInfo that adds no fields or methods, so it carries only code and message.
 */
package com.brivofen.nfcload.type;

public class ReadInfo extends PayInfo {
}
