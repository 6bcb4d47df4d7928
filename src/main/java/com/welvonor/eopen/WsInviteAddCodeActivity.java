/*
 * Lets the user submit an invite code, or skip it when the screen is opened during registration.
 * onCreate reads the launch flags and the token and merchant id from the application object, then
 * init wires the title, the back button and the shared submit listener. The submit listener checks
 * the entered code, shows a progress dialog and calls useInviteCode, and each of its three
 * callbacks dismisses that dialog before showing its message. After a successful submission,
 * confirming the message returns result 24 or 25 to the caller and closes the screen.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import org.apache.commons.lang3.StringUtils;

/**
 * 【使用邀请码】
 * 
 */
public class WsInviteAddCodeActivity extends BaseActivity {
	private EditText newcode;
	private TextView sumit;// 提交
	private View right_RL;
	private TextView rigth_text;
	private View left_RL;
	private TextView top_tittle;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	/**
	 * Set from the launch intent. When true, the right-hand label becomes the skip text and any
	 * submit tap goes straight to MainActivity without reading the code field.
	 */
	private boolean isregist;
	/**
	 * Holds the MarketMainActivity extra. Only the exact value "yes" selects result 24 on success;
	 * anything else, null included, gives 25.
	 */
	private String marketMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_wsapply_applycode);
		isregist = getIntent().getBooleanExtra("isregist", false);
		marketMain = getIntent().getStringExtra("MarketMainActivity");
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		init();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void init() {
		newcode = (EditText) findViewById(R.id.newcode);
		sumit = (TextView) findViewById(R.id.sumit);
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		rigth_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		left_RL.setOnClickListener(left);
		top_tittle.setText("使用邀请码");
		if (isregist) {
			rigth_text.setText("跳过");
		} else {
			rigth_text.setText("");
		}
		// The submit text and the right-hand area share one listener, so both run the same
		// skip-or-submit logic. The right-hand area stays clickable even when its label is empty.
		sumit.setOnClickListener(right);
		right_RL.setOnClickListener(right);

	}

	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener right = new View.OnClickListener() {
		private Dialog windowsBar;

		@Override
		public void onClick(View v) {
			if (isregist) {
				Intent intent = new Intent(WsInviteAddCodeActivity.this, MainActivity.class);
				startActivity(intent);
			} else {
				// Input of only spaces counts as blank and is rejected before any request. A valid
				// code is trimmed before it is sent.
				if (StringUtils.isBlank(newcode.getText().toString())) {
					AlertHelper.create1BTAlert(WsInviteAddCodeActivity.this, "请先填写邀请码！");
					return;
				} else {
					windowsBar = ProgressBarHelper.createWindowsBar(WsInviteAddCodeActivity.this);

					MyNet.Inst().useInviteCode(WsInviteAddCodeActivity.this, token, merchant_id, newcode.getText().toString().trim(), new ApiCallback() {

						@Override
						public void onNetError(String data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							// The network-error alert is built here only while netAlert is null,
							// so this callback does not stack a second alert over an existing one.
							if (netAlert == null) {
								netAlert = AlertHelper.create1BTAlert(WsInviteAddCodeActivity.this, data);
							}
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							try {
								// The field is cleared before the server message is shown. The
								// screen finishes only when the user confirms; cancel does
								// nothing.
								newcode.setText("");
								AlertHelper.create1BTAlert(WsInviteAddCodeActivity.this, data.getString("msg"), new AlertCallback() {

									@Override
									public void onConfirm(String data) {
										if ("yes".equals(marketMain)) {
											setResult(24);
											finish();
										} else {
											setResult(25);
											finish();
										}
									}

									@Override
									public void onCancel() {

									}

								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onDataError(JSONObject data) {

							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							AlertHelper.create1BTAlert(WsInviteAddCodeActivity.this, data.getString("msg"));
						}
					});
				}
			}
		}
	};

}
