/*
 * Searches the merchant's WeChat friends by a typed keyword and shows the results as a paged list;
 * tapping a row opens the contact's detail screen. The search button and pull-to-refresh both go
 * through refreshData, which resets paging and calls latest.next() before loadingData sends the
 * request with its callback passed through latest.only. The success callback clears or appends to
 * the shared list, refreshes the adapter and decides whether another page exists. onLoadMore then
 * asks for the next page. The isLoading, noMoreData, isClear, isRefresh and pageIndex fields are
 * shared by all of these steps.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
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
import com.welvonor.eopen.bean.ContactWxKuBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnLoadListener;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 微信搜索结果页
 * 
 */
public class WxSearchActivity extends BaseActivity implements
		OnRefreshListener, OnLoadListener {
	
	private RelativeLayout left_RL;
	private SwipeRefreshLayout id_swipe_ly;
	private ListView id_listview;
	private LayoutInflater inflater;
	private MyApp myApp;
	private String merchant_id;
	private View non_partner_rl;
	private WxAdapter adapter;
	/**
	 * Backing data for WxAdapter; the first successful response after refreshData clears it, and
	 * later pages are appended to it.
	 */
	private List<ContactWxKuBean> list = new ArrayList<ContactWxKuBean>();
	private ContactSupplierBean suppliersBean;
	/**
	 * A 1-based page number sent with each request; it goes up by one only when the callback finds
	 * that more results remain.
	 */
	private int pageIndex;
	/**
	 * The page size, set to 20 in refreshData.
	 */
	private int pageNumber;
	private int totalResult;

	/**
	 * Picks which indicator the callbacks stop: refresh when true, load-more when false. Only
	 * onRefresh sets it to true and only onLoadMore sets it to false.
	 */
	private boolean isRefresh;
	/**
	 * Blocks overlapping requests. It stays true after the last page arrives until refreshData
	 * resets it.
	 */
	private boolean isLoading;
	private final LatestRequest latest = new LatestRequest();
	private boolean noMoreData;
	private Handler mHandler;
	/**
	 * Tells the success callback to empty the list before appending. It is cleared once a
	 * non-empty result has been added.
	 */
	private boolean isClear;
	private Dialog dialog;

	private int visibleLastIndex; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数

	private String token;
	private String search_name;
	private EditText content;
	private TextView searchbutton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wx_search_list);
		inflater = getLayoutInflater();
		mHandler = new Handler();
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token=myApp.getToken();
		initView();
	}

	private void initView() {
		left_RL=(RelativeLayout)findViewById(R.id.left_RL);
		searchbutton=(TextView)findViewById(R.id.search_TV);
		content=(EditText)findViewById(R.id.order_ET);
		id_swipe_ly = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		id_listview = (ListView) findViewById(R.id.id_listview);
		non_partner_rl = findViewById(R.id.non_partner_rl);
		
		id_swipe_ly.setOnRefreshListener(this);
		id_swipe_ly.setOnLoadListener(this);
		searchbutton.setOnClickListener(search);
		adapter = new WxAdapter();
		id_listview.setAdapter(adapter);
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	//搜索
	OnClickListener search=new OnClickListener(){
		@Override
		public void onClick(View v) {
			// A new progress dialog is created on each tap; a callback dismisses it, or the
			// empty-input branch below does.
			dialog = null;
			dialog = ProgressBarHelper.createWindowsBar(WxSearchActivity.this);
			// The text is trimmed before the check, so surrounding spaces are not sent as part of
			// the keyword.
			search_name=content.getText().toString().trim();
			if (StringUtils.isNotEmpty(search_name)) {
				refreshData();
			}else{
				if (dialog !=  null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(WxSearchActivity.this, "查询内容不能为空");
			}
		}
	};

	@Override
	public void onLoadMore() {
		// Once the last page is known, no request is made; the load indicator is stopped one
		// second later with a "no more" message.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					id_swipe_ly.setLoading(false, "没有更多");

				}
			}, 1000);
			if (dialog !=  null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			isRefresh = false;
			loadingData();
		}
	}

	@Override
	public void onRefresh() {
		// After a 2-second delay, re-runs the last submitted keyword. If none has been searched
		// yet, the list is hidden instead.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				if(StringUtils.isNotEmpty(search_name)){
					id_swipe_ly.setVisibility(View.VISIBLE);
					refreshData();
				}else{
					id_swipe_ly.setVisibility(View.GONE);
				}
			}
		}, 2000);
	}
	
	/**
	 * 刷新数据
	 */
	private void refreshData() {
		isClear = true;
		// Called before the paging state is reset, so each new search starts a new round for the
		// LatestRequest wrapper.
		latest.next();
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loadingData();
	}
	
	/**
	 * 开始加载数据
	 */
	private void loadingData() {
		// Skips the call while a request is in flight or after the last page, so repeated scroll
		// or refresh events do not fetch duplicate pages.
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;
		// The argument order is page size first, then page index.
		MyNet.Inst().wxfriends_search(this, token, merchant_id, pageNumber, pageIndex, search_name, latest.only(callback));
	}

	/**
	 * 请求回调
	 */
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {

			if (dialog !=  null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				id_swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				id_swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(WxSearchActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog !=  null && dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				if (isClear) {
					list.clear();
				}
				// The total count arrives as a string under data.total; a non-numeric value is
				// caught below and printed, and the rest of this method is skipped.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				// A total of zero shows the empty view in place of the list.
				if (totalResult == 0) {
					non_partner_rl.setVisibility(View.VISIBLE);
					id_swipe_ly.setVisibility(View.GONE);
				} else {
					non_partner_rl.setVisibility(View.GONE);
					id_swipe_ly.setVisibility(View.VISIBLE);
					list.addAll(JSON.parseArray(data.getJSONObject("data")
							.getString("list"), ContactWxKuBean.class));
					adapter.notifyDataSetChanged();
					isClear = false;
					if (isRefresh) {
						id_swipe_ly.setRefreshing(false, "刷新成功");
					} else {
						id_swipe_ly.setLoading(false, "加载成功");
					}
				}
				// Decides whether this was the last page. With total 45 and page size 20: page 1
				// gives 20 items, so pageIndex becomes 2; page 2 gives 40, so it becomes 3; page 3
				// gives 45, which equals the total, so loading stops. A total of 15 or 20 ends
				// after page 1.
				if (list.size() == 0
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber)
						|| (list.size() == totalResult)) {
					noMoreData = true;
					adapter.notifyDataSetChanged();
				} else {
					pageIndex++;
					isLoading = false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			if (dialog !=  null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				id_swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				id_swipe_ly.setLoading(false, "加载成功");
			}
		}
	};

	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		RelativeLayout item;
		CircleImageView cv_wxlogo;
		TextView wx_name;
		TextView wx_band;
		TextView tv_wxchat;
	}
	
	public class WxAdapter extends BaseAdapter {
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
			// Inflates a new row only when the ListView has no recycled view to reuse.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.activity_contactwx_item, null);
				holder = new ViewHolder();
				holder.item=(RelativeLayout)convertView.findViewById(R.id.item);
				holder.cv_wxlogo= (CircleImageView) convertView.findViewById(R.id.cv_wxlogo);
				holder.wx_name=(TextView)convertView.findViewById(R.id.wx_name);
				holder.wx_band=(TextView)convertView.findViewById(R.id.wx_band);
				holder.tv_wxchat=(TextView)convertView.findViewById(R.id.tv_wxchat);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// When there is no head image, the pending load for this recycled view is cancelled
			// and the default logo is shown, so an earlier row's picture cannot appear here.
			if(StringUtils.isNotEmpty(list.get(position).getHead_img())){
				ImageLoader.getInstance().displayImage(list.get(position).getHead_img(), holder.cv_wxlogo);
			}else{
				ImageLoader.getInstance().cancelDisplayTask(holder.cv_wxlogo);
				holder.cv_wxlogo.setImageDrawable(null);
				holder.cv_wxlogo.setBackgroundResource(R.drawable.default_logo);
			}
			if(StringUtils.isNotEmpty(list.get(position).getUser_nick())){
				holder.wx_name.setText(list.get(position).getUser_nick());
			}else{
				holder.wx_name.setText("");
			}
			if(StringUtils.isNotEmpty(list.get(position).getSupplier_auth_name())){
				holder.wx_band.setText(list.get(position).getSupplier_auth_name());
			}else{
				holder.wx_band.setText("");
			}
			// A time_out of "0" and "1" each picks a background. Any other value leaves whatever
			// background the recycled view had.
			if(StringUtils.isNotEmpty(list.get(position).getTime_out())){
				if(list.get(position).getTime_out().equals("0")){
					holder.tv_wxchat.setBackgroundResource(R.drawable.wx_hui);
				}else if(list.get(position).getTime_out().equals("1")){
					holder.tv_wxchat.setBackgroundResource(R.drawable.wx_green);
				}
			}
			// Passes four extras to the detail screen; the user's nickname is sent as
			// supplier_name.
			holder.item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(WxSearchActivity.this, ContactWXKeHuDetailActivity.class);
					intent.putExtra("unite_user_id", list.get(position).getUnite_user_id());
					intent.putExtra("friend_id", list.get(position).getId());
					intent.putExtra("supplier_id", list.get(position).getSupplier_id());
					intent.putExtra("supplier_name", list.get(position).getUser_nick());
					startActivity(intent);
				}
			});
			return convertView;

		}
	}
}
