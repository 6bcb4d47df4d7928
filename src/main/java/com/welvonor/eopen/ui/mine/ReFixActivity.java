/*
 * Edits one shop or account field, picked by the integer extra "shopset" that initData reads
 * before initView builds the screen. initView sets up the input for that mode. On save, the
 * trimmed text is checked and sent: mode 14 through repairShopName, mode 15 through repairShopDes,
 * and modes 22 to 25 through upDateCenter with the shared callback. Each save click creates a
 * progress dialog. Every branch dismisses it, either on a failed check or in a network callback.
 * Modes 14 and 15 report back to the caller with result codes 14 and 15.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.UserBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

public class ReFixActivity extends BaseActivity {

	private View left_RL, right_RL, replace;
	private TextView top_tittle, right_text;
	private EditText update_ET;
	/**
	 * Mode selector taken from the intent. It is 0 when the extra is absent, and then no case
	 * matches in the switches of initView, the save listener or onBackPressed.
	 */
	private int shopset;
	/**
	 * Read only in mode 15. When true, save hands the text back to the caller without calling the
	 * server.
	 */
	private boolean isadd;
	/**
	 * These default to "" so that upDateCenter sends empty strings for every field the current
	 * mode does not fill.
	 */
	private String old_pw_str = "", new_pw_str = "", name_str = "",
			email_str = "", bank_name = "", old_pay_pw_str = "",
			new_pay_pw_str = "";
	private RelativeLayout new_ET;
	private EditText shopname_edit, shopdes_edit, shopshow_edit,
			shopcontact_edit, repair_ET;
	private TextView replace_TV;

	/**
	 * Progress dialog rebuilt on each save click. Whichever validation branch or network callback
	 * ends that save dismisses it.
	 */
	private Dialog popupWindow;
	private MyApp myApp;
	private SharedPreferences sp;
	/**
	 * des holds the shop description that getMerchantinfo loads for mode 15.
	 */
	private String merchant_id, token, loginname_str = "", shop_name, shop_des,
			shopname, des = "";
	private UserBean userBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refix);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// initData must run first because initView switches on shopset and uses shopname.
		initData();
		initView();
	}

	private void initData() {
		isadd = getIntent().getBooleanExtra("isadd", false);
		shopset = getIntent().getIntExtra("shopset", 0);
		shopname = getIntent().getStringExtra("shopname");
	}

	private TextView max_line_TV,amount_TV;
	private boolean visibe = false;
	/**
	 * Character limit used by the live counter and by the length check on save. It is set only in
	 * modes 14 and 15 and stays 0 otherwise.
	 */
	private int maxsize = 0;

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		right_text.setText("保存");
		left_RL.setVisibility(View.VISIBLE);

		new_ET = (RelativeLayout) findViewById(R.id.new_ET);
		repair_ET = (EditText) findViewById(R.id.repair_ET);
		update_ET = (EditText) findViewById(R.id.update_ET);
		View max_size_ll=findViewById(R.id.max_size_ll);
		max_line_TV=(TextView) findViewById(R.id.max_line_TV);
		amount_TV=(TextView) findViewById(R.id.amount_TV);
		
		// The counter row is hidden by default. Only modes 14 and 15 make it visible again.
		max_size_ll.setVisibility(View.GONE);
		
		switch (shopset) {
		case 14:
			new_ET.setVisibility(View.GONE);
			top_tittle.setText("修改店铺名称");
			max_size_ll.setVisibility(View.VISIBLE);
			visibe = true;
			max_line_TV.setText("店铺名称限制20字以内");
			// setMaxEms limits the field's width in ems, not the number of characters. The
			// 20-character limit is enforced by the check on save.
			repair_ET.setMaxEms(20);
			if(StringUtils.isNotEmpty(shopname))
				repair_ET.setText(shopname);
			maxsize=20;
			break;
		case 15:
			new_ET.setVisibility(View.GONE);
			if(isadd)
				top_tittle.setText("添加店铺描述");
			else
				top_tittle.setText("修改店铺描述");
			max_size_ll.setVisibility(View.VISIBLE);
			visibe = true;
			max_line_TV.setText("店铺介绍限制40字以内");
			repair_ET.setMaxEms(40);
			maxsize=40;
			// Mode 15 fills the field from the server asynchronously, so the text appears only
			// after the request returns.
			getMerchantinfo();
			break;
		case 22:// 修改登录名
			new_ET.setVisibility(View.GONE);
			top_tittle.setText("修改登录名");
			break;
		case 23:
			// Mode 23 is the only mode that shows the second input. repair_ET takes the old
			// password (masked below) and update_ET takes the new one.
			new_ET.setVisibility(View.VISIBLE);
			repair_ET.setHint("输入旧密码");
			repair_ET.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			top_tittle.setText("修改登录密码");
			break;
		case 24:
			new_ET.setVisibility(View.GONE);
			top_tittle.setText("修改真实姓名");
			break;
		case 25:
			new_ET.setVisibility(View.GONE);
			top_tittle.setText("修改我的邮箱");
			break;
		}
		
		repair_ET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				temp = arg0;
				// Updates the counter as "length/limit". For example, 5 characters in mode 14 show
				// "5/20".
				amount_TV.setText(temp.length()+"/"+maxsize);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The dialog is created before the mode is checked, so each case below must
				// dismiss it on every exit path.
				popupWindow = ProgressBarHelper.createWindowsBar(ReFixActivity.this);
				switch (shopset) {

				case 14:
					shop_name = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(shop_name)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
						popupWindow.dismiss();
						break;
					}
					// The trimmed length is compared. For example, a 21-character name in mode 14
					// is rejected with the limit 20 in the message, and no request is sent.
					if(shop_name.length()>maxsize){
						popupWindow.dismiss();
						AlertHelper.create1BTAlert(ReFixActivity.this, "内容超过"+maxsize+"字");
						break;
					}
					MyNet.Inst().repairShopName(ReFixActivity.this, token,
							merchant_id, shop_name, new ApiCallback() {
								
								@Override
								public void onNetError(String data) {
									popupWindow.dismiss();
									AlertHelper.create1BTAlert(ReFixActivity.this, data);
								}
								
								@Override
								public void onDataSuccess(JSONObject data) {
									// The new name is cached under "merchant_name" before the
									// alert appears, so it is stored even if the confirm button is
									// never pressed.
									final SharedPreferences.Editor edit = sp.edit();
									edit.putString("merchant_name", shop_name);
									edit.commit();
									popupWindow.dismiss();
									try {
										AlertHelper.create1BTAlert(ReFixActivity.this,
												data.getString("msg"),
												new AlertCallback() {
													
													@Override
													public void onConfirm(String data) {
														// The name is returned in the launching intent with
														// result code 14 only after the user confirms the
														// alert.
														Intent intent = getIntent();
														intent.putExtra("shop_name", shop_name);
														setResult(14, intent);
														finish();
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
									popupWindow.dismiss();
									AlertHelper.create1BTAlert(ReFixActivity.this, data.getString("msg"));
								}
							});
				
					break;
				case 15:
					shop_des = repair_ET.getText().toString().trim();
					// The isadd path returns before the empty and length checks, so in that case
					// any text, including an empty one, goes back with code 15.
					if(isadd){
						Intent intent = getIntent();
						intent.putExtra("shop_des", shop_des);
						setResult(15, intent);
						popupWindow.dismiss();
						finish();
						break;
					}
					if (StringUtils.isEmpty(shop_des)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
						popupWindow.dismiss();
						break;
					}
					if(shop_des.length()>maxsize){
						popupWindow.dismiss();
						AlertHelper.create1BTAlert(ReFixActivity.this, "内容超过"+maxsize+"字");
						break;
					}
					MyNet.Inst().repairShopDes(ReFixActivity.this, token,
							merchant_id, shop_des, new ApiCallback() {
								
								@Override
								public void onNetError(String data) {
									popupWindow.dismiss();
									AlertHelper.create1BTAlert(ReFixActivity.this, data);
								}
								
								@Override
								public void onDataSuccess(JSONObject data) {
									popupWindow.dismiss();
									try {
										AlertHelper.create1BTAlert(ReFixActivity.this,
												data.getString("msg"),
												new AlertCallback() {
													
													@Override
													public void onConfirm(String data) {
														finish();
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
									popupWindow.dismiss();
									AlertHelper.create1BTAlert(ReFixActivity.this, data.getString("msg"));
								}
							});
				
					break;
				case 22:// 修改登录名
					loginname_str = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(loginname_str)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
						popupWindow.dismiss();
						break;
					}
					upDateCenter();
					break;
				case 23:
					old_pw_str = repair_ET.getText().toString().trim();
					new_pw_str = update_ET.getText().toString().trim();
					if (StringUtils.isEmpty(old_pw_str)
							|| StringUtils.isEmpty(new_pw_str)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
						popupWindow.dismiss();
						break;
					}
					// Identical old and new passwords are rejected locally, before any request is
					// made.
					if (old_pw_str.equals(new_pw_str)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "新密码不能和旧密码一样");
						popupWindow.dismiss();
						break;
					}
					upDateCenter();
					break;
				case 24:
					name_str = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(name_str)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
						popupWindow.dismiss();
						break;
					}
					upDateCenter();
					break;
				case 25:
					email_str = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(email_str)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
						popupWindow.dismiss();
						break;
					}
					upDateCenter();
					break;
				}
			}
		});

	}

	/**
	 * Fetches the merchant record, parses its "data" string into a UserBean and puts shop_desc
	 * into repair_ET. Network and data errors are ignored, which leaves the field empty.
	 */
	private void getMerchantinfo() {
		MyNet.Inst().Merchantinfo(ReFixActivity.this, token, merchant_id,
				new ApiCallback() {
					
					@Override
					public void onNetError(String data) {
					}
					
					@Override
					public void onDataSuccess(JSONObject data) {
						
						userBean = JSON.parseObject(data.getString("data"),
								UserBean.class);
						des = userBean.getShop_desc();
						
						if(des.equals("")){
							repair_ET.setText("");
						}else{
							repair_ET.setText(des);
						}
					}
					
					@Override
					public void onDataError(JSONObject data) {
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Modes 14 and 15 set their result code with no intent data. After the switch,
		// super.onBackPressed still runs.
		switch (shopset) {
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

	/**
	 * Shared handler for modes 22 to 25, reached through upDateCenter; on confirm mode 22 caches
	 * loginname_str under "username".
	 */
	ApiCallback callback = new ApiCallback() {
		
		@Override
		public void onDataSuccess(final JSONObject data) {
			popupWindow.dismiss();
			AlertHelper.create1BTAlert(ReFixActivity.this, data.getString("msg"),
					new AlertCallback() {
						
						@Override
						public void onConfirm(String data) {
							// Only mode 22 touches preferences: the new login name is written
							// under "username" after the user confirms.
							if (shopset == 22) {
								SharedPreferences.Editor edit = sp.edit();
								edit.putString("username", loginname_str);
								edit.commit();
							}
							finish();
						}
						
						@Override
						public void onCancel() {
						}
					});
		}
		
		@Override
		public void onDataError(JSONObject data) {
			popupWindow.dismiss();
			AlertHelper.create1BTAlert(ReFixActivity.this, data.getString("msg"));
		}
		
		@Override
		public void onNetError(String data) {
			popupWindow.dismiss();
			AlertHelper.create1BTAlert(ReFixActivity.this, data);
		}
	};
	/****** 更改用户信息 ********/
	private void upDateCenter() {
		// Every field goes in one userEdit call. Each mode fills only its own string, and the
		// others stay "" unless an earlier click in this activity set them.
		MyNet.Inst().userEdit(ReFixActivity.this, merchant_id, token,
				old_pw_str, new_pw_str, name_str, email_str, "", loginname_str, callback);
	}
}
