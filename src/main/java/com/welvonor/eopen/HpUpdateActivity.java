/*
 * Edits one profile field, chosen by the int extra "homepageSet": 19 edits the nickname (limit
 * 10), 20 picks a sex from two rows, and 21 edits the signature (limit 45). initView shows only
 * the widgets for that field and attaches a text watcher that enforces maxsize and updates the
 * "n/max" counter. The save button shows a progress dialog and checks the input. If the input is
 * valid, upDateCenter sends nickname, motto and sex together in one useredit call. A success
 * message closes the screen.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import org.apache.commons.lang3.StringUtils;

public class HpUpdateActivity extends BaseActivity {
	private SharedPreferences sp;
	private MyApp myApp;
	private String token, nick_nmae;
	private String merchant_id;
	private TextView top_tittle, right_text, tv_max_line, tv_amount;
	private EditText repair_ET;
	private RelativeLayout repair_RL, Boy_RL, Girl_RL;
	private View left_RL, right_RL;
	private ImageView boy_img, Girl_image;
	private Dialog popupWindow;
	private LinearLayout max_size_ll;
	/**
	 * maxsize stays 0 unless homepageSet is 19 or 21. The text watcher uses it both for the
	 * counter and for trimming.
	 */
	private int homepageSet, maxsize = 0;
	/**
	 * Only the string for the field being edited is filled in on save, so the update request sends
	 * "" for the other one.
	 */
	private String content = "", mottoString = "", nicknameString = "";
	/**
	 * 0 means no choice yet, and the sex save check rejects it.
	 */
	private int sexInt = 0;
	private Boolean isCheck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hpupdate);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// initData must run before initView, which reads homepageSet and content. initView must
		// run before the listeners below because it assigns Boy_RL and Girl_RL.
		initData();
		initView();
		Boy_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each row selects itself and clears the other. sexInt records only the last row
				// tapped: 1 for Boy_RL, 2 for Girl_RL.
				isCheck = true;
				Boy_RL.setSelected(true);
				Girl_image.setSelected(false);
				sexInt = 1;

			}
		});
		Girl_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isCheck = true;
				Girl_image.setSelected(true);
				Boy_RL.setSelected(false);
				sexInt = 2;

			}
		});

	}

	private void initData() {
		// A missing extra gives 0, which matches no case in initView. The default layout then
		// stays and maxsize stays 0.
		homepageSet = getIntent().getIntExtra("homepageSet", 0);
		content = getIntent().getStringExtra("content");

	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		right_text.setText("保存");
		left_RL.setVisibility(View.VISIBLE);
		repair_ET = (EditText) findViewById(R.id.repair_ET);
		Boy_RL = (RelativeLayout) findViewById(R.id.Boy_RL);
		Girl_RL = (RelativeLayout) findViewById(R.id.Girl_RL);
		repair_RL = (RelativeLayout) findViewById(R.id.repair_RL);
		boy_img = (ImageView) findViewById(R.id.boy_img);
		Girl_image = (ImageView) findViewById(R.id.Girl_image);
		tv_max_line = (TextView) findViewById(R.id.tv_max_line);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		max_size_ll = (LinearLayout) findViewById(R.id.max_size_ll);
		// The prefill happens before the watcher is attached, so the counter is not updated for
		// this text until the user edits it.
		repair_ET.setText(content);
		switch (homepageSet) {
		case 19:
			max_size_ll.setVisibility(View.VISIBLE);
			top_tittle.setText("更换昵称");
			tv_max_line.setText("昵称不能超过10个字符,支持中英文、数字、下划线");
			maxsize = 10;
			break;
		case 20:
			top_tittle.setText("修改性别");
			repair_RL.setVisibility(View.GONE);
			Boy_RL.setVisibility(View.VISIBLE);
			Girl_RL.setVisibility(View.VISIBLE);
			break;
		case 21:
			max_size_ll.setVisibility(View.VISIBLE);
			top_tittle.setText("修改个人签名");
			tv_max_line.setText("签名最多不能超过45个字");
			maxsize = 45;
			break;

		}
		// With maxsize left at 0, every typed character counts as over the limit and
		// afterTextChanged removes it.
		repair_ET.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
				// Example with maxsize 10: typing to 7 characters shows "7/10", while pasting to
				// 12 characters takes this branch and shows "10/10".
				if (temp.length() > maxsize) {
					// The LengthFilter caps all later input at maxsize. setSelection(maxsize) is
					// still valid here because the text is not trimmed until afterTextChanged.
					repair_ET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							maxsize) });
					repair_ET.setSelection(maxsize);
					tv_amount.setText(maxsize + "/" + maxsize);
				} else {
					tv_amount.setText(temp.length() + "/" + maxsize);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > maxsize) {
					// Deleting edits s, so the watcher runs again. On that pass the length equals
					// maxsize and nothing more is removed.
					s.delete(maxsize, s.length());
				}
			}
		});
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is created before validation, so each rejecting branch below has to
				// dismiss it itself.
				popupWindow = ProgressBarHelper.createWindowsBar(HpUpdateActivity.this);
				switch (homepageSet) {
				case 19:
					nicknameString = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(nicknameString)) {
						AlertHelper.create1BTAlert(HpUpdateActivity.this, "未填写内容");
                        popupWindow.dismiss();
					} else {
						upDateCenter();
					}

					break;
				case 20:
					if (sexInt==0) {
						AlertHelper.create1BTAlert(HpUpdateActivity.this, "未选择性别");
                        popupWindow.dismiss();
					}else{
						upDateCenter();
					}
					
					break;
				case 21:
					mottoString = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(mottoString)) {
						AlertHelper.create1BTAlert(HpUpdateActivity.this, "未填写内容");
                        popupWindow.dismiss();
					}else{
						upDateCenter();
					}
					break;

				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Only 14 and 15 set a result code, equal to the value itself. super.onBackPressed runs
		// for every value.
		switch (homepageSet) {
		case 14:
			setResult(14);
			finish();
			break;
		case 15:
			setResult(15);
			finish();
			break;

		}
		super.onBackPressed();
	}
	private void upDateCenter() {
		
		// sexInt+"" sends "0", "1" or "2". For a nickname edit to "abc" the call sends "abc", ""
		// and "0".
		MyNet.Inst().useredit(HpUpdateActivity.this, token, merchant_id, nicknameString, mottoString, sexInt+"",
				new ApiCallback() {
					@Override
					public void onDataSuccess(JSONObject data) {
                        popupWindow.dismiss();
						AlertHelper.create1BTAlert(HpUpdateActivity.this, data.getString("msg"));
						// The screen closes only on success. On data error the dialog is dismissed
						// and the input stays for another try.
						finish();
					}

					@Override
					public void onDataError(JSONObject data) {
						popupWindow.dismiss();
						AlertHelper.create1BTAlert(HpUpdateActivity.this, data.getString("msg"));
						
					}

					@Override
					public void onNetError(String data) {
						// Each network error dismisses the progress dialog and shows netAlert.
						popupWindow.dismiss();
						netAlert = AlertHelper.create1BTAlert(HpUpdateActivity.this,data);
					}
					
				});
	}
}
