/*
 * Searches the merchant's customers by a typed name and shows the results in a paged list with
 * pull-to-refresh and load-more. The search button or a refresh calls refreshData, which resets
 * paging and calls loadingData; loadingData sends one page request through MyNet, and the shared
 * callback replaces or appends rows and decides whether more pages exist. Paging state (list,
 * pageIndex, isLoading, noMoreData, isClear, isRefresh) is shared by all these paths. Tapping a
 * row opens the customer's detail screen, or in quick mode returns one of the customer's addresses
 * to the caller with result code 113.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.bean.OrderDetailBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as both swipe listeners in initView, so pull-down reaches onRefresh and pull-up
 * reaches onLoadMore.
 */
public class ContactKeHuSearchActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {
	private RelativeLayout left_RL;
	private MyApp myApp;
	private String merchant_id, token, load_str, search_name;
	private ListView id_listview;
	private ContactSupplierBean suppliersBean;
	private List<ContactSupplierBean> list = new ArrayList<ContactSupplierBean>();
	private ContactAdapter adapter;
	private SwipeRefreshLayout id_swipe_ly;
	/**
	 * Set true once the callback decides the last page has arrived; it blocks loadingData until
	 * refreshData clears it.
	 */
	boolean noMoreData = false;
	private Handler mHandler = new Handler();
	private int visibleLastIndex, visibleItemCount;
	private TextView searchbutton;
	/**
	 * Chooses which indicator the callback stops: true from onRefresh, false from onLoadMore; the
	 * search button leaves it unchanged.
	 */
	private boolean isRefresh;
	private Dialog windowsBar;
	private View non_partner_rl;
	/**
	 * pageIndex is 1-based and only moves forward in the success callback; pageNumber is the page
	 * size sent with every request.
	 */
	int pageIndex = 1, pageNumber = 20;
	/**
	 * Set when a request is sent and cleared on errors or when more pages remain, so at most one
	 * page request is pending at a time.
	 */
	boolean isLoading = false;
	private final LatestRequest latest = new LatestRequest();
	private int totalResult;
	private EditText content;
	/**
	 * True right after refreshData, so the first successful page replaces the old rows; it is then
	 * cleared so later pages append.
	 */
	private boolean isClear;
	/**
	 * Read from the launching intent; it picks between returning an address as a result and
	 * opening the detail screen.
	 */
	private Boolean isQuick = false;
	private LayoutInflater inflater;
	/**
	 * Held as a field so the address adapter's row click can dismiss the sheet.
	 */
	Dialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchkehu_list);
		inflater = getLayoutInflater();
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();

		isQuick = getIntent().getBooleanExtra("isQuick", false);
		initView();
	}

	private void initView() {
		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		searchbutton = (TextView) findViewById(R.id.search_TV);
		content = (EditText) findViewById(R.id.order_ET);
		id_swipe_ly = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		id_listview = (ListView) findViewById(R.id.id_listview);
		non_partner_rl = findViewById(R.id.non_partner_rl);
		id_swipe_ly.setOnRefreshListener(this);
		id_swipe_ly.setOnLoadListener(this);
		adapter = new ContactAdapter();
		id_listview.setAdapter(adapter);
		searchbutton.setOnClickListener(search);
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * A new progress dialog is created on each press; the callbacks dismiss it, or it is dismissed
	 * here when the input is empty.
	 */
	View.OnClickListener search = new View.OnClickListener() {
		public void onClick(View v) {
			windowsBar = null;
			windowsBar = ProgressBarHelper.createWindowsBar(
					ContactKeHuSearchActivity.this);
			// The input is trimmed, so a query of only spaces is rejected like an empty one.
			search_name = content.getText().toString().trim();
			if (StringUtils.isNotEmpty(search_name)) {
				refreshData();

			} else {
				if (windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(ContactKeHuSearchActivity.this,
						"查询内容不能为空");
			}
		}
	};

	@Override
	public void onLoadMore() {
		// With no pages left, no request is sent; the load indicator is just stopped after a
		// second with a "no more" message.
		if (noMoreData) {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					id_swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
		} else {
			// Marks this as a load-more so the callback stops the load indicator rather than the
			// refresh one.
			isRefresh = false;
			loadingData();// 触发加载更多时发生的工作
		}
	}

	@Override
	public void onRefresh() {
		// 延迟2秒后再刷新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true; // 为了判断是刷新成功了还是加载更多成功了
				if (StringUtils.isNotEmpty(search_name)) {
					id_swipe_ly.setVisibility(
							View.VISIBLE);
					refreshData(); // 刷新数据
				} else {
					id_swipe_ly.setVisibility(
							View.GONE);
				}
			}
		}, 2000);
	}

	/**
	 * Starts a search over from page 1, so the next successful response replaces the list instead
	 * of adding to it.
	 */
	private void refreshData() {
		isClear = true;
		// Advanced for each fresh search; the request sent below passes its callback through
		// latest.only.
		latest.next();
		pageIndex = 1;
		pageNumber = 20;
		// Cleared so a pending load-more cannot block this first-page request inside loadingData.
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loadingData();// 调用加载数据方法
	}

	private void loadingData() {// 具体数据加载
		// Skips the call while a page is in flight or after the last page, so repeated pulls send
		// no duplicate requests.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// Sends the page size and then the 1-based page index, together with the current
			// search text.
			MyNet.Inst().newaddress(ContactKeHuSearchActivity.this, token,
					merchant_id, pageNumber, pageIndex, search_name, latest.only(callback));
		}
	}

	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			// Releasing the flag lets the user retry by pulling again; noMoreData is not changed.
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isRefresh) {
				id_swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				id_swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(ContactKeHuSearchActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			try {
				// The total comes as a string; if it does not parse, the catch below only prints
				// the trace, and the list and paging state stay as they were.
				totalResult = Integer.parseInt(data.getJSONObject("data")
						.getString("total"));
				// A zero total shows the empty placeholder and hides the list, without touching
				// the rows already held.
				if (totalResult == 0) {
					non_partner_rl.setVisibility(View.VISIBLE);
					id_swipe_ly.setVisibility(View.GONE);
				} else {
					non_partner_rl.setVisibility(View.GONE);
					id_swipe_ly.setVisibility(View.VISIBLE);
					// Only the first response after refreshData clears the rows; later pages
					// append to them.
					if (isClear) {
						list.clear();
					}
					list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"),
							ContactSupplierBean.class));
					adapter.notifyDataSetChanged();
					if (isRefresh) {
						id_swipe_ly.setRefreshing(false, "刷新成功");
					} else {
						id_swipe_ly.setLoading(false, "加载成功");
					}
					isClear = false;
					// Because && binds tighter than ||, this stops paging when the list is empty,
					// when page 1 already holds the whole total (below or equal to the page size),
					// or when the rows collected equal the total. Example with 45 results and
					// pages of 20: page 1 gives 20 rows, so pageIndex becomes 2; page 2 gives 40,
					// so it becomes 3; page 3 gives 45, which equals the total, so noMoreData is
					// set.
					if (list.size() == 0 || pageIndex == 1
							&& totalResult < pageNumber
							|| (pageIndex == 1 && totalResult == pageNumber)
							|| list.size() == totalResult) {
						noMoreData = true;
						adapter.notifyDataSetChanged();
					} else {
						// isLoading is released only here, so after the last page no request is
						// sent until refreshData resets it.
						pageIndex++;
						isLoading = false;
					}
				}
			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			// Handles error responses like onNetError, but shows no alert.
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if (isRefresh) {
				id_swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				id_swipe_ly.setLoading(false, "加载失败");
			}

		}
	};

	/**
	 * 客户适配器
	 */

	public class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the activity's shared list directly, so the callback must call
			// notifyDataSetChanged after each change.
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

		private ContactSupplierBean contact;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled: a new view stores its looked-up children in a holder via setTag,
			// and a reused view gets it back with getTag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.customer, null);
				holder.quickContactBadge = (CircleImageView) convertView
						.findViewById(R.id.qcb);
				holder.name = (TextView) convertView
						.findViewById(R.id.custom_name);
				holder.number = (TextView) convertView
						.findViewById(R.id.number);
				holder.allcast = (TextView) convertView
						.findViewById(R.id.allcast);
				holder.cometo = (TextView) convertView
						.findViewById(R.id.cometo);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.item = (RelativeLayout) convertView
						.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(list.get(position).getConsignee());
			holder.number.setText("手机号码：" + list.get(position).getMobile());
			holder.cometo.setText("来往订单×" + list.get(position).getTrade_num());
			// With no logo, the pending image task for this recycled view is cancelled so an
			// earlier row's image cannot land here, and the default picture is shown.
			if (list.get(position).getLogo() != null
					&& !"".equals((list.get(position).getLogo()))) {
				ImageLoader.getInstance().displayImage(
						list.get(position).getLogo(), holder.quickContactBadge);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
				holder.quickContactBadge.setImageDrawable(null);
				holder.quickContactBadge.setBackgroundResource(R.drawable.kehu_photo);
			}
			// order_num must be a numeric string; zero hides the pending-shipment label. Both
			// branches set visibility because the view may be reused from another row.
			if (Integer.parseInt(list.get(position).getOrder_num()) == 0) {
				holder.state.setVisibility(View.GONE);
			} else {
				holder.state.setVisibility(View.VISIBLE);
				holder.state.setText("有"
						+ Integer.parseInt(list.get(position).getOrder_num())
						+ "笔待发货");
			}
			holder.allcast.setText("累计消费：" + list.get(position).getPrices());

			// A new listener is set on every bind so it uses this row's position rather than the
			// one the view was first bound to.
			holder.item.setOnClickListener(new View.OnClickListener() {
				private ContactAddressAdapter addressAdapter;

				@Override
				public void onClick(View v) {
					if (isQuick) {
						// One address is returned at once; any other count opens a bottom sheet
						// listing all of them.
						if (list.get(position).getAddress_total().equals("1")) {
							// The launching intent is reused as the result data, with the address
							// fields placed under fixed keys.
							Intent data = getIntent();
							data.putExtra("Consignee", list.get(position)
									.getList().get(0).getConsignee());
							data.putExtra("Mobile", list.get(position)
									.getList().get(0).getMobile());
							data.putExtra("Province", list.get(position)
									.getList().get(0).getProvince());
							data.putExtra("City", list.get(position).getList()
									.get(0).getCity());
							data.putExtra("District", list.get(position)
									.getList().get(0).getDistrict());
							data.putExtra("Detail_address", list.get(position)
									.getList().get(0).getDetail_address());
							setResult(113, data);
							finish();
						} else {
							dlg = new Dialog(ContactKeHuSearchActivity.this,
									R.style.ActionSheet);
							LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
							LinearLayout layout = (LinearLayout) inflater
									.inflate(R.layout.addaddresssheet, null);
							// The large minimum width stretches the sheet across the whole dialog.
							layout.setMinimumWidth(10000);
							/* 拿到listview */
							ListView addresslist = (ListView) layout
									.findViewById(R.id.addresslist);
							View cancel = layout.findViewById(R.id.cancel);

							cancel.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									dlg.dismiss();
								}
							});

							Window w = dlg.getWindow();
							WindowManager.LayoutParams lp = w.getAttributes();
							lp.x = 0;
							final int cMakeBottom = -1000;
							lp.y = cMakeBottom;
							// The sheet is placed at the bottom edge of the screen by gravity.
							lp.gravity = Gravity.BOTTOM;
							dlg.onWindowAttributesChanged(lp);
							// Touching outside does not close the sheet; only the cancel view or
							// choosing an address does.
							dlg.setCanceledOnTouchOutside(false);
							dlg.setContentView(layout);
							dlg.show();
							// The adapter gets the tapped row's position so it reads that
							// customer's addresses.
							addressAdapter = new ContactAddressAdapter(
									position);
							addresslist.setAdapter(addressAdapter);
						}
					} else {
						@SuppressWarnings("unused")
						String serName = content.getText().toString();
						// Outside quick mode, the chosen bean is kept and passed as a Serializable
						// extra under "customerbean" to the detail screen.
						suppliersBean = list.get(position);
						Intent intent = new Intent();
						intent.setClass(ContactKeHuSearchActivity.this,
								KeHuDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("customerbean",
								(Serializable) list.get(position));
						System.out.println("-dddd--"
								+ list.get(position).getAddress_total());
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}

			});
			return convertView;
		}

		/**
		 * Caches the child views of one recycled customer row.
		 */
		class ViewHolder {
			TextView name;
			TextView nopay;
			TextView huoli;
			TextView number;
			TextView allcast;
			TextView cometo;
			TextView state;
			RelativeLayout item;
			View top;
			CircleImageView quickContactBadge;
		}
	}

	/**
	 * Lists the addresses of the customer at index select in the shared list, for the quick-mode
	 * bottom sheet.
	 */
	public class ContactAddressAdapter extends BaseAdapter {
		private int select;

		private ContactAddressAdapter(int select) {
			this.select = select;
		}

		@Override
		public int getCount() {
			// The row count comes from the address_total string, not from the size of getList, so
			// the two must agree or get(position) fails.
			return Integer.parseInt(list.get(select).getAddress_total());
		}

		@Override
		public Object getItem(int position) {
			// Rows read the list directly, so no item object is needed here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.sheetselectaddress, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.shouhuoren);
				holder.phone = (TextView) convertView
						.findViewById(R.id.shr_number);
				holder.adress = (TextView) convertView.findViewById(R.id.adress);
				holder.item = convertView.findViewById(R.id.item);
				holder.xian = (TextView) convertView.findViewById(R.id.xian);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Name and phone come from the customer, so they are the same on every row; the
			// address text joins province, city and detail with no separators.
			holder.name.setText(list.get(select).getConsignee());
			holder.phone.setText(list.get(select).getMobile());
			holder.adress.setText(list.get(select).getList().get(position)
					.getProvince()
					+ list.get(select).getList().get(position).getCity()
					+ list.get(select).getList().get(position)
							.getDetail_address());
			// Choosing an address closes the sheet and returns it with result code 113 under the
			// same keys as the single-address path.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					Intent data = getIntent();
					data.putExtra("Consignee", list.get(select).getList()
							.get(position).getConsignee());
					data.putExtra("Mobile", list.get(select).getList()
							.get(position).getMobile());
					data.putExtra("Province", list.get(select).getList()
							.get(position).getProvince());
					data.putExtra("City", list.get(select).getList()
							.get(position).getCity());
					data.putExtra("District", list.get(select).getList()
							.get(position).getDistrict());
					data.putExtra("Detail_address", list.get(select).getList()
							.get(position).getDetail_address());
					setResult(113, data);
					finish();

				}
			});

			return convertView;
		}

		/**
		 * Caches the child views of one recycled address row.
		 */
		class ViewHolder {
			TextView name;
			TextView phone;
			TextView adress;
			TextView xian;
			View item;
		}
	}
}
