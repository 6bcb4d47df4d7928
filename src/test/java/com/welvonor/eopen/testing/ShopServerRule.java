package com.welvonor.eopen.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.net.MyNet;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import shopserver.ShopServer;
import shopserver.Store;

/**
 * Starts the stand-in shop server on a free loopback port for each test, points MyNet at it
 * (system property eopen.server) and makes MyNet's requests synchronous, so that after a call
 * {@link #idle()} delivers the reply on the main looper. Use: {@code @Rule public ShopServerRule
 * shop = new ShopServerRule();}
 */
public class ShopServerRule extends ExternalResource {

	private ShopServer server;

	@Override
	protected void before() {
		server = new ShopServer(0).start();
		System.setProperty("eopen.server", server.baseUrl());
		MyNet.setExecutor(Runnable::run);
	}

	@Override
	protected void after() {
		server.stop();
		System.clearProperty("eopen.server");
		MyNet.setExecutor(null);
	}

	public ShopServer server() {
		return server;
	}

	public Store store() {
		return server.store();
	}

	/** Points MyNet at a local port where nothing listens, so each request fails as a network error. */
	public void offline() {
		System.setProperty("eopen.server", "http://127.0.0.1:1");
	}

	/** Points MyNet back at the stand-in server. */
	public void online() {
		System.setProperty("eopen.server", server.baseUrl());
	}

	/** Runs what is posted to the main looper (MyNet's replies). */
	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The last SMS code the server sent to the mobile. */
	public String smsCode(String mobile) {
		return server.smsCode(mobile);
	}

	/** The merchant row of the mobile, or null. */
	public JSONObject merchant(String mobile) {
		return store().table("merchant").find("mobile", mobile);
	}

	/** Calls an endpoint directly (keys and values alternating) and returns the whole reply. */
	public JSONObject call(String method, String... kv) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i + 1 < kv.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + method).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				bytes.write(buf, 0, n);
			}
			return JSON.parseObject(bytes.toString("UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Registers a merchant through the server's own endpoints (SMS code, Register) and returns the
	 * login's data: token, merchant_id, owner_id, user_id, mobile, merchant_name, ...
	 */
	public JSONObject register(String mobile, String password, String merchantName) {
		call("getMsg", "mobile", mobile, "type", "1", "voice", "0");
		JSONObject reply = call("Register", "mobile", mobile, "password", password, "merchant_name", merchantName);
		if (reply.getIntValue("code") != 0) {
			throw new IllegalStateException(reply.getString("msg"));
		}
		return reply.getJSONObject("data");
	}
}
