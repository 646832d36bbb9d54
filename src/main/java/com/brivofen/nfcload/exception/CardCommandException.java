/*
 * Subclass of CardException, so handlers that catch CardException also receive status-word
 * failures.
 */
package com.brivofen.nfcload.exception;

/**
 * IC卡命令返回的状态字不是9000
 */
public class CardCommandException extends CardException {

	public CardCommandException(String message) {
		super(message);
	}
}
