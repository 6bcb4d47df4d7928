package com.welvonor.eopen.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET of a JSON reply (used for the WeChat token request).
 */
public class NetUtil {

	/** The reply of a GET as a JSONObject, or null when the request or the parse fails. */
	public static JSONObject getResponseForGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
			} finally {
				conn.disconnect();
			}
			return JSON.parseObject(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
