/*
 * Shows a searchable, paged list of a merchant's products in one of three groups chosen by the
 * goods_t intent extra, and lets each row be shared, edited, taken down, put up, pinned or
 * quick-added to the order map in MyApp. A search click stores the trimmed keyword and calls
 * refreshData, which resets the paging fields and sends the first request through that group's
 * loader. Pull-down (onRefresh) and pull-up (onLoadMore) on the swipe layout use the same loaders.
 * Each loader sends one page request wrapped by latest.only, and its callback appends the page to
 * that group's list, copies it into UpAdapter and decides whether more pages remain. Row actions
 * call MyNet directly and, once the user confirms the server's message, call refreshData so the
 * list reloads from page one. isLoading, noMoreData, pageIndex, isClear and isRefresh are shared
 * by all these paths and are reset together only in refreshData.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BandBean;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.SkuBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.ActionSheet.OnActionSheetSelected;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet1.OnActionSheetSelected1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet2.OnActionSheetSelected2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.controller.QuickAddActionSheet3.OnActionSheetSelected3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Registers itself as both the refresh and the load listener of swipe_ly, so onRefresh and
 * onLoadMore below are the entry points for the two pull gestures.
 */
public class ProductSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{
	private int                      goods_t;                         //1 在售  2 售罄  3 授权
	private LayoutInflater           inflater;
	private UpAdapter                adapter;
	private ListView                 listview;  
	private View 					 no_msg_rl, no_RL, search_LL;
	private TextView 			     no_text;
	private SwipeRefreshLayout       swipe_ly;  
	private MyApp                    myApp;
	private SharedPreferences        sp;
	/**
	 * merchant_id starts as the app's merchant and is replaced in onCreate by the flag_merchant_id
	 * extra when that extra is non-empty; every request sent from this screen carries it.
	 */
	private String 		             token, merchant_id, supplier_id, flag_merchant_id,merchant_name, consignee, phone;
	private Handler	                 mHandler;
	/**
	 * Progress dialog shared by the search, the list loads and most row actions; each action
	 * reassigns it before its request, so a callback dismisses whichever dialog was created last.
	 */
	private Dialog                   windowsBar;
	private List<OrderGoodsBean>     order_list = new ArrayList<OrderGoodsBean>();
	private Boolean isClear = false;																		 //是否清空数据
	/**
	 * pageIndex is the next page to request; each successful load increments it and refreshData
	 * puts it back to 1.
	 */
	int pageIndex = 1, pageNumber=20;  //页码,每页记录数
	private int totalResult, visibleLastIndex=0, visibleItemCount;  //总记录数,当前位置,item的数量
	/**
	 * Footer text shown once paging stops; it is written only when the adapter is empty, and group
	 * 1 also clears it when rows exist.
	 */
	private String load_str;	
	boolean  isLoading = false, noMoreData = false;   //是否加载中 是否没有更多数据
	private final LatestRequest latest = new LatestRequest();   //给列表请求编号,旧请求的回调被忽略
	private ProgressDialog progressDialog;
	/**
	 * Quantity worked out while merging a quick-add into MyApp.order_map.
	 */
	private int total_num;
	BandBean bandBean;
	/**
	 * Scratch beans for building the style tree in the quick-add handler; a new instance is made
	 * for every entry that gets added.
	 */
	private Style1Bean style1Bean;
	private Style2Bean style2Bean;
	private Style3Bean style3Bean;
	/**
	 * Flags for the same build: set to true before each candidate and set to false when an equal
	 * value is already in the target list.
	 */
	private Boolean can_style1_add = true;
	private Boolean can_style2_add = true;
	private Boolean can_style3_add = true;
	private DecimalFormat df;//格式化对象 

	/**
	 * Codes sent to the server: 1 lists on-sale goods and puts a product up, 2 lists sold-out
	 * goods and takes a product down.
	 */
	private int ON_TYPE = 1, UP_TYPE = 1;
	private int OUT_TYPE = 2, DOWN_TYPE = 2;
	private EditText product_ET;
	/**
	 * Trimmed search keyword. Only the search click sets it, and every page request sends it, so a
	 * pull refresh repeats the last search.
	 */
	private String productString;
	private View search_TV;
	JSONArray newArr = new JSONArray();
	/**
	 * Merge flag for quick-add. It is cleared when the new item's mark differs from an existing
	 * order entry, and set back to true after each merge attempt.
	 */
	private Boolean is_add = true;
	/**
	 * One backing list per group. The matching callback appends pages here, and the adapter
	 * receives a copy of it through setList.
	 */
	private List<ShopGoodsBean> on_list = new ArrayList<ShopGoodsBean>();
	private List<ShopGoodsBean> out_list = new ArrayList<ShopGoodsBean>();
	private List<ShopGoodsBean> wait_list = new ArrayList<ShopGoodsBean>();

