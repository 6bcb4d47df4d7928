/*
 * Runs the withdrawal screen, where the user types an amount, payment password and verification
 * code and picks a bank card, then submits a cash-apply request. A code request goes through
 * MyNet.getMsg, and the code the server returns is kept in net_code. A runnable posted on handler
 * reads a timestamp persisted in settings under TIMER_KEY and shows a per-second countdown. On
 * submit, the typed code is compared locally with net_code. If they match, goTixian calls
 * cashapply, then spAccountPool to refresh the withdrawable balance, then opens
 * DepositResultActivity, so a code request must have succeeded before any submission can pass.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.PasswordSetActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.AccountNumBean;
import com.welvonor.eopen.bean.BankBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

public class DepositActivity extends BaseActivity {
    TextView money;
    ColorStateList oriColors;
    TextView inputMoney;
    TextView inputPassword;
    TextView bank_name;
    TextView check_code_text;
    String doneMoney;//已完成账单金额
    String inputStringMoney;//输入的提现金额值
    String inputStringPassword;//输入的支付密码
    String getCode;//获取的验证码
    private TextView repair_code_text;
    private RelativeLayout choose;
    private MyApp myApp;
    private TextView right_text;
    private RelativeLayout left_RL;
    private TextView top_tittle;
    private TextView bank_select_name;
    private Boolean isgetBank_alipay = true;
    private TextView commit;
    private EditText input_money;
    private String input_moneyString;
    private TextView input_password;
    private String input_passwordString;
    private EditText code_edit;
    private String codeString;
    private String bankname;
    private TextView secs_edit;
    private String phoneString;
    /**
     * Countdown length in seconds, compared against the seconds elapsed since the timestamp stored
     * under TIMER_KEY.
     */
    static final int RESEND_LIMIT = 60;
    private String tixian; //可提现金额
    private SharedPreferences sp;
    SharedPreferences settings;
    SharedPreferences.Editor setEditor;
    /**
     * Key in the shared settings holding the time of the last code request in epoch seconds; it is
     * persisted, so it outlives this activity instance.
     */
    static final String TIMER_KEY = "register.timer";

    private Boolean isDeposit = false;

    /**
     * Code returned by the server on a successful getMsg or getVoice; it stays null until one
     * succeeds, and commit treats empty as a wrong code.
     */
    private String net_code;
    boolean canReSendCode;
    private String token;
    private String merchant_id;
    /**
     * Filled from the spAccountPool response after a successful withdrawal; its allow_cash value
     * replaces the balance shown in money.
     */
    AccountNumBean accountNumBean = null;
    /**
     * Set only in onActivityResult; commit requires it non-null, so a card name passed in through
     * the launching intent alone is not enough to submit.
     */
    BankBean bankBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        settings = myApp.getSettings();
        setEditor = settings.edit();
        // initView must run first because it binds bank_select_name, which the next lines write
        // to.
        initView();
        // The launching intent supplies the initially shown card name; an empty name falls back to
        // the placeholder text that commit treats as no card selected.
        bankname = getIntent().getExtras().getString("bankname");
        isDeposit = getIntent().getBooleanExtra("isDeposit", false);
        bank_select_name.setText(bankname);
        if (StringUtils.isEmpty(bankname)) {
            bank_select_name.setText("请选择银行卡");
        }

    }

    private void initView() {
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        left_RL.setOnClickListener(left);
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        right_text = (TextView) findViewById(R.id.right_text);
        top_tittle.setText("提现");
        right_text.setText("历史记录");
        right_text.setOnClickListener(right);
        input_money = (EditText) findViewById(R.id.input_money);
        // Normalises the amount as it is typed; each setText here re-enters this listener, and the
        // second pass finds nothing left to change.
        input_money.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 小数点后最多保留两位
                if (s.toString().contains(".")) {
                    // Truncates to two decimals: for "12.345" the length is 6 and the dot index is
                    // 2, so 6-1-2=3 > 2 and the text becomes the first 2+3=5 characters, "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        input_money.setText(s);
                        input_money.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after both characters.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    input_money.setText(s);
                    input_money.setSelection(2);
                }

                // A leading zero followed by anything other than "." collapses to "0", so "05"
                // becomes "0" while "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        input_money.setText(s.subSequence(0, 1));
                        input_money.setSelection(1);
                        return;
                    }

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        input_password = (TextView) findViewById(R.id.input_password);
        bank_select_name = (TextView) findViewById(R.id.bank_select_name);
        secs_edit = (TextView) findViewById(R.id.secs_edit);
        code_edit = (EditText) findViewById(R.id.code_ET);
        choose = (RelativeLayout) findViewById(R.id.choose);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        phoneString = sp.getString("mobile", null);
        doneMoney = getIntent().getStringExtra("done_money");
        money = (TextView) findViewById(R.id.money);
        tixian = getIntent().getStringExtra("tixian");
        money.setText(tixian);
        check_code_text = (TextView) findViewById(R.id.check_code_text);
        repair_code_text = (TextView) findViewById(R.id.repair_code_text);
        repair_code_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the password screen with request code 124, whose result is read in
                // onActivityResult exactly like a bank choice.
                Intent intent = new Intent(DepositActivity.this,
                        PasswordSetActivity.class);
                intent.putExtra("DepositActivity", true);
                startActivityForResult(intent, 124);
            }
        });
        check_code_text.setOnClickListener(check_codeOnclik);
        choose.setOnClickListener(chooseOnclick);
        commit = (TextView) findViewById(R.id.commit);
        commit.setOnClickListener(commitOnclik);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both request codes read a BankBean from the result extras and show its name in blue;
        // resultCode is not checked, and a null intent keeps the previous selection.
        switch (requestCode) {
            case 123:
                if (intent != null) {
                    getIntent();
                    Bundle bundle = intent.getExtras();
                    bankBean = (BankBean) bundle.get("bankBean");
                    bank_select_name.setText(bankBean.getBank_name());
                    bank_select_name.setTextColor(getResources().getColor(R.color.tab_blue));
                }
                break;
            case 124:
                if (intent != null) {
                    Bundle bundle = intent.getExtras();
                    bankBean = (BankBean) bundle.get("bankBean");
                    bank_select_name.setText(bankBean.getBank_name());
                    bank_select_name.setTextColor(getResources().getColor(R.color.tab_blue));
                }
                break;
        }
    }

    /**
     * 点击获取验证码
     */
    private boolean fristOnClick = true;

    View.OnClickListener check_codeOnclik = new View.OnClickListener() {
        public void onClick(View v) {
            // checkNumber shows a toast and stops the flow when no mobile number is stored.
            if (checkNumber(phoneString)){
                // The timestamp is written before the elapsed time is read, so
                // calculateTimerRemain returns about zero here and the countdown branch runs.
                updateTimerKey();
                if (fristOnClick) {
                    fristOnClick = false;
                    getMsg();
                    if (calculateTimerRemain() > RESEND_LIMIT) {
                        canReSendCode = true;
                    } else {
                        disableResendState();
                        // Starts the countdown runnable, which reschedules itself every second
                        // until the limit passes.
                        handler.postDelayed(runnable, 1000);
                        check_code_text.setClickable(false);
                    }
                } else {
                    // Confirm requests a voice code and hides the seconds counter; cancel resends
                    // the SMS code and shows it; either way the button becomes unclickable.
                    AlertHelper.create2BTAlerttest(DepositActivity.this,  "收不到验证码？","您可以选择重新发送或收取语音验证码",
                            "语音验证","重新发送",  new AlertCallback() {
                            @Override
                            public void onConfirm(String data) {
                                //语音验证
                                check_code_text.setClickable(false);
                                getVoice();
                                check_code_text.setText(genReSendText2(2));
                                secs_edit.setVisibility(View.GONE);
                            }

                            @Override
                            public void onCancel() {
                                getMsg();
                                check_code_text.setClickable(false);
                                secs_edit.setVisibility(View.VISIBLE);

                            }
                    });
                    // The countdown is posted as soon as the dialog is shown, before the user
                    // picks either option.
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    };

    /**
     * 返回
     */
    View.OnClickListener left = new View.OnClickListener() {

        public void onClick(View v) {
            DepositActivity.this.finish();
        }
    };
    View.OnClickListener right = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(
                    com.welvonor.eopen.ui.mine.DepositActivity.this,
                    com.welvonor.eopen.ui.mine.DepositDetailActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 选择银行卡
     */
    View.OnClickListener chooseOnclick = new View.OnClickListener() {
        public void onClick(View v) {
            Intent intent = new Intent(DepositActivity.this,
                    BankChooseActivity.class);
            startActivityForResult(intent, 123);
        }
    };

    /**
     * 提交
     */
    View.OnClickListener commitOnclik = new View.OnClickListener() {

        public void onClick(View v) {

            // An empty amount gets its own alert; otherwise amount, code and password must all be
            // non-empty, the card label must not be the placeholder, and bankBean must be set.
            if (StringUtils.isNotEmpty(input_money.getText().toString().trim())) {
                input_moneyString = input_money.getText().toString().trim();//输入的金额
                input_passwordString = input_password.getText().toString().trim();//输入的密码
                codeString = code_edit.getText().toString().trim();//输入的验证码
                if (!(StringUtils.isEmpty(input_moneyString)) && !StringUtils.isEmpty(codeString) && !StringUtils.isEmpty(input_passwordString) && !(bank_select_name.getText().toString().equals("请选择银行卡")) && bankBean != null) {
                    //验证码验证
                    if (StringUtils.isEmpty(net_code)) {
                        AlertHelper.create1BTAlert(DepositActivity.this, "验证码错误！");
                    } else if (net_code.equals(codeString.trim())) {
                        goTixian();
                    } else {
                        AlertHelper.create1BTAlert(DepositActivity.this, "验证码错误！");
                    }

                } else {
                    AlertHelper.create1BTAlert(DepositActivity.this, "请补全信息再提现！");
                }
                // Re-enables the button on every path after validation.
                commit.setEnabled(true);    //设 置按钮可点击
            } else {
                AlertHelper.create1BTAlert(DepositActivity.this, "请填写提现金额");
            }

        }
    };


    private void goTixian() {
        // Sends the amount string as typed, a fixed remark, the password and the chosen card id;
        // only a successful response leads on to the balance refresh.
        MyNet.Inst().cashapply(
                DepositActivity.this,
                merchant_id,
                token,
                input_moneyString,
                "点开提现申请",
                input_passwordString,
                bankBean.getId(),
                new ApiCallback() {
                    @Override
                    public void onNetError(String errmsg) {
                        AlertHelper.create1BTAlert(DepositActivity.this, errmsg);
                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {
                        try {
                            // All three outcomes of the balance refresh clear the amount, password
                            // and code inputs; only success updates the balance and opens the
                            // result screen.
                            MyNet.Inst().spAccountPool(DepositActivity.this, merchant_id, token, new ApiCallback() {
                                @Override
                                public void onNetError(String errmsg) {
                                    input_money.setText("");
                                    input_password.setText("");
                                    code_edit.setText("");
                                    AlertHelper.create1BTAlert(DepositActivity.this, errmsg);
                                }

                                @Override
                                public void onDataSuccess(JSONObject data) {
                                    input_money.setText("");
                                    input_password.setText("");
                                    code_edit.setText("");
                                    // The "data" field is read as a string and parsed into
                                    // AccountNumBean, whose allow_cash is shown as the new
                                    // withdrawable amount.
                                    accountNumBean = JSON.parseObject(data.getString("data"), AccountNumBean.class);
                                    money.setText(accountNumBean.getAllow_cash());
                                    startActivity(new Intent(
                                            DepositActivity.this,
                                            DepositResultActivity.class));
                                }

                                @Override
                                public void onDataError(JSONObject data) {
                                    input_money.setText("");
                                    input_password.setText("");
                                    code_edit.setText("");
                                    AlertHelper.create1BTAlert(DepositActivity.this, data.getString("msg"));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onDataError(JSONObject data) {
                        AlertHelper.create1BTAlert(DepositActivity.this, data.getString("msg"));
                    }
                });
        // Runs as soon as the request is queued, not after its response arrives.
        commit.setEnabled(true);    //设 置按钮可点击
    }

    /**
     * Created on the UI thread, so posted runnables touch views safely; handleMessage only logs
     * arg1, and the handler's real use is scheduling the countdown runnable.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            Log.e("event", "event=" + event);

        }
    };

    /**
     * 校验手机号是否为空
     */
    private Boolean checkNumber(String user_phone) {

        if (StringUtils.isEmpty(user_phone)) {
            Toast.makeText(DepositActivity.this, "号码不能为空", Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else {
            return true;
        }

    }


    @Override
    protected void onDestroy() {
        // Removes the self-rescheduling countdown so it stops updating views after the activity is
        // gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    //设置不可重新发送验证码
    private void disableResendState() {
        // Shows the full "60S" countdown and the fixed hint text on the code button.
        canReSendCode = false;
        secs_edit.setText(genReSendText(RESEND_LIMIT));
        check_code_text.setText(genReSendText1(1));
        check_code_text.setClickable(true);
    }

    //启用重发验证码
    private void recoveryResendState() {
        // Restores the button's original label and clickability once the countdown has expired.
        canReSendCode = false;
        check_code_text.setClickable(true);
        check_code_text.setText(R.string.get_indentify_code);
    }

    // 计算距上次发送验证码经过的秒数
    private long calculateTimerRemain() {
        // A missing key defaults to 0, which yields the seconds since the epoch, far above the
        // limit; abs keeps the result positive if the clock moved backwards. For example, stored
        // 1000 and now 1045 gives 45.
        long lastTimer = settings.getLong(TIMER_KEY, 0);
        long now = System.currentTimeMillis() / 1000;
        return Math.abs((now - lastTimer));
    }

    private void updateTimerKey() {
        long now = System.currentTimeMillis() / 1000;
        setEditor.putLong(TIMER_KEY, now);
        // commit() writes synchronously, so the stored value is in place before
        // calculateTimerRemain reads it.
        setEditor.commit();
    }

    // 重发验证码时的辅助 提示文字
    private String genReSendText1(int remain) {
        // The format string has no specifier, so remain is ignored and the fixed text comes back
        // unchanged.
        return String.format("收不到验证码？", remain);
    }

    // 重发验证码时的辅助 提示文字
    private String genReSendText2(int remain) {
        return String.format("获取验证码", remain);
    }

    //重发验证码时 展示的倒计时
    private String genReSendText(int remain) {
        // For example, 45 becomes "45S".
        return String.format("%dS", remain);
    }

    /**
     * 获取语音验证码
     */
    private void getVoice() {
        // Identical to getMsg except for the fourth argument, "1" here and "0" there; on success
        // the returned code is trimmed into net_code, and a parse failure is only printed, leaving
        // net_code unchanged.
        MyNet.Inst().getMsg(DepositActivity.this, phoneString, "11", "1", merchant_id, token, new ApiCallback() {
            @Override
            public void onNetError(String errmsg) {
                AlertHelper.create1BTAlert(DepositActivity.this, errmsg);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    net_code = data.getJSONObject("data").getString("code").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(DepositActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * 获取短信验证码
     */
    private void getMsg() {
        MyNet.Inst().getMsg(DepositActivity.this, phoneString, "11", "0", merchant_id, token, new ApiCallback() {
            @Override
            public void onNetError(String errmsg) {
                AlertHelper.create1BTAlert(DepositActivity.this, errmsg);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    net_code = data.getJSONObject("data").getString("code").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(DepositActivity.this, data.getString("msg"));
            }
        });
    }

    // 定时重置发送验证码按钮
    private Runnable runnable = new Runnable() {
        // With 15 seconds elapsed it shows "45S" and reposts itself in one second; once more than
        // 60 seconds have passed (61 or more) it restores the button, hides the counter and stops
        // posting.
        public void run() {
            long sub = calculateTimerRemain();
            if (sub > RESEND_LIMIT) {
                recoveryResendState();
                handler.removeCallbacks(this);
                secs_edit.setVisibility(View.GONE);
            } else {
                canReSendCode = false;
                secs_edit.setText(genReSendText(RESEND_LIMIT - (int) sub));
                handler.postDelayed(this, 1000);
            }
        }
    };

}
