/*
 * Shows a partner detail list for the supplier id passed in the intent, loading every page from
 * the server in one chain at start-up. RefreshData resets paging and calls loadingMore. Each
 * successful reply appends its rows, updates the partner count in the name header and the footer
 * message, then asks for the next page while the page held rows and fewer rows than the total are
 * loaded. TeamAdapter draws from the shared list field, so each change is followed by
 * notifyDataSetChanged.
 */
package com.welvonor.eopen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SypplyTeamBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SupplyTeamActivity extends BaseActivity{
	private LayoutInflater inflater;
	private MyListView team_listview;
	private String token;
	private String supply_id;
	private TextView top_tittle,name,right_text;
	private View left_RL;
	private SharedPreferences setting;
	private SharedPreferences.Editor edit;
	private SharedPreferences sp;
	private String merchant_id;
	private MyApp myApp;
	/**
	 * Footer view inflated once and added to the list; its no_RL child is shown only while no rows
	 * are loaded.
	 */
	private View no_msg_rl; // 没有数据界面
	private View no_RL;
	private TextView no_text;
	String load_str;
	private TeamAdapter teamAdapter;
	List<SypplyTeamBean> list = new ArrayList<SypplyTeamBean>();
	/**
	 * Reset by RefreshData and incremented after each reply; it is the only paging value sent to
	 * the server.
	 */
	int pageIndex = 1;  //加载的页码
	/**
	 * Not sent with the request; it only takes part in the end-of-list test below.
	 */
	int pageNumber= 20; //条数
	/**
	 * Parsed from data.total and also shown in the header as the partner count.
	 */
	int totalResult;
	private Boolean isClear=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplyteam);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		setting = myApp.getSettings();
        sp = myApp.getMustElement();
        edit = sp.edit();
        token = myApp.getToken();
        supply_id = getIntent().getStringExtra("supply_id");
		initView();
	}

	private void initView() {
		//全局标题
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text= (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("明细");
		team_listview  = (MyListView) findViewById(R.id.team_listview);
		name = (TextView) findViewById(R.id.name);
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        // Added before setAdapter, which older Android versions require for footer views.
        team_listview.addFooterView(no_msg_rl);
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SupplyTeamActivity.this.finish();
			}
		});
		teamAdapter = new TeamAdapter();
		team_listview.setAdapter(teamAdapter);
		// Starts the page chain as soon as the views exist.
		RefreshData();
	}
	public void loadingMore(){
        // Rows come from data.data of the reply and the total from data.total; the request carries
        // the token, merchant id, supplier id and page index.
        MyNet.Inst().mypartnertable(SupplyTeamActivity.this, token, merchant_id,supply_id,pageIndex, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(SupplyTeamActivity.this, data);
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				List<SypplyTeamBean> page = JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), SypplyTeamBean.class);
				list.addAll(page);
				totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
				if(StringUtils.isNotEmpty(totalResult+"")){
					name.setText("合伙人("+totalResult+")");
				}
				if(list.size()==0){
	            	no_RL.setVisibility(View.VISIBLE);
	            }else{
	            	no_RL.setVisibility(View.GONE);
	            }
				teamAdapter.notifyDataSetChanged();
		        isClear=false;
		        
                // A first page with a total of 12 ends here at once; the footer text is then blank
                // if rows exist, or the no-details message if none do.
                if(list.size()==0  
                		//保证数据页面是满屏的才允许自动加载,避免出现首页显示不全下也自动加载情况
                		||(pageIndex==1 && totalResult < pageNumber ) 
                		//这里一页数据和请求大小一样，极有可能是请求最后一页出现的情况
                		||(pageIndex==1 && totalResult == pageNumber ) 
                		//已加载数量等于总数
                		|| list.size() == totalResult){
                	
                	//没有数据时显示缺省提示
                	if(teamAdapter.getCount()==0){
                		load_str="抱歉,暂时没有明细~";
                	}else{
                		load_str="";
                	}
                	no_text.setText(load_str);
                	teamAdapter.notifyDataSetChanged();
                }
			        pageIndex ++;
			        // Chains to the next page: with a total of 45 and pages of 20, replies bring
			        // 20, 40 and 45 rows, and the third stops the chain. An empty page also stops
			        // it, even when fewer rows than the total are held.
			        if(page.size() > 0 && list.size() < totalResult){
			        	loadingMore();
			        }
			}

			// Server errors are ignored, which ends the chain at the current page.
			@Override
			public void onDataError(JSONObject data) {
			}
		});
	}
		/**
		 * Resets paging state and the total, then starts the chain from page 1.
		 */
		public void RefreshData() {
			isClear = true;
			totalResult=0;
			pageIndex = 1;
			pageNumber = 20;
			loadingMore();
		}
	/**
	 * Draws list rows by position; the footer is managed by the ListView and is not counted here.
	 */
	class TeamAdapter extends BaseAdapter{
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				convertView = SupplyTeamActivity.this.inflater.inflate(R.layout.activity_supplyteam_item, null);
				holder=new ViewHolder();
				holder.num = (TextView) convertView.findViewById(R.id.num);
				holder.sale_num = (TextView) convertView.findViewById(R.id.sale_num);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.income = (TextView) convertView.findViewById(R.id.income);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.income.setText(list.get(position).getDistributor_rebate());
			holder.sale_num.setText(list.get(position).getDistributor_selling());
			holder.num.setText(list.get(position).getDistributor_num());
			holder.name.setText(list.get(position).getName());
			return convertView;
		}
		/**
		 * Cached text views of one row, stored in that row's tag.
		 */
		class ViewHolder{
			TextView num;
			TextView sale_num;
			TextView name;
			TextView income;
		}
	}
}
