package com.welvonor.eopen.utils;

import java.io.File;

/**
 * Deletes local files and folders (pictures after their upload).
 */
public class DeleteFileUtil {

	/** Deletes a file or a folder with all it holds; false when nothing was there. */
	public static boolean DeleteFolder(String sPath) {
		if (sPath == null) {
			return false;
		}
		File file = new File(sPath);
		if (!file.exists()) {
			return false;
		}
		if (file.isFile()) {
			return deleteFile(sPath);
		}
		return deleteDirectory(sPath);
	}

	public static boolean deleteFile(String sPath) {
		if (sPath == null) {
			return false;
		}
		File file = new File(sPath);
		return file.isFile() && file.exists() && file.delete();
	}

	/** Deletes the folder and everything under it. */
	public static boolean deleteDirectory(String sPath) {
		if (sPath == null) {
			return false;
		}
		if (!sPath.endsWith(File.separator)) {
			sPath = sPath + File.separator;
		}
		File dirFile = new File(sPath);
		if (!dirFile.exists() || !dirFile.isDirectory()) {
			return false;
		}
		boolean flag = true;
		File[] files = dirFile.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile()) {
					flag = deleteFile(f.getAbsolutePath());
				} else {
					flag = deleteDirectory(f.getAbsolutePath());
				}
				if (!flag) {
					break;
				}
			}
		}
		if (!flag) {
			return false;
		}
		return dirFile.delete();
	}
}
