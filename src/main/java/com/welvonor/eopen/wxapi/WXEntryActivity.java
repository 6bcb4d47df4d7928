/*
 * Turns a WeChat sign-in result into an app login. onCreate picks a layout from MyApp's wx_from
 * value, registers the IWXAPI and hands it the launching intent, and onNewIntent does the same for
 * later intents. onResp goes on only for a successful SendAuth response and passes its code to
 * getOpenId. getOpenId, on a background thread, trades the code for an openid and access_token,
 * fetches the user profile and posts it to mHandler. The handler calls wechatCheck, then either
 * stores the login and opens push registration, opens mobile binding, or closes. unite_id,
 * user_nick and head_img are written first by the thread and then again by the handler.
 */
package com.welvonor.eopen.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.JPushRegisterActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.WXLoginBindMobileActivity;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.LoginBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.NetUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private Context mContext;
	
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;
    private String openid;
	/**
	 * Message tag that getOpenId posts and mHandler matches to start the server-side account
	 * check.
	 */
	private static final int CHECK_IS_OR_ISNT_USER_BY_OPENID=291;
	private String unite_id;
	private String unite_type = "1";		//来源 1微信
	private String user_nick;
	private String head_img;
	private LoginBean mLoginBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MyApp mMyApp = MyApp.getInstance();
		// A value of 1 shows the login layout, 2 shows the first step of registration, and any
		// other value falls back to login.
		int from = mMyApp.getWx_from();
		switch (from) {
		case 1:
			setContentView(R.layout.activity_login);
			((TextView) findViewById(R.id.top_tittle)).setText("登录");
			break;
		case 2:
			setContentView(R.layout.activity_regist);
			((TextView) findViewById(R.id.top_tittle)).setText("注册 (1/3)");
			break;
		default:
			setContentView(R.layout.activity_login);
			((TextView) findViewById(R.id.top_tittle)).setText("登录");
			break;
		}
		mContext = this;
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
        if(api == null){
        	api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", false);
        	// 将该app注册到微信
            api.registerApp("YOUR_WX_APP_ID");
        }
        
        // handleIntent passes the SDK payload in the intent back to onReq or onResp on this
        // object.
        api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replacing the stored intent makes later getIntent calls return the newest one instead of
		// the launch intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Incoming requests from WeChat are not processed, so the screen just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
	
		// Only ERR_OK carrying a SendAuth.Resp continues; denied, cancelled and every other code
		// close the activity.
		switch (resp.errCode) {
		default:
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			finish();
			break;
		case BaseResp.ErrCode.ERR_OK:

			// The exact class is compared, so a subclass of SendAuth.Resp would take the finish
			// branch.
			if (SendAuth.Resp.class.equals(resp.getClass())) {
				String code = ((SendAuth.Resp) resp).code;
				getOpenId(code);
			} else {
				finish();
			}

			break;
		}
		
	}

	private void getOpenId(final String code) {
	        new Thread(){
				private String result;

				@Override
				public void run() {
					
					// The first request trades the one-time code for openid and access_token; if
					// the body is null or either key is absent, the activity closes before any
					// profile request.
					String url=MyNet.local("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="+code+"&grant_type=authorization_code");
                    JSONObject jsonObject = NetUtil.getResponseForGet(url);
                    if (jsonObject == null || jsonObject.getString("openid") == null || jsonObject.getString("access_token") == null) {
                        finish();
                        return;
                    }
                    openid = jsonObject.getString("openid");

                    // 获取用户个人信息
                    String access = jsonObject.getString("access_token");
                    
                  //通过access_token获取微信用户信息
					url = MyNet.local("https://api.weixin.qq.com/sns/userinfo?access_token=" + access + "&openid=" + openid);
					  
					HttpGet httpGet = new HttpGet(url);
					  
					// A client is created per call and its connection manager is shut down in
					// finally whether or not the read succeeded.
					HttpClient httpclient = new DefaultHttpClient();
					try {
						  HttpResponse response = httpclient.execute(httpGet);
						  StringBuffer sb = new StringBuffer();
						  HttpEntity entity = response.getEntity();
						  InputStream is = entity.getContent();
						  BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
						  String line = null;
						  while ((line = reader.readLine()) != null) sb.append(line);
						  result = sb.toString();
						  reader.close();
					  } catch (IllegalStateException e) {
						  e.printStackTrace();
					  } catch (UnsupportedEncodingException e) {
						  e.printStackTrace();
					  } catch (IOException e) {
						  e.printStackTrace();
					  } finally {
						  httpclient.getConnectionManager().shutdown();
					  }
					// result stays null when any caught exception happens before it is assigned,
					// so the flow ends here.
					if (result == null) {
						finish();
						return;
					}
					JSONObject jsonObject1 = JSONObject.parseObject(result);		
					unite_id  =openid;
					user_nick = jsonObject1.getString("nickname");
					head_img = jsonObject1.getString("headimgurl");
						
					// The handler was created on the thread that built the activity, so the check
					// and the screen changes run there rather than on this worker.
					final Message msg = new Message();
	                msg.what = CHECK_IS_OR_ISNT_USER_BY_OPENID;
	                msg.obj = jsonObject1;
	                mHandler.sendMessage(msg);
                	
				}
        		
        	}.start();
	}
	
	/*** Send message to main activity handle.	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			
			
          /*** check openid in DB or not..*/
              case CHECK_IS_OR_ISNT_USER_BY_OPENID:
                	 
            	 // The values are read again from the profile object, so unite_id now comes from
            	 // the profile's openid key.
            	 JSONObject wd= (JSONObject) msg.obj;
            	 unite_id =wd.getString("openid");
            	 user_nick = wd.getString("nickname");
            	 head_img = wd.getString("headimgurl");
            	 
            	 MyNet.Inst().wechatCheck(mContext, unite_id ,unite_type, user_nick, head_img, new ApiCallback() {
					
					@Override
					public void onNetError(String resp) {
						
					}
					
					@Override
					public void onDataSuccess(JSONObject resp) {
						// Only the nested data string is mapped to LoginBean, and its fields are
						// then copied into the preferences returned by getMustElement.
						mLoginBean = JSON.parseObject(resp.getString("data"), LoginBean.class);
						
						// put data in xml
						SharedPreferences.Editor edit = MyApp.getInstance().getMustElement().edit();
						edit.putString("token", mLoginBean.getToken());
						edit.putString("user_id", mLoginBean.getUser_id());
						edit.putString("owner_id", mLoginBean.getOwner_id());
						edit.putString("mobile", mLoginBean.getMobile());
						edit.putString("merchant_id", mLoginBean.getMerchant_id());
						// login_name is filled with the mobile number, the same value as the
						// mobile key.
						edit.putString("login_name", mLoginBean.getMobile());
						edit.putString("merchant_name", mLoginBean.getMerchant_name());
						// commit writes synchronously, so the stored token is in place before the
						// next screen starts.
						edit.commit();
						
						BroadcastDefine.createIntent(BroadcastDefine.TYPE_FINISH_SPLASH);
						Intent intent = new Intent(mContext, JPushRegisterActivity.class);
						intent.putExtra("LoginBean", mLoginBean);
						startActivity(intent);
						
					}
					
					@Override
					public void onDataError(JSONObject resp) {

						// The error code arrives as a string; for example "2" parses to 2, while a
						// non-numeric value throws NumberFormatException.
						int code =Integer.parseInt(resp.getString("code"));
						switch (code) {
							case 2:
								
								//若未绑定手机时  跳转至bindMobile页面
                   	 
                       		 Intent intent = new Intent(mContext, WXLoginBindMobileActivity.class);
							 // The binding screen gets the openid under the unite_id key so it can
							 // link it to a mobile number.
							 intent.putExtra("unite_id",unite_id);
                       		 startActivity(intent); 
                       		 finish();
                       		 
								break;
							case 1:
									
								// Code 1 closes the screen; any other code leaves it open.
								finish();
									
								break;
							default:
								break;
						}
					}

				});
						break;
					}
				}
			};
}
