/*
 * Shows the current merchant's recharge records as a paged list with pull-to-refresh and
 * load-more. onCreate reads the token and merchant id from the application, and initView wires the
 * header, the list with its footer and the swipe layout, then calls RefreshData. RefreshData
 * resets the paging state and calls loadMore, which sends one page request through MyNet to the
 * shared callback. The callback replaces or extends the list, sets the footer's empty message,
 * advances pageIndex and decides when no data remains, while failures go through finishFailedLoad.
 * The flags isLoading, isRefresh, isClear and noMoreData are shared between the swipe listeners
 * and that callback.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RechargeLogBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class RechargeLogActivity extends Activity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private Context context;
	private LayoutInflater inflater;

	private MyApp myApp;
	private String token;
	private String merchant_id;

	private SwipeRefreshLayout swipe_recharge_log;
	private ListView lv_not_recharge_log;
	private View no_msg_rl;
	private View no_RL;
	private TextView no_text;
	/**
	 * One-based page number sent with each request; it goes up by one after every successful
	 * response.
	 */
	private int pageIndex = 1;
	/**
	 * Page size used only in the end-of-data check in the callback; the request itself carries
	 * only pageIndex.
	 */
	private int pageNumber = 20;
	/**
	 * Total record count, parsed from the response's "msg" field.
	 */
	private int totalResult;
	private String load_str;

	private boolean isLoading;
	/**
	 * Chooses which indicator the callback closes: true for pull-to-refresh, false for load-more.
	 */
	private boolean isRefresh;
	private boolean noMoreData;
	private boolean isClear;//下拉刷新的时候，是否需要清除数据

	private Dialog windowsBar;

	private List<RechargeLogBean> list = new ArrayList<RechargeLogBean>();
	private MyAdatper adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_log);
		context = this;
		inflater = LayoutInflater.from(context);
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {

		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("充值记录");

		View left = findViewById(R.id.left_RL);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		this.swipe_recharge_log = (SwipeRefreshLayout) findViewById(R.id.swipe_recharge_log);
		swipe_recharge_log.setOnRefreshListener(this);
		swipe_recharge_log.setOnLoadListener(this);

		this.lv_not_recharge_log = (ListView) findViewById(R.id.lv_not_recharge_log);
		// Inflated with no parent and added as a footer before setAdapter, the order older
		// ListView versions require.
		this.no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);

		this.no_RL = no_msg_rl.findViewById(R.id.no_RL);
		this.no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

		lv_not_recharge_log.addFooterView(no_msg_rl);
		adapter = new MyAdatper();
		lv_not_recharge_log.setAdapter(adapter);

		this.RefreshData();

	}

	/**
	 * 重新刷新数据，先清除数据在请求
	 */
	public void RefreshData() {
		// isClear makes the next successful response replace the list instead of appending.
		// isLoading is forced false so the refresh is sent even while a request is pending.
		this.totalResult = 0;
		this.pageIndex = 1;
		this.pageNumber = 20;
		this.isClear = true;
		this.isLoading = false;
		this.noMoreData = false;
		this.loadMore();
	}

	/**
	 * 加载数据
	 */
	private void loadMore() {
		// At most one request at a time, and none after the last page. isLoading is cleared when
		// a response or an error arrives.
		if (!this.isLoading && !this.noMoreData) {
			windowsBar = ProgressBarHelper.createWindowsBar(this);
			this.isLoading = true;
			MyNet.Inst().rechargeLog(this, merchant_id, token, pageIndex,
					callback);
		}
	}

	@Override
	public void onRefresh() {
		// The refresh request starts 2000 ms after the pull, and isRefresh tells the callback to
		// close the refresh indicator.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				RechargeLogActivity.this.isRefresh = true;
				RechargeLogActivity.this.RefreshData();

			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// With nothing left to fetch, no request is sent; the load indicator closes after 1000 ms
		// with the "no more" message.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					swipe_recharge_log.setLoading(false, "没有更多");
				}
			}, 1000);

			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();

		} else {
			isRefresh = false;
			loadMore();
		}
	}

	/**
	 * Clearing isLoading lets a later pull retry the same page, because pageIndex and the list are
	 * left unchanged on failure.
	 */
	private void finishFailedLoad() {
		isLoading = false;
		if (isRefresh)
			swipe_recharge_log.setRefreshing(false, "刷新失败");
		else
			swipe_recharge_log.setLoading(false, "加载失败");
	}

	/**
	 * Reads the activity's list directly, so every change to that list must be followed by
	 * notifyDataSetChanged.
	 */
	class MyAdatper extends BaseAdapter {

		public int getCount() {

			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Recycled rows keep their looked-up TextViews in a ViewHolder tag, so findViewById
			// runs only when a row is first inflated.
			ViewHolder viewholder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_lv_recharge_log,
						null);
				viewholder = new ViewHolder();
				viewholder.tv_recharge_log_money = (TextView) convertView
						.findViewById(R.id.tv_recharge_log_money);
				viewholder.tv_recharge_log_order_sn = (TextView) convertView
						.findViewById(R.id.tv_recharge_log_order_sn);
				viewholder.tv_recharge_log_order_date = (TextView) convertView
						.findViewById(R.id.tv_recharge_log_order_date);
				viewholder.tv_recharge_log_remark = (TextView) convertView
						.findViewById(R.id.tv_recharge_log_remark);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.tv_recharge_log_money.setText(list.get(position)
					.getAccount());
			viewholder.tv_recharge_log_order_sn.setText("订单号："
					+ list.get(position).getOrder_sn());
			viewholder.tv_recharge_log_order_date.setText(list.get(position)
					.getOperation_date());
			viewholder.tv_recharge_log_remark.setText(list.get(position).getOpertion_desc());

			return convertView;
		}

		class ViewHolder {
			TextView tv_recharge_log_money;
			TextView tv_recharge_log_order_sn;
			TextView tv_recharge_log_order_date;
			TextView tv_recharge_log_remark;
		}

	}

	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();
			finishFailedLoad();
			AlertHelper.create1BTAlert(RechargeLogActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			System.out.println("Ok");
			System.out.println(data);

			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();
			// The list is cleared only on the first response after RefreshData; load-more
			// responses append.
			if (isClear) {
				list.clear();
			}
			try {
				totalResult = Integer.parseInt(data.getString("msg"));
				list.addAll(JSON.parseArray(data.getString("data"),
						RechargeLogBean.class));
				if (list.size() == 0)
					no_RL.setVisibility(View.VISIBLE);
				else
					no_RL.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();

				if (isRefresh)
					swipe_recharge_log.setRefreshing(false, "刷新成功");
				else
					swipe_recharge_log.setLoading(false, "加载成功");

				isClear = false;

				// Stops paging when the list is empty, when page one already holds the total, or
				// when the list size reaches the total. For example, with total 45 and page size
				// 20, the list grows 20, 40, 45, and at 45 noMoreData is set.
				if (list.size() == 0
						|| pageIndex == 1 && totalResult < pageNumber
						|| pageIndex == 1 && totalResult == pageNumber
						|| list.size() == totalResult) {
					noMoreData = true;
					// The footer shows the empty message only when no records exist; otherwise its
					// text is blank.
					if (adapter.getCount() == 0)
						load_str = "抱歉,暂时没有明细~";
					else
						load_str = "";
					no_text.setText(load_str);
					adapter.notifyDataSetChanged();
				}
				// pageIndex advances after every parsed page, including the last one.
				pageIndex++;
				isLoading = false;

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {

			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();
			finishFailedLoad();

			// The server's error text comes from the response's "msg" field.
			AlertHelper.create1BTAlert(RechargeLogActivity.this,
					data.getString("msg"));
		}

	};
}
