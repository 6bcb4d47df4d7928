/*
 * After login, this screen registers the device with JPush, using the user id as the alias and the
 * merchant's tags fetched from the server, and then opens the next screen. onCreate reads the
 * LoginBean from the intent and asks MyNet for the tags. Each of the three callbacks posts an
 * alias message and then a tags message to mHandler, which handles them in that order on the main
 * thread. Handling the tags message also picks the next screen: AddShopActivity when merchant_id
 * is "0", otherwise MainActivity after isPass is stored. The two TagAliasCallback objects log
 * JPush results and, on code 6002 with a connection, repeat the request after 60 seconds.
 */
package com.welvonor.eopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.bean.LoginBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.ExampleUtil;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPushRegisterActivity extends Activity {
    private static final String TAG = "JPushRegisterActivity";

    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    private Context mContext;
    //登录返回的信息
    private LoginBean mLoginBean;
    //是否接收推送消息
    private Boolean isPushMessage = true;
    //商家ID
    private String merchant_id;
    //商家Token
    private String token;
    //商家Tag
    private String tag;
 	//商家UserId
    private String user_Id;
  

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpush_register);
		
		mContext = this;
		
       //获取传递过来的登录信息
		mLoginBean = (LoginBean) getIntent().getSerializableExtra("LoginBean");
		token = mLoginBean.getToken();
		merchant_id = mLoginBean.getMerchant_id();
		user_Id = mLoginBean.getUser_id();
        // On a network or data error the login still goes on: the alias is set as on success, the
        // tags are left empty, and the next screen opens.
        MyNet.Inst().gettags(this, token, merchant_id, new ApiCallback() {
			
			@Override
			public void onNetError(String data) {
				setAlias(isPushMessage ? user_Id : "");
				setTag("");
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				// The "data" value is array-like text, which setTag strips and splits into a set.
				tag = data.getString("data");
				if (isPushMessage) {
		        	setAlias(user_Id);
		        	setTag(tag);
				} else {
					setAlias("");
		        	setTag("");
				}
				
			}
			
			@Override
			public void onDataError(JSONObject data) {
				setAlias(isPushMessage ? user_Id : "");
				setTag("");
			}
		});
        
    }

    /**
     * On code 6002 with a connection, the same alias is queued again as MSG_SET_ALIAS after 60000
     * ms; that path touches neither the tags nor navigation.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                Log.i(TAG, logs);
                break;
                
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i(TAG, logs);
                if (ExampleUtil.isConnected(getApplicationContext())) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000*60);
                } else {
                    Log.i(TAG, "No network");
                }
                break;
            
            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
            }
        }
    };
    
    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tag and alias success";
                Log.i(TAG, logs);
                break;
                
            case 6002:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i(TAG, logs);
                if (ExampleUtil.isConnected(getApplicationContext())) {
                    // The retry resends the same tags only; it does not go back through
                    // MSG_SET_TAGS, which would start the next screen again.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            JPushInterface.setAliasAndTags(getApplicationContext(), null, tags, mTagsCallback);
                        }
                    }, 1000*60);
                } else {
                    Log.i(TAG, "No network");
                }
                break;
            
            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
            }
        }
    };
    
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SET_ALIAS:
            	try {
					// Any exception from JPush is swallowed, so a failure here does not block the
					// tags message queued right after it.
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				} catch (Exception e) {
					
				}
                break;
            
            case MSG_SET_TAGS:
            	try {
					JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
					// Navigation starts as soon as the tag request is handed to JPush, without
					// waiting for mTagsCallback's result.
					if (mLoginBean.getMerchant_id().equals("0")) {//判断商家有无店铺
						Intent intent = new Intent(mContext,AddShopActivity.class);
						startActivity(intent);
					}else{
						setTarget(true);
						Intent intent = new Intent(mContext,MainActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
					
					// The catch repeats the same branch, so the next screen still opens if
					// setAliasAndTags throws.
					if (mLoginBean.getMerchant_id().equals("0")) {//判断商家有无店铺
						Intent intent = new Intent(mContext,AddShopActivity.class);
						startActivity(intent);
					}else{
						setTarget(true);
						Intent intent = new Intent(mContext,MainActivity.class);
						startActivity(intent);
					}
					
				}
                break;
            
            default:
                Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
    private void setTarget(Boolean isPass){
		// commit() writes to the "pass" preferences synchronously, so isPass is stored before
		// MainActivity is started.
		SharedPreferences share = getSharedPreferences("pass", MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean("isPass", isPass);
        editor.commit();
	}
    
    /**
     * 设置Alias
     * @param alias
     */
    private void setAlias(String alias){
    	// 调用 Handler 来异步设置别名
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }
    
    /**
     * 设置Tag
     * @param ags
     */
    private void setTag(String ags){
    	// 调用 Handler 来异步设置标签
        String ags1 = ags.replace("[", "");
        String ags2 = ags1.replace("]", "");
        String ags3 = ags2.replace("\"", "");
        
        String tags[];
        tags = ags3.split(",");
        // LinkedHashSet keeps the server's order and drops duplicate tags.
        Set<String> tagSet = new LinkedHashSet<String>();
        for (String sTagItme : tags) {
            tagSet.add(sTagItme);
        }
    	// setAlias always queues its message just before this one, so the alias request is sent
    	// first and navigation comes last.
    	mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }
}
