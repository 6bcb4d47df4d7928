/*
 * Shows the merchant's customers as a paged list fetched through MyNet.Inst().Address, with
 * pull-to-refresh and load-more from a SwipeRefreshLayout. Paging state (pageIndex, pageNumber,
 * noMoreData, isClear, isRefresh) is shared by refreshData, loadingMore and callback, which
 * appends parsed SupplierBean records to list and advances pageIndex. Both adapters read that same
 * list. Tapping a row opens the customer's detail screen, or, when the activity was started with
 * the "isQuick" extra, returns a chosen delivery address to the caller with result code 113.
 * Results with that code from the search screen are passed back the same way.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as both refresh and load listener of mSwipeLayout in initView, so onRefresh and
 * onLoadMore are called by that widget.
 */
public class CustomerManagerActivity extends BaseActivity implements com.welvonor.eopen.widgets.SwipeRefreshLayout.OnRefreshListener,com.welvonor.eopen.widgets.SwipeRefreshLayout.OnLoadListener {
	private RelativeLayout left_RL;
	private RelativeLayout right_RL;
	private Button order_classify_BT;
	private ListView contact_list;
	private TextView huoli;
	private Map<Integer, ContactBean> contactIdMap = null;
	private boolean isRefresh = false;
	private int totalResult;
	private TextView user_name;
	private RelativeLayout title_RL;
	private TextView top_tittle;
	private RelativeLayout layout_classify;
	private RelativeLayout number_RL;
	private LayoutInflater inflater;
	private Handler mHandler;
	private Boolean ispopu = false;
	private Boolean isQuick = false;
	private EditText searchcontent;
	private Button button;
	private ImageView search;
	// 当前页数
	int pageIndex = 1;
	// 每页数
	int pageNumber = 20;
	private ListView mListView;
	private ContactAdapter adapter;
	boolean isLoading = false;
	boolean noMoreData = false;
	private MyApp myApp;
	private SharedPreferences sp;
	String token;
	private String merchant_id;
	private String load_str;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Rows for both adapters; grows page by page in onDataSuccess and is emptied only on a
	 * successful response after refreshData has set isClear.
	 */
	private List<SupplierBean> list = new ArrayList<SupplierBean>();
	private SupplierBean suppliersBean;
	private View non_partner_rl;
	/**
	 * Never reassigned in this class, so every request sends the same filter value.
	 */
	private String search_name = "";
	/**
	 * Set by refreshData so the next successful response replaces the rows instead of appending;
	 * cleared again once a page with a non-zero total arrives.
	 */
	private Boolean isClear = false;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private PopupWindow popupwindow;
	Intent Qintent;
	Dialog dlg;// 快速下单
	String agent_member_id;
	String check_code;
	PopupWindow popupWindow;
	private Dialog windowsBar;
	boolean isSearch=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custemer_list);
		inflater = LayoutInflater.from(this);
		mHandler = new Handler();
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// When true, tapping a customer returns an address instead of opening the detail screen;
		// the flag is also forwarded to the search screen.
		isQuick = getIntent().getBooleanExtra("isQuick", false);
		windowsBar = null;
		// Created but not shown here; each callback branch dismisses it only if it is showing.
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		initView();
	}

	private void initView() {
		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		right_RL = (RelativeLayout) findViewById(R.id.right_RL);
		layout_classify = (RelativeLayout) findViewById(R.id.layout_classify);
		order_classify_BT = (Button) findViewById(R.id.order_classify_BT);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		mListView = (ListView) findViewById(R.id.id_listview);
		title_RL = (RelativeLayout) findViewById(R.id.title_RL);
		huoli = (TextView) findViewById(R.id.huoli);
		non_partner_rl = findViewById(R.id.non_partner_rl);
		title_RL.setVisibility(View.VISIBLE);
		Qintent = this.getIntent();
		Intent intent = new Intent();
		intent = this.getIntent();
		order_classify_BT.setText("客户");
		order_classify_BT.setTextSize(20);
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CustomerManagerActivity.this,
						CustomerSearchActivity.class);
				intent.putExtra("isQuick", isQuick);
				// onActivityResult checks only the result code 113, not this request code, and
				// relays that result to this activity's own caller.
				startActivityForResult(intent, 113);
			}
		});
		adapter = new ContactAdapter();
		// Starts the page-1 request; adapter is already assigned on the previous line, which
		// onDataSuccess needs for notifyDataSetChanged.
		loadingMore();
		mListView.setAdapter(adapter);
		mListView.setFocusable(false);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
	}

	@Override
	public void onBackPressed() {// 返回键点击事件
		super.onBackPressed();
	}

	/**
	 * Resets paging to page 1 at 20 per page; the old rows stay until a successful response clears
	 * them, so a failed refresh keeps them on screen.
	 */
	private void refreshData() {
		isClear = true;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loadingMore();
	}

	/**
	 * Asks for page pageIndex of size pageNumber; callback receives the result and advances
	 * pageIndex on success.
	 */
	private void loadingMore() {
			MyNet.Inst().Address(this, token, merchant_id, pageNumber, pageIndex,
					search_name, callback);
	}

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
		if (noMoreData) {
			mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSwipeLayout.setLoading(false, "没有更多");
			}
		}, 1000);
			return;
		} else {
			isRefresh = false;
			loadingMore();
		}
	}

	/**
	 * Receives every response started by loadingMore; all three outcomes close the progress dialog
	 * if it is showing.
	 */
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			isLoading = false;
			if(windowsBar !=null && windowsBar.isShowing()){
				windowsBar.dismiss();
			}
			// isRefresh decides which indicator gets the failure text; an alert with data is shown
			// only when netAlert is null.
			if (isRefresh) {
				mSwipeLayout.setRefreshing(false, "刷新失败");
			} else
				mSwipeLayout.setLoading(false, "加载失败");
			if (netAlert == null)
				AlertHelper.create1BTAlert(CustomerManagerActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();
			try {
				// Emptied before anything is parsed, so a refresh replaces the rows instead of
				// adding to them.
				if (isClear)
					list.clear();
				// Total count across all pages, read from data.total as a string.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				// A zero total hides the list and shows the empty-state view; pageIndex is not
				// advanced in this branch.
				if (totalResult == 0) {
					mSwipeLayout.setVisibility(View.GONE);
					non_partner_rl.setVisibility(View.VISIBLE);
				} else {
					list.addAll(JSON.parseArray(data.getJSONObject("data")
							.getString("list"), SupplierBean.class));
					adapter.notifyDataSetChanged();
					if (isRefresh) {
						mSwipeLayout.setRefreshing(false, "刷新成功");
					} else
						mSwipeLayout.setLoading(false, "加载成功");
					isClear = false;
					// Stops further loads when everything is in. Example with pageNumber 20: total
					// 12 or 20 stops after page 1; total 45 gives 20, then 40, then 45 rows, and
					// list.size() equal to total stops after page 3.
					if (list.size() == 0 || 
							(pageIndex == 1 && totalResult < pageNumber) ||
							(pageIndex == 1 && totalResult == pageNumber)||
							list.size() == totalResult) {
						noMoreData = true;
					}
					// The next loadingMore asks for the following page.
					pageIndex++;
					isLoading = false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			// Shows the server's msg field when netAlert is null; unlike onNetError, it does not
			// stop the swipe indicators.
			isLoading = false;
			if(windowsBar !=null && windowsBar.isShowing()){
				windowsBar.dismiss();
			}
			if (netAlert == null)
				AlertHelper.create1BTAlert(CustomerManagerActivity.this,
						data.getString("msg"));
		}
	};

	/**
	 * Binds each customer row from list, reusing inflated rows through the ViewHolder stored as
	 * the view's tag.
	 */
	public class ContactAdapter extends BaseAdapter {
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.customer, null);
				holder = new ViewHolder();
				holder.quickContactBadge = (CircleImageView) convertView
						.findViewById(R.id.qcb);
				holder.name = (TextView) convertView
						.findViewById(R.id.custom_name);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.allcast = (TextView) convertView
						.findViewById(R.id.allcast);
				holder.cometo = (TextView) convertView.findViewById(R.id.cometo);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.item = (RelativeLayout) convertView
						.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getConsignee());
			holder.number.setText("手机号码：" + list.get(position).getMobile());
			holder.cometo.setText("来往订单×"
					+ list.get(position).getTrade_num());
			// Rows are recycled, so a row without a logo cancels any pending load into the reused
			// image view and clears it before showing the default picture; otherwise a previous
			// customer's image could appear.
			if (list.get(position).getLogo() != null
					&& !"".equals(list.get(position).getLogo())) {
				ImageLoader.getInstance().displayImage(
						list.get(position).getLogo(), holder.quickContactBadge);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
				holder.quickContactBadge.setImageDrawable(null);
				holder.quickContactBadge.setBackgroundResource(R.drawable.kehu_photo);
			}
			// order_num arrives as a string; zero hides the pending-shipment badge, and any other
			// count shows it, e.g. 3 gives the text for 3 pending shipments.
			if (Integer.parseInt(list.get(position).getOrder_num()) == 0) {
				holder.state.setVisibility(View.GONE);
			} else {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText("有"
						+ Integer.parseInt(list.get(position).getOrder_num())
						+ "笔待发货");
			}
			holder.allcast.setText("累计消费：" + list.get(position).getPrices());
			holder.item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// In quick mode a customer whose address_total is "1" returns that address at
					// once; any other value opens a bottom sheet listing the addresses.
					if(isQuick){
						if(list.get(position).getAddress_total().equals("1")){
							// Reuses the launching intent as the result, so any extras it already
							// carried go back along with the address fields.
							Intent intent = getIntent();
							intent.putExtra("Consignee", list.get(position).getList().get(0).getConsignee());//收货人
							intent.putExtra("Mobile",list.get(position).getList().get(0).getMobile());//手机号码
							intent.putExtra("Province", list.get(position).getList().get(0).getProvince());//省
							intent.putExtra("City", list.get(position).getList().get(0).getCity());//市
							intent.putExtra("District", list.get(position).getList().get(0).getDistrict());//区县
							intent.putExtra("Detail_address", list.get(position).getList().get(0).getDetail_address());//详细地址
							setResult(113, intent);
							
							finish();
						}else{
							// Bottom sheet: the large minimum width stretches the layout across
							// the window, gravity BOTTOM anchors it to the bottom edge, and
							// touching outside does not close it; only the cancel view does.
							dlg = new Dialog(CustomerManagerActivity.this, R.style.ActionSheet);
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.addaddresssheet, null);
							layout.setMinimumWidth(10000);
							ListView addresslist = (ListView)layout.findViewById(R.id.addresslist);
							View cancel = layout.findViewById(R.id.cancel);
							cancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});
							Window w = dlg.getWindow();
							WindowManager.LayoutParams lp = w.getAttributes();
							lp.x = 0;
							lp.y = -1000;
							lp.gravity = Gravity.BOTTOM;
							dlg.onWindowAttributesChanged(lp);
							dlg.setCanceledOnTouchOutside(false);
							dlg.setContentView(layout);
							dlg.show();
							// position tells the adapter which customer's addresses to list.
							addressAdapter = new ContactAddressAdapter(position);
							addresslist.setAdapter(addressAdapter);
						}
					}else{
						String str = order_classify_BT.getText().toString();
						suppliersBean = list.get(position);
						Intent intent = new Intent();
						intent.setClass(CustomerManagerActivity.this,
								KeHuDetailActivity.class);
						Bundle extras = new Bundle();
						// The whole customer bean is passed to the detail screen as a Serializable
						// extra under "customerbean".
						extras.putSerializable("customerbean", (Serializable) list.get(position));
						intent.putExtras(extras);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			CircleImageView quickContactBadge;
			TextView name;
			TextView number;
			TextView state;
			TextView huoli;
			View top;
			TextView nopay;
			RelativeLayout item;
			TextView allcast;
			TextView cometo;
		}
	}
	private ContactAddressAdapter addressAdapter;
	/**
	 * Lists one customer's addresses, chosen by select, inside the quick-mode sheet; the row count
	 * is parsed from address_total, not taken from the size of the bean's address list.
	 */
	public class ContactAddressAdapter extends BaseAdapter {
		private int select;
		private ContactAddressAdapter(int select){
			this.select = select;
		}
		@Override
		public int getCount() {
			return Integer.parseInt(list.get(select).getAddress_total());
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sheetselectaddress, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.shouhuoren);
				holder.phone = (TextView) convertView.findViewById(R.id.shr_number);
				holder.adress = (TextView) convertView.findViewById(R.id.adress);
				holder.item = convertView.findViewById(R.id.item);
				holder.xian = (TextView)convertView.findViewById(R.id.xian);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every row shows the customer's own name and mobile; only the address text varies by
			// position, joined from province, city and detail address with no separators.
			holder.name.setText(list.get(select).getConsignee());
			holder.phone.setText(list.get(select).getMobile());
			holder.adress.setText(new StringBuilder().append(list.get(select).getList().get(position).getProvince())
					.append(list.get(select).getList().get(position).getCity()).append(list.get(select).getList().get(position).getDetail_address()).toString());
			holder.item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes the sheet, then returns the chosen address with result code 113 in
					// the same extras as the single-address path.
					dlg.dismiss();
					Intent intent = getIntent();
					intent.putExtra("Consignee", list.get(select).getList().get(position).getConsignee());//收货人
					intent.putExtra("Mobile",list.get(select).getList().get(position).getMobile());//手机号码
					intent.putExtra("Province", list.get(select).getList().get(position).getProvince());//省
					intent.putExtra("City", list.get(select).getList().get(position).getCity());//市
					intent.putExtra("District", list.get(select).getList().get(position).getDistrict());//区县
					intent.putExtra("Detail_address", list.get(select).getList().get(position).getDetail_address());//详细地址
					setResult(113, intent);
					finish();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView phone;
			TextView adress;
			View item;
			TextView xian;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 113 && data!=null){
			System.err.println(data + ">>>>>>>>>>>>>>>>>>>");
			setResult(113, data);
			finish();
		}
	}
}
