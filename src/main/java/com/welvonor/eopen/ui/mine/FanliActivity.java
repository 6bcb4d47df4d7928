/*
 * Shows a paged rebate list for the merchant stored in MyApp, requesting pages through
 * MyNet.Inst().rebateDetail with the same paging flags and end-of-data test as the earnings
 * screen, but a different bean and row layout. init builds the views and starts the first load.
 * onResume then calls loadingMore again, which does nothing while that request is pending or once
 * paging has ended. Pull gestures go through onRefresh/RefreshData and onLoadMore. Each request
 * calls latest.next() and passes callback wrapped by latest.only, and callback updates list, the
 * footer and pageIndex.
 */
package com.welvonor.eopen.ui.mine;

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
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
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

	private ListView fanli_list;
	String merchant_id ;
	String token ;
	private SharedPreferences sp;
	private MyApp myApp;
	private FanliAdapter fanliAdapter;
	private List<FanliBean> list = new ArrayList<FanliBean>();
	private LayoutInflater inflater;
	/**
	 * Next page to request; advanced only by onDataSuccess.
	 */
	int pageIndex = 1;
	/**
	 * Not sent with the request; it is only the first-page size used in the end-of-data test.
	 */
	int pageNumber = 20;
	private SwipeRefreshLayout swipe_ly;

	boolean isLoading = false;
	boolean noMoreData = false;
	FanliBean fanliBean;
	int totalResult ;
	private Dialog windowsBar;
	private boolean isRefresh = false;
	/**
	 * When true, the next successful reply replaces list instead of appending; RefreshData sets
	 * it.
	 */
	private Boolean isClear = false;

	private View no_msg_rl;
	private View no_RL;
	private TextView no_text;
	private String load_str;
	/**
	 * Each request is paired with a latest.next() call and a callback wrapped by latest.only.
	 */
	private final LatestRequest latest = new LatestRequest();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fanli);
		myApp = (MyApp)this.getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		inflater = LayoutInflater.from(this);
		init();
	}
	@Override
	public void onResume() {
		super.onResume();
		loadingMore();
	}

	public void init(){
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

		// 暂无数据提示
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		fanli_list.addFooterView(no_msg_rl);

		fanli_list.setAdapter(fanliAdapter);
		// The progress dialog is created once here, not per request; callbacks dismiss it, so
		// later loads run without a dialog.
		this.windowsBar = ProgressBarHelper.createWindowsBar(this);
		loadingMore();


	}

	public void loadingMore(){
		// The request is skipped while one is pending or after the last page, which also makes the
		// onResume call harmless right after init.
		if(!isLoading && !noMoreData) {
			isLoading = true;
			latest.next();
			MyNet.Inst().rebateDetail(this,merchant_id,token,pageIndex,"3",latest.only(callback));
			
		}
	}
	/**
	 * Resets paging to page 1 and clears isLoading, so a refresh sends its request even if a load
	 * reply is still outstanding.
	 */
	public void RefreshData(){
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loadingMore();
	}
	
	
	@Override
	public void onRefresh() {
		// The reset runs 2000 ms after the gesture; isRefresh is set only then, so the callback
		// reports through the refresh indicator.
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
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
			// With no more data, the dialog is dismissed if still showing and no request is sent;
			// the load indicator stops after 1000 ms.
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			return;
		} else {
			isRefresh = false;
			loadingMore();
		}

	}
	
	/**
	 * Binds each FanliBean in list to an activity_fanli_item row, caching views in a ViewHolder
	 * stored in the row's tag.
	 */
	class FanliAdapter extends BaseAdapter{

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
			
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.activity_fanli_item, null);
				holder = new ViewHolder();
				holder.order_sn= ((TextView) convertView.findViewById(R.id.order_sn));
				holder.time= ((TextView) convertView.findViewById(R.id.time));
				holder.type= ((TextView) convertView.findViewById(R.id.type));
				holder.profit= ((TextView) convertView.findViewById(R.id.profit));
				holder.product_name= ((TextView) convertView.findViewById(R.id.product_name));
				holder.real_name= ((TextView) convertView.findViewById(R.id.real_name));
				convertView.setTag(holder);
			}else{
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
		
		class	ViewHolder{
			TextView order_sn; //订单号
			TextView time; //时间
			TextView profit; //返利金额
			TextView product_name; //商品名字
			TextView type; //状态
			TextView real_name; //真实姓名

		}
	}
	
	
	View.OnClickListener left = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			finish();
			
		}
		
	};
	
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				// The network error text is shown both in the indicator and in the alert dialog.
				swipe_ly.setRefreshing(false, data);
			} else {
				swipe_ly.setLoading(false, data);
			}
			AlertHelper.create1BTAlert(FanliActivity.this,
					data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}

			// Only the first reply after RefreshData clears list; later pages append.
			if(isClear){
                list.clear();
			}
			// The data field is a JSON string parsed separately for total and for the row array.
			totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
			list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), FanliBean.class));
			if (list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			} else {
				no_RL.setVisibility(View.GONE);
			}
			fanliAdapter.notifyDataSetChanged();
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isClear = false;
			// Paging ends when the list is empty, page 1 already holds all totalResult rows, or
			// list.size() reaches totalResult; for example, total 30 gives 20 rows, then 30, which
			// ends it.
			if (list.size() == 0 || ((pageIndex == 1) && (totalResult < pageNumber)) || ((pageIndex == 1) && (totalResult == pageNumber )) || list.size() == totalResult) {

				noMoreData = true;
				if (fanliAdapter.getCount() == 0) {
					load_str = "抱歉,暂时没有明细~";
				} else {
					load_str = "";
				}
				no_text.setText(load_str);
				fanliAdapter.notifyDataSetChanged();
			}
			// Incremented after the end-of-data test, so the test sees the index of the page just
			// received.
			pageIndex ++;
			isLoading = false;
		}
		

		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(FanliActivity.this,
					data.getString("msg"));
		}
	};

	
}
