/*
 * Collects an amount and a remark for a transfer to the recipient passed as a TransferBean under
 * "mTransferBean", then hands them to the confirmation screen. onCreate copies the recipient's
 * logo, mobile, name and owner id out of the bean, and initView shows those that are non-empty,
 * wires the buttons and fetches the available balance through initData. Two mechanisms guard the
 * amount field: lengthfilter limits the digits after the decimal point while typing, and
 * textWatcher enables the submit view only for values from 0.005 to 100000. The submit click then
 * repeats the range checks and compares the amount against availableBalance, which initData sets
 * when the balance request succeeds.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.TransferBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TransferActivity extends BaseActivity {
	private LayoutInflater inflater;
	private Context context;
	private TextView mobile_tTextView;
	private TextView name;
	private CircleImageView qcb;
	private EditText money;
	private EditText des;
	private TextView canuser;
	private View recharge;
	private TextView top_tittle;
	private View left_RL;
	private View right_RL;
	private TextView right_text;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private String logo;
	private String mobile;
	private String tran_name;
	private TransferBean mTransferBean;
	private String tran_own_id;
	/**
	 * Stays 0 until the balance request succeeds, so before then any positive amount fails the
	 * balance check on submit; for example, entering 5 with no reply yet shows the "amount greater
	 * than available" alert.
	 */
	private float availableBalance=0.00f;
	private String numberString;
	private String descString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);
		inflater = LayoutInflater.from(this);
		context = this;
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		mTransferBean = (TransferBean) getIntent().getSerializableExtra("mTransferBean");
		if (mTransferBean != null) {
			logo = mTransferBean.getLogo();
			mobile = mTransferBean.getMobile();
			tran_name = mTransferBean.getName();
			tran_own_id = mTransferBean.getOwner_id();

		}
		initView();
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mobile_tTextView = (TextView) findViewById(R.id.mobile);
		name = (TextView) findViewById(R.id.name);
		qcb = (CircleImageView) findViewById(R.id.qcb);
		money = (EditText) findViewById(R.id.money);
		// textWatcher is an instance field initialized at construction, so it is already set when
		// it is attached here.
		money.addTextChangedListener(textWatcher);
		des = (EditText) findViewById(R.id.des);
		canuser = (TextView) findViewById(R.id.canuser);
		recharge = findViewById(R.id.recharge);
		top_tittle.setText("转账");
		right_text.setText("转账历史");
		if (StringUtils.isNotEmpty(logo)) {
			ImageLoader.getInstance().displayImage(logo, qcb);
		}
		if (StringUtils.isNotEmpty(tran_name)) {
			name.setText(tran_name);
		}
		if (StringUtils.isNotEmpty(mobile)) {
			mobile_tTextView.setText(mobile);
		}

		// Called after canuser is bound, because the reply rewrites its text with the balance.
		initData();
		// 点击确定
		canuser.setOnClickListener(new View.OnClickListener() {
			// Read only after a non-empty check that parses it again, so a value left over from an
			// earlier click is never used.
			private float enteredAmount = 0;
			@Override
			public void onClick(View arg0) {
				numberString = money.getText().toString();
				descString = des.getText().toString();
				if(StringUtils.isNotEmpty(numberString)){
					enteredAmount = Float.parseFloat(numberString);
				}
				// The checks run in order and only the first failing one alerts: empty amount,
				// remark over 20 characters, over 100000, negative, then above availableBalance.
				// For example, with a balance of 50, an amount of 60 passes the first four checks
				// and stops at the fifth.
				if (StringUtils.isEmpty(numberString)) {
					AlertHelper.create1BTAlert(TransferActivity.this, "请输入金额");
				} else if (descString.length()>20) {
					AlertHelper.create1BTAlert(TransferActivity.this, "备注超过20字");
				} else if (enteredAmount > 100000.0f) {
					AlertHelper.create1BTAlert(TransferActivity.this, "单笔操作不能大于10万");
				} else if(enteredAmount<0){
					AlertHelper.create1BTAlert(TransferActivity.this, "单笔操作不能小于0.01元");
				}else if(enteredAmount>availableBalance){
					AlertHelper.create1BTAlert(TransferActivity.this, "输入金额大于可用金额");
				}else{
					Intent intent = new Intent(TransferActivity.this, TransferConfirmActivity.class);
					intent.putExtra("TransferBean", mTransferBean);
					// The amount is passed as the raw text rather than the parsed float, so the
					// next screen gets exactly what was typed, such as "12.50".
					intent.putExtra("tran_money", numberString);
					intent.putExtra("remark", descString);
					startActivity(intent);
				}

			}
		});
		
		//	充值
		recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TransferActivity.this,RechargeActivity.class);
				startActivityForResult(intent, 101);
				
			}
		});
		//校验金额
		money.setFilters(new InputFilter[]{lengthfilter});
		
		
		//	转账历史
		right_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(TransferActivity.this,TransferHistortyActivity.class);
				// The history screen receives the same recipient bean.
				intent.putExtra("mTransferBean", mTransferBean);
				startActivity(intent);
			}
		});
	}

	/**
	 * Maximum number of digits that lengthfilter allows after the decimal point.
	 */
	private static final int DECIMAL_DIGITS = 2;

	/**
	 * Example: with "12.3" already entered, diff = 1 + 1 - 2 = 0, so the keystroke is kept. With
	 * "12.34", diff = 1 and one character is cut from the input. Only input after the point is
	 * limited, and a paste counts all its characters.
	 */
	static InputFilter lengthfilter = new InputFilter() {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// 删除等特殊字符，直接返回
			if ("".equals(source.toString())) {
				return null;
			}
			String dValue = dest.toString();
			int dot = dValue.indexOf('.');
			// Only edits placed after an existing point are limited; digits before the point and
			// the first point typed pass through.
			if (dot >= 0 && dstart > dot) {
				// Replacements count as well: with "1.23" and the "3" selected (dstart 3, dend 4),
				// typing "4" gives diff = 4 - 1 - 1 - 1 + 1 - 2 = 0, so the keystroke is kept.
				int diff = dValue.length() - dot - 1 - (dend - dstart) + (end - start) - DECIMAL_DIGITS;
				if (diff > 0) {
					// Keeps only the leading characters of the new text that still fit; Math.max
					// stops the end from falling below start.
					return source.subSequence(start, Math.max(start, end - diff));
				}
			}
			return null;
		}
	};
	/* 获取可用金额 */
	private void initData() {
		MyNet.Inst().allowTransfer(context, token, merchant_id, new ApiCallback() {

			@Override
			public void onNetError(String data) {
			}

			@Override
			public void onDataSuccess(JSONObject data) {

				// The balance arrives as a string under "data"; it is parsed for comparisons and
				// shown unchanged in the label.
				String user_number = data.getString("data");
				availableBalance = Float.parseFloat(user_number);
				canuser.setText("账户余额支付" + "  (" + user_number + "可用)");

			}

			@Override
			public void onDataError(JSONObject data) {

			}
		});
	}

	/* 校验输入金额范围 */
	
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {
			if (StringUtils.isNotEmpty(arg0.toString())) {
				try {
					// Because lengthfilter allows at most two decimals, 0.01 is the smallest typed
					// value that enables submission, while "0.00" leaves it disabled.
					if (Float.parseFloat(arg0.toString()) >= 0.005&&Float.parseFloat(arg0.toString())<=100000.0f) {
						canuser.setEnabled(true);
					} else {
						canuser.setEnabled(false);
					}
				} catch (NumberFormatException e) {
					// 输入不完整（如单独的"."）时不可提交
					canuser.setEnabled(false);
				}
			} else {
				canuser.setEnabled(false);
			}

		}
	};
}
