/*
 * Shows one partner's details: header fields come from the launching intent's extras, and a list
 * of records comes from a network request. onCreate binds the views, reads the app-wide merchant
 * id and token and the extras, then attaches an empty adapter before initData fills the header and
 * calls getMsg. A successful response appends parsed PartnerBean rows to the shared list, and the
 * adapter renders them. A progress dialog covers the request and is dismissed in each callback
 * branch.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.PartnerBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class CustomerDetailActivity extends BaseActivity{

	private LayoutInflater inflater;
	
	private RelativeLayout left_RL,right_RL;
	private TextView top_tittle,right_text;
	
	private ImageView img;
	private TextView nametext,numbertext,contritext,statetext;
	/**
	 * Header values read from the intent extras in onCreate and written to the text views by
	 * initData.
	 */
	private String name,pic,number,contri,state;
	private ListView listview;
	private MyAdapter adapter;
	
	private MyApp myApp,myApp2;
	private Intent intent;
	private String token,merchant_id;
	
	/**
	 * Identifies which partner's records getMsg requests.
	 */
	private String partner_id;
	
	/**
	 * Shared by the network callback, which appends to it, and MyAdapter, which reads it; it is
	 * never cleared, so each successful response adds rows.
	 */
	ArrayList<PartnerBean> list = new ArrayList<PartnerBean>();
	int pageIndex = 1;
	int pageNumber = 20;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because findViewById returns views only from the
		// current content view.
		setContentView(R.layout.activity_contacts_detail);
		initView();
		inflater = LayoutInflater.from(this);		
		
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		
		Bundle bun = getIntent().getExtras();
		name=bun.getString("name");
		pic=bun.getString("pic");
		number=bun.getString("number");
		contri=bun.getString("contri");
		state=bun.getString("state");
		partner_id = bun.getString("partner_id");
		
		listview = (ListView)findViewById(R.id.listview);
		// The adapter is attached while the list is empty, so getCount returns 0 until
		// onDataSuccess fills it.
		adapter=new MyAdapter();
		listview.setAdapter(adapter);
		
		// fill the header and load the list only once the extras are read
		initData();
	}

	private void initData() {
		// isNotEmpty is false for both null and "", so a missing picture falls back to the default
		// drawable.
		if(StringUtils.isNotEmpty(pic)){
			ImageLoader.getInstance().displayImage(pic,img);
		}
		else {
			img.setBackgroundResource(R.drawable.kehu_photo);
		}
		nametext.setText(name);
		numbertext.setText(number);
		contritext.setText(contri);
		statetext.setText(state);
		
		getMsg();
	}
	
	private void getMsg() {
		// The dialog is created before the request starts; each of the three callbacks dismisses
		// it if it is still showing.
		final Dialog dialog = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().myPartnerDetail(this, token, merchant_id, partner_id, "1", new ApiCallback() {

			@Override
			public void onNetError(String errorMsg) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// An alert is created only while netAlert is still null, so a second network error
				// does not open another one.
				if(netAlert == null)
					netAlert = AlertHelper.create1BTAlert(getParent(), errorMsg);
			}

			@Override
			public void onDataSuccess(JSONObject obj) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				// The response must carry data.list as a JSON array, which is parsed into
				// PartnerBean objects and appended to the list.
				JSONObject object = obj.getJSONObject("data");
				String string = object.getString("list");
				List<PartnerBean> userList = JSON.parseArray(string,PartnerBean.class);
				list.addAll(userList);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onDataError(JSONObject obj) {
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
				String errorMsg = obj.getString("msg");
				// Shows the server's msg field in a one-button alert.
				AlertHelper.create1BTAlert(getParent(), errorMsg);
			}
		});
	}

	private void initView() {
		top_tittle = (TextView)findViewById(R.id.top_tittle);
		right_text = (TextView)findViewById(R.id.right_text);
		left_RL = (RelativeLayout)findViewById(R.id.left_RL);
		right_RL = (RelativeLayout)findViewById(R.id.right_RL);
		top_tittle.setText("合伙人详情");
				
		img=(ImageView) findViewById(R.id.img);
		nametext=(TextView)findViewById(R.id.name);
		numbertext=(TextView)findViewById(R.id.number);
		contritext=(TextView)findViewById(R.id.contri);
		statetext=(TextView)findViewById(R.id.state);
	}

	/**
	 * Reads the outer list directly, so any change to it needs notifyDataSetChanged to appear.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row already has its holder in the tag, so findViewById runs only when a
			// new row is inflated.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.contact_detail_item, null);
				holder = new ViewHolder();
				holder.brandnum = (TextView) convertView.findViewById(R.id.brand_tv);
				holder.leveltext = (TextView) convertView.findViewById(R.id.level_tv);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				holder.starttime = (TextView) convertView.findViewById(R.id.time_tv);
				holder.items = convertView.findViewById(R.id.items);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// The items view is hidden only on the last row; with 3 rows, position 2 gets GONE and
			// positions 0 and 1 get VISIBLE. The else branch resets recycled rows that were last
			// shown as the final row.
			if(list.size()!=0 && position==list.size()-1){
				holder.items.setVisibility(View.GONE);
			}
			else{
				holder.items.setVisibility(View.VISIBLE);
			}
			holder.brandnum.setText(list.get(position).getSupplier_name());
			holder.leveltext.setText(list.get(position).getAgent_level_name());
			holder.state.setText(list.get(position).getStatus_name());
			holder.starttime.setText(list.get(position).getStart_date());

			return convertView;
		}
		
	}
	class ViewHolder{
		TextView brandnum;//品牌加盟数量
		TextView leveltext;//分享职业
		TextView state;//状态
		TextView starttime;//开始时间
		
		/**
		 * Shown or hidden per row by getView depending on whether the row is last.
		 */
		View items;
	}
}
