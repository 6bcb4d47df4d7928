/*
 * Shows a paged list of articles for the category passed in the "type" intent extra. Each pull on
 * the refresh list calls loadingMore, which asks MyNet.contentDetail for the next page. The
 * isLoading and noMoreData flags stop a second request while one is in flight or after the last
 * page. The callback appends each page to list, rebuilds templist as a reversed copy for the
 * adapter, and updates the paging state. Tapping a row opens its URL or its inline content in
 * another screen.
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

public class BusinessCollegeActivity extends BaseActivity {

	private LayoutInflater inflater;
	private Dialog dialog;
	private Myadapter myadapter;
	/**
	 * Session values read from MyApp in onCreate and sent with every page request; type holds the
	 * category from the launching intent.
	 */
	private String merchant_id, owner_id, token, type;
	private SharedPreferences sp;
	private MyApp myApp;
	private OrderDetailBean orderDetailBean;
	private CmOrderDetailBean cmorderDetailBean;
	private ProgressWebView webview;
	Boolean tag = true;
	int dataCount = 0; // 总记录数
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	int pageIndex = 1; // 当前页
	int pageNumber = 5; // 每页最多5条数据
	/**
	 * list keeps pages in the order they arrived, while templist is the reversed copy the adapter
	 * actually shows.
	 */
	ArrayList<BusinessCollegeBean> list = new ArrayList<BusinessCollegeBean>(); // 数据源
	ArrayList<BusinessCollegeBean> templist = new ArrayList<BusinessCollegeBean>(); // 临时数据源
	boolean isLoading = false; // 是否加载中的表识
	boolean noMoreData = false; // 没有更多数据的标识
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private View no_RL;
	private int totalResult;
	private boolean isClear;
	private boolean isRefresh;
	private int visibleLastIndex; // 当前页最后一条数据的索引
	private int visibleItemCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_collegesch);
		this.inflater = LayoutInflater.from(this);
		// The token, merchant and owner ids are read once here, so a later change in MyApp is not
		// seen by this screen.
		myApp = (MyApp) BusinessCollegeActivity.this.getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		if (BusinessCollegeActivity.this.getIntent() != null) {
			type = BusinessCollegeActivity.this.getIntent().getStringExtra("type");
		}
		intiView();
	}

	private void intiView() {
		no_RL = findViewById(R.id.no_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View top_LL = findViewById(R.id.right_RL);
		TextView view = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("点开商学院");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BusinessCollegeActivity.this.finish();
			}

		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Flips the scrolling-while-refreshing setting to the opposite of whatever the widget
		// currently reports.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull fetches the next page rather than reloading the first, because pageIndex
				// only ever grows.
				loadingMore();
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		myadapter = new Myadapter();
		mListView.setAdapter(myadapter);
		dialog = ProgressBarHelper.createWindowsBar(this);
		// The first page is requested as soon as the views are ready.
		loadingMore();
	}

	/**
	 * 数据加载 loadingMore
	 */
	private void loadingMore() {
		// The request goes out only when type is non-empty; isLoading stays true until a callback
		// clears it.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// 拼参加载
			if (StringUtils.isNotEmpty(type)) {
				MyNet.Inst().contentDetail(this, merchant_id, "0", token, type, pageIndex, pageNumber, callback);
			}

		} else {
			// When a pull is ignored because loading is in progress or all data is in, the refresh
			// header is still closed after 500 ms so it does not stay open.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 复位刷新布局
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		}
	}

	/**
	 * 处理显示时间
	 * 
	 * @param sysTime
	 *            参数时间
	 */
	private String handTime(String sysTime) {
		String result = "";
		if (StringUtils.isEmpty(sysTime)) {
			result = "";
		} else {
			// 设置时间显示规则
			try {
				Date date = format.parse(sysTime);// 获取发行时间
				long nowTime = System.currentTimeMillis();// 获取当前时间
				long conutTime = nowTime - date.getTime();// 获得时间差
				// Elapsed time in whole seconds; each branch below divides it by a day, an hour or
				// a minute using integer division.
				long videoTime = conutTime / 1000;
				// Two or more full days show the date part, for example "2024-01-05" from
				// "2024-01-05 10:00:00". Exactly one full day shows yesterday: 90000 s / 86400 =
				// 1.
				if (videoTime / (24 * 60 * 60) > 1) {
					result = sysTime.substring(0, 10);
				} else if (videoTime / (24 * 60 * 60) > 0) {
					result = "昨天";
				} else {
					// Example: 7200 s gives "2小时前" and 150 s gives "2分钟前". A future time gives a
					// negative value, so it falls through to "刚刚".
					if (videoTime / (60 * 60) > 0) {
						result = videoTime / (60 * 60) + "小时前";
					} else {
						if (videoTime / 60 > 0) {
							result = videoTime / 60 + "分钟前";
						} else {
							result = "刚刚";
						}
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
				// A date that cannot be parsed yields null, not the empty string used for a
				// missing date.
				result = null;
			}
		}
		return result;
	}

	/**
	 * Adapter
	 */
	class Myadapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Rows come from templist, so the list shows the reversed order built in
			// onDataSuccess.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflated rows are reused through the ViewHolder in the tag, so every field must be
			// set again on each call, including pic visibility.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.college_item, null);
				viewHolder = new ViewHolder();
				viewHolder.system_time = (TextView) convertView.findViewById(R.id.system_time);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.title_time = (TextView) convertView.findViewById(R.id.title_time);
				viewHolder.pic = (ImageView) convertView.findViewById(R.id.pic);
				viewHolder.des = (TextView) convertView.findViewById(R.id.des);
				viewHolder.xian = (View) convertView.findViewById(R.id.xian);
				viewHolder.msg_datail = (TextView) convertView.findViewById(R.id.msg_datail);
				viewHolder.item = convertView.findViewById(R.id.item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// 系统时间
			viewHolder.system_time.setText(handTime(templist.get(position).getCreate_date()));
			// 标题
			viewHolder.title.setText(templist.get(position).getTitle());
			// 标题时间
			viewHolder.title_time.setText(templist.get(position).getCreate_date().substring(0, 10));
			// 图片
			if (StringUtils.isNotEmpty(templist.get(position).getImg())) {
				viewHolder.pic.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(templist.get(position).getImg(), viewHolder.pic);
			} else {
				viewHolder.pic.setVisibility(View.GONE);
			}
			viewHolder.des.setText(Html.fromHtml(templist.get(position).getShowabstract()));

			viewHolder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A non-empty URL takes priority over inline content; a row with neither does
					// nothing when tapped.
					if (StringUtils.isNotEmpty(templist.get(position).getUrl())) {
						Intent in = new Intent(BusinessCollegeActivity.this, MessageWebViewActivity.class);
						in.putExtra("class", "BusinessCollegeActivity");
						in.putExtra("BusinessCollegeurl", templist.get(position).getUrl());
						in.putExtra("title", templist.get(position).getTitle());
						in.putExtra("content", templist.get(position).getShowabstract());
						in.putExtra("imgurl", templist.get(position).getImg());

						startActivity(in);
					} else if (StringUtils.isNotEmpty(templist.get(position).getContent())) {
						Intent in = new Intent(BusinessCollegeActivity.this, WebDesActivity.class);
						in.putExtra("content", templist.get(position).getContent());
						in.putExtra("title", templist.get(position).getTitle());

						startActivity(in);
					}

				}
			});

			return convertView;
		}

		class ViewHolder {
			TextView system_time; // 系统时间
			TextView title; // 标题
			TextView title_time; // 标题时间
			ImageView pic; // 图片
			TextView des; // 描述
			View xian; // 线
			TextView msg_datail;
			View item; // 条目 item
		}
	}

	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String errMsg) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// The network alert is only built when netAlert is still null.
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(BusinessCollegeActivity.this, errMsg);
			}
			mPullRefreshListView.onRefreshComplete();
			// Clearing isLoading lets the next pull retry the same pageIndex, since it only
			// advances on success.
			isLoading = false;

		}

		@Override
		public void onDataSuccess(JSONObject jobj) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			// data.total is the server's count of all records and is compared with list.size()
			// below to find the last page.
			totalResult = Integer.parseInt(jobj.getJSONObject("data").getString("total"));
			dataCount = totalResult;
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			// Each page is appended to list; templist is then rebuilt from the whole of list and
			// reversed, so the newest page sits at the top.
			list.addAll(JSON.parseArray(jobj.getJSONObject("data").getString("data"), BusinessCollegeBean.class));
			if (templist != null) {
				templist.clear();
				for (int i = 0; i < list.size(); i++) {
					templist.add(list.get(i));
				}
				Collections.reverse(templist);
			}
			myadapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			isClear = false;
			// Paging continues only if something has loaded, and the first page did not already
			// hold every record, and not everything is in yet. Example: total 12, pageNumber 5
			// gives list sizes 5 and 10, which continue, then 12, which stops. Total 5 stops after
			// the first page.
			if (list.size() != 0 && (pageIndex != 1 || totalResult >= pageNumber)
					&& (pageIndex != 1 || totalResult != pageNumber) && list.size() != totalResult) {
				// After reversing, the new page fills indices 0–4, so index pageNumber is the row
				// that was on top before this load.
				mListView.setSelectionFromTop(pageNumber, 0); // 定位到上一次显示的最后一条数据处
			} else {
				// 没有更多数据
				noMoreData = true;
				mPullRefreshListView.setText_LL("没有更多");
				// isLoading is set to false again at the end of this method; from here on,
				// noMoreData alone blocks further requests.
				isLoading = true;
				if (list.size() < pageNumber && list.size() != 0) {
					mListView.setSelectionFromTop(list.size(), 0); // 定位到上一次显示的最后一条数据处
				} else if (list.size() == 0) {
					// An empty result hides the list and shows the no-data view instead.
					mPullRefreshListView.setVisibility(View.GONE);
					no_RL.setVisibility(View.VISIBLE);
				}
			}
			// The page counter advances after every successful response, the last one included.
			pageIndex++;
			isLoading = false;
			tag = true;
		}

		@Override
		public void onDataError(JSONObject jobj) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			mPullRefreshListView.onRefreshComplete();
			isLoading = false;
			// Each server error shows a new alert with the response's msg, unlike the single
			// cached alert used for network errors.
			AlertHelper.create1BTAlert(BusinessCollegeActivity.this, jobj.getString("msg"));

		}
	};

}
