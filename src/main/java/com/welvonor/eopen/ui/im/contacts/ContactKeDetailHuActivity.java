/*
 * Shows one customer's details: order count, selling price, nickname, avatar and a
 * connection-state badge, fetched from the server. onCreate reads the token and merchant id from
 * the application object, binds the views, reads four intent extras and then requests the data.
 * The success callback fills each view only when its field came back non-empty, so missing fields
 * keep the layout's text. Two rows open a customer-info screen or a private chat.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactWxKuBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

/** 
* 
* Description: 客户信息
*/
public class ContactKeDetailHuActivity extends BaseActivity {
	private RelativeLayout rl_baseinfo,rl_wxchat;
	private CircleImageView cv_logo;
	private TextView tv_costnum,tv_ordernum,tv_wxname,tv_state;
	private SharedPreferences sp;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private String unite_user_id;
	private String supplier_id;
	private String supplier_name;
	private String friend_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactwxkh);
		// The application context is cast to MyApp, which supplies the session token and merchant
		// id sent with the request.
		myApp=(MyApp)getApplicationContext();
		sp=myApp.getMustElement();
		token=myApp.getToken();
		merchant_id=myApp.getMerchant_id();
		// Views are bound before loadMore, so they exist when the callback fills them.
		initView();
		Intent intent=getIntent();
		unite_user_id=intent.getStringExtra("unite_user_id");
		friend_id=intent.getStringExtra("friend_id");
	    supplier_id=intent.getStringExtra("supplier_id");
	    supplier_name=intent.getStringExtra("supplier_name");
		// The extras are passed as they are; an empty unite_user_id means no request is made.
		loadMore(unite_user_id,friend_id,supplier_id);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);

		top_tittle.setText("客户资料");
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		tv_costnum=(TextView) findViewById(R.id.tv_costnum);
		tv_ordernum=(TextView) findViewById(R.id.tv_ordernum);
		tv_wxname=(TextView) findViewById(R.id.tv_wxname);
		tv_state=(TextView) findViewById(R.id.tv_state);
		rl_baseinfo=(RelativeLayout) findViewById(R.id.rl_baseinfo);
		rl_wxchat=(RelativeLayout) findViewById(R.id.rl_wxchat);
		cv_logo=(CircleImageView) findViewById(R.id.cv_logo);
		//跳转客户信息
		rl_baseinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only unite_user_id is forwarded to the info screen.
				Intent intent= new Intent(ContactKeDetailHuActivity.this, ContactWxKeHuInfoActivity.class);
				intent.putExtra("unite_user_id",unite_user_id);
				startActivity(intent);
			}
		});
		//点击跳转聊天界面
		rl_wxchat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both values must be non-empty; the chat target is "UNITEUSER_" plus the id, so
				// id 42 opens "UNITEUSER_42" titled with supplier_name.
				if(StringUtils.isNotEmpty(supplier_name)&&StringUtils.isNotEmpty(unite_user_id)) {
					RongIM.getInstance().startPrivateChat(ContactKeDetailHuActivity.this, "UNITEUSER_" + unite_user_id, supplier_name);
				}
			}
		});
	}

	
	/*
	 * 加载
	 * */
	public void loadMore(String unite_user_id,String friend_id,String supplier_id){
		// Without a user id nothing is requested and every view keeps its layout text.
		if(StringUtils.isNotEmpty(unite_user_id)){
			MyNet.Inst().wxfriendinfo_index(this ,token,merchant_id,unite_user_id,friend_id,supplier_id,new ApiCallback() {
				// A network error does nothing, so the views keep their layout text.
				@Override
				public void onNetError(String data) {

				}
				@Override
				public void onDataSuccess(JSONObject data) {
					// Only the "data" member is parsed into the bean; if parsing yields null, no
					// view changes.
					ContactWxKuBean contactWxKuBean = JSON.parseObject(data.getString("data"),ContactWxKuBean.class);
					if(contactWxKuBean!=null){
						// Each field is applied only when non-empty, so a missing field keeps
						// whatever the layout shows.
						if(StringUtils.isNotEmpty(contactWxKuBean.getOrder_num())){
							tv_ordernum.setText(contactWxKuBean.getOrder_num());
						}
						if(StringUtils.isNotEmpty(contactWxKuBean.getSelling_price())){
							tv_costnum.setText(contactWxKuBean.getSelling_price());
						}
						if(StringUtils.isNotEmpty(contactWxKuBean.getUser_nick())){
							tv_wxname.setText(contactWxKuBean.getUser_nick());
						}
						if(StringUtils.isNotEmpty(contactWxKuBean.getHead_img())){
							ImageLoader.getInstance().displayImage(contactWxKuBean.getHead_img(),cv_logo);
						}
						// "1" styles the badge green and "0" grey; any other non-empty value keeps
						// the layout style but still gets the click listener below.
						if(StringUtils.isNotEmpty(contactWxKuBean.getIs_link())) {
							if(contactWxKuBean.getIs_link().equals("1")){
								tv_state.setBackgroundResource(R.drawable.btn_green_shape);
								tv_state.setText("连接中");
								tv_state.setTextColor(getResources().getColor(R.color.wx_green));
							}
							else if(contactWxKuBean.getIs_link().equals("0")){
								tv_state.setBackgroundResource(R.drawable.btn_hui_shape);
								tv_state.setText("断开连接");
								tv_state.setTextColor(getResources().getColor(R.color.hui));
							}
							// The badge opens the help screen whenever is_link is non-empty,
							// whatever its value.
							tv_state.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent= new Intent(ContactKeDetailHuActivity.this, ContactWxKeHuHelpActivity.class);
									startActivity(intent);
								}
							});
						}
					}
				}

				@Override
				public void onDataError(JSONObject data) {
					// Shows the server's "msg" text in a one-button alert.
					AlertHelper.create1BTAlert(ContactKeDetailHuActivity.this,data.getString("msg"));
				}

			});
		}

	}
}
