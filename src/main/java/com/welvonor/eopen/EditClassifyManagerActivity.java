/*
 * Shows a merchant's product groups in a swipe list, starting from the list the caller passes in,
 * and lets the user pin, delete, add or rename groups. Each row swipes open two actions: index 0
 * pins the group and index 1 deletes it. Add and rename open other screens with request code 110.
 * When they report is_success, refreshData resets the paging fields and loadMore fetches the
 * groups again into the shared callback, which replaces list and redraws. is_success records
 * whether anything changed and is handed back to the caller on back press.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ProductGroupBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.swipemenulistview.SwipeMenu;
import com.welvonor.eopen.swipemenulistview.SwipeMenuCreator;
import com.welvonor.eopen.swipemenulistview.SwipeMenuItem;
import com.welvonor.eopen.swipemenulistview.SwipeMenuListView;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class EditClassifyManagerActivity extends BaseActivity {
	private TextView right_text;
	private View right_RL, left_RL, no_RL, no_msg_rl;
	/**
	 * Backs the adapter directly, so a list index equals a row position, and the footer view sits
	 * one past the last index.
	 */
	private List<ProductGroupBean> list = new ArrayList<>();
	private SlideAdapter adapter;
	/**
	 * page counts successful responses from 1. per_num and totalResult feed the end-of-data test
	 * in the response handlers, where totalResult is the server's total field.
	 */
	private int page = 1;
	private int per_num = 20;
	private int totalResult = 0;
	private SwipeMenuListView lv_classify_listview;
	private String merchant_id, token;
	private MyApp myApp;
	private TextView no_text;
	private boolean isClear = false;
	/**
	 * isLoading blocks a second loadMore while a request is out, and noMoreData blocks any load
	 * until refreshData clears both.
	 */
	private boolean isLoading = false;
	private View addClassify_tv;
	private SwipeRefreshLayout swipe_ly;
	/**
	 * Chooses which indicator a successful response closes: the pull-to-refresh one when true, the
	 * load-more one when false.
	 */
	private boolean isRefresh = true;
	private boolean noMoreData = false;
	private String load_str;
	private static final String TAG = "MainActivity";
	/**
	 * Set when any change succeeds and never cleared, so onBackPressed can tell the caller whether
	 * to reload.
	 */
	private Boolean is_success = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editclassifymanager);
		myApp = (MyApp) getApplication();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// The caller must supply the list extra, because a missing one makes addAll throw
		// NullPointerException. No fetch runs at start, so the passed list is shown until a change
		// triggers refreshData.
		list.addAll((ArrayList<ProductGroupBean>) getIntent().getSerializableExtra("list"));
		initView();
	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_RL = findViewById(R.id.right_RL);
		left_RL = findViewById(R.id.left_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("商品分类编辑");
		right_RL.setVisibility(View.GONE);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		addClassify_tv = findViewById(R.id.addClassify_tv);
		lv_classify_listview = (SwipeMenuListView) findViewById(R.id.lv_classifyManager);
		// Inflated without a parent and added below as the list footer, so no_text and no_RL show
		// the empty message inside the list's scroll area.
		no_msg_rl = getLayoutInflater().inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		addClassify_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EditClassifyManagerActivity.this, FillClassifyActivity.class);
				intent.putExtra("tiltle", "添加分类");
				intent.putExtra("is_create", true);
				// Request code 110 is the only one onActivityResult handles.
				startActivityForResult(intent, 110);
			}
		});
		swipe_ly.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isRefresh = true;
				refreshData();
			}
		});
		swipe_ly.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoadMore() {
				isRefresh = false;
				// Load-more fetches nothing: it only closes the loading indicator after one second
				// with the no-more text.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						swipe_ly.setLoading(false, "没有更多");
					}
				}, 1000);
			}
		});
		lv_classify_listview.addFooterView(no_msg_rl);
		adapter = new SlideAdapter();
		lv_classify_listview.setAdapter(adapter);
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem upItem = new SwipeMenuItem(getApplicationContext());
				upItem.setBackground(new ColorDrawable(Color.rgb(177, 177, 177)));
				upItem.setWidth(DbTOPxUtil.dip2px(EditClassifyManagerActivity.this, 70));
				upItem.setTitle("置顶");
				upItem.setTitleSize(13);
				upItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(upItem);
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(DbTOPxUtil.dip2px(EditClassifyManagerActivity.this, 70));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(13);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		lv_classify_listview.setMenuCreator(creator);
		lv_classify_listview.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				ProductGroupBean item = null;
				switch (index) {
				case 0:
					// TopGroup's response replaces the whole list, so the pinned order comes from
					// the server.
					TopGroup(list.get(position).getGroup_id());
					break;
				case 1:
					// The row is removed and redrawn before the server answers. A failed delete
					// shows the message and reloads the list from the server.
					item = list.remove(position);
					adapter.notifyDataSetChanged();
					DeleteGroup(item.getGroup_id());
					break;
				}
			}
		});
		lv_classify_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer takes position list.size(), so tapping it would otherwise index past
				// the list.
				if (position >= list.size()) {
					return;
				}
				Intent intent = new Intent(EditClassifyManagerActivity.this, EditClassifyNameActivity.class);
				intent.putExtra("group_id", list.get(position).getGroup_id());
				intent.putExtra("group_name", list.get(position).getGroup_name());
				intent.putExtra("group_num", list.get(position).getNum());
				intent.putExtra("tiltle", "编辑分类");
				startActivityForResult(intent, 110);
			}
		});
	}

	/**
	 * A failed request shows the message and reloads the list. On success the list is already
	 * updated, and only is_success changes.
	 */
	private void DeleteGroup(String group_id) {
		MyNet.Inst().DeleteGroup(this, token, merchant_id, group_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data);
				refreshData();
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				// The row was already removed before the request, so success only records the
				// change.
				is_success = true;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data.getString("msg"));
				refreshData();
			}
		});
	}

	/**
	 * Pins a group and takes the server's reply as the new list. The reply must carry data.total
	 * and data.data like a group fetch, and it is parsed the same way the shared callback parses
	 * it.
	 */
	private void TopGroup(String group_id) {
		MyNet.Inst().TopGroup(this, token, merchant_id, group_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					is_success = true;
					list.clear();
					totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
					list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), ProductGroupBean.class));
					if (list.size() == 0) {
						no_RL.setVisibility(View.VISIBLE);
					} else {
						no_RL.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
					isClear = false;
					if (isRefresh) {
						swipe_ly.setRefreshing(false, "刷新成功");
					} else {
						swipe_ly.setLoading(false, "加载成功");
					}
					// Marks the end of data when the list is empty, when the first page holds no
					// more than per_num groups, or when every group has arrived. For example, page
					// 1 with a total of 15 and 15 groups sets noMoreData, and no_text becomes
					// empty because the adapter has rows.
					if (list.size() == 0 || (page == 1 && totalResult < per_num) || (page == 1 && totalResult == per_num) || (list.size() == totalResult)) {
						noMoreData = true;
						if (adapter.getCount() == 0) {
							load_str = "抱歉,暂时没有分类";
						} else {
							load_str = "";
						}
						no_text.setText(load_str);
						adapter.notifyDataSetChanged();
					}
					// page advances after each success, pins included, until refreshData sets it
					// back to 1.
					page++;
					isLoading = false;
				} catch (Exception e) {

				}
			}

			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data.getString("msg"));
			}
		});
	}

	/**
	 * Renders each ProductGroupBean as its name and goods count. getItemId is just the position,
	 * so ids shift when rows are removed.
	 */
	private class SlideAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.edit_slideitem_classifymanager, null);
				holder = new ViewHolder();
				holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
				holder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
				holder.delete_RL = convertView.findViewById(R.id.delete_RL);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_group_name.setText(list.get(position).getGroup_name());
			holder.tv_goods_num.setText(list.get(position).getNum());
			// A new listener is attached on every bind because a recycled view would otherwise
			// keep an old position. Tapping delete_RL only opens that row's swipe menu and does
			// not delete.
			holder.delete_RL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					lv_classify_listview.smoothOpenMenu(position);
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		public TextView tv_group_name;
		public TextView tv_goods_num;
		public View delete_RL;
	}

	// 回传结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add and rename screens both use code 110. A reload happens only when the returned
		// intent carries is_success true, so cancelling leaves the list as it is.
		switch (requestCode) {
		case 110:
			if (data != null) {
				if (data.getBooleanExtra("is_success", false)) {
					is_success = true;
					refreshData();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shared handler for every group fetch from loadMore. On success it replaces list with the
	 * server's data.data and records data.total.
	 */
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			// Only the refresh indicator is closed here. isLoading is left as it was, so later
			// loadMore calls return early until refreshData resets it.
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			}
			AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			try {
				list.clear();
				totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
				list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), ProductGroupBean.class));
				if (list.size() == 0) {
					no_RL.setVisibility(View.VISIBLE);
				} else {
					no_RL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				isClear = false;
				if (isRefresh) {
					swipe_ly.setRefreshing(false, "刷新成功");
				} else {
					swipe_ly.setLoading(false, "加载成功");
				}
				if (list.size() == 0 || (page == 1 && totalResult < per_num) || (page == 1 && totalResult == per_num) || (list.size() == totalResult)) {
					noMoreData = true;
					if (adapter.getCount() == 0) {
						load_str = "抱歉,暂时没有分类";
					} else {
						load_str = "";
					}
					no_text.setText(load_str);
					adapter.notifyDataSetChanged();
				}
				page++;
				isLoading = false;
			} catch (Exception e) {

			}
		}

		@Override
		public void onDataError(JSONObject data) {
			// Clearing isLoading lets the next loadMore send a request again.
			isLoading = false;
			AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data.getString("msg"));
		}
	};

	/**
	 * Resets paging and both guards before fetching, so a request always goes out, even while one
	 * is pending or after the end was reached.
	 */
	private void refreshData() {
		isClear = true;
		totalResult = 0;
		page = 1;
		per_num = 20;
		isLoading = false;
		noMoreData = false;
		loadMore();
	}

	private void loadMore() {
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;
		// The two empty strings are passed as they are, and page and per_num are not sent, so each
		// fetch makes the same request.
		MyNet.Inst().productGroup(this, token, merchant_id, "", "", callback);
	}

	@Override
	public void onBackPressed() {
		Intent intent2 = getIntent();
		// Returns the launching intent itself, with is_success added, under result code 111.
		intent2.putExtra("is_success", is_success);
		setResult(111, intent2);
		finish();
		super.onBackPressed();
	}
}
