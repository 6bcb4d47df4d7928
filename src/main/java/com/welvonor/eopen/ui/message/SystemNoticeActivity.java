/*
 * Shows a paged list of notices fetched by MyNet.contentDetail, using the "type" extra from the
 * launching intent plus the merchant id and token from MyApp. onCreate reads those values, then
 * intiView wires the pull-to-refresh list and asks for page 1. Each later pull calls loadingMore
 * again, which requests the current pageIndex. The callback appends each page to list, rebuilds
 * templist as a reversed copy, and SystemAdapter renders templist. isLoading and noMoreData gate
 * requests so only one is pending and none follow the last page, and tapping a row opens either a
 * web page for the item's url or a view of its content.
 */
package com.welvonor.eopen.ui.message;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BusinessCollegeBean;
import com.welvonor.eopen.bean.CmOrderDetailBean;
import com.welvonor.eopen.bean.OrderDetailBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.libraries.PullToRefreshBase;
import com.welvonor.eopen.libraries.PullToRefreshBase.OnRefreshListener;
import com.welvonor.eopen.libraries.PullToRefreshListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.view.ProgressWebView;
import com.welvonor.eopen.webview.WebDesActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

/*
 * 系统消息
 *
 * */
public class SystemNoticeActivity extends BaseActivity {

	private View no_RL;
	private LayoutInflater inflater;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private SystemAdapter myadapter;

	private OrderDetailBean orderDetailBean;
	private CmOrderDetailBean cmorderDetailBean;
	private Dialog dialog;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private String owner_id;
	private int visibleItemCount;
	private boolean isRefresh;
	private int visibleLastIndex;
	private boolean isClear;

