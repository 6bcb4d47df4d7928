/*
 * Shows the details of one transfer record. onCreate takes the session token and merchant id from
 * the application object and a FanliBean passed under the intent key "bean", then initView binds
 * the header and detail views and calls loadData. loadData requests the record by the bean's order
 * number through MyNet, and on success copies fields of the response's "data" object into the text
 * views and the avatar. Each of the three callbacks dismisses the progress dialog if it is
 * showing, so the dialog ends closed whether the request succeeds, fails on the network or returns
 * an error.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FanliBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TransferAccountsDetailActivity extends BaseActivity {
	
	private SharedPreferences sp;
	private MyApp myApp;
	String token;
	String merchant_id;
	/**
	 * Back action for the header area: it closes this screen and returns to the caller.
	 */
	View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	private Dialog windowsBar;
	private FanliBean fanliBean;
	private TextView deal_num;
	private TextView deal_type;
	private CircleImageView qcb;
	private TextView account_number;
	private TextView account_name;
	private TextView account_serial_number;
	private TextView account_tip;
	private TextView ransfer_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transferaccounts);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// loadData reads this bean's order number, so callers must put a FanliBean under this key.
		fanliBean = (FanliBean) getIntent().getSerializableExtra("bean");
		initView();
	}

	public void initView() {
		View left_RL = findViewById(R.id.left_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("转账详情");
		left_RL.setOnClickListener(left);

		deal_num = (TextView) findViewById(R.id.deal_num);
		deal_type = (TextView) findViewById(R.id.deal_type);
		qcb = (CircleImageView) findViewById(R.id.qcb);
		account_number = (TextView) findViewById(R.id.account_number);
		account_name = (TextView) findViewById(R.id.account_name);
		account_serial_number = (TextView) findViewById(R.id.account_serial_number);
		account_tip = (TextView) findViewById(R.id.account_tip);
		ransfer_time = (TextView) findViewById(R.id.ransfer_time);
		// Built here so that every request callback can reach it; each callback closes it only
		// when it is showing.
		windowsBar = ProgressBarHelper.createWindowsBar(this);

		// Runs last, so that all view fields are bound before any callback writes to them.
		loadData();

	}

	private void loadData() {
		MyNet.Inst().transferdetail(this, token, merchant_id, fanliBean.getOrder_sn(), new ApiCallback() {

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

				deal_num.setText(data.getJSONObject("data").getString("account"));
				// Account type "10" marks money coming in, labelled 转入 with the amount in red; any
				// other value is shown as money going out, labelled 转出 in green.
				if (data.getJSONObject("data").getString("account_type").equals("10")) {
					deal_type.setText("转入");
					deal_num.setTextColor(getResources().getColor(R.color.red));
				} else {
					deal_type.setText("转出");
					deal_num.setTextColor(getResources().getColor(R.color.green));
				}

				ImageLoader.getInstance().displayImage(data.getJSONObject("data").getString("portrait"), qcb);

				account_number.setText(data.getJSONObject("data").getString("mobile"));
				account_name.setText(data.getJSONObject("data").getString("nick"));
				account_serial_number.setText(data.getJSONObject("data").getString("order_sn"));
				account_tip.setText(data.getJSONObject("data").getString("opertion_desc"));
				ransfer_time.setText(data.getJSONObject("data").getString("operation_date"));
			}

			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}

		});
	}
}
