/*
 * Lets the user tick items in a checkable list and hands the ticked ones back to the screen that
 * opened it. The "is_level" extra chooses one of two modes: level mode shows a list passed in by
 * the caller, while field mode loads items page by page through MyNet.Couponfielddata.
 * Pull-to-refresh and load-more both go through refreshData and loadingData. The isLoading flag
 * keeps only one request running, and a refresh asked for meanwhile is queued in pendingRefresh
 * and run again from the callback. Confirming returns the ticked rows as "fields_list", with
 * result code 111 in level mode or 110 in field mode.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CouponBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PickRangeActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private LayoutInflater inflater;
	private TextView no_text;
	private ShopBandBean upBean;
	private ShopBandBean bandBean;
	private String not_found_text;
	private List<String> datelist;
	private UpAdapter adapter;
	private ImageView all_check;
	private EditText title_ET;
	private View no_msg_rl;
	private View no_RL;
	private View all_up;
	private View tab_title;
	double low;
	double max;
	double defaultdate;
	private Dialog popupWindow;
	private Boolean enabled;
	private Boolean is_agent;
	private boolean is_level;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String load_str;
	private String merchant_id;
	private String use_field;
	private String need_search;
	private String field_check;
	private SwipeRefreshLayout swipe_ly;
	private ListView listview;
	private String name;
	private String agent_level;
	private View right_RL;
	private View search_RL, search_view, search_LL, search_left_LL;

	/**
	 * pageIndex is the next page to request. It starts at 1 and goes up by one after each
	 * successful response; pageNumber is the page size.
	 */
	int pageIndex = 1;
	int pageNumber = 20;
	/**
	 * isLoading is true from sending a request until any of the three callback methods runs. Once
	 * noMoreData is set, load-more sends nothing until refreshData clears it.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	private Boolean is_allcheck = false;
	private Boolean is_check;
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Backs the adapter and holds each row's selection. Level mode fills it once from the intent;
	 * field mode replaces it on refresh and appends to it on load-more.
	 */
	private List<CouponBean> list = new ArrayList<CouponBean>();
	private Boolean isSeek = false;
	private Boolean can_wait = false;
	/**
	 * Set by refreshData so that the next successful response empties list before adding its rows;
	 * reset afterwards so later pages append.
	 */
	private Boolean isClear = false;
	private Boolean isSearch = false;
	private Boolean isVisiable = false;
	private String user_products = "";
	private String supplier_products = "";
	private int totalResult;
	private String seekBarDate;
	private PopupWindow supplier_popup;
	private String supplier_id;
	private boolean is_ctrl;
	String searchKeywords;
	String tagId;
	/**
	 * isRefresh picks which spinner the callback stops, refresh or load-more; pendingRefresh
	 * records a refresh asked for while a request was still running.
	 */
	private boolean isRefresh = false;
	private boolean pendingRefresh = false;
	private int UP_TYPE = 1;
	private ArrayList<CouponBean> fields_list = new ArrayList<CouponBean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pickrange);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		is_level = getIntent().getBooleanExtra("is_level", false);
		if (is_level) {
			// In level mode the caller must supply a "level_list" extra, since addAll is given the
			// extra directly.
			list.addAll((ArrayList<CouponBean>) getIntent()
					.getSerializableExtra("level_list"));
		} else {
			use_field = getIntent().getStringExtra("use_field");
			not_found_text = getIntent().getStringExtra("not_found_text");
			need_search = getIntent().getStringExtra("need_search");
			field_check = getIntent().getStringExtra("field_check");
		}

		name = getIntent().getStringExtra("name");
		agent_level = getIntent().getStringExtra("agent_level");
		// In field mode list is still empty here, so this preselection by agent level only affects
		// level mode.
		if (StringUtils.isNotEmpty(agent_level)) {
			for (int i = 0; i < list.size(); i++) {
				if (containsId(agent_level, list.get(i).getAgent_level())) {
					list.get(i).setIs_selected(true);
				}
			}
		}
		initView();
	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);

		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);

		top_tittle.setText(name);
		right_text.setText("确定");

		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		search_view = getLayoutInflater().inflate(R.layout.search_view, null);
		search_LL = search_view.findViewById(R.id.search_middle_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);

		search_left_LL.setVisibility(View.GONE);

		no_msg_rl = getLayoutInflater().inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview = (ListView) findViewById(R.id.listview);

		if (!is_level) {
			// Field mode needs a non-null "need_search" extra; "1" adds the search header above
			// the rows. The footer carries the empty-list message.
			if (need_search.equals("1")) {
				listview.addHeaderView(search_view);
			}
			listview.addFooterView(no_msg_rl);
		}

		adapter = new UpAdapter();

		listview.setAdapter(adapter);

		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		search_LL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the search screen with request code 110; its answer arrives in
				// onActivityResult.
				Intent intent = new Intent(PickRangeActivity.this,
						PickSearchRangeActivity.class);
				intent.putExtra("use_field", use_field);
				startActivityForResult(intent, 110);
			}
		});
		// 事件监听
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The search header, when shown, occupies list position 0, so row is the clicked
				// position less the header count. Taps on the header or footer pick nothing.
				int row = arg2 - listview.getHeaderViewsCount();
				if (row < 0 || row >= list.size()) {
					return;
				}
				// Tapping a row flips its selection in list, and the adapter redraws the checkbox
				// from that state.
				enabled = !list.get(row).getIs_selected();
				list.get(row).setIs_selected(enabled);
				adapter.notifyDataSetChanged();
			}
		});

		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Selected rows are gathered in list order. If none are selected, no result is set
				// and the screen just closes.
				fields_list.clear();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).getIs_selected()) {
						fields_list.add(list.get(i));
					}
				}
				if (fields_list.size() > 0) {
					if (is_level) {
						// The result is put on the launching intent itself, so the caller's own
						// extras come back alongside the picks.
						Intent data = getIntent();
						data.putExtra("fields_list", fields_list);
						setResult(111, data);
					} else {
						Intent data = getIntent();
						data.putExtra("fields_list", fields_list);
						data.putExtra("name", name);
						data.putExtra("use_field", use_field);
						setResult(110, data);
					}
				}
				finish();
			}
		});

		// 初始化Dialog
		if (!is_level) {
			// Only field mode shows the progress dialog and fetches data; level mode just draws
			// the list it was given.
			popupWindow = ProgressBarHelper.createWindowsBar(this);
			refreshData();
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void loadingData() {
		// Requests page pageIndex of size pageNumber. It sends nothing while a request is running
		// or once all rows are loaded.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().Couponfielddata(this, token, merchant_id, use_field,
					"", pageIndex, pageNumber, callback);
		}
	}

	private void runPendingRefresh() {
		// Called at the end of each callback after isLoading is cleared, so the queued refreshData
		// really runs instead of queueing itself again.
		if (pendingRefresh) {
			pendingRefresh = false;
			refreshData();
		}
	}

	private static boolean containsId(String text, String id) {
		// Matches id only as a whole token, not next to an ASCII letter or digit. For text "3,12",
		// id "1" fails because a "2" follows it, while "12" matches after the comma. Pattern.quote
		// makes characters in id match literally.
		return Pattern.compile("(?<![0-9A-Za-z])" + Pattern.quote(id)
				+ "(?![0-9A-Za-z])").matcher(text).find();
	}

	private void refreshData() {
		// A refresh during a load is deferred rather than dropped. Otherwise it resets the paging
		// state and requests page 1 again.
		if (isLoading) {
			pendingRefresh = true;
			return;
		}
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;

		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;

		loadingData();
	}

	@Override
	public void onLoadMore() {
		// Once everything is loaded, no request is sent; the load spinner is stopped after one
		// second with a "no more" message.
		if (noMoreData) {
			// 刷新完毕。
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		} else {
			isRefresh = false;
			loadingData();
		}

	}

	@Override
	public void onRefresh() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// The refresh runs two seconds after the pull. Level mode has nothing to fetch, so
				// it only stops the spinner.
				if (!is_level) {
					isRefresh = true;
					refreshData();
				} else {
					swipe_ly.setRefreshing(false, "刷新成功");
				}
			}
		}, 2000);
	}

	// 回调函数
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			if (isClear) {
				list.clear();
			}
			// "total" arrives as a string and is parsed; a non-numeric value throws
			// NumberFormatException here.
			totalResult = Integer.parseInt(data.getJSONObject("data").getString(
					"total"));
			list.addAll(JSON.parseArray(
					data.getJSONObject("data").getString("data"),
					CouponBean.class));

			if (list.size() == 0) {
				no_RL.setVisibility(View.VISIBLE);
			} else {
				no_RL.setVisibility(View.GONE);
				// The whole list is rescanned after each page, marking every row whose id appears
				// as a token in field_check.
				if (StringUtils.isNotEmpty(use_field)) {
					for (int i = 0; i < list.size(); i++) {
						if (containsId(field_check, list.get(i).getId())) {
							list.get(i).setIs_selected(true);
						}
					}
				}

			}
			adapter.notifyDataSetChanged();
			// 刷新完毕。
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isClear = false;
			// 分页处理
			if (list.size() == 0
					|| (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| (list.size() == totalResult)) {
				noMoreData = true;
				// The footer shows not_found_text only when nothing was loaded at all; otherwise
				// it is blanked.
				if (adapter.getCount() == 0) {
					load_str = not_found_text;
				} else {
					load_str = "";
				}
				no_text.setText(load_str);
			}
			// The page number still advances after the last page, but noMoreData keeps it from
			// being requested.
			pageIndex++;
			isLoading = false;
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			runPendingRefresh();
		}

		@Override
		public void onDataError(JSONObject data) {
			// On an error the page number is not advanced, so the next load-more asks for the same
			// page again.
			isLoading = false;
			// 刷新完毕。
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			AlertHelper.create1BTAlert(PickRangeActivity.this,
					data.getString("msg"));
			runPendingRefresh();
		}

		@Override
		public void onNetError(String data) {
			isLoading = false;
			// 刷新完毕。
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			AlertHelper.create1BTAlert(PickRangeActivity.this, data);
			runPendingRefresh();
		}
	};

	/**
	 * Draws one row per entry in list; the item id is just the position.
	 */
	class UpAdapter extends BaseAdapter {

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
			TextView text;
			CheckBox checkbox;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.text = (TextView) v.findViewById(R.id.text);
			h.checkbox = (CheckBox) v.findViewById(R.id.checkbox);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses the ViewHolder stored in its tag, which saves looking up its
			// views again.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.pick_range_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (is_level) {
				holder.text.setText(list.get(position).getAgent_level_name());
				// The text's enabled state follows the selection, so ticked rows look different
				// from unticked ones.
				holder.text.setEnabled(list.get(position).getIs_selected());
				holder.checkbox.setChecked(list.get(position).getIs_selected());
			} else {
				holder.text.setText(list.get(position).getName());
				holder.text.setEnabled(list.get(position).getIs_selected());
				holder.checkbox.setChecked(list.get(position).getIs_selected());
			}

			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Any non-null answer from the search screen is forwarded unchanged with result code 110
		// and closes this screen, whatever the request or result code was.
		if (arg2 != null) {
			setResult(110, arg2);
			finish();

		}
	}

}