	private String s = "1";
	/**
	 * Tells the callbacks which swipe indicator to stop: true after onRefresh, false after
	 * onLoadMore. The search click leaves it as it was.
	 */
	private boolean isRefresh = false;
	/**
	 * Set from the product detail's is_freightfree flag and handed to the quick-add sheet, which
	 * passes it back as is_Gift.
	 */
	private boolean goods_is_Gift = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productsearch);
		inflater = LayoutInflater.from(this);
		// Session values come from the application object and are read once here, so changes made
		// after onCreate do not reach this screen.
		myApp =  (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		merchant_name = myApp.getMerchant_Name();
		mHandler = new Handler();
		// Defaults to group 1 when the extra is absent. Any value other than 1, 2 or 3 makes
		// refreshData and onLoadMore send no request.
		goods_t = getIntent().getIntExtra("goods_t", 1);
		supplier_id = getIntent().getStringExtra("supplier_id");
		flag_merchant_id = getIntent().getStringExtra("flag_merchant_id");
		if(!StringUtils.isEmpty(flag_merchant_id)){
			merchant_id = flag_merchant_id;
		}										
		initView();
	}

	private void initView(){
		View left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}			
		});
		search_LL = findViewById(R.id.search_LL);
		no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);	
		no_RL     = no_msg_rl.findViewById(R.id.no_RL);     //显示无数据的view	
		no_text   = (TextView) no_msg_rl.findViewById(R.id.no_text);
		swipe_ly  = (SwipeRefreshLayout)findViewById(R.id.swipe_ly); //下拉刷新加载组件
		listview  = (ListView)findViewById(R.id.listview);
		// The empty-state view is a list footer, so the callbacks toggle its no_RL child instead
		// of replacing the list.
		listview.addFooterView(no_msg_rl);
		adapter = new UpAdapter();
		listview.setAdapter(adapter);
		swipe_ly.setOnRefreshListener(this); 
		swipe_ly.setOnLoadListener(this);   
		//点击搜索键
		search_TV = findViewById(R.id.search_TV);
		product_ET = (EditText) findViewById(R.id.product_ET);
		search_TV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only keyword shows an alert and sends nothing.
				if(StringUtils.isEmpty(product_ET.getText().toString().trim())){
					AlertHelper.create1BTAlert(ProductSearchActivity.this, "输入为空");					
				}else{
					productString = product_ET.getText().toString().trim();
					// 0 equals View.VISIBLE, so the swipe layout is shown from the first search
					// on.
					swipe_ly.setVisibility(0);
					// The dialog is created before refreshData, so the first page's success
					// callback has a dialog to dismiss.
					windowsBar = ProgressBarHelper.createWindowsBar(ProductSearchActivity.this);
					no_RL.setVisibility(View.GONE);

					refreshData();
				}

			}
		});
	}

	//刷新数据
	private void refreshData(){
		// The request counter advances first, so a reply still pending for the old keyword or page
		// cannot be merged into the reset list.
		latest.next();
		// isClear makes the next successful reply empty the group list before appending page 1.
		// isLoading and noMoreData are reset so that the loader's guard lets the request through.
		isClear          = true;
		totalResult      = 0;
		pageIndex        = 1;                          //页码,每页记录数,总记录数,当前位置,item的数量
		pageNumber       = 20;
		isLoading        = false;  					   //是否加载中 是否没有更多数据
		noMoreData       = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;

		// Only the current group's loader runs; the other two lists keep their old contents.
		if(goods_t==1){
			loading_on_more();
		}else if(goods_t==2){
			loading_out_more();
		}else if(goods_t==3){
			loading_wait_more();
		}
	}
	//加载更多
	ApiCallback on_callback = new ApiCallback(){
		@SuppressWarnings({ "unused", "unchecked" })
		@Override
		public void onDataSuccess(JSONObject data) {
			listview.setVisibility(View.VISIBLE);
			// Only the first reply after refreshData clears the list; later pages are appended.
			if(isClear) {
				on_list.clear();
			}
			totalResult  = Integer.parseInt(data.getJSONObject("data").getString("total"));
			// Pages are appended in arrival order. Products repeated across pages are not filtered
			// out.
			on_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("products"), ShopGoodsBean.class));
			if(on_list.size()==0){
				no_RL.setVisibility(View.VISIBLE);
			}else{
				no_RL.setVisibility(View.GONE);
			}
			// setList copies on_list into the adapter's own list, so the adapter sees new pages
			// only through this call.
			adapter.setList(on_list);
			adapter.notifyDataSetChanged();  		
			// A search click does not set isRefresh, so it reuses the indicator chosen by the last
			// gesture.
			if(isRefresh){
				swipe_ly.setRefreshing(false, "刷新成功");
			}else{
				swipe_ly.setLoading(false, "加载成功");
			}

			isClear          = false;
			// Paging stops when the group is empty, when page 1 reports a total equal to one full
			// page (total 20 with pageNumber 20), or when the list has reached the total. For
			// example, a total of 45 fills 20, then 40, then 45 on the third page and stops there.
			if(on_list.size()==0 ||(pageIndex==1 && totalResult==pageNumber) || on_list.size() == totalResult){ 
				noMoreData       = true;	
				// Shows the empty-group text only when there are no rows; otherwise the footer
				// text is cleared.
				if(adapter.getCount()==0){   
					load_str = "抱歉,您还没有在售商品！";
				}else{
					load_str = "";
				}
				no_text.setText(load_str);														
			}
			// Incremented even after the last page; refreshData sets it back to 1.
			pageIndex ++;
			isLoading = false;	
			// windowsBar is created by the search click or a row action before the load that
			// reaches here.
			windowsBar.dismiss();
		}
		@Override
		public void onDataError(JSONObject data) {
			// Clearing isLoading lets the next pull send the same page again; the list and
			// pageIndex stay unchanged.
			isLoading = false;
			if(isRefresh){
				swipe_ly.setRefreshing(false, "刷新成功");
			}else{
				swipe_ly.setLoading(false, "加载成功");
			}
			if(windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
		}

		@Override
		public void onNetError(String data) {
			windowsBar.dismiss();
			// A network alert is created only while netAlert is still unset, so repeated failures
			// do not stack alerts.
			if(netAlert==null)
				netAlert = AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
		}
	};			
	/**
	 * Follows the same flow as on_callback, for group 2 (sold out). It dismisses the dialog first
	 * and also stops paging when page 1 reports fewer rows than one page, for example a total of 7
	 * with pageNumber 20.
	 */
	ApiCallback out_callback = new ApiCallback(){
		@SuppressWarnings("unchecked")
		@Override
		public void onDataSuccess(JSONObject data) {
			if(windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if(isClear) {
				out_list.clear();
			}
			totalResult  = Integer.parseInt(data.getJSONObject("data").getString("total"));
			out_list.addAll(JSON.parseArray(data.getJSONObject("data").getJSONArray("products").toString(), ShopGoodsBean.class));
			if(out_list.size()==0){
				no_RL.setVisibility(View.VISIBLE);
			}else{
				no_RL.setVisibility(View.GONE);
			}
			adapter.setList(out_list);
			adapter.notifyDataSetChanged();  		
			if(isRefresh){
				swipe_ly.setRefreshing(false, "刷新成功");
			}else{
				swipe_ly.setLoading(false, "加载成功");
			}

			isClear          = false;
			// When rows exist, load_str is left unchanged, so the footer shows whatever text it
			// last held.
			if(out_list.size()==0 ||(pageIndex==1 && totalResult<pageNumber) ||(pageIndex==1 && totalResult==pageNumber)|| out_list.size() == totalResult){ 
				noMoreData       = true;	
				if(adapter.getCount()==0){   
					load_str = "没有售罄商品";
				}
				no_text.setText(load_str);														
			}
			pageIndex ++;
			isLoading = false;	

		}
		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;
			if(isRefresh){
				swipe_ly.setRefreshing(false, "刷新成功");
			}else{
				swipe_ly.setLoading(false, "加载成功");
			}
			if(windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
		}

		@Override
		public void onNetError(String data) {
			if(windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if(netAlert==null){
				netAlert = AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
				netAlert.show();
			}
		}
	};					
	/**
	 * Group 3 counterpart of out_callback; its pages come from Productgranted instead of
	 * Productlist.
	 */
	ApiCallback wait_callback = new ApiCallback(){
		@SuppressWarnings("unchecked")
		@Override
		public void onDataSuccess(JSONObject data) {
			if(windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if(isClear) {
				wait_list.clear();
			}
			totalResult  = Integer.parseInt(data.getJSONObject("data").getString("total"));
			wait_list.addAll(JSON.parseArray(data.getJSONObject("data").getJSONArray("products").toString(), ShopGoodsBean.class));
			if(wait_list.size()==0){
				no_RL.setVisibility(View.VISIBLE);
			}else{
				no_RL.setVisibility(View.GONE);
			}
			adapter.setList(wait_list);
			adapter.notifyDataSetChanged();  		
			if(isRefresh){
				swipe_ly.setRefreshing(false, "刷新成功");
			}else{
				swipe_ly.setLoading(false, "加载成功");
			}
			isClear          = false;
			// Uses the same stop rule as out_callback: empty, a short or exactly full first page,
			// or the list size equal to the total.
			if(wait_list.size()==0 ||(pageIndex==1 && totalResult<pageNumber) ||(pageIndex==1 && totalResult==pageNumber)|| wait_list.size() == totalResult){ 
				noMoreData       = true;	
				if(adapter.getCount()==0){   
					load_str = "没有授权商品";
				}
				no_text.setText(load_str);														
			}
			pageIndex ++;
			isLoading = false;	
		}
		@Override
		public void onDataError(JSONObject data) {
			isLoading = false;
			if(isRefresh){
				swipe_ly.setRefreshing(false, "刷新成功");
			}else{
				swipe_ly.setLoading(false, "加载成功");
			}
			if(windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
		}

		@Override
		public void onNetError(String data) {
			if(windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if(netAlert==null){
				netAlert = AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
				netAlert.show();
			}
		}
	};

	/**
	 * Loader for group 1. The guard drops a call while a request is pending or after the last
	 * page, so repeated pull-ups send at most one request at a time.
	 */
	private void loading_on_more(){
		if(!isLoading && !noMoreData){    //当没有在执行加载和还有更多数据时
			isLoading = true;			
			// latest.only ties the callback to the current request number from the LatestRequest
			// field.
			MyNet.Inst().Productlist(this,token,merchant_id,supplier_id,"",ON_TYPE, pageIndex, pageNumber, productString, 0, "", latest.only(on_callback));
		}	
	}
	private void loading_out_more(){
		if(!isLoading && !noMoreData){    //当没有在执行加载和还有更多数据时
			isLoading = true;			
			// Differs from the group 1 loader only in the status code OUT_TYPE and in its
			// callback.
			MyNet.Inst().Productlist(this,token,merchant_id,supplier_id,"",OUT_TYPE, pageIndex, pageNumber,productString, 0, "", latest.only(out_callback));
		}	
	}
	private void loading_wait_more(){
		if(!isLoading && !noMoreData){    //当没有在执行加载和还有更多数据时
			isLoading = true;
			// Group 3 uses Productgranted, which takes no supplier id and no status code.
			MyNet.Inst().Productgranted(this,token,merchant_id,"", pageIndex, pageNumber, productString, latest.only(wait_callback));
		}	
	}
	/**
	 * Pins the products in product_ids. The caller must create windowsBar first. On success it
	 * broadcasts intent code 10 and reloads from page 1, and that reload's callback closes the
	 * dialog.
	 */
	private void goTop(String product_ids){
		MyNet.Inst().allTop(this,token,merchant_id,product_ids, new ApiCallback() {	
			@Override
			public void onNetError(String data) {if(windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			if(netAlert==null){
				netAlert = AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
			}

			}			
			@SuppressWarnings("unchecked")
			@Override
			public void onDataSuccess(JSONObject data) {
				sendBroadcast(BroadcastDefine.createIntent(10));
				refreshData();
			}			
			@Override
			public void onDataError(JSONObject data) {
				if(windowsBar != null && windowsBar.isShowing()) {
					windowsBar.dismiss();
				}
				// The server's msg field is shown as given.
				AlertHelper.create1BTAlert(ProductSearchActivity.this, data.getString("msg"));
			}
		});		
	}
	/**
	 * Sends DOWN_TYPE for one self-operated product. The server message is shown, and only its
	 * confirm button reloads the list, with a new progress dialog for that reload.
	 */
	private void Changeprostatus(String product_id){
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(ProductSearchActivity.this);
		MyNet.Inst().Changeprostatus(this,token,merchant_id,product_id,DOWN_TYPE, new ApiCallback() {	
			@SuppressWarnings("unchecked")
			@Override
			public void onNetError(String data) {
				windowsBar.dismiss();
				if(netAlert==null){
					netAlert = AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
					netAlert.show();
				}
			}			
			@SuppressWarnings("unchecked")
			@Override
			public void onDataSuccess(JSONObject data) {
				// The try covers only closing the dialog and building the alert; a failure is
				// printed and the list is left as it is.
				try {
					windowsBar.dismiss();
					AlertHelper.create1BTAlert(ProductSearchActivity.this, data.getString("msg"), new AlertCallback() {							
						@SuppressWarnings("unchecked")
						@Override
						public void onConfirm(String data) {
							windowsBar = null;
							windowsBar = ProgressBarHelper.createWindowsBar(ProductSearchActivity.this);
							refreshData();							
						}	
						@Override
						public void onCancel() {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
			@SuppressWarnings("unchecked")
			@Override
			public void onDataError(JSONObject data) {
				windowsBar.dismiss();
				AlertHelper.create1BTAlert(ProductSearchActivity.this, data.getString("msg"));
			}
		});	
	}
	/**
	 * Used for products whose agent_level is not "0". It follows the same confirm-then-reload flow
	 * as Changeprostatus, but calls Delproduct.
	 */
	private void Delproduct(String product_id){
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(ProductSearchActivity.this);
		MyNet.Inst().Delproduct(this,token,merchant_id,product_id, new ApiCallback() {					
			@SuppressWarnings("unchecked")
			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					windowsBar.dismiss();
					AlertHelper.create1BTAlert(ProductSearchActivity.this, data.getString("msg"), new AlertCallback() {							
						@SuppressWarnings("unchecked")
						@Override
						public void onConfirm(String data) {
							windowsBar = null;
							windowsBar = ProgressBarHelper.createWindowsBar(ProductSearchActivity.this);
							refreshData();							
						}						
						@Override
						public void onCancel() {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
			@SuppressWarnings("unchecked")
			@Override
			public void onDataError(JSONObject data) {
				windowsBar.dismiss();
				AlertHelper.create1BTAlert(ProductSearchActivity.this, data.getString("msg"));
			}
			@SuppressWarnings("unchecked")
			@Override
			public void onNetError(String data) {
				windowsBar.dismiss();
				if(netAlert==null){
					netAlert = AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
					netAlert.show();
				}
			}
		});
	}
	@Override
	public void onLoadMore() {
		if(noMoreData){
			// Once paging has stopped, no request is sent; the load indicator is stopped one
			// second later with the no-more text.
			new Handler().postDelayed(new Runnable() {					
				@Override
				public void run() {
					swipe_ly.setLoading(false, "没有更多");					
				}
			}, 1000);	
			if(windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
		}else{
			// Marks this load as a pull-up, so the callback stops the load indicator instead of
			// the refresh one.
			isRefresh= false;
			if(goods_t==1){
				loading_on_more();
			}else if(goods_t==2){
				loading_out_more();
			}else if(goods_t==3){
				loading_wait_more();
			}
		}			
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			this.refreshData();
		}		
	}
	@Override
	public void onRefresh() {
		isRefresh=true;
		this.refreshData();		
	}	
	/**
	 * Adapter over a copy of the current group's list. getView binds product text and wires every
	 * row button, and each button reads list.get(position) when it is clicked.
	 */
	class  UpAdapter extends BaseAdapter{
		private  List<ShopGoodsBean> list;

		public UpAdapter() {
			list = new ArrayList<ShopGoodsBean>();
		}		
		/**
		 * Replaces the contents rather than the reference, so changes to on_list, out_list or
		 * wait_list reach the adapter only when setList is called again.
		 */
		private void setList(List<ShopGoodsBean> newList){
			this.list.clear();
			this.list.addAll(newList);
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
			// Row ids are list positions, not product ids.
			return position;
		}
		/**
		 * Looks up every row view once per inflated row; getView then reuses them through the
		 * view's tag.
		 */
		private void fillHolder(ViewHolder holder, View view){ 
			holder.goods_type_TV = (TextView) view.findViewById(R.id.goods_type_TV);
			holder.price 	    = (TextView) view.findViewById(R.id.price); 		
			holder.income 		= (TextView) view.findViewById(R.id.income);
			holder.share1 		= view.findViewById(R.id.share1);
			holder.story1 		= view.findViewById(R.id.story1);
			holder.quick1 		= view.findViewById(R.id.quick1);
			holder.more1 		= view.findViewById(R.id.more1);	
			holder.edit2 		= view.findViewById(R.id.edit2);
			holder.down2 		= view.findViewById(R.id.down2);
			holder.edit3 		= view.findViewById(R.id.edit3);
			holder.up 		    = view.findViewById(R.id.up);		
			holder.agent_price  = (TextView) view.findViewById(R.id.agent_price);  
			holder.stock 	    = (TextView) view.findViewById(R.id.stock); 			
			holder.recommend_pic  = view.findViewById(R.id.recommend_pic);
			holder.top_bt        = view.findViewById(R.id.top_bt);
			holder.goods_check  = (ImageView) view.findViewById(R.id.goods_check);
			holder.goods_check_RL = view.findViewById(R.id.goods_check_RL);
			holder.pic 			= (ImageView) view.findViewById(R.id.pic);	
			holder.description  = (TextView) view.findViewById(R.id.description);	
			holder.up_TV   		  = (TextView) view.findViewById(R.id.up_TV);  
			holder.status_TV 	  = (TextView) view.findViewById(R.id.status_TV);
			holder.item         = view.findViewById(R.id.item);
			holder.on_view      = view.findViewById(R.id.on_view);
			holder.out_view     = view.findViewById(R.id.out_view);
			holder.wait_view    = view.findViewById(R.id.wait_view);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Recycled rows keep their holder and old state, so every visibility and listener
			// below is set again on each call.
			if(convertView == null){  
				convertView = inflater.inflate(R.layout.shop_main_item,null);
				holder      = new ViewHolder(); 
				fillHolder(holder,convertView);
				convertView.setTag(holder);	
			}else{
				holder = (ViewHolder) convertView.getTag();
			}		

			ImageLoader.getInstance().displayImage(list.get(position).getSpic(), holder.pic);
			holder.description.setText(list.get(position).getName());
			holder.stock.setText("库存:"+list.get(position).getStocks_num());
			// Profit shows one value when min and max match, and a range otherwise; for example
			// 3.00 and 5.50 give 收益:￥3.00~5.50.
			if(list.get(position).getMin_profit().equals(list.get(position).getMax_profit())){
				holder.income.setText("收益:￥"+list.get(position).getMin_profit());
			}else{
				holder.income.setText("收益:￥"+list.get(position).getMin_profit()+"~"+list.get(position).getMax_profit());
			}		
			// Price uses the same rule, but with the currency sign on both ends, for example 售价
			// ￥12.00~￥15.00.
			if(list.get(position).getLowest_price().equals(list.get(position).getHighest_price())){
				holder.price.setText("售价 ￥"+list.get(position).getLowest_price());	
			}else{
				holder.price.setText("售价 ￥"+list.get(position).getLowest_price()+"~￥"+list.get(position).getHighest_price());	
			}
			holder.top_bt.setVisibility(View.GONE);
			if(list.get(position).getMax_agent_price().equals(list.get(position).getMin_agent_price())){
				holder.agent_price.setText("代理价:￥"+list.get(position).getMin_agent_price());
			}else{
				holder.agent_price.setText("代理价:￥"+list.get(position).getMin_agent_price()+"~￥"+list.get(position).getMax_agent_price());
			}
			// agent_level "0" marks a self-operated product. It gets the edit buttons and the 自营商品
			// label, and its down and up actions change its status instead of calling Delproduct
			// or Agentproduct.
			if(list.get(position).getAgent_level().equals("0")){
				holder.edit2.setVisibility(View.VISIBLE);
				holder.edit3.setVisibility(View.VISIBLE);
			}else{
				holder.edit2.setVisibility(View.INVISIBLE);
				holder.edit3.setVisibility(View.INVISIBLE);
			}
			// Only the current group's action bar is shown. Groups 1 and 2 also show the recommend
			// badge when recommend_level parses to a positive integer, so that field must be an
			// integer string.
			if(goods_t==1){
				holder.on_view.setVisibility(View.VISIBLE);
				holder.out_view.setVisibility(View.GONE);
				holder.wait_view.setVisibility(View.GONE);
				if(Integer.parseInt(list.get(position).getRecommend_level())>0){
					holder.recommend_pic.setVisibility(View.VISIBLE);
				}else{
					holder.recommend_pic.setVisibility(View.GONE);
				}
			}else if(goods_t==2){
				holder.on_view.setVisibility(View.GONE);
				holder.out_view.setVisibility(View.VISIBLE);
				holder.wait_view.setVisibility(View.GONE);
				if(Integer.parseInt(list.get(position).getRecommend_level())>0){
					holder.recommend_pic.setVisibility(View.VISIBLE);
				}else{
					holder.recommend_pic.setVisibility(View.GONE);
				}
			}else if(goods_t==3){
				holder.top_bt.setVisibility(View.GONE);
				holder.recommend_pic.setVisibility(View.GONE);
				holder.on_view.setVisibility(View.GONE);
				holder.out_view.setVisibility(View.GONE);
				holder.wait_view.setVisibility(View.VISIBLE);
			}
			if(list.get(position).getAgent_level().equals("0")){
				holder.goods_type_TV.setText("自营商品");
			}else{
				holder.goods_type_TV.setText("代销商品");
			}

			// Opens the web detail page, passing the whole bean of the clicked row as an extra.
			holder.item.setOnClickListener(new  OnClickListener() {
				@Override
				public void onClick(View v) {	
					Intent intent = new Intent(ProductSearchActivity.this,GoodsWebViewActivity.class);
					ShopGoodsBean goodsBean = list.get(position);
					intent.putExtra("goodsBean", goodsBean);
					startActivity(intent);
				}			
			});
			// The status label is always hidden in this list.
			holder.status_TV.setVisibility(View.GONE);
			holder.share1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {		
					String imgUrl = list.get(position).getSpic();
					String textUrl = list.get(position).getDetail_url();
					String productname = list.get(position).getName().toString();
					// Sharing needs all seven values to be non-empty, including the merchant name;
					// otherwise only a failure alert appears.
					if(StringUtils.isNotEmpty(productname)&&StringUtils.isNotEmpty(textUrl)&&StringUtils.isNotEmpty(imgUrl)&&StringUtils.isNotEmpty(merchant_name)&&StringUtils.isNotEmpty(list.get(position).getLowest_price())&&StringUtils.isNotEmpty(list.get(position).getPrice())&&StringUtils.isNotEmpty(list.get(position).getBpic())){
						Share share = new Share();
						share.showFigureShare(ProductSearchActivity.this, productname, productname, textUrl, imgUrl,merchant_name,list.get(position).getPic(),list.get(position).getBpic(),list.get(position).getLowest_price(),list.get(position).getPrice());
					}else{
						AlertHelper.create1BTAlert(ProductSearchActivity.this, "分享失败");
					}

				}
			});
			holder.story1.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {	
					String self_story_state = list.get(position).getSelf_story();
					ArrayList<String> arrayList = new ArrayList<String>();
					arrayList.add(list.get(position).getSpic());
					Intent intent_story = new Intent(ProductSearchActivity.this,GoodsStoryActivity.class);  
					intent_story.putExtra("product_id", list.get(position).getProduct_id());
					intent_story.putExtra("list", arrayList);
					// A self_story of "0" passes false; any other value, null included, passes
					// true.
					if("0".equals(self_story_state)){
						intent_story.putExtra("self_story_state", false);					
					}else{					
						intent_story.putExtra("self_story_state", true);
					}
					// Started for a result, so onActivityResult reloads the list when the story
					// screen returns data.
					startActivityForResult(intent_story, 203);		

				}
			});	
			//库存为零时不设置快速加入
			holder.quick1.setOnClickListener(null);
			// The stock count must be an integer string. When it is 0, the listener stays null and
			// the button does nothing.
			if(Integer.parseInt(list.get(position).getStocks_num()) != 0){
				holder.quick1.setOnClickListener(new OnClickListener() {
					// Each listener keeps its own progress dialog, so quick-add leaves windowsBar
					// untouched.
					Dialog progressDialog;
					@Override
					public void onClick(View v) {	
						progressDialog = ProgressBarHelper.createWindowsBar(ProductSearchActivity.this);
						// Fetches the product detail for its stocks list, where each entry carries
						// up to three style values with price and quantity, before the sheet can
						// be shown.
						MyNet.Inst().Productdetail(ProductSearchActivity.this, token, merchant_id, list.get(position).getProduct_id(),new ApiCallback() {
							@SuppressWarnings("unchecked")
							@Override
							public void onDataSuccess(JSONObject data) {
								try {
									ShopGoodsBean shopGoodsBean = JSON.parseObject(data.getString("data"), ShopGoodsBean.class);
									// is_freightfree must be non-null; "1" after trimming sets the
									// gift flag.
									if(shopGoodsBean.getIs_freightfree().trim().equals("1")){		
										goods_is_Gift = true;
									}else{
										goods_is_Gift = false;
									}
									List<Style1Bean> style1_list = new ArrayList<Style1Bean>();
									List<Style2Bean> style2_list = new ArrayList<Style2Bean>();
									List<Style3Bean> style3_list = new ArrayList<Style3Bean>();
									// The first stock always seeds style1_list, so stocks must
									// hold at least one entry. With an empty list get(0) throws
									// and the catch at the end of this handler closes the
									// progress dialog and shows a message.
									style1Bean = new Style1Bean();
									style1Bean.setPrice(shopGoodsBean.getStocks().get(0).getPrice());
									style1Bean.setSelling_price(shopGoodsBean.getStocks().get(0).getSelling_price());
									style1Bean.setSku_id(shopGoodsBean.getStocks().get(0).getSku_id());
									style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(0).getStyle1_name());
									style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(0).getStyle1_value());
									style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(0).getUsable_qty());
									style1Bean.setPic_path(shopGoodsBean.getStocks().get(0).getPic_path());
									style1_list.add(style1Bean);
									// Collects each distinct style1_value in first-seen order. A
									// value equal to the previous stock's value is skipped at
									// once; otherwise the whole list is searched. For stocks
									// red/S, red/M, blue/S, red/L the list becomes red, blue.
									for(int i=1;i<shopGoodsBean.getStocks().size();i++){
										can_style1_add = true;
										if(!shopGoodsBean.getStocks().get(i-1).getStyle1_value().equals(shopGoodsBean.getStocks().get(i).getStyle1_value())){
											for(int j=0;j<style1_list.size();j++){
												if(style1_list.get(j).getStyle1_value().equals(shopGoodsBean.getStocks().get(i).getStyle1_value())){
													can_style1_add = false;
												}
											}
											if(can_style1_add){
												style1Bean = new Style1Bean();
												style1Bean.setPrice(shopGoodsBean.getStocks().get(i).getPrice());
												style1Bean.setSelling_price(shopGoodsBean.getStocks().get(i).getSelling_price());
												style1Bean.setSku_id(shopGoodsBean.getStocks().get(i).getSku_id());
												style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(i).getStyle1_name());
												style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(i).getStyle1_value());
												style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(i).getUsable_qty());
												style1Bean.setPic_path(shopGoodsBean.getStocks().get(i).getPic_path());
												style1_list.add(style1Bean);
											}							
										}
									}			
									// The second level is built only when the first stock has a
									// style2 value. For each style1 entry, all stocks with that
									// style1 value are scanned, and the first stock of each
									// distinct style2 value is kept. With the stocks above, red
									// gets S, M and L, and blue gets S.
									if(StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_value())){
										for(int i=0;i<style1_list.size();i++){
											for(int j=0;j<shopGoodsBean.getStocks().size();j++){
												can_style2_add = true;										
												if(shopGoodsBean.getStocks().get(j).getStyle1_value().equals(style1_list.get(i).getStyle1_value())){										
													for(int y=0;y<style2_list.size();y++){
														if(style2_list.get(y).getStyle2_value().equals(shopGoodsBean.getStocks().get(j).getStyle2_value())){
															can_style2_add = false;
														}
													}
													if(can_style2_add){
														style2Bean = new Style2Bean();
														style2Bean.setPrice(shopGoodsBean.getStocks().get(j).getPrice());
														style2Bean.setSelling_price(shopGoodsBean.getStocks().get(j).getSelling_price());
														style2Bean.setSku_id(shopGoodsBean.getStocks().get(j).getSku_id());
														style2Bean.setStyle2_name(shopGoodsBean.getStocks().get(j).getStyle2_name());
														style2Bean.setStyle2_value(shopGoodsBean.getStocks().get(j).getStyle2_value());
														style2Bean.setStyle1_value(shopGoodsBean.getStocks().get(j).getStyle1_value());
														style2Bean.setUsable_qty(shopGoodsBean.getStocks().get(j).getUsable_qty());
														style2_list.add(style2Bean);
													}
												}									
											}								
											// style2_list is cleared so that the duplicate check
											// for the next style1 value starts empty.
											style1_list.get(i).setStyle2_list(style2_list);
											style2_list.clear();
										}	
										// The third level is built only when the first stock names
										// a style3. For each style1/style2 pair, it keeps stocks
										// matching both values whose style3 value is not yet in
										// style3_list.
										if(StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())){
											for(int i=0;i<style1_list.size();i++){
												for(int j=0;j<style1_list.get(i).getStyle2_list().size();j++){	
													// Cleared per style2 entry, so the duplicate check
													// covers one pair at a time.
													style3_list.clear();
													for(int k=0;k<shopGoodsBean.getStocks().size();k++){
														can_style3_add = true;
														for(int y=0;y<style3_list.size();y++){
															if(style3_list.get(y).getStyle3_value().equals(shopGoodsBean.getStocks().get(k).getStyle3_value())){
																can_style3_add = false;
															}
														}											
														if(can_style3_add){
															if(shopGoodsBean.getStocks().get(k).getStyle1_value().equals(style1_list.get(i).getStyle1_value())&&shopGoodsBean.getStocks().get(k).getStyle2_value().equals(style1_list.get(i).getStyle2_list().get(j).getStyle2_value())){
																style3Bean = new Style3Bean();
																style3Bean.setPrice(shopGoodsBean.getStocks().get(k).getPrice());
																style3Bean.setSelling_price(shopGoodsBean.getStocks().get(k).getSelling_price());
																style3Bean.setSku_id(shopGoodsBean.getStocks().get(k).getSku_id());
																style3Bean.setStyle3_name(shopGoodsBean.getStocks().get(k).getStyle3_name());
																style3Bean.setStyle3_value(shopGoodsBean.getStocks().get(k).getStyle3_value());
																style3Bean.setStyle2_value(shopGoodsBean.getStocks().get(k).getStyle2_value());
																style3Bean.setUsable_qty(shopGoodsBean.getStocks().get(k).getUsable_qty());
																style3_list.add(style3Bean);
															}						
														}
													}
													style1_list.get(i).getStyle2_list().get(j).setStyle3_list(style3_list);
												}
											}
										}		
									}
									// The dialog closes before a sheet is chosen. If the first
									// stock names no style at all, no sheet is shown.
									progressDialog.dismiss();
									// The sheet is picked by the deepest style the first stock
									// names: style3 gives sheet 3, otherwise style2 gives sheet 2,
									// otherwise style1 gives sheet 1.
									if(StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())){
										QuickAddActionSheet3.showSheet(ProductSearchActivity.this, shopGoodsBean,style1_list,goods_is_Gift,new OnActionSheetSelected3() {
											@Override
											public void onClick(int whichButton, QuickGoodsBean quickGoodsBean,Boolean is_Gift) {
												// Button 3 is the add action; other buttons do
												// nothing here.
												switch (whichButton) {
												case 3:
													total_num =  Integer.parseInt(quickGoodsBean.getNum());
													// With an empty order map, the item is stored under
													// its toString key and the checkout-or-continue
													// prompt follows.
													if(MyApp.order_map.size()==0){
														MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);														
														// Confirm opens QuickActivity with the whole order
														// map, the supplier, the merchant and the gift flag.
														// Cancel keeps the user on this screen.
														AlertHelper.create2BTAlert(ProductSearchActivity.this, "是否继续购买", "结算", "继续", new AlertCallback() {
															@Override
															public void onConfirm(String data) {																													
																Intent intent = new Intent(ProductSearchActivity.this,QuickActivity.class);
																intent.putExtra("quickGoodsBean_down", (Serializable) MyApp.order_map);
																intent.putExtra("supplier_id", supplier_id);
																intent.putExtra("merchant_id", merchant_id);
																intent.putExtra("is_Gift", is_Gift);
																startActivity(intent);}								
															@Override
															public void onCancel() {														
															}});
														break;
													}else{
														// Merges with the existing order. An entry with the
														// same mark and the same key adds its count to the
														// new bean, so 2 in the map plus 3 chosen gives 5.
														// Each entry with a different mark blocks the add
														// and shows one toast.
														for(Map.Entry<String, QuickGoodsBean> element : MyApp.order_map.entrySet()){
															if(quickGoodsBean.getMark().equals(element.getValue().getMark())){
																if(quickGoodsBean.toString().equals(element.getKey())){
																	total_num =  Integer.parseInt(quickGoodsBean.getNum())+Integer.parseInt(element.getValue().getNum());
																	quickGoodsBean.setNum(total_num+"");
																}
															}else{
																is_add = false;
																Toast.makeText(ProductSearchActivity.this, "不同供应商或品牌商品无法合并", Toast.LENGTH_LONG).show();
															}
														}
														// Putting under an existing key replaces the old
														// entry with the summed one.
														if(is_add){
															MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);
														}
														// is_add is a field, so it is reset before the next
														// add.
														is_add = true;
														AlertHelper.create2BTAlert(ProductSearchActivity.this, "是否继续购买", "结算", "继续", new AlertCallback() {
															@Override
															public void onConfirm(String data) {																													
																Intent intent = new Intent(ProductSearchActivity.this,QuickActivity.class);
																intent.putExtra("quickGoodsBean_down", (Serializable) MyApp.order_map);
																intent.putExtra("supplier_id", supplier_id);
																intent.putExtra("merchant_id", merchant_id);
																intent.putExtra("is_Gift", is_Gift);
																startActivity(intent);}								
															@Override
															public void onCancel() {														
															}});									
													}				
													break;
												}
											}
										},new DialogInterface.OnCancelListener() {				
											@Override
											public void onCancel(DialogInterface dialog) {					
											}
										});
									}else if(StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_name())){
										// Same add-and-merge flow as the three-style sheet, with
										// the two-style sheet.
										QuickAddActionSheet2.showSheet(ProductSearchActivity.this, shopGoodsBean,style1_list,goods_is_Gift,new OnActionSheetSelected2() {		
											@Override
											public void onClick(int whichButton, QuickGoodsBean quickGoodsBean,Boolean is_Gift) {
												switch (whichButton) {
												case 3:
													total_num =  Integer.parseInt(quickGoodsBean.getNum());
													if(MyApp.order_map.size()==0){
														MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);														
														AlertHelper.create2BTAlert(ProductSearchActivity.this, "是否继续购买", "结算", "继续", new AlertCallback() {
															@Override
															public void onConfirm(String data) {																													
																Intent intent = new Intent(ProductSearchActivity.this,QuickActivity.class);
																intent.putExtra("quickGoodsBean_down", (Serializable) MyApp.order_map);
																intent.putExtra("supplier_id", supplier_id);
																intent.putExtra("merchant_id", merchant_id);
																intent.putExtra("is_Gift", is_Gift);
																startActivity(intent);}								
															@Override
															public void onCancel() {														
															}});
														break;
													}else{
														for(Map.Entry<String, QuickGoodsBean> element : MyApp.order_map.entrySet()){
															if(quickGoodsBean.getMark().equals(element.getValue().getMark())){
																if(quickGoodsBean.toString().equals(element.getKey())){
																	total_num =  Integer.parseInt(quickGoodsBean.getNum())+Integer.parseInt(element.getValue().getNum());
																	quickGoodsBean.setNum(total_num+"");
																}

															}else{
																is_add = false;
																Toast.makeText(ProductSearchActivity.this, "不同供应商或品牌商品无法合并", Toast.LENGTH_LONG).show();
															}
														}
														if(is_add){
															MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);	
														}
														is_add = true;
														AlertHelper.create2BTAlert(ProductSearchActivity.this, "是否继续购买", "结算", "继续", new AlertCallback() {
															@Override
															public void onConfirm(String data) {																													
																Intent intent = new Intent(ProductSearchActivity.this,QuickActivity.class);
																intent.putExtra("quickGoodsBean_down", (Serializable) MyApp.order_map);
																intent.putExtra("supplier_id", supplier_id);
																intent.putExtra("merchant_id", merchant_id);
																intent.putExtra("is_Gift", is_Gift);
																startActivity(intent);}								
															@Override
															public void onCancel() {														
															}});													
													}				
													break;
												}
											}
										},new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
											}
										});
									}else if(StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle1_name())){
										// Same add-and-merge flow again, with the one-style sheet.
										QuickAddActionSheet1.showSheet(ProductSearchActivity.this, shopGoodsBean,style1_list,goods_is_Gift,new OnActionSheetSelected1() {
											@Override
											public void onClick(int whichButton, QuickGoodsBean quickGoodsBean,Boolean is_Gift) {
												switch (whichButton) {
												case 3:
													total_num =  Integer.parseInt(quickGoodsBean.getNum());
													if(MyApp.order_map.size()==0){
														MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);														
														AlertHelper.create2BTAlert(ProductSearchActivity.this, "是否继续购买", "结算", "继续", new AlertCallback() {
															@Override
															public void onConfirm(String data) {																													
																Intent intent = new Intent(ProductSearchActivity.this,QuickActivity.class);
																intent.putExtra("quickGoodsBean_down", (Serializable) MyApp.order_map);
																intent.putExtra("supplier_id", supplier_id);
																intent.putExtra("merchant_id", merchant_id);
																intent.putExtra("is_Gift", is_Gift);
																startActivity(intent);}								
															@Override
															public void onCancel() {														
															}});
														break;
													}else{
														for(Map.Entry<String, QuickGoodsBean> element : MyApp.order_map.entrySet()){
															if(quickGoodsBean.getMark().equals(element.getValue().getMark())){
																if(quickGoodsBean.toString().equals(element.getKey())){
																	total_num =  Integer.parseInt(quickGoodsBean.getNum())+Integer.parseInt(element.getValue().getNum());
																	quickGoodsBean.setNum(total_num+"");
																}
															}else{
																is_add = false;
																Toast.makeText(ProductSearchActivity.this, "不同供应商或品牌商品无法合并", Toast.LENGTH_LONG).show();
															}
														}
														if(is_add){
															MyApp.order_map.put(quickGoodsBean.toString(), quickGoodsBean);	
														}
														is_add = true;
														AlertHelper.create2BTAlert(ProductSearchActivity.this, "是否继续购买", "结算", "继续", new AlertCallback() {
															@Override
															public void onConfirm(String data) {																													
																Intent intent = new Intent(ProductSearchActivity.this,QuickActivity.class);
																intent.putExtra("quickGoodsBean_down", (Serializable) MyApp.order_map);
																intent.putExtra("supplier_id", supplier_id);
																intent.putExtra("merchant_id", merchant_id);
																intent.putExtra("is_Gift", is_Gift);
																startActivity(intent);}								
															@Override
															public void onCancel() {														
															}});																				
													}				
													break;
												}
											}
										},new DialogInterface.OnCancelListener() {				
											@Override
											public void onCancel(DialogInterface dialog) {					
											}
										});
									}															
								} catch (Exception e) { 
									e.printStackTrace();
									progressDialog.dismiss();
									AlertHelper.create1BTAlert(ProductSearchActivity.this, "加载失败");
								}
							}
							@Override
							public void onDataError(JSONObject data) {
								// The server's msg field is shown after the dialog closes.
								progressDialog.dismiss();
								AlertHelper.create1BTAlert(ProductSearchActivity.this, data.getString("msg"));
							} 			
							@SuppressWarnings("unchecked")
							@Override
							public void onNetError(String data) {
								progressDialog.dismiss();
								if(netAlert==null){
									netAlert = AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
									netAlert.show();
								}
							}
						});					
					}
				});
			}
			// Buttons of the more sheet: 0 takes the product down or calls Delproduct, depending
			// on agent_level; 1 edits; 2 opens BelongClassifyActivity; 3 pins; 4 opens
			// SetViPActivity with the price bounds.
			holder.more1.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					ActionSheet.showOnGoodsMoreSheet(ProductSearchActivity.this, list.get(position).getAgent_level(), 1, false,new OnActionSheetSelected() {
						@SuppressWarnings("unchecked")
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								if(list.get(position).getAgent_level().equals("0")){
									Changeprostatus(list.get(position).getProduct_id());
								}else{
									Delproduct(list.get(position).getProduct_id());
								}
								break;
							case 1:
								Intent intent = new Intent(ProductSearchActivity.this,EditGoodsActivity.class);
								intent.putExtra("product_id", list.get(position).getProduct_id());
								startActivity(intent);
								break; 
							case 2: 
								Intent intent2 = new Intent(ProductSearchActivity.this,BelongClassifyActivity.class);
								intent2.putExtra("product_id", list.get(position).getProduct_id());
								startActivity(intent2);
								break; 
							case 3:
								// goTop does not create the dialog itself, so it is created here
								// first.
								windowsBar = null;
								windowsBar = ProgressBarHelper.createWindowsBar(ProductSearchActivity.this);
								goTop(list.get(position).getProduct_id());
								break;
							case 4:
								Intent vipintent = new Intent(ProductSearchActivity.this,SetViPActivity.class);
								vipintent.putExtra("max_agent_price", list.get(position).getMax_agent_price());
								vipintent.putExtra("highest_price", list.get(position).getHighest_price());
								vipintent.putExtra("product_id", list.get(position).getProduct_id());
								startActivity(vipintent);
								break;                            
							default:
								break;
							}						
						}
					},new DialogInterface.OnCancelListener() {
						@SuppressWarnings("unchecked")
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
				}	
			});
			// The edit buttons are visible only for agent_level "0", as set earlier in getView.
			holder.edit2.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProductSearchActivity.this,EditGoodsActivity.class);
					intent.putExtra("product_id", list.get(position).getProduct_id());
					startActivity(intent);	
				}
			});
			holder.down2.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Makes the same choice as button 0 of the more sheet.
					if(list.get(position).getAgent_level().equals("0")){
						Changeprostatus(list.get(position).getProduct_id());
					}else{
						Delproduct(list.get(position).getProduct_id());
					}						
				}
			});
			holder.edit3.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProductSearchActivity.this,EditGoodsActivity.class);
					intent.putExtra("product_id", list.get(position).getProduct_id());
					startActivity(intent);	
				}
			});
			// Puts a product back up: self-operated ones through Changeprostatus with UP_TYPE,
			// others through Agentproduct with the row's own merchant id. Errors only close the
			// dialog; on success, the list reloads once the message is confirmed.
			holder.up.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					windowsBar = null;
					windowsBar = ProgressBarHelper.createWindowsBar(ProductSearchActivity.this);
					if(list.get(position).getAgent_level().equals("0")){
						MyNet.Inst().Changeprostatus(ProductSearchActivity.this,token,merchant_id,list.get(position).getProduct_id(),UP_TYPE, new ApiCallback() {			
							@SuppressWarnings("unchecked")
							@Override
							public void onDataSuccess(JSONObject data) {
								windowsBar.dismiss();
								AlertHelper.create1BTAlert(ProductSearchActivity.this, data.getString("msg"), new AlertCallback() {							
									@SuppressWarnings("unchecked")
									@Override
									public void onConfirm(String data) {
										windowsBar = null;
										windowsBar = ProgressBarHelper.createWindowsBar(ProductSearchActivity.this);
										refreshData();							
									}					
									@Override
									public void onCancel() {
									}
								});
							}
							@SuppressWarnings("unchecked")
							@Override
							public void onDataError(JSONObject data) {
								windowsBar.dismiss();
							}
							@SuppressWarnings("unchecked")
							@Override
							public void onNetError(String data) {
								windowsBar.dismiss();
								if(netAlert==null){
									netAlert = AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
									netAlert.show();
								}
							}
						});
					}else{
						// The second id is the product owner's merchant id from the row, sent
						// alongside this screen's merchant_id.
						MyNet.Inst().Agentproduct(ProductSearchActivity.this,token,merchant_id,list.get(position).getProduct_id(),list.get(position).getMerchant_id(), new ApiCallback() {			
							@SuppressWarnings("unchecked")
							@Override
							public void onDataSuccess(JSONObject data) {
								windowsBar.dismiss();
								AlertHelper.create1BTAlert(ProductSearchActivity.this, data.getString("msg"), new AlertCallback() {							
									@SuppressWarnings("unchecked")
									@Override
									public void onConfirm(String data) {
										windowsBar = null;
										windowsBar = ProgressBarHelper.createWindowsBar(ProductSearchActivity.this);
										refreshData();							
									}					
									@Override
									public void onCancel() {
									}
								});
							}
							@SuppressWarnings("unchecked")
							@Override
							public void onDataError(JSONObject data) {
								windowsBar.dismiss();
							}
							@SuppressWarnings("unchecked")
							@Override
							public void onNetError(String data) {
								windowsBar.dismiss();
								if(netAlert==null){
									netAlert = AlertHelper.create1BTAlert(ProductSearchActivity.this, data);
									netAlert.show();
								}
							}
						});
					}
				}
			});	
			return convertView;
		}

		/**
		 * Holds the row's views, so recycled rows skip findViewById.
		 */
		class ViewHolder{
			TextView price, income, agent_price, description, stock, up_TV, status_TV, goods_type_TV;
			ImageView pic, goods_check;
			View goods_check_RL, item, edit2, down2, edit3, up, top_bt, share1, story1, quick1, more1, recommend_pic, on_view, out_view, wait_view;
		}
	}	
}
