/*
 * Sends a form-encoded UTF-8 POST with 15-second connect and read timeouts and returns the
 * response body as text. HTTP statuses of 400 or more, and responses without a readable stream,
 * become an IOException.
 */
package com.torvero.yst.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 以表单方式POST参数，返回服务器的应答文本(json)
 */
public class HttpJsonUtils {
	private static final int TIMEOUT = 15000;

	public static String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are URL-encoded and a null value is sent as empty, so {a: "x y",
				// b: null} becomes "a=x+y&b=" (map order decides the sequence).
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
			}
		}
		Lg.debug("post:" + url + "?" + body);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// For error statuses the error stream is read, so the server's text can be added to
			// the exception message.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// getErrorStream can be null when the server sent no body, which gives an exception
			// holding only the status.
			if (in == null) {
				throw new IOException("HTTP " + code);
			}
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// The loop stops when read returns -1 at end of stream, and also on a zero-byte read.
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			in.close();
			if (code >= 400) {
				throw new IOException("HTTP " + code + ":" + bos.toString("UTF-8"));
			}
			return bos.toString("UTF-8");
		} finally {
			// disconnect runs on every path, including the IOExceptions thrown above.
			conn.disconnect();
		}
	}
}
