/*
 * Shows a paged, pull-to-refresh list of followed users for the current merchant and owner, with a
 * follow toggle on each row. onResume and pull-to-refresh both go through refreshData, which
 * resets the paging fields and calls loadingMore; swiping up calls loadingMore for the next page.
 * The callback field merges each page into the shared list, updates the title count and sets
 * noMoreData, while isLoading stops a second request from starting before a reply or failure
 * arrives. Follow toggles change the row first and send the request with addfouse, which reloads
 * the list on failure.
 */
package com.welvonor.eopen.ui.find;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FouceBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.HomePageActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 关注列表
 */
public class FouceItemActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private ListView listview;

	private TextView top_tittle;
	private RelativeLayout left_RL;

	private LayoutInflater inflater;
	private Dialog dialog;

	/**
	 * Filled from the server's data.total on each reply and shown in the title; it also decides
	 * when paging ends.
	 */
	private int totalResult;// 总的消息数量
	private int pageIndex = 1;// 当前页数
	private int pageNumber = 20;// 每页显示消息数量
	/**
	 * Set by refreshData so the next successful reply replaces the list instead of appending to
	 * it.
	 */
	private boolean isClear = false;// 是否清空列表
	/**
	 * Written while binding rows; the click handler uses its own local copy read from the bean
	 * instead.
	 */
	private boolean isfouce = false;// 是否关注

	private ArrayList<FouceBean> list = new ArrayList<FouceBean>();
	private MyAdapter mAdapter;

	boolean isLoading = false;// 是否正在加载
	private final LatestRequest latest = new LatestRequest();// 列表请求序号，刷新后丢弃旧请求的回复
	boolean noMoreData = false;// 是否已没有更多数据
	private String load_str;
	private SwipeRefreshLayout swipe_ly;

	private View no_RL;
	private TextView no_text;
	private MyApp myApp;
	private String merchant_id;
	private String token;
	private String owner_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fouse);
		inflater = getLayoutInflater();
		mHandler = new Handler();
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		owner_id = myApp.getOwner_id();

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview = (ListView) findViewById(R.id.id_listview);
		no_RL = findViewById(R.id.no_RL);
		no_text = (TextView) findViewById(R.id.no_text);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);

		top_tittle.setText("关注列表");

		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * Handles list page replies; every path dismisses the dialog when it is showing, and both
	 * failure paths go through stopLoading so isLoading is cleared.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			stopLoading();
			AlertHelper.create1BTAlert(FouceItemActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (isClear) {
				list.clear();
			}
			// 获取RESPONSE
			totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
			list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), FouceBean.class));

			top_tittle.setText("关注列表" + "(" + totalResult + ")");

			if (list.size() == 0) {
				swipe_ly.setVisibility(View.GONE);
				no_RL.setVisibility(View.VISIBLE);
			} else {
				swipe_ly.setVisibility(View.VISIBLE);
				no_RL.setVisibility(View.GONE);
			}

			mAdapter.notifyDataSetChanged();
			// isRefresh picks which indicator to end: true after a pull-to-refresh, false after
			// load-more and on the first load from onResume, since the field starts false.
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isClear = false;
			// Paging ends on an empty list, when page one already holds the whole total (total at
			// most pageNumber), or once the list has reached the total. With 45 users and 20 per
			// page, the list holds 20 after page 1 and 40 after page 2, and after page 3 it holds
			// 45, which equals the total, so noMoreData becomes true.
			if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
				noMoreData = true;
				if (mAdapter.getCount() == 0) {
					// This text is only visible when no_RL is shown; with rows present it is
					// cleared.
					load_str = "抱歉,暂时没有明细~";
				} else {
					load_str = "";
				}
				no_text.setText(load_str);
				mAdapter.notifyDataSetChanged();
			}
			// pageIndex moves on only after a success, so a failed page is requested again by the
			// next load.
			pageIndex++;
			isLoading = false;
		}

		@Override
		public void onDataError(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			stopLoading();
			AlertHelper.create1BTAlert(FouceItemActivity.this, data.getString("msg"));
		}
	};

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		latest.next();
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		// Resetting isLoading lets the new first-page request go out even while an older page
		// request is still pending.
		isLoading = false;
		noMoreData = false;
		loadingMore();
	}

	/**
	 * 更多数据
	 */
	private void loadingMore() {
		// The dialog is built once and reused; the callbacks only dismiss it if it is showing.
		if (dialog == null)
			dialog = ProgressBarHelper.createWindowsBar(this);

		// Skips the call while a page is in flight or after the last page, so repeated scroll
		// events send at most one request at a time.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().storyfollowget(this, token, merchant_id, owner_id, 0, pageIndex, pageNumber, latest.only(callback));
		}

	}

	/**
	 * Clearing isLoading lets the same page be requested again, since pageIndex was not advanced.
	 */
	private void stopLoading() {
		isLoading = false;
		if (isRefresh) {
			swipe_ly.setRefreshing(false, "刷新失败");
		} else {
			swipe_ly.setLoading(false, "加载失败");
		}
	}

	private Handler mHandler;

	private boolean isRefresh;

	@Override
	public void onRefresh() {
		// The reload starts after a two-second delay; isRefresh is set inside the runnable so the
		// reply ends the refresh indicator rather than the load indicator.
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
		// With nothing left to fetch, no request is sent; the load indicator is closed after one
		// second with the no-more text.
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
			// Cleared so the reply ends the load indicator instead of the refresh one.
			isRefresh = false;
			loadingMore();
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
		 * Rows reuse convertView through ViewHolder, so each bound view is set on every call, in
		 * both branches, so that a recycled row does not keep another user's follow text or name.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.fans_item, null);
				holder = new ViewHolder();
				holder.qcb = (ImageView) convertView.findViewById(R.id.qcb);
				holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
				holder.fouse = (TextView) convertView.findViewById(R.id.fouse);
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				holder.fouse_state = (CheckBox) convertView.findViewById(R.id.fouse_state);
				holder.xian = convertView.findViewById(R.id.xian);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// is_follow "1" means followed; the bean's state flag is synced here so the click
			// handlers can read it without comparing the string.
			if (list.get(position).getIs_follow().equals("1")) {
				holder.fouse_state.setText("已关注");
				isfouce = true;
				list.get(position).setState(isfouce);
				holder.fouse_state.setChecked(isfouce);
			} else {
				holder.fouse_state.setText("+关注");
				isfouce = false;
				list.get(position).setState(isfouce);
				holder.fouse_state.setChecked(isfouce);
			}

			// Only non-empty photo URLs are passed to ImageLoader.
			if (StringUtils.isNotEmpty(list.get(position).getPhoto())) {
				ImageLoader.getInstance().displayImage(list.get(position).getPhoto(), holder.qcb);
			}
			holder.shop_name.setText(list.get(position).getName());
			if (StringUtils.isNotEmpty(list.get(position).getMotto())) {
				holder.fouse.setText(list.get(position).getMotto());
			} else {
				holder.fouse.setText("这人啥介绍也没~");
			}

			// Final copy so the anonymous listener can update this row's checkbox.
			final ViewHolder clickHolder = holder;

			holder.fouse_state.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// position is final in getView, so the listener acts on the bean this row was
					// bound to.
					String follow_user_id = list.get(position).getUser_id();
					boolean isfouce = list.get(position).isState();
					// The row changes at once. If the server request fails, addfouse reloads the
					// list so the row shows the server state.
					if (isfouce) {
						list.get(position).setIs_follow("0");
						isfouce = false;
						clickHolder.fouse_state.setText("+关注");
						clickHolder.fouse_state.setChecked(isfouce);
						list.get(position).setState(isfouce);
						MyNet.Inst().Followcancel(FouceItemActivity.this, token, merchant_id, owner_id, follow_user_id, addfouse);
						// notifyDataSetChanged rebinds the visible rows from the updated beans.
						mAdapter.notifyDataSetChanged();
					} else {
						list.get(position).setIs_follow("1");
						isfouce = true;
						clickHolder.fouse_state.setText("已关注");
						clickHolder.fouse_state.setChecked(isfouce);
						list.get(position).setState(isfouce);
						MyNet.Inst().Followadd(FouceItemActivity.this, token, merchant_id, owner_id, follow_user_id, addfouse);
						mAdapter.notifyDataSetChanged();
					}

				}
			});

			holder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Opens the user's home page as another user, passing the current follow
					// state, with request code 201. Coming back triggers onResume, which reloads
					// the list from page one.
					Intent intent = new Intent(FouceItemActivity.this, HomePageActivity.class);
					intent.putExtra("user_id", list.get(position).getUser_id());
					intent.putExtra("isOther", true);
					intent.putExtra("isfouce", list.get(position).isState());
					startActivityForResult(intent, 201);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView qcb;
			TextView shop_name, fouse;
			RelativeLayout item;
			CheckBox fouse_state;
			View xian;
		}
	}

	/**
	 * Result handler for both follow add and cancel. Success needs no work because the row was
	 * already changed at click time; either failure shows the message and reloads so the rows
	 * match the server.
	 */
	ApiCallback addfouse = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			AlertHelper.create1BTAlert(FouceItemActivity.this, data);
			refreshData();
		}

		@Override
		public void onDataSuccess(JSONObject data) {
		}

		@Override
		public void onDataError(JSONObject data) {
			AlertHelper.create1BTAlert(FouceItemActivity.this, data.getString("msg"));
			refreshData();
		}
	};

}
