/*
 * Shows one customer's profile, shipping addresses and paged order list, and lets the user act on
 * each order. onCreate reads a SupplierBean from the launching intent and joins its address ids
 * into allid. initView then builds one ListView: its header holds the profile, the addresses and a
 * status tab row, and a second, floating tab row appears once the header's info block scrolls out
 * of view. Choosing a tab or pulling to refresh stores the status in type_order and title and
 * calls refreshData, which resets paging and calls getKehu_order; callback appends each returned
 * page to order_list and decides whether more pages exist. OrderAdapter maps each order's status
 * text and the current title to the row's action buttons, and the cancel, purchase and complete
 * buttons send a request and reload from page one on success.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.MemberInfoOrderBean;
import com.welvonor.eopen.bean.MemberInfoOrderList;
import com.welvonor.eopen.bean.MemberInfoOrderListProduct;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.OrderProductBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements both swipe callbacks: onRefresh reloads from page one and onLoadMore fetches the next
 * page, and both go through getKehu_order, so paging state is shared between them and the tab
 * handlers.
 */
public class KeHuDetailActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{
	
	private View left_RL,no_RL,kehu_LL,custem_top,
	no_orders_msg_rl;
	/**
	 * Fields ending in tab1 belong to the tab row inside the list header, which scrolls with the
	 * list; fields ending in tab2 belong to the floating row inside kehu_mian2.
	 */
	private TextView top_tittle,all_num,
	shouhuoren,shr_number,adress,number,
	all_tab1,no_pay_tab1,done_pay_tab1,repare_finish_tab1,done_finish_tab1,
	no_text,brand,expend,all_tab2,no_pay_tab2,
	done_pay_tab2,repare_finish_tab2,done_finish_tab2;
	private ImageView qcb;
	private RelativeLayout kehu_mian2,khcall,comego_oreder;
	private LinearLayout kuinfor;
	private TextView invite;
	private LayoutInflater inflater; 
	private String check_code;
	private String member_id;
	private String agent_member_id;
	/**
	 * pageIndex is the 1-based page to request next and pageNumber the page size; callback
	 * increments pageIndex after each successful page, and refreshData puts both back to 1 and 20.
	 */
	int pageIndex = 1,pageNumber = 20;
	
	/**
	 * Both flags gate getKehu_order, which sends nothing while either is true: isLoading covers a
	 * request in flight, noMoreData covers a list whose last page has already arrived.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	
	private SwipeRefreshLayout mSwipeLayout;
	private ListView	mListView;
	/**
	 * Created while the activity is constructed on the main thread, so delayed runnables posted to
	 * it by onRefresh and onLoadMore run on the UI thread and may touch views.
	 */
	private Handler	mHandler = new Handler();
	
	private String token;
	private String merchant_id;
	/**
	 * Total order count reported by the server in data.total; callback compares it with
	 * order_list's size to decide when the last page has arrived.
	 */
	private int totalResult;
	
	/**
	 * Found by the same id as mListView, so both fields refer to one ListView; this reference
	 * carries the header, the adapter and the scroll listener.
	 */
	private ListView xlistview;
	/**
	 * Rows shown by OrderAdapter; callback clears it when isClear is set and otherwise appends
	 * each new page to the end.
	 */
	private List<OrderGoodsBean> order_list = new ArrayList<OrderGoodsBean>();
	
	private MyApp myApp;
	private SharedPreferences sp;
	private Dialog dialog;
	private DecimalFormat df;
	
	
	/**
	 * Status codes sent as the order-type argument of Kehu_Orders; their values 0 to 4 match the
	 * cases of the switch in getKehu_order and the title checks in OrderAdapter.getView.
	 */
	public static int all_order = 0;
	public static int no_pay_order = 1;
	public static int done_pay_order = 2;
	public static int repare_finish_order = 3;
	public static int done_finish_order = 4;
	/**
	 * Static, so the value outlives this activity instance. initView resets it to all_order
	 * before the first request, matching title, which starts at 0.
	 */
	public static int type_order = 0;

