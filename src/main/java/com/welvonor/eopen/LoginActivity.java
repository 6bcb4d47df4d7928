/*
 * Signs a user in with phone and password, or starts a WeChat authorization. A successful password
 * login copies the session fields from the returned LoginBean into the app's main preferences and
 * hands the bean on to JPushRegisterActivity. Empty fields and server or network errors are shown
 * in a one-button alert.
 */
package com.welvonor.eopen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.LoginBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

/**
 * 登录: phone and password. The session is kept under the same keys as the other login paths,
 * then JPushRegisterActivity registers the push alias and opens the main screen.
 */
public class LoginActivity extends Activity {

	private MyApp myApp;
	private EditText user_edit;
	private EditText pass_edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		myApp = (MyApp) getApplicationContext();
		((TextView) findViewById(R.id.top_tittle)).setText("登录");
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		user_edit = (EditText) findViewById(R.id.user_edit);
		pass_edit = (EditText) findViewById(R.id.pass_edit);
		// RegistSmsActivity keeps a number that is already registered under "save_name"
		user_edit.setText(myApp.getMustElement().getString("save_name", ""));
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		findViewById(R.id.forget_pass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RegistActivity without passlogin 21 is the password recovery
				startActivity(new Intent(LoginActivity.this, RegistActivity.class));
				// Finishing removes this screen from the back stack, so leaving RegistActivity
				// does not come back here.
				finish();
			}
		});
		findViewById(R.id.tv_login_wechat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// wx_from is set to 1 before the request is sent. Nothing in this activity
				// receives WeChat's answer, and the activity stays open.
				myApp.setwx_from(1);
				IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, "YOUR_WECHAT_APP_ID", true);
				api.registerApp("YOUR_WECHAT_APP_ID");
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_state";
				api.sendReq(req);
			}
		});
	}

	private void login() {
		String mobile = user_edit.getText().toString().trim();
		String password = pass_edit.getText().toString().trim();
		// Both fields are trimmed before the checks, so input made only of spaces counts as empty.
		if (StringUtils.isEmpty(mobile)) {
			AlertHelper.create1BTAlert(this, "账号不能为空");
			return;
		}
		if (StringUtils.isEmpty(password)) {
			AlertHelper.create1BTAlert(this, "密码不能为空");
			return;
		}
		MyNet.Inst().Login(this, mobile, password, new ApiCallback() {
			@Override
			public void onDataSuccess(JSONObject data) {
				// The "data" member is read as a JSON string and mapped onto LoginBean by
				// fastjson.
				LoginBean loginBean = JSON.parseObject(data.getString("data"), LoginBean.class);
				SharedPreferences.Editor edit = myApp.getMustElement().edit();
				edit.putString("token", loginBean.getToken());
				edit.putString("user_id", loginBean.getUser_id());
				edit.putString("owner_id", loginBean.getOwner_id());
				edit.putString("mobile", loginBean.getMobile());
				edit.putString("merchant_id", loginBean.getMerchant_id());
				// login_name gets the mobile number too, not a separate name.
				edit.putString("login_name", loginBean.getMobile());
				edit.putString("merchant_name", loginBean.getMerchant_name());
				// username prefers the real name and falls back to the account's username when the
				// real name is empty.
				if (StringUtils.isEmpty(loginBean.getReal_name())) {
					edit.putString("username", loginBean.getUsername());
				} else {
					edit.putString("username", loginBean.getReal_name());
				}
				// commit writes synchronously, so the next screen can read these keys at once.
				edit.commit();
				Intent intent = new Intent(LoginActivity.this, JPushRegisterActivity.class);
				// The whole bean goes along as the "LoginBean" extra for the next screen.
				intent.putExtra("LoginBean", loginBean);
				startActivity(intent);
				finish();
			}

			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(LoginActivity.this, data.getString("msg"));
			}

			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(LoginActivity.this, data);
			}
		});
	}
}
