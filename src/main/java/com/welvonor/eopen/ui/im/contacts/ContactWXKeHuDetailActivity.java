/*
 * Shows the detail screen for one WeChat customer contact. onCreate reads the session token and
 * merchant id from the application object and the ids and nickname from the launching intent. It
 * then requests the contact's record. The success callback fills the order count, price, nickname,
 * avatar and link-state badge. Two rows open a base-info screen and a RongIM private chat, both
 * keyed by unite_user_id.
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
 * Every field is set once in onCreate, before any click or network callback can read it.
 */
public class ContactWXKeHuDetailActivity extends BaseActivity {
	private SharedPreferences sp;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private String unite_user_id; //用户ID
	private String friend_id;
	private String supplier_id ;//供应商ID 采购商或供应商 ID
    private String supplier_name;
	private TextView tv_costnum,tv_ordernum,tv_wxname,tv_state;
	private RelativeLayout rl_baseinfo,rl_wxchat;
	private CircleImageView cv_logo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contactwxkh);
		myApp=(MyApp) getApplicationContext();
		sp=myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// initView must run before loadMore, because the response callback writes into the views
		// that initView looks up.
		initView();
		 Intent intent=getIntent();
		 unite_user_id = intent.getStringExtra("unite_user_id");
		 friend_id = intent.getStringExtra("friend_id");
		 supplier_id = intent.getStringExtra("supplier_id");
		 supplier_name = intent.getStringExtra("supplier_name");
		// The ids arrive as intent extras from the friend list. Any of them may be null if the
		// caller omitted it.
		loadMore(unite_user_id,friend_id,supplier_id);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView() {
		TextView top_tittle = (TextView) this.findViewById(R.id.top_tittle);
		View left_RL = this.findViewById(R.id.left_RL);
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
		rl_baseinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ContactWXKeHuDetailActivity.this,
						ContactWxKeHuInfoActivity.class);
				intent.putExtra("unite_user_id", unite_user_id);
				startActivity(intent);
			}
		});
		rl_wxchat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                // The chat opens only when both the nickname and the user id are non-empty;
                // otherwise the tap does nothing. The IM target id is the user id with a prefix,
                // so id "42" becomes "UNITEUSER_42", and the nickname is passed as the chat title.
                if (StringUtils.isNotEmpty(supplier_name)&&StringUtils.isNotEmpty(unite_user_id)){
                    RongIM.getInstance().startPrivateChat(ContactWXKeHuDetailActivity.this,"UNITEUSER_"+unite_user_id,supplier_name);
                }
			}
		});

	}
	
	/**
	 * Despite its name, this sends a single request and loads no pages. With a null or empty
	 * unite_user_id nothing is sent, and the views keep their layout defaults.
	 */
	public void loadMore(String unite_user_id,String friend_id,String supplier_id) {
		if(StringUtils.isNotEmpty(unite_user_id)){
			MyNet.Inst().wxfriendinfo_index(this,token,merchant_id,unite_user_id,
					friend_id,supplier_id,new ApiCallback() {

				@Override
				public void onNetError(String data) {

				}

				@Override
				public void onDataSuccess(JSONObject data) {
					// Only the "data" member of the response is mapped onto the bean. If it parses
					// to null, the screen stays unchanged.
					ContactWxKuBean contactWxKuBean=JSON.parseObject(data.getString("data"),
							ContactWxKuBean.class);
					if(contactWxKuBean!=null){
						// Each field is written only when it is non-empty. An empty value leaves
						// whatever text the layout already shows.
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
						if(StringUtils.isNotEmpty(contactWxKuBean.getIs_link())){
							// Only "1" and "0" restyle the badge. Any other non-empty value leaves
							// its look unchanged, but the click listener below is still attached.
							if(contactWxKuBean.getIs_link().equals("1")){//连接状态:1为连接中，0为断开连接
								tv_state.setBackgroundResource(R.drawable.btn_green_shape);
								tv_state.setText("连接中");
								tv_state.setTextColor(getResources().getColor(R.color.wx_green));
							}else if(contactWxKuBean.getIs_link().equals("0")){
								tv_state.setBackgroundResource(R.drawable.btn_hui_shape);
								tv_state.setText("断开连接");
								tv_state.setTextColor(getResources().getColor(R.color.hui));
							}
							// The badge opens the help screen only after a response with a
							// non-empty is_link has arrived.
							tv_state.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(ContactWXKeHuDetailActivity.this,
											ContactWxKeHuHelpActivity.class);
									startActivity(intent);
								}
							});
						}
					}
				}

				@Override
				public void onDataError(JSONObject data) {
					// A server-side error shows the response's "msg" text in a one-button alert.
					AlertHelper.create1BTAlert(ContactWXKeHuDetailActivity.this, data.getString("msg"));
				}
			});
		}
	}
}
