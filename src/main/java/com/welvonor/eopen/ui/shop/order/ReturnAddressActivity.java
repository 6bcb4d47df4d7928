/*
 * Lists the merchant's return addresses and lets the user pick, add or edit one. onCreate reads
 * the token and merchant id from MyApp, and initView wires the buttons and adapter before calling
 * getData. getData adds the server's addresses to the list that MyAdapter reads. Picking a row
 * returns that address to the caller with result code 222. The add and edit buttons open
 * ReturnAddressModifyActivity with request code 111, and a 222 result from that screen clears and
 * reloads the list.
 */
package com.welvonor.eopen.ui.shop.order;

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
import com.welvonor.eopen.bean.ReturnAddressBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReturnAddressActivity extends BaseActivity {
	private Context context;
	private LayoutInflater inflater;
	
	private MyApp myApp;
	private String token,merchant_id;
	private Dialog windowsBar;
	/**
	 * Shared by getData, which fills it, and MyAdapter, which reads it; it starts empty.
	 */
	private List<ReturnAddressBean> list = new ArrayList<ReturnAddressBean>();
	
	private ListView lv_return_address;
	private RelativeLayout rlyt_return_address_add;
	private View left_RL,no_RL;
	private TextView top_tittle;
	private MyAdapter adapter;	
	private View no_msg_rl;
	private TextView no_text;
	/**
	 * Stays false for the first load, so the first response is added to an empty list. After the
	 * first 222 result it stays true, so every later reload empties the list first.
	 */
	private boolean Clear;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_address);
		// Kept in a field so the anonymous network and click callbacks can reach the activity.
		context = this;
		inflater = LayoutInflater.from(context);
		myApp = (MyApp)getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initView();
	}
	
	private void initView(){
		left_RL=findViewById(R.id.left_RL);
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("管理收货地址");
		rlyt_return_address_add=(RelativeLayout)findViewById(R.id.rlyt_return_address_add);
		lv_return_address=(ListView)findViewById(R.id.lv_return_address);
		// The footer is inflated once and added before setAdapter, because older platform versions
		// reject addFooterView after an adapter is set.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		lv_return_address.addFooterView(no_msg_rl);
		adapter = new MyAdapter();
		lv_return_address.setAdapter(adapter);
		//点击返回按钮
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//返回上一个页面
				finish();
			}
		});
		
		//点击新增收货地址按钮
		rlyt_return_address_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到修改/新增收货地址页面
				Intent intent = new Intent(ReturnAddressActivity.this,ReturnAddressModifyActivity.class);
				// The add button sends tag 1 and the edit button sends tag 2, so the modify screen
				// can tell the two cases apart.
				intent.putExtra("tag", 1);
				// Request code 111 is sent, but onActivityResult checks only the result code.
				startActivityForResult(intent,111);
			}
		});
		getData();
	}
	
	private void getData(){
		// A new dialog is created for every load, including each reload after an edit.
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().returnAddress(context, merchant_id,token, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				// The null and isShowing checks make the dismiss harmless if the dialog is already
				// gone.
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(context, data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				if(Clear){
					list.clear();
				}
				// The array sits as a string under data.data. Example: with 3 addresses on the
				// server, a reload with Clear true ends with 3 rows instead of 3 added to the old
				// ones.
				list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), ReturnAddressBean.class));
				// An empty result shows the footer message; otherwise the footer's content is
				// hidden.
				if (list.size()==0) {
					no_RL.setVisibility(View.VISIBLE);
					no_text.setText("抱歉，您还没有退货地址");
				}else {
					no_RL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				// The server's "msg" field becomes the alert text.
				AlertHelper.create1BTAlert(context, data.getString("msg"));
			}
		});
	}
	
	class MyAdapter extends BaseAdapter {
		class ViewHolder{
			private TextView tv_lv_return_address_name;
			private TextView tv_lv_return_address_mobile;
			private TextView tv_lv_return_address_default;
			private TextView tv_lv_return_address_detail;
			private RelativeLayout rlyt_lv_return_address_modify;
			private LinearLayout llyt_lv_return_address_item;
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holer=null;
			// A new row is inflated only when the ListView has no recycled view; otherwise the
			// ViewHolder stored in the tag gives back the child views without a second lookup.
			if(convertView==null){
				holer = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_lv_return_address, null);
				holer.tv_lv_return_address_name = (TextView) convertView.findViewById(R.id.tv_lv_return_address_name);
				holer.tv_lv_return_address_mobile = (TextView) convertView.findViewById(R.id.tv_lv_return_address_mobile);
				holer.tv_lv_return_address_default = (TextView) convertView.findViewById(R.id.tv_lv_return_address_default);
				holer.tv_lv_return_address_detail = (TextView) convertView.findViewById(R.id.tv_lv_return_address_detail);
				holer.rlyt_lv_return_address_modify = (RelativeLayout) convertView.findViewById(R.id.rlyt_lv_return_address_modify);
				holer.llyt_lv_return_address_item = (LinearLayout) convertView.findViewById(R.id.llyt_lv_return_address_item);
				convertView.setTag(holer);
			}else{
				holer=(ViewHolder) convertView.getTag();
			}
			holer.tv_lv_return_address_name.setText(list.get(position).getConsignee());
			holer.tv_lv_return_address_mobile.setText(list.get(position).getMobile());
			holer.tv_lv_return_address_detail.setText(list.get(position).getDetail_address());
			// is_default is a numeric string: "0" hides the default badge and any other integer
			// shows it. A non-numeric value throws NumberFormatException.
			if (Integer.parseInt(list.get(position).getIs_default())==0) {
				holer.tv_lv_return_address_default.setVisibility(View.GONE);
			}else {
				holer.tv_lv_return_address_default.setVisibility(View.VISIBLE);
			}
			//点击选中退货地址
			holer.llyt_lv_return_address_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//返回被点击的退货地址
					Intent intent = getIntent();
					intent.putExtra("address", (Serializable)list.get(position));
					// 222 is also the code that onActivityResult treats as "reload", so the caller
					// and the modify screen share one convention.
					setResult(222, intent);
					finish();
				}
			});
			//点击修改退货地址
			holer.rlyt_lv_return_address_modify.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReturnAddressActivity.this,ReturnAddressModifyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("tag", 2);
					// The bean is passed in the bundle so the modify screen can prefill the
					// existing address.
					bundle.putSerializable("mReturnAddressBean",(Serializable)list.get(position));
					intent.putExtras(bundle);
					startActivityForResult(intent,111);
				}
			});
			return convertView;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than 222, such as backing out, leaves the list unchanged. The request
		// code is not checked.
		if (resultCode ==222) {
			Clear = true;
			getData();
		}
		
	}
}
