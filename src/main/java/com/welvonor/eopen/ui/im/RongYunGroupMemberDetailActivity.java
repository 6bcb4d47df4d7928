/*
 * Shows one member's profile and lets the viewer chat with them or open their home page. onCreate
 * reads the member id from the "user_id" or "SEARCH_USERID" extra and the token and merchant id
 * from MyApp, and then initView sets up the screen. For each non-empty id, initView calls
 * getMemberInfoLoadMore, which asks MyNet.get_user_info for that user and parses the "data" field
 * into rongYunGroupMemberBean. The same method then fills the avatar, name and contact views. That
 * bean is the only state the buttons share: the send-message button works only after it has loaded
 * with a name, while the homepage button needs only the ids.
 */
package com.welvonor.eopen.ui.im;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RongYunGroupMemberBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.HomePageActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

public class RongYunGroupMemberDetailActivity extends BaseActivity {
	/**
	 * Member id from the "user_id" extra. It stays "" until onCreate reads the intent, so the
	 * first initView pass starts no fetch.
	 */
	private String user_idString = "";
	private String titleString = "";
	private CircleImageView cv_memberlogo;
	private TextView tv_member_name;
	private TextView tv_member_contact;
	private TextView tv_member_num;
	private String cv_memberlogoString;
	private String tv_member_nameString;
	private SharedPreferences sp;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private TextView top_tittle;
	Intent intent;
	Button bt_homepage;
	Button bt_sendmessage;
	/**
	 * Set by onDataSuccess. It is null until a response arrives, which is why the send-message
	 * handler checks it before reading the name.
	 */
	RongYunGroupMemberBean rongYunGroupMemberBean;
	private View right_RL, left_RL;
	/**
	 * Second source of the member id, read from the "SEARCH_USERID" extra. The fetch, the chat and
	 * the homepage button each use it alongside user_idString.
	 */
	private String SEARCH_USERID = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rongyun_groupmember);
		initView();

		// The extras are read only after the first initView, so that pass saw both ids as "" and
		// skipped the network call.
		intent = getIntent();
		user_idString = intent.getStringExtra("user_id");
		titleString = intent.getStringExtra("title");
		SEARCH_USERID = intent.getStringExtra("SEARCH_USERID");

		// 初始化数据
		myApp = (MyApp) getApplicationContext();
		// The token and merchant_id must be set before the next initView, because
		// getMemberInfoLoadMore sends both with the request.
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		// Runs the setup a second time now that the ids and the session are known. Only this pass
		// can start getMemberInfoLoadMore.
		initView();

	}

	public void initView() {

		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		final TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);

		top_tittle.setText("客户资料");
		left_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		cv_memberlogo = (CircleImageView) findViewById(R.id.cv_memberlogo);
		tv_member_name = (TextView) findViewById(R.id.tv_member_name);
		tv_member_contact = (TextView) findViewById(R.id.tv_member_contact);
		tv_member_num = (TextView) findViewById(R.id.tv_member_num);

		bt_sendmessage = (Button) findViewById(R.id.bt_sendmessage);
		bt_homepage = (Button) findViewById(R.id.bt_homepage);

		bt_sendmessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// the member info may not have been loaded yet
				if (StringUtils.isNotEmpty(user_idString)
						&& rongYunGroupMemberBean != null
						&& StringUtils.isNotEmpty(rongYunGroupMemberBean
								.getName()) && RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(
							RongYunGroupMemberDetailActivity.this,
							user_idString,
							rongYunGroupMemberBean.getName());
				}
				;
				// The same checks, keyed on SEARCH_USERID, for screens opened with that extra
				// instead of user_id.
				if (StringUtils.isNotEmpty(SEARCH_USERID)
						&& rongYunGroupMemberBean != null
						&& StringUtils.isNotEmpty(rongYunGroupMemberBean
								.getName()) && RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(
							RongYunGroupMemberDetailActivity.this,
							SEARCH_USERID,
							rongYunGroupMemberBean.getName());
				}
			}
		});

		bt_homepage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A non-empty user_id wins. SEARCH_USERID is used only when user_id is empty.
				if(StringUtils.isNotEmpty(user_idString)){
					// If the id is the logged-in user's, HomePageActivity opens with no extras.
					// Otherwise it gets the id plus isOther=true, for example user_id "42" and
					// isOther true when the viewer is someone else.
					if(user_idString.equals(myApp.getUser_id())){
						Intent intent = new Intent(RongYunGroupMemberDetailActivity.this,HomePageActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(RongYunGroupMemberDetailActivity.this, HomePageActivity.class);
						intent.putExtra("user_id", user_idString);
						intent.putExtra("isOther", true);
						startActivity(intent);
					}
				}else{
					if(SEARCH_USERID.equals(myApp.getUser_id())){
						Intent intent = new Intent(RongYunGroupMemberDetailActivity.this, HomePageActivity.class);
						startActivity(intent);
					}else{
						Intent intent = new Intent(RongYunGroupMemberDetailActivity.this, HomePageActivity.class);
						intent.putExtra("user_id", SEARCH_USERID);
						intent.putExtra("isOther", true);
						startActivity(intent);
					}
				}
			}
		});

		// Each non-empty id starts its own request, and every response overwrites the same bean
		// and views.
		if (StringUtils.isNotEmpty(user_idString)) {
			getMemberInfoLoadMore(user_idString);
		}
		if (StringUtils.isNotEmpty(SEARCH_USERID)) {
			getMemberInfoLoadMore(SEARCH_USERID);
		}

	}

	/**
	 * Fetches one user's info with the session token and merchant id. Success fills the views, and
	 * a network or data error shows a one-button alert.
	 */
	public void getMemberInfoLoadMore(String _user_id) {
		MyNet.Inst().get_user_info(this, token, merchant_id, _user_id,
				new ApiCallback() {
					@Override
					public void onNetError(String msg) {
						AlertHelper.create1BTAlert(
								RongYunGroupMemberDetailActivity.this, msg);
					}

					public void onDataSuccess(JSONObject json) {
						// The "data" field is read as a JSON string and parsed into the bean,
						// which replaces any earlier result.
						rongYunGroupMemberBean = JSON.parseObject(
								json.getString("data"),
								RongYunGroupMemberBean.class);
						// Only a null logo falls back to the default drawable, set as the
						// background. An empty string is still passed to ImageLoader.
						if (rongYunGroupMemberBean.getLogo() != null) {
							ImageLoader.getInstance().displayImage(
									rongYunGroupMemberBean.getLogo(),
									cv_memberlogo);
						} else {
							cv_memberlogo
									.setBackgroundResource(R.drawable.default_logo);
						}
						tv_member_name.setText(rongYunGroupMemberBean.getName());
						// The label is the contact type plus a colon, for example type "phone"
						// shows "phone:", and the value goes in tv_member_num.
						tv_member_contact
								.setText(rongYunGroupMemberBean
										.getContactinfo_type() + ":");
						tv_member_num.setText(rongYunGroupMemberBean
								.getContactinfo());
					}

					@Override
					public void onDataError(JSONObject json) {
						// Data errors show the response's "msg" field.
						AlertHelper.create1BTAlert(
								RongYunGroupMemberDetailActivity.this,
								json.getString("msg"));
					};
				});
	}

}
