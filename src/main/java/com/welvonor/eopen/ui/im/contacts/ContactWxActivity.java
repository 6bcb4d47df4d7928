/*
 * Shows a paged list of WeChat friends, with pull-to-refresh and load-more, and opens a detail
 * screen per friend. onCreate builds the views and requests the first page through sLoadingMore.
 * The shared callback scallback appends each page to list, decides whether more pages exist, and
 * advances pageIndex. A refresh resets the paging state and sets isClear, so the next successful
 * response replaces the list instead of extending it. The isLoading flag guards against
 * overlapping requests, isRefresh picks which swipe indicator to close, and noMoreData stops
 * further requests.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.welvonor.eopen.bean.ContactWxKuBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactWxActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {
	private SharedPreferences sp;
	private MyApp myApp;

	private String token;
	private String merchant_id;
	private Dialog windowsBar;
	private Boolean isSale = true;
	/**
	 * Shared by the network callback, which fills it, and WxAdapter, which renders it directly.
	 */
	private List<ContactWxKuBean> list = new ArrayList<ContactWxKuBean>();
	/**
	 * The page number starts at 1 and is advanced only after a page is added; pageNumber is the
	 * page size sent to the server.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	private int totalResult;
	/**
	 * Set by refreshData and consumed by the next successful response, which empties the list
	 * before appending.
	 */
	private Boolean isClear = false;

	private PopupWindow supplier_popup;
	private View non_supplier_rl, non_partner_rl;
	private ListView sListView;
	Context context;
	LayoutInflater inflater;
	private WxAdapter wxAdapter;
	private View search_LL, search_left_LL, search_view;
	private SwipeRefreshLayout swipe_ly;
	private Handler mHandler = new Handler();
	/**
	 * These two flags gate sLoadingMore. isLoading is cleared when a response ends and by
	 * refreshData.
	 */
	boolean isLoading = false; // 是否正在加载数据
	boolean noMoreData = false; // 是否没有更多数据了

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactwx);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		search_view = getLayoutInflater().inflate(R.layout.search_view, null);
		search_LL = search_view.findViewById(R.id.search_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);
		search_left_LL.setVisibility(View.GONE);
		initView();
		sLoadingMore();
		search_view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactWxActivity.this,WxSearchActivity.class);
				startActivity(intent);
			}
		});

		// The search header is added before setAdapter, as older ListView versions require.
		// Tapping it opens the search screen.
		sListView.addHeaderView(search_view);
		sListView.setFocusable(false);
		wxAdapter = new WxAdapter();
		sListView.setAdapter(wxAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView() {
		TextView top_tittle=(TextView) findViewById(R.id.top_tittle);
		 View left_RL=this.findViewById(R.id.left_RL);
		 top_tittle.setText("微信好友");
		 left_RL.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View arg0) {
				finish();
				}
			});
		inflater = LayoutInflater.from(this);
		non_supplier_rl = findViewById(R.id.non_supplier_rl);
		sListView = (ListView) findViewById(R.id.id_listview);
		non_partner_rl = findViewById(R.id.non_partner_rl);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		
	
	}



	/**
	 * The progress dialog is recreated on every call. A request is sent only when none is in
	 * flight and more data may exist. The request uses the current pageIndex and pageNumber, after
	 * latest.next() and with the callback wrapped by latest.only.
	 */
	private void sLoadingMore() {
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		if (!isLoading && !noMoreData) {
			isLoading = true;
			latest.next();
			MyNet.Inst().wxfriends(this, token, merchant_id, pageNumber,
					pageIndex, latest.only(scallback));
		}
	}
	/**
	 * Set just before a pull-to-refresh reload, so the response closes the refresh indicator
	 * rather than the load-more one.
	 */
	private boolean isRefresh = false;
	private final LatestRequest latest = new LatestRequest();

	/**
	 * Closes whichever indicator started the request with the matching message, then releases the
	 * isLoading guard.
	 */
	private void stopLoading(String refreshMsg, String loadMsg) {
		if (isRefresh) {
			swipe_ly.setRefreshing(false, refreshMsg);
			isRefresh = false;
		} else {
			swipe_ly.setLoading(false, loadMsg);
		}
		isLoading = false;
	}
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// The reload starts two seconds after the pull, and isRefresh is set only when it actually
		// starts.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}
	
	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
	
			// Once the last page is known, a load-more gesture sends no request and only closes
			// the indicator after one second.
			if (noMoreData) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						swipe_ly.setLoading(false, "没有更多");
					}
				}, 1000);
			} else {
				sLoadingMore();
			}
	}



	/**
	 * Clearing isLoading here lets the reload pass the guard in sLoadingMore even if a load-more
	 * was still in flight.
	 */
	private void refreshData() {
		isClear = true;
		isLoading = false; // 是否正在加载数据
		 noMoreData = false; // 是否没有更多数据了
		 pageIndex = 1;
		 pageNumber = 20;
		sLoadingMore();
	}


	ApiCallback scallback=new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			stopLoading("刷新失败", "加载失败");
			AlertHelper.create1BTAlert(
					ContactWxActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			 System.out.println("微信好友data--"+data);
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			 try{
					// The list is cleared only for the first response after a refresh. Ordinary
					// load-more pages are appended.
					if (isClear) {
						list.clear();
					}
					totalResult = Integer.parseInt(data.getJSONObject("data")
							.getString("total"));
					// A total of zero hides the list and shows the empty view. It returns before
					// pageIndex++, so a later refresh still starts at page 1.
					if (totalResult == 0) {
						swipe_ly
						.setVisibility(View.GONE);
						non_supplier_rl.setVisibility(View.VISIBLE);
						stopLoading("刷新成功", "加载成功");
						return;
					}
					non_supplier_rl.setVisibility(View.GONE);
					swipe_ly.setVisibility(View.VISIBLE);
					list.addAll(JSON.parseArray(
							data.getJSONObject("data").getString("list"),
							ContactWxKuBean.class));
					 wxAdapter.notifyDataSetChanged();
					isClear = false;
					// Example with total 15 and page size 20: page 1 is short, so there is no more
					// data. With total 45, the list grows to 20, then 40, then 45, and reaching
					// the total stops paging.
					if (list.size() == 0
							|| (pageIndex == 1 && totalResult < pageNumber)
							|| (pageIndex == 1 && totalResult == pageNumber)
							|| (list.size() == totalResult)) {
						noMoreData = true;
					}
					if(isRefresh){
						swipe_ly.setRefreshing(false, "刷新成功");
						isRefresh = false;
					} else {
						swipe_ly.setLoading(false, "加载成功");
					}
					// Advancing only here means a failed or empty response retries the same page
					// next time.
					pageIndex++;
					isLoading = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			stopLoading("刷新失败", "加载失败");
			AlertHelper.create1BTAlert(
					ContactWxActivity.this, data.getString("msg"));
		}
		
	};



	
	/**
	 * Rows map one-to-one onto list, so the adapter reflects whatever the callback last stored.
	 */
	public class WxAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			// Row views are recycled. A new view gets its holder stored as a tag, and a reused
			// view gets it back from that tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_contactwx_item, null);
				holder = new ViewHolder();
				
				holder.item = (RelativeLayout) convertView
						.findViewById(R.id.item);
				holder.cv_wxlogo = (CircleImageView) convertView
						.findViewById(R.id.cv_wxlogo);
				holder.wx_name = (TextView) convertView
						.findViewById(R.id.wx_name);
				holder.wx_band = (TextView) convertView
						.findViewById(R.id.wx_band);
				holder.tv_wxchat = (TextView) convertView.findViewById(R.id.tv_wxchat);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (StringUtils.isNotEmpty(list.get(position)
						.getHead_img())) {
				ImageLoader.getInstance().displayImage(
						list.get(position)
								.getHead_img(), holder.cv_wxlogo);
			} else {
				// A recycled row may still have an avatar load pending for an earlier friend.
				// Cancelling it stops that image from landing here after the default logo is set.
				ImageLoader.getInstance().cancelDisplayTask(holder.cv_wxlogo);
				holder.cv_wxlogo.setImageDrawable(null);
				holder.cv_wxlogo.setBackgroundResource(R.drawable.person_default_logo);
			}
			if (StringUtils.isNotEmpty(list.get(position).getUser_nick())) {
				holder.wx_name.setText(list.get(position).getUser_nick());
			} else {
				// Text is cleared explicitly because a recycled row would otherwise keep the
				// previous friend's name.
				holder.wx_name.setText("");
			}
			if (StringUtils.isNotEmpty(list.get(position)
					.getSupplier_auth_name())) {
				holder.wx_band.setText(list.get(position)
						.getSupplier_auth_name());
			} else {
				holder.wx_band.setText("");
			}
		   // tv_wxchat   过去时间:0为不可微聊，1为可微聊
			if (StringUtils.isNotEmpty(list.get(position).getTime_out())) {
				if(list.get(position).getTime_out().equals("0")){
					holder.tv_wxchat.setBackgroundResource(R.drawable.wx_hui);	
				}else if(list.get(position).getTime_out().equals("1")){
					holder.tv_wxchat.setBackgroundResource(R.drawable.wx_green);
				}
			}
			// The click passes the ids the detail screen needs. The nickname goes in as
			// supplier_name, which the detail screen uses as the chat title.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(ContactWxActivity.this,
							ContactWXKeHuDetailActivity.class);
					intent.putExtra("unite_user_id", list.get(position).getUnite_user_id());//用户ID
					intent.putExtra("friend_id", list.get(position).getId());//好友ID
					intent.putExtra("supplier_id", list.get(position).getSupplier_id());//供应商ID 采购商或供应商 ID
					intent.putExtra("supplier_name", list.get(position).getUser_nick());//好友昵称
                    startActivity(intent);
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Caches each row's child views so that getView does not look them up again on reuse.
	 */
	class ViewHolder {
		RelativeLayout item;
		CircleImageView cv_wxlogo;
		TextView wx_name, wx_band, tv_wxchat;
	}

}
