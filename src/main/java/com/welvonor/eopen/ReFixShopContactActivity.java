/*
 * Lets the merchant pick a contact type from a sheet and enter a contact value, then saves both
 * through merchanteditType. The chosen label is kept in typename and mapped through contact_map to
 * the id held in typeidString. typeidString starts as "1", matching the default label QQ shown in
 * initView. On success the activity returns a "label: value" string to its caller with result code
 * 16.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SpInforBean;
import com.welvonor.eopen.bean.UserBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.MyNet;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改联系方式的类
 */
public class ReFixShopContactActivity extends BaseActivity {
	private View left_RL, right_RL;
	private SpInforBean spInForBean = null;
	private TextView top_tittle, contact_type_list;
	private ImageView shop_img, shopbg_img;
	private String merchant_name = "", shop_desc = "", shop_logo = "", post;
	private TextView shopname, contact_num;
	private EditText new_num;
	private LayoutInflater inflater;
	private SpInforBean spin;
	private boolean isBackground = false;
	private MyApp myApp;
	private SharedPreferences sp;
	String token;
	private String merchant_id;
	String actionUrl, actionUrl1;
	/**
	 * The defaults have to stay paired: label QQ goes with id "1", the id contact_map gives the
	 * first label.
	 */
	private String typename = "QQ";
	private RelativeLayout contactupdata_Rl;
	Drawable drawable4;
	private UserBean userBean;
	/**
	 * The order fixes the ids. The label at index i maps to id i+1, so reordering or inserting
	 * labels changes the ids sent with the request.
	 */
	private String[] type = { "QQ", "电话号码", "旺旺", "微信" };
	private String[] typeid = { "1", "2", "3", "4" };
	private Map<String, String> contact_map;
	private String typeidString = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refixshopcontact);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		inflater = LayoutInflater.from(this);
		initView();
	}

	/**
	 * Title-bar back button; it finishes without setting a result.
	 */
	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("修改联系方式");
		right_text.setText("保存");
		// maps each contact type label to its id ("1".."4")
		contact_map = new HashMap<String, String>();
		for (int i = 0; i < type.length; i++) {
			contact_map.put(type[i], String.valueOf(i + 1));
		}
		contact_type_list = (TextView) findViewById(R.id.contact_type_list);
		new_num = (EditText) findViewById(R.id.new_num);

		left_RL.setOnClickListener(left);
		contact_type_list.setText("QQ");

		contact_type_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The sheet lists the labels from type. A selection updates the shown label,
				// typename and typeidString together, so the three stay in step.
				AddressQuickActionSheet.showContactSheet(ReFixShopContactActivity.this, type, new AddressQuickActionSheet.OnActionExpressSheetSelected() {
					@Override
					public void onClick(String express_str) {
						typename = express_str;
						typeidString = contact_map.get(express_str);
						contact_type_list.setText(express_str);
					}
				});
			}
		});
		right_RL.setOnClickListener(new View.OnClickListener() {

			// Held by this listener and replaced with a new progress dialog on each save click.
			private Dialog popupWindow;

			@Override
			public void onClick(View arg0) {
				// Created before validation, so both the empty-input branch and every request
				// callback dismiss it.
				popupWindow = ProgressBarHelper.createWindowsBar(ReFixShopContactActivity.this);

				// Empty or whitespace-only input is rejected, and the
				// untrimmed text is what gets sent.
				if (!new_num.getText().toString().trim().equals("") && new_num.getText() != null) {

					MyNet.Inst().merchanteditType(ReFixShopContactActivity.this, token, merchant_id, new_num.getText().toString(), typeidString, new ApiCallback() {

						@Override
						public void onNetError(String data) {
							popupWindow.dismiss();
							// An alert is created only while netAlert is null, and the new alert
							// is then stored there.
							if (netAlert == null) {
								netAlert = AlertHelper.create1BTAlert(ReFixShopContactActivity.this, data);
							}
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							popupWindow.dismiss();
							try {
								AlertHelper.create1BTAlert(ReFixShopContactActivity.this, data.getString("msg"), new AlertCallback() {

									@Override
									public void onConfirm(String data) {
										Intent intent = getIntent();
										// Example: with type QQ and input " 12345 ", the result
										// string is "QQ: 12345", built from the trimmed value.
										intent.putExtra("contact_str", typename + ": " + new_num.getText().toString().trim());
										// Result code 16, with the launching intent as data, tells
										// the caller the contact changed.
										setResult(16, intent);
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
							// A server-side rejection shows the msg text from the response.
							AlertHelper.create1BTAlert(ReFixShopContactActivity.this, data.getString("msg"));
						}
					});
				} else {
					AlertHelper.create1BTAlert(ReFixShopContactActivity.this, "信息不能为空！");
					popupWindow.dismiss();
				}
			}
		});

	}
}
