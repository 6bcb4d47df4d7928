/*
 * Shows a merchant's articles of the type passed in the launching intent as a list that grows one
 * page at a time, and opens a tapped article in a web view. onCreate takes the token and merchant
 * id from the application object, then intiView sets up the pull-to-refresh list and calls
 * loadingMore for page 1; each later pull calls it again. The shared callback appends every page
 * to list, rebuilds templist as its reverse for the adapter and advances pageIndex. isLoading and
 * noMoreData keep one request in flight at a time and stop requests after the last page.
 */
package com.welvonor.eopen.ui.message;

import android.app.Dialog;
import android.content.Intent;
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
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.libraries.PullToRefreshBase;
import com.welvonor.eopen.libraries.PullToRefreshBase.OnRefreshListener;
import com.welvonor.eopen.libraries.PullToRefreshListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.webview.WebDesActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class BusinessCollegeActivity extends BaseActivity {
	private MyApp myApp;
	private String token;
	private LayoutInflater inflater;
	private ListView mListView;
	private Myadapter myadapter;
	private Dialog dialog;
	private boolean isClear ;
	private String merchant_id;//merchant_id 号码
	private String type;
	private View no_RL;
	private int totalResult;//获得总的数据量
	private PullToRefreshListView mPullRefreshListView;
	Boolean tag = true  ;
	int dataCount = 0  ; //获取资讯数据量
	/**
	 * Page number sent with the next request; it starts at 1 and rises only in onDataSuccess, so
	 * after a network or data error the next pull asks for the same page again.
	 */
	int pageIndex = 1; //请求页面
	int pageNumber = 5; //每页数据显示条数
	ArrayList<BusinessCollegeBean> list = new ArrayList<BusinessCollegeBean>();
	/**
	 * Rebuilt in full from list after each page and kept in reverse order; the adapter reads only
	 * this list, so the most recently fetched items are shown first.
	 */
	ArrayList<BusinessCollegeBean> templist = new ArrayList<BusinessCollegeBean>();//倒置数据，用于展示
	/**
	 * Set before a request is sent and cleared by every callback; while it is true a pull only
	 * closes the refresh indicator.
	 */
	boolean isLoading=false;//表示是否正在发送请求
	/**
	 * Once set it is not cleared anywhere in this class, so after the last page no further request
	 * is sent.
	 */
	boolean noMoreData= false ;//数据是否全部获取完毕
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_collegesch);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();//令牌
		merchant_id = myApp.getMerchant_id();//获得商家id号码
		// Only the intent is checked for null; a missing extra still leaves type null, and
		// loadingMore then sends no request.
		if(getIntent()!=null){
		type = getIntent().getStringExtra("type");
		}
		intiView();
	}
	/**
	 * 初始化界面控件
	 */
	private void intiView() {
		no_RL = findViewById(R.id.no_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("点开商学院");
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
		// When a request is running or all data is loaded, the indicator is still closed after 500
		// ms, so the pull does not stay in its refreshing state.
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
		// With an empty type no request is made and isLoading stays true, so later pulls only
		// close the indicator.
		if(StringUtils.isNotEmpty(type)){
		MyNet.Inst().contentDetail(this,merchant_id,"0", token, type, pageIndex, pageNumber, callback);
		}
	}
	
	//列表数据回调
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String message) {
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			mPullRefreshListView.onRefreshComplete();
			isLoading = false;
			AlertHelper.create1BTAlert(BusinessCollegeActivity.this, message);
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
			// Both image caches are emptied on every successful page, so images already displayed
			// are loaded again from their URLs.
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
			isClear =false;
			// Example with pageNumber 5 and total 12: pages 1 and 2 leave 5 and 10 items and take
			// the else branch, while page 3 reaches 12, equal to total, and ends loading. A first
			// page with a total of 5 or less ends at once, as does an empty list.
			if( list.size() == 0  || ((pageIndex == 1 && totalResult <pageNumber ) || (pageIndex == 1 && totalResult ==pageNumber ) ||list.size() ==totalResult)){
				noMoreData = true;
				mPullRefreshListView.setText_LL("没有更多");
				isLoading = true;
				// Items that came with the final page: 12 minus (3 - 1) * 5 is 2. Selecting index
				// 2 puts the row that was on top before this page back at the top, with the new
				// rows above it.
				int lastPageSize = list.size() - (pageIndex - 1) * pageNumber;
				if(lastPageSize<pageNumber && list.size()!=0 ){
					mListView.setSelectionFromTop(lastPageSize, 0);//没有更多数据，停留的自动调整
				}else if(list.size() == 0){
					mPullRefreshListView.setVisibility(View.GONE);//没有数据时显示空页面
					no_RL.setVisibility(View.VISIBLE);
				}
			}else{
				// The pageNumber new rows fill indexes 0 to 4, so selecting index 5 keeps the rows
				// already seen where they were.
				mListView.setSelectionFromTop(pageNumber, 0);
			}
			pageIndex++;
			isLoading = false;//操作完成之后再关闭，不能够让其他操作马上就进入进入了
			tag = true ;
		}
		@Override
		public void onDataError(JSONObject returnObj) {
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			mPullRefreshListView.onRefreshComplete();
			isLoading = false;
			AlertHelper.create1BTAlert(BusinessCollegeActivity.this, returnObj.getString("msg"));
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
				ViewHolder holder = null ;
				if(convertView==null){
					convertView = inflater.inflate(R.layout.college_item, null);
					holder = new ViewHolder();
					holder.system_time = (TextView) convertView.findViewById(R.id.system_time);
					holder.title = (TextView) convertView.findViewById(R.id.title);
					holder.title_time = (TextView) convertView.findViewById(R.id.title_time);
					holder.pic = (ImageView) convertView.findViewById(R.id.pic);
					holder.des = (TextView) convertView.findViewById(R.id.des);
					holder.xian = convertView.findViewById(R.id.xian);
					holder.msg_datail = (TextView) convertView.findViewById(R.id.msg_datail);
					holder.item = convertView.findViewById(R.id.item);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				holder.system_time.setText(TimeUtil.handTime((templist.get(position).getCreate_date())));
				holder.title.setText(templist.get(position).getTitle());
				// substring(0, 10) needs create_date to have at least 10 characters, or it throws
				// StringIndexOutOfBoundsException.
				holder.title_time.setText(templist.get(position).getCreate_date().substring(0, 10));
				// The default drawable is set first so a recycled row does not keep the previous
				// item's picture while the new one loads; rows without an image URL hide the view
				// instead.
				holder.pic.setImageResource(R.drawable.diankai_default_png);
				if(StringUtils.isNotEmpty(templist.get(position).getImg())){
					holder.pic.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(templist.get(position).getImg(), holder.pic);
				}else{
					holder.pic.setVisibility(View.GONE);
				}
				// The abstract is parsed as HTML, so markup in it is rendered as styled text
				// rather than shown as tags.
				holder.des.setText(Html.fromHtml(templist.get(position).getShowabstract()));
				holder.item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						//此处有两种处理方式 1 是跳转网页 另一种是点开详情
						if(StringUtils.isNotEmpty(templist.get(position).getUrl())){
							Intent intent = new Intent(BusinessCollegeActivity.this,MessageWebViewActivity.class);
							intent.putExtra("class", "BusinessCollegeActivity");//在共同的Activity中添加一个class表示是从哪一个页面传输过来的
							intent.putExtra("BusinessCollegeurl", templist.get(position).getUrl());
							//传递过去数据，显示到view中
							intent.putExtra("title", templist.get(position).getTitle());
							intent.putExtra("content", templist.get(position).getShowabstract());
							intent.putExtra("imgurl", templist.get(position).getImg());
							startActivity(intent);
						}else if(StringUtils.isNotEmpty(templist.get(position).getContent())){
							Intent intent = new Intent(BusinessCollegeActivity.this,WebDesActivity.class);
							intent.putExtra("content", templist.get(position).getContent());
							intent.putExtra("title", templist.get(position).getTitle());
							startActivity(intent);	
						}
				}
				});
				return convertView;
			}
			
			class ViewHolder{
				TextView system_time,title,title_time,des,msg_datail;
				ImageView pic;
				View xian,item;
			}
		}
}
