/*
 * Measures and empties the internal cache folder and, when external storage is mounted, the
 * external one. getFolderSize adds up file lengths recursively, and getFormatSize turns the byte
 * count into text. deleteDir removes everything inside a folder, emptying subfolders first.
 */
package com.welvonor.eopen.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * The size of the app's caches (internal and external) and clearing them.
 */
public class CacheManageUtil {

	/** e.g. "0K", "1.25MB" */
	public static String getTotalCacheSize(Context context) throws Exception {
		long cacheSize = getFolderSize(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheSize += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(cacheSize);
	}

	public static void clearAllCache(Context context) {
		deleteDir(context.getCacheDir());
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteDir(context.getExternalCacheDir());
		}
	}

	/** Empties dir (the folder itself stays). */
	private static void deleteDir(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// A folder is emptied before its own delete, since File.delete fails on a folder that
			// still has entries.
			if (child.isDirectory()) {
				deleteDir(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) throws Exception {
		long size = 0;
		if (file == null) {
			return 0;
		}
		File[] fileList = file.listFiles();
		if (fileList == null) {
			// A null listing means file is a plain file or could not be listed; a plain file
			// counts its own length.
			return file.isFile() ? file.length() : 0;
		}
		for (File f : fileList) {
			if (f.isDirectory()) {
				size = size + getFolderSize(f);
			} else {
				size = size + f.length();
			}
		}
		return size;
	}

	/**
	 * Divides by 1024 until the value is below one of the next unit, then rounds half up to two
	 * places, e.g. 1310720 bytes is 1280 KB, so "1.25MB"; under 1024 bytes gives "0K".
	 */
	private static String getFormatSize(double size) {
		double kiloByte = size / 1024;
		if (kiloByte < 1) {
			return "0K";
		}
		double megaByte = kiloByte / 1024;
		if (megaByte < 1) {
			return new BigDecimal(Double.toString(kiloByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
		}
		double gigaByte = megaByte / 1024;
		if (gigaByte < 1) {
			return new BigDecimal(Double.toString(megaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
		}
		double teraBytes = gigaByte / 1024;
		if (teraBytes < 1) {
			return new BigDecimal(Double.toString(gigaByte)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
		}
		return new BigDecimal(teraBytes).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
	}
}
