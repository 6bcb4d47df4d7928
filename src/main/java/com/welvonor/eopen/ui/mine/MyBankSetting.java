/*
 * Shows whether the merchant has a bound bank card and a payment password, and opens the matching
 * setup screen for each. init wires the views and reads the session data. Each onResume calls
 * loadMore, which requests user info, and the shared callback stores the parsed SpInforBean and
 * is_set_pay, which the two click handlers read. Both handlers do nothing until a response has
 * filled those fields.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.PasswordSetActivity;
import com.welvonor.eopen.PasswordUpdateActivity;
import com.welvonor.eopen.BindbankAlipayActvity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SpInforBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

public class MyBankSetting extends BaseActivity {
	private TextView bank_id,password_id;
	private SharedPreferences sp;
	private RelativeLayout bankcard, password;
	private String bank_num, is_set_pay;
	private String token, merchant_id,agent_member_id;
	private MyApp myApp;
	SpInforBean spin;
	/**
	 * Latest user info; null until the first successful response, so a bank card tap before then
	 * is ignored.
	 */
	private SpInforBean spInForBean =null;
	View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener bankcardOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(spInForBean!=null){
				Intent intent = new Intent(MyBankSetting.this,
						BindbankAlipayActvity.class);
				// Passes the bank field from the latest response on to the bind screen under
				// "bank_num".
				intent.putExtra("bank_num", spInForBean.getBank());
				startActivity(intent);
			}
		}
	};

	View.OnClickListener passwordOnclick = new View.OnClickListener() {

		public void onClick(View v) {
			// A value of "1" opens password update and any other value opens first-time setup;
			// null means no response yet, so the tap is ignored.
			if(is_set_pay != null){
				if (is_set_pay.equals("1")) {
					Intent intent = new Intent(MyBankSetting.this,
							PasswordUpdateActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyBankSetting.this,
							PasswordSetActivity.class);
					startActivity(intent);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depositsetting1);

		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume makes the status labels reflect changes made on the bind and
		// password screens.
		loadMore();
	}

	public void init() {
		View background = findViewById(R.id.background);
		TextView leftText = (TextView) findViewById(R.id.left_text);
		View left_RL = findViewById(R.id.left_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("银行卡/支付密码");
		left_RL.setOnClickListener(left);
		spin = (SpInforBean) getIntent().getSerializableExtra("spin");

		bank_id = (TextView)findViewById(R.id.bind_bank_textview);
		password_id = (TextView)findViewById(R.id.bind_number_textview);
		bankcard = (RelativeLayout) findViewById(R.id.bind_bank);
		password = (RelativeLayout) findViewById(R.id.bind_number);
		myApp = (MyApp) getApplicationContext();
		this.sp = myApp.getMustElement();
		this.token = myApp.getToken();
		this.merchant_id = myApp.getMerchant_id();
		
		bankcard.setOnClickListener(bankcardOnclick);
		password.setOnClickListener(passwordOnclick);
	}

	public void loadMore(){
		// Every response, success or failure, goes to the one shared callback field.
		MyNet.Inst().userInfo(this, merchant_id,token, callback);
	}
	
	ApiCallback callback = new ApiCallback() {
		public void onDataSuccess(JSONObject data) {

			try {
				String code = data.getString("code");
				String error_info = data.getString("msg").toString();
				// Only code "0" counts as success; any other code shows the msg text as an alert,
				// even though this is the success callback.
				if (code.equals("0")) {
					spInForBean = JSON.parseObject(data.getJSONObject("data")
							.toString(), SpInforBean.class);
	
					is_set_pay = spInForBean.getIs_set_pay();
					bank_num = spInForBean.getBank();

					// A bank value of "0" means no card is bound and is shown in grey; any other
					// value shows as bound, in blue.
					if (bank_num.equals("0")) {
						bank_id.setText("未绑定");
						bank_id.setTextColor(getResources().getColor(
								R.color.deep_grey));
					} else {
						bank_id.setText("已绑定");
						bank_id.setTextColor(getResources().getColor(
								R.color.tab_blue));
					}

					// Only "1" counts as set; every other value is shown as not set.
					if (is_set_pay.equals("1")) {
						password_id.setText("已设置");
						password_id.setTextColor(getResources().getColor(
								R.color.tab_blue));
					} else {
						password_id.setText("未设置");
						password_id.setTextColor(getResources().getColor(
								R.color.deep_grey));
					}

				} else {
					AlertHelper.create1BTAlert(
							MyBankSetting.this, error_info);
				}
			} catch (Exception e) {

				// Any exception during parsing or labelling is only logged, and the labels keep
				// their earlier text.
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {

			// Server-side errors and network errors both end in a single-button alert with the
			// message text.
			String error_info = data.getString("msg").toString();
			AlertHelper.create1BTAlert(
					MyBankSetting.this, error_info);
		}

		@Override
		public void onNetError(String data) {
			AlertHelper.create1BTAlert(
					MyBankSetting.this, data);
		}

	};

}
