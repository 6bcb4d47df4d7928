/*
 * Shows the user's received coupons as a paged list with pull-to-refresh and load-more, and lets
 * the user bind a new coupon by typing a code. onResume and onRefresh call refreshData, which
 * resets the paging state and calls loadingMore; load-more gestures call loadingMore directly.
 * loadingMore requests one page through MyNet, passing the shared callback wrapped by latest.only.
 * That callback appends the parsed coupons to list, updates the paging flags and the footer
 * message, and CouponAdapter draws each row from list. A successful bind calls refreshData so the
 * list reloads from page one.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CouponBean;
import com.welvonor.eopen.bean.ShopTextBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.store.FlagShopWebViewActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyRecivedCouponActivity extends Activity implements
		SwipeRefreshLayout.OnLoadListener, SwipeRefreshLayout.OnRefreshListener {
	private ListView listview;
	private SwipeRefreshLayout swipe_ly;
	private ArrayList<CouponBean> list = new ArrayList<CouponBean>();
	private CouponAdapter adapter;
	private MyApp myApp;
	private Dialog windowsBar;
	/**
	 * isRefresh picks which indicator a reply ends, the pull-to-refresh one or the load-more one;
	 * isClear makes the next successful reply replace list instead of appending to it.
	 */
	private Boolean isRefresh = false, isClear = false;
	private String token, productString, merchant_id;
	/**
	 * pageIndex is the 1-based page sent to the server and pageNumber is the page size;
	 * refreshData resets both.
	 */
	int pageIndex = 1, pageNumber = 20;
	private int totalResult;
	/**
	 * isLoading blocks a second request while one is pending; noMoreData is set once the last page
	 * has arrived.
	 */
	boolean isLoading = false, noMoreData = false;
	private View no_RL, left_RL, no_msg_rl;
	private TextView no_text, top_tittle;
	private LayoutInflater inflater;
	private String load_str;
	private int title;
	private ImageView pic;
	private EditText add_ET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupon);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initView();
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("我的优惠券");
		pic = (ImageView) findViewById(R.id.pic);
		add_ET = (EditText) findViewById(R.id.add_ET);
		// The empty-state view is added as a list footer so it scrolls with the rows; only its
		// inner no_RL is shown or hidden.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview = (ListView) findViewById(R.id.listview);
		listview.addFooterView(no_msg_rl);
		adapter = new CouponAdapter();
		listview.setAdapter(adapter);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The code is trimmed before the empty check, and the trimmed text is stored in
				// productString for Couponbind to send.
				if (StringUtils.isEmpty(add_ET.getText().toString().trim())) {
					AlertHelper.create1BTAlert(
							MyRecivedCouponActivity.this, "输入为空");
				} else {
					productString = add_ET.getText().toString().trim();
					Couponbind();
				}
			}
		});
		add_ET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				((InputMethodManager) add_ET.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (StringUtils.isEmpty(add_ET.getText().toString().trim())) {
					AlertHelper.create1BTAlert(
							MyRecivedCouponActivity.this, "输入为空");
				} else {
					productString = add_ET.getText().toString().trim();
					Couponbind();
				}
				// Returning false leaves the editor action to the default handling after the
				// keyboard is hidden.
				return false;
			}
		});
		windowsBar = ProgressBarHelper.createWindowsBar(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume brings the list back to page one, for example after returning
		// from a shop page.
		refreshData();
	}

	private void refreshData() {
		// latest.next() runs before the paging state is reset, so the reply to the new request is
		// handled under the state set here.
		latest.next();
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		// isLoading is cleared here so that the guard in loadingMore lets the fresh first-page
		// request through even if an earlier one was pending.
		isLoading = false;
		noMoreData = false;

		loadingMore();
	}

	private void loadingMore() {
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;
		MyNet.Inst().Couponreceived(MyRecivedCouponActivity.this, token,
				merchant_id, "", pageIndex, pageNumber, latest.only(callback));
	}

	private final LatestRequest latest = new LatestRequest();

	ApiCallback callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}

			try {
				// isClear is true only for the first reply after refreshData, so old rows are
				// dropped just before the new first page is added.
				if (isClear) {
					list.clear();
				}
				// The reply nests both the total count and the coupon array inside the "data"
				// object.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				list.addAll(JSON.parseArray(
						data.getJSONObject("data")
								.getString("data"),
						CouponBean.class));
				// If any step above throws, the catch below ends the handler without running the
				// remaining steps.
				if (list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}

				isClear = false;
				// Paging ends when nothing came back, when the first page already holds the whole
				// total, or when list has reached the total. With total 35 and size 20: page 1
				// gives 20 rows and paging continues; page 2 brings the list to 35, which equals
				// the total, so it stops.
				if (list.size() == 0
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber)
						|| list.size() == totalResult) {
					noMoreData = true;
					// The footer shows the no-coupons text only when the list is empty; otherwise
					// it is blanked.
					if (adapter.getCount() == 0) {
						load_str = "抱歉,没有优惠券";

					} else {
						load_str = "";
					}
					no_text.setText(load_str);
				}
				// pageIndex advances only after a successful page, so a failed page is requested
				// again on the next attempt.
				pageIndex++;
				isLoading = false;
			} catch (Exception e) {
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			// Both error paths release the isLoading guard and stop whichever indicator the
			// request started, leaving pageIndex unchanged.
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}

			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
		}

		@Override
		public void onNetError(String data) {
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}

			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(
					MyRecivedCouponActivity.this, data);
		}
	};

	/**
	 * Rows are read straight from list, so notifyDataSetChanged must follow every change to it.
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its views cached in a ViewHolder only when no recycled
			// view is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_coupon_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Flag "0" is an unused coupon with no stamp, "1" gets the used stamp and "2" the
			// overdue stamp. Any other value leaves the stamp and selection as the recycled row
			// last set them.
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
			// Share, remaining count and stop views are hidden on every row in this screen.
			holder.share.setVisibility(View.INVISIBLE);
			holder.left_num.setVisibility(View.INVISIBLE);
			holder.stop.setVisibility(View.INVISIBLE);
			ImageLoader.getInstance().displayImage(
					list.get(position).getImg_url(), holder.pic);
			holder.substract.setText(list.get(position).getSubtract());// 减价
			holder.fill.setText("满" + list.get(position).getFill() + "元使用");// 满多少使用
			holder.startTime.setText(list.get(position)
					.getStart_time());
			holder.endTime.setText(list.get(position)
					.getEnd_time());
			holder.type.setText(list.get(position).getUse_text());
			// The listener is replaced on each bind so it uses the current position; only flag "0"
			// rows open the shop page, passing coupon_shop_url inside a ShopTextBean under the
			// extra "shop".
			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (list.get(position).getFlag().trim().equals("0")) {
						Intent intent = new Intent(MyRecivedCouponActivity.this,
								FlagShopWebViewActivity.class);
						ShopTextBean shopTextBean = new ShopTextBean();
						shopTextBean.setShop_url(list.get(position)
								.getCoupon_shop_url());
						intent.putExtra("shop", shopTextBean);
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			CircleImageView pic;
			ImageView status;
			TextView substract, fill, startTime, endTime, type, left_num;
			View share, stop, item;
		}

		/**
		 * The amount text view is looked up under the id price.
		 */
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

		protected void setResult(int resultOk, Intent intent) {

		}
	}

	/**
	 * The bind request sends the stored productString; success shows the server's "msg" and
	 * reloads the list, and a data error only shows "msg".
	 */
	private void Couponbind() {
		MyNet.Inst().Couponbind(MyRecivedCouponActivity.this, token, merchant_id,
				productString, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(MyRecivedCouponActivity.this, data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						AlertHelper.create1BTAlert(MyRecivedCouponActivity.this,
								data.getString("msg"));
						refreshData();
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(MyRecivedCouponActivity.this,
								data.getString("msg"));
					}
				});
	}

	@Override
	public void onLoadMore() {
		// With no more pages, no request is made; the load indicator is stopped after a one-second
		// delay with a no-more message.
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
			// Clearing isRefresh makes the reply end the load-more indicator instead of the
			// refresh one.
			isRefresh = false;
			loadingMore();
		}
	}

	@Override
	public void onRefresh() {
		// isRefresh must be set before refreshData so the reply ends the pull-to-refresh
		// indicator.
		isRefresh = true;
		refreshData();
	}
}
