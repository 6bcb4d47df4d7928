/*
 * Shows a paged list of order messages for the current merchant, loaded through
 * MyNet.contentDetail using the merchant id and token from MyApp and the "type" extra from the
 * launching intent. Each successful page is appended to list, and templist is then rebuilt as a
 * reversed copy of list that backs the adapter, so later pages appear above earlier ones. Pulling
 * the list asks for the next page, with isLoading and noMoreData gating requests and pageIndex
 * advancing after each successful response. Tapping a row fetches that order's details through one
 * of two endpoints, chosen by order type, and opens the matching detail screen.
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
import com.welvonor.eopen.bean.CmOrderDetailBean;
import com.welvonor.eopen.bean.OrderDetailBean;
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
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class OrderMsgActivity extends BaseActivity {
	private LayoutInflater inflater;
	private Myadapter myadapter;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Total number of messages reported by the server in the latest response, compared with
	 * list.size() to decide whether more pages remain.
	 */
	private int totalResult;
	Boolean tag = true;
	int dataCount = 0;
	private ListView mListView;
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private int visibleLastIndex; // 最后的可视项索引
	private int visibleItemCount;// 当前窗口可见项总数
	private View no_RL;
	private String type;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private String owner_id;
	private boolean isRefresh;
	private OrderDetailBean orderDetailBean;
	private CmOrderDetailBean cmorderDetailBean;
	private ProgressWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		type = getIntent().getStringExtra("type");
		intiView();
	}

	/**
	 * 1-based page requested next; incremented only in onDataSuccess, so a failed request retries
	 * the same page.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * Every message received so far, in server order, with pages appended one after another.
	 */
	ArrayList<OrderMsgBean> list = new ArrayList<OrderMsgBean>();
	/**
	 * Reversed copy of list that the adapter reads; it is rebuilt in full after each page.
	 */
	ArrayList<OrderMsgBean> templist = new ArrayList<OrderMsgBean>();
	private boolean isClear;
	/**
	 * True while a request is in flight, so a second pull cannot send a duplicate request for the
	 * same page.
	 */
	boolean isLoading = false;
	/**
	 * Once set it is never cleared here, so after the last page every further pull only ends the
	 * refresh animation.
	 */
	boolean noMoreData = false;
	private Dialog dialog;
	/*
	 * 加载初始数据
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String text) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isLoading = false;
			mPullRefreshListView.onRefreshComplete();
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(OrderMsgActivity.this, text);
			}
		}

		@Override
		public void onDataSuccess(JSONObject json) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			} // 获取总条数，用来进行加载判断
			// Throws if "total" is missing or not an integer, and then the dialog is already
			// dismissed but the list is not updated.
			totalResult = Integer.parseInt(json.getJSONObject("data").getString("total"));
			dataCount = totalResult;
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			list.addAll(JSON.parseArray(json.getJSONObject("data").getString("data"), OrderMsgBean.class));

			// 将获取的数据进行处理
			if (templist != null) {
				templist.clear();
				for (int i = 0; i < list.size(); i++) {
					templist.add(list.get(i));
				}
				Collections.reverse(templist); // 反转集合
			}
			myadapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			isClear = false;
			// On the first page, more data is assumed only when total is greater than pageNumber
			// (e.g. total 45 with 20 loaded continues, total 20 stops). On later pages loading
			// continues until list.size() equals total.
			if (list.size() != 0 && (pageIndex != 1 || totalResult >= pageNumber)
					&& (pageIndex != 1 || (totalResult != pageNumber)) && list.size() != totalResult) {
				// After reversing, the previously shown rows start at index pageNumber, so this
				// keeps the user's view where it was once the new page is added above it.
				mListView.setSelectionFromTop(pageNumber, 0);// 定位到第pageNumber项
			} else { // 没有更多
				noMoreData = true;
				mPullRefreshListView.setText_LL("没有更多");
				isLoading = true;
				// A short first page (e.g. 7 of 7) is scrolled to its last row so the bottom of
				// the reversed list is shown.
				if (list.size() < pageNumber && list.size() != 0) {
					mListView.setSelectionFromTop(list.size(), 0);
				} else if (list.size() == 0) {
					mPullRefreshListView.setVisibility(View.GONE);
					no_RL.setVisibility(View.VISIBLE);
				}
			}
			pageIndex++;
			isLoading = false;
			tag = true;
		}

		@Override
		public void onDataError(JSONObject json) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			isLoading = false;
			mPullRefreshListView.onRefreshComplete();
			AlertHelper.create1BTAlert(OrderMsgActivity.this, json.getString("msg"));
		}
	};

	/**
	 * 控件的初始化
	 */
	private void intiView() {
		no_RL = findViewById(R.id.no_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("订单消息");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Flips whatever the widget's default is for scrolling during a refresh.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
		// A pull gesture means "load the next page" here, not a reload of the first one.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadingMore();
			}
		});

		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		myadapter = new Myadapter();
		mListView.setAdapter(myadapter);
		dialog = ProgressBarHelper.createWindowsBar(this);
		// Initial load; the callback's onDataSuccess sets up the first screen of rows.
		loadingMore();
	}

	// 加载初始化数据
	private void loadingMore() {

		// Sends a request only when none is pending and the last page has not been reached; type
		// and pageIndex pick the slice of messages.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().contentDetail(this, merchant_id, "0", token, type, pageIndex, pageNumber, callback);
		} else {
			// When no request is sent, the pull indicator still has to be closed, and here that
			// happens after 500 ms.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		}
	}

	/**
	 * 普通订单的详情
	 */
	private void getOrderdetail(String order_sn) {
		// The failure callbacks are empty, so a failed lookup leaves the user on this screen with
		// no feedback.
		MyNet.Inst().orderDetail(this, merchant_id, token, order_sn, new ApiCallback() {

			@Override
			public void onNetError(String text) {
			}

			@Override
			public void onDataSuccess(JSONObject json) {
				orderDetailBean = JSON.parseObject(json.getString("data"), OrderDetailBean.class);
				Intent intent = new Intent(OrderMsgActivity.this, OrderGoodsDetailActivity.class);
				// 消息跳转
				intent.putExtra("OrderMsgActivity", true);
				// The order number comes from the detail response, not from the tapped row, and
				// the "OrderMsgActivity" flag tells the detail screen it was opened from a
				// message.
				intent.putExtra("order_sn", orderDetailBean.getOrder_sn());
				startActivity(intent);
			}

			@Override
			public void onDataError(JSONObject json) {
			}
		});
	}

	/**
	 * 创作与推广的订单详情
	 */
	private void getCmDetail(String order_sn) {
		// Same flow as getOrderdetail but uses the neworderDetail endpoint and opens
		// CMorderGoodDetailActivity.
		MyNet.Inst().neworderDetail(this, merchant_id, token, order_sn, new ApiCallback() {

			@Override
			public void onNetError(String text) {
			}

			@Override
			public void onDataSuccess(JSONObject json) {
				cmorderDetailBean = JSON.parseObject(json.getString("data"), CmOrderDetailBean.class);
				Intent intent = new Intent(OrderMsgActivity.this, CMorderGoodDetailActivity.class);
				// 消息跳转
				intent.putExtra("OrderMsgActivity", true);
				intent.putExtra("order_sn", cmorderDetailBean.getOrder_sn());
				startActivity(intent);
			}

			@Override
			public void onDataError(JSONObject json) {
			}
		});
	}

	/**
	 * 列表适配器
	 */
	class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count and row data come from templist, so the adapter sees the reversed order.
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
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.ordermsg_item, null);
				holder = new ViewHolder();
				holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
				holder.order_item = convertView.findViewById(R.id.order_item);
				holder.order_title = (TextView) convertView.findViewById(R.id.order_title);
				holder.order_des1 = (TextView) convertView.findViewById(R.id.order_des1);
				holder.order_img = (ImageView) convertView.findViewById(R.id.order_img);
				holder.order_des2 = (TextView) convertView.findViewById(R.id.order_des2);
				holder.order_des3 = (TextView) convertView.findViewById(R.id.order_des3);
				holder.xian = convertView.findViewById(R.id.xian);
				holder.order_datail = (TextView) convertView.findViewById(R.id.order_datail);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.order_time.setText(templist.get(position).getCreate_date());
			holder.order_title.setText(templist.get(position).getTitle());
			// Recycled rows may still hold an older image or a pending load, so for rows without a
			// picture the load is cancelled and the image cleared.
			if (StringUtils.isNotEmpty(templist.get(position).getOrder_pic())) {
				ImageLoader.getInstance().displayImage(templist.get(position).getOrder_pic(), holder.order_img);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.order_img);
				holder.order_img.setImageDrawable(null);
			}
			List<String> order_info = templist.get(position).getOrder_info();
			// order_info_num gives how many entries of order_info to show; only the first three go
			// into the three text fields and any further entries are ignored.
			int parseInt = Integer.parseInt(templist.get(position).getOrder_info_num());
			// Cleared first because a recycled row may still carry text from a row that had more
			// info lines.
			holder.order_des1.setText("");
			holder.order_des2.setText("");
			holder.order_des3.setText("");
			for (int i = 0; i < parseInt; i++) {
				if (i == 0) {
					holder.order_des1.setText(order_info.get(0));
				} else if (i == 1) {
					holder.order_des2.setText(order_info.get(1));
				} else if (i == 2) {
					holder.order_des3.setText(order_info.get(2));
				}
			}
			holder.order_item.setOnClickListener(new View.OnClickListener() {
				private OrderDetailBean orderdetail;

				@Override
				public void onClick(View arg0) {
					// Order type "0" uses the regular order detail and "1" the other detail
					// endpoint; any other type, or an empty order number, makes the tap do
					// nothing.
					if ("0".equals(templist.get(position).getOrder_type())) {
						if (StringUtils.isNotEmpty(templist.get(position).getOrder_sn())) {
							getOrderdetail(templist.get(position).getOrder_sn());
						}
					} else if ("1".equals(templist.get(position).getOrder_type())) {
						if (StringUtils.isNotEmpty(templist.get(position).getOrder_sn())) {
							getCmDetail(templist.get(position).getOrder_sn());
						}
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView order_time;
			View order_item;
			TextView order_title;
			TextView order_des1;
			ImageView order_img;
			TextView order_des2;
			TextView order_des3;
			View xian;
			TextView order_datail;
		}
	}

	/**
	 * 将格式化的时间转换成相对时间 如3小时前
	 * 
	 * @param time 格式为 yyyy-MM-dd HH:mm:ss 的时间
	 * @return 相对时间，空输入返回空串，解析失败返回 null
	 */
	private String handTime(String time) {
		String time_div = null;
		if (StringUtils.isEmpty(time)) {
			return "";
		} else {
			try {
				Date begin_time = format.parse(time);
				long between_day = 0;
				long between_hours = 0;
				long between_minute = 0;

				long end_time = System.currentTimeMillis();
				long begin_temp = begin_time.getTime();
				long timediv = (end_time - begin_temp) / 1000;
				between_day = timediv / (24 * 3600);// 天
				if (between_day > 1) {
					time_div = time.substring(0, 10);
					return time_div;
				}
				if (between_day > 0) {
					time_div = "昨天";
					return time_div;
				}
				between_hours = timediv / 3600;// 小时
				if (between_hours > 0) {
					time_div = between_hours + "小时前";
					return time_div;
				}
				between_minute = timediv / 60;// 分钟
				if (between_minute > 0) {
					time_div = between_minute + "分钟前";
					return time_div;
				}
				time_div = "刚刚";
			} catch (ParseException e) {
				e.printStackTrace();
				return null;
			}

		}
		return time_div;
	}

}
