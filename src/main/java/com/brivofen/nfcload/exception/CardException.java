/*
 * Checked exception carrying only a message; the base type of CardCommandException.
 */
package com.brivofen.nfcload.exception;

/**
 * IC卡通讯或数据错误
 */
public class CardException extends Exception {

	public CardException(String message) {
		super(message);
	}
}
