/*
 * Shows a paged list of account records in one of three kinds, chosen by the Integer passed as the
 * "title" argument. Pages are fetched from the server through MyNet and shown in a ListView
 * through OrderAdapter. RefreshData resets the paging state and loadingMore sends one request for
 * the current pageIndex. The shared callback then replaces or extends list, advances pageIndex and
 * uses totalResult to decide when there are no more pages. The swipe layout's pull-down and
 * pull-up listeners drive RefreshData and loadingMore, and isRefresh tells the callback which of
 * the layout's two indicators to stop.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.Accountbean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class IncomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {

	int pageIndex = 1;
	int pageNumber = 20;
	boolean isLoading = false;
	boolean noMoreData = false;
	boolean isClear = false;
	int totalResult;
	String searchKeywords;
	String tagId;
	Accountbean Accountbean;
	private List<Accountbean> list = new ArrayList<Accountbean>();
	private List<Accountbean> templist = new ArrayList<Accountbean>();
	private ListView income_listview;
	private View listview_LL;
	private TextView sale_text;
	private TextView no_text;
	private View no_RL;
	private View no_msg_rl;
	private MyApp myApp;
	private String check_code;
	private String merchant_id;
	private String agent_member_id;
	private SwipeRefreshLayout swipe_ly;

	private LayoutInflater inflater;
	private OrderAdapter adapter;
	private View view;
	private Dialog windowsBar;
	private SharedPreferences sp;
	private String token;
	private String load_str;
	private int i; // 0 收支, 1 收入, 2 支出
	private boolean isRefresh; // 判断是否刷新

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be created with arguments holding an Integer under "title", or this
		// line throws. The value picks the type string ("0", "1" or "2") that loadingMore sends.
		i = (Integer) getArguments().get("title");
		// Kept for the footer and the adapter rows, which inflate outside onCreateView.
		inflater = LayoutInflater.from(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.view = inflater.inflate(R.layout.fragment_income_order, null);
		initView();
		return view;
	}

	private void initView() {
		swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.swipe_ly);
		income_listview = (ListView) view.findViewById(R.id.income_listview);
		listview_LL = view.findViewById(R.id.listview_LL);
		sale_text = (TextView) view.findViewById(R.id.sale_text);
		no_RL = view.findViewById(R.id.no_RL);
		myApp = (MyApp) getActivity().getApplicationContext();
		// The token and merchant id are read once here and reused for every page request.
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		adapter = new OrderAdapter();
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		income_listview.setFocusable(false);
		// The empty-state message lives in a list footer, so it scrolls with the rows.
		// addFooterView is called before setAdapter, which older Android versions require.
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		// From here on no_RL refers to the view inside the footer, so the visibility toggles in
		// onDataSuccess act on the footer.
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		income_listview.addFooterView(no_msg_rl);
		income_listview.setAdapter(adapter);
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
		// The first page loads as soon as the view is built.
		RefreshData();
	}

	private void loadingMore() {

		// This keeps only one request in flight. isLoading is cleared in onDataSuccess,
		// onDataError and onNetError.
		if (isLoading || noMoreData) {
			return;
		} else {
			isLoading = true;
			// The three branches differ only in the type string. pageNumber is not sent; it is
			// used only in the stop test in onDataSuccess.
			if (i == 0) {
				MyNet.Inst().accountInfo(getActivity(), merchant_id, token, "0",
						pageIndex, callback);
			} else if (i == 1) {
				MyNet.Inst().accountInfo(getActivity(), merchant_id, token, "1",
						pageIndex, callback);
			} else {
				MyNet.Inst().accountInfo(getActivity(), merchant_id, token, "2",
						pageIndex, callback);
			}
		}

	}

	/**
	 * isClear makes the next successful response replace list instead of appending to it. Clearing
	 * isLoading here lets a refresh send a request even while an earlier one is still pending.
	 */
	public void RefreshData() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loadingMore();
	}

	@Override
	public void onRefresh() {
		// The reload starts 2 seconds after the pull. isRefresh is set inside the delayed task, so
		// the callback stops the refresh indicator rather than the load-more one.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				RefreshData();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// When the last page is already loaded, no request is sent. The load indicator is stopped
		// after 1 second with the "no more" text.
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
			isRefresh = false;
			loadingMore();
		}

	}

	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			isLoading = false;
			// isRefresh decides which indicator this failure stops and which failure text it
			// shows.
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(getActivity(), data);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}

			try {
				if (isClear) {
					list.clear();
				}
				// The "data" field is parsed as an array of Accountbean and appended after the
				// optional clear.
				list.addAll(JSON.parseArray(data.getString("data"), Accountbean.class));
				// The server's total record count arrives as a string in the "msg" field.
				totalResult = Integer.parseInt(data.getString("msg"));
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

				// With pageNumber 20: a first page reporting a total of 15 or 20 stops paging at
				// once. With a total of 45, page 1 leaves 20 items and page 2 leaves 40; page 3
				// brings list.size() to 45, which equals the total and stops paging.
				if ((list.size() == 0)
						|| (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber)
						|| list.size() == totalResult) {
					noMoreData = true;
					// adapter.getCount() is list.size(), so an empty result shows a message that
					// matches the kind. Otherwise the footer text is blanked.
					if (adapter.getCount() == 0) {
						if (i == 0) {
							load_str = "抱歉,您还没有收支明细！";
						} else if (i == 1) {
							load_str = "抱歉,没有收入！";
						} else {
							load_str = "抱歉,没有支出！";
						}
					} else {
						load_str = "";
					}
					no_text.setText(load_str);
				}
				// pageIndex advances after every successful page, including the last, and
				// RefreshData resets it to 1.
				pageIndex++;
				isLoading = false;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			// Only the in-flight flag and the progress dialog are handled, so a later pull can
			// retry.
			isLoading = false;
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}


		}
	};

	/**
	 * Reads the fragment's list directly, so any change to list must be followed by
	 * notifyDataSetChanged.
	 */
	public class OrderAdapter extends BaseAdapter {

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
			TextView account;
			TextView allaccount;
			TextView account_type;
			TextView update_date;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.update_date = (TextView) v.findViewById(R.id.update_date);
			h.account = (TextView) v.findViewById(R.id.account);
			h.allaccount = (TextView) v.findViewById(R.id.allaccount);
			h.account_type = (TextView) v.findViewById(R.id.account_type);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row inflates its layout and caches its views in a ViewHolder. A recycled row
			// reuses the cached holder from its tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.fragment_incomedeposit_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The amount is shown with a "￥" prefix.
			holder.account.setText("￥" + (list.get(position)).getAccount());
			holder.account_type.setText((list.get(position)).getAccount_type());
			holder.update_date.setText((list.get(position))
					.getOperation_date());
			holder.allaccount.setText((list.get(position)).getOpertion_desc());
			return convertView;
		}

		protected void setResult(int resultOk, Intent intent) {

		}
	}
}
