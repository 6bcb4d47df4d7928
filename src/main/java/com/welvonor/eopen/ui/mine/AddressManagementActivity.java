/*
 * Shows a list of receiving addresses fetched from the server with the token, merchant id and user
 * id read from the application object. Tapping the add row or a list item opens
 * AddressModifyActivity with tag 1 (add) or tag 2 (change, plus that item's bean). When that
 * screen returns RESULT_OK, the list is fetched again. The isClear flag starts false and is reset
 * to false after each such result, so the next successful fetch clears the list before appending;
 * each success then sets it to true. A footer view, inflated once, holds the message shown when no
 * address comes back.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Activity;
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
import com.welvonor.eopen.bean.ReceiveAddressBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.List;

public class AddressManagementActivity extends BaseActivity
		implements View.OnClickListener {
	private LayoutInflater inflater;
	private TextView top_tittle;
	private View left_RL;
	private Context context;

	private Dialog windowsBar;

	private RelativeLayout rlyt_address_management_add;
	private ListView lv_address_management;
	private AddressAdapter adapter;

	/**
	 * Paging values sent with every request; nothing here changes them, so each fetch asks for
	 * page 1 with 20 rows.
	 */
	private int page_num = 1;
	private int page_size = 20;

	/**
	 * Backing data for AddressAdapter; getView reads rows from it by position, so it must change
	 * only before notifyDataSetChanged.
	 */
	private List<ReceiveAddressBean> list = new ArrayList<ReceiveAddressBean>();
	private MyApp myApp;
	private String merchant_id;

	private View no_RL;

	protected String load_str;

	private View no_msg_rl;

	private TextView no_text;

	// 全局变量，判断循环写list还是清空再写进去
	private boolean isClear;

	// 页面判断
	private final int ADDRESS_ADD = 1;
	private final int ADDRESS_CHANGE = 2;

	private String token;
	private String owner_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_management);
		context = this;
		inflater = LayoutInflater.from(context);
		myApp = ((MyApp) getApplicationContext());

		// Read once at creation; later fetches, including refreshes after an edit, reuse these
		// stored values.
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getUser_id();
		// 初始化组件
		initView();
	}

	/** 初始化地址列表组件 **/
	private void initView() {
		left_RL = findViewById(R.id.left_RL);

		top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("管理收货地址");

		rlyt_address_management_add = (RelativeLayout) findViewById(
				R.id.rlyt_address_management_add);
		lv_address_management = (ListView) findViewById(
				R.id.lv_address_management);

		adapter = new AddressAdapter();

		lv_address_management.setAdapter(adapter);

		// The dialog is created here but nothing in this class shows it, so each callback checks
		// isShowing before dismissing.
		windowsBar = ProgressBarHelper.createWindowsBar(this);

		// The footer is inflated without a parent and added before any data arrives; only its
		// inner no_RL is toggled between VISIBLE and GONE.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = ((TextView) no_msg_rl.findViewById(R.id.no_text));
		lv_address_management.addFooterView(no_msg_rl);

		setListener();

		// The first fetch runs with isClear still false, so the list is cleared before the first
		// page is added.
		getData();

	}

	/** 给组件设置监听器 **/
	private void setListener() {
		left_RL.setOnClickListener(this);
		rlyt_address_management_add.setOnClickListener(this);
	}

	private void getData() {
		MyNet.Inst().getAddress(context, token, merchant_id, owner_id,
				page_num, page_size, new ApiCallback() {

					@Override
					public void onNetError(String errorMsg) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(context, errorMsg);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// isClear is false on the first load and after a returned edit, so the
						// fresh page replaces the old entries instead of being appended to them.
						if (!isClear) {
							list.clear();
						}
						// The "data" field holds JSON text that is parsed a second time; its
						// "address" member is read as an array of ReceiveAddressBean.
						list.addAll(JSON
								.parseArray(JSON.parseObject(
										data.getString("data"))
										.getString("address"),
										ReceiveAddressBean.class));

						if (list.size() == 0) {
							no_RL.setVisibility(View.VISIBLE);
						} else {
							no_RL.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();
						isClear = true;

						// getCount returns list.size(), so inside this branch it is 0 and load_str
						// is set to the no-address message.
						if (list.size() == 0) {
							if (adapter.getCount() == 0) {
								load_str = "抱歉,暂时没有收货地址";
							} else {
								load_str = "";
							}
							no_text.setText(load_str);
							adapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// The server's "msg" field is shown in a one-button alert.
						AlertHelper.create1BTAlert(context,
								data.getString("msg"));
					}

				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlyt_address_management_add:
			Intent intent = new Intent(AddressManagementActivity.this,
					AddressModifyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("tag", ADDRESS_ADD);
			intent.putExtras(bundle);
			// Request code 1 marks an add; onActivityResult ignores the request code, so adds and
			// changes both lead to a refresh.
			startActivityForResult(intent, 1);
			break;
		case R.id.left_RL:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK refreshes; a cancelled or backed-out edit leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			// Reset so the coming fetch replaces the list rather than adding duplicates after the
			// current entries.
			isClear = false;
			getData();
		}

	}

	class AddressAdapter extends BaseAdapter {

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
			// The position doubles as the id, so ids are not stable across refreshes.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Row views are recycled: a new row is inflated and its views cached in a ViewHolder
			// tag, and a reused row reads them back from that tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.lv_item_address_management, null);
				mViewHolder = new ViewHolder();

				mViewHolder.tv_consignee_address_management = (TextView) convertView
						.findViewById(R.id.tv_consignee_address_management);
				mViewHolder.tv_mobile_address_management = (TextView) convertView
						.findViewById(R.id.tv_mobile_address_management);
				mViewHolder.tv_default_address_management = (TextView) convertView
						.findViewById(R.id.tv_default_address_management);
				mViewHolder.tv_detail_address_management = (TextView) convertView
						.findViewById(R.id.tv_detail_address_management);
				mViewHolder.llyt_item_address = (LinearLayout) convertView
						.findViewById(R.id.llyt_item_address);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.tv_consignee_address_management
					.setText(list.get(position).getConsignee());
			mViewHolder.tv_mobile_address_management
					.setText(list.get(position).getMobile());
			mViewHolder.tv_detail_address_management
					.setText(list.get(position).getDetail_address());
			// is_default is a numeric string; 1 shows the default label and any other number hides
			// it, while non-numeric text throws NumberFormatException.
			if (Integer.parseInt(list.get(position).getIs_default()) == 1) {
				mViewHolder.tv_default_address_management
						.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.tv_default_address_management
						.setVisibility(View.GONE);
			}
			// A fresh listener is set on every bind and captures the current position, so a
			// recycled row opens the entry it now displays.
			mViewHolder.llyt_item_address.setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(context,
									AddressModifyActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("tag", ADDRESS_CHANGE);
							// The bean travels in the Bundle as a Serializable, and request code 2
							// marks a change.
							bundle.putSerializable("AddressDetail",
									list.get(position));
							intent.putExtras(bundle);
							startActivityForResult(intent, 2);
						}
					});
			return convertView;
		}

		/**
		 * Caches the row's child views so that binding a recycled row skips findViewById.
		 */
		class ViewHolder {
			TextView tv_consignee_address_management;
			TextView tv_mobile_address_management;
			TextView tv_default_address_management;
			TextView tv_detail_address_management;
			LinearLayout llyt_item_address;
		}

	}
}
