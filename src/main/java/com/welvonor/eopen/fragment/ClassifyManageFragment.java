/*
 * Shows the merchant's product groups in a pull-to-refresh list and opens screens to add, edit or
 * browse them. Every reload path (view creation, pull-down, a broadcast of type 38, or a child
 * screen reporting success) goes through refreshData, which resets paging state and issues one
 * productGroup request. The shared callback replaces or extends the list, toggles the empty footer
 * and stops the swipe indicator. The receiver registered during view creation is removed again in
 * onDestroyView.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.ui.shop.product.ClassifyGoodsActivity;
import com.welvonor.eopen.ui.shop.product.EditClassifyManagerActivity;
import com.welvonor.eopen.ui.shop.product.FillClassifyActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ProductGroupBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类管理
 */
public class ClassifyManageFragment extends BaseFragment{
	private View btn_classfyManager_add;
	private View btn_classfyManager_management;
	private ListView lv_classifyManager;
	private View view;
	private MyAdapter adapter;
	private LayoutInflater inflater;
	private Dialog windowsBar;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private Context context;
	private int page=1;
	private int per_num=20;
	private int totalResult=0;
	private boolean isClear=false;
	private boolean isLoading=false;
	private boolean isRefresh=false;
	private String load_str;
	private View  no_msg_rl;
	private View no_RL;
	private TextView no_text;
	private boolean noMoreData=false;
	private SwipeRefreshLayout swipe_ly;
	/**
	 * Backing data for MyAdapter and for the edit screen; after refreshData sets isClear, the next
	 * successful response empties it before appending.
	 */
	private List<ProductGroupBean> list=new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view=inflater.inflate(R.layout.fragment_classifymanager, null);
		this.inflater=inflater;
		context=getActivity();
		myApp=(MyApp)getActivity().getApplication();
		// Token and merchant id are read once per view creation and reused for every request, so
		// later changes in MyApp are not seen until the view is rebuilt.
		token=myApp.getToken();
		merchant_id=myApp.getMerchant_id();
		initView();
		return view;
	}
	private void initView(){
		// right_RL is a static view on GoodsManagerCenterFragment, so this reaches into the parent
		// screen directly.
		GoodsManagerCenterFragment.right_RL.setVisibility(View.INVISIBLE);  //隐藏管理按钮
		btn_classfyManager_add=view.findViewById(R.id.btn_classfyManager_add);  //添加分类
		btn_classfyManager_management=view.findViewById(R.id.btn_classfyManager_management);  //管理分类
		swipe_ly=(SwipeRefreshLayout)view.findViewById(R.id.swipe_ly);
		lv_classifyManager=(ListView) view.findViewById(R.id.lv_classifyManager);
		//列表底部的无数据提示
		no_msg_rl=inflater.inflate(R.layout.no_msg_rl, null);
		no_RL=no_msg_rl.findViewById(R.id.no_RL);
		no_text=(TextView)no_msg_rl.findViewById(R.id.no_text);
		
		//添加分类
		btn_classfyManager_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(), FillClassifyActivity.class);
				intent.putExtra("tiltle", "添加分类");
				intent.putExtra("group_num", "0");
				intent.putExtra("is_create", true);
				intent.putExtra("resultCode", 111);
				// All three launches use request code 111, so onActivityResult cannot tell which
				// screen returned and reloads for any of them that reports is_success.
				startActivityForResult(intent, 111);
			}
		});
		
		btn_classfyManager_management.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With an empty list the button does nothing.
				if(list.size()>0){
				Intent intent=new Intent(getActivity(), EditClassifyManagerActivity.class);
				intent.putExtra("list", (Serializable)list);
				intent.putExtra("resultCode", 111);
				startActivityForResult(intent, 111);
				}
			}
		});
		//设置swiperefresh
		swipe_ly.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// isRefresh picks which indicator the callback stops; it keeps its last value, so
				// the initial load from initView (still false) ends with setLoading.
				isRefresh=true;
				refreshData();
			}
		});
		swipe_ly.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			
			@Override
			public void onLoadMore() {
				isRefresh=false;
				// Load-more never requests data; after one second it only closes the footer with
				// the no-more text.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						swipe_ly.setLoading(false,"没有更多");						
					}
				}, 1000);		
			}
		});
		// The footer is added before setAdapter, which ListView requires on older platform levels.
		lv_classifyManager.addFooterView(no_msg_rl);  //添加无数据时显示
		adapter=new MyAdapter(context);
		lv_classifyManager.setAdapter(adapter);
		initReceiver();
		windowsBar = null;
		windowsBar=ProgressBarHelper.createWindowsBar(getActivity());
		refreshData();
	}

	private void initReceiver() {
		// Any broadcast with this action reaches the receiver; only the type extra filters it.
		IntentFilter intentFilter=new IntentFilter("com.welvonor.eopen.broadcast");
		// Registered on the application context, so it stays active until onDestroyView
		// unregisters it.
		getActivity().getApplicationContext().registerReceiver(bReceiver, intentFilter);
	}

	private BroadcastReceiver bReceiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A missing extra yields BroadcastDefine.TYPE_NONE; only type 38 triggers a reload and
			// every other type is ignored.
			int position=intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			switch (position) {
			case 38:
				refreshData();
				break;
			}
		}
	};
	
	//刷新列表
	private void refreshData(){
		// Clearing isLoading and noMoreData here lets loadMore start a request even while an
		// earlier one is still pending.
		isClear=true;
		totalResult=0;
		page=1;
		per_num=20;
		isLoading=false;
		noMoreData=false;
		loadMore();
	}

	//加载分类数据
	private void loadMore() {
		// Prevents overlapping requests and requests after the end was reached; both flags are
		// cleared only by the callback or refreshData.
		if(!isLoading &&!noMoreData){
			isLoading=true;
			// The request passes two empty strings and neither page nor per_num; those counters
			// only feed the end-of-data check in the callback.
			MyNet.Inst().productGroup(context, token, merchant_id, "", "", callback);
		}
	}

	private void stopIndicator() {
		if(isRefresh){
			swipe_ly.setRefreshing(false, "刷新失败");
		}else{
			swipe_ly.setLoading(false, "加载失败");
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Uses the same application context as initReceiver so the unregister matches the
		// registration.
		context.getApplicationContext().unregisterReceiver(bReceiver);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			if(data!=null){
				// resultCode is ignored; only the is_success extra decides, and a null Intent
				// leaves the list unchanged.
				if(data.getBooleanExtra("is_success", false)){
					refreshData();
				}
			}
			break;
		default:
			break;
		}
	}
	ApiCallback callback=new ApiCallback() {
		
		@Override
		public void onDataSuccess(JSONObject results) {
			try {
				if(windowsBar!=null&&windowsBar.isShowing()){
					windowsBar.dismiss();					
				}
				if(isClear){
					list.clear();
				}
				// If parsing fails here, the catch skips every later step and resets isLoading
				// there.
				totalResult=Integer.parseInt(JSON.parseObject(results.getString("data")).getString("total"));
				// Rows are appended, so without the earlier clear a refresh would duplicate them.
				list.addAll(JSON.parseArray(JSON.parseObject(results.getString("data")).getString("data"), ProductGroupBean.class));

				if(list.size()==0){
					no_RL.setVisibility(View.VISIBLE);
				}else{
					no_RL.setVisibility(View.GONE);
				}
				adapter.notifyDataSetChanged();
				isClear=false;
				if(isRefresh){
					swipe_ly.setRefreshing(false, "刷新成功");
				}else{
					swipe_ly.setLoading(false, "加载成功");
				}
				//无数据或已加载全部数据时
				if(list.size()==0 || page==1&&totalResult< per_num||page==1&&totalResult== per_num||list.size()==totalResult){
					noMoreData=true;
					// getCount is list.size(), so the apology text shows only when nothing was
					// loaded; otherwise the footer text is blanked.
					if(adapter.getCount()==0){
						load_str="抱歉,暂时没有分类";
					}else {
						load_str="";
					}
					no_text.setText(load_str);
					adapter.notifyDataSetChanged();
				}
				// page advances even after noMoreData is set; refreshData resets it to 1.
				page++;
				isLoading=false;
			} catch (Exception e) {
				// If the clear already ran, a parse failure leaves the list empty; the indicator
				// then shows the failure text.
				isLoading=false;
				stopIndicator();
			}
		}
		
		@Override
		public void onDataError(JSONObject error) {
			if(windowsBar!=null&&windowsBar.isShowing()){
				windowsBar.dismiss();					
			}
			isLoading=false;
			stopIndicator();
			// The msg field of the error object is shown in a one-button alert.
			AlertHelper.create1BTAlert(context, error.getString("msg"));
		}
		
		@Override
		public void onNetError(String msg) {
			if(windowsBar!=null&&windowsBar.isShowing()){
				windowsBar.dismiss();					
			}
			isLoading=false;
			stopIndicator();
			AlertHelper.create1BTAlert(context, msg);
		}
	};

	/**
	 * Reads the fragment's list directly, so rows reflect its current contents once
	 * notifyDataSetChanged is called.
	 */
	class MyAdapter extends BaseAdapter{

		Context context;
		public MyAdapter(Context context) {
			this.context=context;
		}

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if(convertView==null){
				convertView=View.inflate(context, R.layout.lv_item_classifymanager, null);
				viewHolder=new ViewHolder();
				viewHolder.tv_group_name=(TextView)convertView.findViewById(R.id.tv_group_name);
				viewHolder.tv_goods_num=(TextView)convertView.findViewById(R.id.tv_goods_num);
				viewHolder.item=convertView.findViewById(R.id.item);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder)convertView.getTag();
			}
			viewHolder.tv_group_name.setText(list.get(position).getGroup_name());
			viewHolder.tv_goods_num.setText(list.get(position).getNum());
			// The listener is set on every bind, not only on inflation, because a recycled row
			// must open the group at its new position.
			viewHolder.item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent=new Intent(getActivity(), ClassifyGoodsActivity.class);
					intent.putExtra("group_id", list.get(position).getGroup_id());
					intent.putExtra("group_name", list.get(position).getGroup_name());
					intent.putExtra("group_num", list.get(position).getNum());
					intent.putExtra("resultCode", 111);
					startActivityForResult(intent, 111);
				}
			});
			return convertView;
		}

		class ViewHolder{
			TextView tv_group_name;
			TextView tv_goods_num;
			View item;
		}

	}

	/**
	 * Hides the parent's right_RL view again and returns false.
	 */
	public boolean onSecondFragment() {		
		GoodsManagerCenterFragment.right_RL.setVisibility(View.INVISIBLE);
		return false;
	}
}
