/*
 * Final step of a password recovery flow: the user types a new password twice, and when both
 * entries are non-empty and equal, the phone number from the starting intent and the new password
 * are sent through MyNet.Inst().Repass. One shared TextWatcher on both inputs turns the Complete
 * button on and off. The click listener re_regist checks the inputs and shows an AlertHelper
 * dialog for every outcome. Success leads to LoginActivity once that dialog is confirmed, while
 * leaving by the top-left area or the Back key opens SplashActivity instead.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BackpdwBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

import java.util.ArrayList;

public class ChangePasswwordActivity extends BaseActivity{

	private EditText code_edit;
	private EditText password_edit;
	private TextView regist_btn;
	private TextView re_regist_text;
	private TextView top_tittle;
	private  String phoneString;
	private  String codeString;
	private LayoutInflater inflater;
	private String passwordString;
	private ArrayList<BackpdwBean> list;
	private String net_code;
	private String error_info;
	boolean canReSendCode;
	SharedPreferences settings;
	SharedPreferences.Editor setEditor;
	ColorStateList oriColors;
	private String token;
	private TextView  user_edit;
	private MyApp myApp;
	static final String TIMER_KEY = "register.timer";
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registe_new);
		inflater = LayoutInflater.from(this);
		// The application object must be a MyApp or this cast throws ClassCastException; settings
		// and its editor are both taken from it.
		myApp = (MyApp) getApplicationContext();
		settings = myApp.getSettings();
		setEditor = settings.edit();
		initView();
				
	}
   private Handler handler = new Handler()
   		{
   		  public void handleMessage(Message msg) {
   		        int event = msg.arg1;
   		        int extra = msg.arg2;
   		        Object obj = msg.obj;
   		        
   		 Log.e("event", "event="+event);
   		  }
   		};
	/**
	 * 返回点击事件
	 */
	View.OnClickListener back = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * 页面初始化
	 */
	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		user_edit = (TextView) findViewById(R.id.user_edit);
		//注册密码
		password_edit = (EditText) findViewById(R.id.pass_edit);
		// The same watcher is attached to both inputs, so the button state follows whichever field
		// was edited last: clearing the second field disables the button even while the first
		// still holds text.
		user_edit.addTextChangedListener(textWatcher);
		password_edit.addTextChangedListener(textWatcher);
		regist_btn = (TextView) findViewById(R.id.Complete);
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChangePasswwordActivity.this,SplashActivity.class);
				startActivity(intent);
				finish();
        		finish();
			}
		});
		
		
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("找回密码 (3/3)");
		top_tittle.setTextSize(20);
		regist_btn.setText("完成");
		regist_btn.setTextSize(18);//控制字体大小
		// The watcher is added after setText, so the label change above does not fire it.
		regist_btn.addTextChangedListener(textWatcher);
		regist_btn.setOnClickListener(re_regist);
		// phoneString stays null when the intent carries no "phoneString" extra, and it is passed
		// unchanged to Repass.
		Intent intent = getIntent();
		if(intent != null){
			phoneString = intent.getStringExtra("phoneString");
			
		}
		
		
	}
	
    /**
     * 确认修改密码点击事件
     */
    View.OnClickListener re_regist = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// passwordString takes the first entry from user_edit and codeString the repeated one
			// from password_edit; only the first is sent to the server.
			passwordString = user_edit.getText().toString().trim();
			codeString = password_edit.getText().toString().trim();
			if ( (passwordString.equals("") || passwordString == null) || (codeString.equals("") || codeString == null)) {
				AlertHelper.create1BTAlert(ChangePasswwordActivity.this, "信息不能为空");
			} else if(passwordString.equals(codeString)){
				MyNet.Inst().Repass(getApplicationContext(), phoneString, passwordString,new ApiCallback(){

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							AlertHelper.create1BTAlert(ChangePasswwordActivity.this, "修改完成", new AlertCallback(){

								@Override
								public void onCancel() {
									
								}

								@Override
								public void onConfirm(String data) {
									Intent intent = new Intent(ChangePasswwordActivity.this,LoginActivity.class);
								 	startActivity(intent);
									finish();
									
								}});
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onDataError(JSONObject data) {
						// The server's error body is read for a "msg" string, which is shown as it
						// is.
						AlertHelper.create1BTAlert(ChangePasswwordActivity.this, data.getString("msg"));
					}

					@Override
					public void onNetError(String data) {
						AlertHelper.create1BTAlert(ChangePasswwordActivity.this, data);
					}});
				}else{
					AlertHelper.create1BTAlert(ChangePasswwordActivity.this, "两次输入不相同请重新输入");
				}

		}
	};
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Only the text of the field that just changed is checked, through
			// StringUtils.isNotEmpty.
			if (StringUtils.isNotEmpty(s)) {
				regist_btn.setClickable(true);
				regist_btn.setEnabled(true);
			} else {
				regist_btn.setClickable(false);
				regist_btn.setEnabled(false);
			}
		}
	};
	
	/**
	 * Back opens the splash screen and is reported as handled; other keys are passed on.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==event.KEYCODE_BACK){
			Intent intent = new Intent(this,SplashActivity.class);
	 		startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 判断手机号码是否为空
	 */
	private Boolean checkNumber(String user_phone) {
		Boolean b = true;
		if (StringUtils.isEmpty(user_phone)) {
			AlertHelper.create1BTAlert(this, "号码不能为空");
			b = false;
		}
		return b;
		
	}
	@Override
	protected void onDestroy() {
		
		
		super.onDestroy();
	}
	
}
