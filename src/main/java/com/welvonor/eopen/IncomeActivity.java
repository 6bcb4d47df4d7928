/*
 * Shows the merchant's account balances and bound bank cards, reloading both each time the screen
 * resumes. The allowCash request runs first. Its success starts two follow-up requests: the bank
 * card list and the account pool, whose AccountNumBean fills the four amount fields. Bank cards
 * appear in a list with a footer that reads as an empty-state message. A single click handler
 * opens the related detail, recharge and deposit screens. Deposit only opens once the account pool
 * has loaded with a non-empty account_money.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.AccountNumBean;
import com.welvonor.eopen.bean.BankBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import com.welvonor.eopen.ui.mine.BankBindActivity;
import com.welvonor.eopen.ui.mine.IncomeDetailActivity;
import com.welvonor.eopen.ui.mine.DepositDetailActivity;
import com.welvonor.eopen.ui.mine.RechargeActivity;
import com.welvonor.eopen.ui.mine.DepositActivity;
import com.welvonor.eopen.ui.mine.ComingMoneyActivity;
import com.welvonor.eopen.ui.mine.FanliActivity;
import com.welvonor.eopen.ui.mine.BankUpdateActivity;

public class IncomeActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout income_detail, deposit_detail, recharge, deposit,
			income_RL, comemoney_RL, add_bank;
	private TextView account_money, allow_cash, all_money, dongjie_money,
			top_tittle;
	private View left_RL, no_RL, no_msg_rl;
	private LayoutInflater inflater;
	private MyApp myApp;
	private String token, merchant_id;
	private AccountNumBean accountNumBean;
	private List<BankBean> banklist = new ArrayList<BankBean>();
	private MyListView lv_bank;
	private BaseAdapter bankAdapter;
	private TextView no_text;
	private String load_str;
	private Dialog windowsBar;
	private Context context;
	/**
	 * Reset before each account pool request from getAllowCash, so each reload allows one resend
	 * after a parse failure.
	 */
	private boolean poolRetried;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaccount);
		inflater = LayoutInflater.from(this);
		context = this;
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initView();
	}

	private void initView() {
		left_RL = findViewById(R.id.left_RL);
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("我的账户");
		account_money = (TextView) findViewById(R.id.account_money);
		allow_cash = (TextView) findViewById(R.id.allow_cash);
		all_money = (TextView) findViewById(R.id.all_money);
		dongjie_money = (TextView) findViewById(R.id.dongjie_money);
		income_detail = (RelativeLayout) findViewById(R.id.income_detail);
		deposit_detail = (RelativeLayout) findViewById(R.id.deposit_detail);
		recharge = (RelativeLayout) findViewById(R.id.recharge);
		deposit = (RelativeLayout) findViewById(R.id.deposit);
		income_RL = (RelativeLayout) findViewById(R.id.income_RL);
		comemoney_RL = (RelativeLayout) findViewById(R.id.comemoney_RL);
		add_bank = (RelativeLayout) findViewById(R.id.add_bank);
		lv_bank = (MyListView) findViewById(R.id.lv_bank);
		// The footer is added before setAdapter and stays in the list permanently. getBankList
		// shows or hides its inner no_RL to signal an empty card list.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		lv_bank.addFooterView(no_msg_rl);
		bankAdapter = new BankAdapter();
		lv_bank.setAdapter(bankAdapter);
		setListener();

	}

	private void setListener() {
		recharge.setOnClickListener(this);
		deposit.setOnClickListener(this);
		income_detail.setOnClickListener(this);
		deposit_detail.setOnClickListener(this);
		income_RL.setOnClickListener(this);
		comemoney_RL.setOnClickListener(this);
		left_RL.setOnClickListener(this);
		add_bank.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading from onResume refreshes balances and cards after returning from screens such as
		// bank binding or deposit.
		loadingMore();
	}

	private void loadingMore() {
		getAllowCash();
	}

	private void getAllowCash() {
		MyNet.Inst().allowCash(context, merchant_id, token, new ApiCallback() {

			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(context,data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				// The bank list and account pool requests are both started from here, and their
				// completion order is not fixed.
				getBankList();
				try {
					// This raw value is shown first. The account pool callback later overwrites
					// allow_cash with the "￥"-prefixed value from AccountNumBean.
					allow_cash.setText(data.getString("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				poolRetried = false;
				MyNet.Inst().spAccountPool(context, merchant_id, token, callback);
			}

			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(context,data.getString("msg"));
			}
		});
		
	}

	/**
	 * The account pool request resends itself once with this same callback when parsing throws.
	 */
	ApiCallback callback = new ApiCallback() {
		
		@Override
		public void onDataSuccess(JSONObject data) {
			try {
				// If parsing throws, accountNumBean keeps its previous value. The block below then
				// shows old data, or nothing on the first load.
				accountNumBean = JSON.parseObject(data.getString("data"),
						AccountNumBean.class);
			} catch (Exception e) {
				if (!poolRetried) {
					poolRetried = true;
					// The resend reuses this same callback object, and poolRetried stops a second
					// resend within one load.
					MyNet.Inst().spAccountPool(context, merchant_id, token, callback);
				}
			}
			if (accountNumBean != null) {
				account_money.setText("￥"+accountNumBean.getAccount_money());
				allow_cash.setText("￥"+accountNumBean.getAllow_cash());
				all_money.setText("￥"+accountNumBean.getAll_money());
				dongjie_money.setText("￥"+accountNumBean.getComing_money());
			}
			
		}
		
		@Override
		public void onDataError(JSONObject data) {
			AlertHelper.create1BTAlert(context,data.getString("msg"));
		}
		@Override
		public void onNetError(String data) {
			AlertHelper.create1BTAlert(context,data);
		}
	};
	private void getBankList() {
		MyNet.Inst().accountList(context, merchant_id, token,"1", new ApiCallback() {
			
			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing())
					windowsBar.dismiss();
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing())
					windowsBar.dismiss();
				try {
					// The adapter reads the banklist field on every call, so replacing the list
					// and calling notifyDataSetChanged shows the new cards.
					banklist = JSON.parseArray(data.getString("data"), BankBean.class);
					// parseArray can return null, and getCount calls size() on banklist, so an
					// empty list is substituted.
					if (banklist == null)
						banklist = new ArrayList<BankBean>();
					// An empty list shows the footer message. With cards present, the footer's
					// content is hidden and its text cleared.
					if (banklist.size()==0) {
		                no_RL.setVisibility(View.VISIBLE);
		                load_str = "暂未绑定银行卡";
		            }else {
		                no_RL.setVisibility(View.GONE);
		                load_str = "";
		            }
		            bankAdapter.notifyDataSetChanged();
		            no_text.setText(load_str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing())
					windowsBar.dismiss();
				AlertHelper.create1BTAlert(context,data.getString("msg"));
			}
		});
	}
	
	/**
	 * Serves the rows straight from the banklist field, with getItemId using the position as the
	 * id.
	 */
	class BankAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return banklist.size();
		}

		@Override
		public Object getItem(int position) {
			return banklist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. The ViewHolder stored as the tag avoids repeating findViewById
			// for reused views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_banklist_item, null);
				holder = new ViewHolder();
				holder.bankuser_name = (TextView) convertView.findViewById(R.id.bank_user_name);
				holder.bank_name = (TextView) convertView.findViewById(R.id.bank_name);
				holder.bank_num = (TextView) convertView.findViewById(R.id.bank_num);
				holder.bank_item = (LinearLayout) convertView.findViewById(R.id.bank_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.bankuser_name.setText(banklist.get(position).getCard_name());
			holder.bank_name.setText(banklist.get(position).getBank_name());
			holder.bank_num.setText(banklist.get(position).getCard_no());
			// The listener is set again on every bind, so a recycled row opens the card for its
			// current position.
			holder.bank_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BankBean bankBean = banklist.get(position);
					Intent intent = new Intent(context,BankUpdateActivity.class);
					Bundle bundle = new Bundle();
					// The tapped BankBean is passed serialized under "bankBean" to the update
					// screen.
					bundle.putSerializable("bankBean", bankBean);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView bankuser_name;
			TextView bank_name;
			TextView bank_num;
			LinearLayout bank_item;
		}

	}
	@Override
	public void onClick(View v) {
		// One handler serves all eight clickable views, dispatching on the view id.
		switch (v.getId()) {
		case R.id.left_RL:
			finish();
			break;
		case R.id.add_bank:
			Intent intent = new Intent(this, BankBindActivity.class);
			startActivity(intent);
			break;
		case R.id.income_detail:
			intent = new Intent(this, IncomeDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.deposit_detail:
			intent = new Intent(this, DepositDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.recharge:
			intent = new Intent(this, RechargeActivity.class);
			startActivity(intent);
			break;
		case R.id.deposit:
			// Deposit needs loaded account data, and a tap before the account pool has loaded does
			// nothing. The allow_cash amount is passed as "tixian" with isDeposit set to true.
			if (accountNumBean != null
					&& StringUtils.isNotEmpty(accountNumBean.getAccount_money())) {
				intent = new Intent(this, DepositActivity.class);
				intent.putExtra("tixian", accountNumBean.getAllow_cash());
				intent.putExtra("isDeposit", true);
				startActivity(intent);
			}
			break;
		case R.id.comemoney_RL:
			intent = new Intent(this, ComingMoneyActivity.class);
			startActivity(intent);
			break;
		case R.id.income_RL:
			intent = new Intent(this, FanliActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
