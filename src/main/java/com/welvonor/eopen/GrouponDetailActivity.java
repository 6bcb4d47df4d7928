/*
 * Shows one group-buy, picked by the "tuan_id" intent extra, as a header followed by a paged list
 * of participant records. loadData fetches the detail through MyNet.pintuandetail and fills the
 * header views. Only after that succeeds does it call pintuaninfo, which asks for page pageIndex
 * of pageNumber rows. The new rows are appended to list, and pageIndex then advances. Tapping the
 * footer text asks for the next page. Every request sends the token and merchant id read from
 * MyApp in onCreate.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GrouponBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class GrouponDetailActivity extends BaseActivity {
	private TextView top_tittle,groupon_name,groupon_time,groupon_goods,groupon_price,groupon_num,
	groupon_coupon,groupon_brocast,groupon_level,received,used,refund;
	private MyApp myApp;
	private SharedPreferences sp;
	private LayoutInflater inflater;
	private RelativeLayout left_RL;
	private String token, tuan_id, merchant_id;
	private Bundle data;
	private Dialog windowsBar;
	private MyListView listview;
	private GrouponBean grouponBean;
	private ArrayList<GrouponBean> list = new ArrayList<GrouponBean>();
	private View item, view_item, popview, footer_view;
	/** 弹窗是否弹出 **/
	private Boolean ispopu = false;
	/**
	 * Taken from the "title" intent extra, 0 when absent; it decides whether the ended badge is
	 * shown.
	 */
	int title;
	
	private CouponAdapter adapter;
	/** 下一页数据页面 **/
	int pageIndex = 1;
	/** 每页显示行数 **/
	int pageNumber = 20;
	/** 是否正在加载中 **/
	boolean isLoading = false;
	/** 已无更多数据 **/
	boolean noMoreData = false;
	private TextView load_text;
	/** 进度条 **/
	private View load_pb;
	private ImageView groupon_logo,groupon_end_img;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupondetail);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) getApplicationContext();
		// These are read before initView because initView ends by calling loadData, which sends
		// token, merchant_id and tuan_id.
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		tuan_id = this.getIntent().getStringExtra("tuan_id");
		title = this.getIntent().getIntExtra("title", 0);
		initView();
	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);	
		top_tittle.setText("团购详情");
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Result code 110 reaches a caller that started this screen for a result, before
				// the screen closes.
				setResult(110);
				finish();
			}
		});
		
		groupon_logo = (ImageView) findViewById(R.id.groupon_logo);
		groupon_end_img = (ImageView) findViewById(R.id.groupon_end_img);
		groupon_name = (TextView) findViewById(R.id.groupon_name);
		groupon_time = (TextView) findViewById(R.id.groupon_time);
		groupon_goods = (TextView) findViewById(R.id.groupon_goods);
		groupon_price = (TextView) findViewById(R.id.groupon_price);
		groupon_num = (TextView) findViewById(R.id.groupon_num);
		groupon_coupon = (TextView) findViewById(R.id.groupon_coupon);
		groupon_brocast = (TextView) findViewById(R.id.groupon_brocast);
		groupon_level = (TextView) findViewById(R.id.groupon_level);
		received = (TextView) findViewById(R.id.received);
		used = (TextView) findViewById(R.id.used);
		refund = (TextView) findViewById(R.id.refund);
		item = findViewById(R.id.item);
		
		footer_view = getLayoutInflater().inflate(R.layout.loadmore_footer, null);
		load_text = (TextView) footer_view.findViewById(R.id.load_text);
		load_pb = footer_view.findViewById(R.id.load_pb);
		view_item = footer_view.findViewById(R.id.view_item);
		listview = (MyListView) findViewById(R.id.listview);
		adapter = new CouponAdapter();		
		listview.setAdapter(adapter);
		// The footer holds load_text and load_pb, which swap visibility while a page request is
		// running.
		listview.addFooterView(footer_view);
		//0表示进行中，1表示已结束
		if(title==0){
			groupon_end_img.setVisibility(View.GONE);
		}else{
			groupon_end_img.setVisibility(View.VISIBLE);
		}

		load_text.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// "暂无" is the text pintuaninfo sets when there are no rows at all; in that state
				// taps are ignored. Otherwise the spinner replaces the text until a callback
				// restores it.
				if (!load_text.getText().toString().trim().equals("暂无")) {
					load_pb.setVisibility(View.VISIBLE);
					load_text.setVisibility(View.INVISIBLE);
					pintuaninfo();
				}
			}
		});
		
		// Each callback dismisses this dialog only if it is showing, so a dismiss is harmless when
		// it never appeared.
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		loadData();	
	}

	private void loadData() {
		MyNet.Inst().pintuandetail(this, token,merchant_id,tuan_id, 
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// The "data" field of the response is a JSON string parsed into one
						// GrouponBean for the header.
						grouponBean = JSONObject.parseObject(data.getString("data"),GrouponBean.class);
						ImageLoader.getInstance().displayImage(grouponBean.getPic(), groupon_logo);
						groupon_name.setText(grouponBean.getName());
						groupon_time.setText(grouponBean.getAdd_time());
						groupon_goods.setText(grouponBean.getProduct_name());
						groupon_price.setText(grouponBean.getPrice());
						// A people count gets the suffix "人", and the sales count below gets "件".
						groupon_num.setText(grouponBean.getPep_num() + "人");
						groupon_coupon.setText(grouponBean.getTicheng());
						
						received.setText(grouponBean.getTuan_num());
						used.setText(grouponBean.getSucctuan_num());				
						refund.setText(grouponBean.getSales_num() + "件");

						// A broadcast value of "0" shows "开"; any other value shows "不开".
						if (grouponBean.getBroadcast().equals("0")) { 
							groupon_brocast.setText("开"); 
						}else { 
							groupon_brocast.setText("不开"); 
						}
						groupon_level.setText(grouponBean.getLevel_name());
						// Participants load only after the detail succeeds, so a failed detail
						// request leaves the list empty.
						pintuaninfo();
					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(
								GrouponDetailActivity.this,
								data.getString("msg"));
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
					}
				});
	}
	
	private void pintuaninfo() {
		MyNet.Inst().pintuaninfo(this, token,merchant_id,tuan_id, pageIndex,
				pageNumber, new ApiCallback() {
					private int totalResult;

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						load_pb.setVisibility(View.INVISIBLE);
						load_text.setVisibility(View.VISIBLE);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// A total that is not a number throws NumberFormatException here, before
						// list is changed.
						totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));

						list.addAll(JSON.parseArray(
								data.getJSONObject("data").getString("list"),
								GrouponBean.class));
						adapter.notifyDataSetChanged();

						// With pageNumber 20: on page 1 a total of 15 or 20 ends paging at once. A
						// total of 45 gives list sizes of 20, 40 and then 45, and 45 equals the
						// total, so paging ends there. An empty list also ends paging and shows
						// "暂无" instead of hiding the footer.
						if (list.size() == 0|| (pageIndex == 1 && totalResult < pageNumber)
								|| (pageIndex == 1 && totalResult == pageNumber)
								|| list.size() == totalResult) {
							noMoreData = true;
							if (list.size() == 0 && noMoreData) {
								footer_view.setVisibility(View.VISIBLE);
								footer_view.setPadding(0, 0, 0, 0);
								load_text.setText("暂无");
							} else {
								footer_view.setVisibility(View.GONE);
								// Hiding the footer combines GONE with a negative top padding
								// equal to its height; getHeight is 0 if the footer was never laid
								// out.
								footer_view.setPadding(0, -footer_view.getHeight(), 0, 0);
							}
						} else {
							load_pb.setVisibility(View.INVISIBLE);
							load_text.setVisibility(View.VISIBLE);
						}

						// Advances after every successful page, so the next footer tap asks for
						// the following page.
						pageIndex++;
						isLoading = false;
					}

					@Override
					public void onDataError(JSONObject data) {						
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						load_pb.setVisibility(View.INVISIBLE);
						load_text.setVisibility(View.VISIBLE);
						AlertHelper.create1BTAlert(
								GrouponDetailActivity.this,
								data.getString("msg"));
					}
				});
	}

	/**
	 * Adapts list, which pintuaninfo only appends to, so rows already shown keep their positions.
	 */
	public class CouponAdapter extends BaseAdapter {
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

		class ViewHolder {
			TextView time;
			TextView card;
			TextView status;
		}

		protected void setResult(int resultOk, Intent intent) {
		}

		private void fillHolder(ViewHolder h, View v) {
			h.time = (TextView) v.findViewById(R.id.time);
			h.card = (TextView) v.findViewById(R.id.card);
			h.status = (TextView) v.findViewById(R.id.status);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and their ViewHolder is stored as the tag; recycled rows
			// reuse the looked-up TextViews.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.coupon_detail_item, null);// 取得布局内容，添加全局变量xml
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.time.setText(list.get(position).getAdd_time());
			holder.card.setText(list.get(position).getMobile());
			
			if (list.get(position).getStatus().equals("1")) { // 1表示成功
				holder.status.setText("已成功");
			}else{
				// Every status other than "1" shows as not successful.
				holder.status.setText("未成功");
			}
			
			// The listener is set again on every bind, so a recycled row dials the number for its
			// current position; ACTION_CALL needs the CALL_PHONE permission.
			holder.card.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 Intent callIntent = new Intent(Intent.ACTION_CALL); //定义Intent为拨打电话功能
				     callIntent.setData(Uri.parse("tel:"+list.get(position).getMobile()));
				     startActivity(callIntent);   //启动拨打电话功能               
				}
			});
			
			return convertView;
		}
	}
}