	private String type;
	Boolean tag = true;
	int dataCount = 0;
	int pageIndex = 1;
	int pageNumber = 20;
	private int totalResult;
	/**
	 * Every page received so far, appended in server order; nothing in this class clears it, so it
	 * only grows.
	 */
	ArrayList<BusinessCollegeBean> list = new ArrayList<BusinessCollegeBean>();
	/**
	 * Reversed copy of list and the only list SystemAdapter reads, so later pages appear above
	 * earlier ones.
	 */
	ArrayList<BusinessCollegeBean> templist = new ArrayList<BusinessCollegeBean>();
	/**
	 * isLoading is true while a request is pending; noMoreData turns true once the last page
	 * arrives and stops all further requests.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;

	private ProgressWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemnotice);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		type=getIntent().getStringExtra("type");
		intiView();
	}

	private void intiView() {
		no_RL = findViewById(R.id.no_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("系统消息");
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Flips whatever scrolling-while-refreshing setting the view starts with.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
		// A pull fetches the next page rather than reloading, because loadingMore always sends the
		// current pageIndex.
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadingMore();
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		myadapter = new SystemAdapter();
		mListView.setAdapter(myadapter);
		dialog = ProgressBarHelper.createWindowsBar(SystemNoticeActivity.this);
		// First request, sent while pageIndex is still 1.
		loadingMore();
	}

	private void loadingMore() {
		// A pull made while a request is pending, or after the last page, sends nothing.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().contentDetail(SystemNoticeActivity.this, merchant_id, "0", token, type, pageIndex, pageNumber, callback);
		} else {
			// Even when nothing is fetched, the pulled indicator has to be closed, so it is ended
			// 500 ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		}
	}

	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			// Clearing the flag lets the next pull retry the same pageIndex, which only advances
			// on success.
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
			mPullRefreshListView.onRefreshComplete();
			isLoading = false;
			AlertHelper.create1BTAlert(SystemNoticeActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
			// parseInt throws NumberFormatException if total is not a plain integer string.
			totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
			dataCount = totalResult;
			// Both image caches are emptied on every successful page.
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"),BusinessCollegeBean.class));
			// the adapter shows all loaded items in reverse order
			if (templist != null) {
				templist.clear();
				for (int i=0;i<list.size();i++)
					templist.add(list.get(i));
				Collections.reverse(templist);
			}
			myadapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			// More pages remain when something is loaded, page 1 did not already cover total, and
			// list is still short of total. With total 45, page 1 (20 items) and page 2 (40) take
			// this branch, and page 3 (45) goes to else.
			if (list.size() != 0 && !(pageIndex == 1 && totalResult < pageNumber) && !(pageIndex == 1 && totalResult == pageNumber)
					&& list.size() != totalResult) 
				{
				// The page just loaded occupies the first pageNumber positions, so selecting
				// position pageNumber keeps the row that was on top before in view.
				mListView.setSelectionFromTop(pageNumber, 0);
			} else {
				// The isLoading set here is reset at the end of the method, so noMoreData is what
				// blocks later pulls.
				noMoreData = true;
				mPullRefreshListView.setText_LL("没有更多");
				isLoading = true;
				// Size of the final page: 45 items on pageIndex 3 gives 45 - 2*20 = 5, so position
				// 5 is selected. A full final page, such as total 20 on page 1, gives 20 and moves
				// nothing.
				int lastPageSize = list.size() - (pageIndex - 1) * pageNumber;
				if (lastPageSize < pageNumber && list.size() != 0) {
					mListView.setSelectionFromTop(lastPageSize,0);
				} else if (list.size() == 0) {
					mPullRefreshListView.setVisibility(View.GONE);
					no_RL.setVisibility(View.VISIBLE);
				}
			}
			// Advances even after the last page; noMoreData keeps that new value from ever being
			// requested.
			pageIndex++;
			isLoading = false;
			tag = true;
		}

		@Override
		public void onDataError(JSONObject data) {
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
			mPullRefreshListView.onRefreshComplete();
			isLoading = false;
			AlertHelper.create1BTAlert(SystemNoticeActivity.this, data.getString("msg"));
		}
	};

	class SystemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return templist.size();
		}

		@Override
		public Object getItem(int position) {
			return templist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.systemnotice_item, null);

				holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
				holder.msg_item = convertView.findViewById(R.id.msg_item);
				holder.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
				holder.sys_time = (TextView) convertView.findViewById(R.id.sys_time);
				holder.msg_img = (ImageView) convertView.findViewById(R.id.msg_img);
				holder.msg_des = (TextView) convertView.findViewById(R.id.msg_des);
				holder.msg_datail = (TextView) convertView.findViewById(R.id.msg_datail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so every field is set on each bind; the same create_date is shown
			// both through TimeUtil.handTime and as-is.
			holder.msg_time.setText(TimeUtil.handTime(templist.get(position).getCreate_date()));
			holder.msg_title.setText(templist.get(position).getTitle());
			holder.sys_time.setText(templist.get(position).getCreate_date());
			// The abstract is rendered as HTML.
			holder.msg_des.setText(Html.fromHtml(templist.get(position).getShowabstract()));
			holder.msg_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Items with a url open MessageWebViewActivity with title, url, image and
					// abstract; others open WebDesActivity with title and full content. The
					// listener looks the item up by the position captured at bind time.
					if (StringUtils.isNotEmpty(templist.get(position).getUrl())){
						Intent intent =new Intent(SystemNoticeActivity.this,MessageWebViewActivity.class);
						intent.putExtra("class", "SystemNoticeActivity");
						intent.putExtra("title", templist.get(position).getTitle());
						intent.putExtra("SystemNoticeurl", templist.get(position).getUrl());	
						intent.putExtra("imgurl", templist.get(position).getImg());
						intent.putExtra("content", templist.get(position).getShowabstract());

						startActivity(intent);
					}
					else{
						Intent intent=new Intent(SystemNoticeActivity.this,WebDesActivity.class);
						String	type=getIntent().getStringExtra("content");
						intent.putExtra("title", templist.get(position).getTitle());
						intent.putExtra("content", templist.get(position).getContent());
 			           startActivity(intent);
					}

				}
			});
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs only when a row is first inflated.
		 */
		class ViewHolder {
			TextView msg_time;
			View msg_item; 
			TextView msg_title;
			TextView sys_time;
			ImageView msg_img;
			TextView msg_des;
			TextView msg_datail;
		}
	}
}
