/*
 * Shows a paged list of exclusive shops fetched from the server, with pull-to-refresh and
 * load-more at the bottom. onCreate reads the token and merchant id from the application object,
 * then intiView binds the list and swipe layout and requests page 1. Every request goes through
 * loadingMore, which is gated by isLoading and noMoreData, and every reply lands in callback. On
 * success, callback appends the page (or replaces the list after a refresh), advances pageIndex
 * and decides whether more pages remain. Tapping a row that has a URL opens ShopWebViewActivity
 * with that shop's details.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ExclusiveShopBean;
import com.welvonor.eopen.bean.FanliBean;
import com.welvonor.eopen.bean.ShopTextBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 专卖店
 */
public class ShopManageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {

	
	
	private LayoutInflater inflater;
	private ListView flagship_list;
	private SharedPreferences preferences;

	private FalgShipAdapter falgShipAdapter;

	private RelativeLayout my_item;

	private LinearLayout my_two;
	private CircleImageView my_pic;
	private TextView brand;
	private TextView des;
	private View left_RL;
	private View no_RL;

	
	private View no_msg_rl;
	private Handler mHandler;
	
	View non_shipflag_rl;
	
	private MyApp myApp;
	
	String token;
	
	String merchant_id;
	
	FanliBean fanliBean;
	
	String flag_merchant_id;
	
	private Dialog dialog;
	private TextView no_text;
	private SharedPreferences sp;
	
	private List<ExclusiveShopBean> list = new ArrayList<ExclusiveShopBean>();

	

	private SwipeRefreshLayout swipe_ly;
	private String load_str;

