/*
 * Lists the merchant's bound bank cards and returns the tapped one to the caller. The list is
 * reloaded through accountList on every onResume, and again when BankBindActivity returns result
 * 110. The adapter reads banklist directly, so replacing the list and calling notifyDataSetChanged
 * redraws the rows. Tapping a row puts that BankBean under "bankBean" in the launch intent and
 * finishes with result 123. The add row opens BankBindActivity with the current card count and the
 * deposit flag.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class BankChooseActivity extends  BaseActivity  implements View.OnClickListener {
	
	private View left_RL;
	private TextView top_tittle;
	private ListView lv_bankChoose;
	private RelativeLayout rlyt_bankChoose_add;//添加银行卡
	private BankAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Set true before a reload; the next successful callback clears the old list once and resets
	 * it to false.
	 */
	public boolean isClear;
	private List<BankBean> banklist = new ArrayList<BankBean>();
	private Dialog windowsBar;
	private MyApp myApp;
	private String merchant_id,token;
	protected String load_str;
	
	private View no_RL;
	private View no_msg_rl;
	private TextView no_text;
	private Context context;
	
	private boolean isDeposit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_choose);
		context = this;
		inflater = LayoutInflater.from(context);
		myApp = (MyApp)getApplicationContext();
		token= myApp.getToken();
		merchant_id=myApp.getMerchant_id();
		isDeposit = getIntent().getBooleanExtra("isDeposit", false);
		isClear=true;
		initViews();
	}
	
	private void initViews(){
		left_RL=findViewById(R.id.left_RL);
		top_tittle=(TextView)findViewById(R.id.top_tittle);
		top_tittle.setText("选择银行卡");
		lv_bankChoose=(ListView)findViewById(R.id.lv_bankChoose);
		rlyt_bankChoose_add=(RelativeLayout)findViewById(R.id.rlyt_bankChoose_add);
		// Added as a list footer, so the empty-state text sits below any rows.
		no_msg_rl= inflater.inflate(R.layout.no_msg_rl, null);
		no_RL=no_msg_rl.findViewById(R.id.no_RL);
		no_text=(TextView)no_msg_rl.findViewById(R.id.no_text);
		adapter=new BankAdapter();
		lv_bankChoose.addFooterView(no_msg_rl);
		lv_bankChoose.setAdapter(adapter);
		// Created once here; each callback dismisses it if it is showing, and later reloads do not
		// create it again.
		windowsBar=ProgressBarHelper.createWindowsBar(this);
		setListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and on every return to this screen; after a 110 result,
		// onActivityResult runs first and requests the list too, so two requests go out.
		getBankList();
	}
	private void setListener() {
		left_RL.setOnClickListener(this);
		rlyt_bankChoose_add.setOnClickListener(this);
	}
	
	public void getBankList() {
		MyNet.Inst().accountList(context, merchant_id, token,"1", new ApiCallback() {
			@Override
			public void onNetError(String data) {
				if (windowsBar != null&& windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				if (windowsBar != null&& windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				if (isClear) {
					banklist.clear();
					isClear = false;
				}
				try {
					// Replaces the list object that the adapter reads, so the clear above only
					// empties the old one.
					banklist = JSON.parseArray(data.getString("data"),BankBean.class);
					// No cards shows the footer with its message; any cards hide it and blank the
					// text.
					if (banklist.size() == 0) {
						no_RL.setVisibility(View.VISIBLE);
						load_str = "暂未绑定银行卡";
					} else {
						no_RL.setVisibility(View.GONE);
						load_str = "";
					}
					adapter.notifyDataSetChanged();
					no_text.setText(load_str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(context, data.getString("msg"));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left_RL:
			finish();
			break;
		case R.id.rlyt_bankChoose_add:
			Intent intent = new Intent(BankChooseActivity.this,BankBindActivity.class);
			// A count of 0 tells the bind screen to hand the new card back in deposit mode.
			intent.putExtra("banklistsize", banklist.size());
			intent.putExtra("isDeposit", isDeposit);
			startActivityForResult(intent, 123);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Only 110 triggers an immediate reload; other result codes rely on the onResume reload.
		if(arg1 == 110){
			isClear = true;
			getBankList();
		}
	}
	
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
			// Ids are just positions, since the adapter has no stable key.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_banklist_item,
						null);
				holder = new ViewHolder();
				holder.bankuser_name = (TextView) convertView
						.findViewById(R.id.bank_user_name);
				holder.bank_name = (TextView) convertView
						.findViewById(R.id.bank_name);
				holder.bank_num = (TextView) convertView
						.findViewById(R.id.bank_num);
				holder.bank_item = (LinearLayout) convertView.findViewById(R.id.bank_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the card holder's name, the bank name and the card number from the
			// bean at that position.
			holder.bankuser_name.setText(banklist.get(position).getCard_name());
			holder.bank_name.setText(banklist.get(position).getBank_name());
			holder.bank_num.setText(banklist.get(position).getCard_no());
			
			holder.bank_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					BankBean bankBean = banklist.get(position);
					// The bean goes back inside the original launch intent, together with the
					// extras the caller sent.
					Intent intent = getIntent();
					Bundle bundle =new Bundle();
					bundle.putSerializable("bankBean", bankBean);
					intent.putExtras(bundle);
					// The caller receives result code 123, which is the same number this screen
					// uses as its own request code for the bind screen.
					setResult(123,intent);
					BankChooseActivity.this.finish();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView bank_name;
			TextView bankuser_name;
			TextView bank_num;
			LinearLayout bank_item;
		}

	}



}
