package com.brivofen.nfc.net;

/**
 * 请求结果回调，在主线程调用
 */
public interface RequestCallback {

    /** @param object 给用户看的错误信息 */
    void onError(Object object);

    /** @param object 解析后的应答或图片 */
    void onSuccess(Object object);
}
