/*
 * Runs payment-server calls and image downloads through the inherited submit, then hands each
 * outcome to deliver, which calls the caller's RequestCallback. post sends a RequestPacket to the
 * mode-dependent server URL plus a path, parses the body into the caller-supplied PayResponse
 * subclass and turns every failure into a message for the user. loadImage decodes a Bitmap from a
 * URL and reports failure the same way.
 */
package com.brivofen.nfc.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivofen.nfc.config.AppConfig;
import com.brivofen.nfc.response.PayResponse;
import com.brivofen.nfcload.net.ApiClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付服务器请求，沿用圈存的异步请求(ApiClient)
 */
public class HttpClient extends ApiClient {

    public static JSONObject createBaseRequest(Context context) throws JSONException {
        return baseParams(context);
    }

    /**
     * POST 到支付服务器，应答解析到 response；code 为 "00" 时回调 onSuccess(response)，否则 onError(错误信息)
     */
    public static void post(final Context context, final String path, final RequestPacket packet,
            final PayResponse response, final RequestCallback callback) {
        submit(context, new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    // The server URL is read when the task runs, so a testMode change made earlier
                    // decides which server gets this request.
                    response.parse(packet.send(AppConfig.getServerUrl() + path));
                    // A parsed reply succeeds only when code is exactly "00". A missing code
                    // parses as "" and fails, and msg "X" with code "51" becomes "X【51】".
                    if (!"00".equals(response.getCode())) {
                        error = response.getMessage() + "【" + response.getCode() + "】";
                    }
                } catch (JSONException e) {
                    error = "数据格式异常";
                } catch (IOException e) {
                    error = "网络连接不可用";
                }
                // Copied into a final local so the delivered Runnable can read it; null means
                // success.
                final String message = error;
                deliver(context, new Runnable() {
                    @Override
                    public void run() {
                        if (message == null) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(message);
                        }
                    }
                });
            }
        });
    }

    /** 下载图片，成功时回调 onSuccess(Bitmap) */
    public static void loadImage(final Context context, final String url, final RequestCallback callback) {
        submit(context, new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    InputStream in = new URL(url).openStream();
                    // decodeStream gives null for data it cannot decode, which reaches onError
                    // just like a network failure.
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Bitmap image = bitmap;
                deliver(context, new Runnable() {
                    @Override
                    public void run() {
                        if (image != null) {
                            callback.onSuccess(image);
                        } else {
                            callback.onError("图片加载失败");
                        }
                    }
                });
            }
        });
    }
}
