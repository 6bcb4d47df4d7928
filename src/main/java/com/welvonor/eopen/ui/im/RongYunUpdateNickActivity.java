/*
 * Lets the user change their nickname in one group chat and save it to the server. onCreate takes
 * the token, merchant id and user id from the application object, and the group id and current
 * nickname from the launching intent. initView then sets up the title bar, a live character
 * counter, and the back and save buttons. Save calls updateNick. It rejects text longer than ten
 * characters locally; otherwise it sends the name with the group id, and on success shows the
 * server message, broadcasts an update-nick event and closes.
 */
package com.welvonor.eopen.ui.im;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

public class RongYunUpdateNickActivity extends BaseActivity{

	private View left_RL;
	private View right_RL;
	private Dialog popupWindow;
	private SharedPreferences sp;
	private int sexInt = 0;
	private ImageView boy_img, Girl_image;
	private Boolean isCheck = false;
	private EditText repair_ET;
	private TextView tv_max_line, tv_amount, top_tittle, right_text;
	private String merchant_id, user_id, token, nick_nmae;
	/**
	 * Used only as the denominator of the counter label; updateNick checks against its own literal
	 * 10, so changing this value alone changes only what the counter shows.
	 */
	private int maxsize = 10;
	private MyApp myApp;
	private LinearLayout max_size_ll;
	private int homepageSet;
	/**
	 * onCreate overwrites both defaults with intent extras, and getStringExtra returns null for a
	 * missing extra, so either field can be null afterwards.
	 */
	private String getGroupIdString="",nick_nameString="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rongyunupdatenick);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		user_id = myApp.getUser_id();
		Intent  intent=getIntent();
		getGroupIdString=intent.getStringExtra("group_id");
		nick_nameString=intent.getStringExtra("nick_name");
		initView();
	}

	private void initView() {

		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		right_text.setText("保存");
		top_tittle.setText("修改群昵称");
		left_RL.setVisibility(View.VISIBLE);
		repair_ET = (EditText) findViewById(R.id.repair_ET);
		tv_max_line = (TextView) findViewById(R.id.tv_max_line);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		max_size_ll = (LinearLayout) findViewById(R.id.max_size_ll);

		// The watcher is added before the field is prefilled, so the setText call below also fires
		// it and the counter shows the existing nickname's length straight away.
		repair_ET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				temp = arg0;

				// Counts characters after every edit, e.g. typing "abc" shows "3/10".
				tv_amount.setText(temp.length() + "/" + maxsize);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		// A null or empty nickname leaves the field blank, and the counter keeps whatever text the
		// layout gives it.
		if (StringUtils.isNotEmpty(nick_nameString)) {
			repair_ET.setText(nick_nameString);
		}
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				updateNick();
			}
		});
	}

	public void updateNick() {
		// Counts characters of the current text: 11 characters opens the alert and sends nothing,
		// while exactly 10 is sent.
		if (repair_ET.getText().length() > 10) {
			AlertHelper.create1BTAlert(RongYunUpdateNickActivity.this, "昵称不能超过10个字");
		} else {
			MyNet.Inst().set_nick(RongYunUpdateNickActivity.this
					, token, merchant_id, getGroupIdString, repair_ET.getText()
							.toString(), user_id, new ApiCallback() {
						@Override
						public void onNetError(String data) {
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							Toast.makeText(getApplicationContext(),
									data.getString("msg"), Toast.LENGTH_SHORT).show();
							// The broadcast goes out before finish, so listening screens learn of
							// the new nickname as this screen closes; the failure path keeps the
							// screen open instead.
							sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_IM_CHAT_UPDATENICK));
							finish();
						}

						@Override
						public void onDataError(JSONObject data) {
							AlertHelper.create1BTAlert(RongYunUpdateNickActivity.this,
									data.getString("msg"));
						}
					});
		}

	}

}
