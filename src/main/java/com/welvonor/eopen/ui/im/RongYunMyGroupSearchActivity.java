/*
 * Searches the user's chat groups by a typed keyword and lists the matches in pages, opening a
 * group chat when a row is tapped. The search button stores the trimmed text in searchString and
 * calls RefreshData. RefreshData resets the paging state and calls loadMore, which sends
 * searchString with every page request. The shared callback then fills list, which GroupAdapter
 * reads. onResume loads nothing, so the list stays empty until a search is made; pull-down and
 * bottom-of-list events reuse the same RefreshData and loadMore path.
 */
package com.welvonor.eopen.ui.im;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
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
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RongyunMyGroupBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

public class RongYunMyGroupSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
	private ListView   rongyunchat_list;
	private TextView   top_tittle;
	private Dialog windowsBar;
	private SharedPreferences sp;
	private MyApp myApp;
	/**
	 * Matching rows behind GroupAdapter; the first successful response after RefreshData replaces
	 * them, and later pages are appended.
	 */
	private List<RongyunMyGroupBean> list = new ArrayList<RongyunMyGroupBean>();
	private boolean isRefresh=false;
	LayoutInflater inflater;
	GroupAdapter groupAdapter;
	boolean isLoading=false,noMoreData=false;
	private TextView no_text;
	private View no_RL;
	private View left_RL;
	/**
	 * Set by RefreshData so the next successful response discards the previous search's rows; it
	 * is reset only after a success.
	 */
	private Boolean isClear=false;
	private final LatestRequest latest = new LatestRequest();
	/**
	 * pageIndex is the next page to request and rises only after a success; totalResult is the
	 * match count reported by the server.
	 */
	int pageIndex=1,totalResult,pageNumber=20;
	
	private View no_msg_rl;
	private String load_str;
	private String token;
	private String merchant_id;

	private SwipeRefreshLayout swipe_ly;
	private EditText group_ET;
	private View search_TV;
	/**
	 * Keyword sent with every page request; it stays null until the first accepted search, and a
	 * pull-down refresh reuses the last one.
	 */
	private String searchString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rongyunmygroup_search);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initView();
		
		search_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The input is trimmed before the check, so text made only of spaces counts as
				// empty and shows an alert instead of searching.
				if(StringUtils.isEmpty(group_ET.getText().toString().trim())){
					AlertHelper.create1BTAlert(RongYunMyGroupSearchActivity.this ,"输入为空");
				}else {
					searchString = group_ET.getText().toString().trim();
					// A new keyword restarts paging at page 1 with noMoreData cleared.
					RefreshData();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void initView(){
		left_RL=findViewById(R.id.left_RL);
		search_TV=findViewById(R.id.search_TV);
		group_ET = (EditText) findViewById(R.id.group_ET);
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		rongyunchat_list=(ListView) findViewById(R.id.rongyunchat_list);
		groupAdapter = new GroupAdapter();
		rongyunchat_list.setAdapter(groupAdapter);
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	//加载更多
	public void loadMore(){
		// Skips the request while one is pending or after the last page of matches, so footer
		// events can't issue overlapping requests.
		if (isLoading || noMoreData) {
			return;
		}
		isLoading = true;
		// Every page carries the current searchString, so later pages stay within the same search;
		// the page size sent is the literal 20.
		MyNet.Inst().ry_group_list(this, token, merchant_id,
				20+"", pageIndex+"",searchString, latest.only(callback));
	}
	public void RefreshData(){
		// latest.next() is called before the first page of the new search is requested through
		// latest.only.
		latest.next();
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		// Clearing isLoading lets a new search go through even while a page of the previous search
		// is still pending.
		isLoading = false;
		noMoreData = false;
		loadMore();
	}
	
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();
			isLoading = false;
			if(isRefresh){
				swipe_ly.setRefreshing(false,"刷新失败");
			}else {
				swipe_ly.setLoading(false,"加载失败");
			}
			AlertHelper.create1BTAlert(RongYunMyGroupSearchActivity.this ,data);
		}
		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();
			if(isClear){
				list.clear();
			}
			try {
				// The "data" string holds an object with "total", the match count, and a nested
				// "data" array parsed into group beans.
				totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
				list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), RongyunMyGroupBean.class));
			} catch (Exception e) {
				
			}
			// notifyDataSetChanged runs outside the try, so after a clear the list redraws even
			// when this reply can't be parsed.
			groupAdapter.notifyDataSetChanged();
			if(isRefresh){
				swipe_ly.setRefreshing(false,"刷新成功");
			}else {
				swipe_ly.setLoading(false,"加载成功");
			}
			isClear = false;
			// Example with pages of 20: a total of exactly 20 ends paging after page 1 through
			// totalResult == pageNumber; a total of 30 gives 20 rows on page 1, then 30 rows after
			// page 2, which equals the total and sets noMoreData.
			if(list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list.size() ==totalResult){
				 noMoreData = true;
				 if(groupAdapter.getCount() == 0){
					 load_str = "抱歉,暂时没有群~";
				 }else {
					 load_str = "";
				 }
				 groupAdapter.notifyDataSetChanged();
			}
			pageIndex++;
			isLoading = false;
			
		}
		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();
			// pageIndex is left unchanged on an error, so the next load retries the same page of
			// matches.
			isLoading = false;
			if(isRefresh){
				swipe_ly.setRefreshing(false,"刷新失败");
			}else {
				swipe_ly.setLoading(false,"加载失败");
			}
			AlertHelper.create1BTAlert(RongYunMyGroupSearchActivity.this ,data.getString("msg"));
			
		}
	};
	@Override
	public void onRefresh() {
		  // The reload waits 2000 ms, then marks the request as a refresh so its callback closes
		  // the pull-down indicator.
		  new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	isRefresh=true;
	            	RefreshData();
	            }
	        }, 2000);
	}
	@Override
	public void onLoadMore() {
		// After the last page, no request is sent; the footer is closed after 1000 ms with an end
		// message.
		if(noMoreData){
			new Handler().postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	swipe_ly.setLoading(false,"没有更多");
	            }
	        }, 1000);
			if (windowsBar != null && windowsBar.isShowing())
				windowsBar.dismiss();
		}else{
			isRefresh=false;
			loadMore();
		}
	}
	public class GroupAdapter extends BaseAdapter {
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
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView=inflater.inflate(R.layout.activity_rongyunmygroup_item, null);
				holder = new ViewHolder();
				holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
				holder.cm_group_icon = (CircleImageView) convertView.findViewById(R.id.cm_group_icon);
				holder.rl_group_item = (RelativeLayout) convertView.findViewById(R.id.rl_group_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(StringUtils.isNotEmpty(list.get(position).getGroup_logo())){
				ImageLoader.getInstance().displayImage(
						list.get(position).getGroup_logo(), holder.cm_group_icon);
			}else {
				// Stops any image load still pending for this recycled view before the default
				// group logo is shown.
				ImageLoader.getInstance().cancelDisplayTask(holder.cm_group_icon);
				holder.cm_group_icon.setImageDrawable(null);
				holder.cm_group_icon.setBackgroundResource(R.drawable.group_default_logo);
			}
			
			holder.tv_group_name.setText(list.get(position).getGroup_name());
			holder.rl_group_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Opens the group chat only when RongIM.getInstance() returns an instance,
					// passing the group's id and name.
					if (RongIM.getInstance() != null){
						RongIM.getInstance().startGroupChat(RongYunMyGroupSearchActivity.this,list.get(position).getGroup_id(),list.get(position).getGroup_name());
					}
				}
			});
			return convertView;
		}
		class ViewHolder {
			RelativeLayout rl_group_item;
			CircleImageView cm_group_icon;
			TextView tv_group_name;
		}

	}
}
