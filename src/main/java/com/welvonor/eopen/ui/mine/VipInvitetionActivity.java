/*
 * Shows a merchant's VIP invitation code and lets the user copy it, fetch a new one, or share an
 * invite. onCreate takes the token and merchant id from the application object, and initView wires
 * the views and starts getData. getData requests the code and link, and only after that succeeds
 * does it start the merchant-info request whose callback fills nick, merchant_name and shop_logo.
 * onClick reads those fields, so copy and share depend on the two requests finishing in that
 * order.
 */
package com.welvonor.eopen.ui.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;

public class VipInvitetionActivity extends Activity implements OnClickListener{
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private View left_RL;
	private TextView top_tittle;
	/**
	 * Vip_code and url come from the invitation response and stay null until it succeeds, which is
	 * what onClick checks before copying or sharing.
	 */
	private String Vip_code;
	private String nick;
	private String merchant_name;
	private String shop_logo;
	private String url;
	/**
	 * Created once in initView; every callback dismisses it only while it is still showing, so the
	 * chained second request cannot dismiss it twice.
	 */
	private Dialog windowsBar;
	private TextView tv_vip_invitetion_code;
	private TextView tv_vip_invitetion_another;
	private TextView tv_vip_invitetion_invite;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_invitetion);
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id =myApp.getMerchant_id();
		initView();
	}
	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL =findViewById(R.id.left_RL);
		top_tittle.setText("VIP邀请");
		tv_vip_invitetion_code = (TextView) findViewById(R.id.tv_vip_invitetion_code);
		tv_vip_invitetion_another = (TextView) findViewById(R.id.tv_vip_invitetion_another);
		tv_vip_invitetion_invite = (TextView) findViewById(R.id.tv_vip_invitetion_invite);
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		// Listeners are set before the request starts, so taps during loading already reach
		// onClick and are stopped by its null checks.
		setListener();
		getData();
	}
	private void getData() {
		MyNet.Inst().VipInvitetion(VipInvitetionActivity.this,token,merchant_id,new ApiCallback() {
			@Override
			public void onNetError(String data) {
				if(windowsBar != null && windowsBar.isShowing()){
					windowsBar.dismiss();
				}
				AlertHelper.create1BTAlert(VipInvitetionActivity.this, data);
			}
			@Override
			public void onDataSuccess(JSONObject data) {
				if(windowsBar != null && windowsBar.isShowing()){
					windowsBar.dismiss();
				}
				// The payload's data member is read as a string and parsed again as JSON, once for
				// each key.
				Vip_code = JSON.parseObject(data.getString("data")).getString("vip_code");
				url =  JSON.parseObject(data.getString("data")).getString("url");
				tv_vip_invitetion_code.setText(Vip_code);
				// Merchant info is requested only after the invite code arrives. Until that second
				// call succeeds, nick, merchant_name and shop_logo stay null, and invite shares
				// nothing.
				MyNet.Inst().Merchantinfo(VipInvitetionActivity.this, token, merchant_id, callback);
			
			}
			@Override
			public void onDataError(JSONObject data) {
				if(windowsBar != null && windowsBar.isShowing()){
					windowsBar.dismiss();
				}
				// A rejected request shows the server's msg text, and the code view keeps whatever
				// it showed before.
				AlertHelper.create1BTAlert(VipInvitetionActivity.this, data.getString("msg"));
			}
		});
	}
	/**
	 * Handles the merchant-info request started from getData. Failures only dismiss the dialog, so
	 * on a first-load failure merchant_name stays null and the invite tap does nothing.
	 */
	ApiCallback callback = new ApiCallback() {

		@Override
		public void onNetError(String data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
		}

		@Override
		public void onDataSuccess(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();
			}
			nick = data.getJSONObject("data").getString("nick");
			merchant_name = data.getJSONObject("data").getString("merchant_name");
			shop_logo=data.getJSONObject("data").getString("shop_logo");
			 
		}

		@Override
		public void onDataError(JSONObject data) {
			if (windowsBar != null && windowsBar.isShowing()) {
				windowsBar.dismiss();

			}
		}
	};

	private void setListener() {
		left_RL.setOnClickListener(this);
		tv_vip_invitetion_code.setOnClickListener(this);
		tv_vip_invitetion_another.setOnClickListener(this);
		tv_vip_invitetion_invite.setOnClickListener(this);
		
	}
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi") @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_RL:
			finish();
			break;
		case R.id.tv_vip_invitetion_code: //复制
			// Until a code has arrived there is nothing to copy.
			if (Vip_code == null) {
				break;
			}
			// Below API 11 the older text-only clipboard service is used. From Honeycomb on, the
			// code is stored as a ClipData whose label and text are both the code.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(
						Context.CLIPBOARD_SERVICE);
				clipboard.setText(Vip_code);
				} 
			else
			{
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext().getSystemService(
							Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(Vip_code, Vip_code); 
				clipboard.setPrimaryClip(clip);
				
				}
			AlertHelper.create1BTAlert(this,"复制成功！");
			break;
		case R.id.tv_vip_invitetion_another://换一个
			// Fetches a fresh code, which also runs the merchant-info request again.
			getData();
			break;
		case R.id.tv_vip_invitetion_invite://邀请好友
			// A tap does nothing until the invite link and the merchant info have both arrived.
			if (url == null || merchant_name == null) {
				break;
			}
			Share share = new Share();
			// The merchant name is the title, and the body is nick followed by the fixed
			// invitation sentence. The url and shop_logo are passed along with them.
			share.showShare(this, merchant_name,nick+"邀请你成为TA的VIP，到店享受特权", url, shop_logo);
			break;
			
		
			
		default:
			break;
		}
		
	}
}
