/*
 * Shows one customer's basic details. onCreate takes the token and merchant id from MyApp, finds
 * the views, reads unite_user_id from the Intent and requests the data through
 * wxfriendinfo_wx_info; the callback fills nickname, sex, mobile and authorization count. The OA
 * row passes unite_user_id on to ContactWxKeHuOaActivity. The phone icon dials whatever number
 * tv_phone currently shows, so it works only once that view holds text.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

public class ContactWxKeHuInfoActivity extends BaseActivity {
	
	private SharedPreferences sp;

    private TextView tv_sex,tv_num,tv_phone,tv_wxname;
    private ImageView iv_phone;
    private RelativeLayout rl_oa;
    
     private MyApp myApp ;

    private String token,merchant_id,unite_user_id;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactwxkhinfo);
        myApp =   (MyApp) getApplicationContext();
        sp =   myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        initView();
        Intent intent = getIntent();
        unite_user_id = intent.getStringExtra("unite_user_id");
    
        // This is called after initView so that the callback's views already exist.
        loadMore(unite_user_id);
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
        top_tittle.setText("基本信息");
        left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        
        tv_sex = (TextView) findViewById(R.id.tv_sex);//性别
        tv_num = (TextView) findViewById(R.id.tv_num);//授权次数
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_wxname = (TextView) findViewById(R.id.tv_wxname);//微信名称
        iv_phone = (ImageView) findViewById(R.id.iv_phone);//电话
        
        rl_oa = (RelativeLayout) findViewById(R.id.rl_oa);
        rl_oa.setOnClickListener(new View.OnClickListener() {     
			@Override
			public void onClick(View arg0) {
		        	Intent intent = new Intent(ContactWxKeHuInfoActivity.this,ContactWxKeHuOaActivity.class);
		            // unite_user_id is read at tap time, after onCreate has taken it from the
		            // Intent.
		            intent.putExtra("unite_user_id", unite_user_id);
		        	startActivity(intent);
			}
		});

		iv_phone.setOnClickListener(new View.OnClickListener() {     
			@Override
			public void onClick(View paramView) {
				// The number comes from the displayed text, not from the bean; if the text is
				// empty, nothing happens. For example "12345" becomes "tel:12345". ACTION_CALL
				// places the call directly instead of opening the dialer, which on Android needs
				// the CALL_PHONE permission.
				if (StringUtils.isNotEmpty(tv_phone.getText().toString())){
		        	Intent intent = new Intent(
		                    Intent.ACTION_CALL,
		                    Uri.parse("tel:"+tv_phone.getText().toString()));
		        	startActivity(intent);
				}
			}
		});
    }
    //加载基本信息
    public void loadMore(String unite_user_id){
        // No request is made without a unite_user_id, so the views keep their layout text.
        if (StringUtils.isNotEmpty(unite_user_id)) {
            MyNet.Inst()
            .wxfriendinfo_wx_info(ContactWxKeHuInfoActivity.this, token, merchant_id, unite_user_id, new ApiCallback() {
                @Override
                public void onNetError(String data) {
                }
                @Override
                public void onDataSuccess(JSONObject jsonObject) {
                    System.out.println("data"+jsonObject);
                    // "data" holds a JSON string that is parsed into the same bean type the
                    // summary screen uses; a null bean skips every update.
                    ContactWxKuBean bean = JSON.parseObject(jsonObject.getString("data"),ContactWxKuBean.class);
                    if (bean != null) {
                        if (StringUtils.isNotEmpty(bean.getUser_nick())) {
                            tv_wxname.setText(bean.getUser_nick());
                        }
                        
                        if (StringUtils.isNotEmpty(bean.getSex())) {
                        	// The codes map "0" to not set, "1" to male and "2" to female; any
                        	// other value leaves tv_sex unchanged.
                        	if (bean.getSex().equals("0")) {
                        		tv_sex.setText("未设置");
							}else if (bean.getSex().equals("1")) {
							    tv_sex.setText("男");
							}else if (bean.getSex().equals("2")) {
							    tv_sex.setText("女");
							}
                        }
                        // The mobile number set here is the one the phone icon later dials.
                        if (StringUtils.isNotEmpty(bean.getMobile())) {
                        	tv_phone.setText(bean.getMobile());
                        }
                        if (StringUtils.isNotEmpty(bean.getAuth_num())) {
                        	tv_num.setText(bean.getAuth_num());
                        }
                    }
                }
                @Override
                public void onDataError(JSONObject jsonObject) {
                    // The server's "msg" text is shown in an alert with a single button.
                    AlertHelper.create1BTAlert(ContactWxKeHuInfoActivity.this, jsonObject.getString("msg"));
                }
                
            });
        }
       }
}
