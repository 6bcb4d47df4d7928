/*
 * Searches the merchant's customers by name and shows the matches in a paged list with
 * pull-to-refresh. A non-empty search term starts refreshData, which resets paging and calls
 * loadingData. Each response reaches the shared callback, which replaces or extends list and
 * decides whether more pages remain, while onLoadMore fetches further pages through the same path.
 * The flags isRefresh, isLoading, noMoreData and isClear are shared between these steps and the
 * callback. Tapping a row either opens the customer's detail screen or, when the activity was
 * started with isQuick, returns one of the customer's addresses to the caller with result code
 * 113.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnLoadListener;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import com.welvonor.eopen.ui.im.contacts.KeHuDetailActivity;

/**
 * Acts as its own refresh and load-more listener for the swipe layout, so both gestures go through
 * the same paging fields and callback.
 */
public class CustomerSearchActivity extends BaseActivity implements
		OnRefreshListener, OnLoadListener {

	private EditText content;
	private RelativeLayout left_RL;
	private TextView searchbutton;
	private MyApp myApp;
	Dialog dlg;
	/**
	 * Merchant id and token are read once from the application object in onCreate and sent with
	 * every search request.
	 */
	private String merchant_id;
	private String token;
	private SwipeRefreshLayout id_swipe_ly;
	private ListView id_listview;
	/**
	 * True for a pull-to-refresh and false for a load-more, so the callback knows whether to end
	 * the refresh or the loading indicator.
	 */
	private boolean isRefresh;
	private Handler mHandler = new Handler();
	private ContactAdapter adapter;
	private LayoutInflater inflater;
	private View non_partner_rl;
	/**
	 * Backing rows for both adapters; the callback clears it on a fresh search and appends to it
	 * for later pages.
	 */
	private List<SupplierBean> list = new ArrayList<SupplierBean>();
	/**
	 * Last trimmed search term, reused by onRefresh and by every page request of the same search.
	 */
	private String search_name;
	/**
	 * One-based page number and page size sent to the server; refreshData sets them back to 1 and
	 * 20.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	private int visibleLastIndex;
	private int visibleItemCount;
	/**
	 * Guard that blocks a second page request while one is in flight; the callback clears it on
	 * error or when more pages remain.
	 */
	boolean isLoading = false;
	private final LatestRequest latest = new LatestRequest();
	boolean noMoreData = false;
	private Dialog windowsBar;
	private String load_str;
	private int totalResult;
	/**
	 * Set by refreshData so that only the first successful response of a new search empties list
	 * before appending.
	 */
	private boolean isClear;
	private SupplierBean suppliersBean;
	/**
	 * Read from the "isQuick" intent extra; when true, tapping a customer picks an address for the
	 * caller instead of opening the detail screen.
	 */
	private Boolean isQuick=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchkehu_list);
		inflater = getLayoutInflater();
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		// Defaults to false, so a caller that sends no extra gets the detail-screen behavior.
		isQuick=getIntent().getBooleanExtra("isQuick", false);
		initView();
	}
	private void initView() {
		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		searchbutton = (TextView) findViewById(R.id.search_TV);
		content = (EditText) findViewById(R.id.order_ET);
		id_swipe_ly = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		id_listview = (ListView) findViewById(R.id.id_listview);
		non_partner_rl = findViewById(R.id.non_partner_rl);
		id_swipe_ly.setOnRefreshListener(this);
		id_swipe_ly.setOnLoadListener(this);
		adapter = new ContactAdapter();
		id_listview.setAdapter(adapter);
		searchbutton.setOnClickListener(search);
		left_RL.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
	}
	
	/**
	 * Shows a progress dialog first, then either starts a fresh search or, for an empty term,
	 * dismisses that dialog again and alerts the user.
	 */
	OnClickListener search=new OnClickListener() {

		@Override
		public void onClick(View v) {
			windowsBar = null;
			windowsBar = ProgressBarHelper.createWindowsBar(CustomerSearchActivity.this);
			// Trimming means input made only of spaces counts as empty and is rejected.
			search_name=content.getText().toString().trim();
			if (StringUtils.isNotEmpty(search_name)) {
				refreshData();
				
			}else {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();

				}
				AlertHelper.create1BTAlert(CustomerSearchActivity.this, "查询内容不能为空");
			}
		}
	};

	@Override
	public void onLoadMore() {
		// Once the last page has arrived, no request is sent; after a one-second delay the loading
		// indicator is ended with a "no more" message.
		if (noMoreData) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					id_swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
		} else {
			// Marks this as a load-more so the callback ends the loading indicator rather than the
			// refresh one.
			isRefresh = false;
			loadingData();
		}
	}

	@Override
	public void onRefresh() {
		
		// Work runs two seconds after the pull; without a search term the list area is hidden and
		// no request is made.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				if (StringUtils.isNotEmpty(search_name)) {
					id_swipe_ly.setVisibility(View.VISIBLE);
				refreshData();	
				}else {
					id_swipe_ly.setVisibility(View.GONE);
				}
			}
		}, 2000);
	}
	/**
	 * Resets all paging state for a new search: page 1, size 20, flags cleared, then requests the
	 * first page.
	 */
	private void refreshData() {
		isClear = true;
		// Called on each new search; every request then passes its callback through latest.only.
		latest.next();
		pageIndex=1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loadingData();
	}
	private void loadingData() {
		// Skips the request while another is in flight or after the last page, so repeated scroll
		// events do not send duplicate requests.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().newaddress(CustomerSearchActivity.this, token, merchant_id, pageNumber, pageIndex, search_name, latest.only(callback));
		}
	}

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

		private SupplierBean contact;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Reuses recycled row views and their ViewHolder, so only a newly inflated row looks
			// up its child views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.customer, null);
				holder = new ViewHolder();
				holder.quickContactBadge = (CircleImageView) convertView.findViewById(R.id.qcb);
				holder.name = (TextView) convertView.findViewById(R.id.custom_name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.allcast = (TextView) convertView.findViewById(R.id.allcast);
				holder.cometo = (TextView) convertView.findViewById(R.id.cometo);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getConsignee());
			
			holder.number.setText("手机号码："+list.get(position).getMobile());
			holder.cometo.setText("来往订单×"+list.get(position).getTrade_num());
			// A non-empty logo URL is loaded into the avatar; otherwise any pending load for this
			// recycled view is cancelled so an earlier row's image cannot appear, and the default
			// picture is shown.
			if (list.get(position).getLogo() != null &&!"".equals(list.get(position).getLogo())) {
				ImageLoader.getInstance().displayImage(list.get(position).getLogo(), holder.quickContactBadge);
			}else {
				ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
				holder.quickContactBadge.setImageDrawable(null);
				holder.quickContactBadge.setBackgroundResource(R.drawable.kehu_photo);
			}
			// Order count is parsed as an integer; 0 hides the pending-shipment label, any other
			// value is shown in it.
			if (Integer.parseInt(list.get(position).getOrder_num()) == 0) {
				holder.state.setVisibility(View.GONE);
			}else {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText("有"+Integer.parseInt(list.get(position).getOrder_num())+"笔待发货");
			}
			holder.allcast.setText("累计消费："+list.get(position).getPrices());
			holder.item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isQuick) {
						// With exactly one address ("1") it is returned at once from element 0 of
						// the customer's address list; any other count opens a bottom sheet to
						// choose from.
						if (list.get(position).getAddress_total().equals("1")) {
							Intent data = getIntent();
							data.putExtra("Consignee", list.get(position).getList().get(0).getConsignee());
							data.putExtra("Mobile", list.get(position).getList().get(0).getMobile());
							data.putExtra("Province", list.get(position).getList().get(0).getProvince());
							data.putExtra("City", list.get(position).getList().get(0).getCity());
							data.putExtra("District", list.get(position).getList().get(0).getDistrict());
							data.putExtra("Detail_address", list.get(position).getList().get(0).getDetail_address());
							// Fills the activity's own intent with the address fields and returns
							// it to the caller under result code 113.
							setResult(113, data);
							finish();
						}else {
							dlg = new Dialog(CustomerSearchActivity.this, R.style.ActionSheet);
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.addaddresssheet, null);
							// A minimum width larger than any screen makes the sheet fill the
							// window width.
							layout.setMinimumWidth(10000);

							final ListView addresslist = (ListView) layout.findViewById(R.id.addresslist);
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
							final int cMakeBottom = -1000;
							lp.y = cMakeBottom;
							// Gravity BOTTOM anchors the dialog to the bottom edge of the window.
							lp.gravity = Gravity.BOTTOM;
							dlg.onWindowAttributesChanged(lp);
							dlg.setCanceledOnTouchOutside(false);
							dlg.setContentView(layout);
							dlg.show();
							// The adapter is bound to the tapped row's position so its rows show
							// that customer's addresses.
							addressAdapter = new ContactAddressAdapter(position);
							addresslist.setAdapter(addressAdapter);
						}
					}else {
						content.getText().toString();
						suppliersBean = (SupplierBean) list.get(position);
						Intent intent = new Intent();
						intent.setClass(CustomerSearchActivity.this, KeHuDetailActivity.class);
						Bundle bundle = new Bundle();
						// The whole customer bean is passed to the detail screen under the key
						// "customerbean".
						bundle.putSerializable("customerbean", (Serializable) list.get(position));
						System.out.println("-dddd--" + list.get(position).getAddress_total());
						intent.putExtras(bundle);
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
			TextView allcast;
			TextView cometo;
			TextView state;
			View top;
			TextView nopay;
			TextView huoli;
			RelativeLayout item;
		}
	}
	/**
	 * Lists the addresses of the one customer at index select in list.
	 */
	public class ContactAddressAdapter extends BaseAdapter {
		 
		private int select; 
		private ContactAddressAdapter(int select){
			this.select = select;
		}
		
		@Override
		public int getCount() {
			// Row count comes from the customer's address_total string, not from the size of the
			// address list.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sheetselectaddress, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.shouhuoren);
				holder.phone = (TextView) convertView.findViewById(R.id.shr_number);
				holder.adress = (TextView) convertView.findViewById(R.id.adress);
				holder.item = convertView.findViewById(R.id.item);
				holder.xian = (TextView) convertView.findViewById(R.id.xian);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(select).getConsignee());
			holder.phone.setText(list.get(select).getMobile());
			// Address text joins province, city and detail address with no separator; district is
			// left out here but is still returned on selection.
			holder.adress.setText(list.get(select).getList().get(position).getProvince()+list.get(select).getList().get(position).getCity()+list.get(select).getList().get(position).getDetail_address());
			holder.item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Choosing an address dismisses the sheet and returns the same extras and
					// result code 113 as the single-address path.
					dlg.dismiss();
					Intent data = getIntent();
					data.putExtra("Consignee", list.get(select).getList().get(position).getConsignee());
					data.putExtra("Mobile", list.get(select).getList().get(position).getMobile());
					data.putExtra("Province", list.get(select).getList().get(position).getProvince());
					data.putExtra("City", list.get(select).getList().get(position).getCity());
					data.putExtra("District", list.get(select).getList().get(position).getDistrict());
					data.putExtra("Detail_address", list.get(select).getList().get(position).getDetail_address());
					setResult(113, data);
					finish();
				}
			});
			return convertView;
		}

		

		class ViewHolder {
			TextView name;
			TextView phone;
			TextView adress;
			TextView xian;
			View item;
		}
	}
	private ContactAddressAdapter addressAdapter;
	/**
	 * Shared by every page request; it ends the progress dialog and whichever swipe indicator
	 * matches isRefresh.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			// Clearing isLoading lets the user retry with another pull or scroll.
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isRefresh) {
				id_swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				id_swipe_ly.setLoading(false, "加载失败");
			}
			// The error text is shown in an alert only when netAlert is null.
			if (netAlert == null) {
				AlertHelper.create1BTAlert(CustomerSearchActivity.this, data);
			}
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {
				// A total of 0 shows the empty-result view and hides the list; otherwise the
				// returned page is appended.
				totalResult=Integer.parseInt(data.getJSONObject("data").getString("total"));
				if (totalResult==0) {
					non_partner_rl.setVisibility(View.VISIBLE);
					id_swipe_ly.setVisibility(View.GONE);
				}else {
				non_partner_rl.setVisibility(View.GONE);
				id_swipe_ly.setVisibility(View.VISIBLE);
				if (isClear) {
					list.clear();
				}
				list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), SupplierBean.class));
				adapter.notifyDataSetChanged();
				if (isRefresh) {
					id_swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					id_swipe_ly.setLoading(false, "加载成功");
				}
				isClear = false;
				// stop paging once everything has been loaded
				if (list.size() == 0||(pageIndex==1&& totalResult<pageNumber)||(pageIndex==1&& totalResult==pageNumber)||list.size()==totalResult) {
					noMoreData = true;
					adapter.notifyDataSetChanged();
				} else {
					pageIndex++;
					isLoading = false;
				}
			  }
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isRefresh) {
				id_swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				id_swipe_ly.setLoading(false, "加载成功");
			}
		}

	};

}
