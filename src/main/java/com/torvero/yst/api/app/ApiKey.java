/*
 * Reads a named meta-data value from the app's own manifest entry and returns it as a string, or
 * null when there is no meta-data or no such key.
 */
package com.torvero.yst.api.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 从AndroidManifest.xml的meta-data读取appKey
 */
public class ApiKey {

	/** 没定义时为null */
	public static String getApiKey_app(Context context, String name) throws PackageManager.NameNotFoundException {
		// NameNotFoundException from the package lookup is passed on to the caller.
		ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA);
		Bundle meta = info.metaData;
		if (meta == null || meta.get(name) == null) {
			return null;
		}
		// Concatenation turns any stored type into text; for example, an integer 123 becomes
		// "123".
		return "" + meta.get(name);
	}
}
