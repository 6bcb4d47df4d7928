/*
 * Lets a merchant create a shop with a name and an optional description. On the server's answer it
 * stores the returned merchant_id and merchant_name in the app's main preferences, sets isPass in
 * the "pass" preferences and replaces itself with MainActivity. Server and network errors are
 * shown in a one-button alert.
 */
package com.welvonor.eopen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

/**
 * 开店: a merchant without a shop (merchant_id "0", sent here by JPushRegisterActivity) names
 * the shop; the server gives the shop's merchant_id, which is kept before the main screen opens.
 */
public class AddShopActivity extends Activity {

	private MyApp myApp;
	private EditText shop_name;
	private EditText shop_des;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_shop);
		myApp = (MyApp) getApplicationContext();
		((TextView) findViewById(R.id.top_tittle)).setText("开店");
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shop_name = (EditText) findViewById(R.id.shop_name);
		shop_des = (EditText) findViewById(R.id.shop_des);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addShop();
			}
		});
	}

	private void addShop() {
		// Only the name is required; the trimmed description may be empty, and the third argument
		// is always sent empty.
		final String name = shop_name.getText().toString().trim();
		if (StringUtils.isEmpty(name)) {
			AlertHelper.create1BTAlert(this, "店铺名称不能为空");
			return;
		}
		MyNet.Inst().Merchantedit1(this, myApp.getToken(), name, shop_des.getText().toString().trim(), "",
				new ApiCallback() {
					@Override
					public void onDataSuccess(JSONObject data) {
						JSONObject shop = data.getJSONObject("data");
						SharedPreferences.Editor edit = myApp.getMustElement().edit();
						// Both values come from the "data" object of the answer; commit writes
						// synchronously, so they are in place before MainActivity starts.
						edit.putString("merchant_id", shop.getString("merchant_id"));
						edit.putString("merchant_name", shop.getString("merchant_name"));
						edit.commit();
						SharedPreferences.Editor pass = getSharedPreferences("pass", MODE_PRIVATE).edit();
						pass.putBoolean("isPass", true);
						pass.commit();
						startActivity(new Intent(AddShopActivity.this, MainActivity.class));
						// Finishing keeps this screen out of the back stack once the shop exists.
						finish();
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(AddShopActivity.this, data.getString("msg"));
					}

					@Override
					public void onNetError(String data) {
						AlertHelper.create1BTAlert(AddShopActivity.this, data);
					}
				});
	}
}
