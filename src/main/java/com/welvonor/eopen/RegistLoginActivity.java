/*
 * Final registration step: collects a password and a shop name, then sends them to the register
 * API together with the phone number passed in the "phoneString" extra. On a successful reply
 * containing user fields, it stores the returned login data (mobile, token, merchant and owner
 * ids, merchant name, display name) in the app's preference store. It then sets a "Regist" flag in
 * its own preference file and opens MainActivity with a matching extra. Backing out, by either the
 * top-left button or the hardware back key, restarts at SplashActivity instead of returning to
 * earlier steps, and server or network errors appear as single-button alerts.
 */
package com.welvonor.eopen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.LoginBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class RegistLoginActivity extends Activity {
    private TextView regist_login;
    private EditText user_password;
    private EditText user_name;
    private String passwordString;
    private String shopNameString;

    SharedPreferences settings;
    SharedPreferences.Editor edit, setEditor;
    SharedPreferences sp;

    private MyApp myApp;
    private Dialog myProgressBar;
    static final String TIMER_KEY = "register.timer";
    static final int RESEND_LIMIT = 60;
    ColorStateList oriColors;
    boolean canReSendCode;
    private Intent intent;
    private String phoneString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_setpassword);
        myApp = (MyApp) getApplicationContext();
        settings = myApp.getSettings();
        sp = myApp.getMustElement();
        edit = sp.edit();
        setEditor = settings.edit();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int res = msg.arg2;
            Object obj = msg.obj;
            Log.e("event", "event=" + event);
        }
    };

    private void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        top_tittle.setText("注册 (3/3)");
        top_tittle.setTextSize(20);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        user_password = (EditText) findViewById(R.id.user_password);
        user_name = (EditText) findViewById(R.id.user_name);
        // One watcher serves both fields, so the button follows the field changed last: filling
        // the password and then clearing the shop name disables it even though a password is
        // present.
        user_password.addTextChangedListener(textWatcher);
        user_name.addTextChangedListener(textWatcher);
        user_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // 捕获回车事件
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS); // 切换软键盘
                    }
                }
                return true;
            }
        });
        regist_login = (TextView) findViewById(R.id.regist_login);
        regist_login.addTextChangedListener(textWatcher);
        TextView top_tittle2 = (TextView) findViewById(R.id.top_tittle);
        // Overwrites the "(3/3)" title set above with the plain title.
        top_tittle2.setText("注册");
        View left_RL2 = findViewById(R.id.left_RL);
        regist_login.setOnClickListener(registLogin);
        intent = getIntent();
        if (intent != null) {
            // Phone number handed over from the earlier step; it stays null if the extra is
            // absent.
            phoneString = intent.getStringExtra("phoneString");
        }
        // Read before the user can type, so both values are read again in registLogin before use.
        passwordString = user_password.getText().toString().trim();
        shopNameString = user_name.getText().toString().trim();
        // Same view as left_RL above, so this listener replaces the plain finish and the top-left
        // button returns to the splash screen.
        left_RL2.setOnClickListener(left_back);
    }

    /**
     * 返回启动页
     */
    View.OnClickListener left_back = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RegistLoginActivity.this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    };

    View.OnClickListener registLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimmed, so whitespace-only input counts as empty and triggers the alert.
            passwordString = user_password.getText().toString().trim();
            shopNameString = user_name.getText().toString().trim();
            if (StringUtils.isEmpty(shopNameString) || StringUtils.isEmpty(passwordString)) {
                AlertHelper.create1BTAlert(RegistLoginActivity.this, "信息不能为空");
            } else {
                goRegist();
            }
        }
    };

    private void goRegist() {
        // Asynchronous: the result arrives later in one of the three callbacks, not on return from
        // this call.
        MyNet.Inst().Register(this, phoneString, passwordString, shopNameString,
                new ApiCallback() {

                    @Override
                    public void onDataSuccess(JSONObject data) {
                        try {
                            // A plain substring test on the whole JSON text: if the reply does not
                            // mention both "user_id" and "username", nothing happens and the user
                            // stays here with no message.
                            if (data.toString().contains("user_id") && data.toString().contains("username")) {
                                LoginBean registBean = JSON.parseObject(data.getString("data"), LoginBean.class);
                                edit.putString("mobile", registBean.getMobile());
                                edit.putString("token", registBean.getToken());
                                edit.putString("merchant_id", registBean.getMerchant_id());
                                edit.putString("owner_id", registBean.getOwner_id());
                                edit.putString("merchant_name", registBean.getMerchant_name());
                                // Falls back to the account name when no real name is given; for
                                // example, a real_name of "" and a username of "shop01" stores
                                // "shop01".
                                if (StringUtils.isEmpty(registBean.getReal_name())) {
                                    edit.putString("username", registBean.getUsername());
                                } else {
                                    edit.putString("username", registBean.getReal_name());
                                }
                                // commit writes synchronously, so the stored token is on disk
                                // before MainActivity starts.
                                edit.commit();
                                Intent intent = new Intent(RegistLoginActivity.this, MainActivity.class);
                                intent.putExtra("Regist", true);
                                // The flag goes into a separate "Regist" preference file in
                                // addition to the intent extra, so it outlives this launch.
                                SharedPreferences sph = getSharedPreferences("Regist", Context.MODE_PRIVATE);
                                SharedPreferences.Editor edt = sph.edit();
                                edt.putBoolean("Regist", true);
                                edt.commit();

                                startActivity(intent);
                                // Finishing removes the form, so backing out of MainActivity does
                                // not return here.
                                finish();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onDataError(JSONObject data) {
                        // Shows the server's "msg" field as the error text.
                        AlertHelper.create1BTAlert(RegistLoginActivity.this, data.getString("msg"));
                    }

                    @Override
                    public void onNetError(String data) {
                        // The network error string is shown to the user as is.
                        AlertHelper.create1BTAlert(RegistLoginActivity.this, data);
                    }
                });
    }

    private void checkEdit(String login_name, String password) {
        if (StringUtils.isEmpty(login_name)) {
            AlertHelper.create1BTAlert(this, "账号不能为空");
            return;
        }

        if (StringUtils.isEmpty(password)) {
            AlertHelper.create1BTAlert(this, "密码不能为空");
            return;
        }
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (StringUtils.isNotEmpty(s)) {
                regist_login.setClickable(true);
                regist_login.setEnabled(true);
            } else {
                regist_login.setClickable(false);
                regist_login.setEnabled(false);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and restarts the splash screen rather than returning to
        // the previous registration step.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
