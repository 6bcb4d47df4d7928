/*
 * Edits a return address form and posts it to the server, either as a new address or as a change
 * to an existing one. onCreate picks the mode from the intent and fills the fields when editing.
 * save checks the fields and sends them with the merchant id and token from MyApp. The screen
 * closes only when the server accepts; otherwise an alert shows the error.
 */
package com.welvonor.eopen.ui.shop.order;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ReturnAddressBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.ValidateHelper;

/**
 * Adds ("tag" 1) or edits ("tag" 2, "mReturnAddressBean") a return address; a save answers
 * result code 222, which makes ReturnAddressActivity reload.
 */
public class ReturnAddressModifyActivity extends BaseActivity {

	private EditText et_consignee, et_mobile, et_province, et_city, et_district, et_detail;
	private CheckBox cb_default;
	private ReturnAddressBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_address_modify);
		// A missing tag counts as 1, so only tag 2 reads the passed bean; in every other case bean
		// stays null and the screen works as an add.
		int tag = getIntent().getIntExtra("tag", 1);
		bean = tag == 2 ? (ReturnAddressBean) getIntent().getSerializableExtra("mReturnAddressBean") : null;
		((TextView) findViewById(R.id.top_tittle)).setText(bean == null ? "新增退货地址" : "修改退货地址");
		((TextView) findViewById(R.id.right_text)).setText("保存");
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		et_consignee = (EditText) findViewById(R.id.et_return_address_consignee);
		et_mobile = (EditText) findViewById(R.id.et_return_address_mobile);
		et_province = (EditText) findViewById(R.id.et_return_address_province);
		et_city = (EditText) findViewById(R.id.et_return_address_city);
		et_district = (EditText) findViewById(R.id.et_return_address_district);
		et_detail = (EditText) findViewById(R.id.et_return_address_detail);
		cb_default = (CheckBox) findViewById(R.id.cb_return_address_default);
		if (bean != null) {
			et_consignee.setText(bean.getConsignee());
			et_mobile.setText(bean.getMobile());
			et_province.setText(bean.getProvince());
			et_city.setText(bean.getCity());
			et_district.setText(bean.getDistrict());
			et_detail.setText(bean.getDetail_address());
			// Any value other than "0", null included, shows the box checked.
			cb_default.setChecked(!"0".equals(bean.getIs_default()));
		}
	}

	private void save() {
		String consignee = et_consignee.getText().toString().trim();
		String mobile = et_mobile.getText().toString().trim();
		String province = et_province.getText().toString().trim();
		String city = et_city.getText().toString().trim();
		String district = et_district.getText().toString().trim();
		String detail = et_detail.getText().toString().trim();
		// District is not among the required fields, so it may be sent empty.
		if (StringUtils.isEmpty(consignee) || StringUtils.isEmpty(mobile) || StringUtils.isEmpty(province) || StringUtils.isEmpty(city)
				|| StringUtils.isEmpty(detail)) {
			AlertHelper.create1BTAlert(this, "请填写完整的退货地址");
			return;
		}
		// The number is checked only after every required field is present, so an empty form gets
		// the completeness alert first.
		if (!ValidateHelper.validateMoblie(mobile)) {
			AlertHelper.create1BTAlert(this, "请输入正确的手机号");
			return;
		}
		MyApp myApp = (MyApp) getApplicationContext();
		// An empty id asks for a new address; the default flag goes as "1" or "0".
		MyNet.Inst().returnAddressModify(this, myApp.getMerchant_id(), myApp.getToken(), bean == null ? "" : bean.getId(),
				consignee, mobile, province, city, district, detail, cb_default.isChecked() ? "1" : "0", new ApiCallback() {

					@Override
					public void onNetError(String data) {
						AlertHelper.create1BTAlert(ReturnAddressModifyActivity.this, data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// Returns the launching intent with code 222 so the caller can tell a save
						// from a plain back press, which leaves the result cancelled.
						setResult(222, getIntent());
						finish();
					}

					@Override
					public void onDataError(JSONObject data) {
						// The server's reason is read from its "msg" key.
						AlertHelper.create1BTAlert(ReturnAddressModifyActivity.this, data.getString("msg"));
					}
				});
	}
}
