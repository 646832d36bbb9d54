/*
 * Collects form fields in insertion order and sends them in one blocking POST, returning the body
 * as UTF-8 text; it must run off the main thread, as NetworkHelper.post does.
 */
package com.brivofen.nfcload.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求表单字段，以 application/x-www-form-urlencoded 方式 POST
 */
public class RequestPacket {
	/**
	 * Adding a key again replaces its value but keeps the key's first position in the form.
	 */
	private final Map<String, String> fields = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		fields.put(key, value);
	}

	/**
	 * POST 到 url，返回应答正文；HTTP 状态不是200时抛出 IOException
	 */
	public String send(String url) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Both sides are percent-encoded as UTF-8 with spaces as '+'; for example key "a b"
			// and value "x&y" become "a+b=x%26y".
			form.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(field.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// 15 s to connect and 30 s per read; a timeout surfaces as an IOException to the
			// caller.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200, other 2xx codes included, is rejected with the code in
			// the message, before the body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at end of stream; the loop stops on any count not above 0.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs even when the write, the status check or the read throws.
			conn.disconnect();
		}
	}
}
