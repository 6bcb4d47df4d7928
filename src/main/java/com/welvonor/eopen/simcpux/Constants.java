/*
 * Holds WeChat app and merchant payment settings as compile-time constants; AppRegister passes an
 * identical string literal directly.
 */
package com.welvonor.eopen.simcpux;

public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";// 应用的APPID
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";// 微信支付分配的商户号
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";
    public static final String AppSecret = "YOUR_WECHAT_APP_SECRET";// 用于获取access_token
}
