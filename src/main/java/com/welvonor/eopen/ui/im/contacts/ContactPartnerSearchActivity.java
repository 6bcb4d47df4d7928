/*
 * Searches partners by name and shows the matches in a paged list. A tap on the search button
 * stores the trimmed query and calls refreshData, which resets the paging state and calls
 * loadingData. loadingData sends one request through MyNet with the token, merchant id and bandId
 * read in onCreate. The callback appends parsed GroupMemberBean rows to the list that
 * PItemListAdpater renders, then either advances pageIndex or sets noMoreData. Pull-to-refresh
 * reruns the stored query, pull-up loads the next page, and each row opens a private chat or a
 * detail screen.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnLoadListener;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索伙伴
 */
public class ContactPartnerSearchActivity extends BaseActivity implements OnRefreshListener, OnLoadListener {
	private RelativeLayout left_RL;// 后退
	private SwipeRefreshLayout id_swipe_ly;
	private ListView id_listview;
	private LayoutInflater inflater;
	private ContactSupplierBean suppliersBean;
	private View non_partner_rl;
	private Dialog dialog;
	/**
	 * Set to 20 by refreshData and sent with every request as the page size; it is zero until the
	 * first search.
	 */
	private int pageNumber;// 每页数据最大条数
	/**
	 * 1-based page number sent to the server; reset to 1 by refreshData and raised by one after
	 * each response that leaves rows to fetch.
	 */
	private int pageIndex;// 当前页
	private boolean isLoading;// 标记是否正在加载，避免不必要的重复加载
	private boolean noMoreData;// 是否加载到最后一页
	private int totalResult;// 总条目
	private TextView searchbutton;// 搜索
	private EditText content;// 搜索内容
	private int visibleLastIndex = 0;// 已加载过的最后一项的索引
	private int visibleItemCount = 0;// 窗口中所有项的数目
	private boolean isRefresh = false;// 是否是刷新
	/**
	 * When true, the next successful response empties list before appending, so a new search
	 * replaces old rows; cleared once rows are added.
	 */
	private boolean isClear;
	private String search_name;// 搜索的名字
	private Handler mHandler;
	/**
	 * Backing rows for the adapter; each page is appended here, so its size counts every row
	 * loaded so far.
	 */
	private List<GroupMemberBean> list = new ArrayList<GroupMemberBean>();
	private String merchant_id;
	private String token;
	private MyApp myApp;
	private String bandId = "";
	private PItemListAdpater adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partners_search_list);
		inflater = getLayoutInflater();
		mHandler = new Handler();
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		// getStringExtra returns null when the launching Intent has no bandId, replacing the empty
		// default.
		bandId = getIntent().getStringExtra("bandId");
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		searchbutton = (TextView) findViewById(R.id.search_TV);
		content = (EditText) findViewById(R.id.order_ET);
		id_swipe_ly = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		id_listview = (ListView) findViewById(R.id.id_listview);
		non_partner_rl = findViewById(R.id.non_partner_rl);
		// 设置监听器
		id_swipe_ly.setOnRefreshListener(this);
		id_swipe_ly.setOnLoadListener(this);
		searchbutton.setOnClickListener(search);
		adapter = new PItemListAdpater();
		id_listview.setAdapter(adapter);
		left_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// Starts over at page 1 with both guards cleared, so loadingData is sure to send a
		// request.
		isClear = true;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loadingData();
	}

	/**
	 * 加载数据
	 */
	private void loadingData() {
		// At most one request runs at a time, and none once the last page is in; the callbacks
		// reset isLoading.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().newpartners_search(this, token, merchant_id, bandId, search_name, pageIndex, pageNumber,
					callback);
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		if (noMoreData) {
			// With nothing left to fetch, no request is sent; the pull-up indicator is stopped
			// after one second with a "no more" message.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					id_swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			// Marks the next response as a page load, so the callback stops the load indicator
			// rather than the refresh one.
			isRefresh = false;
			loadingData();
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// After two seconds, reruns the stored query from page 1; with no query yet, the list
		// layout is hidden instead.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				if (StringUtils.isNotEmpty(search_name)) {
					id_swipe_ly.setVisibility(View.VISIBLE);
					refreshData();
				} else {
					id_swipe_ly.setVisibility(View.GONE);
				}
			}
		}, 2000);
	}

	/**
	 * 搜索
	 */
	OnClickListener search = new OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog = null;
			// A new progress dialog is made on each tap; the callbacks dismiss whichever dialog
			// this field holds when the response arrives.
			dialog = ProgressBarHelper.createWindowsBar(ContactPartnerSearchActivity.this);
			search_name = content.getText().toString().trim();
			// Empty or whitespace-only input sends no request and shows an alert instead.
			if (StringUtils.isNotEmpty(search_name)) {
				// 获取数据
				refreshData();
			} else {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(ContactPartnerSearchActivity.this, "查询内容不能为空");
			}

		}
	};

	/**
	 * 适配器
	 */
	public class PItemListAdpater extends BaseAdapter {

		/**
		 * Count and items come straight from the activity's list, so notifyDataSetChanged after
		 * the callback edits it is enough to redraw.
		 */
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

		@SuppressWarnings("unused")
		private void fillHolder(ViewHolder h, View v) {

		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are inflated and looked up only when no recycled row is offered; recycled rows
			// reuse the ViewHolder kept in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.activity_partner_itemlist_item, null);

				fillHolder(holder, convertView);
				holder.quickContactBadge = (CircleImageView) convertView.findViewById(R.id.qcb);
				holder.tv_principal = (TextView) convertView.findViewById(R.id.tv_principal);
				holder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
				holder.tv_team = (TextView) convertView.findViewById(R.id.tv_team);
				holder.tv_saleNum = (TextView) convertView.findViewById(R.id.tv_saleNum);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.chat_textview = (TextView) convertView.findViewById(R.id.chat_textview);
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Empty values blank the text so a recycled row does not keep another partner's sales
			// or team line.
			if (StringUtils.isNotEmpty(list.get(position).getSelling_prices())) {
				holder.tv_saleNum.setText("销售额：" + list.get(position).getSelling_prices() + "元");
			} else {
				holder.tv_saleNum.setText("");
			}
			if (StringUtils.isNotEmpty(list.get(position).getPartner_num())) {
				holder.tv_team.setText("团队：" + list.get(position).getPartner_num() + "人");
			} else {
				holder.tv_team.setText("");
			}
			holder.tv_principal.setText("成本：" + list.get(position).getCost_price());
			holder.tv_cost.setText("采购额：" + list.get(position).getSale_price());
			holder.tv_name.setText(list.get(position).getPartner_name());
			// Listeners are set again on every bind so they capture this position, not the one the
			// recycled view was first made for.
			holder.chat_textview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					RongIM.getInstance().startPrivateChat(ContactPartnerSearchActivity.this,
							list.get(position).getPartner_id(), list.get(position).getPartner_name());
				}
			});
			// With no logo URL, any pending load for this recycled view is cancelled before the
			// placeholder is set, so a late image from an earlier row cannot overwrite it.
			if (list.get(position).getPartner_logo() != null) {
				ImageLoader.getInstance().displayImage(list.get(position).getPartner_logo(), holder.quickContactBadge);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
				holder.quickContactBadge.setImageDrawable(null);
				holder.quickContactBadge.setBackgroundResource(R.drawable.kehu_photo);
			}
			holder.item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ContactPartnerSearchActivity.this, ContactParterDetailActivity.class);
					Bundle bundle = new Bundle();
					// The whole row bean goes to the detail screen under the "suppliersBean" key;
					// the cast needs GroupMemberBean to be Serializable.
					bundle.putSerializable("suppliersBean", (Serializable) list.get(position));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			View top;
			CircleImageView quickContactBadge;
			TextView tv_principal;
			TextView tv_cost;
			TextView tv_team;
			TextView tv_saleNum;
			TextView tv_name;
			TextView chat_textview;// 聊天
			RelativeLayout item;
		}
	}

	/**
	 * 网络请求回调函数
	 */
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Clears isLoading so a later search or pull can send a new request; the message
			// passed in is shown in an alert.
			isLoading = false;
			AlertHelper.create1BTAlert(ContactPartnerSearchActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			try {
				// Emptied before the total is checked, so a new search with zero matches leaves no
				// old rows behind.
				if (isClear)
					list.clear();
				// Integer.parseInt throws NumberFormatException on a missing or non-numeric total;
				// the catch below skips the rest of this handler.
				String total = data.getJSONObject("data").getString("total");
				totalResult = Integer.parseInt(total);
				if (totalResult == 0) {
					non_partner_rl.setVisibility(View.VISIBLE);
					id_swipe_ly.setVisibility(View.GONE);
				} else {
					non_partner_rl.setVisibility(View.GONE);
					id_swipe_ly.setVisibility(View.VISIBLE);
					list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), GroupMemberBean.class));
					adapter.notifyDataSetChanged();
					isClear = false;
					if (isRefresh)
						id_swipe_ly.setRefreshing(false, "刷新成功");
					else
						id_swipe_ly.setLoading(false, "加载成功");
				}

				// 判断是否还有下一页
				if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber)
						|| (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
					// Paging stops when nothing is loaded, when page 1 holds the whole total (at
					// most 20), or when loaded rows reach the total. For total 45, pages 1 and 2
					// leave 20 and 40 rows and advance pageIndex; page 3 brings 45 and sets this.
					// isLoading stays true, but refreshData resets it.
					noMoreData = true;
					adapter.notifyDataSetChanged();
				} else {
					// More rows remain, so the next onLoadMore asks for the following page.
					pageIndex++;
					isLoading = false;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onDataError(JSONObject data) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			// Clears isLoading so the same page can be requested again, and stops whichever
			// indicator the request came from.
			isLoading = false;
			if (isRefresh)
				id_swipe_ly.setRefreshing(false, "刷新成功");
			else
				id_swipe_ly.setLoading(false, "加载成功");
		}
	};

}
