/*
 * Changes the account password: the user types the old password and the new one twice, the two new
 * entries must match, and userEdit sends old and new together with the merchant id and token. A
 * success reply shows a confirmation whose confirm button stores the new value under "user_number"
 * in the MustElement preferences and closes the screen. Error replies and network failures show
 * their message in a one-button alert. A separate link opens PasswordSetActivity for a reset by
 * verification code.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ReBuyBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

import java.util.ArrayList;

public class PasswordUpdateActivity extends BaseActivity {

    /**
     * Editor for the MustElement preferences; it is used only after a successful change, to record
     * the new password.
     */
    private SharedPreferences.Editor edit;
    private SharedPreferences sp;
    private MyApp myApp;
    private String token;
    private String merchant_id;
    private String phoneString;
    private EditText old_pw;
    private EditText new_pw;
    private EditText new_pw_c;
    private TextView zhifupassword_back;
    private String passwordString;
    private String check_code;
    private String codeString;

    private String old_pw_str = "";
    private String new_pw_str = "";
    private String name_str = "";
    private String email_str = "";
    private String bank_name = "";
    private String old_pay_pw_str = "";
    private String new_pay_pw_str = "";
    private String new_pay_pw_c_str;
    private String bank_bumber = "";
    private String bank_host = "";
    private LayoutInflater inflater;
    private ArrayList<ReBuyBean> list;
    private String agent_member_id;
    /*
     * for code limit start
     */
    ColorStateList oriColors;
    boolean canReSendCode;
    static final String TIMER_KEY = "register.timer";
    SharedPreferences settings;
    SharedPreferences.Editor setEditor;
    static final int RESEND_LIMIT = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindnumber_passwordupdate);
        MyApp app = (MyApp) this.getApplicationContext();
        settings = app.getSettings();
        setEditor = settings.edit();
        sp = app.getMustElement();
        edit = this.sp.edit();
        initView();
    }

    /**
     * Binds the three password inputs and wires the header: the left area closes the screen and
     * the right area submits.
     */
    private void initView() {
        View background = findViewById(R.id.background);
        TextView left_text = (TextView) findViewById(R.id.left_text);
        TextView right_text = (TextView) findViewById(R.id.right_text);
        left_text.setBackgroundResource(R.drawable.back_white);
        View left_RL = findViewById(R.id.left_RL);
        View Right_RL = findViewById(R.id.right_RL);
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        top_tittle.setText("密码修改");
        right_text.setText("提交");
        myApp = (MyApp) this.getApplicationContext();
        sp = myApp.getMustElement();
        // Token and merchant id are read once here and reused for every submit, so a token changed
        // later is not picked up while this screen is open.
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        background.setBackgroundResource(R.color.touming);
        top_tittle.setTextColor(Color.WHITE);
        right_text.setTextColor(Color.WHITE);
        zhifupassword_back = (TextView) this
                .findViewById(R.id.zhifupassword_back);
        old_pw = (EditText) this.findViewById(R.id.old_pw);
        new_pw = (EditText) this.findViewById(R.id.new_pw);
        new_pw_c = (EditText) this.findViewById(R.id.new_pw_c);
        left_RL.setOnClickListener(left);
        Right_RL.setOnClickListener(right);
        zhifupassword_back.setOnClickListener(zhifupassword_backOnClick);

    }

    /**
     * Route for users who do not know the old password: it opens the code-based reset screen
     * without finishing this one, so back returns here.
     */
    View.OnClickListener zhifupassword_backOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(PasswordUpdateActivity.this, PasswordSetActivity.class);
            PasswordUpdateActivity.this.startActivity(intent);

        }
    };
    OnClickListener left = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * Inputs are trimmed before the checks, so a field of only spaces counts as empty and
     * surrounding spaces are never sent. Empty fields and a mismatched pair each stop with an
     * alert before any request.
     */
    OnClickListener right = new OnClickListener() {

        @Override
        public void onClick(View v) {

            old_pay_pw_str = old_pw.getText().toString().trim();
            new_pay_pw_str = new_pw.getText().toString().trim();
            new_pay_pw_c_str = new_pw_c.getText().toString().trim();
            if (StringUtils.isEmpty(old_pay_pw_str)
                    || StringUtils.isEmpty(new_pay_pw_str)
                    || StringUtils.isEmpty(new_pay_pw_c_str)) {
                AlertHelper.create1BTAlert(PasswordUpdateActivity.this, "密码不能为空！");
            } else if (!new_pay_pw_str.equals(new_pay_pw_c_str)) {
                AlertHelper.create1BTAlert(PasswordUpdateActivity.this, "密码不一致！");
            } else
                MyNet.Inst().userEdit(PasswordUpdateActivity.this,
                        merchant_id, token,
                        old_pay_pw_str, new_pay_pw_str, callback);
        }
    };
    /**
     * Shared by every submit; a reply with code "0" counts as success, and any other code shows
     * the server's msg.
     */
    ApiCallback callback = new ApiCallback() {

        @Override
        public void onDataSuccess(JSONObject data) {
            try {

                // A reply lacking code makes getString return null and the equals call throw; the
                // catch prints the exception and no alert appears.
                if (data.getString("code").equals("0")) {
                    AlertHelper.create1BTAlert(PasswordUpdateActivity.this,
                            "修改成功", new AlertCallback() {

                                @Override
                                public void onConfirm(String data) {
                                    // new_pay_pw_c_str equals new_pay_pw_str here, because submit
                                    // proceeds only when they match; commit writes the value
                                    // before the activity finishes.
                                    edit.putString("user_number", new_pay_pw_c_str);
                                    edit.commit();
                                    finish();

                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                } else {
                    AlertHelper.create1BTAlert(PasswordUpdateActivity.this,
                            data.getString("msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDataError(JSONObject data) {
            String error_info = data.getString("msg").toString();
            AlertHelper.create1BTAlert(PasswordUpdateActivity.this,
                    error_info);
        }

        @Override
        public void onNetError(String data) {
            AlertHelper.create1BTAlert(PasswordUpdateActivity.this, data);
        }
    };
}
