/*
 * Takes a top-up amount, checks it and hands it to the payment call. On success the screen closes
 * with RESULT_OK so the caller can refresh; otherwise an alert says nothing was credited. The
 * right title button opens the records screen.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.utils.StringUtils;

import standin.Payment;

/**
 * 充值: the amount goes to the payment service; the records are in RechargeLogActivity.
 */
public class RechargeActivity extends BaseActivity {

	private EditText recharge_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("充值");
		right_text.setText("充值记录");
		recharge_money = (EditText) findViewById(R.id.recharge_money);
		Button recharge_submit = (Button) findViewById(R.id.recharge_submit);
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(RechargeActivity.this, RechargeLogActivity.class));
			}
		});
		recharge_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recharge();
			}
		});
	}

	private void recharge() {
		String money = recharge_money.getText().toString().trim();
		if (StringUtils.isEmpty(money)) {
			AlertHelper.create1BTAlert(this, "请输入充值金额");
			return;
		}
		// Unparseable input such as "abc" becomes 0, so it gets the same rejection as an amount
		// that is too small.
		double amount;
		try {
			amount = Double.parseDouble(money);
		} catch (NumberFormatException e) {
			amount = 0;
		}
		// The smallest accepted amount is one cent: "0.005" parses to 0.005 and is refused, while
		// "0.01" passes.
		if (amount < 0.01) {
			AlertHelper.create1BTAlert(this, "请输入正确的充值金额");
			return;
		}
		// The text as typed, not the parsed number, is sent as the amount.
		if (Payment.pay("账户充值", money)) {
			setResult(RESULT_OK);
			finish();
		} else {
			AlertHelper.create1BTAlert(this, "支付未完成，充值未到账");
		}
	}
}
