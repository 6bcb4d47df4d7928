/*
 * Edits one merchant or account field chosen by the integer extra shopset. Modes 22, 23, 24 and 25
 * send the shared user-edit request in upDateCenter: login name, password, real name and email,
 * going by the titles set in initView. Modes 14 and 15 edit the shop name and shop description
 * through their own requests. onCreate reads the token and merchant id from the application
 * object, and initData must run before initView because initView branches on the extras it reads.
 * Each save click opens a progress dialog that the validation branches and request callbacks
 * dismiss.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.UserBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import org.apache.commons.lang3.StringUtils;

public class ReFixActivity extends BaseActivity {
	private View left_RL, right_RL;
	private TextView top_tittle, right_text;
	private RelativeLayout new_ET;
	/**
	 * Every request field starts empty, and a save click assigns only the fields of the current
	 * mode, so upDateCenter sends empty strings for the others.
	 */
	private String old_pw_str = "";
	private String new_pw_str = "";
	private String name_str = "";
	private String email_str = "";
	private String bank_name = "";
	private String old_pay_pw_str = "";
	private String new_pay_pw_str = "";
	private String loginname_str = "";
	private EditText repair_ET, update_ET;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token, merchant_id;
	private UserBean userBean;
	private String des = "", shop_name, shop_des;
	/**
	 * Length limit for the shop name (20) or the description (40). It stays 0 in other modes,
	 * where visibe stays false, so the TextWatcher never installs a filter there.
	 */
	private int maxsize = 0;
	private boolean visibe=false;
	/**
	 * Progress dialog for the current save. Each save click replaces it, and the branch or
	 * callback that ends that save dismisses it.
	 */
	private Dialog popupWindow;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refix);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		// Token and merchant id are read once here and reused by every request this screen sends.
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// initView branches on shopset, isadd and shopname, so this call has to come first.
		initData();
		initView();
	}

	private int shopset;
	private boolean isadd;
	private String shopname;
	private View replace;
	private TextView  replace_TV;

	private void initData() {
		// shopset defaults to 0, which matches no case in initView. shopname may be null, which
		// case 14 checks before prefilling.
		isadd = getIntent().getBooleanExtra("isadd", false);
		shopset = getIntent().getIntExtra("shopset", 0);
		shopname = getIntent().getStringExtra("shopname");
	}

	private EditText shopname_edit, shopdes_edit, shopshow_edit, shopcontact_edit;

	private TextView max_line_TV;
	private TextView amount_TV;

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
		View max_size_ll = findViewById(R.id.max_size_ll);
		max_line_TV = (TextView) findViewById(R.id.max_line_TV);
		amount_TV = (TextView) findViewById(R.id.amount_TV);

		// The counter row is hidden by default and shown only for the two length-limited modes, 14
		// and 15.
		max_size_ll.setVisibility(View.GONE);
		switch (shopset) {
		case 22:
			new_ET.setVisibility(View.GONE);
			top_tittle.setText("修改登录名");
			break;
		case 23:
			// Only the password mode shows the second field: repair_ET holds the old password and
			// update_ET the new one.
			new_ET.setVisibility(View.VISIBLE);
			repair_ET.setHint("输入旧密码");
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
		case 14:
			new_ET.setVisibility(View.GONE);
			top_tittle.setText("修改店铺名称");
			max_size_ll.setVisibility(View.VISIBLE);
			visibe=true;
			max_line_TV.setText("店铺名称限制20字以内");
			repair_ET.setMaxEms(20);
			// Prefills the shop name passed in by the caller, so saving without edits resends that
			// name.
			if (StringUtils.isNotEmpty(shopname)) {
				repair_ET.setText(shopname);
			}
			maxsize = 20;
			break;

		case 15:
			new_ET.setVisibility(View.GONE);
			if (isadd) {
				top_tittle.setText("添加店铺描述");
			} else {
				top_tittle.setText("修改店铺描述");
			}
			max_size_ll.setVisibility(View.VISIBLE);
			visibe=true;
			max_line_TV.setText("店铺介绍限制40字以内");
			repair_ET.setMaxEms(40);
			maxsize = 40;
			// Loads the current description from the server to prefill the field, in both add and
			// edit mode.
			getMerchantinfo();

			break;
		default:
			break;
		}
		repair_ET.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
				// once the limit is exceeded, cap further input and show the counter as full
				if (temp.length() > maxsize&&visibe) {
					repair_ET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxsize) });
					repair_ET.setSelection(maxsize);
					amount_TV.setText(maxsize + "/" + maxsize);
				} else {
					// Example: with maxsize 40 and 12 characters typed, the counter reads 12/40.
					amount_TV.setText(temp.length() + "/" + maxsize);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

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
			public void onClick(View arg0) {
				// The dialog is created before the mode switch, so each branch below dismisses it,
				// either at once on a validation error or later in a request callback.
				popupWindow = ProgressBarHelper.createWindowsBar(ReFixActivity.this);
				switch (shopset) {
				case 22:
					loginname_str = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(loginname_str)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
						popupWindow.dismiss();
					} else {
						upDateCenter();
					}
					break;
				case 23:
					old_pw_str = repair_ET.getText().toString().trim();
					new_pw_str = update_ET.getText().toString().trim();
					if (StringUtils.isEmpty(old_pw_str) || StringUtils.isEmpty(new_pw_str)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
						popupWindow.dismiss();
					} else {
						// Both values are compared after trimming, so passwords that differ only
						// in surrounding spaces count as equal.
						if (old_pw_str.equals(new_pw_str)) {
							AlertHelper.create1BTAlert(ReFixActivity.this, "新密码不能和旧密码一样");
							popupWindow.dismiss();
						} else
							upDateCenter();
					}
					break;

				case 24:
					name_str = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(name_str)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
						popupWindow.dismiss();
					} else {
						upDateCenter();

					}
					break;
				case 25:
					email_str = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(email_str)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
						popupWindow.dismiss();
					} else {
						upDateCenter();
					}
					break;
				case 14:
					shop_name = repair_ET.getText().toString().trim();
					if (StringUtils.isEmpty(shop_name)) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
						popupWindow.dismiss();
					} else if (shop_name.length() > maxsize) {
						AlertHelper.create1BTAlert(ReFixActivity.this, "内容超过"+maxsize+"字");
						popupWindow.dismiss();
					}else {
						MyNet.Inst().repairShopName(ReFixActivity.this, token, merchant_id, shop_name, new ApiCallback() {

							@Override
							public void onNetError(String data) {
								popupWindow.dismiss();
								// An alert is created only while netAlert is null, and the new
								// alert is then stored there, so a repeated network error does not
								// add another alert over it.
								if (netAlert == null) {
									netAlert = AlertHelper.create1BTAlert(ReFixActivity.this, data);
								}
							}

							@Override
							public void onDataSuccess(JSONObject data) {
								// The new name is cached under merchant_name before the alert is
								// shown, so it is stored even if the user never confirms the
								// message.
								SharedPreferences.Editor edit = sp.edit();
								edit.putString("merchant_name", shop_name);
								edit.commit();
								popupWindow.dismiss();
								try {
									AlertHelper.create1BTAlert(ReFixActivity.this, data.getString("msg"), new AlertCallback() {

										@Override
										public void onConfirm(String data) {
											// Returns the edited name to the caller with result
											// code 14, using the launching intent as the result
											// data.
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
					}
					break;
				case 15:
					shop_des = repair_ET.getText().toString().trim();
					// In add mode the description goes back to the caller with result code 15
					// right away, with no request and without the empty and length checks below.
					if (isadd) {
						Intent intent = getIntent();
						intent.putExtra("shop_des", shop_des);
						setResult(15, intent);
						popupWindow.dismiss();
						finish();
					} else {
						if (StringUtils.isEmpty(shop_des)) {
							AlertHelper.create1BTAlert(ReFixActivity.this, "未填写内容");
							popupWindow.dismiss();

						}else if (shop_des.length() > maxsize) {
							AlertHelper.create1BTAlert(ReFixActivity.this, "内容超过"+maxsize+"字");
							popupWindow.dismiss();
							} else {
							MyNet.Inst().repairShopDes(ReFixActivity.this, token, merchant_id, shop_des, new ApiCallback() {

								@Override
								public void onNetError(String data) {
									popupWindow.dismiss();
									if (netAlert == null) {
										netAlert = AlertHelper.create1BTAlert(ReFixActivity.this, data);
									}
								}

								@Override
								public void onDataSuccess(JSONObject data) {
									// Unlike the shop-name branch, this success path finishes
									// without setting a result or caching anything.
									popupWindow.dismiss();
									try {
										AlertHelper.create1BTAlert(ReFixActivity.this, data.getString("msg"), new AlertCallback() {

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
						}
					}
					break;
				}
			}
		});

	}

	/**
	 * 获取商户信息
	 */
	private void getMerchantinfo() {
		MyNet.Inst().Merchantinfo(this, token, merchant_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {

			}

			@Override
			public void onDataSuccess(JSONObject data) {
				// Parses the data member into UserBean and takes its shop_desc. A null or empty
				// description clears the field.
				userBean = JSON.parseObject(data.getString("data"), UserBean.class);
				des = userBean.getShop_desc();
				if (des == null || des.equals("")) {
					repair_ET.setText("");
				} else
					repair_ET.setText(des);
			}

			@Override
			public void onDataError(JSONObject data) {

			}
		});

	}

	@Override
	public void onBackPressed() {
		// Only the shop modes set a result code on back, 14 or 15 with no data. The account modes
		// go straight to the default back handling.
		switch (shopset) {
		case 22:
			break;
		case 23:
			break;
		case 24:
			break;
		case 25:
			break;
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
	 * 修改会员账户及中心
	 */
	private void upDateCenter() {
		// One request carries all account fields. shopset never changes after initData, so only
		// the fields the current mode read hold text.
		MyNet.Inst().userEdit(ReFixActivity.this, merchant_id, token, old_pw_str, new_pw_str, name_str, email_str, "", loginname_str, new ApiCallback() {

			@Override
			public void onDataSuccess(JSONObject data) {
				popupWindow.dismiss();
				AlertHelper.create1BTAlert(ReFixActivity.this, data.getString("msg"), new AlertCallback() {

					@Override
					public void onConfirm(String data) {
						// Only the login-name mode caches its value, under username, and only
						// after the user confirms the success message.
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
				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(ReFixActivity.this, data);
				}
			}
		});

	}

}
