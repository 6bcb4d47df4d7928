/*
 * Lists coupons for the product id passed in the "pro_id" extra, page by page, and hands the
 * chosen coupon back to the caller. Pull-to-refresh goes through refreshData, which resets paging,
 * and load-more goes straight to loadingMore; both send a MyNet Couponreceived request whose reply
 * reaches callback through latest.only. callback appends to list, shows or hides the empty-state
 * footer and decides noMoreData. The flags isLoading, noMoreData, isClear and isRefresh, together
 * with pageIndex, are the state shared by these steps. Tapping a coupon returns result 151 with
 * its subtract amount and card code, "no use" returns 151 with is_coupon false, and the add button
 * binds a typed code and refreshes the list on success.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CouponBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 使用抵用券界面
 */
public class SelectCouponActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {

	private Dialog windowsBar;
	private Boolean isRefresh = false;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	/**
	 * One-based page number sent with each list request; callback raises it only after a page has
	 * been parsed.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	boolean isLoading = false;
	boolean noMoreData = false;
	/**
	 * Advanced before each list request and used to wrap that request's callback.
	 */
	private final LatestRequest latest = new LatestRequest();
	private int totalResult;
	/**
	 * Set by refreshData so the next successful page replaces list instead of being appended to
	 * it.
	 */
	private Boolean isClear = false;
	private SwipeRefreshLayout swipe_ly;
	private ListView listview;
	private CouponAdapter adapter;
	private ArrayList<CouponBean> list = new ArrayList<CouponBean>();
	private TextView no_text;
	private EditText add_ET;
	private String load_str;
	private View no_RL;
	private View check_TV;
	private EditText code_ET;
	private View no_use_TV;
	private String total_money;
	private Dialog dialog;
	private String pro_id;
	private String supplier_id;
	private View no_msg_rl;
	private String productString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectcoupon);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initData();
		initView();
	}

	private void initData() {
		pro_id = getIntent().getStringExtra("pro_id");
	}

	private void initView() {
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView rightTv = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("我的优惠券");
		rightTv.setText("新增");
		no_use_TV = findViewById(R.id.no_use_TV);

		// Added as a list footer, so it sits at position list.size(), after every coupon row.
		View no_msg_rl = getLayoutInflater().inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview = (ListView) findViewById(R.id.listview);
		listview.addFooterView(no_msg_rl);

		adapter = new CouponAdapter();
		listview.setAdapter(adapter);

		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		no_use_TV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent coupon_data = new Intent();
				coupon_data.putExtra("is_coupon", false);
				setResult(151, coupon_data);
				finish();

			}
		});
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertHelper.create2EditAlert(SelectCouponActivity.this, "确定", "取消", "", "请输入优惠券卡号", new AlertCallback() {

					@Override
					public void onConfirm(String data) {
						// Empty input only shows an alert; otherwise the code is kept in
						// productString, which Couponbind sends.
						if (StringUtils.isEmpty(data)) {
							AlertHelper.create1BTAlert(SelectCouponActivity.this, "输入为空");
						} else {
							productString = data;
							Couponbind();
						}

					}

					@Override
					public void onCancel() {

					}
				});
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions at or past list.size() belong to the footer, so tapping it returns
				// nothing.
				if (position >= list.size()) {
					return;
				}
				Intent coupon_data = new Intent();
				coupon_data.putExtra("subtract", list.get(position).getSubtract());
				coupon_data.putExtra("is_coupon", true);
				coupon_data.putExtra("card_code", list.get(position).getCard_code());
				setResult(151, coupon_data);
				finish();
			}
		});

		windowsBar = ProgressBarHelper.createWindowsBar(this);
		refreshData();

	}

	/**
	 * isLoading is forced to false so that a refresh still sends a request while an earlier page
	 * is pending.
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
		// Stops a second request while one is in flight and stops any request once the last page
		// has arrived.
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;
		latest.next();
		MyNet.Inst().Couponreceived(this, token, merchant_id, pro_id, pageIndex, pageNumber, latest.only(callback));
	}

	private void Couponbind() {
		// On success the server message is shown and the list is reloaded from page 1; a network
		// error is ignored here.
		MyNet.Inst().Couponbind(
				this, token, merchant_id, productString, new ApiCallback() {

					@Override
					public void onNetError(String data) {
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						AlertHelper.create1BTAlert(SelectCouponActivity.this, data.getString("msg"));
						refreshData();
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(SelectCouponActivity.this, data.getString("msg"));
					}
				});

	}

	
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onDataSuccess(com.alibaba.fastjson.JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {

				// Only the first reply after refreshData clears the list; isClear is reset further
				// down.
				if (isClear) {
					list.clear();
				}
				// Expects data.total to hold the overall coupon count as a string and data.data to
				// hold the array for this page.
				totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
				list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), CouponBean.class));
				// The footer's empty view and the "no use" button show the opposite way round: an
				// empty list shows the footer view and hides the button.
				if (list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
					no_use_TV.setVisibility(View.GONE);
				} else {
					no_RL.setVisibility(View.GONE);
					no_use_TV.setVisibility(View.VISIBLE);}
				adapter.notifyDataSetChanged();

				// isRefresh records which gesture started the request, so only that gesture's
				// indicator is stopped.
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}

				isClear = false;
				// With pageNumber 20 and total 45, page 1 gives 20 items and page 2 gives 40, so
				// loading continues; page 3 brings the count to 45, which equals total and ends
				// loading. A total of 20 or fewer stops after page 1, and an empty reply stops at
				// once.
				if ((list.size() == 0) || (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
					noMoreData = true;
					// adapter.getCount() equals list.size(), so the "no coupons" text appears only
					// for an empty list.
					if (adapter.getCount() == 0) {
						load_str = "抱歉,没有合适的优惠券";
					} else {
						load_str = "";
					}
					no_text.setText(load_str);
				}
				pageIndex++;
				isLoading = false;
			} catch (Exception e) {
			}

		}

		@Override
		public void onDataError(com.alibaba.fastjson.JSONObject data) {
			// pageIndex is left unchanged, so the next load asks for the same page again.
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}

		}

		@Override
		public void onNetError(String data) {
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			AlertHelper.create1BTAlert(SelectCouponActivity.this, data);
		}

	};

	@Override
	public void onLoadMore() {
		// When every page has arrived, no request is sent; the load indicator is stopped after one
		// second with the "no more" text.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);

			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
		} else {
			// Cleared so that callback stops the load indicator rather than the refresh one.
			isRefresh = false;
			loadingMore();
		}
	}

	@Override
	public void onRefresh() {

		isRefresh = true;
		refreshData();

	}

	@Override
	public void onBackPressed() {
		// the result has to be set before finishing, or it is not delivered
		setResult(114);
		super.onBackPressed();
		finish();
	}

	/**
	 * Reads the activity's list directly, so notifyDataSetChanged after each change to list is
	 * what redraws the rows.
	 */
	public class CouponAdapter extends BaseAdapter {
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

		class ViewHolder {
			CircleImageView pic;
			TextView substract;
			TextView left_num;
			TextView fill;
			TextView startTime;
			TextView endTime;
			TextView type;
			View share;
			ImageView status;
			View item;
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
			h.status = (ImageView) v.findViewById(R.id.status);
			h.item = v.findViewById(R.id.item);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.fragment_coupon_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Flag "0" is compared after trimming and marks an active coupon with no badge; "1"
			// shows the used badge and "2" the overdue badge. Any other value leaves the badge and
			// selection of a recycled row as they were.
			if (list.get(position).getFlag().trim().equals("0")) {
				holder.status.setVisibility(View.INVISIBLE);
				holder.item.setSelected(true);
			} else if (list.get(position).getFlag().equals("1")) {
				holder.status.setBackgroundResource(R.drawable.used_img);
				holder.status.setVisibility(View.VISIBLE);
				holder.item.setSelected(false);
			} else if (list.get(position).getFlag().equals("2")) {
				holder.status.setBackgroundResource(R.drawable.overdue_img);
				holder.status.setVisibility(View.VISIBLE);
				holder.item.setSelected(false);
			}
			holder.share.setVisibility(View.INVISIBLE);
			holder.left_num.setVisibility(View.INVISIBLE);
			// A minimum spend of "0" hides the threshold line; its text is still set just below.
			if (list.get(position).getFill().trim().equals("0")) {
				holder.fill.setVisibility(View.INVISIBLE);
			} else {
				holder.fill.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(list.get(position).getImg_url(), holder.pic);
			holder.substract.setText(list.get(position).getSubtract());
			holder.fill.setText("满" + list.get(position).getFill() + "使用");
			holder.startTime.setText(list.get(position).getStart_time());
			holder.endTime.setText(list.get(position).getEnd_time());
			holder.type.setText(list.get(position).getUse_text());

			return convertView;
		}

		protected void setResult(int resultOk, Intent intent) {

		}

	}

}
