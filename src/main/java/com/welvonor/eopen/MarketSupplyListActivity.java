/*
 * Shows the merchant's suppliers in a pull-to-refresh ListView. Pages come from MyNet.Mysuppliers
 * 20 at a time, and the merchant's own record sits in a header row above the supplier rows.
 * refreshData and loadingData start each request. They share the isLoading, noMoreData, isClear,
 * isRefresh and pageIndex flags with the single callback that fills the adapter. Tapping the
 * header or a row opens that supplier's goods page, unless the activity was started with
 * is_filter. In that case the supplier's brand list is fetched, an all-brands entry is put first,
 * and the list is either returned to the caller with result 151 or handed to the quick-buy screen.
 * Leaving by back finishes with result 188, and data returned from the search screen is passed
 * straight back to the caller.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopBandListBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import com.welvonor.eopen.ui.im.contacts.SupplySerachActivity;
import com.welvonor.eopen.ui.shop.product.QuickBuyActivity;

public class MarketSupplyListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {

	private View right_RL;
	private View no_msg_rl;
	private TextView no_text;
	private View no_RL;
	private TextView right_text;
	private View non_supplier_rl;
	private RelativeLayout title_SX, left_SX;
	/**
	 * Set by refreshData. It tells the callback to drop the old list and take the header record
	 * from the first entry. It is reset to false only after a page that leaves more than one
	 * entry.
	 */
	private Boolean isClear = false;
	private Dialog windowsBar;
	/**
	 * Holds the records gathered over all loaded pages. The adapter receives a copy through
	 * setData, not this list itself.
	 */
	private List<SupplierBean> list = new ArrayList<SupplierBean>();
	private String merchant_id;
	private MyApp myApp;
	private String token;
	private ListView supply_list;
	private TextView top_tittle, brand, tuijian, level;
	private SharedPreferences settings;
	private SharedPreferences sp;
	/**
	 * Read from the launching intent, default false. When true, a tap fetches the supplier's brand
	 * list instead of opening the goods page.
	 */
	private boolean is_filter;
	private SharedPreferences.Editor edit;
	/**
	 * Only matters when is_filter is true. It chooses between returning the brand list to the
	 * caller and opening QuickBuyActivity.
	 */
	private boolean is_shop;
	private SwipeRefreshLayout swipe_ly;
	private SupplyAdapter supplyAdapter;
	/**
	 * Total reported by the server. It is compared with pageIndex, pageNumber and the list size to
	 * decide when paging stops.
	 */
	private int totalResult;
	private int visibleItemCount;// 当前窗口大小
	private int visibleLastIndex = 0;// 最后的可视项索引
	/** 接收传递过来的数据 **/
	private List<ShopBandBean> title_list = new ArrayList<ShopBandBean>();
	private LayoutInflater inflater;

	/**
	 * Starts at 1 and is reset by refreshData. It is advanced only after a page that leaves more
	 * than one entry in the list.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	String search_name = "";
	/**
	 * Together with noMoreData, this gates loadingData. Each callback path except a parse failure
	 * clears it again.
	 */
	boolean isLoading = false; // 是否正在加载
	boolean noMoreData = false; // 是否没有更多

	private CircleImageView supplier_img;
	private View parentView;
	/**
	 * The merchant's own record, shown in the header. It stays null until a first page arrives,
	 * and header taps do nothing before then.
	 */
	private SupplierBean myBean;
	private ImageView Screening_img;
	private String load_str;
	private boolean is_market = false;
	private int market;
	private Handler mHandler; // 申明一个句柄

	private View item;

	private int ON_TYPE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketsupplylist);
		inflater = LayoutInflater.from(MarketSupplyListActivity.this);
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		settings = myApp.getSettings();
		sp = myApp.getMustElement();
		edit = sp.edit();
		token = myApp.getToken();

		// Both flags default to false when the caller does not pass them.
		is_filter = getIntent().getBooleanExtra("is_filter", false);
		is_shop = getIntent().getBooleanExtra("is_shop", false);
		initView();
	}

	private void initView() {
		title_SX = (RelativeLayout) findViewById(R.id.title_SX);
		right_text = (TextView) findViewById(R.id.right_text);
		left_SX = (RelativeLayout) findViewById(R.id.left_SX);
		right_RL = findViewById(R.id.right_RL);
		View header_view = inflater.inflate(R.layout.marketsupplylist_header,
				null);
		brand = (TextView) header_view.findViewById(R.id.brand);
		tuijian = (TextView) header_view.findViewById(R.id.tuijian);
		level = (TextView) header_view.findViewById(R.id.level);
		supplier_img = (CircleImageView) header_view
				.findViewById(R.id.supplier_img);
		item = header_view.findViewById(R.id.item);
		Screening_img = (ImageView) findViewById(R.id.Screening_img);
		non_supplier_rl = findViewById(R.id.non_supplier_rl);

		/** 点击返回时事件 **/
		left_SX.setOnClickListener(left_RLclick);
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		supply_list = (ListView) findViewById(R.id.supply_list);
		// Header and footer are added before setAdapter, which older Android versions require. The
		// footer carries the empty or end-of-list message.
		supply_list.addHeaderView(header_view);
		supply_list.addFooterView(no_msg_rl);
		/** 设置SwipeRefreshLayout的回调事件 **/
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		/** 设置ListView的适配器 **/
		supplyAdapter = new SupplyAdapter();
		supply_list.setAdapter(supplyAdapter);
		// Issues the first page request and sets isClear so that the callback fills the header.
		refreshData();

		/** 筛选框按钮点击 **/
		Screening_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reuses the intent that launched this activity, so all its extras go on to the
				// search screen, with market written back in.
				Intent intent = getIntent();
				if (intent != null) {
					market = intent.getIntExtra("market", 0);
					intent.setClass(MarketSupplyListActivity.this,
							SupplySerachActivity.class);
					intent.putExtra("market", market);
					// onActivityResult does not check this request code.
					startActivityForResult(intent, 151);
				}
			}
		});
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (is_filter) {
					if (myBean != null) {
						MyNet.Inst().Brandlist(MarketSupplyListActivity.this,
								token, merchant_id, myBean.getSupplier_id(),
								new ApiCallback() {
									private Intent intent;

									@Override
									public void onDataError(JSONObject data) {
									}

									@Override
									public void onDataSuccess(JSONObject data) {
										try {
											ShopBandListBean shopBandListBean = JSON
													.parseObject(data
															.getString("data"),
															ShopBandListBean.class);
											// title_list is replaced by the server's list, and an
											// entry with brand id "0" is inserted at index 0. The
											// receiver therefore sees the all-brands choice first.
											title_list = shopBandListBean
													.getUp();
											ShopBandBean bandBean = new ShopBandBean();
											bandBean.setBrand_name("全部品牌");
											bandBean.setBrand_id("0");

											title_list.add(0, bandBean);

											if (is_shop) {
												intent = getIntent();
												intent.putExtra(
														"title",
														(Serializable) title_list);
												intent.putExtra(
														"supplier_id",
														myBean.getSupplier_id());
												// The brand list and supplier id travel back on the
												// launching intent. The finish below then hands them
												// to the caller.
												setResult(151, intent);
											} else {
												// 创建给快速购货车添加数据的广播
												sendBroadcast(BroadcastDefine
														.createIntent(BroadcastDefine.TYPE_FINISH_QUICKBUY));
												intent = new Intent(
														MarketSupplyListActivity.this,
														QuickBuyActivity.class);
												intent.putExtra(
														"title",
														(Serializable) title_list);
												intent.putExtra(
														"supplier_id",
														myBean.getSupplier_id());
												startActivity(intent);
											}
											// Runs in both branches, so a successful brand fetch
											// always closes this screen. A parse error skips it
											// and the screen stays open.
											finish();

										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onNetError(String data) {
										// The alert is built only while netAlert is null, so later
										// network errors reuse the existing one rather than
										// creating another.
										if (netAlert == null) {
											netAlert = AlertHelper
													.create1BTAlert(
															MarketSupplyListActivity.this,
															data);
										}
									}
								});
					}
				} else if (myBean != null) {
					Intent intent = new Intent(MarketSupplyListActivity.this,
							PickGoodsActivty.class);
					intent.putExtra("supplier_id", myBean.getSupplier_id());
					intent.putExtra("supplier_name", myBean.getSupplier_name());
					// The header is the merchant's own record, so is_agent is false here. Adapter
					// rows pass true.
					intent.putExtra("is_agent", false);
					startActivity(intent);
				}
			}
		});
		// Created after refreshData has already sent the first request.
		windowsBar = ProgressBarHelper.createWindowsBar(this);

		// If the request from refreshData is still pending, isLoading is true and this call
		// returns without sending a second one.
		loadingData();
	}

	/**
	 * Handles every page of the supplier list. The first entry of the first page is treated as the
	 * merchant's own supplier record and goes into the header, not the adapter.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {

			// Clears isLoading so that later gestures can load again. isRefresh picks which swipe
			// indicator to stop.
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			// isRefresh starts false, so the first load after onCreate ends through setLoading,
			// not setRefreshing.
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}

			if (netAlert == null) {
				netAlert = AlertHelper
						.create1BTAlert(MarketSupplyListActivity.this, data);
			}

		}

		@Override
		public void onDataSuccess(JSONObject data) {

			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}

			try {

				if (isClear) {
					list.clear();
				}
				// total arrives as a string and is parsed. A missing or non-numeric value throws
				// into the empty catch below, and that leaves isLoading set.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				// Each page is appended, so list grows across load-more calls until the next
				// refresh clears it.
				list.addAll(JSON.parseArray(
						data.getJSONObject("data").getString("list"),
						SupplierBean.class));
				// With exactly one entry, it is the merchant's own record and goes into the header.
				// pageIndex is left unchanged on this path.
				if (list.size() == 1) {

					no_RL.setVisibility(View.VISIBLE);
					// 如果供应商头像没有则设置默认值
					if (StringUtils.isNotEmpty(list.get(0).getSupplier_logo())) {
						ImageLoader.getInstance().displayImage(
								list.get(0).getSupplier_logo(), supplier_img);
					} else {
						supplier_img
								.setBackgroundResource(R.drawable.kehu_photo);
					}
					brand.setText(list.get(0).getSupplier_name());
					tuijian.setText("自己");
					level.setText(list.get(0).getAgentlevel());
					// 只有代理商信息的时候
					myBean = list.get(0);
				}
				// With the merchant's own record alone, or nothing, there is no supplier to list:
				// the adapter is emptied, the load ends and the empty message is shown.
				if (list.size() <= 1) {
					no_RL.setVisibility(View.VISIBLE);
					supplyAdapter.setData(new ArrayList<SupplierBean>());
					supplyAdapter.notifyDataSetChanged();
					if (isRefresh) {
						swipe_ly.setRefreshing(false, "刷新成功");
					} else {
						swipe_ly.setLoading(false, "加载成功");
					}
					noMoreData = true;
					load_str = "抱歉,您还没供应商";
					no_text.setText(load_str);
					isLoading = false;
				} else if (list.size() > 1) {
					no_RL.setVisibility(View.GONE);

					// Only the first page holds the header record. On later pages it has
					// already been taken out, and list.get(0) is a supplier of the adapter.
					if (isClear) {
						if (StringUtils.isNotEmpty(list.get(0).getSupplier_logo())) {
							ImageLoader.getInstance().displayImage(
									list.get(0).getSupplier_logo(), supplier_img);
						} else {
							supplier_img
									.setBackgroundResource(R.drawable.kehu_photo);
						}
						brand.setText(list.get(0).getSupplier_name());
						tuijian.setText("自己");
						level.setText(list.get(0).getAgentlevel());
						myBean = list.remove(0);
					}
					supplyAdapter.setData(list);
					supplyAdapter.notifyDataSetChanged();

					// 正常加载返回获取结果
					if (isRefresh) {
						swipe_ly.setRefreshing(false, "刷新成功");
					} else {
						swipe_ly.setLoading(false, "加载成功");
					}

					isClear = false;

					// Paging stops when the first page already holds the whole total, or when the
					// list size equals the total. For example, with a total of 15 and pageNumber
					// 20, the first page meets pageIndex == 1 and 15 < 20, so noMoreData is set.
					if (list.size() == 0
							|| (pageIndex == 1 && totalResult < pageNumber)
							|| (pageIndex == 1 && totalResult == pageNumber)
							|| list.size() == totalResult) {
						noMoreData = true;

						// A blank footer text is used when rows are shown. The sorry text is used
						// only when the adapter is empty.
						if (supplyAdapter.getCount() == 0) {
							load_str = "抱歉,您还没供应商";

						} else {
							load_str = "";
						}

						no_text.setText(load_str);
					}

					isLoading = false;

					// Advanced only on this branch, so the next load-more asks for the following
					// page.
					pageIndex++;
				}
			} catch (Exception e) {
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			// Same cleanup as a network error but without an alert, so the user sees only the
			// failed indicator text.
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}

			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}

		}
	};

	private void refreshData() {
		isClear = true;
		// 初始化控制变量
		pageIndex = 1;
		pageNumber = 20;
		// isLoading and noMoreData are reset here, so a refresh goes ahead even while an earlier
		// load is pending or paging has ended. The loadingData guard would otherwise block it.
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		// 从新加载数据
		loadingData();
	}

	/**
	 * 加载
	 */
	private void loadingData() {
		// This skips a request while one is pending or after the last page, so repeated scroll
		// events do not fetch the same page twice.
		if (isLoading || noMoreData)
			return;

		isLoading = true;

		// ON_TYPE and the literal 1 are passed unchanged with the current page and page size.
		// Every page reports back to the shared callback.
		MyNet.Inst().Mysuppliers(MarketSupplyListActivity.this, token,
				merchant_id, ON_TYPE, 1, pageIndex, pageNumber,
				callback);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-null result data is forwarded with code 151, whatever the request and result
		// codes. A return without data leaves this screen open.
		if (data != null) {
			setResult(151, data);
			finish();
		}
	}

	/**
	 * 重写物理返回按钮法
	 */
	@Override
	public void onBackPressed() {

		// The result is set before super.onBackPressed so that it is delivered with the finish.
		setResult(188);
		super.onBackPressed();
		finish();

	}

	/**
	 * 返回时事件实现
	 */
	View.OnClickListener left_RLclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult(188);
			finish();

		}
	};

	@Override
	public void onLoadMore() {
		// When nothing is left, the load indicator is hidden after 1 second with a no-more
		// message, and no request is sent.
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
			// Marks this as a load-more, so the callback stops the load indicator rather than the
			// refresh one.
			isRefresh = false;
			loadingData();
		}
	}

	private boolean isRefresh = false; // 是否为下拉刷新

	@Override
	public void onRefresh() {
		// isRefresh and the state reset take effect only when this runs 2 seconds later. Until
		// then, loads proceed under the old state.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);

	}

	/**
	 * Caches one row's views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {

		View item;
		CircleImageView supplier_img;
		TextView brandname, tuijianperson, level, title_text;
		View title_LL;
	}

	public class SupplyAdapter extends BaseAdapter {

		/**
		 * Inside the adapter, list means this copy and hides the activity's list of the same name.
		 */
		private List<SupplierBean> list = new ArrayList<SupplierBean>();

		/**
		 * Copies the entries, so changes to the activity's list reach the rows only through the
		 * next setData call.
		 */
		public void setData(List<SupplierBean> datas) {
			list.clear();
			list.addAll(datas);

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
			// The position doubles as the id, so ids change when rows shift.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final ViewHolder holder; // 声明一个布局用以存放当前item的控件
			// A row view is inflated only when ListView has none to recycle. Otherwise its cached
			// holder is used.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.marketsupplylist_item,
						null);
				holder = new ViewHolder();
				holder.item = convertView.findViewById(R.id.item);
				holder.supplier_img = (CircleImageView) convertView
						.findViewById(R.id.supplier_img);
				holder.brandname = (TextView) convertView
						.findViewById(R.id.brand);
				holder.tuijianperson = (TextView) convertView
						.findViewById(R.id.tuijian);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.title_LL = convertView.findViewById(R.id.title_LL);
				holder.title_text = (TextView) convertView
						.findViewById(R.id.title_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 如果供应商头像没有则设置默认值
			if (StringUtils.isNotEmpty(list.get(position).getSupplier_logo())) {
				ImageLoader.getInstance().displayImage(
						list.get(position).getSupplier_logo(),
						holder.supplier_img);
			} else {
				// A recycled row may still show or be loading the previous row's logo. Cancelling
				// the task and clearing the drawable lets the default background show.
				ImageLoader.getInstance().cancelDisplayTask(holder.supplier_img);
				holder.supplier_img.setImageDrawable(null);
				holder.supplier_img.setBackgroundResource(R.drawable.kehu_photo);
			}

			// ListView passes adapter positions that skip the header view, so position 0 is the
			// first supplier row, and only it shows the section title.
			if (position == 0) {

				holder.title_LL.setVisibility(View.VISIBLE);
				holder.title_text.setText("供应商");
			} else {
				holder.title_LL.setVisibility(View.GONE);
			}

			holder.brandname.setText(list.get(position).getSupplier_name());
			holder.tuijianperson.setText(list.get(position).getReferee_name()); // 推荐人
			holder.level.setText(list.get(position).getAgentlevel());
			// 店铺点击
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (is_filter) {

						// 防止重复点击
						holder.item.setEnabled(false);

						MyNet.Inst().Brandlist(MarketSupplyListActivity.this,
								token, merchant_id,
								list.get(position).getSupplier_id(),
								new ApiCallback() {
									private Intent intent;

									@Override
									public void onDataError(JSONObject data) {
										holder.item.setEnabled(true);
									}

									@Override
									public void onDataSuccess(JSONObject data) {
										try {
											ShopBandListBean shopBandListBean = JSON
													.parseObject(data
															.getString("data"),
															ShopBandListBean.class);
											// Same brand-list handling as the header tap, keyed by
											// this row's supplier.
											title_list = shopBandListBean
													.getUp();
											ShopBandBean bandBean = new ShopBandBean();
											bandBean.setBrand_name("全部品牌");
											bandBean.setBrand_id("0");

											title_list.add(0, bandBean);

											if (is_shop) {
												intent = getIntent();
												intent.putExtra(
														"title",
														(Serializable) title_list);
												intent.putExtra(
														"supplier_id",
														list.get(position)
																.getSupplier_id());
												setResult(151, intent);
											} else {
												// 创建给快速购货车添加数据的广播
												sendBroadcast(BroadcastDefine
														.createIntent(BroadcastDefine.TYPE_FINISH_QUICKBUY));
												intent = new Intent(
														MarketSupplyListActivity.this,
														QuickBuyActivity.class);
												intent.putExtra(
														"title",
														(Serializable) title_list);
												intent.putExtra(
														"supplier_id",
														list.get(position)
																.getSupplier_id());
												startActivity(intent);
											}
											holder.item.setEnabled(true);
											finish();

										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onNetError(String data) {
										holder.item.setEnabled(true);
										if (netAlert == null) {
											netAlert = AlertHelper
													.create1BTAlert(
															MarketSupplyListActivity.this,
															data);
										}
									}
								});

					} else {
						Intent intent = new Intent(
								MarketSupplyListActivity.this,
								PickGoodsActivty.class);
						intent.putExtra("supplier_id", list.get(position)
								.getSupplier_id());
						intent.putExtra("supplier_name", list.get(position)
								.getSupplier_name());
						// Rows are sent with is_agent true, while the header sends false.
						intent.putExtra("is_agent", true);
						startActivity(intent);
					}

				}
			});
			return convertView;
		}

	}
}
