/*
 * Shows one merchant's products as a horizontal strip of brand tabs above a paged, pull-to-refresh
 * list. On creation it reads the token and merchant id from the application and the launch
 * intent's extras, loads the supplier's brands in getTitleData, selects the first brand and calls
 * refresh_ongoods; loading_on_more then requests pages that on_callback appends to on_list and
 * copies into the adapter. Tapping an in-stock row either returns that product to the launching
 * activity (is_imProduct mode) or loads its detail, groups its stock entries into style levels and
 * opens an action sheet whose confirmation calls insetCars. isLoading and noMoreData gate paging,
 * and windowsBar is a progress dialog replaced before requests and dismissed by their callbacks.
 */
package com.welvonor.eopen.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FilterBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.product.QuickBuyActivity;
import com.welvonor.eopen.ui.shop.product.QuickBuySearchActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.LazyViewPager;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pull-down gestures on swipe_ly arrive in onRefresh and pull-up gestures in onLoadMore; both are
 * registered in initData.
 */
public class QuickBuyFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	private View view;
	private TextView title_TV, title_TV1;

	private RelativeLayout layout1;
	private QuickBuyAdapter adapter;
	private LazyViewPager pager;
	private ListView listview;
	private SwipeRefreshLayout swipe_ly;
	private TextView no_text;
	private Dialog windowsBar;
	private List<Fragment> views;
	private FragmentTransaction tran;
	private FragmentManager manager;
	private String load_str;
	private LayoutInflater inflater;
	private MyApp myApp;
	private View no_msg_rl, no_RL;
	private int offset = 0;
	private int bmpW;
	private int item_width;
	private int currIndex = 0;
	/**
	 * Brands shown as tabs; index i here matches tab i in title_view and the integer tag set on
	 * its container.
	 */
	private List<ShopBandBean> title_list = new ArrayList<ShopBandBean>(); // 品牌
	private ArrayList<TextView> title_view = new ArrayList<>();// 标题布局
	/**
	 * Selected brand whose id goes into every product page request; when null, loading_on_more
	 * shows the empty message instead of requesting.
	 */
	private ShopBandBean bandBean;
	/**
	 * Set from the product detail's is_freightfree field ("1" means true) and handed to the action
	 * sheet that is opened.
	 */
	private boolean goods_is_Gift = false;
	private String is_gift;
	private Bundle data;
	private String token;
	public String merchant_id;
	/**
	 * Starts empty and is replaced by filterSupplier or filterBand; it is sent with the brand,
	 * product-list and search requests.
	 */
	private String supplier_id = "";
	private BackHandledFragment mBackHandedFragment;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private int mScreenWidth;// 屏幕宽度
	private RelativeLayout.LayoutParams params;
	// 分页
	int pageIndex = 1;
	/**
	 * Page size sent with each request and used in the last-page test in on_callback.
	 */
	int pageNumber = 20;

	/**
	 * True from the moment a page request is sent until on_callback finishes or fails, so
	 * loading_on_more ignores overlapping calls.
	 */
	boolean isLoading = false;
	/**
	 * Set once on_callback decides the last page has arrived; onLoadMore and loading_on_more then
	 * stop requesting.
	 */
	boolean noMoreData = false;
	private int beginPosition, endPosition;
	private int total_num;
	private boolean isEnd;
	private boolean hadIntercept;
	private ImageView imageView;
	private TextView textView1;
	private TextView textView2;
	private TextView textView3;
	private TextView textView4;
	private TextView textView5;
	private HorizontalScrollView scrollView;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private View view5;
	private Boolean is_add = true;
	/**
	 * Total product count reported by the server, compared with on_list's size to detect the last
	 * page.
	 */
	private int totalResult;
	/**
	 * Chooses which swipe indicator on_callback stops: the refresh one after onRefresh, the
	 * load-more one after onLoadMore.
	 */
	private boolean isRefresh = false;
	/**
	 * When true, the next accepted page replaces on_list instead of appending; refresh_ongoods
	 * sets it and on_callback clears it after one page.
	 */
	private boolean isClear = true;
	/**
	 * The activity's launch intent; in is_imProduct mode it is reused as the result intent
	 * carrying the chosen product back.
	 */
	Intent RYSendProductIntent;
	/**
	 * Products from every page loaded so far for the current brand; the adapter receives a copy of
	 * it after each page.
	 */
	private List<ShopGoodsBean> on_list = new ArrayList<ShopGoodsBean>();
	/**
	 * Scratch flags for the duplicate checks in the style grouping loops; each is reset to true
	 * before every candidate is examined.
	 */
	private Boolean can_style1_add = true, can_style2_add = true, can_style3_add = true;
	private Style1Bean style1Bean;
	private Style2Bean style2Bean;
	private Style3Bean style3Bean;
	/**
	 * Parsed brand response; only the first group's list becomes the tab strip.
	 */
	private List<FilterBean> filter_list = new ArrayList<FilterBean>();

	/**
	 * Flipped on every tap of the filter button; a tab tap that finds it true calls showRight
	 * again and flips it back.
	 */
	private Boolean is_colse = false;
	private SharedPreferences sp;
	SweetAlertDialog create2btAlerttest = null;

	/**
	 * 判断是否是融云购买的产品
	 */
	private Boolean is_imProduct = false;
	/**
	 * Conversation extras read from the launch intent and passed on to the search screen and into
	 * the result intent.
	 */
	String getConversationType = "";
	String getTargetId = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored because the adapter rows, the empty-state footer and the brand tabs are all
		// inflated with it later.
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_quickbuy, null);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// One fifth of the screen width rounded to the nearest pixel, e.g. 1080 px gives 216.0 +
		// 0.5, truncated to 216.
		item_width = (int) (mScreenWidth / 5.0 + 0.5);
		// Centred wrap-content params used only when filterBand builds its single tab.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		myApp = (MyApp) getActivity().getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		getActivity().getLayoutInflater();
		RYSendProductIntent = getActivity().getIntent();
		// Defaults to false when the launching intent has no such extra, selecting normal
		// quick-buy behaviour.
		is_imProduct = RYSendProductIntent.getBooleanExtra("is_imProduct", false);

		getConversationType = RYSendProductIntent.getStringExtra("getConversationType");
		getTargetId = RYSendProductIntent.getStringExtra("getTargetId");
		
		// The fields above must be set first, because initData immediately starts getTitleData
		// with token and merchant_id.
		initData();
		initReceiver();
		return view;
	}

	/**
	 * Binds the toolbar, tab strip and list, wires the click and swipe listeners, creates the
	 * progress dialog and starts the brand request.
	 */
	private void initData() {
		View left_RL = view.findViewById(R.id.left_RL);
		View right_RL = view.findViewById(R.id.right_RL);
		((TextView) view.findViewById(R.id.top_tittle)).setText("快速购买");
		View filter_LL = view.findViewById(R.id.filter_LL);

		scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView1);
		mLinearLayout = (LinearLayout) view.findViewById(R.id.hsv_content);
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
		listview = (ListView) view.findViewById(R.id.listview);
		// The empty-state view is a list footer, so it scrolls below the products; on older
		// platform versions footers have to be added before setAdapter.
		listview.addFooterView(no_msg_rl);
		adapter = new QuickBuyAdapter();
		listview.setAdapter(adapter);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		// Opens product search for the current supplier; in is_imProduct mode it also passes the
		// conversation extras and finishes this activity so the search screen takes over the send
		// flow.
		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (is_imProduct) { // 发送产品的时候方法
					Intent intent = new Intent(getActivity(),
							QuickBuySearchActivity.class);
					intent.putExtra("is_imProduct", is_imProduct);
					intent.putExtra("getTargetId", getTargetId);
					intent.putExtra("getConversationType", getConversationType);
					intent.putExtra("supplier_id", supplier_id);
					startActivity(intent);
					getActivity().finish();
				} else { // 快速购买点的搜索
					Intent intent = new Intent(getActivity(),
							QuickBuySearchActivity.class);
					intent.putExtra("supplier_id", supplier_id);
					startActivity(intent);
				}

			}
		});

		// Opens the hosting activity's right-hand filter panel and hands it merchant_id so it can
		// load its options.
		filter_LL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				is_colse = !is_colse;
				((QuickBuyActivity) getActivity()).showRight();
				QuickFilterFragment filterFragment = ((QuickBuyActivity) getActivity()).rightFragment;
				filterFragment.setData(merchant_id);

			}
		});

		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		windowsBar = null;
		// This dialog is dismissed by whichever callback ends the brand and first-page chain
		// started on the next line.
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		getTitleData();
		
	}

	/**
	 * Requests the brands for supplier_id; on success it rebuilds the tab strip and reloads
	 * products, on failure it dismisses the dialog and shows the message.
	 */
	private void getTitleData() {

		MyNet.Inst().Supplierbrands(getActivity(), token, merchant_id, 1,
				supplier_id, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						// Any exception while dismissing or alerting is swallowed so a network
						// failure cannot crash the screen.
						try {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							AlertHelper.create1BTAlert(getActivity(), data);
						} catch (Exception e) {
						}

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// All three lists and the strip are cleared together so tab indexes stay
						// aligned when the brands are reloaded, e.g. from filterSupplier.
						mLinearLayout.removeAllViews();
						filter_list.clear();
						title_list.clear();
						title_view.clear();
						filter_list.addAll(JSON.parseArray(
								data.getString("data"), FilterBean.class));
						// With an empty response no tabs are built and bandBean keeps whatever
						// value it had before.
						if (filter_list.size() != 0) {
							title_list.addAll(filter_list.get(0).getList());
						}

						// Each tab is a TextView wrapped in a new RelativeLayout; the wrapper
						// carries the click listener and the index tag.
						for (int i = 0; i < title_list.size(); i++) {
							View view1 = inflater.inflate(
									R.layout.textview,
									null);
							title_TV1 = (TextView) view1
									.findViewById(R.id.title_TV);
							title_TV1.setText("  " + title_list.get(i).getBrand_name() + "  ");
							// The first tab starts selected, matching bandBean being set to the
							// first brand after the loop.
							if (i == 0) {
								title_TV1.setSelected(true);
							}
							title_view.add(title_TV1);
							layout1 = new RelativeLayout(getActivity());
							layout1.addView(view1);
							mLinearLayout.addView(layout1);
							// A tab tap closes the filter panel if open, selects the tapped tab,
							// deselects the rest and reloads products for that brand from page 1.
							layout1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									if (is_colse) {
										((QuickBuyActivity) getActivity())
												.showRight();
										is_colse = !is_colse;
									}

									// The tag is set after the listener is attached, which works
									// because it is only read when a tap happens.
									int tag1 = (Integer) arg0.getTag();

									for (int i = 0; i < title_view.size(); i++) {
										if (i == tag1) {
											title_view.get(i).setSelected(true);

											bandBean = title_list.get(tag1);
											if (bandBean != null) {
												windowsBar = null;
												windowsBar = ProgressBarHelper
														.createWindowsBar(getActivity());
												refresh_ongoods();
											}

										} else {
											title_view.get(i).setSelected(
													false);
										}
									}

								}
							});

							// Index tag linking this container back to title_list and title_view.
							layout1.setTag(i);

						}
						if (title_list.size() != 0) {
							bandBean = title_list.get(0);
						}

						// Runs even with no brands; loading_on_more then takes its no-brand branch
						// if bandBean is still null.
						refresh_ongoods();
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(getActivity(),
								data.getString("msg"));
					}
				});
	}

	/**
	 * Finishes the hosting activity when a broadcast arrives whose type extra is
	 * TYPE_FINISH_QUICKBUY; other types, or a missing extra, are ignored.
	 */
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			
			int type = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			switch (type) {
			case BroadcastDefine.TYPE_FINISH_QUICKBUY:
				
				getActivity().finish();
				break;
			}
		}
	};
	/**
	 * Registered on the application context each time the view is created and unregistered in
	 * onDestroyView, so the two calls stay paired.
	 */
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
		getActivity().getApplicationContext().registerReceiver(bReceiver,intentFilter);
		
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().getApplicationContext().unregisterReceiver(bReceiver);
	}

	/**
	 * Restarts paging at page 1 and clears both guards so the loading_on_more call below is not
	 * blocked; isClear makes the first page replace the old list.
	 */
	private void refresh_ongoods() {
		isClear = true;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loading_on_more();
	}

	/**
	 * Sends the request for page pageIndex of the selected brand, with the reply handled by
	 * on_callback; returns at once while a request is pending or after the last page.
	 */
	private void loading_on_more() {
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;
		if (bandBean != null) {
			MyNet.Inst().Productlist(getActivity(), token, merchant_id,
					supplier_id, bandBean.getBrand_id(), 1, pageIndex,
					pageNumber, "", 0, "", "", "", 0, on_callback);
		} else {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// Without a selected brand there is nothing to request, so the footer shows the
			// no-products message.
			load_str = "抱歉,没有授商品！";
			no_text.setText(load_str);
			no_RL.setVisibility(View.VISIBLE);
		}

	}

	// 开始的请求接口
	ApiCallback on_callback = new ApiCallback() {

		// Accepts a page only when data.total is non-empty; a total that is not a number throws,
		// and the catch below just dismisses the dialog.
		@Override
		public void onDataSuccess(JSONObject data) {
			try {

				if (StringUtils.isNotEmpty(data.getJSONObject("data")
						.getString("total"))) { // 如果是返回正确的数据

					if (isClear) { // 是否先清除list
						on_list.clear();
					}
					totalResult = Integer.parseInt(data.getJSONObject("data")
							.getString("total")); // 第一个是显示总数
					on_list.addAll(JSON.parseArray(data.getJSONObject("data")
							.getJSONArray("products").toString(),
							ShopGoodsBean.class)); // 然后是上商品的List

					// The footer is shown only while the list is empty.
					if (on_list.size() == 0) {
						no_RL.setVisibility(View.VISIBLE);
					} else {
						no_RL.setVisibility(View.GONE);
					}

					// The adapter keeps its own copy, so notifyDataSetChanged must follow setList
					// for the rows to redraw.
					adapter.setList(on_list);
					adapter.notifyDataSetChanged();
					if (isRefresh) {
						swipe_ly.setRefreshing(false, "刷新成功");
					} else {
						swipe_ly.setLoading(false, "加载成功");

					}
					isClear = false;
					// Last-page test: with total 45 and page size 20, page 1 gives 20 items, page
					// 2 gives 40 and page 3 gives 45, which equals total; a first page with total
					// 20 or fewer also ends paging.
					if (on_list.size() == 0
							|| (pageIndex == 1 && totalResult < pageNumber)
							|| (pageIndex == 1 && totalResult == pageNumber)
							|| on_list.size() == totalResult) { // 判断是否是最后一页了
						noMoreData = true;
						// The footer message is shown only when nothing was loaded; otherwise it
						// is cleared.
						if (adapter.getCount() == 0) {
							load_str = "抱歉,您还没有上架商品,请在商品管理里面上架商品！";
						} else {
							load_str = "";
						}
						no_text.setText(load_str);
					}
					// Incremented even on the last page; noMoreData already blocks any further
					// request.
					pageIndex++;
					isLoading = false;
					if (windowsBar != null && windowsBar.isShowing()) {
						windowsBar.dismiss();
					}
				}
			} catch (Exception e) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			// isLoading is cleared here and in onNetError, so a later load-more can retry the
			// same page.
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
		}

		@Override
		public void onNetError(String data) {
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(getActivity(), data);
		}
	};

	/**
	 * Holds its own product list filled by setList, builds each row through a recycled ViewHolder
	 * and attaches the buy or send action to rows with stock.
	 */
	class QuickBuyAdapter extends BaseAdapter {
		private List<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();

		/**
		 * Replaces the contents instead of keeping the caller's list, so later changes to on_list
		 * show only after the next setList.
		 */
		public void setList(List<ShopGoodsBean> on_list) {
			list.clear();
			list.addAll(on_list);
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

		/**
		 * Rows reuse convertView and its tagged ViewHolder, so each field and listener is
		 * rewritten every time a row is bound.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_quickbuy_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(list.get(position).getSpic(),
					holder.pic);
			holder.description.setText(list.get(position).getName());
			holder.stock.setText("库存:" + list.get(position).getStocks_num());
			holder.income.setText("收益:￥" + list.get(position).getMin_profit() + "~"
					+ list.get(position).getMax_profit());
			holder.price.setText("￥" + list.get(position).getLowest_price() + "~￥"
					+ list.get(position).getLowest_price());
			// The final texts come from these branches: profit min 5 and max 5 shows "收益:￥5",
			// while prices 10 and 12 show "售价 ￥10~￥12".
			if (list.get(position).getMin_profit().equals(list.get(position).getMax_profit())) {
				holder.income.setText("收益:￥" + list.get(position).getMin_profit());
			} else {
				holder.income.setText("收益:￥" + list.get(position).getMin_profit() + "~"
						+ list.get(position).getMax_profit());
			}
			if (list.get(position).getLowest_price().equals(list.get(position).getHighest_price())) {
				holder.price.setText("售价 ￥" + list.get(position).getLowest_price());
			} else {
				holder.price.setText("售价 ￥" + list.get(position).getLowest_price() + "~￥"
						+ list.get(position).getHighest_price());
			}
			// Only rows with non-zero stock get a click action; the else branch clears the
			// listener so a recycled row cannot keep a previous product's action.
			if (Integer.parseInt(list.get(position).getStocks_num()) != 0) {

				holder.item.setOnClickListener(new View.OnClickListener() {

					private Dialog progressDialog;

					@Override
					public void onClick(View arg0) {
						//发送产品
						if (is_imProduct) { // 判断是点击的融云发送产品，然后把产品传给
							// A product with an empty name gets no confirmation dialog, so the tap
							// does nothing.
							if (StringUtils.isNotEmpty(list.get(position).getName())) { 
							create2btAlerttest = AlertHelper
									.create2BTAlerttest(getActivity(), "提示", "确认发送"
											+ list.get(position).getName() + "吗",
											"确定", "取消", new AlertCallback() {

										@Override
										public void onConfirm(String data) {
											//提交的数据
											RYSendProductIntent.putExtra("productBean",(Serializable) list.get(position));
											RYSendProductIntent.putExtra("getConversationType", getConversationType);
											RYSendProductIntent.putExtra("getTargetId", getTargetId);
											getActivity().setResult(67,RYSendProductIntent);
											create2btAlerttest.dismiss();
											getActivity().finish();

										} 

										@Override
										public void onCancel() {
											create2btAlerttest.dismiss();
										}
									});
							} 
						} else { // 非融云发送产品的时候
							// Normal mode: loads the full product detail, including all stock
							// entries, before any spec sheet can be shown.
							progressDialog = ProgressBarHelper
									.createWindowsBar(getActivity());
							MyNet.Inst()
									.Productdetail(
											getActivity(),
											token,
											merchant_id,
											list.get(position).getProduct_id(),
											new ApiCallback() {

												@Override
												public void onDataSuccess(
														JSONObject data) {

													try {
														final ShopGoodsBean shopGoodsBean = JSON
																.parseObject(
																		data.getString("data"),
																		ShopGoodsBean.class);
														// The flag is true only for the exact value "1"
														// after trimming spaces.
														if (shopGoodsBean
																.getIs_freightfree()
																.trim()
																.equals("1")) {

															goods_is_Gift = true;
														} else {

															goods_is_Gift = false;
														}

														// The stock entries become a tree: style1_list holds
														// one entry per distinct style1 value, each entry
														// gets a style2 list of that value's distinct style2
														// values, and each of those gets a style3 list.
														List<Style1Bean> style1_list = new ArrayList<Style1Bean>();
														List<Style2Bean> style2_list = new ArrayList<Style2Bean>();
														List<Style3Bean> style3_list = new ArrayList<Style3Bean>();
														int i, j, k, y;
														// The first stock entry always seeds style1_list, so
														// it must exist for anything below to run.
														style1Bean = new Style1Bean();
														style1Bean
																.setPrice(shopGoodsBean
																		.getStocks()
																		.get(0)
																		.getPrice());
														style1Bean
																.setSelling_price(shopGoodsBean
																		.getStocks()
																		.get(0)
																		.getSelling_price());
														style1Bean
																.setSku_id(shopGoodsBean
																		.getStocks()
																		.get(0)
																		.getSku_id());
														style1Bean
																.setStyle1_name(shopGoodsBean
																		.getStocks()
																		.get(0)
																		.getStyle1_name());
														style1Bean
																.setStyle1_value(shopGoodsBean
																		.getStocks()
																		.get(0)
																		.getStyle1_value());
														style1Bean
																.setUsable_qty(shopGoodsBean
																		.getStocks()
																		.get(0)
																		.getUsable_qty()); // 可用数量
														style1Bean
																.setPic_path(shopGoodsBean
																		.getStocks()
																		.get(0)
																		.getPic_path()); // SKu, 等于当前的产品图片

														style1_list
																.add(style1Bean);
														// An entry is checked only when its style1 value
														// differs from the previous entry's, then compared
														// with every collected one; values A, A, B, A yield
														// A and B, the last A being found already present.
														for (i = 1; i < shopGoodsBean
																.getStocks()
																.size(); i++) { // 刚开始的所有对比类别

															can_style1_add = true;
															if (!shopGoodsBean
																	.getStocks()
																	.get(i - 1)
																	.getStyle1_value()
																	.equals(shopGoodsBean
																			.getStocks()
																			.get(i)
																			.getStyle1_value())) {
																for (j = 0; j < style1_list
																		.size(); j++) {
																	if (style1_list
																			.get(j)
																			.getStyle1_value()
																			.equals(shopGoodsBean
																					.getStocks()
																					.get(i)
																					.getStyle1_value())) {
																		can_style1_add = false;
																	}
																}

																if (can_style1_add) {
																	style1Bean = new Style1Bean();
																	style1Bean
																			.setPrice(shopGoodsBean
																					.getStocks()
																					.get(i)
																					.getPrice());
																	style1Bean
																			.setSelling_price(shopGoodsBean
																					.getStocks()
																					.get(i)
																					.getSelling_price());
																	style1Bean
																			.setSku_id(shopGoodsBean
																					.getStocks()
																					.get(i)
																					.getSku_id());
																	style1Bean
																			.setStyle1_name(shopGoodsBean
																					.getStocks()
																					.get(i)
																					.getStyle1_name());
																	style1Bean
																			.setStyle1_value(shopGoodsBean
																					.getStocks()
																					.get(i)
																					.getStyle1_value());
																	style1Bean
																			.setUsable_qty(shopGoodsBean
																					.getStocks()
																					.get(i)
																					.getUsable_qty()); // 可用数量
																	style1Bean
																			.setPic_path(shopGoodsBean
																					.getStocks()
																					.get(i)
																					.getPic_path()); // SKu, 等于当前的产品图片

																	style1_list
																			.add(style1Bean);
																}

															}

														}
														// The second level is built only when the first
														// stock entry has a style2 value.
														if (StringUtils
																.isNotEmpty(shopGoodsBean
																		.getStocks()
																		.get(0)
																		.getStyle2_value())) {

															// For each style1 entry, every stock with the same
															// style1 value is scanned and the first stock of
															// each unseen style2 value is added; stocks (A,x),
															// (A,y), (B,x) give A the children x and y and B the
															// child x.
															for (i = 0; i < style1_list
																	.size(); i++) {
																for (j = 0; j < shopGoodsBean
																		.getStocks()
																		.size(); j++) {

																	if (shopGoodsBean
																			.getStocks()
																			.get(j)
																			.getStyle1_value()
																			.equals(style1_list
																					.get(i)
																					.getStyle1_value())) {
																		can_style2_add = true;
																		for (y = 0; y < style2_list
																				.size(); y++) {
																			if (style2_list
																					.get(y)
																					.getStyle2_value()
																					.equals(shopGoodsBean
																							.getStocks()
																							.get(j)
																							.getStyle2_value())) {
																				can_style2_add = false;

																			}
																		}

																		if (can_style2_add) {

																			style2Bean = new Style2Bean();
																			style2Bean
																					.setPrice(shopGoodsBean
																							.getStocks()
																							.get(j)
																							.getPrice());
																			style2Bean
																					.setSelling_price(shopGoodsBean
																							.getStocks()
																							.get(j)
																							.getSelling_price());
																			style2Bean
																					.setSku_id(shopGoodsBean
																							.getStocks()
																							.get(j)
																							.getSku_id());
																			style2Bean
																					.setStyle2_name(shopGoodsBean
																							.getStocks()
																							.get(j)
																							.getStyle2_name());
																			style2Bean
																					.setStyle2_value(shopGoodsBean
																							.getStocks()
																							.get(j)
																							.getStyle2_value());
																			style2Bean
																					.setStyle1_value(shopGoodsBean
																							.getStocks()
																							.get(j)
																							.getStyle1_value());
																			style2Bean
																					.setUsable_qty(
																							shopGoodsBean
																									.getStocks()
																									.get(j)
																									.getUsable_qty()); // 可用数量
																			style2Bean
																					.setPic_path(shopGoodsBean
																							.getStocks()
																							.get(j)
																							.getPic_path()); // SKu, 等于当前的产品图片

																			style2_list
																					.add(style2Bean);
																		}

																	}
																}
																style1_list
																		.get(i)
																		.setStyle2_list(
																				style2_list);
																style2_list
																		.clear();
															}

															// 商品有3种单位类别
															if (StringUtils
																	.isNotEmpty(shopGoodsBean
																			.getStocks()
																			.get(0)
																			.getStyle3_name())) {

																// Third level, built only when the first stock entry
																// has a style3 name: for each style1 and style2
																// pair, style3_list collects stocks matching both
																// values, skipping style3 values already collected.
																for (i = 0; i < style1_list
																		.size(); i++) {
																	for (j = 0; j < style1_list
																			.get(i)
																			.getStyle2_list()
																			.size(); j++) {
																		style3_list
																				.clear();
																		for (k = 0; k < shopGoodsBean
																				.getStocks()
																				.size(); k++) {
																			can_style3_add = true;
																			for (y = 0; y < style3_list
																					.size(); y++) {
																				if (style3_list
																						.get(y)
																						.getStyle3_value()
																						.equals(shopGoodsBean
																								.getStocks()
																								.get(k)
																								.getStyle3_value()))
																					can_style3_add = false;
																			}
																			if (can_style3_add) {
																				if (shopGoodsBean
																						.getStocks()
																						.get(k)
																						.getStyle1_value()
																						.equals(style1_list
																								.get(i)
																								.getStyle1_value())
																						&& shopGoodsBean
																								.getStocks()
																								.get(k)
																								.getStyle2_value()
																								.equals(style1_list
																										.get(i)
																										.getStyle2_list()
																										.get(j)
																										.getStyle2_value())) {
																					style3Bean = new Style3Bean();
																					style3Bean
																							.setPrice(shopGoodsBean
																									.getStocks()
																									.get(k)
																									.getPrice());
																					style3Bean
																							.setSelling_price(shopGoodsBean
																									.getStocks()
																									.get(k)
																									.getSelling_price());
																					style3Bean
																							.setSku_id(shopGoodsBean
																									.getStocks()
																									.get(k)
																									.getSku_id());
																					style3Bean
																							.setStyle3_name(shopGoodsBean
																									.getStocks()
																									.get(k)
																									.getStyle3_name());
																					style3Bean
																							.setStyle3_value(shopGoodsBean
																									.getStocks()
																									.get(k)
																									.getStyle3_value());
																					style3Bean
																							.setStyle2_value(
																									shopGoodsBean
																											.getStocks()
																											.get(k)
																											.getStyle2_value());
																					style3Bean
																							.setUsable_qty(
																									shopGoodsBean
																											.getStocks()
																											.get(k)
																											.getUsable_qty());
																					style3Bean
																							.setPic_path(shopGoodsBean
																									.getStocks()
																									.get(k)
																									.getPic_path());
																					style3_list
																							.add(style3Bean);
																				}
																			}
																		}

																		style1_list
																				.get(i)
																				.getStyle2_list()
																				.get(j)
																				.setStyle3_list(
																						style3_list);

																	}
																}

															}
														}
														// The detail dialog is closed before a sheet opens
														// so the sheet is not hidden behind it.
														if (progressDialog != null
																&& progressDialog
																		.isShowing()) {
															progressDialog
																	.dismiss();

														}
														// The deepest level named on the first stock entry
														// chooses the sheet: style3 name gives sheet 3, else
														// style2 name gives sheet 2, else style1 name gives
														// sheet 1; with none, no sheet is shown.
														if (StringUtils
																.isNotEmpty(shopGoodsBean
																		.getStocks()
																		.get(0)
																		.getStyle3_name())) {

															QuickAddActionSheet3
																	.showSheet(
																			getActivity(),
																			shopGoodsBean,
																			style1_list,
																			goods_is_Gift,
																			false,
																			new QuickAddActionSheet3.OnActionSheetSelected3() {

																				private AlertDialog alert1;

																				@Override
																				public void onClick(
																						int whichButton,
																						QuickGoodsBean quickGoodsBean,
																						Boolean is_Gift) {
																					switch (whichButton) {

																					// Only button code 3 is handled; it adds the chosen
																					// sku, quantity and price to the cart, with
																					// windowsBar recreated first because insetCars
																					// dismisses it.
																					case 3:
																						windowsBar = ProgressBarHelper
																								.createWindowsBar(getActivity());
																						insetCars(
																								quickGoodsBean
																										.getProduct_id(),
																								quickGoodsBean
																										.getSku_id(),
																								quickGoodsBean
																										.getSupplier_id(),
																								quickGoodsBean
																										.getNum(),
																								quickGoodsBean
																										.getBrand_id(),
																								quickGoodsBean
																										.getSelling_price(),
																								is_Gift);

																						break;

																					}
																				}
																			},
																			new DialogInterface.OnCancelListener() {
																				@Override
																				public void onCancel(
																						DialogInterface arg0) {
																				}
																			});
														} else if (StringUtils
																.isNotEmpty(shopGoodsBean
																		.getStocks()
																		.get(0)
																		.getStyle2_name())) {
															QuickAddActionSheet2
																	.showSheet(
																			getActivity(),
																			shopGoodsBean,
																			style1_list,
																			goods_is_Gift,
																			false,
																			new QuickAddActionSheet2.OnActionSheetSelected2() {

																				private AlertDialog alert1;

																				@Override
																				public void onClick(
																						int whichButton,
																						QuickGoodsBean quickGoodsBean,
																						Boolean is_Gift) {
																					switch (whichButton) {
																					case 3:
																						windowsBar = ProgressBarHelper
																								.createWindowsBar(getActivity());
																						insetCars(
																								quickGoodsBean
																										.getProduct_id(),
																								quickGoodsBean
																										.getSku_id(),
																								quickGoodsBean
																										.getSupplier_id(),
																								quickGoodsBean
																										.getNum(),
																								quickGoodsBean
																										.getBrand_id(),
																								quickGoodsBean
																										.getSelling_price(),
																								is_Gift);

																						break;

																					}
																				}
																			},
																			new DialogInterface.OnCancelListener() {
																				@Override
																				public void onCancel(
																						DialogInterface arg0) {
																				}
																			});
														} else if (StringUtils
																.isNotEmpty(shopGoodsBean
																		.getStocks()
																		.get(0)
																		.getStyle1_name())) {
															QuickAddActionSheet1
																	.showSheet(
																			getActivity(),
																			shopGoodsBean,
																			style1_list,
																			goods_is_Gift,
																			false,
																			new QuickAddActionSheet1.OnActionSheetSelected1() {
																				private AlertDialog alert1;

																				@Override
																				public void onClick(
																						int whichButton,
																						QuickGoodsBean quickGoodsBean,
																						Boolean is_Gift) {
																					switch (whichButton) {

																					case 3:
																						windowsBar = ProgressBarHelper
																								.createWindowsBar(getActivity());
																						insetCars(
																								quickGoodsBean
																										.getProduct_id(),
																								quickGoodsBean
																										.getSku_id(),
																								quickGoodsBean
																										.getSupplier_id(),
																								quickGoodsBean
																										.getNum(),
																								quickGoodsBean
																										.getBrand_id(),
																								quickGoodsBean
																										.getSelling_price(),
																								is_Gift);

																						break;

																					}
																				}
																			},
																			new DialogInterface.OnCancelListener() {
																				@Override
																				public void onCancel(
																						DialogInterface arg0) {
																				}
																			});
														}

													} catch (Exception e) {

														e.printStackTrace();
													}

												}

												// Both failure paths close the detail dialog before
												// showing the alert.
												@Override
												public void onDataError(
														JSONObject data) {
													if (progressDialog != null
															&& progressDialog
																	.isShowing()) {
														progressDialog
																.dismiss();

													}
													AlertHelper
															.create1BTAlert(
																	getActivity(),
																	data.getString("msg"));
												}

												@Override
												public void onNetError(
														String data) {
													if (progressDialog != null
															&& progressDialog
																	.isShowing()) {
														progressDialog
																.dismiss();

													}
													AlertHelper
															.create1BTAlert(
																	getActivity(),
																	data);
												}

											});
						}
					}
				});
			} else {
				holder.item.setOnClickListener(null);
			}
			return convertView;
		}

		/**
		 * Looks up the row's child views once so getView can bind them without repeated searches.
		 */
		private void fillHolder(ViewHolder h, View v) {
			h.pic = (ImageView) v.findViewById(R.id.pic);
			h.description = (TextView) v.findViewById(R.id.description);
			h.price = (TextView) v.findViewById(R.id.price);
			h.stock = (TextView) v.findViewById(R.id.stock);
			h.income = (TextView) v.findViewById(R.id.income);
			h.item = v.findViewById(R.id.item);
		}

		class ViewHolder {
			ImageView pic;
			TextView description, price, stock, income;
			View item;
		}

	}

	/**
	 * Called from outside this fragment when a supplier is chosen; the tabs are rebuilt for that
	 * supplier and reset to its first brand.
	 */
	public void filterSupplier(String supplier_id) {
		this.supplier_id = supplier_id;
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		getTitleData();
	}

	/**
	 * Shows a single selected tab for the given brand without requesting the brand list, then
	 * reloads that brand's products from page 1.
	 */
	public void filterBand(String supplier_id, ShopBandBean shopbandBean) {
		this.supplier_id = supplier_id;
		this.bandBean = shopbandBean;
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		mLinearLayout.removeAllViews();
		title_list.clear();
		title_view.clear();
		title_list.add(shopbandBean);
		View view1 = inflater.inflate(R.layout.textview, null);
		title_TV1 = (TextView) view1.findViewById(R.id.title_TV);
		title_TV1.setText(title_list.get(0).getBrand_name());
		title_TV1.setSelected(true);
		title_view.add(title_TV1);
		layout1 = new RelativeLayout(getActivity());
		layout1.addView(view1, params);
		// The tab is a fifth of the screen wide and 60 px high; the division is integer, so 1082
		// px gives 216 + 0.5, truncated to 216.
		mLinearLayout.addView(layout1, (int) (mScreenWidth / 5 + 0.5f), 60);
		refresh_ongoods();

	}

	// ********************************************* SwipeRefreshLayout
	// ***********************************************
	@Override
	public void onLoadMore() {
		// After the last page the load-more indicator is stopped with a "no more" message one
		// second later and no request is sent.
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
			loading_on_more();
		}
	}

	@Override
	public void onRefresh() {
		// After a two-second delay paging restarts at page 1, with isRefresh set so on_callback
		// stops the refresh indicator.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				isRefresh = true;
				refresh_ongoods();
			}
		}, 2000);
	}

	/**
	 * Adds one sku to the cart; every callback dismisses windowsBar without a null check, so
	 * callers set it just before calling.
	 */
	private void insetCars(String product_id, String sku_id,
			String supplier_id, String num, String brand_id, String price,
			Boolean is_Gift) {
		MyNet.Inst().insetCars(getActivity(), token, merchant_id, product_id,
				sku_id, supplier_id, num, brand_id, price,is_Gift, new ApiCallback() {
					private Intent type;

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
						AlertHelper.create1BTAlert(getActivity(), data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						windowsBar.dismiss();
						type = new Intent();
						// The gift flag travels back in the result intent sent with code 111.
						type.putExtra("is_Gift", is_Gift);
						// A gift order returns to the caller at once; otherwise the user picks
						// between settling, which returns code 111 and finishes, and continuing,
						// which stays on this screen.
						if (is_Gift) {

							getActivity().setResult(111, type);
							getActivity().finish();
						} else {
							AlertHelper.create2BTAlert(getActivity(),
									"是否继续购买", "结算", "继续", new AlertCallback() {
										@Override
										public void onConfirm(String data) {
											getActivity().setResult(111, type);
											getActivity().finish();
										}

										@Override
										public void onCancel() {
											

										}
									});
						}

					}

					@Override
					public void onDataError(JSONObject data) {
						windowsBar.dismiss();
						// The failure message offers two buttons; only the second, wired to
						// onCancel, acts, and it empties the cart through cleanCars.
						AlertHelper.create2BTAlert(getActivity(),
								data.getString("msg"), "知道了", "清除购物车",
								new AlertCallback() {
									@Override
									public void onConfirm(String data) {

									}

									@Override
									public void onCancel() {
										cleanCars();
									}
								});
					}
				});
	}

	/**
	 * Requests that the merchant's cart be emptied; all three callbacks ignore the outcome, so the
	 * user sees no result.
	 */
	private void cleanCars() {
		MyNet.Inst().cleanCar(getActivity(), token, merchant_id,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {

					}

					@Override
					public void onDataSuccess(JSONObject data) {
					}

					@Override
					public void onDataError(JSONObject data) {
					}
				});
	}

}
