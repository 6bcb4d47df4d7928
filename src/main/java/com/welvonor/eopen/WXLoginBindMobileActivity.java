/*
 * Asks for a mobile number while binding a WeChat login, checks its format on the device, and then
 * asks the server about it. Whatever the server answers, the next step is
 * WXLoginVerifyMobileActivity with the mobile and unite_id. A data error from the server sets
 * isRegister to true and a success sets it to false. A network failure shows an alert and the user
 * stays on this screen.
 */
package com.welvonor.eopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微信登录 -- 绑定手机号码
 */
public class WXLoginBindMobileActivity extends Activity {

    /**
     * Anchored pattern for 11 digits: 13x, 15x except 154, 17 followed by 0, 1, 3, 5, 6, 7 or 8,
     * or 18x, then eight more digits. For example 13812345678 matches and 14012345678 does not.
     */
    private static String mobileRegex = "^((13[0-9])|(15[^4,\\D])|(17[0135678])|(18[0-9]))\\d{8}$";//手机号码正则
    private Context mContext;
    private boolean isRegister;
    private String unite_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxlogin_bind_mobile);
        mContext = WXLoginBindMobileActivity.this;
        // Forwarded unchanged to the verify screen, where it identifies the WeChat account being
        // bound.
        unite_id = this.getIntent().getStringExtra("unite_id");
        initView();
    }

    private void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        top_tittle.setText("绑定手机号码");
        View left_RL = findViewById(R.id.left_RL);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        final EditText et_wxlogin_bind_mobile_mobile = (EditText) findViewById(R.id.et_wxlogin_bind_mobile_mobile);
        TextView tv_wxlogin_bind_mobile_next = (TextView) findViewById(R.id.tv_wxlogin_bind_mobile_next);
        tv_wxlogin_bind_mobile_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = et_wxlogin_bind_mobile_mobile.getText().toString();
                Pattern p = Pattern.compile(mobileRegex);
                Matcher m = p.matcher(mobile);
                // The pattern is anchored at both ends, so find() only succeeds when the whole
                // input is a valid number.
                if (m.find()) {
                    checkMobile(mobile);
                } else {
                    Toast.makeText(mContext, "请正确输入手机号", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void checkMobile(final String mobile) {
        MyNet.Inst().checkMobile(mContext, mobile, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(mContext, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                isRegister = false;
                Intent intent = new Intent(mContext, WXLoginVerifyMobileActivity.class);
                intent.putExtra("isRegister", isRegister);
                intent.putExtra("mobile", mobile);
                intent.putExtra("unite_id", unite_id);
                startActivity(intent);
            }

            // The server reporting an error for this number is taken as "needs registration", and
            // the verify screen is told isRegister = true.
            @Override
            public void onDataError(JSONObject data) {
                isRegister = true;
                Intent intent = new Intent(mContext, WXLoginVerifyMobileActivity.class);
                intent.putExtra("isRegister", isRegister);
                intent.putExtra("mobile", mobile);
                intent.putExtra("unite_id", unite_id);
                startActivity(intent);
            }
        });
    }
}
