/*
 * Shows one supplier's details: the supplier passed in the launching intent under "supply" fills
 * the name and logo at once, and a network request keyed by token, merchant id and supplier id
 * fetches the rest. The request's success callback writes the first returned record into the text
 * fields, rebuilds the brand chips through fillStyle1, and shows a dial button only for a phone
 * contact. Each request opens its own progress dialog, and each of its three callbacks dismisses
 * it. Tapping the detail row opens the supplier's team screen with the same supplier id.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.bean.SuppliersDetailBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.FlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SupplyDetailActivity extends BaseActivity{

	private TextView top_tittle;
	private View left_RL;
	private LayoutInflater inflater;
	private MyApp myApp;
	private String merchant_id;
	private SharedPreferences setting;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private TextView right_text;
	private TextView supply_name;
	private String token;
	private CircleImageView qcb;
	private Handler mHandler;
	private SupplierBean supplierbean;
	/**
	 * Holds the records from the latest response; the callback replaces it with a new list, and
	 * the dial button's listener reads it when tapped, not when it was set.
	 */
	List<SuppliersDetailBean> list=new ArrayList<>();
	private TextView tuijianren;
	private TextView level;
	private TextView state;
	private TextView start_time;
	private TextView num;
	private TextView sale;
	private TextView income;
	private TextView contact;
	private ImageView call;
	private String supplier_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysupplydetail);
		inflater=LayoutInflater.from(this);
		myApp=(MyApp)getApplicationContext();
		merchant_id=myApp.getMerchant_id();
		setting=myApp.getSettings();
		sp=myApp.getMustElement();
		edit=sp.edit();
		supply_name=(TextView)findViewById(R.id.supply_name);
		token= myApp.getToken();
		mHandler=new Handler();
		qcb = (CircleImageView) findViewById(R.id.qcb);
		
		Intent intent=getIntent();
		if (intent!=null) {
			// The "supply" extra must be a SupplierBean; its name and logo are shown before the
			// detail request answers.
			supplierbean=(SupplierBean) intent.getSerializableExtra("supply");
			supply_name.setText(new StringBuilder().append(supplierbean.getSupplier_name()).toString());
			if (StringUtils.isNotEmpty(supplierbean.getSupplier_logo())) {
				ImageLoader.getInstance().displayImage(supplierbean.getSupplier_logo(),qcb);
			}
		}
		// Kept for the detail-row click, which passes it on under the key "supply_id".
		supplier_id=supplierbean.getSupplier_id();
		tuijianren=(TextView)findViewById(R.id.tuijianren);
		level=(TextView)findViewById(R.id.level);
		state=(TextView)findViewById(R.id.state);
		start_time=(TextView)findViewById(R.id.start_time);
		num=(TextView)findViewById(R.id.num);
		sale=(TextView)findViewById(R.id.sale);
		income=(TextView)findViewById(R.id.income);
		contact=(TextView)findViewById(R.id.contact);
		call=(ImageView)findViewById(R.id.call);
		
		initView();
	}
	private RelativeLayout detail_RL;
	private FlowLayout style1_FL;
	private View style1_container;
	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = (View) findViewById(R.id.left_RL);
		style1_container = (View) findViewById(R.id.style1_container);
		style1_FL = (FlowLayout)findViewById(R.id.style1_FL);
		detail_RL = (RelativeLayout)findViewById(R.id.detail_RL);
		// Needs supplierbean, so initView must run after onCreate has read the intent extra.
		getMergin();
		top_tittle.setText("供应商详情");
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		detail_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(SupplyDetailActivity.this,SupplyTeamActivity.class);
				intent.putExtra("supply_id",supplier_id);
				startActivity(intent);
			}
		});
		getMergin();
	}
	private void getMergin() {
		
		// The dialog is a local captured by the callbacks, so each request dismisses only its own
		// dialog.
		final Dialog dialog = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().MysupplierDetail(this,token, merchant_id , supplierbean.getSupplier_id(),new ApiCallback() {
					
					@Override
					public void onNetError(String data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// netAlert is created only while it is null, so repeated network errors
						// reuse the first alert instead of stacking new ones.
						if(netAlert == null){
							netAlert = AlertHelper.create1BTAlert(SupplyDetailActivity.this, data);
						}
					}
					
					@Override
					public void onDataSuccess(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						list.clear();
						// "data" is a JSON array that replaces the list; only its first element is
						// shown, and an empty array leaves the fields as they are.
						list=JSON.parseArray(data.getString("data"),SuppliersDetailBean.class);
						if (list.isEmpty()) {
							return;
						}
						// The referee name is written only when non-empty, so an empty value
						// leaves the layout's own text in place.
						if (StringUtils.isNotEmpty(list.get(0).getReferee_name())) {
							tuijianren.setText(list.get(0).getReferee_name());
						}
						level.setText(list.get(0).getAgent_level_name());
						state.setText(list.get(0).getStatus_name());
						start_time.setText(list.get(0).getStart_date());
						num.setText(list.get(0).getDistributor_num());
						sale.setText(list.get(0).getSelling());
						income.setText(list.get(0).getRebate());
						contact.setText(list.get(0).getContactinfo());
						// The brand names become chips; an empty list hides the whole brand
						// container.
						fillStyle1(list.get(0).getBrand_name());
						// contact type "2" is a phone number that can be dialed
						if ("2".equals(list.get(0).getContactinfo_type())) {
							call.setVisibility(View.VISIBLE);
							call.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// The number is read from the list at tap time, and
									// ACTION_CALL dials it directly instead of opening the dialer.
									Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + list.get(0).getContactinfo()));
		    						startActivity(intent);
									
								}
							});
						}else {
							call.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onDataError(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// A server-side error shows the "msg" string from the response body.
						AlertHelper.create1BTAlert(SupplyDetailActivity.this,data.getString("msg"));
					}
				});
		
	}

	/**
	 * style1填充值
	 */
	private void fillStyle1(List<String> bandList) {
		// An empty list hides the container; otherwise the flow layout is cleared first, so a
		// second response does not add to the chips of the first.
		if(bandList.size() != 0){
			style1_container.setVisibility(View.VISIBLE);
			style1_FL.removeAllViews();
			for(int i=0;i<bandList.size();i++){
				String bandName = bandList.get(i);
	
				LinearLayout sku_LL = (LinearLayout) inflater.inflate(R.layout.item_band_in_detail, null);
				sku_LL.setSelected(true);
				TextView skuView = (TextView) sku_LL.findViewById(R.id.text);
				skuView.setText(bandName);
				// Because the layout was just cleared, this check passes for every name: with 3
				// names the child counts are 0, 1 and 2, all below 3, giving exactly 3 chips.
				if (style1_FL.getChildCount() < bandList.size()) {
					style1_FL.addView(sku_LL);
				}
			}
		}else{
			style1_container.setVisibility(View.GONE);
		}
	}
}
