/*
 * Lets the user set or reset a password after proving control of the stored mobile number with a
 * one-time code. Each tap on the code button stamps the current second into shared settings and
 * requests a code: an SMS on the first tap, then a choice of voice call or another SMS. It also
 * starts a once-per-second runnable that shows the cooldown until 60 seconds have passed. The code
 * returned by the server is kept in net_code; submit compares the typed code against it, then
 * checks the two password fields and calls rePass. Success closes the screen, reporting result 124
 * when it was opened with the DepositActivity extra.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

public class PasswordSetActivity extends BaseActivity {
	/**
	 * Account name read from the MustElement preferences; when present it is sent to rePass
	 * instead of the mobile number.
	 */
	private String user_name;
	private SharedPreferences.Editor edit;
	private SharedPreferences sp;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private String phoneString;
	private EditText check_codeEdit;
	private EditText new_pay_pw;
	private EditText new_pay_pw_c;
	private boolean isConfirm;
	private String check_codeString;

	private String new_pay_pw_str = "";
	private String new_pay_pw_c_str;
	/**
	 * True when the starting intent carried the DepositActivity extra; both exit paths then set
	 * result code 124 before finishing.
	 */
	private boolean deposit;
	private TextView submit;
	private TextView code_button;
	private TextView secs_edit;
	/**
	 * Code from the latest successful SMS or voice request; while it is null, submit asks the user
	 * to fetch a code first.
	 */
	private String net_code;

	/* for code limit start */
	ColorStateList oriColors;
	boolean canReSendCode;
	/**
	 * Preference key holding the epoch second of the last code request; it lives in the app-wide
	 * settings, so the cooldown carries over when this screen is reopened.
	 */
	static final String TIMER_KEY = "register.timer";
	SharedPreferences settings;
	SharedPreferences.Editor setEditor;
	/**
	 * Cooldown in seconds; once more than this many have passed since the stamp, the runnable
	 * re-enables the button.
	 */
	static final int RESEND_LIMIT = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindnumber_passwordset);
		MyApp app = (MyApp) this.getApplicationContext();
		// Two preference stores are used: settings for the cooldown stamp and MustElement for the
		// account's mobile and user name.
		settings = app.getSettings();
		setEditor = settings.edit();
		sp = app.getMustElement();
		edit = this.sp.edit();
		token = app.getToken();
		Intent intent = getIntent();
		isConfirm = intent.getBooleanExtra("isConfirm", false);
		deposit = intent.getBooleanExtra("DepositActivity", false);
		initView();
	}

	private void initView() {
		View background = findViewById(R.id.background);
		TextView left_text = (TextView) findViewById(R.id.left_text);
		left_text.setBackgroundResource(R.drawable.back_white);
		View left_RL = findViewById(R.id.left_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("密码设置/重置");
		myApp = (MyApp) this.getApplicationContext();
		sp = myApp.getMustElement();
		merchant_id = myApp.getMerchant_id();
		// A missing mobile leaves phoneString null, which checkNumber rejects before any code
		// request.
		phoneString = sp.getString("mobile", null);
		user_name = sp.getString("user_name", null);
		background.setBackgroundResource(R.color.touming);
		check_codeEdit = (EditText) this.findViewById(R.id.yanzhengEdite);
		new_pay_pw = (EditText) this.findViewById(R.id.zhifu_passwordnew);
		new_pay_pw_c = (EditText) this
				.findViewById(R.id.zhifu_passwordconfirm);
		code_button = (TextView) this.findViewById(R.id.code_button);
		code_button.setOnClickListener(check_codeOnclik);
		submit = (TextView) this.findViewById(R.id.submit);
		secs_edit = (TextView) this.findViewById(R.id.secs_edit2);
		left_RL.setOnClickListener(left);
		submit.setOnClickListener(right);
	}

	/**
	 * Requests the code by voice call through the same endpoint as getMsg, with the fourth
	 * argument "1" instead of "0"; a reply without data.code leaves net_code unchanged, because
	 * the exception is only printed.
	 */
	private void getVoice() {
		MyNet.Inst().getMsg(this, phoneString, "12", "1", merchant_id, token,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						AlertHelper.create1BTAlert(PasswordSetActivity.this,
								data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							net_code = data.getJSONObject("data")
									.getString("code").trim();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(PasswordSetActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * Requests the code by SMS and stores the trimmed data.code in net_code for the comparison
	 * done on submit.
	 */
	private void getMsg() {
		MyNet.Inst().getMsg(this, phoneString, "12", "0", merchant_id, token,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						AlertHelper.create1BTAlert(PasswordSetActivity.this,
								data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							net_code = data.getJSONObject("data")
									.getString("code").trim();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(PasswordSetActivity.this,
								data.getString("msg"));

					}
				});
	}

	OnClickListener left = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (deposit) {
				setResult(124);
				finish();
			} else {

				finish();

			}

		}
	};

	/**
	 * Each failure has its own alert: empty input, no code fetched yet, or a mismatch; only an
	 * exact match with net_code moves on to ResetZhitupsw.
	 */
	OnClickListener right = new OnClickListener() {

		@Override
		public void onClick(View v) {
			check_codeString = check_codeEdit.getText().toString().trim();
			if (StringUtils.isNotEmpty(check_codeString.trim())) {
				if (StringUtils.isNotEmpty(net_code)) {
					if (net_code.equals(check_codeString.trim())) {
						ResetZhitupsw();
					} else {
						AlertHelper.create1BTAlert(PasswordSetActivity.this,
								"验证码错误");
					}
				} else {
					AlertHelper.create1BTAlert(PasswordSetActivity.this,
							"请获取验证码");
				}
			} else {
				AlertHelper.create1BTAlert(PasswordSetActivity.this, "验证码不能为空");
			}
		}
	};

	/**
	 * Both password fields must be non-empty and equal after trimming; the account is identified
	 * by user_name when one is stored, otherwise by the mobile number.
	 */
	private void ResetZhitupsw() {
		check_codeString = check_codeEdit.getText().toString().trim();
		new_pay_pw_str = new_pay_pw.getText().toString().trim();
		new_pay_pw_c_str = new_pay_pw_c.getText().toString().trim();

		if (StringUtils.isEmpty(new_pay_pw_str)
				|| StringUtils.isEmpty(new_pay_pw_c_str)) {
			AlertHelper.create1BTAlert(PasswordSetActivity.this, "支付密码不能为空");
		} else {

			if (!new_pay_pw_str.equals(new_pay_pw_c_str)) {

				AlertHelper.create1BTAlert(PasswordSetActivity.this,
						"两次支付密码设置不相同");
			} else {
				if (!StringUtils.isEmpty(user_name)) {

					MyNet.Inst().rePass(this, merchant_id, new_pay_pw_str,
							user_name, callback);
				} else {
					MyNet.Inst().rePass(this, merchant_id, new_pay_pw_str,
							phoneString, callback);
				}

			}

		}

	}

	/**
	 * Created while the activity is being constructed on the main thread, so runnable's view
	 * updates posted through it run on the UI thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.arg1;
			int what2 = msg.arg2;
			Object obj = msg.obj;
		}
	};

	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			AlertHelper.create1BTAlert(PasswordSetActivity.this, data).show();
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			try {

				// fastjson's getString returns null for a missing code, and the resulting
				// exception is caught below, so such a reply shows no alert.
				if (data.getString("code").equals("0")) {
					AlertHelper.create1BTAlert(PasswordSetActivity.this,
							"设置成功", new AlertCallback() {

								@Override
								public void onConfirm(String data) {

									if (deposit) {
										setResult(124);
										finish();
									} else {

										finish();

									}

								}

								@Override
								public void onCancel() {
								}
							});

				} else {
					AlertHelper.create1BTAlert(PasswordSetActivity.this,
							data.getString("msg")).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			String error_info = data.getString("msg").toString();
			AlertHelper.create1BTAlert(PasswordSetActivity.this, error_info);
		}
	};

	/**
	 * Each tap with a stored mobile first rewrites the timer stamp, so every request restarts the
	 * 60-second cooldown.
	 */
	OnClickListener check_codeOnclik = new OnClickListener() {

		@Override
		public void onClick(View v) {
			check_codeString = check_codeEdit.getText().toString().trim();
			new_pay_pw_str = new_pay_pw.getText().toString().trim();
			new_pay_pw_c_str = new_pay_pw_c.getText().toString().trim();
			if (checkNumber(phoneString)) {
				updateTimerKey();
				// On the first tap the stamp was just written, so the elapsed time is about 0: the
				// else branch disables the button and starts the countdown.
				if (fristOnClick) {
					fristOnClick = false;
					// 第一次调获取短信接口
					code_button.setClickable(true);
					getMsg();
					long remain = calculateTimerRemain();
					if (remain > RESEND_LIMIT) {
						canReSendCode = true;
					} else {
						disableResendState();
						handler.postDelayed(runnable, 1000);
						code_button.setClickable(false);
					}
				} else {
					// On later taps, the confirm button asks for a voice code and the cancel
					// button sends another SMS; the countdown is posted right away, whichever
					// button is picked.
					AlertHelper.create2BTAlerttest(PasswordSetActivity.this,
							"收不到验证？", " 您可以选择重新发送或收取语音验证码", "语音验证", "重新发送",
							new AlertCallback() {

								@Override
								public void onConfirm(String data) {
									code_button.setClickable(false);
									getVoice();
									// genReSendText2 makes secs_edit visible, so the GONE on the
									// next line must come after it to keep the counter hidden
									// during a voice request.
									code_button.setText(genReSendText2(2));
									secs_edit.setVisibility(View.GONE);

								}

								@Override
								public void onCancel() {
									getMsg();
									code_button.setClickable(false);
									secs_edit.setVisibility(View.VISIBLE);

								}
							});
					// 第二次及以后次调获取短信接口
					handler.postDelayed(runnable, 1000);
				}
			}
		}
	};
	private Boolean fristOnClick = true;
	/**
	 * With sub as the elapsed seconds from calculateTimerRemain, each tick shows RESEND_LIMIT -
	 * sub and reposts itself; for example, sub = 15 shows "45S". Once sub exceeds 60, it restores
	 * the button, hides the counter and stops.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			long sub = calculateTimerRemain();
			if (sub > RESEND_LIMIT) {
				recoveryResendState();
				handler.removeCallbacks(this);

				secs_edit.setVisibility(View.GONE);

			} else {
				canReSendCode = false;
				secs_edit.setText(genReSendText((int) (RESEND_LIMIT - sub)));
				handler.postDelayed(this, 1000);
			}

		}
	};

	/**
	 * Returns false after an alert when no mobile is stored; any non-empty value passes, with no
	 * format check.
	 */
	private Boolean checkNumber(String user_phone) {

		Boolean checkBoolean = true;

		if (StringUtils.isEmpty(user_phone)) {

			AlertHelper.create1BTAlert(PasswordSetActivity.this, "号码不能为空");
			checkBoolean = false;

		}

		return checkBoolean;

	}

	/**
	 * Removes pending ticks so runnable does not touch the views of a destroyed activity.
	 */
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();

	}

	/**
	 * Shows the full 60S counter and the help text on the button; the button stays clickable here,
	 * so callers that need it blocked set that afterwards.
	 */
	private void disableResendState() {
		canReSendCode = false;
		secs_edit.setText(genReSendText(RESEND_LIMIT));
		code_button.setText(genReSendText1(1));
		code_button.setClickable(true);
	}

	/**
	 * Restores the button's original label and clickability once the cooldown has run out.
	 */
	private void recoveryResendState() {
		canReSendCode = false;
		code_button.setClickable(true);
		code_button.setText(R.string.get_indentify_code);
	}

	/**
	 * Returns seconds elapsed since the stamp, not seconds left. The absolute difference keeps the
	 * value positive if the clock moved backwards, and a missing stamp (default 0) gives a very
	 * large number that counts as expired.
	 */
	private long calculateTimerRemain() {
		long lastTimer = settings.getLong(TIMER_KEY, 0);
		long now = System.currentTimeMillis() / 1000;
		return Math.abs(now - lastTimer);
	}

	/**
	 * commit stores the stamp before returning, so the calculateTimerRemain call that follows it
	 * on the first tap reads the new value.
	 */
	private void updateTimerKey() {
		long now = System.currentTimeMillis() / 1000;
		setEditor.putLong(TIMER_KEY, now);
		setEditor.commit();
	}

	private String genReSendText1(int remain) {
		return String.format("收不到验证码？", remain);
	}

	private String genReSendText2(int remain) {
		secs_edit.setVisibility(View.VISIBLE);
		return String.format("获取验证码", remain);
	}

	/**
	 * Formats the seconds left as a number followed by S, for example 45 becomes "45S".
	 */
	private String genReSendText(int remain) {
		return String.format("%dS", remain);
	}

}
