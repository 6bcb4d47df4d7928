/*
 * Searches product groups by keyword, lists them, and opens a group's goods screen when a row is
 * tapped. A tap on the search button checks the trimmed input. It then calls refreshData, which
 * resets the paging state, and loadMore sends one productGroup request. The shared callback fills
 * the list, toggles the empty footer and decides whether paging is finished. The adapter reads the
 * same list field the callback fills, so each change to it is followed by notifyDataSetChanged.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ProductGroupBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import com.welvonor.eopen.ui.shop.product.ClassifyGoodsActivity;

public class ClassifySearchActivity extends BaseActivity {
	private View search_TV;
	private ListView lv_classifyManager;
	private EditText product_ET;
	private LayoutInflater inflater;
	private MyApp myApp;
	/**
	 * page, per_num and totalResult feed only the end-of-data check in the callback; page is
	 * counted up after each successful response.
	 */
	private int page = 1, per_num = 20,totalResult = 0;
	/**
	 * Set by refreshData so that the next successful response replaces the list instead of
	 * appending to it.
	 */
	private boolean isClear = false;
	/**
	 * isLoading blocks a second request while one is pending; loadMore sets it, and onDataSuccess
	 * and onDataError clear it.
	 */
	private boolean isLoading = false, isRefresh = true;
	private String merchant_id, token, productString, load_str;
	private MyAdapter adapter;
	private Dialog windowsBar;
	private boolean noMoreData = false;
	private View no_msg_rl, no_RL;
	private TextView no_text;
	private List<ProductGroupBean> list = new ArrayList<ProductGroupBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classifysearch);
		myApp =  (MyApp) getApplication();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initView();
	}

	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		search_TV = findViewById(R.id.search_TV);
		product_ET = (EditText) findViewById(R.id.product_ET);
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		search_TV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Whitespace-only input counts as empty after trim, so it shows an alert and sends
				// no request.
				if(StringUtils.isEmpty(product_ET.getText().toString().trim())){
    				AlertHelper.create1BTAlert(ClassifySearchActivity.this, "输入为空");
    			}else{
					productString = product_ET.getText().toString().trim();
					// lv_classifyManager and no_RL are assigned later in initView; they are read
					// only when the button is clicked, by which time initView has assigned them.
					lv_classifyManager.setVisibility(View.VISIBLE);
					// The progress dialog stays up until one of the callback methods dismisses it.
					windowsBar = ProgressBarHelper.createWindowsBar(ClassifySearchActivity.this);
					no_RL.setVisibility(View.GONE);
					refreshData();
    			}
			}
		});
		lv_classifyManager = (ListView) findViewById(R.id.listview);
		no_msg_rl = getLayoutInflater().inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		// The footer holds no_RL and no_text, which show the empty-result and end-of-data message;
		// it is added before setAdapter, as older ListView versions require.
		lv_classifyManager.addFooterView(no_msg_rl);
		adapter = new MyAdapter(ClassifySearchActivity.this);
		lv_classifyManager.setAdapter(adapter);
	}
	
	

	/**
	 * Resets paging to the first page and clears isLoading, so a new search always issues a
	 * request even if an earlier one has not returned.
	 */
	private void refreshData() {
		isClear = true;
		totalResult = 0;
		page = 1;
		per_num = 20;
		isLoading = false;
		noMoreData = false;
		loadMore();
	}

	private void loadMore() {
		// Allows one request at a time, and none once the callback has set noMoreData.
		if(!isLoading && !noMoreData){
			isLoading = true;
			MyNet.Inst().productGroup(this, token, merchant_id, productString, "",callback);
		}
	}
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null) windowsBar.dismiss();
			// Cleared only on the first response after refreshData, so a new keyword replaces the
			// old results.
			if(isClear)
				list.clear();
			// The response field data is itself a JSON string holding total and a data array;
			// parseInt throws NumberFormatException if total is not an integer string.
			totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
			list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), ProductGroupBean.class));
			if(list.size()==0){
				no_RL.setVisibility(View.VISIBLE);
			}else{
				no_RL.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			isClear = false;
			// 判断是否到达底部,跳出分页循环
    		if(list.size() == 0 || (page == 1 && totalResult < per_num)
    				|| (page == 1 && totalResult == per_num) || list.size() == totalResult){
    			// Paging ends when nothing came back, when the first page already holds every
    			// result, or when the list holds as many items as total. With per_num 20, a total
    			// of 15 or 20 on page 1 stops paging at once; a total of 45 stops only once the
    			// list holds 45 items.
    			noMoreData = true;
    			// An empty adapter shows the no-details message in the footer; otherwise the
    			// footer text is blanked.
    			if (adapter.getCount() == 0) {
    				load_str = "抱歉,暂时没有明细~";
    			}else {
    				load_str = "";
    			}
    			no_text.setText(load_str);
    			adapter.notifyDataSetChanged();
    		}
    		// page advances on every successful response, including the last one.
    		page++;
    		isLoading = false;
		}

		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null) windowsBar.dismiss();
			// Clearing isLoading lets the next search request go through; the server's msg field
			// is shown as the alert text.
			isLoading = false;
			AlertHelper.create1BTAlert(ClassifySearchActivity.this, data.getString("msg"));
		}

		@Override
		public void onNetError(String data) {
			if (windowsBar != null) windowsBar.dismiss();
			AlertHelper.create1BTAlert(ClassifySearchActivity.this, data);
		}
	};
	 class MyAdapter extends BaseAdapter {
			Context context;
			public MyAdapter(Context context) {
				this.context = context;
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
			class ViewHolder {
				TextView tv_group_name, tv_goods_num;
				View item;
			}
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.lv_item_classifymanager, null);
					viewHolder = new ViewHolder();

					viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
					viewHolder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
					viewHolder.item = convertView.findViewById(R.id.item);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				// Text and click listener are set on every bind because recycled rows still carry
				// the previous position's values.
				viewHolder.tv_group_name.setText(list.get(position).getGroup_name());
				viewHolder.tv_goods_num.setText(list.get(position).getNum());
				// The listener captures this bind's position, so a tap opens the goods screen for
				// the row shown, passing group id, name and count as extras.
				viewHolder.item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ClassifySearchActivity.this,ClassifyGoodsActivity.class);
						intent.putExtra("group_id", list.get(position).getGroup_id());
						intent.putExtra("group_name", list.get(position).getGroup_name());
						intent.putExtra("group_num", list.get(position).getNum());
						startActivity(intent);
					}
				});
				return convertView;
			}

	}
}
