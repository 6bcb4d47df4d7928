/*
 * Shows the merchant name, contact and after-sale message passed in by the caller, and lets user
 * type 1 edit and save that message for the order. onCreate reads the session values, user_type
 * and order_sn before initView, which fills the views from extras and decides whether the message
 * can be edited. save sends the trimmed text with SupplierMsg and hands it back to the caller only
 * after the server accepts it.
 */
package com.welvonor.eopen.ui.shop.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

public class AfterSaleMsgActivity extends BaseActivity {

	private final String TAG = "AfterSaleMsgActivity";
	private MyApp myApp;
	private String token;
	private String merchant_id;

	private int user_type;
	private String order_sn;

	private EditText et_after_sale_msg_msg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_after_sale_msg);

		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// A missing user_type extra defaults to 3, which takes the read-only branch in initView.
		this.user_type = getIntent().getIntExtra("user_type", 3);
		this.order_sn = getIntent().getStringExtra("order_sn");

		initView();
	}

	private void initView() {

		View left_RL, right_RL;
		TextView top_tittle, right_text, tv_after_sale_msg_name, tv_after_sale_msg_phone;
		left_RL = this.findViewById(R.id.left_RL);
		right_RL = this.findViewById(R.id.right_RL);
		top_tittle = (TextView) this.findViewById(R.id.top_tittle);
		right_text = (TextView) this.findViewById(R.id.right_text);

		top_tittle.setText("售后信息");
		right_text.setText("保存");
		left_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});

		tv_after_sale_msg_name = (TextView) this.findViewById(R.id.tv_after_sale_msg_name);
		tv_after_sale_msg_phone = (TextView) this.findViewById(R.id.tv_after_sale_msg_phone);
		et_after_sale_msg_msg = (EditText) this.findViewById(R.id.et_after_sale_msg_msg);

		tv_after_sale_msg_name.setText(getIntent().getStringExtra("merchant_name"));
		tv_after_sale_msg_phone.setText(getIntent().getStringExtra("contactinfo"));
		et_after_sale_msg_msg.setText(getIntent().getStringExtra("supplier_msg"));
		// Puts the cursor after the prefilled text so that editing continues at its end.
		et_after_sale_msg_msg.setSelection(et_after_sale_msg_msg.getText().length());

		// only user type 1 may edit and save the message
		if (user_type == 1) {
			right_RL.setVisibility(View.VISIBLE);
			et_after_sale_msg_msg.setEnabled(true);
		} else {
			right_RL.setVisibility(View.GONE);
			et_after_sale_msg_msg.setEnabled(false);
		}

	}

	private void save() {
		final String msg = et_after_sale_msg_msg.getText().toString().trim();
		MyNet.Inst().SupplierMsg(this, token, merchant_id, order_sn, msg, new ApiCallback() {

			// Network and data errors are ignored, so the screen stays open with the text intact
			// and nothing is shown.
			@Override
			public void onNetError(String data) {
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				// The intent that started this activity is reused, so the caller gets its own
				// extras back plus msg under result code 110.
				Intent intent = getIntent();
				intent.putExtra("msg", msg);
				setResult(110, intent);
				finish();
			}

			@Override
			public void onDataError(JSONObject data) {
			}
		});
	}
}
