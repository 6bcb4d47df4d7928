/*
 * Shows the user's favourite products in a paged grid, with pull-to-refresh and pull-up paging
 * through the custom SwipeRefreshLayout. refreshData resets paging, and loadingMore sends one
 * myFavoriteGoods request with page and page_num. The shared callback replaces or extends list,
 * which the Adapter holds by reference, and sets noMoreData from the total the server reports.
 * Tapping a cell opens the product in WebViewHomePageActivity, and tapping its favourite count
 * sends a productfavoriteedit request that removes the row on success. The token, merchant id and
 * owner id are read from MyApp once in onCreateView and reused for every request.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.HpProductBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.webview.WebViewHomePageActivity;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的收藏--商品
 *
 */
public class MyFavoriteGoodsFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, 
		SwipeRefreshLayout.OnLoadListener {
	
	private GridView gv_my_favorite_goods;
	private SwipeRefreshLayout swipe_my_favorite_goods;
	private LinearLayout llyt_no_msg;
	private LayoutInflater inflater;
	private Adapter mAdapter;
	private MyApp myApp;
	private View mView;
	private List<HpProductBean> list;
	/**
	 * A 1-based page number, reset by refreshData and advanced after each successful page.
	 */
	private int page = 1;
	private int page_num = 20;// 默认
	/**
	 * The total favourite count reported by the server, compared with list.size() to detect the
	 * last page.
	 */
	private int totalResult;

	private boolean isLoading;
	private boolean noMoreData;
	private boolean isClear;
	/**
	 * Chooses whether the callback stops the refresh indicator or the load-more indicator.
	 */
	private boolean isRefresh; // 判断是否刷新
	private String token;
	private String merchant_id;
	private String owner_id;
	private Dialog windowsBar;
	protected SweetAlertDialog netAlert;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated with its container but not attached, so the fragment manager can
		// attach it.
		mView = inflater.inflate(R.layout.fragment_my_favorite_goods,
				container, false);
		// Saved so that Adapter.getView can inflate cells.
		this.inflater = inflater;
		myApp = (MyApp) getActivity().getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		initView();
		return mView;
	}

	private void initView() {
		swipe_my_favorite_goods = (SwipeRefreshLayout) mView
				.findViewById(R.id.swipe_my_favorite_goods);
		gv_my_favorite_goods = (GridView) mView
				.findViewById(R.id.gv_my_favorite_goods);
		llyt_no_msg = (LinearLayout) mView.findViewById(R.id.llyt_no_msg);
		list = new ArrayList<HpProductBean>();
		// The adapter gets this same list object, so the callback's clear, addAll and remove calls
		// show up after notifyDataSetChanged without a new adapter.
		mAdapter = new Adapter(list);
		gv_my_favorite_goods.setAdapter(mAdapter);
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		swipe_my_favorite_goods.setOnLoadListener(this);
		swipe_my_favorite_goods.setOnRefreshListener(this);
		refreshData();
	}

	/**
	 * isClear makes the next successful response replace the grid contents. Clearing isLoading
	 * lets a refresh send a request even while an earlier one is pending.
	 */
	private void refreshData() {
		isClear = true;
		page = 1;
		page_num = 20;// 默认
		isLoading = false;
		noMoreData = false;
		loadingMore();
	}
	
	/**
	 * Only one request is kept in flight, and none is sent once the last page has loaded. Each
	 * callback path clears isLoading again.
	 */
	private void loadingMore() {
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;
		// page_num is sent with the request, and the stop test in onDataSuccess compares against
		// the same value.
		MyNet.Inst().myFavoriteGoods(getActivity(), token, merchant_id, owner_id, page, page_num, callback );
	}
	
	@Override
	public void onLoadMore() {
		if (noMoreData) {
			/*
			 * 如果没有更多数据了,则直接刷新控件,不加载数据
			 */
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_my_favorite_goods.setLoading(false, "没有更多");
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

	@Override
	public void onRefresh() {
		// The reload starts 2 seconds after the pull, and isRefresh is set only then.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}

	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			// Clearing the flag lets the user retry by pulling again. The error text from the
			// network layer is shown in a one-button alert.
			isLoading = false;
			if (isRefresh) {
				swipe_my_favorite_goods.setRefreshing(false, "刷新失败");
			} else {
				swipe_my_favorite_goods.setLoading(false, "加载失败");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(getActivity(), data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			
			// Only a refresh or the first load clears the grid; a load-more response appends.
			if (isClear) {
				list.clear();
			}

			// The "data" field holds a JSON string. Its "total" member holds the count of all
			// favourites and its own "data" member holds the product array.
			totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
			// The same "data" string is parsed a second time here to take the product array.
			list.addAll(JSON.parseArray(
					(JSON.parseObject(data.getString("data"))).getString("data"),
					HpProductBean.class));
			mAdapter.notifyDataSetChanged();
			if (isRefresh) {
				swipe_my_favorite_goods.setRefreshing(false, "刷新成功");
			} else {
				swipe_my_favorite_goods.setLoading(false, "加载成功");
			}

			isClear = false;
			// With page_num 20: an empty list, or a first page reporting a total of 20 or less,
			// ends paging. With a total of 30, page 1 leaves 20 items; page 2 brings list.size()
			// to 30, which equals the total, so paging stops.
			if (list.size() == 0
					|| (page == 1 && totalResult < page_num)
					|| (page == 1 && totalResult == page_num)
					|| list.size() == totalResult) {
				noMoreData = true;
				// Once the last page is known, an empty result swaps the grid for the empty-state
				// layout.
				if (mAdapter.getCount() == 0) {
					gv_my_favorite_goods.setVisibility(View.GONE);
					llyt_no_msg.setVisibility(View.VISIBLE);
				} else {
					gv_my_favorite_goods.setVisibility(View.VISIBLE);
					llyt_no_msg.setVisibility(View.GONE);
				}
				isLoading = true;
			}
			// The page advances after every successful response, including the last.
			page++;
			isLoading = false;
			mAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void onDataError(JSONObject data) {
			// A server-side error stops whichever indicator is active and shows the server's
			// "msg". It then hides the grid in favour of the empty-state layout, whatever list
			// already holds.
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isRefresh) {
				swipe_my_favorite_goods.setRefreshing(false, "刷新失败");
			} else {
				swipe_my_favorite_goods.setLoading(false, "加载失败");
			}
			isLoading = false;
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
			gv_my_favorite_goods.setVisibility(View.GONE);
			llyt_no_msg.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}

	};

	/**
	 * Holds the list it is given, which is the fragment's list object, so the fragment's changes
	 * and this adapter's removals act on the same data.
	 */
	class Adapter extends BaseAdapter {

		private List<HpProductBean> list;

		public Adapter(List<HpProductBean> list) {
			this.list = list;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new cell inflates its layout and caches its five views in a ViewHolder. A recycled
			// cell takes the cached holder from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.gv_item_my_favorite_goods, null);
				holder.tv_gv_my_favorite_goods_name = (TextView) convertView
						.findViewById(R.id.tv_gv_my_favorite_goods_name);
				holder.tv_gv_my_favorite_goods_price = (TextView) convertView
						.findViewById(R.id.tv_gv_my_favorite_goods_price);
				holder.tv_gv_my_favorite_goods_favotite = (TextView) convertView
						.findViewById(R.id.tv_gv_my_favorite_goods_favotite);
				holder.iv_gv_my_favorite_goods = (ImageView) convertView
						.findViewById(R.id.iv_gv_my_favorite_goods);
				holder.llyt_gv_my_favorite_goods_item =  (LinearLayout)convertView.findViewById(R.id.llyt_gv_my_favorite_goods_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_gv_my_favorite_goods_name.setText(list.get(position)
					.getProduct_name());
			holder.tv_gv_my_favorite_goods_price.setText("￥"
					+ list.get(position).getProduct_price());
			holder.tv_gv_my_favorite_goods_favotite.setText(list.get(position)
					.getFavorite_total());
			final String product_id = list.get(position).getProduct_id();
			// The image loader is called only when the product has an image URL.
			if (list.get(position).getProduct_img()!=null)
			{
				ImageLoader.getInstance().displayImage(
						list.get(position).getProduct_img(),
						holder.iv_gv_my_favorite_goods);
			}
			holder.tv_gv_my_favorite_goods_favotite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type "1" is sent with the product id captured at bind time and the merchant
					// id read at tap time. On success the row of the tapped product is removed.
					final HpProductBean item = list.get(position);
					MyNet.Inst().productfavoriteedit(getActivity(), token, merchant_id, owner_id, product_id, item.getMerchant_id(), "1", new ApiCallback()
					{

						@Override
						public void onNetError(String data) {
							AlertHelper.create1BTAlert(getActivity(), data);
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
							// The removal acts on the shared list, so it also lowers list.size()
							// for the stop test in later page responses.
							list.remove(item);
							mAdapter.notifyDataSetChanged();
						}

						@Override
						public void onDataError(JSONObject data) {
							AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));						
						}
					});
				}
			});
			// Tapping the cell opens the web page activity. The product's name, image and URL are
			// read at tap time and passed as extras.
			holder.llyt_gv_my_favorite_goods_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WebViewHomePageActivity.class);
					intent.putExtra("product_name", list.get(position).getProduct_name());
					intent.putExtra("product_img", list.get(position).getProduct_img());
					intent.putExtra("product_url", list.get(position).getProduct_url());
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_gv_my_favorite_goods_name;
			TextView tv_gv_my_favorite_goods_price;
			TextView tv_gv_my_favorite_goods_favotite;
			ImageView iv_gv_my_favorite_goods;
			LinearLayout llyt_gv_my_favorite_goods_item;
		}

	}

}
