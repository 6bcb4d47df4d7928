/*
 * Collects feedback text and submits it to the server, showing a progress dialog while the request
 * runs. Empty or whitespace-only input only raises an alert. Otherwise the trimmed text is sent
 * with the merchant id and token read from MyApp in onCreate, and every callback closes the dialog
 * before reporting the outcome.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import org.apache.commons.lang3.StringUtils;

/**
 * 意见反馈页
 */
public class FeedBackActivity extends BaseActivity {
	private String token;
	private String agent_member_id;
	private String check_code;
	private String merchant_id;
	private MyApp myApp;
	private SharedPreferences sp;
	//主界面的返回事件响应集合
	private View left_RL,right_RL;		
	//主界面的标题
	private TextView top_tittle,commit_TV;	
	private EditText feedback_ET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		// Token and merchant id are read once here; the submit handler uses these copies.
		token=myApp.getToken();
		merchant_id=myApp.getMerchant_id();
		initView();
	}
	
	private void initView() {
		top_tittle=(TextView) findViewById(R.id.top_tittle);
		left_RL=findViewById(R.id.left_RL);
		right_RL=findViewById(R.id.right_RL);
		top_tittle.setText("意见反馈");
		feedback_ET=(EditText) findViewById(R.id.fb_ET);
		commit_TV=(TextView) findViewById(R.id.commit_TV);
		left_RL.setOnClickListener(left);
		commit_TV.setOnClickListener(commit);
	}
	
	/**关闭页面*/
	View.OnClickListener left=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			FeedBackActivity.this.finish();
		}
	};
	
	/**提交按钮的点击事件*/
	View.OnClickListener commit=new View.OnClickListener() {
		// Held on the listener so each callback can dismiss the dialog created for the current
		// submit.
		private Dialog windowsBar;

		@Override
		public void onClick(View arg0) {
			// Trimmed, so input of only spaces counts as empty and no request is sent.
			String content= feedback_ET.getText().toString().trim();
			if (StringUtils.isEmpty(content)) {
				AlertHelper.create1BTAlert(FeedBackActivity.this, "请填写意见");
			} else {
				 windowsBar=ProgressBarHelper.createWindowsBar(FeedBackActivity.this);
				MyNet.Inst().feedback(FeedBackActivity.this,merchant_id,token,"1",content,new ApiCallback() {
					
					@Override
					public void onNetError(String data) {
						if(windowsBar!=null&&windowsBar.isShowing())windowsBar.dismiss();
						// Built only while netAlert is null, so repeated network errors do not
						// open several alerts.
						if(netAlert==null)netAlert=AlertHelper.create1BTAlert(FeedBackActivity.this, data);
					}
					
					@Override
					public void onDataSuccess(JSONObject data) {
						if(windowsBar!=null&&windowsBar.isShowing())windowsBar.dismiss();
						// The text box is cleared only after the server's msg is shown; if either
						// step throws, the exception is printed and the typed text stays.
						try {
							AlertHelper.create1BTAlert(FeedBackActivity.this, data.getString("msg"));
							feedback_ET.setText("");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onDataError(JSONObject data) {
						if(windowsBar!=null&&windowsBar.isShowing())windowsBar.dismiss();
						// On a server-side rejection the message comes from msg, and the typed
						// text is kept for another try.
						AlertHelper.create1BTAlert(FeedBackActivity.this, data.getString("msg"));
					}
				});
			}
			
		}
		
	};

}
