/*
 * Lets a merchant ship an order, or change an order's shipping details, either with a carrier and
 * tracking number or as a shipment with no logistics. onCreate reads the session values and a
 * default carrier from MyApp. initData then reads the intent extras, and in update mode these
 * replace the carrier id. initView wires the views and starts loading the carrier list, which
 * fills expressArr and getIdMap for the picker sheet. The commit button calls shipMent for a first
 * shipment or logisticsmodify for an update. Only after the user confirms the success alert does
 * it set result 251, broadcast an order refresh and close.
 */
package com.welvonor.eopen.ui.shop.order;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.MipcaActivityCapture;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ExpressBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendExpressActivity extends BaseActivity 
{
	private LinearLayout llyt_sendexpress_no_logistics;
	private LinearLayout llyt_sendexpress_logistics;
	/**
	 * Starts from the "noLogistics" extra and is flipped by the two radio buttons. The commit
	 * handler reads it at click time to choose the no-logistics or logistics branch.
	 */
	private boolean noLogistics;
	private String token;
	private String merchant_id;
	private String order_sn;
	/**
	 * Tracking number sent to the server. The logistics branch re-reads it from expressid_ET on
	 * every commit.
	 */
	private String logistics_order = "";
	private TextView express_btn;
	/**
	 * Carrier names in server order. It stays null until loadExpressDetail succeeds, which
	 * express_click checks before opening the picker.
	 */
	private String[] expressArr;
	private List<ExpressBean> expressList=new ArrayList<ExpressBean>();
	private Dialog dialog;
	private String express;
	/**
	 * Maps a carrier name to its id for the picker. If two carriers share a name, the later one in
	 * the list overwrites the earlier.
	 */
	private Map<String, String> getIdMap=new HashMap<String, String>();
	private EditText expressid_ET;
	private Boolean isUpdate=false;
	private LinearLayout order_sn_lin;
	/**
	 * Carrier id sent with the logistics branch. It starts as the MyApp default, is replaced by
	 * the "logistics_company_id" extra in update mode, and is replaced again by each picker
	 * choice.
	 */
	private String logistics_company_id;
	private String logistics_company_name;
	/**
	 * Preferences into which a successful first logistics shipment writes the chosen carrier id
	 * and name.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendexpress);
		
		MyApp myAPP = (MyApp) getApplicationContext();
		token = myAPP.getToken();
		merchant_id = myAPP.getMerchant_id();
		sp = myAPP.getMustElement();
		logistics_company_id = myAPP.getLogisticsCompanyId();
		logistics_company_name = myAPP.getLogisticsCompanyName();
		
		// initData must run first, because initView reads isUpdate, noLogistics, express and
		// order_sn to set titles, visibility and the carrier text.
		initData();
		initView();
		
	}
	
	/**
	 * 获取上一个页面传递过来的信息
	 */
	private void initData() {
		noLogistics = getIntent().getBooleanExtra("noLogistics", false);
		isUpdate = getIntent().getBooleanExtra("isUpdate", false);
		// Only update mode reads "logistics_company_id" and "express". A first shipment keeps the
		// carrier defaults from MyApp.
		if(isUpdate)
		{
			order_sn = getIntent().getStringExtra("order_sn");
			logistics_company_id = getIntent().getStringExtra("logistics_company_id");
			express = getIntent().getStringExtra("express");
		}else
		{
			order_sn = getIntent().getStringExtra("order_sn");
		}
		
	}

	private void initView() {
		TextView top_tittle = (TextView)findViewById(R.id.top_tittle);
		
		View left_RL = findViewById(R.id.left_RL);
		TextView orderid_TV = (TextView)findViewById(R.id.orderid_TV);
		
		expressid_ET = (EditText)findViewById(R.id.expressid_ET);
		 order_sn_lin = (LinearLayout)findViewById(R.id.order_sn_lin);
		ImageView iv_sendexpress= (ImageView) findViewById(R.id.iv_sendexpress);
		final TextView commit= (TextView) findViewById(R.id.commit);
		express_btn =(TextView)findViewById(R.id.express_btn);
		express_btn.setOnClickListener(express_click);
		express_btn.setText(logistics_company_name);
		// 扫描二维码
		iv_sendexpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendExpressActivity.this,
						MipcaActivityCapture.class);
				// Request code 123 starts the scanner; its text result is put into the
				// tracking-number field in onActivityResult.
				startActivityForResult(intent, 123);
			}
		});

		RadioGroup rg_sendexpress= (RadioGroup) findViewById(R.id.rg_sendexpress);
		RadioButton rb_logistics= (RadioButton) findViewById(R.id.rb_logistics);
		RadioButton rb_no_logistics= (RadioButton) findViewById(R.id.rb_no_logistics);
		
		llyt_sendexpress_logistics= (LinearLayout) findViewById(R.id.llyt_sendexpress_logistics);
		llyt_sendexpress_no_logistics= (LinearLayout) findViewById(R.id.llyt_sendexpress_no_logistics);
		
		orderid_TV.setText(order_sn);
		if(isUpdate)
		{
			top_tittle.setText("修改快递信息");
			order_sn_lin.setVisibility(View.VISIBLE);
			commit.setText("确认");
		}else
		{
			top_tittle.setText("发货");
			order_sn_lin.setVisibility(View.GONE);
			commit.setText("确认发货");
		}
	
		// 物流公司
		if(StringUtils.isNotEmpty(express))
		{
			express_btn.setText(express);
		}
		// 是否物流
		if (noLogistics) {
			rg_sendexpress.setVisibility(View.VISIBLE);
			rb_logistics.setChecked(false);
			rb_no_logistics.setChecked(true);
			llyt_sendexpress_logistics.setVisibility(View.GONE);
			llyt_sendexpress_no_logistics.setVisibility(View.VISIBLE);
			
		} else {
			rg_sendexpress.setVisibility(View.GONE);
			rb_logistics.setChecked(true);
			rb_no_logistics.setChecked(false);
			llyt_sendexpress_logistics.setVisibility(View.VISIBLE);
			llyt_sendexpress_no_logistics.setVisibility(View.GONE);
			
		}
		rb_logistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noLogistics = false;
				llyt_sendexpress_logistics.setVisibility(View.VISIBLE);
				llyt_sendexpress_no_logistics.setVisibility(View.GONE);
			}
		});
		
		rb_no_logistics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				noLogistics = true;
				llyt_sendexpress_logistics.setVisibility(View.GONE);
				llyt_sendexpress_no_logistics.setVisibility(View.VISIBLE);
			}
		});
		// 获取物流公司详情
		loadExpressDetail();
		
		commit.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				if (noLogistics) {// 无物流发货
					
					// The no-logistics path sends empty strings. The chosen carrier id is kept for a
					// later switch back to logistics.
					final String logistics_company_id = "";
					logistics_order = "";

					if (!isUpdate) {
						// The shared dialog field holds the current progress bar. Each callback
						// dismisses it before showing its alert, so the bar never stays over an
						// error or success message.
						dialog =ProgressBarHelper.createWindowsBar(SendExpressActivity.this);
						MyNet.Inst().shipMent(SendExpressActivity.this,
								merchant_id, token, order_sn,
								logistics_order,logistics_company_id,
								new ApiCallback() {
									
									@Override
									public void onDataSuccess(JSONObject data) {
										dialog.dismiss();
										
										try {
											AlertHelper.create1BTAlert(SendExpressActivity.this, data.getString("msg"),new AlertCallback() {
												
												@Override
												public void onConfirm(String data) 
												{
													setResult(251);
													sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_ORDER_REFRESH));
													finish();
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
										dialog.dismiss();
										AlertHelper.create1BTAlert(
												SendExpressActivity.this,
												data.getString("msg"));
									}
									
									@Override
									public void onNetError(String data) {
										dialog.dismiss();
										AlertHelper.create1BTAlert(
												SendExpressActivity.this, data);
									}
								});

					}else{
						order_sn_lin.setVisibility(View.VISIBLE);
						dialog =ProgressBarHelper.createWindowsBar(SendExpressActivity.this);
						MyNet.Inst().logisticsmodify(SendExpressActivity.this, merchant_id, token, order_sn, logistics_company_id, logistics_order,new ApiCallback() {
							
							@Override
							public void onNetError(String data) {
								dialog.dismiss();
								AlertHelper.create1BTAlert(
										SendExpressActivity.this, data);
							}
							
							@Override
							public void onDataSuccess(JSONObject data) {
								dialog.dismiss();
								// Like shipping, an update returns result 251 only after the user
								// confirms the success alert.
								AlertHelper.create1BTAlert(SendExpressActivity.this, data.getString("msg"), new AlertCallback() {
									@Override
									public void onConfirm(String data) {
										setResult(251);
										sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_ORDER_REFRESH));
										finish();
									}

									@Override
									public void onCancel() {

									}
								});
							}
							
							@Override
							public void onDataError(JSONObject data) {
								dialog.dismiss();
								AlertHelper.create1BTAlert(
										SendExpressActivity.this,
										data.getString("msg"));
							}
						});
					}
					
				} else {// 有物流发货
					// Validation uses the trimmed field and the button text. For example, input "
					// SF123 " is sent as "SF123", while input of only spaces becomes "" and shows
					// "信息不完整" without sending a request.
					logistics_order = expressid_ET.getText().toString().trim();
					if (StringUtils.isEmpty(logistics_order)
							|| express_btn.getText().toString().equals(""))
					{
						AlertHelper.create1BTAlert(SendExpressActivity.this,"信息不完整");
					}else {
						// isUpdate, fixed at startup from the intent, decides between creating the
						// shipment and modifying its logistics. Both calls send the same order,
						// carrier and tracking values.
						if (!isUpdate) {

							dialog =ProgressBarHelper.createWindowsBar(SendExpressActivity.this);
							MyNet.Inst().shipMent(
									SendExpressActivity.this, merchant_id,
									token, order_sn,
									logistics_order,logistics_company_id,
									new ApiCallback() {
										@Override
										public void onDataSuccess(
												JSONObject data) {
											dialog.dismiss();
											
											try {
												AlertHelper.create1BTAlert(SendExpressActivity.this, data.getString("msg"),new AlertCallback() {
													
													@Override
													public void onConfirm(String data) 
													{
														// Only a confirmed first logistics shipment saves
														// the carrier to preferences. Updates and
														// no-logistics shipments leave the saved carrier
														// unchanged.
														SharedPreferences.Editor editor = sp.edit();
														editor.putString("logistics_company_id", logistics_company_id);
														editor.putString("logistics_company_name", logistics_company_name);
														editor.commit();
														sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_ORDER_REFRESH));
														setResult(251);
														finish();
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
											dialog.dismiss();
											AlertHelper.create1BTAlert(
													SendExpressActivity.this,
													data.getString("msg"));
										}
										
										@Override
										public void onNetError(String data) {
											dialog.dismiss();
											AlertHelper.create1BTAlert(
													SendExpressActivity.this, data);
										}
									});
						}else{
							order_sn_lin.setVisibility(View.VISIBLE);
							dialog =ProgressBarHelper.createWindowsBar(SendExpressActivity.this);
							MyNet.Inst().logisticsmodify(SendExpressActivity.this, merchant_id, token, order_sn, logistics_company_id, logistics_order,new ApiCallback() {
								
								@Override
								public void onNetError(String data) {
									dialog.dismiss();
									AlertHelper.create1BTAlert(
											SendExpressActivity.this, data);
								}
								
								@Override
								public void onDataSuccess(JSONObject data) {
									dialog.dismiss();
									AlertHelper.create1BTAlert(SendExpressActivity.this, data.getString("msg"), new AlertCallback() {
										@Override
										public void onConfirm(String data) {
											setResult(251);
											sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_ORDER_REFRESH));
											finish();
										}

										@Override
										public void onCancel() {

										}
									});
								}
								
								@Override
								public void onDataError(JSONObject data) {
									dialog.dismiss();
									AlertHelper.create1BTAlert(
											SendExpressActivity.this,
											data.getString("msg"));
								}
							});
						}
					}
				}
			}
		});
		
		
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	
	private void loadExpressDetail()
	{
		// Fetches the merchant's carriers once per screen. Errors show an alert and leave
		// expressArr as it was.
		MyNet.Inst().logisticsCompany(SendExpressActivity.this,merchant_id,token, new ApiCallback() {
			
			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					// The response's "data" field is parsed as a list of ExpressBean. If parsing
					// throws, the exception is only printed and the picker stays unavailable.
					expressList = JSON.parseArray(data.getString("data"), ExpressBean.class);
					// Builds the names array and the name-to-id map together. For example, two
					// carriers named A (id 1) and B (id 2) give expressArr {A, B} and getIdMap
					// {A=1, B=2}.
					expressArr=new String[expressList.size()];
					for(int i=0; i<expressList.size(); i++)
					{
						expressArr[i]=expressList.get(i).getName();
						getIdMap.put(expressArr[i], expressList.get(i).getLogistics_company_id());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onDataError(JSONObject data) {
				AlertHelper.create1BTAlert(
						SendExpressActivity.this,
						data.getString("msg"));
				
			}
			
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(SendExpressActivity.this, data);
			}
		});
	}


	private void showExpressSheetDailog() {
		// The sheet lists expressArr. A choice updates the button text, logistics_company_name and
		// logistics_company_id together, so the saved name and id stay paired.
		AddressQuickActionSheet.showExpressSheet(SendExpressActivity.this, expressArr,
				new AddressQuickActionSheet.OnActionExpressSheetSelected() {

					@Override
					public void onClick(String express_str) {
						express_btn.setText(express_str);
						logistics_company_name = express_str;
						// The id is looked up by the chosen name, so it relies on getIdMap having
						// been filled from the same list that made expressArr.
						logistics_company_id = getIdMap.get(express_str);
					}
				});
	}

	private View.OnClickListener express_click=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) 
		{
			// Covers both an unfinished or failed load (null) and a merchant with no carriers
			// (empty list).
			if(expressArr==null || expressArr.length==0)
			{
				AlertHelper.create1BTAlert(SendExpressActivity.this, "请选择快递");
			}else {
				showExpressSheetDailog();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		// Reads the scanner's "resultString" extra into the tracking field, where the next commit
		// trims and validates it.
		if (resultCode == 123) {
			String expressNum = data.getStringExtra("resultString");
			expressid_ET.setText(expressNum);
		}
		
		
	}

	
}
