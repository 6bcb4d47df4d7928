/*
 * Shows the signed-in merchant's partners, split by supplier group, as a paged list that can be
 * sorted, refreshed and extended with more pages. Startup requests the group list first. Its
 * success handler selects the first group and asks for that group's first page of members.
 * Sorting, picking a group, pull-to-refresh and the refresh broadcast all reset the shared paging
 * fields before they request again. Member requests pass through getLevelLoadMore, whose isLoading
 * and noMoreData guard keeps out overlapping and finished loads. The one-shot isGrapeClear and
 * isClear flags decide whether the next group or member response replaces the list or appends to
 * it.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.welvonor.eopen.adapter.PItemListAdpater;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GroupBean;
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactPartnerActivity extends BaseActivity implements  SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private LayoutInflater inflater;
	private Handler mHandler = new Handler();
	/**
	 * isLoading is true while a member request is pending. noMoreData is set once every page is
	 * judged loaded, and getLevelLoadMore refuses to run while either is true.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	/**
	 * Sent as a string. It is 3 for the default time order, 1 for sales high to low and 2 for team
	 * count high to low, matching the sort sheet labels.
	 */
	private int order_by_type = 3;
	/**
	 * One-based page number of the next member request. It is advanced after each successful
	 * member response.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	private SwipeRefreshLayout swipe_ly;
	private Dialog windowsBar;
	
	/**
	 * grouplist feeds GroupAdapter in the drop-down popup, and fGroupPersonList feeds the member
	 * list adapter.
	 */
	private List<GroupBean> grouplist=new ArrayList<GroupBean>();
	private List<GroupMemberBean> fGroupPersonList = new ArrayList<GroupMemberBean>();
	PItemListAdpater pItemListAdpater;
	
	private View search_view, search_LL,search_left_LL;
	private Button tv_sort, bt_data;
	private ListView lv_levellist, lv_list;
	private PopupWindow popupWindow;
	RelativeLayout rl_choose;
	private Boolean ispopu = false;
	/**
	 * When true, the next group response (isGrapeClear) or member response (isClear) clears its
	 * list before adding. Each flag is reset after that response is handled.
	 */
	private Boolean isGrapeClear = false;
	private Boolean isClear = false;
	/**
	 * Picks which indicator the member and failure handlers stop: the refresh header when true,
	 * the load-more footer when false.
	 */
	private boolean isRefresh = false;

	private int totalResult;
	GroupAdapter groupAdapter=new GroupAdapter();
	View popupWindow_view;

	/**
	 * Supplier id of the selected group, sent with member requests and to the search screen. It
	 * stays empty until a group is chosen or the group list arrives.
	 */
	String bandId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactpartner);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initView();
		initReceiver();
		// The search bar is added as a list header before setAdapter is called. Tapping it opens
		// the search screen scoped to the current bandId.
		search_view=getLayoutInflater().inflate(R.layout.search_view,null);
		search_LL=search_view.findViewById(R.id.search_LL);
		search_left_LL=search_view.findViewById(R.id.search_left_LL);
		search_left_LL.setVisibility(View.GONE);
		search_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent	 intent=new Intent(ContactPartnerActivity.this,ContactPartnerSearchActivity.class);
				intent.putExtra("bandId",bandId);
				startActivity(intent);
			}
		});
		lv_levellist.addHeaderView(search_view);
		pItemListAdpater = new PItemListAdpater(ContactPartnerActivity.this,fGroupPersonList);
		lv_levellist.setAdapter(pItemListAdpater);
	}
	public void initView() {
		View left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_sort = (Button) findViewById(R.id.tv_sort);
		lv_levellist = (ListView) findViewById(R.id.lv_levellist);
		bt_data = (Button) findViewById(R.id.bt_data);
		rl_choose = (RelativeLayout) findViewById(R.id.rl_choose);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		inflater = LayoutInflater.from(this);
		// Starts the first load. The member list is requested only later, from the group success
		// handler.
		groupBandLoadingMore();
		tv_sort.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionSheet.showContactSortSheet(ContactPartnerActivity.this, new ActionSheet.OnActionSheetSelected() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {

							// Each choice resets paging and clears both flags so that the guard in
							// getLevelLoadMore passes and page 1 replaces the current members.
							// isGrapeClear is also set, so the next group response will replace
							// the groups too.
							case 0:
								order_by_type = 3;
								isGrapeClear = true;
								isClear = true;
								pageIndex = 1;
								pageNumber = 20;
								isLoading = false;
								noMoreData = false;
								getLevelLoadMore(bandId);
								tv_sort.setText("默认(按时间先后)");
								break;
							case 1:
								order_by_type = 1;
								isGrapeClear = true;
								isClear = true;
								pageIndex = 1;
								pageNumber = 20;
								isLoading = false;
								noMoreData = false;
								getLevelLoadMore(bandId);
								tv_sort.setText("按销售额从高到低");
								break;
							case 2:
								order_by_type = 2;
								isGrapeClear = true;
								isClear = true;
								pageIndex = 1;
								pageNumber = 20;
								isLoading = false;
								noMoreData = false;
								getLevelLoadMore(bandId);
								tv_sort.setText("按团队数从高到低");
								break;
							default:
								break;
						}
					}
				}, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
					}
				});
			}
		});
		rl_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap builds a new popup over the group list. Touching the popup content
				// dismisses it and clears the field.
				ispopu = !ispopu;
				bt_data.setSelected(ispopu);
				popupWindow_view = getLayoutInflater().inflate(R.layout.popview_contactpartner, null,false);
				popupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				lv_list = (ListView) popupWindow_view.findViewById(R.id.lv_list);
				lv_list.setAdapter(groupAdapter);
				popupWindow.showAsDropDown(bt_data, 0, 0);
				popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							popupWindow = null;
						}
						return false;
					}
				});
			}
		});
	}

	ApiCallback groupCallbank=new ApiCallback() {

		@Override
		public void onNetError(String data) {
			// 网络错误
			onMemberRequestFailed();
		};
		@Override
		public void onDataSuccess(JSONObject data) {
			// On a refresh the groups are replaced and the first group is selected again, so a
			// refresh returns to the first group rather than the one picked earlier. A parse
			// failure is swallowed, which leaves isGrapeClear set and stops no indicator.
			if (isGrapeClear){
				grouplist.clear();
			}
			try {
				grouplist.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), GroupBean.class));
				groupAdapter.notifyDataSetChanged();
				isGrapeClear=false;
				if (grouplist.size()>0){
					bt_data.setText(grouplist.get(0).getSupplier_name());
					bandId = grouplist.get(0).getSupplier_id();
					getLevelLoadMore(grouplist.get(0).getSupplier_id());
				}
			}catch(Exception e){
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			onMemberRequestFailed();
			AlertHelper.create1BTAlert(ContactPartnerActivity.this, data.getString("msg"));
		}
	};

	private void groupBandLoadingMore(){
		// Requests the group list with fixed string arguments as given, reporting to
		// groupCallbank.
		MyNet.Inst().myPartnerGroup(ContactPartnerActivity.this,token,merchant_id,"1","1000","1",groupCallbank);
	}

	ApiCallback apiCallback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			// 网络错误
			onMemberRequestFailed();
		};

		@Override
		public void onDataSuccess(JSONObject data) {
			if (isClear){
				fGroupPersonList.clear();
			}
			// The total arrives as a string inside data. A non-numeric value would throw here,
			// before isLoading is reset.
			totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
			fGroupPersonList.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), GroupMemberBean.class));
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isRefresh = false;
			isClear = false;
			pItemListAdpater.notifyDataSetChanged();
			// Paging ends when the list is empty, when the first page shows a total no larger than
			// pageNumber, or when the loaded count equals the total. Example with total 45 and
			// pageNumber 20: page 1 gives 20 and page 2 gives 40. Page 3 reaches 45, which equals
			// the total, so noMoreData is set.
			if (fGroupPersonList.size() == 0) {
				noMoreData = true;
				pItemListAdpater.notifyDataSetChanged();
			} else if (pageIndex == 1 && totalResult < pageNumber) {
				noMoreData = true;
				pItemListAdpater.notifyDataSetChanged();
			} else if (pageIndex == 1 && totalResult == pageNumber) {
				noMoreData = true;
				pItemListAdpater.notifyDataSetChanged();
			} else if (fGroupPersonList.size() == totalResult) {
				noMoreData = true;
				pItemListAdpater.notifyDataSetChanged();
			}
			// Incremented even after the last page, and harmless because noMoreData then blocks
			// further requests.
			pageIndex++;
			isLoading = false;
		}

		@Override
		public void onDataError(JSONObject data) {
			onMemberRequestFailed();
			AlertHelper.create1BTAlert(ContactPartnerActivity.this, data.getString("msg"));
		}
	};

	/**
	 * Shared by both callbacks. It leaves pageIndex unchanged, so the next load-more asks for the
	 * same page again.
	 */
	private void onMemberRequestFailed(){
		isLoading = false;
		if (isRefresh) {
			swipe_ly.setRefreshing(false, "刷新失败");
		} else {
			swipe_ly.setLoading(false, "加载失败");
		}
		isRefresh = false;
	}

	public void getLevelLoadMore(String id){
		// Callers that start a new listing must reset isLoading and noMoreData first, or this call
		// does nothing.
		if(!isLoading&&!noMoreData){
			isLoading = true;
			MyNet.Inst().newpartners_index(ContactPartnerActivity.this,token,merchant_id,id,order_by_type+"", pageIndex, pageNumber, apiCallback);
		}
	}

	@Override
	public void onRefresh() {
		// Waits two seconds and then reloads from the group list, marking the load as a refresh so
		// that the refresh indicator is the one stopped.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isRefresh = true;
				refresh();
			}

		}, 2000);

	}

	@Override
	public void onLoadMore() {
		// With no more data, only the loading indicator is stopped after one second. Otherwise the
		// next member page of the selected group is requested.
		if (noMoreData) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}

			}, 1000);
		} else {
		    	// Asks for the next page of the currently selected group.
		    	getLevelLoadMore(bandId);
		}
	}

	/**
	 * Reloads the groups rather than the members. Members follow through the group success handler
	 * for the first group.
	 */
	private void refresh(){
		isGrapeClear = true;
		isClear = true;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		groupBandLoadingMore();
	}
	/**
	 * 注册刷新广播
	 */
	private void initReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.welvonor.eopen.broadcast");
		// Registered on the application context and unregistered on that same context in
		// onDestroy. Without that pairing the receiver would outlive the activity and keep a
		// reference to it.
		getApplicationContext().registerReceiver(bReceiver, myIntentFilter);
	}

	@Override
	protected void onDestroy() {
		getApplicationContext().unregisterReceiver(bReceiver);
		super.onDestroy();
	}

	public class GroupAdapter extends BaseAdapter {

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

			// reusable
			ViewHolder holder = null;
			if (convertView == null) {
				// reusing a view by ViewHolder
				convertView = inflater.inflate(R.layout.popview_contactpartner_item, null);
				holder = new ViewHolder();
				holder.iv_partner_logo = (ImageView) convertView.findViewById(R.id.iv_partner_logo);
				holder.iv_partner_band = (TextView) convertView.findViewById(R.id.iv_partner_band);
				holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// bind data
			holder.iv_partner_band.setText(grouplist.get(position).getSupplier_name());
			// A non-empty count is shown in parentheses after the supplier name, for example
			// "Name(12)".
			if (StringUtils.isNotEmpty(grouplist.get(position).getNum())){
				holder.iv_partner_band.setText(grouplist.get(position).getSupplier_name()+"("+grouplist.get(position).getNum()+")");
			}
			// With no photo, any pending image load for this recycled view is cancelled so a late
			// image from an earlier row cannot appear. The default logo is then shown as the
			// background.
			if (grouplist.get(position).getSupplier_photo()!=null){
				ImageLoader.getInstance().displayImage(grouplist.get(position).getSupplier_photo(),holder.iv_partner_logo);
			}else {
				ImageLoader.getInstance().cancelDisplayTask(holder.iv_partner_logo);
				holder.iv_partner_logo.setImageDrawable(null);
				holder.iv_partner_logo.setBackgroundResource(R.drawable.person_default_logo);
			}

			// The listener is set again on every bind because recycled rows change position.
			// Picking a group resets paging, loads page 1 of its members and closes the popup.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					bt_data.setText(grouplist.get(position).getSupplier_name());
					bandId = grouplist.get(position).getSupplier_id();
					isGrapeClear = true;
					isClear = true;
					pageIndex = 1;
					pageNumber = 20;
					isLoading = false;
					noMoreData = false;
					getLevelLoadMore(bandId);
					popupWindow.dismiss();
				}
			});
			return convertView;
		}
		class ViewHolder {
			TextView iv_partner_band;
			ImageView iv_partner_logo;
			LinearLayout ll_item;
		}
	}

	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type falls back to TYPE_NONE. Only TYPE_CONTACT_PARTER triggers a reload,
			// which runs at once and does not set isRefresh.
			int type = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			if (type == BroadcastDefine.TYPE_CONTACT_PARTER) {
				refresh();
			}
		}
	};
}
