/*
 * Lists the merchant's bound bank cards and lets the user add a card or edit one. onCreate builds
 * the list with a footer that holds the empty-state message, then getBankList fetches the cards
 * and replaces banklist with the parsed result. BankAdapter reads banklist afresh on every call.
 * Adding a card or tapping one starts another screen with request code 123, and onActivityResult
 * reloads the list when that screen returns result code 110.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BankBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.List;

public class MyBankCardActivity extends BaseActivity {
	private Context context;
	private LayoutInflater inflater;
	private TextView top_tittle, no_text;
	private View no_RL, left_RL;
	private String token, merchant_id;
	private MyApp myApp;
	private RelativeLayout rlyt_add_bank_card;
	/**
	 * Backing list shared with BankAdapter; each load replaces it rather than mutating it, which
	 * still works because the adapter reads this field on every call.
	 */
	private List<BankBean> banklist = new ArrayList<BankBean>();
	private ListView lv_my_bank_card;// 银行列表
	private BankAdapter bankAdapter;
	private View no_msg_rl;// 脚布局
	/**
	 * Footer text: the no-card message when the list is empty, otherwise empty.
	 */
	private String load_str;
	/**
	 * Set before each request so that the next success clears the old list, then reset to false.
	 */
	boolean isClear = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_card);
		this.inflater = LayoutInflater.from(this);
		this.context = this;
		this.myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initView();
		getBankList();
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("我的银行卡");
		left_RL = findViewById(R.id.left_RL);
		rlyt_add_bank_card = (RelativeLayout) findViewById(R.id.rlyt_add_bank_card);
		lv_my_bank_card = (ListView) findViewById(R.id.lv_my_bank_card);

		// Inflated with no parent and added as a list footer, so the empty-state message scrolls
		// with the list and sits below any cards.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		lv_my_bank_card.addFooterView(no_msg_rl);// 添加脚布局

		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		bankAdapter = new BankAdapter();
		lv_my_bank_card.setAdapter(bankAdapter);

		left_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// 添加银行卡
		rlyt_add_bank_card.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(MyBankCardActivity.this,
						BankBindActivity.class);
				// Request code 123 is also used for editing, and onActivityResult checks only the
				// result code.
				MyBankCardActivity.this.startActivityForResult(intent, 123);
			}
		});
	}

	private void getBankList() {
		isClear = true;
		// A new progress dialog for each request, captured by the callback so that each load
		// dismisses its own.
		final Dialog dialog = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().accountList(context, merchant_id, token, "1",
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						if (isClear) {
							banklist.clear();
						}
						isClear = false;
						try {
							banklist = JSON.parseArray(data.getString("data"),
									BankBean.class);

							// An empty result shows the footer with the no-card message; otherwise
							// the footer is hidden and its text cleared.
							if (banklist.size() == 0) {
								no_RL.setVisibility(View.VISIBLE);
								load_str = "暂未绑定银行卡";
							} else {
								no_RL.setVisibility(View.GONE);
								load_str = "";
							}
							// 更新数据
							bankAdapter.notifyDataSetChanged();
							no_text.setText(load_str);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onDataError(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						AlertHelper.create1BTAlert(MyBankCardActivity.this, data.getString("msg"));
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 110 triggers a reload; any other result, including a cancelled screen,
		// leaves the list as it is.
		if (resultCode == 110) {
			this.getBankList();
		}
	};

	/** 银行列表Adapter */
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
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View v, ViewGroup arg2) {
			ViewHolder holder;
			// Inflates a row and caches its views in a holder only when there is no recycled view;
			// otherwise the recycled row's holder is reused.
			if (v == null) {
				v = inflater.inflate(R.layout.activity_banklist_item, null);
				holder = new ViewHolder();
				holder.bankuser_name = (TextView) v
						.findViewById(R.id.bank_user_name);
				holder.bank_name = (TextView) v.findViewById(R.id.bank_name);
				holder.bank_num = (TextView) v.findViewById(R.id.bank_num);
				holder.bank_item = (LinearLayout) v.findViewById(R.id.bank_item);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			holder.bankuser_name.setText(banklist.get(position).getCard_name());
			holder.bank_name.setText(banklist.get(position).getBank_name());
			holder.bank_num.setText(banklist.get(position).getCard_no());
			// A new listener is set on every bind, so a recycled row opens the card at its current
			// position, not the one it was first built for.
			holder.bank_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BankBean bankBean = banklist.get(position);
					Intent intent = new Intent(context,
							BankUpdateActivity.class);
					Bundle bundle = new Bundle();
					// The selected card is passed serialized under "bankBean", and the edit screen
					// shares request code 123, so its 110 result also reloads the list.
					bundle.putSerializable("bankBean", bankBean);
					intent.putExtras(bundle);
					MyBankCardActivity.this.startActivityForResult(intent, 123);
				}
			});
			return v;
		}

		class ViewHolder {
			TextView bankuser_name, bank_name, bank_num;
			LinearLayout bank_item;
		}
	}
}
