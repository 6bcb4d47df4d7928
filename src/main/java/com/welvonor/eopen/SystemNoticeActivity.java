/*
 * Shows a paged list of system notices for the current merchant, filtered by the "type" extra, and
 * opens a notice's web page or its content when tapped. onCreate reads the session values from
 * MyApp, then intiView wires the views and requests the first page through loadingMore. Each pull
 * on the list calls loadingMore again, which is gated by isLoading and noMoreData. The callback
 * appends each page to list and rebuilds templist as its reversed copy, which is what
 * SystemAdapter renders. pageIndex advances only when a page arrives successfully.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BusinessCollegeBean;
import com.welvonor.eopen.bean.CmOrderDetailBean;
import com.welvonor.eopen.bean.OrderDetailBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.ProgressWebView;
import com.welvonor.eopen.libraries.PullToRefreshBase;
import com.welvonor.eopen.libraries.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class SystemNoticeActivity extends BaseActivity {

	private ListView mListView;
	private LayoutInflater inflater;
	private MyApp myApp;
	private SharedPreferences sp;
	private PullToRefreshListView mPullRefreshListView;
	private Dialog dialog;
	private SystemAdapter myadapter;
	Boolean tag = true;
	private boolean isClear;

	private int visibleLastIndex; // 最后的可视项索引
	private int visibleItemCount;// 当前窗口可见项总数

	int dataCount = 0;
	private String type;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * Holds every fetched item in arrival order; templist is rebuilt from it after each page, so
	 * the adapter never reads this list directly.
	 */
	ArrayList<BusinessCollegeBean> list = new ArrayList<BusinessCollegeBean>();
	ArrayList<BusinessCollegeBean> templist = new ArrayList<BusinessCollegeBean>();// 用来解决listview适配器呈倒叙的现象

	/**
	 * While true, loadingMore sends no request; noMoreData blocks requests for good once the end
	 * is reached.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	private View no_RL;
	private String merchant_id;
	private String owner_id;
	private String token;
	private boolean isRefresh;
	private int totalResult;

	private OrderDetailBean orderDetailBean;
	private CmOrderDetailBean cmorderDetailBean;
	private ProgressWebView webview;

	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String failDetail) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A new alert is created only while netAlert is null, so repeated network errors do
			// not create another one.
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(SystemNoticeActivity.this, failDetail);
			}
			mPullRefreshListView.onRefreshComplete();
			isLoading = false;
		}

		@Override
		public void onDataSuccess(JSONObject obj) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// The total is sent as a string inside data; a non-numeric value makes
			// Integer.parseInt throw NumberFormatException.
			totalResult = Integer.parseInt(obj.getJSONObject("data").getString("total"));
			dataCount = totalResult;
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			list.addAll(JSON.parseArray(obj.getJSONObject("data").getString("data"), BusinessCollegeBean.class));

			// Reversing the whole list puts the newest page on top: after two pages of 20,
			// templist[0] is list[39] and the earlier first row has moved to index 20.
			if (templist != null) {
				templist.clear();
				for (int i = 0; i < list.size(); i++) {
					templist.add(list.get(i));
				}
				Collections.reverse(templist);
			}

			myadapter.notifyDataSetChanged();

			myadapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			// Example: on page 1 with total 15, the second test stops paging; with total 45, the
			// last test stops it after the third page brings list.size() to 45.
			if (list.size() == 0
					|| (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| list.size() == totalResult) {
				noMoreData = true;
				mPullRefreshListView.setText_LL("没有更多");
				// isLoading is set to false again below, so only noMoreData keeps later pulls from
				// requesting.
				isLoading = true;
				if (list.size() < pageNumber && list.size() != 0) {
					mListView.setSelectionFromTop(list.size(), 0);
				} else if (list.size() == 0) {
					// An empty result hides the list and shows the no_RL placeholder instead.
					mPullRefreshListView.setVisibility(View.GONE);
					no_RL.setVisibility(View.VISIBLE);
				}
			} else {
				// Scrolls to index 20 with the default pageNumber, which is where the previous top
				// row sits after the new page is prepended.
				mListView.setSelectionFromTop(pageNumber, 0);
			}
			// On a network or data error this line is not reached, so the next pull asks for the
			// same page again.
			pageIndex++;
			isLoading = false;
			tag = true;
		}

		@Override
		public void onDataError(JSONObject obj) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			mPullRefreshListView.onRefreshComplete();
			isLoading = false;
			// The error alert shows the server's "msg" field.
			AlertHelper.create1BTAlert(SystemNoticeActivity.this, obj.getString("msg"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemnotice);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		// The session values must be read before intiView, because it sends the first request with
		// them.
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		type = getIntent().getStringExtra("type");
		intiView();
	}

	private void intiView() {

		no_RL = findViewById(R.id.no_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("系统消息");
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		// Flips the list's scrolling-while-refreshing setting to the opposite of its current
		// value.
		mPullRefreshListView
				.setScrollingWhileRefreshingEnabled(!mPullRefreshListView
						.isScrollingWhileRefreshingEnabled());
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull loads the next page; it does not reload from page 1.
						loadingMore();
					}

				});

		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null);

		myadapter = new SystemAdapter();
		mListView.setAdapter(myadapter);
		// The callbacks dismiss this dialog if it is still showing when the first response
		// arrives.
		dialog = ProgressBarHelper.createWindowsBar(this);
		loadingMore();
	}

	/**
	 * If a request is already running or all data is loaded, nothing is sent, and the pull
	 * indicator is closed after 500 ms so it does not stay open.
	 */
	private void loadingMore() {
		if (!isLoading && !noMoreData) {
			isLoading = true;

			MyNet.Inst().contentDetail(this, merchant_id, "0", token, type,
					pageIndex, pageNumber, callback);

		} else {

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		}
	}

	/**
	 * Renders templist, the reversed copy, so position 0 is the last item fetched.
	 */
	class SystemAdapter extends BaseAdapter {

		ViewHolder viewHolder;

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

		@Override
		public View getView(final int position, View view, ViewGroup arg2) {
			// Each row is inflated once; its view lookups are cached in a ViewHolder kept in the
			// view's tag and reused when Android recycles the row.
			if (view == null) {
				viewHolder = new ViewHolder();
				view = inflater.inflate(R.layout.systemnotice_item, null);

				viewHolder.msg_time = (TextView) view
						.findViewById(R.id.msg_time);
				viewHolder.msg_item = view.findViewById(R.id.msg_item);
				viewHolder.msg_title = (TextView) view
						.findViewById(R.id.msg_title);
				viewHolder.sys_time = (TextView) view
						.findViewById(R.id.sys_time);
				viewHolder.msg_img = (ImageView) view
						.findViewById(R.id.msg_img);
				viewHolder.msg_des = (TextView) view.findViewById(R.id.msg_des);
				viewHolder.msg_datail = (TextView) view
						.findViewById(R.id.msg_datail);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// msg_time shows the relative age from handTime, while sys_time shows the raw
			// create_date string.
			viewHolder.msg_time.setText(handTime(templist.get(position)
					.getCreate_date()));
			viewHolder.msg_title.setText(templist.get(position).getTitle());
			viewHolder.sys_time.setText(templist.get(position).getCreate_date());
			viewHolder.msg_des.setText(Html.fromHtml(templist.get(position).getShowabstract()));
			// A new listener is set on every bind, so a recycled row always opens the item at its
			// current position.
			viewHolder.msg_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// A notice with a URL opens MessageWebViewActivity with the URL, image and
					// content; without one, WebDesActivity shows only the title and content.
					if (StringUtils.isNotEmpty(templist.get(position).getUrl())) {
						Intent intent = new Intent(SystemNoticeActivity.this, MessageWebViewActivity.class);
						intent.putExtra("class", "SystemNoticeActivity");
						intent.putExtra("title", templist.get(position).getTitle());
						intent.putExtra("SystemNoticeurl", templist.get(position).getUrl());
						intent.putExtra("imgurl", templist.get(position).getImg());
						intent.putExtra("content", templist.get(position).getContent());
						startActivity(intent);
					}else {
						Intent intent = new Intent(SystemNoticeActivity.this, WebDesActivity.class);
						getIntent().getStringExtra("content");
						intent.putExtra("title", templist.get(position).getTitle());
						intent.putExtra("content", templist.get(position).getContent());
						startActivity(intent);
					}
				}
			});

			return view;
		}

		class ViewHolder {
			private TextView msg_time;
			private TextView msg_title;
			private TextView sys_time;
			private ImageView msg_img;
			private TextView msg_des;
			private TextView msg_datail;
			private View msg_item;

		}

		// 计算 时间 difference
		private String handTime(String time) {
			// Returns "" for an empty time and null if parsing fails. Examples: 45 s ago gives
			// "刚刚"; 7,500 s gives "2小时前"; 90,000 s (one full day) gives "昨天"; three days gives the
			// first 10 characters, the yyyy-MM-dd date. A future time makes every quotient zero or
			// negative, so it also gives "刚刚".
			String pubTime = "";
			if (StringUtils.isEmpty(time)) {
				return pubTime;
			} else {
				try {
					Date ddt = format.parse(time);
					long currentTime = System.currentTimeMillis();
					long postTime = ddt.getTime();
					long diffTime = (currentTime - postTime) / 1000;
					if (diffTime / 60 / 60 / 24 > 1)// 一天前
					{
						pubTime =time.substring(0, 10);
					} else if (diffTime / 60 / 60 / 24 > 0)// 一天前
					{
						pubTime = "昨天";
					} else if (diffTime / 60 / 60 > 0)// 在一天内
					{

						pubTime = diffTime / 60 / 60 + "小时前";

					} else if (diffTime / 60 > 0) {
						pubTime = diffTime / 60 + "分钟前";
					} else {
						pubTime = "刚刚";
					}
					return pubTime;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

	}

}
