/*
 * Confirms a transfer to the recipient carried in the incoming TransferBean: the user enters a
 * payment password and a verification code, and the confirm button compares that code with
 * net_code before calling MyNet.transFer. net_code holds the copy of the code that the server
 * returns to getMsg or getVoice. The send button starts a 60-second window whose start time is
 * stored in settings under TIMER_KEY. runnable re-posts itself through handler each second, reads
 * the elapsed time with calculateTimerRemain, and restores the button once the window has passed.
 * A successful transfer opens TransferResultActivity with the serial number and closes this
 * screen, and onDestroy stops the countdown.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.TransferBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;

/**
 * description: 转账信息确认 Activity
 */
public class TransferConfirmActivity extends BaseActivity {
    private TextView top_tittle;
    private View left_RL;
    private View right_RL;
    private TextView right_text;
    private LayoutInflater inflater;
    private TextView amount;
    private TextView tran_money_text;
    private TextView moilbe_text;
    private EditText pastword;
    private EditText repastword;
    private TextView send;
    private TextView confirm;
    private TextView confirm2;
    private TextView secs_edit;
    private TextView secs_edit2;
    /**
     * Holds the "mobile" entry that becomes phoneString, the number the verification codes are
     * sent to; the countdown timestamp is kept in settings instead.
     */
    private SharedPreferences sp;
    private MyApp myApp;
    private String logo;
    private String tran_own_id;
    private String tran_name;
    private String mobile;
    private String tran_money;
    private String remark;
    private SharedPreferences.Editor edit;
    boolean canReSendCode;
    private String phoneString;
    /**
     * Set from the last successful getMsg or getVoice response; it stays null until one succeeds,
     * so the confirm check cannot pass before then.
     */
    private String net_code;
    private String token;
    private String merchant_id;
    SharedPreferences.Editor setEditor;
    SharedPreferences settings;
    /**
     * True until the first press of send; every later press shows the resend or voice dialog
     * instead of requesting a code directly.
     */
    private Boolean fristOnClick = true;
    private Handler handler;
    /**
     * Length in seconds of the resend window, compared against the elapsed seconds returned by
     * calculateTimerRemain.
     */
    static final int RESEND_LIMIT = 60;
    /**
     * Key under which updateTimerKey stores the last request time, in whole seconds, in settings.
     */
    static final String TIMER_KEY = "register.timer";
    private TransferBean transferBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transferconfirm);
        inflater = LayoutInflater.from(TransferConfirmActivity.this);
        myApp = (MyApp) getApplicationContext();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        mobile = myApp.getMobile();
        settings = myApp.getSettings();
        setEditor = settings.edit();
        sp = myApp.getMustElement();
        edit = sp.edit();
        phoneString = sp.getString("mobile", null);
        Intent intent = getIntent();
        if (intent != null) {
            // The getters below dereference the bean, so the caller must supply a TransferBean
            // extra.
            transferBean = (TransferBean) intent.getSerializableExtra("TransferBean");
            logo = transferBean.getLogo();
            // Replaces the mobile read from MyApp with the recipient's number; verification codes
            // still go to phoneString.
            mobile = transferBean.getMobile();
            tran_name = transferBean.getName();
            tran_own_id = transferBean.getOwner_id();
            tran_money = intent.getStringExtra("tran_money");
            remark = intent.getStringExtra("remark");
            // A missing remark becomes an empty string, so transFer always receives a non-null
            // remark.
            if (StringUtils.isEmpty(remark)){
                remark = "";
            }
        }
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int arg1 = msg.arg1;
                int arg2 = msg.arg2;
                Object obj = msg.obj;
            }
        };
        initView();
    }

    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        right_RL = findViewById(R.id.right_RL);
        right_text = (TextView) findViewById(R.id.right_text);
        pastword = (EditText) findViewById(R.id.pastword);
        repastword = (EditText) findViewById(R.id.repastword);
        send = (TextView) findViewById(R.id.send);
        moilbe_text = (TextView) findViewById(R.id.moilbe_text);
        secs_edit = (TextView) findViewById(R.id.secs_edit2);
        confirm = (TextView) findViewById(R.id.confirm);
        tran_money_text = (TextView) findViewById(R.id.tran_money);
        confirm.setText("确认转账");
        top_tittle.setText("转账");
        right_text.setText("转账历史");

        moilbe_text.setText("接收验证码手机号码" + phoneString + "   ");
        tran_money_text.setText("转账金额:" + tran_money);

        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransferConfirmActivity.this,TransferHistortyActivity.class);
                // Hands the current recipient to the history screen under the key "mTransferBean".
                intent.putExtra("mTransferBean",transferBean);
                startActivity(intent);
            }
        });

        send.setOnClickListener(check_codeOnclik);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String paypasswordString = pastword.getText().toString().trim();
                String recheckwordString = repastword.getText().toString().trim();
                if (StringUtils.isEmpty(paypasswordString)) {
                    AlertHelper.create1BTAlert(TransferConfirmActivity.this, "支付密码为空");
                    return;
                }
                if (StringUtils.isEmpty(recheckwordString)) {
                    AlertHelper.create1BTAlert(TransferConfirmActivity.this, "先获取验证码");
                    return;
                }
                // Compares the input with the code the server returned; if no request has
                // succeeded, net_code is null, equals returns false and "验证码错误" is shown.
                if (!recheckwordString.equals(net_code)) {
                    AlertHelper.create1BTAlert(TransferConfirmActivity.this, "验证码错误");
                    return;
                }
                // On success, the response's "data" string is forwarded as serial_number, and both
                // input fields are cleared before this screen finishes.
                MyNet.Inst().transFer(TransferConfirmActivity.this, merchant_id, token, tran_own_id, tran_money, paypasswordString,remark, new ApiCallback() {
                    @Override
                    public void onNetError(String code) {
                        AlertHelper.create1BTAlert(TransferConfirmActivity.this, code);
                    }
                    @Override
                    public void onDataSuccess(JSONObject retData) {
                        Intent intent = new Intent(TransferConfirmActivity.this, TransferResultActivity.class);
                        intent.putExtra("TransferBean",transferBean);
                        intent.putExtra("tran_money",tran_money);
                        intent.putExtra("serial_number",retData.getString("data"));
                        pastword.setText("");
                        repastword.setText("");
                        startActivity(intent);
                        finish();
                    }
                    @Override
                    public void onDataError(JSONObject error_json) {
                        AlertHelper.create1BTAlert(TransferConfirmActivity.this, error_json.getString("msg"));
                    }
                });
            }
        });
    }

    View.OnClickListener check_codeOnclik = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkNumber(phoneString)) {
                // Every press stores the current time, which restarts the 60-second window even
                // when the dialog path is taken.
                updateTimerKey();
                if (fristOnClick) {
                    fristOnClick = false;
                    send.setClickable(true);
                    getMsg();
                    // Right after updateTimerKey the elapsed time is 0, so this test is false here
                    // and the else branch runs: the labels switch to countdown mode and runnable
                    // starts ticking after one second.
                    if (calculateTimerRemain() > RESEND_LIMIT) {
                        canReSendCode = true;
                    } else {
                        disableResendState();
                        handler.postDelayed(runnable, 1000);
                        send.setClickable(false);
                    }
                } else {
                    // Later presses offer a choice: onConfirm asks for a voice code through
                    // getVoice and hides the seconds label, while onCancel requests a new SMS code
                    // through getMsg and shows the label.
                    AlertHelper.create2BTAlerttest(TransferConfirmActivity.this, "收不到验证？", " 您可以选择重新发送或收取语音验证码", "语音验证", "重新发送", new AlertCallback() {
                        public void onConfirm(String data) {
                            send.setClickable(false);
                            getVoice();
                            send.setText(genReSendText2(2));
                            secs_edit.setVisibility(View.GONE);
                        }

                        public void onCancel() {
                            getMsg();
                            send.setClickable(false);
                            secs_edit.setVisibility(View.VISIBLE);
                        }
                    });
                    // The countdown restarts as soon as the dialog opens, whichever button is
                    // chosen later.
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    };
    /**
     * Makes the seconds label visible and returns the fixed text "获取验证码", whatever secs is.
     */
    private String genReSendText2(int secs) {
        secs_edit.setVisibility(View.VISIBLE);
        return String.format("获取验证码", 2);
    }


    /**
     * Ticks once per second. For example, a saved time of 1000 and a current time of 1015 give 15
     * elapsed seconds, so "45S" is shown and the task re-posts itself. Once more than 60 seconds
     * have elapsed, it restores the send button and stops.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            long secsRemain = calculateTimerRemain();
            if (secsRemain > RESEND_LIMIT) {
                recoveryResendState();
                // Drops every pending post of this task, including extra ones queued by repeated
                // presses.
                handler.removeCallbacks(this);
                secs_edit.setVisibility(View.GONE);
            } else {
                canReSendCode = false;
                secs_edit.setText(genReSendText((RESEND_LIMIT - (int) secsRemain)));
                handler.postDelayed(this, 1000);
            }
        }
    };

    ApiCallback callback = new ApiCallback() {
        @Override
        public void onDataSuccess(JSONObject retData) {
            try {
                if (retData.getString("code").equals("0")) {
                    AlertHelper.create1BTAlert(TransferConfirmActivity.this, "设置成功", new AlertCallback() {
                        @Override
                        public void onConfirm(String data) {
                            finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    AlertHelper.create1BTAlert(TransferConfirmActivity.this, retData.getString("msg")).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        @Override
        public void onDataError(JSONObject error_json) {
            String error_info = error_json.getString("msg").toString();
            AlertHelper.create1BTAlert(TransferConfirmActivity.this, error_info);
        }
        @Override
        public void onNetError(String code) {
            AlertHelper.create1BTAlert(TransferConfirmActivity.this, code).show();
        }
    };

    /**
     * Returns the absolute difference in seconds between now and the stored timestamp, which is
     * the time elapsed since the last request. If nothing is stored, the default 0 makes the
     * result the full epoch seconds, far above RESEND_LIMIT.
     */
    private long calculateTimerRemain() {
        long timerSaved = settings.getLong(TIMER_KEY, 0);
        long nowTime = System.currentTimeMillis() / 1000;
        return Math.abs(nowTime - timerSaved);
    }

    private void updateTimerKey() {
        long nowTime = System.currentTimeMillis() / 1000;
        // Stored in settings rather than in a field, so the window survives this activity being
        // recreated.
        setEditor.putLong(TIMER_KEY, nowTime);
        setEditor.commit();
    }


    /**
     * Formats the countdown as seconds with an "S" suffix; for example, 45 gives "45S".
     */
    private String genReSendText(int secs) {
        return String.format("%dS", secs);
    }
    /**
     * Makes send clickable again and restores its label from the get_indentify_code string
     * resource.
     */
    private void recoveryResendState() {
        canReSendCode = false;
        send.setClickable(true);
        send.setText(R.string.get_indentify_code);
    }
    private void getMsg() {
        // Requests a code with "0" as the fourth argument, the only argument that differs from
        // getVoice's "1". The "code" field of the response's data object is trimmed and kept in
        // net_code for the confirm check.
        MyNet.Inst().getMsg(TransferConfirmActivity.this, phoneString, "19", "0", merchant_id, token, new ApiCallback() {
            @Override
            public void onNetError(String code) {
                AlertHelper.create1BTAlert(TransferConfirmActivity.this, code);
            }
            @Override
            public void onDataSuccess(JSONObject retData) {
                try {
                    JSONObject json_codename = retData.getJSONObject("data");
                    net_code = json_codename.getString("code").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onDataError(JSONObject error_json) {
                AlertHelper.create1BTAlert(TransferConfirmActivity.this, error_json.getString("msg"));
            }
        });
    }
    /**
     * Puts the labels into countdown mode: the seconds label shows "60S" and the button reads
     * "收不到验证码？". The button stays clickable, so the next press reaches the dialog.
     */
    private void disableResendState() {
        canReSendCode = false;
        secs_edit.setText(genReSendText(RESEND_LIMIT));
        send.setText(genReSendText1(1));
        send.setClickable(true);
    }
    private String genReSendText1(int secs) {
        return String.format("收不到验证码？", 1);
    }
    /**
     * Rejects only an empty number, alerting "号码不能为空"; the number's format is not checked.
     */
    private Boolean checkNumber(String phone) {
        Boolean check = true;
        if (StringUtils.isEmpty(phone)) {
            check = false;
            AlertHelper.create1BTAlert(TransferConfirmActivity.this, "号码不能为空");
        }
        return check;
    }

    private void getVoice() {
        // Sends the same request as getMsg but with "1", reached from the dialog's onConfirm; its
        // response also overwrites net_code.
        MyNet.Inst().getMsg(TransferConfirmActivity.this, phoneString, "19", "1", merchant_id, token, new ApiCallback() {
            @Override
            public void onNetError(String code) {
                AlertHelper.create1BTAlert(TransferConfirmActivity.this, code);
            }
            @Override
            public void onDataSuccess(JSONObject retData) {
                try {
                    JSONObject json_codename = retData.getJSONObject("data");
                    net_code = json_codename.getString("code").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onDataError(JSONObject error_json) {
                AlertHelper.create1BTAlert(TransferConfirmActivity.this, error_json.getString("msg"));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes pending ticks so runnable no longer updates views after the activity is
        // destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }
}
