package com.welvonor.eopen.config;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Map;

/**
 * Values of the device that the picture screens keep: the screen size and the SDK level.
 */
public class Config {

	/** 屏幕宽高：键 "width" 和 "height"（像素） */
	public static Map<String, Integer> ScreenMap = new HashMap<String, Integer>();

	/** 系统SDK版本 */
	public static int VersionCode;

	public static Map<String, Integer> getScreenSize(Context context, Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Map<String, Integer> map = new HashMap<String, Integer>();
		map.put("width", dm.widthPixels);
		map.put("height", dm.heightPixels);
		return map;
	}
}
