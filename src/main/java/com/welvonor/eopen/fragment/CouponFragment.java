/*
 * Shows a merchant's coupons in a paged, pull-to-refresh list, filtered by the "title" argument
 * into active (0) or expired (1) sets. onResume and onRefresh call refreshData, which resets
 * paging and calls loadingMore. loadingMore sends a Couponlist request whose shared callback
 * replaces or appends rows in list, advances pageIndex and decides when paging stops. Entering a
 * code binds a coupon through Couponbind, and a row's stop button ends a coupon through
 * couponactdel; both reload from page 1 on success. The inner adapter reads the same list and
 * title fields to draw each row.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.AddCouponActivity;
import com.welvonor.eopen.ui.mine.CouponDetailActivity;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CouponFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {

	private View view;
	
	/**
	 * Read once per view creation from MyApp and sent with every request below.
	 */
	private String token, merchant_id;
	private MyApp myApp;
	private SharedPreferences sp;
	private SwipeRefreshLayout swipe_ly;
	private int title; // 0代表未失效 1代表已失效

	private EditText add_ET;
	private ArrayList<CouponBean> list = new ArrayList<CouponBean>();
	private CouponAdapter adapter;
	private ListView listview;
	private String productString;
	private View search_RL, pic_RL, no_RL, no_msg_rl ;
	private TextView no_text;
	private int totalResult;
	/**
	 * isRefresh selects which swipe indicator the list callback stops; can_create holds the
	 * couponcreatecheck answer.
	 */
	private Boolean isRefresh = false, can_create;
	/**
	 * 1-based page number sent with the next Couponlist request; pageNumber is the page size and
	 * is always 20.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * isLoading blocks a second page request while one is pending; noMoreData blocks requests
	 * after the last page.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	private final LatestRequest latest = new LatestRequest();
	private Boolean isClear = false;
	private String error_msg;
	private String load_str;

	private LayoutInflater inflater;
	/**
	 * Shared progress dialog; every callback dismisses it only when it exists and is showing.
	 */
	private Dialog windowsBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an Integer "title" argument; a missing argument throws while unboxing to int.
		title = (Integer) getArguments().get("title");
		inflater = LayoutInflater.from(getActivity());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.fragment_coupon, null);
		myApp = (MyApp) getActivity().getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		initView();
		return view;
	}

	private void initView() {
		// right_RL is looked up in the host activity's layout, not this fragment's view, so the
		// activity must contain that id.
		View right_RL = getActivity().findViewById(R.id.right_RL);
		search_RL = view.findViewById(R.id.search_RL);
		pic_RL = view.findViewById(R.id.pic_RL);
		add_ET = (EditText) view.findViewById(R.id.add_ET);
		// The empty-state view is inflated separately and added as a list footer, so it sits after
		// the rows and is not counted by the adapter's getCount.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
		listview = (ListView) view.findViewById(R.id.listview);
		// Adding the footer before setAdapter matters on older Android versions, which reject
		// footers added after an adapter is set.
		listview.addFooterView(no_msg_rl);

		adapter = new CouponAdapter();
		listview.setAdapter(adapter);

		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		pic_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The trimmed text is checked, so whitespace-only input also shows the empty-input
				// alert instead of calling Couponbind.
				if (StringUtils.isEmpty(add_ET.getText().toString().trim())) {
					AlertHelper.create1BTAlert(getActivity(), "输入为空");
				} else {
					productString = add_ET.getText().toString().trim();
					Couponbind();
				}
			}
		});

		add_ET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				InputMethodManager imm = (InputMethodManager) add_ET
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (StringUtils.isEmpty(add_ET.getText().toString().trim())) {
					AlertHelper.create1BTAlert(getActivity(), "输入为空");
				} else {
					productString = add_ET.getText().toString().trim();
					Couponbind();
				}
				// Returning false leaves the editor action unconsumed, so the default handling for
				// that action still runs.
				return false;
			}
		});

		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), AddCouponActivity.class);
				startActivity(intent);

			}
		});

		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume means returning from AddCouponActivity or CouponDetailActivity
		// shows the current list from page 1.
		refreshData();
	}

	/**
	 * Resets paging so the next response replaces the list: isClear makes the callback clear rows
	 * first, and clearing isLoading and noMoreData keeps loadingMore from being blocked by an
	 * earlier request still marked in flight.
	 */
	private void refreshData() {
		// latest is advanced before the new request; loadingMore then wraps the shared callback
		// with latest.only for that request.
		latest.next();
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loadingMore();
	}

	private void loadingMore() {
		// isLoading is cleared by the callback's error paths and at the end of a parsed page.
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;
		ApiCallback pageCallback = latest.only(callback);
		if (title == 0) {// 1未失效
			// The server filter is "1" for title 0 and "2" for title 1; any other title sends no
			// request.
			MyNet.Inst().Couponlist(getActivity(), token, merchant_id, "1",
					pageIndex, pageNumber, pageCallback);

		} else if (title == 1) {// 2已失效
			MyNet.Inst().Couponlist(getActivity(), token, merchant_id, "2",
					pageIndex, pageNumber, pageCallback);

		}
	}

	/**
	 * Asks the server whether a coupon can be created and stores the answer in can_create, with
	 * the server msg in error_msg on refusal; both data answers reload the list, while a network
	 * error only alerts.
	 */
	private void couponcreatecheck() {
		MyNet.Inst().Couponcreatecheck(getActivity(), token, merchant_id,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(getActivity(), data);
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						can_create = true;
						refreshData();

					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						error_msg = data.getString("msg");
						can_create = false;
						refreshData();
					}
				});

	}

	/**
	 * Binds the code the caller copied into productString and shows the server's msg; only a
	 * success reloads the list.
	 */
	private void Couponbind() {
		MyNet.Inst().Couponbind(getActivity(), token, merchant_id,
				productString, new ApiCallback() {

					@Override
					public void onNetError(String data) {

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// 添加成功后刷新列表并提示
						AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
						refreshData();

					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
					}
				});
	}

	/**
	 * Ends the coupon with act_id. Every branch dismisses the progress dialog; data errors show
	 * the server msg, network errors show nothing.
	 */
	private void couponactdel(String act_id, final int psoition) {
		MyNet.Inst().couponactdel(getActivity(), token, merchant_id, act_id,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// 结束成功后移除该项并提示
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// psoition is the row position captured when the row was bound. The row is
						// removed locally, then the list is reloaded from page 1.
						list.remove(psoition);
						adapter.notifyDataSetChanged();
						refreshData();
						AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
					}
				});

	}

	/**
	 * Shared result handler for every Couponlist page request. It reads the total count from
	 * data.total and the coupon array from data.data of the response.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {
				// isClear is true only for the first page after refreshData, so that page replaces
				// the old rows while later pages append.
				if (isClear) {
					list.clear();
				}
				// total is the server-side count of all matching coupons, used below to detect the
				// last page.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				list.addAll(JSON.parseArray(data.getJSONObject("data")
						.getString("data"), CouponBean.class));
				// no_RL is the empty-state view inside the footer, shown only while the list has
				// no rows.
				if (list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();

				// onRefresh sets isRefresh and onLoadMore clears it; a reload from onResume keeps
				// whatever value was last set.
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
				isClear = false;

				// Paging stops when no rows exist, when page 1 already holds every result, or when
				// the rows reach total. With pageNumber 20 and total 45: page 1 gives 20 rows,
				// page 2 gives 40, page 3 gives 45 == total, so noMoreData is set. With total 15,
				// page 1 alone stops it.
				if (list.size() == 0
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber)
						|| (list.size() == totalResult)) {
					noMoreData = true;
					// An empty list shows the no-coupon text in the footer; otherwise the footer
					// text is cleared.
					if (adapter.getCount() == 0) {
						load_str = "抱歉,没有优惠券";
					} else {
						load_str = "";
					}
					no_text.setText(load_str);
				}

				// pageIndex advances only after a parsed page, so a failed request asks for the
				// same page on the next load.
				pageIndex++;
				isLoading = false;
			} catch (Exception e) {

			}
		}

		// A server-side error only stops the indicators and clears isLoading; list, pageIndex and
		// isClear stay as they were.
		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isLoading = false;

		}

		// Same as onDataError, plus an alert with the network error text.
		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			AlertHelper.create1BTAlert(getActivity(), data);
		}
	};

	/**
	 * Row count and items come straight from the fragment's list, so each change to list in this
	 * class is followed by notifyDataSetChanged.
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
			// The id is just the position, so ids do not follow a coupon across reloads.
			return position;
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			CircleImageView pic;
			TextView substract, left_num, fill, startTime, endTime, type;
			View share, stop, item;
			ImageView status;
		}
			

		/**
		 * substract is bound to R.id.price and shows the coupon's subtract amount.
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = convertView;

			ViewHolder viewHolder;
			// A non-null convertView is a recycled row whose holder was attached with setTag when
			// it was first inflated.
			if (view == null) {
				view = inflater.inflate(R.layout.fragment_coupon_item, null);
				viewHolder = new ViewHolder();
				fillHolder(viewHolder, view);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			// Every branch sets visibility and selection explicitly, because a recycled row may
			// still show another coupon's state. Expired tab: flag "1" shows overdue_img, "2"
			// shows overtime_img, anything else hides the badge, and stop is always hidden. Active
			// tab: stop visible, badge hidden, item selected.
			if (title == 1) {
				viewHolder.stop.setVisibility(View.GONE);
				if (list.get(position).getFlag().trim().equals("1")) {
					viewHolder.status
							.setBackgroundResource(R.drawable.overdue_img);
					viewHolder.status.setVisibility(View.VISIBLE);
					viewHolder.item.setSelected(false);
				} else if (list.get(position).getFlag().trim().equals("2")) {
					viewHolder.status
							.setBackgroundResource(R.drawable.overtime_img);
					viewHolder.status.setVisibility(View.VISIBLE);
					viewHolder.item.setSelected(false);
				} else {
					viewHolder.status.setVisibility(View.INVISIBLE);
					viewHolder.item.setSelected(false);
				}
				
			} else {
				viewHolder.stop.setVisibility(View.VISIBLE);
				viewHolder.status.setVisibility(View.INVISIBLE);
				viewHolder.item.setSelected(true);
			}
			
				
			
			// Expired rows hide share and the remaining count; active rows show left_num.
			if (title == 1) {
				viewHolder.share.setVisibility(View.INVISIBLE);
				viewHolder.left_num.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.share.setVisibility(View.VISIBLE);
				viewHolder.left_num.setText("剩余："
						+ list.get(position).getLeft_num() + "张");
				viewHolder.left_num.setVisibility(View.VISIBLE);
			}

			// The shared ImageLoader singleton must be configured before its first displayImage
			// call.
			ImageLoader.getInstance().displayImage(
					list.get(position).getImg_url(), viewHolder.pic);
			viewHolder.substract
					.setText(list.get(position).getSubtract());
			viewHolder.fill.setText("满"
					+ list.get(position).getFill()
					+ "元使用");
			viewHolder.startTime.setText(list.get(position).getStart_time());
			viewHolder.endTime.setText(list.get(position).getEnd_time());
			viewHolder.type.setText(list.get(position).getUse_text());

			// Listeners are set on every bind so they capture this call's position, replacing
			// those left on a recycled view. The detail screen gets the act_id and the same title.
			viewHolder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),
							CouponDetailActivity.class);
					intent.putExtra("act_id", list.get(position).getAct_id());
					intent.putExtra("title", title);
					startActivity(intent);
				}
			});

			// Ending a coupon asks for confirmation first; only onConfirm sends couponactdel.
			viewHolder.stop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AlertHelper.create2BTAlert(getActivity(), "是否结束优惠券?",
							new AlertCallback() {

								@Override
								public void onConfirm(String data) {
									// A new progress dialog is built on each confirmation and
									// stored in windowsBar, the field that couponactdel's
									// callbacks dismiss.
									windowsBar = null;
									windowsBar = ProgressBarHelper
											.createWindowsBar(getActivity());
									couponactdel(list.get(position).getAct_id(),
											position);

								}

								@Override
								public void onCancel() {
								}

							});

				}
			});

			// Share takes title, content and logo from the bound coupon's getShare_info() and the
			// link from getShare_url().
			viewHolder.share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					Share share = new Share();
					share.showShare(getActivity(), list.get(position)
							.getShare_info().getTitle(), list.get(position)
							.getShare_info().getContent(),
							list.get(position).getShare_url(), list
									.get(position).getShare_info().getLogo());

				}
			});

			return view;
		}

		protected void setResult(int resultOk, Intent intent) {
		}

	}

	/**
	 * Called by the swipe layout at the bottom of the list. Once the last page is loaded, no
	 * request is made and the loading indicator stops after 1000 ms through a Handler on the
	 * calling thread's looper.
	 */
	@Override
	public void onLoadMore() {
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
			// Clearing isRefresh makes the callback stop the bottom indicator rather than the
			// refresh one.
			isRefresh = false;
			loadingMore();
		}

	}

	/**
	 * Marks the refresh indicator as the one to stop, then restarts paging from page 1.
	 */
	@Override
	public void onRefresh() {
		isRefresh = true;
		refreshData();

	}

}
