/*
 * Lists goods messages of the type given in the launching intent, loading them a page at a time as
 * the user pulls, and opens a goods detail screen for a tapped message. onCreate reads token,
 * merchant id and owner id from the application object, and intiView sets up the list before
 * calling loadingMore for page 1. Each successful page is appended to list, templist is rebuilt as
 * its reverse for the adapter, and pageIndex advances. isLoading and noMoreData keep one request
 * at a time and stop requests after the last page.
 */
package com.welvonor.eopen.ui.message;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.libraries.PullToRefreshBase;
import com.welvonor.eopen.libraries.PullToRefreshBase.OnRefreshListener;
import com.welvonor.eopen.libraries.PullToRefreshListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.view.ProgressWebView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class GoodMsgActivity extends BaseActivity {
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;//merchant_id 号码
	private LayoutInflater inflater;
	private String type;
	private ListView mListView;
	private Myadapter myadapter;
	private Dialog dialog;
	private String owner_id;
	private View no_RL;
	private int visibleItemCount,visibleLastIndex;
	private boolean isClear ;
	private boolean isRefresh ;
	private ProgressWebView webview ;
	private int totalResult;//获得总的数据量
	private PullToRefreshListView mPullRefreshListView;
	Boolean tag = true  ;
	int dataCount = 0  ; //获取资讯数据量
	int pageIndex = 1; //请求页面
	int pageNumber = 5; //每页数据显示条数
	ArrayList<BusinessCollegeBean> list = new ArrayList<BusinessCollegeBean>();
	/**
	 * Display copy of list in reverse order, rebuilt after each page; every adapter method reads
	 * only this list.
	 */
	ArrayList<BusinessCollegeBean> templist = new ArrayList<BusinessCollegeBean>();//倒置数据，用于展示
	boolean isLoading=false;//表示是否正在发送请求
	boolean noMoreData= false ;//数据是否全部获取完毕

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_goodmsg);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();//令牌
		merchant_id = myApp.getMerchant_id();//获得商家id号码
		owner_id = myApp.getOwner_id();
		// Read without a null check; if the extra is missing, type is null and is passed as is to
		// the request.
		type = getIntent().getStringExtra("type");
		intiView();
	}
	/**
	 * 初始化界面控件
	 */
	private void intiView() {
		no_RL = findViewById(R.id.no_RL);
		mListView = (ListView) findViewById(R.id.chatting_history_lv);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		TextView rightText = (TextView) findViewById(R.id.right_text);

		top_tittle.setText("商品消息");
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// 设置PullToRefresh基本参数。获得Listview对象，方便后期的使用
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				loadingMore();//上拉加载更多
			}
		});
		// Replaces the ListView found by id earlier in this method; the adapter and all later
		// scrolling use the inner list of the pull-to-refresh view.
		mListView = mPullRefreshListView.getRefreshableView();
		// 设置分割线为空，解决分割线问题。
		mListView.setDivider(null);
		//适配器
		myadapter = new Myadapter();
		mListView.setAdapter(myadapter);
		//创建一个进度
		dialog = ProgressBarHelper.createWindowsBar(this);
		loadingMore();//加载更多操作
	
	}

	//上拉加载更多操作
		private void loadingMore() {
			// When a request is running or all data is loaded, the indicator is still closed after
			// 500 ms, so the pull does not stay in its refreshing state.
			if (isLoading || noMoreData) {
				new Handler().postDelayed(new Runnable() {
				    @Override
				    public void run() {
				    	mPullRefreshListView.onRefreshComplete();
				    }
				}, 500);
				return;
			}
			isLoading = true;
			// Asks for page pageIndex with pageNumber items; the result arrives through callback,
			// each of whose three methods clears isLoading again.
			MyNet.Inst().contentDetail(this,merchant_id,"0", token, type, pageIndex, pageNumber, callback);
			
		}
		
		//列表数据回调
		ApiCallback callback = new ApiCallback() {
			@Override
			public void onNetError(String message) {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// Error paths show the message, close the indicator and clear isLoading but leave
				// pageIndex unchanged, so the next pull asks for the same page.
				AlertHelper.create1BTAlert(GoodMsgActivity.this, message);
				mPullRefreshListView.onRefreshComplete();
				isLoading = false;
			}
			@Override
			public void onDataSuccess(JSONObject returnObj) {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// The server total drives the end-of-data check below; Integer.parseInt throws
				// NumberFormatException if the field is not a plain integer.
				totalResult = Integer.parseInt(returnObj.getJSONObject("data").getString("total"));
				dataCount = totalResult;
				// Both image caches are emptied on every successful page, so images already
				// displayed are loaded again from their URLs.
				ImageLoader.getInstance().clearDiscCache();//清除所有的缓存数据
				ImageLoader.getInstance().clearMemoryCache();//清除所有的缓存数据
				list.addAll(JSON.parseArray(returnObj.getJSONObject("data").getString("data"), BusinessCollegeBean.class));
				//返回的数据需要进行反转排列，最新获取的反而在最前面
				if(templist!=null){
					templist.clear();
					 for (int i = 0; i < list.size(); i++) {
						 templist.add(list.get(i));
					}
					 Collections.reverse(templist);
				}
				myadapter.notifyDataSetChanged();
				mPullRefreshListView.onRefreshComplete();
				// Example with pageNumber 5 and total 8: page 1 leaves 5 items and takes the else
				// branch, while page 2 leaves 8, equal to total, and ends loading. A first page
				// with a total of 5 or less ends at once, as does an empty list.
				if( list.size() == 0  || ((pageIndex == 1 && totalResult <pageNumber ) || (pageIndex == 1 && totalResult ==pageNumber ) ||list.size() ==totalResult)){
					noMoreData = true;
					mPullRefreshListView.setText_LL("没有更多");
					isLoading = true;
					// Items that came with the final page: 8 minus (2 - 1) * 5 is 3. Selecting
					// index 3 puts the row that was on top before this page back at the top, with
					// the new rows above it.
					int lastPageSize = list.size() - (pageIndex - 1) * pageNumber;
					if(lastPageSize<pageNumber && list.size()!=0 ){
						mListView.setSelectionFromTop(lastPageSize, 0);//没有更多数据，停留的自动调整
					}else if(list.size() == 0){
						mPullRefreshListView.setVisibility(View.GONE);//没有数据时显示空页面
						no_RL.setVisibility(View.VISIBLE);
					}
				}else{
					// The pageNumber new rows fill indexes 0 to 4, so selecting index 5 keeps the
					// rows already seen where they were.
					mListView.setSelectionFromTop(pageNumber, 0);
				}
				pageIndex++;
				isLoading = false;//操作完成之后再关闭，不能够让其他操作马上就进入进入了
			}
			@Override
			public void onDataError(JSONObject returnObj) {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(GoodMsgActivity.this, returnObj.getString("msg"));
				mPullRefreshListView.onRefreshComplete();
				isLoading = false;
			}
		};
		
	//简单适配器
	class Myadapter extends BaseAdapter{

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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView==null){
			convertView = inflater.inflate(R.layout.goodmsg_item, null);
			holder = new ViewHolder();
			holder.good_time = (TextView) convertView.findViewById(R.id.good_time);
			holder.good_title = (TextView) convertView.findViewById(R.id.good_title);
			holder.good_sys_time = (TextView) convertView.findViewById(R.id.good_sys_time);
			holder.good_img = (ImageView) convertView.findViewById(R.id.good_img);
			holder.good_des = (TextView) convertView.findViewById(R.id.good_des);
			holder.good_item = convertView.findViewById(R.id.good_item);
			holder.good_detail = (TextView) convertView.findViewById(R.id.good_detail);
			convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			//设置时间类型数据
			holder.good_time.setText(TimeUtil.handTime(templist.get(position).getCreate_date()));
			holder.good_title.setText(templist.get(position).getTitle());
			// The full create_date is shown here, while the header above shows the same value
			// after TimeUtil.handTime.
			holder.good_sys_time.setText(templist.get(position).getCreate_date());
			// Image and abstract are cleared when empty, so a recycled row shows nothing of the
			// message it held before.
			if(StringUtils.isNotEmpty(templist.get(position).getImg())){
				ImageLoader.getInstance().displayImage(templist.get(position).getImg(), holder.good_img);
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.good_img);
				holder.good_img.setImageDrawable(null);
			}
			if(StringUtils.isNotEmpty(templist.get(position).getShowabstract())){
				holder.good_des.setText(templist.get(position).getShowabstract());
			} else {
				holder.good_des.setText("");
			}
			holder.good_item.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only messages with a content id open NewGoodupActivity; it receives the
					// owner id as supplier_id together with related_id and title, and taps on
					// other rows do nothing.
					if(StringUtils.isNotEmpty(templist.get(position).getContent_id())){
						Intent intent = new Intent(GoodMsgActivity.this,NewGoodupActivity.class);//新版商品类
						intent.putExtra("supplier_id", templist.get(position).getOwner_id());
						intent.putExtra("related_id", templist.get(position).getRelated_id());
						intent.putExtra("title", templist.get(position).getTitle());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			TextView good_time,good_title,good_sys_time,good_des,good_detail;
			ImageView good_img;
			View good_item;
		}
	}
}
