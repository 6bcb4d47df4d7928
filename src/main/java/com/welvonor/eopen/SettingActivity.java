/*
 * Runs the settings screen: push and login switches, the cache size label and cache clearing,
 * links to the help, contact and feedback screens, and logout. onCreate reads the session values
 * and preferences from the application object and queues a push alias through mHandler. initView
 * then binds the widgets, and setListener wires the clicks and switch changes. Every alias and tag
 * change goes through mHandler, which calls JPushInterface and gets the result in mAliasCallback
 * or mTagsCallback; a timeout result re-queues the same request. A successful logout clears shared
 * app state, broadcasts a finish signal, resets the pass flag and push registration, and restarts
 * at SplashActivity.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.FeedBackActivity;
import com.welvonor.eopen.ui.mine.HelpNumActivity;
import com.welvonor.eopen.ui.mine.UserHelperActivity;
import com.welvonor.eopen.utils.CacheManageUtil;
import com.welvonor.eopen.utils.ExampleUtil;
import com.welvonor.eopen.view.SwitchButton;
import com.torvero.android.yst.YoukeApi;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Row clicks all go through onClick, while the two switches use their own listeners.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private View left_RL;
	private TextView top_tittle;
	private RelativeLayout rlyt_setting_help;
	private RelativeLayout rlyt_setting_contactCS;
	private RelativeLayout rlyt_setting_feedback;
	private RelativeLayout rlyt_setting_cache;
	private TextView tv_setting_cache;
	private TextView tv_setting_version;
	private SwitchButton switch_setting_push;
	private SwitchButton switch_setting_login;
	/**
	 * isPush and isLogin mirror the switch states and are saved to sp under pushBoolean and
	 * loginBoolean.
	 */
	private boolean isPush = true;
	private boolean isLogin = true;
	private TextView tv_setting_login_out;
	/**
	 * These hold the strings from CacheManageUtil and stay null until a size read succeeds.
	 */
	private String totalCacheSize;
	private String our_cachesize;
	private String refreshcache;
	private long cacheSize;
	private MyApp myApp;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * These are copied once in onCreate and sent with the logout and help-picture requests.
	 */
	private String token;
	private String merchant_id;
	private String user_id;
	/**
	 * getPicUrl sets this asynchronously, so it is still null if the help row is tapped before the
	 * response arrives.
	 */
	protected String picUrl;
	private Dialog windowsBar;
	/**
	 * The back key sends a logout request only while this is false.
	 */
	private boolean is_exit=true;// 判断是否点击过安全退出；
	private String TAG = "SettingActivity";
	/**
	 * These are message codes for mHandler; the callbacks reuse them to re-queue a request after a
	 * timeout.
	 */
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		user_id = myApp.getUser_id();
		isPush = myApp.getPush();
		sp = myApp.getMustElement();
		isLogin = sp.getBoolean("loginBoolean", true);
		// Push enabled registers the user id as the alias, and push disabled sends an empty alias.
		// The message is only posted here and is handled on the main thread after onCreate
		// returns.
		if (isPush) {
			setAlias(user_id);
		} else {
			setAlias("");
		}
		initView();
	}

	@Override
	protected void onResume() {
		// The picture url is fetched again each time the screen resumes, not just once.
		super.onResume();
		// 获取用户手册的图片的路径
		getPicUrl();
	}

	private void initView() {
		// 头部
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("更多");
		left_RL = findViewById(R.id.left_RL);

		rlyt_setting_help = (RelativeLayout) findViewById(R.id.rlyt_setting_help);
		rlyt_setting_contactCS = (RelativeLayout) findViewById(R.id.rlyt_setting_contactCS);
		rlyt_setting_feedback = (RelativeLayout) findViewById(R.id.rlyt_setting_feedback);
		rlyt_setting_cache = (RelativeLayout) findViewById(R.id.rlyt_setting_cache);
		tv_setting_cache = (TextView) findViewById(R.id.tv_setting_cache);
		tv_setting_version = (TextView) findViewById(R.id.tv_setting_version);
		tv_setting_version.setText(myApp.getVersionName());
		switch_setting_push = (SwitchButton) findViewById(R.id.switch_setting_push);
		switch_setting_login = (SwitchButton) findViewById(R.id.switch_setting_login);
		tv_setting_login_out = (TextView) findViewById(R.id.tv_setting_login_out);

		// The switches are set before setListener attaches listeners, so these initial values do
		// not write preferences or call setTarget.
		switch_setting_push.setChecked(isPush);
		switch_setting_login.setChecked(isLogin);
		// If the size read fails the first time, getCacheSize returns null and the label shows
		// "缓存大小：null".
		our_cachesize = getCacheSize();
		tv_setting_cache.setText("缓存大小：" + our_cachesize);

		setListener();
	}

	private void setListener() {
		left_RL.setOnClickListener(this);
		rlyt_setting_help.setOnClickListener(this);
		rlyt_setting_contactCS.setOnClickListener(this);
		rlyt_setting_feedback.setOnClickListener(this);
		rlyt_setting_cache.setOnClickListener(this);
		tv_setting_login_out.setOnClickListener(this);

		switch_setting_push
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isPush = true;
						} else {
							isPush = false;
						}
						// The push switch only saves the preference; the push alias is not changed
						// here.
						edit = sp.edit();
						edit.putBoolean("pushBoolean", isPush);
						edit.commit();
					}
				});
		switch_setting_login
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isLogin = true;
						} else {
							isLogin = false;
						}
						edit = sp.edit();
						edit.putBoolean("loginBoolean", isLogin);
						edit.commit();
						// The login switch also copies its state into the separate "pass"
						// preferences file.
						setTarget(isLogin);
					}
				});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_RL:
			finish();
			break;
		case R.id.rlyt_setting_help:// 用户帮助界面
			Intent intent = new Intent(SettingActivity.this,
					UserHelperActivity.class);
			// picUrl may still be null if getPicUrl has not yet received its response.
			intent.putExtra("picUrl", picUrl);
			startActivity(intent);
			break;
		case R.id.rlyt_setting_contactCS:// 联系客服界面
			Intent intent1 = new Intent(SettingActivity.this,
					HelpNumActivity.class);
			startActivity(intent1);
			break;
		case R.id.rlyt_setting_feedback:// 意见反馈界面
			Intent intent2 = new Intent(SettingActivity.this,
					FeedBackActivity.class);
			startActivity(intent2);
			break;
		case R.id.rlyt_setting_cache:// 清除缓存界面
			clearCache();
			break;
		case R.id.tv_setting_login_out:// 注销登录,可以退出到SplashActivity
			loginOut();
			break;
		default:
			break;
		}
	}

	// 清除缓存
	private void clearCache() {
		// The cache is cleared before it is measured again, so the label shows what remains. If
		// the new read throws, the label keeps the previous refreshcache value and the success
		// toast is still shown.
		CacheManageUtil.clearAllCache(getApplicationContext());
		try {
			refreshcache = CacheManageUtil
					.getTotalCacheSize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Toast.makeText(getApplicationContext(), "清理成功", Toast.LENGTH_SHORT)
				.show();
		tv_setting_cache.setText("缓存大小：" + refreshcache);
	}

	// 注销登录
	private void loginOut() {
		// The progress dialog is shown before the request, and each callback dismisses it first.
		windowsBar = ProgressBarHelper.createWindowsBar(SettingActivity.this);
		MyNet.Inst().loGout(SettingActivity.this, token, merchant_id,
				new ApiCallback() {
					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
						// netAlert comes from BaseActivity and is created only if no alert exists
						// yet.
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									SettingActivity.this, data);
						}

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						windowsBar.dismiss();
						try {
							// Order: unbind the uid, clear orders, kill activities, broadcast the
							// finish signal, reset the pass flag, clear alias and tags, then open
							// the splash screen and finish. Exceptions are swallowed, so a throw
							// partway skips every later step, including navigation.
							YoukeApi.getInstance(SettingActivity.this).unBindUid();
							MyApp.order_map.clear();
							MyApp.killActivity();
							sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_FINISH_SPLASH));
							setTarget(false);
							setAlias("");
							setTag("");
							Intent intent = new Intent(SettingActivity.this,SplashActivity.class);
							startActivity(intent);
							finish();
						} catch (Exception e) {
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						windowsBar.dismiss();
						AlertHelper.create1BTAlert(SettingActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * 获取使用帮助的图片路径
	 */
	private void getPicUrl() {
		MyNet.Inst().helppic(SettingActivity.this, token, merchant_id,
				new ApiCallback() {
					@Override
					public void onNetError(String data) {
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// The response must contain a data object with a url field.
						picUrl = data.getJSONObject("data").getString("url");
					}

					@Override
					public void onDataError(JSONObject data) {
					}
				});
	}

	/**
	 * If the read throws, this returns whatever totalCacheSize held before, which is null on the
	 * first call.
	 */
	private String getCacheSize() {
		try {
			totalCacheSize = CacheManageUtil
					.getTotalCacheSize(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return totalCacheSize;
	}

	/**
	 * Receives package statistics through the IPackageStatsObserver binder callback and stores
	 * only their cacheSize in the cacheSize field.
	 */
	private class MyObserver extends IPackageStatsObserver.Stub {

		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
				throws RemoteException {
			cacheSize = pStats.cacheSize;
		}

	}

	/**
	 * Writes isPass into the private "pass" preferences; commit writes synchronously before
	 * returning.
	 */
	private void setTarget(Boolean isPass) {
		SharedPreferences share = getSharedPreferences("pass", MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("isPass", isPass);
		editor.commit();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here, not auto-repeats from holding the key.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
	    	   if(!is_exit){
	    		   MyNet.Inst().loGout(SettingActivity.this, token, merchant_id,
	    					new ApiCallback() {
	    						@Override
	    						public void onNetError(String data) {
	    							if (netAlert == null) {
	    								netAlert = AlertHelper.create1BTAlert(
	    										SettingActivity.this, data);
	    							}
	    						}

	    						@Override
	    						public void onDataSuccess(JSONObject data) {
	    							// 返回键！！
	    							try {
	    								MyApp.order_map.clear();
	    								MyApp.killActivity();
	    								sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_FINISH_SPLASH));
	    								setTarget(false);
	    								// On success the shared state is cleared like in loginOut,
	    								// but the process exits instead of opening the splash
	    								// screen.
	    								System.exit(0); 
	    								android.os.Process.killProcess(android.os.Process.myPid());   
	    							} catch (Exception e) {
	    							}
	    						}

	    						@Override
	    						public void onDataError(JSONObject data) {
	    							AlertHelper.create1BTAlert(SettingActivity.this,
	    									data.getString("msg"));
	    						}
	    					});
	    	   }
	       }
	      // super.onKeyDown is always called, so the back key keeps its default behaviour even
	      // while a logout request is pending.
	      return super.onKeyDown(keyCode, event);
	}
	 // 设置极光推送的别名
    private void setAlias(String aliasStr) {
    	// The alias travels as msg.obj; an empty string is what onCreate and loginOut send to
    	// clear it.
    	mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, aliasStr));
    }
    // 设置极光推送的tag( 推送标签)
    private void setTag(String tagStr) {
    	// Brackets and quotes are stripped so array text such as ["a","b"] becomes a,b and splits
    	// into a and b. The LinkedHashSet drops duplicates and keeps their order.
    	tagStr = tagStr.replace("[", "");
    	tagStr = tagStr.replace("]", "");
    	tagStr = tagStr.replace("\"", "");
    	String[] sArray = tagStr.split(",");  

    	Set<String> tagSet = new LinkedHashSet<String>();
		for (String sTagItme : sArray) {
			tagSet.add(sTagItme);
		}
    	mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }
    
    /**
     * Code 0 means success. Code 6002 means timeout: if the device is connected, the same alias is
     * re-queued after 60000 ms. Any other code is only logged as an error.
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
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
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
	/**
	 * This follows the same rules as mAliasCallback, but a timeout re-queues the tag set instead
	 * of the alias.
	 */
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
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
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

	/**
	 * The Handler is created during field initialisation on the main thread, so the JPush calls
	 * run there. The alias call passes null tags and the tag call passes a null alias, so each
	 * request sets only one of the two.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SET_ALIAS:
				Log.d(TAG, "Set alias in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
				break;
			case MSG_SET_TAGS:
				Log.d(TAG, "Set tags in handler.");
				JPushInterface.setAliasAndTags(getApplicationContext(), null, (Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				Log.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
}
