/*
 * Shows one of three contact lists, picked by the "title" argument: 0 gives a list of addresses, 1
 * gives a grouped list whose rows expand into member lists, and any other value gives a supplier
 * list. Each mode inflates its own layout, adds the shared search header, hands the swipe layout's
 * refresh and load-more gestures to this class, and loads its first data through MyNet with its
 * own ApiCallback. All modes share one set of paging fields (pageIndex, pageNumber, isLoading,
 * noMoreData, isClear, isRefresh, totalResult). Successful responses append rows to the mode's
 * list and notify its adapter. Broadcasts, pull-to-refresh and a detail screen's result restart
 * paging through refreshData.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.adapter.PItemListAdpater;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.bean.GroupBean;
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.im.contacts.KeHuDetailActivity;
import com.welvonor.eopen.ui.im.contacts.ContactKeHuSearchActivity;
import com.welvonor.eopen.ui.im.contacts.ContactKehuUpdateAddressActivity;
import com.welvonor.eopen.ui.im.contacts.ContactPartnerSearchActivity;
import com.welvonor.eopen.ui.im.contacts.ContactSupplyDetailActivity;
import com.welvonor.eopen.ui.im.contacts.ContactSupplySerachActivity;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class AddressFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	private PopupWindow popupWindow;
	private MyApp myApp;
	View sale_LL;
	View team_LL;
	String token;
	private LayoutInflater inflater;
	private String merchant_id;
	/**
	 * Next page to request, starting at 1. Each successful list response increments it, and
	 * refreshData and refreshp set it back to 1. GroupAdapter declares its own field with this
	 * name for member paging.
	 */
	int pageIndex = 1;
	/**
	 * Page size used in requests and in the end-of-data checks. refreshData and refreshp reset it
	 * to 20.
	 */
	int pageNumber = 20;
	private View view;
	private RelativeLayout layout_classify, right_RL, left_RL;
	private Button order_classify_BT;
	private String load_str;
	private PopupWindow supplier_popup;
	private ListView mListView, sListView, contactList;
	private ContactSupplierBean kehuBean;
	private View non_supplier_rl, non_partner_rl, search_LL, search_left_LL;
	private View search_view;
	Dialog dlg;
	private TextView top_tittle;
	private SwipeRefreshLayout swipe_ly;
	String agent_member_id;
	private ContactAdapter cadapter;
	private Boolean enabled = true;
	private Handler mHandler = new Handler();
	/**
	 * Set while a supplier or group request is in flight. Every callback path that stops the swipe
	 * indicator clears it.
	 */
	boolean isLoading = false;
	/**
	 * Once true, onLoadMore sends no request and only ends the load indicator. refreshData clears
	 * it.
	 */
	boolean noMoreData = false;
	/**
	 * title fixes the mode for the current view. totalResult holds the last "total" the server
	 * reported, and the end-of-data checks compare the list size against it.
	 */
	private int title = 0, total, totalResult;
	/**
	 * Decides which swipe indicator a callback stops: true ends the pull-to-refresh one and false
	 * ends the load-more one.
	 */
	private boolean isRefresh = false;
	private String tempName;
	private Boolean ispopu = false;
	private Boolean isQuick = false;
	private String search_name = "";
	/**
	 * When true, the next successful response empties the mode's list before appending. The old
	 * rows therefore stay on screen until the new first page arrives. Callbacks set it back to
	 * false after appending.
	 */
	private Boolean isClear = false;
	private SupplyAdapter supplyAdapter;
	SweetAlertDialog netAlert;
	boolean isSearch = false;
	private GroupAdapter groupAdapter;
	/**
	 * Rows for mode 0 (ContactAdapter). In the same way, list feeds SupplyAdapter.
	 */
	private List<ContactSupplierBean> clist = new ArrayList<ContactSupplierBean>();
	private List<ContactSupplierBean> plist = new ArrayList<ContactSupplierBean>();
	private List<ContactSupplierBean> list = new ArrayList<ContactSupplierBean>();
	private boolean is_market = false;
	/**
	 * Groups for mode 1. fGroupPersonList holds the member rows fetched for whichever group was
	 * expanded most recently.
	 */
	private List<GroupBean> grouplist = new ArrayList<GroupBean>();
	private List<GroupMemberBean> fGroupPersonList = new ArrayList<GroupMemberBean>();
	/**
	 * Picks the last argument of myPartnerGroup: true sends "2" and false sends "1". The two
	 * sort-popup entries set it.
	 */
	private Boolean isSale = true;
	View sort_LL, sort_image;
	String check_code;
	Context context;
	private SharedPreferences sp;
	private Button button;
	PItemListAdpater pItemListAdpater;
	/**
	 * Progress dialog. Every callback dismisses it only when it is showing, so a dialog that is
	 * not shown is left alone.
	 */
	private Dialog windowsBar;
	/**
	 * Listens for the fragment's whole lifetime, from onCreate to onDestroy, and restarts paging
	 * for the current mode.
	 */
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent shares its action with mReceiver's filter, so the "type" extra tells the
			// two apart. Intents without that extra fall back to TYPE_NONE and are ignored.
			int type = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			if (type == BroadcastDefine.TYPE_CONTACT_PARTER) {
				System.out.println("---666--");
				refreshData();
			}
		}
	};
	/**
	 * Registered only in mode 0. It restarts paging when an address-change broadcast arrives.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int type = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			if (type == BroadcastDefine.TYPE_CLASS_REPAIT_ADDRESS) {
				refreshData();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Row views of ContactAdapter and SupplyAdapter are inflated with this inflater.
		this.inflater = LayoutInflater.from(getActivity());
		myApp = ((MyApp) this.getActivity().getApplicationContext());
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		// The search header is inflated once per fragment instance and becomes the list header in
		// whichever mode onCreateView builds. Its click handler is attached in onCreateView.
		search_view = getActivity().getLayoutInflater().inflate(
				R.layout.search_view, null);
		search_LL = search_view.findViewById(R.id.search_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);
		// The left search part stays hidden in every mode. sort_LL is made visible only by pInit.
		search_left_LL.setVisibility(View.GONE);
		sort_LL = search_view.findViewById(R.id.sort_LL);
		sort_image = search_view.findViewById(R.id.sort_image);
		context = getActivity();
		// Registers on the application context, which is why onDestroy must unregister from the
		// same context.
		initReceiver();
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welvonor.eopen.broadcast");
		getActivity().getApplicationContext().registerReceiver(bReceiver,
				filter);
	}

	@Override
	public void onDestroy() {
		// Pairs with initReceiver. Unregistering a receiver that is not registered throws
		// IllegalArgumentException.
		getActivity().getApplicationContext().unregisterReceiver(bReceiver);
		super.onDestroy();
	}

	/** mReceiver is registered with each view (onCreateView), so it is released with it. */
	@Override
	public void onDestroyView() {
		// Only mode 0 registers mReceiver. The same title check keeps the other modes from
		// unregistering a receiver they never registered.
		if (title == 0) {
			getActivity().getApplicationContext().unregisterReceiver(mReceiver);
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must carry an Integer under "title". A missing value fails the unboxing
		// cast.
		title = (Integer) getArguments().get("title");
		if (title == 0) {
			view = inflater.inflate(R.layout.activity_custemer_list, null);
			customInit();
			// Only the address mode listens for the address-change broadcast.
			initAddress_Receiver();
		} else if (title == 1) {
			view = inflater.inflate(R.layout.activity_contacts_list, null);
			layout_classify = (RelativeLayout) view
					.findViewById(R.id.layout_classify);
			pInit();
		} else {
			view = inflater.inflate(R.layout.activity_supplylist, null);
			sInit();
		}
		// The listener reads title when it is clicked and opens the search activity that matches
		// the current mode.
		search_view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (title == 0) {
					Intent intent = new Intent(getActivity(),
							ContactKeHuSearchActivity.class);
					startActivity(intent);
				} else if (title == 1) {
					Intent intent = new Intent(getActivity(),
							ContactPartnerSearchActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							ContactSupplySerachActivity.class);
					startActivity(intent);
				}
			}
		});

		return view;
	}

	private void initAddress_Receiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.welvonor.eopen.broadcast");
		getActivity().getApplicationContext().registerReceiver(mReceiver,
				filter);

	}

	/**
	 * Handles supplier-list pages requested by sLoadingMore.
	 */
	ApiCallback scallback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(getActivity(), data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {
				// The list is cleared here, in the response, and not when the request is sent.
				if (isClear) {
					list.clear();
				}
				JSONObject jsonObject = data.getJSONObject("data");
				// "total" arrives as a string. A value that is not a number falls into the catch
				// below, and the list stays as it is.
				totalResult = Integer.parseInt(jsonObject.getString("total"));
				// A total of 0 swaps the list out for the empty-state view.
				if (totalResult == 0) {
					swipe_ly.setVisibility(View.GONE);
					non_supplier_rl.setVisibility(View.VISIBLE);
				} else {
					non_supplier_rl.setVisibility(View.GONE);
					swipe_ly.setVisibility(View.VISIBLE);
					list.addAll(JSON.parseArray(data.getJSONObject("data")
							.getString("list"), ContactSupplierBean.class));
					supplyAdapter.notifyDataSetChanged();
					isClear = false;
					// End-of-data rule. With pageNumber 20 and a total of 15, the first page sets
					// noMoreData. With a total of 45, the list holds 40 rows after page 2, which
					// is not yet 45. Page 3 brings it to 45, which equals the total, so noMoreData
					// is set.
					if (list.size() == 0
							|| (pageIndex == 1 && totalResult < pageNumber)
							|| (pageIndex == 1 && totalResult == pageNumber)
							|| list.size() == totalResult) {
						noMoreData = true;
					}
					if (isRefresh) {
						swipe_ly.setRefreshing(false, "刷新成功");
					} else {
						swipe_ly.setLoading(false, "加载成功");
					}
					pageIndex++;
					isLoading = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
		}
	};

	/**
	 * Builds the supplier mode: finds its views, connects the swipe listeners and the adapter,
	 * then requests the first page.
	 */
	public void sInit() {
		non_supplier_rl = view.findViewById(R.id.non_supplier_rl);
		sListView = (ListView) view.findViewById(R.id.id_listview);
		// On older Android versions, addHeaderView must come before setAdapter, so the order of
		// these two calls matters.
		sListView.addHeaderView(search_view);
		non_partner_rl = view.findViewById(R.id.non_partner_rl);
		swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		supplyAdapter = new SupplyAdapter();
		sListView.setAdapter(supplyAdapter);
		sListView.setFocusable(false);
		sLoadingMore();
	}

	/**
	 * isLoading is set before the request and cleared in scallback's success path and its error
	 * paths. Repeated load-more gestures therefore don't fire overlapping page requests.
	 */
	private void sLoadingMore() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().Mysuppliers(getActivity(), token, merchant_id, 0, 0,
					pageIndex, pageNumber, scallback);
		}
	}

	/**
	 * partnerProcess 合作商页面初始化
	 */
	public void pInit() {
		// Mode 1 shares the list view id with the other layouts but fills it through GroupAdapter.
		contactList = (ListView) view.findViewById(R.id.id_listview);
		sort_LL.setVisibility(View.VISIBLE);
		non_partner_rl = view.findViewById(R.id.non_partner_rl);
		swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
		groupAdapter = new GroupAdapter(context);
		contactList.addHeaderView(search_view);
		contactList.setAdapter(groupAdapter);
		contactList.setFocusable(false);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		non_partner_rl.setVisibility(View.GONE);
		// With title 1 this runs groupLoadingMore for the initial group list.
		refreshData();
		// Each tap of the sort area either closes the open popup or builds and shows a new one.
		sort_LL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				enabled = !enabled;
				if (supplier_popup != null && supplier_popup.isShowing()) {
					supplier_popup.dismiss();
					sort_image.setEnabled(true);
				} else {
					// sort_image stays disabled while the popup is open, and the dismiss listener
					// turns it back on.
					sort_image.setEnabled(false);
					View popupWindow_view = getActivity().getLayoutInflater()
							.inflate(R.layout.p_view_popview_item, null);
					supplier_popup = new PopupWindow(popupWindow_view,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					supplier_popup.setFocusable(true);
					// A focusable PopupWindow with a background drawable closes on an outside
					// touch or on back, and closing it runs the OnDismissListener below.
					supplier_popup.setBackgroundDrawable(new BitmapDrawable());
					supplier_popup.showAsDropDown(sort_LL, 0, 0);
					supplier_popup.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							enabled = true;
							sort_image.setEnabled(true);
						}
					});
					View RL_team = popupWindow_view.findViewById(R.id.RL_team);
					View RL_sale = popupWindow_view.findViewById(R.id.RL_sale);
					// Both popup entries set isSale, reload the groups through refreshp and close
					// the popup. This entry sets isSale to true, and RL_team sets it to false.
					RL_sale.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							isSale = true;
							refreshp();
							popudismiss();
						}
					});
					RL_team.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							isSale = false;
							refreshp();
							popudismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * Closes the sort popup only if it is showing and turns sort_image back on.
	 */
	private void popudismiss() {
		if (supplier_popup != null && supplier_popup.isShowing()) {
			sort_image.setEnabled(true);
			supplier_popup.dismiss();
		}
	}

	/**
	 * Handles group-list responses for mode 1, from groupLoadingMore and from refreshp.
	 */
	ApiCallback groupCallbank = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(getActivity(), data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// Unlike the other callbacks, this one clears the list before its try block, so the
			// list is emptied even if parsing fails.
			if (isClear) {
				System.out.println("排序分组前已清理");
				grouplist.clear();
			}
			try {
				// The "data" string is parsed to read "total". The groups themselves come from the
				// nested "data" key inside the same object.
				JSONObject jsonObject1 = JSON.parseObject(data
						.getString("data"));
				totalResult = Integer.parseInt(jsonObject1.getString("total"));
				grouplist.addAll(JSON.parseArray(data.getJSONObject("data")
						.getString("data"), GroupBean.class));
				groupAdapter.notifyDataSetChanged();
				isClear = false;
			} catch (Exception e) {
			}
			// The end-of-data check and the flag resets sit outside the try block. A parse failure
			// therefore still clears isLoading and stops the swipe indicator.
			if (grouplist.size() == 0
					|| (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| grouplist.size() == totalResult) {
				noMoreData = true;
			}
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}

			pageIndex++;
			isLoading = false;
		}

		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
		}
	};

	/**
	 * The request carries no pageIndex. It sends the fixed strings "1" and "1000", and only the
	 * last argument changes with isSale.
	 */
	private void groupLoadingMore() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			System.out.println("7777");
			if (isSale) {
				MyNet.Inst().myPartnerGroup(getActivity(), token, merchant_id,
						"1", "1000", "2", groupCallbank);
			} else {
				MyNet.Inst().myPartnerGroup(getActivity(), token, merchant_id,
						"1", "1000", "1", groupCallbank);
			}
		}
	}

	/**
	 * customProcess 客户页面初始化
	 * 
	 */
	public void customInit() {
		// Builds mode 0: finds its views, connects the swipe listeners and ContactAdapter, then
		// requests the first page.
		layout_classify = (RelativeLayout) view
				.findViewById(R.id.layout_classify);
		order_classify_BT = (Button) view.findViewById(R.id.order_classify_BT);
		non_partner_rl = view.findViewById(R.id.non_partner_rl);
		swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
		mListView = (ListView) view.findViewById(R.id.id_listview);
		mListView.addHeaderView(search_view);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		cadapter = new ContactAdapter();
		mListView.setAdapter(cadapter);
		mListView.setFocusable(false);
		customLoadingMore();
	}

	/**
	 * Handles address-list pages for mode 0.
	 */
	ApiCallback callback = new ApiCallback() {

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

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isClear) {
				// The list is emptied only for a refresh (isClear), so a load-more response
				// appends to the rows already shown.
				clist.clear(); // 清空，重新查询
			}
			System.out.println("data" + data);
			try {
				// Only a NumberFormatException from the total is caught. The visibility swap and
				// the end-of-data rule match the supplier callback.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				if (totalResult == 0) {
					swipe_ly.setVisibility(View.GONE);
					non_partner_rl.setVisibility(View.VISIBLE);
				} else {
					non_partner_rl.setVisibility(View.GONE);
					swipe_ly.setVisibility(View.VISIBLE);
					clist.addAll(JSON.parseArray(
							data.getJSONObject("data").getString("list"),
							ContactSupplierBean.class));
					cadapter.notifyDataSetChanged();
					if (isRefresh) {
						swipe_ly.setRefreshing(false, "刷新成功");
					} else {
						swipe_ly.setLoading(false, "加载成功");
					}
					isClear = false;
					if (clist.size() == 0
							|| (pageIndex == 1 && totalResult < pageNumber)
							|| (pageIndex == 1 && totalResult == pageNumber)
							|| clist.size() == totalResult) {
						noMoreData = true;
					}

					pageIndex++;
					isLoading = false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
		}
	};

	/**
	 * Unlike sLoadingMore and groupLoadingMore, this neither checks nor sets isLoading and
	 * noMoreData; onLoadMore checks noMoreData before calling it. Note the argument order here is
	 * pageNumber, then pageIndex. search_name starts as the empty string.
	 */
	private void customLoadingMore() {
		MyNet.Inst().Address(getActivity(), token, merchant_id, pageNumber,
				pageIndex, search_name, callback);
	}

	/**
	 * Restarts paging for the current mode. It marks the list to be cleared on the next response,
	 * clears both guards, resets to page 1 with 20 rows, and calls the mode's loader. With the
	 * guards cleared, the guarded loaders always send.
	 */
	private void refreshData() {
		isClear = true;
		isLoading = false;
		noMoreData = false;
		if (title == 0) {
			pageIndex = 1;
			pageNumber = 20;
			customLoadingMore();
		} else if (title == 1) {
			pageIndex = 1;
			pageNumber = 20;
			groupLoadingMore();
		} else {
			pageIndex = 1;
			pageNumber = 20;
			sLoadingMore();
		}

	}

	@Override
	public void onRefresh() {
		// The reload starts 2000 ms after the pull gesture, and isRefresh is set inside the
		// delayed task so the response ends the refresh indicator.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// When there is no more data, no request is sent. After 1000 ms the load indicator stops
		// with the "no more" label.
		if (noMoreData) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
		} else {
			if (title == 0) {
				// isRefresh is set to false so the callback stops the load-more indicator instead
				// of the refresh indicator.
				isRefresh = false;
				customLoadingMore();
			} else if (title == 1) {
				isRefresh = false;
				groupLoadingMore();
			} else {
				isRefresh = false;
				sLoadingMore();
			}
		}
	}

	/**
	 * Binds clist rows for mode 0. Its nested ViewHolder hides the fragment-level class of the
	 * same name.
	 */
	public class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return clist.size();
		}

		@Override
		public Object getItem(int position) {
			return clist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.customer, null);
				holder = new ViewHolder();
				holder.quickContactBadge = (CircleImageView) convertView
						.findViewById(R.id.qcb);
				holder.name = (TextView) convertView
						.findViewById(R.id.custom_name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.allcast = (TextView) convertView
						.findViewById(R.id.allcast);
				holder.cometo = (TextView) convertView.findViewById(R.id.cometo);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(clist.get(position).getConsignee());
			holder.number
					.setText("手机号码：" + clist.get(position).getMobile());
			holder.cometo.setText("来往订单×" + clist.get(position).getTrade_num());
			// A row with a logo URL loads the image. Otherwise any pending load on this recycled
			// view is cancelled first, so an image from an earlier row cannot arrive later and
			// cover the placeholder.
			if (clist.get(position).getLogo() != null
					&& !"".equals(clist.get(position).getLogo())) {
				ImageLoader.getInstance().displayImage(
						clist.get(position).getLogo(),
						holder.quickContactBadge);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
				holder.quickContactBadge.setImageDrawable(null);
				holder.quickContactBadge
						.setBackgroundResource(R.drawable.kehu_photo);
			}
			// getOrder_num must hold an integer string because it goes through parseInt. A value
			// of "0" hides the badge, and "3" shows it with the count 3.
			if (Integer.parseInt(clist.get(position).getOrder_num()) == 0) {
				holder.state.setVisibility(View.GONE);
			} else {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText("有"
						+ Integer.parseInt(clist.get(position).getOrder_num())
						+ "笔待发货");
			}
			holder.allcast.setText("累计消费：" + clist.get(position).getPrices());
			holder.item.setOnClickListener(new OnClickListener() {
				private ContactKehuUpdateAddressActivity.ContactAddressAdapter addressAdapter;

				@Override
				public void onClick(View arg0) {
					// While isQuick is true, tapping a row opens an address bottom sheet instead
					// of the detail screen. This happens only when getAddress_total is not "1".
					if (isQuick) {
						if (!clist.get(position).getAddress_total()
								.equals("1")) {
							dlg = new Dialog(getActivity(),
									R.style.ActionSheet);
							LinearLayout layout = (LinearLayout) ((LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE))
									.inflate(R.layout.addaddresssheet, null);
							ListView view = (ListView) layout
									.findViewById(R.id.addresslist);
							View cancel = layout.findViewById(R.id.cancel);
							cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dlg.dismiss();
								}
							});

							// 对话框位置设置
							Window w = dlg.getWindow();
							WindowManager.LayoutParams lp = w.getAttributes();
							lp.x = 0;
							lp.y = -1000;
							// The sheet sits at the bottom of the window and does not close on an
							// outside touch, so only the cancel view dismisses it.
							lp.gravity = Gravity.BOTTOM;
							dlg.onWindowAttributesChanged(lp);
							dlg.setCanceledOnTouchOutside(false);
							dlg.setContentView(layout);
							dlg.show();
						}
					} else {
						String str = order_classify_BT.getText().toString();
						// Stores the tapped row in kehuBean before the detail screen opens.
						kehuBean = clist.get(position);
						Intent intent = new Intent();
						intent.setClass(getActivity(),
								KeHuDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("customerbean",
								clist.get(position));
						intent.putExtras(bundle);
						// Request code 203 is the one onActivityResult checks for an address
						// change.
						startActivityForResult(intent, 203);
					}
				}

			});
			return convertView;
		}

		class ViewHolder {
			CircleImageView quickContactBadge;
			View top;
			TextView allcast, name, number, cometo, state, nopay, huoli;
			RelativeLayout item;
		}
	}

	/**
	 * SupplyAdapter has no holder class of its own, so the name ViewHolder inside it resolves to
	 * this one.
	 */
	class ViewHolder {
		TextView brandname;
		RelativeLayout item;
		TextView level;
		TextView schat_textview;
		CircleImageView supplier_img;
		TextView tuijianperson;
	}

	/**
	 * Binds supplier rows from list for the modes other than 0 and 1.
	 */
	public class SupplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.supplylist_item, null);
				holder = new ViewHolder();
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				holder.supplier_img = (CircleImageView) convertView
						.findViewById(R.id.supplier_img);
				holder.schat_textview = (TextView) convertView
						.findViewById(R.id.schat_textview);
				holder.brandname = (TextView) convertView
						.findViewById(R.id.brand);
				holder.tuijianperson = (TextView) convertView
						.findViewById(R.id.tuijian);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 网络下载供应商图片，并显示
			ImageLoader.getInstance().displayImage(
					list.get(position).getSupplier_logo(), holder.supplier_img);

			holder.brandname.setText(list.get(position).getSupplier_name());

			holder.tuijianperson.setText(list.get(position).getReferee_name());
			holder.level.setText(list.get(position).getAgentlevel());
			// The chat button opens a private chat with the row's referee id, not with a supplier
			// id.
			holder.schat_textview.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 供应商聊天页面
					RongIM.getInstance().startPrivateChat(getActivity(),
							list.get(position).getReferee_id(), "供应商");
				}
			});
			// With is_market false, its initial value, a row tap opens the supplier detail and
			// passes the bean as "supply". When it is true, the tap does nothing.
			if (is_market) {
				holder.item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
			} else {
				holder.item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),
								ContactSupplyDetailActivity.class);
						intent.putExtra("supply", list.get(position));
						getActivity().startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * The adapter's own pageIndex, pageNumber, isClear, isLoading, noMoreData and totalResult hide
	 * the fragment's fields of the same names. Paging the members inside a group therefore never
	 * touches the paging of the group list itself. Each row has its own footer; footer_view and
	 * load_text refer to the footer of the row tapped last.
	 */
	public class GroupAdapter extends BaseAdapter {
		int total, totalResult;
		private TextView load_text;
		private View footer_view, view_item;
		boolean isLoading = false;
		boolean noMoreData = false;
		private Boolean isClear = false, isZ = true;
		int pageIndex = 1;
		int pageNumber = 20;
		Context context;
		private LayoutInflater inflater;

		public GroupAdapter(Context Gcontext) {
			this.context = Gcontext;
			inflater = LayoutInflater.from(context);
			// Placeholder footer. onClick replaces it with the tapped row's own footer before any
			// callback uses it.
			footer_view = inflater.inflate(R.layout.p_loadmore_footer, null);
		}

		@Override
		public int getCount() {
			return grouplist.size();
		}

		@Override
		public Object getItem(int position) {
			return grouplist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
				// A recycled row keeps its holder. Only rows created fresh get a footer, so a
				// footer is never added to the same nested list twice.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = inflater.inflate(R.layout.contact_list_item, null);
					holder.listView_item = (MyListView) convertView.findViewById(R.id.listView_item);
					holder.supply_name = (TextView) convertView.findViewById(R.id.supply_name);
					holder.supply_num = (TextView) convertView.findViewById(R.id.supply_num);
					holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
					holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
					holder.footer_view = inflater.inflate(R.layout.p_loadmore_footer, null);
					holder.listView_item.addFooterView(holder.footer_view);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				holder.supply_name.setText(grouplist.get(position)
						.getSupplier_name());
				holder.supply_num.setText(grouplist.get(position).getNum() + "人");
				// Every bind creates a new nested adapter over the group's member list and also
				// overwrites the fragment's pItemListAdpater field.
				pItemListAdpater = new PItemListAdpater(context, grouplist
						.get(position).getGroupPersonList());// 为每一个合作商加入listadapter
				holder.listView_item.setAdapter(pItemListAdpater);
				// The nested list's tag holds its adapter. Together with the item's tag set below,
				// this forms the chain item → nested list → adapter that onClick follows.
				holder.listView_item.setTag(pItemListAdpater);

				// The row's own footer was added once when the row view was created. Its load_text
				// tag holds this row's nested adapter.
				holder.footer_view.findViewById(R.id.load_text).setTag(pItemListAdpater);

				// 分组时判断个人列表的显示与隐藏
				if (grouplist.get(position).getIszhan()) {
					holder.listView_item.setVisibility(View.VISIBLE);
				} else {
					holder.listView_item.setVisibility(View.GONE);
				}

				holder.item.setTag(holder.listView_item);
				// The click listener captures this final copy of the holder.
				final ViewHolder holder1 = holder;
				holder.item.setOnClickListener(new OnClickListener() {
					private ListView tag;
					@Override
					public void onClick(View arg0) {
						// Points the adapter-level footer fields at the tapped row's footer, so
						// later callbacks update that row's footer.
						footer_view = holder1.footer_view;
						load_text = (TextView) footer_view.findViewById(R.id.load_text);
						view_item = footer_view.findViewById(R.id.view_item);
						// Toggles the tapped group and collapses every other one, so at most one
						// group is open. For example, if group 1 is open and group 2 is tapped,
						// group 2 opens and group 1 closes.
						for (int i = 0; i < grouplist.size(); i++) {
							if (i == position) {
								grouplist.get(position).setIszhan(!grouplist
										.get(position).getIszhan());
								grouplist.get(position).setIsArror(!grouplist
										.get(position).getIsArror());
							} else {
								grouplist.get(i).setIszhan(false);// 闭合其余item的合作商列表
								grouplist.get(i).setIsArror(false);// 其余箭头复位
							}
						}
						groupAdapter.notifyDataSetChanged();// 更新groupadapter
						holder1.arrow.setSelected(grouplist.get(position)
								.getIsArror());// jiantou
						tag = (ListView) holder1.item.getTag();
						// Expanding a group starts member paging at page 1 with isClear set, so
						// the shared member list is emptied by the response.
						if (grouplist.get(position).getIszhan()) {
							System.out.println("显示的 " + position);
							tag.setVisibility(View.VISIBLE);
							isClear = true;
							pageIndex = 1;
							pageNumber = 20;
								// Same argument order as the address request, pageNumber before
								// pageIndex, followed by the tapped group's supplier id.
								MyNet.Inst().mypartners(context, token, merchant_id, pageNumber, pageIndex,
											grouplist.get(position).getSupplier_id(),new ApiCallback() {
										
										@Override
										public void onNetError(String data) {
										}

										@Override
										public void onDataSuccess(JSONObject data) {
											System.out.println("data" + data);
											if (isClear) {
												fGroupPersonList.clear();
											}
											totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
											fGroupPersonList.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"),GroupMemberBean.class));
											// The group now refers to the shared member list, so
											// the next bind of this row builds its nested adapter
											// over it.
											grouplist.get(position).setGroupPersonList(fGroupPersonList);
											// 获取item的pItemListAdpater，并addData到合作商分组标签下list
											PItemListAdpater pItemListAdpater = (PItemListAdpater) tag.getTag();
											// 更新pItemListAdpater
											pItemListAdpater.setData(fGroupPersonList);
											pItemListAdpater.notifyDataSetChanged();
											System.out.println("-第一次:-pageNumber--" + pageNumber);
											System.out.println("--第一次-pageIndex-" + pageIndex);
											// Same end rule as the outer lists. When the data is
											// complete, an empty result keeps the footer showing,
											// while a non-empty one hides the footer and collapses
											// it with a negative top padding equal to its height.
											// For example, a total of 8 on page 1 with size 20
											// hides the footer. When more rows remain, the footer
											// stays visible with its load text.
											if ((fGroupPersonList.size() == 0)
													|| ((pageIndex == 1) && totalResult < pageNumber)
													|| ((pageIndex == 1) && (totalResult == pageNumber))
													|| (fGroupPersonList.size() == totalResult)) {
												if (fGroupPersonList.size() == 0) {
													footer_view.setVisibility(View.VISIBLE);
													footer_view.setPadding(0, 0,0, 0);
												} else {
													footer_view.setVisibility(View.GONE);
													footer_view.setPadding(0,
															-footer_view.getHeight(), 0, 0);
												}
											} else {
												footer_view.setVisibility(View.VISIBLE);
												load_text.setVisibility(View.VISIBLE);
												footer_view.setPadding(0, 0, 0, 0);
											}
											groupAdapter.notifyDataSetChanged();
											pageIndex++;
											// isClear is set back to true here, but the load-more
											// callback below appends without checking it.
											isClear = true;
										}
										
										@Override
										public void onDataError(JSONObject data) {
											// On a data error the footer shows a "no information"
											// text.
											footer_view.setVisibility(View.VISIBLE);
											load_text.setText("暂无信息");
										}
									});

						} else {
							// Collapsing only hides the nested list and sends no request.
							tag.setVisibility(View.GONE);
						}
						groupAdapter.notifyDataSetChanged();
						// load_text belongs to the tapped row's footer, and this listener is set
						// again on every group tap. It loads the next page, using the adapter's
						// pageIndex, for the group tapped last, and appends without clearing.
						load_text.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Each load-more tap creates a new progress dialog, and the
								// callback below dismisses it if it is showing.
								windowsBar = null;
								windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
								MyNet.Inst().mypartners(context, token, merchant_id, pageNumber, pageIndex,
										grouplist.get(position).getSupplier_id(),new ApiCallback() {

									@Override
									public void onNetError(String data) {
										if (windowsBar != null && windowsBar.isShowing()) {
											windowsBar.dismiss();
										}
									}

									@Override
									public void onDataSuccess(JSONObject data) {
										if (windowsBar != null && windowsBar.isShowing()) {
											windowsBar.dismiss();
										}
										// Appends the next page to the shared member list and
										// updates the total from this response.
										totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
										fGroupPersonList.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"),GroupMemberBean.class));
										grouplist.get(position).setGroupPersonList(fGroupPersonList);
										// 获取item的pItemListAdpater，并addData到合作商分组标签下list
										PItemListAdpater pItemListAdpater = (PItemListAdpater) load_text.getTag();
										// 更新pItemListAdpater
										pItemListAdpater.setData(fGroupPersonList);
										pItemListAdpater.notifyDataSetChanged();
										System.out.println("totalResult" + totalResult);
										if ((fGroupPersonList.size() == 0)
												|| ((pageIndex == 1) && totalResult < pageNumber)
												|| ((pageIndex == 1) && (totalResult == pageNumber))
												|| (fGroupPersonList.size() == totalResult)) {
											if (fGroupPersonList.size() == 0) {
												footer_view.setVisibility(View.VISIBLE);
												footer_view.setPadding(0, 0,0, 0);
											} else {
												footer_view.setVisibility(View.GONE);
												footer_view.setPadding(0,
														-footer_view.getHeight(), 0, 0);
											}
										} else {
											footer_view.setVisibility(View.VISIBLE);
											load_text.setVisibility(View.VISIBLE);
											footer_view.setPadding(0, 0, 0, 0);
										}
										// Advances the member page counter only after a successful
										// response.
										pageIndex++;
									}
									
									@Override
									public void onDataError(JSONObject data) {
										if (windowsBar != null && windowsBar.isShowing()) {
											windowsBar.dismiss();
										}
										// On a data error the footer stays expanded and shows the
										// "no information" text.
										footer_view.setVisibility(View.VISIBLE);
										footer_view.setPadding(0, 0, 0, 0);
										load_text.setText("暂无信息");
									}
								});


							}
						});
					}
				});
			return convertView;
		}

		class ViewHolder {
			RelativeLayout item;
			ImageView arrow;
			TextView supply_name, supply_num;
			MyListView listView_item;
			View footer_view;
		}

	}

	/**
	 * Reloads the group list in the order isSale selects. Unlike refreshData, it leaves isLoading
	 * and noMoreData as they are and sends the request without groupLoadingMore's guard.
	 */
	public void refreshp() {
		pageIndex = 1;
		pageNumber = 20;
		isClear = true;
		if (isSale) {
			MyNet.Inst().myPartnerGroup(getActivity(), token, merchant_id, "1",
					"1000", "2", groupCallbank);
		} else {
			MyNet.Inst().myPartnerGroup(getActivity(), token, merchant_id, "1",
					"1000", "1", groupCallbank);
		}
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent data) {
		super.onActivityResult(arg0, arg1, data);
		// 203 matches the request code set when a row's detail screen is opened from
		// ContactAdapter.
		if (arg0 == 203) {
			boolean change = false;
			// A result with no intent counts as no change. Only a true "address_change" extra
			// reloads the list.
			if (data != null) {
				change = data.getBooleanExtra("address_change", false);
			}
			if (change) {
				refreshData();
			}
		}
	}
}
