/*
 * Adds put as another name for RequestPacket.add; sending is inherited unchanged.
 */
package com.brivofen.nfcload.net;

public class RequestParams extends RequestPacket {

	public void put(String key, String value) {
		add(key, value);
	}
}
