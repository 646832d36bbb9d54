/*
 * Loads a bitmap for an ImageView off the main thread. A shared pool of three threads runs
 * loadImage, and the result is posted to the main looper, where the view is updated. loadImage
 * prefers a local file that decodes; otherwise it downloads the url into memory, decodes it and,
 * if asked, writes the downloaded bytes to savePath. Calls are independent, so a view passed twice
 * shows whichever result arrives last.
 */
package com.selrivia.smartya.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步显示图片：本地文件存在时显示本地文件，否则从 url 下载后显示，并可保存到 savePath。
 * Loading runs on a worker thread and the ImageView is set on the main thread. When neither the
 * file nor the download gives a bitmap, the default image is shown.
 */
public class AsynImageLoader {
	/**
	 * Static, so all loader instances together run at most three loads at a time; further requests
	 * wait in the pool's queue.
	 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(3);

	/**
	 * Bound to the main looper, so the posted runnable may touch views whichever thread created
	 * the loader.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Same as the five-argument form, without saving the download.
	 */
	public void showImageAsyn(ImageView imageView, String url, String localPath, int defaultResId) {
		showImageAsyn(imageView, url, localPath, defaultResId, null);
	}

	/**
	 * @param localPath 本地图片路径，"" 或 null 表示没有
	 * @param savePath 下载成功后保存图片的路径，"" 或 null 表示不保存
	 */
	public void showImageAsyn(final ImageView imageView, final String url, final String localPath,
			final int defaultResId, final String savePath) {
		threadPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadImage(url, localPath, savePath);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageResource(defaultResId);
						}
					}
				});
			}
		});
	}

	private static Bitmap loadImage(String url, String localPath, String savePath) {
		// A file that exists but does not decode falls through to the download.
		if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
			Bitmap bitmap = BitmapFactory.decodeFile(localPath);
			if (bitmap != null) {
				return bitmap;
			}
		}
		byte[] data;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Ten seconds for connecting and for each read. A timeout is an IOException, so it
			// yields null and the default image.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// read returns -1 at the end of the stream. The whole body is buffered in memory
			// before decoding.
			while ((len = is.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			is.close();
			conn.disconnect();
			data = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// decodeByteArray gives null for data that is not an image, and then nothing is saved.
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null && !TextUtils.isEmpty(savePath)) {
			// 保存下载的原始数据
			try {
				File file = new File(savePath);
				// Missing parent directories are created. A failed write is only logged, and the
				// decoded bitmap is still returned.
				file.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
}
