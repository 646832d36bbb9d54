/*
 * NetworkHelper calls exactly one of these methods per request, and neither if the calling
 * Activity is finishing.
 */
package com.brivofen.nfcload.net;

import com.brivofen.nfcload.type.PayInfo;

/**
 * 请求结果回调，在主线程调用
 */
public abstract class ResponseCallback {

	public abstract void onSuccess(PayInfo response);

	/**
	 * 网络错误、HTTP状态不是200或应答无法解析
	 * @param statusCode 解析失败时为错误码"103"，网络错误时为"-1"
	 */
	public abstract void onFailure(Throwable e, String statusCode, String errMsg);
}
