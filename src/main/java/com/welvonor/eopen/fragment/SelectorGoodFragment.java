/*
 * Lists products for a selection screen one page at a time, filtered by a supplier and by a brand
 * picked from a horizontal strip, and lets the user tick products into
 * GoodsSelectCenterFragment.mygoodlist up to a cap. Startup runs getAllConut, whose success calls
 * getTitleData; that builds the brand strip and calls refreshgoods. refreshgoods resets paging and
 * calls loading_on_more or loading_wait_more according to goods_t, and the matching callback
 * merges each page into the shared list and re-derives every row's handpick flag from mygoodlist.
 * Pull-to-refresh, load-more, the filter methods and activity results re-enter this same chain.
 * The selection itself lives in static lists of GoodsSelectCenterFragment, so toRefrsh, toChange
 * and toadjust re-sync this list after the selection changes.
 */
package com.welvonor.eopen.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FilterBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopBandListBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.UserBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.product.ProductSearchForSeleActivity;
import com.welvonor.eopen.view.SyncHorizontalScrollView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择商品分类fragment
 *
 */
@SuppressLint("ValidFragment")
public class SelectorGoodFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	/**
	 * Chooses the listing to load: 1 uses loading_on_more and Productlist, 3 uses
	 * loading_wait_more and Productgranted, and refreshgoods and onLoadMore load nothing for any
	 * other value. It is set from the position argument in onResume or from the type argument of
	 * the filter methods.
	 */
	public int goods_t;
	/**
	 * Static, so every instance of this fragment class shares it; initView clears it, the page
	 * callbacks replace or extend it, and UpAdapter reads rows straight from it.
	 */
	private static List<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();
	private UserBean userBean;
	/**
	 * Static like list; the click handlers and sync methods notify whichever adapter the latest
	 * initView created.
	 */
	private static UpAdapter adapter;
	private View view;
	private String group_id;
	private LayoutInflater inflater;
	private View user_LL;
	private ListView listview;
	private View right_RL;
	private Dialog windowsBar;
	private SharedPreferences sp;
	/**
	 * When true, rows whose is_love is "1" ignore taps; set from the is_love argument in onResume
	 * and forced false for position 1.
	 */
	private boolean distinguish = false;
	private String merchant_name;
	/**
	 * Brand whose products are loaded; while it is null the load methods show the empty message
	 * instead of sending a request.
	 */
	private ShopBandBean bandBean;
	private RadioButton goods_tab, classify_tab;
	public String merchant_id;
	private String flag_logo;
	/**
	 * Kept parallel to title_view1: a strip cell tagged i stands for title_list.get(i) and
	 * title_view1.get(i).
	 */
	private ArrayList<ShopBandBean> title_list = new ArrayList<ShopBandBean>();
	private int header_height = 0;
	private View no_RL;
	private int totalResult = 0;
	private SwipeRefreshLayout swipe_ly;

	private List<TextView> textview_listt = new ArrayList<TextView>();
	/**
	 * isClear is set by refreshgoods and cleared by the next successful reply, so only that reply
	 * replaces the list instead of appending.
	 */
	private Boolean is_check, is_out = false, isClear = false;
	private TextView no_text;

	private int ON_TYPE = 1, UP_TYPE = 1,OUT_TYPE = 2,DOWN_TYPE = 2;
	private TextView top_title;
	private View right_finish;
	private SyncHorizontalScrollView scrollView1;

	private View fabu_LL;

	private RelativeLayout.LayoutParams params;
	private View filter_LL1;
	private View tab_title1;

	private MyApp myApp;

	/**
	 * Supplier entries from the last getTitleData reply; only the first entry's brands and id are
	 * used.
	 */
	private List<FilterBean> filter_list = new ArrayList<FilterBean>();
	/**
	 * Tells the callbacks whether pull-to-refresh or load-more started the request, so they stop
	 * the matching indicator.
	 */
	private boolean isRefresh = false;
	private TextView title_TV1;
	private View no_msg_rl;
	/**
	 * Paging state: pageIndex is the next page to request and grows by one after each successful
	 * reply; isLoading blocks overlapping loads, and noMoreData blocks load-more once a callback
	 * finds the end.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	boolean isLoading = false;
	boolean noMoreData = false;
	// Passes on only the reply to the most recent page request.
	private final LatestRequest latest = new LatestRequest();
	private Boolean on_is1 = false, out_is1 = false, wait_is1 = false, on_is2 = false, out_is2 = false, wait_is2 = false;
	private int visibleLastIndex = 0;

	private Boolean can_style1_add = true, can_on = false, is_add = true, isVisiable = false, isShow;

	/**
	 * Upper bound on mygoodlist's size when a product is ticked; taps at the bound show a toast
	 * instead.
	 */
	int number;
	private Boolean is_tuan;
	private int is_love;// 0正常商品 1精品推荐
	private int total_num;
	/**
	 * 1 when is_tuan is set, otherwise 0; passed on to Productlist.
	 */
	private int my_tuangou;
	private int firstheight;
	private int tempY;

	/**
	 * Supplier filter sent with each request, starting at "0"; getTitleData replaces it with the
	 * first supplier in its reply, and the load methods overwrite it when is_tuan is set.
	 */
	private String supplier_id = "0";
	private String user_products = "";
	private String supplier_products = "";
	private String product_ids = "";
	private String load_str;
	String token;
	String searchKeywords, tagId;
	private RelativeLayout layout1;
	private TextView middle_text;
	private ArrayList<TextView> title_view1 = new ArrayList<TextView>();
	private int heightOffset, item_width;

	private LinearLayout mLinearLayout1;

	private Handler mHandler;
	private int mScreenWidth;

	private String shop_url, seekBarDate;
	private int visibleItemCount, view_index2;

	private ShopBandListBean shopBandListBean;

	private PopupWindow supplier_popup;
	private boolean goods_is_Gift = false;

	private ShopGoodsBean shopGoodsBean;

	private List<ShopGoodsBean> his_mygoodlist;

	@Override
	public void onResume() {
		super.onResume();
		// The arguments must hold position, number and is_love as integers: each (Integer) cast is
		// unboxed, so a missing key throws a NullPointerException.
		Bundle bundle = getArguments();
		int type = (Integer) bundle.get("position");
		number = (Integer) bundle.get("number");
		is_love = (Integer) bundle.get("is_love");

		is_tuan = bundle.getBoolean("is_tuan", false);
		his_mygoodlist = (List<ShopGoodsBean>) bundle.getSerializable("is_addhis_mygoodlist");
		// Normalizes is_love: 1 turns on the tap filter, and any other value becomes 0, which is
		// what the search screen later receives.
		if (is_love == 1) {
			distinguish = true;
		} else {
			distinguish = false;
			is_love = 0;
		}
		if (is_tuan) {
			my_tuangou = 1;
		}else{
			my_tuangou = 0;
		}
		// Position 0 selects the on-sale listing (goods_t 1); position 1 selects the whitelist
		// listing (goods_t 3) and turns the tap filter off whatever is_love was. Any other
		// position leaves goods_t unchanged.
		if (type == 0) {
			goods_t = 1;// 在售
		} else if (type == 1) {
			goods_t = 3;// 白名单
			distinguish = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_selsectgood, null);
		this.inflater = inflater;

		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		// One fifth of the screen width, rounded to the nearest pixel: 1083 / 5.0 = 216.6, plus
		// 0.5 gives 217.1, and the cast gives 217.
		item_width = (int) (mScreenWidth / 5.0 + 0.5);
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// Centres each brand label inside its RelativeLayout cell; filterBand and the 151 result
		// pass these params.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		LayoutInflater.from(getActivity());

		// The session token and merchant id are read once here and sent with every request this
		// fragment makes.
		myApp = (MyApp) getActivity().getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		MyApp.addActivity(getActivity());
		isShow = getActivity().getIntent().getBooleanExtra("isShow", false);
		mHandler = new Handler();
		// Comes last because initView needs view, inflater, token and merchant_id, and it starts
		// the network chain.
		initView();
		return view;
	}

	/**
	 * Writes mygoodlist's size into the host activity's selected label, so three picks show 全部(3);
	 * the cast requires the host to be SelectGoodsActivity.
	 */
	public void gettotalnumber() {
		int m = GoodsSelectCenterFragment.mygoodlist.size();
		TextView selected = (TextView) ((SelectGoodsActivity) getActivity()).findViewById(R.id.selected);
		selected.setText("全部(" + m + ")");

	}

	/**
	 * Finds views both in the host activity and in this fragment's layout, so the activity's
	 * content view must already exist; it ends by starting the load chain through getAllConut.
	 */
	private void initView() {
		goods_tab = (RadioButton) getActivity().findViewById(R.id.goods_tab);
		classify_tab = (RadioButton) getActivity().findViewById(R.id.classify_tab);
		middle_text = (TextView) getActivity().findViewById(R.id.middle_text);

		View search_middle_LL = getActivity().findViewById(R.id.search_middle_LL);
		top_title = (TextView) view.findViewById(R.id.top_title);

		right_finish = getActivity().findViewById(R.id.right_finish);
		// The empty-state view is added as a list footer, so its message appears below any rows
		// instead of replacing the list.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
		listview = (ListView) view.findViewById(R.id.listview);
		right_RL = getActivity().findViewById(R.id.right_RL);
		filter_LL1 = view.findViewById(R.id.filter_LL);
		tab_title1 = view.findViewById(R.id.tab_title);

		search_middle_LL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the search screen with the current filters; its result comes back to
				// onActivityResult under request code 202.
				Intent intent = new Intent(getActivity(), ProductSearchForSeleActivity.class);
				intent.putExtra("supplier_id", supplier_id);
				intent.putExtra("goods_t", goods_t);
				intent.putExtra("is_love", is_love);

				startActivityForResult(intent, 202);
			}
		});
		filter_LL1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				((SelectGoodsActivity) getActivity()).showRight(false);
				// Shows the right-hand filter through the host activity and gives its fragment the
				// merchant id.
				GoodSelectFilterFragment goodsFilterFragment = ((SelectGoodsActivity) getActivity()).rightFragment;
				goodsFilterFragment.setData(merchant_id);
			}
		});

		scrollView1 = (SyncHorizontalScrollView) view.findViewById(R.id.scrollView2);
		mLinearLayout1 = (LinearLayout) view.findViewById(R.id.hsv_content1);
		listview.addFooterView(no_msg_rl);
		// Empties the static list left by any earlier instance before the new adapter is attached.
		list.clear();

		adapter = new UpAdapter();
		listview.setAdapter(adapter);

		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		getAllConut();

	}

	// 供应商
	private void getTitleData() {
		// Requests the supplier and brand data for the current goods_t and supplier_id. Only a
		// successful reply goes on to refreshgoods; the error handlers dismiss the progress
		// dialog, and onDataError also shows the reply's message.
		MyNet.Inst().Supplierbrands(getActivity(), token, merchant_id, goods_t, supplier_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				// On a network failure only the dialog is dismissed; the previous strip and list
				// stay as they were.
				try {
					if (windowsBar != null && windowsBar.isShowing()) {
						windowsBar.dismiss();
					}
				} catch (Exception e) {
				}
			}

			// Builds the brand strip from the first supplier entry of the reply; an empty data
			// array leaves it empty. supplier_id is replaced by that entry's id, and the first
			// brand is selected and loaded.
			@Override
			public void onDataSuccess(JSONObject data) {
				// The strip and both parallel lists are cleared first, so a repeated reply does
				// not stack duplicate labels.
				mLinearLayout1.removeAllViews();
				title_list.clear();
				title_view1.clear();
				filter_list.clear();
				filter_list.addAll(JSON.parseArray(data.getString("data"), FilterBean.class));
				if (filter_list.size() != 0) {
					title_list.addAll(filter_list.get(0).getList());
					supplier_id = filter_list.get(0).getSupplier_id();
				}
				for (int i = 0; i < title_list.size(); i++) {
					View view1 = inflater.inflate(R.layout.textview, null);
					title_TV1 = (TextView) view1.findViewById(R.id.title_TV);
					title_TV1.setText("  " + title_list.get(i).getBrand_name() + "  ");
					if (i == 0) {
						title_TV1.setSelected(true);
					}
					title_view1.add(title_TV1);

					layout1 = new RelativeLayout(getActivity());
					layout1.addView(view1);
					mLinearLayout1.addView(layout1);
					layout1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// The cell's tag, set below to i, indexes title_view1 and title_list:
							// tapping the second cell (tag 1) selects title_list.get(1), deselects
							// the other labels and reloads from page 1.
							int tag = (Integer) arg0.getTag();
							for (int i = 0; i < title_view1.size(); i++) {
								if (i == tag) {
									title_view1.get(i).setSelected(true);
									bandBean = title_list.get(tag);
									if (bandBean != null) {
										windowsBar = null;
										windowsBar = ProgressBarHelper.createWindowsBar(getActivity());

										refreshgoods();
									}
								} else {
									title_view1.get(i).setSelected(false);
								}
							}
						}
					});
					layout1.setTag(i);
				}
				// When the reply has no brands, bandBean keeps its earlier value, so refreshgoods
				// loads that brand again, or shows the empty message if none was ever set.
				if (title_list.size() != 0) {
					bandBean = title_list.get(0);
				}
				refreshgoods();
			}

			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
			}
		});
	}

	/**
	 * Starts over at page 1; isClear makes the next successful reply replace the list instead of
	 * appending. isLoading is forced false so a refresh is not blocked by a page still in flight,
	 * and latest passes on only the newer reply.
	 */
	private void refreshgoods() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;

		if (goods_t == 1) {
			loading_on_more();
		} else if (goods_t == 3) {
			loading_wait_more();
		}
	}

	// 在售
	private void loading_on_more() {
		// Load-more guard: a call while a request is pending, or after the last page, returns
		// without sending anything.
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;
		if (bandBean != null) {
			// is_tuan overwrites supplier_id with a fixed value, which stays in the field for
			// later requests and search intents.
			if (is_tuan) {
				supplier_id = "-2";
			}
			// next() marks this as the newest request before only() wraps on_callback, so the
			// reply to an earlier page request is not passed on.
			latest.next();
			MyNet.Inst().Productlist(getActivity(), token, merchant_id, supplier_id, bandBean.getBrand_id(),
					ON_TYPE, pageIndex, pageNumber, "", is_love, group_id, "", "", my_tuangou, latest.only(on_callback));
		} else {
			// isLoading stays true on this path, so later load-more calls stop at the guard until
			// refreshgoods resets it.
			isVisiable = false;
			list.clear();
			load_str = "抱歉,您还没有上架商品,请去添加商品！";
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			no_text.setText(load_str);
			no_RL.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}
	
	// 代销
	private void loading_wait_more() {
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;
		if (bandBean != null) {
			if (is_tuan) {
				supplier_id = "-2";
			}
			// Same request tracking as in loading_on_more, wrapped around wait_callback.
			latest.next();
			MyNet.Inst().Productgranted(getActivity(), token, merchant_id, supplier_id, bandBean.getBrand_id(), "", "", "",
					pageIndex, pageNumber, latest.only(wait_callback));
		} else {
			isVisiable = false;
			list.clear();
			// Same empty handling as loading_on_more, with its own message and the same isLoading
			// left set.
			load_str = "抱歉,没有授商品";
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			no_text.setText(load_str);
			no_RL.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * Handles one page of on-sale products: it replaces or extends list, ticks rows already in
	 * mygoodlist, stops the swipe indicator and moves the paging state forward.
	 */
	ApiCallback on_callback = new ApiCallback() {
		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// isClear holds only for the first reply after refreshgoods, so page 1 replaces the
			// list and later pages append to it.
			if (isClear) {
				list.clear();
			}
			// total is the server's count of all matching products; the end-of-data check below
			// compares against it.
			totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
			list.addAll(JSON.parseArray(data.getJSONObject("data").getJSONArray("products").toString(),
					ShopGoodsBean.class));
			if (list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			} else {
				no_RL.setVisibility(View.GONE);
			}

			// Every flag is reset and then re-derived from mygoodlist, so a row is ticked exactly
			// when some selected product shares its product_id; 40 rows and 6 picks cost 240
			// comparisons.
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setHandpick(false);
			}
			int x = 0;
			if (GoodsSelectCenterFragment.mygoodlist.size() != 0) {
				for (int j = 0; j < list.size(); j++) {
				for (int m = 0; m < GoodsSelectCenterFragment.mygoodlist.size(); m++) {
					if (GoodsSelectCenterFragment.mygoodlist.get(m).getProduct_id().equals(list.get(j).getProduct_id())) {
						list.get(j).setHandpick(true);
						x++;
					}
				}
			}
		} else {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setHandpick(false);
				}
			}
			adapter.notifyDataSetChanged();

			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");

			}
			isClear = false;

			// End of data is reached when the list is empty, when page 1 already covers the whole
			// total (total 15 or exactly 20 with pageNumber 20), or when the list size equals
			// total; with total 45, pages bring the list to 20, 40 and 45 rows, and the third
			// stops loading.
			if (list.size() == 0
					|| (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| list.size() == totalResult) {
				noMoreData = true;
				// Only an empty list switches the footer to the no-products text; otherwise the
				// previous load_str is shown.
				if (adapter.getCount() == 0) {
					load_str = "抱歉,您还没有上架商品,请在仓库里面上架商品！";
				}
				no_text.setText(load_str);
			}
			// pageIndex advances even on the last page; onLoadMore checks noMoreData first, so the
			// value is not used again until refreshgoods resets it to 1.
			pageIndex++;
			isLoading = false;
		}

		@Override
		public void onDataError(JSONObject data) {
			// Errors clear isLoading so a later pull or scroll can retry; pageIndex and the list
			// stay unchanged.
			isVisiable = false;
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

		@Override
		public void onNetError(String data) {
			isVisiable = false;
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
	/**
	 * Same page handling as on_callback for the whitelist listing, with the parsing inside a try
	 * block.
	 */
	ApiCallback wait_callback = new ApiCallback() {
		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// Any exception in this block, such as a non-numeric total, skips the steps after it,
			// including pageIndex++; the catch clears isLoading and stops the spinner.
			try {
				if (isClear) {
					list.clear();
				}
				
				totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
				list.addAll(JSON.parseArray(data.getJSONObject("data").getJSONArray("products").toString(),
						ShopGoodsBean.class));
				if (list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
				}
				for (int i = 0; i < list.size(); i++) {
					list.get(i).setHandpick(false);
				}
				int x = 0;
				if (GoodsSelectCenterFragment.mygoodlist.size() != 0) {
					for (int j = 0; j < list.size(); j++) {
					for (int m = 0; m < GoodsSelectCenterFragment.mygoodlist.size(); m++) {
						if (GoodsSelectCenterFragment.mygoodlist.get(m).getProduct_id().equals(list.get(j).getProduct_id())) {
							list.get(j).setHandpick(true);
							x++;
						}
					}
				}
			} else {
					for (int i = 0; i < list.size(); i++) {
						list.get(i).setHandpick(false);
					}
				}
				adapter.notifyDataSetChanged();

				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");

				}
				isClear = false;

				// Same end-of-data rule as on_callback: empty list, page 1 covering the total, or
				// list size equal to total.
				if (list.size() == 0
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber)
						|| list.size() == totalResult) {
					noMoreData = true;
					if (adapter.getCount() == 0) {
						load_str = "抱歉,您还没有上架商品,请在仓库里面上架商品！";
					}
					no_text.setText(load_str);
				}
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
		public void onDataError(JSONObject data) {
			// As in on_callback, the error path only frees isLoading and stops the indicators and
			// the dialog.
			isVisiable = false;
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

		@Override
		public void onNetError(String data) {
			isVisiable = false;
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

	/**
	 * Fetches the on-sale and warehouse counts for the tab labels. Success is the only path to
	 * getTitleData, so a failed count request leaves the brand strip unbuilt.
	 */
	private void getAllConut() {
		MyNet.Inst().getCount(getActivity(), token, merchant_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				// in_sale is shown on both the on-sale tab and the centre title; market is shown
				// on the warehouse tab.
				goods_tab.setText("在售" + "(" + data.getJSONObject("data").getString("in_sale") + ")");
				middle_text.setText("在售" + "(" + data.getJSONObject("data").getString("in_sale") + ")");
				classify_tab.setText("仓库" + "(" + data.getJSONObject("data").getString("market") + ")");

				getTitleData();
			}

			@Override
			public void onDataError(JSONObject data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
			}
		});
	}

	/**
	 * Renders list rows; getCount and getItem read the static list directly, so every change to it
	 * must be followed by notifyDataSetChanged.
	 */
	class UpAdapter extends BaseAdapter {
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
			CheckBox choice;
			private View item;
			public ImageView pic;
			public View recommend_pic;
			public TextView description, price, stock, income, agent_price, up_TV, status_TV;
			private View top_bt;
			private ImageView goods_check;
			private TextView goods_type_TV;

		}

		/**
		 * Looks up a row's child views once per inflated row, so recycled rows skip findViewById.
		 */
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_shop_main_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				// A recycled row reuses the holder that the branch above stored in its tag.
				holder = (ViewHolder) convertView.getTag();
			}

			// The checkbox mirrors the row's handpick flag, which the page callbacks and the sync
			// methods keep in step with mygoodlist.
			if (list.get(position).isHandpick()) {
				holder.choice.setChecked(true);
			} else {
				holder.choice.setChecked(false);
			}
			// In the on-sale listing, rows whose is_love is "1" hide the checkbox; the other
			// listings always show it.
			if (goods_t == 1) {
				if (list.get(position).getIs_love().equals("1")) {
					holder.choice.setVisibility(View.GONE);
				}else{
					holder.choice.setVisibility(View.VISIBLE);
				}
			}else{
				holder.choice.setVisibility(View.VISIBLE);
			}
			
			ImageLoader.getInstance().displayImage(list.get(position).getSpic(), holder.pic);
			holder.description.setText(list.get(position).getName());
			holder.stock.setText("库存:" + list.get(position).getStocks_num());
			// A range collapses to one value when both ends are equal strings: min and max profit
			// of 5 and 5 give 收益:￥5, and 5 and 8 give 收益:￥5~8. The price and agent price below
			// follow the same rule.
			if (list.get(position).getMin_profit().equals(list.get(position).getMax_profit())) {
				holder.income.setText("收益:￥" + list.get(position).getMin_profit());
			} else {
				holder.income.setText(
						"收益:￥" + list.get(position).getMin_profit() + "~" + list.get(position).getMax_profit());
			}

			if (list.get(position).getLowest_price().equals(list.get(position).getHighest_price())) {
				holder.price.setText("￥" + list.get(position).getLowest_price());
			} else {
				holder.price
						.setText("￥" + list.get(position).getLowest_price() + "~￥" + list.get(position).getHighest_price());
			}

			if (list.get(position).getMax_agent_price().equals(list.get(position).getMin_agent_price())) {
				holder.agent_price.setText("代理价:￥" + list.get(position).getMin_agent_price());
			} else {
				holder.agent_price.setText(
						"代理价:￥" + list.get(position).getMin_agent_price() + "~￥" + list.get(position).getMax_agent_price());
			}

			// agent_level "0" picks the first label; any other value picks the second.
			if (list.get(position).getAgent_level().equals("0")) {
					holder.goods_type_TV.setText("自营商品");
			}else{
					holder.goods_type_TV.setText("代销商品");
			}

			// With is_tuan, only rows whose highest and lowest prices match are shown; rows priced
			// as a range are hidden but still counted by the adapter.
			if (is_tuan) {
				if (list.get(position).getHighest_price().equals(
						list.get(position).getLowest_price())) {
					holder.item.setVisibility(View.VISIBLE);
				} else {
					holder.item.setVisibility(View.GONE);
				}
			}
			final ViewHolder holder1 = holder;
			// A new listener is bound on each getView call, capturing position and holder1;
			// DelshopGoodsBean lives only as long as this listener.
			holder.item.setOnClickListener(new OnClickListener() {
				private ShopGoodsBean DelshopGoodsBean;
				@Override
				public void onClick(View arg0) {
					// With distinguish on, taps on is_love "1" rows do nothing; other rows follow
					// the same toggle as the else branch below.
					if (distinguish) {
						if (!list.get(position).getIs_love().equals("1")) {
							boolean handpick = list.get(position).isHandpick();

							// Untick: the loop keeps the last index whose product_id matches,
							// removes that one entry from mygoodlist, and drops the id from
							// chiocegoodlist if the matched bean's id is there.
							if (handpick) {
								list.get(position).setHandpick(false);
								holder1.choice.setChecked(false);

								int tag = -1;
								for (int i = 0; i < GoodsSelectCenterFragment.mygoodlist.size(); i++) {
									if (GoodsSelectCenterFragment.mygoodlist.get(i).getProduct_id().equals(list.get(position).getProduct_id())) {
										DelshopGoodsBean = GoodsSelectCenterFragment.mygoodlist.get(i);
										tag = i;
									}
								}
								if (tag != -1) {
									GoodsSelectCenterFragment.mygoodlist.remove(tag);
								}
								// chiocegoodlist中有该商品时一并删除
								if (DelshopGoodsBean!=null && GoodsSelectCenterFragment.chiocegoodlist.size()!=0 && GoodsSelectCenterFragment.chiocegoodlist
										.contains(DelshopGoodsBean.getProduct_id())) {
									GoodsSelectCenterFragment.chiocegoodlist.remove(list.get(position).getProduct_id());
									GoodsSelectCenterFragment.refresh();

								}
								adapter.notifyDataSetChanged();
								gettotalnumber();
							} else {
								// Tick only while mygoodlist is below the cap: with number 6 and 5
								// picks, the product goes in at the front; at 6 picks a toast is
								// shown and nothing changes.
								if (GoodsSelectCenterFragment.mygoodlist.size() < number) {

									holder1.choice.setChecked(true);
									list.get(position).setHandpick(true);
									int tag = -1;
									for (int i = 0; i < GoodsSelectCenterFragment.mygoodlist.size(); i++) {
										if (GoodsSelectCenterFragment.mygoodlist.get(i).getProduct_id().equals(list.get(position).getProduct_id())) {
											DelshopGoodsBean = GoodsSelectCenterFragment.mygoodlist.get(i);
											tag = i;
										}
									}
									// tag is still -1 only when the product is not selected yet,
									// so mygoodlist never gets a second entry for it here.
									if (tag == -1) {
										GoodsSelectCenterFragment.mygoodlist.add(0, list.get(position));
										GoodsSelectCenterFragment.refresh();

										
									}

									// chiocegoodlist用来判断商品是否在mygoodlist列表中
									if (!GoodsSelectCenterFragment.chiocegoodlist.contains(list.get(position).getProduct_id())) {
										GoodsSelectCenterFragment.chiocegoodlist.add(0, list.get(position).getProduct_id());
									}
									adapter.notifyDataSetChanged();
								} else {
									// With a zero cap every tap lands here and shows a fixed
									// message instead of the at-most text.
									if (number == 0) {
										Toast.makeText(getActivity(), "您已有6件商品了", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(getActivity(), "最多选择" + number + "件商品", Toast.LENGTH_SHORT).show();
									}
								}
								// The count label is refreshed whether or not the tap was
								// accepted.
								gettotalnumber();
							}
						}
					} else {
						// Same toggle without the is_love check and without the zero-cap message.
						boolean handpick = list.get(position).isHandpick();
						if (handpick) {
							list.get(position).setHandpick(false);
							holder1.choice.setChecked(false);

							int tag = -1;
							for (int i = 0; i < GoodsSelectCenterFragment.mygoodlist.size(); i++) {
								if (GoodsSelectCenterFragment.mygoodlist.get(i).getProduct_id()
										.equals(list.get(position).getProduct_id())) {
									DelshopGoodsBean = GoodsSelectCenterFragment.mygoodlist.get(i);
									tag = i;
								}
							}
						if (tag != -1) {
								GoodsSelectCenterFragment.mygoodlist.remove(tag);
							}
							// chiocegoodlist中有该商品时一并删除
							if (DelshopGoodsBean!=null && GoodsSelectCenterFragment.chiocegoodlist.size()!=0 && GoodsSelectCenterFragment.chiocegoodlist
									.contains(DelshopGoodsBean.getProduct_id())) {
								GoodsSelectCenterFragment.chiocegoodlist.remove(list.get(position).getProduct_id());
								GoodsSelectCenterFragment.refresh();
							}
							adapter.notifyDataSetChanged();
							gettotalnumber();

						} else {
							if (GoodsSelectCenterFragment.mygoodlist.size() < number) {
								holder1.choice.setChecked(true);
								list.get(position).setHandpick(true);
								int tag = -1;
								for (int i = 0; i < GoodsSelectCenterFragment.mygoodlist.size(); i++) {
									if (GoodsSelectCenterFragment.mygoodlist.get(i).getProduct_id()
											.equals(list.get(position).getProduct_id())) {
										DelshopGoodsBean = GoodsSelectCenterFragment.mygoodlist.get(i);
										tag = i;
									}
								}
								if (tag == -1) {
									GoodsSelectCenterFragment.mygoodlist.add(0, list.get(position));
									// 新选中的商品加入mygoodlist
									GoodsSelectCenterFragment.refresh();
								}
								if (!GoodsSelectCenterFragment.chiocegoodlist.contains(list.get(position).getProduct_id())) {
									GoodsSelectCenterFragment.chiocegoodlist.add(0, list.get(position).getProduct_id());
								}
								adapter.notifyDataSetChanged();

								} else {
								
									Toast.makeText(getActivity(), "最多选择" + number + "件商品", Toast.LENGTH_SHORT).show();
								}
								gettotalnumber();
							}
						}
					
				}
			});
			return convertView;
		}
	}

	@Override
	public void onLoadMore() {
		// At the end of data, no request is sent; the load indicator stops after one second
		// through a new Handler on the calling thread's looper.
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
			// isRefresh false makes the callback stop the load-more indicator instead of the
			// refresh indicator.
			isRefresh = false;
			if (goods_t == 1) {
				loading_on_more();
			} else if (goods_t == 3) {
				loading_wait_more();
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts paging for the current brand without fetching the brand strip
		// again.
		isRefresh = true;
		refreshgoods();
	}

	/**
	 * 标题过滤(供应商)
	 *
	 * @param supplier_id
	 * @param type        0在售 1代销
	 */
	public void filterSupplier(String supplier_id, int type) {
		// Same type mapping as onResume; getTitleData then rebuilds the strip for the new supplier
		// and loads its first brand.
		if (type == 0) {
			goods_t = 1;// 在售
		} else if (type == 1) {
			goods_t = 3;// 白名单
		}
		this.supplier_id = supplier_id;
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		getTitleData();
	}

	/**
	 * 标题过滤（品牌）
	 *
	 * @param shopbandBean
	 * @param type         0在售 1代销
	 */
	public void filterBand(String supplier_id, ShopBandBean shopbandBean, int type) {
		// Shows a strip holding only the given brand and loads it directly, without getTitleData.
		if (type == 0) {
			goods_t = 1;// 在售
		} else if (type == 1) {
			goods_t = 3;// 白名单
		}
		this.supplier_id = supplier_id;
		this.bandBean = shopbandBean;

		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		mLinearLayout1.removeAllViews();
		title_list.clear();
		title_view1.clear();
		title_list.add(shopbandBean);
		View view1 = inflater.inflate(R.layout.textview, null);
		title_TV1 = (TextView) view1.findViewById(R.id.title_TV);
		title_TV1.setText(title_list.get(0).getBrand_name());
		title_TV1.setSelected(true);

		title_view1.add(title_TV1);
		layout1 = new RelativeLayout(getActivity());
		layout1.addView(view1, params);
		final int width = (int) (mScreenWidth / 5 + 0.5);
		// ViewGroup.addView takes these as pixel sizes: a fifth of the screen wide and 60 high.
		mLinearLayout1.addView(layout1, width, 60);
		refreshgoods();

	}

	@Override
	public void onActivityResult(int arg0, int resultCode, Intent arg2) {
		super.onActivityResult(arg0, resultCode, arg2);
		// Request codes: 200 reloads the strip, 151 applies a brand list passed back in the
		// intent, and 202 takes back the selection from the search screen opened in initView.
		switch (arg0) {
		case 200:
			getTitleData();
			break;
		case 151:// 选品牌供应商
			if (arg2 != null) {
				mLinearLayout1.removeAllViews();
				title_list.clear();
				title_view1.clear();
				title_list.addAll((ArrayList<ShopBandBean>) arg2.getSerializableExtra("title"));
				// The strip is rebuilt and page 1 is loaded only when the returned supplier id
				// differs from the trimmed current one; the break then leaves the switch.
				if (!supplier_id.trim().equals(arg2.getStringExtra("supplier_id"))) {
					supplier_id = arg2.getStringExtra("supplier_id");
					if (title_list.size() != 0) {
						for (int i = 0; i < title_list.size(); i++) {
							View view1 = inflater.inflate(R.layout.textview, null);
							inflater.inflate(R.layout.textview, null);

							title_TV1 = (TextView) view1.findViewById(R.id.title_TV);
							title_TV1.setText(title_list.get(i).getBrand_name());
							if (i == 0) {
								title_TV1.setSelected(true);
							}
							title_view1.add(title_TV1);

							layout1 = new RelativeLayout(getActivity());
							layout1.addView(view1, params);
							final int width = (int) (mScreenWidth / 5 + 0.5);

							mLinearLayout1.addView(layout1, width, 50);
							layout1.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									int tag = (Integer) arg0.getTag();
									for (int i = 0; i < title_view1.size(); i++) {
										if (i == tag) {
											title_view1.get(i).setSelected(true);
											bandBean = title_list.get(tag);
											if (bandBean != null) {
												refreshgoods();
											}
										} else {
											title_view1.get(i).setSelected(false);
										}
									}
								}
							});
							layout1.setTag(i);
						}
						if (title_list.size() != 0) {
							bandBean = title_list.get(0);
						}
					}
					refreshgoods();
					break;
				}
				 // Reached only when the returned supplier id equals the current one.
				 if (goods_t == 2) {
					title_list = shopBandListBean.getUp();
					ShopBandBean bandBean1 = new ShopBandBean();
					bandBean1.setBrand_name("全部品牌");
					bandBean1.setBrand_id("0");
					title_list.add(0, bandBean1);
					for (int i = 0; i < title_list.size(); i++) {
						View view1 = inflater.inflate(R.layout.textview, null);
						title_TV1 = (TextView) view1.findViewById(R.id.title_TV);
						title_TV1.setText(title_list.get(i).getBrand_name());
						if (i == 0) {
							title_TV1.setSelected(true);
						}
						title_view1.add(title_TV1);

						layout1 = new RelativeLayout(getActivity());
						layout1.addView(view1, params);
						final int width = (int) (mScreenWidth / 5 + 0.5);

						mLinearLayout1.addView(layout1, width, 60);

						layout1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								int tag = (Integer) arg0.getTag();
								for (int i = 0; i < title_view1.size(); i++) {
									if (i == tag) {

										title_view1.get(i).setSelected(true);
										bandBean = title_list.get(tag);
										if (bandBean != null) {
											windowsBar = null;
											windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
											isClear = true;
											refreshgoods();
										}
									} else {
										title_view1.get(i).setSelected(false);
									}
								}
							}
						});
						layout1.setTag(i);
					}
				}
			}
			break;
		case 202:
			
			// A non-empty search result replaces the whole selection: mygoodlist takes the
			// returned beans and chiocegoodlist their ids in the same order, then toadjust
			// re-ticks this list. An empty result leaves the selection alone.
			if (arg2 != null) {
				ArrayList<ShopGoodsBean> serchlist = (ArrayList<ShopGoodsBean>) arg2.getSerializableExtra("choicelist");
				if (serchlist.size() != 0) {
					GoodsSelectCenterFragment.mygoodlist.clear();
					GoodsSelectCenterFragment.mygoodlist.addAll(serchlist);
					GoodsSelectCenterFragment.chiocegoodlist.clear();
					for (int i = 0; i < GoodsSelectCenterFragment.mygoodlist.size(); i++) {
						GoodsSelectCenterFragment.mygoodlist.get(i).setHandpick(true);
						GoodsSelectCenterFragment.chiocegoodlist.add(GoodsSelectCenterFragment.mygoodlist.get(i).getProduct_id());
						
					}
					toadjust();
				}
			}
			break;
		default:
			break;
		}

	}
	
