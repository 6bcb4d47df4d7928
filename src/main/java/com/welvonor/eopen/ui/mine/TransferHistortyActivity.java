/*
 * Shows a paged, pull-to-refresh list of transfer records, either for one counterpart or for the
 * whole account. If a TransferBean extra arrives, pages come from transferlist for that owner and
 * a header shows the counterpart's logo, mobile and name; otherwise they come from accountinfo
 * with type "4". Both requests share one callback, which reads the total and rows in a
 * mode-specific layout, appends rows to list and decides when paging stops. isLoading stops
 * requests from overlapping, pageIndex moves forward only on success, and isRefresh picks which
 * swipe indicator each response closes.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.FanliBean;
import com.welvonor.eopen.bean.TransferBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TransferHistortyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	 private View user_header;
	 private LayoutInflater inflater;
	 private ListView fanli_list;
	 private SwipeRefreshLayout swipe_ly;//唯一个下拉动刷新+加载
	 private MyApp myApp;
	 private SharedPreferences sp;
	 String token,merchant_id;
	 FanliAdapter fanliAdapter;
	 private View no_msg_rl;
	 private View no_RL;
	 private TextView no_text;
	 private Dialog windowsBar;
	 FanliBean fanliBean;
	 private List<FanliBean> list = new ArrayList<FanliBean>();
	 /**
	  * Set by RefreshData so the next successful response replaces the rows instead of appending;
	  * cleared after that response.
	  */
	 private Boolean isClear=false;
	 /**
	  * Server-reported record count, compared with list.size() to detect the last page.
	  */
	 int totalResult;
	 /**
	  * 1-based page requested next; advanced only after a successful response, so a failed page is
	  * asked for again.
	  */
	 int pageIndex=1;
	 int pageNumber=20;
	 boolean isLoading=false;
	 boolean noMoreData=false;

	 private int visibleLastIndex=0;  
	 private int visibleItemCount;     
	 private TransferBean transferBean;

	 private CircleImageView user_img;
	 private TextView user_number;
	 private TextView user_name;

	 private String logo,mobile,tran_name,tran_own_id;
	 /**
	  * Chooses whether callbacks end the pull-refresh indicator (true) or the load-more indicator
	  * (false).
	  */
	 private boolean isRefresh = false;// 是否是刷新
	 private String load_str;
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  setContentView(R.layout.activity_fanli);
	  myApp = (MyApp) getApplicationContext();
	  sp = myApp.getMustElement();
	  token = myApp.getToken();
	  merchant_id = myApp.getMerchant_id();
	  inflater=LayoutInflater.from(this);
	  Intent intent = getIntent();
	  // When this extra is absent the counterpart fields stay null and the screen lists all
	  // transfers instead of one person's.
	  transferBean = (TransferBean) intent.getSerializableExtra("mTransferBean");
	  if (transferBean!=null) {
		  logo = transferBean.getLogo();
		  mobile = transferBean.getMobile();
		  tran_name = transferBean.getName();
		  tran_own_id = transferBean.getOwner_id();
	  }
	  
	  initView();
	 }
	 
	 public void initView(){
		 View left_RL=findViewById(R.id.left_RL);
		 TextView top_tittle=(TextView) findViewById(R.id.top_tittle);
		 top_tittle.setText("转账记录");
		 left_RL.setOnClickListener(left);
		 fanli_list=(ListView) findViewById(R.id.fanli_list);
		 inflater=LayoutInflater.from(this);
		 fanliAdapter = new FanliAdapter();
		 swipe_ly=(SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		 swipe_ly.setOnRefreshListener(this);
		 swipe_ly.setOnLoadListener(this);
		
		 no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
		 no_RL = no_msg_rl.findViewById(R.id.no_RL);
		 no_text = (TextView)no_msg_rl.findViewById(R.id.no_text);
		 
		 // The counterpart header exists only in single-counterpart mode; the empty-state footer
		 // is always added.
		 if(transferBean!=null){ // 有传过来
			 user_header = inflater.inflate(R.layout.user_header, null);
			 user_img = (CircleImageView)user_header.findViewById(R.id.user_img);

			 user_number = (TextView)user_header.findViewById(R.id.user_number);
			 user_name = (TextView)user_header.findViewById(R.id.user_name);
			 ImageLoader.getInstance().displayImage(logo, user_img);
			 user_number.setText(mobile);
			 user_name.setText(tran_name);

			 fanli_list.addHeaderView(user_header);
		 }
		 
		 // Header and footer are added before setAdapter, which older platform versions require
		 // for ListView.
		 fanli_list.addFooterView(no_msg_rl);
		 fanli_list.setAdapter(fanliAdapter);
		
		 windowsBar = ProgressBarHelper.createWindowsBar(this);
		 RefreshData();
	 }
	 
	 /**
	  * Resets paging so the loader's guard passes and page 1 is requested; rows are not cleared
	  * here but in the success callback, so old rows stay visible until new ones arrive.
	  */
	 public void RefreshData() {
		 isClear=true;
		 totalResult=0;
		 pageIndex=1;
		 pageNumber=20;
		 isLoading=false;
		 noMoreData=false;
		 if (transferBean!=null) {
			 loadingsingleMore(); 
		 }else {
			 loadingeMore(); 
		 }
	 }
	 
	 public void loadingsingleMore(){ // 单个人转账记录
		 // Skips the call while a request is pending or after the last page; the same guard is in
		 // loadingeMore.
		 if (!isLoading&&!noMoreData) {
			 isLoading=true;
			 MyNet.Inst().transferlist(this, token, merchant_id, tran_own_id, pageIndex, callback);
		 }
	 }
	 
	 
	 public void loadingeMore(){
		 if (!isLoading&&!noMoreData) {
			 isLoading=true;
			 MyNet.Inst().accountinfo(this, token, merchant_id,"4",  pageIndex, callback);
		 }
	 }
	 
	 class FanliAdapter extends BaseAdapter{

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
			 // Reuses recycled row views and caches their children in a ViewHolder tag to avoid
			 // repeated lookups.
			 ViewHolder holder=null;
			 if (convertView==null) {
				 convertView=inflater.inflate(R.layout.transfer_history_item, null);
				 holder=new ViewHolder();
				 holder.order_sn = (TextView)convertView.findViewById(R.id.order_sn);
				 holder.time = (TextView)convertView.findViewById(R.id.time);
				 holder.type = (TextView)convertView.findViewById(R.id.type);
				 holder.profit = (TextView)convertView.findViewById(R.id.profit);
				 holder.operation_text = (TextView)convertView.findViewById(R.id.operation_text);
				 holder.item = convertView.findViewById(R.id.item);
				 convertView.setTag(holder);
			 }else {
				 holder=(ViewHolder) convertView.getTag();
			 }
			 holder.time.setText(list.get(position).getOperation_date());
			 
			 // Type "10" or "转入" shows as incoming in red; any other value shows as outgoing in
			 // green with a minus, e.g. account "50" gives "¥50" or "¥-50".
			 if(list.get(position).getAccount_type().equals("10")||
					 list.get(position).getAccount_type().equals("转入")){ // 转入
				
				 holder.type.setText("转入");
				 holder.profit.setText("¥"+list.get(position).getAccount());
				 holder.profit.setTextColor(getResources().getColor(R.color.red));
			 }else{ // 转出
				 holder.type.setText("转出");
				 holder.profit.setText("¥-"+list.get(position).getAccount());
				 holder.profit.setTextColor(getResources().getColor(R.color.green));
			 }
			 holder.operation_text.setText(list.get(position).getOpertion_desc());
			 // The listener is reattached on every bind so it captures the row's current position;
			 // the adapter position excludes the header because ListView wraps the adapter.
			 holder.item.setOnClickListener(new View.OnClickListener() {
				 
				 @Override
				 public void onClick(View v) {
					 Intent intent = new Intent(TransferHistortyActivity.this,TransferAccountsDetailActivity.class);
					 intent.putExtra("bean", list.get(position));
					 startActivity(intent);
				 }
			 });
			 return convertView;
		 }
		
		 class ViewHolder{
			 TextView order_sn;
			 TextView time;
			 TextView type;
			 TextView profit;
			 TextView operation_text;
			 View item;
		 }
	    
	 }
	 
	 
	 ApiCallback callback=new ApiCallback() {
		 
		 @Override
		 public void onNetError(String data) {
			 if (windowsBar != null && windowsBar.isShowing()) {// 关闭对话框
				 windowsBar.dismiss();
			 }
			 // Clearing isLoading lets the user retry the same page; isRefresh decides which
			 // indicator reports the failure.
			 isLoading=false;
			 if (isRefresh) {
				 swipe_ly.setRefreshing(false,"刷新失败");
			 } else {
				 swipe_ly.setLoading(false,"加载失败");
			 }
			 AlertHelper.create1BTAlert(TransferHistortyActivity.this, data);
		 }
		
		 @Override
		 public void onDataSuccess(JSONObject data) {
			 if (windowsBar != null && windowsBar.isShowing()) {// 隐藏请求的工具条
				 windowsBar.dismiss();
			 }
			 // Only the first response after a refresh clears, so load-more pages accumulate.
			 if(isClear)
				 list.clear();
			 
			 // The per-counterpart response nests total and rows under data; the account-wide one
			 // carries the total in msg and the rows in data. parseInt throws if the total is not
			 // numeric.
			 if (transferBean!=null) {
				 totalResult=Integer.parseInt(data.getJSONObject("data").getString("total"));
				 list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), FanliBean.class));
			 }else {
				 totalResult=Integer.parseInt(data.getString("msg"));
				 list.addAll(JSON.parseArray(data.getString("data"), FanliBean.class));
			 }
			 
			 if (list.size() == 0) {
				 no_RL.setVisibility(View.VISIBLE);
			 }else{
				 no_RL.setVisibility(View.GONE);
			 }
			 fanliAdapter.notifyDataSetChanged();
			 if (isRefresh) {
				 swipe_ly.setRefreshing(false,"刷新成功");
			 } else {
				 swipe_ly.setLoading(false,"加载成功");
			 }
			 
			 isClear=false;
			 // Stops paging when there are no rows, when page 1 reports at most pageNumber (20)
			 // records, or when every record is loaded. With total 45: 20, then 40, then 45 equals
			 // the total and stops; pageIndex has not yet been incremented here.
			 if(list.size()==0||(pageIndex==1 && totalResult < pageNumber)||(pageIndex==1 && totalResult == pageNumber)||list.size()==totalResult){
				 noMoreData=true;
				 
				 // The footer shows the empty message only when no rows exist; otherwise it is
				 // blanked.
				 if (fanliAdapter.getCount() == 0) {
					 load_str = "抱歉,暂时没有转账记录~";
				 }else {
					 load_str = "";
				 }
				 no_text.setText(load_str);
				 fanliAdapter.notifyDataSetChanged();
			 }
			 pageIndex++;
			 isLoading=false;
		 }

		 @Override
		 public void onDataError(JSONObject data) {
			 if (windowsBar != null && windowsBar.isShowing()) {// 隐藏请求的工具条
				 windowsBar.dismiss();
			 }
			 // Same recovery as onNetError, but the alert text comes from the response's msg
			 // field.
			 isLoading=false;
			 if (isRefresh) {
				 swipe_ly.setRefreshing(false,"刷新失败");
			 } else {
				 swipe_ly.setLoading(false,"加载失败");
			 }
			 AlertHelper.create1BTAlert(TransferHistortyActivity.this, data.getString("msg"));
		 }
	 };
	
	 View.OnClickListener left=new View.OnClickListener() {
		 
		 @Override
		 public void onClick(View v) {
			 finish();
		 }
	 };
	
	 @Override
	 public void onRefresh() {
		 // Waits 2 s, then re-posts itself (this is the Runnable) every 2 s while a request is
		 // pending, and only then reloads from page 1.
		 new Handler().postDelayed(new Runnable() {
			 @Override
			 public void run() {
				 if (isLoading) {
					 new Handler().postDelayed(this, 2000);
					 return;
				 }
				 isRefresh = true;
				 RefreshData();
			 }
		 }, 2000);
	 }
	
	 @Override
	 public void onLoadMore() {
		 // With no more data, no request is made; the load indicator is closed after 1 s with
		 // "没有更多".
		 if (noMoreData) {
			 new Handler().postDelayed(new Runnable() {
				 @Override
				 public void run() {
					 swipe_ly.setLoading(false, "没有更多");
				 }
			 }, 1000);
			 if (windowsBar != null && windowsBar.isShowing()) {// 隐藏请求的工具条
				 windowsBar.dismiss();
			 }
		 } else {
			 // Marks this as load-more so the callback closes the load indicator rather than the
			 // refresh one.
			 isRefresh = false;
			 if (transferBean!=null) {
				 loadingsingleMore(); 
			 }else {
				 loadingeMore(); 
			 }
		 }
	 } 
}
