/*
 * Lets a merchant send the carrier and tracking number for a returned order through changeReturn.
 * onCreate takes the session values and the return and address ids from the intent. initView wires
 * the views and loads the carrier list, which fills expressArr and getIdMap for the picker sheet.
 * The picker sets logistics_company_id, and the text field or the scanner supplies delivery_sn.
 * Confirm checks both are filled before sending. After the user confirms the success alert, it
 * broadcasts a refund refresh and closes.
 */
package com.welvonor.eopen.ui.shop.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

public class SendReturnExpressActivity extends Activity {
	private Context context;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private TextView top_tittle;
	private View left_RL;
	
	private TextView tv_send_return_express_logistics;
	private EditText et_send_return_express_num;
	private ImageView iv_sendexpress;
	private TextView tv_send_return_express_confirm;
	private String[] expressArr;
	private List<ExpressBean> expressList = new ArrayList<ExpressBean>();
	/**
	 * Maps a carrier name to its id. A later duplicate name overwrites an earlier one.
	 */
	private Map<String, String> getIdMap = new HashMap<String, String>();

	private String order_return_id;
	private String return_address_id;
	private String delivery_sn;
	/**
	 * Set only by a picker choice, so it stays null until the user picks a carrier.
	 */
	private String logistics_company_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_return_express);
		context = this;
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		
		order_return_id= getIntent().getStringExtra("order_return_id");
		// Both ids come straight from the intent and are passed unchanged to changeReturn on
		// confirm.
		return_address_id= getIntent().getStringExtra("return_address_id");
		
		initView();
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("发货");
		left_RL = findViewById(R.id.left_RL);
		
		tv_send_return_express_logistics = (TextView) findViewById(R.id.tv_send_return_express_logistics);
		et_send_return_express_num = (EditText) findViewById(R.id.et_send_return_express_num);
		iv_sendexpress = (ImageView) findViewById(R.id.iv_sendexpress);
		tv_send_return_express_confirm = (TextView) findViewById(R.id.tv_send_return_express_confirm);
		

		// 获取物流公司详情
		loadExpressDetail();
		
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
		

		tv_send_return_express_logistics.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(expressArr==null || expressArr.length==0)
				{
					AlertHelper.create1BTAlert(context, "请选择快递");
				}else {
					showExpressSheetDailog();
				}
				
			}
		});
		
		// 扫描二维码
		iv_sendexpress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SendReturnExpressActivity.this,
						MipcaActivityCapture.class);
				startActivityForResult(intent, 123);
			}
		});
		
		tv_send_return_express_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The progress bar appears before validation, so the incomplete-input branch must
				// dismiss it itself before alerting.
				final Dialog dialog = ProgressBarHelper.createWindowsBar(SendReturnExpressActivity.this);
				// The field is re-read at confirm, so manual edits after a scan take effect.
				delivery_sn = et_send_return_express_num.getText().toString().trim();
				
				// Requires a non-empty trimmed tracking number and non-empty carrier text. Either
				// missing shows "信息不完整" and sends nothing.
				if (StringUtils.isEmpty(delivery_sn)
						|| tv_send_return_express_logistics.getText().toString().equals(""))
				{
					dialog.dismiss();
					AlertHelper.create1BTAlert(context,"信息不完整");
				}else {
					
					// Sends token before merchant_id, the reverse of the order used for
					// logisticsCompany. Every callback dismisses the progress bar before showing
					// its alert.
					MyNet.Inst().changeReturn(context,token, merchant_id, order_return_id, "6", "", return_address_id, logistics_company_id, delivery_sn, new ApiCallback() {
						
						@Override
						public void onNetError(String data) {
							dialog.dismiss();
							AlertHelper.create1BTAlert(context,
									data);
						}
						
						@Override
						public void onDataSuccess(JSONObject data) {
							dialog.dismiss();
							try {
								AlertHelper.create1BTAlert(context, data.getString("msg"),new AlertCallback() {
									
									@Override
									public void onConfirm(String data) {
										 // Only the refund-refresh broadcast tells other screens
										 // about the change; no activity result is set before
										 // finishing.
										 sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_REFUND_REFRESH));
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
							AlertHelper.create1BTAlert(context,data.getString("msg"));
						}
					});
					
					
				}
			}
		});
	}
	private void loadExpressDetail()
	{
		// Runs once from initView. Errors alert the user and leave the picker unavailable.
		MyNet.Inst().logisticsCompany(context,merchant_id,token, new ApiCallback() {
			
			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					// Parses the response's "data" list. A parse failure is only printed, and
					// expressArr keeps its previous value.
					expressList = JSON.parseArray(data.getString("data"), ExpressBean.class);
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
						context,
						data.getString("msg"));
				
			}
			
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(context, data);
			}
		});
	}


	private void showExpressSheetDailog() {
		AddressQuickActionSheet.showExpressSheet(context, expressArr,
				new AddressQuickActionSheet.OnActionExpressSheetSelected() {

					@Override
					public void onClick(String express_str) {
						tv_send_return_express_logistics.setText(express_str);
						// Resolves the shown name to its id via getIdMap, so the text and the id
						// sent on confirm come from the same choice.
						logistics_company_id = getIdMap.get(express_str);
					}
				});
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 123, the scanner, is handled. Any other code falls through to the
		// superclass.
		switch (requestCode) {
		case 123:
			// the scanner returns no intent when it is left without a result
			if (data != null) {
				// Stores the scanned text and shows it in the field. Confirm later trims and
				// re-reads the field, so the field's value is what gets sent.
				delivery_sn = data.getStringExtra("resultString");
				et_send_return_express_num.setText(delivery_sn);
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
