/*
 * Lets the user type feedback and submit it, after a non-empty check, through MyNet.feedback with
 * the token and merchant id read from MyApp in onCreate. A progress dialog is shown while the
 * request runs. Each callback dismisses it before showing an alert, and only success clears the
 * text box. The back area finishes the activity.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

/**
 * 功能描述：意见反馈页
 *
 */
public class FeedBackActivity extends BaseActivity {



    private View left_RL;
    private View right_RL;
    private TextView top_tittle;
    private EditText feedback_ET;
    private TextView commit_TV;
    private String token;
    private SharedPreferences sp;
    private String agent_member_id;
    private String check_code;
    private MyApp myApp;
    private String merchant_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feedback);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        initView();
    }

    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        right_RL = findViewById(R.id.right_RL);
        top_tittle.setText("意见反馈");
        feedback_ET = (EditText) findViewById(R.id.fb_ET);
        commit_TV = (TextView) findViewById(R.id.commit_TV);
        left_RL.setOnClickListener(left);
        commit_TV.setOnClickListener(commit);

    }

    View.OnClickListener commit = new View.OnClickListener() {
        // Holds the dialog of the latest submission; each accepted click creates a new one, and
        // the callbacks dismiss whichever dialog this field holds when they run.
        private Dialog windowsBar;

        @Override
        public void onClick(View v) {
            // Trimmed first, so input of only whitespace counts as empty and is rejected with an
            // alert before any request is sent.
            String content = feedback_ET.getText().toString().trim();
            if (StringUtils.isEmpty(content)) {
                AlertHelper.create1BTAlert(FeedBackActivity.this, "请填写意见");
            } else {
                windowsBar = ProgressBarHelper.createWindowsBar(FeedBackActivity.this);
                MyNet.Inst().feedback(FeedBackActivity.this, merchant_id, token, "1",content, new ApiCallback() {
                    @Override
                    public void onNetError(String data) {
                        if (windowsBar != null && windowsBar.isShowing()) {
                            windowsBar.dismiss();
                        }

                        AlertHelper.create1BTAlert(FeedBackActivity.this,  data);
                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {
                        if (windowsBar != null && windowsBar.isShowing()) {
                            windowsBar.dismiss();
                        }
                        // Shows the server's msg and clears the input; an exception here is
                        // printed, and the text is then kept because setText is not reached.
                        try {
                            AlertHelper.create1BTAlert(FeedBackActivity.this, data.getString("msg"));
                            feedback_ET.setText("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDataError(JSONObject data) {
                        if (windowsBar != null && windowsBar.isShowing()) {
                            windowsBar.dismiss();
                        }

                        // Shows the server's msg and keeps the typed text, so the user can send it
                        // again.
                        AlertHelper.create1BTAlert(FeedBackActivity.this, data.getString("msg"));
                    }
                });
            }

        }
    };

    View.OnClickListener left = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

}
