/*
 * Each post builds a fresh request and client, copies the stored headers onto it, applies the
 * timeout, and reads the whole body as UTF-8 text before closing the client. Each call's results
 * replace those of the previous call, and both are cleared at the start, so after a failed call
 * getResponseText and getHttpResponse return null.
 */
package com.selrivia.smartya.network;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 与服务器的一次次请求：POST 到构造时给出的 URL，带上 setRequestHeader 设置的请求头。
 * trans 的请求体是 JSON 文本（UTF-8, application/json），uploadFile 的是 multipart/form-data，
 * 文件放在名为 "file" 的部分。返回 HTTP 状态码，网络失败（连接、超时、读写出错）返回 0。
 * The headers stay for every later request of the same instance; the last answer is kept for
 * getResponseText and getHttpResponse. Only http URLs are served.
 */
public class Transfer {
	/**
	 * Used by trans(JSONObject) and uploadFile; post converts it to milliseconds, so 10 becomes
	 * 10000.
	 */
	private static final int DEFAULT_TIMEOUT = 10; // 秒

	private String url;
	/**
	 * LinkedHashMap sends headers in the order they were first set; setting a name again replaces
	 * its value in the same position.
	 */
	private Map<String, String> headers = new LinkedHashMap<String, String>();
	private HttpResponse httpResponse;
	private String responseText;

	public Transfer(String url) {
		this.url = url;
	}

	/**
	 * A null value is skipped, so the header is not sent.
	 */
	public void setRequestHeader(String name, String value) {
		if (value != null) {
			headers.put(name, value);
		}
	}

	public int trans(JSONObject param) {
		return trans(param, DEFAULT_TIMEOUT);
	}

	/**
	 * @param timeout 连接与读取的超时，单位秒
	 */
	public int trans(JSONObject param, int timeout) {
		// A null param throws NullPointerException here, before any request is made.
		return post(new StringEntity(param.toString(), ContentType.APPLICATION_JSON), timeout);
	}

	public int uploadFile(File f) {
		return post(MultipartEntityBuilder.create().addBinaryBody("file", f).build(), DEFAULT_TIMEOUT);
	}

	public String getResponseText() {
		return responseText;
	}

	public HttpResponse getHttpResponse() {
		return httpResponse;
	}

	private int post(HttpEntity entity, int timeout) {
		// Cleared first so that a failed call never leaves the previous answer readable.
		httpResponse = null;
		responseText = null;
		HttpPost request = new HttpPost(url);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			request.setHeader(header.getKey(), header.getValue());
		}
		request.setEntity(entity);
		// Connect and socket timeouts get the same value: trans(param, 30) waits up to 30000 ms
		// for each.
		request.setConfig(RequestConfig.custom().setConnectTimeout(timeout * 1000)
				.setSocketTimeout(timeout * 1000).build());
		// A client of its own per request, with plain sockets only: the SSL classes of httpclient
		// clash with the old org.apache.http classes that Android still carries.
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder
						.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		try {
			HttpResponse response = client.execute(request);
			HttpEntity body = response.getEntity();
			// The body is read in full before the client closes. A response with no entity gives
			// "", not null.
			responseText = body == null ? "" : EntityUtils.toString(body, "UTF-8");
			// Set only after the body has been read, so an IOException while reading leaves both
			// fields null.
			httpResponse = response;
			// Any status is returned as it is, such as 404 or 500; only an IOException gives 0.
			return response.getStatusLine().getStatusCode();
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			// Runs on every path and releases the one-off connection manager together with the
			// client.
			HttpClientUtils.closeQuietly(client);
		}
	}
}
