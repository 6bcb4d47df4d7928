/*
 * Shows a help screen that has no data. onCreate sets its layout and initView titles the header
 * and makes the back area close the screen, returning to ContactWxKeHuActivity, whose
 * connection-state label opens it. No Intent extras are read and no request is made.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.view.CircleImageView;

public class ContactWxKeHuHelpActivity extends BaseActivity {
	
	private SharedPreferences sp;

    private TextView tv_costnum,tv_ordernum,tv_wxname,tv_state;
    private RelativeLayout rl_wxchat,rl_baseinfo;
    
    private CircleImageView cv_logo;
    
    private MyApp myApp ;

    private String token,merchant_id,unite_user_id,supplier_id,supplier_name,friend_id;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactwxkhhelp);
        initView();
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
        top_tittle.setText("帮助");
        // Finishing the activity returns to whichever screen started it.
        left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
    }
}
