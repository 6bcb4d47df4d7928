/*
 * Lists the merchants for the current merchant id in a ListView, twenty per page, and opens a
 * tapped one in FlagShopWebViewActivity. Pages are requested by loadingMore through
 * MyNet.newMerchants. The shared ApiCallback appends the returned merchants to list, advances
 * pageIndex and decides from the total whether more remain. Pull-to-refresh resets the paging
 * state and sets isClear, so the next successful response replaces the list instead of extending
 * it, while load-more continues from the current page. isLoading, noMoreData and isRefresh are
 * shared between these paths and the callback, which uses isRefresh to pick which swipe indicator
 * to stop.
 */
package com.welvonor.eopen.ui.shop.store;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import com.welvonor.eopen.bean.ExclusiveShopBean;
import com.welvonor.eopen.bean.FanliBean;
import com.welvonor.eopen.bean.ShopTextBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 专卖店管理Activity
 * 
 * 
 */
public class ShopManageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	private CircleImageView my_pic;
	private TextView brand;
	private TextView des;
	private View no_RL;
	private RelativeLayout my_item;
	private LinearLayout my_two;
	private View no_msg_rl;
	private TextView no_text;
	private LayoutInflater inflater;
	private MyApp myApp;
	private SharedPreferences sp;
	private View left_RL;
	private Dialog dialog;
	private Handler mHandler;
	String token, merchant_id;
	/**
	 * Merchant count reported by the server in data.total; compared with the list size to detect
	 * the last page.
	 */
	int totalResult;

	/**
	 * Rows shown by the adapter; each successful response adds to it, clearing it first when
	 * isClear is set.
	 */
	private List<ExclusiveShopBean> list = new ArrayList<ExclusiveShopBean>();

	private ListView flagship_list;
	private FalgShipAdapter falgShipAdapter;
	/**
	 * Set by refreshData so that the next successful response empties list before adding.
	 */
	private Boolean isClear = false;
	/**
	 * 1-based page requested next; incremented after each parsed response.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * isLoading blocks a second request while one is in flight; noMoreData stops further requests
	 * once the last page has been seen.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;

	View non_shipflag_rl;
	private SwipeRefreshLayout swipe_ly;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	/**
	 * True for pull-to-refresh and false for load-more; chooses which indicator the callback
	 * stops.
	 */
	private boolean isRefresh = false;
	String flag_merchant_id;
	FanliBean fanliBean;
	private SharedPreferences preferences;
	private String load_str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopmanage);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		intiView();
	}

	private void intiView() {
		left_RL = findViewById(R.id.left_RL);

		((TextView) findViewById(R.id.top_tittle)).setText("专卖店");

		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		flagship_list = (ListView) findViewById(R.id.flagship_list);
		non_shipflag_rl = findViewById(R.id.non_shipflag_rl);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);

		// 刷新监听
		swipe_ly.setOnRefreshListener(this);

		// 加载监听
		swipe_ly.setOnLoadListener(this);

		falgShipAdapter = new FalgShipAdapter();
		flagship_list.setAdapter(falgShipAdapter);

		// The first page is fetched as soon as the views exist.
		loadingMore();

	}

	/**
	 * Each request calls latest.next() before sending and passes its callback through latest.only.
	 */
	private final LatestRequest latest = new LatestRequest();

	/**
	 * Requests page pageIndex of pageNumber items, unless a request is already running or the last
	 * page was reached; in those cases nothing is sent. The progress dialog is created once and
	 * reused.
	 */
	private void loadingMore() {
		if (dialog == null) {
			dialog = ProgressBarHelper.createWindowsBar(this);
		}

		if (!isLoading && !noMoreData) {
			isLoading = true;
			latest.next();
			MyNet.Inst().newMerchants(ShopManageActivity.this, token, merchant_id, pageIndex, pageNumber, latest.only(callback));
		}
	}

	/**
	 * Shared by all page requests; each path dismisses the dialog, clears isLoading and stops the
	 * active swipe indicator.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject response) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

			// Both total and merchants are read from the data object. Any parse failure falls into
			// the catch, which reports failure and leaves pageIndex unchanged, so the same page is
			// asked for again.
			try {
				if (isClear) {
					list.clear();
				}
				totalResult = Integer.parseInt(JSON.parseObject(response.getString("data")).getString("total"));

				list.addAll(JSON.parseArray(JSON.parseObject(response.getString("data")).getString("merchants"), ExclusiveShopBean.class));
				
				falgShipAdapter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}

				isClear = false;
				
				if (list.size() == 0) {
					non_shipflag_rl.setVisibility(View.VISIBLE);
					flagship_list.setVisibility(View.GONE);
				 }else{
					flagship_list.setVisibility(View.VISIBLE);
					non_shipflag_rl.setVisibility(View.GONE);
				 }

				// Last-page check: an empty list, a first page whose total is at most one page, or
				// a list that already holds total items. With total 45, pages 1 and 2 give 40
				// rows, page 3 brings it to 45 and sets noMoreData; with total 15 it stops after
				// page 1.
				if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
					noMoreData = true;

					if (falgShipAdapter.getCount() == 0) {
						load_str = "抱歉,没有专卖店~";
					} else {
						load_str = "";

					}
					falgShipAdapter.notifyDataSetChanged();
				}

				// Advanced after every parsed response, including the last one, since noMoreData
				// then blocks further requests.
				pageIndex++;
				isLoading = false;
			} catch (Exception e) {
				isLoading = false;
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新失败");
				} else {
					swipe_ly.setLoading(false, "加载失败");
				}
			}

		}

		@Override
		public void onDataError(JSONObject response) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			// The server's msg field is shown as the alert text.
			AlertHelper.create1BTAlert(ShopManageActivity.this, response.getString("msg"));
		}

		@Override
		public void onNetError(String errMsg) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(ShopManageActivity.this, errMsg);
		}
	};

	/**
	 * 刷新方法
	 */
	private void refreshData() {
		// Resets paging to page 1 of 20 and clears both guards so loadingMore sends a request. The
		// list itself is cleared only when the response arrives, through isClear, so the old rows
		// stay visible in the meantime.
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;

		loadingMore();
	}

	/**
	 * The refresh starts 2000 ms after the pull; isRefresh is set inside the delayed task, so the
	 * callback stops the refresh indicator rather than the loading one.
	 */
	@Override
	public void onRefresh() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// With no more pages, no request is made and the loading indicator is stopped after 1000
		// ms with 没有更多.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);

			if (dialog != null && dialog.isShowing())
				dialog.dismiss();

		} else {
			isRefresh = false;
			loadingMore();
		}
	}

	/**
	 * Adapter over list; each row shows logo, shop name, referrer and supplier, and opens the shop
	 * page on tap.
	 */
	class FalgShipAdapter extends BaseAdapter {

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

			// Rows are recycled through ViewHolder, so each field set below is written on every
			// bind to overwrite values left by the previous row.
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_shopmanage_item, null);

				vh = new ViewHolder();

				vh.brand = (TextView) convertView.findViewById(R.id.brand);
				vh.des_text = (TextView) convertView.findViewById(R.id.des_text);
				vh.item = (RelativeLayout) convertView.findViewById(R.id.item);
				vh.qcb = (CircleImageView) convertView.findViewById(R.id.qcb);
				vh.suppier_LL = (LinearLayout) convertView.findViewById(R.id.suppier_LL);
				vh.suppier_name = (TextView) convertView.findViewById(R.id.suppier_name);

				vh.qcb = (CircleImageView) convertView.findViewById(R.id.qcb);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if (StringUtils.isNotEmpty(list.get(position).getShop_logo())) {
				ImageLoader.getInstance().displayImage(list.get(position).getShop_logo(), vh.qcb);
			} else {
				// With no logo, any pending load for this recycled view is cancelled, so an
				// earlier row's image cannot land on it after the placeholder is set.
				ImageLoader.getInstance().cancelDisplayTask(vh.qcb);
				vh.qcb.setImageDrawable(null);
				vh.qcb.setBackgroundResource(R.drawable.kehu_photo);
			}

			if (StringUtils.isNotEmpty(list.get(position).getShop_name())) {
				vh.brand.setText(list.get(position).getShop_name());
			} else {
				vh.brand.setText("");
			}

			vh.des_text.setText("推荐人: " + list.get(position).getParent_name());

			vh.suppier_name.setText("供应商: " + list.get(position).getMerchant_name());

			// The listener is replaced on each bind so it captures this row's position; rows
			// without a url ignore taps. The shop's url, merchant name, description and logo go
			// across as a serializable ShopTextBean under "shop", which FlagShopWebViewActivity
			// reads in preference to a plain url.
			vh.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (StringUtils.isNotEmpty(list.get(position).getUrl())) {
						Intent intent = new Intent(ShopManageActivity.this, FlagShopWebViewActivity.class);

						ShopTextBean shopTextBean = new ShopTextBean();
						shopTextBean.setShop_url(list.get(position).getUrl());
						shopTextBean.setMerchant_name(list.get(position).getMerchant_name());
						shopTextBean.setShop_desc(list.get(position).getShop_desc());
						shopTextBean.setShop_logo(list.get(position).getShop_logo());
						intent.putExtra("shop", shopTextBean);

						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		/**
		 * Cached child views of a row, filled once when the row is inflated.
		 */
		class ViewHolder {
			CircleImageView qcb;
			LinearLayout title_LL, activate_LL, suppier_LL;
			TextView title_text;
			TextView brand;
			TextView des_text;
			RelativeLayout item;
			TextView activate_text, suppier_name;
			TextView meng_text;
		}

	}
}
