/*
 * Lets the user choose which product groups one product belongs to. On create it reads the token
 * and merchant id from the application object and product_id from the launching intent, shows a
 * progress dialog and requests the group list. The shared callback fills list and ticks each group
 * whose is_have is "1", and SlideAdapter renders list. Tapping a row flips that group's checked
 * flag. The done button joins the checked ids with commas and submits them, then closes the screen
 * once the success alert is confirmed. The progress dialog windowsBar is created before the
 * initial load and before the submit, and the load and submit callbacks dismiss it if it is
 * showing.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ProductGroupBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.List;

public class BelongClassifyActivity extends BaseActivity {
	private static final String TAG = "MainActivity";
	private ListView listview;
	/**
	 * Each bean's checked flag is the selection state; both the adapter rows and the done button
	 * read it.
	 */
	private List<ProductGroupBean> list=new ArrayList<ProductGroupBean>();//分类数据集
	private SlideAdapter adapter;
	/**
	 * page starts at 1 and grows only after a load parses successfully; it feeds the no-more-data
	 * check and is not passed in loadMore's request.
	 */
	private int page=1;
	private int per_num=20;//设置每页为多少条
	private int totalResult=0;
	private boolean isClear=false;
	private boolean isLoading=false;
	private boolean isRefresh=true;//是否刷新数据
	private TextView no_text;
	/**
	 * group_id holds the comma-joined ids built by the done button and sent by AddGroupProduct.
	 */
	private String token,merchant_id,product_id,group_id;
	private boolean noMoreData = false; //是否没有更多数据
	private Dialog windowsBar;  //加载对话框
	private String load_str;//无数据时提示语
	private View left_RL,right_RL,no_msg_rl,no_RL,addClassify_tv;
	private TextView right_text;//右上角完成按钮
	private MyApp myApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_belongclassify);
		
		myApp=((MyApp) getApplication());
		token=myApp.getToken();
		merchant_id=myApp.getMerchant_id();
		product_id=getIntent().getStringExtra("product_id");
		
		//初始化控件
		initView();
	}

	// 初始化基本元素，加载数据
	private void initView() {
		// 标题
		TextView top_tittle=(TextView)findViewById(R.id.top_tittle);
		//右上角完成
		right_RL=findViewById(R.id.right_RL);
		//返回键
		left_RL=findViewById(R.id.left_RL);
		//完成
		right_text=(TextView)findViewById(R.id.right_text);
		right_text.setText("完成");
		//设置标题
		top_tittle.setText("商品分类编辑");
		// 分类数据展示区
		listview=(ListView)findViewById(R.id.listview);
		//添加分类按钮
		addClassify_tv=findViewById(R.id.addClassify_tv);
		//没有数据显示
		no_msg_rl=getLayoutInflater().inflate(R.layout.no_msg_rl, null);
		// no_RL inside the footer is made visible only when a load returns zero groups.
		no_RL=no_msg_rl.findViewById(R.id.no_RL);
		no_text=(TextView)no_msg_rl.findViewById(R.id.no_text);
		//点击右上角完成个按钮
		right_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View  v) {
				// Every checked id gets a leading comma, so ids 3 and 7 give ",3,7"; an empty
				// buffer means nothing is checked.
				StringBuffer buffer=new StringBuffer();
				for (int i = 0; i < list.size() ; i++) {
					if (list.get(i).getIsChecked()) {
						buffer.append(","+list.get(i).getGroup_id());
					}
				}
				if (buffer.length()==0) {
					AlertHelper.create1BTAlert(BelongClassifyActivity.this, "请选择分类");
				} else {
					// substring(1) drops the leading comma, turning ",3,7" into "3,7".
					group_id=buffer.toString().substring(1);
					//显示加载框
					windowsBar=null;
					// This dialog is dismissed by each of AddGroupProduct's callbacks.
					windowsBar = ProgressBarHelper.createWindowsBar(BelongClassifyActivity.this);
					AddGroupProduct();
				}
				
			}
		});
		//返回键返回
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//返回
				BelongClassifyActivity.this.finish();
			}
		});
		//添加分类.
		addClassify_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent newInte=new Intent(BelongClassifyActivity.this, FillClassifyActivity.class);
				newInte.putExtra("tiltle", "添加分类");
				newInte.putExtra("is_create", true);
				// Request code 111 is matched in onActivityResult, which reloads the groups.
				startActivityForResult(newInte, 111);
			}
		});
		
		
		
		// 设置相关的界面效果
		listview.addFooterView(no_msg_rl);
		// The footer is added before setAdapter, which older Android versions require for a
		// ListView.
		adapter = new SlideAdapter();
		listview.setAdapter(adapter);
		
		//显示加载框
		windowsBar=null;
		windowsBar = ProgressBarHelper.createWindowsBar(BelongClassifyActivity.this);
		//加载数据
		loadMore();
		
		}
	
	/**
	 * 加载数据
	 */
	private void loadMore(){
		// Every load, whether initial or after adding a group, reports to the shared callback
		// field.
		MyNet.Inst().productGroup(BelongClassifyActivity.this, token, merchant_id,"", product_id,callback);
	}
	
	/**
	 * 给商品加分组
	 */
	private void AddGroupProduct(){
		// Sends the product, the selected id string and a fixed "1". Only a success alert closes
		// the screen, and only after confirm; an error leaves the screen open with the selection
		// kept.
		MyNet.Inst().AddGroupsWhithProduct(BelongClassifyActivity.this, token, merchant_id,product_id,group_id,"1", new ApiCallback() {
			@Override
			public void onNetError(String data) {
				if(windowsBar!=null && windowsBar.isShowing()){
	 				 windowsBar.dismiss();
	 			   }
				AlertHelper.create1BTAlert(BelongClassifyActivity.this, data);
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				//销毁加载框
	 			if(windowsBar!=null && windowsBar.isShowing()){
	 				 windowsBar.dismiss();
	 			   }
	 			//提示结果
	 			AlertHelper.create1BTAlert(BelongClassifyActivity.this, data.getString("msg"), new AlertCallback() {
					
					@Override
					public void onConfirm(String data) {
			 			BelongClassifyActivity.this.finish();
					}
					
					@Override
					public void onCancel() {
						
					}
				});
			}
			
			@Override
			public void onDataError(JSONObject data) {
				//销毁加载框
	 			if(windowsBar!=null && windowsBar.isShowing()){
	 				 windowsBar.dismiss();
	 			   }
	 		AlertHelper.create1BTAlert(BelongClassifyActivity.this, data.getString("msg"));
			}
		});
	}
	
	/**
	 * 删除分类
	 * @param group_id
	 */
	private void DeleteGroup(String group_id){
		MyNet.Inst().DeleteGroup(BelongClassifyActivity.this, token, merchant_id, group_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {
							
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				// Redraws rows from the current list without reloading it.
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(BelongClassifyActivity.this, data.getString("msg"));
			}
		});
	}
	
	/**
	  * 查询分类数据
	  */
	ApiCallback callback=new ApiCallback() {
		//网络请求回调
		@Override
		public void onNetError(String data) {
			if(windowsBar!=null && windowsBar.isShowing()){
 				 windowsBar.dismiss();
 			   }
			AlertHelper.create1BTAlert(BelongClassifyActivity.this, data);
		}
			
		//请求成功回调
		@Override
		public void onDataSuccess(JSONObject data) {
			try{
				//销毁加载框
	 			if(windowsBar!=null && windowsBar.isShowing()){
	 				 windowsBar.dismiss();
	 			   }
	 			// The list is cleared before parsing, so a successful load replaces the earlier
	 			// rows instead of appending to them.
	 			list.clear();
	 			// The reply wraps a second JSON object as a string under "data"; its "total" and
	 			// inner "data" array are parsed separately. Any exception in this block ends it
	 			// with an alert, so page and isLoading are then left unchanged.
	 			totalResult=Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
	 			list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), ProductGroupBean.class));
	 			if(list.size()==0){
	 				no_RL.setVisibility(View.VISIBLE);
	 			}else{
	 				no_RL.setVisibility(View.GONE);
	 				for (int i = 0; i < list.size(); i++) {
	 					// A null is_have throws here, and that ends in the parse-failure alert
	 					// after the rows were already added.
	 					if (list.get(i).getIs_have().equals("1")) {
							list.get(i).setIsChecked(true);
						}else {
							list.get(i).setIsChecked(false);
						}
					}
	 			}
	 			adapter.notifyDataSetChanged();
	 			isClear=false;
	 			//判断是否有更多数据
				if(list.size()==0 || (page==1 && totalResult<per_num) || (page==1 && totalResult==per_num) || list.size()==totalResult){
					noMoreData=true;
					// getCount equals list.size, so the "no groups" text is set only when nothing
					// came back.
					if(adapter.getCount()==0){
						//没有搜索到
						load_str="抱歉,暂时没有分类";
					}else{
						load_str="";
					}
					no_text.setText(load_str);
					adapter.notifyDataSetChanged();
				}
				page++;
				isLoading = false;
			}catch(Exception e){
				adapter.notifyDataSetChanged();
				AlertHelper.create1BTAlert(BelongClassifyActivity.this, "数据解析失败");
			}
		}
			
		@Override
		public void onDataError(JSONObject data) {
			if(windowsBar!=null && windowsBar.isShowing()){
				 windowsBar.dismiss();
			   }
			// The server-error path resets isLoading but leaves page as it was.
			isLoading = false;
			AlertHelper.create1BTAlert(BelongClassifyActivity.this, data.getString("msg"));
		}
	};
	
	
	//适配器
	private class SlideAdapter extends BaseAdapter{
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
			ViewHolder viewHolder = null;
			// A recycled row keeps its holder in the view tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.belong_classify_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_group_name=(TextView)convertView.findViewById(R.id.tv_group_name);
				viewHolder.cb=(CheckBox)convertView.findViewById(R.id.cb);
				viewHolder.item=convertView.findViewById(R.id.item);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			viewHolder.tv_group_name.setText(list.get(position).getGroup_name());
			viewHolder.cb.setChecked(list.get(position).getIsChecked());
			// The listener is rebound on every call, so a recycled row toggles the bean at its
			// current position, not the one it was first built for.
			viewHolder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Boolean isChecked= list.get(position).getIsChecked();
					list.get(position).setIsChecked(!isChecked);
					// Redrawing sets each checkbox from its bean's flag, which keeps the row in
					// line with what the done button reads.
					adapter.notifyDataSetChanged();
				}
			});
			
			
			return convertView;
		}
	}

	/**
	 * Static, so it holds no reference to the activity, only to one row's views.
	 */
	private static class ViewHolder {
		public CheckBox cb;
		public TextView tv_group_name;
		public View item;
	}
	
	
	//添加分类回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			//添加分类
			if (data!=null) {
				if (data.getBooleanExtra("is_success",false)) {
					loadMore();
				}
			}
			break;

		default:
			break;
		}
	}
	
}
