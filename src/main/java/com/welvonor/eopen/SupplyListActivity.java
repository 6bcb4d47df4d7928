/*
 * Lists the merchant's suppliers page by page, with pull-to-refresh and load-more driven by a
 * SwipeRefreshLayout. refresh_suppliers and refreshData reset the paging fields and call
 * loadingMore, which sends one page request; the shared callback clears old rows on the first page
 * of a reset, appends the parsed page, advances pageIndex and decides when no pages remain. The
 * isLoading and noMoreData flags gate loadingMore so at most one page request is in flight. The
 * "is_market" intent flag picks the mode: in market mode a row opens the goods picker directly,
 * otherwise a row opens the detail screen and a separate button opens the goods picker as an
 * agent.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import com.welvonor.eopen.ui.shop.inviteCode.WsInviteAddCodeActivity;
import com.welvonor.eopen.ui.im.contacts.SupplySerachActivity;
import com.welvonor.eopen.ui.im.contacts.SupplyDetailActivity;

public class SupplyListActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	private TextView top_tittle;
	private RelativeLayout left_RL;
	private View right_RL;
	private LayoutInflater inflater;
	private View parentView;
	private MyApp myApp;
	private String merchant_id;
	private SharedPreferences settings;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private String s;
	private TextView right_text;
	private EditText searchcontent;
	Dialog dialog;
	private View non_supplier_rl;
	private ImageView contact_search;
	private String token;
	private Handler mHandler = new Handler();
	/**
	 * Tells the callback to drop the old rows before appending; set by both reset methods and
	 * cleared after a non-empty page has been added.
	 */
	private Boolean isClear = false;
	private SwipeRefreshLayout swipe_ly;
	private List<SupplierBean> list = new ArrayList<SupplierBean>();
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private SupplyAdapter supplyAdapter;
	private ListView listview;
	private String load_str;
	private int totalResult;
	/**
	 * The next page to request; each reset puts it back to 1 and each successful non-empty page
	 * adds one.
	 */
	int pageIndex = 1; // 页数
	int pageNumber = 20; // 页面大小
	String search_name = "";
	boolean isLoading = false;
	boolean noMoreData = false;
	private boolean is_market = false;
	private boolean is_search = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplylist);
		inflater = LayoutInflater.from(this);
		parentView = inflater.inflate(R.layout.activity_supplylist, null);
		myApp = (MyApp) getApplicationContext();
		settings = myApp.getSettings();
		sp = myApp.getMustElement();
		edit = sp.edit();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// Defaults to false, so a caller that sends no flag gets the non-market mode with the add
		// button and detail screen.
		is_market = getIntent().getBooleanExtra("is_market", false);
		initView();
		refresh_suppliers();
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);

		top_tittle.setText("供应商");

		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview = (ListView) findViewById(R.id.id_listview);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		if (!is_market) {
			right_text.setText("添加");
			// Opened with request code 100 so that onActivityResult reloads the list from page 1
			// when the add screen returns.
			right_RL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					startActivityForResult(new Intent(SupplyListActivity.this,
							WsInviteAddCodeActivity.class), 100);
				}
			});
		}
		findViewById(R.id.search_img).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startActivity(new Intent(SupplyListActivity.this,
								SupplySerachActivity.class));
					}
				});
		non_supplier_rl = findViewById(R.id.non_supplier_rl);
		left_RL.setOnClickListener(left_RLclick);
		supplyAdapter = new SupplyAdapter();
		listview.setAdapter(supplyAdapter);
	}

	private void refresh_suppliers() {
		// Only this reset shows a progress dialog; pull-to-refresh goes through refreshData and
		// relies on the swipe indicator instead.
		dialog = ProgressBarHelper.createWindowsBar(this);
		isClear = true;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loadingMore();
	}

	private void loadingMore() {
		// Stops a second request while one is running and any request once the last page has
		// arrived.
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;
		// Asks for page pageIndex with pageNumber rows; the answer arrives in the shared callback
		// below.
		MyNet.Inst().Mysuppliers(this, token, merchant_id, 0, 0, pageIndex,
				pageNumber, callback);// 分页
	}

	View.OnClickListener left_RLclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Returns result code 188 to the caller, the same as a back press.
			setResult(188);
			finish();
		}
	};

	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			endLoadFailed();
			if (netAlert == null) {
				netAlert = AlertHelper.create1BTAlert(SupplyListActivity.this,
						data);
			}
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				if (isClear) {
					list.clear();
				}
				// The total arrives as a string; a non-numeric value throws, and the catch below
				// reports it as a load failure.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				// A total of 0 swaps the list for the empty-state view and adds no rows.
				if (totalResult == 0) {
					swipe_ly.setVisibility(View.GONE);
					non_supplier_rl.setVisibility(View.VISIBLE);
				} else {
					non_supplier_rl.setVisibility(View.GONE);
					swipe_ly.setVisibility(View.VISIBLE);
					list.addAll(JSON.parseArray(data.getJSONObject("data")
							.getString("list"), SupplierBean.class));
					supplyAdapter.notifyDataSetChanged();
					isClear = false;
					// With pageNumber 20 and a total of 45, page 1 gives 20 rows and page 2 gives
					// 40, both below 45; page 3 brings the list to 45, equal to the total, so
					// noMoreData is set; the two pageIndex == 1 cases together stop after one page
					// whenever the total is at most 20.
					if (list.size() == 0
							|| (pageIndex == 1 && (totalResult < pageNumber))
							|| (pageIndex == 1 && (totalResult == pageNumber))
							|| list.size() == totalResult) {
						noMoreData = true;
						isLoading = true;
					}
					if (isRefresh) {
						swipe_ly.setRefreshing(false, "刷新成功");
					} else {
						swipe_ly.setLoading(false, "加载成功");
					}
					pageIndex++;
					// Cleared after the stop check, so from here on it is noMoreData alone that
					// blocks further page requests.
					isLoading = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				endLoadFailed();
				AlertHelper.create1BTAlert(SupplyListActivity.this, "加载失败");
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			endLoadFailed();
			AlertHelper.create1BTAlert(SupplyListActivity.this,
					data.getString("msg"));
		}
	};
	/**
	 * Set to true by pull-to-refresh and to false by load-more; it chooses which indicator the
	 * callback ends, and its default false means the first load ends the loading indicator.
	 */
	private boolean isRefresh;

	/**
	 * Clears isLoading so a later pull or scroll can retry, and ends the indicator that matches
	 * the current action.
	 */
	private void endLoadFailed() {
		isLoading = false;
		if (isRefresh) {
			swipe_ly.setRefreshing(false, "刷新失败");
		} else {
			swipe_ly.setLoading(false, "加载失败");
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		// Only request code 100 is handled, and its result code is not checked, so any return from
		// the add screen reloads the list.
		switch (arg0) {
		case 100:
			refresh_suppliers();
			break;
		}
	};

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		RelativeLayout item;
		CircleImageView supplier_img;
		TextView brandname;
		TextView tuijianperson;
		TextView level;
		TextView puhuo;
	}

	public class SupplyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.supplylist_item, null);
				holder = new ViewHolder();
				holder.item = (RelativeLayout) convertView
						.findViewById(R.id.item);
				holder.supplier_img = (CircleImageView) convertView
						.findViewById(R.id.supplier_img);
				holder.brandname = (TextView) convertView
						.findViewById(R.id.brand);
				holder.tuijianperson = (TextView) convertView
						.findViewById(R.id.tuijian);
				holder.level = (TextView) convertView.findViewById(R.id.level);
				holder.puhuo = (TextView) convertView.findViewById(R.id.puhuo);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ImageLoader.getInstance().displayImage(
					list.get(position).getSupplier_logo(),
					holder.supplier_img);
			holder.brandname.setText(list.get(position).getSupplier_name());
			holder.tuijianperson.setText(list.get(position).getReferee_name());
			holder.level.setText(list.get(position).getAgentlevel());
			if ("终止".equals(list.get(position).getStatus())) {
				holder.puhuo.setVisibility(View.GONE);
			} else if ("合作中".equals(list.get(position).getStatus())) {
				holder.puhuo.setVisibility(View.VISIBLE);
				holder.puhuo.setClickable(true);
			}

			// In market mode the button is made INVISIBLE, keeping its space, and the whole row
			// opens the goods picker with only the supplier id.
			if (is_market) {
				holder.puhuo.setVisibility(View.INVISIBLE);
				holder.puhuo.setClickable(false);
				holder.item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(SupplyListActivity.this,
								PickGoodsActivty.class);
						intent.putExtra("supplier_id", list.get(position)
								.getSupplier_id());
						startActivity(intent);
					}
				});
			} else {
				// A recycled row may have a hidden button, so it is made visible again before the
				// status check; a status other than the two literals leaves it visible.
				holder.puhuo.setVisibility(View.VISIBLE);
				holder.puhuo.setClickable(true);
				if ("终止".equals(list.get(position).getStatus())) {
					holder.puhuo.setVisibility(View.GONE);
				} else if ("合作中".equals(list.get(position).getStatus())) {
					holder.puhuo.setVisibility(View.VISIBLE);
				}

				holder.puhuo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(SupplyListActivity.this,
								PickGoodsActivty.class);
						intent.putExtra("supplier_id", list.get(position)
								.getSupplier_id());
						intent.putExtra("supplier_name", list.get(position)
								.getSupplier_name());
						intent.putExtra("is_agent", true);
						startActivity(intent);
					}
				});
				holder.item.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(SupplyListActivity.this,
								SupplyDetailActivity.class);
						// SupplierBean is passed as a Serializable extra, which the receiving
						// screen reads back under "supply".
						intent.putExtra("supply", (Serializable) list.get(position));
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	@Override
	public void onBackPressed() {
		// Sets the same result code as the left title button before the activity closes.
		setResult(188);
		super.onBackPressed();
		finish();
	}

	@Override
	public void onRefresh() {
		// 定时调用实现下拉刷新功能
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Set inside the runnable so the callback, when it arrives, ends the refresh
				// indicator rather than the loading one.
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		if (noMoreData) {
			// After the last page no request is sent; the loading indicator is just ended a second
			// later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);

		} else {
			isRefresh = false;
			loadingMore();
		}
	}

	/**
	 * Resets the paging state exactly as refresh_suppliers does, but without opening a progress
	 * dialog.
	 */
	private void refreshData() {
		isClear = true;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loadingMore();
	}
}
