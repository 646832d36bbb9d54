/*
 * Loads network images asynchronously and keeps them in a process-wide cache of soft references
 * keyed by URL. loadPic answers from the cache, queues a request whose URL is already downloading,
 * or submits a LoadPic task to a shared thread pool; the task downloads through getPicByServer,
 * which stores the bitmap in the cache. Results return as messages to a Handler made in the
 * constructor, which reads the bitmap from the cache and calls the listener plus every queued
 * listener for that URL. The static collections are shared by all instances.
 */
package com.selrivia.smartya.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 网络图片专用存取类，提供网络图片的智能存取
 */
public class PicAccessImp {
	/**
	 * 保存图片的缓存
	 */
	private static Map<String, SoftReference<Bitmap>> picCache;

	/**
	 * 相同URL 失败码
	 */
	public final static int FAIL_CODE_SAME_URL = 5;
	/**
	 * 网络异常失败码 
	 */
	public final static int FAIL_CODE_NET_EXCEPTION = 6;
	/**
	 * 图片缓存生命周期
	 */
	public static final long CACHE_DEAD_TIME = (1000*60*10);
	
	/**
	 * A cached pool reuses idle threads and creates new ones when all are busy, so concurrent
	 * downloads are not capped.
	 */
	private static ThreadPoolExecutor threadPool;

	
	private final int LOAD_SUCCESS = 1;
	private final int LOAD_FAILURE = 2;
	/**
	 * 相同URL 重复 请求 同一个URL
	 */
	private final int LOAD_SAME_URL = 3;
	
	/**
	 * 正在下载的图片URL
	 */
	private static Set<String> curUrls;
	
	/**
	 * 相同URL缓存队列
	 */
	private static Map<String, Attach> sameUrlCache;

	/**
	 * 消息处理
	 */
	private Handler handler;
	
	/**
	 * 静态块
	 */
	static{
		// Wrapped as synchronized because getPicByServer writes it from pool threads.
		picCache  = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
		
		threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		
		sameUrlCache = new HashMap<String, Attach>();
		
		curUrls = new HashSet<String>();
	}
	
