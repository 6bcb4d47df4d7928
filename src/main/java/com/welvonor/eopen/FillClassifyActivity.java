/*
 * Lets the user create a new product category or rename an existing one, and optionally attach
 * products to it. initData reads the session values from the application and the group details
 * from the launching intent; initView then wires the name field and the back, save and
 * choose-products buttons. Save decides, from is_create, is_success, whether the name changed and
 * product_ids, which server call to make. Each network callback dismisses the shared progress
 * dialog windowsBar and sets is_success. When products were chosen it chains into AddGroupProduct;
 * otherwise it finishes with result code 110 for an edit or 111 for a create.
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
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import org.apache.commons.lang3.StringUtils;

public class FillClassifyActivity extends BaseActivity {

	private MyApp myApp;
	private TextView tv_group_name;// 填写分类名称前面的名称
	private TextView tv_goods_num;// 商品个数
	private EditText classifyName_ET;// 可输入的分类名称

	private View left_RL;
	private TextView right_text;
	private View right_RL;
	private View choose_RL;

	private String tiltle;

	private Dialog windowsBar;

	private String token;
	private String merchant_id;

	private SharedPreferences sp;

	/**
	 * Group being edited, taken from the intent; after a successful create it is replaced by the
	 * id the server returns, so AddGroupProduct targets the new group.
	 */
	private String group_id;

	/**
	 * Defaults to false when the extra is absent, which selects the rename path on save.
	 */
	private Boolean is_create;
	private String classify_name;

	/**
	 * Comma-free value is not assumed here; it stays null until SelectGoodsActivity returns, and a
	 * non-empty value makes create and update continue into AddGroupProduct.
	 */
	private String product_ids;
	private String group_name;
	private String group_num;
	/**
	 * Set true after any successful server call; it changes what save does next and whether back
	 * returns the new name.
	 */
	private Boolean is_success = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillclassify);
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 *
	 * @Title initData
	 */
	private void initData() {
		myApp = (MyApp) this.getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		MyApp.addActivity(this);

		group_id = getIntent().getStringExtra("group_id");
		group_name = getIntent().getStringExtra("group_name");
		group_num = getIntent().getStringExtra("group_num");
		tiltle = getIntent().getStringExtra("tiltle");
		is_create = getIntent().getBooleanExtra("is_create", false);
	}

	/**
	 * 初始化view
	 *
	 * @Title initView
	 */
	private void initView() {
		TextView top_tittle = ((TextView) findViewById(R.id.top_tittle));
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		choose_RL = findViewById(R.id.choose_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		top_tittle.setText(tiltle);
		right_text.setText("保存");

		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
		tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
		classifyName_ET = (EditText) findViewById(R.id.classifyName_ET);
		// Caps typed input in the name field at 6 characters.
		classifyName_ET
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		classifyName_ET.setText(group_name);
		// Only an edit arrives with a group name, so the header, count and cursor-at-end are
		// preset only in that case.
		if (StringUtils.isNotEmpty(group_name)) {
			tv_group_name.setText(group_name);
			classifyName_ET.setText(group_name);
			tv_goods_num.setText(group_num);
			classifyName_ET.setSelection(classifyName_ET.getText().length());
		}

		// Keeps the header label equal to the current field text on every edit.
		classifyName_ET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					tv_group_name.setText(s.toString());
				} else {
					tv_group_name.setText("");
				}
			}
		});

		// Always returns result code 110; the name and is_success are added only once a server
		// call has succeeded.
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_success) {
					Intent intent = new Intent();
					intent.putExtra("group_name", classify_name);
					intent.putExtra("is_success", is_success);
					setResult(110, intent);
				} else {
					setResult(110);
				}
				finish();
			}
		});

		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace is trimmed, so a blank or all-space name falls to the alert below and
				// no request is sent.
				classify_name = classifyName_ET.getText().toString().trim();
				if (StringUtils.isNotEmpty(classify_name)) {
					// Each save opens a new progress dialog; whichever callback ends the request
					// dismisses it.
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(FillClassifyActivity.this);
					// Example: a create succeeds and sets is_success, but the chained product add
					// then fails. Pressing save again takes this branch, so only the products are
					// added and no second group is created.
					if (is_create && is_success) {
						AddGroupProduct();
					} else if (is_create) {
						CreateGroup(classify_name);
					} else {
						// An unchanged name needs no rename. With products picked they are added
						// to the existing group; with none, the screen closes without setting a
						// result.
						if (classify_name.equals(group_name)) {
							if (StringUtils.isNotEmpty(product_ids)) {
								AddGroupProduct();
							} else {
								windowsBar.dismiss();
								finish();
							}
						} else {
							UpdateGroup(classify_name);
						}
					}
				} else {
					AlertHelper.create1BTAlert(FillClassifyActivity.this,
							"名称不能为空");
				}
			}
		});

		choose_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 选择商品参数
				Intent intent = new Intent(FillClassifyActivity.this,
						SelectGoodsActivity.class);
				// The request code 110 matches the check in onActivityResult, which reads
				// product_ids back from the returned intent.
				intent.putExtra("myselectNumber", 100);
				intent.putExtra("is_need", true);
				intent.putExtra("is_classify", true);
				intent.putExtra("result_code", 110);
				startActivityForResult(intent, 110);
			}
		});

	}

	/**
	 * 编辑分类
	 *
	 * @Title UpdateGroup
	 * @param classify_name
	 */
	private void UpdateGroup(final String classify_name) {
		// Renames group_id to the given name. On success, picked products are added next;
		// otherwise the server message is shown and confirming it returns code 110 with the new
		// name.
		MyNet.Inst().UpdateGroup(FillClassifyActivity.this, token, merchant_id,
				classify_name, group_id, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						is_success = true;
						if (StringUtils.isNotEmpty(product_ids)) {
							AddGroupProduct();
						} else {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							AlertHelper.create1BTAlert(
									FillClassifyActivity.this,
									data.getString("msg"),
									new AlertCallback() {
										@Override
										public void onConfirm(String data) {
											Intent intent = new Intent();
											intent.putExtra("group_name",
													classify_name);
											setResult(110, intent);
											finish();
										}

										@Override
										public void onCancel() {

										}
									});
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(FillClassifyActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * 创建分类接口
	 *
	 * @Title CreateGroup
	 */
	private void CreateGroup(final String classify_name) {
		// Creates a group named classify_name; a network error only closes the progress dialog,
		// while a data error shows the server message.
		MyNet.Inst().CreateGroup(FillClassifyActivity.this, token,
				merchant_id, classify_name, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						is_success = true;
						// The server returns the new group's id in "data"; AddGroupProduct needs
						// it, so it must be stored before that call.
						group_id = data.getString("data");
						if (StringUtils.isNotEmpty(product_ids)) {
							AddGroupProduct();
						} else {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							AlertHelper.create1BTAlert(
									FillClassifyActivity.this,
									data.getString("msg"),
									new AlertCallback() {
										@Override
										public void onConfirm(String data) {
											Intent intent = new Intent();
											intent.putExtra("is_success",
													is_success);
											// Code 111 marks a finished create, as opposed to 110
											// for edits and back.
											setResult(111, intent);
											finish();
										}

										@Override
										public void onCancel() {

										}
									});
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(FillClassifyActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * 分类添加商品
	 *
	 * @Title AddGroupProduct
	 */
	private void AddGroupProduct() {
		// Sends the picked product_ids for group_id, with an empty string as the last argument; it
		// is reached from save, CreateGroup or UpdateGroup.
		MyNet.Inst().AddGroupsWhithProduct(FillClassifyActivity.this, token,
				merchant_id, product_ids, group_id, "", new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// Unlike the other network-error handlers, this one also shows the error
						// text to the user.
						AlertHelper.create1BTAlert(FillClassifyActivity.this,
								data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						is_success = true;
						AlertHelper.create1BTAlert(FillClassifyActivity.this,
								data.getString("msg"), new AlertCallback() {
									@Override
									public void onConfirm(String data) {
										// An edit returns 110 with the name, and a create returns
										// 111 with only the success flag.
										if (!is_create) {
											Intent intent = new Intent();
											intent.putExtra("group_name",
													classify_name);
											intent.putExtra("is_success",
													is_success);
											setResult(110, intent);
										} else {
											Intent intent = new Intent();
											intent.putExtra("is_success",
													is_success);
											setResult(111, intent);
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
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(FillClassifyActivity.this,
								data.getString("msg"));
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Only results for request 110 with an intent are used. The shown count is group_num
			// plus product_num, which defaults to 0; for example "3" plus 2 picked shows "5".
			if (requestCode == 110) {
				product_ids = data.getStringExtra("product_ids");
				int product_num = data.getIntExtra("product_num", 0);
				System.out.println("group_num  ----  " + group_num);
				tv_goods_num
						.setText((Integer.parseInt(group_num) + product_num)
								+ "");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Mirrors the back button on the title bar, but the returned intent carries only the name,
		// not is_success.
		if (is_success) {
			Intent intent = new Intent();
			intent.putExtra("group_name", classify_name);
			setResult(110, intent);
		} else {
			setResult(110);
		}
		finish();
		super.onBackPressed();
	}
}
