/*
 * Lets the user set a VIP price for one product, bounded by the agent price and the retail price
 * passed in the Intent. initData reads the token and merchant id from the application and the
 * product id and prices from the Intent. initView shows the bounds, pre-fills the current VIP
 * price, installs a two-decimal input filter and wires the back and save buttons. Save validates
 * the entry and calls productvipprice, which on success broadcasts a goods refresh and sets
 * is_success. The back key, the left header button and the success dialog's confirm each return
 * result code 123 with is_success.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

public class SetViPActivity extends BaseActivity {

	private EditText vipprice_ET;
	private TextView viptip_text;
	private TextView max_agent_price_text;

	private MyApp myApp;
	private String token;
	private String merchant_id;
	private String product_id;
	private String max_agent_price; // 代理价
	private String highest_price; // 零售价
	private String vipprice;

	/**
	 * Reported to the caller on exit. It becomes true only after the server accepts the price, and
	 * it stays true if the success dialog is cancelled.
	 */
	private Boolean is_success = false;

	private static final int DECIMAL_DIGITS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setvip);
		initData();
		initView();
	}

	private void initData() {
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		product_id = getIntent().getStringExtra("product_id");
		highest_price = getIntent().getStringExtra("highest_price");
		max_agent_price = getIntent().getStringExtra("max_agent_price");
		vipprice = getIntent().getStringExtra("vip_price");
	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);

		TextView right_text = (TextView) findViewById(R.id.right_text);

		top_tittle.setText("设置VIP价格");
		right_text.setText("保存");

		max_agent_price_text = (TextView) findViewById(R.id.max_agent_price_text);
		viptip_text = (TextView) findViewById(R.id.viptip_text);
		vipprice_ET = (EditText) findViewById(R.id.vipprice_ET);

		max_agent_price_text.setText("(代理价:" + max_agent_price + ") "
				+ "(零售价:" + highest_price + ")");

		viptip_text.setText("VIP价格不得低于" + max_agent_price + "不得高于"
				+ highest_price);

		vipprice_ET.setText(vipprice);
		if (StringUtils.isNotEmpty(vipprice)) {
			// Puts the cursor after the pre-filled price.
			vipprice_ET.setSelection(vipprice.length());
		}

		// setFilters replaces any filters already on the field, such as a length limit from the
		// layout.
		vipprice_ET.setFilters(new InputFilter[] { lengthfilter });
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("is_success", is_success);
				SetViPActivity.this.setResult(123, intent);
				SetViPActivity.this.finish();
			}
		});

		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both bounds are inclusive. With agent 10 and retail 20, 10 and 20 pass, while
				// 20.01 and 9.99 are rejected.
				String vip_price = vipprice_ET.getText().toString().trim();
				if (StringUtils.isNotEmpty(vip_price)) {
					double price, highest, agent;
					try {
						price = Double.parseDouble(vip_price);
						highest = Double.parseDouble(highest_price);
						agent = Double.parseDouble(max_agent_price);
					} catch (NumberFormatException | NullPointerException e) {
						AlertHelper.create1BTAlert(SetViPActivity.this, "价格格式不正确");
						return;
					}
					if (price > highest) {
						AlertHelper.create1BTAlert(SetViPActivity.this,
								"价格不能大于零售价格");
					} else if (price < agent) {
						AlertHelper.create1BTAlert(SetViPActivity.this,
								"价格不能小于代理价");
					} else {
						// The trimmed text is sent as typed, not the parsed double.
						productvipprice(vip_price);
					}
				} else {
					AlertHelper.create1BTAlert(SetViPActivity.this, "价格不能为空");
				}
			}
		});

	}

	private void productvipprice(String vip_price) {
		MyNet.Inst().productvipprice(this, token, merchant_id, product_id,
				vip_price, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						AlertHelper.create1BTAlert(SetViPActivity.this, data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// The refresh broadcast goes out before the dialog, so other screens
						// update whether the user confirms or cancels.
						SetViPActivity.this
								.sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_GOODS_REFRESH));
						is_success = true;
						AlertHelper.create1BTAlert(SetViPActivity.this,
								data.getString("msg"), new AlertCallback() {

									@Override
									public void onConfirm(String data) {
										Intent intent = new Intent();
										intent.putExtra("is_success",
												is_success);
										SetViPActivity.this.setResult(123,
												intent);
										SetViPActivity.this.finish();
									}

									@Override
									public void onCancel() {
									}
								});
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(SetViPActivity.this,
								data.getString("msg"));
					}
				});
	}

	// 限制小数点后的位数
	static InputFilter lengthfilter = new InputFilter() {
		// Returning null accepts the typed text unchanged; returning a subsequence keeps only that
		// part.
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			CharSequence value = null;
			// An empty source means characters are being deleted, which is always allowed.
			if (!"".equals(source.toString())) {
				int dot = dest.toString().indexOf('.');
				if (dot >= 0) {
					// Characters to drop from the insertion. With dest "12.3" it is 1+1-2 = 0, so
					// typing is allowed. With dest "12.34" it is 1, so a "5" typed after the dot
					// becomes ""; text typed before the dot is kept, and a paste counts whole.
					int length = dest.length() - dot - 1 - (dend - dstart) + (end - start) - DECIMAL_DIGITS;
					if (length > 0 && dstart > dot) {
						// Math.max keeps the range from going negative when length exceeds the
						// inserted text, for example when the pre-filled price already has more
						// than two decimals; the insertion then becomes empty.
						value = source.subSequence(start, Math.max(start, end - length));
					}
				}
			}
			return value;
		}
	};

	@Override
	public void onBackPressed() {
		// The back key ends the screen the same way as the left header button.
		Intent intent = new Intent();
		intent.putExtra("is_success", is_success);
		SetViPActivity.this.setResult(123, intent);
		SetViPActivity.this.finish();
	}
}
