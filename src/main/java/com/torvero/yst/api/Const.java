/*
 * Holds static configuration shared by the whole process: log flags, the app key comId, the device
 * hash vilden, the upload address and storage paths. getSDCardPath resolves once to external
 * storage when mounted, else the app's files folder, and caches that choice. getProjectPath
 * appends projectName and creates the folder if needed.
 */
package com.torvero.yst.api;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 公共消息，变量
 */
public class Const {

	/**
	 * Folder name under the storage root; getProjectPath and the file cleanup in BaseApi both use
	 * it.
	 */
	public static String projectName = ".ichat_sdk";
	public static boolean debug = false;
	public static boolean info = false;
	public static boolean error = false;
	public static final String sdkVerNo = "3.3.0";
	/**
	 * Cache for getSDCardPath; once set, later changes in mount state are ignored for the rest of
	 * the process.
	 */
	public static String SD_PATH = null;
	/**
	 *  分发的应用编号
	 *   
	 */
	public static String comId = null; 
	public static String sta_userNo;//统计中使用,当前登录用户ID
	public static final String INSTALL_TIME = "inTime"; // 记录程序安装时间
	public static final String ACTION_NETWORK_STATUS = "com.torvero.yst.NETWORK_STATUS";
	public static final String ACTION_NETWORK_STATUS_KEY = "com.torvero.yst.NETWORK_STATUS_KEY";
	
	public static final String API_KEY = "zpf_yst_app_key";
	/**
	 * Set by BaseApi.initKey to the MD5 of the device ID plus the package name.
	 */
	public static String vilden;
	
	//http文件上传处理地址
	public static String m_url_file_upload = "http://api.sdkvendor.example/mobileapi.php";//路由

	public static boolean _debug_xmpp = false;
	public static void setDebugXmpp(boolean vbDebug){
		_debug_xmpp = vbDebug;
	}
	public static boolean getDebugXmpp(){
		return _debug_xmpp;
	}
	
	/**
	 * 返回sdcard路径
	 * 
	 * @return 目录
	 */
	public static String getSDCardPath(Context context) {
		if (SD_PATH != null) {
			return SD_PATH;
		} else {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File path = Environment.getExternalStorageDirectory();
				SD_PATH = path.toString();
				return SD_PATH;
			} else {
				SD_PATH = context.getFilesDir().toString();
				return SD_PATH;
			}
		}
	}

	private static String projectPath = null;

	public static String getProjectPath(Context context) {
		// Rebuilt while either cache is null; mkdirs' result is not checked, so the folder may
		// still be missing.
		if (SD_PATH == null || projectPath == null) {
			projectPath = getSDCardPath(context) + File.separator + Const.projectName;
			File pjPath = new File(projectPath);
			if(!pjPath.exists()){
				pjPath.mkdirs();
			}
		}
		return projectPath;
	}
	
	//XMPP运行在后台
	public static final String XMPP_RUN_IN_BACKGROUND = "xmpp_run_inbackground";
	 
 
	
}
