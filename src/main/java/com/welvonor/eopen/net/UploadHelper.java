/*
 * Builds a multipart/form-data body by hand, streams it over HttpURLConnection and parses the
 * reply as JSON. postFile turns its field-to-path map into {field, path} pairs for post. post
 * encodes the text fields and each file part header up front, so it knows the exact body length
 * before opening the connection. It then writes the fields, each header followed by that file's
 * bytes and a CRLF, and finally the closing boundary. A thrown exception, a non-200 status or a
 * reply that parses to null all end in netError's object.
 */
package com.welvonor.eopen.net;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Sends a multipart form (fields and local files) and returns the server's JSON reply. It blocks:
 * callers run it off the main thread.
 */
public class UploadHelper {

	/**
	 * Posts the fields and the files (form field -> local path) to the address. A failed request
	 * gives {"code": -1, "msg": MyNet.NET_ERROR}.
	 */
	public static JSONObject postFile(String url, Map<String, String> params, Map<String, String> files) {
		// Flattening to pairs lets post serve both this map form and lists in which a field
		// repeats; a null map gives an empty list, so only the fields are sent.
		List<String[]> list = new ArrayList<String[]>();
		if (files != null) {
			for (Map.Entry<String, String> e : files.entrySet()) {
				list.add(new String[]{e.getKey(), e.getValue()});
			}
		}
		return post(url, params, list);
	}

	/** Posts the fields and the files ({field, path} pairs, a field may repeat). */
	static JSONObject post(String url, Map<String, String> params, List<String[]> files) {
		// A random UUID with its dashes removed gives a boundary unlikely to occur inside any
		// field value or file.
		String boundary = "----eopen" + UUID.randomUUID().toString().replace("-", "");
		try {
			StringBuilder head = new StringBuilder();
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					// Fields whose value is null are left out of the body.
					if (e.getValue() != null) {
						head.append("--").append(boundary).append("\r\n")
								.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"\r\n\r\n")
								.append(e.getValue()).append("\r\n");
					}
				}
			}
			// Encoded once, so the same bytes both count toward total and are written later.
			byte[] fields = head.toString().getBytes("UTF-8");
			List<byte[]> partHeads = new ArrayList<byte[]>();
			long total = fields.length;
			// post iterates files without a null check; postFile always passes a list, possibly
			// empty.
			for (String[] f : files) {
				File file = new File(f[1]);
				byte[] h = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"; filename=\""
						+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
				partHeads.add(h);
				// Each file part adds its header, the file's current length and the 2-byte CRLF
				// written after it; e.g. a 100-byte header and a 5000-byte file add 5102.
				total += h.length + file.length() + 2;
			}
			byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
			total += end.length;

			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// The body streams without being buffered, so the declared length must match the bytes
			// written below exactly; any change to what is written must change total too.
			conn.setFixedLengthStreamingMode((int) total);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(fields);
				byte[] buf = new byte[8192];
				// Index i pairs each precomputed header in partHeads with the file at the same
				// position, so the two lists must keep the same order.
				for (int i = 0; i < files.size(); i++) {
					out.write(partHeads.get(i));
					InputStream in = new FileInputStream(files.get(i)[1]);
					try {
						for (int n; (n = in.read(buf)) > 0; ) {
							out.write(buf, 0, n);
						}
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes("UTF-8"));
				}
				out.write(end);
				out.close();
			} catch (IOException e) {
				// Drops the connection on a write failure before rethrowing; the outer catch turns
				// the exception into netError.
				conn.disconnect();
				throw e;
			}
			// A status other than 200 is thrown, so it also ends as netError, and the error body
			// is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			JSONObject json = JSON.parseObject(MyNet.read(conn.getInputStream()));
			// A reply that parses to null is reported as a network error too.
			return json != null ? json : netError();
		} catch (Exception e) {
			e.printStackTrace();
			return netError();
		}
	}

	/**
	 * Builds a new object on each call, so a caller may change the result.
	 */
	static JSONObject netError() {
		JSONObject json = new JSONObject();
		json.put("code", -1);
		json.put("msg", MyNet.NET_ERROR);
		return json;
	}
}
