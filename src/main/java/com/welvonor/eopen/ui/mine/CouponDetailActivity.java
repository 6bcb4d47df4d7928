/*
 * Shows the details of one coupon activity fetched from the server, with a paged list of its
 * coupon records underneath, and lets the user share the activity or stop it. onCreate reads the
 * token and merchant id from the application and act_id, title and is_web from the intent, then
 * initView wires the listeners and starts loadData. When loadData succeeds it fills the header and
 * chains into loadCouponnumberlist. That method appends each page to the shared list and advances
 * pageIndex, and taps on the footer request further pages. couponactdel sends the stop request and
 * switches the header to its stopped look. All three requests share the windowsBar progress
 * dialog, which their callbacks dismiss.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CouponBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CouponDetailActivity extends BaseActivity {

	private MyApp myApp;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	private RelativeLayout left_RL;
	private View share;
	private View stop;
	private TextView top_tittle;
	private ImageView pic;
	private TextView substract;
	private TextView left_num;
	private TextView fill;
	private TextView startTime;
	private TextView endTime;
	private TextView type;
	private TextView coupon_name;
	private TextView coupon_num;
	private TextView use_detail;
	private TextView level_detail;
	private TextView received;
	private TextView used;
	private TextView refund;
	private View item, status;
	private String token, merchant_id;

	private String act_id;
	private CouponBean couponBean;
	private Bundle data;
	private MyListView listview;
	private Boolean ispopu = false;
	private View popview;
	private View view_item;
	private CouponAdapter adapter;
	private ArrayList<CouponBean> list = new ArrayList<CouponBean>();
	/**
	 * pageIndex is the next page to request, starting at 1 and advancing only after a page loads;
	 * pageNumber is the page size sent with every list request.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * noMoreData becomes true once the list callback finds there is no further page; isLoading is
	 * cleared after each page that loads.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;

	private TextView load_text;
	private View load_pb;
	private View footer_view;
	/**
	 * Read from the intent with a default of 0; when is_web is false, a value of 1 selects the
	 * read-only header layout in loadData.
	 */
	int title;
	/**
	 * When true, the header depends on the coupon's is_self and flag, and the stop button is
	 * always hidden.
	 */
	private boolean is_web;
	/**
	 * The progress dialog shared by all requests; every callback dismisses it only if it is
	 * non-null and showing.
	 */
	private Dialog windowsBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupondetail);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		act_id = getIntent().getStringExtra("act_id");
		title=getIntent().getIntExtra("title",0);
		is_web=getIntent().getBooleanExtra("is_web",false);
		initView();
	}

	private void initView() {
		// These locals shadow the same-named fields, so the fields top_tittle and left_RL are not
		// assigned here.
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("优惠券详情");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands result code 110 back to the calling activity before closing.
				setResult(110);
				finish();

			}
		});
		pic = (ImageView) findViewById(R.id.pic);
		// The substract field is bound to the price view and shows the coupon's subtract amount.
		substract = (TextView) findViewById(R.id.price);
		left_num = (TextView) findViewById(R.id.left_num);
		fill = (TextView) findViewById(R.id.fill);
		startTime = (TextView) findViewById(R.id.startTime);
		endTime = (TextView) findViewById(R.id.endTime);
		type = (TextView) findViewById(R.id.type);
		status = findViewById(R.id.status);
		share = findViewById(R.id.share);
		stop = findViewById(R.id.stop);
		coupon_name = (TextView) findViewById(R.id.coupon_name);
		coupon_num = (TextView) findViewById(R.id.coupon_num);
		use_detail = (TextView) findViewById(R.id.use_detail);
		level_detail = (TextView) findViewById(R.id.level_detail);
		item = findViewById(R.id.item);
		received = (TextView) findViewById(R.id.received);
		used = (TextView) findViewById(R.id.used);
		refund = (TextView) findViewById(R.id.refund);
		footer_view = getLayoutInflater().inflate(R.layout.loadmore_footer,
				null);
		load_text = (TextView) footer_view.findViewById(R.id.load_text);
		load_pb = footer_view.findViewById(R.id.load_pb);
		view_item = footer_view.findViewById(R.id.view_item);
		listview = (MyListView) findViewById(R.id.listview);
		adapter = new CouponAdapter();
		listview.setAdapter(adapter);
		listview.addFooterView(footer_view);
		load_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text "暂无" is set by loadCouponnumberlist when the list is empty, and taps
				// are then ignored. Otherwise the spinner replaces the text and the page at the
				// current pageIndex is requested.
				if (!load_text.getText().toString().trim().equals("暂无")) {
					load_pb.setVisibility(View.VISIBLE);
					load_text.setVisibility(View.INVISIBLE);
					loadCouponnumberlist();
				}
			}
		});

		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// couponBean stays null until loadData succeeds, so a tap on share before then
				// does nothing.
				if (couponBean != null) {
					Share share = new Share();
					share.showShare(CouponDetailActivity.this, couponBean.getShare_info()
							.getTitle(), couponBean.getShare_info()
									.getContent(), couponBean.getShare_url(),
							couponBean.getShare_info().getLogo());
				}
			}
		});

		stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Builds a fresh progress dialog for the stop request; the couponactdel callbacks
				// dismiss it.
				windowsBar=null;
				windowsBar = ProgressBarHelper.createWindowsBar(CouponDetailActivity.this);
				couponactdel();
			}
		});
		// The first dialog is dismissed by the list request's callbacks or by a failed info
		// request, because a successful info response leaves it open.
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		loadData();
	}

	private void loadData() {
		MyNet.Inst().Couponinfo(CouponDetailActivity.this, token, merchant_id,
				act_id, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();

						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// The coupon JSON sits as a string under data.data in the response.
						couponBean = JSON.parseObject(data.getJSONObject("data")
								.getString("data"), CouponBean.class);
						ImageLoader.getInstance().displayImage(
								couponBean.getShare_img_url(), pic);
						substract.setText(couponBean.getSubtract());
						startTime.setText(couponBean.getStart_time());
						endTime.setText(couponBean.getEnd_time());
						type.setText(couponBean.getUse_text());
						left_num.setText("剩余：" + couponBean.getLeft_num() + "张");
						// In the web case, the remaining count and share appear only when is_self
						// is "1". Flag "0" marks the coupon active and selects the item, "1" shows
						// the overdue image and "2" the overtime image.
						if (is_web) {
							if (couponBean.getIs_self().trim().equals("1")) {
								left_num.setVisibility(View.VISIBLE);
								left_num.setText("剩余：" + couponBean.getLeft_num()
										+ "张");
								share.setVisibility(View.VISIBLE);
							} else {
								left_num.setVisibility(View.INVISIBLE);
							}
							if (couponBean.getFlag().trim().equals("0")) {
								status.setVisibility(View.GONE);
								item.setSelected(true);
							} else if (couponBean.getFlag().trim().equals("1")) {
								status.setBackgroundResource(R.drawable.overdue_img);
								status.setVisibility(View.VISIBLE);
								left_num.setVisibility(View.INVISIBLE);
								item.setSelected(false);
							} else if (couponBean.getFlag().equals("2")) {
								status.setBackgroundResource(R.drawable.overtime_img);
								status.setVisibility(View.VISIBLE);
								left_num.setVisibility(View.INVISIBLE);
								item.setSelected(false);
							}
							stop.setVisibility(View.GONE);
						} else {
							// When not in the web case, title 1 shows a read-only header with the
							// status image chosen by flag. Any other title shows the active header
							// with the stop, share and remaining count.
							if (title == 1) {
								left_num.setVisibility(View.INVISIBLE);
								stop.setVisibility(View.GONE);
								share.setVisibility(View.INVISIBLE);
								item.setSelected(false);
								if (couponBean.getFlag().trim().equals("1")) {
									status.setBackgroundResource(R.drawable.overdue_img);
									status.setVisibility(View.VISIBLE);
								} else if (couponBean.getFlag().equals("2")) {
									status.setBackgroundResource(R.drawable.overtime_img);
									status.setVisibility(View.VISIBLE);
								}

							} else {
								stop.setVisibility(View.VISIBLE);
								left_num.setVisibility(View.VISIBLE);
								share.setVisibility(View.VISIBLE);
								status.setVisibility(View.GONE);
								item.setSelected(true);
								left_num.setText("剩余：" + couponBean.getLeft_num()
										+ "张");

							}
						}
						// A fill of "0" hides the spending threshold; a fill of "100", for
						// example, shows "满100使用".
						if (couponBean.getFill().trim().equals("0")) {
							fill.setVisibility(View.INVISIBLE);
						} else {
							fill.setVisibility(View.VISIBLE);
							fill.setText("满" + couponBean.getFill() + "使用");
						}
						coupon_name.setText(couponBean.getActivity_name());
						coupon_num.setText(couponBean.getBuyed_num() + "张");
						use_detail.setText(couponBean.getUse_long_text());
						level_detail.setText(couponBean.getLevel_name());
						received.setText(couponBean.getReceived_num() + "张");
						used.setText(couponBean.getUsed_num() + "张");
						refund.setText(couponBean.getReturn_num() + "张");
						// The record list is requested only after the header has been parsed, so
						// the first page always follows a successful info request.
						loadCouponnumberlist();
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(CouponDetailActivity.this,
								data.getString("msg"));
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();

						}
					}

				});
	}

	private void loadCouponnumberlist() {
		MyNet.Inst().Couponnumberlist(CouponDetailActivity.this, token,
				merchant_id, act_id, pageIndex, pageNumber, new ApiCallback() {
					// Holds the server's "total" record count from the latest page response.
					private int totalResult;

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();

						}
						load_pb.setVisibility(View.INVISIBLE);
						load_text.setVisibility(View.VISIBLE);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();

						}
						// Integer.parseInt throws NumberFormatException if the total string is not
						// numeric.
						totalResult = Integer.parseInt(data.getJSONObject(
								"data").getString("total"));
						list.addAll(JSON.parseArray(data.getJSONObject("data")
								.getString("data"), CouponBean.class));
						// Pages accumulate in the list. With pageNumber 20 and a total of 45, page
						// 1 leaves 20 items and page 2 leaves 40, so more remain. Page 3 brings
						// 45, which matches the total and stops paging. A total of 20 or less
						// stops paging after page 1.
						adapter.notifyDataSetChanged();
						// No further pages: show the empty hint or hide the footer
						if (list.size() == 0
								|| (pageIndex == 1 && totalResult < pageNumber)
								|| (pageIndex == 1 && totalResult == pageNumber)
								|| list.size() == totalResult) {
							noMoreData = true;
							// An empty result keeps the footer visible with the "暂无" hint. Any
							// other final state hides the footer and shifts it up by its own
							// height.
							if (list.size() == 0 && noMoreData) {
								footer_view.setVisibility(View.VISIBLE);
								footer_view.setPadding(0, 0, 0, 0);
								load_text.setText("暂无");

							} else {
								footer_view.setVisibility(View.GONE);
								footer_view.setPadding(0,
										-footer_view.getHeight(), 0, 0);

							}
						} else {
							// More pages remain, so the text comes back and the user can tap it
							// for the next page.
							load_pb.setVisibility(View.INVISIBLE);
							load_text.setVisibility(View.VISIBLE);
						}
						// pageIndex advances only here, so after a failed request the next tap
						// asks for the same page again.
						pageIndex += 1;
						isLoading = false;
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();

						}
						// Restores the footer text so the user can retry the same page.
						load_pb.setVisibility(View.INVISIBLE);
						load_text.setVisibility(View.VISIBLE);
					}

				});
	}

	private void couponactdel() {
		MyNet.Inst().couponactdel(CouponDetailActivity.this, token,
				merchant_id, act_id, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();

						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();

						}
						// After a successful stop, the header takes the overtime image and hides
						// stop, share and the remaining count. The item is deselected, then the
						// server's message is shown.
						stop.setVisibility(View.INVISIBLE);
						status.setBackgroundResource(R.drawable.overtime_img);
						status.setVisibility(View.VISIBLE);
						share.setVisibility(View.INVISIBLE);
						left_num.setVisibility(View.INVISIBLE);
						item.setSelected(false);
						AlertHelper.create1BTAlert(CouponDetailActivity.this,
								data.getString("msg"));

					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();

						}
						AlertHelper.create1BTAlert(CouponDetailActivity.this,
								data.getString("msg"));
					}

				});
	}

	/**
	 * Reads the activity's shared list directly, so notifyDataSetChanged must follow every change
	 * to that list.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder is created and tagged once for each new row and reused when the row
			// view is recycled.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.coupon_detail_item,
						null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the record's use time, card code and status text, taken from the list
			// at the given position.
			holder.time.setText(list.get(position).getUse_time());
			holder.card.setText(list.get(position).getCard_code());
			holder.status.setText(list.get(position).getStatus_text());

			return convertView;
		}

		class ViewHolder {
			TextView time;
			TextView card;
			TextView status;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.time = (TextView) v.findViewById(R.id.time);
			h.card = (TextView) v.findViewById(R.id.card);
			h.status = (TextView) v.findViewById(R.id.status);
		}

		protected void setResult(int resultOk, Intent intent) {

		}

	}

}
