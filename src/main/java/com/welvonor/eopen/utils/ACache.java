/*
 * Keeps one ACache per folder path in a static map, so every get(Context) returns the same
 * instance for the app's "ACache" cache subfolder, and its synchronized methods share one lock.
 * Each key is stored in a file named by the key's hashCode as decimal text and holds the value as
 * UTF-8; put with null deletes that file.
 */
package com.welvonor.eopen.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A small key-value store of strings in the app's cache folder (drafts that outlive the screen).
 */
public class ACache {

	private static Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private final File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public static ACache get(Context ctx) {
		return get(new File(ctx.getCacheDir(), "ACache"));
	}

	private static synchronized ACache get(File cacheDir) {
		// Looked up by absolute path, so two File objects for the same folder give one instance.
		ACache cache = mInstanceMap.get(cacheDir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(cacheDir);
			mInstanceMap.put(cacheDir.getAbsolutePath(), cache);
		}
		return cache;
	}

	private File newFile(String key) {
		return new File(cacheDir, key.hashCode() + "");
	}

	public synchronized void put(String key, String value) {
		if (value == null) {
			remove(key);
			return;
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(newFile(key));
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/** The stored string, or null. */
	public synchronized String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			// read may return fewer bytes than asked, so this loops until the file length is
			// filled or the stream ends; only the bytes actually read are decoded.
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public synchronized boolean remove(String key) {
		return newFile(key).delete();
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
