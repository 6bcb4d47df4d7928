/*
 * Shows one customer's profile, their saved delivery addresses and a paged list of their orders
 * filtered by status. onCreate takes the customer bean from the intent and joins the ids of its
 * first N addresses into allid, which every order request sends. initView builds a list header
 * holding the profile, the address list and the first tab row, adds it to the order ListView, and
 * wires a second tab row that appears once the header has scrolled away. Tab clicks,
 * pull-to-refresh and successful order actions all go through refreshData, which resets paging
 * before getKehu_order; load-more calls getKehu_order directly, and the shared callback appends
 * each page to order_list. Address edits and deletions change customerBean's list in place and set
 * address_change, so that leaving the screen sends an address-changed broadcast.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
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
import com.welvonor.eopen.bean.OrderDetailBean;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.OrderProductBean;
import com.welvonor.eopen.bean.ReceiveAddressBean;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.swipemenulistview.SwipeMenu;
import com.welvonor.eopen.swipemenulistview.SwipeMenuCreator;
import com.welvonor.eopen.swipemenulistview.SwipeMenuItem;
import com.welvonor.eopen.swipemenulistview.SwipeMenuListView;
import com.welvonor.eopen.ui.mine.AddressModifyActivity;
import com.welvonor.eopen.ui.shop.order.OrderGoodsDetailActivity;
import com.welvonor.eopen.ui.shop.order.SendExpressActivity;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.ui.shop.product.OrderConfirmActivity;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MySwipeMenuListView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both listeners of the project's SwipeRefreshLayout. When a request ends, the same
 * layout is told to stop refreshing or to stop loading, with a message; which one depends on
 * isRefresh.
 */
