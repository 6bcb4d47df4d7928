/*
 * Shows a paged, pull-to-refresh list of a user's fans and lets the viewer follow or unfollow each
 * one. Every resume and every pull-down goes through refreshData, which resets the paging fields
 * and calls loadingMore; scrolling to the end calls loadingMore directly. Both paths share one
 * callback that appends each page to list, decides from the server total whether more pages exist,
 * and advances pageIndex. The adapter renders list and flips the follow state locally before
 * sending the follow request; if that request fails, addfouse reloads from page one.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FouceBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * 粉丝列表中的粉丝信息
 *
 */
public class FansItemActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	//主界面的返回事件响应集合
	private RelativeLayout left_RL,right_RL;
	//主界面的标题
	private TextView top_tittle,left_text,rigth_text;
	private String load_str;
	private MyAdapter mAdapter;
	/**
	 * Page size sent with each request; refreshData sets it back to 20.
	 */
	private int pageNumber=20;
	private String merchant_id;
	private LayoutInflater inflater ;
	private View parentView;
	private String owner_id,token;
	private Dialog dialog;
	private int visibleLastIndex,visibleItemCount;
	/**
	 * 1-based page to request next; the success callback increments it after each page is added.
	 */
	private int pageIndex=1;
	/**
	 * Total item count reported by the server, compared with list size to decide when every item
	 * has been fetched.
	 */
	private int totalResult; 
	private Handler mHandler;
	/**
	 * Selects which indicator the callbacks stop: true after a pull-down refresh, false after a
	 * load-more.
	 */
	private boolean isRefresh;
	private MyApp myApp;
	/**
	 * When true, the next successful response replaces list instead of appending to it; set by
	 * refreshData and cleared after that response.
	 */
	private boolean isClear=false;
	/**
	 * Backing data for MyAdapter; holds every page fetched since the last refresh.
	 */
	private ArrayList<FouceBean> list=new ArrayList<FouceBean>();
	private String follow_id;
	private int fans;
	private int fouce;
	/**
	 * Scratch flag written while binding and clicking rows; the follow state that lasts is kept on
	 * each FouceBean.
	 */
	private boolean isfans = false;
	//下拉刷新的控件
	private SwipeRefreshLayout swipe_ly;
	// listview控件
	private ListView listview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fans);
		inflater = getLayoutInflater();
		parentView = inflater.inflate(R.layout.activity_fans, null);
		mHandler=new Handler();
		myApp=(MyApp)getApplicationContext();
		merchant_id=myApp.getMerchant_id();
		token=myApp.getToken();
		owner_id=myApp.getOwner_id();
        initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page one on each return to this screen, so follow changes made on another
		// page show up here.
		refreshData();
	}

	private void initView() {
		top_tittle=(TextView) findViewById(R.id.top_tittle);
		rigth_text=(TextView)findViewById(R.id.right_text);
		left_text=(TextView)findViewById(R.id.left_text);
		left_RL=(RelativeLayout) findViewById(R.id.left_RL);
		right_RL=(RelativeLayout)findViewById(R.id.right_RL);
		swipe_ly=(SwipeRefreshLayout)findViewById(R.id.swipe_ly);
		listview=(ListView) findViewById(R.id.id_listview);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		mAdapter = new MyAdapter();
		listview.setAdapter(mAdapter);
		top_tittle.setText("粉丝列表");
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		
	}
	//刷新数据
	private void refreshData() {
		// Makes the next success clear old rows, and resets isLoading and noMoreData so
		// loadingMore is not blocked by an earlier request or a finished list.
		isClear = true;
		totalResult=0;
		pageIndex = 1;		
		pageNumber=20;	
		isLoading = false;
		noMoreData=false;
		visibleLastIndex=0;
		visibleItemCount=0;
		loadingMore();
	}

	// 请求数据的状态
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {

			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// An alert is built only while netAlert is null, so repeated network errors do not
			// stack dialogs.
			if (netAlert == null)
				netAlert = AlertHelper.create1BTAlert(FansItemActivity.this,
						data);
			System.err.println(data + "onNetError");
			if(isRefresh)
				swipe_ly.setRefreshing(false,"刷新失败");
			else
				swipe_ly.setLoading(false,"加载失败");
			isLoading = false;
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// Old rows are dropped only once the first page has arrived, so the previous list
			// stays on screen while the request runs.
			if(isClear)list.clear();
			// Reads data.total and data.data from the response; Integer.parseInt throws on a
			// non-numeric total.
			totalResult=Integer.parseInt(data.getJSONObject("data").getString("total"));
			list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"),FouceBean.class));
		// An empty result hides the whole refresh layout.
		if (list.size() == 0) {	
				swipe_ly.setVisibility(View.GONE);	
			}
		else
			{
							
				swipe_ly.setVisibility(View.VISIBLE);
				
			}
		    mAdapter.notifyDataSetChanged();
			if(isRefresh)
				swipe_ly.setRefreshing(false,"刷新成功");
			else
				swipe_ly.setLoading(false,"加载成功");
			isClear=false;
				//分页信息的显示
				if (list.size() == 0|| (pageIndex==1&&totalResult < pageNumber)||(pageIndex==1&&totalResult == pageNumber)||list.size() == totalResult) {
					noMoreData = true;
						if (mAdapter.getCount() == 0) {
							load_str = "抱歉,暂时没有明细~";
						} else {
							load_str = "";
						}
						mAdapter.notifyDataSetChanged();
					}
				// Advanced whether or not paging ended, so the next loadingMore call asks for the
				// following page.
				pageIndex++;
			isLoading = false;
		}
		@Override
		public void onDataError(JSONObject data) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			// Unlike onNetError, each data error builds a new alert showing the server's msg.
			AlertHelper.create1BTAlert(FansItemActivity.this,
					data.getString("msg"));
			System.err.println(data.getString("msg") + "onDataError");
			if(isRefresh)
				swipe_ly.setRefreshing(false,"刷新失败");
			else
				swipe_ly.setLoading(false,"加载失败");
			isLoading = false;
		}
	};
	boolean isLoading = false;
	boolean noMoreData = false;

	// 加载更多数据
	private void loadingMore() {
		// Prevents overlapping requests. isLoading stays true until a callback or refreshData
		// clears it.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			// Requests page pageIndex of size pageNumber; the result arrives in callback.
			MyNet.Inst().storyfollowget(this, token, merchant_id, owner_id, 1, pageIndex, pageNumber, callback);
		}
		
	}

	@Override
	public void onRefresh() {
		
		// The reload starts 2000 ms after the pull, and isRefresh is set only then, so the
		// callback stops the refresh indicator rather than the load one.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		// With every item already loaded, no request is sent; the load indicator is stopped after
		// 1000 ms with a no-more message.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false,"没有更多");
				}
			}, 1000);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} else {
			// Marks this request as a load-more so the callback stops the load indicator.
			isRefresh = false;
			loadingMore();
		}
	}

	/**
	 * Renders list rows, reusing recycled views through ViewHolder, and attaches follow and
	 * open-profile listeners to each row.
	 */
	public class MyAdapter extends BaseAdapter{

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
			// Uses the position as the id; rows have no stable ids.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
			final 	ViewHolder holder1;
			// Only a fresh view is inflated and has its children looked up; recycled views reuse
			// the holder stored in their tag.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.fans_item, null);
				holder=new ViewHolder();
				holder.qcb=(ImageView) convertView.findViewById(R.id.qcb);
				holder.shop_name=(TextView) convertView.findViewById(R.id.shop_name);
				holder.fouse=(TextView) convertView.findViewById(R.id.fouse);
				holder.item=(RelativeLayout) convertView.findViewById(R.id.item);
				holder.fouse_state=(CheckBox) convertView.findViewById(R.id.fouse_state);
				holder.xian=convertView.findViewById(R.id.xian);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			//关注与否
			if(list.get(position).getIs_follow().equals("1")){
				holder.fouse_state.setText("已关注");
				isfans = true;
				list.get(position).setState(isfans);
				holder.fouse_state.setChecked(isfans);
			}else{
				holder.fouse_state.setText("+关注");
			isfans=false;
			list.get(position).setState(isfans);
			holder.fouse_state.setChecked(isfans);
			}
		                    //头像
			if(StringUtils.isNotEmpty(list.get(position).getPhoto()))
					ImageLoader.getInstance().displayImage(list.get(position).getPhoto(), holder.qcb);
			
						//商家名称
						holder.shop_name.setText(list.get(position).getName());
					//商家简介
						if(StringUtils.isNotEmpty(list.get(position).getMotto()))
							holder.fouse.setText(list.get(position).getMotto());
						else
							holder.fouse.setText("这人啥介绍也没~");
			          //关注与否
						holder1=holder;
						// holder1 is a final copy of holder so the listener can reach the
						// checkbox. A new listener replaces the old one on each bind, so position
						// refers to the row now shown.
						holder.fouse_state.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								 // This local isfans hides the field of the same name. The model
								 // and checkbox are flipped before the request is sent. On failure
								 // addfouse reloads the list from the server.
								 boolean isfans=list.get(position).isState();
								String follow_user_id=list.get(position).getUser_id();
								if(isfans){
									// Unfollow: is_follow is set to "0" locally, so rebinding
									// shows the unfollowed text before the server answers.
									list.get(position).setIs_follow("0");
									isfans=false;
									list.get(position).setState(isfans);
									holder1.fouse_state.setChecked(isfans);
									
									MyNet.Inst().Followcancel(FansItemActivity.this, token, merchant_id, owner_id, follow_user_id, addfouse);
									mAdapter.notifyDataSetChanged();
								
								}else{
									    // Follow: the same local-first update, with is_follow set
									    // to "1".
									    list.get(position).setIs_follow("1");
										isfans=true;
										holder1.fouse_state.setChecked(isfans);
									    list.get(position).setState(isfans);										
										MyNet.Inst().Followadd(FansItemActivity.this, token, merchant_id, owner_id,follow_user_id, addfouse);
										mAdapter.notifyDataSetChanged();
										
										
								}
							}


						});
					

						
						//打开该用户的主页
						
						holder.item.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								
								// Recomputes the follow flag from is_follow at click time, so a
								// change made through the checkbox is passed on.
								if(list.get(position).getIs_follow().equals("1")){
									
									isfans=true;
								
								}else{
									isfans=false;
								}
								   // Opens the fan's home page as another user's page, passing the
								   // current follow state.
								   Intent intent=new Intent(FansItemActivity.this,HomePageActivity.class);
								   intent.putExtra("user_id", list.get(position).getUser_id());
								   intent.putExtra("isOther", true);
								   intent.putExtra("isfouce", isfans);
								   startActivity(intent);																				
							}
						});

			
			return convertView;
		
		}
		
		/**
		 * Caches a row's child views so findViewById runs once per inflated row.
		 */
		class ViewHolder{
			
			ImageView qcb;
			TextView shop_name;
			TextView fouse;
			CheckBox fouse_state;
			RelativeLayout item;
			View xian;
			
		}
		
	}

	//请求关注的状态
	ApiCallback addfouse=new ApiCallback() {
		
		@Override
		public void onNetError(String data) {
			// A network or data error on follow or unfollow reloads from page one, replacing the
			// locally flipped state with the server's.
			refreshData();
		}
		
		// Nothing to do on success: the row was already updated before the request was sent.
		@Override
		public void onDataSuccess(JSONObject data) {
			
		}
		
		@Override
		public void onDataError(JSONObject data) {
			refreshData();
		}
	};

}
