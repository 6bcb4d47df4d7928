/*
 * Shows whether a bank card is bound and whether a payment password is set, and sends taps to the
 * matching bind, set or change screen. init runs first and reads the token and merchant id from
 * the application object. Each onResume then calls loadMore, so the labels refresh after returning
 * from those screens. The profile callback fills spInForBean and is_set_pay, and both tap handlers
 * do nothing until that has happened.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * 银行卡/支付密码
 */
public class MyBankSetting extends BaseActivity {
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private String agent_member_id;
	private String bank_num;
	// 是否设置了支付密码
	private String is_set_pay;
	// 银行卡Id
	private TextView bank_id;
	// 支付密码id
	private TextView password_id;

	// 返回
	View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	SpInforBean spin;
	// 绑定银行卡
	private RelativeLayout bankcard;
	// 支付密码
	private RelativeLayout password;

	private MyApp myApp;

	// 获取个人信息
	private SpInforBean spInForBean = null;


	// 绑定银行卡Onclick
	View.OnClickListener bankcardOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// spInForBean stays null until the first successful profile load, so early taps are
			// ignored. The bank value is forwarded under "bank_num".
			if(spInForBean!=null){
				Intent intent = new Intent(MyBankSetting.this,
						BindbankAlipayActvity.class);
				intent.putExtra("bank_num", spInForBean.getBank());
				startActivity(intent);
			}
			
		}
	};

	//设置密码
	View.OnClickListener passwordOnclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// A null is_set_pay means the profile has not loaded, and the tap is ignored. "1"
			// opens the change-password screen; any other value opens the set-password screen.
			if(is_set_pay!=null){
				if(is_set_pay.equals("1")){
					//修改密码
					Intent intent = new Intent(MyBankSetting.this,
							PasswordUpdateActivity.class);
					startActivity(intent);
				}else{
					//设置密码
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
		// This runs on every return to the screen, not just once, so the labels reflect changes
		// made on the bind or password screens.
		loadMore();
	}

	// 初始化
	public void init() {
		View background = findViewById(R.id.background);
		TextView left_text = (TextView) findViewById(R.id.left_text);
		View left_RL = findViewById(R.id.left_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);

		top_tittle.setText("银行卡/支付密码");

		left_RL.setOnClickListener(left);
		spin = (SpInforBean) getIntent().getSerializableExtra("spin");
		bank_id = (TextView) findViewById(R.id.bind_bank_textview);
		password_id = (TextView) findViewById(R.id.bind_number_textview);
		bankcard = (RelativeLayout) findViewById(R.id.bind_bank);
		password = (RelativeLayout) findViewById(R.id.bind_number);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		bankcard.setOnClickListener(bankcardOnclick);
		password.setOnClickListener(passwordOnclick);
	}

	// 获取个人信息
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onDataSuccess(JSONObject data) {
			try {
				// A code of "0" means success. Any other code shows the server's msg in a
				// one-button alert and leaves the labels as they were.
				String code = data.getString("code");
				String error_info = data.getString("msg").toString();
				if (code.equals("0")) {

					spInForBean = JSON.parseObject(data.getJSONObject("data")
							.toString(), SpInforBean.class);
					is_set_pay = spInForBean.getIs_set_pay();
					bank_num = spInForBean.getBank();
					// A bank value of "0" means no card: grey "未绑定". Any other value shows blue
					// "已绑定". A null bank throws here and is caught below.
					if (bank_num.equals("0")) {
						bank_id.setText("未绑定");
						bank_id.setTextColor(getResources().getColor(
								R.color.deep_grey));
					} else {
						bank_id.setText("已绑定");
						bank_id.setTextColor(getResources().getColor(
								R.color.tab_blue));
					}
					// Only "1" counts as set (blue); every other value shows grey "未设置". This
					// matches the tap handler's choice of change versus set screen.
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
					AlertHelper.create1BTAlert(MyBankSetting.this, error_info);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			// The server's error message is shown in a one-button alert, and the labels stay as
			// they were.
			String error_info = data.getString("msg").toString();
			AlertHelper.create1BTAlert(MyBankSetting.this, error_info);
		}

		@Override
		public void onNetError(String data) {
			// netAlert is a field this class inherits. A dialog is created only while it is null,
			// so repeated network failures do not stack alerts.
			if (netAlert == null)
				netAlert = AlertHelper.create1BTAlert(MyBankSetting.this, data);
		}
	};

	// 加载
	public void loadMore() {
		// merchant_id comes before token here, the reverse of readCount's order in the message
		// screen. The shared callback above handles the reply.
		MyNet.Inst().userInfo(MyBankSetting.this,merchant_id, token, callback);
	}
}
