/*
 * Shows one supplier's details for the current merchant. onCreate takes the supplier passed as the
 * "supply" extra, shows its name and logo, binds the views and then calls initView, which wires
 * the header and the team row and starts getMergin. getMergin fetches the detail using the stored
 * token and merchant id. Its success callback writes the first returned record into the text
 * views, lays out the brand tags through fillStyle1 and shows a dial button only for phone
 * contacts. The views bound in onCreate must be set before initView runs, because the callbacks
 * write into them.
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
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.view.FlowLayout;
import com.welvonor.eopen.view.MyGridView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SupplyDetailActivity extends BaseActivity {
	private LayoutInflater inflater;

	private SupplierBean supplierBean;
	private String supplier_id;
	private String merchant_id;
	private MyApp myApp;
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	private SharedPreferences setting;
	private Handler mHandler;
	private CircleImageView qcb;
	private String token;
	private TextView tuijianren;
	private TextView level;
	private TextView state;
	private TextView start_time;
	private ImageView call;
	private MyGridView gridview;
	private TextView num;
	private TextView supply_name;
	private TextView sale;
	private TextView income;
	private TextView contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mysupplydetail);

		inflater = LayoutInflater.from(SupplyDetailActivity.this);

		// The token, merchant id and preference objects come from the application object, so they
		// hold whatever the app stored there before this screen opened.
		myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		setting = myApp.getSettings();
		sp = myApp.getMustElement();
		edit = sp.edit();
		supply_name = (TextView) findViewById(R.id.supply_name);
		token = myApp.getToken();
		mHandler = new Handler();

		qcb = (CircleImageView) findViewById(R.id.qcb);
		Intent intent = getIntent();
		if (intent != null) {

			// The extra is cast to SupplierBean. Its id is read after this block and used again by
			// getMergin to build the request.
			supplierBean = (SupplierBean) intent.getSerializableExtra("supply");
			supply_name.setText("" + supplierBean.getSupplier_name());
			if (StringUtils.isNotEmpty(supplierBean.getSupplier_logo())) {
				ImageLoader.getInstance().displayImage(supplierBean.getSupplier_logo(), qcb);
			}
		}
		supplier_id = supplierBean.getSupplier_id();
		tuijianren = (TextView) findViewById(R.id.tuijianren);
		level = (TextView) findViewById(R.id.level);
		state = (TextView) findViewById(R.id.state);
		start_time = (TextView) findViewById(R.id.start_time);
		num = (TextView) findViewById(R.id.num);
		sale = (TextView) findViewById(R.id.sale);
		income = (TextView) findViewById(R.id.income);
		contact = (TextView) findViewById(R.id.contact);
		call = (ImageView) findViewById(R.id.call);

		// initView starts the network request, so it runs last, after every view the callback
		// fills has been found.
		initView();
	}

	private TextView top_tittle;
	private View left_RL;
	private TextView right_text;
	/**
	 * Holds the records of the latest successful response. The dial button reads its first element
	 * when it is clicked.
	 */
	List<SupplierBean> list = new ArrayList<SupplierBean>();
	private View style1_container;
	private FlowLayout style1_FL;

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		style1_container = findViewById(R.id.style1_container);
		style1_FL = (FlowLayout) findViewById(R.id.style1_FL);
		detail_RL = (RelativeLayout) findViewById(R.id.detail_RL);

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
				Intent intent = new Intent(SupplyDetailActivity.this,SupplyTeamActivity.class);
				// The team screen receives the id under the key "supply_id", taken from the bean
				// passed into this screen.
				intent.putExtra("supply_id", supplier_id);
				startActivity(intent);
			}
		});

		getMergin();
	}

	private void getMergin() {

		// The progress dialog is local to each call, so every callback branch dismisses its own
		// dialog before doing anything else.
		final Dialog dialog = ProgressBarHelper.createWindowsBar(this);

		// The request is keyed by the token, the merchant id and the supplier id from the passed
		// bean.
		MyNet.Inst().MysupplierDetail(this, token,merchant_id,supplierBean.getSupplier_id(), new ApiCallback() {

			@Override
			public void onNetError(String data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				AlertHelper.create1BTAlert(SupplyDetailActivity.this, data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				list.clear();
				// The list is replaced by the parsed array, and only its first element is shown.
				// An empty "data" array leaves the fields as they are.
				list = JSON.parseArray(data.getString("data"),
						SupplierBean.class);
				if (list.isEmpty()) {
					return;
				}
				if(StringUtils.isNotEmpty(list.get(0).getReferee_name())){
					tuijianren.setText(list.get(0).getReferee_name());
				}
				// These fields are set unconditionally, so a null value in the record leaves the
				// view empty. Only the referee name keeps its old text when the value is empty.
				level.setText(list.get(0).getAgent_level_name());
				state.setText(list.get(0).getStatus_name());
				start_time.setText(list.get(0).getStart_date());
				num.setText(list.get(0).getDistributor_num());
				sale.setText(list.get(0).getSelling());
				income.setText(list.get(0).getRebate());
				contact.setText(list.get(0).getContactinfo());

				fillStyle1(list.get(0).getBrand_name());

				// contact type "2" is a phone number that can be dialed
				if("2".equals(list.get(0).getContactinfo_type())){
					call.setVisibility(View.VISIBLE);
					call.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View view) {
							// The number is read from list at click time rather than when the
							// listener is set, so it follows the latest response.
							Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + list.get(0).getContactinfo()));

							startActivity(intent);
						}
					});
				}else{
					call.setVisibility(View.GONE);
				}


			}

			@Override
			public void onDataError(JSONObject data) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// Server errors show the response's "msg" text, while network errors show the
				// string handed to onNetError.
				AlertHelper.create1BTAlert(SupplyDetailActivity.this,
						data.getString("msg"));
			}

		});

	}
	private RelativeLayout detail_RL;

	/**
	 * Renders each brand name as a tag in the flow layout, or hides the whole brand section when
	 * the list is empty. For three brands, the layout is emptied first and then three inflated
	 * items are added, each with its name in the item's text view and marked selected.
	 */
	private void fillStyle1(List<String> bandList){

		if (bandList.size() != 0) {

			style1_container.setVisibility(View.VISIBLE);

			style1_FL.removeAllViews();

			for (int i = 0; i < bandList.size(); i++) {
				final String bandName = bandList.get(i);

				LinearLayout sku_LL = (LinearLayout) inflater.inflate(
						R.layout.item_band_in_detail, null);
				sku_LL.setSelected(true);
				TextView skuView = (TextView) sku_LL.findViewById(R.id.text);
				skuView.setText(bandName);

				// Because the layout was emptied above, the child count stays below the list size
				// on every pass, and this check caps the tags at one per brand.
				if (style1_FL.getChildCount() < bandList.size()) {
					style1_FL.addView(sku_LL);
				}

			}
		} else {
			style1_container.setVisibility(View.GONE);
		}


	}
}