/**
 * Unticks every row whose product_id equals s's, without touching mygoodlist or chiocegoodlist.
 */
public void toRefrsh(ShopGoodsBean s) {
	for (int i = 0; i < list.size(); i++) {
		if (s.getProduct_id().equals(list.get(i).getProduct_id())){
			list.get(i).setHandpick(false);
			adapter.notifyDataSetChanged();
		}
	}
	}

	/**
	 * Reconciles this list with mygoodlist. With no selection, the loop unticks each row and
	 * clears chiocegoodlist. Otherwise a row is ticked if some selected product shares its
	 * product_id and unticked if none does, and both shared lists are updated to match.
	 */
	public void toChange() {
		if (GoodsSelectCenterFragment.mygoodlist.size() == 0) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setHandpick(false);
				adapter.notifyDataSetChanged();
				GoodsSelectCenterFragment.chiocegoodlist.clear();

			}
		} else {
			for (int i = 0; i < list.size(); i++) {
				boolean found = false;
				for (int j = 0; j < GoodsSelectCenterFragment.mygoodlist.size(); j++) {
					if (list.get(i).getProduct_id().equals(GoodsSelectCenterFragment.mygoodlist.get(j).getProduct_id())) {
						found = true;
					}
				}
				if (found) {
					list.get(i).setHandpick(true);
					// contains and remove on mygoodlist rely on ShopGoodsBean.equals, while the
					// match above compares product_id strings.
					if (!GoodsSelectCenterFragment.mygoodlist.contains(list.get(i))) {
						GoodsSelectCenterFragment.mygoodlist.add(list.get(i));
					}

					if (!GoodsSelectCenterFragment.chiocegoodlist.contains(list.get(i).getProduct_id())) {
						GoodsSelectCenterFragment.chiocegoodlist.add(list.get(i).getProduct_id());
					}
				} else {
					list.get(i).setHandpick(false);
					if (GoodsSelectCenterFragment.mygoodlist.contains(list.get(i))) {
						GoodsSelectCenterFragment.mygoodlist.remove(list.get(i));
					}
					if (GoodsSelectCenterFragment.chiocegoodlist.contains(list.get(i).getProduct_id())) {
						GoodsSelectCenterFragment.chiocegoodlist.remove(list.get(i).getProduct_id());
					}
				}
				// refresh and notifyDataSetChanged run once per row, not once after the loop.
				GoodsSelectCenterFragment.refresh();

				adapter.notifyDataSetChanged();
			}

		}

	}

	/**
	 * Re-ticks this list from mygoodlist after the selection is replaced (the 202 result), then
	 * updates the count label.
	 */
	public void toadjust() {
		if (GoodsSelectCenterFragment.mygoodlist.size() == 0) {
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setHandpick(false);
			}
			adapter.notifyDataSetChanged();
			GoodsSelectCenterFragment.refresh();

		}else{
		// 当有筛选的商品时进行处理
			for (int i = 0; i < list.size(); i++) {
				// tag counts matches up from -1, and the flag is rewritten on every inner step, so
				// it ends true only when exactly one entry of mygoodlist has this product_id. No
				// match leaves tag at -1, and two matches end at 1; both leave the row unticked.
				int tag = -1;
				for (int j = 0; j < GoodsSelectCenterFragment.mygoodlist.size(); j++) {
					if (GoodsSelectCenterFragment.mygoodlist.get(j).getProduct_id()
							.equals(list.get(i).getProduct_id())) {
						tag++;
					}
					if (tag == 0) {
						list.get(i).setHandpick(true);
					} else {
						list.get(i).setHandpick(false);
					}
				}

				// refresh and notifyDataSetChanged run once per row here as well.
				adapter.notifyDataSetChanged();
				GoodsSelectCenterFragment.refresh();

			}

		}
		gettotalnumber();

	}

}
