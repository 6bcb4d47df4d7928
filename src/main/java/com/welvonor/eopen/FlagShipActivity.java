/*
 * Shows a merchant's goods in two switchable lists, loaded from the server through MyNet. When
 * goods_t is 1 the list is on_list, fetched with Productlist; when goods_t is 3 it is waite_list,
 * fetched with Productgranted. Startup runs onCreate, initView, getMerchantinfo and then
 * getChangeTitleData, which builds a strip of brand tiles and calls refresh_ongoods or
 * refresh_waitegoods; their callbacks page rows into the one UpAdapter and update the tab counts
 * through getConut. The list header and the activity layout each hold a copy of the tabs and of
 * the brand strip, and each tab or tile click updates both copies together. Edit mode keeps a
 * Boolean check list beside each goods list and sends the checked ids in batch requests, after
 * which the current list reloads. Rows can also quick-add goods into MyApp.order_map, which is
 * passed to QuickActivity on checkout.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopBandListBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.bean.UserBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.SyncHorizontalScrollView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import com.welvonor.eopen.ui.shop.product.ProductSearchActivity;
import com.welvonor.eopen.webview.WebViewActivity;

/**
 * Besides being the screen, the activity receives the custom SwipeRefreshLayout's pull-to-refresh
 * and load-more events, routed to onRefresh and onLoadMore.
 */
