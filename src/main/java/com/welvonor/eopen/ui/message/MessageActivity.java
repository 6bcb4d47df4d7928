package com.welvonor.eopen.ui.message;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.MsgBean;
import com.welvonor.eopen.bean.PushLogBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.im.contacts.SuppliersMsgActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.TimeUtil;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MessageActivity extends BaseActivity {
	private TextView top_tittle,college_title_des,college_time,system_title,system_des,system_time,money_title,money_des,money_time,
	order_title,order_des,order_time,goods_title,goods_des,goods_time,college_num,money_num,goods_num,order_num,system_num;
	
	private View left_RL,college_item,system_item,money_item,order_item,goods_item;
	
	private MsgBean msg;
	private MyListView listView;
	LayoutInflater inflater;
	private MyApp myApp;
	private String token,merchant_id;
	private MyAdapter adapter;
	private Dialog dialog;
	
	SharedPreferences settings;
	SharedPreferences.Editor setEditor;
	
	PushLogBean pushLogBean = null;
	boolean isLoading = false;
	boolean noMoreData = false;
	int totalResult;
	
	private SharedPreferences sp ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushlog);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp)getApplicationContext();
		settings = myApp.getSettings();
		setEditor = settings.edit();
		
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void initData() {
		dialog = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().newContents(MessageActivity.this, token, merchant_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(MessageActivity.this, data);
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				msg = JSON.parseObject(data.getString("data"), MsgBean.class);
				if(msg !=null){
					adapter = new MyAdapter();
					listView.setAdapter(adapter);
				}
				if(msg != null && !"0".equals(msg.getSchool().getNum())){
					college_num.setVisibility(View.VISIBLE);
					if(Integer.parseInt(msg.getSchool().getNum())>99){
						college_num.setText("99+");
					}else{
						college_num.setText(msg.getSchool().getNum());
					}
				}else{
					college_num.setVisibility(View.GONE);
				}
				if(msg == null){
					return;
				}
				college_title_des.setText(msg.getSchool().getContent());
				college_time.setText(TimeUtil.handTime(msg.getSchool().getTime()));
				
				system_title.setText(msg.getNotice().getTitle());
				if(msg != null && !"0".equals(msg.getNotice().getNum())){
					system_num.setVisibility(View.VISIBLE);
					if(Integer.parseInt(msg.getNotice().getNum())>99){
						system_num.setText("99+");
					}else{
						system_num.setText(msg.getNotice().getNum());
					}
				}
				system_des.setText(msg.getNotice().getContent());
				system_time.setText(TimeUtil.handTime(msg.getNotice().getTime()));
				
				money_title.setText(msg.getMoney().getTitle());
				if(msg != null && !"0".equals(msg.getMoney().getNum())){
					money_num.setVisibility(View.VISIBLE);
					if(Integer.parseInt(msg.getMoney().getNum())>99){
						money_num.setText("99+");
					}else{
						money_num.setText(msg.getMoney().getNum());
					}
				}
				money_des.setText(msg.getMoney().getContent());
				money_time.setText(TimeUtil.handTime(msg.getMoney().getTime()));
				
				order_title.setText(msg.getOrder().getTitle());
				if(msg != null && !"0".equals(msg.getOrder().getNum())){
					order_num.setVisibility(View.VISIBLE);
					if(Integer.parseInt(msg.getOrder().getNum())>99){
						order_num.setText("99+");
					}else{
						order_num.setText(msg.getOrder().getNum());
					}
				}
				order_des.setText(msg.getOrder().getContent());
				order_time.setText(TimeUtil.handTime(msg.getOrder().getTime()));
				
				goods_title.setText(msg.getProduct().getTitle());
				if(msg != null && !"0".equals(msg.getProduct().getNum())){
					goods_num.setVisibility(View.VISIBLE);
					if(Integer.parseInt(msg.getProduct().getNum())>99){
						goods_num.setText("99+");
					}else{
						goods_num.setText(msg.getProduct().getNum());
					}
				}
				goods_des.setText(msg.getProduct().getContent());
				goods_time.setText(TimeUtil.handTime(msg.getProduct().getTime()));
				
			}
			
			@Override
			public void onDataError(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(MessageActivity.this, data.getString("msg"));
			}
		});
	}
	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("消息中心");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MessageActivity.this.finish();
			}
		});
		
		
		college_item = findViewById(R.id.college_item);
		college_title_des = (TextView) findViewById(R.id.college_title_des);
		college_time = (TextView) findViewById(R.id.college_time);
		college_num = (TextView) findViewById(R.id.college_num);
		college_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(msg != null && StringUtils.isNotEmpty(msg.getSchool().getType())){
					Intent intent = new Intent(MessageActivity.this,BusinessCollegeActivity.class);
					intent.putExtra("type", msg.getSchool().getType());
					markRead("0", msg.getSchool().getType());
					college_num.setVisibility(View.GONE);
					startActivity(intent);
				}
			}
		});
		
		system_item = findViewById(R.id.system_item);
		system_title = (TextView) findViewById(R.id.system_title);
		system_des = (TextView) findViewById(R.id.system_des);
		system_time = (TextView) findViewById(R.id.system_time);
		system_num = (TextView) findViewById(R.id.system_num);
		system_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(msg != null && StringUtils.isNotEmpty(msg.getNotice().getType())){
					Intent intent = new Intent(MessageActivity.this,SystemNoticeActivity.class);
					intent.putExtra("type", msg.getNotice().getType());
					markRead("0", msg.getNotice().getType());
					system_num.setVisibility(View.GONE);
					startActivity(intent);
				}
			}
		});
		
		money_item = findViewById(R.id.money_item);
		money_title = (TextView) findViewById(R.id.money_title);
		money_des = (TextView) findViewById(R.id.money_des);
		money_time = (TextView) findViewById(R.id.money_time);
		money_num = (TextView) findViewById(R.id.money_num);
		money_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(msg != null && StringUtils.isNotEmpty(msg.getMoney().getType())){
					Intent intent = new Intent(MessageActivity.this,TreasureMsgActivity.class);
					intent.putExtra("type", msg.getMoney().getType());
					markRead("0", msg.getMoney().getType());
					money_num.setVisibility(View.GONE);
					startActivity(intent);
				}
			}
		});
		
		order_item = findViewById(R.id.order_item);
		order_title = (TextView) findViewById(R.id.order_title);
		order_des = (TextView) findViewById(R.id.order_des);
		order_time = (TextView) findViewById(R.id.order_time);
		order_num = (TextView) findViewById(R.id.order_num);
		order_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(msg != null && StringUtils.isNotEmpty(msg.getOrder().getType())){
					Intent intent = new Intent(MessageActivity.this,OrderMsgActivity.class);
					intent.putExtra("type", msg.getOrder().getType());
					markRead("0", msg.getOrder().getType());
					order_num.setVisibility(View.GONE);
					startActivity(intent);
				}
			}
		});
		
		goods_item = findViewById(R.id.goods_item);
		goods_title = (TextView) findViewById(R.id.goods_title);
		goods_des = (TextView) findViewById(R.id.goods_des);
		goods_time = (TextView) findViewById(R.id.goods_time);
		goods_num = (TextView) findViewById(R.id.goods_num);
		goods_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(msg != null && StringUtils.isNotEmpty(msg.getProduct().getType())){
					Intent intent = new Intent(MessageActivity.this,GoodMsgActivity.class);
					intent.putExtra("type", msg.getProduct().getType());
					markRead("0", msg.getProduct().getType());
					goods_num.setVisibility(View.GONE);
					startActivity(intent);
				}
			}
		});
		
		listView = (MyListView)findViewById(R.id.ListView);
		initData();
	}
	public class MyAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return StringUtils.isNotEmpty(msg.getSuppliers().getTotal())?Integer.parseInt(msg.getSuppliers().getTotal()):0;
		}
		@Override
		public Object getItem(int arg0) {
			return msg.getSuppliers().getData();
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.msg_item, null);
				holder = new ViewHolder();
				holder.brand_item = convertView.findViewById(R.id.brand_item);
				holder.brand_img = (CircleImageView) convertView.findViewById(R.id.brand_img);
				holder.brand_num = (TextView) convertView.findViewById(R.id.brand_num);
				holder.brand_time = (TextView) convertView.findViewById(R.id.brand_time);
				holder.brand_content = convertView.findViewById(R.id.brand_content);
				holder.brand_title = (TextView) convertView.findViewById(R.id.brand_title);
				holder.brand_des = (TextView) convertView.findViewById(R.id.brand_des);
				holder.xian = convertView.findViewById(R.id.xian);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.brand_title.setText(msg.getSuppliers().getData().get(position).getSupplier_name());
			holder.brand_des.setText(msg.getSuppliers().getData().get(position).getTitle());
			holder.brand_time.setText(TimeUtil.handTime(msg.getSuppliers().getData().get(position).getCreate_date()));
			if(!"0".equals(msg.getSuppliers().getData().get(position).getNum())){
				holder.brand_num.setVisibility(View.VISIBLE);
				if(Integer.parseInt(msg.getSuppliers().getData().get(position).getNum())>99){
					holder.brand_num.setText("99+");
				}else{
					holder.brand_num.setText(msg.getSuppliers().getData().get(position).getNum());
				}
			}else{
				holder.brand_num.setVisibility(View.GONE);
			}
			
			if(StringUtils.isNotEmpty(msg.getSuppliers().getData().get(position).getSupplier_logo())){
				ImageLoader.getInstance().displayImage(msg.getSuppliers().getData().get(position).getSupplier_logo(), holder.brand_img);
			}
			final ViewHolder holder1 = holder;
			holder.brand_item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MessageActivity.this,SuppliersMsgActivity.class);
					intent.putExtra("type", msg.getSuppliers().getData().get(position).getOwner_id());
					intent.putExtra("title", msg.getSuppliers().getData().get(position).getSupplier_name());
					intent.putExtra("logo", msg.getSuppliers().getData().get(position).getSupplier_logo());
					markRead(msg.getSuppliers().getData().get(position).getOwner_id(), "0");
					holder1.brand_num.setVisibility(View.GONE);
					startActivity(intent);
				}
			});
				
			
			return convertView;
		}
	}
	class ViewHolder{
		View brand_item,brand_content,xian;
		CircleImageView brand_img;
		TextView brand_time,brand_title,brand_des,brand_num;
	}
	
	// Reports the messages of the given supplier / type as read; the result is ignored.
	private void markRead(String mysupplier_id,String type){
		MyNet.Inst().readCount(this, merchant_id, mysupplier_id, token, type, new ApiCallback(){
			@Override
			public void onNetError(String data) {}
			@Override
			public void onDataSuccess(JSONObject data) {}
			@Override
			public void onDataError(JSONObject data) {}
		});
	}

}
