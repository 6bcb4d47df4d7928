package com.welvonor.eopen.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folder on the external storage and writing pictures into it.
 */
public class FileUtil {

	/** 本地图片目录 */
	public static final String LOCAL_PATH = Environment.getExternalStorageDirectory().getPath() + "/diankai";

	/**
	 * Writes bitmap as a JPEG of the given quality (0-100) to path, making its folders.
	 *
	 * @return false when it could not be written
	 */
	public static boolean writeImage(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return written;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
