/*
 * Lets the user set a password for a mobile number being bound to a WeChat login, then binds the
 * account and stores the returned login session. checkPwd validates the input, and only a valid,
 * matching pair reaches login, which calls wechatBindMobile with the mobile, password, unite_id
 * and a fixed unite_type of "1". On success, login saves the session fields in the app's
 * SharedPreferences before creating the splash-finish intent and opening JPushRegisterActivity
 * with the LoginBean.
 */
package com.welvonor.eopen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.LoginBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微信登录 -- 设置密码
 */
public class WXLoginSetPwdActivity extends Activity implements View.OnClickListener{

    /**
     * Needs at least six characters, letters and digits only, and rejects all-digit or all-letter
     * input. For example abc123 passes, while 123456 and abcdef fail.
     */
    private static String pwdRegex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,}$";//密码必须包含字母和数字且不少于6位正则表达式
    private Context mContext;
    private String mobile;
    /**
     * Always sent as "1" to wechatBindMobile.
     */
    private String unite_type = "1";
    private String unite_id;
    private String password;
    private LoginBean mLoginBean;
    private EditText et_wxlogin_set_pwd_set;
    private EditText et_wxlogin_set_pwd_repeat;
    private TextView tv_wxlogin_set_pwd_finish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxlogin_set_pwd);
        mContext = WXLoginSetPwdActivity.this;
        mobile = this.getIntent().getStringExtra("mobile");
        unite_id = this.getIntent().getStringExtra("unite_id");
        initView();
    }

    private void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        top_tittle.setText("设置密码");
        et_wxlogin_set_pwd_set = (EditText) findViewById(R.id.et_wxlogin_set_pwd_set);
        et_wxlogin_set_pwd_repeat = (EditText) findViewById(R.id.et_wxlogin_set_pwd_repeat);
        tv_wxlogin_set_pwd_finish = (TextView) findViewById(R.id.tv_wxlogin_set_pwd_finish);
        setListener();
    }

    private void setListener() {
        View left_RL = findViewById(R.id.left_RL);
        left_RL.setOnClickListener(this);
        tv_wxlogin_set_pwd_finish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_RL:
                finish();
                break;
            case R.id.tv_wxlogin_set_pwd_finish:
                checkPwd();
                break;
            default:
                break;
        }
    }

    private void checkPwd() {
        String pwd = et_wxlogin_set_pwd_set.getText().toString();
        String repeat = et_wxlogin_set_pwd_repeat.getText().toString();
        String pwdInput = et_wxlogin_set_pwd_set.getText().toString();
        Pattern p = Pattern.compile(pwdRegex);
        Matcher m = p.matcher(pwdInput);
        boolean matched = m.find();

        // The format check is reported before the repeat check, so a mismatch error only appears
        // once the first password is valid.
        if (matched && pwd.equals(repeat)) {
            login();
        } else if (!matched) {
            et_wxlogin_set_pwd_set.setError("请正确设置密码");
        } else if (!pwd.equals(repeat)) {
            et_wxlogin_set_pwd_repeat.setError("请正确重复您设置的密码");
        }
    }

    private void login() {
        // Re-reads the field rather than reusing the value checked in checkPwd; nothing changes it
        // between the two reads within the same click.
        password = et_wxlogin_set_pwd_set.getText().toString();
        MyNet.Inst().wechatBindMobile(mContext, mobile, password, unite_id, unite_type, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(mContext, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                // The response's "data" field is parsed into LoginBean, whose fields become the
                // stored session.
                mLoginBean = JSON.parseObject(data.getString("data"), LoginBean.class);
                SharedPreferences.Editor editor = MyApp.getInstance().getMustElement().edit();
                editor.putString("token", mLoginBean.getToken());
                editor.putString("user_id", mLoginBean.getUser_id());
                editor.putString("owner_id", mLoginBean.getOwner_id());
                editor.putString("mobile", mLoginBean.getMobile());
                editor.putString("merchant_id", mLoginBean.getMerchant_id());
                // login_name is stored from the mobile, not from a separate name field.
                editor.putString("login_name", mLoginBean.getMobile());
                editor.putString("merchant_name", mLoginBean.getMerchant_name());
                // commit() writes synchronously, so the stored session is already on disk when
                // JPushRegisterActivity starts.
                editor.commit();
                BroadcastDefine.createIntent(BroadcastDefine.TYPE_FINISH_SPLASH);
                Intent intent1 = new Intent(mContext, JPushRegisterActivity.class);
                intent1.putExtra("LoginBean", mLoginBean);
                startActivity(intent1);
            }

            @Override
            public void onDataError(JSONObject data) {
                // Server-side rejections show the response's "msg" text, and the user stays on
                // this screen to try again.
                AlertHelper.create1BTAlert(mContext, data.getString("msg"));
            }
        });
    }
}
