/*
 * Runs form POST requests on a shared thread pool and returns results on the main thread. post
 * wraps the send and the parse in one task, submit records that task's Future under the calling
 * Context, and deliver posts the callback to the main looper, dropping it if the Context is a
 * finishing Activity. resetSession cancels and forgets every future recorded for a Context.
 */
package com.brivofen.nfcload.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brivofen.nfcload.config.AppConfig;
import com.brivofen.nfcload.config.ModeConfig;
import com.brivofen.nfcload.exception.ResponseException;
import com.brivofen.nfcload.response.ResponseParser;
import com.brivofen.nfcload.type.PayInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步 POST 请求。请求在后台线程发送，结果回到主线程；页面结束后不再回调。
 */
public class NetworkHelper {
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let a destroyed Context be collected even if resetSession is never called;
	 * WeakHashMap is not thread-safe, hence every access is synchronized on it. Completed futures
	 * stay in a context's list until resetSession removes the whole entry.
	 */
	private static final Map<Context, List<Future<?>>> requests = new WeakHashMap<Context, List<Future<?>>>();

	/** 公共参数，业务参数由调用方放在 "param" 中 */
	public static JSONObject baseParams(Context context) throws JSONException {
		JSONObject params = new JSONObject();
		params.put("version", AppConfig.version);
		// Fourteen digits, year down to second, in the device's default time zone.
		params.put("reqTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		return params;
	}

	public static void post(final Context context, final String path, final RequestPacket packet,
			final ResponseParser parser, final ResponseCallback callback) {
		submit(context, new Runnable() {
			@Override
			public void run() {
				try {
					// Sending and parsing both run on the pool thread; an exception from either,
					// parser failures included, goes to onFailure.
					final PayInfo response = parser.parse(packet.send(ModeConfig.getServerUrl() + path));
					deliver(context, new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(response);
						}
					});
				} catch (final Exception e) {
					deliver(context, new Runnable() {
						@Override
						public void run() {
							// The status code is the exception message only for ResponseException;
							// every other failure, such as an IOException for a non-200 status or
							// a timeout, reports "-1".
							callback.onFailure(e, e instanceof ResponseException ? e.getMessage() : "-1", e.toString());
						}
					});
				}
			}
		});
	}

	/** 取消 context 发出的未完成请求 */
	public static void resetSession(Context context, boolean mayInterrupt) {
		List<Future<?>> list;
		synchronized (requests) {
			// Taking the list out under the lock and cancelling outside it keeps the lock short; a
			// later submit for the same context starts a fresh list.
			list = requests.remove(context);
		}
		if (list != null) {
			for (Future<?> request : list) {
				// cancel stops tasks not yet started and, with mayInterrupt true, interrupts
				// running ones; a result already posted by deliver still runs unless the Activity
				// is finishing.
				request.cancel(mayInterrupt);
			}
		}
	}

	protected static void submit(Context context, Runnable task) {
		synchronized (requests) {
			List<Future<?>> list = requests.get(context);
			if (list == null) {
				list = new ArrayList<Future<?>>();
				requests.put(context, list);
			}
			list.add(executor.submit(task));
		}
	}

	protected static void deliver(final Context context, final Runnable result) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Non-Activity contexts always get the callback; an Activity gets it only while it
				// is not finishing.
				if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
					result.run();
				}
			}
		});
	}
}
