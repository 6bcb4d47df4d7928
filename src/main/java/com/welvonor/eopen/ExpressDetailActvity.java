/*
 * Shows one order's summary and its shipment tracking timeline. Order fields come from the
 * launching Intent, either as separate string extras when the "classform" extra is true or as a
 * serialized OrderGoodsBean under "order". initData must run before initView, because initView and
 * getData read classform and order. getData sends the tracking number and company id through
 * MyNet.Express and turns each returned [time, message] pair into an ExpressBean in the shared
 * list. ListAdapter then draws that list, styling the first row differently from the rest.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ExpressBean;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ExpressDetailActvity extends BaseActivity {

	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private LayoutInflater inflater;
	private ListAdapter adapter;
	private MyListView listview;
	ArrayList<ExpressBean> list = new ArrayList<ExpressBean>();
	/**
	 * Gives income exactly two decimals, e.g. 12.5 - 10 is shown as "2.50".
	 */
	private DecimalFormat df;// 保留两位小数
	private String logistics_order;
	private String logistics_company_id;
	private OrderGoodsBean order;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expressdetail);
		inflater = LayoutInflater.from(this);
		df = new DecimalFormat("0.00");

		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		initData();
		initView();
	}

	/**
	 * Picks the source of the order data; initData sets it once, and initView and getData branch
	 * on it.
	 */
	private boolean classform;
	private void initData() {
		// Defaults to false, so an Intent without this extra takes the OrderGoodsBean path and
		// must carry an "order" extra.
		classform = this.getIntent().getBooleanExtra("classform", false);
		if(!classform){
			order = (OrderGoodsBean) getIntent().getSerializableExtra("order");
		}
	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("物流信息");
		ImageView pic = (ImageView) findViewById(R.id.pic);
		TextView description = (TextView) findViewById(R.id.description);
		TextView price = (TextView) findViewById(R.id.price);
		TextView income = (TextView) findViewById(R.id.income);
		TextView goods_type_TV = (TextView) findViewById(R.id.goods_type_TV);
		TextView order_user = (TextView) findViewById(R.id.order_user);
		TextView order_time = (TextView) findViewById(R.id.order_time);
		listview = (MyListView) findViewById(R.id.listview);

		// Both branches fill the same labels, but this one sets no picture or description.
		if(classform){
			String Consignee = getIntent().getStringExtra("Consignee");
			String Order_time = getIntent().getStringExtra("Order_time");
			String Order_amount = getIntent().getStringExtra("Order_amount");
			String Selling_prices = getIntent().getStringExtra("Selling_prices");
			String Purchase_price = getIntent().getStringExtra("Purchase_price");
			String Type = getIntent().getStringExtra("Type");
			order_user.setText("收件人："+Consignee);
			order_time.setText("下单时间："+Order_time);
			price.setText("￥"+Order_amount);
			// Income is selling price minus purchase price, e.g. "25" and "18.4" give 6.6, shown
			// as "6.60"; both extras must parse as numbers.
			income.setText("收益￥"+df.format(Double.parseDouble(Selling_prices)
					- Double.parseDouble(Purchase_price))	);
			// Only the value "1" selects the first goods-type label; any other value gets the
			// second.
			if (Type.equals("1")) {
				goods_type_TV.setText("自营商品");
			} else {
				goods_type_TV.setText("代销商品");
			}
		}else{
			ImageLoader.getInstance().displayImage(order.getProduct_thumb(), pic);
			description.setText(order.getProduct_name());
			order_user.setText("收件人："+order.getConsignee());
			order_time.setText("下单时间："+order.getOrder_time());
			price.setText("￥" + order.getOrder_amount());
			income.setText("收益￥"
					+ df.format(Double.parseDouble(order.getSelling_prices())
							- Double.parseDouble(order.getPurchase_price())));
			if (order.getType().equals("1")) {
				goods_type_TV.setText("自营商品");
			} else {
				goods_type_TV.setText("代销商品");
			}
		}

		// The adapter is attached before getData runs, so the callback's notifyDataSetChanged has
		// a list to refresh.
		adapter = new ListAdapter();

		listview.setAdapter(adapter);
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getData();
	}

	private void getData() {
		if(classform){
			logistics_order = getIntent().getStringExtra("Logistics_order");
			logistics_company_id = getIntent().getStringExtra("Logistics_company_id");
		}else{
			logistics_order = order.getLogistics_order();
			logistics_company_id = order.getLogistics_company_id();
		}
		
		// If either value is empty, no request is made and a one-button alert is shown instead, so
		// the timeline stays empty.
		if(logistics_order.equals("") || logistics_company_id.equals("")){
			AlertHelper.create1BTAlert(this, "暂无物流信息");
		} else {
			MyNet.Inst().Express(this, merchant_id, token, logistics_order, logistics_company_id, new ApiCallback() {
				@Override
				public void onNetError(String data) {
					// An alert is created only while netAlert is still null, so repeated network
					// errors reuse one alert instead of stacking more.
					if (netAlert == null) {
						netAlert = AlertHelper.create1BTAlert(ExpressDetailActvity.this, data);
					}
				}

				@Override
				public void onDataSuccess(JSONObject data) {
					// Clearing first makes each response replace the timeline rather than add to
					// it.
					list.clear();
					// The response's "data" field is a JSON string holding an array of arrays;
					// index 0 of each inner array is the time and index 1 is the message.
					JSONArray parseArray = JSON.parseArray(data.getString("data"));
					for(int i=0;i<parseArray.size();i++){
						JSONArray object = (JSONArray)parseArray.get(i);
						ExpressBean bean = new ExpressBean();
						bean.setTime((String) object.get(0));
						bean.setMessage((String) object.get(1));
						list.add(bean);
					}
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onDataError(JSONObject data) {
					AlertHelper.create1BTAlert(ExpressDetailActvity.this,
							data.getString("msg"));
				}
			});
		}
	}

	/**
	 * Reads the activity's list directly, so new entries appear only after notifyDataSetChanged.
	 */
	public class ListAdapter extends BaseAdapter {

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

		/**
		 * Runs once per newly inflated row; recycled rows get their holder back from the view tag
		 * instead.
		 */
		private void fillHolder(ViewHolder h, View v) {
			h.first_item = v.findViewById(R.id.first_item);
			h.other_item = v.findViewById(R.id.other_item);
			h.tv_express_time = (TextView) v.findViewById(R.id.tv_express_time);
			h.tv_express_msg = (TextView) v.findViewById(R.id.tv_express_msg);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.express_item, null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Visibility is set on both branches because a recycled row keeps whatever it was
			// given for its last position.
			if (position == 0) {
				holder.first_item.setVisibility(View.VISIBLE);
				holder.other_item.setVisibility(View.GONE);
			} else {
				holder.first_item.setVisibility(View.GONE);
				holder.other_item.setVisibility(View.VISIBLE);
			}
			holder.tv_express_msg.setText(list.get(position).getMessage());
			holder.tv_express_time.setText(list.get(position).getTime());

			return convertView;
		}

		protected void setResult(int ok, Intent data) {
		}

		class ViewHolder {
			View first_item;
			View other_item;
			TextView tv_express_time;
			TextView tv_express_msg;
		}
	}
}
