/*
 * Shows a paged list of product messages fetched through MyNet.contentDetail, with one more page
 * requested on each pull of the refresh list. The callback appends each page to list and rebuilds
 * templist as a reversed copy, which is all the adapter reads. pageIndex, isLoading and noMoreData
 * decide whether a pull sends a request. handTime turns each item's create date into relative text
 * such as minutes or hours ago.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderMsgBean;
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

/**
 * 商品消息类
 */
public class GoodMsgActivity extends BaseActivity {

	private SharedPreferences sp;
	private MyApp myApp;

	private String token;
	private String merchant_id;

	private LayoutInflater inflater;

	private ListView mListView;
	private String owner_id;
	private String type;
	private Myadapter myadapter;
	private PullToRefreshListView mPullRefreshListView;
	private ProgressWebView webview;
	Boolean tag = true;
	int dataCount = 0;

	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int visibleLastIndex; // 最后的可视
	private int visibleItemCount; // 当前窗口可见项总数
	private int totalResult;// 上下文传递的总结果数

	// 刷新 加载更多
	private boolean isRefresh;
	private Dialog dialog;
	private View no_RL;
	int pageIndex = 1;
	int pageNumber = 5;
	private boolean isClear;
	ArrayList<OrderMsgBean> list = new ArrayList<>();
	ArrayList<OrderMsgBean> templist = new ArrayList<>();
	boolean isLoading = false;
	boolean noMoreData = false;

