/*
 * Shows a paged, pull-to-refresh list of coupon activities for the current merchant, with each row
 * opening a coupon detail screen. onCreate reads the token and merchant id, builds the views and
 * starts the first request. refreshData resets the paging state and loadingMore sends one page
 * request. The shared callback then appends rows, picks the empty view or the list, closes the
 * indicator chosen by isRefresh and advances pageIndex. The isLoading and noMoreData flags, shared
 * by refresh, load-more and the callback, keep a second request from starting while one is pending
 * or after the last page.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CouponBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import com.welvonor.eopen.ui.mine.CouponDetailActivity;

/**
 * 优惠活动显示
 *
 */
public class PrivilegeActivity extends BaseActivity implements SwipeRefreshLayout.OnLoadListener,
		SwipeRefreshLayout.OnRefreshListener {
	private SwipeRefreshLayout swipe_ly;
	private ListView listview;
	private MyAdapter mAdapter;
	private LayoutInflater inflater;
	private MyApp myApp;
	private View no_RL;
	private TextView no_text;
	private String load_str = "";
	private ArrayList<CouponBean> list = new ArrayList<CouponBean>();
	private String token;
	private String merchant_id;
	private TextView top_tittle;
	private Dialog dialog;
	private View left_Rl;
	private LinearLayout llyt_show;
	private LinearLayout llyt_gone;
	private boolean is_show;
	private TextView coupon_show_Tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privilege);
		myApp = (MyApp) getApplicationContext();
		inflater = LayoutInflater.from(this);
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initView();
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("优惠券活动");
		left_Rl = findViewById(R.id.left_RL);
		is_show = true;
		llyt_show = (LinearLayout) findViewById(R.id.coupon_show);
		llyt_gone = (LinearLayout) findViewById(R.id.coupon_gone);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_RL);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		listview = (ListView) findViewById(R.id.listview);
		no_RL = findViewById(R.id.no_RL);
		no_text = (TextView) findViewById(R.id.no_text);
		coupon_show_Tv = (TextView) findViewById(R.id.coupon_show_Tv);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		left_Rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		llyt_show.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// is_show starts true, so the first tap enables coupon_show_Tv and hides
				// llyt_gone; the next tap reverses both, and so on alternately.
				if (is_show) {
					is_show = !is_show;
					coupon_show_Tv.setEnabled(true);
					llyt_gone.setVisibility(View.GONE);
				} else {
					is_show = !is_show;
					coupon_show_Tv.setEnabled(false);
					llyt_gone.setVisibility(View.VISIBLE);
				}
			}
		});
		initData();
	}

	private void initData() {
		// The progress dialog is created once and reused; the callbacks dismiss it only if it is
		// still showing.
		if (dialog == null) {
			dialog = ProgressBarHelper.createWindowsBar(this);
		}
		refreshData();
	}

	private int totalResult;
	private boolean isClear;
	private int pageIndex;
	private int pageNumber;
	private boolean isLoading;
	private boolean noMoreData;

	/**
	 * Starts again from page 1 with 20 rows per page; isClear makes the next successful response
	 * replace the list instead of appending to it.
	 */
	private void refreshData() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loadingMore();
	}

	private void loadingMore() {
		// Skips the call while a request is pending or once the last page has been reached;
		// isLoading is cleared again by the success callback or by endLoading.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().getCouponlist(PrivilegeActivity.this, token, merchant_id, "", "", "", pageIndex,
					pageNumber, "1", callback);
		}
	}

	private boolean isRefresh;
	Handler mHandler = new Handler();

	@Override
	public void onRefresh() {
		// The reload starts 2 seconds after the pull. isRefresh is set just before it so the
		// callback closes the refresh indicator rather than the load-more one.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// After the last page, no request is sent; the load-more indicator is closed after one
		// second with a no-more message.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			isRefresh = false;
			loadingMore();
		}
	}

	/**
	 * Shared by every page request. Each branch dismisses the progress dialog and clears the
	 * loading state so that later refreshes and loads can run.
	 */
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			endLoading();
			// netAlert is only created while it is null, so repeated network errors do not stack
			// several alerts.
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(PrivilegeActivity.this, data);
			}
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (isClear) {
				list.clear();
			}
			// The response holds the overall coupon count in data.total and the current page's
			// rows in data.data.
			totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
			list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), CouponBean.class));
			if (list.size() == 0) {
				swipe_ly.setVisibility(View.GONE);
				no_RL.setVisibility(View.VISIBLE);
			} else {
				swipe_ly.setVisibility(View.VISIBLE);
				no_RL.setVisibility(View.GONE);
			}
			mAdapter.notifyDataSetChanged();
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isClear = false;
			// Marks the end when nothing came back, when the first page already covers the whole
			// total (total at most 20), or when the rows held equal the total. For example, with a
			// total of 45: page 1 holds 20, page 2 holds 40, and page 3 brings it to 45, which
			// stops further loads.
			if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber)
					|| list.size() == totalResult) {
				noMoreData = true;
				if (mAdapter.getCount() == 0) {
					load_str = "抱歉,暂时没有优惠券~";
				} else {
					load_str = "";
				}
				// The empty message is shown only when the list holds no coupons; otherwise the
				// text is cleared.
				no_text.setText(load_str);
				mAdapter.notifyDataSetChanged();
			}
			// pageIndex advances after every successful page, so the next loadingMore asks for the
			// following page.
			pageIndex++;
			isLoading = false;
		}

		@Override
		public void onDataError(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			AlertHelper.create1BTAlert(PrivilegeActivity.this, data.getString("msg"));
			System.err.println(data.getString("msg") + "onDataError");
			endLoading();
		}
	};

	/**
	 * Used on network and data errors. It lets the next request through and closes whichever
	 * indicator isRefresh selects, with a failure message.
	 */
	private void endLoading() {
		isLoading = false;
		if (isRefresh) {
			swipe_ly.setRefreshing(false, "刷新失败");
		} else {
			swipe_ly.setLoading(false, "加载失败");
		}
	}

	public class MyAdapter extends BaseAdapter {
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

		/**
		 * Rows are recycled through the ViewHolder in the tag, so every visible field and both
		 * visibilities are set again on each call to avoid stale values.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.privilege_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.stop.setVisibility(View.VISIBLE);
			holder.status.setVisibility(View.INVISIBLE);
			holder.item.setSelected(true);
			ImageLoader.getInstance().displayImage(list.get(position).getImg_url(), holder.pic);
			holder.substract.setText(list.get(position).getSubtract());
			holder.fill.setText("满" + list.get(position).getFill() + "元使用");
			holder.startTime.setText(list.get(position).getStart_time());
			holder.endTime.setText(list.get(position).getEnd_time());
			holder.type.setText(list.get(position).getUse_text());
			holder.share.setVisibility(View.VISIBLE);
			holder.left_num.setText("剩余：" + list.get(position).getLeft_num() + "张");
			holder.left_num.setVisibility(View.VISIBLE);
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(PrivilegeActivity.this, CouponDetailActivity.class);
					// The detail screen receives the row's act_id and a title extra of 0.
					intent.putExtra("act_id", list.get(position).getAct_id());
					intent.putExtra("title", 0);
					startActivity(intent);
				}
			});
			return convertView;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.pic = (CircleImageView) v.findViewById(R.id.pic);
			h.substract = (TextView) v.findViewById(R.id.price);
			h.left_num = (TextView) v.findViewById(R.id.left_num);
			h.fill = (TextView) v.findViewById(R.id.fill);
			h.startTime = (TextView) v.findViewById(R.id.startTime);
			h.endTime = (TextView) v.findViewById(R.id.endTime);
			h.type = (TextView) v.findViewById(R.id.type);
			h.share = v.findViewById(R.id.share);
			h.stop = v.findViewById(R.id.stop);
			h.status = (ImageView) v.findViewById(R.id.status);
			h.item = v.findViewById(R.id.item);
		}

		class ViewHolder {
			CircleImageView pic;
			TextView substract;
			TextView fill;
			TextView startTime;
			TextView endTime;
			TextView type;
			View share;
			ImageView status;
			View item;
			View stop;
			TextView left_num;
		}
	}
}
