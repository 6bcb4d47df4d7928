/*
 * Shows the current user's receiving addresses in a list and opens AddressModifyActivity to add or
 * edit one. onCreate reads the token, merchant id and user id from MyApp, then initView sets up
 * the views and calls getData. getData fetches one page through MyNet and refills list, which
 * AddressAdapter renders. Both the add button and a tapped row start the editor for a result. A
 * RESULT_OK return resets isClear and calls getData again, so the list is rebuilt from fresh
 * server data.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ReceiveAddressBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddressManagementActivity extends BaseActivity implements
		View.OnClickListener {
	private MyApp myApp;
	private View left_RL;
	private TextView top_tittle;
	private RelativeLayout rlyt_address_management_add;
	private ListView lv_address_management;
	private LayoutInflater inflater;
	private AddressAdapter adapter;
	private Context context;
	private View no_msg_rl, no_RL;
	private TextView no_text;
	protected String load_str;
	/**
	 * page_num and page_size go with every request. Nothing here changes them, so each load asks
	 * for page 1 with 20 addresses.
	 */
	private int page_num = 1;
	private int page_size = 20;
	/**
	 * When false, the next successful load clears list before adding to it. It starts false and
	 * becomes true after each success, and onActivityResult sets it back to false, so a reload
	 * replaces the rows instead of appending to them.
	 */
	private boolean isClear;
	private List<ReceiveAddressBean> list = new ArrayList<ReceiveAddressBean>();
	/**
	 * Request codes for startActivityForResult. onActivityResult does not look at them, so add and
	 * edit results are handled the same way.
	 */
	final private int ADDRESS_ADD = 1;
	final private int ADDRESS_CHANGE = 2;

	private String token, merchant_id, owner_id;

	private Dialog windowsBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_management);
		context = this;
		inflater = LayoutInflater.from(context);
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getUser_id();
		initView();
	}

	private void initView() {
		left_RL = findViewById(R.id.left_RL);
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("管理收货地址");
		rlyt_address_management_add = (RelativeLayout) findViewById(R.id.rlyt_address_management_add);
		lv_address_management = (ListView) findViewById(R.id.lv_address_management);
		adapter = new AddressAdapter();
		lv_address_management.setAdapter(adapter);

		// Each network callback dismisses this dialog if it is showing when the request ends.
		windowsBar = ProgressBarHelper.createWindowsBar(this);

		// The empty-state view is added as a footer, so it stays below the rows inside the
		// ListView. Its inner no_RL is shown or hidden rather than the footer being removed.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		lv_address_management.addFooterView(no_msg_rl);
		setListener();
		getData();
	}

	private void setListener() {
		left_RL.setOnClickListener(this);
		rlyt_address_management_add.setOnClickListener(this);
	}

	/**
	 * The response's data field holds a JSON string whose address field is itself a JSON array
	 * string. Both levels are parsed with fastjson into ReceiveAddressBean objects. Network and
	 * server errors dismiss the dialog and show the message in a one-button alert.
	 */
	private void getData() {
		MyNet.Inst().getAddress(context, token, merchant_id, owner_id,
				page_num, page_size, new ApiCallback() {

					@Override
					public void onNetError(String data) {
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

						// The list is cleared on the first load and after the editor returns
						// RESULT_OK (see isClear).
						if (!isClear) {
							list.clear();
						}

						list.addAll(JSON.parseArray(
								JSON.parseObject(data.getString("data"))
										.getString("address"),
								ReceiveAddressBean.class));

						// no_RL is visible only when the list is still empty after the new rows
						// are added.
						if (list.size() == 0) {
							no_RL.setVisibility(View.VISIBLE);
						} else {
							no_RL.setVisibility(View.GONE);
						}
						adapter.notifyDataSetChanged();

						isClear = true;

						// When the result is empty, the footer text gets the no-address message
						// and the adapter is refreshed again.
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

						AlertHelper.create1BTAlert(context,
								data.getString("msg"));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_RL:
			finish();
			break;
		case R.id.rlyt_address_management_add:
			// tag 1 opens the editor in add mode with empty fields and no delete action.
			Intent intent = new Intent(this, AddressModifyActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("tag", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, ADDRESS_ADD);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the result code is checked. The editor sets RESULT_OK only after a save or delete
		// succeeds, while backing out returns RESULT_CANCELED, so the list reloads only after a
		// change.
		if (resultCode == RESULT_OK) {
			isClear = false;
			getData();
		}

	}

	/**
	 * Reads straight from list. The item id is the position, so ids change whenever the list is
	 * reloaded.
	 */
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The ViewHolder stored as the row's tag caches the findViewById lookups, so recycled
			// rows skip them.
			ViewHolder mViewHolder;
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

			mViewHolder.tv_consignee_address_management.setText(list
					.get(position).getConsignee());
			mViewHolder.tv_mobile_address_management.setText(list.get(position)
					.getMobile());
			mViewHolder.tv_detail_address_management.setText(list.get(position)
					.getDetail_address());

			// is_default arrives as a string. A value of 1 shows the default badge and any other
			// number hides it. A non-numeric value makes parseInt throw NumberFormatException.
			if (Integer.parseInt(list.get(position).getIs_default()) == 1) {
				mViewHolder.tv_default_address_management
						.setVisibility(View.VISIBLE);
			} else {
				mViewHolder.tv_default_address_management
						.setVisibility(View.GONE);
			}

			// The click listener is set again on every bind, so a recycled row opens the address
			// now at its position. tag 2 plus the serialized bean opens the editor in edit mode
			// with the fields filled in.
			mViewHolder.llyt_item_address
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(context,
									AddressModifyActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("tag", 2);
							bundle.putSerializable("AddressDetail",
									(Serializable) list.get(position));
							intent.putExtras(bundle);
							startActivityForResult(intent, ADDRESS_CHANGE);

						}
					});

			return convertView;

		}

		class ViewHolder {
			TextView tv_consignee_address_management;
			TextView tv_mobile_address_management;
			TextView tv_default_address_management;
			TextView tv_detail_address_management;
			LinearLayout llyt_item_address;

		}

	}

}
