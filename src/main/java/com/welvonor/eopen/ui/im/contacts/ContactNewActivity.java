/*
 * Shows a contacts hub: each row opens its own list screen, and the counts in the rows come from
 * one contactstat request. onCreate reads the token and merchant id from the application, binds
 * the views in initView, registers a receiver, then issues the request. The response fills the
 * count labels and the new-partner badge, and sends a broadcast saying whether any partner
 * requests are pending. A NEWPATNER_REFRESH broadcast reissues the same request, so the counts can
 * be refreshed without recreating the screen.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ApplysInfoBean;
import com.welvonor.eopen.bean.ContactstatBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

/**
 * 联系人Activity
 * 
 */
public class ContactNewActivity extends BaseActivity {
	
	private SharedPreferences sp;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private RelativeLayout rl_partner,rl_supply,rl_kehu,rl_newpartener,rl_wx;
	TextView tv_newpartnernum,tv_des;
	private TextView tv_kehunum,tv_partnernum,tv_wxnum,tv_supplynum;
	/**
	 * These hold the values from the last parsed response and are never cleared. If a later
	 * response has a null bean or null applys_info, the earlier values stay and are shown again.
	 */
	private String suppliers_total,partners_total,address_total,applys_num,applys_name,applys_content,wx_friend_total;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactnew);
		//获取必要信息
	    myApp=(MyApp) getApplicationContext();
	    sp=myApp.getMustElement();
	    // token and merchant_id are read only once, so every later refresh sends these same
	    // values.
	    token=myApp.getToken();
	    merchant_id=myApp.getMerchant_id();
	    // initView must run before addressLoadingMore, because the callback writes to the
	    // TextViews that initView binds.
	    initView();
		initReceiver();
	    addressLoadingMore();
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	@Override
	public void onDestroy() {
		// Unregisters on the application context, the same context initReceiver registered on, so
		// the two calls stay paired.
		getApplicationContext().unregisterReceiver(bReceiver);
		super.onDestroy();
	}
	/**
	 * 初始化View和其他所有东西
	 */
	public void initView() {

		TextView top_tittle=(TextView) findViewById(R.id.top_tittle);
		View left_RL=findViewById(R.id.left_RL);
		top_tittle.setText("联系人");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		rl_wx=(RelativeLayout) findViewById(R.id.rl_wx);
		rl_partner=(RelativeLayout) findViewById(R.id.rl_partner);
		rl_supply=(RelativeLayout) findViewById(R.id.rl_supply);
		rl_kehu=(RelativeLayout) findViewById(R.id.rl_kehu);
		tv_kehunum=(TextView) findViewById(R.id.tv_kehunum);
		tv_partnernum=(TextView) findViewById(R.id.tv_partnernum);
		tv_wxnum=(TextView) findViewById(R.id.tv_wxnum);
		tv_supplynum=(TextView) findViewById(R.id.tv_supplynum);
		rl_newpartener=(RelativeLayout) findViewById(R.id.rl_newpartener);
		tv_newpartnernum=(TextView) findViewById(R.id.tv_newpartnernum);
        tv_des=(TextView) findViewById(R.id.tv_des); 
		rl_kehu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactNewActivity.this,
						ContactKeHuActivity.class);
				startActivity(intent);
			}
		});
		rl_newpartener.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactNewActivity.this,
						ContactNewPartnerActivity.class);
				startActivity(intent);
			}
		});
		rl_partner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactNewActivity.this, ContactPartnerActivity.class);
				startActivity(intent);
			}
		});
		rl_supply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactNewActivity.this,
						ContactSupplyActivity.class);
				startActivity(intent);
			}
		});
		rl_wx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactNewActivity.this,
						ContactWxActivity.class);
				startActivity(intent);
			}
		});

	}
	
    /**
     * 刷新地址，为了显示合作请求的数量
     */
    public void addressLoadingMore(){MyNet.Inst().contactstat(this, token, merchant_id, new ApiCallback() {
			@Override
			public void onNetError(String data) {
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					// 以下可能解析出错
					ContactstatBean contactstatBean=JSONObject.parseObject(data.getString("data"), ContactstatBean.class);
					if(contactstatBean!=null){
						suppliers_total=contactstatBean.getSuppliers_total();
						partners_total=contactstatBean.getPartners_total();
					    address_total=contactstatBean.getAddress_total();
						wx_friend_total=contactstatBean.getWx_friend();
					    ApplysInfoBean applysInfoBean=contactstatBean.getApplys_info();
					    if(applysInfoBean!=null){
					    applys_num=applysInfoBean.getNum();
					    applys_name=applysInfoBean.getApplys_name();
					    applys_content=applysInfoBean.getApplys_content();
					    }
					}
					// Empty or null values leave the label's current text unchanged rather than
					// blanking it.
					if(StringUtils.isNotEmpty(applys_content)){
						tv_des.setText(applys_content);
					}
					if(StringUtils.isNotEmpty(address_total)){
						tv_kehunum.setText(address_total);
					}
					if(StringUtils.isNotEmpty(partners_total)){
						tv_partnernum.setText(partners_total);
					}
					if(StringUtils.isNotEmpty(suppliers_total)){
						tv_supplynum.setText(suppliers_total);
					}
					if(StringUtils.isNotEmpty(wx_friend_total)){
						tv_wxnum.setText(wx_friend_total);
					}
					// The badge follows applys_num. "0" hides it and sends CHAT_NO_NEWPATNER.
					// "150" is at least 100, so it shows "99+". "7" shows "7". Both shown cases
					// send CHAT_YES_NEWPATNER. A non-numeric value such as "abc" makes parseInt
					// throw, and the catch then skips the badge and the broadcast.
					if(StringUtils.isNotEmpty(applys_num)){
						if(applys_num.equals("0")){
							tv_newpartnernum.setVisibility(View.GONE);
							sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.CHAT_NO_NEWPATNER));
						}else if(Integer.parseInt(applys_num)>=100){
							tv_newpartnernum.setVisibility(View.VISIBLE);
							tv_newpartnernum.setText("99+");
							sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.CHAT_YES_NEWPATNER));
						}else{
							tv_newpartnernum.setVisibility(View.VISIBLE);
							tv_newpartnernum.setText(applys_num);
							sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.CHAT_YES_NEWPATNER));
						}
					}else{
						tv_newpartnernum.setVisibility(View.GONE);
						sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.CHAT_NO_NEWPATNER));
					}
				} catch (Exception e) {
					
				}

			}
			@Override
			public void onDataError(JSONObject data) {
			}
		});
    
    
	
	}
	
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra falls back to TYPE_NONE and reaches the default branch, so only
			// NEWPATNER_REFRESH triggers a reload.
			int t = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
			switch (t) {
			case BroadcastDefine.NEWPATNER_REFRESH:
				addressLoadingMore();
				break;

			default:
				break;
			}

		}
	};

	private void initReceiver() {

		// All app broadcasts share this one action string, and the receiver tells events apart by
		// the "type" extra.
		IntentFilter intentFilter = new IntentFilter(
				"com.welvonor.eopen.broadcast");
		// Registered on the application context, so it listens for this app-wide action, not just
		// while this screen is showing, until the screen is destroyed.
		getApplicationContext().registerReceiver(bReceiver, intentFilter);

	}
}
