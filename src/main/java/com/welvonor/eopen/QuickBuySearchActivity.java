/*
 * Searches one supplier's products by keyword and shows them in a paged list with pull-to-refresh
 * and load-more. Tapping an in-stock row fetches that product's detail, groups its SKUs into up to
 * three nested style levels, and opens the add-to-order sheet that matches the depth. The search
 * button sets productString and calls refresh_ongoods, which resets paging; loading_on_more sends
 * one page request, and on_callback appends the reply to on_list, copies it into the adapter and
 * decides whether more pages exist. The swipe callbacks and the reply handler share isLoading,
 * noMoreData, isClear, pageIndex and isRefresh. Chosen items are merged into the static
 * MyApp.order_map, which is handed to QuickActivity at checkout.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.SkuBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements both SwipeRefreshLayout listeners so that swipe_ly calls onRefresh for a pull-down
 * and onLoadMore for a pull-up on this activity.
 */
public class QuickBuySearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	private SwipeRefreshLayout swipe_ly;
	private LayoutInflater inflater;
	private View no_msg_rl;
	private View no_RL;
	private ListView listview;
	/**
	 * Session token read once in onCreate and sent with every list and detail request.
	 */
	private String token;
	private String load_str;
	private MyApp myApp;
	private SharedPreferences sp;
	private String merchant_id;
	private String phone;
	private String consignee;
	private Dialog popupWindow;
	private QuickBuyAdapter adapter;
	private List<OrderGoodsBean> order_list = new ArrayList<OrderGoodsBean>();
	/**
	 * Set by refresh_ongoods so the next successful reply replaces on_list instead of appending to
	 * it; on_callback clears it again after a successful reply.
	 */
	private Boolean isClear = false;
	/**
	 * Merge flag for the add-to-order sheets: it is set false when the chosen item's mark differs
	 * from an entry already in the order map, and reset to true after every add attempt.
	 */
	private Boolean is_add = true;
	/**
	 * One-based index of the next page to request; it is reset to 1 by refresh_ongoods and
	 * advanced only after a successful reply.
	 */
	int pageIndex = 1;
	/**
	 * Page size sent with each request; refresh_ongoods sets it to 20 before the first request, so
	 * the initial 2 is not used by any request in this class.
	 */
	int pageNumber = 2;
	/**
	 * Total match count reported by the server in data.total; on_callback compares it with
	 * on_list.size() to detect the last page.
	 */
	private int totalResult;
	private int total_num;
	private Style1Bean style1Bean;
	private Style2Bean style2Bean;
	private Style3Bean style3Bean;
	/**
	 * Copied from the detail reply's is_freightfree flag ("1" gives true) just before a sheet
	 * opens, and passed to that sheet.
	 */
	private boolean goods_is_Gift = false;
	/**
	 * True while a page request is outstanding; loading_on_more checks it to refuse a second
	 * request.
	 */
	boolean isLoading = false;
	/**
	 * Set once the last page has arrived; onLoadMore then only closes the load indicator and
	 * loading_on_more sends nothing.
	 */
	boolean noMoreData = false;
	private TextView no_text;
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Passed unchanged as the product-type argument of every list request.
	 */
	private int ON_TYPE = 1;
	/**
	 * All rows loaded so far for the current search, across pages; the adapter keeps its own copy
	 * of it.
	 */
	private List<ShopGoodsBean> on_list = new ArrayList<ShopGoodsBean>();
	/**
	 * Progress dialog opened by the search button; each reply handler dismisses it if it is still
	 * showing.
	 */
	private Dialog windowsBar;
	private String supplier_id="";
	/**
	 * Tells the reply handlers which indicator to stop: true after a pull-down refresh, false
	 * after a load-more.
	 */
	private boolean isRefresh=false;
	private final LatestRequest latest = new LatestRequest();
	private View search_TV;
	private EditText order_ET;
	/**
	 * Trimmed search text captured by the search button; every later page, refresh and load-more
	 * request reuses it until the button is pressed again.
	 */
	private String productString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_quickbuysearch);
		inflater = LayoutInflater.from(this);
		myApp=(MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		df = new DecimalFormat("0.00");
		// The supplier id comes from the launching intent and is sent with each list request and
		// again to QuickActivity at checkout.
		supplier_id=getIntent().getStringExtra("supplier_id");
		initView();
	}

	private DecimalFormat df;

	private void initView() {
		View left_RL = (View) findViewById(R.id.left_RL);
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Result code 121 is also set in onBackPressed, so the caller gets the same result
				// whichever way the user leaves.
				setResult(121);
				finish();
			}
		});
		// The empty-state view is inflated without a parent because it is attached to the list as
		// a footer below, so no_RL and no_text appear under the rows.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview = (ListView) findViewById(R.id.listview);
		search_TV=(View)findViewById(R.id.search_TV);
		order_ET=(EditText) findViewById(R.id.order_ET);
		search_TV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The progress dialog is created before the input is checked, so the empty-input
				// branch must dismiss it itself.
				windowsBar = null;
				windowsBar = ProgressBarHelper
						.createWindowsBar(QuickBuySearchActivity.this);
			
				productString=((EditText)order_ET).getText().toString().trim();
				// Blank or whitespace-only input sends no request; StringUtils.isEmpty is true for
				// the trimmed empty string.
				if (StringUtils.isEmpty(productString)) {
					windowsBar.dismiss();
					AlertHelper.create1BTAlert(QuickBuySearchActivity.this, "输入为空");
				} else {
					// Shows the list again and hides the empty-state footer before a new search,
					// in case a previous search had no matches.
					swipe_ly.setVisibility(View.VISIBLE);
					no_RL.setVisibility(View.GONE);
					refresh_ongoods();
				}
			}
		});
		// The footer is added before setAdapter, which older ListView versions require for footers
		// to appear.
		listview.addFooterView(no_msg_rl);
		adapter = new QuickBuyAdapter();
		listview.setAdapter(adapter);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
	}

	/**
	 * Resets all paging state for a fresh search or a pull-down refresh, then requests page 1.
	 */
	private void refresh_ongoods() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		// isLoading is cleared so a new search is sent even while an older page request is still
		// out; the older reply is then dropped by the LatestRequest wrapper.
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loading_on_more();
	}

	private void loading_on_more() {
		// Only one page request runs at a time, and none is sent after the last page. isLoading is
		// cleared when a reply to the current request arrives. Replies to an earlier request that a
		// newer one has replaced are ignored.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			latest.next();
			// pageIndex is read here when the request is sent; since only a successful reply
			// increments it, a failed page is asked for again with the same index on the next
			// load.
			MyNet.Inst().Productlist(QuickBuySearchActivity.this, token,
					merchant_id,supplier_id, "", ON_TYPE, pageIndex, pageNumber, productString, 0, "",
					latest.only(on_callback));
		}
	}

	/**
	 * Handles page replies in three ways: network error, success and server error. Each clears
	 * isLoading and stops the indicator that isRefresh selects; only success changes the list,
	 * pageIndex or noMoreData.
	 */
	ApiCallback on_callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// A refresh and a load-more use different indicators on swipe_ly, so the one that
			// started the request is the one stopped.
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			// Network errors are the only outcome that shows the message text in an alert dialog.
			AlertHelper.create1BTAlert(QuickBuySearchActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {
				// On a fresh search or refresh the accumulated rows are dropped before the new
				// page is added.
				if (isClear) {
					on_list.clear();
				}
				// A missing data object, a missing total or a non-numeric total throws here and
				// goes to the catch block below.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				// The products array is parsed with fastjson into ShopGoodsBean rows and appended
				// after the rows already loaded.
				on_list.addAll(JSON.parseArray(data.getJSONObject("data")
						.getJSONArray("products").toString(),
						ShopGoodsBean.class));
				// The empty-state footer is shown only when no rows are loaded at all, not when a
				// later page is empty.
				if (on_list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
				}
				// The adapter copies on_list, so the ListView only sees the new rows after this
				// copy and the notify call that follows.
				adapter.setList(on_list);
				adapter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
				isClear = false;
				// Last-page test. With a page size of 20 and a total of 15, page 1 stops at once
				// because 15 < 20; with a total of 45, the pages hold 20, 40 and then 45 rows, and
				// the third stops because the size equals the total.
				if (on_list.size() == 0
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber)
						|| (on_list.size() == totalResult)) {
					noMoreData = true;
					// adapter.getCount() here equals on_list.size(), so the footer shows the
					// not-found message only when the search had no matches and is blank
					// otherwise.
					if (adapter.getCount() == 0) {
						load_str = "抱歉,没有找到所需商品";
					} else {
						load_str = "";
					}
					no_text.setText(load_str);
				}
				// Advanced after a successful reply, so the next load-more asks for the following
				// page.
				pageIndex++;
				isLoading = false;
			} catch (Exception e) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				e.printStackTrace();
				isLoading = false;
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			// A server-reported error only stops the progress dialog and the indicators; unlike
			// onNetError it shows no alert.
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Sets the same result code as the header back button before the activity closes.
		setResult(121);
		super.onBackPressed();
		finish();
	}

	@Override
	public void onLoadMore() {
		// After the last page no request is sent; the load indicator is stopped after a 1000 ms
		// delay with the no-more text.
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
			// Marks this request as a load-more so the reply stops the load indicator and not the
			// refresh one.
			isRefresh = false;
			loading_on_more();
		}
	}

	@Override
	public void onRefresh() {
		// The reset and the page-1 request start 2000 ms after the pull-down gesture, and
		// isRefresh is set only when the delay runs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refresh_ongoods();
			}
		}, 2000);
	}

	/**
	 * Keeps its own list, filled by setList, so changes to on_list reach the ListView only through
	 * setList followed by notifyDataSetChanged.
	 */
	class QuickBuyAdapter extends BaseAdapter {
		private List<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();

		/**
		 * Replaces the contents instead of keeping the caller's list, so later changes to on_list
		 * stay out of the adapter until the next call.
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
		 * Caches a row's child views and is stored as the row's tag, so recycled rows skip the
		 * findViewById lookups.
		 */
		class ViewHolder {
			ImageView pic;
			TextView description, stock, price, income;
			View item;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.pic = (ImageView) v.findViewById(R.id.pic);
			h.description = (TextView) v.findViewById(R.id.description);
			h.price = (TextView) v.findViewById(R.id.price);
			h.stock = (TextView) v.findViewById(R.id.stock);
			h.income = (TextView) v.findViewById(R.id.income);
			h.item = v.findViewById(R.id.item);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a new row is inflated and its holder built; otherwise the
			// recycled row's holder is taken from its tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_quickbuy_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader finalImageLoader = ImageLoader.getInstance();
			finalImageLoader.displayImage(list.get(position).getSpic(),
					holder.pic);
			holder.description.setText(list.get(position).getName());
			holder.stock.setText("库存:" + list.get(position).getStocks_num());
			holder.income.setText("收益:￥"+list.get(position).getMin_profit()+"~"+list.get(position).getMax_profit());
			holder.price.setText("￥"+list.get(position).getLowest_price()+"~￥"+list.get(position).getLowest_price());
			// Shows one value when min and max match and a range otherwise: "5" and "5" print one
			// figure, "3" and "8" print "3~8". The values are compared as strings, so "5" and
			// "5.00" count as different.
			if(list.get(position).getMin_profit().equals(list.get(position).getMax_profit())){
				holder.income.setText("收益:￥"+list.get(position).getMin_profit());
			}else{
				holder.income.setText("收益:￥"+list.get(position).getMin_profit()+"~"+list.get(position).getMax_profit());
			}
			// Same single-value-or-range rule for price, comparing lowest_price with highest_price
			// as strings.
			if(list.get(position).getLowest_price().equals(list.get(position).getHighest_price())){
				holder.price.setText("￥"+list.get(position).getLowest_price());
			}else{
				holder.price.setText("￥"+list.get(position).getLowest_price()+"~￥"+list.get(position).getHighest_price());
			}
			// Only items in stock can be opened
			if (Integer.parseInt(list.get(position).getStocks_num()) != 0) {
				holder.item.setOnClickListener(new View.OnClickListener() {
					// Each row listener holds its own progress dialog, which every outcome of the
					// detail request dismisses.
					private Dialog progressDialog;

					@Override
					public void onClick(View arg0) {
						progressDialog = ProgressBarHelper
								.createWindowsBar(QuickBuySearchActivity.this);
						// position is final and captured, so the click fetches the detail of the
						// product that this row showed when it was bound.
						MyNet.Inst().Productdetail(QuickBuySearchActivity.this,
								token, merchant_id, list.get(position)
										.getProduct_id(), new ApiCallback() {

									@Override
									public void onNetError(String data) {
										if (progressDialog != null
												&& progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										AlertHelper
												.create1BTAlert(
														QuickBuySearchActivity.this,
														data);
									}

									@Override
									public void onDataSuccess(JSONObject data) {
										ShopGoodsBean QuickGoodsBean;
										try {
											// Parses the detail object into a ShopGoodsBean; its
											// stocks list holds one entry per SKU with up to three
											// style names and values.
											QuickGoodsBean = JSON
													.parseObject(
															data.getString("data"),
															ShopGoodsBean.class);

											// The free-freight flag is trimmed before being
											// compared with "1"; any other value, including an
											// empty one, gives false.
											if (QuickGoodsBean.getIs_freightfree()
													.trim().equals("1")) {
												goods_is_Gift = true;
											} else {
												goods_is_Gift = false;
											}
											List<Style1Bean> style1_list = new ArrayList<Style1Bean>();
											List<Style2Bean> style2_list = new ArrayList<Style2Bean>();
											List<Style3Bean> style3_list = new ArrayList<Style3Bean>();
											// Collect the distinct first-level styles from the SKUs
											style1Bean = new Style1Bean();
											// The first SKU seeds the first-level list, so an
											// empty stocks list throws here and ends in the catch
											// block. Each Style1Bean copies price, selling price,
											// SKU id, style name, value, quantity and picture from
											// the first SKU that has its value.
											style1Bean.setPrice(QuickGoodsBean
													.getStocks().get(0)
													.getPrice());
											style1Bean.setSelling_price(QuickGoodsBean
													.getStocks().get(0)
													.getSelling_price());
											style1Bean.setSku_id(QuickGoodsBean
													.getStocks().get(0)
													.getSku_id());
											style1Bean.setStyle1_name(QuickGoodsBean
													.getStocks().get(0)
													.getStyle1_name());
											style1Bean.setStyle1_value(QuickGoodsBean
													.getStocks().get(0)
													.getStyle1_value());
											style1Bean.setUsable_qty(QuickGoodsBean
													.getStocks().get(0)
													.getUsable_qty());
											style1Bean.setPic_path(QuickGoodsBean.getStocks().get(0).getPic_path());
											style1_list.add(style1Bean);
											// For style1 values red, red, blue, red, SKU 1 matches
											// its predecessor and is skipped, SKU 2 adds blue, and
											// SKU 3 differs from blue but red is already listed,
											// giving [red, blue].
											for (int i = 1; i < QuickGoodsBean
													.getStocks().size(); i++) {
												// can_style1_add is a field reused for each SKU, so
												// it must be set true again before every scan.
												can_style1_add = true;
												// Comparing with the previous SKU skips adjacent
												// repeats cheaply; the scan of style1_list below
												// catches values repeated further apart.
												if (!QuickGoodsBean
														.getStocks()
														.get(i - 1)
														.getStyle1_value()
														.equals(QuickGoodsBean
																.getStocks()
																.get(i)
																.getStyle1_value())) {
													for (int j = 0; j < style1_list
															.size(); j++) {
														if (style1_list
																.get(j)
																.getStyle1_value()
																.equals(QuickGoodsBean
																		.getStocks()
																		.get(i)
																		.getStyle1_value())) {
															can_style1_add = false;
														}
													}
													if (can_style1_add) {
														style1Bean = new Style1Bean();
														style1Bean
																.setPrice(QuickGoodsBean
																		.getStocks()
																		.get(i)
																		.getPrice());
														style1Bean
																.setSelling_price(QuickGoodsBean
																		.getStocks()
																		.get(i)
																		.getSelling_price());
														style1Bean
																.setSku_id(QuickGoodsBean
																		.getStocks()
																		.get(i)
																		.getSku_id());
														style1Bean
																.setStyle1_name(QuickGoodsBean
																		.getStocks()
																		.get(i)
																		.getStyle1_name());
														style1Bean
																.setStyle1_value(QuickGoodsBean
																		.getStocks()
																		.get(i)
																		.getStyle1_value());
														style1Bean
																.setUsable_qty(QuickGoodsBean
																		.getStocks()
																		.get(i)
																		.getUsable_qty());
														style1Bean
																.setPic_path(QuickGoodsBean
																		.getStocks()
																		.get(i)
																		.getPic_path());
														style1_list
																.add(style1Bean);
													}
												}
											}
											// Attach second-level styles to each first-level style
											if (StringUtils
													.isNotEmpty(QuickGoodsBean
															.getStocks()
															.get(0)
															.getStyle2_value())) {
												for (int i = 0; i < style1_list
														.size(); i++) {
													for (int j = 0; j < QuickGoodsBean
															.getStocks().size(); j++) {
														// For each first-level style, every SKU with the
														// same style1 value is a candidate, and candidates
														// are deduplicated by style2 value against
														// style2_list.
														if (QuickGoodsBean
																.getStocks()
																.get(j)
																.getStyle1_value()
																.equals(style1_list
																		.get(i)
																		.getStyle1_value())) {
															can_style2_add = true;
															for (int y = 0; y < style2_list
																	.size(); y++) {
																if (style2_list
																		.get(y)
																		.getStyle2_value()
																		.equals(QuickGoodsBean
																				.getStocks()
																				.get(j)
																				.getStyle2_value())) {
																	can_style2_add = false;
																}
															}
															if (can_style2_add) {
																style2Bean = new Style2Bean();
																style2Bean
																		.setPrice(QuickGoodsBean
																				.getStocks()
																				.get(j)
																				.getPrice());
																style2Bean
																		.setSelling_price(QuickGoodsBean
																				.getStocks()
																				.get(j)
																				.getSelling_price());
																style2Bean
																		.setSku_id(QuickGoodsBean
																				.getStocks()
																				.get(j)
																				.getSku_id());
																style2Bean
																		.setStyle2_name(QuickGoodsBean
																				.getStocks()
																				.get(j)
																				.getStyle2_name());
																style2Bean.setStyle2_value(QuickGoodsBean.getStocks().get(j).getStyle2_value());
																style2Bean.setStyle1_value(QuickGoodsBean.getStocks().get(j).getStyle1_value());
																style2Bean
																		.setUsable_qty(QuickGoodsBean
																				.getStocks()
																				.get(j)
																				.getUsable_qty());
																style2_list
																		.add(style2Bean);
															}
														}
													}
													style1_list.get(i)
															.setStyle2_list(
																	style2_list);
													style2_list.clear();
												}
												// Attach third-level styles to each second-level style
												if (StringUtils
														.isNotEmpty(QuickGoodsBean
																.getStocks()
																.get(0)
																.getStyle3_name())) {
													for (int i = 0; i < style1_list
															.size(); i++) {
														for (int j = 0; j < style1_list
																.get(i)
																.getStyle2_list()
																.size(); j++) {
															style3_list.clear();
															for (int k = 0; k < QuickGoodsBean
																	.getStocks()
																	.size(); k++) {
																can_style3_add = true;
																for (int y = 0; y < style3_list
																		.size(); y++) {
																	if (style3_list
																			.get(y)
																			.getStyle3_value()
																			.equals(QuickGoodsBean
																					.getStocks()
																					.get(k)
																					.getStyle3_value())) {
																		can_style3_add = false;
																	}
																}
																// A SKU becomes a third-level entry only if its
																// style3 value is new and it has both the style1
																// value of the current first-level style and the
																// style2 value of the current second-level style.
																if (can_style3_add&&QuickGoodsBean.getStocks()
																	.get(k)
																	.getStyle1_value().equals(style1_list.get(i).getStyle1_value())&&QuickGoodsBean.getStocks()
																	.get(k)
																	.getStyle2_value().equals(style1_list.get(i).getStyle2_list().get(j).getStyle2_value())) {
																	style3Bean = new Style3Bean();
																	style3Bean
																			.setPrice(QuickGoodsBean
																					.getStocks()
																					.get(k)
																					.getPrice());
																	style3Bean
																			.setSelling_price(QuickGoodsBean
																					.getStocks()
																					.get(k)
																					.getSelling_price());
																	style3Bean
																			.setSku_id(QuickGoodsBean
																					.getStocks()
																					.get(k)
																					.getSku_id());
																	style3Bean
																			.setStyle3_name(QuickGoodsBean
																					.getStocks()
																					.get(k)
																					.getStyle3_name());
																	style3Bean
																			.setStyle3_value(QuickGoodsBean
																					.getStocks()
																					.get(k)
																					.getStyle3_value());
																	style3Bean
																	.setStyle2_value(QuickGoodsBean
																			.getStocks()
																			.get(k)
																			.getStyle2_value());
																	style3Bean.setUsable_qty(QuickGoodsBean.getStocks().get(k).getUsable_qty());
																	style3_list
																			.add(style3Bean);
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
											// The dialog is closed before the sheet opens, so the
											// sheet is not covered by the progress dialog.
											if (progressDialog != null
													&& progressDialog
															.isShowing()) {
												progressDialog.dismiss();
											}
											// The sheet is chosen by the deepest non-empty style
											// name on the first SKU: a style3 name opens sheet 3,
											// otherwise a style2 name opens sheet 2, otherwise a
											// style1 name opens sheet 1; with none set, no sheet
											// opens.
											if (StringUtils
													.isNotEmpty(QuickGoodsBean
															.getStocks()
															.get(0)
															.getStyle3_name())) {
												style3_add_view(QuickGoodsBean,
														style1_list);
											} else if (StringUtils
													.isNotEmpty(QuickGoodsBean
															.getStocks()
															.get(0)
															.getStyle2_name())) {
												style2_add_view(QuickGoodsBean,
														style1_list);
											} else if (StringUtils
													.isNotEmpty(QuickGoodsBean
															.getStocks()
															.get(0)
															.getStyle1_name())) {
												style1_add_view(QuickGoodsBean,
														style1_list);
											}
										} catch (Exception e) {
											if (progressDialog != null
													&& progressDialog.isShowing()) {
												progressDialog.dismiss();
											}
											e.printStackTrace();
										}
									}

									@Override
									public void onDataError(JSONObject data) {
										if (progressDialog != null
												&& progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										// Server errors show the reply's msg field in a one-button
										// alert.
										AlertHelper
												.create1BTAlert(
														QuickBuySearchActivity.this,
														data.getString("msg"));
									}
								});
					}
				});
			} else {
				// Listeners are cleared on zero-stock rows because a recycled row may still hold
				// the click listener of an earlier in-stock item.
				holder.item.setOnClickListener(null);
			}
			return convertView;
		}
	}

	/**
	 * Working flags for the duplicate checks in the SKU grouping; each is set true before it is
	 * used.
	 */
	private Boolean can_style1_add=true;
	private Boolean can_style2_add=true;
	private Boolean can_style3_add=true;
	// 一个的
	private void style1_add_view(final ShopGoodsBean data,
			final List<Style1Bean> style1_list) {
		QuickAddActionSheet1.showSheet(QuickBuySearchActivity.this,
				data, style1_list, goods_is_Gift, new QuickAddActionSheet1.OnActionSheetSelected1() {

					@Override
					public void onClick(int whichButton, QuickGoodsBean total,
							Boolean is_Gift) {
						switch (whichButton) {

						case 3:
							// A num that is not an integer throws here, inside the sheet's
							// callback.
							total_num = Integer.parseInt(total.getNum());
							// With an empty order map the item is added without any mark check.
							if (MyApp.order_map.size() == 0) {
								MyApp.order_map.put(total.toString(), total);
								AlertHelper.create2BTAlert(
										QuickBuySearchActivity.this, "是否继续购买",
										"结算", "继续", new AlertCallback() {
											@Override
											public void onConfirm(String data) {
												// Checkout passes the whole order map, the supplier,
												// the merchant and the gift flag to QuickActivity,
												// sends broadcasts 30 and 31, and closes this
												// screen; onCancel does nothing, so the user stays
												// here to keep adding.
												Intent intent = new Intent(
														QuickBuySearchActivity.this,
														QuickActivity.class);
												intent.putExtra(
														"quickGoodsBean_down",(Serializable)MyApp.order_map);
												intent.putExtra("supplier_id", supplier_id);
												intent.putExtra("merchant_id", merchant_id);
												intent.putExtra("is_Gift", is_Gift);
												sendBroadcast(BroadcastDefine
														.createIntent(30));
												sendBroadcast(BroadcastDefine
														.createIntent(31));
												startActivity(intent);
												finish();
											}

											@Override
											public void onCancel() {
											}
										});
							} else {
								// Each entry with the same mark and the same key adds its count
								// into total: an entry holding "2" plus a new "3" sets total to 5,
								// and the put below replaces that entry with 5. An entry with a
								// different mark blocks the add and shows the toast once for each
								// such entry.
								for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
										.entrySet()) {
									// 不同供应商Markid也不同
									if (total.getMark().equals(
											element.getValue().getMark())) {
										if (total.toString().equals(
												element.getKey())) {
											total_num = Integer.parseInt(total.getNum())+ Integer.parseInt(element.getValue().getNum());
											total.setNum(total_num + "");
										}
									} else {
										is_add = false;
										Toast.makeText(
												QuickBuySearchActivity.this,
												"不同供应商或品牌商品无法合并", 1)
												.show();
									}
								}
								// The item is stored only if no entry had a different mark;
								// otherwise the map is left as it was.
								if (is_add) {
									MyApp.order_map
											.put(total.toString(), total);
								}
								is_add = true;
								// The continue-or-checkout dialog is shown whether or not the item
								// was added.
								AlertHelper.create2BTAlert(
										QuickBuySearchActivity.this, "是否继续购买",
										"结算", "继续", new AlertCallback() {
											@Override
											public void onConfirm(String data) {
												Intent intent = new Intent(
														QuickBuySearchActivity.this,
														QuickActivity.class);
												intent.putExtra(
														"quickGoodsBean_down",(Serializable)MyApp.order_map);
												intent.putExtra("supplier_id", supplier_id);
												intent.putExtra("merchant_id", merchant_id);
												intent.putExtra("is_Gift", is_Gift);
												sendBroadcast(BroadcastDefine
														.createIntent(30));
												sendBroadcast(BroadcastDefine
														.createIntent(31));
												startActivity(intent);
												finish();
											}

											@Override
											public void onCancel() {
											}
										});
							}
							break;
						default:
							break;
						}
					}
						
				},new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						
					}
				});
	}

	//两个的
	private void style2_add_view(final ShopGoodsBean data,
			final List<Style1Bean> style1_list) {
		QuickAddActionSheet2.showSheet(
				QuickBuySearchActivity.this, data, style1_list, goods_is_Gift, 
				new QuickAddActionSheet2.OnActionSheetSelected2() {
					
					@Override
					public void onClick(int whichButton,
							QuickGoodsBean total, Boolean is_Gift) {
						switch (whichButton) {

						case 3:
							total_num = Integer.parseInt(total.getNum());
							if (MyApp.order_map.size() == 0) {
								MyApp.order_map.put(total.toString(), total);
								AlertHelper.create2BTAlert(
										QuickBuySearchActivity.this, "是否继续购买",
										"结算", "继续", new AlertCallback() {
											@Override
											public void onConfirm(String data) {
												Intent intent = new Intent(
														QuickBuySearchActivity.this,
														QuickActivity.class);
												intent.putExtra(
														"quickGoodsBean_down",(Serializable)MyApp.order_map);
												intent.putExtra("supplier_id", supplier_id);
												intent.putExtra("merchant_id", merchant_id);
												intent.putExtra("is_Gift", is_Gift);
												sendBroadcast(BroadcastDefine
														.createIntent(30));
												sendBroadcast(BroadcastDefine
														.createIntent(31));
												startActivity(intent);
												finish();
											}

											@Override
											public void onCancel() {
											}
										});
							} else {
								for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
										.entrySet()) {
									// 不同供应商Markid也不同
									if (total.getMark().equals(
											element.getValue().getMark())) {
										if (total.toString().equals(
												element.getKey())) {
											total_num = Integer.parseInt(total.getNum())+ Integer.parseInt(element.getValue().getNum());
											// The merged count replaces total's num before the
											// put, so the map keeps one entry per key holding the
											// summed quantity.
											total.setNum(total_num + "");
										}
									} else {
										is_add = false;
										Toast.makeText(
												QuickBuySearchActivity.this,
												"不同供应商或品牌商品无法合并", 1)
												.show();
									}
								}
								if (is_add) {
									MyApp.order_map
											.put(total.toString(), total);
								}
								is_add = true;
								AlertHelper.create2BTAlert(
										QuickBuySearchActivity.this, "是否继续购买",
										"结算", "继续", new AlertCallback() {
											@Override
											public void onConfirm(String data) {
												Intent intent = new Intent(
														QuickBuySearchActivity.this,
														QuickActivity.class);
												intent.putExtra(
														"quickGoodsBean_down",(Serializable)MyApp.order_map);
												intent.putExtra("supplier_id", supplier_id);
												intent.putExtra("merchant_id", merchant_id);
												intent.putExtra("is_Gift", is_Gift);
												sendBroadcast(BroadcastDefine
														.createIntent(30));
												sendBroadcast(BroadcastDefine
														.createIntent(31));
												startActivity(intent);
												finish();
											}

											@Override
											public void onCancel() {
											}
										});
							}						
							break;
						default:
							break;
						}
					}
					},new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface arg0) {

						}
					});
	}

	//三个的
	private void style3_add_view(final ShopGoodsBean data,
			final List<Style1Bean> style1_list) {
		QuickAddActionSheet3.showSheet(
				QuickBuySearchActivity.this, data, style1_list, goods_is_Gift, 
				new QuickAddActionSheet3.OnActionSheetSelected3() {
					
					@Override
					public void onClick(int whichButton,
							QuickGoodsBean total, Boolean is_Gift) {
						switch (whichButton) {

						case 3:
							total_num = Integer.parseInt(total.getNum());
							if (MyApp.order_map.size() == 0) {
								MyApp.order_map.put(total.toString(), total);
								AlertHelper.create2BTAlert(
										QuickBuySearchActivity.this, "是否继续购买",
										"结算", "继续", new AlertCallback() {
											@Override
											public void onConfirm(String data) {
												Intent intent = new Intent(
														QuickBuySearchActivity.this,
														QuickActivity.class);
												intent.putExtra(
														"quickGoodsBean_down",(Serializable)MyApp.order_map);
												intent.putExtra("supplier_id", supplier_id);
												intent.putExtra("merchant_id", merchant_id);
												intent.putExtra("is_Gift", is_Gift);
												sendBroadcast(BroadcastDefine
														.createIntent(30));
												sendBroadcast(BroadcastDefine
														.createIntent(31));
												startActivity(intent);
												finish();
											}

											@Override
											public void onCancel() {
											}
										});
							} else {
								for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
										.entrySet()) {
									// 不同供应商Markid也不同
									if (total.getMark().equals(
											element.getValue().getMark())) {
										if (total.toString().equals(
												element.getKey())) {
											total_num = Integer.parseInt(total.getNum())+ Integer.parseInt(element.getValue().getNum());
											// The summed count replaces total's num, so putting
											// total overwrites the existing entry instead of
											// adding a second one.
											total.setNum(total_num + "");
										}
									} else {
										is_add = false;
										Toast.makeText(
												QuickBuySearchActivity.this,
												"不同供应商或品牌商品无法合并", 1)
												.show();
									}
								}
								if (is_add) {
									MyApp.order_map
											.put(total.toString(), total);
								}
								// is_add is reset after every add attempt so a rejected item does
								// not block the next one.
								is_add = true;
								AlertHelper.create2BTAlert(
										QuickBuySearchActivity.this, "是否继续购买",
										"结算", "继续", new AlertCallback() {
											@Override
											public void onConfirm(String data) {
												Intent intent = new Intent(
														QuickBuySearchActivity.this,
														QuickActivity.class);
												intent.putExtra(
														"quickGoodsBean_down",(Serializable)MyApp.order_map);
												intent.putExtra("supplier_id", supplier_id);
												intent.putExtra("merchant_id", merchant_id);
												intent.putExtra("is_Gift", is_Gift);
												sendBroadcast(BroadcastDefine
														.createIntent(30));
												sendBroadcast(BroadcastDefine
														.createIntent(31));
												startActivity(intent);
												finish();
											}

											@Override
											public void onCancel() {
											}
										});
							}									
							break;
						default:
							break;
						}
					}
					},new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface arg0) {

						}
					});
	}
}
