package com.brivofen.nfc.net;

import com.brivofen.nfcload.net.RequestParams;

/**
 * 请求表单字段
 */
public class RequestPacket extends RequestParams {
}