	/**
	 * 构造函数
	 */
	public PicAccessImp(){
		// The no-argument Handler binds to the Looper of the constructing thread, so an instance
		// must be created on a thread with a Looper, and all listener callbacks then run on that
		// thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Attach attach = (Attach)msg.obj;
				// Done before dispatch so a later loadPic for this URL is not treated as in
				// flight.
				if(curUrls.contains(attach.curUrl)){
					curUrls.remove(attach.curUrl);
				}
				// A missing listener ends handling for failure and same-URL messages; success
				// still continues so queued listeners are served.
				if(attach.listener == null && msg.what != LOAD_SUCCESS){
					return;
				}
				switch(msg.what){
					case LOAD_SUCCESS:
						// The success message carries no bitmap, so it is read back from picCache,
						// where getPicByServer put it.
						Bitmap bitmap = getPicByCache(attach.curUrl);
						// With caching off the whole shared cache is emptied after this read, so
						// the next request for any URL downloads again.
						if(!isCache){
							picCache.clear();
						}
						if(attach.listener != null){
							attach.listener.onAccessSuccess(bitmap, attach.curUrl, attach.position);
						}
						if(sameUrlCache.size() > 0){
							// Queued requests live under url+seq keys from putSameUrl; walking seq
							// 0, 1, 2 until a key is missing serves and removes them in arrival
							// order.
							int seq = 0;
							String key = attach.curUrl+seq;
							while(sameUrlCache.containsKey(key)){
								attach = sameUrlCache.get(key);
								attach.listener.onAccessSuccess(bitmap, attach.curUrl, attach.position);
								sameUrlCache.remove(key);
								key = attach.curUrl + (++seq);
							}
						}
							
						break;
					case LOAD_FAILURE:
						attach.listener.onAccessFailure(attach.curUrl, attach.position,attach.errorCode);
						int seq = 0;
						String key = attach.curUrl+seq;
						while(sameUrlCache.containsKey(key)){
							Attach same = sameUrlCache.remove(key);
							// Waiters receive the original request's error code, not their own
							// FAIL_CODE_SAME_URL.
							same.listener.onAccessFailure(same.curUrl, same.position, attach.errorCode);
							key = attach.curUrl + (++seq);
						}
						break;
					case LOAD_SAME_URL:
						putSameUrl(attach.curUrl, attach);
						break;
				}
			super.handleMessage(msg);
			}
			
		};
	}
	
	private boolean isCache = true;

	public boolean isCache() {
		return isCache;
	}
	public void setCache(boolean isCache) {
		this.isCache = isCache;
	}
	
	
	
	/**
	 * 初始化http相关属性
	 * 
	 * @param httpURLConnection
	 * @throws Exception
	 */
	private void initialHTTP(HttpURLConnection httpURLConnection)
			throws Exception {
		httpURLConnection.setDoInput(true);
		// 设置http请求类型
		httpURLConnection.setRequestMethod("GET");
		// 设置http连接时间
		httpURLConnection.setConnectTimeout(10000);
		// 设置http输入流超时
		httpURLConnection.setReadTimeout(10000);
	}
	
	/**
	 * 通过网络直接下载图片，先从文件获取，再从网络获取
	 * 
	 * @param urlStr
	 * @return
	 * @throws Exception
	 */
	public Bitmap getPicByServer(String urlStr) throws Exception {
		String sdState = android.os.Environment.getExternalStorageState();
		sdState.equals(android.os.Environment.MEDIA_MOUNTED);
		// SD卡缓存未启用
		boolean isSDCardExist = false;
		File file = null;
		InputStream is = null;
		Bitmap bitmap = null;
		HttpURLConnection httpURLConnection = null;
		String filePath = null;
		// Both file-cache branches need isSDCardExist, which is false here, so the bitmap is
		// always fetched over HTTP and never written to the card.
		if(isCache && isSDCardExist){//利用SD卡缓存
			String rootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/aya_client";
			File rootDir = new File(rootPath);
			if (!rootDir.exists()) {
				rootDir.mkdirs();
			}
			// The file name comes from the URL's hashCode, e.g. a hash of 42 gives ay42.png_aya
			// under aya_client.
			String subPath = "ay"+urlStr.hashCode();
			filePath = rootPath + "/" + subPath+".png_aya";
			file = new File(filePath);
		}
		if (isCache&& isSDCardExist && file.exists()) {
			if ( file.lastModified() > CACHE_DEAD_TIME) {
				// 更新缓存
				file.delete();
			} else {
				is = new FileInputStream(file);
				bitmap = BitmapFactory.decodeStream(is);
			}
		}
		if (bitmap == null) {
			URL url = new URL(urlStr);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			this.initialHTTP(httpURLConnection);
			try {
				is = httpURLConnection.getInputStream();
			} catch (IOException e) {
				// The connection is dropped before rethrowing; LoadPic turns the exception into
				// FAIL_CODE_NET_EXCEPTION.
				httpURLConnection.disconnect();
				throw e;
			}
			if (is != null) {
				bitmap = BitmapFactory.decodeStream(is);
				if(isSDCardExist){
					// run() is called directly, so the write happens on the current worker thread
					// rather than a new one.
					new Cache2Card(Bitmap2InputStream(bitmap, 60), filePath).run();
				}
			}
		}
		is.close();
		if(httpURLConnection != null){
			httpURLConnection.disconnect();
		}
		// A stream that does not decode yields null, reported as an exception so the caller sees a
		// failure.
		if(bitmap == null){
			throw new Exception();
		}
		SoftReference<Bitmap> soft = new SoftReference<Bitmap>(bitmap);
		picCache.put(urlStr, soft);
		return bitmap;
	}

	
	/**
	 * 通过缓存直接获取图片
	 * 
	 * @param urlStr
	 * @return
	 */
	public Bitmap getPicByCache(String urlStr) {
		Bitmap bitmap = null;
		// An entry whose bitmap was reclaimed is dropped from the map; absent and reclaimed
		// entries both return null.
		if (picCache.containsKey(urlStr)) {
			SoftReference<Bitmap> soft = picCache.get(urlStr);
			bitmap = soft.get();
			if (bitmap == null) {
				picCache.remove(urlStr);
			}
		}
		return bitmap;
	}

	/**
	 * 异步获取图片
	 * 
	 * @param urlStr
	 * @param position
	 * @param listener
	 */
	public void loadPic(String urlStr, int position,
			PicAccessListener listener) {
		Attach attach = new Attach(urlStr, listener, position);
		// An empty or null URL fails at once, but still through the handler, so the callback is
		// posted rather than run inside loadPic.
		if(TextUtils.isEmpty(urlStr)){
			attach.errorCode = FAIL_CODE_NET_EXCEPTION;
			handler.sendMessage(handler.obtainMessage(LOAD_FAILURE, attach));
			return;
		}

		Bitmap bitmap = getPicByCache(urlStr);
		if (bitmap != null) {
			handler.sendMessage(handler.obtainMessage(LOAD_SUCCESS, attach));
		} else {
			// A URL already downloading is queued instead of fetched twice; curUrls is filled in
			// the LoadPic constructor, before the task is submitted.
			if(curUrls.contains(urlStr)){
				attach.errorCode = FAIL_CODE_SAME_URL;
				handler.sendMessage(handler.obtainMessage(LOAD_SAME_URL, attach));
			}else{
				threadPool.submit(new LoadPic(attach));
			}
		}

	}

	/**
	 * 异步加载线程
	 * 
	 */
	private class LoadPic implements Runnable {
		private Attach attach;

		public LoadPic(Attach attach) {
			this.attach = attach;
			curUrls.add(attach.curUrl);
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			try {
				getPicByServer(attach.curUrl);
				handler.sendMessage(handler.obtainMessage(LOAD_SUCCESS, attach));
			} catch (Exception e) {
				e.printStackTrace();
				attach.errorCode = FAIL_CODE_NET_EXCEPTION;
				handler.sendMessage(handler.obtainMessage(LOAD_FAILURE, attach));
			}
		}

	}
	

	/**
	 * 本地缓存线程，将缓存写入文件
	 * 
	 */
	private class Cache2Card implements Runnable {
		private InputStream is;
		private String path;
		public Cache2Card(InputStream is,String path){
			this.is = is;
			this.path = path;
		}
		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
			try {
				FileOutputStream out = new FileOutputStream(new File(path));
				// Exceptions here are only printed, so a failed file write does not change the
				// download result.
				byte[] bytes = new byte[100];
				int count = 0;
				while ((count = is.read(bytes)) != -1) {
					out.write(bytes, 0, count);
				}
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Bitmap 转 InputStream
	 * @param bm
	 * @param quality
	 * @return
	 */
	private InputStream Bitmap2InputStream(Bitmap bm, int quality) 
	{ 
	    ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	    // PNG is lossless, so the quality value has no effect on the bytes produced.
	    bm.compress(Bitmap.CompressFormat.PNG, quality, baos); 
	    return new ByteArrayInputStream(baos.toByteArray()); 
	} 
	
	
	/**
	 * 相同请求，列表滑动过程中，会产生多次相同的URL请求，此轮询存储相同URL数据
	 * @param url
	 * @param attach
	 */
	private void putSameUrl(String url,Attach attach) {
		// Finds the first free slot: with url0 and url1 taken, the attach is stored as url2.
		int seq = 0;
		while (sameUrlCache.containsKey(url + seq)) {
			seq++;
		}
		sameUrlCache.put(url + seq, attach);
	}

	/**
	 * 图片加载回调接口
	 */
	public interface PicAccessListener {
		public void onAccessSuccess(Bitmap bitmap, String url, int position);
		public void onAccessFailure(String url, int position,int errorCode);
	}
	
	private class Attach{
		public PicAccessListener listener;
		public String curUrl;
		public int position;
		
		public int errorCode = 0;
		
		public Attach(String curUrl,PicAccessListener listener,int position){
			this.position = position;
			this.curUrl = curUrl;
			this.listener = listener;
		}
	}
}
