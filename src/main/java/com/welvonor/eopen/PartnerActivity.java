/*
 * Lists the merchant's partners in a pull-to-refresh, load-more list, fetching pages of pageNumber
 * rows through MyNet.myPartners. Refresh and load-more both end in loadingMore, and the shared
 * callback decides the outcome. isClear makes the next successful page replace the rows, isRefresh
 * picks which swipe indicator to stop, and noMoreData blocks further page requests once the
 * reported total is reached. A zero total swaps the list for the empty-state layout. Tapping a row
 * opens ParterDetailActivity with that row's GroupMemberBean, and the search icon opens
 * PartnerSearchActivity.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.welvonor.eopen.ui.im.contacts.ParterDetailActivity;

public class PartnerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {

	private ListView contact_list, contactList;
	private RelativeLayout left_RL, right_RL,non_partner_rl;
	private LayoutInflater inflater;
	private ContactAdapter adapter;
	private SharedPreferences sp;
	private Button button;
	private RelativeLayout layout_classify;
	private TextView order_classify_BT,huoli;
	private PopupWindow popupwindow;
	private Dialog dialog = null;
	private Handler mHandler;
	private RelativeLayout right_IV;
	private SwipeRefreshLayout swipe_ly;
	private ListView mListView;
	private ImageView search;
	String check_code;
	String token;
	private String merchant_id;
	private Map<Integer, ContactBean> contactIdMap = null;
	private Boolean ispopu = false;
	private Boolean isQuick = false;
	
	// 合伙人分页参数
	int pageIndex = 1;
	/**
	 * Page size sent with each request and compared against the reported total; refreshData sets
	 * it back to 20.
	 */
	int pageNumber = 20;
	boolean isLoading = false;
	boolean noMoreData = false;
	private GroupMemberBean suppliersBean;
	
	/**
	 * Rows accumulated across pages and read directly by ContactAdapter. They are cleared only
	 * when isClear is set at the moment a page arrives.
	 */
	private List<GroupMemberBean> list = new ArrayList<GroupMemberBean>();

	boolean is_search = false;
	private int searchtag = 1;
	private int notsearchtag = 2;
	private int State = 0;
	private int tag = 0;

	/**
	 * True when the pending request came from pull-to-refresh, so the callback stops the refresh
	 * indicator instead of the loading one.
	 */
	private boolean isRefresh = false;
	/**
	 * Sent as the search filter with every request; nothing in this class changes it from empty.
	 */
	private String search_name = "";
	/**
	 * Set by refreshData so that the next successful response clears the accumulated rows before
	 * adding page 1.
	 */
	private Boolean isClear = false;

	private int visibleItemCount;
	private int visibleLastIndex = 0;

	PopupWindow popupWindow;

	private TextView top_tittle;
	/*搜索的内容*/
	private EditText searchcontent;
	private int totalResult;
	
	private MyApp myApp;
	private String search_msg;
	String agent_member_id;
	private String load_str;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts_list);
		inflater = LayoutInflater.from(this);
		mHandler = new Handler();
		myApp = (MyApp) PartnerActivity.this.getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		initView();

	}

	private void initView() {

		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		right_RL = (RelativeLayout) findViewById(R.id.right_RL);
		non_partner_rl = (RelativeLayout) findViewById(R.id.non_partner_rl);
		order_classify_BT = (TextView) findViewById(R.id.order_classify_BT);
		
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		contactList = (ListView) findViewById(R.id.id_listview);
		View search_img = findViewById(R.id.search_img);
		huoli = (TextView) findViewById(R.id.huoli);
		
		// Searching happens on its own screen; this list is not filtered by it.
		search_img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i=new Intent(PartnerActivity.this,PartnerSearchActivity.class);
				startActivity(i);
			}
			
		});
		
		myApp = (MyApp) PartnerActivity.this.getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PartnerActivity.this.finish();
			}
		});
		adapter = new ContactAdapter();
		contactList.setAdapter(adapter);
		contactList.setFocusable(false);
		// The activity is both refresh listener and load listener, so swipe gestures call
		// onRefresh and onLoadMore below.
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		// The empty-state layout stays hidden until a response reports a total of zero.
		non_partner_rl.setVisibility(View.GONE);
		// The first page is requested immediately with pageIndex 1 and isRefresh false, so its
		// result stops the loading indicator.
		loadingMore();

	}
	
	
	// 加载合伙人列表
	private void loadingMore() {

		// The progress dialog is built on the first call only and reused afterwards. Each callback
		// branch dismisses it if it is showing.
		if (dialog == null) {
			dialog = ProgressBarHelper.createWindowsBar(this);
		}
		
		// Requests page pageIndex of size pageNumber with the current search_name. The reply is
		// handled by the shared callback field, not by a per-call handler.
		MyNet.Inst().myPartners(this, token, merchant_id, 0, pageNumber, pageIndex, search_name, callback);
	}
	
	
	@Override
	public void onRefresh() {
		// The reset and reload are posted on the main-thread handler with a 2000 ms delay, so the
		// reload begins two seconds after the gesture.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
		
	}
	
	/**
	 * Moves paging back to page 1 with size 20, clears the end flag and reloads. Because isClear
	 * defers dropping the old rows until the new page arrives, the list is not empty while the
	 * request is running.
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

	@Override
	public void onLoadMore() {
		// Once the end has been reached no request is sent. The loading indicator is stopped after
		// one second with the text meaning "no more".
		if (noMoreData) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);

		} else {
			// Clearing isRefresh routes the result to the loading indicator. pageIndex already
			// points at the next page, because each success increments it.
			isRefresh = false;
			loadingMore();
		}

	}
	


	/**
	 * Shared by every request from loadingMore. How a response is handled depends on the isRefresh
	 * and isClear values at the moment it arrives.
	 */
	ApiCallback callback = new ApiCallback() {
		
		@Override
		public void onNetError(String data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			// Only a network error that finds netAlert null creates an alert. That alert is kept
			// in netAlert, so repeated failures do not stack dialogs while it is held.
			if(netAlert == null){
				netAlert = AlertHelper.create1BTAlert(PartnerActivity.this, data);
			}
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			try {

			// A pending refresh drops the old rows here, just before the new page is added.
			if (isClear) {
				list.clear();
			}

			// total arrives as a string and is parsed here. A non-numeric value throws
			// NumberFormatException, and the catch skips everything below, leaving pageIndex and
			// both swipe indicators untouched.
			totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
			// A zero total shows the empty-state layout and adds no rows. isClear is not reset in
			// this branch.
			if (totalResult==0){
				non_partner_rl.setVisibility(View.VISIBLE);
				swipe_ly.setVisibility(View.GONE);
			}else{
				non_partner_rl.setVisibility(View.GONE);
				swipe_ly.setVisibility(View.VISIBLE);
				list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), GroupMemberBean.class));
				adapter.notifyDataSetChanged();
				isClear = false;
			}

			// 全部加载跳出
			if (list.size() == 0 || pageIndex == 1 && totalResult < pageNumber || pageIndex == 1
					&& totalResult == pageNumber || list.size() == totalResult) {
				// The end is reached when no rows are held, when page 1 already covers the whole
				// total (fewer than or exactly pageNumber rows), or when the accumulated rows
				// equal the total. With pageNumber 20 and a total of 45, the pages bring the count
				// to 20, 40 and then 45, so only the third sets the flag. With a total of 15, the
				// first page sets it.
				noMoreData = true;

			}

			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			// Advanced after every handled success, even when the total is zero, so the next
			// onLoadMore asks for the following page.
			pageIndex++;
			isLoading = false;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			

		}

		@Override
		public void onDataError(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}

			// Server-reported errors always show msg in an alert; only network errors are guarded
			// by netAlert.
			AlertHelper.create1BTAlert(PartnerActivity.this, data.getString("msg"));

		}
	};


	/**
	 * Binds the partner rows using the ViewHolder pattern, with positions doubling as item ids.
	 */
	public class ContactAdapter extends BaseAdapter {
		private SupplierBean contact;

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

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_list_item, null);
				holder = new ViewHolder();
				holder.quickContactBadge = (CircleImageView) convertView.findViewById(R.id.qcb);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.huoli = (TextView) convertView.findViewById(R.id.huoli);
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.huoli.setVisibility(View.VISIBLE);
			holder.number.setVisibility(View.VISIBLE);
			
			// Name and mobile share one line, separated by two spaces. The partner count and sales
			// amount get 人 and 元 suffixes.
			holder.name.setText(list.get(position).getReal_name()+"  "+list.get(position).getPartner_mobile());
			holder.number.setText("合伙人数："+list.get(position).getPartner_num() + "人");
			holder.huoli.setText("销售额："+list.get(position).getSelling_prices() + "元");
			
			// Only a null logo takes the placeholder path. There, any pending image load for this
			// recycled view is cancelled so an earlier row's image cannot arrive late. The image
			// is then cleared and the placeholder is set as the background.
			if (list.get(position).getPartner_logo() != null){
				ImageLoader.getInstance().displayImage(list.get(position).getPartner_logo(), holder.quickContactBadge);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
				holder.quickContactBadge.setImageDrawable(null);
				holder.quickContactBadge.setBackgroundResource(R.drawable.kehu_photo);
			}

			// The listener is replaced on every bind and captures this bind's position, so a
			// recycled row opens the partner it currently shows.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chosen row is also kept in the suppliersBean field. It is passed to the
					// detail screen serialized under the extra key suppliersBean.
					suppliersBean = list.get(position);
					Intent intent = new Intent();
					intent.setClass(PartnerActivity.this, ParterDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("suppliersBean", suppliersBean);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});

			return convertView;
		}

		class ViewHolder {
			CircleImageView quickContactBadge;
			TextView name, number,huoli;
			RelativeLayout item;
			View top;
		}

	}



}
