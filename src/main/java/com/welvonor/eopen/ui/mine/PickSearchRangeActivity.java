/*
 * Lets the user search items by keyword, tick several rows in a paged result list, and hand the
 * ticked rows back to the calling screen. Pressing the keyboard action stores the query in
 * productString and calls refreshData, which resets paging and calls loadingData. loadingData
 * sends one page request through MyNet, and the shared callback appends the rows to list, grows
 * list_check in step so each index holds that row's selection, and advances pageIndex.
 * Pull-to-refresh and load-more gestures feed the same path. The confirm button collects the
 * ticked rows into fields_list and returns them with result code 110.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.CouponBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class PickSearchRangeActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener ,SwipeRefreshLayout.OnLoadListener{
	private LayoutInflater inflater;
	private Dialog dialog;
	private MyApp myApp;
	private List<String> datelist;
	private SharedPreferences sp;
	private UpAdapter adapter;
	String tagId;
	private String name;
	private View all_up;
	private View search_RL;
	private View right_RL;
	private View no_RL;
	private View tab_title;
	private View no_msg_rl;
	private int UP_TYPE = 1;
	private Boolean is_agent;
	private Boolean is_check;
	private boolean is_ctrl;
	private TextView no_text;
	private ShopBandBean bandBean;
	private ShopBandBean upBean;
	/**
	 * A 1-based page number sent with the next request; each successful response adds one to it,
	 * and refreshData puts it back to 1.
	 */
	int pageIndex = 1 ;   //初始化pageIndex
	int pageNumber = 20;
	private String load_str;
	private String token;
	private String supplier_id;
	private PopupWindow supplier_popup;
	/**
	 * Together with noMoreData, this guards loadingData so that only one request is in flight and
	 * no request is sent past the last page.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;
	private final LatestRequest latest = new LatestRequest();
	private Boolean is_allcheck = false;
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	private EditText title_ET;
	/**
	 * list holds the fetched rows and list_check holds one selection flag per row at the same
	 * index; the adapter and the confirm button both depend on this pairing.
	 */
	private List<CouponBean> list = new ArrayList<CouponBean>();
	private List<Boolean> list_check = new ArrayList<Boolean>();
	private ImageView all_check;
	private Boolean can_wait = false;
	/**
	 * When set, the next successful response replaces the rows instead of appending to them;
	 * refreshData sets it and onDataSuccess clears it.
	 */
	private Boolean isClear = false;
	private ListView listview;
	private Boolean isVisiable = false;
	private Boolean enabled;
	private int totalResult;
	private String productString;
	String searchKeywords;
	private View search_view;
	private String user_products = "";
	private String supplier_products = "";
	private View search_left_LL;
	private View search_middle_LL;
	private EditText search_left_ET;
	/**
	 * Picks which swipe indicator a response stops: the refresh spinner when true, the load-more
	 * footer when false.
	 */
	private boolean isRefresh = false;
	private SwipeRefreshLayout swipe_ly;
	private ArrayList<CouponBean> fields_list = new ArrayList<CouponBean>();
	private String merchant_id;
	private String use_field;
	private String not_found_text;
	private String seekBarDate;
	double defaultdate;
	double low;
	double max;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picksearchrange);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// use_field is echoed back in the result intent, and not_found_text is the message shown
		// when a search finds nothing.
		use_field = getIntent().getStringExtra("use_field");
		not_found_text = getIntent().getStringExtra("not_found_text");
		initView();

	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("商品搜索");
		right_text.setText("确定");
		right_RL.setVisibility(View.INVISIBLE);
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		
		// The search bar is inflated as a list header and the empty-result notice as a footer, so
		// they scroll with the rows; both are added before setAdapter, which older Android
		// versions require.
		search_view = getLayoutInflater().inflate(R.layout.search_view, null);
		search_middle_LL = search_view.findViewById(R.id.search_middle_LL);
		search_left_LL = search_view.findViewById(R.id.search_left_LL);
		search_left_ET = (EditText) search_view.findViewById(R.id.search_left_ET);
		search_middle_LL.setVisibility(View.GONE);
		search_left_ET.setFocusable(true);
		search_left_ET.setFocusableInTouchMode(true);
		search_left_ET.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) search_left_ET.getContext().getSystemService(INPUT_METHOD_SERVICE); 
		inputManager.showSoftInput(search_left_ET, 0);
		no_msg_rl = getLayoutInflater().inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
		no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview = (ListView) findViewById(R.id.listview);
		listview.addHeaderView(search_view);
		listview.addFooterView(no_msg_rl);
		search_TV = findViewById(R.id.search_TV);
		adapter = new UpAdapter();
		listview.setAdapter(adapter);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				System.out.println("arg2  ----  "+arg2);
				// 跳过头部搜索栏和底部提示栏
				if(arg2>0 && arg2<=list_check.size()){
					// The confirm button stays hidden until the first row is toggled.
					right_RL.setVisibility(View.VISIBLE);
					enabled = !(list_check.get(arg2 - 1));
					// The flag is removed and reinserted at the same index, so list_check keeps
					// the same order and length as list.
					list_check.remove(arg2 - 1);
					list_check.add(arg2 - 1, enabled);
					adapter.notifyDataSetChanged();
				}

				
			}
		});
		
		
		
		
		right_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// fields_list is rebuilt from scratch on each press, so a repeated confirm does
				// not duplicate rows.
				fields_list.clear();
				for(int i=0;i<list_check.size();i++){
					if(list_check.get(i)){
						fields_list.add(list.get(i));
					}
				}
				// A result is set only when at least one row is ticked; otherwise the activity
				// closes with the default cancelled result.
				if(fields_list.size()>0){
					Intent intent = getIntent();
					intent.putExtra("fields_list", fields_list);
					intent.putExtra("use_field", use_field);
					setResult(110, intent);
				}
			finish();	
			}
		});
		
		search_left_ET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				InputMethodManager imm = (InputMethodManager) search_left_ET.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				if (StringUtils
						.isEmpty(search_left_ET.getText().toString().trim())) {
					AlertHelper.create1BTAlert(PickSearchRangeActivity.this, "输入为空");
				} else {
					productString = search_left_ET.getText().toString().trim();
					swipe_ly.setVisibility(View.VISIBLE);
					no_RL.setVisibility(View.GONE);
					refreshData();
				}
				// Returning false leaves the editor's default action handling in place.
				return false;
			}
		});

	}

	///////////////////////////////////////////////初始化数据

	private void loadingData() {
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// 开启网络请求
			MyNet.Inst().Couponfielddata(PickSearchRangeActivity.this,
					token, merchant_id,use_field, productString,pageIndex, pageNumber, latest.only(callback));
		}
	}

	/**
	 * Sets the replace-on-success flag and resets paging and scroll counters, then issues the
	 * first-page request for the current productString.
	 */
	private void refreshData() {
		isClear = true;
		latest.next();
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;

		loadingData();
	}

	
	private View search_TV;
	
	
	
	
	
	
	
	
	///////////////////////////////////////////////数据加载完毕回调
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {

			// Selections are cleared together with the rows, so the two lists start a new search
			// at equal length.
			if (isClear) {
				list.clear();
				list_check.clear();
			}
			totalResult = Integer.parseInt(data.getJSONObject("data")
					.getString("total"));
			list.addAll(JSON.parseArray(data.getJSONObject("data").getString(
					"data"), CouponBean.class));
			if(list.size()==0){
				no_RL.setVisibility(View.VISIBLE);
			}else{
				no_RL.setVisibility(View.GONE);
			}

			// 只为新加载的条目补充选中状态
			for (int i = list_check.size(); i < list.size(); i++) {
				list_check.add(false);
			}

			adapter.notifyDataSetChanged();
			if (isRefresh) {
				swipe_ly.setRefreshing(false,"刷新成功"); 
			}else{
				swipe_ly.setLoading(false,"加载成功"); 
			}

			isClear = false;

			// Because && binds tighter than ||, this stops paging when the list is empty, when the
			// first page reports a total of at most pageNumber, or when every row is loaded; for
			// example, with a total of 45 and pages of 20, the list reaches 20, 40 and then 45,
			// which equals the total.
			if (list.size() == 0 || pageIndex == 1
					&& totalResult < pageNumber || pageIndex == 1
					&& totalResult == pageNumber || list.size() == totalResult) {
				// 数据加载完毕，不能在加载
				noMoreData = true;
				// 显示没有更多数据，暂无此相符的商品
				if (adapter.getCount() == 0) {
					load_str = not_found_text;

				} else {
					load_str = "";
				}
				no_text.setText(load_str);
			}
			// The page still advances after the last page, but the noMoreData guard blocks any
			// further request.
			pageIndex += 1;
			isLoading = false;
		}
		@Override
		public void onDataError(JSONObject data) {
			// Clearing the flag without advancing pageIndex lets the next load-more retry the same
			// page.
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false,"刷新成功"); 
			}else{
				swipe_ly.setLoading(false,"加载成功"); 
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			AlertHelper.create1BTAlert(PickSearchRangeActivity.this, data.getString("msg"));

		}

		@Override
		public void onNetError(String data) {
			isLoading = false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false,"刷新失败"); 
			}else{
				swipe_ly.setLoading(false,"加载失败"); 
			}
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			AlertHelper.create1BTAlert(PickSearchRangeActivity.this, data);
		}

	};

	/**
	 * Every row is drawn from list and list_check at the same position, so list_check must be at
	 * least as long as list whenever the adapter is notified, which onDataSuccess ensures.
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
			TextView checkbox;
		}

		private void fillHolder(ViewHolder h, View v) {
			h.text = (TextView) v.findViewById(R.id.text);
			h.checkbox = (TextView) v.findViewById(R.id.checkbox);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.pick_range_item, null);

				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.text.setText(list.get(position).getName());
			// Selection is shown through the enabled state of the text and checkbox views, so the
			// layout's state styling decides how a ticked row looks.
			holder.text.setEnabled(list_check.get(position));
			holder.checkbox.setEnabled(list_check.get(position));
			return convertView;
		}

	}

	@Override
	public void onLoadMore() {
		// When nothing more can be loaded, the footer indicator is stopped one second later with a
		// no-more message instead of sending a request.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false,"没有更多"); 
				}
			}, 1000);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}else{
		isRefresh = false;
		loadingData();
		}
	}

	@Override
	public void onRefresh() {
		// After a two-second delay, the refresh marks itself as a refresh so the success handler
		// stops the right indicator, then reloads page 1 with the last query.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
		
	}

}
