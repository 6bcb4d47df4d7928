/*
 * Shows a paged list of a brand's products and lets the user list them for sale, one at a time or
 * by checking several and sending them in one request. onCreate reads the brand, supplier,
 * merchant and agent flag from the arguments. initView wires the controls and calls
 * refresh_waitgoods, which resets paging and calls loading_wait_more. That method requests a page
 * with wait_callback, which appends rows to wait_list and flags to wait_check and decides whether
 * more pages remain. The adapter and the bulk action both read wait_check at the same index as
 * wait_list. Every successful sale action ends by calling refresh_waitgoods to reload from page
 * one.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PickGoodsFragment extends BackHandledFragment implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	/**
	 * Total product count reported by the server; compared with wait_list's size to detect the
	 * last page.
	 */
	private int totalResult;
	String tagId;
	private List<String> datelist;

	private LayoutInflater inflater;
	private MyApp myApp;
	private SharedPreferences sp;
	private String merchant_id;
	View parentView;

	private View search_RL, right_RL, tab_title,no_RL,no_msg_rl;
	private TextView right_text,no_text;

	private ListView listview;
	private UpAdapter adapter;
	/**
	 * Next page to request, starting at 1; wait_callback increments it after each successful page.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	private SwipeRefreshLayout swipe_ly;
	/**
	 * isLoading stops a second request while one is pending; noMoreData stops paging once the last
	 * page has arrived.
	 */
	boolean isLoading = false, noMoreData = false;
	private final LatestRequest latest = new LatestRequest();
	private String load_str;
	private String token;
	private ShopBandBean bandBean, upBean;
	private EditText title_ET;
	String searchKeywords;

	// 出售
	private int UP_TYPE = 1;
	/**
	 * is_allcheck mirrors the select-all icon; is_check is scratch space for the per-row toggle.
	 */
	private Boolean is_allcheck = false, is_check;
	private View bootom_LL, all_up;
	private ImageView all_check;
	private int visibleLastIndex = 0, visibleItemCount;
	/**
	 * Rows received so far, in server order; each getView call reads its row from here by
	 * position.
	 */
	private List<ShopBandBean> wait_list = new ArrayList<ShopBandBean>();
	/**
	 * Check flags, where index i marks whether row i of wait_list is selected for the bulk action.
	 */
	private List<Boolean> wait_check = new ArrayList<Boolean>();
	private Dialog windowsBar;
	/**
	 * isClear makes the next successful response replace the rows instead of appending; isVisiable
	 * shows or hides the check boxes and the bottom bar; is_agent chooses the agent endpoints over
	 * the self-listing ones.
	 */
	private Boolean isSeek = false, can_wait = false, isClear = false,
			isSearch = false, isVisiable = false, is_agent;
	private String supplier_id;

	private List<ContactSupplierBean> suppiers_list = new ArrayList<ContactSupplierBean>();
	private PopupWindow supplier_popup;
	/**
	 * Comma-joined product ids for the bulk request; only one of these two is refilled per press,
	 * chosen by is_agent.
	 */
	private String user_products = "";
	private String supplier_products = "";
	private String seekBarDate;
	double max, low,defaultdate; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getArguments();
		bandBean = (ShopBandBean) b.get("title");
		supplier_id = b.getString("supplier_id");
		is_agent = b.getBoolean("is_agent");
		merchant_id = b.getString("merchant_id");

		inflater = LayoutInflater.from(getActivity());
		adapter = new UpAdapter();
		myApp = (MyApp) getActivity().getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.fragment_pickgoods, null);

		initView();
		return parentView;
	}

	private void initView() {
		// The title bar and its right-hand text belong to the activity's layout, not this
		// fragment's, so they are looked up through getActivity.
		tab_title = getActivity().findViewById(R.id.tab_title);
		right_text = (TextView) getActivity().findViewById(R.id.right_text);
		bootom_LL = parentView.findViewById(R.id.bootom_LL);
		all_check = (ImageView) parentView.findViewById(R.id.all_check);
		all_up = parentView.findViewById(R.id.all_up);
		// The right-hand title text toggles selection mode: the bottom bar appears or hides, and
		// notifying the adapter redraws each row's check box with the new visibility.
		right_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				isVisiable = !isVisiable;
				if (isVisiable) {
					bootom_LL.setVisibility(View.VISIBLE);
				} else {
					bootom_LL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Select-all rebuilds wait_check with exactly wait_list.size() entries, all true or all
		// false, then redraws the rows.
		all_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				is_allcheck = !is_allcheck;
				all_check.setSelected(is_allcheck);
				if (is_allcheck) {
					wait_check.clear();
					for (int i = 0; i < wait_list.size(); i++) {
						wait_check.add(true);
					}
				} else {
					wait_check.clear();
					for (int i = 0; i < wait_list.size(); i++) {
						wait_check.add(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		// Bulk action: with checked rows at positions 0 and 2 holding ids 7 and 9, the buffer
		// becomes ",7,9" and substring(1) drops the leading comma to give "7,9".
		all_up.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StringBuffer self_buffer = new StringBuffer();
				StringBuffer agent_buffer = new StringBuffer();
				can_wait = false;
				for (int i = 0; i < wait_check.size(); i++) {
					if (wait_check.get(i)) {
						can_wait = true;
					}
				}
				// can_wait is recomputed from the flags on every press. If nothing is checked,
				// no request is sent and no dialog is shown.
				if (can_wait) {
					for (int i = 0; i < wait_check.size(); i++) {
						if (wait_check.get(i)) {
							// 代理
							if (is_agent) {
								agent_buffer.append(","
										+ wait_list.get(i).getProduct_id());
								supplier_products = agent_buffer.toString()
										.substring(1);
							} else {
								self_buffer.append(","
										+ wait_list.get(i).getProduct_id());
								user_products = self_buffer.toString()
										.substring(1);
							}
						}
					}
					// A fresh progress dialog replaces the old reference before the request;
					// goAllUp's error callbacks dismiss it.
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(getActivity());

					goAllUp();
				}
			}
		});

		// The empty-state view is added as a list footer, so its message appears below the rows
		// rather than replacing the list.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);

		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

		swipe_ly = (SwipeRefreshLayout) parentView.findViewById(R.id.swipe_ly);
		listview = (ListView) parentView.findViewById(R.id.listview);
		listview.addFooterView(no_msg_rl);
		adapter = new UpAdapter();
		listview.setAdapter(adapter);

		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		// Created before the first load; wait_callback dismisses it once the first page or an
		// error arrives.
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());

		refresh_waitgoods();
	}

	/**
	 * Sends one page request unless one is pending or the last page has been reached. Without a
	 * brand there is nothing to request, so selection is disabled and the empty message is shown
	 * directly.
	 */
	private void loading_wait_more() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			if (bandBean != null) {
				MyNet.Inst().Productgranted(getActivity(), token, merchant_id,
						supplier_id, bandBean.getBrand_id(), "", "", "",
						pageIndex, pageNumber, latest.only(wait_callback));
			} else {
				right_text.setEnabled(false);
				bootom_LL.setVisibility(View.GONE);
				load_str = "抱歉,没有授商品！";
				if ((windowsBar != null) && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				no_text.setText(load_str);
				no_RL.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Resets paging to page 1 with 20 rows and clears both guards so loading_wait_more can run. It
	 * advances `latest` before the request is wrapped with latest.only. isClear makes the coming
	 * response replace the rows.
	 */
	private void refresh_waitgoods() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		latest.next();
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loading_wait_more();
	}

	/**
	 * Handles every page response. isRefresh, set by onRefresh or onLoadMore, decides whether the
	 * pull-down or the pull-up indicator is stopped.
	 */
	ApiCallback wait_callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			try {
				// On a refresh the old rows and flags are dropped only now, once the new page has
				// arrived, so the list stays filled while the request is pending.
				if (isClear) {
					wait_list.clear();
					wait_check.clear();
				}
				// "total" arrives as a string; a non-numeric value lands in the
				// NumberFormatException handler below.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				wait_list.addAll(JSON.parseArray(data.getJSONObject("data")
						.getJSONArray("products").toString(),
						ShopBandBean.class));
				if (wait_list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
				}
				// Adds one unchecked flag for each row currently in wait_list.
				for (int i = 0; i < wait_list.size(); i++) {
					wait_check.add(false);
				}
				adapter.notifyDataSetChanged();

				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}

				isClear = false;

				// Paging stops when nothing came back, when the first page already covers the
				// total, or when every row has arrived. With 20 rows per page and a total of 45,
				// pages 1 and 2 leave 20 and 40 rows; page 3 brings the count to 45, which equals
				// the total, so noMoreData is set.
				if ((wait_list.size() == 0)
						|| ((pageIndex == 1) && totalResult < pageNumber)
						|| ((pageIndex == 1) && totalResult == pageNumber)
						|| wait_list.size() == totalResult) {
					noMoreData = true;
					// With no rows the selection mode is disabled and the empty message is set;
					// otherwise the footer text is cleared.
					if (adapter.getCount() == 0) {
						right_text.setEnabled(false);
						bootom_LL.setVisibility(View.GONE);
						load_str = "抱歉,没有商品！";
					} else {
						right_text.setEnabled(true);
						load_str = "";
					}
					no_text.setText(load_str);
				} else {
					right_text.setEnabled(true);
				}

				// Advances only after a successful page, so a failed request is retried at the
				// same page.
				pageIndex++;
				isLoading = false;

				if ((windowsBar != null) && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}

			} catch (NumberFormatException e) {
				if ((windowsBar != null) && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				e.printStackTrace();
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;
			right_text.setEnabled(false);
			bootom_LL.setVisibility(View.GONE);

			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}

			if ((windowsBar != null) && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
		}

		@Override
		public void onNetError(String data) {
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if ((windowsBar != null) && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			right_text.setEnabled(false);
			bootom_LL.setVisibility(View.GONE);
			AlertHelper.create1BTAlert(getActivity(), data);
		}

	};

	private boolean is_ctrl;

	/**
	 * Sends the joined ids in one request. On success the checks are reset and refresh_waitgoods
	 * reloads page one, whose callback dismisses the progress dialog. On failure only the dialog
	 * is dismissed and the message is shown.
	 */
	private void goAllUp() {
		MyNet.Inst().allUp(getActivity(), token, merchant_id, user_products,
				supplier_products, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if ((windowsBar != null) && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(getActivity(), data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						can_wait = false;
						is_allcheck = false;
						all_check.setSelected(false);
						refresh_waitgoods();
					}

					@Override
					public void onDataError(JSONObject data) {
						if ((windowsBar != null) && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper
								.create1BTAlert(getActivity(),
										data.getString("msg"));
					}
				});
	}

	/**
	 * Builds the rows from wait_list; row views are recycled through the ViewHolder stored as each
	 * view's tag.
	 */
	class UpAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return wait_list.size();
		}

		@Override
		public Object getItem(int position) {

			return wait_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because rows carry no separate numeric key.
			return position;
		}

		class ViewHolder {
			TextView price, income, agent_price, stock, description;
			ImageView pic, goods_check;
			View item, up, goods_check_RL;
		}

		private void fillHolder(ViewHolder h, View v) {

			h.price = (TextView) v.findViewById(R.id.price);
			h.income = (TextView) v.findViewById(R.id.income);
			h.agent_price = (TextView) v.findViewById(R.id.agent_price);
			h.stock = (TextView) v.findViewById(R.id.stock);
			h.pic = (ImageView) v.findViewById(R.id.pic);
			h.description = (TextView) v.findViewById(R.id.description);
			h.item = v.findViewById(R.id.item);
			h.up = v.findViewById(R.id.up);
			h.goods_check = (ImageView) v.findViewById(R.id.goods_check);
			h.goods_check_RL = v.findViewById(R.id.goods_check_RL);

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflates and caches the child views only for new rows; recycled rows reuse the
				// holder from their tag.
				convertView = inflater.inflate(R.layout.pick_goods_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(
					wait_list.get(position).getSpic(), holder.pic);// 商品照片
			if (isVisiable) {
				holder.goods_check_RL.setVisibility(View.VISIBLE);
			} else {
				holder.goods_check_RL.setVisibility(View.GONE);
			}
			holder.description.setText(wait_list.get(position).getName());// 名字
			holder.stock.setText("库存:"
					+ wait_list.get(position).getStocks_num());// 库存
			// Each range shows one value when both ends match; otherwise it shows both ends, so a
			// minimum of 5 and a maximum of 8 gives "5~8".
			if (wait_list.get(position).getMin_profit()
					.equals(wait_list.get(position).getMax_profit())) {
				holder.income.setText("收益:￥"
						+ wait_list.get(position).getMin_profit());// 收益
			} else {
				holder.income.setText("收益:￥"
						+ wait_list.get(position).getMin_profit() + "~"
						+ wait_list.get(position).getMax_profit());// 收益
			}

			if (wait_list.get(position).getLowest_price()
					.equals(wait_list.get(position).getHighest_price())) {
				holder.price.setText("￥"
						+ wait_list.get(position).getLowest_price());// 价格
			} else {
				holder.price.setText("￥"
						+ wait_list.get(position).getLowest_price() + "~￥"
						+ wait_list.get(position).getHighest_price());// 价格
			}
			if (wait_list.get(position).getMax_agent_price()
					.equals(wait_list.get(position).getMin_agent_price())) {
				holder.agent_price.setText("代理价:￥"
						+ wait_list.get(position).getMin_agent_price());// 代理价
			} else {
				holder.agent_price.setText("代理价:￥"
						+ wait_list.get(position).getMin_agent_price()
						+ "~￥"
						+ wait_list.get(position).getMax_agent_price());// 代理价
			}

			// Recycled views keep their old selected state, so it is set from wait_check on every
			// bind.
			holder.goods_check.setSelected(wait_check.get(position));

			// 商品打勾
			holder.goods_check_RL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Flips the flag in place: removing index position and inserting the negated
					// value there keeps every other index unchanged.
					is_check = wait_check.get(position);
					wait_check.remove(position);
					wait_check.add(position, !is_check);
					adapter.notifyDataSetChanged();
				}
			});

			// Lists a single product. In agent mode it sends the product's own merchant id;
			// otherwise it changes the product's status with UP_TYPE.
			holder.up.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(getActivity());

					if (is_agent)// 代理
					{
						MyNet.Inst().Agentproduct(getActivity(), token,
								merchant_id,
								wait_list.get(position).getProduct_id(),
								wait_list.get(position).getMerchant_id(),
								new ApiCallback() {

									@Override
									public void onDataSuccess(JSONObject data) {
										try {
											windowsBar.dismiss();
											AlertHelper
													.create1BTAlert(
															getActivity(),
															data.getString("msg"),
															new AlertCallback() {

																@Override
																public void onConfirm(
																		String data) {
																	// After the user confirms the success alert, a new
																	// progress dialog is created and the list reloads
																	// from page one.
																	windowsBar = null;
																	windowsBar = ProgressBarHelper
																			.createWindowsBar(getActivity());
																	isClear = true;
																	refresh_waitgoods();
																}

																@Override
																public void onCancel() {

																}
															});

										} catch (Exception e) {
											e.printStackTrace();
										}

									}

									@Override
									public void onDataError(JSONObject data) {
										windowsBar.dismiss();
										AlertHelper.create1BTAlert(
												getActivity(),
												data.getString("msg"));
									}

									@Override
									public void onNetError(String data) {
										windowsBar.dismiss();
										AlertHelper
												.create1BTAlert(getActivity(),
														data);
									}
								});
					} else {
						MyNet.Inst().Changeprostatus(getActivity(), token,
								merchant_id,
								wait_list.get(position).getProduct_id(),
								UP_TYPE, new ApiCallback() {

									@Override
									public void onDataSuccess(JSONObject data) {
										try {
											windowsBar.dismiss();
											AlertHelper
													.create1BTAlert(
															getActivity(),
															data.getString("msg"),
															new AlertCallback() {

																@Override
																public void onConfirm(
																		String data) {
																	// Same confirm-then-reload path as the agent branch.
																	windowsBar = null;
																	windowsBar = ProgressBarHelper
																			.createWindowsBar(getActivity());
																	isClear = true;
																	refresh_waitgoods();
																}

																@Override
																public void onCancel() {

																}
															});

										} catch (Exception e) {
											e.printStackTrace();
										}

									}

									@Override
									public void onDataError(JSONObject data) {
										windowsBar.dismiss();
										AlertHelper.create1BTAlert(
												getActivity(),
												data.getString("msg"));
									}

									@Override
									public void onNetError(String data) {
										windowsBar.dismiss();
										AlertHelper
												.create1BTAlert(getActivity(),
														data);
									}
								});

					}
				}
			});

			return convertView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if ((windowsBar != null) && windowsBar.isShowing()) {
			windowsBar.dismiss();
		}
	}

	@Override
	public boolean onBackPressed() {

		return false;
	}

	@Override
	public boolean onFirstFragment() {

		return false;
	}

	@Override
	public boolean onSecondFragment() {

		return false;
	}

	// 上拉加载更多
	@Override
	public void onLoadMore() {
		// When the last page is already loaded, no request is sent; the pull-up indicator is
		// stopped after a 1000 ms delay with a message.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);

			if ((windowsBar != null) && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}

		} else {
			// Marks this as a pull-up load so wait_callback stops the loading indicator rather
			// than the refresh one.
			isRefresh = false;
			loading_wait_more();
		}
	}

	/**
	 * Shared with wait_callback: true after a pull-down refresh, false after a pull-up load.
	 */
	private boolean isRefresh = false;

	// 刷新
	@Override
	public void onRefresh() {
		// Waits 2000 ms, then marks the load as a refresh and reloads from page one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refresh_waitgoods();
			}
		}, 2000);
	}
}
