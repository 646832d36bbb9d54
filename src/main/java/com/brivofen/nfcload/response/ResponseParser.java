/*
 * Contract for turning a server reply string into a PayInfo subtype, failing with
 * ResponseException.
 */
package com.brivofen.nfcload.response;

import com.brivofen.nfcload.exception.ResponseException;
import com.brivofen.nfcload.type.PayInfo;

public interface ResponseParser {

	public abstract PayInfo parse(String result) throws ResponseException;

}
