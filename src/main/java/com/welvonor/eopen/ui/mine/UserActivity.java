/*
 * Shows the user's account and security screen. onCreate reads the token and merchant id from the
 * application object once, and loadMore uses them to request the profile and fill four text views.
 * loadMore runs at the end of initView and again in every onResume, so the profile loads on first
 * display and reloads whenever the screen comes back into view. All row taps go to the single
 * onClick, which opens ReFixActivity with a numeric "shopset" mode, or opens the payment-password
 * or address screen.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.PasswordSetActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SpInforBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

public class UserActivity extends BaseActivity implements View.OnClickListener 
{

	private TextView top_tittle;
	private RelativeLayout   rlyt_user_account,rlyt_user_login_pwd,rlyt_user_pay_pwd,rlyt_user_email,rlyt_user_real_name,rlyt_user_receive_address;
	private TextView 		 tv_user_mobile,tv_user_email,tv_user_real_name,tv_user_account;
	private View left_RL;
	private MyApp myApp;
	private String token;
	private String merchant_id;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfor);
		
		// The cast only works if the manifest's application class is MyApp. token and merchant_id
		// are copied once here, so a later change in MyApp is not seen until the activity is
		// created again.
		myApp  = (MyApp)getApplicationContext();
		token    = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		
		initView();
	}
	@Override
	public void onResume() 
	{
		super.onResume();
		loadMore();
	}
	
	private void initView()
	{
		// Every lookup here depends on setContentView having already loaded activity_myinfor in
		// onCreate.
		top_tittle   = (TextView)findViewById(R.id.top_tittle);	
		left_RL  	 = findViewById(R.id.left_RL);
		
		top_tittle.setText("账号与安全");
		rlyt_user_account     		 = (RelativeLayout)findViewById(R.id.rlyt_user_account);
		rlyt_user_login_pwd   		 = (RelativeLayout)findViewById(R.id.rlyt_user_login_pwd);
		rlyt_user_pay_pwd	  		 = (RelativeLayout)findViewById(R.id.rlyt_user_pay_pwd);
		rlyt_user_email  	  		 = (RelativeLayout)findViewById(R.id.rlyt_user_email);
		rlyt_user_real_name  	  	 = (RelativeLayout)findViewById(R.id.rlyt_user_real_name);
		rlyt_user_receive_address    = (RelativeLayout)findViewById(R.id.rlyt_user_receive_address);
		
		tv_user_account  		 = (TextView)findViewById(R.id.tv_user_account);
		tv_user_mobile	    	 = (TextView)findViewById(R.id.tv_user_mobile);
		tv_user_email 			 = (TextView)findViewById(R.id.tv_user_email);
		tv_user_real_name   	 = (TextView)findViewById(R.id.tv_user_real_name);
		setListener();
		loadMore();
	}

	private void setListener() 
	{
		left_RL.setOnClickListener(this);
		rlyt_user_account.setOnClickListener(this);
		rlyt_user_login_pwd.setOnClickListener(this);
		rlyt_user_pay_pwd.setOnClickListener(this);
		rlyt_user_email.setOnClickListener(this);
		rlyt_user_real_name.setOnClickListener(this);
		rlyt_user_receive_address.setOnClickListener(this);
	}
	
	public void loadMore()
    {
		MyNet.Inst().userInfo(this,merchant_id,token,new ApiCallback() {
			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					
					// The profile sits under the reply's "data" key. If that key is missing or
					// cannot be parsed into SpInforBean, the catch prints the stack trace and
					// leaves all four text views as they were.
					SpInforBean  spInForBean1 = JSON.parseObject(data.getJSONObject("data").toString(), SpInforBean.class);
					
					tv_user_real_name.setText(spInForBean1.getReal_name());
					tv_user_email.setText(spInForBean1.getEmail());
					tv_user_mobile.setText(spInForBean1.getMobile());
					tv_user_account.setText(spInForBean1.getUser_name());
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onDataError(JSONObject data) {
				// An error reply carries its text in "msg", which is shown in a one-button alert.
				// onNetError below shows the network message string the same way.
				AlertHelper.create1BTAlert(UserActivity.this, data.getString("msg"));
			}

			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(UserActivity.this, data);

			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		// Any other view id falls to default and is ignored. Each ReFixActivity launch uses the
		// same number for the "shopset" extra and the request code: account 22, login password 23,
		// email 25, real name 24.
		switch (v.getId()) {
		default:
			break;
		case R.id.left_RL:
			finish();
			break;
			
		case R.id.rlyt_user_account:
			Intent intent = new Intent(UserActivity.this,com.welvonor.eopen.ui.mine.ReFixActivity.class);
			intent.putExtra("shopset", 22);
			startActivityForResult(intent, 22);
			break;
		case R.id.rlyt_user_login_pwd:
			Intent intent1 = new Intent(UserActivity.this,ReFixActivity.class);
			intent1.putExtra("shopset", 23);
			startActivityForResult(intent1, 23);
			break;
		case R.id.rlyt_user_pay_pwd:
			// The payment-password and address rows use plain startActivity, so no result comes
			// back from them; the onResume reload still refreshes the profile afterwards.
			Intent intent2 = new Intent(UserActivity.this,PasswordSetActivity.class);
			startActivity(intent2);
			break;
		case R.id.rlyt_user_email:
			Intent intent3 = new Intent(UserActivity.this,ReFixActivity.class);
			intent3.putExtra("shopset", 25);
			startActivityForResult(intent3, 25);
			break;
		case R.id.rlyt_user_real_name:
			Intent intent4 = new Intent(UserActivity.this,ReFixActivity.class);
			intent4.putExtra("shopset", 24);
			startActivityForResult(intent4, 24);
			break;
		case R.id.rlyt_user_receive_address:
			Intent intent5 = new Intent(UserActivity.this,com.welvonor.eopen.ui.mine.AddressManagementActivity.class);
			startActivity(intent5);
			break;
		}
	}
}
