/*
 * Shared constants: two view identifiers, message key and secret strings, is_ctrl and no_ctrl as
 * the string flags "1" and "0", and a package name.
 */
package com.welvonor.eopen.share;

public interface ConstantValue {
	public static final int VIEW_FRIST = 1;
	public static final int VIEW_SECOND = 2;
	public static final String MESSAGE_APPKEY = "YOUR_MESSAGE_APPKEY";
    public static final String MESSAGE_APPSECRET = "YOUR_MESSAGE_APPSECRET";
    public static final String is_ctrl="1";
    public static final String no_ctrl="0";
    public static final String PACKNAME = "com.xijie.zhangxiaobao";
	
}
