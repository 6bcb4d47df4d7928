/*
 * Searches the current merchant's orders by consignee name or mobile number, shows the results in
 * a paged pull-to-refresh list, and offers per-order actions. Tapping search sorts the input into
 * either consignee or phone, resets paging with RefreshData, then calls loadingAdapter.
 * loadingAdapter sends the shared paging and filter fields through MyNet; its success callback
 * fills order_list, which OrderAdapter renders according to order_type and each row's status text.
 * The action buttons call the server or open other screens, and after server actions the list is
 * reloaded from page 1. When the activity is started with is_imOrder, tapping a row sends that
 * order as a Rong IM chat message instead of opening its details.
 */
package com.welvonor.eopen.ui.shop.order;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.im.RYOrderMessage;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.ui.shop.product.OrderConfirmActivity;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.ValidateHelper;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 订单搜索
 */
public class OrderSearchActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	// 列表
	private ListView listview;
	// 列表适配器
	private OrderAdapter adapter;
	// 数据列表
	private List<OrderGoodsBean> order_list = new ArrayList<>();
	// 加载Dialog
	private Dialog windowsBar;
	// 订单类型
	private int order_type;
	// 是否清空列表
	private Boolean isClear = false;
	// 下拉刷新控件
	private SwipeRefreshLayout swipe_ly;
	// 当前页
	int pageIndex = 1;
	// 页面数量
	int pageNumber = 20;
	// 是否正在加载
	boolean isLoading = false;
	// 是否还有更多
	boolean noMoreData = false;
	// 加载更多显示字样
	private String load_str;
	// 布局渲染器
	private LayoutInflater inflater;
	// 是否为下拉刷新
	private boolean isRefresh = false;
	// 总数量
	int totalResult;
	// 暂无消息
	private TextView no_text;
	// 暂无消息视图
	private View no_RL;
	// 暂无消息行视图
	private View no_msg_rl;
	// 搜索editext
	private EditText order_ET;
	// app全程对象
	private MyApp myApp;
	// 用户token
	private String token;
	// 商号id
	private String merchant_id;
	// 用户名
	private String userName;
	// 搜索按钮
	private View search_TV;
	// 收货人
	private String consignee;
	// 电话号码
	private String phone;
	/**
	 * Read from the "is_imOrder" extra. When true, a row click asks to send the order into a chat
	 * and then finishes, instead of opening the order detail screen.
	 */
	private Boolean is_imOrder = false;
	/**
	 * Keeps the launching intent so the send-confirm callback can read the "getConversationType"
	 * and "getTargetId" extras later.
	 */
	Intent intent;
	// 开始时间
	private String start_time;
	// 结束时间
	private String end_time;
	// 是否是今天
	private boolean isToday;
	/**
	 * The send-order confirmation dialog. It is kept in a field because its own onCancel callback
	 * needs a reference to dismiss it.
	 */
	SweetAlertDialog create2btAlerttest = null;
    /**
     * Formats profit with exactly two decimals: a profit string "3.5" is shown as 3.50, and "7" as
     * 7.00.
     */
    private DecimalFormat df;
	/**
	 * Filled from the intent when a send is confirmed. It is compared with the string form of the
	 * GROUP and PRIVATE conversation types, and any other value sends nothing.
	 */
	String getConversationType = "";
	String getTargetId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordersearch);
		 inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		// Merchant id, token and user name come from the application object and are passed with
		// every request and chat payload below. merchant_id is read twice with the same call.
		this.merchant_id = myApp.getMerchant_id();
		this.token = myApp.getToken();
		userName = myApp.getUserName();
		merchant_id = myApp.getMerchant_id();
		df = new DecimalFormat("0.00");
		// With isToday, both date bounds are today's date, so the search covers a single day.
		// Otherwise both bounds are empty strings.
		isToday = getIntent().getBooleanExtra("isToday", false);
		if (isToday) {
				start_time = getDay();
				end_time = getDay();
		} else {
				start_time = "";
				end_time = "";
		}
		// Defaults to 2. The value decides which action bar each row shows: 1 supplier (self-run
		// goods), 2 agent (consignment), 3 buyer. Any other value leaves the bars as the layout
		// inflated them.
		order_type = getIntent().getIntExtra("order_type", 2);
		intent = getIntent();
		is_imOrder = intent.getBooleanExtra("is_imOrder", false);
		initView();
	}
	
	/**
	 * 获取今日日期
	 * 
	 */
	private String getDay() {
			// Formats the current time in the device's default time zone as a four-digit year, a
			// month and a day joined by hyphens. This matches the form used for start_time and
			// end_time.
			SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			return timeformat.format(date);
	}
	/**
	 * 初始化控件
	 * 
	 */
	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// setOnClickListener keeps only the last listener, so this one replaces the one above. A
		// back tap sets result 121 and then finishes.
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(121);
				finish();
			}
		});
		this.adapter = new OrderAdapter();
		this.listview = (ListView) findViewById(R.id.listview);
		this.swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		// The footer is inflated without a parent and added before setAdapter. Its no_RL block is
		// shown when the list is empty, and no_text carries the end-of-list text set in
		// loadingAdapter.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl,null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		listview.addFooterView(no_msg_rl);
		listview.setAdapter(adapter);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		// 搜索按钮
		search_TV = findViewById(R.id.search_TV);
		// 搜索输入口
		order_ET = (EditText)findViewById(R.id.order_ET);
		search_TV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The list stays hidden until the first search makes it visible.
				swipe_ly.setVisibility(View.VISIBLE);
				// The progress dialog is shown before validation, so every early exit below has to
				// dismiss it itself.
				windowsBar = ProgressBarHelper.createWindowsBar(OrderSearchActivity.this);
				// 去除输入框前后空格的输入
				String str = order_ET.getText().toString().trim();
                 if (StringUtils.isEmpty(str)) {
                	 windowsBar.dismiss();
                	 AlertHelper.create1BTAlert(OrderSearchActivity.this,"输入为空");
                 }else{
                	 // [0-9]* with matches() accepts only digit strings. The empty case is ruled
                	 // out above, so isNum is true only for a non-empty run of digits.
                	 Pattern pattern = Pattern.compile("[0-9]*"); // 判断是否为数字
           			 Matcher isNum = pattern.matcher(str);
           			 if (isNum.matches()) {
           				 // Only an 11-digit numeric input is treated as a phone number, and it
           				 // must also pass validateMoblie. A shorter or longer digit string, such
           				 // as a 6-digit one, is searched as a consignee instead.
           				 if (str.length() == 11) {
           					 if (ValidateHelper.validateMoblie(str)) {
           						 consignee = "";
           						 phone = str;
           					 }else {
           						windowsBar.dismiss();
									AlertHelper.create1BTAlert(OrderSearchActivity.this,
											"手机号码格式不对");
									// Returns without sending a request, so consignee and phone
									// keep the values from the previous search.
									return;
           					 }
						}else {
							// Numeric input that is not 11 digits long is sent as a consignee,
							// with the phone filter blank.
							consignee = str;
           					phone = "";
						}
					} else {
						// Non-numeric input, such as a name, goes in the consignee filter, with
						// the phone blank.
						consignee = str;
          					phone = "";
					}
					RefreshData(); // a new search replaces the last one's results
					loadingAdapter();
				}
			}
		});
	}
	// 重置分页状态
	private void RefreshData() {
		// isClear makes the next successful response empty order_list before appending to it.
		// Paging returns to page 1 with 20 per page, and the end-of-list flag is cleared so
		// load-more works again.
		this.isClear = true;
		this.totalResult = 0;
		this.pageIndex = 1;
		this.pageNumber = 20;
		this.isLoading = false;
		this.noMoreData = false;
	}
	/**
	 * 加载订单
	 * 
	 */
	private void loadingAdapter() {
		// The request uses whatever pageIndex, filters and dates are current at the moment of the
		// call. pageIndex only moves forward in the success callback, so a failed page is
		// requested again on the next load.
		MyNet.Inst().OrdersSearch(this, token, merchant_id,consignee,phone, order_type, start_time, end_time, pageIndex, pageNumber, 0,new ApiCallback() {

			@Override
			public void onNetError(String data) {
				windowsBar.dismiss();
				AlertHelper.create1BTAlert(OrderSearchActivity.this, data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				// isClear is true only for the first response after RefreshData. Later pages are
				// appended to the rows already in the list.
				if (isClear) {
					order_list.clear();
				}
				// The total is parsed from data.total as a string. A non-numeric value throws
				// here, before the list is touched, and this line is outside the try below.
				totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
				// fastjson turns the data.orders array into OrderGoodsBean objects, which are
				// appended in server order.
				order_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("orders"),OrderGoodsBean.class));
				// The empty-state footer shows only when the whole list is empty, not when just
				// one page comes back empty.
				if (order_list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				}else{
					no_RL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				// isRefresh is set by onRefresh and cleared by onLoadMore, and it decides which
				// indicator to close. After a search started from the button, it keeps whatever
				// value it last had.
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
				// Reset here, so the following load-more responses add to the list instead of
				// replacing it.
				isClear = false;
				try {
					// 当列表数量为0,或有当前页面为第一页,且总数量等于页面数量 或 总数量等于列表数量,则代表没有更多
					if (order_list.size() == 0 || pageIndex == 1
							&& totalResult == pageNumber
							|| order_list.size() == totalResult) {
						noMoreData = true;
						// getCount is order_list.size(). So the "no orders" text appears only for
						// an empty result, and the footer text is blanked otherwise.
						if (adapter.getCount() == 0) {
							load_str = "抱歉,没有订单！";
						} else {
							load_str="";
						}
						no_text.setText(load_str);
						adapter.notifyDataSetChanged();
					}
					// Advances after every successful page, including the last one, so the next
					// onLoadMore asks for the following page.
					pageIndex++;
					isLoading = false;
					windowsBar.dismiss();
				} catch (Exception e) {
					windowsBar.dismiss();
					e.printStackTrace();
				}
			}

			@Override
			public void onDataError(JSONObject data) {
				// The null check covers a pull-down refresh, which can send a request before any
				// search has created the dialog.
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				// Server-side errors still close whichever indicator is active. The success-style
				// text is passed here too.
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
			}
		});
	}
	// 返回按钮
	@Override
	public void onBackPressed() {

		// Result 121 is set before super.onBackPressed, which finishes the activity, so the caller
		// receives it. The back arrow at the top returns the same code.
		setResult(121);
		super.onBackPressed();
		finish();
	};
	/**
	 * 订单Adapter
	 * 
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

		/**
		 * Caches each row's views, so findViewById runs once when a row is inflated, not on every
		 * bind.
		 */
		class ViewHolder {
			// 商品图片
			ImageView pic;
			// 商品描述
			TextView description;
			// 支付金额
			TextView price;
			// 订单状态
			TextView orderstatu;
			// 订单号
			TextView orderm_num;
			// 订单时间
			TextView order_time;
			// 下单人
			TextView order_user;
			// 视图item
			View item_LL;
			//收益
			TextView income;
			// 商品来源：自营商品，代销商品
			TextView goods_type_TV;
			// 下单人区域
			View order_user_LL;
			// 下单时间区域
			View order_time_LL;
			// 收礼
			ImageView giftImage;
			// 代销
			private LinearLayout llyt_lv_order_agent;
			// 供货
			private LinearLayout llyt_lv_order_supplier;
			// 买家
			private LinearLayout llyt_lv_order_buyer;
			// 提醒发货
			private TextView tv_agent_remind_send;
			/**
			 * Agent "view logistics" button. Like the other buttons, it is bound to a position in
			 * getView.
			 */
			private TextView tv_agent_logistics;
			// 取消订单
			private TextView tv_supplier_cancel;
			// 去发货
			private TextView tv_supplier_send;
			// 查看物流
			private TextView tv_supplier_logistics;
			// 去付款
			private TextView tv_buyer_pay;
			// 取消订单
			private TextView tv_buyer_cancel;
			// 提醒发货
			private TextView tv_buyer_remind_send;
			// 查看物流
			private TextView tv_buyer_logistics;
			// 确认收货
			private TextView tv_buyer_confirm_receiving;
			// 通知收礼
			private TextView tv_buyer_notice_gift;
		}

		/**
		 * Looks up every child view of one inflated item_lv_order row and stores it in the holder.
		 * getView calls it only for newly inflated rows.
		 */
		private void fillHolder(ViewHolder h, View v) {
			h.pic = (ImageView) v.findViewById(R.id.pic);
			h.description = (TextView) v.findViewById(R.id.description);
			h.price = (TextView) v.findViewById(R.id.price);
			h.orderstatu = (TextView) v.findViewById(R.id.orderstatu);
			h.orderm_num = (TextView) v.findViewById(R.id.orderm_num);
			h.income = (TextView) v.findViewById(R.id.income);
			h.item_LL = v.findViewById(R.id.item_LL);
			h.order_time = (TextView) v.findViewById(R.id.order_time);
			h.order_user = (TextView) v.findViewById(R.id.order_user);
			h.goods_type_TV=(TextView)v.findViewById(R.id.goods_type_TV);
			h.order_user_LL = v.findViewById(R.id.order_user_LL);
			h.order_time_LL = v.findViewById(R.id.order_time_LL);
			h.giftImage = (ImageView) v.findViewById(R.id.giftImage);

			h.llyt_lv_order_agent = (LinearLayout)v.findViewById(R.id.llyt_lv_order_agent);
			h.llyt_lv_order_supplier = (LinearLayout)v.findViewById(R.id.llyt_lv_order_supplier);
			h.llyt_lv_order_buyer = (LinearLayout)v.findViewById(R.id.llyt_lv_order_buyer);

			h.tv_agent_remind_send = (TextView)v.findViewById(R.id.tv_agent_remind_send);
			h.tv_agent_logistics = (TextView)v.findViewById(R.id.tv_agent_logistics);

			h.tv_supplier_cancel = (TextView)v.findViewById(R.id.tv_supplier_cancel);
			h.tv_supplier_send = (TextView)v.findViewById(R.id.tv_supplier_send);
			h.tv_supplier_logistics = (TextView)v.findViewById(R.id.tv_supplier_logistics);


			h.tv_buyer_logistics = (TextView)v.findViewById(R.id.tv_buyer_logistics);
			h.tv_buyer_cancel = (TextView)v.findViewById(R.id.tv_buyer_cancel);
			h.tv_buyer_pay = (TextView)v.findViewById(R.id.tv_buyer_pay);
			h.tv_buyer_remind_send = (TextView)v.findViewById(R.id.tv_buyer_remind_send);
			h.tv_buyer_confirm_receiving = (TextView)v.findViewById(R.id.tv_buyer_confirm_receiving);
			h.tv_buyer_notice_gift  = (TextView)v.findViewById(R.id.tv_buyer_notice_gift);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Rows are recycled, so a reused row keeps the visibility left by its previous order.
			// Each status branch below sets what it needs, and branches that only hide a container
			// leave its inner buttons as they were.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_lv_order, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The thumbnail URL from the bean is loaded into the row image by the shared
			// ImageLoader instance.
			ImageLoader.getInstance().displayImage(order_list.get(position).getProduct_thumb(), holder.pic);
			holder.orderstatu.setText(order_list.get(position).getOrder_type());
			holder.description.setText(order_list.get(position).getProduct_name());
			holder.price.setText("总额:￥" + order_list.get(position).getOrder_amount());
			// The profit text is parsed with Double.parseDouble and then formatted by df, so
			// "12.345" is shown with two decimals after rounding.
			holder.income.setText("收益:￥" + df.format(Double.
					parseDouble
					(order_list.get(position)
							.getProfit_price())));
			//类型为3时隐藏收益
			if (order_type==3) {
				holder.income.setVisibility(View.GONE);
			}else {
				holder.income.setVisibility(View.VISIBLE);
			}
			holder.orderm_num.setText("订单号：" + order_list.get(position).getOrder_sn());
			if (StringUtils.isEmpty(order_list.get(position).getConsignee())) {
				holder.order_user.setText("");
			}else{
				holder.order_user.setText(order_list.get(position).getConsignee());
			}
			if (StringUtils.isEmpty(order_list.get(position).getOrder_time())) {
				holder.order_time.setText("");
			}else{
				holder.order_time.setText(order_list.get(position).getOrder_time());
			}

			// The switch uses the activity-wide order_type, so every row takes the same case.
			// Inside each case, the row's status string (getOrder_type) picks the buttons to show.
			switch (order_type) {
				case 1://自营商品
					holder.goods_type_TV.setText("自营商品");
					holder.llyt_lv_order_supplier.setVisibility(View.VISIBLE);
					holder.llyt_lv_order_agent.setVisibility(View.GONE);
					holder.llyt_lv_order_buyer.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
					// Status values are compared as fixed Chinese strings. A status that matches
					// none of them falls to the final else, which hides the action bar.
					if(order_list.get(position).getOrder_type().equals("待付款")){
						//待付款 (可取消订单)
						holder.llyt_lv_order_supplier.setVisibility(View.VISIBLE);
						holder.tv_supplier_cancel.setVisibility(View.VISIBLE);
						holder.tv_supplier_send.setVisibility(View.GONE);
						holder.tv_supplier_logistics.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("已支付")){
						//已支付
						holder.llyt_lv_order_supplier.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("待采购")){
						//已付款/待采购
						holder.llyt_lv_order_supplier.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("待发货")){
						//已采购/待发货
						holder.llyt_lv_order_supplier.setVisibility(View.VISIBLE);
						// INVISIBLE keeps the cancel button's space in the layout while hiding it,
						// unlike GONE.
						holder.tv_supplier_cancel.setVisibility(View.INVISIBLE);
						holder.tv_supplier_send.setVisibility(View.VISIBLE);
						holder.tv_supplier_logistics.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("准备发货")){
						//准备发货
						holder.llyt_lv_order_supplier.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("已发货")){
						//待收货
						holder.llyt_lv_order_supplier.setVisibility(View.VISIBLE);
						holder.tv_supplier_cancel.setVisibility(View.INVISIBLE);
						holder.tv_supplier_send.setVisibility(View.GONE);
						holder.tv_supplier_logistics.setVisibility(View.VISIBLE);
					}else if(order_list.get(position).getOrder_type().equals("已签收")){
						//已收货
						holder.llyt_lv_order_supplier.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("交易成功")){
						//交易完成
						holder.llyt_lv_order_supplier.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("交易关闭")){
						//交易关闭
						holder.llyt_lv_order_supplier.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("退货处理")){
						holder.llyt_lv_order_supplier.setVisibility(View.GONE);
						//退货处理
					}else if (order_list.get(position).getOrder_type().equals("待送出")){
						//待送出
						holder.llyt_lv_order_supplier.setVisibility(View.GONE);
						holder.giftImage.setVisibility(View.VISIBLE);
					}else if(order_list.get(position).getOrder_type().equals("线下收款")){
						//线下收款
						if (Integer.parseInt(order_list.get(position).getDelivery_status())==0) {
							holder.llyt_lv_order_supplier.setVisibility(View.VISIBLE);
							holder.tv_supplier_cancel.setVisibility(View.INVISIBLE);
							holder.tv_supplier_send.setVisibility(View.VISIBLE);
							holder.tv_supplier_logistics.setVisibility(View.GONE);
						}else{
							holder.llyt_lv_order_supplier.setVisibility(View.GONE);
						}
						// An unpaid offline order hides its income line, even though order_type 1
						// had made it visible above.
						if (order_list.get(position).getPay_status().equals("未支付")) {
							//未付款
							holder.income.setVisibility(View.GONE);
						}else{
							holder.income.setVisibility(View.VISIBLE);
						}
					}else if(order_list.get(position).getOrder_type().equals("线下自提")){
						// For self-pickup orders, the container keeps the VISIBLE set at the top
						// of this case. Only the inner buttons change when delivery_status is 0.
						if (Integer.parseInt(order_list.get(position).getDelivery_status())==0) {
							holder.tv_supplier_cancel.setVisibility(View.INVISIBLE);
							holder.tv_supplier_logistics.setVisibility(View.GONE);
							holder.tv_supplier_send.setVisibility(View.VISIBLE);
						}else{
							holder.llyt_lv_order_supplier.setVisibility(View.GONE);
						}

					}else{
						holder.llyt_lv_order_supplier.setVisibility(View.GONE);
					}
				break;
				case 2://代销商品
					holder.goods_type_TV.setText("代销商品");
					holder.llyt_lv_order_supplier.setVisibility(View.GONE);
					holder.llyt_lv_order_agent.setVisibility(View.VISIBLE);
					holder.llyt_lv_order_buyer.setVisibility(View.GONE);
					holder.giftImage.setVisibility(View.GONE);
					if(order_list.get(position).getOrder_type().equals("待付款")){
						//待付款 (可取消订单)
						holder.llyt_lv_order_agent.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("已支付")){
						//已支付
						holder.llyt_lv_order_agent.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("待采购")){
						//已付款/待采购
						holder.llyt_lv_order_agent.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("待发货")){
						//待发货
						holder.llyt_lv_order_agent.setVisibility(View.VISIBLE);
						holder.tv_agent_remind_send.setVisibility(View.VISIBLE);
						holder.tv_agent_logistics.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("准备发货")){
						//准备发货
						holder.llyt_lv_order_agent.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("已发货")){
						//已发货
						holder.llyt_lv_order_agent.setVisibility(View.VISIBLE);
						holder.tv_agent_remind_send.setVisibility(View.GONE);
						holder.tv_agent_logistics.setVisibility(View.VISIBLE);
					}else if(order_list.get(position).getOrder_type().equals("已签收")){
						//已收货
						holder.llyt_lv_order_agent.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("交易成功")){
						//交易完成
						holder.llyt_lv_order_agent.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("交易关闭")){
						//交易关闭
						holder.llyt_lv_order_agent.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("退货处理")){
						//退货处理
						holder.llyt_lv_order_agent.setVisibility(View.GONE);
					}else if (order_list.get(position).getOrder_type().equals("待送出")){
						//待送出
						holder.llyt_lv_order_agent.setVisibility(View.GONE);
						holder.giftImage.setVisibility(View.VISIBLE);
					}else{
						holder.llyt_lv_order_agent.setVisibility(View.GONE);
					}
				break;
				case 3:
					holder.llyt_lv_order_supplier.setVisibility(View.GONE);
					holder.llyt_lv_order_agent.setVisibility(View.GONE);
					holder.llyt_lv_order_buyer.setVisibility(View.VISIBLE);					
					holder.giftImage.setVisibility(View.GONE);
					//根据接口返回的类型判断商品来源
					if (Integer.parseInt(order_list.get(position).getType()) == 1) {
						holder.goods_type_TV.setText("自营商品");
					}else{
						holder.goods_type_TV.setText("代销商品");
					}
					// The buyer bar was made visible at the top of this case. The branches below
					// either hide it or choose which buyer buttons appear.
					if(order_list.get(position).getOrder_type().equals("待付款")){
						//待付款 (可取消订单)
						holder.llyt_lv_order_buyer.setVisibility(View.VISIBLE);
						holder.tv_buyer_pay.setVisibility(View.VISIBLE);
						holder.tv_buyer_cancel.setVisibility(View.VISIBLE);
						holder.tv_buyer_remind_send.setVisibility(View.GONE);
						holder.tv_buyer_logistics.setVisibility(View.GONE);
						holder.tv_buyer_confirm_receiving.setVisibility(View.GONE);
						holder.tv_buyer_notice_gift.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("已支付")){
						//已支付
						holder.llyt_lv_order_buyer.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("待发货")){
						//待发货
						holder.llyt_lv_order_buyer.setVisibility(View.VISIBLE);
						holder.tv_buyer_pay.setVisibility(View.GONE);
						holder.tv_buyer_cancel.setVisibility(View.GONE);
						holder.tv_buyer_remind_send.setVisibility(View.VISIBLE);
						holder.tv_buyer_logistics.setVisibility(View.GONE);
						holder.tv_buyer_confirm_receiving.setVisibility(View.GONE);
						holder.tv_buyer_notice_gift.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("待采购")){
						//已付款/待采购
						holder.llyt_lv_order_buyer.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("准备发货")){
						//准备发货
						holder.llyt_lv_order_buyer.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("已发货")){
						//已发货
						holder.llyt_lv_order_buyer.setVisibility(View.VISIBLE);
						holder.tv_buyer_pay.setVisibility(View.GONE);
						holder.tv_buyer_cancel.setVisibility(View.GONE);
						holder.tv_buyer_remind_send.setVisibility(View.GONE);
						holder.tv_buyer_logistics.setVisibility(View.VISIBLE);
						holder.tv_buyer_confirm_receiving.setVisibility(View.VISIBLE);
						holder.tv_buyer_notice_gift.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("已签收")){
						//已收货
						holder.llyt_lv_order_buyer.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("交易成功")){
						//交易完成
						holder.llyt_lv_order_buyer.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("交易关闭")){
						//交易关闭
						holder.llyt_lv_order_buyer.setVisibility(View.GONE);
					}else if(order_list.get(position).getOrder_type().equals("退货处理")){
						//退货处理
						holder.llyt_lv_order_buyer.setVisibility(View.GONE);
					}else if (order_list.get(position).getOrder_type().equals("待送出")){
						//待送出
						holder.tv_buyer_pay.setVisibility(View.GONE);
						holder.tv_buyer_cancel.setVisibility(View.GONE);
						holder.tv_buyer_remind_send.setVisibility(View.GONE);
						holder.tv_buyer_logistics.setVisibility(View.GONE);
						holder.tv_buyer_confirm_receiving.setVisibility(View.GONE);
						holder.tv_buyer_notice_gift.setVisibility(View.VISIBLE);
						holder.giftImage.setVisibility(View.VISIBLE);
					}else{
						holder.llyt_lv_order_buyer.setVisibility(View.GONE);
					}
					break;

				default:
					break;
			}

			// 点击复制订单号触发
			holder.orderm_num.setOnClickListener(new View.OnClickListener() {

				// Below API 11, the legacy text ClipboardManager is used. Otherwise a ClipData is
				// created with the order number as both label and text, and a confirmation alert
				// follows.
				public void onClick(View arg0) {
					//操作复制到剪切板的动作
					final String code = order_list.get(position).getOrder_sn();
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { // Android 3.0 以下
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager)  getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(code);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(code, code);
						clipboard.setPrimaryClip(clip);
					}
					AlertHelper.create1BTAlert(OrderSearchActivity.this, "复制成功！");
				}
			});
			// 点击订单条目
			holder.item_LL.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					if (is_imOrder) {
						// Rows with an empty product name do nothing on click in chat mode.
						if (StringUtils.isNotEmpty(order_list.get(position).getProduct_name())) {
							create2btAlerttest = AlertHelper.create2BTAlerttest(OrderSearchActivity.this, "提示", "确认发送" + order_list.get(position).getProduct_name()+"吗", "确定", "取消",
									new AlertCallback() {
										@Override
										public void onConfirm(String data) {
											// 确认发送订单
											getConversationType = intent.getStringExtra("getConversationType");
											getTargetId = intent.getStringExtra("getTargetId");
											// The chat payload holds the order number as title,
											// the amount, the thumbnail URL, the status text and
											// the logged-in user name. RYOrderMessage.obtain wraps
											// the serialized JSON.
											JSONObject jSONO= new JSONObject();
											jSONO.put("title",order_list.get(position).getOrder_sn());
											jSONO.put("price",order_list.get(position).getOrder_amount());
											jSONO.put("img_url",order_list.get(position).getProduct_thumb());
											jSONO.put("state",order_list.get(position).getOrder_type());
											jSONO.put("username",userName);
											RYOrderMessage mm= RYOrderMessage.obtain(jSONO.toString());
											// The send runs on a new thread and returns at once if
											// no Rong IM client exists. Both send callbacks only
											// write to the log, so the user sees no result.
											new Thread() {
												@Override
												public void run() {
													if (RongIM.getInstance().getRongIMClient()==null) {
														return;
													}else {
														// The enum is concatenated to a string, so the extra
														// must equal that enum constant's string form
														// exactly.
														if (getConversationType.equals(""+Conversation.ConversationType.GROUP+"")) {
															//消息发送
														    RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.GROUP, getTargetId, mm,"你收到一条订单消息", null, new RongIMClient.SendMessageCallback() {
														        @Override
														        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
														        	Log.d("ExtendProvider", "onError--"+errorCode);
														        }
														        @Override
														        public void onSuccess(Integer integer) {
														        Log.d("ExtendProvider", "onSuccess--"+integer);
														        }
														    });
														}else if(getConversationType.equals(""+Conversation.ConversationType.PRIVATE+"")){
															//消息发送
															RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.PRIVATE, getTargetId, mm,"你收到一条订单消息", null, new RongIMClient.SendMessageCallback() {
														        @Override
														        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
														        	Log.d("ExtendProvider", "onError--"+errorCode);
														        }
														        @Override
														        public void onSuccess(Integer integer) {
														        	Log.d("ExtendProvider", "onSuccess--"+integer);
														        }
														    });
														}
														
													}
													// Thread.run with no Runnable target does nothing,
													// so this call has no effect.
													super.run();
												}
											}.start();
											// finish runs right after the thread starts, without
											// waiting for the send callbacks.
											finish();
										}

										@Override
										public void onCancel() {
											// 取消
											create2btAlerttest.dismiss();
										}
									});
						}
						
					} else {
								// user_type carries the activity's order_type, while the
								// order_type extra carries this row's status string. The whole
								// bean is also passed as a Serializable.
								Intent intent = new Intent(OrderSearchActivity.this, OrderGoodsDetailActivity.class);
								intent.putExtra("user_type", order_type);
								intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
								intent.putExtra("order_type", order_list.get(position).getOrder_type());
								intent.putExtra("type", order_list.get(position).getType());
								intent.putExtra("order", (Serializable)order_list.get(position));
								intent.putExtra("url",order_list.get(position).getPay_url());
								startActivity(intent);
					}

				}
			});

		  //代销
		  holder.tv_agent_remind_send.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  remindSend(position);

			  }
		  });
		  holder.tv_agent_logistics.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  checkLogistics(position);
			  }
		  });
		  //供货
		  holder.tv_supplier_cancel.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
					   cancelOrder(position);

			  }
		  });
		  holder.tv_supplier_send.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				    send(position);

			  }
		  });
		  holder.tv_supplier_logistics.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  checkLogistics(position);

			  }
		  });
		  //买家
		  holder.tv_buyer_cancel.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				  cancelOrder(position);

			  }
		  });
		  holder.tv_buyer_pay.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				   pay(position);

			  }
		  });
		  holder.tv_buyer_remind_send.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
					  remindSend(position);

			  }
		  });
		  holder.tv_buyer_logistics.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
					  checkLogistics(position);

			  }
		  });
		  holder.tv_buyer_confirm_receiving.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				     confirmReceiving(position);

			  }
		  });
		  holder.tv_buyer_notice_gift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//分享到社交网络
				String share_title;
				// The gift share title, description and image each fall back to fixed defaults
				// when the server's share info has an empty field.
				if (StringUtils.isNotEmpty(order_list.get(position).getGif_share_info().getTitle())) {
					share_title = order_list.get(position).getGif_share_info().getTitle();
				}else {
					share_title = "送礼";
				}
				String share_des;
				if (StringUtils.isNotEmpty(order_list.get(position).getGif_share_info().getContent())) {
					share_des = order_list.get(position).getGif_share_info().getContent();
				}else {
					share_des = "收礼物啦！我是你的送礼天使，打开看看都是什么礼物吧？ ";
				}
				String share_image = "http://img.shop.example/scm/resouce/images/weishang/songli.png";
				if (StringUtils.isNotEmpty(order_list.get(position).getGif_share_info().getLogo())) {
					share_image = order_list.get(position).getGif_share_info().getLogo();
				}

				// The pay URL is used as the link being shared. Without it, only an alert is shown
				// and nothing is shared.
				if (StringUtils.isNotEmpty(order_list.get(position).getPay_url())){
					//分享到社交网络
					Share share = new Share();
					share.showShare(OrderSearchActivity.this, share_title, share_des,
							order_list.get(position).getPay_url(), share_image);
				}else {
					AlertHelper.create1BTAlert(OrderSearchActivity.this, "分享链接丢失");
				}
			}
		});
			return convertView;
		}

		/**
		 * The result of the remind call is shown as the server's msg. On success, paging is reset
		 * and the list reloads from page 1 under the current filters.
		 */
		public void remindSend(final int position) {
			windowsBar = null;
			// Each action creates its own progress dialog in the shared windowsBar field, which
			// replaces the reference held by any earlier request's callbacks.
			windowsBar= ProgressBarHelper.createWindowsBar(OrderSearchActivity.this);
			MyNet.Inst().remindSend(OrderSearchActivity.this,merchant_id, token,order_list.get(position).getOrder_sn(),new ApiCallback() {

				@Override
				public void onNetError(String data) {
					windowsBar.dismiss();
					AlertHelper.create1BTAlert(OrderSearchActivity.this,data);
				}

				@Override
				public void onDataSuccess(JSONObject data) {
					windowsBar.dismiss();
					try {
						AlertHelper.create1BTAlert(OrderSearchActivity.this, data.getString("msg"));
						// This resets paging and reloads, replacing the list starting from
						// page 1.
						RefreshData();
						loadingAdapter();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onDataError(JSONObject data) {
					windowsBar.dismiss();
					// The error alert shows the msg field from the error JSON.
					AlertHelper.create1BTAlert(OrderSearchActivity.this,data.getString("msg"));
				}
			});
		}

		/**
		 * Opens the web view in express-detail mode with sharing disabled, passing the order's
		 * logistics company id and tracking number.
		 */
		public void checkLogistics(final int position) {
			Intent intent = new Intent(OrderSearchActivity.this, GoodsWebViewActivity.class);
			intent.putExtra("ExpressDetail", true);
			intent.putExtra("is_share", false);
			intent.putExtra("Logistics_company_id", order_list.get(position).getLogistics_company_id());
			intent.putExtra("Logistics_order", order_list.get(position).getLogistics_order());
			startActivity(intent);
		}

		/**
		 * Cancels the order on the server. On success, it shows a fixed message and reloads from
		 * page 1, so the row shows its new status.
		 */
		public void cancelOrder(final int position) {
			windowsBar = null;
			windowsBar = ProgressBarHelper.createWindowsBar(OrderSearchActivity.this);
			MyNet.Inst().Ordercancel(OrderSearchActivity.this, merchant_id,token,order_list.get(position).getOrder_sn(), new ApiCallback() {

				@Override
				public void onNetError(String data) {
					windowsBar.dismiss();
					AlertHelper.create1BTAlert(OrderSearchActivity.this,data);
				}

				@Override
				public void onDataSuccess(JSONObject data) {
					windowsBar.dismiss();
					try {
						AlertHelper.create1BTAlert(OrderSearchActivity.this, "取消成功");
						RefreshData();
						loadingAdapter();
					} catch (Exception e) {
						windowsBar.dismiss();
						e.printStackTrace();
					}
				}

				@Override
				public void onDataError(JSONObject data) {
					windowsBar.dismiss();
					AlertHelper.create1BTAlert(OrderSearchActivity.this, data.getString("msg"));
				}
			});
		}


		/**
		 * Self-pickup orders (线下自提) open the send screen with noLogistics set. Other orders get
		 * the default of false. Request code 251 identifies the result.
		 */
		private void send(int position) {
			boolean noLogistics = false;
			if (order_list.get(position).getOrder_type().equals("线下自提")){
				noLogistics = true;
			}
			Intent intent = new Intent(OrderSearchActivity.this, SendExpressActivity.class);
			intent.putExtra("noLogistics",noLogistics);
			intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
			OrderSearchActivity.this.startActivityForResult(intent, 251);
		}

		/**
		 * Opens order confirmation for payment with the order number and id, using request code
		 * 150.
		 */
		public void pay(int position) {
			Intent intent = new Intent(OrderSearchActivity.this, OrderConfirmActivity.class);
			intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
			intent.putExtra("order_id", order_list.get(position).getOrder_id());
			OrderSearchActivity.this.startActivityForResult(intent, 150);
		}

		/**
		 * Marks the order as received through MyNet.Complete. On success, it shows "交易完成" and
		 * reloads from page 1, so the row leaves its shipped state.
		 */
		public void confirmReceiving(int position){
			windowsBar = null;
			windowsBar= ProgressBarHelper.createWindowsBar(OrderSearchActivity.this);
			MyNet.Inst().Complete(OrderSearchActivity.this, merchant_id,token,order_list.get(position).getOrder_sn(), new ApiCallback() {

				@Override
				public void onNetError(String data) {
					windowsBar.dismiss();
					AlertHelper.create1BTAlert(OrderSearchActivity.this,data);
				}

				@Override
				public void onDataSuccess(JSONObject data) {
					windowsBar.dismiss();
					try {
						AlertHelper.create1BTAlert(OrderSearchActivity.this, "交易完成");
						RefreshData();
						loadingAdapter();
					} catch (Exception e) {
						windowsBar.dismiss();
						e.printStackTrace();
					}
				}

				@Override
				public void onDataError(JSONObject data) {
					windowsBar.dismiss();
					AlertHelper.create1BTAlert(OrderSearchActivity.this, data.getString("msg"));
				}
			});
		}

	}

	@Override
	public void onRefresh() {
		// After 2 s, paging is reset and page 1 requested. isRefresh makes the next completion close
		// the pull-down indicator rather than the load-more one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				RefreshData();
				loadingAdapter();
			}
		}, 2000);
	}
	@Override
	public void onLoadMore() {

		// At the end of the list, no request is sent. The load-more indicator closes after one
		// second with "没有更多", and any open progress dialog is dismissed at once.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
			if (windowsBar != null && windowsBar.isShowing()){
				windowsBar.dismiss();
			}
		} else {
			// Clearing isRefresh makes the response close the load-more indicator. The request
			// asks for pageIndex, which the previous success already advanced.
			isRefresh = false;
			loadingAdapter();
		}
	}
}
