/*
 * Shows a paged list of rebate entries, titled as not yet credited, with pull-to-refresh and
 * load-more from a custom SwipeRefreshLayout. loadingMore requests the current pageIndex from
 * rebateDetail behind an isLoading/noMoreData guard. RefreshData resets paging and always sends a
 * request for page one, and both methods wrap the shared callback with latest.only. The callback
 * appends or replaces list items, closes the matching swipe indicator according to isRefresh, and
 * decides when paging stops. FanliAdapter renders rows straight from the same list.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FanliBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ComingMoneyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener{
	private ListView fanli_list;
	private LayoutInflater inflater;
	private MyApp myApp;
	private SharedPreferences sp;
	private FanliAdapter fanliAdapter;
	private List<FanliBean> list = new ArrayList<FanliBean>();
	FanliBean fanliBean;
	String merchant_id, token;
	int totalResult;
	private Boolean isClear = false;
	/**
	 * pageIndex is sent with each request and counted up after each success; pageNumber is used
	 * only in the end-of-data check.
	 */
	int pageIndex = 1, pageNumber = 20;
	boolean isLoading = false;
	boolean noMoreData = false;
	private View no_msg_rl, no_RL;
	private TextView no_text;
	private String load_str;
	private Dialog windowsBar;
	private SwipeRefreshLayout swipe_ly;
	private int visibleLastIndex = 0, visibleItemCount; // 最后的可视项索引
	/**
	 * Chooses which indicator the callback closes: true after a pull-to-refresh, false after a
	 * load-more.
	 */
	private boolean isRefresh = false;
	private final LatestRequest latest = new LatestRequest();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanli);
		
		myApp = (MyApp) getApplicationContext();// 全局变量
		sp = myApp.getMustElement();// 取本地数据必要信息
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		inflater = LayoutInflater.from(this);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void init() {
		View left_RL = findViewById(R.id.left_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("未到账明细");
		left_RL.setOnClickListener(left);
		fanli_list = (ListView) findViewById(R.id.fanli_list);
		inflater = LayoutInflater.from(this);
		// This first call sets isLoading, so the second call at the end of init issues no request
		// unless isLoading has been cleared in between.
		loadingMore();
		fanliAdapter = new  FanliAdapter();
		
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		// The footer carries the empty and end-of-data message; it is added before setAdapter, as
		// older ListView versions require.
		fanli_list.addFooterView(no_msg_rl);
		fanli_list.setAdapter(fanliAdapter);
		// Created after the first request is sent; the callback dismisses it only if it is
		// showing.
		windowsBar = ProgressBarHelper.createWindowsBar(ComingMoneyActivity.this);
		loadingMore();
	}
	
	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			finish();
		}
	};

	public void loadingMore() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().rebateDetail(this, merchant_id, token, pageIndex, "0", latest.only(callback));
		}
	}
	/**
	 * Bypasses the guard in loadingMore by setting isLoading directly, so a refresh always sends a
	 * page-one request, even while a load-more is pending. latest.next() is called before the
	 * callback is wrapped with latest.only.
	 */
	public void RefreshData() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = true;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		latest.next();
		MyNet.Inst().rebateDetail(this, merchant_id, token, pageIndex, "0", latest.only(callback));
	}
	ApiCallback callback = new ApiCallback() {
		
		@Override
		public void onNetError(String data) {
			if(windowsBar!=null && windowsBar.isShowing())
	    		windowsBar.dismiss();
			isLoading = false;
			// The failure text goes to whichever indicator the last gesture opened.
			if(isRefresh)
				swipe_ly.setRefreshing(false, "刷新失败");
			else
				swipe_ly.setLoading(false, "加载失败");
			AlertHelper.create1BTAlert(ComingMoneyActivity.this, data);
		}
		
		@Override
		public void onDataSuccess(JSONObject data) {
			if(windowsBar!=null && windowsBar.isShowing())
	    		windowsBar.dismiss();
			// Set by RefreshData, so a refresh replaces the list rather than appending to it.
			if(isClear)
				list.clear();
			try {
				// The data field is a JSON string containing total and a data array. If total is
				// not an integer, the catch only logs the error, and the steps below it do not
				// run, such as advancing pageIndex and clearing isLoading.
				totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
				list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), FanliBean.class));
				if(list.size() == 0)
					no_RL.setVisibility(View.VISIBLE);
				else
					no_RL.setVisibility(View.GONE);
				fanliAdapter.notifyDataSetChanged();
				if(isRefresh)
					swipe_ly.setRefreshing(false, "刷新成功");
				else
					swipe_ly.setLoading(false, "加载成功");
				isClear = false;
				// 判断是否到达底部,跳出分页循环
				if(list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult){
					// Paging ends when nothing came back, when page one already holds every
					// result, or when the list size equals total. With pageNumber 20, a total of
					// 20 on page one stops paging at once; a total of 50 stops after the third
					// page brings the list to 50.
					noMoreData = true;
					if (fanliAdapter.getCount() == 0) {
						load_str = "抱歉,暂时没有明细~";
					}else {
						load_str = "";
					}
					no_text.setText(load_str);
					fanliAdapter.notifyDataSetChanged();
				}
				// pageIndex advances even on the last page; noMoreData then keeps loadingMore from
				// sending it.
				pageIndex++;
				isLoading = false;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onDataError(JSONObject data) {
			if(windowsBar!=null && windowsBar.isShowing())
	    		windowsBar.dismiss();
			isLoading = false;
			AlertHelper.create1BTAlert(ComingMoneyActivity.this, data.getString("msg"));
		}
	};
	@Override
	public void onRefresh() {
		// The refresh request starts two seconds after the gesture; isRefresh is set inside the
		// delayed task so that the callback closes the refresh indicator.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				RefreshData();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {
		// With nothing left to load, no request is sent, and the load indicator is closed after
		// one second with a no-more message.
		if(noMoreData){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
			if(windowsBar!=null && windowsBar.isShowing())
				windowsBar.dismiss();
		}else{
			// isRefresh is cleared before the request so that the callback closes the load
			// indicator, not the refresh one.
			isRefresh = false;
			loadingMore();
		}
		
	}
	
	class FanliAdapter extends BaseAdapter {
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
			TextView time, order_sn, type, profit, product_name, real_name;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Uses the inflater field set in onCreate and init.
				convertView = inflater.inflate(R.layout.activity_fanli_item,
						null);

				holder = new ViewHolder();
				holder.order_sn = (TextView) convertView.findViewById(R.id.order_sn);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.profit = (TextView) convertView
						.findViewById(R.id.profit);
				holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
				holder.real_name = (TextView) convertView.findViewById(R.id.real_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Order number, product name and recipient get fixed Chinese labels; time, status and
			// profit are shown as returned.
			holder.order_sn.setText("订单号："
					+ list.get(position)
							.getOrder_sn());
			holder.time.setText(list.get(position)
					.getCreate_date());
			holder.type.setText(list.get(position)
					.getStatus());
			holder.profit.setText(list.get(position)
					.getProfit());
			holder.product_name.setText("商品名称:" + list.get(position)
					.getProduct_name());
			holder.real_name.setText("收件人："
					+ list.get(position)
							.getReal_name());
			return convertView;
		}

	}
}
