/*
 * Shows a paged list of wealth messages. intiView requests page 1 from MyNet.contentDetail with
 * the intent's "type" extra, and each pull on the list asks loadingMore for the next pageIndex.
 * Pages from the callback accumulate in list, templist is rebuilt as its reversed copy after every
 * page, and SystemAdapter draws from it. isLoading allows a single pending request, and noMoreData
 * stops requests once the last page or an empty first page arrives. Every row opens
 * IncomeDetailActivity when tapped.
 */
package com.welvonor.eopen.ui.message;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BusinessCollegeBean;
import com.welvonor.eopen.bean.CmOrderDetailBean;
import com.welvonor.eopen.bean.OrderDetailBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.libraries.PullToRefreshBase;
import com.welvonor.eopen.libraries.PullToRefreshBase.OnRefreshListener;
import com.welvonor.eopen.libraries.PullToRefreshListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.IncomeDetailActivity;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.view.ProgressWebView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

/*
 * 财富消息
 *
 * */
public class TreasureMsgActivity extends BaseActivity {

	private View no_RL;
	private LayoutInflater inflater;
	private PullToRefreshListView mPullRefreshListView;
	private ListView mListView;
	private SystemAdapter myadapter;

	private OrderDetailBean orderDetailBean;
	private CmOrderDetailBean cmorderDetailBean;
	private Dialog dialog;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private String owner_id;
	private int visibleItemCount;
	private boolean isRefresh;
	private int visibleLastIndex;
	private boolean isClear;

	private String type;
	Boolean tag = true;
	int dataCount = 0;
	int pageIndex = 1;
	int pageNumber = 20;
	private int totalResult;
	/**
	 * Holds all pages received, in server order; templist is the reversed copy rebuilt after each
	 * page and is the list the adapter reads.
	 */
	ArrayList<BusinessCollegeBean> list = new ArrayList<BusinessCollegeBean>();
	ArrayList<BusinessCollegeBean> templist = new ArrayList<BusinessCollegeBean>();
	/**
	 * Request gate: isLoading covers a pending call and noMoreData covers the end of the data.
	 */
	boolean isLoading = false;
	boolean noMoreData = false;

