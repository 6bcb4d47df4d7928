/*
 * Shows a merchant's orders in a paged, pull-to-refresh list and lets the user pick one to send
 * into an IM conversation. The "title" argument chooses the status filter. loadingMore sends that
 * status, the page index and the page size to MyNet. Its callback then appends to order_list, or
 * replaces it after RefreshData, and notifies the adapter. The shared flags isLoading, noMoreData,
 * isClear and isRefresh coordinate refresh, load-more and the callback, so RefreshData must reset
 * them before a new first-page request. Choosing an order stores it in the hosting activity's own
 * intent, returns that as result 66 and finishes the activity.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.order.OrderSearchActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IMOrderFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {

	// 等待付款
	private final int WAIT_PAY = 1;
	// 等待发货
	private final int WAIT_SEND = 2;
	// 已经发货
	private final int SENDED = 3;
	// 订单完成
	private final int FINISH = 4;

	/**
	 * Kept in a field so the dialog's own callbacks can dismiss it; reassigned on every item tap.
	 */
	SweetAlertDialog create2btAlerttest = null;
	/**
	 * The hosting activity's launching intent, which brings the IM extras in and is reused as the
	 * result intent when an order is chosen.
	 */
	Intent RYSendOrderIntent;
	private OrderAdapter adapter;
	private ListView order_listview;
	private RelativeLayout search_img_RL;
	private String token;
	private String merchant_id;
	private LayoutInflater inflater;
	private SwipeRefreshLayout swipe_ly;
	private View no_RL;
	private View view;
	private TextView no_text;
	/**
	 * One-based number of the next page to request; it only advances after a successful response.
	 */
	int pageIndex = 1;// 当前的页序号
	int pageNumber = 20;// 每页条数

	/**
	 * isLoading blocks overlapping requests; noMoreData stops load-more once the callback decides
	 * every order has arrived.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;// 没有更多数据了
	// 订单集合数据
	private List<OrderGoodsBean> order_list =  new ArrayList<OrderGoodsBean>();
	private String load_str;
	private View no_msg_rl;
	private DecimalFormat df;
	/**
	 * Set by RefreshData so the next successful response clears order_list before adding,
	 * replacing instead of appending.
	 */
	private Boolean isClear = false;
	private int title;
	private MyApp myApp;

	private Handler mHandler;
	private Dialog windowsBar;
	private PopupWindow supplier_popup;
	// 全部
	private final int ALL = 0;
	// 总数
	int totalResult;

	/**
	 * Tells the callback which indicator to stop: true for pull-to-refresh, false for load-more.
	 */
	private boolean isRefresh = false;
	String searchKeywords, tagId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used by initView and the adapter, so it must be set before onCreateView runs.
		inflater = LayoutInflater.from(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_manage_order, null);
		df = new DecimalFormat("0.00");

		myApp = (MyApp) getActivity().getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		mHandler = new Handler();
		// The arguments must hold an Integer under "title"; unboxing a missing value throws
		// NullPointerException.
		title = (Integer) getArguments().get("title");
		RYSendOrderIntent=getActivity().getIntent();
		// When the launching intent lacks these extras, the flag becomes false and both strings
		// become null, overwriting the empty-string initialisers.
		is_imOrder=RYSendOrderIntent.getBooleanExtra("is_imOrder", false);
		getConversationType=RYSendOrderIntent.getStringExtra("getConversationType");
		getTargetId=RYSendOrderIntent.getStringExtra("getTargetId");
		
		initView();

		return view;
	}
	private Boolean is_imOrder;
	/**
	 * Opens order search with the same IM extras so it can target the same conversation, then
	 * finishes the hosting activity.
	 */
	OnClickListener search = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// 搜索商品或者订单
			Intent intent = new Intent(getActivity(), OrderSearchActivity.class);
			intent.putExtra("is_imOrder", is_imOrder);
			intent.putExtra("getTargetId", getTargetId);
			intent.putExtra("getConversationType", getConversationType);
			startActivityForResult(intent, 66);
			getActivity().finish();
		}

	};
	String getConversationType = "";

	String getTargetId = "";
	private void initView() {
		adapter = new OrderAdapter();
		swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
		order_listview = (ListView) view.findViewById(R.id.order_listview);
		// Looked up in the activity's layout, not this fragment's view, so the activity content
		// must already contain it.
		search_img_RL = (RelativeLayout) getActivity().findViewById(R.id.rlyt_imorder_search);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		// The footer holds the empty-list text and is added before setAdapter, as older ListView
		// versions require.
		order_listview.addFooterView(no_msg_rl);
		order_listview.setAdapter(adapter);
		search_img_RL.setOnClickListener(search);
		
		// 每次刷新数据
		RefreshData();
	}

	/**
	 * 获取当前时间
	 * @return
	 */
	public String getDay(){
		// A new formatter with the default locale and time zone yields today's date as
		// year-month-day.
		SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd");
		//Date()为获取当前系统时间
		Date date =new Date();
		return timeformat.format(date);
	}

	/**
	 * 封装数据集合的holder
	 * @param holder
	 * @param v
     */
	private void fillHolder(OrderAdapter.ViewHolder holder, View v) {
		// Runs once per newly inflated row; afterwards the filled holder is cached in the row's
		// tag.
		holder.pic = (ImageView) v.findViewById(R.id.pic);
		holder.description = (TextView) v.findViewById(R.id.description);
		holder.price = (TextView) v.findViewById(R.id.price);

		holder.orderstatu = (TextView) v.findViewById(R.id.orderstatu);
		holder.orderm_num = (TextView) v.findViewById(R.id.orderm_num);
		holder.income = (TextView) v.findViewById(R.id.income);
		holder.item_LL = (RelativeLayout) v.findViewById(R.id.item_LL);
		holder.order_time = (TextView) v.findViewById(R.id.order_time);
		holder.order_user = (TextView) v.findViewById(R.id.order_user);
		holder.goods_type_TV = (TextView) v.findViewById(R.id.goods_type_TV);
		holder.order_user_LL = v.findViewById(R.id.order_user_LL);
		holder.order_time_LL = v.findViewById(R.id.order_time_LL);
		holder.giftImage = (ImageView) v.findViewById(R.id.giftImage);
	}
	/**
	 * 获取订单数据
	 */
	private void loadingMore() {

		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		// Returns without a request while one is pending or after the last page, so repeated swipe
		// events cannot start overlapping loads.
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;

		if (title == ALL) {
			MyNet.Inst().Orders(getActivity(),
					merchant_id,
					token,
					"", "", "", 0, 0, pageIndex, pageNumber,callback);
		} else if (title == WAIT_PAY) {
			MyNet.Inst().Orders(getActivity(),
					merchant_id,
					token,
					"", "", "", 1, 0, pageIndex, pageNumber,callback);
			
		} else if (title == WAIT_SEND) {
			MyNet.Inst().Orders(getActivity(),
					merchant_id,
					token,
					"", "", "", 2, 0, pageIndex, pageNumber,callback);
		} else if (title == SENDED) {
			MyNet.Inst().Orders(getActivity(),
					merchant_id,
					token,
					"", "", "", 3, 0, pageIndex, pageNumber,callback);
		} else if (title == FINISH) {
			MyNet.Inst().Orders(getActivity(),
					merchant_id,
					token,
					"", "", "", 4, 0, pageIndex, pageNumber,callback);
		}

	}

	/**
	 * 初始化数据
	 */
	private void RefreshData() {
		// Resets paging to page 1 of 20 and clears both guards, so the request goes out even after
		// the list was exhausted.
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loadingMore();
	}

	@Override
	public void onRefresh() {
		// Acts after 2000 ms; if a load is still in flight then, it only stops the spinner instead
		// of starting a second request.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				//清除数据 重新查询
				if (isLoading) {
					swipe_ly.setRefreshing(false, "");
					return;
				}
				isRefresh = true;
				RefreshData();

			}
		}, 2000);

	}

	@Override
	public void onLoadMore() {
		//没有更多数据的方法
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false,"没有更多");

				}
			}, 1000);
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			return;
		}
		//加载数据方法
		isRefresh = false;
		loadingMore();
	}

	/**
	 * Lets the host consume the back key: returns true only when a showing supplier popup was
	 * closed.
	 */
	public boolean onBackPressed() {
		if (supplier_popup != null && supplier_popup.isShowing()) {
			supplier_popup.dismiss();

			return true;
		}

		return false;
	}

	public class OrderAdapter extends BaseAdapter {
		class ViewHolder {

			ImageView pic,giftImage;
			TextView description;
			TextView price;
			TextView orderstatu;
			TextView orderm_num;
			TextView income;
			TextView order_time;
			View order_user_LL;
			View order_time_LL;
			TextView order_user;
			TextView goods_type_TV;
			RelativeLayout item_LL;
		}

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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// New rows are inflated and their views looked up once; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_lv_order, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
//					加载封面图
			ImageLoader.getInstance().displayImage(order_list.get(position).getProduct_thumb(),
					holder.pic);

//					根据订单状态赋值给holder.statu
			holder.orderstatu.setText(order_list.get(position).getOrder_type());
			holder.description.setText(order_list.get(position).getProduct_name());
			holder.price.setText("总额:￥" + order_list.get(position).getOrder_amount());
			// Profit is parsed as a double and shown with two decimals, e.g. "12.5" becomes
			// "12.50"; a null or non-numeric value throws here.
			holder.income.setText("收益:￥"
					+ df.format(Double.parseDouble(order_list.get(position).getProfit_price()))

			);

			holder.orderm_num.setText("订单号："+order_list.get(position).getOrder_sn());
			// Empty consignee or time is set to blank text so a recycled row does not keep another
			// order's value.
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

			// Listeners are replaced on every bind, so the captured position always matches the
			// order the row currently shows.
			holder.orderm_num.setOnClickListener(new OnClickListener() {//一键复制
				@Override
				public void onClick(View v) {
					String code = order_list.get(position).getOrder_sn();
					// Before Honeycomb only the text-based ClipboardManager exists; later versions
					// store a plain-text ClipData whose label and text are both the order number.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器
						clipboard.setText(code);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(code, code);
						clipboard.setPrimaryClip(clip);
					}
					AlertHelper.create1BTAlert(getActivity(),"复制成功！");
				}
			});
			holder.item_LL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 如果商品名字不为空
					if (StringUtils.isNotEmpty(order_list.get(position).getProduct_name())) {
						//用来决定是否发送订单
						create2btAlerttest = AlertHelper.create2BTAlerttest(getActivity(), "提示", "确认发送" +order_list.get(position).getProduct_name() + "吗",
								"确定", "取消", new AlertCallback() {
									@Override
									public void onConfirm(String data) {
								
								// The order bean must be Serializable for this cast; the result
								// returns it with the conversation type and target id under result
								// code 66.
								RYSendOrderIntent.putExtra("orderBean", (Serializable) order_list.get(position));
								RYSendOrderIntent.putExtra("getConversationType", getConversationType);
								RYSendOrderIntent.putExtra("getTargetId", getTargetId);
								getActivity().setResult(66, RYSendOrderIntent);
								create2btAlerttest.dismiss();
								getActivity().finish();
							}
							@Override
							public void onCancel() {
								create2btAlerttest.dismiss();
							}
						});
					}

				}
			});
			return convertView;
		}

	}
	
	@SuppressWarnings("rawtypes")
	ApiCallback callback=new ApiCallback() {

		@SuppressWarnings("unchecked")
		@Override
		public void onDataSuccess(JSONObject msg) {
			if (windowsBar != null && windowsBar.isShowing()){
			windowsBar.dismiss();

			}
					try {
						// RefreshData sets isClear, so a refresh replaces the list while load-more
						// appends to it.
						if (isClear) {
							order_list.clear();

						}
				// Expects data.total as a numeric string and data.orders as a JSON array of
				// orders; any parse failure is caught below and only printed.
				totalResult = Integer.parseInt(msg.getJSONObject("data")
						.getString("total"));

				order_list.addAll(JSON.parseArray(msg.getJSONObject("data")
						.getString("orders"), OrderGoodsBean.class));
				if (order_list.size()==0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_ly.setRefreshing(false,"刷新成功");
				} else {
					swipe_ly.setLoading(false,"加载成功");
				}
				isClear = false;
				// Marks the end when nothing came back, the first page already covers the total,
				// or the list has reached the total. With total 45 and 20 per page, sizes go 20,
				// 40, 45 and the third response sets noMoreData; with total 12 the first one does.
				if ((order_list.size() == 0) || 
						(pageIndex == 1 && (totalResult < pageNumber))
						|| (pageIndex == 1 && (totalResult == pageNumber)
										|| (order_list.size() == totalResult)
								)) {
					noMoreData = true;
					// The footer shows the sorry text only when the list is empty; otherwise it is
					// blank.
					if (adapter.getCount() == 0) {
						load_str = "抱歉,暂时没有订单~";
					} else {
						load_str = "";
					}
					no_text.setText(load_str);
					adapter.notifyDataSetChanged();
				}
				// Advances only on success, so after an error the same page is requested again.
				pageIndex++;
				isLoading = false;

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onDataError(JSONObject msg) {
			// Clears the guard so the user can retry, stops the matching indicator, dismisses the
			// progress dialog and shows the server's msg field.
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "");
			} else {
				swipe_ly.setLoading(false, "");
			}

			if(windowsBar != null && windowsBar.isShowing()){
				windowsBar.dismiss();

			}
			AlertHelper.create1BTAlert(getActivity(), msg.getString("msg"));
		}

		@Override
		public void onNetError(String msg) {
			// Same recovery as onDataError, but the alert shows the network error text passed in.
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "");
			} else {
				swipe_ly.setLoading(false, "");
			}

			if(windowsBar != null && windowsBar.isShowing()){
				windowsBar.dismiss();

			}

			AlertHelper.create1BTAlert(getActivity(), msg);
		}
	};
}