	/**
	 * 解析商品消息列表数据Callback
	 */
	ApiCallback callback = new ApiCallback() {

		// Runs per page. total comes from data.total and the items from data.data, so a
		// non-numeric total makes Integer.parseInt throw before anything is added.
		public void onDataSuccess(JSONObject json) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			totalResult = (Integer.parseInt(json.getJSONObject("data").getString("total")));
			dataCount = totalResult;

			// 首先清除缓存
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			
			list.addAll(JSON.parseArray(json.getJSONObject("data").getString("data"), OrderMsgBean.class));
			
			// templist is rebuilt from all loaded items, reversed, so the latest page shows first.
			// For example, pages [a,b] then [c,d] give list a,b,c,d and templist d,c,b,a.
			if(templist!=null){
				templist.clear();
				for(int i = 0;i<list.size();i++){
					templist.add(list.get(i));
				}
				Collections.reverse(templist);
			}
			myadapter.notifyDataSetChanged();

			mPullRefreshListView.onRefreshComplete();

			// Paging stops when nothing came back, when the first page already covers the total,
			// or when all loaded items reach the total. With total 12 and pageNumber 5, list grows
			// 5, 10, 12, and the third page sets noMoreData.
			if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
				noMoreData = true;
				mPullRefreshListView.setText_LL("没有更多");
				isLoading = true;
				// A short, non-empty first result scrolls toward its end. An empty result hides
				// the list and shows the no_RL placeholder.
				if (list.size() < pageNumber && list.size() != 0) {
					mListView.setSelectionFromTop(list.size(), 0);
				} else if (list.size() == 0) {
					mPullRefreshListView.setVisibility(View.GONE);
					no_RL.setVisibility(View.VISIBLE);
				}
			} else {
				// After a full page is put in front of the reversed list, position pageNumber is
				// the row that was on top before the load.
				mListView.setSelectionFromTop(pageNumber, 0);
			}
			// pageIndex moves forward only on success, so an error or network failure asks for the
			// same page again on the next pull.
			pageIndex++;
			isLoading = false;

		}

		// Clears the loading flag so that a later pull can retry, and shows the server's msg field
		// in a one-button alert.
		@Override
		public void onDataError(JSONObject json) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			AlertHelper.create1BTAlert(GoodMsgActivity.this, json.getString("msg"));
			mPullRefreshListView.onRefreshComplete();
			isLoading = false;
		}

		@Override
		public void onNetError(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// A new alert is built only while netAlert is null, so repeated network failures do
			// not stack alerts.
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(GoodMsgActivity.this, result);
			}
			mPullRefreshListView.onRefreshComplete();
			isLoading = false;

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodmsg);
		this.inflater = LayoutInflater.from(this);
		this.myApp = (MyApp) getApplicationContext();
		this.sp = myApp.getMustElement();
		this.token = myApp.getToken();
		this.merchant_id = myApp.getMerchant_id();
		this.owner_id = myApp.getOwner_id();
		// 获取消息类型
		type = getIntent().getStringExtra("type");

		intiView();

	}

	private void intiView() {
		no_RL = findViewById(R.id.no_RL);
		mListView = (ListView) findViewById(R.id.chatting_history_lv);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = (View) findViewById(R.id.left_RL);
		View right_RL = (View) findViewById(R.id.right_RL);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		// 设置顶部的值
		top_tittle.setText("商品消息");

		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Flips the current scrolling-while-refreshing setting instead of setting a fixed value.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadingMore();
			}
		});

		// Replaces the ListView found by id with the pull-to-refresh list's inner view; the
		// adapter and all later scrolling use this one.
		mListView = mPullRefreshListView.getRefreshableView();
		/** 自定义listView没有分割线 */
		mListView.setDivider(null);
		myadapter = new Myadapter();
		mListView.setAdapter(myadapter);

		dialog = ProgressBarHelper.createWindowsBar(this);
		// Requests the first page straight away, with pageIndex 1.
		loadingMore();
	}

	// 刷新 加载更多数据（下一页）
	private void loadingMore() {

		// While a request is running or every item is loaded, no request is sent, and the pull
		// indicator is closed after 500 ms.
		if (isLoading || noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		} else {
			isLoading = true;
			MyNet.Inst().contentDetail(this, merchant_id, "0", token, type, pageIndex, pageNumber, callback);

		}
	}

	/**
	 * Reads from templist only, so positions follow the reversed order.
	 */
	class Myadapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.goodmsg_item, null);
				holder = new ViewHolder();
				holder.good_time = (TextView) convertView.findViewById(R.id.good_time);
				holder.good_title = (TextView) convertView.findViewById(R.id.good_title);
				holder.good_sys_time = (TextView) convertView.findViewById(R.id.good_sys_time);

				holder.good_img = (ImageView) convertView.findViewById(R.id.good_img);
				holder.good_des = (TextView) convertView.findViewById(R.id.good_des);
				holder.good_item = convertView.findViewById(R.id.good_item);
				holder.good_detail = (TextView) convertView.findViewById(R.id.good_detail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}


			holder.good_time.setText(handTime(templist.get(position).getCreate_date()));
			holder.good_title.setText(templist.get(position).getTitle());// 标题
			holder.good_sys_time.setText(templist.get(position).getCreate_date());// 发表的时间
			// With no image, the pending load is cancelled and the drawable cleared, so a recycled
			// row does not keep another item's picture.
			if (StringUtils.isNotEmpty(templist.get(position).getImg())) {// 商品的图片
				ImageLoader.getInstance().displayImage(templist.get(position).getImg(), holder.good_img);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.good_img);
				holder.good_img.setImageDrawable(null);
			}
			if (StringUtils.isNotEmpty(templist.get(position).getShowabstract())) { // 商品的描述
				holder.good_des.setText(templist.get(position).getShowabstract());
			} else {
				holder.good_des.setText("");
			}
			// The listener is set again on every bind because rows are recycled; it captures this
			// position and opens GoodsManageActivity only when content_id is non-empty, passing
			// owner_id as supplier_id.
			holder.good_item.setOnClickListener(new View.OnClickListener() {// 条目的点击事件
						@Override
						public void onClick(View v) {
							if (StringUtils.isNotEmpty(templist.get(position).getContent_id())) {
								Intent intent = new Intent(GoodMsgActivity.this, GoodsManageActivity.class);
								System.err.println(templist.get(position).getOwner_id() + ">>>>>>>>>>");
								intent.putExtra("supplier_id", templist.get(position).getOwner_id());
								startActivity(intent);
							}
						}
					});
			
			return convertView;

		}

		class ViewHolder {
			TextView good_time; // 时间
			TextView good_title;// 标题
			TextView good_sys_time;// 时间
			ImageView good_img; // 图片
			TextView good_des; // 描述
			View good_item; // 条目
			TextView good_detail; // detail
		}

	}

	// 处理时间的格式
	private String handTime(String create_time) {
		// Returns empty text for an empty date and null when the date does not parse as yyyy-MM-dd
		// HH:mm:ss.
		String showMsg = "";
		if (StringUtils.isEmpty(create_time)) {
			return showMsg;
		}

		try {
			Date date = format.parse(create_time);
			long now = System.currentTimeMillis();
			long oldTime = date.getTime();
			// Whole seconds since the date. A gap of 90 minutes (5400 s) gives 1 hour. A gap of 30
			// hours gives 1 day, shown as yesterday. A gap of 50 hours gives 2 days, more than 1,
			// shown as the first ten characters, the yyyy-MM-dd part.
			long time = (now - oldTime) / 1000;
			if (time / (24 * 3600) > 1) {
				showMsg = create_time.substring(0, 10);
			} else if (time / (24 * 3600) > 0) {
				showMsg = "昨天";
			} else if (time / (60 * 60) > 0) {
				showMsg = time / (60 * 60) + "小时前";
			} else if (time / 60 > 0) {
				showMsg = time / 60 + "分钟前";
			} else {
				showMsg = "刚刚";
			}

		} catch (ParseException e) {
			e.printStackTrace();
			showMsg = null;
		}

		return showMsg;
	}
	

}
