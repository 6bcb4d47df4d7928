/*
 * Searches a merchant's goods by keyword in one of three lists, picked by goods_t (1, 2 or 3), and
 * shows paged results in a pull-to-refresh list. It keeps the last five search terms in ACache and
 * offers actions on each item. A search or refresh goes through refreshData, which resets the
 * shared paging state and calls the loader for the current goods_t. The loader's callback, wrapped
 * by LatestRequest, appends to that tab's list, copies it into UpAdapter and decides whether more
 * pages exist. Row buttons change status, toggle recommendation, edit or share; quick purchase
 * fetches the product detail, builds a spec tree for a selection sheet and ends in insetCars.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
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
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.GoodsStoryActivity;
import com.welvonor.eopen.ui.mine.SetViPActivity;
import com.welvonor.eopen.ui.shop.shopcar.QuickCartActivity;
import com.welvonor.eopen.utils.ACache;
import com.welvonor.eopen.utils.MyEncryptor;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the refresh and load-more listeners of the project's SwipeRefreshLayout. onRefresh
 * starts over at page 1, and onLoadMore asks for the next page of the current tab.
 */
public class ProductSearchActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private MyApp myApp;
	private SharedPreferences sp;

	/**
	 * merchant_id starts as the app's merchant id, but onCreate replaces it with the
	 * flag_merchant_id extra when that extra is non-empty. Every request in this class sends it.
	 */
	private String merchant_id, token, merchant_name;
	private View no_msg_rl, search_LL;
	private View no_RL, history_ll;
	private TextView no_text, clear;
	private ListView listview, history_listview;
	private LayoutInflater inflater;
	private UpAdapter adapter;
	private List<OrderGoodsBean> order_list = new ArrayList<OrderGoodsBean>();
	private SwipeRefreshLayout swipe_ly;
	private EditText product_ET;
	private Handler mHandler;
	/**
	 * Set by refreshData so the next successful page replaces the current tab's list instead of
	 * extending it. Each success callback sets it back to false.
	 */
	private Boolean isClear = false;
	/**
	 * pageIndex is the next page to request, counting from 1, and each successful response
	 * advances it by one. pageNumber is the page size, which refreshData resets to 20.
	 */
	int pageIndex = 1, pageNumber = 20;
	private TextView search_TV;
	private DecimalFormat df;
	private QuickGoodsBean quickGoodsBean;

	/**
	 * isLoading keeps a second page request from being sent while one is pending. noMoreData stops
	 * requests once a callback has decided the last page has arrived. refreshData clears both.
	 */
	boolean isLoading = false, noMoreData = false;
	// Passes a response on only if no refresh has started since the request was sent.
	private final LatestRequest latest = new LatestRequest();
	/**
	 * totalResult holds the total item count from the last successful response, whichever tab it
	 * came from. Callbacks compare it with the list size to detect the end of the list.
	 */
	private int visibleLastIndex = 0, total_num, totalResult;
	private int visibleItemCount;
	/**
	 * Selects the list: 1 loads with ON_TYPE, 2 with OUT_TYPE, and 3 through Productgranted. It
	 * comes from the intent, changes from the popup, and is read by refreshData, onLoadMore, the
	 * adapter and the item click.
	 */
	private int goods_t;
	/**
	 * The one progress dialog reference shared by all actions. Each action replaces it before
	 * starting, and callbacks dismiss whatever it holds when they run.
	 */
	private Dialog windowsBar;
	private his_Adapter his_Adapter;
	/**
	 * one to five hold the history slots read from ACache keys 0001 to 0005. Missing values become
	 * empty strings.
	 */
	private String one, two, three, four, five, flag_merchant_id;
	/**
	 * Holds five entries after onCreate and after each search, newest first, in cache-key order.
	 * The clear button empties it completely.
	 */
	private ArrayList<String> his_arrayList;
	/**
	 * productString is the trimmed keyword of the last keyboard search. Every list request sends
	 * it, so refreshes and page loads repeat that search.
	 */
	private String productString, load_str, supplier_id;
	private ACache mCache;
	private Style1Bean style1Bean;
	private Style2Bean style2Bean;
	private Style3Bean style3Bean;
	private Boolean can_style1_add = true;
	private Boolean can_style2_add = true;
	private Boolean can_style3_add = true;
	/**
	 * UP_TYPE and DOWN_TYPE are the status codes sent to Changeprostatus; ON_TYPE and OUT_TYPE
	 * pick the list in Productlist. Both pairs use 1 and 2.
	 */
	private int ON_TYPE = 1, UP_TYPE = 1;
	private int OUT_TYPE = 2, DOWN_TYPE = 2;
	private String products, consignee, phone;
	private String is_gift;
	JSONArray newArr = new JSONArray();
	private ProgressDialog progressDialog;
	private Boolean is_add = true;
	private SupplierBean order_supplierBean;
	/**
	 * Each tab keeps its own accumulated results. UpAdapter gets a copy of whichever list matches
	 * the last response.
	 */
	private List<ShopGoodsBean> on_list = new ArrayList<ShopGoodsBean>();
	private List<ShopGoodsBean> out_list = new ArrayList<ShopGoodsBean>();
	private List<ShopGoodsBean> wait_list = new ArrayList<ShopGoodsBean>();
	BandBean bandBean;
	/**
	 * Chooses which indicator a callback stops: the pull-to-refresh spinner when true, the
	 * load-more footer when false. onRefresh sets it and onLoadMore clears it; a keyboard search
	 * leaves it unchanged.
	 */
	private boolean isRefresh = false;
	/**
	 * Set from the product detail's is_freightfree flag, where "1" gives true, and passed to the
	 * quick-add sheet.
	 */
	private boolean goods_is_Gift = false;
	private List<SupplierBean> supplierlist = new ArrayList<SupplierBean>();

	/**
	 * Handles pages for goods_t 1. The response's data object must carry total as a numeric string
	 * and products as an array; a non-numeric total makes parseInt throw.
	 */
	ApiCallback on_callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			listview.setVisibility(View.VISIBLE);
			// After refreshData, the first page replaces the old results instead of adding to
			// them.
			if (isClear)
				on_list.clear();

			totalResult = Integer.parseInt(data.getJSONObject("data")
					.getString("total"));
			on_list.addAll(JSON.parseArray(data.getJSONObject("data")
					.getString("products"), ShopGoodsBean.class));

			// no_RL is the empty-state row inside the list footer, shown only while this tab has
			// no items.
			if (on_list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			} else {
				no_RL.setVisibility(View.GONE);
			}

			// setList copies into the adapter's own list, so on_list stays owned by this callback.
			adapter.setList(on_list);
			adapter.notifyDataSetChanged();

			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isClear = false;
			// End-of-list test. With pageNumber 20 and total 45: page 1 gives size 20, page 2
			// gives 40, and page 3 gives 45, which equals total, so noMoreData is set and
			// onLoadMore stops requesting. A first page of 20 with total 20 also stops.
			if (on_list.size() == 0
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| (on_list.size() == totalResult)) {

				noMoreData = true;

				// The footer shows the empty message only when there are no rows; otherwise the
				// text is blanked.
				if (adapter.getCount() == 0) {
					load_str = "抱歉,您还没有在售商品！";
				} else {
					load_str = "";
				}
				no_text.setText(load_str);

			}
			// Advanced after every success, including the last page, so the next load asks for the
			// following page.
			pageIndex++;

			isLoading = false;
			// Dismisses the progress bar that a search or status change put up, if it is still
			// showing.
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();

		}

		@Override
		public void onNetError(String data) {
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (windowsBar != null)
				windowsBar.dismiss();
			AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
			
		}

		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;

			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}

			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();

		}
	};
	/**
	 * Handles pages for goods_t 2 with the same paging rules as on_callback. It reads products
	 * through getJSONArray and also ends the list when the first page reports a total under
	 * pageNumber.
	 */
	ApiCallback out_callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();

			if (isClear)
				out_list.clear();

			totalResult = Integer.parseInt(data.getJSONObject("data")
					.getString("total"));
			out_list.addAll(JSON.parseArray(data.getJSONObject("data")
					.getJSONArray("products").toString(), ShopGoodsBean.class));

			if (out_list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			} else {
				no_RL.setVisibility(View.GONE);
			}
			adapter.setList(out_list);

			adapter.notifyDataSetChanged();
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isClear = false;

			// Example: a total of 7 on page 1 gives 7 < 20, so noMoreData is set after a single
			// request.
			if (out_list.size() == 0
					|| (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| (out_list.size() == totalResult)) {

				noMoreData = true;

				// When rows exist, load_str is not reset here, so the footer keeps whatever text
				// it last had.
				if (adapter.getCount() == 0) {
					load_str = "没有售罄商品";
				}
				no_text.setText(load_str);

			}

			pageIndex++;

			isLoading = false;

		}

		@Override
		public void onNetError(String data) {
			// Same error handling as the goods_t 1 callback: pageIndex stays put, so a later
			// load-more retries the same page.
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();
			
				AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
			
		}

		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;

			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}

			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();

		}
	};
	
	
	/**
	 * Handles pages for goods_t 3, which loading_wait_more requests. It uses the same rules as
	 * out_callback and its own empty message.
	 */
	ApiCallback wait_callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();

			if (isClear)
				wait_list.clear();

			totalResult = Integer.parseInt(data.getJSONObject("data")
					.getString("total"));
			wait_list.addAll(JSON.parseArray(data.getJSONObject("data")
					.getJSONArray("products").toString(), ShopGoodsBean.class));

			if (wait_list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			} else {
				no_RL.setVisibility(View.GONE);
			}
			adapter.setList(wait_list);

			adapter.notifyDataSetChanged();
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isClear = false;

			if (wait_list.size() == 0
					|| (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| (wait_list.size() == totalResult)) {

				noMoreData = true;

				if (adapter.getCount() == 0) {
					load_str = "没有授权商品";
				}
				no_text.setText(load_str);

			}

			pageIndex++;

			isLoading = false;

		}

		@Override
		public void onNetError(String data) {
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();
			
				AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
			
		}

		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;

			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}

			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();

		}
	};
	/**
	 * Refreshes the current search when a broadcast on the registered action carries this
	 * activity's type extra; other types are ignored. An intent without the extra reads as
	 * TYPE_NONE.
	 */
	private BroadcastReceiver kReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("type", BroadcastDefine.TYPE_NONE) == BroadcastDefine.TYPE_CLASS_ProductSearchActivity)

			{
				// 刷新
				refreshData();

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productsearch);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		merchant_name = myApp.getMerchant_Name();
		mHandler = new Handler();
		mCache = ACache.get(this);
		his_arrayList = new ArrayList<String>();

		// Defaults to tab 1 when the extra is absent. supplier_id may be null and is passed to
		// Productlist as it is.
		goods_t = getIntent().getIntExtra("goods_t", 1);
		supplier_id = getIntent().getStringExtra("supplier_id");
		flag_merchant_id = getIntent().getStringExtra("flag_merchant_id");

		if (!StringUtils.isEmpty(flag_merchant_id)) {

            merchant_id = flag_merchant_id;
        }
		// Keys 0001 to 0005 store the history from newest to oldest.
		one = mCache.getAsString("0001");
		two = mCache.getAsString("0002");
		three = mCache.getAsString("0003");
		four = mCache.getAsString("0004");
		five = mCache.getAsString("0005");

		if (StringUtils.isEmpty(one)) {
            one = "";
        }
		if (StringUtils.isEmpty(two)) {
            two = "";
        }
		if (StringUtils.isEmpty(three)) {
            three = "";
        }
		if (StringUtils.isEmpty(four)) {
            four = "";
        }
		if (StringUtils.isEmpty(five)) {
            five = "";
        }
		// Exactly five entries are needed, because initView and the watcher read positions 0 to 4
		// directly.
		his_arrayList.clear();
		his_arrayList.add(one);
		his_arrayList.add(two);
		his_arrayList.add(three);
		his_arrayList.add(four);
		his_arrayList.add(five);
		initView();

		initProductSearchActivityBroadcast();
	}

	/**
	 * Wires views and listeners. The history panel shows only when at least one of the five slots
	 * is non-empty.
	 */
	private void initView() {
		history_ll = findViewById(R.id.history_ll);
		his_Adapter = new his_Adapter();
		history_listview = (ListView) findViewById(R.id.history_listview);
		history_listview.setAdapter(his_Adapter);

		if (StringUtils.isEmpty(his_arrayList.get(0))
				&& StringUtils.isEmpty(his_arrayList.get(1))
				&& StringUtils.isEmpty(his_arrayList.get(2))
				&& StringUtils.isEmpty(his_arrayList.get(3))
				&& StringUtils.isEmpty(his_arrayList.get(4)))
			history_ll.setVisibility(View.GONE);
		else
			history_ll.setVisibility(View.VISIBLE);
		View left_RL = findViewById(R.id.left_RL);
		search_TV = (TextView) findViewById(R.id.search_TV);
		clear = (TextView) findViewById(R.id.clear);

		// Removes all five cache keys and empties the in-memory list, leaving it empty rather than
		// five blanks; the watcher checks isEmpty before indexing because of this.
		clear.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				mCache.remove("0001");
				mCache.remove("0002");
				mCache.remove("0003");
				mCache.remove("0004");
				mCache.remove("0005");
				his_arrayList.clear();
				history_ll.setVisibility(View.GONE);
				his_Adapter.notifyDataSetChanged();
			}
		});

		// Sets the label for the starting tab. Any goods_t other than 1 or 2 gets the third label.
		if (goods_t == 1) {
			search_TV.setText("在售");
		} else if (goods_t == 2) {
			search_TV.setText("售罄");
		} else {
			search_TV.setText("仓库");
		}

		left_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		search_LL = findViewById(R.id.search_LL);
		// The empty-state view is added as a list footer, so no_RL and no_text scroll with the
		// results.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		this.listview = (ListView) findViewById(R.id.listview);
		listview.addFooterView(no_msg_rl);

		adapter = new UpAdapter();
		listview.setAdapter(adapter);

		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		product_ET = (EditText) findViewById(R.id.product_ET);
		product_ET.addTextChangedListener(watcher);

		product_ET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					private ArrayList<String> tem_arrayList;

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard search action is handled here; other actions return
						// false so the system processes them.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							InputMethodManager imm = (InputMethodManager) product_ET
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);// 获取软键盘管理；
							imm.hideSoftInputFromWindow(
									ProductSearchActivity.this.getCurrentFocus()
											.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
							// A blank keyword shows an alert and sends no request.
							if (StringUtils.isEmpty(product_ET.getText()
									.toString().trim())) {

								AlertHelper.create1BTAlert(
										ProductSearchActivity.this, "输入为空");
								return true;
							} else {
								windowsBar = ProgressBarHelper
										.createWindowsBar(ProductSearchActivity.this);

								productString = product_ET.getText().toString()
										.trim();

								// The history is read fresh from the cache rather than from
								// his_arrayList. All five keys are then removed and rewritten
								// below.
								one = mCache.getAsString("0001");
								two = mCache.getAsString("0002");
								three = mCache.getAsString("0003");
								four = mCache.getAsString("0004");
								five = mCache.getAsString("0005");

								if (StringUtils.isEmpty(one)) {
                                    one = "";
                                }
								if (StringUtils.isEmpty(two)) {
                                    two = "";
                                }
								if (StringUtils.isEmpty(three)) {
                                    three = "";
                                }
								if (StringUtils.isEmpty(four)) {
                                    four = "";
                                }
								if (StringUtils.isEmpty(five)) {
                                    five = "";
                                }

								mCache.remove("0001");
								mCache.remove("0002");
								mCache.remove("0003");
								mCache.remove("0004");
								mCache.remove("0005");

								tem_arrayList = new ArrayList<String>();
								tem_arrayList.add(one);
								tem_arrayList.add(two);
								tem_arrayList.add(three);
								tem_arrayList.add(four);
								tem_arrayList.add(five);

								// tag ends as the index of the last slot equal to the keyword, or
								// -1 if none match. Empty slots never match, because the trimmed
								// keyword is non-empty.
								int tag = -1;
								for (int i = 0; i < tem_arrayList.size(); i++) {
									if (productString.equals(tem_arrayList
											.get(i))) {
										tag = i;
									}
								}

								// A repeated keyword moves to the front and the list stays at
								// five. Example: [a,b,c,d,e] searched with c becomes [c,a,b,d,e].
								if (tag != -1) {
									tem_arrayList.remove(tag);
									tem_arrayList.add(0, productString);
									mCache.put("0001", tem_arrayList.get(0));
									mCache.put("0002", tem_arrayList.get(1));
									mCache.put("0003", tem_arrayList.get(2));
									mCache.put("0004", tem_arrayList.get(3));
									mCache.put("0005", tem_arrayList.get(4));
									his_arrayList.clear();
									his_arrayList.add(tem_arrayList.get(0));
									his_arrayList.add(tem_arrayList.get(1));
									his_arrayList.add(tem_arrayList.get(2));
									his_arrayList.add(tem_arrayList.get(3));
									his_arrayList.add(tem_arrayList.get(4));
									tem_arrayList.clear();
								} else {
									// A new keyword is inserted at the front, making six entries.
									// Only the first five are written, so the oldest drops out:
									// [a,b,c,d,e] searched with f stores [f,a,b,c,d].
									tem_arrayList.add(0, productString);
									mCache.put("0001", tem_arrayList.get(0));
									mCache.put("0002", tem_arrayList.get(1));
									mCache.put("0003", tem_arrayList.get(2));
									mCache.put("0004", tem_arrayList.get(3));
									mCache.put("0005", tem_arrayList.get(4));
									his_arrayList.clear();
									his_arrayList.add(tem_arrayList.get(0));
									his_arrayList.add(tem_arrayList.get(1));
									his_arrayList.add(tem_arrayList.get(2));
									his_arrayList.add(tem_arrayList.get(3));
									his_arrayList.add(tem_arrayList.get(4));
									tem_arrayList.clear();
								}

								his_Adapter.notifyDataSetChanged();
								history_ll.setVisibility(View.GONE);

								swipe_ly.setVisibility(View.VISIBLE);
							}
							// Reached only for a non-empty keyword. refreshData then starts page 1
							// with the new productString.
							no_RL.setVisibility(View.GONE);
							refreshData();

							return true;
						}
						return false;
					}
				});

		// Opens a dropdown under the tab label with the three tab choices. A new popup is built on
		// every tap; focus and a background drawable let a touch outside close it.
		search_TV.setOnClickListener(new OnClickListener() {
			private PopupWindow supplier_popup;

			@Override
			public void onClick(View arg0) {
				// 弹窗
				View popupWindow_view = getLayoutInflater().inflate(
						R.layout.view_product_search_pop, null);
				supplier_popup = new PopupWindow(popupWindow_view,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				supplier_popup.setFocusable(true);
				supplier_popup.setBackgroundDrawable(new BitmapDrawable());
				supplier_popup.showAsDropDown(search_TV, 0, 0);
				supplier_popup.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						supplier_popup.dismiss();
					}
				});

				TextView saleing = (TextView) popupWindow_view
						.findViewById(R.id.saleing);
				TextView sale_out = (TextView) popupWindow_view
						.findViewById(R.id.sale_out);
				TextView warehouse = (TextView) popupWindow_view
						.findViewById(R.id.warehouse);

				saleing.setText("在售");

				sale_out.setText("售罄");

				warehouse.setText("仓库");
				// Choosing a tab changes goods_t and the label and empties the list. Results load
				// on the next search or refresh.
				saleing.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						supplier_popup.dismiss();
						search_TV.setText("在售");
						goods_t = 1;
						adapter.setList(new ArrayList<ShopGoodsBean>());
						adapter.notifyDataSetChanged();
					}
				});
				sale_out.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						supplier_popup.dismiss();
						search_TV.setText("售罄");

						goods_t = 2;
						adapter.setList(new ArrayList<ShopGoodsBean>());
						adapter.notifyDataSetChanged();
					}
				});
				warehouse.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						supplier_popup.dismiss();
						search_TV.setText("仓库");

						goods_t = 3;
						adapter.setList(new ArrayList<ShopGoodsBean>());
						adapter.notifyDataSetChanged();
					}
				});

			}
		});

	}

	/**
	 * Switches between the history panel and the results as the keyword changes. Any text shows
	 * the results; empty text shows the history when at least one entry is non-empty.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (StringUtils.isEmpty(s.toString())) {
				// the history list is emptied by the clear button
				if (his_arrayList.isEmpty()
						|| StringUtils.isEmpty(his_arrayList.get(0))
						&& StringUtils.isEmpty(his_arrayList.get(1))
						&& StringUtils.isEmpty(his_arrayList.get(2))
						&& StringUtils.isEmpty(his_arrayList.get(3))
						&& StringUtils.isEmpty(his_arrayList.get(4))) {
					history_ll.setVisibility(View.GONE);
					swipe_ly.setVisibility(View.VISIBLE);
				} else {
					history_ll.setVisibility(View.VISIBLE);
					swipe_ly.setVisibility(View.GONE);
				}
			} else {
				history_ll.setVisibility(View.GONE);
				swipe_ly.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Starts a search from page 1. latest.next() runs first so any response still pending from an
	 * earlier request is dropped. isLoading is cleared so the loader sends even while an older
	 * request is in flight. A goods_t outside 1 to 3 sends nothing.
	 */
	private void refreshData() {
		latest.next();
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
		} else if (goods_t == 2) {
			loading_out_more();

		} else if (goods_t == 3) {
			loading_wait_more();
		}

	}

	/**
	 * Sends the next page for goods_t 1 unless a page is pending or the end was reached. The
	 * callback is wrapped by latest.only, so it is ignored if a refresh starts after sending.
	 */
	private void loading_on_more() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// 请求数据
			MyNet.Inst().Productlist(this, token, merchant_id, supplier_id,
					"", ON_TYPE, pageIndex, pageNumber, productString, 0, "",
					"", "", 0, latest.only(on_callback));
		}

	}

	/**
	 * Same guard and wrapping as loading_on_more, but asks Productlist for OUT_TYPE and routes the
	 * response to out_callback.
	 */
	private void loading_out_more() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// 请求数据
			MyNet.Inst().Productlist(this, token, merchant_id, supplier_id,
					"", OUT_TYPE, pageIndex, pageNumber, productString, 0, "",
					"", "", 0, latest.only(out_callback));
		}

	}
	
	/**
	 * Uses Productgranted instead of Productlist. productString, pageIndex and pageNumber drive
	 * the same paging.
	 */
	private void loading_wait_more() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// 请求数据
			MyNet.Inst().Productgranted(this, token, merchant_id, "", "", "",
					"", productString, pageIndex, pageNumber, latest.only(wait_callback));
		}

	}

	/**
	 * Sends the recommend request for the given ids and type. On success it broadcasts
	 * TYPE_GOODS_REFRESH and reloads; the caller's progress bar is then dismissed by the list
	 * callback.
	 */
	private void goTop(String product_ids, String type) {
		MyNet.Inst().allTop(this, token, merchant_id, product_ids, type,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing())
							windowsBar.dismiss();
						
							AlertHelper.create1BTAlert(
									ProductSearchActivity.this, data);
						
					}

					@Override
					public void onDataSuccess(JSONObject data) {

						sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_GOODS_REFRESH));

						refreshData();

					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing())
							windowsBar.dismiss();

							AlertHelper.create1BTAlert(
									ProductSearchActivity.this,
									data.getString("msg"));
						
					}

				});
	}

	/**
	 * Changes a self-run product's status with DOWN_TYPE. Confirming the success alert puts up a
	 * new progress bar and reloads; cancelling leaves the list as it is. The callbacks dismiss
	 * windowsBar without a null check, so it must still hold a dialog when they run.
	 */
	private void Changeprostatus(final String product_id) {
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().Changeprostatus(this, token, merchant_id, product_id,
				DOWN_TYPE, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
					
							AlertHelper.create1BTAlert(
									ProductSearchActivity.this, data);
						
					}

					@Override
					public void onDataError(JSONObject data) {
						windowsBar.dismiss();

							AlertHelper.create1BTAlert(
									ProductSearchActivity.this,
									data.getString("msg"));
						
					}

					@Override
					public void onDataSuccess(final JSONObject data) {
						// Exceptions from dismissing or building the alert are printed and
						// otherwise ignored.
						try {
						windowsBar.dismiss();

							AlertHelper.create1BTAlert(
									ProductSearchActivity.this,
									data.getString("msg"), new AlertCallback() {

										@Override
										public void onConfirm(String data) {
											windowsBar = null;
											windowsBar = ProgressBarHelper
													.createWindowsBar(ProductSearchActivity.this);
											refreshData();

										}

										@Override
										public void onCancel() {

										}
									});
					
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Follows the same flow as Changeprostatus, but for products whose agent level is not 0, using
	 * the Downproduct request.
	 */
	private void Downproduct(final String product_id) {
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().Downproduct(this, token, merchant_id, product_id,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
					
							AlertHelper.create1BTAlert(
									ProductSearchActivity.this, data);
						
					}

					@Override
					public void onDataError(JSONObject data) {
						windowsBar.dismiss();

							AlertHelper.create1BTAlert(
									ProductSearchActivity.this,
									data.getString("msg"));
						
					}

					@Override
					public void onDataSuccess(final JSONObject data) {
						try {
							windowsBar.dismiss();
					
							AlertHelper.create1BTAlert(
									ProductSearchActivity.this,
									data.getString("msg"), new AlertCallback() {

										@Override
										public void onConfirm(String data) {
											windowsBar = null;
											windowsBar = ProgressBarHelper
													.createWindowsBar(ProductSearchActivity.this);
											refreshData();

										}

										@Override
										public void onCancel() {

										}
									});
						
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});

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
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();

		} else {
			isRefresh = false;
			if (goods_t == 1) {
				loading_on_more();
			} else if (goods_t == 2) {
				loading_out_more();
			} else if (goods_t==3) {
				loading_wait_more();
			}
		}
	}

	/**
	 * Shows the current tab's rows from the adapter's own copy of the results. Every row listener
	 * reads that list by position.
	 */
	class UpAdapter extends BaseAdapter {
		private List<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();

		/**
		 * Clears and refills the adapter's own list, so the caller's list can keep changing
		 * without affecting the rows until the next setList.
		 */
		private void setList(List<ShopGoodsBean> list_) {
			list.clear();
			list.addAll(list_);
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
		 * Holds a row's view lookups so a recycled row does not repeat findViewById.
		 */
		class ViewHolder {
			TextView description, price, stock, income, up_TV, agent_price,goods_type_TV;
			ImageView pic, goods_check;
			View item, on_view, out_view, edit2, down2, up, share1, story1,
					quick1, edit3, more1, recommend_pic, top_bt,
					wait_view, goods_check_RL;
			TextView status_TV;
			View cart_IV;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.goods_type_TV = (TextView) v.findViewById(R.id.goods_type_TV);
			h.price = (TextView) v.findViewById(R.id.price);
			h.income = (TextView) v.findViewById(R.id.income);
			h.share1 = v.findViewById(R.id.share1);
			h.story1 = v.findViewById(R.id.story1);

			h.quick1 = v.findViewById(R.id.quick1);
			h.more1 = v.findViewById(R.id.more1);

			h.edit2 = v.findViewById(R.id.edit2);
			h.down2 = v.findViewById(R.id.down2);
			h.edit3 = v.findViewById(R.id.edit3);
			h.up = v.findViewById(R.id.up);
			h.agent_price = (TextView) v.findViewById(R.id.agent_price);

			h.stock = (TextView) v.findViewById(R.id.stock);
			h.recommend_pic = v.findViewById(R.id.recommend_pic);
			h.top_bt = v.findViewById(R.id.top_bt);
			h.goods_check = (ImageView) v.findViewById(R.id.goods_check);
			h.goods_check_RL = v.findViewById(R.id.goods_check_RL);

			h.pic = (ImageView) v.findViewById(R.id.pic);
			h.description = (TextView) v.findViewById(R.id.description);

			h.up_TV = (TextView) v.findViewById(R.id.up_TV);
			h.status_TV = (TextView) v.findViewById(R.id.status_TV);
			h.item = v.findViewById(R.id.item);
			h.on_view = v.findViewById(R.id.on_view);
			h.out_view = v.findViewById(R.id.out_view);
			h.wait_view = v.findViewById(R.id.wait_view);
			h.cart_IV = v.findViewById(R.id.cart_IV);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shop_main_item, null);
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

			// A range shows as one value when the min and max strings are equal, otherwise as
			// min~max; 5 and 8 give 5~8. The comparison is on strings, so 5 and 5.00 count as
			// different.
			if (list.get(position).getMin_profit()
					.equals(list.get(position).getMax_profit())) {
				holder.income.setText("收益:￥" + list.get(position).getMin_profit());
			} else {
				holder.income.setText("收益:￥" + list.get(position).getMin_profit()
						+ "~" + list.get(position).getMax_profit());
			}
			if (list.get(position).getLowest_price()
					.equals(list.get(position).getHighest_price())) {
				holder.price.setText("售价 ￥" + list.get(position).getLowest_price());
			} else {
				holder.price.setText("售价 ￥" + list.get(position).getLowest_price()
						+ "~￥" + list.get(position).getHighest_price());
			}

			holder.top_bt.setVisibility(View.GONE);

			if (list.get(position).getMax_agent_price()
					.equals(list.get(position).getMin_agent_price())) {
				holder.agent_price.setText("代理价:￥"
						+ list.get(position).getMin_agent_price());
			} else {
				holder.agent_price.setText("代理价:￥"
						+ list.get(position).getMin_agent_price() + "~￥"
						+ list.get(position).getMax_agent_price());
			}

			// Agent level 0 marks the merchant's own product, and only those rows show the edit
			// buttons. Other levels use INVISIBLE, so the layout space is kept.
			if (list.get(position).getAgent_level().equals("0")) {
				holder.edit2.setVisibility(View.VISIBLE);
				holder.edit3.setVisibility(View.VISIBLE);
			} else {
				holder.edit2.setVisibility(View.INVISIBLE);
				holder.edit3.setVisibility(View.INVISIBLE);
			}

			// goods_t picks which action bar is shown. recommend_level must parse as an integer,
			// or getView throws.
			if (goods_t == 1) {
				holder.on_view.setVisibility(View.VISIBLE);
				holder.out_view.setVisibility(View.GONE);
				holder.wait_view.setVisibility(View.GONE);
				if (Integer.parseInt(list.get(position).getRecommend_level())>0) {
					holder.recommend_pic.setVisibility(View.VISIBLE);

				} else {
					holder.recommend_pic.setVisibility(View.GONE);
				}
			} else if (goods_t == 2) {
				holder.on_view.setVisibility(View.GONE);
				holder.out_view.setVisibility(View.VISIBLE);
				holder.wait_view.setVisibility(View.GONE);
				if (Integer.parseInt(list.get(position).getRecommend_level())>0) {
					holder.recommend_pic.setVisibility(View.VISIBLE);
				} else {
					holder.recommend_pic.setVisibility(View.GONE);
				}
			} else if (goods_t == 3) {
				holder.top_bt.setVisibility(View.GONE);
				holder.recommend_pic.setVisibility(View.GONE);
				holder.on_view.setVisibility(View.GONE);
				holder.out_view.setVisibility(View.GONE);
				holder.wait_view.setVisibility(View.VISIBLE);
			}
			if (list.get(position).getAgent_level().equals("0")) {
				holder.goods_type_TV.setText("自营商品");
			} else {
				holder.goods_type_TV.setText("代销商品");
			}

			// Opens the product page with the item bean; sharing is allowed only from tab 1.
			holder.item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ProductSearchActivity.this,
							GoodsWebViewActivity.class);

					ShopGoodsBean goodsBean = list.get(position);
					intent.putExtra("goodsBean", goodsBean);
					if (goods_t == 1) {
						intent.putExtra("is_share", true);
					} else if (goods_t == 2) {
						intent.putExtra("is_share", false);
					} else if (goods_t == 3) {
						intent.putExtra("is_share", false);
					}

					startActivity(intent);

				}
			});

			holder.status_TV.setVisibility(View.GONE);

			// Uses the figure share when all eight fields are non-empty, and the plain share when
			// name, detail URL and image are present. Otherwise it shows an alert built from
			// StringUtils.getString for each field.
			holder.share1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					String imgUrl, textUrl, productname;

					productname = list.get(position).getName().toString();
					imgUrl = list.get(position).getSpic();
					textUrl = list.get(position).getDetail_url();

					list.get(position).getPic();

					Share share = new Share();
					if (StringUtils.isNotEmpty(productname)
							&& StringUtils.isNotEmpty(textUrl)
							&& StringUtils.isNotEmpty(imgUrl)
							&& StringUtils.isNotEmpty(merchant_name)
							&& StringUtils.isNotEmpty(list.get(position).getPic())
							&& StringUtils.isNotEmpty(list.get(position)
									.getLowest_price())
							&& StringUtils.isNotEmpty(list.get(position)
									.getPrice())
							&& StringUtils.isNotEmpty(list.get(position)
									.getBpic())) {

						share.showFigureShare(ProductSearchActivity.this,
								productname, productname, textUrl, imgUrl,
								merchant_name, list.get(position).getPic(),
								list.get(position).getBpic(), list.get(position)
										.getLowest_price(), list.get(position)
										.getPrice());
					} else {

						if (StringUtils.isNotEmpty(productname)
								&& StringUtils.isNotEmpty(textUrl)
								&& StringUtils.isNotEmpty(imgUrl)) {
							share.showShare(ProductSearchActivity.this,
									productname, productname, textUrl, imgUrl);

						} else {

							AlertHelper
									.create1BTAlert(
											ProductSearchActivity.this,
											StringUtils.getString(productname,
													"productname")
													+ StringUtils.getString(
															textUrl, "textUrl")
													+ StringUtils.getString(
															imgUrl, "imgUrl")
													+ StringUtils.getString(
															merchant_name,
															"merchant_name")
													+ StringUtils.getString(
															list.get(position)
																	.getLowest_price(),
															"lowest_price")
													+ StringUtils.getString(
															list.get(position)
																	.getPrice(),
															"price")
													+ StringUtils
															.getListString(
																	list.get(
																			position)
																			.getPic(),
																	"pic")
													+ "缺失");
						}
					}

				}
			});

			// Opens the story screen with a one-item list and request code 203. self_story_state
			// is false only when the product's value is exactly 0; onActivityResult reloads if a
			// result intent comes back.
			holder.story1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String self_story_state = list.get(position)
							.getSelf_story();
					ArrayList<ShopGoodsBean> arrayList = new ArrayList<ShopGoodsBean>();

					arrayList.add(list.get(position));

					Intent intent = new Intent(ProductSearchActivity.this,
							GoodsStoryActivity.class);
					intent.putExtra("product_id", list.get(position)
							.getProduct_id());
					intent.putExtra("list", (Serializable) arrayList);
					if (("0").equals(self_story_state)) {
						intent.putExtra("self_story_state", false);
					} else {
						intent.putExtra("self_story_state", true);
					}
					intent.putExtra("type", 0x30);

					startActivityForResult(intent, 203);

				}
			});
			// Cleared first so a recycled row that had stock does not keep its quick-buy listener
			// for an item with zero stock. stocks_num must parse as an integer.
			holder.quick1.setOnClickListener(null);
			if(Integer.parseInt(list.get(position).getStocks_num())!=0)
			{
			// The position is stored as a tag and read back on click, so the handler uses the
			// position this row was last bound to.
			holder.quick1.setTag(position);
			holder.quick1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					makeOrder(false, list.get((Integer) arg0.getTag())
							.getProduct_id());
				}
			});
			}

			// is_setshare is true when the min and max agent price strings are equal. The sheet's
			// button index picks the action: 0 status change by agent level, 1 edit, 2 classify, 3
			// recommend toggle, 4 VIP price, 5 VIP share.
			holder.more1.setOnClickListener(new OnClickListener() {
				private Boolean is_setshare;

				@Override
				public void onClick(View arg0) {

					if (list.get(position).getMax_agent_price()
							.equals(list.get(position).getMin_agent_price())) {
						is_setshare = true;
					} else {
						is_setshare = false;
					}

					ActionSheet.showOnGoodsMoreSheet(ProductSearchActivity.this,
							list.get(position).getAgent_level(), 1, false,
							is_setshare,Integer.parseInt(list.get(position).getRecommend_level()),
							new ActionSheet.OnActionSheetSelected() {

								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:

										if (list.get(position).getAgent_level()
												.equals("0")) {
											Changeprostatus(list.get(position)
													.getProduct_id());
										} else {
											Downproduct(list.get(position)
													.getProduct_id());
										}

										break;
									case 1:

										Intent intent = new Intent(
												ProductSearchActivity.this,
												EditGoodsActivity.class);
										intent.putExtra("product_id", list
												.get(position).getProduct_id());
										intent.putExtra("is_fx", list.get(
                                                position).getIs_fx());
										startActivity(intent);
										break;

									case 2:
										Intent intent2 = new Intent(
												ProductSearchActivity.this,
												BelongClassifyActivity.class);
										intent2.putExtra("product_id", list
												.get(position).getProduct_id());
										startActivity(intent2);

										break;
									case 3:
										windowsBar = null;
										windowsBar = ProgressBarHelper
												.createWindowsBar(ProductSearchActivity.this);

										// A product with recommend level above 0 sends type 1,
										// otherwise 0. The progress bar just created is left for
										// the list callback to dismiss.
										if (Integer.parseInt(list.get(position).getRecommend_level())>0) {
											goTop(list.get(position)
													.getProduct_id(), "1");
										} else {
											goTop(list.get(position)
													.getProduct_id(), "0");
										}
										break;
									case 4:
										Intent vipintent = new Intent(
												ProductSearchActivity.this,
												SetViPActivity.class);
										vipintent.putExtra("max_agent_price",
												list.get(position)
														.getMax_agent_price());
										vipintent.putExtra("highest_price",
												list.get(position)
														.getHighest_price());
										vipintent.putExtra("product_id",
												list.get(position)
														.getProduct_id());
										startActivity(vipintent);
										break;
									case 5:
										Intent shareintent = new Intent(
												ProductSearchActivity.this,
												ShareVIPActivity.class);
										shareintent
												.putExtra(
														"shopGoodsBean",
														(Serializable) list
																.get(position));
										startActivity(shareintent);
										break;

									default:
										break;
									}

								}
							}, new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {

								}
							});
				}
			});

			holder.edit2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ProductSearchActivity.this,
							EditGoodsActivity.class);
					intent.putExtra("product_id", list.get(position)
							.getProduct_id());
					intent.putExtra("is_fx", list.get(position).getIs_fx());
					startActivity(intent);

				}
			});

			// Chooses the request by agent level, the same way as button 0 of the more sheet.
			holder.down2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (list.get(position).getAgent_level().equals("0")) {
						Changeprostatus(list.get(position).getProduct_id());
					} else {
						Downproduct(list.get(position).getProduct_id());
					}
				}

			});
			// Unlike edit2, this opens the editor without the is_fx extra.
			holder.edit3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ProductSearchActivity.this,
							EditGoodsActivity.class);
					intent.putExtra("product_id", list.get(position)
							.getProduct_id());
					startActivity(intent);
				}
			});

			// Puts a product back on sale. Self-run products (agent level 0) go through
			// Changeprostatus with UP_TYPE; others go through Agentproduct with the product's own
			// merchant id. Both reload only after the success alert is confirmed; a data error
			// just closes the progress bar.
			holder.up.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(ProductSearchActivity.this);
					if (list.get(position).getAgent_level().equals("0")) {
						MyNet.Inst().Changeprostatus(ProductSearchActivity.this,
								token, merchant_id, list.get(position).getProduct_id(),
								UP_TYPE, new ApiCallback() {

									@Override
									public void onNetError(String data) {
										windowsBar.dismiss();
										
											AlertHelper
													.create1BTAlert(
															ProductSearchActivity.this,
															data);
										
									}

									@Override
									public void onDataError(JSONObject data) {
										windowsBar.dismiss();

										
									}

									@Override
									public void onDataSuccess(JSONObject data) {
										windowsBar.dismiss();

											AlertHelper
													.create1BTAlert(
															ProductSearchActivity.this,
															data.getString("msg"),
															new AlertCallback() {

																@Override
																public void onConfirm(
																		String data) {
																	windowsBar = null;
																	windowsBar = ProgressBarHelper
																			.createWindowsBar(ProductSearchActivity.this);

																	refreshData();
																}

																@Override
																public void onCancel() {

																}
															});
										

									}
								});
					} else {
						MyNet.Inst().Agentproduct(ProductSearchActivity.this, token,
								merchant_id, list.get(position).getProduct_id(),
								list.get(position).getMerchant_id(), new ApiCallback() {

									@Override
									public void onNetError(String data) {
										windowsBar.dismiss();
										
											AlertHelper
													.create1BTAlert(
															ProductSearchActivity.this,
															data);
										
									}

									@Override
									public void onDataError(JSONObject data) {
										windowsBar.dismiss();
										
									}

									@Override
									public void onDataSuccess(JSONObject data) {
										windowsBar.dismiss();

											AlertHelper
													.create1BTAlert(
															ProductSearchActivity.this,
															data.getString("msg"),
															new AlertCallback() {

																@Override
																public void onConfirm(
																		String data) {
																	windowsBar = null;
																	windowsBar = ProgressBarHelper
																			.createWindowsBar(ProductSearchActivity.this);

																	refreshData();
																}

																@Override
																public void onCancel() {

																}
															});
								

									}
								});
					}

				}
			});

			// Uses the same tag scheme as quick1 but is active whatever the stock. is_cart true
			// sends the result to the cart screen.
			holder.cart_IV.setTag(position);
			holder.cart_IV.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					makeOrder(true, list.get((Integer) arg0.getTag()).getProduct_id());
				}
			});

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg2 != null) {
			refreshData();
		}

	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		refreshData();
	}

	private void initProductSearchActivityBroadcast() {

		IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
		getApplicationContext().registerReceiver(kReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(kReceiver);
		super.onDestroy();
	}

	/**
	 * Shows the five history slots and hides empty ones. A tap copies the term into the search
	 * box; through the watcher this hides the history, but no search runs until the keyboard
	 * action.
	 */
	class his_Adapter extends BaseAdapter {

		private View simple_ll;
		private TextView simple_text;
		private View simple_xian;

		@Override
		public int getCount() {
			return his_arrayList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return his_arrayList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			// A new row is inflated on every call and convertView is ignored. The simple_ fields
			// only hold the views of the last row bound.
			View inflate = inflater.inflate(R.layout.simple_text, null);
			simple_ll = inflate.findViewById(R.id.simple_ll);
			simple_xian = inflate.findViewById(R.id.simple_xian);
			simple_text = (TextView) inflate.findViewById(R.id.simple_text);

			// Positions past 4 are hidden.
			if (position > 4) {
				simple_ll.setVisibility(View.GONE);
			} else {
				if (StringUtils.isNotEmpty(his_arrayList.get(position))) {
					simple_ll.setVisibility(View.VISIBLE);
					simple_xian.setVisibility(View.VISIBLE);
					simple_text.setVisibility(View.VISIBLE);
					simple_text.setText(his_arrayList.get(position));
				} else {
					simple_ll.setVisibility(View.GONE);
					simple_xian.setVisibility(View.GONE);
					simple_text.setVisibility(View.GONE);
				}
			}
			simple_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {

					product_ET.setText(his_arrayList.get(position));
				}
			});
			return inflate;
		}

	}

	/**
	 * Adds the chosen SKU to the cart with the count from the sheet. On success, a direct purchase
	 * (is_cart false) builds a one-item supplier bean and a one-line order with num 1, then opens
	 * QuickPayActivity. A cart add opens QuickCartActivity for that supplier: at once for a gift,
	 * otherwise after the user confirms a two-button alert. A network error only closes the
	 * progress bar.
	 */
	private void insetCars(final ShopGoodsBean shopGoodsBean,
			final QuickGoodsBean quickGoodsBean, final Boolean is_Gift,
			final Boolean is_cart) {
		MyNet.Inst().insetCars(this, token, merchant_id,
				quickGoodsBean.getProduct_id(), quickGoodsBean.getSku_id(),
				quickGoodsBean.getSupplier_id(), quickGoodsBean.getNum(),
				quickGoodsBean.getBrand_id(), quickGoodsBean.getSelling_price(),
				is_Gift, new ApiCallback() {
					private Intent quickData;

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						windowsBar.dismiss();
						if (!is_cart) {
							order_supplierBean = new SupplierBean();
							QuickGoodsBean quickGoodsBean1 = new QuickGoodsBean();
							quickGoodsBean1.setName(quickGoodsBean
									.getDescription());
							quickGoodsBean1.setPic(quickGoodsBean.getPic());
							quickGoodsBean1.setSelling_price(quickGoodsBean
									.getSelling_price());
							quickGoodsBean1
									.setSku_name(quickGoodsBean.getSize());
							quickGoodsBean1.setHas_invoice(shopGoodsBean
									.getHas_invoice());
							quickGoodsBean1.setNum("1");
							quickGoodsBean1.setProduct_id(quickGoodsBean
									.getProduct_id());
							quickGoodsBean1.setSku_id(quickGoodsBean
									.getSku_id());

							order_supplierBean.getData().add(quickGoodsBean1);
							order_supplierBean.setSupplier_name(shopGoodsBean
									.getSupplier_name());
							order_supplierBean.setSupplier_id(shopGoodsBean
									.getSupplier_id());

							List<QuickGoodsBean> orderlist = new ArrayList<QuickGoodsBean>();
							QuickGoodsBean quickGoodsBean2 = new QuickGoodsBean();
							quickGoodsBean2.setProduct_id(quickGoodsBean
									.getProduct_id());
							quickGoodsBean2.setPrice(quickGoodsBean
									.getSelling_price());
							quickGoodsBean2.setNum("1");
							quickGoodsBean2.setSupplier_id(quickGoodsBean
									.getSupplier_id());
							quickGoodsBean2.setSku_id(quickGoodsBean
									.getSku_id());
							quickGoodsBean2.setSelling_price(quickGoodsBean
									.getSelling_price());
							quickGoodsBean2.setMerchant_id(merchant_id);
							orderlist.add(quickGoodsBean2);

							// The order list is serialised to JSON, encrypted with MyEncryptor and
							// passed as the products extra.
							products = MyEncryptor.Instance().encrypt(
									JSON.toJSONString(orderlist));
							Intent intent = new Intent(
									ProductSearchActivity.this,
									QuickPayActivity.class);
							intent.putExtra("order_supplierBean",
									order_supplierBean);
							intent.putExtra("products", products);
							intent.putExtra("is_Gift", is_Gift);
							intent.putExtra("is_cart", is_cart);
							startActivity(intent);
						} else {
							quickData = new Intent(ProductSearchActivity.this,
									QuickCartActivity.class);
							quickData.putExtra("supplier_id",
									quickGoodsBean.getSupplier_id());
							quickData.putExtra("merchant_id", merchant_id);
							quickData.putExtra("is_Gift", is_Gift);

							if (is_Gift) {
								startActivity(quickData);
							} else {

								AlertHelper.create2BTAlert(
										ProductSearchActivity.this, "是否继续购买",
										"结算", "继续", new AlertCallback() {

											@Override
											public void onConfirm(String data) {
												startActivity(quickData);
											}

											@Override
											public void onCancel() {

											}
										});

							}

						}
					}

					@Override
					public void onDataError(JSONObject data) {
						// On a data error the server message is shown with two buttons. onCancel
						// clears the whole cart through cleanCars; onConfirm does nothing.
						windowsBar.dismiss();
						
							AlertHelper.create2BTAlert(
									ProductSearchActivity.this,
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
	 * Fetches the product detail, builds a nested spec list from its stocks and shows the
	 * quick-add sheet that matches the number of spec levels. is_cart is passed unchanged to
	 * insetCars.
	 */
	private void makeOrder(final Boolean is_cart, String product_id) {
		
		
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().Productdetail(this, token, merchant_id,
				product_id, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						
						windowsBar.dismiss();
					}

					
					@Override
					public void onDataSuccess(JSONObject data) {
						// Every exception in building the spec tree and showing the sheet is
						// caught here; the catch closes the progress bar and shows a message.
						try {
							final ShopGoodsBean shopGoodsBean = JSON.parseObject(data
									.getString("data"), ShopGoodsBean.class);

							// is_freightfree must be non-null, because it is trimmed.
							if (shopGoodsBean.getIs_freightfree().trim()
									.equals("1")) {
								goods_is_Gift = true;
							} else {
								goods_is_Gift = false;
							}

							final List<Style1Bean> style1_list = new ArrayList<Style1Bean>();
							final List<Style2Bean> style2_list = new ArrayList<Style2Bean>();
							final List<Style3Bean> style3_list = new ArrayList<Style3Bean>();

							// The first stock seeds style1_list. An empty stocks list makes get(0)
							// throw, which lands in the catch below.
							style1Bean = new Style1Bean();
							style1Bean.setPrice(shopGoodsBean.getStocks().get(0)
									.getPrice());
							style1Bean.setSelling_price(shopGoodsBean.getStocks()
									.get(0).getSelling_price());
							style1Bean.setSku_id(shopGoodsBean.getStocks().get(0)
									.getSku_id());
							style1Bean.setStyle1_name(shopGoodsBean.getStocks()
									.get(0).getStyle1_name());
							style1Bean.setStyle1_value(shopGoodsBean.getStocks()
									.get(0).getStyle1_value());
							style1Bean.setUsable_qty(shopGoodsBean.getStocks()
									.get(0).getUsable_qty());
							style1Bean.setPic_path(shopGoodsBean.getStocks().get(0)
									.getPic_path());
							style1_list.add(style1Bean);

							// Collects distinct style1 values in first-seen order. A value equal
							// to the previous stock's is skipped without scanning; otherwise the
							// whole list is checked. Example: stocks Red/S, Red/M, Blue/S give
							// entries Red and Blue, each with the fields of the first stock that
							// has that value.
							for (int i = 1; i < shopGoodsBean.getStocks().size(); i++) {
								can_style1_add = true;
								if (shopGoodsBean.getStocks().get(i - 1)
										.getStyle1_value()
										.equals(shopGoodsBean.getStocks().get(i)
												.getStyle1_value())) {

								} else {

									for (int j = 0; j < style1_list.size(); j++) {

										if (style1_list
												.get(j)
												.getStyle1_value()
												.equals(shopGoodsBean.getStocks()
														.get(i).getStyle1_value())) {
											can_style1_add = false;

										}
									}
									if (can_style1_add) {
										style1Bean = new Style1Bean();
										style1Bean.setPrice(shopGoodsBean
												.getStocks().get(i).getPrice());
										style1Bean.setSelling_price(shopGoodsBean
												.getStocks().get(i)
												.getSelling_price());
										style1Bean.setSku_id(shopGoodsBean.getStocks()
												.get(i).getSku_id());
										style1Bean.setStyle1_name(shopGoodsBean
												.getStocks().get(i).getStyle1_name());
										style1Bean.setStyle1_value(shopGoodsBean
												.getStocks().get(i)
												.getStyle1_value());
										style1Bean.setUsable_qty(shopGoodsBean
												.getStocks().get(i).getUsable_qty());
										style1Bean.setPic_path(shopGoodsBean.getStocks()
												.get(i).getPic_path());
										style1_list.add(style1Bean);
									}
								}
							}
							// The second level is built only when the first stock has a style2
							// value. For each style1 entry it gathers the distinct style2 values
							// of stocks sharing that style1. In the example, Red gets S and M and
							// Blue gets S, each entry also recording its style1 value.
							if (StringUtils.isNotEmpty(shopGoodsBean.getStocks()
									.get(0).getStyle2_value())) {
								// 第一维度与第二维度关系的数据处理
								for (int i = 0; i < style1_list.size(); i++) {
									for (int j = 0; j < shopGoodsBean.getStocks()
											.size(); j++) {
										if (shopGoodsBean.getStocks().get(j)
												.getStyle1_value()
												.equals(style1_list.get(i)
														.getStyle1_value())) {
											can_style2_add = true;
											for (int y = 0; y < style2_list.size(); y++) {
												if (style2_list
														.get(y)
														.getStyle2_value()
														.equals(shopGoodsBean.getStocks()
																.get(j)
																.getStyle2_value())) {
													can_style2_add = false;
												}
											}
											if (can_style2_add) {
												style2Bean = new Style2Bean();
												style2Bean.setPrice(shopGoodsBean
														.getStocks().get(j).getPrice());
												style2Bean.setSelling_price(shopGoodsBean
														.getStocks().get(j)
														.getSelling_price());
												style2Bean.setSku_id(shopGoodsBean
														.getStocks().get(j).getSku_id());
												style2Bean.setStyle2_name(shopGoodsBean
														.getStocks().get(j)
														.getStyle2_name());
												style2Bean.setStyle2_value(shopGoodsBean
														.getStocks().get(j)
														.getStyle2_value());
												style2Bean.setStyle1_value(shopGoodsBean
														.getStocks().get(j)
														.getStyle1_value());
												style2Bean.setUsable_qty(shopGoodsBean
														.getStocks().get(j)
														.getUsable_qty());
												style2Bean.setPic_path(shopGoodsBean
														.getStocks().get(j)
														.getPic_path());
												style2_list.add(style2Bean);

											}
										}
									}
									style1_list.get(i).setStyle2_list(style2_list);
									style2_list.clear();
								}

								// The third level is built when the first stock names style3. For
								// each style1 and style2 pair it gathers the distinct style3
								// values of stocks matching both; the duplicate check runs before
								// the match test.
								if (StringUtils.isNotEmpty(shopGoodsBean.getStocks()
										.get(0).getStyle3_name())) {
									// 第二维度与第三维度关系的数据处理
									for (int i = 0; i < style1_list.size(); i++) {
										for (int j = 0; j < style1_list.get(i)
												.getStyle2_list().size(); j++) {
											// style3_list is emptied before each style2 entry so
											// each pair starts its own collection.
											style3_list.clear();
											for (int k = 0; k < shopGoodsBean
													.getStocks().size(); k++) {
												can_style3_add = true;
												for (int y = 0; y < style3_list
														.size(); y++) {
													if (style3_list
															.get(y)
															.getStyle3_value()
															.equals(shopGoodsBean
																	.getStocks()
																	.get(k).getStyle3_value())) {
														can_style3_add = false;
													}
												}
												if (can_style3_add
														&& shopGoodsBean.getStocks()
																.get(k)
																.getStyle1_value()
																.equals(style1_list
																		.get(i)
																		.getStyle1_value())
														&& shopGoodsBean.getStocks()
																.get(k)
																.getStyle2_value()
																.equals(style1_list
																		.get(i)
																		.getStyle2_list()
																		.get(j)
																		.getStyle2_value())) {
													style3Bean = new Style3Bean();
													style3Bean.setPrice(shopGoodsBean
															.getStocks().get(k)
															.getPrice());
													style3Bean.setSelling_price(shopGoodsBean
															.getStocks().get(k)
															.getSelling_price());
													style3Bean.setSku_id(shopGoodsBean
															.getStocks().get(k)
															.getSku_id());
													style3Bean
															.setStyle3_name(shopGoodsBean
																	.getStocks().get(k)
																	.getStyle3_name());
													style3Bean.setStyle3_value(shopGoodsBean
															.getStocks().get(k)
															.getStyle3_value());
													style3Bean.setStyle2_value(shopGoodsBean
															.getStocks().get(k)
															.getStyle2_value());
													style3Bean.setUsable_qty(shopGoodsBean
															.getStocks().get(k)
															.getUsable_qty());
													style3Bean.setPic_path(shopGoodsBean
															.getStocks().get(k)
															.getPic_path());
													style3_list.add(style3Bean);
												}
											}
											style1_list.get(i).getStyle2_list().get(j)
													.setStyle3_list(style3_list);
										}

									}
								}
							}

							// The progress bar is closed before any sheet opens. If the first
							// stock has no style1, style2 or style3 name, no sheet is shown at
							// all.
							windowsBar.dismiss();

							// The deepest named level decides the sheet: a style3 name gives the
							// three-level sheet, otherwise style2, otherwise style1.
							if (StringUtils.isNotEmpty(shopGoodsBean.getStocks()
									.get(0).getStyle3_name())) {
								QuickAddActionSheet3.showSheet(ProductSearchActivity.this, shopGoodsBean,
										style1_list, goods_is_Gift, is_cart,
										new QuickAddActionSheet3.OnActionSheetSelected3() {

											@Override
											public void onClick(int whichButton,
													QuickGoodsBean quickGoodsBean,
													Boolean is_Gift) {

												switch (whichButton) {
												// Button 3 is the only handled choice. It shows a
												// progress bar that each callback of insetCars
												// dismisses.
												case 3:
													windowsBar = ProgressBarHelper
															.createWindowsBar(ProductSearchActivity.this);
													insetCars(shopGoodsBean, quickGoodsBean,
															is_Gift, is_cart);

													break;

												default:
													break;
												}
											}
										}, new OnCancelListener() {

											@Override
											public void onCancel(DialogInterface arg0) {

											}
										});

							} else if (StringUtils.isNotEmpty(shopGoodsBean
									.getStocks().get(0).getStyle2_name())) {
								QuickAddActionSheet2.showSheet(ProductSearchActivity.this, shopGoodsBean,
										style1_list, goods_is_Gift, is_cart,
										new QuickAddActionSheet2.OnActionSheetSelected2() {

											@Override
											public void onClick(int whichButton,
													QuickGoodsBean quickGoodsBean,
													Boolean is_Gift) {
												switch (whichButton) {
												case 3:
													windowsBar = ProgressBarHelper
															.createWindowsBar(ProductSearchActivity.this);
													insetCars(shopGoodsBean, quickGoodsBean,
															is_Gift, is_cart);

													break;

												default:
													break;
												}
											}
										}, new OnCancelListener() {

											@Override
											public void onCancel(DialogInterface arg0) {

											}
										});

							} else if (StringUtils.isNotEmpty(shopGoodsBean
									.getStocks().get(0).getStyle1_name())) {
								QuickAddActionSheet1.showSheet(ProductSearchActivity.this, shopGoodsBean,
										style1_list, goods_is_Gift, is_cart,
										new QuickAddActionSheet1.OnActionSheetSelected1() {

											@Override
											public void onClick(int whichButton,
													QuickGoodsBean quickGoodsBean,
													Boolean is_Gift) {
												switch (whichButton) {
												case 3:
													windowsBar = ProgressBarHelper
															.createWindowsBar(ProductSearchActivity.this);
													insetCars(shopGoodsBean, quickGoodsBean,
															is_Gift, is_cart);

													break;
												default:
													break;
												}
											}
										}, new OnCancelListener() {

											@Override
											public void onCancel(DialogInterface arg0) {

											}
										});
							}

						} catch (Exception e) {
							e.printStackTrace();
							windowsBar.dismiss();
							AlertHelper.create1BTAlert(ProductSearchActivity.this, "加载失败");
						}

					}

					@Override
					public void onDataError(JSONObject data) {
						windowsBar.dismiss();
						
							AlertHelper.create1BTAlert(
									ProductSearchActivity.this, data.getString("msg"));
						
					}
				});

	}

	/**
	 * Clears the merchant's cart on the server. Success and both error callbacks are left empty,
	 * so the result is ignored.
	 */
	private void cleanCars() {
		MyNet.Inst().cleanCar(this, token, merchant_id, new ApiCallback() {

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
