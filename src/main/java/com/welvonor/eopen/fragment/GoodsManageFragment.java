/*
 * Shows a merchant's products in a pull-to-refresh list split into three views chosen by goods_t
 * (1, 2 or 3), with a brand strip above the list and a batch-edit bar below it. Loading runs as a
 * chain: getAllConut fills the tab counts, getTitleData rebuilds the brand strips and picks
 * bandBean, and refreshgoods resets paging and calls the loader for the current goods_t. That
 * loader's callback fills goods_list and the parallel check_list and hands a copy to UpAdapter.
 * The tab strip exists twice, once in the list header and once pinned over the list, and every tab
 * or brand selection updates both copies. Row buttons and the batch bar send product actions
 * through MyNet and rerun the chain or refreshgoods on success, while the shared windowsBar dialog
 * is created before a request and dismissed by its callbacks.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.ui.shop.product.AddGoodsActivity;
import com.welvonor.eopen.ui.shop.product.BelongClassifyActivity;
import com.welvonor.eopen.ui.shop.product.EditGoodsActivity;
import com.welvonor.eopen.GoodsManageActivity;
import com.welvonor.eopen.ui.find.GoodsStoryActivity;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.ui.shop.product.ProductSearchActivity;
import com.welvonor.eopen.QuickActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.ui.mine.SetViPActivity;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FilterSupplierBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopBandListBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.bean.UserBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.SyncHorizontalScrollView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * swipe_ly calls back into onRefresh for a pull-down and into onLoadMore at the list end; both
 * paths end in one of the three loaders, which share the paging fields below.
 */
