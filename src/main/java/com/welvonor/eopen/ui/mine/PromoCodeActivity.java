/*
 * Checks a coupon code that the user types against the server and, if the order total qualifies,
 * returns the code and its discount to the caller. initData reads product_ids, supplier_id and
 * total_money from the launching intent, and initView wires the back and check buttons.
 * checkPromoCode shows a progress dialog, sends the code with the token, merchant, supplier and
 * product ids, and handles the reply in an inline callback. The header back button and a
 * qualifying success both set result code 114, but only the success attaches coupon, full_money
 * and cut_money.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

public class PromoCodeActivity extends BaseActivity{
	private Dialog dialog;
	private MyApp myApp;
	private String merchant_id;
	private SharedPreferences sp;
	private View check_TV;
	private EditText code_ET;
	private String product_ids;//商品id
	private String supplier_id;
	private String token;
	private String total_money;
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
	//获取商品ids等传入参数
	private void initData() {
		product_ids = getIntent().getStringExtra("product_ids");
		supplier_id = getIntent().getStringExtra("supplier_id");
		total_money = getIntent().getStringExtra("total_money");
	}

	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		TextView top_tittle=(TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("优惠券验证");
		check_TV = findViewById(R.id.check_TV);
		code_ET = (EditText) findViewById(R.id.code_ET);
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Result 114 is set with no data, so the caller can tell a plain return from a
				// success by the missing extras.
				setResult(114,null);
				finish();
			}
		});
		check_TV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkPromoCode();		
			}
		});
		
		
	}

	private void checkPromoCode() {
		//验证  优惠券
		if(StringUtils.isNotEmpty(code_ET.getText().toString().trim())){
		dialog = ProgressBarHelper.createWindowsBar(PromoCodeActivity.this);
		MyNet.Inst().checkPromoCode(PromoCodeActivity.this, token, merchant_id, code_ET.getText().toString().trim(), supplier_id, product_ids, new ApiCallback() {
			
			@Override
			public void onNetError(String data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(PromoCodeActivity.this, data);
				
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				String full_money = data.getJSONObject("data").getString("full_money");
				String cut_money = data.getJSONObject("data").getString("cut_money");
				// full_money is the minimum spend: with full_money 100 and total_money 80, an
				// alert shows the threshold and cut; with a total of exactly 100 the coupon
				// qualifies.
				if(Double.parseDouble(full_money)>Double.parseDouble(total_money)){
					AlertHelper.create1BTAlert(PromoCodeActivity.this, "无法享受优惠\n满"+full_money+"减"+cut_money);
				}else{
				 // The launching intent is reused to carry the result extras back.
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
				// A rejected code shows the server's msg and leaves the page open for another
				// attempt.
				AlertHelper.create1BTAlert(PromoCodeActivity.this, data.getString("msg"));
				
			}
		});
		}
	}
	@Override
	public void onBackPressed() {
		// 结束当前页面
		super.onBackPressed();
		setResult(114);
		finish();
	}
}
