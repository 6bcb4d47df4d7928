/*
 * Lets the user enter and redeem an invitation code, either on its own or from a registration flow
 * that can skip ahead to MainActivity. onCreate reads the isregist and MarketMainActivity extras
 * and the session values before init, because init picks the skip label from isregist and the
 * shared right listener reads both flags. A submit sends the trimmed code through useInviteCode.
 * On success the field is cleared, and once the message is confirmed the activity finishes with a
 * result code chosen from the caller's extra.
 */
package com.welvonor.eopen.ui.shop.inviteCode;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.MainActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

public class WsInviteAddCodeActivity extends BaseActivity {
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;

	private View left_RL;
	private View right_RL;
	private TextView rigth_text;
	private TextView top_tittle;
	private TextView sumit;
	private EditText newcode;

	private boolean isregist;
	private String marketMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wsapply_applycode);
		// When the extra is missing, isregist defaults to false. That leaves the right label empty
		// and makes right_RL a second submit button.
		isregist = getIntent().getBooleanExtra("isregist", false);
		marketMain = getIntent().getStringExtra("MarketMainActivity");
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		this.init();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public void init() {
		newcode = (EditText) this.findViewById(R.id.newcode);
		sumit = (TextView) this.findViewById(R.id.sumit);
        top_tittle = (TextView) this.findViewById(R.id.top_tittle);
        rigth_text=(TextView)this.findViewById(R.id.right_text);
    	left_RL = this.findViewById(R.id.left_RL);
    	right_RL = this.findViewById(R.id.right_RL);
    	
		left_RL.setOnClickListener(left);
		top_tittle.setText("使用邀请码");
		if (isregist){
			rigth_text.setText("跳过");
		}else{
			rigth_text.setText("");
		}
		// sumit and right_RL share one listener. In registration mode only right_RL skips
		// to MainActivity; the submit button sends the code.
		sumit.setOnClickListener(right);
		right_RL.setOnClickListener(right);
	}

	OnClickListener left = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			WsInviteAddCodeActivity.this.finish();
		}
	};
	OnClickListener right = new OnClickListener() {
		// Holds the progress dialog of the latest submit. Each submit replaces it, and the
		// callbacks dismiss whichever one is current.
		private Dialog windowsBar;

		@Override
		public void onClick(View arg0) {
			// Outside registration mode a right_RL tap falls into the else branch and submits the
			// code as well. The skip path starts MainActivity without finishing this activity.
			if (isregist && arg0 == right_RL) {
				Intent intent = new Intent(WsInviteAddCodeActivity.this,
						MainActivity.class);
				startActivity(intent);
			}else{
				// The check and the request both use the trimmed text, so whitespace-only input is
				// refused here.
				if (StringUtils.isEmpty(newcode.getText().toString().trim())){
					AlertHelper.create1BTAlert(WsInviteAddCodeActivity.this, "请先填写邀请码！");
					return;
				}
				windowsBar = ProgressBarHelper.createWindowsBar(WsInviteAddCodeActivity.this);
				MyNet.Inst().useInviteCode(WsInviteAddCodeActivity.this, token, merchant_id, 
			    		newcode.getText().toString().trim(), new ApiCallback(){
	
							@Override
							public void onNetError(String data) {
								if(windowsBar!=null&&windowsBar.isShowing()){
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(WsInviteAddCodeActivity.this, data);
							}
	
							@Override
							public void onDataSuccess(JSONObject data) {
								if(windowsBar!=null&&windowsBar.isShowing()){
									windowsBar.dismiss();
								}
								try {
									// The field is cleared before the alert, so a further tap on
									// submit is refused by the empty check.
									newcode.setText("");
									AlertHelper.create1BTAlert(WsInviteAddCodeActivity.this, data.getString("msg"),new AlertCallback() {
										
										@Override
										public void onConfirm(String data) {
											// Comparing from the literal works with a null extra.
											// A missing MarketMainActivity value gives result 25,
											// and only the value yes gives 24.
											if("yes".equals(marketMain)){
												WsInviteAddCodeActivity.this
														.setResult(24);
												WsInviteAddCodeActivity.this
														.finish();
												
											}else{
												WsInviteAddCodeActivity.this
														.setResult(25);
												WsInviteAddCodeActivity.this
														.finish();
											}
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
								if(windowsBar!=null&&windowsBar.isShowing()){
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(WsInviteAddCodeActivity.this, data.getString("msg"));
							}
	
				});
			}
		}
	};

}
