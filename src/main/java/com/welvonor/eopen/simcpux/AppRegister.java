/*
 * Broadcast receiver that, for any intent it gets, creates a WeChat API instance with a null app
 * id and then registers a fixed app id string with it.
 */
package com.welvonor.eopen.simcpux;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
		
	@Override
	public void onReceive(Context context, Intent intent) {
	
		//将应用的appId注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WECHAT_APP_ID");
		
	}
}
