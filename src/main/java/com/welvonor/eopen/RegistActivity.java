/*
 * Runs the first step of a phone-based flow that either registers a new account or recovers a
 * password, chosen by the integer extra "passlogin" (21 means registration, anything else
 * recovery). The user enters a phone number and the text of a locally generated picture captcha.
 * The next button validates the number, compares the captcha case-insensitively against img_code,
 * and starts RegistSmsActivity for a result, passing the phone and passlogin. When that screen
 * returns under request code 110, this one finishes as well. Meanwhile the agreement URL is
 * fetched in the background for the agreement link, and a WeChat authorization request is offered
 * as another way in.
 */
package com.welvonor.eopen;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.BPUtil;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.ValidateHelper;
import com.welvonor.eopen.webview.WebViewActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class RegistActivity extends Activity {
    private TextView regist_btn;
    private EditText user_edit;
    private TextView code_edit;
    private ImageView img_button;
    /**
     * Flow selector read from the launching intent: 21 selects registration, while 0 (extra
     * absent) or any other value is treated as password recovery.
     */
    private int passlogin;
    private MyApp myApp;
    private SharedPreferences settings;
    private String phoneString;
    private String codeString;
    /**
     * Lowercased text of the captcha currently shown; every place that draws a new bitmap also
     * rewrites this so the two stay in step.
     */
    private String img_code;
    private SharedPreferences.Editor edit, setEditor;
    private SharedPreferences sp;
    private RelativeLayout left_RL;
    private BPUtil bpUtil;
    private TextView tV_toread;
    private TextView tv_regist_wechat_login;
    private IWXAPI api;
    /**
     * Stays null until getAgreementUrl succeeds, and the agreement link checks for that.
     */
    private String protocol;//使用协议

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        myApp = (MyApp) getApplicationContext();
        settings = myApp.getSettings();
        sp = myApp.getMustElement();
        edit = sp.edit();
        setEditor = settings.edit();
        bpUtil = new BPUtil();
        initView();
    }


    private void initView() {
        user_edit = (EditText) findViewById(R.id.user_edit);
        code_edit = (TextView) findViewById(R.id.img_code);
        img_button = (ImageView) findViewById(R.id.img_button);
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        top_tittle.setTextSize(20);
        regist_btn = (TextView) findViewById(R.id.regist_next);
        img_button.setOnClickListener(refreshOnClick);
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        tV_toread = (TextView) findViewById(R.id.TV_toread);
        tV_toread.setOnClickListener(tip);
        View left_RL = findViewById(R.id.left_RL);
        //关闭页面
        left_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-reads the extra on each tap: only the registration flow (21) goes back to the
                // splash screen, and every other value just closes this screen.
                passlogin = getIntent().getIntExtra("passlogin", 0);
                if (passlogin!=0){
                    if (passlogin == 21){
                        Intent intent = new Intent(RegistActivity.this, SplashActivity.class);
                        startActivity(intent);
                        finish();
                    }else{
                        finish();
                    }
                }else{
                    finish();
                }
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            passlogin = getIntent().getIntExtra("passlogin", 0);
            // A missing extra gives 0, which falls through to the password-recovery title.
            if (passlogin != 0 && passlogin == 21) {
                top_tittle.setText("注册 (1/3)");
            } else {
                top_tittle.setText("找回密码  (1/3)");
            }
        }
        //--验证码等-判断
        regist_btn.setOnClickListener(nextOnClick);
        tv_regist_wechat_login = (TextView) findViewById(R.id.tv_regist_wechat_login);
        //点击微信登录注册
        tv_regist_wechat_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this screen as the source of the WeChat request on the shared app object
                // before the request is sent.
                myApp.setwx_from(2);
                api = WXAPIFactory.createWXAPI(RegistActivity.this, "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
                if (!api.isWXAppInstalled()) {
                    Toast.makeText(RegistActivity.this, "请先安装微信应用", Toast.LENGTH_SHORT).show();
                }
                if (!api.isWXAppSupportAPI()) {
                    Toast.makeText(RegistActivity.this, "请先更新微信应用", Toast.LENGTH_SHORT).show();
                }
                SendAuth.Req req = new SendAuth.Req();
                // snsapi_userinfo asks WeChat for permission to read the user's profile, and state
                // is echoed back in the reply so it can be matched to this request.
                req.scope = "snsapi_userinfo";
                req.state = "wechat_state";
                api.sendReq(req);
            }
        });
        // One watcher serves every field, so the button follows whichever field changed last:
        // typing a phone and then clearing the captcha field disables it even though the phone is
        // filled.
        user_edit.addTextChangedListener(textWatcher);
        code_edit.addTextChangedListener(textWatcher);
        regist_btn.addTextChangedListener(textWatcher);
        user_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only an Enter key event toggles the keyboard; returning true consumes every
                // editor action, including IME actions that arrive with a null event.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) { // 捕获回车事件
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS); // 切换软键盘
                    }
                }
                return true;
            }
        });
        // The code is read right after the bitmap is created and lowercased, so later comparisons
        // ignore case.
        img_button.setImageBitmap(BPUtil.getInstance().createBitmap());
        img_code = BPUtil.getInstance().getCode().toLowerCase();
        // Starting the fetch here means protocol is usually ready before the agreement link is
        // tapped.
        getAgreementUrl();//登录注册协议接口
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    View.OnClickListener tip = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the URL has not arrived, or an earlier fetch failed, a tap retries the fetch
            // and asks the user to try again rather than opening the page without a URL.
            if (protocol == null) {
                getAgreementUrl();
                Toast.makeText(RegistActivity.this, "协议加载中，请稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            //跳转到使用协议界面
            Intent intent=new Intent(RegistActivity.this,WebViewActivity.class);
            intent.putExtra("url",protocol);
            intent.putExtra("title","使用协议");
            //isRegist为true时，表示是登录注册界面跳转过去的
            intent.putExtra("isRegist",true);
            startActivity(intent);
        }
    };

    private void getAgreementUrl() {
        MyNet.Inst().getAgreementUrl(this, new ApiCallback() {
            @Override
            public void onNetError(String data) {

            }

            @Override
            public void onDataSuccess(JSONObject data) {
                // Expects a reply shaped like {"data":{"protocol":...}}; both error callbacks
                // leave protocol null, so the next tap on the link retries.
                protocol = data.getJSONObject("data").getString("protocol");
            }

            @Override
            public void onDataError(JSONObject data) {

            }
        });
    }

    View.OnClickListener nextOnClick = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            phoneString = user_edit.getText().toString().trim();
            // Lowercased to match img_code: a displayed "Ab3d" typed as "AB3D" becomes "ab3d" on
            // both sides and passes.
            codeString = code_edit.getText().toString().toLowerCase().trim();
            // Checks run in order (empty phone, phone format, empty captcha, captcha match), and
            // the first failure shows a single-button alert and stops.
            if (StringUtils.isEmpty(phoneString)) {
                AlertHelper.create1BTAlert(RegistActivity.this, "号码不能为空");
                return;
            }
            if (!ValidateHelper.validateMoblie(phoneString)) {
                AlertHelper.create1BTAlert(RegistActivity.this, "号码格式不正确");
                return;
            }
            if (StringUtils.isEmpty(codeString)) {
                AlertHelper.create1BTAlert(RegistActivity.this, "验证码不能为空");
                return;
            }
            if (img_code.equals(codeString)) {
                Intent intent = new Intent(RegistActivity.this, RegistSmsActivity.class);
                intent.putExtra("phoneString", phoneString);
                intent.putExtra("passlogin", passlogin);
                // Request code 110 must match the check in onActivityResult, which closes this
                // screen when the SMS step returns.
                startActivityForResult(intent,110);
            } else {
                AlertHelper.create1BTAlert(RegistActivity.this, "验证码填写错误");
                // A wrong answer draws a new captcha and clears the input, so the same guess
                // cannot be tried again against the same image.
                coderefresh(v);

            }
        }
    };
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Enables the next button only while the edited text is non-empty.
            if (StringUtils.isNotEmpty(s)) {
                regist_btn.setClickable(true);
                regist_btn.setEnabled(true);
            } else {
                regist_btn.setClickable(false);
                regist_btn.setEnabled(false);
            }

        }
    };
    View.OnClickListener refreshOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A manual refresh keeps what the user typed, unlike coderefresh, which also clears
            // the input field.
            img_button.setImageBitmap(BPUtil.getInstance().createBitmap());
            img_code = BPUtil.getInstance().getCode().toLowerCase();

        }
    };

    public void coderefresh(View v) {//验证码
        img_button.setImageBitmap(BPUtil.getInstance().createBitmap());
        img_code = BPUtil.getInstance().getCode().toLowerCase();
        code_edit.setText("");
    }

    private Boolean checkNumber(String number) {
        if (StringUtils.isEmpty(number)) {
            AlertHelper.create1BTAlert(RegistActivity.this, "号码不能为空");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the SMS step, whatever its resultCode, ends this screen and passes 110
        // on to the activity that opened it.
        if (requestCode == 110) {
            setResult(110);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
