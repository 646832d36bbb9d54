/*
 * NetworkHelper.post passes this exception's message to onFailure as the status code.
 */
package com.brivofen.nfcload.exception;

/**
 * 服务器返回数据无法解析，消息为错误码
 */
public class ResponseException extends Exception {

	public ResponseException(String code) {
		super(code);
	}
}
