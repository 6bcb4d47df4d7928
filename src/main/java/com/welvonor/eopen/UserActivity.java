/*
 * Shows the signed-in merchant's account and security screen. It reads the token and merchant id
 * from the application object, fetches the user profile over the network, and fills the name,
 * email, mobile and account fields from the reply's "data" object. On first launch the profile is
 * requested twice, once from initView and again from onResume, and it is fetched again whenever
 * the screen returns to the foreground. Most row clicks open an edit page, passing a numeric tag
 * that tells the shared edit page which field to change.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SpInforBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

public class UserActivity extends BaseActivity implements View.OnClickListener{

	private TextView top_tittle;
	private View left_RL;
	private RelativeLayout rlyt_user_account;
	private RelativeLayout rlyt_user_login_pwd;
	private RelativeLayout rlyt_user_real_name;
	private RelativeLayout rlyt_user_pay_pwd;
	private RelativeLayout rlyt_user_email;
	private RelativeLayout rlyt_user_receive_address;
	
	private TextView tv_user_account;
	private TextView tv_user_mobile;
	private TextView tv_user_email;
	private TextView tv_user_real_name;
	
	/**
	 * Read once in onCreate and never refreshed, so onResume requests reuse the values captured at
	 * creation.
	 */
	private String token;
	private String merchant_id;
	private MyApp myApp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfor);
		myApp = (MyApp) getApplicationContext();
		// Must be set before initView, because initView calls loadMore, which sends these values.
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadMore();
	}
	
	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = (View) findViewById(R.id.left_RL);
		top_tittle.setText("账号与安全");
		
		rlyt_user_account = (RelativeLayout) findViewById(R.id.rlyt_user_account);
		rlyt_user_login_pwd = (RelativeLayout) findViewById(R.id.rlyt_user_login_pwd);
		rlyt_user_pay_pwd = (RelativeLayout) findViewById(R.id.rlyt_user_pay_pwd);
		rlyt_user_email = (RelativeLayout) findViewById(R.id.rlyt_user_email);
		rlyt_user_real_name = (RelativeLayout) findViewById(R.id.rlyt_user_real_name);
		rlyt_user_receive_address = (RelativeLayout) findViewById(R.id.rlyt_user_receive_address);
		
		tv_user_account = (TextView) findViewById(R.id.tv_user_account);
		tv_user_mobile = (TextView) findViewById(R.id.tv_user_mobile);
		tv_user_email = (TextView) findViewById(R.id.tv_user_email);
		tv_user_real_name = (TextView) findViewById(R.id.tv_user_real_name);
		
		setListener();
		// Together with onResume, this makes a fresh start issue two identical profile requests.
		loadMore();
		
	}
	
	private void setListener() {
		left_RL.setOnClickListener(this);
		rlyt_user_account.setOnClickListener(this);
		rlyt_user_login_pwd.setOnClickListener(this);
		rlyt_user_pay_pwd.setOnClickListener(this);
		rlyt_user_email.setOnClickListener(this);
		rlyt_user_real_name.setOnClickListener(this);
		rlyt_user_receive_address.setOnClickListener(this);
	}
	
	/**
	 * 加载个人信息
	 */
	@SuppressWarnings("unchecked")
	public void loadMore() {

		MyNet.Inst().userInfo(UserActivity.this, merchant_id, token,
				new ApiCallback() {

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							// The "data" object is turned back into a string and bound to
							// SpInforBean; a missing or malformed object throws, and the catch
							// below leaves the views with their earlier text.
							SpInforBean spInForBean = JSON
									.parseObject(
											data.getJSONObject("data")
													.toString(),
											SpInforBean.class);
							//给姓名、邮箱、账号设值
							tv_user_real_name.setText(spInForBean.getReal_name());
							tv_user_email.setText(spInForBean.getEmail());
							tv_user_mobile.setText(spInForBean.getMobile());
							tv_user_account.setText(spInForBean.getUser_name());
						} catch (Exception e) {
							// Errors are only printed, so the user sees no message and the fields
							// stay as they were.
							e.printStackTrace();
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						// A server-reported failure shows the reply's "msg" text in a one-button
						// alert.
						AlertHelper.create1BTAlert(UserActivity.this,
								data.getString("msg"));
					}

					@Override
					public void onNetError(String data) {
						// The alert is created only while netAlert is null, so once it is set,
						// later network failures raise no new alert from here.
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									UserActivity.this, data);
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		
		Intent intent;
		switch (v.getId()) {
		case R.id.left_RL:
			finish();
			break;
		case R.id.rlyt_user_account:
			intent = new Intent(this, ReFixActivity.class);
			//跳转页面Tag，22-帐号   23-密码   24-姓名   25-邮箱   
			intent.putExtra("shopset",22);
			// Updated values appear because onResume fetches the profile again when the edit page
			// closes.
			startActivityForResult(intent, 22);
			break;
		case R.id.rlyt_user_login_pwd:
			intent = new Intent(this, ReFixActivity.class);
			intent.putExtra("shopset",23);
			startActivityForResult(intent, 23);
			break;
		case R.id.rlyt_user_pay_pwd:
			// Payment password and receive address open their own pages without a tag.
			intent = new Intent(this, PasswordSetActivity.class);
			startActivity(intent);
			break;
		case R.id.rlyt_user_email:
			intent = new Intent(this, ReFixActivity.class);
			intent.putExtra("shopset",25);
			startActivityForResult(intent, 25);
			break;
		case R.id.rlyt_user_real_name:
			intent = new Intent(this, ReFixActivity.class);
			intent.putExtra("shopset",24);
			startActivityForResult(intent, 24);
			break;
		case R.id.rlyt_user_receive_address:
			intent = new Intent(this, AddressManagementActivity.class);
			startActivity(intent);	
			break;
		default:
			break;
		}
	}
}
