/*
 * Lets the user search products by keyword and pick several of them, then returns the picks to the
 * caller under result code 202. The intent's goods_t chooses the source: 1 pages through on-shelf
 * products, with on_callback filling on_list, and 3 pages through granted products, with
 * wait_callback filling wait_list; any other value loads nothing. Each response is copied into
 * UpAdapter, where a row tap adds or removes the product at the front of the static choicelist and
 * its parallel id list choice_stringlist. hAdapter shows choicelist as a horizontal strip, where a
 * tap removes a pick. Search, pull-to-refresh and load-more share the paging state pageIndex,
 * isLoading, noMoreData and isClear, which refreshData resets before each new first page.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BandBean;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.HorizontalListView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ProductSearchForSeleActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	private LayoutInflater inflater;
	private SharedPreferences sp;
	private String token;
	private View no_RL;
	private TextView no_text;
	private UpAdapter adapter;
	private int total_num;
	private View search_LL, search_TV;
	private EditText product_ET;
	private ProgressDialog progressDialog;
	private int totalResult;
	private Dialog windowsBar;
	private TextView select;
	private ListView listview;
	private hAdapter mdapter;
	private HorizontalListView hlistView;
	private MyApp myApp;
	private String merchant_id;
	/**
	 * Source mode from the intent: 1 for on-shelf products, 3 for granted products. It decides
	 * which request is sent, which list a strip tap unmarks, and whether checkboxes may be hidden.
	 */
	private int goods_t;
	private String supplier_id;
	private String group_id;
	private int is_love;
	private DecimalFormat df;

	private List<OrderGoodsBean> order_list = new ArrayList<OrderGoodsBean>();
	private String productString;
	/**
	 * Set by refreshData so the next response replaces the result list instead of appending to it;
	 * the callbacks reset it to false once that first page has been handled.
	 */
	private Boolean isClear = false;
	/**
	 * 1-based index of the page requested next; each successful response increments it, while
	 * error paths leave it unchanged so the same page is requested again.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * Guards against overlapping requests: it is set before a request and cleared by every
	 * callback path. noMoreData stops paging once a callback's end condition holds.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	private View no_msg_rl;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数

	private Handler mHandler;
	private Boolean can_style1_add = true;

	private int ON_TYPE = 1;// 上架状态

	private SwipeRefreshLayout swipe_ly;
	BandBean bandBean;

	private int UP_TYPE = 1;
	private int OUT_TYPE = 2;
	private int DOWN_TYPE = 2;
	/**
	 * True when the intent's is_love is 1; then, outside mode 3, rows whose own is_love is "1"
	 * ignore taps.
	 */
	private boolean distinguish = false;

	private Style2Bean style2Bean;
	private Style3Bean style3Bean;
	private Style1Bean style1Bean;
	JSONArray newArr = new JSONArray();

	private Boolean is_add = true;

	/**
	 * Accumulated pages of mode 1 and mode 3 results; UpAdapter receives a copy of the list after
	 * each response, but the bean objects are shared, so handpick changes show on the next redraw.
	 */
	private List<ShopGoodsBean> on_list = new ArrayList<ShopGoodsBean>();
	private List<ShopGoodsBean> wait_list = new ArrayList<ShopGoodsBean>();
	private String flag_merchant_id;

	private String s = "1";
	/**
	 * True for pull-to-refresh and false for load-more; the callbacks use it to choose whether to
	 * stop the refresh indicator or the load indicator.
	 */
	private boolean isRefresh = false;
	/**
	 * Static, so the picks are shared by every instance of this screen; onResume empties them.
	 * choice_stringlist holds the same products' ids in the same order, because both lists are
	 * always inserted into at index 0 together.
	 */
	private static List<ShopGoodsBean> choicelist = new ArrayList<ShopGoodsBean>();
	private static List<String> choice_stringlist = new ArrayList<String>();
	private String phone, consignee;
	private boolean goods_is_Gift = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_forsele_search);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		mHandler = new Handler();

		// goods_t defaults to 1 (on-shelf) when the extra is absent; is_love defaults to 0, which
		// leaves distinguish false.
		goods_t = getIntent().getIntExtra("goods_t", 1);
		supplier_id = getIntent().getStringExtra("supplier_id");
		flag_merchant_id = getIntent().getStringExtra("flag_merchant_id");
		is_love = getIntent().getIntExtra("is_love", 0);
		group_id = getIntent().getStringExtra("group_id");
		if (is_love == 1) {
			distinguish = true;
		} else {
			distinguish = false;
		}

		// A non-empty flag_merchant_id replaces the logged-in merchant id for every product
		// request.
		if (!StringUtils.isEmpty(flag_merchant_id)) {
			merchant_id = flag_merchant_id;
		}

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// choicelist is assigned at declaration and never reassigned, so this always runs. Every
		// resume, including the first one after onCreate, drops all picks and unchecks every
		// loaded row; the adapters already exist because initView ran in onCreate.
		if (choicelist != null) {
			choicelist.clear();
			choice_stringlist.clear();
			for (ShopGoodsBean bean : on_list) {
				bean.setHandpick(false);
			}
			for (ShopGoodsBean bean : wait_list) {
				bean.setHandpick(false);
			}
			adapter.notifyDataSetChanged();
			mdapter.notifyDataSetChanged();
			gettotalnumber();
		}

	}

	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		View queding = findViewById(R.id.select);

		queding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns the picks in the launching intent with result code 202; the cast works
				// because choicelist is an ArrayList.
				Intent intent = getIntent();
				intent.putExtra("choicelist", (Serializable) choicelist);
				setResult(202, intent);

				choicelist.clear();
				mdapter.notifyDataSetChanged();
				finish();
			}
		});
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		search_LL = findViewById(R.id.search_LL);

		// The empty-result view is added as a list footer, so it scrolls with the rows and is
		// shown or hidden through no_RL.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		listview = (ListView) findViewById(R.id.listview);

		select = (TextView) findViewById(R.id.select);

		hlistView = (HorizontalListView) findViewById(R.id.hlistView);

		select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				intent.putExtra("choicelist", (Serializable) choicelist);
				setResult(202, intent);

				finish();
			}
		});

		listview.addFooterView(no_msg_rl);

		adapter = new UpAdapter();
		listview.setAdapter(adapter);

		mdapter = new hAdapter();
		hlistView.setAdapter(mdapter);

		hlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes choicelist directly because hAdapter renders that list in
				// order; removing by id drops the first matching entry from choice_stringlist.
				ShopGoodsBean remove = choicelist.remove(position);
				choice_stringlist.remove(remove.getProduct_id());
				// Only the result list of the current mode is scanned to clear the removed
				// product's checkmark.
				if (goods_t == 1) {
					for (int i = 0; i < on_list.size(); i++) {
						if (on_list.get(i).getProduct_id()
								.equals(remove.getProduct_id())) {
							on_list.get(i).setHandpick(false);

						}

					}
					choicelist.remove(remove);
					mdapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
					gettotalnumber();

				} else if (goods_t == 3) {

					for (int i = 0; i < wait_list.size(); i++) {
						if (wait_list.get(i).getProduct_id()
								.equals(remove.getProduct_id())) {
							wait_list.get(i).setHandpick(false);
						}
					}

					choicelist.remove(remove);
					mdapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
					gettotalnumber();
				}

			}
		});

		search_TV = findViewById(R.id.search_TV);
		product_ET = (EditText) findViewById(R.id.product_ET);

		search_TV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank or whitespace-only keyword is rejected with an alert. Otherwise the
				// trimmed text becomes productString, which every later page request uses until
				// the next search.
				if (StringUtils.isEmpty(product_ET.getText().toString().trim())) {
					AlertHelper.create1BTAlert(
							ProductSearchForSeleActivity.this, "输入为空");
				} else {
					productString = product_ET.getText().toString().trim();
					swipe_ly.setVisibility(View.VISIBLE);

					// The progress window opened here is dismissed by the callbacks.
					windowsBar = ProgressBarHelper
							.createWindowsBar(ProductSearchForSeleActivity.this);

					no_RL.setVisibility(View.GONE);

					refreshData();
				}
			}
		});

	}

	/**
	 * Restarts paging at page 1 with 20 items per page. isLoading is cleared first, so a new
	 * search is sent even while an earlier request is pending, and isClear makes the response
	 * replace the list rather than extend it.
	 */
	private void refreshData() {
		isClear = true;

		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;

		isLoading = false;
		noMoreData = false;

		visibleLastIndex = 0;
		visibleItemCount = 0;

		if (goods_t == 1) {
			loading_on_more();
		} else if (goods_t == 3) {
			loading_wait_more();
		}

	}

	// 上架商品
	private void loading_on_more() {
		// Makes no request while one is pending or after the last page; on_callback clears the
		// guard.
		if (isLoading || noMoreData)
			return;

		isLoading = true;
		// Requests one page of on-shelf products (status ON_TYPE) that match productString,
		// filtered by supplier_id, is_love and group_id.
		MyNet.Inst().Productlist(this, token, merchant_id, supplier_id, "",
				ON_TYPE, pageIndex, pageNumber, productString, is_love,group_id,
				"", "", 0, on_callback);
	}

	/*权限*/
	private void loading_wait_more() {
		if (isLoading || noMoreData)
			return;

		isLoading = true;
		// Requests one page of granted products for the merchant that match productString;
		// wait_callback handles the reply.
		MyNet.Inst().Productgranted(this, token, merchant_id, "", "", "", "",
				productString, pageIndex, pageNumber, wait_callback);

	}

	/**
	 * Shows the current picks from choicelist as thumbnails, newest first, since picks are
	 * inserted at index 0.
	 */
	class hAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return choicelist.size();
		}

		@Override
		public Object getItem(int position) {
			return choicelist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			View item;
			ImageView image;
			TextView image_sel;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.selectgoodbottom_item,
						null);
				holder = new ViewHolder();
				holder.item = convertView.findViewById(R.id.items);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.image_sel = (TextView) convertView
						.findViewById(R.id.image_sel);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With no image URL, the pending load for this recycled view is cancelled and the
			// image cleared, so an earlier pick's picture does not remain.
			if (StringUtils.isNotEmpty(choicelist.get(position).getSpic())) {
				ImageLoader.getInstance().displayImage(
						choicelist.get(position).getSpic(), holder.image);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.image);
				holder.image.setImageDrawable(null);
			}

			holder.image_sel.setEnabled(true);

			return convertView;
		}

	}

	/**
	 * Renders the loaded results from its own list, which setList refills from on_list or
	 * wait_list after each response.
	 */
	class UpAdapter extends BaseAdapter {

		private List<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();

		private void setList(List<ShopGoodsBean> newList) {
			list.clear();
			list.addAll(newList);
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

		class ViewHolder {
			View item;
			View top_bt;
			View recommend_pic;
			TextView up_TV;
			TextView status_TV;
			ImageView goods_check;
			ImageView pic;
			TextView description;
			TextView price;
			TextView income;
			TextView agent_price;
			TextView stock;
			CheckBox choice;
			TextView goods_type_TV;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.choice = (CheckBox) v.findViewById(R.id.choice);
			h.goods_type_TV = (TextView) v.findViewById(R.id.goods_type_TV);
			h.price = (TextView) v.findViewById(R.id.price);
			h.income = (TextView) v.findViewById(R.id.income);
			h.agent_price = (TextView) v.findViewById(R.id.agent_price);
			h.stock = (TextView) v.findViewById(R.id.stock);
			h.recommend_pic = v.findViewById(R.id.recommend_pic);
			h.top_bt = v.findViewById(R.id.top_bt);
			h.goods_check = (ImageView) v.findViewById(R.id.goods_check);
			h.pic = (ImageView) v.findViewById(R.id.pic);
			h.description = (TextView) v.findViewById(R.id.description);
			h.up_TV = (TextView) v.findViewById(R.id.up_TV);
			h.status_TV = (TextView) v.findViewById(R.id.status_TV);
			h.item = v.findViewById(R.id.item);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.select_product_forserch_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The checkbox only mirrors the bean's handpick flag; selection is changed by the tap
			// listener on item.
			if (list.get(position).isHandpick()) {
				holder.choice.setChecked(true);
			} else {
				holder.choice.setChecked(false);
			}

			// Mode 3 always shows the checkbox; in other modes, rows whose is_love is "1" hide it.
			if (goods_t == 3) {
				holder.choice.setVisibility(View.VISIBLE);
			} else {

				if (list.get(position).getIs_love().equals("1")) {
					holder.choice.setVisibility(View.GONE);
				} else {
					holder.choice.setVisibility(View.VISIBLE);
				}
			}

			ImageLoader.getInstance().displayImage(list.get(position).getSpic(),
					holder.pic);
			holder.description.setText(list.get(position).getName());
			holder.stock.setText("库存:" + list.get(position).getStocks_num());

			// Values are compared as strings. Equal values show one amount; otherwise a range is
			// shown, e.g. min "5" and max "8" give ￥5~8.
			if (list.get(position).getMin_profit()
					.equals(list.get(position).getMax_profit())) {
				holder.income.setText("收益:￥"
						+ list.get(position).getMin_profit());
			} else {
				holder.income.setText("收益:￥"
						+ list.get(position).getMin_profit() + "~"
						+ list.get(position).getMax_profit());
			}

			if (list.get(position).getLowest_price()
					.equals(list.get(position).getHighest_price())) {
				holder.price.setText("￥" + list.get(position).getLowest_price());
			} else {
				holder.price.setText("￥"
						+ list.get(position).getLowest_price() + "~￥"
						+ list.get(position).getHighest_price());
			}

			if (list.get(position).getMax_agent_price()
					.equals(list.get(position).getMin_agent_price())) {
				holder.agent_price.setText("代理价:￥"
						+ list.get(position).getMin_agent_price());
			} else {
				holder.agent_price.setText("代理价:￥"
						+ list.get(position).getMin_agent_price() + "~￥"
						+ list.get(position).getMax_agent_price());
			}

			// Agent level "0" labels the product as self-operated; any other level labels it as
			// consignment.
			if(list.get(position).getAgent_level().equals("0")){
				holder.goods_type_TV.setText("自营商品");
			} else {
				holder.goods_type_TV.setText("代销商品");
			}

			
			// A tap toggles this product's pick. Selecting sets handpick and inserts the bean and
			// its id at index 0 of choicelist and choice_stringlist. Deselecting clears the flag
			// and removes both entries when the id is present. Each branch then refreshes both
			// adapters and the count on the confirm button.
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					 
					if (distinguish) {

						if (goods_t == 3) {

							boolean handpick = list.get(position).isHandpick();

							if (handpick) {
								list.get(position).setHandpick(false);

								if (choice_stringlist.contains(list.get(
										position).getProduct_id())) {
									for (int i = 0; i < choice_stringlist
											.size(); i++) {
										if (choice_stringlist
												.get(i)
												.equals(list.get(position)
														.getProduct_id())) {
											choicelist.remove(list.get(position));
											choice_stringlist.remove(list.get(
													position).getProduct_id());
										}
									}

									adapter.notifyDataSetChanged();
									mdapter.notifyDataSetChanged();
									gettotalnumber();
								}
							} else {

								list.get(position).setHandpick(true);
								choicelist.add(0, list.get(position));
								choice_stringlist.add(0, list.get(position)
										.getProduct_id());
								adapter.notifyDataSetChanged();
								mdapter.notifyDataSetChanged();
								gettotalnumber();

							}

						} else {
							// With distinguish set outside mode 3, rows whose is_love is "1"
							// ignore taps.
							if (list.get(position).getIs_love().equals("1")) {// 不可选择

							} else {

								boolean handpick = list.get(position)
										.isHandpick();

								if (handpick) {
									list.get(position).setHandpick(false);

									if (choice_stringlist.contains(list.get(
											position).getProduct_id())) {
										for (int i = 0; i < choice_stringlist
												.size(); i++) {
											if (choice_stringlist
													.get(i)
													.equals(list.get(position)
															.getProduct_id())) {
												choicelist.remove(list.get(position));
												choice_stringlist.remove(list.get(
														position).getProduct_id());
											}
										}
										adapter.notifyDataSetChanged();
										mdapter.notifyDataSetChanged();
										gettotalnumber();
									}
								} else {
									list.get(position).setHandpick(true);
									choicelist.add(0, list.get(position));
									choice_stringlist.add(0, list.get(position)
											.getProduct_id());
									adapter.notifyDataSetChanged();
									mdapter.notifyDataSetChanged();
									gettotalnumber();

								}
							}

						}
					} else {
						// Without distinguish, every row can be toggled, whatever its is_love.
						boolean handpick = list.get(position).isHandpick();
						if (handpick) {
							list.get(position).setHandpick(false);
							if (choice_stringlist.contains(list.get(position)
									.getProduct_id())) {
								for (int i = 0; i < choice_stringlist.size(); i++) {
									if (choice_stringlist
											.get(i)
											.equals(list.get(position)
													.getProduct_id())) {
										choicelist.remove(list.get(position));
										choice_stringlist.remove(list.get(position)
												.getProduct_id());
									}
								}
								adapter.notifyDataSetChanged();
								mdapter.notifyDataSetChanged();
								gettotalnumber();
							}
						} else {
							list.get(position).setHandpick(true);

							choicelist.add(0, list.get(position));
							choice_stringlist.add(0, list.get(position)
									.getProduct_id());
							adapter.notifyDataSetChanged();
							mdapter.notifyDataSetChanged();
							gettotalnumber();
						}
					}

				}
			});

			return convertView;
		}

	}

	/**
	 * Handles mode 1 responses: it appends each page to on_list, re-marks picks, updates the
	 * paging state and stops the indicator.
	 */
	ApiCallback on_callback = new ApiCallback() {

		@Override
		public void onNetError(String paramString) {
			// Clearing isLoading lets a later refresh or load-more try again.
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			windowsBar.dismiss();
			AlertHelper.create1BTAlert(ProductSearchForSeleActivity.this,
					paramString);
		}

		@Override
		public void onDataSuccess(JSONObject paramJSONObject) {
			try {
				listview.setVisibility(View.VISIBLE);
				// Only the first page of a new search or refresh drops earlier results; later
				// pages append.
				if (isClear) {
					on_list.clear();
				}
				
				// fastjson's getJSONObject returns null for a missing key, so a response without
				// data, or with a non-numeric total, throws here and ends in the outer catch.
				totalResult = Integer.parseInt(paramJSONObject.getJSONObject(
						"data").getString("total"));
				on_list.addAll(JSON.parseArray(
						paramJSONObject.getJSONObject("data").getString(
								"products"), ShopGoodsBean.class));

				if (on_list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
				}
				// Flags are recomputed from choicelist by product id rather than by object, since
				// each response brings new beans; a product picked earlier stays checked when it
				// reappears.
				for (int i = 0; i < on_list.size(); i++) {
					on_list.get(i).setHandpick(false);
				}
				if (choicelist.size() != 0 && on_list.size() != 0) {
					for (int i = 0; i < choicelist.size(); i++) {
						for (int j = 0; j < on_list.size(); j++) {
							if (on_list
									.get(j)
									.getProduct_id()
									.equals(choicelist.get(i)
											.getProduct_id())) {
								on_list.get(j).setHandpick(true);
							}
						}
					}
				}

				adapter.setList(on_list);
				adapter.notifyDataSetChanged();

				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
				isClear = false;
				try {
					// && binds before ||, so paging ends when the list is empty, when page 1
					// reports a total exactly equal to the page size, or when every result is
					// loaded. Example: total 45 with 20 per page loads 20, then 40, then 45, and
					// the third response sets noMoreData.
					if (on_list.size() == 0 || pageIndex == 1
							&& totalResult == pageNumber
							|| on_list.size() == totalResult) {
						noMoreData = true;

						if (adapter.getCount() == 0) {
							// The footer message appears only when nothing matched; otherwise it
							// is blanked.
							load_str = "抱歉,您还没有在售商品！";
						} else {
							load_str = "";
						}

						no_text.setText(load_str);
					}
					pageIndex++;
					isLoading = false;
					windowsBar.dismiss();
				} catch (Exception e) {
					// Any exception in this step restarts loading from page 1 through refreshData.
					refreshData();
				}

			} catch (Exception e) {
				// Parse failures release the loading guard and stop the indicator with a failure
				// message; pageIndex is not advanced.
				isLoading = false;
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新失败");
				} else {
					swipe_ly.setLoading(false, "加载失败");
				}
				windowsBar.dismiss();
				e.printStackTrace();
			}

		}

		@Override
		public void onDataError(JSONObject paramJSONObject) {
			// Server-reported errors also release the guard and stop the indicator, without
			// changing the lists or the page index.
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
		}
	};
	
	/**
	 * Footer message shared by both callbacks and shown through no_text.
	 */
	private String load_str;

	/**
	 * Mode 3 counterpart of on_callback that fills wait_list, dismissing the progress window
	 * before parsing.
	 */
	ApiCallback wait_callback = new ApiCallback() {

		@Override
		public void onNetError(String paramString) {
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(ProductSearchForSeleActivity.this,
					paramString);
		}

		@Override
		public void onDataSuccess(JSONObject paramJSONObject) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isClear) {
				wait_list.clear();
			}
			totalResult = Integer.parseInt(paramJSONObject.getJSONObject(
					"data").getString("total"));
			// The products array is serialised back to text and parsed into beans, which are
			// appended to the pages already loaded.
			wait_list.addAll(JSON.parseArray(
					paramJSONObject.getJSONObject("data").getJSONArray(
							"products").toString(), ShopGoodsBean.class));
			if (wait_list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			} else {
				no_RL.setVisibility(View.GONE);
			}
			for (int i = 0; i < wait_list.size(); i++) {
				wait_list.get(i).setHandpick(false);
			}
			if (choicelist.size() != 0 && wait_list.size() != 0) {
				for (int i = 0; i < choicelist.size(); i++) {
					for (int j = 0; j < wait_list.size(); j++) {
						if (wait_list
								.get(j)
								.getProduct_id()
								.equals(choicelist.get(i).getProduct_id())) {
							wait_list.get(j).setHandpick(true);
						}
					}
				}
			}

			adapter.setList(wait_list);
			adapter.notifyDataSetChanged();

			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");

			}
			isClear = false;
			// Adds an explicit first-page check for totals below the page size; e.g. total 7 with
			// 20 per page stops after one request.
			if (wait_list.size() == 0
					|| (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| wait_list.size() == totalResult) {

				noMoreData = true;
				// load_str is set only for an empty list, so otherwise the footer shows whatever
				// value load_str last held.
				if (adapter.getCount() == 0) {
					load_str = "没有授权商品";
				}

				no_text.setText(load_str);

			}
			// The page index advances even after paging has ended; noMoreData then blocks further
			// requests.
			pageIndex++;
			isLoading = false;
		}

		@Override
		public void onDataError(JSONObject paramJSONObject) {

			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");

			}

			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}

		}
	};

	// 加载更多
	@Override
	public void onLoadMore() {
		// Once the last page is loaded, no request is made, and the load indicator is stopped with
		// a "no more" message after one second.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				public void run() {

					swipe_ly.setLoading(false, "没有更多");

				}
			}, 1000);
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}

		} else {

			// isRefresh false makes the callback stop the load indicator rather than the refresh
			// one.
			isRefresh = false;

			if (goods_t == 1) {
				loading_on_more();
			}  else if (goods_t == 3) {
				loading_wait_more();

			}
		}

	}

	@Override
	public void onRefresh() {
		// The reload runs two seconds later through refreshData, which replaces the list from page
		// 1 and keeps the last search keyword.
		isRefresh = true;

		new Handler().postDelayed(new Runnable() {
			public void run() {
				refreshData();

			}
		}, 2000);

	}

	/**
	 * Shows the pick count on the confirm button; it is called after every change to choicelist,
	 * e.g. three picks give 确定(3).
	 */
	public void gettotalnumber() {
		int m = choicelist.size();
		select.setText("确定" + "(" + m + ")");
		
	}

}
