/*
 * Shows a paged list of rebate records with pull-to-refresh and load-more. loadingMore is the
 * single entry for requests: it is skipped while a page is loading or once the end is reached, and
 * otherwise asks for page pageIndex through MyNet.rebateDetail. The shared callback appends the
 * page, or replaces the list after a refresh, decides whether more pages remain, and advances
 * pageIndex. onRefresh resets the paging state after a delay, and onLoadMore either asks for the
 * next page or reports that nothing is left. isLoading, noMoreData, isClear and isRefresh are the
 * shared state that ties these together.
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

public class FanliActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	private LayoutInflater inflater;
	private ListView fanli_list;
	private FanliAdapter fanliAdapter;
	private String load_str;
	private MyApp myApp;
	String token;
	String merchant_id;
	private SharedPreferences sp;
	private Dialog windowsBar;
	private List<FanliBean> list = new ArrayList<FanliBean>();
	/**
	 * Set by RefreshData so that the next successful response replaces the list instead of
	 * appending to it; cleared after every success.
	 */
	private Boolean isClear = false;
	FanliBean fanliBean;
	private SwipeRefreshLayout swipe_ly;
	/**
	 * Taken from the server's "total" and compared with the list size to detect the last page.
	 */
	int totalResult;
	/**
	 * Next page to request; starts at 1 and goes up by one after each successful response.
	 */
	int pageIndex = 1;
	/**
	 * Page size used only in the end-of-data check.
	 */
	int pageNumber = 20;
	/**
	 * Blocks overlapping requests; every callback path sets it back to false.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	/**
	 * Tells the callback which swipe indicator to stop: true after onRefresh, false after
	 * onLoadMore.
	 */
	private boolean isRefresh = false;
	private View no_RL;
	private TextView no_text;
	private View no_msg_rl;
	private final LatestRequest latest = new LatestRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanli);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		inflater = LayoutInflater.from(this);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first start, init has already set isLoading, so this call does nothing; later resumes
		// fetch the next page if one remains.
		loadingMore();
	}

	View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FanliActivity.this.finish();
		}
	};

	public void init() {
		fanli_list = (ListView) findViewById(R.id.fanli_list);
		inflater = LayoutInflater.from(this);
		View left_RL = findViewById(R.id.left_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("返利明细");
		left_RL.setOnClickListener(left);
		fanliAdapter = new FanliAdapter();
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		// A footer view whose no_RL part is shown only when the list is empty and whose no_text
		// shows the end-of-data message.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		fanli_list.addFooterView(no_msg_rl);
		fanli_list.setAdapter(fanliAdapter);

		windowsBar = ProgressBarHelper.createWindowsBar(this);
		loadingMore();
	}

	public void loadingMore() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// latest.next() is called before each request, and the callback is passed in wrapped
			// by latest.only.
			latest.next();
			MyNet.Inst().rebateDetail(this, merchant_id, token, pageIndex,"3", latest.only(callback));
		}

	}

	/**
	 * Clears isLoading as well, so a refresh still sends a request even while another page is
	 * loading.
	 */
	public void RefreshData() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loadingMore();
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_fanli_item,
						null);
				holder = new ViewHolder();
				holder.order_sn = (TextView) convertView
						.findViewById(R.id.order_sn);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.profit = (TextView) convertView
						.findViewById(R.id.profit);
				holder.product_name = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.real_name = (TextView) convertView
						.findViewById(R.id.real_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.order_sn.setText("订单号："+list.get(position).getOrder_sn());
			holder.time.setText(list.get(position).getCreate_date());
			holder.type.setText(list.get(position).getStatus());
			holder.profit.setText(list.get(position).getProfit());
			holder.product_name.setText("商品名称："+list.get(position).getProduct_name());
			holder.real_name.setText("真实姓名："+list.get(position).getReal_name());
			return convertView;
		}

		class ViewHolder {
			TextView order_sn;
			TextView time;
			TextView type;
			TextView profit;
			TextView product_name;
			TextView real_name;
		}
	}

	/**
	 * Every path dismisses the progress dialog if it is showing and clears isLoading, so
	 * loadingMore can run again.
	 */
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, data);
			} else {
				swipe_ly.setLoading(false, data);
			}
			AlertHelper.create1BTAlert(FanliActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isClear) {
				list.clear();
			}
			// The response nests an object inside "data": its "total" is the full record count and
			// its own "data" array holds this page's FanliBean records.
			totalResult = Integer.parseInt(JSON.parseObject(
					data.getString("data")).getString("total"));
			list.addAll(JSON.parseArray(JSON.parseObject(
					data.getString("data")).getString("data"), FanliBean.class));
			if(list.size()==0){
				no_RL.setVisibility(View.VISIBLE);
			}else{
				no_RL.setVisibility(View.GONE);
			}
			fanliAdapter.notifyDataSetChanged();
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isClear = false;
			// Example with 45 records and page size 20: the list grows to 20, then 40, then 45,
			// and 45 equals the total, so loading stops. On page 1, a total of 20 or fewer also
			// stops it.
			if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| list.size() == totalResult) {
				noMoreData = true;
				// An empty list gets the "no records" message; otherwise the footer text is blank.
				if (fanliAdapter.getCount() == 0) {
					load_str = "抱歉,暂时没有明细~";
				} else {
					load_str = "";
				}
				no_text.setText(load_str);
				fanliAdapter.notifyDataSetChanged();
			}
			// pageIndex still goes up when the end is reached, but noMoreData keeps any further
			// request from using it.
			pageIndex++;
			isLoading = false;
		}

		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			AlertHelper.create1BTAlert(FanliActivity.this,
					data.getString("msg"));
		}
	};

	@Override
	public void onRefresh() {
		// The reset and the request happen 2000 ms after the pull, and isRefresh is set inside the
		// delayed task.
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
		// At the end of the data no request is sent; the load indicator stops after 1000 ms with a
		// "no more" message.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
		} else {
			isRefresh = false;
			loadingMore();
		}
	}
}