	private ProgressWebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treasure);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		type=getIntent().getStringExtra("type");
		intiView();
	}

	private void intiView() {
		no_RL = findViewById(R.id.no_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		TextView rightText = (TextView) findViewById(R.id.right_text);
		top_tittle.setText("财富消息");
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Inverts the view's initial scrolling-while-refreshing setting.
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadingMore();
			}
		});
		mListView = mPullRefreshListView.getRefreshableView();
		mListView.setDivider(null);
		myadapter = new SystemAdapter();
		mListView.setAdapter(myadapter);
		dialog = ProgressBarHelper.createWindowsBar(TreasureMsgActivity.this);
		// Initial request, for page 1.
		loadingMore();
	}

	private void loadingMore() {
		// Only one request runs at a time, and none once noMoreData is set.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().contentDetail(TreasureMsgActivity.this, merchant_id, "0", token, type, pageIndex, pageNumber, callback);
		} else {
			// Nothing is sent, but the pulled indicator must still be ended, so it is closed 500
			// ms later.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		}
	}

	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
			// Clearing the flag lets the next pull retry, since pageIndex is unchanged after a
			// failure.
			isLoading = false;
			mPullRefreshListView.onRefreshComplete();
			AlertHelper.create1BTAlert(TreasureMsgActivity.this, data);
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing()) dialog.dismiss();
			// total drives the paging decision below; a non-numeric value makes parseInt throw.
			totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
			dataCount = totalResult;
			ImageLoader.getInstance().clearDiscCache();
			ImageLoader.getInstance().clearMemoryCache();
			// Appending instead of replacing keeps earlier pages; with 20 per page the list grows
			// 20, 40 and so on until it reaches total.
			list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"),BusinessCollegeBean.class));
			// the adapter shows all loaded items in reverse order
			if (templist != null) {
				templist.clear();
				for (int i=0;i<list.size();i++)
					templist.add(list.get(i));
				Collections.reverse(templist);
			}
			myadapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
			// Takes the first branch while pages remain. Page 1 with a total of 20 or less goes to
			// else at once; with total 30, page 1 (20 items) takes the first branch and page 2 (30
			// items, equal to total) goes to else.
			if (list.size() != 0 && !(pageIndex == 1 && totalResult < pageNumber) && !(pageIndex == 1 && totalResult == pageNumber)
					&& list.size() != totalResult) 
				{
				// Selecting position 20 keeps in view the row that was first before the new page
				// was placed above it.
				mListView.setSelectionFromTop(pageNumber, 0);
			} else {
				noMoreData = true;
				mPullRefreshListView.setText_LL("没有更多");
				isLoading = true;
				// Last page size: total 30 on page 2 gives 30 - 20 = 10, so position 10 is
				// selected; total 20 on page 1 gives 20 and nothing is selected.
				int lastPageSize = list.size() - (pageIndex - 1) * pageNumber;
				if (lastPageSize < pageNumber && list.size() != 0) {
					mListView.setSelectionFromTop(lastPageSize,0);
				} else if (list.size() == 0) {
					mPullRefreshListView.setVisibility(View.GONE);
					no_RL.setVisibility(View.VISIBLE);
				}
			}
			// pageIndex advances on each success; because isLoading is reset below, noMoreData is
			// the only stop after the last page.
			pageIndex++;
			isLoading = false;
		}

		@Override
		public void onDataError(JSONObject data) {
			// The server's msg text is shown in a one-button alert.
			isLoading = false;
			mPullRefreshListView.onRefreshComplete();
			AlertHelper.create1BTAlert(TreasureMsgActivity.this, data.getString("msg"));
		}
	};

	class SystemAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return templist.size();
		}

		@Override
		public Object getItem(int position) {
			return templist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.treasuremsg_item, null);

				holder.msg_time = (TextView) convertView.findViewById(R.id.msg_time);
				holder.msg_item = convertView.findViewById(R.id.msg_item);
				holder.msg_title = (TextView) convertView.findViewById(R.id.msg_title);
				holder.sys_time = (TextView) convertView.findViewById(R.id.sys_time);
				holder.msg_img = (ImageView) convertView.findViewById(R.id.msg_img);
				holder.msg_des = (TextView) convertView.findViewById(R.id.msg_des);
				holder.msg_datail = (TextView) convertView.findViewById(R.id.msg_datail);
				
				holder.youhuijuan = convertView.findViewById(R.id.youhuijuan);
				holder.pluse = (TextView) convertView.findViewById(R.id.pluse);
				holder.fanwei = (TextView) convertView.findViewById(R.id.fanwei);
				holder.youxiaoqi = (TextView) convertView.findViewById(R.id.youxiaoqi);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled row keeps whatever state it had, so youhuijuan is hidden and msg_item
			// shown on every bind.
			holder.youhuijuan.setVisibility(View.GONE);
			holder.msg_item.setVisibility(View.VISIBLE);
			holder.msg_time.setText(TimeUtil.handTime(templist.get(position).getCreate_date()));
			holder.msg_title.setText(templist.get(position).getTitle());
			// sys_time carries the abstract rendered as HTML, not a time.
			holder.sys_time.setText(Html.fromHtml(templist.get(position).getShowabstract()));
			holder.msg_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
 					// The tap ignores the item and opens IncomeDetailActivity with no extras.
 					Intent intent =new Intent(TreasureMsgActivity.this,IncomeDetailActivity.class);
					startActivity(intent);

				}
			});
			return convertView;
		}

		/**
		 * Holds the row's child views, found once per inflated row, including the youhuijuan view
		 * that getView keeps hidden.
		 */
		class ViewHolder {
			TextView msg_time;
			View msg_item; 
			TextView msg_title;
			TextView sys_time;
			ImageView msg_img;
			TextView msg_des;
			TextView msg_datail;
			
			View youhuijuan;
			TextView pluse;
			TextView fanwei;
			TextView youxiaoqi;
		}
	}
}
