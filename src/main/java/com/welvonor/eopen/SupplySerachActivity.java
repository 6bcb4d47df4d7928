/*
 * Searches the merchant's suppliers by the typed name and shows the paged results in a list inside
 * a SwipeRefreshLayout that supports both pull-to-refresh and load-more. A search click or a
 * pull-down goes through refreshData, which resets paging state and calls loadingData, while
 * load-more calls loadingData directly. Every reply lands in Searchcallback, which appends rows,
 * toggles the empty view and decides when paging ends. The isLoading, noMoreData, isClear,
 * isRefresh and pageIndex fields are shared between these paths and the callback. Tapping a row
 * either opens goods picking or fetches the supplier's brand list and routes by the "market"
 * intent extra held in jump.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopBandListBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnLoadListener;
import com.welvonor.eopen.widgets.SwipeRefreshLayout.OnRefreshListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.android.yst.YoukeApi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SupplySerachActivity extends BaseActivity implements OnRefreshListener, OnLoadListener{

	private LayoutInflater inflater;
	private SupplyAdapter adapter;
	private ListView id_listview;
	private View non_partner_rl;
	/**
	 * Trimmed text from the search box at the last search click; pull-downs and load-more reuse
	 * it, so they repeat the last search rather than reading the box again.
	 */
	private String search_name;
	private SwipeRefreshLayout id_swipe_ly;
	/**
	 * Progress dialog made for each non-empty search; every callback and the no-more-data path
	 * dismiss it if it is still showing.
	 */
	private Dialog dialog;
	private String merchant_id;
	private View item;
	private String load_str;
	private Handler mHandler;
	private int select;
	private int act;
	private int intent;
	private String token;
	private RelativeLayout left_RL;
	private EditText content;
	private TextView searchbutton;
	/**
	 * Copied from the "market" intent extra, 0 when absent; compared with the TYPE_FINISH_* values
	 * to pick where a row tap leads, and any other value opens the supplier detail page.
	 */
	private int jump;
	private SupplierBean myBean;
	private boolean is_shop;
	private int screen;
	private MyApp myApp;
	/**
	 * When true, a row tap opens goods picking directly without fetching the brand list.
	 */
	private boolean is_market = false;
	private Intent currentIntent;
	private View parentView;
	private String ClassName;
	private boolean is_filter;
	private List<SupplierBean> list = new ArrayList<SupplierBean>();
	private List<ShopBandBean> title_list = new ArrayList<ShopBandBean>(); 
	/**
	 * Reset to 1 by refreshData and incremented after each successful page, so it names the next
	 * page to request.
	 */
	int pageIndex = 1;	//加载的页码
	/**
	 * Page size sent with each request and also compared with the total to detect a result that
	 * fits in one page.
	 */
	int pageNumber= 20;	//条数
	private int visibleLastIndex = 0;   //最后的可视项索引
	private int visibleItemCount = 0;    // 当前窗口可见项总数
	boolean isLoading = false;//标记是否在加载
	/**
	 * Set by refreshData so the next successful reply replaces the rows instead of appending;
	 * cleared after that reply.
	 */
	private boolean isClear; //标记是否清空数据
	/**
	 * Chooses which indicator the callbacks stop: true after a pull-down, false after a load-more.
	 */
	private boolean isRefresh = false;
	/**
	 * Set by Searchcallback once everything is loaded; with a total of 45 and pages of 20, replies
	 * bring 20, 40 and then 45 rows, and the third sets it. While it is true, loadingData returns
	 * at once and onLoadMore only shows the end message.
	 */
	private boolean noMoreData =  false;
	/**
	 * refreshData calls next() before every new search, and every request's callback is passed
	 * through only(), so the two calls stay paired.
	 */
	private final LatestRequest latest = new LatestRequest(); //丢弃旧搜索的回复
	/**
	 * Parsed from data.total of each reply; 0 shows the empty view in place of the list.
	 */
	private int totalResult; //标记服务器加载结果总数
	private boolean is_Screening= true;
	/**
	 * Values of jump that pick the row-tap destination; 30 and 35 are also broadcast before their
	 * screens open.
	 */
	private int TYPE_FINISH_QUICKBUY =30; 
	private int TYPE_FINISH_SCREEN =34; 
	private int TYPE_FINISH_SELECT =35; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supplysearch_list);
		inflater = getLayoutInflater();
		mHandler = new Handler();
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		is_filter = getIntent().getBooleanExtra("is_filter", false);
		is_shop = getIntent().getBooleanExtra("is_shop", false);		
		initView();
	}

	private void initView() {
		left_RL = (RelativeLayout) findViewById(R.id.left_RL);
		searchbutton = (TextView) findViewById(R.id.search_TV);
		content = (EditText) findViewById(R.id.order_ET);
		id_swipe_ly = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
		id_listview = (ListView) findViewById(R.id.id_listview);
		
		non_partner_rl = findViewById(R.id.non_partner_rl);
		//为SwipeRefreshLayout添加监听器
        id_swipe_ly.setOnRefreshListener(this); 
        id_swipe_ly.setOnLoadListener(this);           
        searchbutton.setOnClickListener(search);
        adapter = new SupplyAdapter();
		id_listview.setAdapter(adapter);
		
		currentIntent = getIntent();
		if(currentIntent!=null){
			// 来源页面类型
			jump = currentIntent.getIntExtra("market", 0);
		}
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SupplySerachActivity.this.finish();
			}
		});
	}

	OnClickListener search = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Trimmed so whitespace-only input counts as empty and gets the alert instead of a
			// request.
			search_name =  content.getText().toString().trim();
			if(StringUtils.isNotEmpty(search_name)){
				dialog = null;
				dialog = ProgressBarHelper.createWindowsBar(SupplySerachActivity.this);
		        refreshData();
			}else{
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(SupplySerachActivity.this, "查询内容不能为空");
			}
		}
	};
	@Override
	public void onRefresh() {
		// After a 2000 ms delay, marks the reply as a refresh so the callback stops the pull-down
		// indicator; with no earlier search the list is hidden and no request is sent.
		new Handler().postDelayed(new Runnable() {  
            @Override 
            public void run() { 
            	isRefresh=true;
    			if(StringUtils.isNotEmpty(search_name)){
    				id_swipe_ly.setVisibility(View.VISIBLE);
    				refreshData();
    			}else{
    				id_swipe_ly.setVisibility(View.GONE);
    			}
            }}, 2000);
	}

	/**
	 * 加载更多时触发
	 */
	@Override
	public void onLoadMore() {
		if(noMoreData){//没有更多数据
			// The end message appears after 1000 ms, and no request is sent.
			new Handler().postDelayed(new Runnable() {  
				@Override 
				public void run() { 
					id_swipe_ly.setLoading(false,"没有更多");
				}}, 1000);
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
		}else{
			// Cleared so the reply stops the load-more indicator, not the refresh one.
			isRefresh=false;
			loadingData();
		}
	}
	/**
	 * 去刷新数据
	 */
	private void refreshData() {
		// The resets of isLoading and noMoreData must come before loadingData, whose guard would
		// otherwise drop a new search while an older page is in flight or after the previous
		// search reached its end.
		isClear=true;
		latest.next();
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData =  false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loadingData();
	}
	/**
	 * 加载更多数据
	 */
	private void loadingData() {
		// Keeps requests from overlapping or going past the end; each callback clears isLoading
		// again.
		if (isLoading||noMoreData) return;
        isLoading = true;
        // Only search_name, pageIndex and pageNumber vary between calls; the other filter
        // arguments are passed as empty strings and zeros.
        MyNet.Inst().SearchMysuppliers(SupplySerachActivity.this, token, merchant_id, "", search_name, "", 0, 0, pageIndex, pageNumber, latest.only(Searchcallback));
	}
	ApiCallback Searchcallback = new ApiCallback() {

		@Override
		public void onDataSuccess(JSONObject data) {
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			try {
				// Only the first reply of a fresh search clears the old rows; later pages append.
				if(isClear){
					list.clear();
				}
				totalResult=Integer.parseInt(data.getJSONObject("data").getString("total"));
				if(totalResult==0){
					non_partner_rl.setVisibility(View.VISIBLE);
					id_swipe_ly.setVisibility(View.GONE);
				}else{
					non_partner_rl.setVisibility(View.GONE);
					id_swipe_ly.setVisibility(View.VISIBLE);
				}
				// Rows come from data.list and are appended after the optional clear above.
				list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), SupplierBean.class));
				adapter.notifyDataSetChanged();
		        
		        if(isRefresh){
		        	id_swipe_ly.setRefreshing(false,"刷新成功");
				}else{
					id_swipe_ly.setLoading(false,"加载成功");
				}
			        isClear=false;
			        // A first page with a total of 12 or 20 ends paging at once; otherwise paging
			        // ends when the row count reaches the total, such as 45 after the third page
			        // of 20.
			        if(list.size()==0 
	                		//保证数据页面是满屏的才允许自动加载,避免出现首页显示不全下也自动加载情况
			        		||(pageIndex==1 && totalResult < pageNumber) 
			        		//这里一页数据和请求大小一样，极有可能是请求最后一页出现的情况
			        		||(pageIndex==1 && totalResult == pageNumber)
			        		//已加载数量等于总数
	                		|| list.size() == totalResult){
	                	noMoreData = true;
	                }
			        // Advanced only here, so after onDataError the next load-more asks for the
			        // same page again.
			        pageIndex ++;
			        isLoading = false;
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			// Cleared so a later pull-down or load-more can send again; pageIndex is not advanced.
			isLoading = false;
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			if(isRefresh){
				 id_swipe_ly.setRefreshing(false,"刷新成功");
			}else{
				id_swipe_ly.setLoading(false,"加载成功");
			}
		}

		@Override
		public void onNetError(String data) {
			isLoading = false;
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			// The alert appears only when the inherited netAlert field is null.
			if(netAlert==null){
				AlertHelper.create1BTAlert(SupplySerachActivity.this, data);
			}
		}
	};
	/**
	 * Reads straight from the list field, so notifyDataSetChanged after each change to the list is
	 * what redraws the rows.
	 */
	public class SupplyAdapter extends BaseAdapter {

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
		public View getView(final int position, View convertView, ViewGroup parent){
			ViewHolder holder;
			// Rows are inflated once and reused; the ViewHolder kept in the tag saves repeated
			// view lookups.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.supplylist_item, null);
				holder=new ViewHolder();
				holder.item=(RelativeLayout) convertView.findViewById(R.id.item);
				holder.supplier_img=(CircleImageView) convertView.findViewById(R.id.supplier_img);
				holder.brandname=(TextView) convertView.findViewById(R.id.brand);
				holder.tuijianperson=(TextView) convertView.findViewById(R.id.tuijian);
	
				holder.level=(TextView) convertView.findViewById(R.id.level);
				holder.schat_textview=(TextView) convertView.findViewById(R.id.schat_textview);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}	
			// Goes through the global ImageLoader instance, which has to be configured before its
			// first use.
			ImageLoader.getInstance().displayImage(list.get(position).getSupplier_logo(),holder. supplier_img);
			holder.brandname.setText(list.get(position).getSupplier_name());
			holder.tuijianperson.setText(list.get(position).getReferee_name());
			
			holder.level.setText(list.get(position).getAgentlevel());
			if("终止".equals(list.get(position).getStatus())){
			}else if("合作中".equals(list.get(position).getStatus())){
			}
			// Listeners are set again on every bind because a recycled row shows a new position;
			// each one captures the position of this bind.
			holder.schat_textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Opens a one-to-one chat with the row's referee id.
					YoukeApi.getInstance(SupplySerachActivity.this).showDot2DotChatUserMsg(list.get(position).getReferee_id());
				}
			});
			// Picks between opening goods picking directly and the brand-list route below.
			if(is_market){
				holder.item.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SupplySerachActivity.this, PickGoodsActivty.class);
						intent.putExtra("supplier_id",list.get(position).getSupplier_id());
						startActivity(intent);
					}
				});
			}else{
				if("终止".equals(list.get(position).getStatus())){
				}else if("合作中".equals(list.get(position).getStatus())){
				}
				if(jump==TYPE_FINISH_QUICKBUY||jump==TYPE_FINISH_SCREEN){
				}
				// Holder of the row view this listener is set on.
				ViewHolder itemHolder = holder;
				holder.item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Fetches the supplier's brand list first and lets the reply choose the
						// destination; onDataError does nothing, so a failed fetch leaves the user
						// on this page.
						MyNet.Inst().Brandlist(SupplySerachActivity.this, token, merchant_id, list.get(position).getSupplier_id(), new ApiCallback() {
							private Intent intent;

							@Override
							public void onNetError(String data) {
								if(netAlert==null){
									netAlert = AlertHelper.create1BTAlert(SupplySerachActivity.this, data);
								}
							}
							@Override
							public void onDataSuccess(JSONObject data) {
								try {
									// Takes the up list from the parsed brand data before the
									// all-brands entry with an empty brand_id is added.
									ShopBandListBean shopBandListBean = JSON.parseObject(data.getString("data"), ShopBandListBean.class);
									title_list = shopBandListBean.getUp();
									ShopBandBean shopBandBean = new ShopBandBean();
									shopBandBean.setBrand_name("全部品牌");
									shopBandBean.setBrand_id("");
									// Inserted at index 0 so the all-brands entry comes first in
									// the receiver's list.
									title_list.add(0, shopBandBean);
									// In the screening flow, the brands and supplier id go back to
									// the caller with result code 151 and this page closes.
									if(jump ==TYPE_FINISH_SCREEN){
										//从商品页面过来进行的筛选
										intent = getIntent();
										intent.putExtra("title",(Serializable)title_list);
										intent.putExtra("supplier_id",list.get(position).getSupplier_id());
										setResult(151, intent);
										finish();
									}else if(jump ==TYPE_FINISH_QUICKBUY){
										// Broadcasts the jump value before opening quick buy, so
										// receivers for that value can react.
										sendBroadcast(BroadcastDefine.createIntent(TYPE_FINISH_QUICKBUY));
										//进入快速开单
										intent = new Intent(SupplySerachActivity.this, QuickBuyActivity.class);
										intent.putExtra("title",(Serializable)title_list);
										intent.putExtra("supplier_id",list.get(position).getSupplier_id());
										startActivity(intent);
									}else if(jump ==TYPE_FINISH_SELECT){
										//进入选货页面
										sendBroadcast(BroadcastDefine.createIntent(TYPE_FINISH_SELECT));
										// Goods picking opens in agent mode with both the supplier
										// id and the supplier name.
										Intent intent3 = new Intent(SupplySerachActivity.this, PickGoodsActivty.class);
										intent3.putExtra("supplier_id",list.get(position).getSupplier_id());
										intent3.putExtra("supplier_name",list.get(position).getSupplier_name());
										intent3.putExtra("is_agent", true);
										startActivity(intent3);
									}else{
									    // Here the fetched brands are not used; the supplier
									    // detail page opens.
												intent = new Intent(SupplySerachActivity.this, SupplyDetailActivity.class);
												// Passes the whole SupplierBean, so the cast needs
												// it to stay Serializable.
												intent.putExtra("supply",(Serializable)list.get(position));
												startActivity(intent);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onDataError(JSONObject data) {
							}
						});
					}
				});
			}
			return convertView;
		}
	}
	/**
	 * Cached child views of one supplier row, stored in that row's tag.
	 */
	class ViewHolder{
		RelativeLayout item;
		TextView level;
		TextView tuijianperson;
		TextView brandname,schat_textview;
		CircleImageView supplier_img;
	}

}
