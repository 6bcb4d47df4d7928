/*
 * Lets the user check a coupon code against the order passed in by the caller and returns the
 * result with code 114. The product ids, supplier id and order total come from the launching
 * intent. A non-blank code is sent to the server with the supplier and product ids. If the
 * coupon's minimum spend (full_money) is more than the order total, an alert shows the condition.
 * Otherwise the code, full_money and cut_money are put into the result and the screen closes.
 * Leaving through the back control or the back key also returns 114, but with no coupon data.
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
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import org.apache.commons.lang3.StringUtils;

/**
 * 优惠券code
 *
 */
public class PromoCodeActivity extends BaseActivity {

	private View check_TV;
	private SharedPreferences sp;
	private EditText code_ET;
	private String token;
	private String merchant_id;
	private MyApp myApp;
	private String product_ids;
	private String supplier_id;
	private String total_money;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promocode);

		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initData();
		initView();
	}

	private void initData() {
		product_ids = getIntent().getStringExtra("product_ids");
		supplier_id = getIntent().getStringExtra("supplier_id");
		total_money = getIntent().getStringExtra("total_money");
	}

	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("优惠券验证");
		check_TV = findViewById(R.id.check_TV);
		code_ET = (EditText) findViewById(R.id.code_ET);
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Result 114 with a null intent tells the caller that no coupon was chosen.
				setResult(114, null);
				finish();
			}
		});
		check_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkPromoCode();
			}
		});
	}

	private void checkPromoCode() {
		// A blank or whitespace-only code sends nothing and shows no message.
		if (StringUtils.isNotEmpty(code_ET.getText().toString().trim())) {
			dialog = ProgressBarHelper.createWindowsBar(this);
			MyNet.Inst().checkPromoCode(PromoCodeActivity.this, token, merchant_id,
					code_ET.getText().toString().trim(), supplier_id, product_ids, new ApiCallback() {
						@Override
						public void onNetError(String data) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							if (netAlert == null) {
								netAlert = AlertHelper.create1BTAlert(PromoCodeActivity.this, data);
							}
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							String full_money = data.getJSONObject("data").getString("full_money");
							String cut_money = data.getJSONObject("data").getString("cut_money");
							// Both amounts are parsed as doubles. For example, full_money "100"
							// against total_money "80" shows the alert, while a total of "120"
							// accepts the coupon.
							if (Double.parseDouble(full_money) > Double.parseDouble(total_money)) {
								AlertHelper.create1BTAlert(PromoCodeActivity.this, "无法享受优惠\n满" + full_money + "减"
										+ cut_money);
							} else {
								// The launching intent is reused as the result, so its original
								// extras go back along with the coupon fields.
								Intent intent = getIntent();
								intent.putExtra("coupon", code_ET.getText().toString().trim());
								intent.putExtra("full_money", full_money);
								intent.putExtra("cut_money", cut_money);
								setResult(114, intent);
								finish();
							}
						}

						@Override
						public void onDataError(JSONObject data) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							AlertHelper.create1BTAlert(PromoCodeActivity.this, data.getString("msg"));
						}
					});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		setResult(114);
		finish();
	}
}