	int totalResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopmanage);
		
		inflater = LayoutInflater.from(this);
		myApp = ((MyApp) getApplicationContext());
		sp= myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		
		
		// intiView already issues the first page request, so token and merchant_id must be read
		// before this call.
		intiView();
	}

	/**
	 * 初始化View
	 */
	private void intiView() {

		left_RL = findViewById(R.id.left_RL);
		((TextView) findViewById(R.id.top_tittle)).setText("专卖店");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		flagship_list = (ListView) this.findViewById(R.id.flagship_list);

		non_shipflag_rl = this.findViewById(R.id.non_shipflag_rl);
		
		swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
		swipe_ly.setOnRefreshListener(this);
		swipe_ly.setOnLoadListener(this);
		// The adapter is attached before loadingMore so the callback's notifyDataSetChanged acts
		// on an adapter the list already shows.
		falgShipAdapter = new FalgShipAdapter();
		flagship_list.setAdapter(falgShipAdapter);
		loadingMore();
	}
	
	
	/**
	 * 1-based page number sent with each request; only onDataSuccess increments it, so a failed
	 * request retries the same page.
	 */
	int pageIndex = 1;
	
	/**
	 * Page size sent to the server, also used by the end-of-data test in onDataSuccess.
	 */
	int pageNumber = 20;
	
	/**
	 * Set before each request and cleared by every callback path; while true, loadingMore sends
	 * nothing, so requests never overlap.
	 */
	boolean isLoading = false;
	
	/**
	 * Set once onDataSuccess decides every shop has been fetched; only refreshData clears it.
	 */
	boolean noMoreData = false;
	
	private int visibleLastIndex = 0;   //最后的可视项索引 
	private int visibleItemCount;       // 当前窗口可见项总数  

	private final LatestRequest latest = new LatestRequest();

	/**
	 * Calls latest.next() before each request and hands the server call the callback wrapped by
	 * latest.only.
	 */
	private void loadingMore(){
		if(false==isLoading && false==noMoreData){
			isLoading=true;
			latest.next();
			MyNet.Inst().newMerchants(this, token, merchant_id, pageIndex, pageNumber, latest.only(callback));
		}
	}

	/**
	 * Reads straight from the activity's list, so its count changes only after
	 * notifyDataSetChanged is called.
	 */
	class FalgShipAdapter extends BaseAdapter {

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
			ViewHolder holder;
			// New rows are inflated and their child views cached in a ViewHolder tag; recycled
			// rows reuse that tag instead of looking the views up again.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_shopmanage_item,
						null);
				holder = new ViewHolder();
				holder.brand = (TextView) convertView.findViewById(R.id.brand);
				holder.des_text = (TextView) convertView.findViewById(R.id.des_text);
				holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
				holder.qcb=(CircleImageView) convertView.findViewById(R.id.qcb);
				holder.suppier_LL=(LinearLayout) convertView.findViewById(R.id.suppier_LL);
				holder.suppier_name=(TextView) convertView.findViewById(R.id.suppier_name);
				holder.qcb=(CircleImageView) convertView.findViewById(R.id.qcb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list.get(position).getShop_logo() != null) {
				ImageLoader.getInstance().displayImage(
						list.get(position).getShop_logo(), holder.qcb);
			} else {
					// Cancels any pending load for this recycled view so an older shop's logo
					// can't arrive later, then shows the placeholder.
					ImageLoader.getInstance().cancelDisplayTask(holder.qcb);
					holder.qcb.setImageDrawable(null);
					holder.qcb.setBackgroundResource(R.drawable.kehu_photo);
			}
			if(StringUtils.isNotEmpty(list.get(position).getShop_name())){
			holder.brand.setText(list.get(position).getShop_name());
			} else {
			// Cleared explicitly so a recycled row doesn't keep the previous shop's name.
			holder.brand.setText("");
			}
			holder.des_text.setText("推荐人: "+list.get(position).getParent_name());
			holder.suppier_name.setText("供应商: "+list.get(position).getMerchant_name());
            // The listener is rebound on each getView with the current position; rows with an
            // empty URL ignore taps.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
					if(StringUtils.isNotEmpty(list.get(position).getUrl())){
						System.err.println(list.get(position).getUrl());
						Intent intent=new Intent(ShopManageActivity.this,ShopWebViewActivity.class);
						// Sent as the "shop" extra, which ShopWebViewActivity reads when no "url"
						// extra is given.
						ShopTextBean shopTextBean=new ShopTextBean();
						shopTextBean.setShop_url(list.get(position).getUrl());
						shopTextBean.setMerchant_name(list.get(position).getMerchant_name());
						shopTextBean.setShop_desc(list.get(position).getShop_desc());
						shopTextBean.setShop_logo(list.get(position).getShop_logo());
						intent.putExtra("shop", shopTextBean);
						startActivity(intent);
					}
                }
            });
			return convertView;
		}

		class ViewHolder {
            LinearLayout activate_LL;
            TextView activate_text,brand,des_text;
            RelativeLayout item;
            LinearLayout title_LL,suppier_LL;
            TextView meng_text;
            CircleImageView qcb;
			TextView suppier_name;
			TextView title_text;
		}

	}
	
	ApiCallback callback = new ApiCallback() {
		@Override
		public void onNetError(String errData) {
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			isLoading=false;
			// isRefresh tells which indicator is running: the pull-to-refresh header or the
			// load-more footer.
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(ShopManageActivity.this, errData);
		}
		
		@Override
		public void onDataError(JSONObject data) {
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			isLoading=false;
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新失败");
			} else {
				swipe_ly.setLoading(false, "加载失败");
			}
			AlertHelper.create1BTAlert(ShopManageActivity.this, data.getString("msg"));
		}
		
		@Override
		public void onDataSuccess(JSONObject data) {
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
			
			System.out.println("pageIndex" + pageIndex);
			// The old rows are cleared only when the new page arrives, so they stay visible during
			// a refresh. If the refresh fails, isClear stays true and the next success still
			// replaces the list.
			if (isClear) {
				System.out.println("33333333333333");
				list.clear();
			}
		
			
			// The "data" field holds a JSON string, which is parsed to get "total" (the count
			// across all pages) and "merchants" (this page's rows).
			totalResult = Integer.parseInt(JSON
					.parseObject(data.getString("data"))
					.getString("total"));

			list.addAll(JSON.parseArray(JSON
					.parseObject(data.getString("data"))
					.getString("merchants"), ExclusiveShopBean.class));
			falgShipAdapter.notifyDataSetChanged();
			
			if (isRefresh) {
				swipe_ly.setRefreshing(false, "刷新成功");
			} else {
				swipe_ly.setLoading(false, "加载成功");
			}
			isClear = false;
			// An empty list swaps the list view for the no-shops placeholder.
			if(list.size()==0){
				non_shipflag_rl.setVisibility(View.VISIBLE);
				flagship_list.setVisibility(View.GONE);
			}else{
				flagship_list.setVisibility(View.VISIBLE);
				non_shipflag_rl.setVisibility(View.GONE);
			}
			// The two pageIndex==1 tests together mean "first page and total <= pageNumber". For
			// example, with total 45 and page size 20, the list holds 20, then 40, then 45; only
			// the third page matches list.size()==total and stops loading.
			if (list.size() == 0
					|| (pageIndex == 1 && totalResult < pageNumber)
					|| (pageIndex == 1 && totalResult == pageNumber)
					|| list.size() == totalResult) {
				noMoreData = true;
				if (falgShipAdapter.getCount() == 0) {
					load_str = "抱歉,没有专卖店~";
				} else {
					load_str = "";
				}
				falgShipAdapter.notifyDataSetChanged();
			}
			// Advanced even when noMoreData has just been set; a later refresh resets it to 1.
			pageIndex++;
			isLoading=false;
		}
	
	};
	
	
	/**
	 * Tells onDataSuccess to replace the list instead of appending; it is reset after each
	 * successful response.
	 */
	private Boolean isClear = false;
	/**
	 * Resets every paging field. It forces isLoading to false so the reload starts even if a
	 * load-more request is still outstanding.
	 */
	private void refreshData() {
		isClear = true;
		totalResult = 0;
		pageIndex = 1;
		pageNumber = 20;
		isLoading = false;
		noMoreData = false;
		visibleLastIndex = 0;
		visibleItemCount = 0;
		loadingMore();
	}
	
	
	/**
	 * Set by the last trigger (true in onRefresh's delayed task, false in onLoadMore); the
	 * callbacks read it to stop the matching indicator.
	 */
	private boolean isRefresh = false;
	@Override
	public void onRefresh() {
		// The reset and the request both run after 2000 ms. isRefresh is set inside the task, so
		// it changes only when the reload actually starts.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefresh = true;
				refreshData();
			}
		}, 2000);
		
	}
	

	@Override
	public void onLoadMore() {
		// Once every page is loaded, no request is sent. The footer is stopped after 1000 ms with
		// a "no more" message.
		if (noMoreData) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
				
					swipe_ly.setLoading(false, "没有更多");
				}
			}, 1000);
			if(dialog!=null&&dialog.isShowing()){
				dialog.dismiss();
			}
		} else {
			System.out.println("fffffffffffff");
			isRefresh = false;
			loadingMore();
		}
	}
	
	
}
