/*
 * Lets the merchant pick one of four fixed contact types and enter a value, then saves both
 * through merchanteditType. In initView, contact_map maps each label to its 1-based position,
 * which turns the action-sheet choice into the type id sent to the server. Until a choice is made,
 * the first label and id "1" are used. After the server reports success and the user confirms, the
 * activity returns "label: value" to the caller with result code 16.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SpInforBean;
import com.welvonor.eopen.bean.UserBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.MyNet;

import java.util.HashMap;
import java.util.Map;

public class ReFixShopContactActivity extends BaseActivity {
	private View left_RL, right_RL;
	private TextView top_tittle, right_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refixshopcontact);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		inflater = LayoutInflater.from(this);
		initView();
	}

	private UserBean userBean;
	private SpInforBean spInForBean = null;
	private String merchant_name = "";
	private String shop_desc = "";
	private String shop_logo = "";
	private boolean isBackground = false;
	private TextView shopname, contact_type_list, contact_num;
	private ImageView shopbg_img, shop_img;
	private LayoutInflater inflater;
	
	String actionUrl1;
	private SharedPreferences sp;
	
	private EditText new_num;
	private RelativeLayout contactupdata_Rl;
	private String merchant_id;
	private MyApp myApp;
	String token;
	private SpInforBean spin;
	private String typename;
	
	@Override
	public void onResume() {
		super.onResume();
	}

	Drawable drawable4;

	private int bi_top_width, bi_top_height;
	String actionUrl;
	private String post;
	/**
	 * The order of these labels sets their numeric ids through contact_map.
	 */
	private String[] type = { "QQ", "电话号码", "旺旺", "微信" };
	/**
	 * Starts as "1" to match type[0], which initView shows as the initial choice.
	 */
	private String typeidString="1";
	private Map<String, String> contact_map;
	private String[] typeid={"1","2","3","4"};
	
	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("修改联系方式");
		right_text.setText("保存");
		contact_map=new HashMap<String, String>();
		// 联系方式名称 -> 类型编号（从1开始）
		for(int i=0;i<type.length;i++){
			// With four labels this gives ids "1" to "4".
			contact_map.put(type[i], (i+1)+"");
		}
		
		contact_type_list = (TextView) findViewById(R.id.contact_type_list);
		new_num = (EditText) findViewById(R.id.new_num);
		left_RL.setOnClickListener(left);
		contact_type_list.setText(type[0]);
		typename = type[0];

		contact_type_list.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddressQuickActionSheet.showContactSheet(ReFixShopContactActivity.this, type, new AddressQuickActionSheet.OnActionExpressSheetSelected() {
					
					@Override
					public void onClick(String express_str) {
						// The label and the id are updated together. HashMap.get returns null for
						// any string that is not one of the four labels.
						typename=express_str;
						typeidString=contact_map.get(express_str);
						contact_type_list.setText(express_str);
					}
				});
				
			}
		});
			
		
		right_RL.setOnClickListener(new View.OnClickListener() {

			// Held by this listener and replaced on each click. The callbacks of that click
			// dismiss it.
			private Dialog popupWindow;

			@Override
			public void onClick(View arg0) {
				
				popupWindow = ProgressBarHelper.createWindowsBar(ReFixShopContactActivity.this);
				// An empty or whitespace-only entry is rejected locally; the text is sent to the
				// server untrimmed.
				if (!new_num.getText().toString().trim().equals("")&&new_num.getText()!=null) {
					MyNet.Inst().merchanteditType(ReFixShopContactActivity.this, token, merchant_id, new_num.getText().toString(), typeidString,
							new ApiCallback() {
								
								@Override
								public void onNetError(String data) {
									popupWindow.dismiss();
									AlertHelper.create1BTAlert(ReFixShopContactActivity.this, data);
								}
								
								@Override
								public void onDataSuccess(JSONObject data) {
									popupWindow.dismiss();
									try {
										AlertHelper.create1BTAlert(ReFixShopContactActivity.this,
												data.getString("msg"),
												new AlertCallback() {
													
													@Override
													public void onConfirm(String data) {
														Intent intent = getIntent();
														// The returned text is rebuilt from the trimmed
														// input, such as "QQ: 12345", while the server
														// received the untrimmed value.
														intent.putExtra("contact_str", typename+": "+new_num.getText().toString().trim());
														setResult(16, intent);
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
									popupWindow.dismiss();
									AlertHelper.create1BTAlert(ReFixShopContactActivity.this, data.getString("msg"));
								}
							});
				}else{
					// The dialog is dismissed here because no request is made on this path.
					AlertHelper.create1BTAlert(ReFixShopContactActivity.this, "信息不能为空！");
					popupWindow.dismiss();
				}
			}
		});
	}

	

	/**
	 * The back control closes the screen without setting a result.
	 */
	View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
}
