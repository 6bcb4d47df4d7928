/*
 * Shows the products of one product group as a paged, pull-to-refresh list, and lets the user
 * select several products to take them off sale or remove them from the group, add products to the
 * group, share the group, and run per-product actions. refreshgoods resets the paging state and
 * calls loading_on_more, which sends the ClassifyProductlist request; on_callback appends each
 * page to goods_list, extends check_list, copies the data into UpAdapter and then calls
 * GetGroupUrl to fill the share fields. Bulk, single and add actions reload the list through
 * refreshgoods once they succeed, either directly or after an alert is confirmed. windowsBar is
 * one shared progress dialog: it is replaced before a long action and dismissed by whichever
 * callback ends it. is_success records whether anything changed and goes back to the caller with
 * resultCode when the screen closes.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.SelectGoodsActivity;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShareBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.ShopTextBean;
import com.welvonor.eopen.bean.SkuBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.GoodsStoryActivity;
import com.welvonor.eopen.ui.mine.SetViPActivity;
import com.welvonor.eopen.ui.shop.shopcar.QuickCartActivity;
import com.welvonor.eopen.ui.shop.store.FlagShopWebViewActivity;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分类商品
 */
public class ClassifyGoodsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener{
	/**
	 * Shows "main name-sub name" built from the intent extras, and is updated again when the group
	 * is edited (request 110).
	 */
	private TextView top_tittle;
	//下架、删除、底部栏及编辑按钮
	private View all_down,all_del,bottom_LL,bottom_choose,bottom_manage,right_Share, first_bt,second_bt,third_bt;
	private Button data_classify_BT;
	private MyApp myApp;
	private ListView listview;
	private UpAdapter adapter;
	private LayoutInflater inflater;
	private TextView no_text;
	private ImageView move_img, all_check; //全选图片
	private TextView move_text, right_text;
	/**
	 * user_products and supplier_products hold comma-joined product ids built by the off-sale
	 * handler and read by goAllDown; product_ids holds the ids built by the delete handler; the
	 * Msg* fields are filled by GetGroupUrl and used by the group share popup.
	 */
	private String load_str,MsgTitle,MsgContent,MsgUrl,MsgImgurl, group_num, group_id, group_main_name, group_more_name,merchant_name, user_products = "", supplier_products = "", is_gift, product_ids = "";
	private SwipeRefreshLayout swipe_ly;
	private View no_RL, no_msg_rl ,right_RL, title_RL;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private Dialog windowsBar;
	/**
	 * isVisiable tells UpAdapter whether to show each row's check box; can_on is set by the delete
	 * handler and reset by the success callbacks of goAllDown, goAllDel and goTop.
	 */
	private Boolean isVisiable = false,ispopu = false,can_on = false;
	/**
	 * Selection flags for the list: the flag at index i is read and toggled for goods_list item i.
	 */
	private List<Boolean> check_list = new ArrayList<Boolean>();
	private List<ShopGoodsBean> goods_list = new ArrayList<ShopGoodsBean>();
	/**
	 * isRefresh decides which SwipeRefreshLayout indicator a response stops (refresh or
	 * load-more); isClear makes the next successful page replace goods_list and check_list instead
	 * of being appended to them.
	 */
	private Boolean is_check, goods_is_Gift = false,isRefresh = false,isClear = false,is_add = true,is_allcheck = false,is_success = false;
	/**
	 * pageIndex is 1-based and moves up by one after each successful page; pageNumber is the page
	 * size sent with the request.
	 */
	int pageIndex = 1, pageNumber = 20;
	/**
	 * isLoading blocks a second page request while one is pending; noMoreData blocks further pages
	 * once the end condition in on_callback has been met.
	 */
	boolean isLoading = false, noMoreData = false;
	/**
	 * totalResult is the server's "total" for the group; resultCode comes from the launching
	 * intent and is echoed back through setResult when the screen closes.
	 */
	private int totalResult = 0, resultCode,total_num;
	private Bundle data;
	/**
	 * Option beans rebuilt on every quick-add click from the product's stock list; they are fields
	 * only so the nested loops can reuse them.
	 */
	private Style1Bean style1Bean;
	private Style2Bean style2Bean;
	private Style3Bean style3Bean;
	/**
	 * Duplicate guards for the option-tree building loops; each one is set to true before a
	 * candidate is checked and to false when a matching value is already in the list.
	 */
	private Boolean can_style1_add = true, can_style2_add = true, can_style3_add = true;
	//监听广播
	private BroadcastReceiver bReceiver = new BroadcastReceiver(){
		public void onReceive(Context context,Intent intent){
			int type=intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			if(type==BroadcastDefine.TYPE_CLASSIFY_GOODS_REFRESH){
				refreshgoods();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState){
		// The session values and the group extras are read before initView, because initView uses
		// the group names for the title and ends by calling refreshgoods, which needs token,
		// merchant_id and group_id.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classifygoods);
		inflater=LayoutInflater.from(this);
		myApp=(MyApp)getApplicationContext();
		sp=myApp.getMustElement();
		token=myApp.getToken();
		merchant_id=myApp.getMerchant_id();
		merchant_name=myApp.getMerchant_Name();
		MyApp.addActivity(this);
		group_id=getIntent().getStringExtra("group_id");
		group_main_name=getIntent().getStringExtra("group_main_name");
		group_more_name=getIntent().getStringExtra("group_more_name");
		group_num=getIntent().getStringExtra("group_num");
		// Defaults to 0 when the caller passed no "resultCode"; the same value is used for both
		// exits in setResult.
		resultCode=getIntent().getIntExtra("resultCode",0);
		initView();
		initReceiver();

	}

	private void initView() {
		top_tittle=(TextView)findViewById(R.id.top_tittle);
		View left_RL=findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		right_Share = findViewById(R.id.right_Share);
		// With group_main_name "A" and group_more_name "B" the title reads "A-B".
		top_tittle.setText(group_main_name+"-"+group_more_name);
		right_RL=findViewById(R.id.right_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setBackgroundResource(R.drawable.search_img);
		// Back arrow; it behaves like onBackPressed and hands is_success to the caller so the
		// caller knows whether the group changed.
		left_RL.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("is_success", is_success);
				setResult(resultCode, data);
				finish();
			}
		});
		// The empty-state view is inflated on its own and added as the list footer below, so no_RL
		// and no_text are reached through no_msg_rl and not through the activity layout.
		no_msg_rl=inflater.inflate(R.layout.no_msg_rl, null);
		no_RL=no_msg_rl.findViewById(R.id.no_RL);
		no_text=(TextView)no_msg_rl.findViewById(R.id.no_text);
		swipe_ly= (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		listview=(ListView)findViewById(R.id.listview);
		bottom_LL = findViewById(R.id.bottom_LL);
		bottom_choose = findViewById(R.id.bottom_choose);
		bottom_manage = findViewById(R.id.bottom_manage);
		move_text = (TextView) findViewById(R.id.move_text);
		move_img = (ImageView) findViewById(R.id.move_img);
		all_check = (ImageView) findViewById(R.id.all_check);
		all_down = findViewById(R.id.all_down);
		all_del = findViewById(R.id.all_del);
		first_bt = findViewById(R.id.first_bt);
		second_bt = findViewById(R.id.second_bt);
		third_bt = findViewById(R.id.third_bt);
		// right_RL has two roles, chosen by right_text: third_bt puts "完成" there in edit mode, so
		// a non-empty text means this click leaves edit mode and brings back the search icon; an
		// empty text means it opens the group search screen.
		right_RL.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				if(StringUtils.isNotEmpty(right_text.getText().toString())){
					bottom_choose.setVisibility(View.VISIBLE);
					bottom_manage.setVisibility(View.GONE);

					right_text.setText("");
					right_text.setBackgroundResource(R.drawable.search_img);
					isVisiable = false;

					adapter.notifyDataSetChanged();
				}else{
					Intent intent = new Intent(ClassifyGoodsActivity.this, ClassifyProductSearchActivity.class);
					intent.putExtra("group_id", group_id);
					startActivity(intent);
				}

			}
		});
		// 编辑分组
		first_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ClassifyGoodsActivity.this,FillClassifyActivity.class);
				intent.putExtra("group_id", group_id);
				intent.putExtra("group_name", group_more_name);
				intent.putExtra("tiltle", "编辑分组");
				intent.putExtra("is_main", true);
				intent.putExtra("is_edit", true);
				startActivityForResult(intent,110);
			}
		});
		// 加入分组
		second_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(ClassifyGoodsActivity.this,SelectGoodsActivity.class);
				intent.putExtra("myselectNumber", 100);
				intent.putExtra("is_need", true);
				intent.putExtra("is_classify", true);
				intent.putExtra("group_id", group_id);
				intent.putExtra("result_code", 111);
				startActivityForResult(intent,111);
			}
		});
		// 编辑
		third_bt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(goods_list.size()>0){
					bottom_choose.setVisibility(View.GONE);
					bottom_manage.setVisibility(View.VISIBLE);
					right_text.setText("完成");
					right_text.setBackgroundDrawable(null);
					all_check.setSelected(false);

					isVisiable = !isVisiable;
					adapter.notifyDataSetChanged();
				}
			}
		});
		//下架
		all_down.setOnClickListener(new View.OnClickListener() {
			// This field shadows the activity's can_on, so the off-sale handler's checks never
			// touch the flag used by the delete handler.
			private Boolean can_on = false;

			@Override
			public void onClick(View arg0) {

				StringBuffer self_buffer = new StringBuffer();
				StringBuffer agent_buffer = new StringBuffer();
				can_on = false;
				user_products = "";
				supplier_products = "";
				// First pass only finds out whether any row is selected; with nothing selected no
				// request is sent.
				for (int i = 0; i < check_list.size(); i++) {
					if (check_list.get(i)) {
						can_on = true;
					}
				}
				if (can_on) {
					for (int i = 0; i < check_list.size(); i++) {
						if (check_list.get(i)) {
							// Products are split by agent_level: "0" (self-operated) ids go to
							// user_products, any other value goes to supplier_products, and
							// goAllDown sends both lists.
							if (goods_list.get(i).getAgent_level().equals("0")) {
								self_buffer.append(","+goods_list.get(i).getProduct_id());
								// Each id is added with a leading comma and the whole buffer is
								// re-read each time, so the field always holds the full list: ids
								// 5 then 9 give ",5,9", stored as "5,9".
								user_products = self_buffer.toString().substring(1);
							}else{
								agent_buffer.append(","+goods_list.get(i).getProduct_id());
								supplier_products = agent_buffer.toString().substring(1);
							}
						}
					}

					goAllDown();
				}
			}
		});
		//删除
		all_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Unlike the off-sale handler, this uses the activity-level can_on, which is set
				// here but only reset when a later action succeeds.
				StringBuffer top_buffer = new StringBuffer();
				for (int i = 0; i < check_list.size(); i++) {
					if (check_list.get(i)) {
						can_on = true;
					}
				}
				if (can_on) {
					for (int i = 0; i < check_list.size(); i++) {
						if (check_list.get(i)) {
							top_buffer.append(","+goods_list.get(i).getProduct_id());
							// Same comma joining as the off-sale handler: selected ids 3 and 7
							// give ",3,7" and product_ids becomes "3,7"; the same goAllDel path
							// also serves the single-item delete in the more sheet.
							product_ids = top_buffer.toString().substring(1);
						}
					}
					windowsBar = null;
					windowsBar = ProgressBarHelper
							.createWindowsBar(ClassifyGoodsActivity.this);
					goAllDel(product_ids);
				}
			}
		});
		//全选
		all_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Select-all rebuilds check_list from scratch with one flag per item now in
				// goods_list, all true or all false, so every row follows the new state.
				is_allcheck = !is_allcheck;
				all_check.setSelected(is_allcheck);
				if (is_allcheck) {
					check_list.clear();
					for (int j = 0; j < goods_list.size(); j++) {
						check_list.add(true);
					}
				} else {
					check_list.clear();
					for (int k = 0; k < goods_list.size(); k++) {
						check_list.add(false);
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

		//分享推广弹出框
		right_Share.setOnClickListener(new View.OnClickListener() {
			private PopupWindow popup;
			@Override
			public void onClick(View arg0) {


				// A new popup is built on each click from the shared layout; the shop part is
				// hidden and only the group part is shown.
				View view = getLayoutInflater().inflate(R.layout.view_popview_item, null);
				popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				popup.setFocusable(true);
				// Giving the popup a background together with setFocusable lets a touch outside
				// the popup or the back key dismiss it.
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.showAsDropDown(right_Share, 0, 0);
				View shop_pop_view =  view.findViewById(R.id.shop_pop_view);
				View classify_pop_view = view.findViewById(R.id.classify_pop_view);

				shop_pop_view.setVisibility(View.GONE);
				classify_pop_view.setVisibility(View.VISIBLE);

				View classify_share_text = view.findViewById(R.id.classify_share_text);
				View classify_review_text = view.findViewById(R.id.classify_review_text);
				classify_share_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popup.dismiss();
						// The four share fields are only filled after GetGroupUrl succeeds, which
						// runs after a page loads; until then, or when a field is empty, the user
						// gets the "分享失败！" alert instead.
						if(StringUtils.isNotEmpty(MsgTitle)
								&&StringUtils.isNotEmpty(MsgContent)
								&&StringUtils.isNotEmpty(MsgUrl)
								&&StringUtils.isNotEmpty(MsgImgurl)){
							Share share= new Share();
							share.showShare(ClassifyGoodsActivity.this,MsgTitle,MsgContent,MsgUrl,MsgImgurl);
						}else{
							AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, "分享失败！");
						}

					}
				});
				classify_review_text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popup.dismiss();
						// Opens the group page in the shop web view, passing MsgUrl through a
						// ShopTextBean; nothing happens while MsgUrl is still empty.
						if(StringUtils.isNotEmpty(MsgUrl)){
							Intent intent = new Intent(ClassifyGoodsActivity.this, FlagShopWebViewActivity.class);
							ShopTextBean shopTextBean=new ShopTextBean();
							shopTextBean.setShop_url(MsgUrl);
							intent.putExtra("shop", shopTextBean);
							startActivity(intent);
						}
					}
				});
			}
		});
		adapter = new UpAdapter();
		listview.setAdapter(adapter);
		listview.addFooterView(no_msg_rl);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		// The progress dialog is shown before the first page request; on_callback dismisses it
		// when the response arrives, whether it succeeds or fails.
		windowsBar = null;
		windowsBar = ProgressBarHelper.createWindowsBar(ClassifyGoodsActivity.this);
		refreshgoods();
	}

	private void initReceiver() {
		// The receiver matches on this action string and then filters by the "type" extra in
		// onReceive.
		IntentFilter filter = new IntentFilter("com.welvonor.eopen.broadcast");
		getApplicationContext().registerReceiver(bReceiver, filter);

	}

	/**
	 * Starts a reload from page one: isClear makes the next successful response replace the
	 * current lists, and isLoading and noMoreData are cleared so loading_on_more is not blocked by
	 * an earlier pending request or by an earlier end-of-list.
	 */
	private void refreshgoods(){
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		loading_on_more();
	}

	/**
	 * Advanced with next() before each page request; on_callback is wrapped with only() when it is
	 * handed to the request.
	 */
	private final LatestRequest latest = new LatestRequest();

	private void loading_on_more() {
		// Guards against overlapping requests. isLoading is cleared after a successful parse, a
		// data error or a network error, and noMoreData is cleared only by refreshgoods.
		if(!isLoading&&!noMoreData){
			isLoading = true;
			latest.next();
			// Requests page pageIndex of size pageNumber for this group; the response goes to
			// on_callback through latest.only.
			MyNet.Inst().ClassifyProductlist(this, token, merchant_id, group_id,"",pageIndex,pageNumber,latest.only(on_callback));
		}
	}
	/**
	 * Handles every page response; the same instance serves refreshes and load-more, and isRefresh
	 * tells the callbacks which indicator to stop.
	 */
	ApiCallback on_callback = new ApiCallback(){

		@Override
		public void onNetError(String errorString) {
			// On a network failure the request can be retried: isLoading is cleared, the matching
			// indicator stops with a failure text, the dialog closes and the error is shown.
			isVisiable = false;
			isLoading=false;
			if(isRefresh){
				swipe_ly.setRefreshing(false,"刷新失败");
			}else{
				swipe_ly.setLoading(false,"加载失败");
			}
			if(windowsBar!=null&&windowsBar.isShowing()){
		 		windowsBar.dismiss();
		 	}
		 	AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, errorString);
		}
		@Override
		public void onDataSuccess(JSONObject data) {
			if(windowsBar!=null&&windowsBar.isShowing()){
		 		windowsBar.dismiss();
		    }
			try{
				// isClear is only true for the first response after refreshgoods, so a refresh
				// replaces the list while load-more pages are appended.
				if(isClear){
					goods_list.clear();
					check_list.clear();
				}
				// total and products are read from the "data" object; a missing or non-numeric
				// total throws, the catch below swallows it, and the steps after it in this block
				// are skipped.
				totalResult=Integer.parseInt(data.getJSONObject("data").getString("total"));
				goods_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("products"),ShopGoodsBean.class));
				if(goods_list.size()==0){
					no_RL.setVisibility(View.VISIBLE);

				}else{
					no_RL.setVisibility(View.GONE);
				}
				for (int i = 0; i < goods_list.size(); i++) {
					check_list.add(false);
				}
				// The adapter keeps its own copy, so after any change to goods_list setList must
				// be called again before notifyDataSetChanged.
				adapter.setList(goods_list);
				adapter.notifyDataSetChanged();
				if(isRefresh){
					swipe_ly.setRefreshing(false,"刷新成功");
				}else{
					swipe_ly.setLoading(false,"加载成功");
				}
				isClear=false;
				// End-of-list test. With total 20 and page size 20, page 1 already meets it. With
				// total 45 the list holds 20, then 40, then 45, and only the third page stops
				// paging. An empty list also stops it.
				if(goods_list.size()==0||(pageIndex==1&&totalResult<pageNumber)||(pageIndex==1&&totalResult==pageNumber)||goods_list.size()==totalResult){
					noMoreData=true;
					// Only an empty group sets the footer message; when items exist the footer
					// shows whatever load_str already holds.
					if(adapter.getCount()==0){
						isVisiable=false;
						load_str="分组里没有商品";
					}
					no_text.setText(load_str);
				}
				// pageIndex moves up only after a successful parse, so a failed page is requested
				// again with the same index on the next load-more.
				pageIndex++;
				isLoading=false;
				// The group's share data is fetched again after each loaded page, so the share
				// popup uses the latest URL and texts.
				GetGroupUrl();
			}catch(Exception e){
			}
		}

		@Override
		public void onDataError(JSONObject data) {
			// A server-side error is handled like a network failure, except that no alert is
			// shown.
			isVisiable = false;
			isLoading=false;
			if(isRefresh){
				swipe_ly.setRefreshing(false,"刷新失败");
			}else{
				swipe_ly.setLoading(false,"加载失败");
			}
			if(windowsBar!=null&&windowsBar.isShowing()){
		 		windowsBar.dismiss();
		 	}
		}
	};
	/**
	 * Fills the Msg* share fields from the group URL response: title, content and logo come from
	 * share_info when it has them and otherwise fall back to the top-level title, content and
	 * image, while the URL always comes from the top level. Errors and parse exceptions are
	 * ignored, so the fields keep their earlier values.
	 */
	private void GetGroupUrl() {
		MyNet.Inst().GetGroupUrl(this, token, merchant_id, group_id, new ApiCallback() {

			@Override
			public void onNetError(String data) {

			}

			@Override
			public void onDataSuccess(JSONObject data) {
				try{
					ShareBean ShareBean1=JSON.parseObject(data.getString("data"),ShareBean.class);
					if(StringUtils.isNotEmpty(ShareBean1.getShare_info().getTitle())){
						MsgTitle=ShareBean1.getShare_info().getTitle();
					}else{
						MsgTitle=ShareBean1.getTitle();
					}
					if(StringUtils.isNotEmpty(ShareBean1.getShare_info().getContent())){
						MsgContent=ShareBean1.getShare_info().getContent();
					}else{
						MsgContent=ShareBean1.getContent();
					}
					MsgUrl=ShareBean1.getUrl();
					if(StringUtils.isNotEmpty(ShareBean1.getShare_info().getLogo())){
						MsgImgurl=ShareBean1.getShare_info().getLogo();
					}else{
						MsgImgurl=ShareBean1.getImage();
					}
				}catch(Exception e){
				}
			}

			@Override
			public void onDataError(JSONObject data) {

			}
		});

	}
	/**
	 * Row adapter over a private copy of the products; item ids are list positions, and row state
	 * such as check marks and edit mode comes from the activity's check_list and isVisiable.
	 */
	class UpAdapter extends BaseAdapter{
		private List<ShopGoodsBean> list=new ArrayList<ShopGoodsBean>();
		private void setList(List<ShopGoodsBean> list_){
			list.clear();
			list.addAll(list_);
		}
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int arg0) {
			return list.get(arg0);
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// ViewHolder reuse: a new row is inflated and its child views looked up only once, and
			// recycled rows take their holder back from the tag.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.shop_main_item,null);
				holder=new ViewHolder();
				fillHolder(holder,convertView);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(list.get(position).getSpic(), holder.pic);
			holder.description.setText(list.get(position).getName());
			holder.stock.setText("库存:" + list.get(position).getStocks_num());

			// Profit, price and agent price ranges compare the strings: equal ends print one value
			// ("收益:￥5"), otherwise both ends are joined with "~" ("收益:￥5~8").
			if(list.get(position).getMin_profit().equals(list.get(position).getMax_profit())){
				holder.income.setText("收益:￥" + list.get(position).getMin_profit());
			}else{
				holder.income.setText("收益:￥" + list.get(position).getMin_profit() + "~" + list.get(position).getMax_profit());
			}

			if(list.get(position).getLowest_price().equals(list.get(position).getHighest_price())){
				holder.price.setText("售价 ￥" + list.get(position).getLowest_price());
			}else{
				holder.price.setText("售价 ￥" + list.get(position).getLowest_price() + "~￥" + list.get(position).getHighest_price());
			}
			// The pin button is always hidden in this list; its click listener below does nothing.
			holder.top_bt.setVisibility(View.GONE);
			if(list.get(position).getMax_agent_price().equals(list.get(position).getMin_agent_price())){
				holder.agent_price.setText("代理价:￥" + list.get(position).getMin_agent_price());
			}else{
				holder.agent_price.setText("代理价:￥" + list.get(position).getMin_agent_price() + "~￥" + list.get(position).getMax_agent_price());
			}
			// Check boxes are shown only in edit mode; each row re-reads isVisiable every time it
			// is bound.
			if (isVisiable) {
				holder.goods_check_RL.setVisibility(View.VISIBLE);
			}else{
				holder.goods_check_RL.setVisibility(View.GONE);
			}
			holder.on_view.setVisibility(View.VISIBLE);
			holder.out_view.setVisibility(View.GONE);
			holder.wait_view.setVisibility(View.GONE);

			// recommend_level must be an integer string because parseInt throws otherwise; any
			// value above zero shows the recommended badge.
			if(Integer.parseInt(list.get(position).getRecommend_level())>0){
				holder.recommend_pic.setVisibility(View.VISIBLE);
			}else{
				holder.recommend_pic.setVisibility(View.GONE);
			}
			if(list.get(position).getAgent_level().equals("0")){
				holder.goods_type_TV.setText("自营商品");
			}else{
				holder.goods_type_TV.setText("代销商品");
			}

			// The size check keeps rows from reading selection flags before the first page has
			// added any.
			if (check_list.size() != 0) {
				holder.goods_check.setSelected(check_list.get(position));
			}


			// Every listener below is set again on each bind because rows are recycled; each one
			// reads list.get(position) when it runs.
			holder.item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassifyGoodsActivity.this, GoodsWebViewActivity.class);
					ShopGoodsBean goodsBean = list.get(position);
					intent.putExtra("goodsBean", goodsBean);
					intent.putExtra("is_share", true);
					startActivity(intent);
				}
			});
			holder.top_bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {


				}
			});
			// Toggles this row's flag in place (remove followed by add at the same index) and
			// redraws so the check mark follows.
			holder.goods_check_RL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					is_check = check_list.get(position);
					check_list.remove(position);
					check_list.add(position, !is_check);
					adapter.notifyDataSetChanged();
				}
			});

			holder.status_TV.setVisibility(View.GONE);

			//分享推广
			holder.share1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Share Share = new Share();
					String MsgTitle1 = null, MsgContent1 = null,MsgImgurl1=null;
					if (StringUtils.isNotEmpty(list.get(position).getShare_info().getTitle())) {
						MsgTitle1 =list.get(position).getShare_info().getTitle();
					} else {
						MsgTitle1 =list.get(position).getName();
					}
					if (StringUtils.isNotEmpty(list.get(position).getShare_info().getContent())) {
						MsgContent1 =list.get(position).getShare_info().getContent();
					} else {
						MsgContent1 =list.get(position).getName();
					}
					if (StringUtils.isNotEmpty(list.get(position).getShare_info().getLogo())) {
						MsgImgurl1 =list.get(position).getShare_info().getLogo();
					} else {
						MsgImgurl1 =list.get(position).getSpic();
					}
					if(StringUtils.isNotEmpty(MsgTitle1)
							&&StringUtils.isNotEmpty(list.get(position).getDetail_url())
							&&StringUtils.isNotEmpty(MsgImgurl1)
							&&StringUtils.isNotEmpty(merchant_name)
							&&StringUtils.isNotEmpty(list.get(position).getPic())
						    &&StringUtils.isNotEmpty(list.get(position).getBpic())
							&&StringUtils.isNotEmpty(list.get(position).getLowest_price())
							&&StringUtils.isNotEmpty(list.get(position).getPrice())
							&&StringUtils.isNotEmpty(MsgContent1)){
						Share.showFigureShare(ClassifyGoodsActivity.this, MsgTitle1, MsgContent1, list.get(position).getDetail_url(),MsgImgurl1, merchant_name,list.get(position).getPic(),
								list.get(position).getBpic(),list.get(position).getLowest_price(),list.get(position).getPrice());
					}else if(StringUtils.isNotEmpty(MsgTitle1)
							&&StringUtils.isNotEmpty(list.get(position).getDetail_url())
							&&StringUtils.isNotEmpty(MsgImgurl1)
							&&StringUtils.isNotEmpty(MsgContent1)){
						Share.showShare(ClassifyGoodsActivity.this,MsgTitle1,MsgContent1, list.get(position).getDetail_url(),MsgImgurl1);
					}else {
						AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, StringUtils.getString(list.get(position).getName(), "name") + StringUtils.getString(list.get(position).getDetail_url(), "detail_url") +
								StringUtils.getString(list.get(position).getBpic(), "Bpic") +
								StringUtils.getString(merchant_name,"merchant_name") +
								StringUtils.getString(list.get(position).getLowest_price(),"lowest_price") +
								StringUtils.getString(list.get(position).getPrice(),"price") +
								StringUtils.getString(MsgContent1, "content")+StringUtils.getListString(list.get(position).getPic(),"pic")+"缺失");
					}
				}
			});
			// 自述故事
			holder.story1.setOnClickListener(new View.OnClickListener() {
				// Opens the story editor for one product with request code 203; the extras carry a
				// one-item list, the product id, type 50, and self_story_state false only when
				// self_story is "0". onActivityResult writes the returned story back.
				@Override
				public void onClick(View v) {
					ArrayList<ShopGoodsBean> arrayList = new ArrayList<>();
					arrayList.add(list.get(position));
					String self_story_state = list.get(position).getSelf_story();
					Intent intent = new Intent(ClassifyGoodsActivity.this, GoodsStoryActivity.class);
					if("0".equals(self_story_state)){
						intent.putExtra("self_story_state", false);
					}else{
						intent.putExtra("self_story_state", true);
					}
					intent.putExtra("product_id", list.get(position).getProduct_id());
					intent.putExtra("list", arrayList);
					intent.putExtra("type", 50);
					startActivityForResult(intent, 203);
				}
			});
			// 快速添加购物车
			if (Integer.parseInt(list.get(position).getStocks_num()) != 0) {
				holder.quick1.setOnClickListener(new View.OnClickListener() {
					private Dialog progressDialog;

					@Override
					public void onClick(View view) {
						progressDialog = ProgressBarHelper.createWindowsBar(ClassifyGoodsActivity.this);
						// Fetches full product detail before the add-to-cart sheet opens, because
						// the sheet needs every stock (SKU) entry grouped into option levels.
						MyNet.Inst().Productdetail(ClassifyGoodsActivity.this, token, merchant_id, list.get(position).getProduct_id(), new ApiCallback() {
							@Override
							public void onNetError(String data) {
								progressDialog.dismiss();
								AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, data);
							}

							@Override
							public void onDataSuccess(JSONObject data) {
								try {
									ShopGoodsBean shopGoodsBean = JSON.parseObject(data.getString("data"), ShopGoodsBean.class);
									// is_freightfree "1" (spaces trimmed) sets goods_is_Gift,
									// which goes to the sheet and on to insetCars and decides
									// whether the cart opens directly.
									if (shopGoodsBean.getIs_freightfree().trim().equals("1")) {
										goods_is_Gift = true;
									} else {
										goods_is_Gift = false;
									}
									// Builds an option tree from the flat stock list. style1_list
									// holds distinct style1 values in first-seen order, and each
									// entry has a style2 list, whose entries may have a style3
									// list. Stocks (red,S),(red,M),(blue,S) give red→[S,M] and
									// blue→[S].
									List<Style1Bean> style1_list = new ArrayList<Style1Bean>();
									List<Style2Bean> style2_list = new ArrayList<Style2Bean>();
									List<Style3Bean> style3_list = new ArrayList<Style3Bean>();
									style1Bean = new Style1Bean();
									style1Bean.setPrice(shopGoodsBean.getStocks().get(0).getPrice());
									style1Bean.setSelling_price(shopGoodsBean.getStocks().get(0).getSelling_price());
									style1Bean.setSku_id(shopGoodsBean.getStocks().get(0).getSku_id());
									style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(0).getStyle1_name());
									style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(0).getStyle1_value());
									style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(0).getUsable_qty());
									style1Bean.setPic_path(shopGoodsBean.getStocks().get(0).getPic_path());
									style1_list.add(style1Bean);
									// An entry is made from the first stock seen with a given
									// style1 value, so its price, SKU and picture come from that
									// stock; the list is only scanned when the value differs from
									// the previous stock's.
									for (int i = 1; i < shopGoodsBean.getStocks().size(); i++)
									{
										can_style1_add = true;
										if (!shopGoodsBean.getStocks().get(i - 1).getStyle1_value().equals(shopGoodsBean.getStocks().get(i).getStyle1_value())) {
											for (int j = 0; j < style1_list.size(); j++) {
												if (style1_list.get(j).getStyle1_value().equals(shopGoodsBean.getStocks().get(i).getStyle1_value())) {
													can_style1_add = false;
												}
											}
											if (can_style1_add) {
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
									// style2 value; for each style1 entry it collects the distinct
									// style2 values of the stocks sharing that style1 value.
									if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_value())) {
										for (int i = 0; i < style1_list.size(); i++) {
											for (int j = 0; j < shopGoodsBean.getStocks().size(); j++) {
												if (shopGoodsBean.getStocks().get(j).getStyle1_value().equals(style1_list.get(i).getStyle1_value())) {
													can_style2_add = true;
													for (int y = 0; y < style2_list.size(); y++) {
														if (style2_list.get(y).getStyle2_value().equals(shopGoodsBean.getStocks().get(j).getStyle2_value())) {
															can_style2_add = false;
														}
													}
													if (can_style2_add) {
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
											style1_list.get(i).setStyle2_list(style2_list);
											style2_list.clear();
										}
										// The third level is built only when the first stock names
										// a style3 option; for each style1/style2 pair it collects
										// the distinct style3 values of stocks matching both.
										if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())) {
											for (int i = 0; i < style1_list.size(); i++) {
												for (int j = 0; j < style1_list.get(i).getStyle2_list().size(); j++) {
													style3_list.clear();
													for (int k = 0; k < shopGoodsBean.getStocks().size(); k++) {
														can_style3_add = true;
														for (int y = 0; y < style3_list.size(); y++) {
															if (style3_list.get(y).getStyle3_value().equals(shopGoodsBean.getStocks().get(k).getStyle3_value())) {
																can_style3_add = false;
															}
														}
														if (can_style3_add) {
															if (shopGoodsBean.getStocks().get(k).getStyle1_value().equals(style1_list.get(i).getStyle1_value()) &&
																	shopGoodsBean.getStocks().get(k).getStyle2_value().equals(style1_list.get(i).getStyle2_list().get(j).getStyle2_value())) {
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
									// The loading dialog is closed before a sheet opens; the sheet
									// type follows the deepest option named on the first stock
									// (style3, then style2, then style1), and no sheet opens when
									// none is named.
									progressDialog.dismiss();
									if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())) {
										QuickAddActionSheet3.showSheet(ClassifyGoodsActivity.this, shopGoodsBean, style1_list, goods_is_Gift,false, new QuickAddActionSheet3.OnActionSheetSelected3() {
											@Override
											public void onClick(int whichButton, QuickGoodsBean quickGoodsBean,Boolean is_Gift) {
												switch (whichButton) {
													// 加入购物车
													case 3:
														windowsBar = ProgressBarHelper.createWindowsBar(ClassifyGoodsActivity.this);
														insetCars(quickGoodsBean.getProduct_id(), quickGoodsBean.getSku_id(), quickGoodsBean.getSupplier_id(),
																quickGoodsBean.getNum(), quickGoodsBean.getBrand_id(), quickGoodsBean.getSelling_price(),is_Gift);
														break;
													default:
														break;
												}
											}
										}, new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialogInterface) {
											}
										});
									} else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_name())) {
										QuickAddActionSheet2.showSheet(ClassifyGoodsActivity.this, shopGoodsBean, style1_list, goods_is_Gift,false, new QuickAddActionSheet2.OnActionSheetSelected2() {
											@Override
											public void onClick(int whichButton, QuickGoodsBean quickGoodsBean,Boolean is_Gift) {
												switch (whichButton) {
													// 加入购物车
													case 3:
														windowsBar = ProgressBarHelper.createWindowsBar(ClassifyGoodsActivity.this);
														insetCars(quickGoodsBean.getProduct_id(), quickGoodsBean.getSku_id(), quickGoodsBean.getSupplier_id(),
																quickGoodsBean.getNum(), quickGoodsBean.getBrand_id(), quickGoodsBean.getSelling_price(),is_Gift);
														break;
													default:
														break;
												}
											}
										}, new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialogInterface) {
											}
										});
									} else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle1_name())) {
										QuickAddActionSheet1.showSheet(ClassifyGoodsActivity.this, shopGoodsBean, style1_list, goods_is_Gift,false, new QuickAddActionSheet1.OnActionSheetSelected1() {
											@Override
											public void onClick(int whichButton, QuickGoodsBean quickGoodsBean,Boolean is_Gift) {
												switch (whichButton) {
													// 加入购物车
													case 3:
														windowsBar = ProgressBarHelper.createWindowsBar(ClassifyGoodsActivity.this);
														insetCars(quickGoodsBean.getProduct_id(), quickGoodsBean.getSku_id(), quickGoodsBean.getSupplier_id(),
																quickGoodsBean.getNum(), quickGoodsBean.getBrand_id(), quickGoodsBean.getSelling_price(),is_Gift);
														break;
													default:
														break;
												}
											}
										}, new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialogInterface) {
											}
										});
									}
								} catch (Exception e) {
									e.printStackTrace();
									progressDialog.dismiss();
								}
							}
							@Override
							public void onDataError(JSONObject data) {
								progressDialog.dismiss();
								AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, data.getString("msg"));
							}
						});
					}
				});
			} else {
				holder.quick1.setOnClickListener(null);
			}

			//更多操作
			holder.more1.setOnClickListener(new View.OnClickListener() {

				private Boolean is_setshare;

				@Override
				public void onClick(View arg0) {
					if(list.get(position).getMax_agent_price().equals(list.get(position).getMin_agent_price())){
						is_setshare = true;
					}else{
						is_setshare = false;
					}
					ActionSheet.showOnGoodsMoreSheet(ClassifyGoodsActivity.this,
							list.get(position).getAgent_level(), position,
							true, is_setshare,Integer.parseInt(list.get(position).getRecommend_level()),
							new ActionSheet.OnActionSheetSelected() {

								@Override
								public void onClick(int whichButton) {
									switch (whichButton) {
										// Take off sale: self-operated products (agent_level "0")
										// go through Changeprostatus, and other products go
										// through Downproduct.
										case 0:
											windowsBar = null;
											windowsBar = ProgressBarHelper.createWindowsBar(ClassifyGoodsActivity.this);
											if(list.get(position).getAgent_level().equals("0")){
												Changeprostatus(list.get(position).getProduct_id());
											}else{
												Downproduct(list.get(position).getProduct_id());
											}
											break;
										case 1:
											Intent intent = new Intent(ClassifyGoodsActivity.this,EditGoodsActivity.class);
											intent.putExtra("product_id",list.get(position).getProduct_id());
											intent.putExtra("is_fx",list.get(position).getIs_fx());
											startActivity(intent);
											break;
										case 2:
											Intent intent2 = new Intent(ClassifyGoodsActivity.this,BelongClassifyActivity.class);
											intent2.putExtra("product_id",list.get(position).getProduct_id());
											startActivity(intent2);
											break;
										case 3:
											windowsBar = null;
											windowsBar = ProgressBarHelper.createWindowsBar(ClassifyGoodsActivity.this);
											// Sends "1" when the product's recommend_level is
											// above zero and "0" otherwise, so the request carries
											// the product's current pinned state.
											if(Integer.parseInt(list.get(position).getRecommend_level())>0){
												goTop(list.get(position).getProduct_id(),"1");
											}else{
												goTop(list.get(position).getProduct_id(),"0");
											}
											break;
										case 4:
											Intent vipintent = new Intent(ClassifyGoodsActivity.this,SetViPActivity.class);
											vipintent.putExtra("max_agent_price", list.get(position).getMax_agent_price());
											vipintent.putExtra("highest_price", list.get(position).getHighest_price());
											vipintent.putExtra("product_id", list.get(position).getProduct_id());
											vipintent.putExtra("vip_price", list.get(position).getVip_price());
											startActivity(vipintent);
											break;
										case 5:
											Intent shareintent = new Intent(ClassifyGoodsActivity.this,ShareVIPActivity.class);
											shareintent.putExtra("shopGoodsBean", (Serializable) list.get(position));
											startActivity(shareintent);
											break;
										case 6:
											windowsBar = null;
											windowsBar = ProgressBarHelper.createWindowsBar(ClassifyGoodsActivity.this);
											// Single-item removal reuses the batch delete with one
											// id, so its success also leaves edit mode only when
											// select-all is on.
											goAllDel(list.get(position).getProduct_id());
											break;
										default:
											break;
									}
								}
							}, new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(
										DialogInterface dialogInterface) {
								}
							});
				}

			});
			return convertView;
		}
		/**
		 * Looks up each row child view once; fields of ViewHolder that are not set here stay null.
		 */
		private void fillHolder(ViewHolder h,View v){
			h.goods_type_TV=(TextView)v.findViewById(R.id.goods_type_TV);
			h.price=(TextView) v.findViewById(R.id.price);
			h.income=(TextView) v.findViewById(R.id.income);
			h.share1=v.findViewById(R.id.share1);
			h.story1=v.findViewById(R.id.story1);
			h.quick1=v.findViewById(R.id.quick1);
			h.more1=v.findViewById(R.id.more1);
			h.goods_check=(ImageView)v.findViewById(R.id.goods_check);
			h.goods_check_RL=v.findViewById(R.id.goods_check_RL);
			h.agent_price=(TextView) v.findViewById(R.id.agent_price);
			h.stock=(TextView) v.findViewById(R.id.stock);
			h.recommend_pic=v.findViewById(R.id.recommend_pic);
			h.top_bt=v.findViewById(R.id.top_bt);
			h.goods_check=(ImageView)v.findViewById(R.id.goods_check);
			h.pic=(ImageView) v.findViewById(R.id.pic);
			h.description=(TextView) v.findViewById(R.id.description);
			h.up_TV =(TextView)	v.findViewById(R.id.up_TV);
			h.status_TV=(TextView) v.findViewById(R.id.status_TV);
			h.item=v.findViewById(R.id.item);
			h.on_view = v.findViewById(R.id.on_view);
			h.out_view = v.findViewById(R.id.out_view);
			h.wait_view = v.findViewById(R.id.wait_view);
		}
		class ViewHolder {
			ImageView goods_check    ;
			View story1,quick1,more1,more2,more3,down2,story2,story3,up,recommend_pic,share1,goods_check_RL,top_bt,on_view,out_view,wait_view;
			TextView  stock       ;
			ImageView  pic         ;
			TextView status_TV, description , goods_type_TV, price, agent_price, up_TV, income;
			View item;
		}
	}

	//下架
	private void goAllDown() {
		// Sends both id lists at once; a list with no ids of its kind is the empty string that the
		// off-sale handler set before building them.
		MyNet.Inst().allDown(this, token, merchant_id, user_products,
				supplier_products, new ApiCallback() {
					@Override
					public void onNetError(String errorString) {
						if(windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(ClassifyGoodsActivity.this,
								errorString);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// On success the screen always leaves edit mode, marks the group as
						// changed and reloads page one; on_callback then closes the progress
						// dialog.
						can_on = false;
						is_success = true;
						if(all_check.isSelected()){
							bottom_choose.setVisibility(View.VISIBLE);
							bottom_manage.setVisibility(View.GONE);

							right_text.setText("");
							right_text.setBackgroundResource(R.drawable.search_img);
							isVisiable = false;
						}
						all_check.setSelected(false);
						bottom_choose.setVisibility(View.VISIBLE);
						bottom_manage.setVisibility(View.GONE);

						right_text.setText("");
						right_text.setBackgroundResource(R.drawable.search_img);
						isVisiable = false;

						refreshgoods();
					}

					@Override
					public void onDataError(JSONObject data) {
						if(windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
					   AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, data.getString("msg"));
					}
				});
	}

	// 删除分组商品
	private void goAllDel(final String del_product) {
		// Removes the given comma-joined ids from this group; both the batch delete and the
		// single-item "6" action call it.
		MyNet.Inst().allDel(this, token, merchant_id, group_id, del_product,
				new ApiCallback() {

					@Override
					public void onNetError(String errorString) {
						if(windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(ClassifyGoodsActivity.this,
								errorString);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// Edit mode is left only when select-all was on; after a partial removal
						// the check boxes stay visible for the reloaded list.
						if(all_check.isSelected()){
							bottom_choose.setVisibility(View.VISIBLE);
							bottom_manage.setVisibility(View.GONE);

							right_text.setText("");
							right_text.setBackgroundResource(R.drawable.search_img);
							isVisiable = false;
						}
						can_on = false;
						all_check.setSelected(false);
						is_success  = true;
						refreshgoods();
					}

					@Override
					public void onDataError(JSONObject data) {
						if(windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
					   AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, data.getString("msg"));
					}
				});
	}
	// 置顶或取消置顶
	private void goTop(final String product_ids,String type){
		// product_ids is one product id here; type is the "1" or "0" chosen in the more sheet.
		MyNet.Inst().allTop(this, token, merchant_id, product_ids,type,
				new ApiCallback() {

					@Override
					public void onNetError(String errorString) {
						if(windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(ClassifyGoodsActivity.this,
								errorString);
					}

					@Override
					public void onDataSuccess(JSONObject data) {

						// A successful pin change reloads the list but does not set is_success.
						can_on = false;
						refreshgoods();
					}

					@Override
					public void onDataError(JSONObject data) {
						if(windowsBar!=null&&windowsBar.isShowing()){
							windowsBar.dismiss();
						}
					   AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, data.getString("msg"));
					}
				});
	}
	private void Changeprostatus(String product_id){
		// The status value 2 is sent for self-operated products; on success the server message is
		// shown and the list reloads only after the user confirms the alert.
		MyNet.Inst().Changeprostatus(ClassifyGoodsActivity.this, token, merchant_id, product_id,2, new ApiCallback(){

			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, data.getString("msg"), new AlertCallback() {
						@Override
						public void onConfirm(String new_cash_name) {
							is_success=true;
							refreshgoods();
						}


						@Override
						public void onCancel() {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDataError(JSONObject data) {
		 		// windowsBar was just created by more-sheet action 0, so the failure paths dismiss
		 		// it without a null check.
		 		windowsBar.dismiss();
				AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, data.getString("msg"));

			}

			@Override
			public void onNetError(String errorString) {
		 		windowsBar.dismiss();
				AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, errorString);
			}});
	}

	private void Downproduct(String product_id){
		// Off-sale path for products that are not self-operated; like Changeprostatus, it reloads
		// only when the success alert is confirmed.
		MyNet.Inst().Downproduct(ClassifyGoodsActivity.this, token, merchant_id, product_id, new ApiCallback(){

			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, data.getString("msg"), new AlertCallback() {
						@Override
						public void onConfirm(String new_cash_name) {
							is_success=true;
							refreshgoods();
						}


						@Override
						public void onCancel() {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onDataError(JSONObject data) {
		 		windowsBar.dismiss();
				AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, data.getString("msg"));

			}

			@Override
			public void onNetError(String errorString) {
		 		windowsBar.dismiss();
				AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, errorString);
			}});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode1, Intent data) {
		// Results are told apart by request code only; the result code is not checked.
		switch (requestCode){
		case 110:
			if(data!=null){
				// The title is rebuilt from the returned name whenever data comes back, and the
				// list reloads only when the editor reports "is_success"; is_success is set in
				// both cases.
				group_more_name = data.getStringExtra("group_name");
				if(data.getBooleanExtra("is_success",false)){
					windowsBar = null;
					windowsBar = ProgressBarHelper.createWindowsBar(this);
					refreshgoods();
				}
				top_tittle.setText(group_main_name+"-"+group_more_name);
				is_success =true;
			}
			break;
		case 111:
			if(data != null){
				// The ids chosen in product selection are added to this group; AddGroupProduct
				// reloads on success, and that reload closes the dialog shown here.
				String product_ids = data.getStringExtra("product_ids");
				is_success  = true;
				windowsBar = null;
				windowsBar = ProgressBarHelper.createWindowsBar(this);
				AddGroupProduct(product_ids);
			}

			break;
			case 203:
				if(data != null){
					String Self_story = data.getStringExtra("Self_story");
					// -1 is the default when no position is returned; goods_list is only updated
					// when a story text and a valid position both come back, and the adapter copy
					// is refreshed after that.
					int change_poosition = data.getIntExtra("change_poosition", -1);
					if(StringUtils.isNotEmpty(Self_story) && change_poosition > -1){
						goods_list.get(change_poosition).setSelf_story(Self_story);
						adapter.setList(goods_list);
						adapter.notifyDataSetChanged();
					}
				}
				break;
		}
		super.onActivityResult(requestCode,resultCode1, data);
	}
	//添加分组商品
	private void AddGroupProduct(String product_ids) {
		// Adds the comma-joined product ids to group_id; the empty-string argument is passed as
		// given.
		MyNet.Inst().AddGroupsWhithProduct(this, token, merchant_id, product_ids, group_id, "", new ApiCallback() {
			@Override
			public void onNetError(String errorString) {
				if(windowsBar!=null&&windowsBar.isShowing()){
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(ClassifyGoodsActivity.this,
						errorString);
			}

			@Override
			public void onDataSuccess(JSONObject data) {

				refreshgoods();
			}

			@Override
			public void onDataError(JSONObject data) {
				if(windowsBar!=null&&windowsBar.isShowing()){
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, data.getString("msg"));
			}
		});
	}
	//刷新
	@Override
	public void onRefresh() {
		// isRefresh makes the response stop the pull-to-refresh indicator instead of the load-more
		// one.
		isRefresh=true;
		refreshgoods();
	}
	//上拉加载更多
	@Override
	public void onLoadMore() {
		// With no more pages no request is sent; the load-more indicator is stopped after a
		// one-second delay with the "没有更多" message.
		if(noMoreData){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					swipe_ly.setLoading(false,"没有更多");
				}
			}, 1000);
			if(windowsBar!=null&&windowsBar.isShowing()){
				windowsBar.dismiss();
			}
		}else{
			// isRefresh is cleared so the response stops the load-more indicator; loading_on_more
			// still checks isLoading.
			isRefresh=false;
			loading_on_more();
		}
	}
	@Override
	public void onBackPressed() {
		// Hands is_success to the caller with the code it gave in "resultCode", as the back arrow
		// does.
		Intent data = new Intent();
		data.putExtra("is_success", is_success);
		setResult(resultCode, data);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The receiver was registered on the application context, so it must be unregistered from
		// that same context.
		getApplicationContext().unregisterReceiver(bReceiver);
		super.onDestroy();
	}

	/**
	 * Adds one SKU to the cart. On success, free-freight (gift) items open the quick cart at once,
	 * while other items ask first and open the cart only on confirm. On failure the server message
	 * is shown with a second choice whose onCancel path clears the cart.
	 */
	private void insetCars(final String product_id, final String sku_id, final String supplier_id, final String num, final String brand_id, final String price, final Boolean is_Gift) {
		MyNet.Inst().insetCars(this, token, merchant_id, product_id, sku_id, supplier_id, num, brand_id, price,is_Gift, new ApiCallback() {
			private Intent quickData;
			@Override
			public void onNetError(String arg0) {
				windowsBar.dismiss();
				AlertHelper.create1BTAlert(ClassifyGoodsActivity.this, arg0);
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				windowsBar.dismiss();
				// The cart screen receives the supplier, the merchant and the gift flag, so it can
				// open on the matching cart.
				quickData = new Intent(ClassifyGoodsActivity.this, QuickCartActivity.class);
				quickData.putExtra("supplier_id", supplier_id);
				quickData.putExtra("merchant_id", merchant_id);
				quickData.putExtra("is_Gift", is_Gift);
				if(is_Gift){
					startActivity(quickData);
				}else{
					AlertHelper.create2BTAlert(ClassifyGoodsActivity.this, "是否继续购买", "结算", "继续", new AlertCallback() {
						private String is_gift;

						@Override
						public void onConfirm(String new_cash_name) {
							startActivity(quickData);
						}
						@Override
						public void onCancel() {}
					});
				}
			}
			@Override
			public void onDataError(JSONObject data) {
				windowsBar.dismiss();
				AlertHelper.create2BTAlert(ClassifyGoodsActivity.this, data.getString("msg"), "知道了", "清除购物车", new AlertCallback() {
					@Override
					public void onConfirm(String new_cash_name) {
					}
					@Override
					public void onCancel() {
						// The second button of the error alert runs cleanCars, which empties the
						// merchant's cart.
						cleanCars();
					}
				});
			}
		});
	}

	private void cleanCars() {
		// Clears the merchant's cart; every callback is empty, so the result is never shown and
		// the list is not reloaded.
		MyNet.Inst().cleanCar(this, token, merchant_id, new ApiCallback() {
			@Override
			public void onNetError(String arg0) {
			}
			@Override
			public void onDataSuccess(JSONObject data) {
			}
			@Override
			public void onDataError(JSONObject data) {
			}
		});
	}
}
