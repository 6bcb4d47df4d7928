/*
 * Lists the products of one merchant group page by page in a pull-to-refresh list. It also lets
 * the user edit the group, add products to it, take checked products off sale, remove them from
 * the group, open per-product actions, and quick-add one product to the app-wide order map.
 * onCreate reads the session and group values, then initView wires the buttons and starts the
 * first load through refreshgoods, which resets paging and calls loading_on_more. on_callback
 * appends each page to goods_list and check_list, and UpAdapter draws rows from its copy of
 * goods_list plus check_list by position. isVisiable switches rows between browsing and selection
 * mode, and most successful changes end in refreshgoods and set is_success, which is handed back
 * to the caller when the screen closes.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements both swipe listeners: pull-down calls onRefresh, which restarts at page 1, and
 * pull-up calls onLoadMore, which asks for the next page unless the last one has already arrived.
 */
public class ClassifyGoodsActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private MyApp myApp;
	private TextView top_tittle, right_text;
	/**
	 * no_RL and no_text live inside no_msg_rl, which becomes the list footer, so the empty-group
	 * message scrolls with the rows instead of replacing the list.
	 */
	private View right_RL, no_RL, bottom_choose, bottom_manage, no_msg_rl, bottom_LL;
	private UpAdapter adapter;
	/**
	 * isVisiable is selection mode: getView shows each row's check box only while it is true. The
	 * activity-level can_on is set by the delete button when any row is checked and cleared by the
	 * success callbacks of goAllDown, goAllDel and goTop.
	 */
	private Boolean isVisiable = false, ispopu = false, can_on = false;
	private TextView no_text;
	private ImageView all_check, move_img;
	private View all_down, all_del, first_bt, second_bt, third_bt;
	private TextView move_text;
	private ListView listview;
	/**
	 * user_products and supplier_products hold comma-joined ids of checked rows split by agent
	 * level, product_ids holds the comma-joined ids to remove from the group, and load_str holds
	 * the footer text shown once paging ends.
	 */
	private String user_products = "", supplier_products = "",
			product_ids = "", load_str, group_id, group_name, group_num,
			merchant_id, token;
	private SharedPreferences sp;
	/**
	 * pageIndex is the 1-based page to request next and pageNumber is the page size; refreshgoods
	 * puts them back to 1 and 20.
	 */
	int pageIndex = 1, pageNumber = 20;
	private SwipeRefreshLayout swipe_ly;
	/**
	 * Entry i of check_list is the check state of row i of goods_list; getView, the row check box
	 * and both bulk buttons read it by that index.
	 */
	private List<Boolean> check_list = new ArrayList<Boolean>();
	private List<ShopGoodsBean> goods_list = new ArrayList<ShopGoodsBean>();
	private View title_RL, left_RL;
	/**
	 * Shared progress dialog: a new one is created before each network action, and the callbacks
	 * or the list reload dismiss it.
	 */
	private Dialog windowsBar;
	private Style1Bean style1Bean;
	private Style2Bean style2Bean;
	private Style3Bean style3Bean;
	private boolean goods_is_Gift = false;
	private Boolean is_check, isRefresh = false;
	private LayoutInflater inflater;
	/**
	 * isLoading blocks a second page request while one is in flight, and noMoreData stops paging
	 * once on_callback decides the last page has arrived.
	 */
	boolean isLoading = false, noMoreData = false;
	/**
	 * When true, the next successful page response replaces goods_list and check_list instead of
	 * appending to them.
	 */
	private Boolean isClear = false;
	/**
	 * totalResult is the server's total product count for the group, total_num is a scratch
	 * quantity used by quick add, and resultCode is the code from the launching intent that
	 * setResult echoes back.
	 */
	private int totalResult = 0, total_num, resultCode;
	/**
	 * is_add is cleared when quick add finds an order-map entry it may not merge with and is reset
	 * to true afterwards. is_success tells the caller something changed, and the three can_style
	 * flags are scratch markers for de-duplicating style values.
	 */
	private Boolean is_add = true, is_allcheck = false, is_success = false,
			can_style1_add = true, can_style2_add = true,
			can_style3_add = true;
	private Bundle data;

	/**
	 * Session values and the group extras must be read before initView, because initView sets the
	 * title from group_name and its first load sends token, merchant_id and group_id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classifygoods);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();// 获取存在本地的公共数据
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		MyApp.addActivity(this);// Activity加入到集合中
		group_id = getIntent().getStringExtra("group_id");
		group_name = getIntent().getStringExtra("group_name");
		group_num = getIntent().getStringExtra("group_num");
		// Defaults to 0 when the launcher passed no resultCode; this value, not a standard result
		// constant, is what the screen returns when closed.
		resultCode = getIntent().getIntExtra("resultCode", 0);
		initView();
		// Registered after the views exist, since a type 44 broadcast calls refreshgoods, which
		// uses the adapter and the footer.
		initReceiver();
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		top_tittle.setText(group_name);
		right_RL = findViewById(R.id.right_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setBackgroundResource(R.drawable.search_img);
		// The back arrow returns is_success under the launcher's resultCode, the same result
		// onBackPressed sends.
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("is_success", is_success);
				setResult(resultCode, data);
				finish();
			}
		});
		// Inflated without a parent so it can be attached later through addFooterView.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview = (ListView) findViewById(R.id.listview);
		bottom_LL = findViewById(R.id.bottom_LL);
		bottom_choose = findViewById(R.id.bottom_choose);
		bottom_manage = findViewById(R.id.bottom_manage);
		move_text = (TextView) findViewById(R.id.move_text);
		move_img = (ImageView) findViewById(R.id.move_img);
		all_check = (ImageView) findViewById(R.id.all_check);
		all_down = findViewById(R.id.all_down);
		all_del = findViewById(R.id.all_del);
		first_bt = findViewById(R.id.first_bt);
		second_bt = findViewById(R.id.second_bt);
		third_bt = findViewById(R.id.third_bt);
		// right_text doubles as a mode marker. third_bt writes "完成" into it on entering selection
		// mode, so non-empty text means a tap leaves selection mode, and empty text means a tap
		// opens the product search scoped to this group.
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringUtils.isNotEmpty(right_text.getText().toString())) {
					bottom_choose.setVisibility(View.VISIBLE);
					bottom_manage.setVisibility(View.GONE);
					right_text.setText("");
					right_text.setBackgroundResource(R.drawable.search_img);
					isVisiable = false;
					// Redraws the rows so getView reads the cleared isVisiable and hides every
					// check box.
					adapter.notifyDataSetChanged();
				} else {
					Intent intent = new Intent(ClassifyGoodsActivity.this,
							ClassifyProductSearchActivity.class);
					intent.putExtra("group_id", group_id);
					startActivity(intent);
				}
			}
		});
		first_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request 110: onActivityResult takes the edited group_name from the result and
				// reloads when it reports is_success.
				Intent intent = new Intent(ClassifyGoodsActivity.this,
						FillClassifyActivity.class);
				intent.putExtra("group_id", group_id);
				intent.putExtra("group_name", group_name);
				intent.putExtra("group_num", group_num);
				intent.putExtra("tiltle", "编辑分类");
				startActivityForResult(intent, 110);
			}
		});
		second_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request 111: the result's product_ids are added to this group through
				// AddGroupProduct.
				Intent intent = new Intent(ClassifyGoodsActivity.this,
						SelectGoodsActivity.class);
				intent.putExtra("myselectNumber", 100);
				intent.putExtra("is_need", true);
				intent.putExtra("is_classify", true);
				intent.putExtra("group_id", group_id);
				intent.putExtra("result_code", 111);
				startActivityForResult(intent, 111);

			}
		});
		third_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selection mode is only entered when at least one product is loaded, so the
				// bottom bar never switches over an empty list.
				if (goods_list.size() > 0) {
					bottom_choose.setVisibility(View.GONE);
					bottom_manage.setVisibility(View.VISIBLE);
					right_text.setText("完成");
					right_text.setBackgroundDrawable(null);
					all_check.setSelected(false);
					isVisiable = !isVisiable ? true : false;
					adapter.notifyDataSetChanged();
				}
			}
		});
		// Splits the checked rows by agent level into two comma lists and takes them off sale in
		// one request. Example: checked ids 5 (level "0"), 7 (level "1") and 9 (level "0") give
		// user_products "5,9" and supplier_products "7".
		all_down.setOnClickListener(new View.OnClickListener() {
			// This listener's own can_on hides the activity field of the same name, so the reset
			// in goAllDown's success callback does not reach it; each click resets it instead.
			private Boolean can_on = false;
			@Override
			public void onClick(View v) {
				StringBuffer self_buffer = new StringBuffer();
				StringBuffer agent_buffer = new StringBuffer();
				// Both lists restart empty on every click, so a side with no checked rows is sent
				// as an empty string rather than as a previous selection.
				can_on = false;
				user_products = "";
				supplier_products = "";
				// The first pass only detects whether anything is checked; with nothing checked no
				// request is made.
				for (int i = 0; i < check_list.size(); i++) {
					if (check_list.get(i)) {
						can_on = true;
					}
				}
				if (can_on) {
					for (int i = 0; i < check_list.size(); i++) {
						if (check_list.get(i)) {
							if (goods_list.get(i).getAgent_level().equals("0")) {
								self_buffer.append(","
										+ goods_list.get(i).getProduct_id());
								// substring(1) drops the leading comma; the string is rebuilt
								// after each append, so it holds the full list when the loop ends.
								user_products = self_buffer.toString()
										.substring(1);
							} else {
								agent_buffer.append(","
										+ goods_list.get(i).getProduct_id());
								supplier_products = agent_buffer.toString()
										.substring(1);
							}
						}
					}
					goAllDown();
				}
			}
		});
		// Joins the ids of all checked rows, whatever their agent level, and removes them from
		// this group through goAllDel; the progress dialog is created first so the callbacks have
		// something to dismiss.
		all_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuffer top_buffer = new StringBuffer();
				for (int i = 0; i < check_list.size(); i++) {
					if (check_list.get(i)) {
						can_on = true;
					}
				}
				if (can_on) {
					for (int i = 0; i < check_list.size(); i++) {
						if (check_list.get(i)) {
							top_buffer.append(","
									+ goods_list.get(i).getProduct_id());
							// Same leading-comma trim as the take-down lists: ids "5" and "7" give
							// ",5,7" and then "5,7".
							product_ids = top_buffer.toString()
									.substring(1);
						}
					}
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(ClassifyGoodsActivity.this);
					goAllDel(product_ids);
				}
			}
		});
		// Rebuilds check_list from scratch with one entry per product now in goods_list, all true
		// or all false, then redraws so every check box matches.
		all_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				is_allcheck = !is_allcheck;
				all_check.setSelected(is_allcheck);
				if (is_allcheck) {
					check_list.clear();
					for (int i = 0; i < goods_list.size(); i++) {
						check_list.add(true);
					}
				} else {
					check_list.clear();
					for (int i = 0; i < goods_list.size(); i++) {
						check_list.add(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		adapter = new UpAdapter();
		// The adapter starts empty; rows appear when on_callback calls setList.
		listview.setAdapter(adapter);
		listview.addFooterView(no_msg_rl);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		// Progress dialog for the first page; on_callback or its error paths dismiss it.
		windowsBar = null;
		windowsBar = ProgressBarHelper
				.createWindowsBar(ClassifyGoodsActivity.this);
		refreshgoods();
	}

	/**
	 * Listens app-wide on the application context, so the receiver is not tied to this window;
	 * onDestroy must unregister on the same context.
	 */
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"com.welvonor.eopen.broadcast");
		getApplicationContext().registerReceiver(bReceiver, intentFilter);
	}

	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a type reads as 101 and is ignored; only type 44 reloads the
			// list.
			int type = intent.getIntExtra("type", 101);
			if (type == 44) {
				refreshgoods();
			}
		}
	};

	/**
	 * Restarts paging at page 1 with size 20 and flags the response to replace the current rows.
	 * isLoading is forced false, so a refresh goes out even while an earlier page request is still
	 * pending.
	 */
	private void refreshgoods() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loading_on_more();
	}

	/**
	 * 商品管理网络连接请求
	 */
	private void loading_on_more() {

		// Drops the call while a page is loading or after the last page; isLoading stays true
		// until on_callback or an error callback clears it.
		if (!isLoading && !noMoreData) {
			isLoading = true;

			System.out.println("pageIndex  ----  " + pageIndex);
			// The response for this page arrives in on_callback.
			MyNet.Inst().ClassifyProductlist(this, token, merchant_id,
					group_id, "", pageIndex, pageNumber, on_callback);
		}
	}

	/**
	 * Handles every page response: success merges rows and advances paging, while both failure
	 * paths stop the swipe indicator and leave pageIndex unchanged, so the same page is requested
	 * again.
	 */
	ApiCallback on_callback = new ApiCallback() {
		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// Clearing here rather than in refreshgoods keeps the old rows on screen until new
			// data is in hand.
			if (isClear) {
				goods_list.clear();
				check_list.clear();
			}
			// total arrives as a string; Integer.parseInt throws if it is missing or not numeric.
			totalResult = Integer
					.parseInt(data.getJSONObject("data").getString("total"));
			goods_list.addAll(JSON.parseArray(data.getJSONObject("data")
					.getString("products"), ShopGoodsBean.class));

			if (goods_list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			} else {
				no_RL.setVisibility(View.GONE);
			}
			// Appends one false per row in goods_list; after a refresh both lists were just
			// cleared, so each row starts unchecked.
			for (int i = 0; i < goods_list.size(); i++) {
				check_list.add(false);
			}
			// The adapter keeps its own copy, so changes to goods_list show only after this call.
			adapter.setList(goods_list);
			adapter.notifyDataSetChanged();

			// isRefresh is set by onRefresh and cleared by onLoadMore; the first load leaves it
			// false, so that load stops the load-more indicator.
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isClear = false;
			// Marks the end of paging. Example with pageNumber 20 and a total of 45: pages 1 and 2
			// bring the list to 20 and 40, and page 3 brings it to 45, which equals totalResult,
			// so noMoreData is set. A total of 12 or 20 stops after page 1.
			if (goods_list.size() == 0
					|| (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| (goods_list.size() == totalResult)) {
				noMoreData = true;
				// The empty-group message is chosen only when no rows are loaded; otherwise
				// no_text gets whatever load_str already holds.
				if (adapter.getCount() == 0) {
					isVisiable = false;
					load_str = "分类里没有商品";
				}
				no_text.setText(load_str);
			}
			// Advanced only after a success, so a failed request is retried with the same page
			// number.
			pageIndex++;
			isLoading = false;
		}

		@Override
		public void onDataError(JSONObject data) {
			// A failed load also drops selection mode.
			isVisiable = false;
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}

		}

		@Override
		public void onNetError(String data) {
			isVisiable = false;
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// An alert is built only while netAlert is null, so repeated failures do not pile up
			// dialogs.
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(
						ClassifyGoodsActivity.this, data);
			}
		}
	};

	/**
	 * 全部下架按钮功能
	 */
	private void goAllDown() {
		// Takes the two id lists built by all_down off sale. On success it leaves selection mode,
		// marks is_success and reloads, and the reload's response dismisses windowsBar.
		MyNet.Inst().allDown(this, token, merchant_id, user_products,
				supplier_products, new ApiCallback() {
					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									ClassifyGoodsActivity.this, data);
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						can_on = false;
						is_success = true;
						if (all_check.isSelected()) {
							bottom_choose.setVisibility(View.VISIBLE);
							bottom_manage.setVisibility(View.GONE);
							right_text.setText("");
							right_text
									.setBackgroundResource(R.drawable.search_img);
							isVisiable = false;
						}
						all_check.setSelected(false);
						bottom_choose.setVisibility(View.VISIBLE);
						bottom_manage.setVisibility(View.GONE);
						right_text.setText("");
						right_text.setBackgroundResource(R.drawable.search_img);
						isVisiable = false;
						// Resets paging and reloads page 1, which also rebuilds check_list with
						// every row unchecked.
						refreshgoods();
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// Shows the server's msg field as a one-button alert.
						AlertHelper.create1BTAlert(ClassifyGoodsActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * 全部删除按钮功能
	 */
	private void goAllDel(String del_product) {
		// Removes the given comma-joined ids from this group; it is called with the checked rows
		// from all_del or with a single id from the more sheet.
		MyNet.Inst().allDel(this, token, merchant_id, group_id, del_product,
				new ApiCallback() {
					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									ClassifyGoodsActivity.this, data);
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// Selection mode is left only when select-all was on; after removing some
						// rows the check boxes stay visible for further picks.
						if (all_check.isSelected()) {
							bottom_choose.setVisibility(View.VISIBLE);
							bottom_manage.setVisibility(View.GONE);
							right_text.setText("");
							right_text
									.setBackgroundResource(R.drawable.search_img);
							isVisiable = false;
						}
						can_on = false;
						all_check.setSelected(false);
						is_success = true;
						// The reload clears check_list so no removed product stays checked; its
						// response dismisses windowsBar.
						refreshgoods();
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(ClassifyGoodsActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * 商品置顶
	 */
	private void goTop(String product_ids) {
		// Sends the ids to the allTop request; on success it reloads so the list order comes from
		// the server again.
		MyNet.Inst().allTop(this, token, merchant_id, product_ids,
				new ApiCallback() {
					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									ClassifyGoodsActivity.this, data);
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						can_on = false;
						refreshgoods();
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(ClassifyGoodsActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * Draws one row per product from its own copy of the list. It reads check state from the
	 * activity's check_list by position and acts on a row through the activity's request methods.
	 */
	class UpAdapter extends BaseAdapter {
		/**
		 * Holds each row's child views so findViewById runs once per inflated row, not on every
		 * scroll.
		 */
		private class ViewHolder {
			TextView price, up_TV, status_TV;
			TextView agent_price, stock, goods_type_TV, description, income;
			ImageView goods_check, pic;
			View down2, item, up, more1, more2, more3, share1, story1, story2;
			View story3, quick1, recommend_pic, on_view, out_view, wait_view;
			View top_bt, goods_check_RL;
		}

		private List<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();

		/**
		 * Clears, then copies, so the adapter's list only changes when on_callback passes new
		 * rows.
		 */
		private void setList(List<ShopGoodsBean> list_) {
			this.list.clear();
			this.list.addAll(list_);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(final int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(final int position) {
			// The position doubles as the row id.
			return position;
		}

		/**
		 * Called once for each newly inflated row; the holder is then stored as the view's tag.
		 */
		private void fillHolder(ViewHolder h, View v) {
			h.goods_type_TV = (TextView) v.findViewById(R.id.goods_type_TV);
			h.price = (TextView) v.findViewById(R.id.price);
			h.income = (TextView) v.findViewById(R.id.income);
			h.share1 = v.findViewById(R.id.share1);
			h.story1 = v.findViewById(R.id.story1);
			h.quick1 = v.findViewById(R.id.quick1);
			h.more1 = v.findViewById(R.id.more1);

			h.goods_check = (ImageView) v.findViewById(R.id.goods_check);
			h.goods_check_RL = v.findViewById(R.id.goods_check_RL);
			h.agent_price = (TextView) v.findViewById(R.id.agent_price);
			h.stock = (TextView) v.findViewById(R.id.stock);
			h.recommend_pic = v.findViewById(R.id.recommend_pic);
			h.top_bt = v.findViewById(R.id.top_bt);
			h.goods_check = (ImageView) v.findViewById(R.id.goods_check);
			h.pic = (ImageView) v.findViewById(R.id.pic);
			h.description = (TextView) v.findViewById(R.id.description);
			h.up_TV = (TextView) v.findViewById(R.id.up_TV);
			h.status_TV = (TextView) v.findViewById(R.id.status_TV);
			h.item = v.findViewById(R.id.item);
			h.on_view = v.findViewById(R.id.on_view);
			h.out_view = v.findViewById(R.id.out_view);
			h.wait_view = v.findViewById(R.id.wait_view);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when no recycled view is passed. Recycled rows keep their old
			// listeners, so every listener below is set again each time.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.shop_main_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(list.get(position).getSpic(),
					holder.pic);
			holder.description.setText(list.get(position).getName());
			holder.stock.setText("库存:" + list.get(position).getStocks_num());
			// Equal min and max profit show one value, otherwise a range. Example: "3.00" and
			// "5.00" give "收益:￥3.00~5.00". The test is string equality, so "3" and "3.00" count as
			// different.
			if (list.get(position).getMin_profit()
					.equals(list.get(position).getMax_profit())) {
				holder.income.setText("收益:￥"
						+ list.get(position).getMin_profit());
			} else {
				holder.income.setText("收益:￥"
						+ list.get(position).getMin_profit() + "~"
						+ list.get(position).getMax_profit());
			}
			// Same single-value-or-range rule for the sale price, with a currency sign on both
			// ends of the range.
			if (list.get(position).getLowest_price()
					.equals(list.get(position).getHighest_price())) {
				holder.price.setText("售价 ￥"
						+ list.get(position).getLowest_price());
			} else {
				holder.price.setText("售价 ￥"
						+ list.get(position).getLowest_price() + "~￥"
						+ list.get(position).getHighest_price());
			}
			// Hidden on every row; its click listener below does nothing.
			holder.top_bt.setVisibility(View.GONE);
			if (list.get(position).getMax_agent_price()
					.equals(list.get(position).getMin_agent_price())) {
				holder.agent_price.setText("代理价:￥"
						+ list.get(position).getMin_agent_price());
			} else {
				holder.agent_price
						.setText("代理价:￥"
								+ list.get(position).getMin_agent_price()
								+ "~￥"
								+ list.get(position).getMax_agent_price());
			}
			if (isVisiable) {
				holder.goods_check_RL.setVisibility(View.VISIBLE);
			} else {
				holder.goods_check_RL.setVisibility(View.GONE);
			}
			// Every row shows the on-sale marker; the out and waiting markers stay hidden.
			holder.on_view.setVisibility(View.VISIBLE);
			holder.out_view.setVisibility(View.GONE);
			holder.wait_view.setVisibility(View.GONE);
			// recommend_level must be a numeric string; any value above zero shows the recommend
			// badge.
			if (Integer.parseInt(list.get(position).getRecommend_level()) > 0) {
				holder.recommend_pic.setVisibility(View.VISIBLE);
			} else {
				holder.recommend_pic.setVisibility(View.GONE);
			}
			// Agent level "0" marks a self-operated product and any other value a consigned one,
			// the same split all_down uses for its two id lists.
			if (list.get(position).getAgent_level().equals("0")) {
				holder.goods_type_TV.setText("自营商品");
			} else {
				holder.goods_type_TV.setText("代销商品");
			}
			// Skipped while check_list is empty; otherwise check_list must have an entry at this
			// position or get throws.
			if (check_list.size() != 0) {
				holder.goods_check.setSelected(check_list.get(position));
			}
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassifyGoodsActivity.this,
							GoodsWebViewActivity.class);
					// Passing the bean as an extra requires ShopGoodsBean to be Serializable or
					// Parcelable.
					ShopGoodsBean goodsBean = (ShopGoodsBean) list.get(position);
					intent.putExtra("goodsBean", goodsBean);
					startActivity(intent);
				}
			});
			holder.top_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// Toggles this row by removing and re-inserting at the same index, which keeps
			// check_list aligned with the rows.
			holder.goods_check_RL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					is_check = check_list.get(position);
					check_list.remove(position);
					check_list.add(position, !is_check);
					adapter.notifyDataSetChanged();
				}
			});
			holder.status_TV.setVisibility(View.GONE);
			holder.share1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String imgUrl = list.get(position).getSpic();
					String textUrl = list.get(position).getDetail_url();
					String productname = list.get(position).getName()
							.toString();
					Share share = new Share();
					// The product name is passed twice, as both the title and the text of the
					// share.
					share.showShare(ClassifyGoodsActivity.this, productname,
							productname, textUrl, imgUrl);
				}
			});
			// Opens the story page with the thumbnail as a one-item list. self_story "0" sends
			// false, and any other value, including null, sends true. Request 203 reloads the list
			// when a result comes back with data.
			holder.story1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(list.get(position).getSpic());
					String self_story_state=list.get(position).getSelf_story();
					Intent intent = new Intent(ClassifyGoodsActivity.this,
							GoodsStoryActivity.class);
					if ("0".equals(self_story_state)) {
						intent.putExtra("self_story_state", false);
					}else {
						intent.putExtra("self_story_state", true);
					}
					intent.putExtra("product_id", list.get(position)
							.getProduct_id());
					intent.putExtra("list", arrayList);
					startActivityForResult(intent, 203);
				}
			});
			// Quick add is wired only for products with non-zero stock; otherwise the listener is
			// cleared, so a recycled row does not keep the handler of a product it showed before.
			// stocks_num must be numeric.
			if (Integer.parseInt(list.get(position).getStocks_num()) != 0) {
				holder.quick1.setOnClickListener(new View.OnClickListener() {
					// Each listener has its own dialog, so the detail callbacks dismiss the one
					// this tap opened.
					private Dialog progressDialog;
					@Override
					public void onClick(View v) {
						progressDialog= ProgressBarHelper.createWindowsBar(ClassifyGoodsActivity.this);
						// Fetches the full product with its stock list, which is needed to build
						// the style choices for the sheet.
						MyNet.Inst().Productdetail(ClassifyGoodsActivity.this,
								token, merchant_id, list.get(position)
								.getProduct_id(), new ApiCallback() {
									@Override
									public void onDataSuccess(JSONObject data) {
										try {
											ShopGoodsBean shopGoodsBean = JSON
										.parseObject(data.getString("data"),
												ShopGoodsBean.class);
									// Only "1", after trimming, marks the product as freight-free.
									if (shopGoodsBean.getIs_freightfree()
											.trim().equals("1")) {
										goods_is_Gift = true;
									} else {
										goods_is_Gift = false;
									}
									// Turns the flat stock list into a tree: distinct style1
									// values, each holding its distinct style2 values, each of
									// those holding its style3 values.
									List<Style1Bean> style1_list = new ArrayList<Style1Bean>();
									List<Style2Bean> style2_list = new ArrayList<Style2Bean>();
									List<Style3Bean> style3_list = new ArrayList<Style3Bean>();
									// The first stock always seeds the style1 list; an empty stock
									// list throws here and lands in the catch below.
									style1Bean = new Style1Bean();
									style1Bean.setPrice(shopGoodsBean
											.getStocks().get(0).getPrice());
									style1Bean.setSelling_price(shopGoodsBean
											.getStocks().get(0)
											.getSelling_price());
									style1Bean.setSku_id(shopGoodsBean
											.getStocks().get(0).getSku_id());
									style1Bean.setStyle1_name(shopGoodsBean
											.getStocks().get(0)
											.getStyle1_name());
									style1Bean.setStyle1_value(shopGoodsBean
											.getStocks().get(0)
											.getStyle1_value());
									style1Bean.setUsable_qty(shopGoodsBean
											.getStocks().get(0).getUsable_qty());
									style1Bean.setPic_path(shopGoodsBean
											.getStocks().get(0).getPic_path());
									style1_list.add(style1Bean);
									// Adds a style1 value when it differs from the previous
									// stock's value and is not already listed. Example: the values
									// Red, Red, Blue, Red give Red, then Blue; the last Red
									// differs from Blue but is already present. Each entry takes
									// its price, SKU and picture from the first stock that has its
									// value.
									for (int i = 1; i < shopGoodsBean
											.getStocks().size(); i++) {
										can_style1_add = true;
										if (!shopGoodsBean.getStocks()
												.get(i - 1).getStyle1_value()
												.equals(shopGoodsBean
														.getStocks().get(i)
														.getStyle1_value())) {
											for (int j = 0; j < style1_list
													.size(); j++) {
												if (style1_list
														.get(j)
														.getStyle1_value()
														.equals(shopGoodsBean
																.getStocks()
																.get(i)
																.getStyle1_value())) {
													can_style1_add = false;
												}
											}
											if (can_style1_add) {
												style1Bean = new Style1Bean();
												style1Bean
														.setPrice(shopGoodsBean
																.getStocks()
																.get(i)
																.getPrice());
												style1Bean
														.setSelling_price(shopGoodsBean
																.getStocks()
																.get(i)
																.getSelling_price());
												style1Bean
														.setSku_id(shopGoodsBean
																.getStocks()
																.get(i)
																.getSku_id());
												style1Bean
														.setStyle1_name(shopGoodsBean
																.getStocks()
																.get(i)
																.getStyle1_name());
												style1Bean
														.setStyle1_value(shopGoodsBean
																.getStocks()
																.get(i)
																.getStyle1_value());
												style1Bean
														.setUsable_qty(shopGoodsBean
																.getStocks()
																.get(i)
																.getUsable_qty());
												style1Bean
														.setPic_path(shopGoodsBean
																.getStocks()
																.get(i)
																.getPic_path());
												style1_list.add(style1Bean);
											}
										}
									}

									// 判断是否有style2
									if (StringUtils
											.isNotEmpty(shopGoodsBean
													.getStocks().get(0)
													.getStyle2_value())) {
										// For each style1 value, gathers the distinct style2
										// values among stocks with that style1 value. Example:
										// stocks (Red,S), (Red,M) and (Blue,S) give Red → S, M and
										// Blue → S.
										for (int i = 0; i < style1_list.size(); i++) {
											for (int j = 0; j < shopGoodsBean
													.getStocks().size(); j++) {
												if (shopGoodsBean.getStocks()
														.get(j)
														.getStyle1_value()
														.equals(style1_list
																.get(i)
																.getStyle1_value())) {
													// Reset per stock; the inner loop clears it when the
													// style2 value is already in the list.
													can_style2_add = true;
													for (int y = 0; y < style2_list
															.size(); y++) {
														if (style2_list
																.get(y)
																.getStyle2_value()
																.equals(shopGoodsBean
																		.getStocks()
																		.get(j)
																		.getStyle2_value())) {
															can_style2_add = false;
														}
													}
													if (can_style2_add) {
														style2Bean = new Style2Bean();
														style2Bean
																.setPrice(shopGoodsBean
																		.getStocks()
																		.get(j)
																		.getPrice());
														style2Bean
																.setSelling_price(shopGoodsBean
																		.getStocks()
																		.get(j)
																		.getSelling_price());
														style2Bean
																.setSku_id(shopGoodsBean
																		.getStocks()
																		.get(j)
																		.getSku_id());
														style2Bean
																.setStyle2_name(shopGoodsBean
																		.getStocks()
																		.get(j)
																		.getStyle2_name());
														style2Bean
																.setStyle2_value(shopGoodsBean
																		.getStocks()
																		.get(j)
																		.getStyle2_value());
														style2Bean
																.setStyle1_value(shopGoodsBean
																		.getStocks()
																		.get(j)
																		.getStyle1_value());
														style2Bean
																.setUsable_qty(shopGoodsBean
																		.getStocks()
																		.get(j)
																		.getUsable_qty());
														style2_list
																.add(style2Bean);
													}
												}
											}
											style1_list.get(i).setStyle2_list(
													style2_list);
											style2_list.clear();
										}
										// 判断是否有style3
										if (StringUtils.isNotEmpty(shopGoodsBean
												.getStocks().get(0)
												.getStyle3_name())) {
											// For each style1 and style2 pair, gathers the
											// distinct style3 values among stocks that match both,
											// so each pair gets its own option list.
											for (int i = 0; i < style1_list
													.size(); i++) {
												for (int j = 0; j < style1_list
														.get(i)
														.getStyle2_list().size(); j++) {
													// Each pair starts a fresh de-duplication.
													style3_list.clear();
													for (int k = 0; k < shopGoodsBean
															.getStocks().size(); k++) {
														// The duplicate test runs before the pair match, so
														// a value already listed is skipped even if this
														// stock belongs to the pair.
														can_style3_add = true;
														for (int y = 0; y < style3_list
																.size(); y++) {
															if (style3_list
																	.get(y)
																	.getStyle3_value()
																	.equals(shopGoodsBean
																			.getStocks()
																			.get(k)
																			.getStyle3_value())) {
																can_style3_add = false;
															}
														}
														if (can_style3_add) {
															if (shopGoodsBean
																	.getStocks()
																	.get(k)
																	.getStyle1_value()
																	.equals(style1_list
																			.get(i)
																			.getStyle1_value())
																	&& shopGoodsBean
																			.getStocks()
																			.get(k)
																			.getStyle2_value()
																			.equals(style1_list
																					.get(i)
																					.getStyle2_list()
																					.get(j)
																					.getStyle2_value())) {
																style3Bean = new Style3Bean();
																style3Bean
																		.setPrice(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getPrice());
																style3Bean
																		.setSelling_price(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getSelling_price());
																style3Bean
																		.setSku_id(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getSku_id());
																style3Bean
																		.setStyle3_name(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getStyle3_name());
																style3Bean
																		.setStyle3_value(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getStyle3_value());
																style3Bean
																		.setStyle2_value(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getStyle2_value());
																style3Bean
																		.setUsable_qty(shopGoodsBean
																				.getStocks()
																				.get(k)
																				.getUsable_qty());
																style3_list
																		.add(style3Bean);
															}
														}
													}
													style1_list.get(i)
															.getStyle2_list()
															.get(j)
															.setStyle3_list(
																	style3_list);
												}
											}
										}
									}

									// Dismissed only after the tree is built; if building throws,
									// the catch dismisses it instead.
									progressDialog.dismiss();

									// The sheet follows the deepest style level that has a name on
									// the first stock: style3 opens the three-level sheet,
									// otherwise style2 opens the two-level one, otherwise style1
									// opens the one-level one. With no names, no sheet opens.
									if (StringUtils.isNotEmpty(shopGoodsBean
													.getStocks().get(0)
													.getStyle3_name())) {
										QuickAddActionSheet3
												.showSheet(
														ClassifyGoodsActivity.this,
														shopGoodsBean,
														style1_list,
														goods_is_Gift,
														new QuickAddActionSheet3.OnActionSheetSelected3() {
															@Override
															public void onClick(
																	int whichButton,
																	final QuickGoodsBean quickGoodsBean,
																	final Boolean is_Gift) {
																// Only button 3 changes anything: it puts the chosen
																// item into the order map shared through MyApp and
																// asks whether to check out or keep shopping.
																switch (whichButton) {
																case 3:
																	total_num = Integer
																.parseInt(quickGoodsBean
																		.getNum());
																	// With an empty map, the item goes in directly,
																	// keyed by its toString value.
																	if (MyApp.order_map
																.size() == 0) {
																		MyApp.order_map
																				.put(quickGoodsBean
																						.toString(),
																						quickGoodsBean);
																		AlertHelper
																				.create2BTAlert(
																						ClassifyGoodsActivity.this,
																						"是否继续购买",
																						"结算",
																						"继续",
																						new AlertCallback() {
																							@Override
																							public void onConfirm(
																									String result) {
																								// Checkout hands the whole map over, so the cast
																								// needs the map to be serializable; supplier_id
																								// comes from the item just added.
																								Intent intent = new Intent(
																										ClassifyGoodsActivity.this,
																										QuickActivity.class);
																								intent.putExtra(
																										"quickGoodsBean_down",
																										(Serializable) MyApp.order_map);
																								intent.putExtra(
																										"supplier_id",
																										quickGoodsBean
																												.getSupplier_id());
																								intent.putExtra(
																										"merchant_id",
																										merchant_id);
																								intent.putExtra(
																										"is_Gift",
																										is_Gift);
																								startActivity(intent);
																							}
																							@Override
																							public void onCancel() {

																							}
																						});
																	} else {
																		// With a non-empty map, every entry is compared by
																		// mark. Same mark and same key: the quantities are
																		// summed into the new item, so an entry with num "2"
																		// and a new pick of "3" give "5", and the put below
																		// replaces the entry. A different mark on any entry
																		// blocks the add and shows the cannot-merge toast.
																		for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
																		.entrySet()) {
																			if (quickGoodsBean
																	.getMark()
																	.equals(element
																	.getValue()
																	.getMark())) {
																		if (quickGoodsBean
																.toString()
																.equals(element
																.getKey())) {
																	total_num = Integer
																.parseInt(quickGoodsBean
																.getNum())
																+ Integer
																.parseInt(element
																.getValue()
																.getNum());
																	quickGoodsBean
																.setNum(total_num
																+ "");
																}
																			} else {
																		is_add = false;
																		Toast.makeText(
																ClassifyGoodsActivity.this,
																"不同供应商或品牌商品无法合并",
																Toast.LENGTH_LONG)
																.show();
																			}
																		}

																		// Adds or replaces by key only when no entry had a
																		// different mark.
																		if (is_add) {
																	MyApp.order_map
																			.put(quickGoodsBean
																	.toString(),
																	quickGoodsBean);
																		}
																		// Reset so the next pick starts out allowed; the
																		// prompt that follows appears whether or not the
																		// item was added.
																		is_add = true;
																		AlertHelper
																.create2BTAlert(
																ClassifyGoodsActivity.this,
																"是否继续购买",
																"结算",
																"继续",
																new AlertCallback() {
																	@Override
																	public void onConfirm(
																String result) {
																		Intent intent = new Intent(
																ClassifyGoodsActivity.this,
																QuickActivity.class);
																		intent.putExtra(
																"quickGoodsBean_down",
																(Serializable) MyApp.order_map);
																		intent.putExtra(
																"supplier_id",
																quickGoodsBean
																.getSupplier_id());
																		intent.putExtra(
																"merchant_id",
																merchant_id);
																		intent.putExtra(
																"is_Gift",
																is_Gift);
																		startActivity(intent);
																	}
																	@Override
																	public void onCancel() {

																	}
																});
																	}
																	break;
																default:
																	break;
																}
															}
														},
														new DialogInterface.OnCancelListener() {
															@Override
															public void onCancel(
																	DialogInterface dialog) {
															}
														});
									} else if (StringUtils
											.isNotEmpty(shopGoodsBean
													.getStocks().get(0)
													.getStyle2_name())) {
										// Same order-map flow as the three-level branch, for
										// products whose style2 has a name.
										QuickAddActionSheet2
												.showSheet(
														ClassifyGoodsActivity.this,
														shopGoodsBean,
														style1_list,
														goods_is_Gift,
														new QuickAddActionSheet2.OnActionSheetSelected2() {
															@Override
															public void onClick(
																	int whichButton,
																	final QuickGoodsBean quickGoodsBean,
																	final Boolean is_Gift) {
																switch (whichButton) {
																// Button 3 is again the only handled choice.
																case 3:
																	total_num = Integer
																.parseInt(quickGoodsBean
																		.getNum());
																	if (MyApp.order_map
																.size() == 0) {
																		MyApp.order_map
																				.put(quickGoodsBean
																						.toString(),
																						quickGoodsBean);
																		AlertHelper
																				.create2BTAlert(
																						ClassifyGoodsActivity.this,
																						"是否继续购买",
																						"结算",
																						"继续",
																						new AlertCallback() {
																							@Override
																							public void onConfirm(
																									String result) {
																								Intent intent = new Intent(
																										ClassifyGoodsActivity.this,
																										QuickActivity.class);
																								intent.putExtra(
																										"quickGoodsBean_down",
																										(Serializable) MyApp.order_map);
																								intent.putExtra(
																										"supplier_id",
																										quickGoodsBean
																												.getSupplier_id());
																								intent.putExtra(
																										"merchant_id",
																										merchant_id);
																								intent.putExtra(
																										"is_Gift",
																										is_Gift);
																								startActivity(intent);
																							}
																							@Override
																							public void onCancel() {

																							}
																						});
																	} else {
																		// Same merge rules as above: a matching mark and key
																		// sum the quantities, and a foreign mark blocks the
																		// add.
																		for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
																		.entrySet()) {
																			if (quickGoodsBean
																	.getMark()
																	.equals(element
																	.getValue()
																	.getMark())) {
																		if (quickGoodsBean
																.toString()
																.equals(element
																.getKey())) {
																	total_num = Integer
																.parseInt(quickGoodsBean
																.getNum())
																+ Integer
																.parseInt(element
																.getValue()
																.getNum());
																	quickGoodsBean
																.setNum(total_num
																+ "");
																}
																			} else {
																		is_add = false;
																		Toast.makeText(
																ClassifyGoodsActivity.this,
																"不同供应商或品牌商品无法合并",
																Toast.LENGTH_LONG)
																.show();
																			}
																		}

																		if (is_add) {
																	MyApp.order_map
																			.put(quickGoodsBean
																	.toString(),
																	quickGoodsBean);
																		}
																		is_add = true;
																		AlertHelper
																.create2BTAlert(
																ClassifyGoodsActivity.this,
																"是否继续购买",
																"结算",
																"继续",
																new AlertCallback() {
																	@Override
																	public void onConfirm(
																String result) {
																		Intent intent = new Intent(
																ClassifyGoodsActivity.this,
																QuickActivity.class);
																		intent.putExtra(
																"quickGoodsBean_down",
																(Serializable) MyApp.order_map);
																		intent.putExtra(
																"supplier_id",
																quickGoodsBean
																.getSupplier_id());
																		intent.putExtra(
																"merchant_id",
																merchant_id);
																		intent.putExtra(
																"is_Gift",
																is_Gift);
																		startActivity(intent);
																	}
																	@Override
																	public void onCancel() {

																	}
																});
																	}
																	break;
																default:
																	break;
																}
															}
														},
														new DialogInterface.OnCancelListener() {
															@Override
															public void onCancel(
																	DialogInterface dialog) {
															}
														});
									} else if (StringUtils
											.isNotEmpty(shopGoodsBean
													.getStocks().get(0)
													.getStyle1_name())) {
										// Same flow for products that have only a style1 name.
										QuickAddActionSheet1
												.showSheet(
														ClassifyGoodsActivity.this,
														shopGoodsBean,
														style1_list,
														goods_is_Gift,
														new QuickAddActionSheet1.OnActionSheetSelected1() {
															@Override
															public void onClick(
																	int whichButton,
																	final QuickGoodsBean quickGoodsBean,
																	final Boolean is_Gift) {
																switch (whichButton) {
																case 3:
																	total_num = Integer
																.parseInt(quickGoodsBean
																		.getNum());
																	if (MyApp.order_map
																.size() == 0) {
																		MyApp.order_map
																				.put(quickGoodsBean
																						.toString(),
																						quickGoodsBean);
																		AlertHelper
																				.create2BTAlert(
																						ClassifyGoodsActivity.this,
																						"是否继续购买",
																						"结算",
																						"继续",
																						new AlertCallback() {
																							@Override
																							public void onConfirm(
																									String result) {
																								Intent intent = new Intent(
																										ClassifyGoodsActivity.this,
																										QuickActivity.class);
																								intent.putExtra(
																										"quickGoodsBean_down",
																										(Serializable) MyApp.order_map);
																								intent.putExtra(
																										"supplier_id",
																										quickGoodsBean
																												.getSupplier_id());
																								intent.putExtra(
																										"merchant_id",
																										merchant_id);
																								intent.putExtra(
																										"is_Gift",
																										is_Gift);
																								startActivity(intent);
																							}
																							@Override
																							public void onCancel() {

																							}
																						});
																	} else {
																		// Same mark test as the other sheets; summing
																		// happens only for an identical key.
																		for (Map.Entry<String, QuickGoodsBean> element : MyApp.order_map
																		.entrySet()) {
																			if (quickGoodsBean
																	.getMark()
																	.equals(element
																	.getValue()
																	.getMark())) {
																		if (quickGoodsBean
																.toString()
																.equals(element
																.getKey())) {
																	total_num = Integer
																.parseInt(quickGoodsBean
																.getNum())
																+ Integer
																.parseInt(element
																.getValue()
																.getNum());
																	quickGoodsBean
																.setNum(total_num
																+ "");
																}
																			} else {
																		// One conflicting entry is enough to keep the item
																		// out of the map.
																		is_add = false;
																		Toast.makeText(
																ClassifyGoodsActivity.this,
																"不同供应商或品牌商品无法合并",
																Toast.LENGTH_LONG)
																.show();
																			}
																		}

																		if (is_add) {
																	MyApp.order_map
																			.put(quickGoodsBean
																	.toString(),
																	quickGoodsBean);
																		}
																		is_add = true;
																		AlertHelper
																.create2BTAlert(
																ClassifyGoodsActivity.this,
																"是否继续购买",
																"结算",
																"继续",
																new AlertCallback() {
																	@Override
																	public void onConfirm(
																String result) {
																		Intent intent = new Intent(
																ClassifyGoodsActivity.this,
																QuickActivity.class);
																		intent.putExtra(
																"quickGoodsBean_down",
																(Serializable) MyApp.order_map);
																		intent.putExtra(
																"supplier_id",
																quickGoodsBean
																.getSupplier_id());
																		intent.putExtra(
																"merchant_id",
																merchant_id);
																		intent.putExtra(
																"is_Gift",
																is_Gift);
																		startActivity(intent);
																	}
																	@Override
																	public void onCancel() {

																	}
																});
																	}
																	break;
																default:
																	break;
																}
															}
														},
														new DialogInterface.OnCancelListener() {
															@Override
															public void onCancel(
																	DialogInterface dialog) {
															}
														});
									}
										}catch (Exception e) {
											// Any parse failure or missing field, including an
											// empty stock list, ends here: the trace is printed,
											// the dialog is closed and no sheet is shown.
											e.printStackTrace();
											progressDialog.dismiss();
										}
									}
									@Override
									public void onDataError(JSONObject data) {
										progressDialog.dismiss();
										// The server message is shown in a one-button alert.
										AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, data.getString("msg"));
									}
									@Override
									public void onNetError(String data) {
										progressDialog.dismiss();
										// Here the alert is also shown explicitly after it is
										// created.
										if (netAlert == null) {
											netAlert = AlertHelper.create1BTAlert(
													ClassifyGoodsActivity.this,
													data);
											netAlert.show();
										}
									}
								});
							}
						});
			} else {
				holder.quick1.setOnClickListener(null);
			}
			// Opens the per-product action sheet with this row's agent level and position. Index 0
			// takes the product off sale or deletes it, 1 edits, 2 opens group membership, 3 calls
			// goTop, 4 opens the VIP price page and 6 removes the product from this group; any
			// other index does nothing.
			holder.more1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActionSheet.showOnGoodsMoreSheet(ClassifyGoodsActivity.this,list.get(position).getAgent_level(),position,true,
							new ActionSheet.OnActionSheetSelected() {
								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
									case 0:
										windowsBar = null;
										windowsBar = ProgressBarHelper
												.createWindowsBar(ClassifyGoodsActivity.this);
										// Self-operated products (level "0") go through
										// Changeprostatus with status 2, and all others through
										// Delproduct.
										if (list.get(position).getAgent_level()
												.equals("0")) {
											// 自营商品 下架
											Changeprostatus(list.get(position)
													.getProduct_id());
										} else {
											// 代销商品 删除
											Delproduct(list.get(position).getProduct_id());
										}
										break;
									case 1:
										// Plain startActivity: no result comes back to this screen
										// from here.
										Intent intent = new Intent(ClassifyGoodsActivity.this,EditGoodsActivity.class);
										intent.putExtra("product_id", list
												.get(position).getProduct_id());
										startActivity(intent);
										break;
									case 2:
										Intent intent2 = new Intent(ClassifyGoodsActivity.this,BelongClassifyActivity.class);
										intent2.putExtra("product_id", list
												.get(position).getProduct_id());
										startActivity(intent2);
										break;
									case 3:
										windowsBar = null;
										windowsBar = ProgressBarHelper
												.createWindowsBar(ClassifyGoodsActivity.this);
										goTop(list.get(position).getProduct_id());
										break;
									case 4:
										Intent vipintent = new Intent(
										ClassifyGoodsActivity.this,
										SetViPActivity.class);
										// The VIP page gets the prices it needs as extras
										// alongside the id.
										vipintent.putExtra("max_agent_price",list.get(position).getMax_agent_price());
										vipintent.putExtra("highest_price",list.get(position).getHighest_price());
										vipintent.putExtra("product_id",list.get(position).getProduct_id());
										vipintent.putExtra("vip_price",list.get(position).getVip_price());
										startActivity(vipintent);
										break;
									case 6:
										windowsBar = null;
										windowsBar = ProgressBarHelper
												.createWindowsBar(ClassifyGoodsActivity.this);
										// Reuses goAllDel with a single id, so only this product
										// leaves the group.
										goAllDel(list.get(position).getProduct_id());
										break;

									default:
										break;
									}
								}

							}, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {

								}
							});

				}
			});
			return convertView;
		}
	}

	/**
	 * 单个商品上下架
	 */
	private void Changeprostatus(String product_id) {
		// Sends status 2 for one product. On success, the server message is shown and the list
		// reloads only after the user confirms, through refreshgoods, whose response dismisses
		// windowsBar.
		MyNet.Inst().Changeprostatus(this, token, merchant_id, product_id, 2,
				new ApiCallback() {
					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							AlertHelper.create1BTAlert(
									ClassifyGoodsActivity.this,
									data.getString("msg"),
								new AlertCallback() {
							@Override
							public void onConfirm(String result) {
								is_success = true;
								refreshgoods();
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
						// windowsBar is dismissed without a null check; the more sheet creates it
						// just before calling this method.
						windowsBar.dismiss();
						AlertHelper.create1BTAlert(
								ClassifyGoodsActivity.this,
								data.getString("msg"));
					}

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									ClassifyGoodsActivity.this, data);
							netAlert.show();
						}
					}
				});
	}

	/**
	 * 单个商品删除
	 */
	private void Delproduct(String product_id) {
		// Deletes one consigned product; like Changeprostatus, it sets is_success and reloads only
		// after the alert is confirmed.
		MyNet.Inst().Delproduct(this, token, merchant_id, product_id,
				new ApiCallback() {
					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							AlertHelper.create1BTAlert(
									ClassifyGoodsActivity.this,
									data.getString("msg"),
									new AlertCallback() {
								@Override
								public void onConfirm(String result) {
									is_success = true;
									refreshgoods();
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
								ClassifyGoodsActivity.this,
								data.getString("msg"));
					}

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									ClassifyGoodsActivity.this, data);
							netAlert.show();
						}
					}
				});
	}

	/**
	 * Dispatches by request code and ignores resultCode; each case acts only on a non-null data
	 * intent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 110:
			if (data != null) {
				// Reads the edited name; if the result lacks it, the title shows empty.
				group_name = data.getStringExtra("group_name");
				// Reloads only when the edit screen reports success, but is_success is set for any
				// returned data, so the caller refreshes as well.
				if (data.getBooleanExtra("is_success", false)) {
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(ClassifyGoodsActivity.this);
					refreshgoods();
				}
				top_tittle.setText(group_name);
				is_success = true;
			}
			break;
		case 111:
			if (data != null) {
				// The selected ids arrive as one string and go straight to AddGroupProduct.
				String product_ids = data.getStringExtra("product_ids");
				is_success = true;
				windowsBar = null;
				windowsBar = ProgressBarHelper
						.createWindowsBar(ClassifyGoodsActivity.this);
				AddGroupProduct(product_ids);
			}
			break;
		case 203:
			if (data != null) {
				// Any data returned by the story page triggers a full reload.
				refreshgoods();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 把商品加入到指定分类
	 *
	 * @param product_ids
	 */
	private void AddGroupProduct(String product_ids) {
		// Adds the given ids to this group; success reloads the list, whose response dismisses
		// windowsBar.
		MyNet.Inst().AddGroupsWhithProduct(this, token, merchant_id,
				product_ids, group_id, "", new ApiCallback() {
					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(
								ClassifyGoodsActivity.this, data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						refreshgoods();
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(ClassifyGoodsActivity.this,
								data.getString("msg"));
					}
				});
	}

	@Override
	public void onLoadMore() {
		// With paging finished, the indicator still stops only after one second, showing "没有更多",
		// so the pull-up gesture gets visible feedback.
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
			// Marks this as a load-more, so on_callback stops the load indicator instead of the
			// refresh one.
			isRefresh = false;
			loading_on_more();
		}
	}

	@Override
	public void onRefresh() {
		// Set before refreshgoods so the response stops the refresh indicator.
		isRefresh = true;
		refreshgoods();
	}

	@Override
	public void onBackPressed() {
		// Same result as the back arrow, so the caller learns is_success whichever way the user
		// leaves.
		Intent data = new Intent();
		data.putExtra("is_success", is_success);
		setResult(resultCode, data);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Must match the application-context registration in initReceiver; otherwise the receiver
		// would outlive the activity and keep calling refreshgoods.
		getApplicationContext().unregisterReceiver(bReceiver);
		super.onDestroy();
	}
}
