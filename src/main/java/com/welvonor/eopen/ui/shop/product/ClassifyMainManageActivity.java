/*
 * Lists the merchant's top-level product groups with each group's sub-group count, and opens
 * screens to add a group, edit the whole list, or manage one group's children. refreshData sets
 * isClear and resets the loading flags, then calls loadMore, which sends a request only when none
 * is in flight and more data is expected. The callback clears the list when isClear is set and
 * appends the parsed groups. Reloads happen at start, when a child screen returns is_success true
 * for request code 111, and when a broadcast of type 38 reaches the receiver, which is registered
 * on the application context and unregistered in onDestroy.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ProductGroupBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 简述功能:分组分组管理
 */
public class ClassifyMainManageActivity extends BaseActivity {
	private View btn_classfyManager_add;
	private View btn_classfyManager_management;
	private ListView lv_classifyManager;
	private MyAdapter adapter;
	private LayoutInflater inflater;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private boolean isClear = false;
	/**
	 * isLoading is set by loadMore and cleared only by refreshData and onDataError, so after a
	 * success any further load goes through refreshData.
	 */
	private boolean isLoading = false;
	private boolean noMoreData = false;
	 // 底部提示加载更多
    private View no_msg_rl;
    private TextView no_text;
    private View no_RL;
    private String load_str;
	private List<ProductGroupBean> list = new ArrayList<ProductGroupBean>();
	private Dialog windowsBar;
	
	private boolean isRefresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmanager);
		inflater = getLayoutInflater();
		// The application context is cast to MyApp, which supplies the preferences, token and
		// merchant id read below.
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		MyApp.addActivity(this);
		initView();
	}
	/**
	 * 初始化控件，监听事件
	 */
	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("我的分组(一级)");
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		btn_classfyManager_add = findViewById(R.id.btn_classfyManager_add);
		btn_classfyManager_management = findViewById(R.id.btn_classfyManager_management);
		lv_classifyManager = (ListView) findViewById(R.id.lv_classifyManager);
		//添加加载更多到底部
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
		btn_classfyManager_add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ClassifyMainManageActivity.this,FillClassifyActivity.class);
				intent.putExtra("tiltle", "添加分组");
				// The request code is also passed as an extra, alongside the flags that mark this
				// as creating a top-level group.
				intent.putExtra("group_num", "0");
				intent.putExtra("is_create",true);
				intent.putExtra("is_main",true);
				intent.putExtra("resultCode",111);
				startActivityForResult(intent, 111);
			}
		});
		btn_classfyManager_management.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The edit screen opens only when there is at least one group; otherwise the tap
				// does nothing.
				if (list.size() > 0) {
					Intent intent = new Intent(ClassifyMainManageActivity.this,EditClassifyManagerActivity.class);
					intent.putExtra("list", (Serializable)list);
					intent.putExtra("is_main",true);
					intent.putExtra("is_edit",true);
					intent.putExtra("resultCode",111);
					startActivityForResult(intent, 111);
				}
				
			}
		});
		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		lv_classifyManager.addFooterView(no_msg_rl);
		//设置适配器
		adapter = new MyAdapter();
		lv_classifyManager.setAdapter(adapter);
		//弹出正在加载
		windowsBar = null;
		// The progress dialog shown before the first load is dismissed by whichever callback runs
		// first.
		windowsBar = ProgressBarHelper
		.createWindowsBar(ClassifyMainManageActivity.this);
		initReceiver();
		refreshData();
	}
	private void initReceiver() {
		// The receiver is registered on the application context. It reacts to broadcasts with this
		// action until the screen is destroyed.
		IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");  
		getApplicationContext().registerReceiver(bReceiver, intentFilter);
	}
	@Override
	protected void onDestroy() {
		// Unregistering from the same application context ends the receiver's work when the screen
		// goes away.
		getApplicationContext().unregisterReceiver(bReceiver);
		super.onDestroy();
	}
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// A broadcast without a type extra is read as BroadcastDefine.TYPE_NONE; only type 38
	    	// leads to a refresh.
	    	int type = intent.getIntExtra("type",BroadcastDefine.TYPE_NONE);
	    	switch (type) {
			case 38:
				//收到广播刷新页面
				refreshData();
				break;
			default:
				break;
			}
	    }
	}; 
	private void refreshData() {
		// isClear stays true afterward, since nothing here sets it back, so every later success
		// also replaces the list.
		isClear = true;
		isLoading = false;
		noMoreData = false;
		loadMore();
	}
	private void loadMore() {
		// This guard keeps overlapping requests from being sent; refreshData clears both flags
		// first so a reload always gets through.
		if (!isLoading && !noMoreData) {
			isLoading = true;
			MyNet.Inst().productGroup(this, token, merchant_id, "", callback);
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			if (data != null) {
				boolean isSuccess = data.getBooleanExtra("is_success", false);
				if (isSuccess) {
					refreshData();
				}
			}
			break;
		default:
			break;
		}
	}
	ApiCallback callback = new  ApiCallback() {
		@Override
		public void onDataSuccess(JSONObject jo) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// With isClear set, a reload replaces the rows; without it, the parsed groups would be
			// appended to the current ones.
			if (isClear) {
				list.clear();
			}
		  	// Here data is parsed directly as the array of groups, with no nested total field.
		  	list.addAll(JSON.parseArray(jo.getString("data"), ProductGroupBean.class));	
		  	// The empty-list footer shows only when no groups are loaded.
		  	if (list.size() == 0) {
		  		no_RL.setVisibility(View.VISIBLE);
		  	}
		  	else {
		  		no_RL.setVisibility(View.GONE);
		  	}
        	adapter.notifyDataSetChanged();
		}
		@Override
		public void onDataError(JSONObject jo) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			// Clearing isLoading lets the next loadMore call retry after a server-side error.
			isLoading = false;
			AlertHelper.create1BTAlert(ClassifyMainManageActivity.this,
					jo.getString("msg"));
		}
		@Override
		public void onNetError(String error) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			AlertHelper.create1BTAlert(ClassifyMainManageActivity.this, error);
		}
	};
	

	 class MyAdapter extends BaseAdapter{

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				// Inflates a new row only when there is no recycled view, storing its views in a
				// holder kept in the tag.
				convertView = View.inflate(ClassifyMainManageActivity.this, R.layout.lv_item_classifymanager, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
				viewHolder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
				viewHolder.item = convertView.findViewById(R.id.item);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv_group_name.setText(list.get(position).getGroup_name());
			// The group's num value is shown with a sub-group suffix.
			viewHolder.tv_goods_num.setText(list.get(position).getNum() + "子分组");
			// The listener captures this row's position and passes the group's id as parent_id,
			// plus its name and count; request code 111 makes a successful return refresh this
			// list.
			viewHolder.item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent  = new Intent(ClassifyMainManageActivity.this,ClassifyMoreManageActivity.class);
					intent.putExtra("parent_id", list.get(position).getGroup_id());
					intent.putExtra("group_name", list.get(position).getGroup_name());
					intent.putExtra("group_num", list.get(position).getNum());
					intent.putExtra("resultCode",111);
					startActivityForResult(intent, 111);
				}
			});
   			return convertView;
		}
		
		
		/**
		 * Not static, so each holder keeps a reference to the enclosing adapter; it only caches
		 * the row's three views.
		 */
		class ViewHolder {
			TextView tv_group_name;
			TextView tv_goods_num;
			View item;
		}
	}
}