public class KeHuDetailActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private View custem_top;
	private LayoutInflater inflater;
	private SharedPreferences sp;
	private TextView top_tittle, all_tab1, no_pay_tab1, done_pay_tab1,
			repare_finish_tab1, done_finish_tab1, shouhuoren, shr_number,
			adress, all_tab2, no_pay_tab2, done_pay_tab2, repare_finish_tab2,
			done_finish_tab2, no_text, invite, expend, all_num;
	private ImageView qcb;
	private ListView xlistview;
	private View left_RL, no_RL, no_orders_msg_rl;
	private SwipeRefreshLayout mSwipeLayout;
	private RelativeLayout comego_oreder, khcall, kehu_mian2;
	/**
	 * Set to true by either swipe action on an address row and by an edit result that carries
	 * repair data. It is set back to false when the edit screen returns without that data. The
	 * title-bar back button and onBackPressed read it to decide whether to send the
	 * address-changed broadcast.
	 */
	boolean address_change = false;
	private View kehu_LL;
	private LinearLayout kuinfor;
	private TextView number, brand, invite_TV;
	/**
	 * Copy of type_order taken on every tab click and at start-up. OrderAdapter.getView branches
	 * on it to pick each row's buttons, and the row click passes it to the order detail screen
	 * under the key "title".
	 */
	int title;
	/**
	 * header_height is kehu_LL's height and heightOffset is custem_top's height. Each is read
	 * once, after the first layout, by the one-shot listeners in initView. getScrollY uses
	 * heightOffset as the height of every list row.
	 */
	private int header_height,heightOffset,tempY,firstheight,totalHeights;
	private MyApp myApp;
	private OrderAdapter adapter;
	/**
	 * address_total holds the address count as text, taken from the "total" extra or from the
	 * bean. allid holds the comma-joined ids of that many addresses and is sent with every order
	 * request.
	 */
	private String name, address_total, phone, member_id, address, trade_num, city, province,
	 district, street, groupid, allid, agent_member_id;
	String tagId, searchKeywords;
	private String total = "";
    /**
     * pageIndex is the 1-based page the next request asks for. Every successfully parsed page
     * increments it and refreshData puts it back to 1. pageNumber is the page size, 20, which the
     * end-of-data test in callback also uses.
     */
    int pageIndex=1,pageNumber=20;
	/**
	 * A single progress dialog reference shared by every action that starts a request. Each action
	 * replaces it with a new one, and the callbacks dismiss whichever dialog is current at the
	 * moment they run.
	 */
	private Dialog dialog;
	private Button deleteGroup;
	private DecimalFormat df;
	private String token, check_code, merchant_id,memberid;
	/**
	 * isLoading stops a second page request from starting while one is in flight. noMoreData is
	 * set once the last page has arrived. getKehu_order checks both, and only refreshData clears
	 * both.
	 */
	boolean isLoading = false,noMoreData = false;
	private Boolean isAll;
	private int visibleLastIndex, visibleItemCount, num,totalResult;
	private static final int REFRESH_COMPLETE = 0X110, LOAD_COMPLETE = 0X111;
	private String load_str;
	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity, which
	 * is the main thread. onRefresh and onLoadMore use it to delay work by 2 s and 1 s.
	 */
	private Handler mHandler = new Handler();
	private final int ADDRESS_CHANGE = 2;
	private List<OrderGoodsBean> on_list = new ArrayList<OrderGoodsBean>();
	private List<OrderGoodsBean> out_list = new ArrayList<OrderGoodsBean>();
	private List<OrderGoodsBean> wait_list = new ArrayList<OrderGoodsBean>();
	private List<OrderGoodsBean> temp_list = new ArrayList<OrderGoodsBean>();
	private MySwipeMenuListView addresslistview;//收货地址列表
	private AddressAdapter addressAdapter;
	private ContactSupplierBean customerBean;//客户所有信息
	/**
	 * When isClear is true, the next successful page replaces order_list instead of being appended
	 * to it. refreshData sets it and callback clears it after a successful parse. isOrder is read
	 * from the intent.
	 */
	private Boolean isOrder=false,isClear=false,isSearch=false,ispopu=false;
	/**
	 * Chooses how a finished request ends the swipe indicator: setRefreshing when true, setLoading
	 * when false. onRefresh sets it to true inside its delayed runnable and onLoadMore sets it to
	 * false.
	 */
	private boolean isRefresh=false;
	/**
	 * type_order is static, so its value is shared by every instance of this activity and stays
	 * after one is closed. The other five constants are the filter codes 0 to 4 that getKehu_order
	 * sends, one per tab.
	 */
	public static int type_order = 0,all_order=0,no_pay_order=1,done_pay_order=2,
			repare_finish_order=3,done_finish_order=4;
	private ListView mListView;
	int ALL_PAY = 0, // 全部订单
			NO_PAY = 1, // 待付款-1
			DONE_PAY = 2, // 已付款-2
			DONE_FINISH = 3, // 已完成-3
			RETURN_ORDER = 4; // 退货-4

	/**
	 * Backs OrderAdapter. Only callback adds to it or clears it, and every row listener reads it
	 * by position when clicked.
	 */
	private List<OrderGoodsBean> order_list = new ArrayList<OrderGoodsBean>(); // 订单信息表
	boolean is_load = true;

	OrderProductBean orderProductBean;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myuser);
		// Reads the session token and merchant id from the application object once; every request
		// in this class reuses them.
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		inflater = LayoutInflater.from(this);
		customerBean = (ContactSupplierBean) getIntent().getSerializableExtra("customerbean");
		isOrder = getIntent().getBooleanExtra("isOrder", false);
		// getStringExtra gives null when the extra is absent. In that case, or when it is empty,
		// the count comes from the bean, so the bean must be present then.
		total = getIntent().getStringExtra("total");
		if (StringUtils.isNotEmpty(total)) {
			address_total = total;
		} else {
			address_total = customerBean.getAddress_total();
		}
		// Integer.parseInt throws NumberFormatException for text that is not an integer, so
		// address_total must be numeric or onCreate fails here.
		num = Integer.parseInt(address_total);
		allid = "";
		// Builds a comma-separated id list from the first num addresses. For example, three
		// addresses with ids 7, 9 and 12 give "7,9,12". With num 0 it stays "". num must not
		// exceed the list's size, or get throws IndexOutOfBoundsException.
		for (int i = 0; i < num; i++) {
			if (i == 0) {
				allid = (customerBean.getList().get(i)).getId();
			} else {
				allid = allid + "," + (customerBean.getList().get(i)).getId();
			}
		}
		// initView runs last because the address adapter and the header read customerBean and
		// allid, which must be set by then.
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(left);
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("客户资料");
		// Inflated with no parent because it is added later as the order list's header, so the
		// profile, the addresses and the first tab row scroll together with the orders.
		custem_top = inflater.inflate(R.layout.custem_top, null);
		all_tab1 = (TextView) custem_top.findViewById(R.id.all_tab);
		no_pay_tab1 = (TextView) custem_top.findViewById(R.id.no_pay_tab);
		done_pay_tab1 = (TextView) custem_top.findViewById(R.id.done_pay_tab);
		repare_finish_tab1 = (TextView) custem_top.findViewById(R.id.repare_finish_tab);
		done_finish_tab1 = (TextView) custem_top.findViewById(R.id.done_finish_tab);
		kehu_LL = custem_top.findViewById(R.id.kehu_LL);
		addresslistview = (MySwipeMenuListView) custem_top.findViewById(R.id.addresslistview);
		ImageView qcb = (ImageView)custem_top.findViewById(R.id.qcb);
		TextView number = (TextView) custem_top.findViewById(R.id.number);//电话
		TextView brand = (TextView) custem_top.findViewById(R.id.brand);//名字
		TextView expend = (TextView) custem_top.findViewById(R.id.expend);

		// The second tab row lives in the activity layout and not in the header. It stays in place
		// while the list scrolls, and the scroll listener below shows it only after the header's
		// kehu_LL has scrolled away.
		kehu_mian2 = (RelativeLayout) findViewById(R.id.kehu_mian2);
		all_tab2 = (TextView) kehu_mian2.findViewById(R.id.all_tab2);
		no_pay_tab2 = (TextView) kehu_mian2.findViewById(R.id.no_pay_tab2);
		done_pay_tab2 = (TextView) kehu_mian2.findViewById(R.id.done_pay_tab2);
		repare_finish_tab2 = (TextView) kehu_mian2.findViewById(R.id.repare_finish_tab2);
		done_finish_tab2 = (TextView) kehu_mian2.findViewById(R.id.done_finish_tab2);
		// Footer that shows the "no orders" text. no_RL's visibility follows whether order_list is
		// empty, and no_text is set only when callback finds the end of the data.
		no_orders_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_orders_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_orders_msg_rl.findViewById(R.id.no_text);
		all_num = (TextView) custem_top.findViewById(R.id.all_num);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		// mListView and xlistview are looked up with the same id, so both refer to the one order
		// ListView.
		mListView = (ListView) findViewById(R.id.id_listview);
		if(customerBean != null) {
			brand.setText(customerBean.getConsignee());
			number.setText(customerBean.getMobile());
			expend.setText(customerBean.getPrices());
			// With no logo URL the placeholder is set as the background and not as the image
			// source.
			if (StringUtils.isNotEmpty(customerBean.getLogo())) {
				ImageLoader.getInstance().displayImage(customerBean.getLogo(),qcb);
			} else {
				qcb.setBackgroundResource(R.drawable.kehu_photo);
			}
			mListView.addFooterView(no_orders_msg_rl);
			// The order count in this label comes from the bean's trade_num, not from the server
			// total that callback receives.
			all_num.setText("全部订单("+customerBean.getTrade_num()+")");
		}


		// Every address row gets two swipe actions in this order: index 0 is the grey edit item
		// and index 1 is the red delete item. onMenuItemClick switches on that index, so
		// reordering them here swaps what the two buttons do.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem upItem = new SwipeMenuItem(
						getApplicationContext());
				upItem.setBackground(new ColorDrawable(Color.rgb(0xb1,
						0xb1, 0xb1)));
				// Each item is 70 dp wide, converted to pixels for the current screen density.
				upItem.setWidth(DbTOPxUtil.dip2px(KeHuDetailActivity.this, 70));
				upItem.setTitle("编辑");
				upItem.setTitleSize(13);
				upItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(upItem);

				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9,
								0x3F, 0x25)));
				deleteItem.setWidth(DbTOPxUtil.dip2px(KeHuDetailActivity.this, 70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(13);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		addresslistview.setMenuCreator(creator);
		// position indexes customerBean.getList() directly, because AddressAdapter is backed by
		// that list. For an edit, address_change is set before the edit screen returns. For a
		// delete, DeleteAddress must run before the local removal, because it records the row's
		// index, which restoreAddress needs if the server call fails.
		addresslistview
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						switch (index) {
						case 0:// 编辑
						{
							OrderDetailBean orderDatil = customerBean.getList().get(position);
							EditAddress(orderDatil,position);
							address_change = true;
							break;
						}
						case 1:// 删除
						{
							OrderDetailBean orderDatil = customerBean.getList().get(position);
							DeleteAddress(orderDatil);
							customerBean.getList().remove(orderDatil);
							// The address list is resized after the removal because its height is
							// fixed to its content, and a stale height would leave a gap or cut
							// off rows.
							setListViewHeightBasedOnChildren(addresslistview);
							addressAdapter.notifyDataSetChanged();
							address_change = true;
							break;
						}
						}
					}
				});
		addressAdapter = new AddressAdapter();
		addresslistview.setAdapter(addressAdapter);
		// The address list sits inside the order list's header, so it is given an explicit height
		// from its measured rows rather than sizing itself in the layout.
		setListViewHeightBasedOnChildren(addresslistview);

		xlistview = (ListView) findViewById(R.id.id_listview);
		// The header and the footer are both added before setAdapter, which older Android versions
		// require.
		xlistview.addHeaderView(custem_top);
		adapter = new OrderAdapter();
		xlistview.setAdapter(adapter);
		// The list does not take focus, so it does not claim focus from other views on the screen.
		xlistview.setFocusable(false);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		//滚动监听
		try {
			// One-shot listener: after the first layout it records kehu_LL's height and removes
			// itself. The removal method was renamed at JELLY_BEAN, hence the version branch.
			// Until it runs, header_height is 0.
			kehu_LL.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					header_height = kehu_LL.getHeight();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						kehu_LL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						kehu_LL.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
			// Records custem_top's full height the same way. getScrollY then uses it as the height
			// of every row.
			custem_top.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					heightOffset = custem_top.getHeight();
					tempY = heightOffset;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						custem_top.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					} else {
						custem_top.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
				}
			});
			// Shows the second tab row once the estimated scroll passes kehu_LL's height. For
			// example, with header_height 400 and a scroll of 450, y is 50 and the row is shown;
			// at 300, y is -100 and it is hidden. While header_height is still 0, y is never
			// negative.
			xlistview.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					int y = getScrollY() - header_height;
					if (y >= 0) {
						kehu_mian2.setVisibility(View.VISIBLE);
					} else {
						kehu_mian2.setVisibility(View.GONE);
					}

				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Each second-row tab colours both rows through its *_tabclick method, sets the filter and
		// title, opens a progress dialog that callback will dismiss, and reloads page 1 through
		// refreshData. After such a click the inactive first-row tabs are darkgrey.
		all_tab2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				all_tabclick();
				all_tab1.setTextColor(getResources().getColor(R.color.red));
				type_order =all_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();
			}
		});
		no_pay_tab2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				no_pay_tabclick();
				no_pay_tab1.setTextColor(getResources().getColor(R.color.red));
				type_order =no_pay_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();

			}
		});
		done_pay_tab2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				done_pay_tabclick();
				done_pay_tab1.setTextColor(getResources().getColor(R.color.red));
				type_order =done_pay_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();
			}
		});
		repare_finish_tab2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				repare_finish_tabclick();
				repare_finish_tab1.setTextColor(getResources().getColor(
						R.color.red));
				type_order =repare_finish_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();
			}
		});
		done_finish_tab2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				done_finish_tabclick();
				done_finish_tab1.setTextColor(getResources().getColor(
						R.color.red));
				type_order =done_finish_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();
			}
		});
		// The first-row tabs also call their *_textclick method, which recolours the first row
		// again so that its inactive tabs end up black. Otherwise they behave like the second-row
		// tabs.
		all_tab1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				all_tabclick();
				all_textclick();
				type_order =all_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();
			}
		});
		no_pay_tab1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				no_pay_tabclick();
				no_pay_textclick();
				type_order =no_pay_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();

			}
		});
		done_pay_tab1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				done_pay_tabclick();
				done_pay_textclick();
				type_order =done_pay_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();
			}
		});
		repare_finish_tab1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				repare_finish_tabclick();
				repare_finish_textclick();
				type_order =repare_finish_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();
			}
		});
		done_finish_tab1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				done_finish_tabclick();
				done_finish_textclick();
				type_order =done_finish_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();
			}
		});
		// Initial load for the "all" filter. It calls getKehu_order directly and not refreshData,
		// because the paging fields still hold their initial values: page 1, not loading, more
		// data expected.
		dialog = null;
		dialog = ProgressBarHelper.createWindowsBar(this);
		all_tabclick();
		all_textclick();
		type_order = all_order;
		title = type_order;
		getKehu_order();
	}

	/**
	 * Recolours only the first tab row: the chosen tab red, the others black. The second row keeps
	 * the colours set by the *_tabclick method called just before.
	 */
	private void repare_finish_textclick() {
		done_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.black));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.red));
		all_tab1.setTextColor(getResources().getColor(R.color.black));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.black));
	}

	private void done_pay_textclick() {
		done_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.black));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		all_tab1.setTextColor(getResources().getColor(R.color.black));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.red));
	}

	private void done_finish_textclick() {
		done_finish_tab1.setTextColor(getResources().getColor(R.color.red));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.black));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		all_tab1.setTextColor(getResources().getColor(R.color.black));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.black));
	}

	private void no_pay_textclick() {
		done_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.red));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		all_tab1.setTextColor(getResources().getColor(R.color.black));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * The "all" variant of the first-row recolouring. It is also used at start-up, after
	 * all_tabclick.
	 */
	private void all_textclick() {
		done_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.black));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		all_tab1.setTextColor(getResources().getColor(R.color.red));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * One callback shared by every order-page request. Each request passes it wrapped through
	 * latest.only, and refreshData calls latest.next() before issuing a new first-page request.
	 */
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				// The list is cleared only when the new page arrives, so the old rows stay on
				// screen until then.
				if (isClear){
					order_list.clear();
				}
				// Reads data.total and appends data.orders, parsed into beans with fastjson. If
				// either step throws, the exception is only printed, and isLoading stays true
				// until refreshData resets it.
				totalResult = Integer.parseInt(data.getJSONObject("data").getString("total")); //获取总记录数
                order_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("orders"), OrderGoodsBean.class));
				// The empty-list footer follows the list's size after the append, not the size of
				// this page alone.
				if(order_list.size() == 0){
					no_RL.setVisibility(View.VISIBLE);
				}else{
					no_RL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				// Ends whichever indicator the request came from: pull-to-refresh or load-more.
				if(isRefresh) {
					mSwipeLayout.setRefreshing(false,"刷新成功");
				}else {
					mSwipeLayout.setLoading(false,"加载成功");
				}
				isClear = false;
				// Stops further paging when the list is empty, when page 1 already holds every
				// record, or when the list has reached the server total. pageIndex has not been
				// incremented yet here. For example, with a total of 15 on page 1, 15 < 20 stops
				// paging. With a total of 35, page 2 brings the list to 35, which equals the total
				// and stops.
				if (order_list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber)|| (order_list.size() == totalResult)) {
					noMoreData = true;
					// The footer shows the empty-list message only when the adapter has no rows;
					// otherwise it is blanked.
					if (adapter.getCount() == 0) {
						load_str = "抱歉,没有订单！";
					} else {
						load_str = "";
					}
					no_text.setText(load_str);
				} 
				// Incremented after every parsed page, including the last one, so the next
				// load-more asks for the following page.
				pageIndex ++;
				isLoading = false;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			isLoading = false;
			if(isRefresh) {
				mSwipeLayout.setRefreshing(false,"刷新失败");
			}else {
				mSwipeLayout.setLoading(false,"加载失败");
			}
		}

		@Override
		public void onNetError(String data) {
			if(dialog != null && dialog.isShowing()){
				dialog.dismiss();
			}
			isLoading = false;
			if(isRefresh) {
				mSwipeLayout.setRefreshing(false,"刷新失败");
			}else {
				mSwipeLayout.setLoading(false,"加载失败");
			}
			AlertHelper.create1BTAlert(KeHuDetailActivity.this, data);
		}
	};
	/**
	 * Does nothing while a request is in flight or after the last page. Each case passes the
	 * filter constant that has the same value as type_order, together with the current page, the
	 * page size and the joined address ids. A type_order outside 0 to 4 matches no case, so
	 * nothing is sent, yet isLoading stays true until refreshData.
	 */
	private void getKehu_order() {
		if(isLoading || noMoreData){
			return ;
		}
		isLoading = true;
		switch (type_order) {
			case 0:
				MyNet.Inst().Kehu_Orders(this,token,merchant_id,all_order,pageIndex,pageNumber,allid, latest.only(callback));
				break;
			case 1:
				MyNet.Inst().Kehu_Orders(this,token,merchant_id,no_pay_order,pageIndex,pageNumber, allid,latest.only(callback));
				break;
			case 2:
				MyNet.Inst().Kehu_Orders(this,token,merchant_id,done_pay_order,pageIndex,pageNumber, allid,latest.only(callback));
				break;
			case 3:
				MyNet.Inst().Kehu_Orders(this,token,merchant_id,repare_finish_order,pageIndex,pageNumber, allid,latest.only(callback));
				break;
			case 4:
				MyNet.Inst().Kehu_Orders(this,token,merchant_id,done_finish_order,pageIndex,pageNumber,allid, latest.only(callback));
				break;
		}
	}
	/**
	 * Resets paging and then requests page 1. isLoading and noMoreData have to be cleared before
	 * getKehu_order, or its guard would return without sending anything. isClear makes the
	 * arriving page replace the current rows.
	 */
	private void refreshData() {
		isClear = true;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		latest.next();
		getKehu_order();
	}
	
	/**
	 * One instance shared by all order-page requests. refreshData advances it and each request
	 * wraps callback with it.
	 */
	private final LatestRequest latest = new LatestRequest();
	/**
	 * Title-bar back button. It sends the address-changed broadcast only when an address was
	 * edited or deleted, and finishes the activity either way.
	 */
	OnClickListener left = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if (address_change) {
				KeHuDetailActivity.this.sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_CLASS_REPAIT_ADDRESS));
				finish();
			} else {
				finish();
			}
		}
	};
	/**
	 * Estimates how far the list has scrolled: the first visible child's offset above the top,
	 * plus its position times heightOffset. For example, position 0 with top -120 gives 120, and
	 * position 2 with top -30 and heightOffset 800 gives 1630. With no children it returns 0.
	 */
	public int getScrollY() {
		int h = 0;
		View c = xlistview.getChildAt(0);
		if (c != null) {
			int firstVisiblePosition = xlistview.getFirstVisiblePosition();
			int top = c.getTop();
			firstheight = c.getHeight();
			// always true: the header height is used as the row height
			if (firstVisiblePosition != 1 || firstVisiblePosition != 0) {
				firstheight = heightOffset;
			}
			h =  -top + firstVisiblePosition * firstheight;
		}
		return h;
	}
	/**
	 * Colours both tab rows for the "all" filter: red for the chosen tab and darkgrey for the
	 * rest. The four methods that follow do the same for filters 1 to 4.
	 */
	private void all_tabclick() {
		all_tab1.setTextColor(getResources().getColor(R.color.red));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		done_finish_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		all_tab2.setTextColor(getResources().getColor(R.color.red));
		no_pay_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		done_pay_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		repare_finish_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		done_finish_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
	}

	private void no_pay_tabclick() {
		all_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.red));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		done_finish_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		all_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		no_pay_tab2.setTextColor(getResources().getColor(R.color.red));
		done_pay_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		repare_finish_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		done_finish_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
	}

	private void done_pay_tabclick() {
		all_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.red));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		done_finish_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		all_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		no_pay_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		done_pay_tab2.setTextColor(getResources().getColor(R.color.red));
		repare_finish_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		done_finish_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
	}

	private void repare_finish_tabclick() {
		all_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.red));
		done_finish_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		all_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		no_pay_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		done_pay_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		repare_finish_tab2.setTextColor(getResources().getColor(R.color.red));
		done_finish_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
	}

	private void done_finish_tabclick() {
		all_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.darkgrey));
		done_finish_tab1.setTextColor(getResources().getColor(R.color.red));
		all_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		no_pay_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		done_pay_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		repare_finish_tab2.setTextColor(getResources().getColor(R.color.darkgrey));
		done_finish_tab2.setTextColor(getResources().getColor(R.color.red));
	}


	/**
	 * Waits 2 s on the main handler before reloading. isRefresh is set inside the runnable, just
	 * before refreshData, so completion is reported through setRefreshing.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}

	/**
	 * When the last page has already arrived, it only ends the loading indicator after 1 s with a
	 * "no more" message and sends no request. Otherwise getKehu_order may still return at once if
	 * a request is in flight; that request's callback then ends the indicator according to the
	 * current isRefresh.
	 */
	@SuppressWarnings("unused")
	@Override
	public void onLoadMore() {
		if (noMoreData) {
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					mSwipeLayout.setLoading(false,"没有更多");
				}
			}, 1000);
		} else {
			isRefresh = false;
			getKehu_order();
		}
		}

	/**
	 * Row adapter over order_list. Each row shows one order's product, amounts and order number,
	 * and a set of action buttons chosen from the active tab (title) and the order's status text.
	 */
	public class OrderAdapter extends BaseAdapter {
		@Override
		public int getCount() {

			return order_list.size();
		}

		@Override
		public Object getItem(int position) {
			return order_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		class ViewHolder {
			ImageView pic;
			TextView description, price, orderstatu, orderm_num, tocancle_TV, topay_TV,
					caigou_TV, ziyang_fahuo_TV, tixing_fahuo_TV, wancheng_TV,
					songli_TV, income, wuliu_TV;
			View bootom_RL, item_LL,order_time_LL,order_user_LL;
			ImageView giftImage;
			TextView order_time,order_user,goods_type_TV,wancheng_wuliu_TV;
		}
		/**
		 * Looks up every row view once, when a row layout is inflated. Recycled rows reuse the
		 * holder stored in the view's tag.
		 */
		private void fillHolder(ViewHolder h, View v) {
			h.pic = (ImageView)v.findViewById(R.id.pic);
			h.description = (TextView)v.findViewById(R.id.description);
			h.price = (TextView)v.findViewById(R.id.price);
			h.orderstatu = (TextView)v.findViewById(R.id.orderstatu);
			h.orderm_num = (TextView)v.findViewById(R.id.orderm_num);
			h.income = (TextView)v.findViewById(R.id.income);
			h.item_LL = v.findViewById(R.id.item_LL);
			h.tocancle_TV = (TextView)v.findViewById(R.id.tocancle_TV);
			h.topay_TV = (TextView)v.findViewById(R.id.topay_TV);
			h.caigou_TV = (TextView)v.findViewById(R.id.caigou_TV);
			h.ziyang_fahuo_TV = (TextView)v.findViewById(R.id.ziyang_fahuo_TV);
			h.wuliu_TV = (TextView)v.findViewById(R.id.wuliu_TV);
			h.tixing_fahuo_TV = (TextView)v.findViewById(R.id.tixing_fahuo_TV);
			h.wancheng_TV = (TextView)v.findViewById(R.id.wancheng_TV);
			h.songli_TV = (TextView)v.findViewById(R.id.songli_TV);
			h.order_time = (TextView)v.findViewById(R.id.order_time);
			h.order_user = (TextView)v.findViewById(R.id.order_user);
			h.goods_type_TV = (TextView)v.findViewById(R.id.goods_type_TV);
			h.wancheng_wuliu_TV = (TextView)v.findViewById(R.id.wancheng_wuliu_TV);
			h.order_user_LL = v.findViewById(R.id.order_user_LL);
			h.order_time_LL = v.findViewById(R.id.order_time_LL);
			h.bootom_RL = v.findViewById(R.id.bootom_RL);
			h.giftImage = (ImageView)v.findViewById(R.id.giftImage);
	 	}
		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_kehudetail_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			 ImageLoader.getInstance().displayImage(order_list.get(position).getProduct_thumb(), holder.pic);
			 holder.description.setText(order_list.get(position).getProduct_name());
			 holder.price.setText("￥" + order_list.get(position).getOrder_amount());
			 holder.income.setText("收益￥" + order_list.get(position).getProfit_price());
			 holder.orderm_num.setText("订单号" + order_list.get(position).getOrder_sn());
            // Type "1" is labelled as the merchant's own goods and anything else as consigned
            // goods. getType must not be null, or equals throws NullPointerException.
            if (order_list.get(position).getType().equals("1")) {
                holder.goods_type_TV.setText("自营商品");
            } else {
                holder.goods_type_TV.setText("代销商品");
            }
			// An empty consignee or order time is shown as blank, so a recycled row never keeps
			// the previous order's text.
			if (StringUtils.isEmpty(order_list.get(position).getConsignee())) {
				holder.order_user.setText("");
			} else {
				holder.order_user.setText(order_list.get(position).getConsignee());
			}
			if (StringUtils.isEmpty(order_list.get(position).getOrder_time())) {
				holder.order_time.setText("");
			} else {
				holder.order_time.setText(order_list.get(position).getOrder_time());
			}
			// Opens the order detail screen with the active tab, the order number, the status
			// text, the goods type, the whole order bean and its payment URL.
			holder.item_LL.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(KeHuDetailActivity.this,OrderGoodsDetailActivity.class);
					intent.putExtra("title",title);  //订单类型
					intent.putExtra("order_sn",order_list.get(position).getOrder_sn());  //传递订单号
					intent.putExtra("order_type",order_list.get(position).getOrder_type());  //传递商品子类型
					intent.putExtra("type",order_list.get(position).getType());  //传递商品类型
					intent.putExtra("order",(Serializable)order_list.get(position));
					intent.putExtra("url",order_list.get(position).getPay_url());
					startActivity(intent);
				}
			});
			// Copies the order number to the clipboard. Below HONEYCOMB only the older text
			// clipboard API exists; from HONEYCOMB on, a plain-text ClipData is used, with the
			// order number as both label and text.
			holder.orderm_num.setOnClickListener(new OnClickListener() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {
					String code = order_list.get(position).getOrder_sn();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager copy = (android.text.ClipboardManager) getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						copy.setText(code);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(code, code);
						clipboard.setPrimaryClip(clip);
					}
					AlertHelper.create1BTAlert(KeHuDetailActivity.this, "复制成功！");
				}
			});
			// Cancels the order on the server. On success it alerts and reloads page 1 of the
			// current tab through refreshData, which also sets isClear. On a data error it shows
			// the server's "msg" field.
			holder.tocancle_TV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				MyNet.Inst().Ordercancel(KeHuDetailActivity.this, merchant_id,
						token, order_list.get(position).getOrder_sn(), new ApiCallback() {
							@Override
							public void onDataSuccess(final JSONObject data) {
								dialog.dismiss();
								try {
									AlertHelper.create1BTAlert(
											KeHuDetailActivity.this, "取消成功");
									isClear = true;
									refreshData();
								} catch (Exception e) {
									dialog.dismiss();
									e.printStackTrace();
								}
							}
							@Override
							public void onDataError(JSONObject data) {
								dialog.dismiss();
								AlertHelper.create1BTAlert(KeHuDetailActivity.this, data.getString("msg"));
							}
							@Override
							public void onNetError(String data) {
								dialog.dismiss();
								AlertHelper.create1BTAlert(KeHuDetailActivity.this, data);
							}
						});

			}
			});
			// Payment does not call the server here; it opens the order confirmation screen with
			// the order number.
			holder.topay_TV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(KeHuDetailActivity.this,OrderConfirmActivity.class);
					intent.putExtra("order_sn",order_list.get(position).getOrder_sn());  //传递订单号
					startActivity(intent);
				}
			});
			// Marks the order as purchased on the server, then reloads the current tab as
			// cancellation does.
			holder.caigou_TV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog = null;
					dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
					MyNet.Inst().Purchase(KeHuDetailActivity.this, merchant_id,
							token, order_list.get(position).getOrder_sn(), new ApiCallback() {
						@Override
						public void onDataSuccess(final JSONObject data) {
							dialog.dismiss();
							try{
								AlertHelper.create1BTAlert(KeHuDetailActivity.this, "采购完成");
								isClear = true;
								refreshData();
							} catch (Exception e) {
								dialog.dismiss();
								e.printStackTrace();
							}
						}
						@Override
						public void onDataError(JSONObject data) {
							dialog.dismiss();
							AlertHelper.create1BTAlert(KeHuDetailActivity.this, data.getString("msg"));
						}
						@Override
						public void onNetError(String data) {
							dialog.dismiss();
							AlertHelper.create1BTAlert(KeHuDetailActivity.this, data);
						}
					});

				}
			});
			// Shipping the merchant's own goods opens the express-sending screen with the order
			// number.
			holder.ziyang_fahuo_TV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(KeHuDetailActivity.this,SendExpressActivity.class);
					intent.putExtra("order_sn",order_list.get(position).getOrder_sn());  //传递订单号
					startActivity(intent);
				}
			});
			// Only shows a confirmation alert; this handler sends no request.
			holder.tixing_fahuo_TV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					AlertHelper.create1BTAlert(KeHuDetailActivity.this, "提醒成功！");
				}
			});

			// Both logistics buttons open the same web view in express-detail mode with sharing
			// off, passing the logistics company id and the tracking number.
			holder.wuliu_TV.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
	                Intent intent = new Intent(KeHuDetailActivity.this, GoodsWebViewActivity.class);
	                intent.putExtra("ExpressDetail", true);
	                intent.putExtra("is_share", false);
					intent.putExtra("Logistics_company_id",order_list.get(position).getLogistics_company_id());
					intent.putExtra("Logistics_order",order_list.get(position).getLogistics_order());
	                startActivity(intent);
				}
			});
			holder.wancheng_wuliu_TV.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(KeHuDetailActivity.this, GoodsWebViewActivity.class);
	                intent.putExtra("ExpressDetail", true);
	                intent.putExtra("is_share", false);
					intent.putExtra("Logistics_company_id",order_list.get(position).getLogistics_company_id());
					intent.putExtra("Logistics_order",order_list.get(position).getLogistics_order());
	                startActivity(intent);
				}
			});
			// Confirms completion on the server and then reloads the current tab. Only this
			// success path has no dismiss call in its catch block.
			holder.wancheng_TV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog = null;
					dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
					MyNet.Inst().Complete(KeHuDetailActivity.this, merchant_id,
							token, order_list.get(position).getOrder_sn(), new ApiCallback() {
						@Override
						public void onDataSuccess(final JSONObject data) {
							dialog.dismiss();
							try{
								AlertHelper.create1BTAlert(KeHuDetailActivity.this, "交易完成");
								isClear = true;
								refreshData();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						@Override
						public void onDataError(JSONObject data) {
							dialog.dismiss();
							AlertHelper.create1BTAlert(KeHuDetailActivity.this, data.getString("msg"));
						}
						@Override
						public void onNetError(String data) {
							dialog.dismiss();
							AlertHelper.create1BTAlert(KeHuDetailActivity.this, data);
						}
					});
				}
			});
			// Shares a gift link. The share info's title and content are used when non-empty,
			// otherwise fixed defaults. The pay URL is the shared link; without it an alert
			// reports the link as missing and nothing is shared. The image passed to the share is
			// a fixed one.
			holder.songli_TV.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						String title;
						String content;
						String photoUrl;
						if (StringUtils.isNotEmpty(order_list.get(position).getGif_share_info().getTitle())) {
							title = order_list.get(position).getGif_share_info().getTitle();
						} else {
							title = "送礼";
						}
						if (StringUtils.isNotEmpty(order_list.get(position).getGif_share_info().getContent())) {
							content = order_list.get(position).getGif_share_info().getContent();
						}else {
							content = "收礼物啦！我是你的送礼天使，打开看看都是什么礼物吧？ ";
						}
						if (StringUtils.isNotEmpty(order_list.get(position).getGif_share_info().getLogo())) {
							photoUrl = order_list.get(position).getGif_share_info().getLogo();
						}
						if (StringUtils.isNotEmpty(order_list.get(position).getPay_url())) {
							Share share = new Share();
							share.showShare(KeHuDetailActivity.this,title,content, order_list.get(position).getPay_url(),MyNet.local("http://assets.example/scm/resouce/images/weishang/songli.png"));
						}else {
							AlertHelper.create1BTAlert(KeHuDetailActivity.this, "分享链接丢失");
						}
				}
			});

			// Every branch sets the visibility of each action view itself because rows are
			// recycled; a branch that skipped a view would show the previous order's buttons. On
			// the "all" tab (0) the status text decides: awaiting payment shows cancel and pay,
			// awaiting purchase shows purchase, shipped shows logistics and complete, successful,
			// signed or paid shows completed logistics, awaiting sending shows gift sharing and
			// the gift badge. Closed, return and unknown statuses hide the bottom bar.
			if (title == 0) {
				if (order_list.get(position).getOrder_type().equals("待付款")) {
					holder.orderstatu.setText("待付款");
					holder.tocancle_TV.setVisibility(View.VISIBLE);
					holder.topay_TV.setVisibility(View.VISIBLE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				} 
				else if (order_list.get(position).getOrder_type().equals("待发货")) {
					holder.orderstatu.setText("待发货");
					// For orders awaiting shipment, type "1" shows the ship button and any other
					// type shows the remind-to-ship button.
					if (order_list.get(position).getType().equals("1")) {
						holder.ziyang_fahuo_TV.setVisibility(View.VISIBLE);
						holder.tixing_fahuo_TV.setVisibility(View.GONE);
					} else {
						holder.ziyang_fahuo_TV.setVisibility(View.GONE);
						holder.tixing_fahuo_TV.setVisibility(View.VISIBLE);
					}
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				}
				else if (order_list.get(position).getOrder_type().equals("待采购")) {
					holder.orderstatu.setText("待采购");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.VISIBLE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("已发货")) {
					holder.orderstatu.setText("已发货");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.VISIBLE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.VISIBLE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				}  else if (order_list.get(position).getOrder_type().equals("交易成功")) {
					holder.orderstatu.setText(order_list.get(position).getOrder_type());
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.VISIBLE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("待送出")) {
					holder.orderstatu.setText("待送出");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.VISIBLE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.VISIBLE);
				}  else if (order_list.get(position).getOrder_type().equals("交易关闭")) {
					holder.orderstatu.setText("交易关闭");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("退货处理")) {
					holder.orderstatu.setText("退货处理");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("已签收")) {
					holder.orderstatu.setText("已签收");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.VISIBLE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				}
				else if (order_list.get(position).getOrder_type().equals("已支付")) {
					holder.orderstatu.setText("已支付");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.VISIBLE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				}else {
					holder.orderstatu.setText(order_list.get(position).getOrder_type());
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
				}
			} else if (title == 1) {
				holder.orderstatu.setText(order_list.get(position).getOrder_type());
				holder.tocancle_TV.setVisibility(View.VISIBLE);
				holder.topay_TV.setVisibility(View.VISIBLE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.GONE);
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.GONE);
				holder.bootom_RL.setVisibility(View.VISIBLE);
				holder.giftImage.setVisibility(View.GONE);
			}
			else if (title == 2) {
				if (order_list.get(position).getOrder_type().equals("待采购")) {
					holder.orderstatu.setText("待采购");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.VISIBLE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
				}
				else if (order_list.get(position).getOrder_type().equals("已支付")) {
					holder.orderstatu.setText("已支付");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
				} else {
					holder.orderstatu.setText(order_list.get(position).getOrder_type());
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
					if (order_list.get(position).getType().equals("1")) {
						if (order_list.get(position).getOrder_type()
								.equals("退货处理")) {
							holder.ziyang_fahuo_TV.setVisibility(View.GONE);
							holder.tixing_fahuo_TV.setVisibility(View.GONE);
							holder.tocancle_TV.setVisibility(View.GONE);
							holder.topay_TV.setVisibility(View.GONE);
							holder.caigou_TV.setVisibility(View.GONE);
							holder.wuliu_TV.setVisibility(View.GONE);
							holder.wancheng_wuliu_TV.setVisibility(View.GONE);
							holder.wancheng_TV.setVisibility(View.GONE);
							holder.songli_TV.setVisibility(View.GONE);
							holder.bootom_RL.setVisibility(View.VISIBLE);
							holder.giftImage.setVisibility(View.GONE);
						}
						else if (order_list.get(position).getOrder_type()
								.equals("待送出")) {
							holder.ziyang_fahuo_TV.setVisibility(View.GONE);
							holder.tixing_fahuo_TV.setVisibility(View.GONE);
							holder.tocancle_TV.setVisibility(View.GONE);
							holder.topay_TV.setVisibility(View.GONE);
							holder.caigou_TV.setVisibility(View.GONE);
							holder.wuliu_TV.setVisibility(View.GONE);
							holder.wancheng_wuliu_TV.setVisibility(View.GONE);
							holder.wancheng_TV.setVisibility(View.GONE);
							holder.songli_TV.setVisibility(View.VISIBLE);
							holder.bootom_RL.setVisibility(View.VISIBLE);
							holder.giftImage.setVisibility(View.VISIBLE);
						} 
						else if (order_list.get(position).getOrder_type()
								.equals("待发货")) {
							holder.ziyang_fahuo_TV.setVisibility(View.VISIBLE);
							holder.tixing_fahuo_TV.setVisibility(View.GONE);
							holder.tocancle_TV.setVisibility(View.GONE);
							holder.topay_TV.setVisibility(View.GONE);
							holder.caigou_TV.setVisibility(View.GONE);
							holder.wuliu_TV.setVisibility(View.GONE);
							holder.wancheng_wuliu_TV.setVisibility(View.GONE);
							holder.wancheng_TV.setVisibility(View.GONE);
							holder.songli_TV.setVisibility(View.GONE);
							holder.bootom_RL.setVisibility(View.VISIBLE);
							holder.giftImage.setVisibility(View.GONE);
						}
					} else if (order_list.get(position).getOrder_type().equals("待发货")) {
						holder.tixing_fahuo_TV.setVisibility(View.VISIBLE);
						holder.bootom_RL.setVisibility(View.VISIBLE);
					}
				}
			} else if (title == 3) {
				holder.orderstatu.setText(order_list.get(position).getOrder_type());
				if (order_list.get(position).getOrder_type().equals("已签收")) {
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.VISIBLE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type()
						.equals("待送出")) {
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.VISIBLE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.VISIBLE);
				} else if (order_list.get(position).getOrder_type()
						.equals("退货处理")) {
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
				} else {
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.VISIBLE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.VISIBLE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				}
			} else if (title == 4) {
				holder.orderstatu.setText(order_list.get(position).getOrder_type());
				holder.tocancle_TV.setVisibility(View.GONE);
				holder.topay_TV.setVisibility(View.GONE);
				holder.caigou_TV.setVisibility(View.GONE);
				holder.ziyang_fahuo_TV.setVisibility(View.GONE);
				holder.wuliu_TV.setVisibility(View.GONE);
				holder.wancheng_wuliu_TV.setVisibility(View.VISIBLE);
				holder.tixing_fahuo_TV.setVisibility(View.GONE);
				holder.wancheng_TV.setVisibility(View.GONE);
				holder.songli_TV.setVisibility(View.GONE);
				holder.bootom_RL.setVisibility(View.VISIBLE);
				holder.giftImage.setVisibility(View.GONE);
			}
			else if (title == 6) {
				if (order_list.get(position).getOrder_type().equals("待付款")) {
					holder.orderstatu.setText("待付款");
					holder.tocancle_TV.setVisibility(View.VISIBLE);
					holder.topay_TV.setVisibility(View.VISIBLE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("待发货")) {
					holder.orderstatu.setText("待发货");
					if (order_list.get(position).getType().equals("1")) {
						holder.ziyang_fahuo_TV.setVisibility(View.VISIBLE);
						holder.tixing_fahuo_TV.setVisibility(View.GONE);
					} else {
						holder.ziyang_fahuo_TV.setVisibility(View.GONE);
						holder.tixing_fahuo_TV.setVisibility(View.VISIBLE);
					}
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("待采购")) {
					holder.orderstatu.setText("待采购");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.VISIBLE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("已发货")) {
					holder.orderstatu.setText("已发货");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.VISIBLE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.VISIBLE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("交易成功")) {
					holder.orderstatu.setText(order_list.get(position).getOrder_type());
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.VISIBLE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("待送出")) {
					holder.orderstatu.setText("待送出");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.VISIBLE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.VISIBLE);
				}  else if (order_list.get(position).getOrder_type().equals("交易关闭")) {
					holder.orderstatu.setText("交易关闭");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("退货处理")) {
					holder.orderstatu.setText("退货处理");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("已签收")) {
					holder.orderstatu.setText("已签收");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.VISIBLE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				} else if (order_list.get(position).getOrder_type().equals("已支付")) {
					holder.orderstatu.setText("已支付");
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.VISIBLE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.VISIBLE);
					holder.giftImage.setVisibility(View.GONE);
				} else {
					holder.orderstatu.setText(order_list.get(position).getOrder_type());
					holder.tocancle_TV.setVisibility(View.GONE);
					holder.topay_TV.setVisibility(View.GONE);
					holder.caigou_TV.setVisibility(View.GONE);
					holder.ziyang_fahuo_TV.setVisibility(View.GONE);
					holder.wuliu_TV.setVisibility(View.GONE);
					holder.wancheng_wuliu_TV.setVisibility(View.GONE);
					holder.tixing_fahuo_TV.setVisibility(View.GONE);
					holder.wancheng_TV.setVisibility(View.GONE);
					holder.songli_TV.setVisibility(View.GONE);
					holder.bootom_RL.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		/**
		 * An empty method of the adapter. It is not the Activity's setResult, which this inner
		 * class does not inherit.
		 */
		protected void setResult(int resultOk, Intent intent) {
		}
	}
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Without an adapter there is nothing to measure and the height is left as it is.
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// Creates each row fresh (no convertView) and measures it. measure(0, 0) passes
		// UNSPECIFIED for both dimensions, so each row reports its natural size rather than a size
		// fitted to the list's width.
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Total rows plus one divider between each pair. For example, three rows of 150 px with a
		// 2 px divider give 450 + 4 = 454. With no rows the result is minus one divider height.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}
	/***
	 * 收货地址列表Adapter
	 * 
	 */
	public class AddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Backed directly by customerBean's list, so changes made to that list appear only
			// after notifyDataSetChanged.
			return customerBean.getList().size();
		}

		@Override
		public Object getItem(int arg0) {
			return customerBean.getList().get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		class ViewHolder {
			TextView name, phone, address;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Standard holder reuse: the three text views are looked up once per inflated row.
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sheetselectaddress,null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.shouhuoren);
				holder.phone = (TextView) convertView.findViewById(R.id.shr_number);
				holder.address = (TextView) convertView.findViewById(R.id.adress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(customerBean.getList().get(position).getConsignee());
			holder.phone.setText(customerBean.getList().get(position).getMobile());
			// The displayed address is province, city and detail joined with no separator; the
			// district is not included.
			holder.address.setText(customerBean.getList().get(position).getProvince()
							+ customerBean.getList().get(position).getCity()
							+ customerBean.getList().get(position).getDetail_address());
			// Adds the underline flag with a bitwise OR, so binding the same recycled row again
			// leaves the flags unchanged.
			holder.address.getPaint().setFlags(holder.address.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
			// Tapping the address copies the same province, city and detail text to the clipboard,
			// using the API that matches the platform version, and confirms with an alert.
			holder.address.setOnClickListener(new OnClickListener() {

				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View arg0) {

					String address = customerBean.getList().get(position).getProvince()
							              + customerBean.getList().get(position).getCity()
							              + customerBean.getList().get(position).getDetail_address();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						android.text.ClipboardManager copy = (android.text.ClipboardManager) getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						copy.setText(address);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(address, address);
						clipboard.setPrimaryClip(clip);
					}
					AlertHelper.create1BTAlert(KeHuDetailActivity.this, "复制成功！");
				}
			});
			return convertView;
		}
	}
	/**
	 * 编辑地址
	 * @param position 
	 */
	private void EditAddress(OrderDetailBean orderDatil, int position) {
		// Copies only the non-empty fields into a new bean, so empty ones keep the new bean's
		// defaults. is_default is always "0".
		ReceiveAddressBean receiveAddressBean = new ReceiveAddressBean();
		if (StringUtils.isNotEmpty(orderDatil.getId())) {
			receiveAddressBean.setId(orderDatil.getId());
		} 
		if (StringUtils.isNotEmpty(orderDatil.getConsignee())) {
			receiveAddressBean.setConsignee(orderDatil.getConsignee());
		} 
		if (StringUtils.isNotEmpty(orderDatil.getMobile())) {
			receiveAddressBean.setMobile(orderDatil.getMobile());
		} 
		if (StringUtils.isNotEmpty(orderDatil.getCity())) {
			receiveAddressBean.setCity(orderDatil.getCity());
		} 
		if (StringUtils.isNotEmpty(orderDatil.getProvince())) {
			receiveAddressBean.setProvince(orderDatil.getProvince());
		} 
		if (StringUtils.isNotEmpty(orderDatil.getDistrict())) {
			receiveAddressBean.setDistrict(orderDatil.getDistrict());
		} 
		if (StringUtils.isNotEmpty(orderDatil.getDistrict_code())) {
			receiveAddressBean.setDistrict_code(orderDatil.getDistrict_code());
		} 
		if (StringUtils.isNotEmpty(orderDatil.getDetail_address())) {
			receiveAddressBean.setDetail_address(orderDatil.getDetail_address());
		}
		receiveAddressBean.setIs_default("0");
		//编辑地址
		Intent intent = new Intent(this,AddressModifyActivity.class);
		// repair_position travels to the edit screen and is expected back in the result, where
		// onActivityResult uses it to find the row to update. Request code 205 is the one
		// onActivityResult handles.
		Bundle bundle = new Bundle();
		bundle.putInt("tag", ADDRESS_CHANGE);
		bundle.putInt("repair_position", position);
		bundle.putSerializable("AddressDetail", receiveAddressBean);
		bundle.putBoolean("is_repair", true);
		intent.putExtras(bundle);
		startActivityForResult(intent,205);
	}

	/**
	 * 删除地址列表中的地址
	 * @param orderDatil1
	 */
	protected void DeleteAddress(OrderDetailBean orderDatil1) {
		// The server call is made only for an address with a non-empty id. Only a success sends
		// the broadcast. Errors are shown and put back the row that the caller has already
		// removed locally.
		if (orderDatil1 != null) {
			// For an empty id no request is made and nothing is restored, so the row stays removed
			// on this screen only.
			if (StringUtils.isNotEmpty(orderDatil1.getId())) {
				// Read before the caller removes the bean from the list. At this moment the bean
				// is still present, so this is its current row.
				final int index = customerBean.getList().indexOf(orderDatil1);
				MyNet.Inst().deleteAddress(KeHuDetailActivity.this,
						token,
						merchant_id,
						orderDatil1.getId(),
						new ApiCallback() {
							@Override
							public void onNetError(String data) {
								AlertHelper.create1BTAlert(KeHuDetailActivity.this, data);
								restoreAddress(orderDatil1, index);
							}
							@Override
							public void onDataSuccess(JSONObject data) {
								KeHuDetailActivity.this.sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_CLASS_REPAIT_ADDRESS));
							}
							@Override
							public void onDataError(JSONObject data) {
								AlertHelper.create1BTAlert(KeHuDetailActivity.this, data.getString("msg"));
								restoreAddress(orderDatil1, index);
							}
						});
			}
		}
	}

	/**
	 * Puts a bean back after a failed delete, with the index clamped to the list's current range.
	 * For example, index 3 with a list now of size 2 inserts at 2, and index -1 inserts at 0. The
	 * list height is then recomputed because the row count changed.
	 */
	private void restoreAddress(OrderDetailBean bean, int index) {
		customerBean.getList().add(Math.min(Math.max(index, 0), customerBean.getList().size()), bean);
		setListViewHeightBasedOnChildren(addresslistview);
		addressAdapter.notifyDataSetChanged();
	}
	/**
	 * 地址选择返回
	 */
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Results without data are ignored, and so are request codes other than 205.
		if (arg2 != null) {
			switch (arg0) {
			case 205:
				Bundle extras = arg2.getExtras();
				if (extras != null) {
					boolean is_repair = extras.getBoolean("is_repair", false);
					// -1 is the default when the result carries no position, and it sends the code
					// down the no-change branch.
					int repair_position = extras.getInt("repair_position", -1);
					ReceiveAddressBean mReceiveAddressDetail = (ReceiveAddressBean) extras.getSerializable("AddressDetail");
					// Copies each non-empty returned field onto the existing bean at that row, so
					// empty fields keep their old values. The row count does not change, so only a
					// redraw is needed, with no height change. A non-empty returned id replaces
					// the row's id.
					if (is_repair && repair_position != -1) {
						if (StringUtils.isNotEmpty(mReceiveAddressDetail.getId())) {
							customerBean.getList().get(repair_position).setId(mReceiveAddressDetail.getId());
						} 
						if (StringUtils.isNotEmpty(mReceiveAddressDetail.getConsignee())) {
							customerBean.getList().get(repair_position).setConsignee(mReceiveAddressDetail.getConsignee());
						} 
						if (StringUtils.isNotEmpty(mReceiveAddressDetail.getMobile())) {
							customerBean.getList().get(repair_position).setMobile(mReceiveAddressDetail.getMobile());
						} 
						if (StringUtils.isNotEmpty(mReceiveAddressDetail.getCity())) {
							customerBean.getList().get(repair_position).setCity(mReceiveAddressDetail.getCity());
						} 
						if (StringUtils.isNotEmpty(mReceiveAddressDetail.getProvince())) {
							customerBean.getList().get(repair_position).setProvince(mReceiveAddressDetail.getProvince());
						} 
						if (StringUtils.isNotEmpty(mReceiveAddressDetail.getDistrict())) {
							customerBean.getList().get(repair_position).setDistrict(mReceiveAddressDetail.getDistrict());
						} 
						if (StringUtils.isNotEmpty(mReceiveAddressDetail.getDistrict_code())) {
							customerBean.getList().get(repair_position).setDistrict_code(mReceiveAddressDetail.getDistrict_code());
						} 
						if (StringUtils.isNotEmpty(mReceiveAddressDetail.getCity())) {
							customerBean.getList().get(repair_position).setCity(mReceiveAddressDetail.getCity());
						} 
						if (StringUtils.isNotEmpty(mReceiveAddressDetail.getDetail_address())) {
							customerBean.getList().get(repair_position).setDetail_address(mReceiveAddressDetail.getDetail_address());
						} 
						addressAdapter.notifyDataSetChanged();
						address_change = true;
					} else {
						// A result without repair data marks the addresses as unchanged.
						address_change = false;
					}
				}
				break;
			}
		}
	}
	/**
	 * super.onBackPressed() finishes the activity by default. The broadcast for changed addresses
	 * is still sent after it, and finish is called again in both branches.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (address_change) {
			KeHuDetailActivity.this.sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_CLASS_REPAIT_ADDRESS));
			finish();
		} else {
			finish();
		}
	}
}
