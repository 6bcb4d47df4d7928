/*
 * Shows one customer's summary screen. onCreate takes the session token and merchant id from
 * MyApp, finds the views in initView, reads the ids from the launching Intent, and then calls
 * loadMore, whose MyNet callback fills order count, sales amount, nickname, avatar and link state.
 * The base-info row opens ContactWxKeHuInfoActivity with unite_user_id. The chat row starts a
 * RongIM private chat. The state label opens ContactWxKeHuHelpActivity, but only after a response
 * has carried a link state.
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

public class ContactWxKeHuActivity extends BaseActivity {
	
	private SharedPreferences sp;

    /**
     * These views are written from the network callback, so initView must find them before any
     * response can arrive.
     */
    private TextView tv_costnum,tv_ordernum,tv_wxname,tv_state;
    private RelativeLayout rl_wxchat,rl_baseinfo;
    
    private CircleImageView cv_logo;
    
    private MyApp myApp ;

    /**
     * token and merchant_id come from MyApp and the rest from Intent extras; an extra that is
     * absent stays null.
     */
    private String token,merchant_id,unite_user_id,supplier_id,supplier_name,friend_id;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactwxkh);
        myApp =   (MyApp) getApplicationContext();
        sp =   myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        initView();
        Intent intent = getIntent();
        unite_user_id = intent.getStringExtra("unite_user_id");
        friend_id = intent.getStringExtra("friend_id");
        supplier_id = intent.getStringExtra("supplier_id");
        supplier_name = intent.getStringExtra("supplier_name");
        // This runs after initView so that the callback never writes into views that have not been
        // found yet.
        loadMore(unite_user_id,friend_id,supplier_id);
    }
    @Override
    public void onResume() {
           super.onResume();
    }
    //初始化
    public void initView(){
        //头部初始化
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        top_tittle.setText("客户资料");
        left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
        tv_costnum = (TextView) findViewById(R.id.tv_costnum);//销售金额
        tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);//订单数量
        tv_wxname = (TextView) findViewById(R.id.tv_wxname);//微信名称
        tv_state = (TextView) findViewById(R.id.tv_state);//联接状态
        
        rl_baseinfo = (RelativeLayout) findViewById(R.id.rl_baseinfo);
        rl_wxchat = (RelativeLayout) findViewById(R.id.rl_wxchat);
        
        cv_logo = (CircleImageView) findViewById(R.id.cv_logo);//微信头像
        
        rl_baseinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
		         // unite_user_id is read when the row is tapped, so it carries the value onCreate
		         // took from the Intent.
		         Intent intent = new Intent(ContactWxKeHuActivity.this,ContactWxKeHuInfoActivity.class);
		         intent.putExtra("unite_user_id", unite_user_id);
		         startActivity(intent);
			}
		});
        rl_wxchat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Both values must be non-empty or the tap does nothing; for example unite_user_id
				// "42" opens the chat with target id "UNITEUSER_42", titled with supplier_name.
				if (StringUtils.isNotEmpty(supplier_name)&&StringUtils.isNotEmpty(unite_user_id)) {
	                RongIM.getInstance().startPrivateChat(ContactWxKeHuActivity.this,"UNITEUSER_"+unite_user_id, supplier_name);
		          }
			}
		});
    }
    //加载客户资料
    public void loadMore(String unite_user_id,String friend_id,String supplier_id){
        // Without a unite_user_id no request is sent, and the views keep the text set by the
        // layout.
        if (StringUtils.isNotEmpty(unite_user_id)) {
            MyNet.Inst()
            .wxfriendinfo_index(ContactWxKeHuActivity.this, token, merchant_id, unite_user_id,friend_id,supplier_id, new ApiCallback() {
                @Override
                public void onNetError(String data) {
                }
                @Override
                public void onDataSuccess(JSONObject jsonObject) {
                    // The response's "data" field is a JSON string parsed into the bean; a null
                    // result leaves the screen untouched.
                    ContactWxKuBean bean = JSON.parseObject(jsonObject.getString("data"),ContactWxKuBean.class);
                    if (bean != null) {
                        // Each view is set only when its field is non-empty, so a missing field
                        // keeps whatever text the view already shows.
                        if (StringUtils.isNotEmpty(bean.getOrder_num())) {
                            tv_ordernum.setText(bean.getOrder_num());
                        }
                        if (StringUtils.isNotEmpty(bean.getSelling_price())) {
                            tv_costnum.setText(bean.getSelling_price());
                        }
                        if (StringUtils.isNotEmpty(bean.getUser_nick())) {
                            tv_wxname.setText(bean.getUser_nick());
                        }
                        if (StringUtils.isNotEmpty(bean.getHead_img())) {
                            ImageLoader.getInstance().displayImage(bean.getHead_img(), cv_logo);
                        }
                        if (StringUtils.isNotEmpty(bean.getIs_link())) {
                        // Only "1" and "0" change the label's style; any other non-empty value
                        // leaves it as it was but still gets the click listener below.
                        if (bean.getIs_link().equals("1")) {
                        	tv_state.setBackgroundResource(R.drawable.btn_green_shape);
                        	tv_state.setText("连接中");
                        	tv_state.setTextColor(getResources().getColor(R.color.wx_green));
                        }else if (bean.getIs_link().equals("0")) {
                         	tv_state.setBackgroundResource(R.drawable.btn_hui_shape);
                        	tv_state.setText("断开连接");
                        	tv_state.setTextColor(getResources().getColor(R.color.hui));
                        }
                        // The help screen becomes reachable from the label only when is_link came
                        // back non-empty.
                        tv_state.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(ContactWxKeHuActivity.this,ContactWxKeHuHelpActivity.class);
                                startActivity(intent);
                            }
                        });
                       }
                    }
                }
                @Override
                public void onDataError(JSONObject jsonObject) {
                    // The server's "msg" text is shown in an alert with a single button.
                    AlertHelper.create1BTAlert(ContactWxKeHuActivity.this, jsonObject.getString("msg"));
                }
                
            });
        }
       }
}
