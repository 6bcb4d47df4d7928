/*
 * Shows a paged, pull-to-refresh list of after-sale refund orders, filtered by the return status
 * that the "title" argument selects. RefreshData resets paging and calls loadingMore, which maps
 * title to a status code and requests one page through MyNet, wrapped by LatestRequest. The
 * callback clears old rows on the first answer after a reset, appends the parsed RefundsBean rows,
 * updates the empty footer, ends the swipe indicator and advances pageIndex. The flags isLoading
 * and noMoreData gate further requests. The adapter draws each row by its own return status and
 * opens a detail screen on tap, and any result from the search screen reloads the list.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.ui.shop.order.AfterSaleDetailActivity;
import com.welvonor.eopen.ui.shop.order.OrderSearchActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RefundsBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for both pull-to-refresh and load-more on the custom SwipeRefreshLayout; the back and
 * tab hooks come from BackHandledFragment.
 */
public class AfterSaleFragment extends BackHandledFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	private View view;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private OrderAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * Tab index read once in onCreate; loadingMore maps 0 to 4 onto a status code for each
	 * request.
	 */
	private int title;
	private RelativeLayout search_img_RL;
	private Handler mHandler;
	private SwipeRefreshLayout swipe_ly;
	private ListView order_listview;
	private View no_msg_rl;
	private View no_RL;
	private TextView no_text;
	private String load_str;
	private Dialog windowsBar;
	/**
	 * Shared by loadingMore, which uses it as the request filter, and getView, which uses it as
	 * the status of the row being drawn; loadingMore sets it again before each request.
	 */
	private int type;
	// 当前页
	int pageIndex = 1;
	int pageNumber = 20;
	// 搜索关键字和标签id
	String searchKeywords;
	String tagId;
	/**
	 * Set before a request and cleared in each callback method; while true, loadingMore returns at
	 * once, so repeated scroll events can't stack requests.
	 */
	boolean isLoading = false;
	// 没有更多数据
	boolean noMoreData = false;
	// 结果总数
	int totalResult;
	private PopupWindow supplier_popup;
	private List<RefundsBean> order_list = new ArrayList<RefundsBean>();
	/**
	 * True from RefreshData until the next successful answer, which then drops the old rows before
	 * appending.
	 */
	private Boolean isClear = false;
	/**
	 * Return-status codes, used both as the request filter and to match each row's return status
	 * in getView.
	 */
	private final int BUYER_APPLY = 1;

	private final int SUPPLIER_AGREE = 9;

	private final int SUPPLIER_RUFUSE = 3;

	private final int BUYER_SENDED = 6;

	private final int RETURN_FINISH = 10;

	public AfterSaleFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments must hold an Integer under "title"; if the key is missing, unboxing null
		// into the int field throws NullPointerException.
		this.title = (Integer) getArguments().get("title");
		// Kept for inflating the footer and the adapter rows outside onCreateView.
		this.inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_after_sale, null);
		myApp = (MyApp) getActivity().getApplicationContext();
		// Token and merchant id are read once per view creation and sent with every page request.
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		mHandler = new Handler();
		initView();
		return view;
	}

	private void initView() {
		swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
		order_listview = (ListView) view.findViewById(R.id.order_listview);
		// Looked up in the host activity, not in this fragment's layout, so the activity's layout
		// must contain this id.
		search_img_RL = (RelativeLayout) getActivity().findViewById(
				R.id.search_img_RL);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		// The empty-state footer is added before setAdapter, as ListView requires on older Android
		// versions; no_RL inside it is shown only while the list is empty.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		order_listview.addFooterView(no_msg_rl);
		adapter = new OrderAdapter();
		order_listview.setAdapter(adapter);
		search_img_RL.setOnClickListener(search);
		windowsBar = null;
		// The callbacks dismiss this dialog if it is showing when an answer arrives.
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		RefreshData();
	}

	private void loadingMore() {
		// Skips the call while a request is pending or after the last page.
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;

		switch (title) {
		case 0:
			type = BUYER_APPLY;
			break;
		case 1:
			type = SUPPLIER_AGREE;
			break;
		case 2:
			type = SUPPLIER_RUFUSE;
			break;
		case 3:
			type = BUYER_SENDED;
			break;
		case 4:
			type = RETURN_FINISH;
			break;
		// For a title outside 0 to 4, type keeps whatever value it last held.
		default:
			break;
		}

		// next() has to run before only(callback), so the wrapper is tied to this request; the
		// status goes as a string, e.g. title 2 sends "3", with the page index and page size of
		// 20.
		latest.next();
		MyNet.Inst().Orderreturn(getActivity(), token, merchant_id, 3,
				type + "", pageIndex, pageNumber, latest.only(callback));
	}

	// Only the answer to the latest request is passed on to callback.
	private final LatestRequest latest = new LatestRequest();

	/**
	 * Resets paging to page 1 and clears both flags before loadingMore, so a reload is sent even
	 * while an earlier request is pending; old rows stay visible until the answer arrives and
	 * isClear drops them.
	 */
	private void RefreshData() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loadingMore();
	}

	/**
	 * 售后订单 listview 布局
	 * 
	 */
	public class OrderAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			// ListView wraps this adapter to add the footer, so the footer is not part of this
			// count.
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Row views are looked up once per inflated row and cached in the tag; recycled rows
			// reuse them, so every field below must be set on every bind, which is why each status
			// case sets all four buttons.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_lv_after_sale,
						null);
				holder = new ViewHolder();
				holder.tv_after_sale_shop_name = (TextView) convertView
						.findViewById(R.id.tv_after_sale_shop_name);
				holder.tv_after_sale_order_status = (TextView) convertView
						.findViewById(R.id.tv_after_sale_order_status);
				holder.tv_after_sale_return_sn = (TextView) convertView
						.findViewById(R.id.tv_after_sale_return_sn);
				holder.tv_after_sale_return_mode_name = (TextView) convertView
						.findViewById(R.id.tv_after_sale_return_mode_name);
				holder.tv_after_sale_product_name = (TextView) convertView
						.findViewById(R.id.tv_after_sale_product_name);
				holder.tv_after_sale_num = (TextView) convertView
						.findViewById(R.id.tv_after_sale_num);

				holder.tv_after_sale_style_value = (TextView) convertView
						.findViewById(R.id.tv_after_sale_style_value);
				holder.tv_after_sale_create_date = (TextView) convertView
						.findViewById(R.id.tv_after_sale_create_date);
				holder.tv_after_sale_selling = (TextView) convertView
						.findViewById(R.id.tv_after_sale_selling);
				holder.tv_after_sale_return_money = (TextView) convertView
						.findViewById(R.id.tv_after_sale_return_money);
				holder.tv_after_sale_express_fee = (TextView) convertView
						.findViewById(R.id.tv_after_sale_express_fee);

				holder.tv_after_sale_self = (TextView) convertView
						.findViewById(R.id.tv_after_sale_self);
				holder.tv_after_sale_send = (TextView) convertView
						.findViewById(R.id.tv_after_sale_send);
				holder.tv_after_sale_cantact_diankai = (TextView) convertView
						.findViewById(R.id.tv_after_sale_cantact_diankai);
				holder.tv_after_sale_logistics = (TextView) convertView
						.findViewById(R.id.tv_after_sale_logistics);
				holder.tv_after_sale_apply_again = (TextView) convertView
						.findViewById(R.id.tv_after_sale_apply_again);
				holder.tv_after_sale_contact_seller = (TextView) convertView
						.findViewById(R.id.tv_after_sale_contact_seller);

				holder.iv_after_sale_goods = (ImageView) convertView
						.findViewById(R.id.iv_after_sale_goods);
				holder.tv_after_sale_return_status_name = (TextView) convertView
						.findViewById(R.id.tv_after_sale_return_status_name);

				holder.iv_after_sale_gift = (ImageView) convertView
						.findViewById(R.id.iv_after_sale_gift);

				holder.llyt_after_sale_item = (LinearLayout) convertView
						.findViewById(R.id.llyt_after_sale_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_after_sale_shop_name.setText(order_list.get(position)
					.getMerchant_name());
			holder.tv_after_sale_return_sn.setText(order_list.get(position)
					.getReturn_sn());
			holder.tv_after_sale_return_mode_name.setText(order_list
					.get(position).getReturn_mode_name());
			holder.tv_after_sale_product_name.setText(order_list.get(position)
					.getProduct_name());

			// Quantity gets an "x" prefix, e.g. num 2 shows "x2".
			holder.tv_after_sale_num.setText("x"
					+ order_list.get(position).getNum());
			holder.tv_after_sale_style_value.setText(order_list.get(position)
					.getStyle_value());
			holder.tv_after_sale_create_date.setText(order_list.get(position)
					.getCreate_date());
			holder.tv_after_sale_selling.setText(order_list.get(position)
					.getSelling());
			holder.tv_after_sale_return_money.setText(order_list
					.get(position).getReturn_money());

			holder.tv_after_sale_express_fee.setText(order_list.get(position)
					.getExpress_fee());

			ImageLoader.getInstance().displayImage(
					order_list.get(position).getPic(), holder.iv_after_sale_goods);

			// order_kind, from_user and return_status go through Integer.parseInt, so a null or
			// non-numeric value throws NumberFormatException while the row is drawn; the gift icon
			// shows only for order kind 1.
			if (Integer.parseInt(order_list.get(position).getOrder_kind()) == 1) {
				holder.iv_after_sale_gift.setVisibility(View.VISIBLE);
			} else {
				holder.iv_after_sale_gift.setVisibility(View.GONE);
			}

			// from_user 0 marks the row as the shop's own goods; any other value marks it as
			// consigned goods.
			if (Integer.parseInt(order_list.get(position).getFrom_user()) == 0) {
				holder.tv_after_sale_self.setText("自营商品");
			} else {
				holder.tv_after_sale_self.setText("代销商品");
			}

			type = Integer.parseInt(order_list.get(position).getReturn_status());

			// Example: status 9 shows only the send button and status 3 shows the apply-again and
			// contact buttons; a status not listed leaves the texts and buttons as the recycled
			// view had them.
			switch (type) {
			case BUYER_APPLY:
				holder.tv_after_sale_order_status.setText("退款处理中");
				holder.tv_after_sale_return_status_name.setText("买家申请退款");
				holder.tv_after_sale_apply_again.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_cantact_diankai.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_send.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_logistics.setVisibility(View.INVISIBLE);
				break;
			case SUPPLIER_AGREE:
				holder.tv_after_sale_order_status.setText("退款处理中");
				holder.tv_after_sale_return_status_name.setText("商家同意");
				holder.tv_after_sale_apply_again.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_cantact_diankai.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_send.setVisibility(View.VISIBLE);
				holder.tv_after_sale_logistics.setVisibility(View.INVISIBLE);
				break;
			case SUPPLIER_RUFUSE:
				holder.tv_after_sale_order_status.setText("退款处理中");
				holder.tv_after_sale_return_status_name.setText("商家拒绝");
				holder.tv_after_sale_apply_again.setVisibility(View.VISIBLE);
				holder.tv_after_sale_cantact_diankai.setVisibility(View.VISIBLE);
				holder.tv_after_sale_send.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_logistics.setVisibility(View.INVISIBLE);
				break;
			case BUYER_SENDED:
				holder.tv_after_sale_order_status.setText("退款处理中");
				holder.tv_after_sale_return_status_name.setText("买家已发货");
				holder.tv_after_sale_apply_again.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_cantact_diankai.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_send.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_logistics.setVisibility(View.VISIBLE);
				break;
			case RETURN_FINISH:
				holder.tv_after_sale_order_status.setText("退款完成");
				holder.tv_after_sale_return_status_name.setText("退款完成");
				holder.tv_after_sale_apply_again.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_cantact_diankai.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_send.setVisibility(View.INVISIBLE);
				holder.tv_after_sale_logistics.setVisibility(View.INVISIBLE);
				break;

			default:
				break;
			}

			// The adapter handles the four buttons itself, but its onClick acts only on the
			// contact button.
			holder.tv_after_sale_cantact_diankai.setOnClickListener(this);
			holder.tv_after_sale_apply_again.setOnClickListener(this);
			holder.tv_after_sale_logistics.setOnClickListener(this);
			holder.tv_after_sale_send.setOnClickListener(this);

			// A new listener per bind captures the final position; the detail screen gets the
			// row's status, order type 3 and the bean, and the Serializable cast fails unless
			// RefundsBean implements it.
			holder.llyt_after_sale_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), AfterSaleDetailActivity.class);
					intent.putExtra("type", Integer.parseInt(order_list.get(position).getReturn_status()));
					intent.putExtra("order_type", 3);
					intent.putExtra("RefundsBean", (Serializable) order_list.get(position));
					startActivity(intent);
					
				}
			});

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// Confirming the alert starts ACTION_CALL, which on Android needs the CALL_PHONE
			// permission.
			switch (v.getId()) {

			case R.id.tv_after_sale_cantact_diankai:
				AlertHelper.create1BTAlert(getActivity(), "是否拨打示例客服\n"
						+ "400-000-0000", new AlertCallback() {

					@Override
					public void onConfirm(String data) {
						Intent i = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:400-000-0000"));
						startActivity(i);
					}

					@Override
					public void onCancel() {
						
					}
				});
				break;

			default:
				break;
			}

		}

		protected void setResult(int resultOk, Intent intent) {

		}

		/**
		 * Row views cached once when a row is inflated and reused for every later bind.
		 */
		class ViewHolder {
			TextView tv_after_sale_shop_name;
			TextView tv_after_sale_order_status;
			TextView tv_after_sale_return_sn;
			TextView tv_after_sale_return_mode_name;
			TextView tv_after_sale_product_name;
			TextView tv_after_sale_num;
			TextView tv_after_sale_style_value;
			TextView tv_after_sale_create_date;
			TextView tv_after_sale_selling;
			TextView tv_after_sale_return_money;
			TextView tv_after_sale_express_fee;
			TextView tv_after_sale_self;
			TextView tv_after_sale_send;
			TextView tv_after_sale_cantact_diankai;
			TextView tv_after_sale_logistics;
			TextView tv_after_sale_apply_again;
			TextView tv_after_sale_contact_seller;
			TextView tv_after_sale_return_status_name;
			
			LinearLayout llyt_after_sale_item;

			ImageView iv_after_sale_goods;
			ImageView iv_after_sale_gift;

		}
	}

	/**
	 * Reloads from page 1 for any request code and result, including the search screen started
	 * with code 251 and a cancelled result.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		RefreshData();
	}

	/**
	 * 搜索订单
	 */
	View.OnClickListener search = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent;
			intent = new Intent(getActivity(), OrderSearchActivity.class);
			startActivityForResult(intent, 251);
		}
	};

	@Override
	public void onRefresh() {
		// Waits 2000 ms on the fragment's handler before reloading; isRefresh makes the callback
		// end the pull indicator rather than the load indicator.
		mHandler.postDelayed(new Runnable() {

			public void run() {
				isRefresh = true;
				RefreshData();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// With no pages left, no request is sent; the load indicator ends after 1 s with the "no
		// more" text and the dialog is dismissed.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
			if (windowsBar != null) {
				if (windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}
		} else {
			// Clearing isRefresh makes the callback report the outcome through setLoading.
			isRefresh = false;
			loadingMore();
		}
	}

	/**
	 * Returns true only when it closed a showing supplier_popup, consuming the back press; false
	 * lets the host handle it.
	 */
	@Override
	public boolean onBackPressed() {
		boolean isTakle = false;
		if (supplier_popup != null && supplier_popup.isShowing()) {
			supplier_popup.dismiss();
			isTakle = true;
		}
		return isTakle;
	}

	@Override
	public boolean onFirstFragment() {
		// Both tab hooks rebuild the dialog and reload from page 1, returning false.
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		RefreshData();
		return false;
	}

	@Override
	public boolean onSecondFragment() {
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		RefreshData();
		return false;
	}

	/**
	 * Picks which indicator the callbacks end; only onRefresh and onLoadMore set it, so the first
	 * load and reloads from a tab or a returned activity use its last value, false at the start.
	 */
	private boolean isRefresh = false;

	// 请求回调
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onDataSuccess(JSONObject data) {
			// Dismissing only when showing keeps a dialog that was never shown from being touched.
			if (windowsBar != null) {
				if (windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}
			if (isClear) {
				order_list.clear();
			}
			// The answer must carry data.total as a numeric string and data.data as a JSON array
			// of rows.
			totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
			
			JSON.parseArray(data.getJSONObject("data").getString("data"),	RefundsBean.class);
			
			order_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"),	RefundsBean.class));
			// The footer's no_RL is shown only when no rows are left after appending.
			if (order_list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			} else {
				no_RL.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}

			// Cleared here so later pages append instead of replacing.
			isClear = false;

			// Checks use the page just loaded, before pageIndex grows. Example: page 1 with total
			// 15 and page size 20 stops at once; after two pages of 20 with total 45, 40 rows
			// differ from 45, so loading goes on until the count reaches 45.
			if (order_list.size() == 0
					|| (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| order_list.size() == totalResult) {
				noMoreData = true;

				// The "sorry, none yet" text shows only for an empty list; otherwise the footer
				// text is blank.
				if (adapter.getCount() == 0) {
					load_str = "抱歉,暂时没有";
				} else {
					load_str = "";
				}
				no_text.setText(load_str);
				adapter.notifyDataSetChanged();
			}
			// Runs even after noMoreData is set; the next RefreshData resets it to 1.
			pageIndex++;
			isLoading = false;
		}

		@Override
		public void onDataError(JSONObject data) {
			// Leaves pageIndex and the rows unchanged, so the next load asks for the same page
			// again; the server's msg is shown in an alert.
			isLoading = false;
			if (windowsBar != null) {
				if (windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
		}

		@Override
		public void onNetError(String data) {
			// Ends whichever indicator isRefresh selects with failure text and keeps pageIndex, so
			// the next load retries the same page.
			isLoading = false;
			if (windowsBar != null) {
				if (windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
			}
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(getActivity(), data);
		}
	};

}