public class FlagShipActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	/**
	 * Views bound in initView: those found through shop_header live in the list header and scroll
	 * away with the rows, and the rest come from the activity layout.
	 */
	private View no_RL, left_RL, shopset_LL, shareshop_LL, all_down, all_up,
			addgoods_LL, yaoqing_LL, bootom_LL, filter_LL2, user_LL, all_top,
			scan_LL, user_RL, fabu_LL;
	private RelativeLayout.LayoutParams params;
	/**
	 * Progress dialog shared by most requests; handlers create a new one just before a request,
	 * and the callbacks dismiss it when it is showing.
	 */
	private Dialog windowsBar;
	private ListView listview;
	private ArrayList<ShopBandBean> up_title_list = new ArrayList<ShopBandBean>();
	private SwipeRefreshLayout swipe_ly;
	/**
	 * item_width is a fifth of the screen width, rounded. total_num holds the piece count of the
	 * latest quick-add. totalResult is the server-reported total of the list being paged.
	 */
	private int item_width, beginPosition, endPosition, total_num,
			firstheight, visibleItemCount, currentFragmentIndex,
			totalResult = 0;
	private List<SupplierBean> suppiers_list = new ArrayList<SupplierBean>();
	private boolean goods_is_Gift = false;
	private Handler mHandler;
	private ImageView all_check, move_img;
	private TextView move_text, right_text, top_title, title_TV1, title_TV2;
	private List<TextView> textview_listt = new ArrayList<TextView>();
	private RadioButton on_tab1, out_tab1, market_tab1, on_tab2, out_tab2,
			market_tab2;
	private View search_img, shop_header, no_msg_rl;
	/**
	 * on_is1 and out_is1 track the active tab in the header tab set, and on_is2 and out_is2 do so
	 * in the layout tab set. A tab click only reloads while its own flag is false, so tapping the
	 * tab that is already active does nothing. is_allcheck mirrors the select-all toggle, and
	 * can_on records that some on_list row was checked.
	 */
	private Boolean is_out = false, on_is1, out_is1, wait_is1, on_is2, out_is2,
			wait_is2, is_allcheck = false, can_on = false;
	private UpAdapter adapter;
	/**
	 * Opens the market supply list with request code 188; onActivityResult answers that code by
	 * restoring the tab checks from is_on_tab.
	 */
	View.OnClickListener market = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(FlagShipActivity.this,
					MarketSupplyListActivity.class);
			intent.putExtra("is_market", true);
			startActivityForResult(intent, 188);
		}
	};
	/**
	 * isClear makes the next list response replace rows instead of appending them. is_add decides
	 * whether a quick-add result is stored in MyApp.order_map. isVisiable is the edit-mode flag
	 * that UpAdapter reads to show the row checkboxes.
	 */
	private Boolean isClear = false, is_check, is_on_tab = false, is_out_tab = false, is_add = true,
			isVisiable = false;
	/**
	 * Status codes sent to the server: ON_TYPE selects the list for Productlist, and DOWN_TYPE is
	 * sent to Changeprostatus to take a single item off.
	 */
	private int ON_TYPE = 1, UP_TYPE = 1, OUT_TYPE = 2, DOWN_TYPE = 2;
	/**
	 * on_list backs goods_t 1 and waite_list backs goods_t 3. The adapter copies their contents in
	 * setList, so a change here only shows after setList and notifyDataSetChanged.
	 */
	private List<ShopGoodsBean> on_list = new ArrayList<ShopGoodsBean>(),
			waite_list = new ArrayList<ShopGoodsBean>(), temp_list = new ArrayList<ShopGoodsBean>();
	/**
	 * Per-row check states indexed like on_list and waite_list; the batch handlers read entry i as
	 * "row i is checked".
	 */
	private List<Boolean> on_check = new ArrayList<Boolean>(),
			waite_check = new ArrayList<Boolean>();
	private ShopGoodsBean shopGoodsBean;
	private RelativeLayout layout1, layout2;
	/**
	 * product_ids, user_products and supplier_products are comma-joined id strings that the batch
	 * buttons build just before their request. shop_url, merchant_name and flag_logo are filled
	 * from the merchant info response.
	 */
	private String load_str, seekBarDate, product_ids = "", supplier_id,
			merchant_id, user_products = "", supplier_products = "",
			shop_url, merchant_name, supplier_name, flag_logo;
	String token;
	String flag_merchant_id;
	String flag_supplier_id;
	String flag_supplier_name;
	String searchKeywords;
	String tagId;
	private boolean isEnd;
	private ImageView mImageView1, mImageView2;
	private PopupWindow supplier_popup;
	private View tab_title1, tab_title2;

	private int visibleLastIndex = 0;
	private UserBean userBean;
	private LayoutInflater inflater;

	private MyApp myApp;

	/**
	 * Reads the screen width, the app token and the supplier, merchant and supplier-name extras,
	 * all of which the later requests send. It clears MyApp.order_map so quick-add merging starts
	 * from an empty map, then builds the UI in initView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flagmanage);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		// Rounds a fifth of the width to the nearest pixel; on a 1080-pixel screen, 1080 / 5.0 +
		// 0.5 = 216.5, which the cast turns into 216.
		item_width = (int) ((mScreenWidth / 5.0) + 0.5);
		// One shared params object that centres each brand label inside its tile; every tile built
		// in getChangeTitleData reuses this same instance.
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		MyApp.addActivity(this);
		supplier_id = getIntent().getStringExtra("flag_supplier_id");
		merchant_id = getIntent().getStringExtra("flag_merchant_id");
		supplier_name = getIntent().getStringExtra("flag_supplier_name");
		// Because of this clear, each new instance of this screen starts quick-add merging from
		// nothing, even if entries were left in the map shared through MyApp.
		MyApp.order_map.clear();
		mHandler = new Handler();
		initView();
	}

	private SyncHorizontalScrollView scrollView1;
	private SyncHorizontalScrollView scrollView2;
	private TextView no_text;
	private int view_index1;
	private int view_index2;

	/**
	 * Binds the views, wires every click handler, attaches the header and footer to the list and
	 * sets the initial on-sale state. It then shows a progress dialog and starts the first load
	 * with getMerchantinfo.
	 */
	private void initView() {
		top_title = (TextView) findViewById(R.id.top_title);
		all_down = findViewById(R.id.all_down);
		all_top = findViewById(R.id.all_top);
		all_up = findViewById(R.id.all_up);
		// Footer view for the empty and end-of-list state: its no_RL is shown when the loaded list
		// is empty, and no_text carries the message the callbacks set.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview = (ListView) findViewById(R.id.listview);
		bootom_LL = findViewById(R.id.bootom_LL);

		move_text = (TextView) findViewById(R.id.move_text);
		move_img = (ImageView) findViewById(R.id.move_img);
		all_check = (ImageView) findViewById(R.id.all_check);
		// Header added to the list so it scrolls with the rows; it carries the merchant avatar,
		// the shop actions, the first tab set and the first brand strip.
		shop_header = inflater.inflate(R.layout.flag_header, null);
		main_view2 = findViewById(R.id.main_view2);

		user_RL = shop_header.findViewById(R.id.user_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		search_img = findViewById(R.id.search_img);
		left_RL = findViewById(R.id.left_RL);
		kh_user_img = (CircleImageView) shop_header
				.findViewById(R.id.kh_user_img);
		addgoods_LL = shop_header.findViewById(R.id.addgoods_LL);
		shopset_LL = shop_header.findViewById(R.id.shopset_LL);
		shareshop_LL = shop_header.findViewById(R.id.shareshop_LL);
		user_LL = shop_header.findViewById(R.id.user_LL);

		tab_title1 = shop_header.findViewById(R.id.tab_title);
		tab_title2 = findViewById(R.id.tab_title);
		right_text.setText("\u7f16\u8f91");
		// Opens product search limited to this supplier and merchant.
		search_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FlagShipActivity.this,
						ProductSearchActivity.class);
				intent.putExtra("supplier_id", supplier_id);
				intent.putExtra("flag_merchant_id", merchant_id);
				startActivity(intent);

			}
		});

		// batch put on shelf
		all_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Up handler; the button is shown only while goods_t is 3. It acts only when at
				// least one waite_check entry is true, and it collects the checked waite_list ids
				// into supplier_products; user_products is reset to empty.
				StringBuffer agent_buffer = new StringBuffer();
				can_wait = false;
				user_products = "";
				supplier_products = "";
				for (int i = 0; i < waite_check.size(); i++) {
					if (waite_check.get(i)) {
						can_wait = true;
					}
				}
				if (can_wait) {
					for (int i = 0; i < waite_check.size(); i++) {
						if (waite_check.get(i)) {
							// Each id is added with a leading comma and substring(1) drops the
							// first one, so checked ids 11 and 25 give ",11,25" and then "11,25".
							// The string is rebuilt on every match, so it holds the full list
							// after the last one.
							agent_buffer.append(","
									+ waite_list.get(i).getProduct_id());
							// ids of agent products to put on shelf
							supplier_products = agent_buffer.toString().substring(1);
						}
					}
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(FlagShipActivity.this);
					goAllUp();
				}
			}
		});
		// batch take off shelf
		all_down.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Splits the checked on_list rows by agent_level: rows with "0" go to
				// user_products and all others to supplier_products, and both strings are sent in
				// one allDown call.
				StringBuffer self_buffer = new StringBuffer();
				user_products = "";
				supplier_products = "";
				StringBuffer agent_buffer = new StringBuffer();
				for (int i = 0; i < on_check.size(); i++) {
					if (on_check.get(i)) {
						can_on = true;
					}
				}
				if (can_on) {
					for (int i = 0; i < on_check.size(); i++) {
						if (on_check.get(i)) {
							// agent_level "0" is the same test the row uses to show its edit
							// buttons and to choose Changeprostatus over Delproduct.
							if (on_list.get(i).getAgent_level().equals("0")) {
								self_buffer.append(","
										+ on_list.get(i).getProduct_id());
								// ids of own products to take off shelf
								user_products = self_buffer.toString().substring(1);
							} else {
								agent_buffer.append(","
										+ on_list.get(i).getProduct_id());
								supplier_products = agent_buffer.toString().substring(1);
							}
						}
					}
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(FlagShipActivity.this);
					goAllDown();
				}

			}
		});
		// batch pin to top
		all_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Joins the ids of every checked on_list row into product_ids for allTop, whatever
				// their agent_level.
				StringBuffer top_buffer = new StringBuffer();
				for (int i = 0; i < on_check.size(); i++) {
					if (on_check.get(i)) {
						can_on = true;
					}
				}
				if (can_on) {
					for (int i = 0; i < on_check.size(); i++) {
						if (on_check.get(i)) {
							top_buffer
									.append(","
											+ on_list.get(i).getProduct_id());
							product_ids = top_buffer.toString().substring(1);
						}
					}
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(FlagShipActivity.this);
					goAllTop();
				}

			}
		});

		shopset_LL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// shop_url is only assigned from a parsed UserBean in getMerchantinfo, so until
				// that response arrives both shop buttons do nothing.
				if (StringUtils.isNotEmpty(shop_url)) {
					Intent intent = new Intent(FlagShipActivity.this, WebViewActivity.class);
					intent.putExtra("flag_shop_url", shop_url);
					intent.putExtra("flag_title", merchant_name);
					intent.putExtra("flag_logo", flag_logo);
					startActivity(intent);
				}
			}
		});
		shareshop_LL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The shop_url check also means userBean was already set when its merchant name
				// and logo are read below.
				if (StringUtils.isNotEmpty(shop_url)) {
					String title = merchant_name;
					String content = "\u70b9\u5f00\u5fae\u5546\u57ce\u63a8\u8350\u8fd9\u5bb6\u5e97:" + userBean.getMerchant_name();
					Share share = new Share();
					share.showShare(FlagShipActivity.this, title, content, shop_url, userBean.getShop_logo());
				}
			}
		});
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Toggles edit mode. In goods_t 1 the bottom bar offers down and top, in goods_t 3 only
		// up, and the label switches between its two texts. Redrawing the adapter shows or hides
		// every row checkbox, because getView ties them to isVisiable.
		right_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				isVisiable = !isVisiable;
				if (goods_t == 1) {
					if (isVisiable) {
						bootom_LL.setVisibility(View.VISIBLE);
						all_down.setVisibility(View.VISIBLE);
						all_top.setVisibility(View.VISIBLE);
						all_up.setVisibility(View.GONE);
						right_text.setText("\u5b8c\u6210");
					} else {
						bootom_LL.setVisibility(View.GONE);
						right_text.setText("\u7f16\u8f91");
					}
					adapter.notifyDataSetChanged();

				} else if (goods_t == 3) {
					if (isVisiable) {
						bootom_LL.setVisibility(View.VISIBLE);
						all_down.setVisibility(View.GONE);
						all_top.setVisibility(View.GONE);
						all_up.setVisibility(View.VISIBLE);
						right_text.setText("\u5b8c\u6210");
					} else {
						bootom_LL.setVisibility(View.GONE);
						right_text.setText("\u7f16\u8f91");
					}
					adapter.notifyDataSetChanged();
				}
			}
		});

		// The two brand strips: scrollView1 and hsv_content1 sit in the header, scrollView2 and
		// hsv_content2 in the activity layout. getChangeTitleData fills both with matching tiles.
		scrollView1 = (SyncHorizontalScrollView) shop_header
				.findViewById(R.id.scrollView1);
		scrollView2 = (SyncHorizontalScrollView) findViewById(R.id.scrollView2);
		mLinearLayout1 = (LinearLayout) shop_header
				.findViewById(R.id.hsv_content1);
		mLinearLayout2 = (LinearLayout) findViewById(R.id.hsv_content2);
		horizontallistview_LL = (LinearLayout) findViewById(R.id.horizontallistview_LL);
		// Header and footer are added before setAdapter below, the order older ListView versions
		// require.
		listview.addHeaderView(shop_header);
		listview.addFooterView(no_msg_rl);
		// Starts in goods_t 1; the adapter and every handler read goods_t to choose the list, the
		// check list and the row controls.
		goods_t = 1;
		adapter = new UpAdapter();


		on_tab1 = (RadioButton) shop_header.findViewById(R.id.on_tab);
		out_tab1 = (RadioButton) shop_header.findViewById(R.id.out_tab);
		on_tab2 = (RadioButton) findViewById(R.id.on_tab2);
		out_tab2 = (RadioButton) findViewById(R.id.out_tab2);

		// Header on-sale tab: marks both tab sets as on-sale, empties both brand strips and
		// reloads the brand titles for type 1, which then reloads on_list. Checking on_tab2 keeps
		// the layout copy in step.
		on_tab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				is_on_tab = true;
				is_out_tab = false;
				if (!on_is1) {
					on_is1 = true;
					on_is2 = true;
					out_is1 = false;
					out_is2 = false;
					isClear = true;
					on_tab2.setChecked(true);
					goods_t = 1;
					mLinearLayout1.removeAllViews();
					mLinearLayout2.removeAllViews();
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(FlagShipActivity.this);
					getChangeTitleData(1);
				}
			}
		});
		// Header second tab: the same steps as the on-sale tab, but for goods_t 3 and brand type
		// 2, which ends in loading waite_list.
		out_tab1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				is_on_tab = false;
				is_out_tab = true;
				if (!out_is1) {

					on_is1 = false;
					on_is2 = false;
					out_is1 = true;
					out_is2 = true;
					isClear = true;
					out_tab2.setChecked(true);
					goods_t = 3;
					mLinearLayout1.removeAllViews();
					mLinearLayout2.removeAllViews();
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(FlagShipActivity.this);
					getChangeTitleData(2);
				}
			}
		});
		// Layout copy of the on-sale tab: it runs the same reset as on_tab1 and checks on_tab1 so
		// the header copy matches.
		on_tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				is_on_tab = true;
				is_out_tab = false;
				if (!on_is2) {
					on_is1 = true;
					on_is2 = true;
					out_is1 = false;
					out_is2 = false;
					isClear = true;
					on_tab1.setChecked(true);
					goods_t = 1;
					mLinearLayout1.removeAllViews();
					mLinearLayout2.removeAllViews();
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(FlagShipActivity.this);
					getChangeTitleData(1);
				}
			}
		});
		// Layout copy of the second tab; it mirrors out_tab1 and checks it so both copies agree.
		out_tab2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				is_on_tab = false;
				is_out_tab = true;
				if (!out_is2) {

					on_is1 = false;
					on_is2 = false;
					out_is1 = true;
					out_is2 = true;
					isClear = true;
					out_tab1.setChecked(true);
					goods_t = 3;
					mLinearLayout1.removeAllViews();
					mLinearLayout2.removeAllViews();
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(FlagShipActivity.this);
					getChangeTitleData(2);
				}
			}
		});

		// Select-all rebuilds the current mode's check list with one entry per row, all true or
		// all false, instead of flipping entries. This also makes the check list the same length
		// as its goods list.
		all_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				is_allcheck = !is_allcheck;
				all_check.setSelected(is_allcheck);
				if (is_allcheck) {
					if (goods_t == 1) {
						on_check.clear();
						for (int i = 0; i < on_list.size(); i++) {

							on_check.add(true);
						}
					} else if (goods_t == 3) {
						waite_check.clear();
						for (int i = 0; i < waite_list.size(); i++) {
							waite_check.add(true);
						}
					}
				} else {
					if (goods_t == 1) {
						on_check.clear();
						for (int i = 0; i < on_list.size(); i++) {
							on_check.add(false);
						}
					} else if (goods_t == 3) {
						waite_check.clear();
						for (int i = 0; i < waite_list.size(); i++) {
							waite_check.add(false);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Exceptions thrown while the observers are registered are swallowed, so the rest of
		// initView still runs.
		try {
			// One-shot measurement: after the first layout pass, user_LL's height is stored in
			// header_height and the listener removes itself. removeGlobalOnLayoutListener is the
			// pre-JELLY_BEAN name of the same call.
			user_LL.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {

							header_height = user_LL.getHeight();
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
								user_LL.getViewTreeObserver()
										.removeGlobalOnLayoutListener(this);
							} else {
								user_LL.getViewTreeObserver()
										.removeOnGlobalLayoutListener(this);
							}
						}

					});
			// Stores the full header height in heightOffset and tempY once it is laid out;
			// getScrollY uses heightOffset as the height per list position.
			shop_header.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
						public void onGlobalLayout() {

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
			// On every list scroll, shows main_view2 once the scroll offset reaches header_height
			// and hides it otherwise; INVISIBLE keeps its space in the layout. With header_height
			// 300 and a scroll of 320, y is 20, so main_view2 appears.
			listview.getViewTreeObserver().addOnScrollChangedListener(
					new ViewTreeObserver.OnScrollChangedListener() {
						@Override
						public void onScrollChanged() {
							int y = getScrollY() - header_height;

							if (y >= 0) {
								main_view2.setVisibility(View.VISIBLE);
							} else {
								main_view2.setVisibility(View.INVISIBLE);
							}

						}
					});

		} catch (Exception e) {
		}
		// The initial state matches goods_t 1: both on-sale tabs are checked and their flags are
		// true, so tapping them does nothing until the other tab has been chosen.
		on_tab1.setChecked(true);
		on_tab2.setChecked(true);
		is_on_tab = true;
		is_out_tab = false;
		on_is1 = true;
		on_is2 = true;
		out_is1 = false;
		out_is2 = false;

		wait_is1 = false;
		wait_is2 = false;
		listview.setAdapter(adapter);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		// Each strip is handed the other, linking the scrolling of the two brand strips.
		scrollView1.setScrollView(scrollView2);
		scrollView2.setScrollView(scrollView1);
		// This dialog is dismissed by whichever callback ends the startup chain.
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		// Starts the chain: merchant info, then the brand titles for type 1, then the first page
		// of on_list.
		getMerchantinfo();

	}

	/**
	 * header_height is user_LL's measured height, the scroll offset at which main_view2 appears.
	 * heightOffset is the height of the whole header, which getScrollY uses.
	 */
	private int header_height;
	private int heightOffset, tempY;
	private View main_view2;
	private int mScreenWidth;

	/**
	 * Estimates the list's vertical scroll from the first visible child: the negative of its top
	 * plus the number of positions above it times a per-position height. With the first child at
	 * position 0 and a top of -45, the result is 45. Returns 0 while the list has no children.
	 */
	public int getScrollY() {
		View c = listview.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int firstVisiblePosition = listview.getFirstVisiblePosition();
		int top = c.getTop();
		firstheight = c.getHeight();
		if (firstVisiblePosition != 1 || firstVisiblePosition != 0) {
			firstheight = heightOffset;
		}
		return -top + firstVisiblePosition * firstheight;
	}

	private SharedPreferences sp;
	private CircleImageView kh_user_img;
	private LinearLayout mLinearLayout1, mLinearLayout2;
	private LinearLayout horizontallistview_LL;
	private ShopBandListBean shopBandListBean;
	/**
	 * Chooses the list shown: 1 for on_list with Productlist, 3 for waite_list with
	 * Productgranted; no other value is ever assigned.
	 */
	private int goods_t;

	private Style1Bean style1Bean;
	private Style2Bean style2Bean;
	private Style3Bean style3Bean;
	/**
	 * The selected brand. When it is null, loading_on_more sends an empty brand id and
	 * loading_waite_more shows an empty list.
	 */
	private ShopBandBean bandBean;
	/**
	 * Label views of each strip, kept at the same indices as up_title_list so that tile i can be
	 * selected in both strips at once.
	 */
	private ArrayList<TextView> up_title_view1 = new ArrayList<TextView>();
	private ArrayList<TextView> up_title_view2 = new ArrayList<TextView>();

	/**
	 * Loads the brand titles for one mode and rebuilds both brand strips. Type 1 uses Brandlist
	 * and then refresh_ongoods; any other value uses supplierbrand and then refresh_waitegoods.
	 * goods_t is set before the request, so the handlers see the new mode at once.
	 */
	private void getChangeTitleData(int type) {
		if (type == 1) {
			goods_t = 1;
			MyNet.Inst().Brandlist(this, token, merchant_id, supplier_id,
					new ApiCallback() {

						@Override
						public void onDataSuccess(JSONObject data) {
							// The title lists are cleared before they are filled; the tab handlers
							// empty the strip layouts before they call this method.
							up_title_list.clear();
							up_title_view1.clear();
							up_title_view2.clear();
							// A null parse means no brand data. get_up_data(0) then finds
							// up_title_list empty and loads on_list with no brand filter.
							shopBandListBean = JSON.parseObject(
									data.getString("data"),
									ShopBandListBean.class);
							if(shopBandListBean!=null){
								up_title_list = shopBandListBean.getUp();
							}else{
								get_up_data(0);
								return;
							}

							bandBean = null;
							// With brands present, the entry with brand id "0" is placed at index
							// 0 and starts selected, so list indices match the tile tags set
							// below.
							if (up_title_list.size() != 0) {
								// prepend an "all brands" entry
								ShopBandBean bandBean1 = new ShopBandBean();
								bandBean1.setBrand_name("\u5168\u90e8\u54c1\u724c");
								bandBean1.setBrand_id("0");
								up_title_list.add(0, bandBean1);
								// Each brand gets two tiles, one per strip, each a RelativeLayout
								// wrapping an inflated label. Both are added at the same index, so
								// up_title_view1.get(i) and up_title_view2.get(i) refer to the
								// same brand.
								for (int i = 0; i < up_title_list.size(); i++) {
									View view1 = inflater.inflate(R.layout.textview,
											null);
									View view2 = inflater.inflate(R.layout.textview,
											null);
									title_TV1 = (TextView) view1
											.findViewById(R.id.title_TV);
									title_TV2 = (TextView) view2
											.findViewById(R.id.title_TV);
									title_TV1.setText(up_title_list.get(i)
											.getBrand_name());
									title_TV2.setText(up_title_list.get(i)
											.getBrand_name());
									if (i == 0) {
										title_TV1.setSelected(true);
										title_TV2.setSelected(true);
									}
									up_title_view1.add(title_TV1);
									up_title_view2.add(title_TV2);
									layout1 = new RelativeLayout(
											FlagShipActivity.this);
									layout2 = new RelativeLayout(
											FlagShipActivity.this);
									layout1.addView(view1, params);
									layout2.addView(view2, params);
									// Tile width divides as integers first: 1082 / 5 = 216, plus
									// 0.5 gives 216.5, and the cast gives 216. The tile height is
									// a fixed 60 pixels.
									mLinearLayout1
											.addView(
													layout1,
													(int) ((mScreenWidth / 5) + 0.5),
													60);
									mLinearLayout2
											.addView(
													layout2,
													(int) ((mScreenWidth / 5) + 0.5),
													60);
									// A tile click reads its index from the tag, selects that
									// index in both strips and deselects the others. It stores the
									// brand as bandBean and reloads on_list from page one.
									layout1.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											int i = (Integer) arg0.getTag();
											for (int j = 0; j < up_title_view1
													.size(); j++) {
												if (j == i) {
													up_title_view1.get(j)
															.setSelected(true);
													up_title_view2.get(j)
															.setSelected(true);
													bandBean = up_title_list
															.get(i);
													if (bandBean != null) {
														windowsBar = null;
														windowsBar = ProgressBarHelper
																.createWindowsBar(FlagShipActivity.this);
														refresh_ongoods();
													}
												} else {
													up_title_view1.get(j)
															.setSelected(false);
													up_title_view2.get(j)
															.setSelected(false);
												}
											}
										}
									});
									// The click handler above reads this tag back as the brand
									// index.
									layout1.setTag(i);
									layout2.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											int k = (Integer) arg0.getTag();
											for (int j = 0; j < up_title_view2
													.size(); j++) {
												if (j == k) {
													up_title_view1.get(j)
															.setSelected(true);
													up_title_view2.get(j)
															.setSelected(true);
													bandBean = up_title_list
															.get(k);
													if (bandBean != null) {
														windowsBar = null;
														windowsBar = ProgressBarHelper
																.createWindowsBar(FlagShipActivity.this);
														refresh_ongoods();
													}
												} else {
													up_title_view1.get(j)
															.setSelected(false);
													up_title_view2.get(j)
															.setSelected(false);
												}
											}
										}
									});
									layout2.setTag(i);
								}
								if (up_title_list.size() != 0) {
									bandBean = up_title_list.get(0);
								}
							}
							// Runs whether or not brands were found; with none, bandBean stays
							// null and loading_on_more sends an empty brand id.
							refresh_ongoods();
						}

						// A server error only closes the dialog and shows the message; the strips
						// stay as they were cleared.
						@Override
						public void onDataError(JSONObject data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}

							AlertHelper.create1BTAlert(FlagShipActivity.this,
									data.getString("msg"));
						}

						@Override
						public void onNetError(String data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							// netAlert is reused: an alert is only created while none exists, so
							// repeated network failures do not stack up dialogs.
							if (netAlert == null) {
								netAlert = AlertHelper.create1BTAlert(
										FlagShipActivity.this, data);
							}
						}
					});
		} else {
			// Mode 3 reads the brands as a plain JSON array rather than as an object.
			goods_t = 3;
			MyNet.Inst().supplierbrand(this, token, merchant_id, supplier_id,
					new ApiCallback() {

						@Override
						public void onDataSuccess(JSONObject data) {
							up_title_list.clear();
							up_title_view1.clear();
							up_title_view2.clear();
							up_title_list.addAll(JSON.parseArray(
									data.getString("data"), ShopBandBean.class));
							if (up_title_list.size() != 0) {
								// prepend an "all brands" entry
								ShopBandBean bandBean1 = new ShopBandBean();
								bandBean1.setBrand_name("\u5168\u90e8\u54c1\u724c");
								bandBean1.setBrand_id("0");
								up_title_list.add(0, bandBean1);
								for (int i = 0; i < up_title_list.size(); i++) {
									View view1 = inflater.inflate(R.layout.textview,
											null);
									View view2 = inflater.inflate(R.layout.textview,
											null);
									title_TV1 = (TextView) view1
											.findViewById(R.id.title_TV);
									title_TV2 = (TextView) view2
											.findViewById(R.id.title_TV);
									title_TV1.setText(up_title_list.get(i)
											.getBrand_name());
									title_TV2.setText(up_title_list.get(i)
											.getBrand_name());
									if (i == 0) {
										title_TV1.setSelected(true);
										title_TV2.setSelected(true);
									}
									up_title_view1.add(title_TV1);
									up_title_view2.add(title_TV2);
									layout1 = new RelativeLayout(
											FlagShipActivity.this);
									layout2 = new RelativeLayout(
											FlagShipActivity.this);
									layout1.addView(view1, params);
									layout2.addView(view2, params);
									mLinearLayout1
											.addView(
													layout1,
													(int) ((mScreenWidth / 5) + 0.5),
													60);
									mLinearLayout2
											.addView(
													layout2,
													(int) ((mScreenWidth / 5) + 0.5),
													60);

									layout1.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											int i = (Integer) arg0.getTag();
											for (int j = 0; j < up_title_view1
													.size(); j++) {
												if (j == i) {
													up_title_view1.get(j)
															.setSelected(true);
													up_title_view2.get(j)
															.setSelected(true);
													bandBean = up_title_list
															.get(i);
													if (bandBean != null) {
														windowsBar = null;
														windowsBar = ProgressBarHelper
																.createWindowsBar(FlagShipActivity.this);
														refresh_waitegoods();
													}
												} else {
													up_title_view1.get(j)
															.setSelected(false);
													up_title_view2.get(j)
															.setSelected(false);
												}
											}
										}
									});
									layout1.setTag(i);
									layout2.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											int k = (Integer) arg0.getTag();
											for (int j = 0; j < up_title_view2
													.size(); j++) {
												if (j == k) {
													up_title_view1.get(j)
															.setSelected(true);
													up_title_view2.get(j)
															.setSelected(true);
													bandBean = up_title_list
															.get(k);
													if (bandBean != null) {
														windowsBar = null;
														windowsBar = ProgressBarHelper
																.createWindowsBar(FlagShipActivity.this);
														refresh_waitegoods();
													}
												} else {
													up_title_view1.get(j)
															.setSelected(false);
													up_title_view2.get(j)
															.setSelected(false);
												}
											}
										}
									});
									layout2.setTag(i);
								}
								if (up_title_list.size() != 0) {
									bandBean = up_title_list.get(0);
								}
							}else{
								// With no brands the goods_t 3 list is never requested:
								// get_up_data(1) leaves bandBean null, and loading_waite_more
								// shows the empty state locally.
								get_up_data(1);
								return;
							}
							refresh_waitegoods();
						}

						@Override
						public void onDataError(JSONObject data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							AlertHelper.create1BTAlert(FlagShipActivity.this,
									data.getString("msg"));

						}

						@Override
						public void onNetError(String data) {
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							if (netAlert == null) {
								netAlert = AlertHelper.create1BTAlert(
										FlagShipActivity.this, data);
							}
						}
					});
		}

	}

	/**
	 * Request 187 reloads whichever list is showing from page one. Request 188, from the market
	 * screen, restores both tab sets from is_on_tab and unchecks market_tab1 and market_tab2.
	 */
	@Override
	protected void onActivityResult(int arg0, int resultCode, Intent arg2) {
		super.onActivityResult(arg0, resultCode, arg2);
		switch (arg0) {
		case 187:
			windowsBar = null;
			windowsBar = ProgressBarHelper.createWindowsBar(FlagShipActivity.this);
			if (goods_t == 1) {
				isClear = true;
				refresh_ongoods();
			} else if (goods_t == 3) {
				isClear = true;
				refresh_waitegoods();
			}

			break;
		case 188:
			if (is_on_tab) {
				on_tab1.setChecked(true);
				on_tab2.setChecked(true);
				out_tab1.setChecked(false);
				out_tab2.setChecked(false);
				market_tab1.setChecked(false);
				market_tab2.setChecked(false);
			} else {
				on_tab1.setChecked(false);
				on_tab2.setChecked(false);
				out_tab1.setChecked(true);
				out_tab2.setChecked(true);
				market_tab1.setChecked(false);
				market_tab2.setChecked(false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Callback shared by every Productlist page of on_list. It dismisses the dialog, appends the
	 * rows (or replaces them after a clear) and adds false check entries. It then refreshes the
	 * tab counts, pushes the list to the adapter, closes the refresh or load indicator and decides
	 * whether more pages exist.
	 */
	ApiCallback on_callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// Nothing after the dialog dismissal runs unless the response carries a non-empty
			// total.
			if (StringUtils.isNotEmpty(data.getJSONObject("data").getString(
					"total"))) {
				try {
					// isClear is set by every page-one reload and reset to false below, so only
					// the first page of a reload replaces the old rows.
					if (isClear) {
						on_list.clear();
						on_check.clear();
					}
					totalResult = Integer.parseInt(data.getJSONObject("data")
							.getString("total"));
					on_list.addAll(JSON.parseArray(data.getJSONObject("data")
							.getJSONArray("products").toString(),
							ShopGoodsBean.class));

					if (on_list.size() == 0) {
						no_RL.setVisibility(View.VISIBLE);
					} else {
						no_RL.setVisibility(View.GONE);
					}
					// Adds one false entry for each row now in on_list.
					for (int i = 0; i < on_list.size(); i++) {
						on_check.add(false);
					}
					getConut();
				} catch (Exception e) {
				}

				adapter.setList(on_list);
				adapter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "\u5237\u65b0\u6210\u529f");
				} else {
					swipe_ly.setLoading(false, "\u52a0\u8f7d\u6210\u529f");
				}
				isClear = false;
				try {
					// Paging stops when the list is empty, when page one already covers the total
					// (total up to pageNumber), or when the rows held equal the total. With a
					// total of 45 and pageNumber 20, pages one and two leave 20 and 40 rows, and
					// page three brings 45 and sets noMoreData.
					if (on_list.size() == 0
							|| (pageIndex == 1 && totalResult < pageNumber)
							|| (pageIndex == 1 && totalResult == pageNumber)
							|| on_list.size() == totalResult) {
						noMoreData = true;
						// An empty list disables the edit toggle and hides the batch bar, since
						// there is nothing to check.
						if (adapter.getCount() == 0) {
							right_text.setText("\u7f16\u8f91");
							right_text.setEnabled(false);
							bootom_LL.setVisibility(View.GONE);
							isVisiable = false;
							load_str = "\u62b1\u6b49,\u60a8\u8fd8\u6ca1\u6709\u4e0a\u67b6\u5546\u54c1,\u8bf7\u5728\u4ed3\u5e93\u91cc\u9762\u4e0a\u67b6\u5546\u54c1\uff01";
						} else {
							right_text.setEnabled(true);
							load_str = "\u5230\u5e95\u5566~";
						}
						no_text.setText(load_str);
					} else{
						right_text.setEnabled(true);
					}
					// pageIndex only advances after a page has been handled, and clearing
					// isLoading lets loading_on_more accept the next call.
					pageIndex++;
					isLoading = false;
				} catch (Exception e) {
					// If the end-of-list checks throw, the list reloads from page one.
					refresh_ongoods();
				}
			}

		}

		// A server error turns edit mode off and closes the indicators; isLoading is reset so a
		// later refresh can run.
		@Override
		public void onDataError(JSONObject data) {
			right_text.setEnabled(false);
			bootom_LL.setVisibility(View.GONE);
			isVisiable = false;
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "\u5237\u65b0\u6210\u529f");
			} else {
				swipe_ly.setLoading(false, "\u52a0\u8f7d\u6210\u529f");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
		}

		// Network failure: the same cleanup as a server error, plus the single shared network
		// alert.
		@Override
		public void onNetError(String data) {
			right_text.setEnabled(false);
			bootom_LL.setVisibility(View.GONE);
			isVisiable = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(FlagShipActivity.this,
						data);
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "\u5237\u65b0\u6210\u529f");
			} else {
				swipe_ly.setLoading(false, "\u52a0\u8f7d\u6210\u529f");
			}
		}
	};

	// adapter for the horizontal brand title tiles
	class HorizontalAdapter extends BaseAdapter {

		/**
		 * Holds prebuilt tile views; getView returns them as they are and ignores convertView.
		 */
		private ArrayList<View> title_view_ = new ArrayList<View>();

		private void setList(ArrayList<View> all_title_list) {
			title_view_.clear();
			title_view_.addAll(all_title_list);
		}

		@Override
		public int getCount() {
			return title_view_.size();
		}

		@Override
		public Object getItem(int position) {
			return title_view_.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View arg1, ViewGroup arg2) {
			View view = title_view_.get(position);
			TextView view1 = (TextView) view.findViewById(R.id.title_TV);

			return view;
		}
	}

	// adapter for the goods list
	class UpAdapter extends BaseAdapter {
		/**
		 * The adapter's own list of rows; setList replaces its contents, so clearing an activity
		 * list changes nothing on screen until setList runs again.
		 */
		private List<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();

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
		 * Cached child views of one flag_main_item row, stored in the row's tag so a recycled row
		 * skips findViewById.
		 */
		class ViewHolder {
			ImageView goods_check, pic;
			TextView stock, description, up_TV, price,
					goods_type_TV, agent_price, status_TV, income;
			View down1, on_VIEW, out_VIEW, share1, up, quick1,
					goods_check_RL, down2, down3, wait_nobar_VIEW, item, edit1,
					edit2, edit3;
		}

		/**
		 * Looks up every child view once for each newly inflated row.
		 */
		private void fillHolder(ViewHolder h, View v) {
			h.on_VIEW = v.findViewById(R.id.on_VIEW);
			h.out_VIEW = v.findViewById(R.id.out_VIEW);
			h.wait_nobar_VIEW = v.findViewById(R.id.wait_nobar_VIEW);
			h.goods_type_TV = (TextView) v.findViewById(R.id.goods_type_TV);

			h.price = (TextView) v.findViewById(R.id.price);
			h.income = (TextView) v.findViewById(R.id.income);
			h.down1 = v.findViewById(R.id.down1);
			h.share1 = v.findViewById(R.id.share1);
			h.quick1 = v.findViewById(R.id.quick1);
			h.agent_price = (TextView) v.findViewById(R.id.agent_price);
			h.stock = (TextView) v.findViewById(R.id.stock);
			h.down2 = v.findViewById(R.id.down2);// delete for agent goods
			h.down3 = v.findViewById(R.id.down3);
			h.edit1 = v.findViewById(R.id.edit1);
			h.edit2 = v.findViewById(R.id.edit2);
			h.edit3 = v.findViewById(R.id.edit3);
			h.goods_check = (ImageView) v.findViewById(R.id.goods_check);
			h.goods_check_RL = v.findViewById(R.id.goods_check_RL);
			h.up = v.findViewById(R.id.up);
			h.pic = (ImageView) v.findViewById(R.id.pic);

			h.description = (TextView) v.findViewById(R.id.description);
			h.up_TV = (TextView) v.findViewById(R.id.up_TV);
			h.status_TV = (TextView) v.findViewById(R.id.status_TV);
			h.item = v.findViewById(R.id.item);// goods detail
		}

		/**
		 * Binds one row from list and the activity's goods_t, isVisiable and check lists. The
		 * goods_t branch decides which action views show and which check list the checkbox writes
		 * to.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A new row is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.flag_main_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// ImageLoader loads the thumbnail into the recycled ImageView asynchronously.
			ImageLoader.getInstance().displayImage(list.get(position).getSpic(), holder.pic);
			if (isVisiable) {
				holder.goods_check_RL.setVisibility(View.VISIBLE);
			} else {
				holder.goods_check_RL.setVisibility(View.GONE);
			}
			holder.description.setText(list.get(position).getName());
			holder.stock.setText("\u5e93\u5b58:" + list.get(position).getStocks_num());
			// Each range shows a single value when min equals max, otherwise both values joined by
			// a tilde; min 5 and max 8 show "5~8" after the label. The equals calls compare the
			// server strings as text.
			if (list.get(position).getMin_profit()
					.equals(list.get(position).getMax_profit())) {
				holder.income.setText("\u6536\u76ca:\uffe5"
						+ list.get(position).getMin_profit());
			} else {
				holder.income.setText("\u6536\u76ca:\uffe5"
						+ list.get(position).getMin_profit() + "~"
						+ list.get(position).getMax_profit());
			}
			if (list.get(position).getLowest_price()
					.equals(list.get(position).getHighest_price())) {
				holder.price.setText("\uffe5" + list.get(position).getLowest_price());
			} else {
				holder.price.setText("\uffe5"
						+ list.get(position).getLowest_price() + "~\uffe5"
						+ list.get(position).getHighest_price());
			}
			if (list.get(position).getMax_agent_price()
					.equals(list.get(position).getMin_agent_price())) {
				holder.agent_price.setText("\u4ee3\u7406\u4ef7:\uffe5"
						+ list.get(position).getMin_agent_price());
			} else {
				holder.agent_price.setText("\u4ee3\u7406\u4ef7:\uffe5"
						+ list.get(position).getMin_agent_price() + "~\uffe5"
						+ list.get(position).getMax_agent_price());
			}
			// agent_level "0" marks the merchant's own goods, the only rows whose edit buttons are
			// shown.
			if (list.get(position).getAgent_level().equals("0")) {
				holder.goods_type_TV.setText("\u81ea\u8425\u5546\u54c1");
				holder.edit1.setVisibility(View.VISIBLE);
				holder.edit2.setVisibility(View.VISIBLE);
				holder.edit3.setVisibility(View.VISIBLE);
			} else {
				holder.goods_type_TV.setText("\u4ee3\u9500\u5546\u54c1");
				holder.edit1.setVisibility(View.GONE);
				holder.edit2.setVisibility(View.GONE);
				holder.edit3.setVisibility(View.GONE);
			}
			// is_add "1" shows down3 and hides up; any other non-null value shows up and hides
			// down3.
			if (list.get(position).getIs_add() != null) {
				if (list.get(position).getIs_add().equals("1")) {
					holder.status_TV.setText("\u5df2\u4e0a\u67b6");
					holder.down3.setVisibility(View.VISIBLE);
					holder.up.setVisibility(View.GONE);
				} else {
					holder.status_TV.setText("\u672a\u4e0a\u67b6");
					holder.down3.setVisibility(View.GONE);
					holder.up.setVisibility(View.VISIBLE);
				}
			}

			// Requests Agentproduct with the ids taken from waite_list at this position, then
			// reloads goods_t 3 from page one once the result alert is confirmed.
			holder.up.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					windowsBar = null;
					windowsBar = ProgressBarHelper.createWindowsBar(FlagShipActivity.this);
					MyNet.Inst().Agentproduct(FlagShipActivity.this, token,
							merchant_id,
							waite_list.get(position).getProduct_id(),
							waite_list.get(position).getMerchant_id(),
							new ApiCallback() {

								@Override
								public void onDataSuccess(JSONObject data) {
									try {
										windowsBar.dismiss();
										AlertHelper
												.create1BTAlert(
														FlagShipActivity.this,
														data.getString("msg"),
														new AlertCallback() {

															@Override
															public void onConfirm(
																	String data) {
																windowsBar = null;
																windowsBar = ProgressBarHelper
																		.createWindowsBar(FlagShipActivity.this);
																refresh_waitegoods();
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
									AlertHelper.create1BTAlert(
											FlagShipActivity.this,
											data.getString("msg"));
								}

								@Override
								public void onNetError(String data) {
									windowsBar.dismiss();
									if (netAlert == null) {
										netAlert = AlertHelper.create1BTAlert(
												FlagShipActivity.this, data);
									}
								}
							});

				}
			});
			// Tapping the row body opens its detail URL in the web view.
			holder.item.setOnClickListener(new View.OnClickListener() {
				// open the goods detail page
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(FlagShipActivity.this,
							WebViewActivity.class);
					intent.putExtra("url", list.get(position).getDetail_url());
					intent.putExtra("title", "\u5546\u54c1\u8be6\u60c5");
					startActivity(intent);
				}
			});

			// goods_t 1 rows show on_VIEW and use on_check; the goods_t 3 branch below shows
			// wait_nobar_VIEW and uses waite_check.
			if (goods_t == 1) {
				holder.on_VIEW.setVisibility(View.VISIBLE);
				holder.out_VIEW.setVisibility(View.GONE);
				holder.wait_nobar_VIEW.setVisibility(View.GONE);
				holder.status_TV.setVisibility(View.GONE);
				if (on_check.size() != 0) {
					holder.goods_check.setSelected(on_check.get(position));
				}
				// Flips this row's check by removing it and inserting the new value at the same
				// index, so every other index stays where it was.
				holder.goods_check_RL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						is_check = on_check.get(position);
						on_check.remove(position);
						on_check.add(position, !is_check);
						adapter.notifyDataSetChanged();

					}
				});

				// Quick add is wired only for rows whose stock count parses to a non-zero number;
				// otherwise the listener is cleared, so a recycled row cannot keep one from a
				// previous item.
				if (Integer.parseInt(list.get(position).getStocks_num()) != 0) {
					holder.quick1.setOnClickListener(new View.OnClickListener() { // quick add

						// Each listener keeps its own progress dialog, separate from windowsBar.
						private Dialog progressDialog;

						@Override
						public void onClick(View arg0) {
							// Fetches the full product detail, groups its SKU stocks into up to
							// three style levels and opens the quick-add sheet that matches that
							// depth.
							progressDialog = ProgressBarHelper.createWindowsBar(FlagShipActivity.this);
							MyNet.Inst().Productdetail(FlagShipActivity.this,
									token, merchant_id, list.get(position).getProduct_id(),
									new ApiCallback() {

										@Override
										public void onDataSuccess(JSONObject data) {
											try {
												ShopGoodsBean shopGoodsBean = JSON.parseObject(
														data.getString("data"),
														ShopGoodsBean.class);
												// is_freightfree "1" sets goods_is_Gift, which is
												// passed to the sheet and from there on to
												// QuickActivity.
												if (shopGoodsBean.getIs_freightfree().trim().equals("1")) {
													goods_is_Gift = true;
												} else {
													goods_is_Gift = false;
												}
												List<Style1Bean> style1_list = new ArrayList<Style1Bean>();
												List<Style2Bean> style2_list = new ArrayList<Style2Bean>();
												List<Style3Bean> style3_list = new ArrayList<Style3Bean>();
												// Goods have one to three spec levels; group the SKUs by their style values.
												style1Bean = new Style1Bean();
												style1Bean.setPrice(shopGoodsBean.getStocks().get(0).getPrice());
												style1Bean.setSelling_price(shopGoodsBean.getStocks().get(0).getSelling_price());
												style1Bean.setSku_id(shopGoodsBean.getStocks().get(0).getSku_id());
												style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(0).getStyle1_name());
												style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(0).getStyle1_value());
												style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(0).getUsable_qty());
												style1_list.add(style1Bean);
												// style1_list gets one entry per run of equal
												// style1_value in stock order, each built from the
												// run's first SKU; stocks red, red, blue give red
												// and blue. Only neighbouring stocks are merged.
												for (int i = 1; i < shopGoodsBean.getStocks().size(); i++) {
													if (!shopGoodsBean.getStocks().get(i - 1).getStyle1_value().equals(shopGoodsBean.getStocks().get(i).getStyle1_value())) {
														style1Bean = new Style1Bean();
														style1Bean.setPrice(shopGoodsBean.getStocks().get(i).getPrice());
														style1Bean.setSelling_price(shopGoodsBean.getStocks().get(i).getSelling_price());

														style1Bean.setSku_id(shopGoodsBean.getStocks().get(i).getSku_id());
														style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(i).getStyle1_name());
														style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(i).getStyle1_value());
														style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(i).getUsable_qty());
														style1_list.add(style1Bean);
													}
												}
												// A second level exists when the first stock has a
												// style2_value. For each style1 entry, every stock
												// with the same style1_value goes into style2_list
												// as a Style2Bean and is handed over with
												// setStyle2_list, then style2_list is cleared for
												// the next entry.
												if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_value())) {

													for (int i = 0; i < style1_list.size(); i++) {
														for (int j = 0; j < shopGoodsBean.getStocks().size(); j++) {
															if (shopGoodsBean.getStocks().get(j).getStyle1_value()
																	.equals(style1_list.get(i).getStyle1_value())) {
																style2Bean = new Style2Bean();
																style2Bean.setPrice(shopGoodsBean.getStocks().get(j).getPrice());
																style2Bean.setSelling_price(shopGoodsBean.getStocks().get(j).getSelling_price());
																style2Bean.setSku_id(shopGoodsBean.getStocks().get(j).getSku_id());
																style2Bean.setStyle2_name(shopGoodsBean.getStocks().get(j).getStyle2_name());
																style2Bean.setStyle2_value(shopGoodsBean.getStocks().get(j).getStyle2_value());
																style2Bean.setUsable_qty(shopGoodsBean.getStocks().get(j).getUsable_qty());
																style2_list.add(style2Bean);
															}
														}
														style1_list.get(i).setStyle2_list(style2_list);
														style2_list.clear();
													}
													// An empty style3_name means there are only two
													// levels, and nothing more is built.
													if (!StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())) {

													} else {
														// With three levels, style2_list is rebuilt from
														// each style1 entry's second-level list, keeping one
														// Style2Bean per run of equal style2_value with only
														// its SKU, name and value, and is then set back on
														// the entry.
														for (int i = 0; i < style1_list.size(); i++) {
															style2Bean = new Style2Bean();
															style2Bean.setSku_id(style1_list.get(i).getStyle2_list().get(0).getSku_id());
															style2Bean.setStyle2_name(style1_list.get(i).getStyle2_list().get(0).getStyle2_name());
															style2Bean.setStyle2_value(style1_list.get(i).getStyle2_list().get(0).getStyle2_value());
															style2_list.clear();
															style2_list.add(style2Bean);
															for (int j = 1; j < style1_list.get(i).getStyle2_list().size(); j++) {
																if (!style1_list.get(i).getStyle2_list().get(j - 1).getStyle2_value()
																		.equals(style1_list.get(i).getStyle2_list().get(j).getStyle2_value())) {
																	style2Bean = new Style2Bean();
																	style2Bean.setSku_id(style1_list.get(i).getStyle2_list().get(j).getSku_id());
																	style2Bean.setStyle2_name(style1_list.get(i).getStyle2_list().get(j).getStyle2_name());
																	style2Bean.setStyle2_value(style1_list.get(i).getStyle2_list().get(j).getStyle2_value());
																	style2_list.add(style2Bean);
																}
															}
															style1_list.get(i).setStyle2_list(style2_list);
														}

														// For each style1 and style2 pair, every stock that
														// matches both values becomes a Style3Bean carrying
														// price, SKU and usable quantity.
														for (int i = 0; i < style1_list.size(); i++) {
															for (int j = 0; j < style1_list.get(i).getStyle2_list().size(); j++) {
																style3_list.clear();
																for (int k = 0; k < shopGoodsBean.getStocks().size(); k++) {
																	if (shopGoodsBean.getStocks().get(k).getStyle1_value().equals(style1_list.get(i).getStyle1_value())
																			&& shopGoodsBean.getStocks().get(k).getStyle2_value().equals(style1_list.get(i).getStyle2_list().get(j).getStyle2_value())) {

																		style3Bean = new Style3Bean();
																		style3Bean.setPrice(shopGoodsBean.getStocks().get(k).getPrice());
																		style3Bean.setSelling_price(shopGoodsBean.getStocks().get(k).getSelling_price());
																		style3Bean.setSku_id(shopGoodsBean.getStocks().get(k).getSku_id());
																		style3Bean.setStyle3_name(shopGoodsBean.getStocks().get(k).getStyle3_name());
																		style3Bean.setStyle3_value(shopGoodsBean.getStocks().get(k).getStyle3_value());
																		style3Bean.setUsable_qty(shopGoodsBean.getStocks().get(k).getUsable_qty());
																		style3_list.add(style3Bean);
																	}
																}
																style1_list.get(i).getStyle2_list().get(j).setStyle3_list(style3_list);
															}
														}
													}
												}
												// The dialog closes before a sheet opens. The sheet
												// chosen is the deepest level whose name in the
												// first stock is non-empty, and no sheet opens when
												// all three names are empty.
												progressDialog.dismiss();
												if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())) {

													QuickAddActionSheet3.showSheet(
															FlagShipActivity.this,
															shopGoodsBean,
															style1_list,
															goods_is_Gift, false,
															new QuickAddActionSheet3.OnActionSheetSelected3() {

																@Override
																public void onClick(
																		int whichButton,
																		final QuickGoodsBean quickGoodsBean,
																		Boolean is_Gift) {

																	// Only button 3 is handled: it merges the chosen
																	// goods into MyApp.order_map and offers to continue
																	// or check out.
																	switch (whichButton) {
																	case 3:
																		total_num = Integer
																				.parseInt(quickGoodsBean
																						.getNum());
																		// The first entry goes straight in, keyed by the
																		// bean's toString value.
																		if (MyApp.order_map
																				.size() == 0) {
																			MyApp.order_map
																					.put(quickGoodsBean
																							.toString(),
																							quickGoodsBean);

																			AlertHelper
																					.create2BTAlert(
																							FlagShipActivity.this,
																							"\u662f\u5426\u7ee7\u7eed\u8d2d\u4e70",
																							"\u7ed3\u7b97",
																							"\u7ee7\u7eed",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									// Checking out opens QuickActivity with the whole
																									// map, the supplier and merchant ids and the gift
																									// flag.
																									Intent data2 = new Intent(
																											FlagShipActivity.this,
																											QuickActivity.class);
																									data2
																											.putExtra(
																													"quickGoodsBean_down",
																													(Serializable) MyApp.order_map);
																									data2.putExtra(
																											"supplier_id",
																											supplier_id);
																									data2.putExtra(
																											"merchant_id",
																											merchant_id);
																									data2.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data2);
																								}

																								@Override
																								public void onCancel() {
																								}
																							});

																		} else if (MyApp.order_map
																				.size() > 0) {
																			// Every stored entry must share the new bean's mark.
																			// Any mismatch sets is_add to false and shows a
																			// toast, so the bean is not stored.
																			for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
																					.entrySet()) {
																				if (quickGoodsBean
																						.getMark()
																						.equals(element
																								.getValue()
																								.getMark())) {
																					// The same key means the same selection: its counts
																					// are summed into the new bean, so 2 already held
																					// plus 3 chosen gives 5, and the put below replaces
																					// the old entry.
																					if (quickGoodsBean
																							.toString()
																							.equals(element
																									.getKey())) {
																						total_num = Integer
																								.parseInt(quickGoodsBean
																										.getNum())
																								+ Integer
																										.parseInt(element
																												.getValue()
																												.getNum());
																						quickGoodsBean
																								.setNum(""
																										+ total_num);
																					}
																				} else {
																					is_add = false;
																					Toast.makeText(
																							FlagShipActivity.this,
																							"\u4e0d\u540c\u4f9b\u5e94\u5546\u6216\u54c1\u724c\u5546\u54c1\u65e0\u6cd5\u5408\u5e76",
																							Toast.LENGTH_LONG)
																							.show();
																				}
																			}
																			if (is_add) {
																				MyApp.order_map
																						.put(quickGoodsBean
																								.toString(),
																								quickGoodsBean);
																			}

																			// Reset so that the next quick-add is allowed again.
																			is_add = true;
																			AlertHelper
																					.create2BTAlert(
																							FlagShipActivity.this,
																							"\u662f\u5426\u7ee7\u7eed\u8d2d\u4e70",
																							"\u7ed3\u7b97",
																							"\u7ee7\u7eed",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									Intent data2 = new Intent(
																											FlagShipActivity.this,
																											QuickActivity.class);
																									data2
																											.putExtra(
																													"quickGoodsBean_down",
																													(Serializable) MyApp.order_map);
																									data2.putExtra(
																											"supplier_id",
																											supplier_id);
																									data2.putExtra(
																											"merchant_id",
																											merchant_id);
																									data2.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data2);
																								}

																								@Override
																								public void onCancel() {
																								}
																							});
																		}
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
												} else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_name())) {
													// Two-level sheet; its callback merges into
													// MyApp.order_map in the same way as the three-level
													// one.
													QuickAddActionSheet2.showSheet(
															FlagShipActivity.this,
															shopGoodsBean,
															style1_list,
															goods_is_Gift, false,
															new QuickAddActionSheet2.OnActionSheetSelected2() {

																@Override
																public void onClick(
																		int whichButton,
																		final QuickGoodsBean quickGoodsBean,
																		Boolean is_Gift) {

																	switch (whichButton) {
																	case 3:
																		total_num = Integer
																				.parseInt(quickGoodsBean
																						.getNum());
																		if (MyApp.order_map
																				.size() == 0) {
																			MyApp.order_map
																					.put(quickGoodsBean
																							.toString(),
																							quickGoodsBean);

																			AlertHelper
																					.create2BTAlert(
																							FlagShipActivity.this,
																							"\u662f\u5426\u7ee7\u7eed\u8d2d\u4e70",
																							"\u7ed3\u7b97",
																							"\u7ee7\u7eed",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									Intent data2 = new Intent(
																											FlagShipActivity.this,
																											QuickActivity.class);
																									data2
																											.putExtra(
																													"quickGoodsBean_down",
																													(Serializable) MyApp.order_map);
																									data2.putExtra(
																											"supplier_id",
																											supplier_id);
																									data2.putExtra(
																											"merchant_id",
																											merchant_id);
																									data2.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data2);
																								}

																								@Override
																								public void onCancel() {
																								}
																							});

																		} else if (MyApp.order_map
																				.size() > 0) {
																			for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
																					.entrySet()) {
																				if (quickGoodsBean
																						.getMark()
																						.equals(element
																								.getValue()
																								.getMark())) {
																					if (quickGoodsBean
																							.toString()
																							.equals(element
																									.getKey())) {
																						total_num = Integer
																								.parseInt(quickGoodsBean
																										.getNum())
																								+ Integer
																										.parseInt(element
																												.getValue()
																												.getNum());
																						quickGoodsBean
																								.setNum(""
																										+ total_num);
																					}
																				} else {
																					is_add = false;
																					Toast.makeText(
																							FlagShipActivity.this,
																							"\u4e0d\u540c\u4f9b\u5e94\u5546\u6216\u54c1\u724c\u5546\u54c1\u65e0\u6cd5\u5408\u5e76",
																							Toast.LENGTH_LONG)
																							.show();
																				}
																			}
																			if (is_add) {
																				MyApp.order_map
																						.put(quickGoodsBean
																								.toString(),
																								quickGoodsBean);
																			}

																			is_add = true;
																			AlertHelper
																					.create2BTAlert(
																							FlagShipActivity.this,
																							"\u662f\u5426\u7ee7\u7eed\u8d2d\u4e70",
																							"\u7ed3\u7b97",
																							"\u7ee7\u7eed",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									Intent data2 = new Intent(
																											FlagShipActivity.this,
																											QuickActivity.class);
																									data2
																											.putExtra(
																													"quickGoodsBean_down",
																													(Serializable) MyApp.order_map);
																									data2.putExtra(
																											"supplier_id",
																											supplier_id);
																									data2.putExtra(
																											"merchant_id",
																											merchant_id);
																									data2.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data2);
																								}

																								@Override
																								public void onCancel() {
																								}
																							});
																		}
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

												} else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle1_name())) {

													// One-level sheet, with the same merge and checkout
													// steps.
													QuickAddActionSheet1.showSheet(
															FlagShipActivity.this,
															shopGoodsBean,
															style1_list,
															goods_is_Gift, false,
															new QuickAddActionSheet1.OnActionSheetSelected1() {

																@Override
																public void onClick(
																		int whichButton,
																		final QuickGoodsBean quickGoodsBean,
																		Boolean is_Gift) {

																	switch (whichButton) {
																	case 3:
																		total_num = Integer
																				.parseInt(quickGoodsBean
																						.getNum());
																		if (MyApp.order_map
																				.size() == 0) {
																			MyApp.order_map
																					.put(quickGoodsBean
																							.toString(),
																							quickGoodsBean);

																			AlertHelper
																					.create2BTAlert(
																							FlagShipActivity.this,
																							"\u662f\u5426\u7ee7\u7eed\u8d2d\u4e70",
																							"\u7ed3\u7b97",
																							"\u7ee7\u7eed",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									Intent data2 = new Intent(
																											FlagShipActivity.this,
																											QuickActivity.class);
																									data2
																											.putExtra(
																													"quickGoodsBean_down",
																													(Serializable) MyApp.order_map);
																									data2.putExtra(
																											"supplier_id",
																											supplier_id);
																									data2.putExtra(
																											"merchant_id",
																											merchant_id);
																									data2.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data2);
																								}

																								@Override
																								public void onCancel() {
																								}
																							});

																		} else if (MyApp.order_map
																				.size() > 0) {
																			for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
																					.entrySet()) {
																				if (quickGoodsBean
																						.getMark()
																						.equals(element
																								.getValue()
																								.getMark())) {
																					if (quickGoodsBean
																							.toString()
																							.equals(element
																									.getKey())) {
																						total_num = Integer
																								.parseInt(quickGoodsBean
																										.getNum())
																								+ Integer
																										.parseInt(element
																												.getValue()
																												.getNum());
																						quickGoodsBean
																								.setNum(""
																										+ total_num);
																					}
																				} else {
																					is_add = false;
																					Toast.makeText(
																							FlagShipActivity.this,
																							"\u4e0d\u540c\u4f9b\u5e94\u5546\u6216\u54c1\u724c\u5546\u54c1\u65e0\u6cd5\u5408\u5e76",
																							Toast.LENGTH_LONG)
																							.show();
																				}
																			}
																			if (is_add) {
																				MyApp.order_map
																						.put(quickGoodsBean
																								.toString(),
																								quickGoodsBean);
																			}

																			is_add = true;
																			AlertHelper
																					.create2BTAlert(
																							FlagShipActivity.this,
																							"\u662f\u5426\u7ee7\u7eed\u8d2d\u4e70",
																							"\u7ed3\u7b97",
																							"\u7ee7\u7eed",
																							new AlertCallback() {

																								@Override
																								public void onConfirm(
																										String data) {
																									Intent data2 = new Intent(
																											FlagShipActivity.this,
																											QuickActivity.class);
																									data2
																											.putExtra(
																													"quickGoodsBean_down",
																													(Serializable) MyApp.order_map);
																									data2.putExtra(
																											"supplier_id",
																											supplier_id);
																									data2.putExtra(
																											"merchant_id",
																											merchant_id);
																									data2.putExtra(
																											"is_Gift",
																											is_Gift);
																									startActivity(data2);
																								}

																								@Override
																								public void onCancel() {
																								}
																							});
																		}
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
												// Any parse failure only closes the dialog, and no
												// sheet opens.
												progressDialog.dismiss();
											}
										}

										@Override
										public void onDataError(
												JSONObject data) {
											progressDialog.dismiss();
											AlertHelper.create1BTAlert(
													FlagShipActivity.this,
													data.getString("msg"));
										}

										@Override
										public void onNetError(String data) {
											progressDialog.dismiss();
											if (netAlert == null) {
												netAlert = AlertHelper.create1BTAlert(
														FlagShipActivity.this,
														data);
												netAlert.show();
											}
										}
									});
						}
					});
				} else {
					holder.quick1.setOnClickListener(null);
				}
				// Own goods (agent_level "0") are taken off with Changeprostatus and DOWN_TYPE;
				// other goods go through Delproduct. Either way, confirming the success alert
				// reloads on_list from page one.
				holder.down1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						windowsBar = null;
						windowsBar = ProgressBarHelper
								.createWindowsBar(FlagShipActivity.this);
						if (list.get(position).getAgent_level().equals("0")) {
							MyNet.Inst()
							.Changeprostatus(
									FlagShipActivity.this,
									token,
									merchant_id,
									list.get(position).getProduct_id(),
									DOWN_TYPE, new ApiCallback() {

								@Override
								public void onDataSuccess(
										JSONObject data) {
									try {
										windowsBar.dismiss();
										AlertHelper
										.create1BTAlert(
												FlagShipActivity.this,
												data.getString("msg"),
												new AlertCallback() {

													@Override
													public void onConfirm(
															String data) {
														windowsBar = null;
														windowsBar = ProgressBarHelper
																.createWindowsBar(FlagShipActivity.this);
														isClear = true;
														refresh_ongoods();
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
								public void onDataError(
										JSONObject data) {
									windowsBar.dismiss();
									AlertHelper
											.create1BTAlert(
													FlagShipActivity.this,
													data.getString("msg"));
								}

								@Override
								public void onNetError(String data) {
									windowsBar.dismiss();
									if (netAlert == null) {
										netAlert = AlertHelper
												.create1BTAlert(
														FlagShipActivity.this,
														data);
										netAlert.show();
									}

								}
							});
						} 
						else {
							MyNet.Inst().Delproduct(FlagShipActivity.this, token, merchant_id, list.get(position).getProduct_id(), new ApiCallback() {

								@Override
								public void onDataSuccess(JSONObject data) {
									try {
										windowsBar.dismiss();
										AlertHelper
										.create1BTAlert(
												FlagShipActivity.this,
												data.getString("msg"),
												new AlertCallback() {

													@Override
													public void onConfirm(
															String data) {
														windowsBar = null;
														windowsBar = ProgressBarHelper
																.createWindowsBar(FlagShipActivity.this);
														isClear = true;
														refresh_ongoods();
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
									AlertHelper
											.create1BTAlert(
													FlagShipActivity.this,
													data.getString("msg"));

								}

								@Override
								public void onNetError(String data) {
									windowsBar.dismiss();
									if (netAlert == null) {
										netAlert = AlertHelper.create1BTAlert(FlagShipActivity.this, data);
										netAlert.show();
									}
								}
							});

						}
					}
				});

				// Shares the item with its name as both title and text, plus its detail URL and
				// picture.
				holder.share1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String imgUrl = list.get(position).getSpic();
						String textUrl = list.get(position).getDetail_url();
						String productname = list.get(position).getName()
								.toString();
						Share share = new Share();
						share.showShare(FlagShipActivity.this, productname,
								productname, textUrl, imgUrl);
					}
				});
			} else if (goods_t == 3) {
				holder.on_VIEW.setVisibility(View.GONE);
				holder.out_VIEW.setVisibility(View.GONE);
				holder.wait_nobar_VIEW.setVisibility(View.VISIBLE);
				holder.status_TV.setVisibility(View.GONE);
				if (waite_check.size() != 0) {
					holder.goods_check.setSelected(waite_check.get(position));
				}
				holder.goods_check_RL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						is_check = waite_check.get(position);
						waite_check.remove(position);
						waite_check.add(position, !is_check);
						adapter.notifyDataSetChanged();

					}
				});
				// The same split as down1, but for goods_t 3. Confirming first empties waite_list
				// and the adapter, then reloads from page one.
				holder.down2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
                        if (list.get(position).getAgent_level().equals("0")) {
                            MyNet.Inst().Changeprostatus(FlagShipActivity.this, token, merchant_id, list.get(position).getProduct_id(), DOWN_TYPE, new ApiCallback() {

                                @Override
                                public void onDataSuccess(JSONObject data) {
                                    try {
                                        AlertHelper.create1BTAlert(FlagShipActivity.this, data.getString("msg"), new AlertCallback() {

                                            @Override
                                            public void onConfirm(String data) {
                                                waite_list.clear();
                                                adapter.setList(waite_list);
                                                adapter.notifyDataSetChanged();
                                                windowsBar = null;
                                                windowsBar = ProgressBarHelper
                                                        .createWindowsBar(FlagShipActivity.this);
                                                isClear = true;
                                                refresh_waitegoods();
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
                                    AlertHelper.create1BTAlert(FlagShipActivity.this, data.getString("msg"));
                                }

                                @Override
                                public void onNetError(String data) {
                                    if (netAlert == null) {
                                        netAlert = AlertHelper.create1BTAlert(
                                                FlagShipActivity.this, data);
                                        netAlert.show();
                                    }

                                }
                            });
                        } else {

                            MyNet.Inst().Delproduct(FlagShipActivity.this, token, merchant_id, list.get(position).getProduct_id(), new ApiCallback() {

                                @Override
                                public void onDataSuccess(JSONObject data) {
                                    try {
                                        AlertHelper.create1BTAlert(FlagShipActivity.this, data.getString("msg"), new AlertCallback() {

                                            @Override
                                            public void onConfirm(String data) {
                                                waite_list.clear();
                                                adapter.setList(waite_list);
                                                adapter.notifyDataSetChanged();
                                                windowsBar = null;
                                                windowsBar = ProgressBarHelper
                                                        .createWindowsBar(FlagShipActivity.this);
                                                isClear = true;
                                                refresh_waitegoods();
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
                                    AlertHelper.create1BTAlert(FlagShipActivity.this, data.getString("msg"));

                                }

                                @Override
                                public void onNetError(String data) {
                                    if (netAlert == null) {
                                        netAlert = AlertHelper.create1BTAlert(
                                                FlagShipActivity.this, data);
                                        netAlert.show();
                                    }
                                }
                            });

                        }

					}
				});


			}
			return convertView;
		}
	}

	/**
	 * While the batch bar is visible, Back leaves edit mode: every check of the current list is
	 * reset to false and the bar is hidden. Otherwise it closes the screen.
	 */
	@Override
	public void onBackPressed() {
		if (bootom_LL.getVisibility() == View.VISIBLE) {
			if (goods_t == 1) {
				on_check.clear();
				for (int i = 0; i < on_list.size(); i++) {
					on_check.add(false);
				}
			} else if (goods_t == 3) {
				waite_check.clear();
				for (int i = 0; i < waite_list.size(); i++) {
					waite_check.add(false);
				}
			}
			adapter.notifyDataSetChanged();
			isVisiable = false;
			bootom_LL.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
			finish();
		}
	}

	/**
	 * Paging state shared by both lists: pageIndex is the next page to request, pageNumber the
	 * page size, isLoading blocks overlapping requests and noMoreData stops loading after the last
	 * page.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	boolean isLoading = false;
	boolean noMoreData = false;
	/**
	 * True for pull-to-refresh and false for load-more; the callbacks use it to close the matching
	 * indicator.
	 */
	private boolean isRefresh = false;

	/**
	 * When there is no more data, the loading footer is closed after a one-second delay and
	 * nothing is requested. Otherwise the next page of the current list is requested.
	 */
	@Override
	public void onLoadMore() {
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					swipe_ly.setLoading(false, "\u6ca1\u6709\u66f4\u591a");
				}
			}, 1000);
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			return;
		} else {
			if (goods_t == 1) {
				isRefresh = false;
				loading_on_more();
			} else if (goods_t == 3) {
				isRefresh = false;
				loading_waite_more();
			}
		}
	}

	@Override
	public void onRefresh() {
		// After a two-second delay, the current list reloads from page one and its rows are
		// replaced.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				isClear = true;
				if (goods_t == 1) {
					isRefresh = true;
					refresh_ongoods();
				} else if (goods_t == 3) {
					isRefresh = true;
					refresh_waitegoods();
				}
			}
		}, 2000);
	}

	/**
	 * can_wait records whether any waite_check entry was true at the last up click.
	 */
	private Boolean can_out = false, can_wait = false;

	// batch take off shelf
	private void goAllDown() {
		// Sends both id strings built by the all_down handler. On success the select-all icon is
		// reset and the current list reloads, and that list's callback dismisses the dialog.
		MyNet.Inst().allDown(this, token, merchant_id, user_products,
				supplier_products, new ApiCallback() {

					@Override
					public void onDataSuccess(JSONObject data) {
						can_on = false;
						all_check.setSelected(false);
						if (goods_t == 1) {
							refresh_ongoods();
						} else if (goods_t == 3) {
							refresh_waitegoods();
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(FlagShipActivity.this,
								data.getString("msg"));

					}

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									FlagShipActivity.this, data);
						}

					}
				});
	}

	private void goAllTop() {
		// Sends the product_ids built by the all_top handler and reloads the current list on
		// success.
		MyNet.Inst().allTop(this, token, merchant_id, product_ids,
				new ApiCallback() {
					@Override
					public void onDataSuccess(JSONObject data) {
						can_on = false;
						all_check.setSelected(false);
						if (goods_t == 1) {
							refresh_ongoods();
						} else if (goods_t == 3) {
							refresh_waitegoods();
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(FlagShipActivity.this,
								data.getString("msg"));
					}

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									FlagShipActivity.this, data);
						}
					}
				});

	}

	private void goAllUp() {
		// allUp is only triggered from goods_t 3, so a success reloads waite_list.
		MyNet.Inst().allUp(this, token, merchant_id, user_products,
				supplier_products, new ApiCallback() {

					@Override
					public void onDataSuccess(JSONObject data) {
						can_on = false;
						all_check.setSelected(false);
						refresh_waitegoods();
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(FlagShipActivity.this,
								data.getString("msg"));

					}

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									FlagShipActivity.this, data);
						}
					}
				});
	}

	/**
	 * Resets paging to page one with 20 rows, marks the next response to replace the rows, then
	 * requests on_list. Callers show windowsBar first, and on_callback dismisses it.
	 */
	private void refresh_ongoods() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loading_on_more();
	}

	/**
	 * The same reset for waite_list, ending in loading_waite_more.
	 */
	private void refresh_waitegoods() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loading_waite_more();
	}

	// load the goods of the first brand title
	private void get_up_data(int index) {
		// Index 0 reloads on_list and any other value reloads waite_list. Each uses the first
		// brand title when one exists, and no brand otherwise.
		if (index == 0) {
			bandBean = null;
			if (up_title_list.size() != 0) {
				bandBean = up_title_list.get(0);
			}
			refresh_ongoods();
		} else {
			bandBean = null;
			if (up_title_list.size() != 0) {
				bandBean = up_title_list.get(0);
			}
			refresh_waitegoods();
		}

	}

	private void loading_on_more() {
		// Does nothing while a request is in flight or after the last page.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// A null bandBean sends an empty brand id, so on_list can load without any brand
			// titles.
			MyNet.Inst().Productlist(this, token, merchant_id, supplier_id, bandBean == null ? "" : bandBean.getBrand_id(),
					ON_TYPE, pageIndex, pageNumber, "", 0, "", on_callback);
		}
	}

	private void loading_waite_more() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// goods_t 3 needs a brand. Without one no request is made, and the list, tab labels
			// and edit mode are reset locally.
			if (bandBean != null) {
				MyNet.Inst().Productgranted(FlagShipActivity.this, token,
						merchant_id, supplier_id, bandBean.getBrand_id(),
						pageIndex, pageNumber, wait_callback);
			} else {
				right_text.setText("\u7f16\u8f91");
				right_text.setEnabled(false);
				bootom_LL.setVisibility(View.GONE);
				isVisiable = false;
				// The tab labels lose their counts because this branch does not call getConut.
				setConut();
				waite_list.clear();
				waite_check.clear();
				adapter.setList(waite_list);
				load_str = "\u6ca1\u6709\u5546\u54c1";
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "\u5237\u65b0\u6210\u529f");
				} else {
					swipe_ly.setLoading(false, "\u52a0\u8f7d\u6210\u529f");
				}
				no_text.setText(load_str);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Page callback for waite_list, parallel to on_callback but it parses the total directly. Any
	 * exception only clears isLoading and closes the indicators.
	 */
	ApiCallback wait_callback = new ApiCallback() {
		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {
				if (isClear) {
					waite_list.clear();
					waite_check.clear();
				}
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				waite_list.addAll(JSON.parseArray(data.getJSONObject("data")
						.getJSONArray("products").toString(),
						ShopGoodsBean.class));
				if (waite_list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
				}
				for (int i = 0; i < waite_list.size(); i++) {
					waite_check.add(false);
				}
				getConut();
				adapter.setList(waite_list);
				adapter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "\u5237\u65b0\u6210\u529f");
				} else {
					swipe_ly.setLoading(false, "\u52a0\u8f7d\u6210\u529f");
				}
				isClear = false;
				// The same end-of-list rule as on_callback; a total of 20 on page one stops after
				// the first page.
				if (waite_list.size() == 0
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber)
						|| waite_list.size() == totalResult) {
					noMoreData = true;
					if (adapter.getCount() == 0) {
						right_text.setText("\u7f16\u8f91");
						right_text.setEnabled(false);
						bootom_LL.setVisibility(View.GONE);
						isVisiable = false;
						load_str = "\u6ca1\u6709\u5546\u54c1";
					} else {
						load_str = "\u5230\u5e95\u5566~";
						right_text.setEnabled(true);
					}
					no_text.setText(load_str);
					// Has the final say on the edit toggle: it is enabled exactly when the adapter
					// has rows.
					right_text.setEnabled(adapter.getCount() != 0);
				}
				pageIndex++;
				isLoading = false;
			} catch (Exception e) {
				isLoading = false;
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "\u5237\u65b0\u6210\u529f");
				} else {
					swipe_ly.setLoading(false, "\u52a0\u8f7d\u6210\u529f");
				}
			}
		}

		@Override
		public void onDataError(JSONObject data) {

			right_text.setEnabled(false);
			bootom_LL.setVisibility(View.GONE);
			isVisiable = false;
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "\u5237\u65b0\u6210\u529f");
			} else {
				swipe_ly.setLoading(false, "\u52a0\u8f7d\u6210\u529f");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper
					.create1BTAlert(FlagShipActivity.this, data.getString("msg"));
		}

		@Override
		public void onNetError(String data) {
			right_text.setEnabled(false);
			bootom_LL.setVisibility(View.GONE);
			isVisiable = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(FlagShipActivity.this,
						data);
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "\u5237\u65b0\u6210\u529f");
			} else {
				swipe_ly.setLoading(false, "\u52a0\u8f7d\u6210\u529f");
			}
		}
	};

	/**
	 * Fetches both counts for this merchant and supplier and writes them into the labels of both
	 * tab sets; in_sale 12 shows the on-sale label followed by "(12)". Failures only close the
	 * dialog, and the labels keep their previous text.
	 */
	private void getConut() {
		MyNet.Inst().getFlagCount(this, token, merchant_id, supplier_id,
				new ApiCallback() {
					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							on_tab1.setText("\u5728\u552e(" + data.getJSONObject("data").getString("in_sale") + ")");
							out_tab1.setText("\u4ed3\u5e93(" + data.getJSONObject("data").getString("market") + ")");
							on_tab2.setText("\u5728\u552e(" + data.getJSONObject("data").getString("in_sale") + ")");
							out_tab2.setText("\u4ed3\u5e93(" + data.getJSONObject("data").getString("market") + ")");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}

					}
				});
	}

	/**
	 * Restores the tab labels without counts.
	 */
	private void setConut() {
		on_tab1.setText("\u5728\u552e");
		out_tab1.setText("\u4ed3\u5e93");
		on_tab2.setText("\u5728\u552e");
		out_tab2.setText("\u4ed3\u5e93");
	}

	/**
	 * Loads the merchant info for the header and the title, then starts brand loading for type 1
	 * even when the data parses to null. A server error ends the chain after showing its message.
	 */
	private void getMerchantinfo() {
		MyNet.Inst().Merchantinfo(FlagShipActivity.this, token, merchant_id,
				new ApiCallback() {
					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									FlagShipActivity.this, data);
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							// shop_url and flag_logo set here feed the shop-set and share buttons
							// wired in initView.
							userBean = JSON.parseObject(data.getString("data"),
									UserBean.class);
							if (userBean != null) {
								merchant_name = userBean.getMerchant_name();
								top_title.setText(merchant_name);
								shop_url = userBean.getUrl();

								flag_logo = userBean.getShop_logo();
								ImageLoader.getInstance().displayImage(
										userBean.getShop_logo(), kh_user_img);

							}
							getChangeTitleData(1);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(FlagShipActivity.this,
								data.getString("msg"));
					}
				});
	}
}
