/*
 * Shows a paged, pull-to-refresh list of after-sale return records for one tab, loaded through
 * MyNet.orderReturn and rendered by the inner OrderAdapter. refreshData resets the paging state
 * and calls loadingMore, which sends the page request for the current tab. The shared callback
 * then fills or replaces list, updates the empty-state footer, decides whether more pages exist
 * and advances pageIndex. Each row shows action buttons chosen by its return status and by
 * order_type, and row clicks lead to a detail screen, a refusal dialog, logistics, phone calls or
 * a RongIM chat. A reload is also started by returning from any started activity, by a matching
 * broadcast, and by onFirstFragment/onSecondFragment, which switch order_type and record it in the
 * static FragmentOrderType.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RefundsBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.order.AfterSaleDetailActivity;
import com.welvonor.eopen.ui.shop.order.OrderSearchActivity;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 售后退货列表界面
 */
public class RefoundsFragment extends BackHandledFragment implements
		SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	/**
	 * Static, so one value is shared by every instance of this fragment.
	 * onFirstFragment/onSecondFragment set it to 1 or 2, onCreateView lets a non-zero value
	 * override the order_type argument, and onDestroy of any instance puts it back to 0 for all of
	 * them.
	 */
	static int FragmentOrderType = 0;
	private View view;
	private View no_msg_rl;
	private View no_RL;
	private TextView no_text;
	private SwipeRefreshLayout swipe_refunds_fragment;
	private ListView lv_refunds_fragment;
	// 进度条弹出框
	private Dialog windowsBar;
	/**
	 * Tab index taken from the "title" argument. loadingMore uses it to pick the status filter it
	 * sends, and it recognizes the values 0 to 4.
	 */
	private int title;
	/**
	 * pageIndex is the 1-based page that the next request asks for. pageNumber is never sent to
	 * the server; it is only compared with the reported total in the success callback to spot a
	 * single-page result.
	 */
	int pageIndex = 1, pageNumber = 20;
	// 判断是否是分页重新加载更多
	boolean isLoading = false;
	/**
	 * Set by the success callback once the last page has arrived. While it is true, loadingMore
	 * sends nothing and onLoadMore only closes the loading indicator with a message.
	 */
	boolean noMoreData = false;
	String searchKeywords;
	String tagId;
	/**
	 * Backing data for OrderAdapter. Pages are appended here, and it is emptied only when a
	 * response arrives while isClear is set.
	 */
	private List<RefundsBean> list = new ArrayList<RefundsBean>();
	/**
	 * Set by refreshData so that the next successful response replaces the list instead of
	 * appending to it. It is cleared after each success, but a failed request leaves it set.
	 */
	private Boolean isClear = false;
	private OrderAdapter adapter;
	private LayoutInflater inflater;
	private Handler mHandler;
	private String token;
	private String merchant_id;
	private int type;// 售后标签
	/**
	 * Return-status codes that getView compares with each record's parsed return_status. Any other
	 * code falls into that switch's default branch.
	 */
	private final int BUYER_APPLY = 1;// 已申请
	private final int SUPPLIER_RUFUSE = 3;// 供应商拒绝
	private final int SUPPLIER_AGREE = 5;// 供应商同意
	private final int BUYER_SENDED = 6;// 买家已发货
	private final int RETURN_CLOSE = 7;// 关闭
	private final int SUPPLIER_REFUNDS = 9;// 已退款
	private final int RETURN_FINISH = 10;// 完成
	/**
	 * Footer text that the success callback sets once no more pages remain.
	 */
	private String load_str;
	private RelativeLayout search_img_RL;
	/**
	 * Chooses which indicator a finished request closes: the pull-refresh one when true, the
	 * load-more one when false. onRefresh sets it and onLoadMore clears it, and nothing else
	 * changes it, so the first load and broadcast-driven reloads reuse whatever value was set
	 * last.
	 */
	private boolean isRefresh = false;
	private MyApp myApp;
	/**
	 * Order kind sent with every list request, passed on to the detail screen and used by getView
	 * to choose the row layout. The value comes from FragmentOrderType when that is 1 or 2;
	 * otherwise it comes from the "order_type" argument, defaulting to 1.
	 */
	private int order_type;
	/**
	 * Formats amounts with exactly two decimals, for example 12.5 becomes "12.50" and 3 becomes
	 * "3.00".
	 */
	private DecimalFormat mDecimalFormat = new DecimalFormat("0.00");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for OrderAdapter and the footer. onCreateView receives its own inflater parameter,
		// which shadows this field inside that method.
		inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_refounds, null);
		// The token and merchant_id are read once each time the view is created and are then sent
		// with every request this fragment makes.
		myApp = (MyApp) getActivity().getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		mHandler = new Handler();
		// 根据title区别进入那个tab
		Bundle args = getArguments();
		// The "title" argument must be present. A missing argument, or a null arguments Bundle,
		// throws a NullPointerException here.
		title = (Integer) args.get("title");
		// A tab choice recorded earlier in the static field wins over the argument, so a recreated
		// fragment keeps the order kind last selected.
		if (FragmentOrderType == 1) {
			order_type = 1;
		} else if (FragmentOrderType == 2) {
			order_type = 2;
		} else {
			order_type = args.getInt("order_type", 1);
		}
		// initView already starts the first load, so the receiver is registered only after that
		// request has been sent.
		initView();
		initReceiver();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registration done in onCreateView. Both happen once per view, so each
		// view creation needs its own matching unregister.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		FragmentOrderType = 0;
		super.onDestroy();
	}

	private void initView() {
		filter_list = new ArrayList<Boolean>();
		filter_list.add(true);
		filter_list.add(false);
		// The list gets both pull-to-refresh and load-more callbacks from this fragment.
		swipe_refunds_fragment = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refunds_fragment);
		lv_refunds_fragment = (ListView) view
				.findViewById(R.id.lv_refunds_fragment);
		// Looked up in the hosting activity's layout, not in this fragment's view. The activity
		// must contain this id, or the setOnClickListener call below fails.
		search_img_RL = (RelativeLayout) getActivity().findViewById(
				R.id.search_img_RL);
		swipe_refunds_fragment.setOnRefreshListener(this);
		swipe_refunds_fragment.setOnLoadListener(this);

		// The footer holds the empty-state area, no_RL, and the text, no_text, that the success
		// callback updates.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

		// Added before setAdapter, as older Android versions require for footer views.
		lv_refunds_fragment.addFooterView(no_msg_rl);

		adapter = new OrderAdapter();
		lv_refunds_fragment.setAdapter(adapter);
		search_img_RL.setOnClickListener(search);
		// The progress dialog is only created here, not shown. Every callback dismisses it only
		// when it is showing.
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		refreshData();
	}

	public void initReceiver() {
		// Catches every broadcast with this action. onReceive then reloads only for the refresh
		// type carried in the "type" extra.
		IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
		getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * Opens the search screen with request code 251. onActivityResult reloads the list whatever
	 * code or result comes back.
	 */
	OnClickListener search = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(getActivity(), OrderSearchActivity.class);
			startActivityForResult(intent, 251);
		}
	};

	// 加载更多数据
	private void loadingMore() {
		// Skips the call while a request is in flight or after the last page has arrived.
		// isLoading stays set until a callback clears it.
		if (!isLoading) {
			if (!noMoreData) {
				isLoading = true;
				// Maps the tab to the filter sent. Tabs 0 to 3 send "1", "5", "7" and "6" as the
				// seventh argument, the same codes as BUYER_APPLY, SUPPLIER_AGREE, RETURN_CLOSE
				// and BUYER_SENDED. Tab 4 instead sends "4" as the sixth argument and leaves the
				// seventh empty.
				switch (title) {
				case 0:
					MyNet.Inst().orderReturn(getActivity(), merchant_id, token,
							"" + order_type, "" + pageIndex, "", "1", "", "",
							"", "", "", callback);
					break;
				case 1:
					MyNet.Inst().orderReturn(getActivity(), merchant_id, token,
							"" + order_type, "" + pageIndex, "", "5", "", "",
							"", "", "", callback);
					break;
				case 2:
					MyNet.Inst().orderReturn(getActivity(), merchant_id, token,
							"" + order_type, "" + pageIndex, "", "7", "", "",
							"", "", "", callback);
					break;
				case 3:
					MyNet.Inst().orderReturn(getActivity(), merchant_id, token,
							"" + order_type, "" + pageIndex, "", "6", "", "",
							"", "", "", callback);
					break;
				case 4:
					MyNet.Inst().orderReturn(getActivity(), merchant_id, token,
							"" + order_type, "" + pageIndex, "4", "", "", "",
							"", "", "", callback);
					break;
				}
			}
		}
	}

	// 初始化数据
	private void refreshData() {
		// Restarts paging from page 1 and marks the next response as a replacement. Clearing
		// isLoading lets the reload go out even while an earlier request is still pending; both
		// answers then arrive through the same callback.
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loadingMore();
	}

	// 总结果
	int totalResult = 0;
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// Only the first success after refreshData empties the list, so the old rows stay on
			// screen until the new page arrives.
			if (isClear) {
				list.clear();
			}

			// Expects data.data.total as a numeric string and data.data.data as a JSON array of
			// RefundsBean. A missing or non-numeric total throws a NumberFormatException before
			// the list is touched.
			totalResult = Integer.parseInt(data.getJSONObject("data")
					.getString("total"));
			list.addAll(JSON.parseArray(
					data.getJSONObject("data").getString("data"),
					RefundsBean.class));
			// Shows the empty-state area only while the list holds no records.
			if (list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			} else {
				no_RL.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			if (isRefresh) {
				swipe_refunds_fragment.setRefreshing(false, "刷新成功");
			} else {
				swipe_refunds_fragment.setLoading(false, "加载成功");
			}

			isClear = false;
			// Decides whether this was the last page. With pageNumber 20 and a total of 45, the
			// list grows 20, 40, 45, and the third response stops paging because 45 equals the
			// total. A first page whose total is 20 or less stops at once, and an empty list
			// always stops.
			if (list.size() == 0 || // 数据长度等于0
					(pageIndex == 1 && totalResult < pageNumber)// 第一页的数据小于请求长度
					|| (pageIndex == 1 && totalResult == pageNumber)// 第一页的数据等于请求长度
					|| list.size() == totalResult // 数据的长度等于总结果
			) {
				noMoreData = true;
				// The footer text is set only when nothing at all is listed; otherwise it is
				// blanked.
				if (adapter.getCount() == 0) {
					load_str = "抱歉,暂时没有";
				} else {
					load_str = "";
				}
				no_text.setText(load_str);
				adapter.notifyDataSetChanged();
			}
			// Advances after every success, including the last page. refreshData puts it back to
			// 1.
			pageIndex++;
			isLoading = false;
		}

		@Override
		public void onDataError(JSONObject data) {
			// On failure pageIndex is left unchanged, so the next load-more asks for the same page
			// again.
			isLoading = false;
			if (isRefresh) {
				swipe_refunds_fragment.setRefreshing(false, "刷新失败");
			} else {
				swipe_refunds_fragment.setLoading(false, "加载失败");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// Shows the server's "msg" field in a one-button alert.
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
		}

		@Override
		public void onNetError(String data) {
			isLoading = false;
			if (isRefresh) {
				swipe_refunds_fragment.setRefreshing(false, "刷新失败");
			} else {
				swipe_refunds_fragment.setLoading(false, "加载失败");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(getActivity(), data);
		}
	};

	/**
	 * Dismisses the progress dialog and shows the server message; after a success it also reloads
	 * from page 1.
	 */
	ApiCallback onClickcallback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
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
			try {
				AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
				isClear = true;
				refreshData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
		}
	};

	/**
	 * Rows come straight from list. The footer is managed by the ListView, so it is not part of
	 * this count.
	 */
	public class OrderAdapter extends BaseAdapter {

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
			// A row's id is simply its position in the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Standard view-holder reuse: the views are looked up once for each new row and cached
			// in the tag. Because rows are recycled, every visibility and text must be set again
			// on every bind, which is why each status branch sets all twelve buttons.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.item_lv_refounds, null);

				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_refounds_item_order_sn.setText(list.get(position)
					.getOrder_sn());

			holder.tv_refounds_item_buyer_name.setText(list.get(position)
					.getUser_name());
			holder.tv_refounds_item_return_sn.setText(list.get(position)
					.getReturn_sn());
			holder.tv_refounds_item_return_mode_name.setText(list
					.get(position).getReturn_mode_name());
			holder.tv_refounds_item_return_status_name.setText(list.get(
					position).getReturn_status_name());
			holder.tv_refounds_item_num
					.setText("x" + list.get(position).getProduct_num());
			holder.tv_refounds_item_product_name.setText(list.get(position)
					.getProduct_name());
			holder.tv_refounds_item_consignee.setText(list.get(position)
					.getConsignee());
			holder.tv_refounds_item_style_value.setText(list.get(position)
					.getStyle_value());
			holder.tv_refounds_item_create_date.setText(list.get(position)
					.getCreate_date());
			// The selling price string is parsed as a double, so a null or non-numeric value
			// throws. For example "12.5" is shown as "12.50" after the prefix.
			holder.tv_refounds_item_selling.setText("￥"
					+ mDecimalFormat.format(Double.parseDouble(list
							.get(position).getSelling())));

			// The refund shown is the return money plus the express fee, for example 100 + 8.5
			// gives "108.50". The fee on its own line below is shown as the raw string, without
			// formatting.
			holder.tv_refounds_item_return_money.setText("￥"
					+ mDecimalFormat.format(Double.parseDouble(list
							.get(position).getReturn_money())
							+ Double.parseDouble(list.get(position)
									.getExpress_fee())));
			holder.tv_refounds_item_express_fee.setText("￥"
					+ list.get(position).getExpress_fee());
			// Order type 1 shows the order-number row and the agent button group. Any other value
			// shows the buyer-name row and the supplier button group.
			if (order_type == 1) {
				holder.tv_refounds_item_self.setText("代销商品");

				holder.llyt_refounds_order_sn.setVisibility(View.VISIBLE);
				holder.llyt_refounds_buyer_name.setVisibility(View.GONE);
				holder.llyt_refounds_item_supplier.setVisibility(View.GONE);
				holder.llyt_refounds_item_agent.setVisibility(View.VISIBLE);
			} else {
				holder.tv_refounds_item_self.setText("自营商品");

				holder.llyt_refounds_order_sn.setVisibility(View.GONE);
				holder.llyt_refounds_buyer_name.setVisibility(View.VISIBLE);
				holder.llyt_refounds_item_supplier.setVisibility(View.VISIBLE);
				holder.llyt_refounds_item_agent.setVisibility(View.GONE);
			}

			// 赠品
			if (Integer.parseInt(list.get(position).getOrder_kind()) == 1) {

				holder.iv_refounds_item_gift.setVisibility(View.VISIBLE);
			} else {
				holder.iv_refounds_item_gift.setVisibility(View.GONE);
			}
			// Loads the picture asynchronously into the recycled ImageView.
			ImageLoader.getInstance().displayImage(list.get(position).getPic(),
					holder.iv_refounds_item_pic);
			// Uses the fragment-level field only as scratch space for this switch; it is
			// overwritten on every bind.
			type = Integer.parseInt(list.get(position).getReturn_status());

			// INVISIBLE keeps a button's space in the layout, while GONE removes it. The default
			// branch changes no buttons; it hides the supplier group and shows the agent group
			// whatever order_type is.
			switch (type) {
			// 待审核
			case BUYER_APPLY:
				holder.tv_supplier_confirm.setVisibility(View.INVISIBLE);
				holder.tv_supplier_refuse_again.setVisibility(View.INVISIBLE);
				holder.tv_supplier_agree.setVisibility(View.VISIBLE);
				holder.tv_supplier_logistics.setVisibility(View.INVISIBLE);
				holder.tv_supplier_refuse.setVisibility(View.VISIBLE);
				holder.tv_supplier_contact_buyer.setVisibility(View.VISIBLE);

				holder.tv_agent_apply_again.setVisibility(View.INVISIBLE);
				holder.tv_agent_logistics.setVisibility(View.INVISIBLE);
				holder.tv_agent_send.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_diankai.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_buyer.setVisibility(View.VISIBLE);
				holder.tv_agent_contact_seller.setVisibility(View.VISIBLE);
				break;
			// 供应商同意
			case SUPPLIER_AGREE:
				holder.tv_supplier_confirm.setVisibility(View.GONE);
				holder.tv_supplier_refuse_again.setVisibility(View.INVISIBLE);
				holder.tv_supplier_agree.setVisibility(View.GONE);
				holder.tv_supplier_logistics.setVisibility(View.GONE);
				holder.tv_supplier_refuse.setVisibility(View.GONE);
				holder.tv_supplier_contact_buyer.setVisibility(View.VISIBLE);

				holder.tv_agent_apply_again.setVisibility(View.INVISIBLE);
				holder.tv_agent_logistics.setVisibility(View.INVISIBLE);
				holder.tv_agent_send.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_diankai.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_buyer.setVisibility(View.VISIBLE);
				holder.tv_agent_contact_seller.setVisibility(View.VISIBLE);
				break;
			// 供应商拒绝
			case SUPPLIER_RUFUSE:
				holder.tv_supplier_confirm.setVisibility(View.INVISIBLE);
				holder.tv_supplier_refuse_again.setVisibility(View.INVISIBLE);
				holder.tv_supplier_agree.setVisibility(View.INVISIBLE);
				holder.tv_supplier_logistics.setVisibility(View.INVISIBLE);
				holder.tv_supplier_refuse.setVisibility(View.INVISIBLE);
				holder.tv_supplier_contact_buyer.setVisibility(View.VISIBLE);

				holder.tv_agent_apply_again.setVisibility(View.INVISIBLE);
				holder.tv_agent_logistics.setVisibility(View.INVISIBLE);
				holder.tv_agent_send.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_diankai.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_buyer.setVisibility(View.VISIBLE);
				holder.tv_agent_contact_seller.setVisibility(View.VISIBLE);
				break;
			// 已发货至供应商
			case BUYER_SENDED:
				holder.tv_supplier_confirm.setVisibility(View.VISIBLE);
				holder.tv_supplier_refuse_again.setVisibility(View.VISIBLE);
				holder.tv_supplier_agree.setVisibility(View.GONE);
				holder.tv_supplier_logistics.setVisibility(View.VISIBLE);
				holder.tv_supplier_refuse.setVisibility(View.GONE);
				holder.tv_supplier_contact_buyer.setVisibility(View.VISIBLE);

				holder.tv_agent_apply_again.setVisibility(View.INVISIBLE);
				holder.tv_agent_logistics.setVisibility(View.VISIBLE);
				holder.tv_agent_send.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_diankai.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_buyer.setVisibility(View.VISIBLE);
				holder.tv_agent_contact_seller.setVisibility(View.VISIBLE);
				break;
			// 已关闭
			case RETURN_CLOSE:
				holder.tv_supplier_confirm.setVisibility(View.GONE);
				holder.tv_supplier_refuse_again.setVisibility(View.INVISIBLE);
				holder.tv_supplier_agree.setVisibility(View.GONE);
				holder.tv_supplier_logistics.setVisibility(View.GONE);
				holder.tv_supplier_refuse.setVisibility(View.GONE);
				holder.tv_supplier_contact_buyer.setVisibility(View.VISIBLE);

				holder.tv_agent_apply_again.setVisibility(View.INVISIBLE);
				holder.tv_agent_logistics.setVisibility(View.INVISIBLE);
				holder.tv_agent_send.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_diankai.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_buyer.setVisibility(View.VISIBLE);
				holder.tv_agent_contact_seller.setVisibility(View.VISIBLE);
				break;
			case SUPPLIER_REFUNDS:
				holder.tv_supplier_confirm.setVisibility(View.GONE);
				holder.tv_supplier_refuse_again.setVisibility(View.INVISIBLE);
				holder.tv_supplier_agree.setVisibility(View.GONE);
				holder.tv_supplier_logistics.setVisibility(View.GONE);
				holder.tv_supplier_refuse.setVisibility(View.GONE);
				holder.tv_supplier_contact_buyer.setVisibility(View.VISIBLE);

				holder.tv_agent_apply_again.setVisibility(View.INVISIBLE);
				holder.tv_agent_logistics.setVisibility(View.INVISIBLE);
				holder.tv_agent_send.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_diankai.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_buyer.setVisibility(View.VISIBLE);
				holder.tv_agent_contact_seller.setVisibility(View.VISIBLE);
				break;
			case RETURN_FINISH:
				holder.tv_supplier_confirm.setVisibility(View.GONE);
				holder.tv_supplier_refuse_again.setVisibility(View.INVISIBLE);
				holder.tv_supplier_agree.setVisibility(View.GONE);
				holder.tv_supplier_logistics.setVisibility(View.GONE);
				holder.tv_supplier_refuse.setVisibility(View.GONE);
				holder.tv_supplier_contact_buyer.setVisibility(View.VISIBLE);

				holder.tv_agent_apply_again.setVisibility(View.INVISIBLE);
				holder.tv_agent_logistics.setVisibility(View.INVISIBLE);
				holder.tv_agent_send.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_diankai.setVisibility(View.INVISIBLE);
				holder.tv_agent_contact_buyer.setVisibility(View.VISIBLE);
				holder.tv_agent_contact_seller.setVisibility(View.VISIBLE);
				break;
			default:
				holder.llyt_refounds_item_supplier.setVisibility(View.GONE);
				holder.llyt_refounds_item_agent.setVisibility(View.VISIBLE);
				break;
			}

			// Listeners are attached again on every bind so that each one captures this row's
			// position, not the position the recycled view showed before.
			holder.flyt_refounds_item_item
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							toAfterSaleDetailActivity(position);
						}
					});

			holder.tv_supplier_refuse_again
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View paramView) {
							toAfterSaleDetailActivity(position);
						}
					});
			holder.tv_supplier_confirm
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View paramView) {
							toAfterSaleDetailActivity(position);
						}
					});
			holder.tv_supplier_agree.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					toAfterSaleDetailActivity(position);

				}
			});
			// Opens the refusal dialog instead of the detail screen.
			holder.tv_supplier_refuse.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					refuseRefund(position);

				}
			});
			holder.tv_supplier_logistics
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View paramView) {
							checkLogistics(position);

						}
					});
			// Both contact-buyer buttons open the same dialog.
			holder.tv_supplier_contact_buyer
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View paramView) {
							contactBuyer(position);

						}
					});

			holder.tv_agent_logistics.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View paramView) {
					checkLogistics(position);

				}
			});

			holder.tv_agent_contact_diankai
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View paramView) {
							contactDiankai();

						}
					});
			holder.tv_agent_contact_buyer
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View paramView) {
							contactBuyer(position);

						}
					});
			holder.tv_agent_contact_seller
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View paramView) {
							contactSeller(position);

						}
					});
			return convertView;
		}

		/**
		 * Asks for confirmation before dialing. ACTION_CALL places the call directly and needs the
		 * CALL_PHONE permission.
		 */
		public void contactDiankai() {
			AlertHelper.create1BTAlert(getActivity(), "是否拨打示例客服\n400-555-0100",
					new AlertCallback() {

						@Override
						public void onConfirm(String data) {
							Intent intent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:400-555-0100"));
							startActivity(intent);
						}

						@Override
						public void onCancel() {
						}
					});
		}

		/**
		 * The detail screen receives the current order_type and the row's order_return_id.
		 */
		public void toAfterSaleDetailActivity(int position) {
			Intent intent = new Intent(getActivity(),
					AfterSaleDetailActivity.class);
			intent.putExtra("order_type", order_type);
			intent.putExtra("order_return_id", list.get(position)
					.getOrder_return_id());
			startActivity(intent);
		}

		public void refuseRefund(final int position) {
			// Opens an input alert; confirm proceeds only when the entered reason is non-empty.
			// The reason is sent with status "3", the same value as SUPPLIER_RUFUSE.
			AlertHelper.create2EditAlert(getActivity(), "确定", "取消", "0",
					"拒绝理由不能为空", new AlertCallback() {

						private Dialog dialog;

						@Override
						public void onConfirm(String data) {
							if (StringUtils.isNotEmpty(data)) {
								// Each of the three callbacks below dismisses this dialog.
								dialog = ProgressBarHelper
										.createWindowsBar(getActivity());
								MyNet.Inst().orderReturnReason(getActivity(),
										merchant_id, token,
										list.get(position).getOrder_return_id(),
										"3", data, new ApiCallback() {

											@Override
											public void onNetError(String data) {
												dialog.dismiss();
												AlertHelper.create1BTAlert(
														getActivity(), data);
											}

											@Override
											public void onDataSuccess(
													JSONObject data) {
												// Reloads from page 1 so that the refused record
												// shows its new status.
												refreshData();
												dialog.dismiss();
												AlertHelper.create1BTAlert(
														getActivity(),
														data.getString("msg"));
											}

											@Override
											public void onDataError(
													JSONObject data) {
												dialog.dismiss();
												AlertHelper.create1BTAlert(
														getActivity(),
														data.getString("msg"));
											}
										});
							}
						}

						@Override
						public void onCancel() {
						}
					});
		}

		/**
		 * 查看物流信息
		 * 
		 * @param position
		 */
		public void checkLogistics(final int position) {
			// Passes the row's logistics company id and delivery number, plus flags, to the web
			// view screen.
			Intent intent = new Intent(getActivity(),
					GoodsWebViewActivity.class);
			intent.putExtra("ExpressDetail", true);
			intent.putExtra("is_share", false);
			intent.putExtra("Logistics_company_id", list.get(position)
					.getLogistics_company_id());
			intent.putExtra("Logistics_order", list.get(position)
					.getDelivery_sn());
			startActivity(intent);
		}

		public void contactBuyer(final int position) {

			// Builds a custom dialog that shows the row's contact number with a button to call it
			// directly.
			final View mView = inflater.inflate(R.layout.dialog_contact_buyer,
					null);
			// 商家供应商 电话
			TextView tv_dialog_contact_buyer = (TextView) mView
					.findViewById(R.id.tv_dialog_contact_buyer);
			// 拨打按钮
			ImageView iv_dialog_contact_buyer = (ImageView) mView
					.findViewById(R.id.iv_dialog_contact_buyer);

			tv_dialog_contact_buyer.setText(list.get(position).getContact());
			iv_dialog_contact_buyer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent i = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + list.get(position).getContact()));
					startActivity(i);
				}
			});

			final Dialog dialog = new Dialog(getActivity(),
					R.style.DialogStyle);

			dialog.setContentView(mView);

			Window window = dialog.getWindow();
			// Leaves 80 pixels of padding on each side inside the window.
			window.getDecorView().setPadding(80, 0, 80, 0);

			// Sets the window to the full display width with a half-dimmed background and centres
			// it.
			WindowManager.LayoutParams params = window.getAttributes();
			WindowManager windowManager = getActivity().getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			// 设置宽度为屏幕的宽度
			params.width = display.getWidth();

			params.dimAmount = 0.5f;
			// 设置显示位置居中
			params.gravity = Gravity.CENTER;

			window.setAttributes(params);

			dialog.getWindow().setAttributes(params);

			dialog.setCanceledOnTouchOutside(true);

			dialog.show();

		}

		/**
		 * Opens a private chat with the row's supplier id. When RongIM has no instance, nothing
		 * happens.
		 */
		public void contactSeller(final int position) {
			// 判断融云对象是否为空并建立会话
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().startPrivateChat(getActivity(),
						list.get(position).getSupplier_id(), "供应商");
			}
		}

		/**
		 * Caches the row views that fillHolder looks up once per new row view.
		 */
		class ViewHolder {
			// 订单
			TextView tv_refounds_item_order_sn;
			// 售后
			TextView tv_refounds_item_return_sn;
			// 供货方式
			TextView tv_refounds_item_return_mode_name;
			// 售后状态
			TextView tv_refounds_item_return_status_name;
			// 自营
			TextView tv_refounds_item_self;
			// 购买数量
			TextView tv_refounds_item_num;
			// 产品名称
			TextView tv_refounds_item_product_name;
			// 买家姓名
			TextView tv_refounds_item_consignee;
			// 单品规格描述
			TextView tv_refounds_item_style_value;
			// 供应商订单创建时间
			TextView tv_refounds_item_create_date;
			// 购买金额
			TextView tv_refounds_item_selling;
			// 退货金额
			TextView tv_refounds_item_return_money;
			// 退货运费
			TextView tv_refounds_item_express_fee;
			// 图片
			ImageView iv_refounds_item_pic;
			// 赠品
			ImageView iv_refounds_item_gift;
			// 全部
			FrameLayout flyt_refounds_item_item;
			// 供应商界面
			LinearLayout llyt_refounds_item_supplier;
			// 分销商界面
			LinearLayout llyt_refounds_item_agent;

			// 供应商再确认
			TextView tv_supplier_confirm;
			// 供应商已退款
			TextView tv_supplier_refuse_again;
			// 供应商同意
			TextView tv_supplier_agree;
			// 供应商查看物流
			TextView tv_supplier_logistics;
			// 供应商拒绝
			TextView tv_supplier_refuse;
			// 供应商联系客户
			TextView tv_supplier_contact_buyer;

			// 分销商重新申请
			TextView tv_agent_apply_again;
			// 分销商查看物流
			TextView tv_agent_logistics;
			// 分销商退回供应商
			TextView tv_agent_send;
			// 分销商联系客服
			TextView tv_agent_contact_diankai;
			// 分销商联系买家
			TextView tv_agent_contact_buyer;
			// 分销商联系供应商
			TextView tv_agent_contact_seller;

			// 整条listview
			LinearLayout llyt_item_lv_refounds;
			// 单号
			LinearLayout llyt_refounds_order_sn;
			// 购买者姓名
			LinearLayout llyt_refounds_buyer_name;
			// 购买者姓名
			TextView tv_refounds_item_buyer_name;
		}

		/**
		 * Must assign every field that getView uses. A field left unset, or an id missing from the
		 * row layout, ends in a NullPointerException during binding.
		 */
		private void fillHolder(ViewHolder h, View v) {

			// 订单
			h.tv_refounds_item_order_sn = (TextView) v
					.findViewById(R.id.tv_refounds_item_order_sn);
			// 售后
			h.tv_refounds_item_return_sn = (TextView) v
					.findViewById(R.id.tv_refounds_item_return_sn);
			// 供货方式
			h.tv_refounds_item_return_mode_name = (TextView) v
					.findViewById(R.id.tv_refounds_item_return_mode_name);
			// 售后状态
			h.tv_refounds_item_return_status_name = (TextView) v
					.findViewById(R.id.tv_refounds_item_return_status_name);
			// 自营
			h.tv_refounds_item_self = (TextView) v
					.findViewById(R.id.tv_refounds_item_self);
			// 购买数量
			h.tv_refounds_item_num = (TextView) v
					.findViewById(R.id.tv_refounds_item_num);
			// 产品名称
			h.tv_refounds_item_product_name = (TextView) v
					.findViewById(R.id.tv_refounds_item_product_name);
			// 买家姓名
			h.tv_refounds_item_consignee = (TextView) v
					.findViewById(R.id.tv_refounds_item_consignee);
			// 单品规格描述
			h.tv_refounds_item_style_value = (TextView) v
					.findViewById(R.id.tv_refounds_item_style_value);
			// 供应商订单创建时间
			h.tv_refounds_item_create_date = (TextView) v
					.findViewById(R.id.tv_refounds_item_create_date);
			// 购买金额
			h.tv_refounds_item_selling = (TextView) v
					.findViewById(R.id.tv_refounds_item_selling);
			// 退货金额
			h.tv_refounds_item_return_money = (TextView) v
					.findViewById(R.id.tv_refounds_item_return_money);
			// 退货运费
			h.tv_refounds_item_express_fee = (TextView) v
					.findViewById(R.id.tv_refounds_item_express_fee);
			// 图片
			h.iv_refounds_item_pic = (ImageView) v
					.findViewById(R.id.iv_refounds_item_pic);
			// 赠品
			h.iv_refounds_item_gift = (ImageView) v
					.findViewById(R.id.iv_refounds_item_gift);

			h.flyt_refounds_item_item = (FrameLayout) v
					.findViewById(R.id.flyt_refounds_item_item);
			// 供应商界面
			h.llyt_refounds_item_supplier = (LinearLayout) v
					.findViewById(R.id.llyt_refounds_item_supplier);
			// 分销商界面
			h.llyt_refounds_item_agent = (LinearLayout) v
					.findViewById(R.id.llyt_refounds_item_agent);

			// 供应商再确认
			h.tv_supplier_confirm = (TextView) v
					.findViewById(R.id.tv_supplier_confirm);
			// 供应商已退款
			h.tv_supplier_refuse_again = (TextView) v
					.findViewById(R.id.tv_supplier_refuse_again);
			// 供应商同意
			h.tv_supplier_agree = (TextView) v
					.findViewById(R.id.tv_supplier_agree);
			// 供应商查看物流
			h.tv_supplier_logistics = (TextView) v
					.findViewById(R.id.tv_supplier_logistics);
			// 供应商拒绝
			h.tv_supplier_refuse = (TextView) v
					.findViewById(R.id.tv_supplier_refuse);
			// 供应商联系客户
			h.tv_supplier_contact_buyer = (TextView) v
					.findViewById(R.id.tv_supplier_contact_buyer);

			// 分销商重新申请
			h.tv_agent_apply_again = (TextView) v
					.findViewById(R.id.tv_agent_apply_again);
			// 分销商查看物流
			h.tv_agent_logistics = (TextView) v
					.findViewById(R.id.tv_agent_logistics);
			// 分销商退回供应商
			h.tv_agent_send = (TextView) v.findViewById(R.id.tv_agent_send);
			// 分销商联系客服
			h.tv_agent_contact_diankai = (TextView) v
					.findViewById(R.id.tv_agent_contact_diankai);
			// 分销商联系买家
			h.tv_agent_contact_buyer = (TextView) v
					.findViewById(R.id.tv_agent_contact_buyer);
			// 分销商联系供应商
			h.tv_agent_contact_seller = (TextView) v
					.findViewById(R.id.tv_agent_contact_seller);

			h.llyt_item_lv_refounds = (LinearLayout) v
					.findViewById(R.id.llyt_item_lv_refounds);
			h.llyt_refounds_order_sn = (LinearLayout) v
					.findViewById(R.id.llyt_refounds_order_sn);
			h.llyt_refounds_buyer_name = (LinearLayout) v
					.findViewById(R.id.llyt_refounds_buyer_name);
			h.tv_refounds_item_buyer_name = (TextView) v
					.findViewById(R.id.tv_refounds_item_buyer_name);

		}
	}

	/**
	 * Reloads after any started activity returns, whatever the request code or result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		refreshData();
	}

	@Override
	public void onRefresh() {

		// Waits two seconds before reloading. isRefresh is set inside the task, so the
		// pull-refresh indicator is the one closed afterwards.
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

		// After the last page no request is sent. The load indicator closes after one second with
		// a message, and any showing progress dialog is dismissed.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_refunds_fragment.setLoading(false, "没有更多");
				}
			}, 1000);
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
		} else {
			// Marks this as a load-more, so the callback closes the load indicator rather than the
			// refresh one.
			isRefresh = false;
			loadingMore();
		}
	}

	private List<Boolean> filter_list;

	@Override
	public boolean onBackPressed() {
		// Returning false leaves the back press unhandled here.
		return false;
	}

	@Override
	public boolean onFirstFragment() {
		// Records order type 1 both statically and on this instance, then reloads from page 1.
		// Returning false leaves the event to the caller.
		FragmentOrderType = 1;
		order_type = 1;
		refreshData();

		return false;

	}

	@Override
	public boolean onSecondFragment() {
		// Same as onFirstFragment, but for order type 2.
		FragmentOrderType = 2;
		order_type = 2;

		refreshData();

		return false;
	}

	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "type" extra reads as TYPE_NONE, so no reload happens.
			int flag = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			if (flag == BroadcastDefine.TYPE_REFUND_REFRESH) {

				refreshData();
			}
		}
	};
}