	private MyListView addresslistview;
	/**
	 * Address count parsed from address_total in onCreate; also multiplies the measured row height
	 * in setMylistviewHight.
	 */
	private int num;
	private AddressAdapter addressAdapter;
	private String address_total;
	/**
	 * Comma-joined address ids of this customer, built once in onCreate and sent with every
	 * order-list request.
	 */
	private String allid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myuser);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		inflater = LayoutInflater.from(this);
		customerBean =(SupplierBean) getIntent().getSerializableExtra("customerbean");
		address_total = customerBean.getAddress_total();
		num = Integer.parseInt(address_total);
		// allid starts empty, so with address_total "0" the loop does not run and requests carry
		// an empty id string.
		allid = new String();
		// 拼接所有地址id，用逗号分隔
		for (int i=0;i<num;i++){
			// Example: ids "12", "15" and "20" give "12" on the first pass, then "12,15", then
			// "12,15,20", with no leading or trailing comma.
			if(i==0){
				allid = customerBean.getList().get(i).getId();
			}else{
				allid = allid+","+customerBean.getList().get(i).getId();
			}
		}
		// initView ends by sending the first order request, so customerBean, allid, token and
		// merchant_id must all be set before this call.
		initView();
	}
	private OrderAdapter adapter ;
	private SupplierBean customerBean;
	/**
	 * Per-instance copy of type_order, always assigned together with it; OrderAdapter.getView
	 * reads it to choose each row's buttons, and the row click forwards it to the detail screen.
	 */
	int title;
	private int totalHeights;
	/**
	 * Binds both tab rows and the profile header, wires every listener, then selects the
	 * all-orders tab and requests page one; everything it reads from onCreate must already be set.
	 */
	private void initView(){
		left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(left);
		
		top_tittle = (TextView)findViewById(R.id.top_tittle);
		top_tittle.setText("客户资料");
		// Inflated with no parent because it is attached below as the list header, not to the
		// activity layout.
		custem_top = inflater.inflate(R.layout.custem_top, null);
		all_tab1 = (TextView)custem_top.findViewById(R.id.all_tab);
		no_pay_tab1 = (TextView)custem_top.findViewById(R.id.no_pay_tab);
		done_pay_tab1 = (TextView)custem_top.findViewById(R.id.done_pay_tab);
		repare_finish_tab1 = (TextView)custem_top.findViewById(R.id.repare_finish_tab);
		done_finish_tab1 = (TextView)custem_top.findViewById(R.id.done_finish_tab);
		kehu_LL = custem_top.findViewById(R.id.kehu_LL);
		addresslistview = (MyListView)custem_top.findViewById(R.id.addresslistview);
		ImageView qcb = (ImageView)custem_top.findViewById(R.id.qcb);
		TextView number = (TextView)custem_top.findViewById(R.id.number);
		TextView brand = (TextView)custem_top.findViewById(R.id.brand);
		TextView expend = (TextView)custem_top.findViewById(R.id.expend);
		
		kehu_mian2 = (RelativeLayout)findViewById(R.id.kehu_mian2);
		all_tab2 = (TextView)kehu_mian2.findViewById(R.id.all_tab2);
		no_pay_tab2 = (TextView)kehu_mian2.findViewById(R.id.no_pay_tab2);
		done_pay_tab2 = (TextView)kehu_mian2.findViewById(R.id.done_pay_tab2);
		repare_finish_tab2 = (TextView)kehu_mian2.findViewById(R.id.repare_finish_tab2);
		done_finish_tab2 = (TextView)kehu_mian2.findViewById(R.id.done_finish_tab2);
		// Empty-list message view, added below as the list footer; callback shows or hides no_RL
		// inside it and sets no_text.
		no_orders_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_orders_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView)no_orders_msg_rl.findViewById(R.id.no_text);
		
		
		all_num = (TextView)custem_top.findViewById(R.id.all_num);
		
		mSwipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_ly);
		mListView = (ListView) this.findViewById(R.id.id_listview);
		// Profile values come straight from the customer bean: consignee as name, mobile, prices
		// and the trade count used in the all-orders label.
		if(customerBean!=null){
			brand.setText(customerBean.getConsignee());
			number.setText(customerBean.getMobile());
			expend.setText(customerBean.getPrices());
			// With no logo URL the default customer photo is set as the background instead of
			// loading an image.
			if(customerBean.getLogo()!=null){
				ImageLoader.getInstance().displayImage(customerBean.getLogo(),
						qcb);
			}else{
				qcb.setBackgroundResource(R.drawable.kehu_photo);
			}
		   
			// The footer is attached only inside this branch, so the empty-list message exists in
			// the list only when customerBean is non-null.
			mListView.addFooterView(no_orders_msg_rl);
			all_num.setText("全部订单("+customerBean.getTrade_num()+")");
		}
		// The address list uses AddressAdapter, whose row count comes from address_total parsed
		// again on every getCount call.
		addressAdapter = new AddressAdapter();
		addresslistview.setAdapter(addressAdapter);
		
		xlistview = (ListView)findViewById(R.id.id_listview);
		// The header is added before setAdapter; on platform versions before KitKat ListView
		// throws if addHeaderView is called after an adapter is set.
		xlistview.addHeaderView(custem_top);
		adapter = new OrderAdapter();
		xlistview.setAdapter(adapter);
		xlistview.setFocusable(false);
		
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		// All three observers are registered inside this try, so an exception while registering is
		// only printed and the tab listeners below are still set.
		try{
		// Records kehu_LL's height after its first layout; the scroll listener compares the scroll
		// offset with it. The listener removes itself so later layouts cannot change the value.
		kehu_LL.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						header_height = kehu_LL.getHeight();
						// removeGlobalOnLayoutListener is the name available before API 16;
						// removeOnGlobalLayoutListener exists only from Jelly Bean on, hence the
						// version check.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							kehu_LL.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							kehu_LL.getViewTreeObserver().removeOnGlobalLayoutListener(
									this);
						}
					}
				});
		
		// Stores the full header height in heightOffset after the first layout; getScrollY uses it
		// as the height of the rows scrolled above the first visible child.
		custem_top.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						heightOffset = custem_top.getHeight();
						tempY = heightOffset;
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							custem_top.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						} else {
							custem_top.getViewTreeObserver().removeOnGlobalLayoutListener(
									this);
						}
					}
				});
		// 滚过头部信息区后显示悬浮的标签栏
		xlistview.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {
						// Example: with header_height 300, a scroll of 320 gives y = 20 and shows
						// kehu_mian2; a scroll of 250 gives y = -50 and hides it. header_height is
						// 0 until the layout listener above has run.
						int y = getScrollY() - header_height;
						if (y >= 0) {
							kehu_mian2.setVisibility(View.VISIBLE);
						}else{
							kehu_mian2.setVisibility(View.GONE);
						}
					}
				});
		}catch(Exception e){
			e.printStackTrace();
		}
		// Floating-row handlers: the *_tabclick call recolors both rows, then type_order and title
		// change together, a progress dialog opens for callback to dismiss, and refreshData
		// restarts at page one with the new status.
		all_tab2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				all_tabclick();
				all_tab1.setTextColor(getResources().getColor(R.color.red));
				type_order = all_order;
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
				type_order = no_pay_order;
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
				type_order = done_pay_order;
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
				repare_finish_tab1.setTextColor(getResources().getColor(R.color.red));
				type_order = repare_finish_order;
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
				done_finish_tab1.setTextColor(getResources().getColor(R.color.red));
				type_order = done_finish_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();
			}
		});
		
		// Header-row handlers also call the matching *_textclick after *_tabclick, which turns the
		// unselected header tabs black instead of the dark grey just set; swapping the two calls
		// would leave them dark grey.
		all_tab1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				all_tabclick();
				all_textclick();
				type_order = all_order;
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
				type_order = no_pay_order;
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
				type_order = done_pay_order;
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
				type_order = repare_finish_order;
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
				type_order = done_finish_order;
				title = type_order;
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
				refreshData();
			}
		});
		// Initial load: opens the progress dialog, selects all orders in both rows and calls
		// getKehu_order directly, relying on the field defaults pageIndex 1, isLoading false and
		// noMoreData false rather than on refreshData.
		dialog = null;
		dialog = ProgressBarHelper.createWindowsBar(this);
		all_tabclick();
		all_textclick();
		type_order = all_order;
		title = type_order;
		getKehu_order();
	}
	/**
	 * Rows come straight from customerBean.getList(); getCount uses address_total rather than the
	 * list's size, so the two must agree or getView reads past the list.
	 */
	public class AddressAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return Integer.parseInt(customerBean.getAddress_total());
		}

		@Override
		public Object getItem(int arg0) {
			return customerBean.getList().get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.sheetselectaddress, null);
				holder = new ViewHolder();
				
				holder.name=(TextView)convertView.findViewById(R.id.shouhuoren);
				holder.phone=(TextView)convertView.findViewById(R.id.shr_number);
				holder.address=(TextView)convertView.findViewById(R.id.adress);
				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}
			holder.name.setText(customerBean.getList().get(position).getConsignee());
			// Every row shows the customer's single mobile number, not a number stored with the
			// address.
			holder.phone.setText(customerBean.getMobile());
			// The address is province, city and detail joined with no separator, e.g. "Zhejiang" +
			// "Hangzhou" + "Road 1" gives "ZhejiangHangzhouRoad 1".
			holder.address.setText(customerBean.getList().get(position).getProvince()+
					customerBean.getList().get(position).getCity()+customerBean.getList().get(position).getDetail_address());
			
			// setFlags replaces the paint's whole flag set with UNDERLINE_TEXT_FLAG rather than
			// adding the flag to the existing ones.
			holder.address.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
			
			// Set again on every bind, so a recycled row copies the address of the position it
			// currently shows.
			holder.address.setOnClickListener(new OnClickListener() {
			@Override
				public void onClick(View arg0) {
					// 得到剪贴板管理器
					String address = customerBean.getList().get(position).getProvince()+
							customerBean.getList().get(position).getCity()+customerBean.getList().get(position).getDetail_address();
					// Uses the captured final position to rebuild the same joined address text at
					// click time.
					if (android.os.Build.VERSION.SDK_INT < 11) {// 如果API小于11 使用旧版剪贴板
						ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
								.getSystemService(
										getApplicationContext().CLIPBOARD_SERVICE);
						// 设置剪贴板的内容
						clipboard.setText(address);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
								.getSystemService(
										getApplicationContext().CLIPBOARD_SERVICE);
						// The ClipData label and the copied text are both the address string.
						android.content.ClipData clip = ClipData.newPlainText(
								address, address);
						clipboard.setPrimaryClip(clip);
					}
					// The same confirmation alert is shown after either clipboard path.
					AlertHelper.create1BTAlert(KeHuDetailActivity.this, "复制成功！");
				}
			});
			return convertView;
			
		}
		class ViewHolder{
			TextView name;
			TextView phone;
			TextView address;
		}
	}
	
	private void setMylistviewHight() {
            int totalHeight = 0;  
            View listItem = addressAdapter.getView(0, null, addresslistview);  
            listItem.measure(0, 0); // 计算子项View 的宽高  
            // totalHeights is one measured row height times the address count, e.g. 120 px × 3
            // addresses = 360 px.
            totalHeights = listItem.getMeasuredHeight() * num;  
            ViewGroup.LayoutParams params = addresslistview.getLayoutParams();
            params.height = addresslistview.getDividerHeight()  
                    * (addressAdapter.getCount() - 1) + totalHeight;
            addresslistview.setLayoutParams(params);  
    }  
	/**
	 * Each getView sets the visibility of every action button and of bootom_RL and giftImage
	 * explicitly, because recycled rows keep whatever visibility the order they showed earlier
	 * left behind.
	 */
	public class OrderAdapter extends BaseAdapter{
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
		@SuppressWarnings("deprecation")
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
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			OrderAdapter.ViewHolder holder;
			if(convertView==null){
				convertView = inflater.inflate(R.layout.fragment_ordernopay_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (OrderAdapter.ViewHolder)convertView.getTag();
			}
			
			// ImageLoader loads the product thumbnail into the recycled ImageView, replacing
			// whatever it showed for the row's earlier order.
			ImageLoader.getInstance().displayImage(order_list.get(position).getProduct_thumb(), holder.pic);
			holder.description.setText(order_list.get(position).getProduct_name());
			// Amount and profit are shown as received, only prefixed with the currency sign and,
			// for profit, the "收益" label.
			holder.price.setText("￥"+order_list.get(position).getOrder_amount());
			holder.income.setText("收益￥"+order_list.get(position).getProfit_price());
			holder.orderm_num.setText("订单号"+order_list.get(position).getOrder_sn());
			
			// Type "1" picks the first label and any other value the second; the same test
			// elsewhere in getView chooses between the self-ship and remind buttons.
			if(order_list.get(position).getType().equals("1")){
				holder.goods_type_TV.setText("自营商品");
			}else{
				holder.goods_type_TV.setText("代销商品");
			}
			// StringUtils.isEmpty is true for both null and "", so a missing consignee or order
			// time is shown as blank text.
			if(StringUtils.isEmpty(order_list.get(position).getConsignee())){
				holder.order_user.setText("");
			}else{
				holder.order_user.setText(order_list.get(position).getConsignee());
			}
			if(StringUtils.isEmpty(order_list.get(position).getOrder_time())){
				holder.order_time.setText("");
			}else{
				holder.order_time.setText(order_list.get(position).getOrder_time());
			}
			// Row click opens OrderGoodsDetailActivity with the current title, the order number,
			// status text, type, pay URL and the whole order serialized.
			holder.item_LL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(KeHuDetailActivity.this,OrderGoodsDetailActivity.class);
					intent.putExtra("title", title);
					intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
					intent.putExtra("order_type", order_list.get(position).getOrder_type());
					intent.putExtra("type", order_list.get(position).getType());
					intent.putExtra("order",(Serializable)order_list.get(position));
					intent.putExtra("url", order_list.get(position).getPay_url());
					startActivity(intent);
				}
			});
			// Tapping the order number copies order_sn to the clipboard, using the same version
			// split and confirmation alert as the address copy.
			holder.orderm_num.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 得到剪贴板管理器
					String code = order_list.get(position).getOrder_sn();
					if (android.os.Build.VERSION.SDK_INT < 11) {// 如果API小于11 使用旧版剪贴板
						ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
								.getSystemService(
										getApplicationContext().CLIPBOARD_SERVICE);
						// 设置剪贴板的内容
						clipboard.setText(code);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
								.getSystemService(
										getApplicationContext().CLIPBOARD_SERVICE);
						android.content.ClipData clip = ClipData.newPlainText(
								code, code);
						clipboard.setPrimaryClip(clip);
					}
					AlertHelper.create1BTAlert(KeHuDetailActivity.this, "复制成功！");
				}
			});
			// Cancel opens a progress dialog and sends Ordercancel with merchant_id, token and
			// order_sn; success shows an alert and reloads from page one, onDataError shows the
			// server's "msg" field, onNetError shows the error text.
			holder.tocancle_TV.setOnClickListener(new OnClickListener() {//取消订单
				@Override
				public void onClick(View arg0) {
					dialog = null;
					dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
					MyNet.Inst().Ordercancel(KeHuDetailActivity.this, merchant_id, token, order_list.get(position).getOrder_sn(), new ApiCallback() {
						
						@Override
						public void onNetError(String data) {
							dialog.dismiss();
							AlertHelper.create1BTAlert(KeHuDetailActivity.this, data);
						}
						
						@Override
						public void onDataSuccess(JSONObject data) {
							dialog.dismiss();
							try {
								AlertHelper.create1BTAlert(KeHuDetailActivity.this, "取消成功");
								
								// isClear makes callback drop the old rows before adding the
								// reloaded page one; refreshData sets it as well.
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
					});
				}
			});
			// Payment goes to OrderConfirmActivity, which receives only the order number.
			holder.topay_TV.setOnClickListener(new OnClickListener() {//去支付
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(KeHuDetailActivity.this,OrderConfirmActivity.class);
					intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
					startActivity(intent);
				}
			});
			// Purchase follows the same request, alert and reload pattern as cancel, only with the
			// Purchase call and its own success text.
			holder.caigou_TV.setOnClickListener(new OnClickListener() {//采购
				@Override
				public void onClick(View arg0) {
					dialog = null;
					dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
					MyNet.Inst().Purchase(KeHuDetailActivity.this, merchant_id, token, order_list.get(position).getOrder_sn(), new ApiCallback() {
						
						@Override
						public void onNetError(String data) {
							dialog.dismiss();
							AlertHelper.create1BTAlert(KeHuDetailActivity.this, data);
						}
						
						@Override
						public void onDataSuccess(JSONObject data) {
							dialog.dismiss();
							try {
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
					});
				}
			});
			// Self-shipping opens SendExpressActivity with only the order number.
			holder.ziyang_fahuo_TV.setOnClickListener(new OnClickListener() {//自营发货
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(KeHuDetailActivity.this,SendExpressActivity.class);
					intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
					startActivity(intent);
				}
			});
			// Shows a local alert only; no request is sent.
			holder.tixing_fahuo_TV.setOnClickListener(new OnClickListener() {//提醒发货
				@Override
				public void onClick(View arg0) {
					AlertHelper.create1BTAlert(KeHuDetailActivity.this, "提醒成功！");
				}
			});
			// Both logistics buttons open ExpressDetailActvity with the serialized order; which
			// one is visible depends on the status branches below.
			holder.wuliu_TV.setOnClickListener(new OnClickListener() {//查看物流
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(KeHuDetailActivity.this,ExpressDetailActvity.class);
					intent.putExtra("order",(Serializable)order_list.get(position));
					startActivity(intent);
				}
			});
			holder.wancheng_wuliu_TV.setOnClickListener(new OnClickListener() {//查看物流
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(KeHuDetailActivity.this,ExpressDetailActvity.class);
					intent.putExtra("order",(Serializable)order_list.get(position));
					startActivity(intent);
				}
			});
			// Complete sends Complete and, on success, shows its alert and reloads from page one
			// like cancel and purchase.
			holder.wancheng_TV.setOnClickListener(new OnClickListener() {//完成
				@Override
				public void onClick(View arg0) {
					dialog = null;
					dialog = ProgressBarHelper.createWindowsBar(KeHuDetailActivity.this);
					MyNet.Inst().Complete(KeHuDetailActivity.this, merchant_id, token, order_list.get(position).getOrder_sn(), new ApiCallback() {
						
						@Override
						public void onNetError(String data) {
							dialog.dismiss();
							AlertHelper.create1BTAlert(KeHuDetailActivity.this, data);
						}
						
						@Override
						public void onDataSuccess(JSONObject data) {
							dialog.dismiss();
							try {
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
					});
				}
			});
			// The gift button shares the order's pay URL through Share together with a fixed
			// title, message and image.
			holder.songli_TV.setOnClickListener(new OnClickListener() {//送礼
				@Override
				public void onClick(View arg0) {
					Share share = new Share();
					share.showShare(KeHuDetailActivity.this,"礼物"
							,"收礼物啦！我是你的送礼天使，打开看看都是什么礼物吧？",order_list.get(position).getPay_url()
							,"http://img.example/scm/resouce/images/weishang/songli.png");
				}
			});
			// Status text decides the buttons: "待付款" cancel and pay; "待发货" self-ship for type "1",
			// else remind; "待采购" purchase; "已发货" logistics and complete; "交易成功", "已签收" and "已支付"
			// the second logistics button; "待送出" gift button and image; "交易关闭", "退货处理" and unknown
			// statuses hide the bottom bar.
			if(title == 0){//全部
				if(order_list.get(position).getOrder_type().equals("待付款")){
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
				}else if(order_list.get(position).getOrder_type().equals("待发货")){
					holder.orderstatu.setText("待发货");
					if(order_list.get(position).getType().equals("1")){
						holder.ziyang_fahuo_TV.setVisibility(View.VISIBLE);
						holder.tixing_fahuo_TV.setVisibility(View.GONE);
					}else{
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
				}else if(order_list.get(position).getOrder_type().equals("待采购")){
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
				}else if(order_list.get(position).getOrder_type().equals("已发货")){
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
				}else if(order_list.get(position).getOrder_type().equals("交易成功")){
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
				}else if(order_list.get(position).getOrder_type().equals("待送出")){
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
				}else if(order_list.get(position).getOrder_type().equals("交易关闭")){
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
				}else if(order_list.get(position).getOrder_type().equals("退货处理")){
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
				}else if(order_list.get(position).getOrder_type().equals("已签收")){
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
				}else if(order_list.get(position).getOrder_type().equals("已支付")){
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
				}else{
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
				
				
			}else if(title == 1){//待付款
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
			}else if(title == 2){//待发货
				// Here "待采购" sets the purchase button visible while hiding bootom_RL, and "已支付"
				// hides every button and the bar.
				if(order_list.get(position).getOrder_type().equals("待采购")){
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
				}else if(order_list.get(position).getOrder_type().equals("已支付")){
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
				}else{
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
					if(order_list.get(position).getType().equals("1")){
						if(order_list.get(position).getOrder_type().equals("退货处理")){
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
						}else if(order_list.get(position).getOrder_type().equals("待送出")){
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
						}else if(order_list.get(position).getOrder_type().equals("待发货")){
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
					}else if(order_list.get(position).getOrder_type().equals("待发货")){
						holder.tixing_fahuo_TV.setVisibility(View.VISIBLE);
						holder.bootom_RL.setVisibility(View.VISIBLE);
					}
				}
				
			}else if(title == 4){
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
			}else if(title == 3){//待签收
				holder.orderstatu.setText(order_list.get(position).getOrder_type());
				// "已签收" shows the second logistics button, "待送出" the gift button and image, "退货处理"
				// hides the bar, and any other status shows logistics and complete.
				if(order_list.get(position).getOrder_type().equals("已签收")){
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
				}else if(order_list.get(position).getOrder_type().equals("待送出")){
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
				}else if(order_list.get(position).getOrder_type().equals("退货处理")){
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
				}else{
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
				
			}else if(title == 6){
				if(order_list.get(position).getOrder_type().equals("待付款")){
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
				}else if(order_list.get(position).getOrder_type().equals("待发货")){
					holder.orderstatu.setText("待发货");
					if(order_list.get(position).getType().equals("1")){
						holder.ziyang_fahuo_TV.setVisibility(View.VISIBLE);
						holder.tixing_fahuo_TV.setVisibility(View.GONE);
					}else{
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
				}else if(order_list.get(position).getOrder_type().equals("待采购")){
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
				}else if(order_list.get(position).getOrder_type().equals("已发货")){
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
				}else if(order_list.get(position).getOrder_type().equals("交易成功")){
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
				}else if(order_list.get(position).getOrder_type().equals("待送出")){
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
				}else if(order_list.get(position).getOrder_type().equals("交易关闭")){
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
				}else if(order_list.get(position).getOrder_type().equals("退货处理")){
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
				}else if(order_list.get(position).getOrder_type().equals("已签收")){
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
				}else if(order_list.get(position).getOrder_type().equals("已支付")){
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
				}else{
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
			// For a title outside 0 to 4 and 6 no visibility is set, so the row keeps what its
			// earlier binding left.
			return convertView;
		}

		protected void setResult(int resultOk, Intent intent) {
		}
		class ViewHolder{
			View item_LL,bootom_RL,order_user_LL,order_time_LL;
			TextView tocancle_TV,topay_TV,
			caigou_TV,ziyang_fahuo_TV,wuliu_TV,tixing_fahuo_TV,wancheng_TV,songli_TV,
			order_time,order_user,goods_type_TV,wancheng_wuliu_TV;
			ImageView pic,giftImage;
			TextView description,orderstatu,orderm_num,income,
			price;
		}
	}
	
	/**
	 * Header-row-only recoloring, called after the matching *_tabclick: the chosen tab turns red
	 * and the other header tabs black.
	 */
	private void no_pay_textclick() {
		done_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.red));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.black));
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
	
	private void repare_finish_textclick() {
		done_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.black));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.red));
		all_tab1.setTextColor(getResources().getColor(R.color.black));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.black));
	}
	
	private void all_textclick() {
		done_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.black));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		all_tab1.setTextColor(getResources().getColor(R.color.red));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.black));
	}
	
	private void done_finish_textclick() {
		done_finish_tab1.setTextColor(getResources().getColor(R.color.red));
		no_pay_tab1.setTextColor(getResources().getColor(R.color.black));
		repare_finish_tab1.setTextColor(getResources().getColor(R.color.black));
		all_tab1.setTextColor(getResources().getColor(R.color.black));
		done_pay_tab1.setTextColor(getResources().getColor(R.color.black));
	}
	
	/**
	 * Recolors both rows at once: the chosen tab red in the header and floating rows, every other
	 * tab dark grey.
	 */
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
	
	/**
	 * Back button handler; it only finishes the activity.
	 */
	View.OnClickListener left = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};
	/**
	 * Footer message set when the last page arrives: a no-orders text when the adapter is empty,
	 * otherwise blank.
	 */
	private String load_str;
	/**
	 * Sends one page request for type_order with pageIndex, pageNumber and allid, unless a request
	 * is in flight or the last page has arrived; the response reaches callback through
	 * latest.only.
	 */
	private void getKehu_order() {
		if (!isLoading &&!noMoreData){
			// Set before the request is sent and cleared by callback, so a second call made before
			// the response arrives sends nothing.
			isLoading = true;
			// Each case sends the constant equal to type_order, e.g. type_order 2 sends
			// done_pay_order, whose value is 2.
			switch(type_order) {
			case 0 :	 //全部
				MyNet.Inst().Kehu_Orders(this, token, merchant_id, all_order, pageIndex, pageNumber, allid, latest.only(callback));
				break;
			case 1 :	 //待付款
				MyNet.Inst().Kehu_Orders(this, token, merchant_id, no_pay_order, pageIndex, pageNumber, allid, latest.only(callback));
				break;
			case 2 :   //待发货
				MyNet.Inst().Kehu_Orders(this, token, merchant_id, done_pay_order, pageIndex, pageNumber, allid, latest.only(callback));
				break;
			case 3 :   //待签收
				MyNet.Inst().Kehu_Orders(this, token, merchant_id, repare_finish_order, pageIndex, pageNumber, allid, latest.only(callback));
				break;
			case 4 :   //已完成
				MyNet.Inst().Kehu_Orders(this, token, merchant_id, done_finish_order, pageIndex, pageNumber, allid, latest.only(callback));
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Restarts paging for the current type_order: page one of 20, both gates open, list marked for
	 * clearing, latest advanced with next(), then one request. Callers set type_order and title
	 * before calling it.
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
	 * Wraps callback for every request in getKehu_order and is advanced with next() in refreshData
	 * before each fresh request.
	 */
	private final LatestRequest latest = new LatestRequest();
	
	private List<OrderGoodsBean> on_list = new ArrayList<OrderGoodsBean>();
	private List<OrderGoodsBean> out_list = new ArrayList<OrderGoodsBean>();
	private List<OrderGoodsBean> wait_list = new ArrayList<OrderGoodsBean>();
	private List<OrderGoodsBean> temp_list =  new ArrayList<OrderGoodsBean>();
	/**
	 * Set by refreshData and by successful order actions; onDataSuccess clears order_list when it
	 * is true and then resets it to false.
	 */
	private Boolean isClear = false;
	private Boolean isSearch = false;
	private Boolean ispopu = false;
	
	
	
	/**
	 * Shared by every order-list request, whether it comes from a tab, the initial load, a refresh
	 * or load-more.
	 */
	ApiCallback callback = new ApiCallback() {
		@SuppressWarnings("deprecation")
		@Override
		public void onDataSuccess(JSONObject data) {
			// Pull-to-refresh and load-more open no dialog, so the check skips a dialog that is
			// absent or already dismissed.
			if (dialog!=null&&dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
					if (isClear) {
						order_list.clear();
					}
					// Expects data.total as a numeric string and data.orders as a JSON array of
					// OrderGoodsBean; a missing key or a bad number ends in the catch below.
					totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
					order_list.addAll((JSON.parseArray(data.getJSONObject("data").getString("orders"), OrderGoodsBean.class)));
					
					// The empty-state view is shown only when the list holds no rows at all after
					// this page.
					if(order_list.size() == 0) {
						no_RL.setVisibility(View.VISIBLE);
					}else{
						no_RL.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
					// isRefresh chooses which indicator to stop: onRefresh sets it true and
					// onLoadMore false, and tab clicks leave whatever the last gesture set.
					if (isRefresh) {
						mSwipeLayout.setRefreshing(false, "刷新成功");
					}else{
						mSwipeLayout.setLoading(false, "加载成功");
					}
					isClear = false;
					// With page size 20: total 15 on page one stops at once (15 < 20), total 20
					// stops too, and total 45 gives sizes 20 and 40, then 45 equals the total on
					// page three and stops. An empty list also stops.
					if (order_list.size() == 0 ||
							(pageIndex == 1 && totalResult < pageNumber)||
							(pageIndex == 1 && totalResult == pageNumber)  ||
							order_list.size() == totalResult) {
						noMoreData = true;
						if (adapter.getCount()==0) {
							load_str = "抱歉,没有订单！";
						}else{
							load_str = "";
						}
						no_text.setText(load_str);
					}
					// Advances after every successful page, the last one included, so the next
					// load-more would ask for the following page unless noMoreData is set.
					pageIndex ++ ;
					// Cleared only at the end of the try; if parsing throws, isLoading stays true
					// and getKehu_order sends nothing until refreshData resets it.
					isLoading = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		@Override
		public void onDataError(JSONObject data) {
			if (dialog!=null&&dialog.isShowing()) {
				dialog.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				mSwipeLayout.setRefreshing(false, "刷新失败");
			}else{
				mSwipeLayout.setLoading(false, "加载失败");
			}
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onNetError(String data) {
			if (dialog!=null&&dialog.isShowing()) {
				dialog.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				mSwipeLayout.setRefreshing(false, "刷新失败");
			}else{
				mSwipeLayout.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(KeHuDetailActivity.this, data);
		}
	};
	
	private int heightOffset;
	
	private int tempY;
	private int header_height;
	private int firstheight;
	/**
	 * Estimates the list's scroll offset in pixels from the first visible child: minus its top,
	 * plus firstheight times its position; returns 0 while the list has no children.
	 */
	public int getScrollY() {
		int c = 0;
		View c2 = null;
		c2 = xlistview.getChildAt(0);
		if(c2 !=null){
			int firstVisiblePosition = xlistview.getFirstVisiblePosition();
			c = c2.getTop();
			firstheight = c2.getHeight();
			if(firstVisiblePosition!=1||firstVisiblePosition!=0){
				firstheight = heightOffset;
			}
			// Example: position 0 with top -120 gives 120; position 2 with top -30 and firstheight
			// 500 gives 30 + 1000 = 1030.
			c = -c+ firstheight*firstVisiblePosition;
		}
		return c;
	}
	
	
	private boolean isRefresh = false;
	private List<MemberInfoOrderList> list = new ArrayList<MemberInfoOrderList>();
	
    boolean is_load=true;
	private int visibleLastIndex=0;
	private int visibleItemCount;
	private static final int REFRESH_COMPLETE = 0X110;
	private static final int LOAD_COMPLETE = 0X111;
	MemberInfoOrderBean memberInfoOrderBean;
	MemberInfoOrderListProduct memberInfoOrderListProduct;
	OrderProductBean orderProductBean;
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

	@Override
	public void onLoadMore() {
		// Once the last page has arrived no request is sent; the loading indicator is stopped
		// after one second with the no-more text.
		if(noMoreData){
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mSwipeLayout.setLoading(false, "没有更多");
				}
			}, 1000);
		}else{
			// isRefresh false makes callback stop the loading indicator; getKehu_order requests
			// the page pageIndex now points at.
			isRefresh = false;
			getKehu_order();
		}
	}
	
}
