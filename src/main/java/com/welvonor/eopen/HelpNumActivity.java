/*
 * Lists customer-service contacts fetched through MyNet.customer with the token and merchant id
 * from MyApp. A successful reply replaces helpphone_list, and the adapter shows each entry's
 * mobile number and merchant name. Tapping a row dials only entries whose type is "2". A long
 * press copies the number to the clipboard, using the clipboard API that matches the running SDK
 * level. The left header area closes the screen.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.Phone;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class HelpNumActivity extends BaseActivity {
	private RelativeLayout left_RL;
	private String num, agent_member_id, check_code, channels_id;
	private TextView top_tittle;
	private ListView help_listView;
	private Button button1;
	private List<Phone> helpphone_list = new ArrayList<Phone>();
	private LayoutInflater inflater;
	Adapter adapter;
	JSONArray jsonArray = new JSONArray();
	private MyApp myApp;
	private SharedPreferences sp;
	String merchant_id;
	String token;
	private Dialog windowsBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);

		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		// Each value falls back to null when its key is missing from the preferences.
		agent_member_id = sp.getString("agent_member_id", null);
		check_code = sp.getString("check_code", null);
		channels_id = sp.getString("channels_id", null);
		inflater = LayoutInflater.from(this);
		initView();

	}

	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private void initView() {
		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		left_RL.setOnClickListener(left);

		top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("联系客服");

		help_listView = (ListView) findViewById(R.id.help_listView);
		// token and merchant_id must be set before loadMore runs, because the request sends them.
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		adapter = new Adapter();
		help_listView.setAdapter(adapter);

		windowsBar = ProgressBarHelper.createWindowsBar(this);
		loadMore();
	}

	public void loadMore() {
		MyNet.Inst().customer(this, merchant_id,token, new ApiCallback() {

			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				// netAlert is created only when it is still null, so repeated network errors do
				// not stack several dialogs.
				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(
							HelpNumActivity.this, data);
				}
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				try {
					// The parsed list replaces the old one, and the adapter reads helpphone_list
					// on every call, so it sees the new data. A parse failure is caught and
					// printed, and the previous list stays in place.
					helpphone_list = JSON.parseArray(data.getString("data"),
							Phone.class);
					System.out.println("----- helpphone_list -----"+helpphone_list.toString());
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				// A server-side error shows the "msg" field of the reply in a one-button alert.
				AlertHelper.create1BTAlert(HelpNumActivity.this,data.getString("msg"));
			}
		});

	}

	class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return helpphone_list.size();
		}

		@Override
		public Object getItem(int position) {
			return helpphone_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		class ViewHolder {
			TextView mobile;
			LinearLayout phonelinear;
			TextView merchant_name;
		}
		private void fillHolder(ViewHolder h, View v) {
			h.mobile = (TextView) v.findViewById(R.id.mobile); 
			h.merchant_name = (TextView) v.findViewById(R.id.merchant_name);
			h.phonelinear = (LinearLayout) v.findViewById(R.id.phonelinear); 
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder tag; only their text and
			// listeners change per position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_help_item,null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mobile.setText(helpphone_list.get(position).getMobile());
			holder.merchant_name.setText(helpphone_list.get(position).getMerchant_name());
			holder.phonelinear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Entries of any other type do nothing on a tap, but the long press below
					// still copies them.
					if (helpphone_list.get(position).getType().equals("2")) {
						System.out.println("----- num2 -----"+helpphone_list.get(position).getMobile());
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + helpphone_list.get(position).getMobile())); 
					    startActivity(intent);
					}
				}
			});
			holder.phonelinear.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					String code = helpphone_list.get(position).getMobile();
					// StringUtils.isNotEmpty is false for both null and "", so such entries copy
					// nothing and show no alert.
					if(StringUtils.isNotEmpty(code)) {
						// Below API 11 only android.text.ClipboardManager exists; from 11 on, the
						// content version stores a ClipData whose label and text are both the
						// number.
						if(android.os.Build.VERSION.SDK_INT < 11) { 
							ClipboardManager clipboard = (ClipboardManager)HelpNumActivity.this.getApplicationContext().getSystemService(
												Context.CLIPBOARD_SERVICE); 
							clipboard.setText(code);
						} else {
							android.content.ClipboardManager clipboard = (android.content.ClipboardManager)HelpNumActivity.this.getApplicationContext().getSystemService(
												Context.CLIPBOARD_SERVICE); 
							ClipData clip = ClipData.newPlainText(code,code);
							clipboard.setPrimaryClip(clip); 
						}
						AlertHelper.create1BTAlert(HelpNumActivity.this,"复制成功");
					}
					// Returning true consumes the long press, so the tap listener does not
					// run on release.
					return true;
				}
			});
			return convertView;
		}

	}
}
