/*
 * Shows a merchant's customers as a paged, pull-to-refresh list loaded through MyNet with the
 * stored token and merchant id. The user can open a customer's detail screen or, in quick-order
 * mode, pick one of that customer's addresses and hand it back to the caller. onCreate reads the
 * session values and the isQuick extra, then initView builds the adapter and requests page one.
 * The shared callback appends each page to list, advances pageIndex and decides noMoreData.
 * Pull-to-refresh resets the paging state, and isClear makes the next successful reply replace the
 * list instead of extending it.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CustomerManagerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{

	private RelativeLayout left_RL;
	private RelativeLayout right_RL;
	private RelativeLayout layout_classify;
	private Button order_classify_BT;
	private ListView mListView;
	private ListView contact_list;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Tells the callback which indicator to stop: true after a pull-to-refresh, false after a
	 * load-more request.
	 */
	private boolean isRefresh = false;
	private RelativeLayout title_RL;
	private PopupWindow popupwindow;
	private Boolean ispopu = false;
	private LayoutInflater inflater;
	private Handler mHandler;
	private MyApp myApp;
	private SharedPreferences sp;
	/** 是否为快速下单：是则选择客户地址并返回，否则进入客户详情 */
	private Boolean isQuick = false;
	private Button button;
	private EditText searchcontent;
	private ImageView search;
	/** 页数 */
	int pageIndex=1;
	/** 每页显示数据 */
	int pageNumber=20;
	/** 是否可以加载 */
	boolean isLoading=false;
	/** 没有数据了不加载 */
	boolean noMoreData=false;
	/** 数据源 */
	private List<ContactSupplierBean> list = new ArrayList<ContactSupplierBean>();
	
	private RelativeLayout number_RL;
	private TextView user_name;
	
	private ContactAdapter adapter;
	private String search_name="";
	/**
	 * Set by refreshData so the next successful reply empties list before appending the new page
	 * one; cleared again once a non-empty page has been added.
	 */
	private Boolean isClear=false;
	
	/**
	 * One callback serves both the first load, refreshes and load-more requests, so every branch
	 * dismisses the progress dialog and stops whichever swipe indicator isRefresh names.
	 */
	ApiCallback callback=new ApiCallback() {
		@Override
		public void onNetError(String data) {
			isLoading=false;
			if (windowsBar != null&&windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isRefresh) {
				mSwipeLayout.setRefreshing(false, "刷新失败");
			} else {
				mSwipeLayout.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(CustomerManagerActivity.this, data);
		}
		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null&&windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {
				// Clearing here rather than in refreshData keeps the old rows on screen until the
				// new first page has arrived.
				if (isClear) {
					list.clear();
				}
				// A total that is not a decimal number throws NumberFormatException, which the
				// catch below only prints, so neither the list nor the indicators are updated for
				// that reply.
				totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
				// In this branch only the swipe list and the empty view are switched; pageIndex,
				// isClear and the refresh indicator are left as they were.
				if (totalResult==0) {//没有客户时显示
					mSwipeLayout.setVisibility(View.GONE);
					non_partner_rl.setVisibility(View.VISIBLE);
				}else{
					list.addAll(JSON.parseArray(
							data.getJSONObject("data").getString("list"),
							ContactSupplierBean.class));
					adapter.notifyDataSetChanged();
					if (isRefresh) {
						mSwipeLayout.setRefreshing(false, "刷新成功");
					} else {
						mSwipeLayout.setLoading(false, "加载成功");
					}
					isClear = false;
					// Example with pageNumber 20: total 15 on page one stops at the second test;
					// total 45 fills 20, then 40, then 45 rows, and the last test stops paging
					// once list.size() equals 45.
					if (list.size() == 0) {
						noMoreData = true;
					}else if(pageIndex==1&&totalResult<pageNumber){
						noMoreData=true;
					}else if(pageIndex==1&&totalResult==pageNumber){
						noMoreData=true;
					}else if(list.size()==totalResult){
						noMoreData=true;
					}
					// pageIndex advances only after a non-empty page, so the next loadingMore asks
					// for the following page.
					pageIndex+=1;
					isLoading=false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
		}
		@Override
		public void onDataError(JSONObject data) {
			isLoading=false;
			if (windowsBar != null&&windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isRefresh) {
				mSwipeLayout.setRefreshing(false, "刷新失败");
			} else {
				mSwipeLayout.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(CustomerManagerActivity.this,data.getString("msg"));
		}
	};
	
	Dialog dlg;
	/** 加载提示框 */
	private Dialog windowsBar;
	private TextView top_tittle;
	private View non_partner_rl;
	String agent_member_id;
	String check_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custemer_list);
		inflater = LayoutInflater.from(this);
		mHandler = new Handler();
		myApp = (MyApp) getApplicationContext();
	    sp = myApp.getMustElement();
	    token = myApp.getToken();
	    merchant_id=myApp.getMerchant_id();
		// Quick-order mode comes from the caller's intent and defaults to false, which opens
		// customer details on tap.
		isQuick=getIntent().getBooleanExtra("isQuick", false);
		windowsBar=null;
		windowsBar=ProgressBarHelper.createWindowsBar(this);
		initView();
	}

	private void initView() {
		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		right_RL = (RelativeLayout) findViewById(R.id.right_RL);
		layout_classify=(RelativeLayout) findViewById(R.id.layout_classify);

		order_classify_BT = (Button) findViewById(R.id.order_classify_BT);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		mListView = (ListView) findViewById(R.id.id_listview);
		title_RL = (RelativeLayout) findViewById(R.id.title_RL);
		non_partner_rl=findViewById(R.id.non_partner_rl);
		title_RL.setVisibility(View.VISIBLE);
		Qintent = getIntent();
		Intent intent=new Intent();
		intent = getIntent();
		order_classify_BT.setText("客户");
		order_classify_BT.setTextSize(20);
	
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(CustomerManagerActivity.this,ContactKeHuSearchActivity.class);
				intent.putExtra("isQuick", isQuick);
				// The search screen gets the same isQuick flag; an address it returns with code
				// 113 is forwarded by onActivityResult.
				startActivityForResult(intent, 113);
			}
		});
		// The adapter has to exist before the first request, because onDataSuccess calls
		// adapter.notifyDataSetChanged.
		adapter=new ContactAdapter();
		loadingMore();
		mListView.setAdapter(adapter);
		mListView.setFocusable(false);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Resets paging to page one of 20 rows, clears noMoreData and the scroll counters, and sets
	 * isClear before requesting again.
	 */
	private void refreshData() {
	        isClear=true;
	        pageIndex=1;
	        pageNumber=20;
	    	isLoading=false;
	    	noMoreData=false;
	    	visibleLastIndex=0;
	    	visibleItemCount=0;
	        loadingMore();
	}
	
	private String load_str;
	private void loadingMore() {
		// The request always uses the current pageIndex, pageNumber and search_name; results
		// arrive only through callback.
		MyNet.Inst().Address(this, token, merchant_id, pageNumber, pageIndex, search_name, callback);
	}
	
	private int totalResult;

	
	public class ContactAdapter extends BaseAdapter{
		private ContactSupplierBean contact;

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView==null) {
				// Row views are recycled, so each child view is looked up once and kept in a
				// ViewHolder stored as the tag.
				convertView=inflater.inflate(R.layout.customer,null);
				holder=new ViewHolder();
				holder.quickContactBadge=(CircleImageView) convertView.findViewById(R.id.qcb);
				holder.name=(TextView) convertView.findViewById(R.id.custom_name);
				holder.number=(TextView) convertView.findViewById(R.id.number);
				holder.allcast=(TextView) convertView.findViewById(R.id.allcast);
				holder.cometo=(TextView) convertView.findViewById(R.id.cometo);
				holder.state=(TextView) convertView.findViewById(R.id.state);
				holder.item=(RelativeLayout) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getConsignee());
			holder.number.setText("手机号码："+list.get(position).getMobile());
			holder.cometo.setText("来往订单×"+list.get(position).getTrade_num());
			// A recycled row may still have an image request pending for an earlier customer; it
			// is cancelled before the placeholder is set so the old logo cannot appear later.
			if (list.get(position).getLogo()!=null&&!"".equals(list.get(position).getLogo())) {
				ImageLoader.getInstance().displayImage(list.get(position).getLogo(), holder.quickContactBadge);
			}else{
				ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
				holder.quickContactBadge.setImageDrawable(null);
				holder.quickContactBadge.setBackgroundResource(R.drawable.kehu_photo);
			}
			// getOrder_num must be a decimal integer string; zero hides the pending-shipment
			// badge, any other count is shown in it.
			if (Integer.parseInt(list.get(position).getOrder_num())==0) {
				holder.state.setVisibility(View.GONE);
			}else{
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText("有"+Integer.parseInt(list.get(position).getOrder_num())+"笔待发货");	
			}
			holder.allcast.setText("累计消费："+list.get(position).getPrices());
			holder.item.setOnClickListener(new View.OnClickListener() {
				private ContactAddressAdapter addressAdapter;

				@SuppressWarnings("deprecation")
				@Override
				public void onClick(View view) {
					if (isQuick) {
						// With exactly one address the choice is immediate; any other value of
						// getAddress_total opens the bottom sheet listing that many addresses.
						if (list.get(position).getAddress_total().equals("1")) {//只有一个地址
							// The result reuses the intent that started this activity, adds the
							// address fields to it and returns with result code 113.
							Intent intent=getIntent();
							intent.putExtra("Consignee", list.get(position).getList().get(0).getConsignee());
							intent.putExtra("Mobile", list.get(position).getList().get(0).getMobile());
							intent.putExtra("Province", list.get(position).getList().get(0).getProvince());
							intent.putExtra("City", list.get(position).getList().get(0).getCity());
							intent.putExtra("District", list.get(position).getList().get(0).getDistrict());
							intent.putExtra("Detail_address", list.get(position).getList().get(0).getDetail_address());
							setResult(113, intent);
							finish();
						}else{
					            //底部滑出选择地址界面
					            dlg = new Dialog(CustomerManagerActivity.this, R.style.ActionSheet);
					            LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
					            LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.addaddresssheet, null);
					            // A minimum width far larger than any screen makes the sheet
					            // layout stretch across the full dialog width.
					            final int cFullFillWidth = 10000;
					            layout.setMinimumWidth(cFullFillWidth);
					            ListView addresslist=(ListView) layout.findViewById(R.id.addresslist);
					            View cancel=layout.findViewById(R.id.cancel);
					            cancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dlg.dismiss();
									}
								});
					            Window w = dlg.getWindow();
					            WindowManager.LayoutParams lp = w.getAttributes();
					            lp.x = 0;
					            // Together with Gravity.BOTTOM this negative offset keeps the
					            // dialog attached to the bottom edge, so it acts as an action
					            // sheet.
					            final int cMakeBottom = -1000;
					            lp.y = cMakeBottom;
					            lp.gravity = Gravity.BOTTOM;
					            dlg.onWindowAttributesChanged(lp);
					            // Touches outside do not close the sheet; only the cancel view or
					            // picking an address dismisses dlg.
					            dlg.setCanceledOnTouchOutside(false);
					            dlg.setContentView(layout);
					            dlg.show();
					            addressAdapter=new ContactAddressAdapter(position);
					            addresslist.setAdapter(addressAdapter);
						}
					}else{
						String keywords = order_classify_BT.getText()
								.toString();
						// Outside quick-order mode the tapped customer is remembered and passed as
						// a Serializable extra to the detail screen, started with request code
						// 203.
						suppliersBean = list.get(position);
						Intent intent = new Intent();
						intent.setClass(CustomerManagerActivity.this,KeHuDetailActivity.class);
						Bundle bundle=new Bundle();
						bundle.putSerializable("customerbean", list.get(position));
						intent.putExtras(bundle);
						startActivityForResult(intent, 203);	
					}
				}
			});
			return convertView;
		}
		class ViewHolder{
			CircleImageView quickContactBadge;
			TextView name,number,allcast,cometo,nopay,state;
			RelativeLayout item;
			View top;
		}
	}
	
	@Override
	public void onRefresh() {
		// The reload starts after a 2000 ms delay; isRefresh is set inside the runnable so the
		// callback stops the refresh indicator, not the load indicator.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}
	

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
    	// When paging has finished, no request is sent and the load indicator is stopped after
    	// 1000 ms with a no-more message.
    	if (noMoreData) {
        mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mSwipeLayout.setLoading(false, "没有更多");
			}
		}, 1000);
		}else{
			isRefresh = false;
			loadingMore();
		}
       
    }

	String token;
	private String merchant_id;
	private int visibleLastIndex=0,visibleItemCount;

	/** 当前选中的客户 */
    private ContactSupplierBean suppliersBean;
	Intent Qintent;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child screen that finishes with code 113 and data, such as the search screen, has
		// its address passed straight up to this activity's caller.
		if (resultCode==113&&data!=null) {
			setResult(113, data);
			finish();
		}
	}
	public class ContactAddressAdapter extends BaseAdapter{
		private int select;

		/**
		 * select is the index into list of the customer whose addresses the sheet shows.
		 */
		private ContactAddressAdapter(int select) {
			this.select=select;
		}

		@Override
		public int getCount() {
			// The row count comes from getAddress_total, so it must not exceed the size of that
			// customer's address list, or getView's get(position) fails.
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
			ViewHolder holder;
			if (convertView==null) {
				convertView=inflater.inflate(R.layout.sheetselectaddress,null);
				holder=new ViewHolder();
				holder.name=(TextView) convertView.findViewById(R.id.shouhuoren);
				holder.phone=(TextView) convertView.findViewById(R.id.shr_number);
				holder.adress=(TextView) convertView.findViewById(R.id.adress);
				holder.item=convertView.findViewById(R.id.item);
				holder.xian=(TextView) convertView.findViewById(R.id.xian);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			// Every row shows the customer's own name and mobile; only the address line changes
			// with position.
			holder.name.setText(list.get(select).getConsignee());
			holder.phone.setText(list.get(select).getMobile());
			// The displayed line joins province, city and detail address; district is not shown
			// here but is still returned on selection.
			holder.adress.setText(list.get(select).getList().get(position).getProvince()+
					list.get(select).getList().get(position).getCity()+list.get(select).getList().get(position).getDetail_address());
			holder.item.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the chosen address is returned with code 113
					// and the activity finishes.
					dlg.dismiss();
					Intent intent=getIntent();
					intent.putExtra("Consignee", list.get(select).getList().get(position).getConsignee());
					intent.putExtra("Mobile", list.get(select).getList().get(position).getMobile());
					intent.putExtra("Province", list.get(select).getList().get(position).getProvince());
					intent.putExtra("City", list.get(select).getList().get(position).getCity());
					intent.putExtra("District", list.get(select).getList().get(position).getDistrict());
					intent.putExtra("Detail_address", list.get(select).getList().get(position).getDetail_address());
					setResult(113, intent);
					finish();
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView name,phone,adress,xian;
			View item;
		}
	}
	
	boolean isSearch=false;
	PopupWindow popupWindow;
}
