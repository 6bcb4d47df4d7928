/*
 * Lists the merchant's customer-service contacts: tapping a contact can dial it and long-pressing
 * copies its number. onCreate reads stored values from the app's preferences, and initView takes
 * the token and merchant id from the application object, attaches the adapter and calls loadMore.
 * On success the response replaces helpphone_list and the adapter is notified. The adapter reads
 * helpphone_list on every call, so the list always shows whatever that field currently holds.
 */
package com.welvonor.eopen.ui.mine;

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
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.LoginBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HelpNumActivity extends BaseActivity {
	private RelativeLayout left_RL;
	private TextView top_tittle;
	
	private ListView help_listView;
	/**
	 * Starts empty so that getCount returns 0 before the response arrives; onDataSuccess swaps in
	 * a new list rather than adding to this one.
	 */
	private List<LoginBean> helpphone_list=new ArrayList<LoginBean>();
	private LayoutInflater inflater;
	private MyApp myApp;
	private SharedPreferences sp;
	private String agent_member_id;
	String token;
	private String check_code;
	private String channels_id;
	private String num;
	Adapter adapter;
	private Button button1;
	JSONArray jsonArray=new JSONArray();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		agent_member_id = sp.getString("agent_member_id", null);
		check_code = sp.getString("check_code", null);
		channels_id = sp.getString("channels_id", null);
		inflater = LayoutInflater.from(this);
		initView();
	
	}

	private void initView() {
		left_RL=(RelativeLayout) super.findViewById(R.id.left_RL);
		left_RL.setOnClickListener(left);
		top_tittle=(TextView) super.findViewById(R.id.top_tittle);
		top_tittle.setText("联系客服");
		help_listView=(ListView) findViewById(R.id.help_listView);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		adapter = new Adapter();
		help_listView.setAdapter(adapter);
		windowsBar = ProgressBarHelper.createWindowsBar(this);	
		loadMore();
	}
	
	/**
	 * Assigned in initView before loadMore sends it with the request.
	 */
	String merchant_id;
	private Dialog windowsBar;

	public void loadMore() {
		MyNet.Inst().customer(this, merchant_id, token,
				new ApiCallback() {
					public void onNetError(String data) {
						
						// 隐藏
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						
						AlertHelper.create1BTAlert(HelpNumActivity.this,
								data);
					}

					public void onDataSuccess(JSONObject data) {
						// 隐藏
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// If parsing fails, the stack trace is printed and the exception is
						// swallowed, so the previous list stays and no alert is shown.
						try {
							helpphone_list = JSON.parseArray(
									data.getString("data"), LoginBean.class);
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					public void onDataError(JSONObject data) {
						// 隐藏
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(HelpNumActivity.this,
								data.getString("msg"));
					}
				});
	}


	View.OnClickListener left=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			HelpNumActivity.this.finish();
		}
	};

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

		private void fillHolder(final ViewHolder mHolder, View convertView) {
			mHolder.mobile = (TextView) convertView.findViewById(R.id.mobile);
			mHolder.merchant_name = (TextView) convertView.findViewById(R.id.merchant_name);
			mHolder.phonelinear = (LinearLayout) convertView.findViewById(R.id.phonelinear);
			
		}

		/**
		 * A new row layout is inflated and given a ViewHolder tag only when convertView is null;
		 * recycled rows reuse their holder. Both listeners are set again on every call so that
		 * they capture this row's position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder mHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_help_item, null);
				mHolder = new ViewHolder();
				fillHolder(mHolder, convertView);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.mobile.setText(helpphone_list.get(position).getMobile());
			mHolder.merchant_name.setText(helpphone_list.get(position).getMerchant_name());
			mHolder.phonelinear.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Only contacts whose type is "2" are dialled; a tap on any other row does
					// nothing, and a null type throws NullPointerException here.
					if(helpphone_list.get(position).getType().equals("2")){
					
				System.out.println("----- num2 -----"+helpphone_list.get(position).getMobile());
					// ACTION_CALL places the call at once instead of opening the dialler, so it
					// needs the CALL_PHONE permission.
					Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+helpphone_list.get(position).getMobile()));
		    		startActivity(intent);
					}
				}
			});
			mHolder.phonelinear.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					String code= helpphone_list.get(position).getMobile();
					// An empty number copies nothing and shows no alert, but the press is still
					// consumed.
					if (StringUtils.isNotEmpty(code)) {
						// Before Honeycomb (API 11) only the text-based
						// android.text.ClipboardManager exists; later versions store a ClipData
						// through android.content.ClipboardManager.
						if (android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.HONEYCOMB) {
							ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE); 
							clipboard.setText(code);
						} else {
							android.content.ClipboardManager	clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE); 
							// The number is used as both the clip label and its text.
							ClipData clip = ClipData.newPlainText(code, code);
							clipboard.setPrimaryClip(clip);
						}
						AlertHelper.create1BTAlert(HelpNumActivity.this,
								"复制成功");	
					}
					// Returning true consumes the long press, so the row's click listener does
					// not run when the press is released.
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the three row views that fillHolder looks up, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView merchant_name;
		TextView mobile;
		LinearLayout phonelinear;
	}


}
