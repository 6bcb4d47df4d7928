/*
 * Shows a screen that confirms a phone number with an SMS code, then either links it and logs in,
 * or moves on to setting a password. onCreate reads mobile, unite_id and isRegister from the
 * launching intent, and initView then calls getMsgCode, which requests a code and starts a
 * 60-second resend countdown. The server's reply supplies msgCode, and the next button compares it
 * with what the user typed. On a match with isRegister set, wechatBindMobile is called, the
 * returned login fields are saved to shared preferences, and JPushRegisterActivity opens; without
 * isRegister, WXLoginSetPwdActivity opens with the mobile and unite_id.
 */
package com.welvonor.eopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.LoginBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

//本页面既作为已有账号绑定，又可以作为未注册用户直接注册使用
public class WXLoginVerifyMobileActivity extends Activity implements
		OnClickListener {

	private Context mContext;
	private TextView tv_wxlogin_verify_mobile_tip;
	private TextView tv_wxlogin_verify_mobile_resend;
	private EditText et_wxlogin_verify_mobile_code;
	private TextView tv_wxlogin_bind_mobile_next;
	private TextView tv_wxlogin_bind_mobile_bottom;
	/**
	 * msgCode stays null until a code request succeeds; while it is null, no typed input can match
	 * it.
	 */
	private String mobile, msgCode, unite_id;
	private boolean isRegister;// 是否带着用户注册入口
	/**
	 * Kept as a field so a resend can cancel the running countdown first, and onDestroy can stop
	 * it from updating views after the screen is gone.
	 */
	private TimeCount time;
	private LoginBean mLoginBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxlogin_verify_mobile);
		mContext = this;
		// A missing extra defaults to false, which selects the set-password path.
		isRegister = getIntent().getBooleanExtra("isRegister", false);
		mobile = getIntent().getStringExtra("mobile");

		unite_id = getIntent().getStringExtra("unite_id");
		initView();
	}

	@Override
	protected void onDestroy() {
		// Stops the countdown's pending callbacks so they no longer write to this activity's
		// views.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		((TextView) findViewById(R.id.top_tittle)).setText("验证手机号码");
		tv_wxlogin_verify_mobile_tip = (TextView) findViewById(R.id.tv_wxlogin_verify_mobile_tip);
		tv_wxlogin_verify_mobile_resend = (TextView) findViewById(R.id.tv_wxlogin_verify_mobile_resend);
		et_wxlogin_verify_mobile_code = (EditText) findViewById(R.id.et_wxlogin_verify_mobile_code);

		tv_wxlogin_bind_mobile_next = (TextView) findViewById(R.id.tv_wxlogin_bind_mobile_next);
		tv_wxlogin_bind_mobile_bottom = (TextView) findViewById(R.id.tv_wxlogin_bind_mobile_bottom);
		tv_wxlogin_verify_mobile_tip.setText("验证码已发送到 +86" + mobile + " 上请注意查收");

		// The register path relabels the next button and shows the underlined bottom link; the
		// other path hides that link entirely.
		if (isRegister) {
			tv_wxlogin_bind_mobile_next.setText("确认并登录");
			tv_wxlogin_bind_mobile_bottom.getPaint().setFlags(
					Paint.UNDERLINE_TEXT_FLAG);
			tv_wxlogin_bind_mobile_bottom.getPaint().setAntiAlias(true);
			tv_wxlogin_bind_mobile_bottom.setVisibility(View.VISIBLE);
		} else {
			tv_wxlogin_bind_mobile_next.setText("下一步");
			tv_wxlogin_bind_mobile_bottom.setVisibility(View.GONE);
		}
		// A code is requested as soon as the screen opens, before any click listener is attached.
		getMsgCode();
		setListener();
	}

	private void getMsgCode() {
		// 发送验证码
		if (time != null) {
			time.cancel();
		}
		// 60000 ms in total with a tick every 1000 ms; for example, with 42500 ms left the label
		// reads "42秒".
		time = new TimeCount(60000, 1000);
		time.start();
		MyNet.Inst().getMsg(mContext, mobile, "22", "0", new ApiCallback() {
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(mContext, data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				// If the reply lacks data.code, the exception is swallowed and msgCode keeps its
				// earlier value: null on first send, or the previous code after a resend.
				try {
					msgCode = data.getJSONObject("data").getString("code")
							.trim();
				} catch (Exception e) {
				}
			}

			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(mContext, data.getString("msg"));
			}
		});
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Re-enables the resend label only when the full minute has elapsed.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			tv_wxlogin_verify_mobile_resend.setText("重新发送");
			tv_wxlogin_verify_mobile_resend.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_wxlogin_verify_mobile_resend.setText(millisUntilFinished / 1000
					+ "秒");
			// Set on every tick, so the label stays unclickable for the whole countdown.
			tv_wxlogin_verify_mobile_resend.setClickable(false);
		}
	}

	private void setListener() {
		findViewById(R.id.left_RL).setOnClickListener(this);
		tv_wxlogin_verify_mobile_resend.setOnClickListener(this);

		tv_wxlogin_bind_mobile_next.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_RL:
			finish();
			break;
		case R.id.tv_wxlogin_verify_mobile_resend:
			getMsgCode();
			break;
		case R.id.tv_wxlogin_bind_mobile_next:
			// 将读取到的验证码跟文本框中输入的进行比对
			String inputCpde = et_wxlogin_verify_mobile_code.getText()
					.toString().trim();
			// The input is trimmed, and so is the stored code, so surrounding spaces do not cause
			// a mismatch.
			if (inputCpde.equals(msgCode)) {
				// 相同
				if (isRegister) {// 未注册用户：提交手机号码和unite_id至服务器绑定并登录
					MyNet.Inst().wechatBindMobile(mContext, mobile, "",
							unite_id, "1", new ApiCallback() {

								@Override
								public void onNetError(String data) {
									AlertHelper.create1BTAlert(mContext, data);
								}

								@Override
								public void onDataSuccess(JSONObject data) {

									// The "data" string of the reply is parsed into a LoginBean,
									// whose fields are stored under fixed keys; login_name is
									// filled from the mobile number.
									mLoginBean = JSON.parseObject(data
											.getString("data"), LoginBean.class);
									SharedPreferences.Editor editor = MyApp
											.getInstance().getMustElement()
											.edit();
									editor.putString("token",
											mLoginBean.getToken());
									editor.putString("user_id",
											mLoginBean.getUser_id());
									editor.putString("owner_id",
											mLoginBean.getOwner_id());
									editor.putString("mobile",
											mLoginBean.getMobile());
									editor.putString("merchant_id",
											mLoginBean.getMerchant_id());
									editor.putString("login_name",
											mLoginBean.getMobile());
									editor.putString("merchant_name",
											mLoginBean.getMerchant_name());
									// commit writes synchronously, so the values are on disk
									// before the next activity is started.
									editor.commit();

									BroadcastDefine
											.createIntent(BroadcastDefine.TYPE_FINISH_SPLASH);

									Intent jpush_intent = new Intent(mContext,
											JPushRegisterActivity.class);
									jpush_intent.putExtra("LoginBean",
											mLoginBean);
									startActivity(jpush_intent);

								}

								@Override
								public void onDataError(JSONObject data) {
									AlertHelper.create1BTAlert(mContext,
											data.getString("msg"));
								}
							});
				} else {// 已有账号绑定：带着手机号码和unite_id跳转到设置密码页面
					unite_id = getIntent().getStringExtra("unite_id");
					Intent intent = new Intent(mContext,
							WXLoginSetPwdActivity.class);
					intent.putExtra("mobile", mobile);
					intent.putExtra("unite_id", unite_id);
					startActivity(intent);
				}

			} else {
				// 不同
				Toast.makeText(mContext, "请正确填写短信验证码", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

}
