/*
 * Shows a paged list of the merchant's suppliers, with pull-to-refresh and load-more. On creation
 * it reads the token and merchant id from the application object, wires the swipe layout to this
 * activity and requests the first page. Every request goes through sLoadingMore, which is guarded
 * by isLoading and noMoreData. The shared callback scallback appends each returned page to list,
 * clearing it first when a refresh set isClear. It then decides whether more pages remain,
 * advances pageIndex and tells the swipe layout whether a refresh or a load finished. Tapping a
 * row opens the detail screen with its bean, the chat label opens a private chat with the referee,
 * and the header search bar opens the search screen.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactSupplyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{

	private ListView sListView;
	private SharedPreferences sp;
	private String merchant_id, token;
	private MyApp myApp;
	private Dialog windowsBar;
	private PopupWindow supplier_popup;
	private View non_supplier_rl;
	private Boolean isSale = true;
	private List<ContactSupplierBean> list = new ArrayList<ContactSupplierBean>();
	private View non_partner_rl;
	private SupplyAdapter supplyAdapter;
	LayoutInflater inflater;
	Context context;
	private View search_LL;
	private View search_view;
	private View search_left_LL;
	private SwipeRefreshLayout swipe_ly;
	/**
	 * Total count reported by the server in data.total; it is compared with the list size to
	 * decide when paging ends.
	 */
	private int totalResult;
	/**
	 * Page number of the next request; starts at 1, is incremented only after a non-empty
	 * successful response and is reset to 1 by refreshData.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * Set by refreshData so that the next successful response replaces the list instead of
	 * appending to it; cleared again once a page has been added.
	 */
	private Boolean isClear = false;
	private Handler mHandler = new Handler();
	boolean isLoading = false;// 是否正在加载中
	boolean noMoreData = false;// 是否没有更多数据
	/**
	 * Marks that the pending request came from pull-to-refresh, so the callback reports through
	 * setRefreshing rather than setLoading.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactsupply);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// initView assigns sListView, so it must run before the header is added below; it also
		// starts the first page request.
		initView();

		// 搜索栏
		search_view = getLayoutInflater().inflate(R.layout.search_view, null);
		search_LL = search_view.findViewById(R.id.search_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);
		search_left_LL.setVisibility(View.GONE);
		search_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactSupplyActivity.this,
						ContactSupplySerachActivity.class);
				startActivity(intent);
			}
		});
		// ListView wraps the adapter to hold this header, so the positions SupplyAdapter receives
		// still index list directly.
		sListView.addHeaderView(search_view);
		sListView.setFocusable(false);

		supplyAdapter = new SupplyAdapter();
		sListView.setAdapter(supplyAdapter);
	}

	public void initView() {
		TextView top_tittle;
		View left_RL;
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);

		top_tittle.setText("供应商");
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ContactSupplyActivity.this.finish();
			}
		});
		inflater = LayoutInflater.from(this);
		non_supplier_rl = findViewById(R.id.non_supplier_rl);
		sListView = (ListView) findViewById(R.id.id_listview);
		non_partner_rl = findViewById(R.id.non_partner_rl);
		swipe_ly=(SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		sLoadingMore();
	}



	/**
	 * Adapter over the shared list field; the notifyDataSetChanged call in scallback is what makes
	 * appended pages appear.
	 */
	public class SupplyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			ViewHolder holder;
			View view = convertView;
			// Rows are recycled: a row is inflated and its views cached in a ViewHolder tag only
			// when there is no convertView to reuse.
			if (convertView == null) {
				view = inflater.inflate(R.layout.supplylist_item, null);
				holder = new ViewHolder();
				holder.item = (RelativeLayout) view.findViewById(R.id.item);
				holder.supplier_img = (CircleImageView) view
						.findViewById(R.id.supplier_img);
				holder.schat_textview = (TextView) view.findViewById(R.id.schat_textview);
				holder.brandname = (TextView) view.findViewById(R.id.brand);
				holder.tuijianperson = (TextView) view.findViewById(R.id.tuijian);
				holder.level = (TextView) view.findViewById(R.id.level);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			ImageLoader.getInstance().displayImage(list.get(position).getSupplier_logo(), holder.supplier_img);
			holder.brandname.setText(list.get(position).getSupplier_name());
			holder.tuijianperson.setText(list.get(position).getReferee_name());
			holder.level.setText(list.get(position).getAgentlevel());
			// Listeners are attached again on every bind, so a recycled row acts on its current
			// position and not the one it was first built for.
			holder.schat_textview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// A chat opens only when both the referee id and the referee name are
					// non-empty; otherwise the tap does nothing.
					boolean temp=StringUtils.isNotEmpty(list.get(position).getReferee_id());
					if (StringUtils.isNotEmpty(list.get(position).getReferee_name())&temp){
						RongIM.getInstance().startPrivateChat(ContactSupplyActivity.this, list.get(position).getReferee_id(),list.get(position).getReferee_name());
					}
				}
		    });

			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ContactSupplyActivity.this,
							ContactSupplyDetailActivity.class);
					// The whole bean is passed as a Serializable extra, and
					// ContactSupplyDetailActivity reads it back under the same key, supply.
					intent.putExtra("supply", (Serializable) list.get(position));

					startActivity(intent);
				}
			});
			return view;
		}
	}

	class ViewHolder {
		RelativeLayout item;
		CircleImageView supplier_img;
		TextView brandname, tuijianperson, level;
		TextView schat_textview;
	}


	// 网络回调
	ApiCallback scallback = new ApiCallback() {

		// On a network failure the loading flag is released so that a later gesture can retry, and
		// isRefresh picks whether the refresh or the load indicator is closed; pageIndex stays
		// where it was.
		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
				isRefresh = false;
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(ContactSupplyActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {
				// Clearing waits until the new page has arrived, so the old rows stay visible
				// while a refresh is in flight.
				if (isClear) {
					list.clear();
				}

				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				// A total of zero shows the empty view in place of the swipe layout.
				if (totalResult == 0) {
					swipe_ly.setVisibility(View.GONE);
					non_supplier_rl.setVisibility(View.VISIBLE);
				} else {
					non_supplier_rl.setVisibility(View.GONE);
					swipe_ly.setVisibility(View.VISIBLE);
					list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"),
									ContactSupplierBean.class));
					supplyAdapter.notifyDataSetChanged();
					isClear = false;
					// Paging stops when nothing is held, when the first page already covers the
					// total, or when the list size equals the total. Example with pageNumber 20: a
					// total of 45 gives 20, then 40, then 45 rows, and noMoreData is set after the
					// third page, while a total of 20 stops after the first page.
					if (list.size() == 0
							|| (pageIndex == 1 && totalResult < pageNumber)
							|| (pageIndex == 1 && totalResult == pageNumber)
							|| list.size() == totalResult) {
						noMoreData = true;
					}
					if(isRefresh){
						swipe_ly.setRefreshing(false, "刷新成功");
						isRefresh = false;
					}else{
						swipe_ly.setLoading(false, "加载成功");
					}
					// Advanced only after a page is added, so a failed request is retried with the
					// same page number.
					pageIndex++;
					isLoading = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// Same cleanup as onNetError, with the alert text taken from the msg field of the
			// response.
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
				isRefresh = false;
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(ContactSupplyActivity.this,
					data.getString("msg"));
		}
	};

	@Override
	public void onRefresh() {
		// The reload starts two seconds after the pull, and isRefresh is set inside the delayed
		// task just before the request is sent.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh=true;
				refreshData();

			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// Once all pages are loaded no request is sent, and the load indicator closes after one
		// second with a no-more message.
		if (noMoreData){

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
		}else{
			sLoadingMore();
		}

	}

	private void refreshData(){
		// Resets paging to the first page of 20 rows. Clearing isLoading and noMoreData here lets
		// the guard in sLoadingMore pass the request even if one was still pending.
		isClear = true;
		isLoading = false;
		noMoreData = false;
		pageIndex = 1;
		pageNumber = 20;
		sLoadingMore();
	}
	/**
	 * 方法描述：加载更多数据，获取下一页
	 */
	private void sLoadingMore() {
		// Calls are dropped while a request is in flight or after the last page, so repeated load
		// gestures send at most one request at a time.
		if (!isLoading && !noMoreData) {
			windowsBar = null;
			windowsBar = ProgressBarHelper.createWindowsBar(ContactSupplyActivity.this);
			isLoading = true;
			// pageIndex and pageNumber select which slice of suppliers is requested, and scallback
			// handles the response.
			MyNet.Inst().Mysuppliers(this, token, merchant_id, 0, 0, pageIndex, pageNumber, scallback);
		}
	}
}
