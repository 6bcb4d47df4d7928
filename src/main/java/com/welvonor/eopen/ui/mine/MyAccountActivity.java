/*
 * Shows the merchant's account balances and sends the user on to money-related screens. onCreate
 * copies the token and merchant id from the application object and creates a progress dialog. Each
 * onResume refetches the account pool, and the success callback formats three amounts with a
 * currency sign before initView looks up the views, fills them and binds the listeners through
 * setListeners. The activity itself is the click listener for the rows and info icons, and onClick
 * dispatches on view id either to a detail screen or to an info alert. accountNumBean, kept from
 * the latest response, feeds the withdrawal screen.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.AccountNumBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.webview.WebViewRongYunActivity;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity implements OnClickListener {

	/**
	 * Session credentials, copied once in onCreate and sent with each account request.
	 */
	private String token, merchant_id;
	private RelativeLayout rlyt_not_cash ,rlyt_allow_cash, rlyt_coming_money, rlyt_earnings_details,
			rlyt_payment_details, rlyt_recharge, rlyt_transfer,rlyt_my_bank_card;
	/**
	 * Display strings built in the success callback, each being the bean value with a yuan sign in
	 * front, e.g. "12.50" becomes "￥12.50".
	 */
	private String allow_cash, not_cash, coming_money;
	/**
	 * Created once in onCreate; each callback dismisses it only if it is still showing.
	 */
	private Dialog dialog;
	private Context context;
	/**
	 * Latest parsed account data; null until the first successful response, which the withdrawal
	 * click checks for.
	 */
	private AccountNumBean accountNumBean;
	//疑问图标
	private  ImageView iv_not_cash,iv_coming_money;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		context = this;
		MyApp myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		dialog = ProgressBarHelper.createWindowsBar(MyAccountActivity.this);
		((TextView) findViewById(R.id.top_tittle)).setText("我的账户");
		findViewById(R.id.left_RL).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate refreshes the balances each time the user comes
		// back from a screen launched below, such as recharge or transfer.
		initData();
	}

	private void initData() {
		MyNet.Inst().spAccountPool(context, merchant_id, token,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						AlertHelper.create1BTAlert(MyAccountActivity.this, data);

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// The payload's data field is itself JSON text that is parsed into the
						// bean; any exception from the getters below is only logged, and the views
						// stay unfilled.
						accountNumBean = JSON.parseObject(data.getString("data"),
								AccountNumBean.class);
						try {
							allow_cash = "￥"+accountNumBean.getAllow_cash();
							not_cash = "￥"+accountNumBean.getNot_cash();
							coming_money = "￥"+accountNumBean.getComing_money();
							// Views are filled and listeners bound only after data arrives, so the
							// rows do not respond to clicks until the first successful response.
							initView();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Server-side failures show the response's msg field, while network
						// failures show the callback's string directly.
						AlertHelper.create1BTAlert(MyAccountActivity.this, data.getString("msg"));

					}
				});
	}

	/**
	 * Runs on every successful fetch, so the lookups and binding repeat on each resume;
	 * setOnClickListener replaces the earlier listener, so clicks are not handled twice.
	 */
	private void initView() {
		rlyt_allow_cash = (RelativeLayout) findViewById(R.id.rlyt_allow_cash);
		rlyt_not_cash = (RelativeLayout) findViewById(R.id.rlyt_not_cash);
		rlyt_coming_money = (RelativeLayout) findViewById(R.id.rlyt_coming_money);
		rlyt_earnings_details = (RelativeLayout) findViewById(R.id.rlyt_earnings_details);
		rlyt_payment_details = (RelativeLayout) findViewById(R.id.rlyt_payment_details);
		rlyt_recharge = (RelativeLayout) findViewById(R.id.rlyt_recharge);
		rlyt_transfer = (RelativeLayout) findViewById(R.id.rlyt_transfer);
		rlyt_my_bank_card = (RelativeLayout) findViewById(R.id.rlyt_my_bank_card);

		TextView tv_allow_cash = (TextView) findViewById(R.id.tv_allow_cash);
		TextView tv_not_cash = (TextView) findViewById(R.id.tv_not_cash);
		TextView tv_coming_money = (TextView) findViewById(R.id.tv_coming_money);

		iv_not_cash=(ImageView) findViewById(R.id.iv_not_cash);
		iv_coming_money=(ImageView) findViewById(R.id.iv_coming_money);

		tv_allow_cash.setText(allow_cash);
		tv_not_cash.setText(not_cash);
		tv_coming_money.setText(coming_money);

		findViewById(R.id.tv_my_account_rule).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyAccountActivity.this,WebViewRongYunActivity.class);
				// Opens the fee rules page in the in-app web view, with the address passed through
				// MyNet.local first.
				intent.putExtra("url",MyNet.local("http://www.shop.example/shopwei.php?a=counter_fee&c=helper"));
				startActivity(intent);
			}
		});
		setListeners();
	}

	private void setListeners() {
		rlyt_allow_cash.setOnClickListener(this);
		rlyt_not_cash.setOnClickListener(this);
		rlyt_coming_money.setOnClickListener(this);
		rlyt_earnings_details.setOnClickListener(this);
		rlyt_payment_details.setOnClickListener(this);
		rlyt_recharge.setOnClickListener(this);
		rlyt_transfer.setOnClickListener(this);
		rlyt_my_bank_card.setOnClickListener(this);

		iv_not_cash.setOnClickListener(this);
		iv_coming_money.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The rows and the two info icons share this listener; an id not listed falls to default
		// and does nothing.
		switch (v.getId()) {
		case R.id.rlyt_allow_cash://可提现金额
			// Opens withdrawal only when data has loaded and the account money field is non-empty,
			// passing the withdrawable amount under "tixian" along with isDeposit set to true.
			if(accountNumBean!=null&& StringUtils.isNotEmpty(accountNumBean.getAccount_money())){
				Intent intent1 =new Intent(this,DepositActivity.class);
				intent1.putExtra("tixian", accountNumBean.getAllow_cash());
				intent1.putExtra("isDeposit", true);
				startActivity(intent1);
			}
			break;
		case R.id.rlyt_not_cash://不可提现金额
			Intent intent2 =new Intent(this, NotCashDetailsActivity.class);
			startActivity(intent2);
			break;
		case R.id.iv_not_cash://不可提现金额,点击查看信息
			// Info icons show a one-button alert with explanatory text instead of opening another
			// screen.
			String info = "不可提现金额为近15日（含当天）自营商品交易总额的10%。不可提现金额将作为消费者保证金使用";
			AlertHelper.create1BTAlerttest(this, info, "", "知道了！");
			break;
		case R.id.rlyt_coming_money:
			Intent intent =new Intent(this, ComingMoneyActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_coming_money://未到账收益,点击查看信息
			String msg="未到账收益不包含退款中的商品金额";
			AlertHelper.create1BTAlerttest(this, msg, "", "知道了！");
			break;
		case R.id.rlyt_earnings_details:
			Intent intent3 =new Intent(this, EarningDetailsActivity.class);
			startActivity(intent3);
			break;
		case R.id.rlyt_payment_details://交易流水
			Intent intent4 =new Intent(this, IncomeDetailActivity.class);
			startActivity(intent4);
			break;
		case R.id.rlyt_recharge://充值
			Intent intent5 =new Intent(this, RechargeActivity.class);
			startActivity(intent5);
			break;
		case R.id.rlyt_transfer://转账
			Intent intent6 =new Intent(this,  TransferContactsActivity.class);
			startActivity(intent6);
			break;
		case R.id.rlyt_my_bank_card://我的银行卡
			Intent intent7 =new Intent(this,  MyBankCardActivity.class);
			startActivity(intent7);
			break;
		default:
			break;
		}

	}

}