public class GoodsManageFragment extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private SwipeRefreshLayout swipe_ly;
	private ListView listview;
	private View first_bt, second_bt, shop_header, no_RL, user_LL,
			filter_LL1, filter_LL2,  fabu_LL, no_msg_rl, bottom_LL,
			bottom_choose, bottom_manage, main_view1, main_view2;
	private View all_down, all_top, all_up;

	private ImageView all_check, move_img;
	private RadioButton on_tab1, out_tab1, wait_tab1, on_tab2, out_tab2,
			wait_tab2;
	private RelativeLayout layout1, layout2;
	private TextView title_TV1, title_TV2, no_text, move_text;
	private LinearLayout mLinearLayout1, mLinearLayout2;
	/**
	 * firstheight is rewritten on every getScrollY call; visibleItemCount is zeroed by
	 * refreshgoods; total_num holds the merged quantity during a quick-add.
	 */
	private int  view_index1, view_index2, firstheight,
			visibleItemCount, mScreenWidth, total_num;
	private RelativeLayout.LayoutParams params;
	private Boolean isShow, is_check;
	private SyncHorizontalScrollView scrollView1, scrollView2;
	private ShopBandBean bandBean;
	private Handler mHandler;
	private LayoutInflater inflater;
	private ArrayList<ShopBandBean> title_list = new ArrayList<ShopBandBean>();
	private View view;
	private ShopBandListBean shopBandListBean;
	/**
	 * totalResult holds the server "total" of the list being paged and is compared with
	 * goods_list.size() to decide when paging stops.
	 */
	private  int header_height = 0, totalResult = 0;
	private List<TextView> textview_listt = new ArrayList<TextView>();
	private UpAdapter adapter;
	/**
	 * isClear is raised by refreshgoods so that the next successful page replaces goods_list and
	 * check_list instead of appending to them.
	 */
	private Boolean is_out = false, isClear = false;
	private List<ShopGoodsBean> goods_list = new ArrayList<ShopGoodsBean>();
	private ShopGoodsBean shopGoodsBean;
	/**
	 * check_list is indexed like goods_list: entry i is the selection state of product i in batch
	 * mode, and the adapter reads it by row position.
	 */
	private List<Boolean> check_list = new ArrayList<Boolean>();
	private Intent intent;
	private SharedPreferences sp;
	String token, tagId, searchKeywords, seekBarDate;
	public String merchant_id;
	private String flag_logo, merchant_name, shop_url, load_str;
	/**
	 * UP_TYPE and ON_TYPE share the value 1, OUT_TYPE and DOWN_TYPE share 2; they are sent as the
	 * type argument of Productlist and Changeprostatus.
	 */
	private int ON_TYPE = 1, UP_TYPE = 1, OUT_TYPE = 2, DOWN_TYPE = 2;
	private MyApp myApp;
	private List<FilterSupplierBean> filter_list = new ArrayList<FilterSupplierBean>();
	private Boolean is_allcheck = false;
	/**
	 * isRefresh decides which swipe indicator a finished load stops: true after onRefresh, false
	 * after onLoadMore.
	 */
	private boolean isRefresh = false;
	/**
	 * pageIndex is 1-based and is raised only after a page parses; pageNumber is the page size,
	 * reset to 20 by refreshgoods.
	 */
	int pageIndex = 1, pageNumber = 20;
	/**
	 * isLoading blocks a second request while one is out; noMoreData stops further pages once the
	 * end test in a callback holds.
	 */
	boolean isLoading = false, noMoreData = false;
	/**
	 * One flag per tab per strip; a tab click does nothing while its own flag is set, so tapping
	 * the active tab does not reload. Each tab listener sets its pair and clears the other four.
	 */
	private Boolean on_is1 = false, out_is1 = false,
			wait_is1 = false, on_is2 = false, out_is2 = false, wait_is2 = false;
	/**
	 * heightOffset is the measured height of shop_header, taken once after layout and used by
	 * getScrollY for every row.
	 */
	private int visibleLastIndex = 0,heightOffset;
	private boolean goodMsg = false;
	/**
	 * is_add is cleared when a quick-add item meets a cart entry of another mark, and set back to
	 * true after each merge.
	 */
	private Boolean is_add = true;
	private Style1Bean style1Bean;
	private Style2Bean style2Bean;
	private Style3Bean style3Bean;
	private Boolean can_style1_add = true, can_style2_add = true, can_style3_add = true;
	private UserBean userBean;
	private PopupWindow supplier_popup;
	/**
	 * can_on here is shared by the all_top and all_up listeners and reset to false only by the
	 * batch callbacks; the all_down listener declares its own field of the same name.
	 */
	private Boolean can_on = false, isEdit = false;
	/**
	 * isVisiable is batch mode: while true every row shows its check box. Tab changes, load
	 * failures and leaving through the header button set it back to false.
	 */
	private Boolean isVisiable = false;
	/**
	 * supplier_id starts as "0" and is replaced by the intent extra, filterSupplier, filterBand,
	 * getTitleData or a result on request 151. The three product strings hold comma-joined ids for
	 * the batch requests.
	 */
	private String supplier_id = "0", user_products = "", supplier_products = "",product_ids = "";
	/**
	 * goods_t selects the list: 1 loads with ON_TYPE, 2 with OUT_TYPE, 3 through Productgranted.
	 * It also picks the row layout and the batch buttons.
	 */
	public int goods_t = 1;
	private int tempY;
	/**
	 * One TextView per brand in each strip, in title_list order, so index i in title_view1,
	 * title_view2 and title_list refers to the same brand.
	 */
	private ArrayList<TextView> title_view1 = new ArrayList<TextView>();
	private ArrayList<TextView> title_view2 = new ArrayList<TextView>();
	private View tab_title1, tab_title2;
	/**
	 * Set from the product detail's is_freightfree ("1" gives true) and passed to the quick-add
	 * sheet.
	 */
	private boolean goods_is_Gift = false;
	/**
	 * windowsBar is reassigned before most requests; callbacks dismiss whichever dialog the field
	 * points to when they run.
	 */
	private Dialog windowsBar;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated without a parent, so its root layout parameters are not applied
		// from the container.
		view = inflater.inflate(R.layout.fragment_goodsmanager, null);
		this.inflater = inflater;
		DisplayMetrics dm = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		LayoutInflater mInflater = LayoutInflater.from(getActivity());
		intent = getActivity().getIntent();

		// Session values come from the application object once, when the view is created; later
		// changes there are not seen until the view is built again.
		myApp = (MyApp) getActivity().getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		merchant_name = myApp.getMerchant_Name();
		MyApp.addActivity(this.getActivity());
		isShow = getActivity().getIntent().getBooleanExtra("isShow", false);
		// MyApp.order_map is the app-wide quick-add cart; clearing it here starts every new view
		// of this screen with an empty cart.
		MyApp.order_map.clear();
		mHandler = new Handler();
		// initView must run before initReceiver, because it sets up adapter and views that a
		// refresh broadcast would touch, and it starts the first request chain.
		initView();
		initReceiver();
		return view;
	}

	private void initView() {
		// --------右上角搜索图片----------------
		
		GoodsManagerCenterFragment.right_text = (TextView)getActivity(). findViewById(R.id.right_text);
		// right_text and right_RL are static fields of GoodsManagerCenterFragment, shared with
		// that class. An empty text marks search mode; a non-empty text marks batch mode, and the
		// click handler below branches on it.
		GoodsManagerCenterFragment.right_text.setBackgroundResource(R.drawable.search_img);
		// The empty-state view is inflated on its own and added to the list as a footer, so its
		// message shows below the rows.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
		listview = (ListView) view.findViewById(R.id.listview);
		bottom_LL = view.findViewById(R.id.bottom_LL);
		bottom_choose = view.findViewById(R.id.bottom_choose);
		bottom_manage = view.findViewById(R.id.bottom_manage);
		move_text = (TextView) view.findViewById(R.id.move_text);
		move_img = (ImageView) view.findViewById(R.id.move_img);
		all_check = (ImageView) view.findViewById(R.id.all_check);
		all_down = view.findViewById(R.id.all_down);
		all_top = view.findViewById(R.id.all_top);
		all_up = view.findViewById(R.id.all_up);
		// --------------头部-------------------
		shop_header = inflater.inflate(R.layout.shop_header, null);
		// main_view1 lives in the list header and scrolls away; main_view2 is the pinned copy in
		// the fragment layout, shown by the scroll listener once the list has moved.
		main_view1 = shop_header.findViewById(R.id.main_view1);
		main_view2 = view.findViewById(R.id.main_view2);
		first_bt =  view.findViewById(R.id.first_bt);
		second_bt = view.findViewById(R.id.second_bt);
		RadioGroup group = (RadioGroup) shop_header
				.findViewById(R.id.main_tab_group);
		on_tab1 = (RadioButton)shop_header.findViewById(R.id.on_tab1);
		out_tab1 = (RadioButton) shop_header.findViewById(R.id.out_tab1);
		wait_tab1 = (RadioButton) shop_header.findViewById(R.id.wait_tab1);
		RadioGroup group1 = (RadioGroup) shop_header
				.findViewById(R.id.main_tab_group);
		// Controls ending in 2 belong to the pinned strip; they mirror the header controls ending
		// in 1.
		on_tab2 = (RadioButton) view.findViewById(R.id.on_tab2);
		out_tab2 = (RadioButton) view.findViewById(R.id.out_tab2);
		wait_tab2 = (RadioButton) view.findViewById(R.id.wait_tab2);
		user_LL = shop_header.findViewById(R.id.user_LL);
		filter_LL1 = shop_header.findViewById(R.id.filter_LL);
		filter_LL2 = view.findViewById(R.id.filter_LL);
		tab_title1 = shop_header.findViewById(R.id.tab_title);
		tab_title2 = view.findViewById(R.id.tab_title);

		// With empty header text this opens product search filtered by the current supplier and
		// tab; otherwise it leaves batch mode, restores the search icon and hides the check boxes.
		GoodsManagerCenterFragment.right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (StringUtils.isEmpty(GoodsManagerCenterFragment.right_text
						.getText().toString())) {
					Intent intent = new Intent(getActivity(),
							ProductSearchActivity.class);
					// 根据供应商id Type筛选续
					intent.putExtra("supplier_id", supplier_id);
					intent.putExtra("goods_t", goods_t);
					startActivity(intent);
				} else { // 表示完成
					bottom_choose.setVisibility(View.VISIBLE);
					bottom_manage.setVisibility(View.GONE);
					GoodsManagerCenterFragment.right_text.setText("");
					GoodsManagerCenterFragment.right_text
							.setBackgroundResource(R.drawable.search_img);
					isVisiable = false;
					adapter.notifyDataSetChanged();
				}
			}
		});

		// When getMenuWidth() reads 0 the filter panel is opened and its fragment is given
		// merchant_id and goods_t; otherwise the panel is only toggled through showRight.
		filter_LL1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((GoodsManageActivity) getActivity()).getMenuWidth() == 0) {
					((GoodsManageActivity) getActivity()).showRight();
					GoodsFilterFragment goodsFilterFragment = ((GoodsManageActivity) getActivity()).rightFragment;
					goodsFilterFragment.setData(merchant_id, goods_t);
				} else {
					((GoodsManageActivity) getActivity()).showRight();
				}
			}
		});

		// Same behaviour as the header filter button, for the pinned strip.
		filter_LL2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((GoodsManageActivity) getActivity()).getMenuWidth() == 0) {
					((GoodsManageActivity) getActivity()).showRight();
					GoodsFilterFragment goodsFilterFragment = ((GoodsManageActivity) getActivity()).rightFragment;
					goodsFilterFragment.setData(merchant_id, goods_t);
				} else {
					((GoodsManageActivity) getActivity()).showRight();
				}
			}
		});

		first_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AddGoodsActivity.class);
				// Request code 187 has no case in onActivityResult, so returning from this screen
				// triggers no reload here.
				startActivityForResult(intent, 187);
			}
		});

		second_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Batch mode can start only when there are products. The header text is set to
				// non-empty, which makes the next header click end batch mode.
				if (goods_list.size() > 0) {
					bottom_choose.setVisibility(View.GONE);
					bottom_manage.setVisibility(View.VISIBLE);
					GoodsManagerCenterFragment.right_text.setText("完成");
					GoodsManagerCenterFragment.right_text.setBackground(null);
					all_check.setSelected(false);
					// isVisiable is toggled, not set; the bottom bars and header text above change
					// either way.
					isVisiable = !isVisiable;
					if (isVisiable) {
						// On the warehouse tab (goods_t 3) only all_up is offered; the other tabs
						// offer all_down and all_top.
						if(goods_t == 3){
							all_down.setVisibility(View.GONE);
							all_top.setVisibility(View.GONE);
							all_up.setVisibility(View.VISIBLE);
						}else{
							all_down.setVisibility(View.VISIBLE);
							all_top.setVisibility(View.VISIBLE);
							all_up.setVisibility(View.GONE);
						}
						
						
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		// The local can_on is reset on each click, so a state left from all_top or all_up does not
		// carry over.
		all_down.setOnClickListener(new View.OnClickListener() {
			private Boolean  can_on = false;
			@Override
			public void onClick(View v) {
				can_on = false;
				StringBuffer self_buffer = new StringBuffer();
				StringBuffer agent_buffer = new StringBuffer();
				for (int i = 0; i < check_list.size(); i++) {
					if (check_list.get(i)) {
						can_on = true;
					}
				}
				// Selected products are split by agent_level: "0" goes to user_products, any other
				// value to supplier_products. Example: checked ids 5 (level "0"), 7 (level "1")
				// and 9 (level "0") give ",5,9" and ",7", so user_products is "5,9" and
				// supplier_products is "7".
				if (can_on) {
					for (int i = 0; i < check_list.size(); i++) {
						if (check_list.get(i)) {
							if(goods_list.get(i).getAgent_level().equals("0")){
								self_buffer.append( "," +  goods_list.get(i).getProduct_id());
								user_products = self_buffer.toString().substring(1);
							}else{

								agent_buffer.append( "," + goods_list.get(i).getProduct_id());
								supplier_products = agent_buffer.toString().substring(1);
							}
						}
					}
					// The final strings are taken from the buffers again so that a side with no
					// selected products ends as "" instead of keeping the value from an earlier
					// click.
					user_products = self_buffer.length() > 0 ? self_buffer.substring(1) : "";
					supplier_products = agent_buffer.length() > 0 ? agent_buffer.substring(1) : "";
					goAllDown();
				}
			}
		});
		// This uses the shared can_on field, which stays true from an earlier selection until a
		// batch callback resets it.
		all_top.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StringBuffer top_buffer = new StringBuffer();
				for (int i = 0; i < check_list.size(); i++) {
					if (check_list.get(i)) {
						can_on = true;
					}
				}
				if (can_on) {
					for (int i = 0; i < check_list.size(); i++) {
						if (check_list.get(i)) {
							// Ids are joined with a leading comma that substring(1) strips, so ids
							// 3 and 8 give product_ids "3,8".
							top_buffer.append( "," + goods_list.get(i).getProduct_id());
							product_ids = top_buffer.toString().substring(1);
						}
					}
					// A new progress dialog is shown before the request; goAllTop's callbacks or
					// the reload they start dismiss it.
					windowsBar = null;
					windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
					goAllTop();
				}
			}
		});
		// Same split of the selection as all_down, followed by goAllUp.
		all_up.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StringBuffer self_buffer = new StringBuffer();
				StringBuffer agent_buffer = new StringBuffer();
				for (int i = 0; i < check_list.size(); i++) {
					if (check_list.get(i)) {
						can_on = true;
					}
				}
				if (can_on) {
					for (int i = 0; i < check_list.size(); i++) {
						if (check_list.get(i)) {
							if(goods_list.get(i).getAgent_level().equals("0")){
								self_buffer.append( "," +  goods_list.get(i).getProduct_id());
								user_products = self_buffer.toString().substring(1);
							}else{

								agent_buffer.append( "," + goods_list.get(i).getProduct_id());
								supplier_products = agent_buffer.toString().substring(1);
							}
						}
					}
					// Recomputed so that an empty side is sent as "" rather than a value left from
					// an earlier click.
					user_products = self_buffer.length() > 0 ? self_buffer.substring(1) : "";
					supplier_products = agent_buffer.length() > 0 ? agent_buffer.substring(1) : "";
					windowsBar = null;
					windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
					goAllUp();
				}
			}
		});	

		// Each tab has its own listener per strip; the pairs share the same guard flags, so both
		// strips stay in step.
		on_tab1.setOnClickListener(on_tab1_click);
		out_tab1.setOnClickListener(out_tab1_click);
		wait_tab1.setOnClickListener(wait_tab1_click);
		on_tab2.setOnClickListener(on_tab2_click);
		out_tab2.setOnClickListener(out_tab2_click);
		wait_tab2.setOnClickListener(wait_tab2_click);
		// -----------------自己滑动的Layout------------------
		scrollView1 = (SyncHorizontalScrollView) shop_header
				.findViewById(R.id.scrollView1);
		scrollView2 = (SyncHorizontalScrollView) view
				.findViewById(R.id.scrollView2);
		mLinearLayout1 = (LinearLayout) shop_header
				.findViewById(R.id.hsv_content1);
		mLinearLayout2 = (LinearLayout) view.findViewById(R.id.hsv_content2);
		// The header is added before setAdapter below. It takes list position 0, which shifts list
		// positions by one against adapter positions and is why getScrollY counts from it.
		listview.addHeaderView(shop_header);
		listview.addFooterView(no_msg_rl);
		adapter = new UpAdapter();
		// 全选
		all_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				is_allcheck = !is_allcheck;
				all_check.setSelected(is_allcheck);
				if (is_allcheck) {
					check_list.clear();
					for (int i = 0; i < goods_list.size(); i++) {
						check_list.add(true);
					}
				} else {
					check_list.clear();
					for (int i = 0; i < goods_list.size(); i++) {
						check_list.add(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		try {
			shop_header.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {
							// The header height is read once after its first layout, and the
							// listener removes itself, using the older method name below API 16.
							heightOffset = shop_header.getHeight();
							tempY = heightOffset;
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								shop_header.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								shop_header.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
						}
					});
			// The pinned strip is shown whenever the list is scrolled past its top and hidden, not
			// removed, when back at 0, so its layout space stays.
			listview.getViewTreeObserver().addOnScrollChangedListener(
					new ViewTreeObserver.OnScrollChangedListener() {

						@Override
						public void onScrollChanged() {
								int y = getScrollY();
								if(y > 0){
									main_view2.setVisibility(View.VISIBLE);
								}else{
									main_view2.setVisibility(View.INVISIBLE);
								}
							}
						});
		} catch (Exception e) {

		}
		// goodMsg picks which tab's guard flags start raised before the supplier check below may
		// replace them.
		if (goodMsg) {
			wait_is1 = true;
			wait_is2 = true;
		} else {
			on_is1 = true;
			on_is2 = true;
		}
		listview.setAdapter(adapter);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		// 滚动绑定视图
		scrollView1.setScrollView(scrollView2);
		scrollView2.setScrollView(scrollView1);
		// This dialog covers the whole first chain and is dismissed by whichever callback of the
		// chain ends it.
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		// A supplier_id extra in the launching intent opens on the warehouse tab (goods_t 3) with
		// that supplier; otherwise the first tab is used.
		if (StringUtils.isNotEmpty(intent.getStringExtra("supplier_id"))) {
			goods_t = 3;
			supplier_id = intent.getStringExtra("supplier_id");
			on_is1 = false;
			on_is2 = false;
			out_is1 = false;
			out_is2 = false;
			wait_is1 = true;
			wait_is2 = true;
			wait_tab1.setChecked(true);
			wait_tab2.setChecked(true);
		} else {
			goods_t = 1;
		}
		GoodsManagerCenterFragment.right_RL.setVisibility(View.VISIBLE);
		// Starts the load chain: tab counts, then brands, then the first page of products.
		getAllConut();
	}


	/**
	 * 获取 ListView 当前位置的 y 坐标
	 */
	public int getScrollY() {
		// Estimates the list offset from the first visible child: -top plus heightOffset times its
		// position. Example: heightOffset 300, first visible position 2 and child top -40 give 40
		// + 600 = 640.
		int scrollY = 0;
		View c  = listview.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePostion = listview.getFirstVisiblePosition();
		int top = c.getTop();
		firstheight = c.getHeight();
		// Both branches assign heightOffset, so the height read from the child is always replaced
		// and every row is counted at the header height.
		if(firstVisiblePostion != 1){
			firstheight = heightOffset;
		}
		if (firstVisiblePostion == 1){
			firstheight = heightOffset;
		}
		scrollY = -top + firstheight * firstVisiblePostion;
		return scrollY;
	}
	private void getTitleData() {
		// Loads the brand groups for the current merchant, tab and supplier; the result rebuilds
		// both strips and then reloads the product list.
		MyNet.Inst().Supplierbrands(getActivity(), token, merchant_id, goods_t,
				supplier_id, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						try{
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							// netAlert is created only while null, so at most one network alert is
							// made from this callback.
							if (netAlert == null) {
								netAlert = AlertHelper.create1BTAlert(
										getActivity(), data);
							}
						}catch(Exception e){
							
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							// Both strips and their parallel lists are emptied first so the
							// rebuilt strips match title_list index for index.
							mLinearLayout1.removeAllViews();
							mLinearLayout2.removeAllViews();
							title_list.clear();
							title_view1.clear();
							title_view2.clear();
							filter_list.clear();
							filter_list.addAll(JSON.parseArray(data
									.getString("data"),
									FilterSupplierBean.class));
							// Only the first supplier entry is used. Its brands fill the strips
							// and its id replaces supplier_id, including one set just before by
							// filterSupplier. An empty data array leaves the strips empty.
							if (filter_list.size() != 0) {
								title_list.addAll(filter_list.get(0).getList());
								supplier_id = filter_list.get(0).getSupplier_id();
							}
							for (int i = 0; i < title_list.size(); i++) {
								View view1 = inflater.inflate(
										R.layout.textview, null);
								View view2 = inflater.inflate(
										R.layout.textview, null);
								title_TV1 = (TextView) view1
										.findViewById(R.id.title_TV);
								title_TV2 = (TextView) view2
										.findViewById(R.id.title_TV);
								title_TV1.setText("  "
										+ title_list.get(i).getBrand_name()
										+ "  ");
								title_TV2.setText("  "
										+ title_list.get(i).getBrand_name()
										+ "  ");
								// The first brand is shown selected, matching the bandBean default
								// chosen after the loop.
								if (i == 0) {
									title_TV1.setSelected(true);
									title_TV2.setSelected(true);
								}
								title_view1.add(title_TV1);
								title_view2.add(title_TV2);
								layout1 = new RelativeLayout(getActivity());
								layout2 = new RelativeLayout(getActivity());
								layout1.addView(view1);
								layout2.addView(view2);
								mLinearLayout1.addView(layout1);
								mLinearLayout2.addView(layout2);
								layout1.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The tag holds the brand index set on the layout; the
										// loop selects that index in both strips and deselects
										// every other.
										int tag1 = (Integer) v.getTag();

										for (int i = 0; i < title_view1.size(); i++) {
											if (i == tag1) {
												title_view1.get(i).setSelected(
														true);
												title_view2.get(i).setSelected(
														true);
												// The tapped brand becomes bandBean and the product
												// list is reloaded under a new progress dialog.
												bandBean = title_list.get(tag1);
												if (bandBean != null) {
													windowsBar = null;
													windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
													refreshgoods();
												}
											} else {
												title_view1.get(i).setSelected(
														false);
												title_view2.get(i).setSelected(
														false);
											}
										}
									}
								});
								// The tag is set after the listener but before any click can
								// happen, so the cast in onClick always finds it.
								layout1.setTag(i);

								layout2.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										// Same selection logic as the header strip, started from
										// the pinned strip.
										int tag2 = (Integer) v.getTag();

										for (int i = 0; i < title_view2.size(); i++) {
											if (i == tag2) {
												title_view1.get(i).setSelected(
														true);
												title_view2.get(i).setSelected(
														true);
												bandBean = title_list.get(tag2);
												if (bandBean != null) {
													windowsBar = null;
													windowsBar = ProgressBarHelper
															.createWindowsBar(getActivity());
													refreshgoods();
												}
											} else {
												title_view1.get(i).setSelected(
														false);
												title_view2.get(i).setSelected(
														false);
											}
										}
									}
								});
								layout2.setTag(i);
							}
							// With an empty brand list bandBean keeps its previous value, so
							// refreshgoods loads with the earlier brand, or shows the empty
							// message when it is still null.
							if (title_list.size() != 0) {
								bandBean = title_list.get(0);
							}
							refreshgoods();
						} catch (Exception e) {
							// A failure while parsing or building views only closes the dialog;
							// the strips may be left partly built.
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
						}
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

	private void initReceiver() {
		// The receiver is registered on the application context, so it stays registered until
		// onDestroyView unregisters it.
		IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
		this.getActivity().getApplicationContext()
				.registerReceiver(bReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters through myApp, the same application context used for registration, pairing
		// each onCreateView with one onDestroyView.
		myApp.unregisterReceiver(bReceiver);
	}

	private BroadcastReceiver bReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Only TYPE_GOODS_REFRESH is handled; any other type, or a missing one, which reads as
			// TYPE_NONE, is ignored.
			int action = arg1.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			if (action == BroadcastDefine.TYPE_GOODS_REFRESH) {
				refreshgoods();
			}
		}
	};

	private void refreshgoods() {
		// Resets paging and raises isClear so that the next page replaces the list. Clearing
		// isLoading lets a new request start even when an older one has not returned.
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		// A goods_t other than 1, 2 or 3 loads nothing.
		if (goods_t == 1) {
			loading_on_more();
		} else if (goods_t == 2) {
			loading_out_more();
		} else if (goods_t == 3) {
			loading_wait_more();
		}
	}

	/**
	 * The adapter keeps its own list, filled by setList from goods_list, so rows change only after
	 * setList and notifyDataSetChanged.
	 */
	class UpAdapter extends BaseAdapter {
		private List<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();

		/**
		 * Copies the entries rather than keeping the caller's list, so later changes to goods_list
		 * do not reach the rows until setList is called again.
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

		class ViewHolder {
			TextView goods_type_TV, price, description, income, status_TV, stock,
					agent_price;
			TextView up_TV;
			ImageView pic;
			ImageView goods_check;
			View on_view, out_view,
					share1, story1, quick1, more1, edit2, down2, edit3, up,
					goods_check_RL, recommend_pic, top_bt, wait_view;
			View item;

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
			h.goods_check = (ImageView) v.findViewById(R.id.goods_check);
			h.goods_check_RL = v.findViewById(R.id.goods_check_RL);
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
			h.on_view = v.findViewById(R.id.on_view);
			h.out_view = v.findViewById(R.id.out_view);
			h.wait_view = v.findViewById(R.id.wait_view);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new row is inflated and its holder stored as tag only when
			// convertView is null.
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
			// A single value is shown when both ends match, else a range; for example min "3" and
			// max "8" give the income text ending in "3~8".
			if(list.get(position).getMin_profit().equals(list.get(position).getMax_profit())){
				holder.income.setText("收益:￥"	+ list.get(position).getMin_profit());
			}else{
				holder.income.setText("收益:￥" + list.get(position).getMin_profit() + "~"
						+ list.get(position).getMax_profit());
			}
			if (list.get(position).getLowest_price()
					.equals(list.get(position).getHighest_price())) {
				holder.price.setText("售价 ￥"
						+ list.get(position).getLowest_price());
			} else {
				holder.price.setText("售价 ￥"
						+ list.get(position).getLowest_price()
						+ "~￥"
						+ list.get(position).getHighest_price());
			}
			// The top button is hidden on every tab.
			holder.top_bt.setVisibility(View.GONE);
			if(list.get(position).getMax_agent_price().equals(list.get(position).getMin_agent_price())){
				holder.agent_price.setText("代理价:"			
						+ "￥"+list.get(position).getMin_agent_price());
			}else{
				holder.agent_price.setText("代理价:"			
						+ "￥"+list.get(position).getMin_agent_price()+"~"+"￥"+list.get(position).getMax_agent_price());
			}
			
			// The check-box area follows batch mode for every row.
			if (isVisiable) {
				holder.goods_check_RL.setVisibility(View.VISIBLE);
			} else {
				holder.goods_check_RL.setVisibility(View.GONE);
			}
			// agent_level "0" keeps both edit buttons; other values hide them as INVISIBLE, so the
			// row layout does not shift.
			if (list.get(position).getAgent_level().equals("0")) {
				holder.edit2.setVisibility(View.VISIBLE);
				holder.edit3.setVisibility(View.VISIBLE);
			}else{
				
				holder.edit2.setVisibility(View.INVISIBLE);
				holder.edit3.setVisibility(View.INVISIBLE);
			}

			// goods_t picks which action group is visible. Tabs 1 and 2 show the recommend mark
			// when recommend_level parses to more than 0; tab 3 always hides it.
			if(goods_t == 1){
				holder.on_view.setVisibility(View.VISIBLE);
				holder.out_view.setVisibility(View.GONE);
				holder.wait_view.setVisibility(View.GONE);
				if(Integer.parseInt(list.get(position).getRecommend_level())>0){
					holder.recommend_pic.setVisibility(View.VISIBLE);
				}else{
					holder.recommend_pic.setVisibility(View.GONE);
				}
				
			}else if(goods_t == 2){
				holder.on_view.setVisibility(View.GONE);
				holder.out_view.setVisibility(View.VISIBLE);
				holder.wait_view.setVisibility(View.GONE);
				if(Integer.parseInt(list.get(position).getRecommend_level())>0){
					holder.recommend_pic.setVisibility(View.VISIBLE);
				}else{
					holder.recommend_pic.setVisibility(View.GONE);
				}
				
			}else if(goods_t == 3){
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

			// check_list is read by position only when non-empty, so rows drawn before the first
			// load leave the check state as it was.
			if (check_list.size() != 0) {
				holder.goods_check.setSelected(check_list.get(position));
			}
			
			// Opens the product page with the bean; sharing is enabled only on tab 1.
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), GoodsWebViewActivity.class);
					ShopGoodsBean goodsBean = list.get(position);
					intent.putExtra("goodsBean", (Serializable) goodsBean);
					if (goods_t == 1) {
						intent.putExtra("is_share", true);
					} else if (goods_t == 2) {
						intent.putExtra("is_share",	false);
					} else if (goods_t == 3) {
						intent.putExtra("is_share", false);
					}
					startActivity(intent);
				}
			});
			

			holder.top_bt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			
			// Flips this row's entry by removing and inserting at the same index, which keeps
			// check_list the same size, then redraws.
			holder.goods_check_RL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					is_check = check_list.get(position);
					check_list.remove(position);
					check_list.add(position, !is_check);
					adapter.notifyDataSetChanged();
				}
			});
			holder.status_TV.setVisibility(View.GONE);
			// Sharing needs name, detail url, small picture, merchant name, lowest price, price
			// and big picture all non-empty; otherwise an alert shows. Exceptions here are
			// swallowed.
			holder.share1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					try {
						String imgUrl = list.get(position).getSpic();
						String textUrl = list.get(position).getDetail_url();
						String productname = list.get(position).getName().toString();
						List<String> logoUrl = list.get(position).getPic();
						if (StringUtils.isNotEmpty(productname)
								&& StringUtils.isNotEmpty(textUrl)
								&& StringUtils.isNotEmpty(imgUrl)
								&& StringUtils.isNotEmpty(merchant_name)
								&& StringUtils.isNotEmpty(list.get(position).getLowest_price())
								&& StringUtils.isNotEmpty(list.get(position).getPrice())
								&& StringUtils.isNotEmpty(list.get(position).getBpic())) {
							Share share = new Share();
							share.showFigureShare(getActivity(), productname,
									productname, textUrl, imgUrl, merchant_name,
									list.get(position).getPic(), list.get(position).getBpic(), list.get(position).getLowest_price(), list.get(position).getPrice());
						} else {
							AlertHelper.create1BTAlert(getActivity(), "分享失败");
						}
					} catch (Exception e) {
					}

					
				}
			});

			// self_story "0" opens the story screen with self_story_state false, anything else
			// with true; the result on request 203 reloads the list.
			holder.story1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String self_story_state = list.get(position).getSelf_story();
					final ArrayList<String> arrayList = new ArrayList<>();
					arrayList.add(list.get(position).getSpic());
					Intent intent = new Intent(getActivity(),GoodsStoryActivity.class);
					intent.putExtra("product_id", list.get(position).getProduct_id());
					intent.putExtra("list", arrayList);
					if (("0").equals(self_story_state)) {
						intent.putExtra("self_story_state", false);
					} else {
						intent.putExtra("self_story_state", true);
					}
					startActivityForResult(intent, 203);
				}
			});
			// stocks_num must be an integer string. Zero stock clears the quick-add listener here.
			if (Integer.parseInt(list.get(position).getStocks_num()) == 0) {
				holder.quick1.setOnClickListener(null);

			} else {
				holder.quick1.setOnClickListener(new View.OnClickListener() {
					private Dialog progressDialog;
					@Override
					public void onClick(View v) {
						// The dialog is held by this listener, not in windowsBar, so the list
						// loaders do not close it.
						progressDialog = ProgressBarHelper.createWindowsBar(getActivity());
						MyNet.Inst().Productdetail(getActivity(), token,	merchant_id,	list.get(position).getProduct_id(), new ApiCallback() {
				
							@Override
							public void onDataSuccess(JSONObject data) {
								try {
										// The detail response is turned into a style tree:
										// distinct first-level values, each holding its distinct
										// second-level values, each holding its third-level
										// values.
										ShopGoodsBean shopGoodsBean = JSON.parseObject(data.getString("data"), ShopGoodsBean.class);									
										if(shopGoodsBean.getIs_freightfree().trim().equals("1")){
											goods_is_Gift = true;
										}else{
											goods_is_Gift = false;
										}
										List<Style1Bean> style1_list  = new ArrayList<Style1Bean>();
										List<Style2Bean> style2_list  = new ArrayList<Style2Bean>();
										List<Style3Bean> style3_list = new ArrayList<Style3Bean>();
										// The first stock row always seeds the first level. A
										// later row adds a value only when it differs from the row
										// before and is not already listed. Example: values Red,
										// Red, Blue, Red give Red then Blue; the last Red differs
										// from Blue but is already present.
										style1Bean = new Style1Bean();
										style1Bean.setPrice(shopGoodsBean.getStocks().get(0).getPrice());
										style1Bean.setSelling_price(shopGoodsBean.getStocks().get(0).getSelling_price());
										style1Bean.setSku_id(shopGoodsBean.getStocks().get(0).getSku_id());
										style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(0).getStyle1_name());
										style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(0).getStyle1_value());
										style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(0).getUsable_qty());
										style1Bean.setPic_path(shopGoodsBean.getStocks().get(0).getPic_path());
										style1_list.add(style1Bean);
										for(int i = 1;i < shopGoodsBean.getStocks().size();i++){
											can_style1_add = true;
											if( ! shopGoodsBean.getStocks().get(i-1).getStyle1_value().equals(shopGoodsBean.getStocks().get(i).getStyle1_value())){
												for(int j = 0;j < style1_list.size();j++){
													if(style1_list.get(j).getStyle1_value().equals(shopGoodsBean.getStocks().get(i).getStyle1_value())){
														can_style1_add = false;
													}
												}
												if(can_style1_add){
													style1Bean = new Style1Bean();
													style1Bean.setPrice(shopGoodsBean.getStocks().get(i).getPrice());
													style1Bean.setSelling_price(shopGoodsBean.getStocks().get(i).getSelling_price());
													style1Bean.setSku_id(shopGoodsBean.getStocks().get(i).getSku_id());
													style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(i).getStyle1_name());
													style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(i).getStyle1_value());
													style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(i).getUsable_qty());
													style1Bean.setPic_path(shopGoodsBean.getStocks().get(i).getPic_path());
													style1_list.add(style1Bean);
												}
											}
										}
										// A second level is built only when the first stock row
										// has a style2 value; for each first-level value it
										// collects the distinct style2 values of the rows with
										// that style1 value.
										if(StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_value())){
											for(int i = 0; i < style1_list.size(); i++){
												for(int j = 0; j < shopGoodsBean.getStocks().size(); j++){
													if(shopGoodsBean.getStocks().get(j).getStyle1_value().equals(style1_list.get(i).getStyle1_value())){
														can_style2_add = true;
														for(int y = 0; y < style2_list.size();y ++){
															if(style2_list.get(y).getStyle2_value().equals(shopGoodsBean.getStocks().get(j).getStyle2_value())){
																can_style2_add = false;
															}
														}
														if(can_style2_add){
															style2Bean = new Style2Bean();
															style2Bean.setPrice(shopGoodsBean.getStocks().get(j).getPrice());
															style2Bean.setSelling_price(shopGoodsBean.getStocks().get(j).getSelling_price());
															style2Bean.setSku_id(shopGoodsBean.getStocks().get(j).getSku_id());
															style2Bean.setStyle2_name(shopGoodsBean.getStocks().get(j).getStyle2_name());
															style2Bean.setStyle2_value(shopGoodsBean.getStocks().get(j).getStyle2_value());
															style2Bean.setStyle1_value(shopGoodsBean.getStocks().get(j).getStyle1_value());
															style2Bean.setUsable_qty(shopGoodsBean.getStocks().get(j).getUsable_qty());
															style2_list.add(style2Bean);
														}
													}
												}
												style1_list.get(i).setStyle2_list(style2_list);
												style2_list.clear();
											}
											// A third level is built when the first row has a
											// style3 name; for each style1 and style2 pair it
											// keeps the distinct style3 values of rows matching
											// both.
											if(StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())){
												for(int i = 0; i < style1_list.size();i++){
													for(int j = 0; j < style1_list.get(i).getStyle2_list().size();j++){
														style3_list.clear();
										        		for(int k = 0; k < shopGoodsBean.getStocks().size();k++){
										        			can_style3_add = true;
										        			for(int y = 0;y < style3_list.size();y++){
										        				if(style3_list.get(y).getStyle3_value().equals(shopGoodsBean.getStocks().get(k).getStyle3_value())){
										        					can_style3_add = false;
										        				}
										        			}
										        			// The duplicate test runs over style3_list before
										        			// the row is matched, so a value already taken for
										        			// this pair is skipped.
										        			if(can_style3_add && shopGoodsBean.getStocks().get(k).getStyle1_value().equals(style1_list.get(i).getStyle1_value()) && shopGoodsBean.getStocks().get(k).getStyle2_value().equals(style1_list.get(i).getStyle2_list().get(j).getStyle2_value())){
										        				style3Bean = new Style3Bean();
										        				style3Bean.setPrice(shopGoodsBean.getStocks().get(k).getPrice());
										        				style3Bean.setSelling_price(shopGoodsBean.getStocks().get(k).getSelling_price());
										        				style3Bean.setSku_id(shopGoodsBean.getStocks().get(k).getSku_id());
										        				style3Bean.setStyle3_name(shopGoodsBean.getStocks().get(k).getStyle3_name());
										        				style3Bean.setStyle3_value(shopGoodsBean.getStocks().get(k).getStyle3_value());
										        				style3Bean.setStyle2_value(shopGoodsBean.getStocks().get(k).getStyle2_value());
										        				style3Bean.setUsable_qty(shopGoodsBean.getStocks().get(k).getUsable_qty());
										        				style3_list.add(style3Bean);
											        		} 
										        		} 
										        		style1_list.get(i).getStyle2_list().get(j).setStyle3_list(style3_list);
													}
												}
											}
										}
										// The dialog is closed before a sheet opens; no sheet
										// opens when the first row has no style1, style2 or style3
										// name.
										progressDialog.dismiss();
										// The sheet is chosen by the deepest style name on the
										// first row: style3, then style2, then style1.
										if(StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())){
											QuickAddActionSheet3.showSheet(getActivity(), shopGoodsBean, style1_list,goods_is_Gift, new QuickAddActionSheet3.OnActionSheetSelected3() {
								
												@Override
												public void onClick(int whichButton,final QuickGoodsBean quickGoodsBean,final Boolean is_Gift) {
													switch (whichButton) {
													// Button 3 adds the chosen item to MyApp.order_map,
													// keyed by the item's toString(). An empty cart
													// takes the item directly and asks whether to check
													// out.
													case 3:
														total_num = Integer.parseInt(quickGoodsBean.getNum());
												    	if(MyApp.order_map.size() == 0){
												    		MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);
												    		// Confirm opens the checkout screen with the whole
												    		// cart, supplier, merchant and gift flag; cancel
												    		// keeps the cart for more items.
												    		AlertHelper.create2BTAlert(getActivity(), "是否继续购买", "结算", "继续",new AlertCallback() {
																
																@Override
																public void onConfirm(String data) {
																	Intent intent = new Intent(getActivity(), QuickActivity.class);
																	intent.putExtra("quickGoodsBean_down",  (Serializable)MyApp.order_map);
																	intent.putExtra("supplier_id", supplier_id);
																	intent.putExtra("merchant_id", merchant_id);
																	intent.putExtra("is_Gift", is_Gift);
																	startActivity(intent);	
																}
																
																@Override
																public void onCancel() {
																	
																	
																}
															});
												    		// Returns so the merge loop below is skipped for the
												    		// first item.
												    		return;
												    	}
												    	// Every cart entry is compared by mark. With the
												    	// same mark and the same key the quantities add up:
												    	// an entry with "2" and a new item with "3" become
												    	// "5", stored back under that key. Any entry of
												    	// another mark blocks the add and shows a toast.
												    	for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map.entrySet()) {
												    		if(quickGoodsBean.getMark().equals(element.getValue().getMark())){
												    			if(quickGoodsBean.toString().equals(element.getKey())){
												    				total_num =  Integer.parseInt(quickGoodsBean.getNum()) +  Integer.parseInt(element.getValue().getNum());
												    				quickGoodsBean.setNum(""+total_num);
												    			}
												    			
												    		}else{
												    			is_add = false;
												    			Toast.makeText(getActivity(), "不同供应商或品牌商品无法合并", Toast.LENGTH_LONG).show();
												    		}
												    	}
												    	// The item is stored only when no entry of another
												    	// mark was found; the checkout prompt below shows
												    	// either way.
												    	if(is_add){
												    		MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);
												    	}
												    	
												    	// Reset so the next add starts allowed.
												    	is_add = true;
													AlertHelper.create2BTAlert(getActivity(), "是否继续购买", "结算", "继续",new AlertCallback() {
														
														@Override
														public void onConfirm(String data) {
															Intent intent = new Intent(getActivity(), QuickActivity.class);
															intent.putExtra("quickGoodsBean_down",  (Serializable)MyApp.order_map);
															intent.putExtra("supplier_id", supplier_id);
															intent.putExtra("merchant_id", merchant_id);
															intent.putExtra("is_Gift", is_Gift);
															startActivity(intent);
														}
														
														@Override
														public void onCancel() {
															
															
														}
													});
														break;
													}
												}
								
											}, new DialogInterface.OnCancelListener() {
								
												@Override
												public void onCancel(
														DialogInterface arg0) {
													
												}
											});
										}else if(StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_name())){
											// Two-level sheet; the cart merge on button 3 follows
											// the same rules as the three-level sheet.
											QuickAddActionSheet2.showSheet(getActivity(), shopGoodsBean, style1_list,goods_is_Gift, new QuickAddActionSheet2.OnActionSheetSelected2() {
												
												@Override
												public void onClick(int whichButton,final QuickGoodsBean quickGoodsBean,final Boolean is_Gift) {
													switch (whichButton) {
													case 3:
														total_num = Integer.parseInt(quickGoodsBean.getNum());
												    	if(MyApp.order_map.size() == 0){
												    		MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);
												    		AlertHelper.create2BTAlert(getActivity(), "是否继续购买", "结算", "继续",new AlertCallback() {
																
																@Override
																public void onConfirm(String data) {
																	Intent intent = new Intent(getActivity(), QuickActivity.class);
																	intent.putExtra("quickGoodsBean_down",  (Serializable)MyApp.order_map);
																	intent.putExtra("supplier_id", supplier_id);
																	intent.putExtra("merchant_id", merchant_id);
																	intent.putExtra("is_Gift", is_Gift);
																	startActivity(intent);	
																}
																
																@Override
																public void onCancel() {
																	
																	
																}
															});
												    		return;
												    	}
												    	for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map.entrySet()) {
												    		if(quickGoodsBean.getMark().equals(element.getValue().getMark())){
												    			if(quickGoodsBean.toString().equals(element.getKey())){
												    				total_num =  Integer.parseInt(quickGoodsBean.getNum()) +  Integer.parseInt(element.getValue().getNum());
												    				quickGoodsBean.setNum(""+total_num);
												    			}
												    			
												    		}else{
												    			is_add = false;
												    			Toast.makeText(getActivity(), "不同供应商或品牌商品无法合并", Toast.LENGTH_LONG).show();
												    		}
												    	}
												    	if(is_add){
												    		MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);
												    	}
												    	
												    	is_add = true;
												    	AlertHelper.create2BTAlert(getActivity(), "是否继续购买", "结算", "继续",new AlertCallback() {
															
															@Override
															public void onConfirm(String data) {
																Intent intent = new Intent(getActivity(), QuickActivity.class);
																intent.putExtra("quickGoodsBean_down",  (Serializable)MyApp.order_map);
																intent.putExtra("supplier_id", supplier_id);
																intent.putExtra("merchant_id", merchant_id);
																intent.putExtra("is_Gift", is_Gift);
																startActivity(intent);
															}
															
															@Override
															public void onCancel() {
																
																
															}
														});
														
														
														break;
													}
												}
												
											}, new DialogInterface.OnCancelListener() {
												
												@Override
												public void onCancel(
														DialogInterface arg0) {
													
												}
											});
										}else if(StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle1_name())){
											// One-level sheet; same cart rules as above.
											QuickAddActionSheet1.showSheet(getActivity(), shopGoodsBean, style1_list,goods_is_Gift, new QuickAddActionSheet1.OnActionSheetSelected1() {
												
												@Override
												public void onClick(int whichButton,final QuickGoodsBean quickGoodsBean,final Boolean is_Gift) {
													switch (whichButton) {
													case 3:
														total_num = Integer.parseInt(quickGoodsBean.getNum());
												    	if(MyApp.order_map.size() == 0){
												    		MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);
												    		AlertHelper.create2BTAlert(getActivity(), "是否继续购买", "结算", "继续",new AlertCallback() {
																
																@Override
																public void onConfirm(String data) {
																	Intent intent = new Intent(getActivity(), QuickActivity.class);
																	intent.putExtra("quickGoodsBean_down",  (Serializable)MyApp.order_map);
																	intent.putExtra("supplier_id", supplier_id);
																	intent.putExtra("merchant_id", merchant_id);
																	intent.putExtra("is_Gift", is_Gift);
																	startActivity(intent);	
																}
																
																@Override
																public void onCancel() {
																	
																	
																}
															});
												    		return;
												    	}
												    	for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map.entrySet()) {
												    		if(quickGoodsBean.getMark().equals(element.getValue().getMark())){
												    			if(quickGoodsBean.toString().equals(element.getKey())){
												    				total_num =  Integer.parseInt(quickGoodsBean.getNum()) +  Integer.parseInt(element.getValue().getNum());
												    				quickGoodsBean.setNum(""+total_num);
												    			}
												    			
												    		}else{
												    			is_add = false;
												    			Toast.makeText(getActivity(), "不同供应商或品牌商品无法合并", Toast.LENGTH_LONG).show();
												    		}
												    	}
												    	if(is_add){
												    		MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);
												    	}
												    	
												    	is_add = true;
												    	AlertHelper.create2BTAlert(getActivity(), "是否继续购买", "结算", "继续",new AlertCallback() {
															
															@Override
															public void onConfirm(String data) {
																Intent intent = new Intent(getActivity(), QuickActivity.class);
																intent.putExtra("quickGoodsBean_down",  (Serializable)MyApp.order_map);
																intent.putExtra("supplier_id", supplier_id);
																intent.putExtra("merchant_id", merchant_id);
																intent.putExtra("is_Gift", is_Gift);
																startActivity(intent);
															}
															
															@Override
															public void onCancel() {
																
																
															}
														});
														
														
														break;
													}
												}
												
											}, new DialogInterface.OnCancelListener() {
												
												@Override
												public void onCancel(
														DialogInterface arg0) {
													
												}
											});
										}
														
									} catch (Exception e) {
										// Any failure while building the tree, such as an empty
										// stocks list on get(0), only closes the dialog and no
										// sheet opens.
										progressDialog.dismiss();
									}	
									
								}
								
								@Override
								public void onDataError(JSONObject data) {
									progressDialog.dismiss();
									AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));					
								}
								
								@Override
								public void onNetError(String data) {
									progressDialog.dismiss();
									if (netAlert == null) {
										netAlert = AlertHelper.create1BTAlert(getActivity(), data);
										netAlert.show();
									}		
								}
							});
						
					}
				});

			}
			holder.more1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The more-actions sheet gets agent_level and the position; cases 0 to 4 map
					// to list off or remove, edit, classify, pin to top and VIP price.
					ActionSheet.showOnGoodsMoreSheet(getActivity(),
							list.get(position).getAgent_level(), position,
							false, new ActionSheet.OnActionSheetSelected() {
								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {

									// Same choice as the down button: a self-run product ("0")
									// changes status with DOWN_TYPE, others are removed with
									// Delproduct.
									case 0:
										if (list.get(position).getAgent_level()
												.equals("0")) {
											Changeprostatus(list.get(position)
													.getProduct_id());
										} else {
											Delproduct(list.get(position)
													.getProduct_id());
										}

										break;
									case 1:
										Intent intent1 = new Intent(
												getActivity(),
												EditGoodsActivity.class);
										intent1.putExtra("product_id", list
												.get(position).getProduct_id());
										startActivity(intent1);
										break;
									case 2:
										Intent intent2 = new Intent(
												getActivity(),
												BelongClassifyActivity.class);
										intent2.putExtra("product_id", list
												.get(position).getProduct_id());
										startActivity(intent2);
										break;
									// Pins one product through the same allTop request used by the
									// batch bar.
									case 3:
										goTop(list.get(position)
												.getProduct_id());
										
										break;
									// The VIP screen gets the price limits and current VIP price;
									// request 123 reloads the list only when the result carries
									// is_success true.
									case 4:
										Intent vipintent = new Intent(
												getActivity(),
												SetViPActivity.class);
										vipintent
												.putExtra(
														"max_agent_price",
														list.get(position)
																.getMax_agent_price());
										vipintent
												.putExtra(
														"highest_price",
														list.get(position)
																.getHighest_price());
										vipintent.putExtra("product_id", list
												.get(position).getProduct_id());
										vipintent
												.putExtra(
														"vip_price",
														list.get(position)
																.getVip_price());
										startActivityForResult(vipintent, 123);
										break;

									default:
										break;
									}
								}
							}, new DialogInterface.OnCancelListener() {
								public void onCancel(DialogInterface dialog) {
								}
							});
				}
			});
			// agent_level "0" changes the product's status with DOWN_TYPE; any other level removes
			// it through Delproduct.
			holder.down2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list.get(position).getAgent_level().equals("0")) {
						Changeprostatus(list.get(position).getProduct_id());
					} else {
						Delproduct(list.get(position).getProduct_id());
					}
				}
			});
			holder.edit2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							EditGoodsActivity.class);
					intent.putExtra("product_id", list.get(position)
							.getProduct_id());
					startActivity(intent);

				}
			});

			holder.edit3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(getActivity(),
							EditGoodsActivity.class);
					intent.putExtra("product_id", list.get(position)
							.getProduct_id());
					startActivity(intent);

				}
			});

			// Self-run products ("0") are listed again through Changeprostatus with UP_TYPE;
			// others through Agentproduct with the product's own merchant id.
			holder.up.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					windowsBar = null;
					windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
					if (list.get(position).getAgent_level().equals("0")) {
						MyNet.Inst().Changeprostatus(getActivity(), token,
								merchant_id, list.get(position).getProduct_id(),
								UP_TYPE, new ApiCallback() {

									@Override
									public void onDataSuccess(JSONObject data) {
										windowsBar.dismiss();
										// After the server message is confirmed the full chain
										// runs again, so tab counts, brands and list all show the
										// change.
										AlertHelper.create1BTAlert(
												getActivity(), data.getString("msg"),
												new AlertCallback() {
													@Override
													public void onConfirm(String data) {
														windowsBar = null;
														windowsBar = ProgressBarHelper
																.createWindowsBar(getActivity());
														isEdit = true;
														getAllConut();
													}

													@Override
													public void onCancel() {

													}
												});
									}

									@Override
									public void onDataError(JSONObject data) {
										windowsBar.dismiss();
									}

									@Override
									public void onNetError(String data) {
										windowsBar.dismiss();
										if (netAlert == null) {
											netAlert = AlertHelper
													.create1BTAlert(
															getActivity(),
															data);
											netAlert.show();
										}
									}
								});
					} else {
						MyNet.Inst().Agentproduct(getActivity(), token,
								merchant_id, list.get(position).getProduct_id(),
								list.get(position).getMerchant_id(),
								new ApiCallback() {

									@Override
									public void onDataSuccess(JSONObject data) {
										windowsBar.dismiss();
										AlertHelper.create1BTAlert(getActivity(),
												data.getString("msg"),
												new AlertCallback() {

													@Override
													public void onConfirm(String data) {
														windowsBar = null;
														windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
														isEdit = true;
														getAllConut();
													}

													@Override
													public void onCancel() {

													}
												});

									}

									@Override
									public void onDataError(JSONObject data) {
										windowsBar.dismiss();
									}

									@Override
									public void onNetError(String data) {
										windowsBar.dismiss();
										if (netAlert == null) {
											netAlert = AlertHelper.create1BTAlert(getActivity(),data);
											netAlert.show();

										}
									}
								});
					}
				}
			});

			return convertView;
		}
	}

	private void loading_on_more() {
		// Returns at once while a page is loading or after the last page, so a repeated load-more
		// does not send a second request.
		if (isLoading || noMoreData) { 
			return; 
		} 
		isLoading = true;
		// Without a brand no request is sent: the list is emptied and the empty message shown.
		// isLoading stays true in this branch until refreshgoods clears it.
		if (bandBean != null) {
			MyNet.Inst()
					.Productlist(getActivity(), token, merchant_id, supplier_id,
							bandBean.getBrand_id(), ON_TYPE, pageIndex,
							pageNumber, "", 0, "", on_callback);
		} else {
			isVisiable = false;
			goods_list.clear();
			adapter.setList(goods_list);
			load_str = "抱歉,您还没有上架商品,请去添加商品！";
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			no_text.setText(load_str);
			// 显示没有更多数据
			no_RL.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * One callback handles first page, refresh and next pages; isClear decides whether the results
	 * replace or extend goods_list.
	 */
	ApiCallback on_callback = new ApiCallback() {
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {
				if (isClear) {
					goods_list.clear();
					check_list.clear();
				}
				// The server total drives the end-of-list test below. A missing or non-numeric
				// "total" throws into the catch, which stops the spinner and clears isLoading.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				// Products are appended after the clear above, so after page 2 goods_list holds
				// pages 1 and 2 in order.
				goods_list.addAll(JSON.parseArray(data.getJSONObject("data")
						.getJSONArray("products").toString(),ShopGoodsBean.class));

				if (goods_list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
					bottom_LL.setVisibility(View.VISIBLE);
				}
				// Adds goods_list.size() false entries; after a cleared load this makes check_list
				// exactly parallel to goods_list.
				for (int i = 0; i < goods_list.size(); i++) {
					check_list.add(false);
				}
				adapter.setList(goods_list);
				adapter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
				isClear = false;
				// Paging stops on an empty list, on a first page whose total is at most the page
				// size, or when the loaded count equals the total. Example: total 57, size 20
				// stops after page 3, when goods_list reaches 57.
				if (goods_list.size() == 0
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber)
						|| goods_list.size() == totalResult) {
					noMoreData = true;
					// Only an empty adapter changes the message; otherwise no_text keeps the last
					// load_str.
					if (adapter.getCount() == 0) {
						isVisiable = false;
						load_str = "抱歉,您还没有上架商品,请在仓库里面上架商品！";
					}
					no_text.setText(load_str);
				}
				// pageIndex rises only on success, so a failed page is requested again by the next
				// load-more.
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

		// A server-side error stops the indicators with the success texts and leaves goods_list
		// and pageIndex unchanged.
		@Override
		public void onDataError(JSONObject data) {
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
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// Creates the network alert only once while netAlert is null.
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(getActivity(), data);
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
		}
	};

	/**
	 * Same flow as loading_on_more with OUT_TYPE and its own empty message.
	 */
	private void loading_out_more() {
		if (isLoading || noMoreData) {
			return; 
		} 
		isLoading = true;
		if (bandBean != null) {
			MyNet.Inst()
					.Productlist(getActivity(), token, merchant_id, supplier_id,
							bandBean.getBrand_id(), OUT_TYPE, pageIndex,
							pageNumber, "", 0, "", out_callback);
		} else {
			isVisiable = false;
			goods_list.clear();
			adapter.setList(goods_list);
			load_str = "没有售罄商品";
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			no_text.setText(load_str);
			// 显示没有更多数据
			no_RL.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same handling as on_callback; only the empty-list message differs.
	 */
	ApiCallback out_callback = new ApiCallback() {
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {
				if (isClear) {
					goods_list.clear();
					check_list.clear();
				}
				// A missing or non-numeric total throws into the catch, which stops the indicator
				// and clears isLoading.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				goods_list.addAll(JSON.parseArray(data.getJSONObject("data")
						.getJSONArray("products").toString(),ShopGoodsBean.class));

				if (goods_list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
					bottom_LL.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < goods_list.size(); i++) {
					check_list.add(false);
				}
				adapter.setList(goods_list);
				adapter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
				isClear = false;
				if (goods_list.size() == 0
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber)
						|| goods_list.size() == totalResult) {
					noMoreData = true;
					if (adapter.getCount() == 0) {
						isVisiable = false;
						load_str = "没有售罄商品";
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
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(getActivity(), data);
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
		}
	};

	@Override
	public void onRefresh() {
		isRefresh = true;
		refreshgoods();
	}

	@Override
	public void onLoadMore() {
		// After the last page the loading indicator is stopped one second later with a no-more
		// message, and any progress dialog closes at once.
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
			// Clearing isRefresh makes the callback stop the load indicator instead of the refresh
			// one.
			isRefresh = false;
			if (goods_t == 1) {
				loading_on_more();
			} else if (goods_t == 2) {
				loading_out_more();
			} else if (goods_t == 3) {
				loading_wait_more();
				
			}
		}

	}

	/**
	 * Switches to tab 1 in both strips: raises its guard pair, leaves batch mode, sets goods_t and
	 * reruns the full chain so counts, brands and list match the tab.
	 */
	View.OnClickListener on_tab1_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(!on_is1){
				on_is1 = true;
				on_is2 = true;
				out_is1 = false;
				out_is2 = false;
				wait_is1 = false;
				wait_is2 = false;
				isVisiable = false;
				bottom_choose.setVisibility(View.VISIBLE);
				bottom_manage.setVisibility(View.GONE);
				GoodsManagerCenterFragment.right_text.setText("");
				GoodsManagerCenterFragment.right_text.setBackgroundResource(R.drawable.search_img);
				on_tab1.setChecked(true);
				on_tab2.setChecked(true);
				goods_t = 1;
				windowsBar = null;
				windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
				getAllConut();
			}
		}
	};

	/**
	 * Switches to tab 2 with the same steps; the brands are reloaded for goods_t 2.
	 */
	View.OnClickListener out_tab1_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(! out_is1){
				on_is1 = false;
				on_is2 = false;
				out_is1 = true;
				out_is2 = true;
				wait_is1 = false;
				wait_is2 = false;
				isVisiable = false;
				bottom_choose.setVisibility(View.VISIBLE);
				bottom_manage.setVisibility(View.GONE);
				GoodsManagerCenterFragment.right_text.setText("");
				GoodsManagerCenterFragment.right_text.setBackgroundResource(R.drawable.search_img);
				out_tab1.setChecked(true);
				out_tab2.setChecked(true);
				goods_t = 2;
				windowsBar = null;
				windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
				getAllConut();
			}
		}
	};
	/**
	 * Switches to tab 3 with the same steps; its list is loaded through Productgranted.
	 */
	View.OnClickListener wait_tab1_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(! wait_is1){
				on_is1 = false;
				on_is2 = false;
				out_is1 = false;
				out_is2 = false;
				wait_is1 = true;
				wait_is2 = true;
				isVisiable = false;
				bottom_choose.setVisibility(View.VISIBLE);
				bottom_manage.setVisibility(View.GONE);
				GoodsManagerCenterFragment.right_text.setText("");
				GoodsManagerCenterFragment.right_text.setBackgroundResource(R.drawable.search_img);
				wait_tab1.setChecked(true);
				wait_tab2.setChecked(true);
				goods_t = 3;
				windowsBar = null;
				windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
				getAllConut();
			}
		}
	};

	/**
	 * Pinned-strip copy of the tab 1 listener; it shares the same guard flags.
	 */
	View.OnClickListener on_tab2_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(! on_is2){
				on_is1 = true;
				on_is2 = true;
				out_is1 = false;
				out_is2 = false;
				wait_is1 = false;
				wait_is2 = false;
				isVisiable = false;
				bottom_choose.setVisibility(View.VISIBLE);
				bottom_manage.setVisibility(View.GONE);
				GoodsManagerCenterFragment.right_text.setText("");
				GoodsManagerCenterFragment.right_text.setBackgroundResource(R.drawable.search_img);
				on_tab1.setChecked(true);
				on_tab2.setChecked(true);
				goods_t = 1;
				windowsBar = null;
				windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
				getAllConut();
			}
		}
	};

	/**
	 * Pinned-strip copy of the tab 2 listener.
	 */
	View.OnClickListener out_tab2_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(! out_is2){
				on_is1 = false;
				on_is2 = false;
				out_is1 = true;
				out_is2 = true;
				wait_is1 = false;
				wait_is2 = false;
				isVisiable = false;
				bottom_choose.setVisibility(View.VISIBLE);
				bottom_manage.setVisibility(View.GONE);
				GoodsManagerCenterFragment.right_text.setText("");
				GoodsManagerCenterFragment.right_text.setBackgroundResource(R.drawable.search_img);
				out_tab1.setChecked(true);
				out_tab2.setChecked(true);
				goods_t = 2;
				windowsBar = null;
				windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
				getAllConut();
			} 
		}
	};

	/**
	 * Pinned-strip copy of the tab 3 listener.
	 */
	View.OnClickListener wait_tab2_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(! wait_is2){
				on_is1 = false;
				on_is2 = false;
				out_is1 = false;
				out_is2 = false;
				wait_is1 = true;
				wait_is2 = true;
				isVisiable = false;
				bottom_choose.setVisibility(View.VISIBLE);
				bottom_manage.setVisibility(View.GONE);
				GoodsManagerCenterFragment.right_text.setText("");
				GoodsManagerCenterFragment.right_text.setBackgroundResource(R.drawable.search_img);
				wait_tab1.setChecked(true);
				wait_tab2.setChecked(true);
				goods_t = 3;
				windowsBar = null;
				windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
				getAllConut();
			}
		}
	};
	/**
	 * Sends the comma-joined ids built by the all_down listener; no new dialog is created for this
	 * request, so its callbacks close the one windowsBar points to.
	 */
	private void goAllDown() {
		MyNet.Inst().allDown(getActivity(), token, merchant_id, user_products, supplier_products, new ApiCallback() {

			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(getActivity(),
							data);
				}
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
					// Batch mode is left only when select-all was on; otherwise check boxes stay
					// visible for the reloaded list.
					if(all_check.isSelected() && GoodsManagerCenterFragment.right_text != null){
						bottom_choose.setVisibility(View.VISIBLE);
						bottom_manage.setVisibility(View.GONE);
						GoodsManagerCenterFragment.right_text.setText("");
						GoodsManagerCenterFragment.right_text.setBackgroundResource(R.drawable.search_img);
						isVisiable = false;
					}
					// This resets the shared can_on field, not the all_down listener's own, then
					// reloads from page 1.
					can_on = false;
					is_allcheck = false;
					all_check.setSelected(false);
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
	private void goAllTop() {
		// Pins every product in product_ids, built by the all_top listener.
		MyNet.Inst().allTop(getActivity(), token, merchant_id, product_ids, new ApiCallback() {
			
			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(getActivity(),
							data);
				}
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				if(all_check.isSelected() && GoodsManagerCenterFragment.right_text != null){
					bottom_choose.setVisibility(View.VISIBLE);
					bottom_manage.setVisibility(View.GONE);
					GoodsManagerCenterFragment.right_text.setText("");
					GoodsManagerCenterFragment.right_text.setBackgroundResource(R.drawable.search_img);
					isVisiable = false;
				}
				can_on = false;
				is_allcheck = false;
				all_check.setSelected(false);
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
	 * The parameter hides the field of the same name, so the batch selection string is untouched;
	 * on success select-all is not reset, unlike goAllTop.
	 */
	private void goTop(String product_ids) {
		MyNet.Inst().allTop(getActivity(), token, merchant_id, product_ids, new ApiCallback() {
			
			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(getActivity(),
							data);
				}
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				if(all_check.isSelected() && GoodsManagerCenterFragment.right_text != null){
					bottom_choose.setVisibility(View.VISIBLE);
					bottom_manage.setVisibility(View.GONE);
					GoodsManagerCenterFragment.right_text.setText("");
					GoodsManagerCenterFragment.right_text.setBackgroundResource(R.drawable.search_img);
					isVisiable = false;
				}
				can_on = false;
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
	
	private void goAllUp() {
		// On success the selection state is reset and the list reloaded, but the batch bar and
		// header text stay as they are.
		MyNet.Inst().allUp(getActivity(), token, merchant_id, user_products, supplier_products, new ApiCallback() {

			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(getActivity(),
							data);
				}
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				can_on = false;
				is_allcheck = false;
				all_check.setSelected(false);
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
	private void getAllConut() {
		// First step of the load chain: the counts for keys in_sale, sold_out and market label
		// both strips, then getTitleData runs.
		MyNet.Inst().getCount(getActivity(), token , merchant_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				if (netAlert == null) {
					netAlert = AlertHelper.create1BTAlert(getActivity(), data);
				}
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					on_tab1.setText("在售(" + data.getJSONObject("data").getString("in_sale") + ")");
					out_tab1.setText("售罄(" + data.getJSONObject("data").getString("sold_out") + ")");
					wait_tab1.setText("仓库(" + data.getJSONObject("data").getString("market") + ")");
					on_tab2.setText("在售(" + data.getJSONObject("data").getString("in_sale") + ")");
					out_tab2.setText("售罄(" + data.getJSONObject("data").getString("sold_out") + ")");
					wait_tab2.setText("仓库(" + data.getJSONObject("data").getString("market") + ")");
					// A missing key throws into the empty catch before this call, so brands and
					// products are not reloaded.
					getTitleData();
				} catch (Exception e) {
					
				}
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
	 * Takes a self-run product off with DOWN_TYPE; after the message is confirmed the full chain
	 * runs again.
	 */
	private void Changeprostatus(String product_id) {
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		MyNet.Inst().Changeprostatus(getActivity(), token, merchant_id,
				product_id, DOWN_TYPE, new ApiCallback() {

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							windowsBar.dismiss();
							AlertHelper.create1BTAlert(getActivity(),
									data.getString("msg"), new AlertCallback() {

										@Override
										public void onConfirm(String data) {
											windowsBar = null;
											windowsBar = ProgressBarHelper
													.createWindowsBar(getActivity());
											isEdit = true;
											getAllConut();
										}

										@Override
										public void onCancel() {
											
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						windowsBar.dismiss();
						AlertHelper.create1BTAlert(getActivity(),
								data.getString("msg"));
					}

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									getActivity(), data);
							netAlert.show();

						}

					}
				});
	}
	private void loading_wait_more() {
		// Same guards and empty-brand handling as loading_on_more; this list needs no type
		// argument.
		if (isLoading || noMoreData) {
			return; 
		} 
		isLoading = true;
		if (bandBean != null) {
			MyNet.Inst().Productgranted(getActivity(), token, merchant_id, supplier_id,
					bandBean.getBrand_id(), pageIndex, pageNumber, wait_callback);
		} else {
			isVisiable = false;
			goods_list.clear();
			adapter.setList(goods_list);
			load_str = "抱歉,没有授商品";
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			no_text.setText(load_str);
			// 显示没有更多数据
			no_RL.setVisibility(View.VISIBLE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same handling as on_callback, with the message for an empty warehouse list.
	 */
	ApiCallback wait_callback = new ApiCallback() {
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {
				if (isClear) {
					goods_list.clear();
					check_list.clear();
				}
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				goods_list.addAll(JSON.parseArray(data.getJSONObject("data")
						.getJSONArray("products").toString(),ShopGoodsBean.class));

				if (goods_list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
					bottom_LL.setVisibility(View.VISIBLE);
				}
				for (int i = 0; i < goods_list.size(); i++) {
					check_list.add(false);
				}
				adapter.setList(goods_list);
				adapter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
				isClear = false;
				if (goods_list.size() == 0
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber)
						|| goods_list.size() == totalResult) {
					noMoreData = true;
					if (adapter.getCount() == 0) {
						isVisiable = false;
						load_str = "没有授权商品";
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
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(getActivity(), data);
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
		}
	};
	/**
	 * Removes a product that is not self-run; after the message is confirmed the full chain runs
	 * again.
	 */
	private void Delproduct(String product_id) {
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		MyNet.Inst().Delproduct(getActivity(), token, merchant_id, product_id,
				new ApiCallback() {

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							windowsBar.dismiss();
							AlertHelper.create1BTAlert(getActivity(),
									data.getString("msg"), new AlertCallback() {

										@Override
										public void onConfirm(String data) {
											windowsBar = null;
											windowsBar = ProgressBarHelper
													.createWindowsBar(getActivity());
											isEdit = true;
											getAllConut();
										}

										@Override
										public void onCancel() {
											
										}
									});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						windowsBar.dismiss();
						AlertHelper.create1BTAlert(getActivity(),
								data.getString("msg"));
					}

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									getActivity(), data);
							netAlert.show();

						}

					}
				});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 123 is the VIP price screen; 203 the story screen, which always reloads; 200
		// reloads the brands; 151 brings a brand list in the result.
		case 123:
			if (data != null
					&& data.getBooleanExtra("is_success", false)) {
				refreshgoods();
			}
			break;
		case 203:
			refreshgoods();
			break;
		case 200:
			getTitleData();
			break;
		case 151:
			if (data != null) {
				mLinearLayout1.removeAllViews();
				mLinearLayout2.removeAllViews();
				title_list.clear();
				title_view1.clear();
				title_view2.clear();
				// The "title" extra is cast to a brand list without checking, and the brands
				// replace title_list before the supplier test.
				title_list.addAll((List<ShopBandBean>) data.getSerializableExtra("title"));
				// A different supplier rebuilds both strips from the returned brands, selects the
				// first, and reloads; these strip listeners reload without a new progress dialog.
				if (!supplier_id.trim().equals(data.getStringExtra("supplier_id"))) {
					supplier_id = (data.getStringExtra("supplier_id"));
					if (title_list.size() != 0) {
						for (int i = 0; i < title_list.size(); i++) {
							View view1 = inflater.inflate(R.layout.textview, null);
							View view2 = inflater.inflate(
									R.layout.textview, null);
							title_TV1 = (TextView) view1
									.findViewById(R.id.title_TV);
							title_TV2 = (TextView) view2
									.findViewById(R.id.title_TV);
							title_TV1.setText("  "
									+ title_list.get(i).getBrand_name()
									+ "  ");
							title_TV2.setText("  "
									+ title_list.get(i).getBrand_name()
									+ "  ");
							if (i == 0) {
								title_TV1.setSelected(true);
								title_TV2.setSelected(true);
							}
							title_view1.add(title_TV1);
							title_view2.add(title_TV2);
							layout1 = new RelativeLayout(getActivity());
							layout2 = new RelativeLayout(getActivity());
							layout1.addView(view1);
							layout2.addView(view2);
							mLinearLayout1.addView(layout1);
							mLinearLayout2.addView(layout2);
							layout1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int tag1 = (Integer) v.getTag();

									for (int i = 0; i < title_view1.size(); i++) {
										if (i == tag1) {
											title_view1.get(i).setSelected(
													true);
											title_view2.get(i).setSelected(
													true);
											bandBean = title_list.get(tag1);
											if (bandBean != null) {
												refreshgoods();
											}
										} else {
											title_view1.get(i).setSelected(
													false);
											title_view2.get(i).setSelected(
													false);
										}
									}
								}
							});
							layout1.setTag(i);

							layout2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									int tag2 = (Integer) v.getTag();

									for (int i = 0; i < title_view2.size(); i++) {
										if (i == tag2) {
											title_view1.get(i).setSelected(
													true);
											title_view2.get(i).setSelected(
													true);
											bandBean = title_list.get(tag2);
											if (bandBean != null) {
												refreshgoods();
											}
										} else {
											title_view1.get(i).setSelected(
													false);
											title_view2.get(i).setSelected(
													false);
										}
									}
								}
							});
							layout2.setTag(i);
						}
						if (title_list.size() != 0) {
							bandBean = title_list.get(0);
						}
					}
					refreshgoods();
				} else {
					// For the same supplier only tab 2 rebuilds: title_list becomes
					// shopBandListBean's up list with an extra brand of id "0" inserted first. On
					// other tabs the strips stay empty and nothing reloads.
					if (goods_t == 2) {
						title_list = shopBandListBean.getUp();
						ShopBandBean bandBean1 = new ShopBandBean();
						bandBean1.setBrand_name("全部品牌");
						bandBean1.setBrand_id("0");
						title_list.add(0, bandBean1);
						for (int i = 0; i < title_list.size(); i++) {
							View view1 = inflater.inflate(R.layout.textview, null);
							View view2 = inflater.inflate(R.layout.textview, null);
							title_TV1 = (TextView) view1.findViewById(R.id.title_TV);
							title_TV2 = (TextView) view2.findViewById(R.id.title_TV);
							title_TV1.setText("  " + title_list.get(i).getBrand_name() + "  ");
							title_TV2.setText("  " + title_list.get(i).getBrand_name() + "  ");
							if (i == 0) {
								title_TV1.setSelected(true);
								title_TV2.setSelected(true);
							}
							title_view1.add(title_TV1);
							title_view2.add(title_TV2);
							layout1 = new RelativeLayout(getActivity());
							layout2 = new RelativeLayout(getActivity());
							layout1.addView(view1);
							layout2.addView(view2);
							mLinearLayout1.addView(layout1);
							mLinearLayout2.addView(layout2);
							layout1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									int tag1 = (Integer) v.getTag();
									for (int i = 0; i < title_view1.size(); i++) {
										if (i == tag1) {
											title_view1.get(i).setSelected(true);
											title_view2.get(i).setSelected(true);
											bandBean = title_list.get(tag1);
											if (bandBean != null) {
												windowsBar = null;
												windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
												refreshgoods();
											}
										} else {
											title_view1.get(i).setSelected(false);
											title_view2.get(i).setSelected(false);
										}
									}
								}
							});
							layout1.setTag(i);

							layout2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									int tag2 = (Integer) v.getTag();

									for (int i = 0; i < title_view2.size(); i++) {
										if (i == tag2) {
											title_view1.get(i).setSelected(true);
											title_view2.get(i).setSelected(true);
											bandBean = title_list.get(tag2);
											if (bandBean != null) {
												windowsBar = null;
												windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
												refreshgoods();
											}
										} else {
											title_view1.get(i).setSelected(false);
											title_view2.get(i).setSelected(false);
										}
									}
								}
							});
							layout2.setTag(i);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Called from outside with a chosen supplier; getTitleData then reloads the brands and may
	 * replace supplier_id with the first group's id.
	 */
	public void filterSupplier(String supplier_id) {
		this.supplier_id = supplier_id;
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		getTitleData();
	}

	/**
	 * Shows a single brand chip, selected, with no click listener, writes the brand's count into
	 * the current tab's label in both strips, and reloads the products for that brand.
	 */
	public void filterBand(String supplier_id, ShopBandBean shopbandBean) {
		this.supplier_id = supplier_id;
		bandBean = shopbandBean;
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		mLinearLayout1.removeAllViews();
		mLinearLayout2.removeAllViews();
		title_list.clear();
		title_view1.clear();
		title_view2.clear();
		title_list.add(shopbandBean);
		View view1 = inflater.inflate(R.layout.textview, null);
		View view2 = inflater.inflate(R.layout.textview, null);
		title_TV1 = (TextView) view1.findViewById(R.id.title_TV);
		title_TV2 = (TextView) view2.findViewById(R.id.title_TV);
		title_TV1.setText("  " + title_list.get(0).getBrand_name() + "  ");
		title_TV2.setText("  " + title_list.get(0).getBrand_name() + "  ");
		title_TV1.setSelected(true);
		title_TV2.setSelected(true);
		title_view1.add(title_TV1);
		title_view2.add(title_TV2);
		layout1 = new RelativeLayout(getActivity());
		layout2 = new RelativeLayout(getActivity());
		layout1.addView(view1);
		layout2.addView(view2);
		mLinearLayout1.addView(layout1);
		mLinearLayout2.addView(layout2);
		if (goods_t == 1) {
			on_tab1.setText("在售(" + shopbandBean.getNum() + ")");
			on_tab2.setText("在售(" + shopbandBean.getNum() + ")");
			refreshgoods();
		} else if (goods_t == 2) {
			out_tab1.setText("售罄(" + shopbandBean.getNum() + ")");
			out_tab2.setText("售罄(" + shopbandBean.getNum() + ")");
			refreshgoods();
		} else if (goods_t == 3) {
			wait_tab1.setText("仓库(" + shopbandBean.getNum() + ")");
			wait_tab2.setText("仓库(" + shopbandBean.getNum() + ")");
			refreshgoods();
		}
	}

	/**
	 * Restores the header to search mode and leaves batch mode; always returns false.
	 */
	public boolean onFirstFragment() {
		GoodsManagerCenterFragment.right_RL.setVisibility(View.VISIBLE);
		GoodsManagerCenterFragment.right_text.setText("");
		GoodsManagerCenterFragment.right_text.setBackgroundResource(R.drawable.search_img);
		isVisiable = false;
		return false;
	}
}
