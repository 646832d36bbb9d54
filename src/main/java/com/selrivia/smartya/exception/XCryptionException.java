/*
 * A checked exception that carries only a detail message.
 */
package com.selrivia.smartya.exception;

public class XCryptionException extends Exception {
	public XCryptionException (String detailMessage){
		super(detailMessage);
	}
}
