/*
 * Shows the details of one supplier. The bean that the list screen passes under the key supply
 * provides the name, logo and supplier id at once. initView then asks the server for the full
 * details through getMergin. Its callback fills the level, status, start date, distributor count,
 * sales, rebate, contact and brand tags from the first element of the returned array. A call icon
 * appears only for contact type 2, and tapping the detail row opens the team screen for this
 * supplier. The text views that the callback writes are looked up in onCreate before initView
 * sends the request.
 */
package com.welvonor.eopen.ui.im.contacts;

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
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.FlowLayout;
import com.welvonor.eopen.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactSupplyDetailActivity extends BaseActivity {

	private TextView top_tittle;
	private View left_RL;
	private View style1_container;
	private FlowLayout style1_FL;
	private MyGridView gridview;
	private TextView tuijianren;
	private MyApp myApp;
	private String merchant_id, token;
	private SharedPreferences.Editor edit;
	private SharedPreferences sp;
	
	private SharedPreferences setting;
	private TextView supply_name,level,sale,income,num,contact,start_time,state;
	private Handler mHandler;
	private CircleImageView qcb;
	private ContactSupplierBean supplierbean;
	List<ContactSupplierBean> list=new ArrayList<ContactSupplierBean>();
	private String supplier_id;
	private TextView right_text;
	private RelativeLayout detail_RL;
	private LayoutInflater inflater;
	private ImageView call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysupplydetail);
		inflater = LayoutInflater.from(this);
		myApp=(MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		setting=myApp.getSettings();
		sp = myApp.getMustElement();
		edit = sp.edit();
		supply_name = (TextView) findViewById(R.id.supply_name);
		token = myApp.getToken();
		mHandler=new Handler();

		qcb=(CircleImageView)findViewById(R.id.qcb);
	Intent intent = getIntent();
	if (intent != null) {
		// Name and logo come from the passed bean and are shown before the detail request returns;
		// the logo load is skipped when its URL is empty.
		supplierbean = (ContactSupplierBean) intent.getSerializableExtra("supply");
		supply_name.setText(""+supplierbean.getSupplier_name());
		if (StringUtils.isNotEmpty(supplierbean.getSupplier_logo())) {
			ImageLoader.getInstance().displayImage(supplierbean.getSupplier_logo(), qcb);
		}
	}
		// supplier_id is kept for the team screen, while getMergin reads the id directly from the
		// bean.
		supplier_id= supplierbean.getSupplier_id();
		tuijianren = (TextView) findViewById(R.id.tuijianren);
		level = (TextView) findViewById(R.id.level);
		state = (TextView) findViewById(R.id.state);
		start_time = (TextView) findViewById(R.id.start_time);
		num = (TextView) findViewById(R.id.num);
		sale = (TextView) findViewById(R.id.sale);
		income = (TextView) findViewById(R.id.income);
		contact = (TextView) findViewById(R.id.contact);
		call = (ImageView) findViewById(R.id.call);
		initView();




    }
    
	private void initView(){
		top_tittle=(TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		style1_container=findViewById(R.id.style1_container);
		style1_FL=(FlowLayout)findViewById(R.id.style1_FL);
		detail_RL=(RelativeLayout)findViewById(R.id.detail_RL);
		// Each call shows its own progress dialog and sends its own request, and every callback
		// rewrites the same views with the latest response.
		getMergin();
			top_tittle.setText("供应商详情");
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ContactSupplyDetailActivity.this.finish();
			}
		});
		// Opens the team screen and passes the supplier id under the key supply_id.
		detail_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactSupplyDetailActivity.this, ContactSupplyDetailTeamActivity.class);
				intent.putExtra("supply_id", supplier_id);
				startActivity(intent);
			}
		});
		getMergin();
	}
	
	
	
	/**
	 * Renders brand names as tags in the flow layout, or hides the tag container when the list is
	 * empty; the layout is emptied first so that repeated responses do not stack tags.
	 */
	private void fillStyle1(List<String> bandList) {
		if (bandList.size()!=0){
			style1_container.setVisibility(View.VISIBLE);
			style1_FL.removeAllViews();
			for (int i = 0; i <bandList.size(); i++) {
				String bandName = bandList.get(i);
				LinearLayout sku_LL = (LinearLayout) inflater.inflate(R.layout.item_band_in_detail, null);
				sku_LL.setSelected(true);
				TextView skuView = (TextView) sku_LL.findViewById(R.id.text);
				skuView.setText(bandName);
				// The child count check keeps the layout from holding more tags than there are
				// brand names.
				if (style1_FL.getChildCount() < bandList.size()) {
					style1_FL.addView(sku_LL);
				}
			}
		}else{
			style1_container.setVisibility(View.GONE);
		}


	}

	// 供应商详情的网络回调
	private void getMergin() {
		// The dialog is final so that the anonymous callback can reach it, and every callback path
		// dismisses it only while it is still showing.
		final Dialog dialog = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().MysupplierDetail(ContactSupplyDetailActivity.this, token, merchant_id, supplierbean.getSupplier_id(),
				new ApiCallback() {
					@Override
					public void onNetError(String data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						AlertHelper.create1BTAlert(ContactSupplyDetailActivity.this, data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						list.clear();
						// The parsed list replaces the field. Only the first element is shown; an
						// empty array leaves the fields as they are.
						list = JSON.parseArray(data.getString("data"), ContactSupplierBean.class);
						if (list.isEmpty()) {
							return;
						}
						// The referee name is written only when it is non-empty, so the view keeps
						// its earlier text otherwise; the remaining fields are written
						// unconditionally.
						if(StringUtils.isNotEmpty(list.get(0).getReferee_name())){
							tuijianren.setText(list.get(0).getReferee_name());
						}
						level.setText(list.get(0).getAgent_level_name());
						state.setText(list.get(0).getStatus_name());
						start_time.setText(list.get(0).getStart_date());
						num.setText(list.get(0).getDistributor_num());
						sale.setText(list.get(0).getSelling());
						income.setText(list.get(0).getRebate());
						contact.setText(list.get(0).getContactinfo());
						fillStyle1(list.get(0).getBrand_name());
						// Only contact type 2 shows the call icon and installs its click handler;
						// any other value hides the icon.
						if("2".equals(list.get(0).getContactinfo_type())){
							call.setVisibility(View.VISIBLE);
							call.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// ACTION_CALL dials the contact value as a tel: number, and
									// list is read at tap time, so the number always comes from
									// the latest response.
									Intent intent = new Intent(Intent.ACTION_CALL, Uri
											.parse("tel:" + list.get(0).getContactinfo()));
									startActivity(intent);// 打电话
								}
							});
						}
						else{
							call.setVisibility(View.GONE);
						}
					}

					@Override
					public void onDataError(JSONObject data) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// On a server error only the msg field is shown, and the views keep the
						// values from the bean or from an earlier successful response.
						AlertHelper.create1BTAlert(ContactSupplyDetailActivity.this,
								data.getString("msg"));
					}
				});
	}
    
}
