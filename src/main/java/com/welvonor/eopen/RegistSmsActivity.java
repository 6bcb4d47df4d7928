/*
 * Runs the second step of a phone sign-up or password-recovery flow. It takes a phone number and a
 * mode value from the launching Intent and asks the server for a verification code as soon as the
 * screen opens. The user can only move on when the typed code equals the code the server returned.
 * A resend countdown is kept by saving the send time, in seconds, under TIMER_KEY in the settings
 * preferences, and a Handler runnable rereads that time every second. A mode value of 21 picks the
 * registration branch for the request type, the title, the error handling and the next screen.
 */
package com.welvonor.eopen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ReBuyBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class RegistSmsActivity extends Activity {
    private Intent intent;
    private RelativeLayout left_RL;
    private Dialog myProgressBar;
    private ArrayList<ReBuyBean> list;
    private View country_RL;
    private CheckBox cB_check;
    /**
     * The boolean fields below come before the views, which stay null until initView finds them,
     * so no listener can run before onCreate finishes.
     */
    private Boolean fristOnClick = true;
    private TextView tV_toread, country_TV;
    private String protocol, net_code, codeString;
    private EditText user_edit, code_edit;
    private LayoutInflater inflater;
    private String phoneString;
    private TextView phoneNum;
    private TextView regist_btn;
    private TextView code_button, secs_edit, regist_text, sending_btn;
    private int passlogin;
    private TextView top_tittle;
    private EditText password_edit;
    private String passwordString;
    private MyApp myApp;
    SharedPreferences settings;
    SharedPreferences sp;
    SharedPreferences.Editor edit;
    SharedPreferences.Editor setEditor;
    /**
     * Logs the arg1 of each message it receives; the countdown does not use messages, only the
     * Runnables posted to this same Handler.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object data = msg.obj;
            Log.e("event", "event=" + event);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both preference editors are created before initView because setTimes, called at its end,
        // writes the send time through setEditor straight away.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_sms);
        myApp = (MyApp) getApplicationContext();
        settings = myApp.getSettings();
        sp = myApp.getMustElement();
        edit = sp.edit();
        setEditor = settings.edit();
        initView();
    }

    private void initView() {
        TextView tV_tip = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        // This listener is replaced later in initView by left_back, because setOnClickListener
        // keeps only the last listener, so the header back area shows the confirm dialog instead.
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        regist_btn = (TextView) findViewById(R.id.registSms_next);
        /* 下一步跳转至密码设置界面 */

        country_RL = findViewById(R.id.country_RL);
        country_TV = (TextView) findViewById(R.id.country_TV);

        user_edit = (EditText) findViewById(R.id.user_edit);
        phoneNum = (TextView) findViewById(R.id.phoneNum);
        code_edit = (EditText) findViewById(R.id.code_edit_num);
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        top_tittle.setTextSize(20);
        code_button = (TextView) findViewById(R.id.code_buttons);
        regist_text = (TextView) findViewById(R.id.regist_text);
        sending_btn = (TextView) findViewById(R.id.textView1);
        secs_edit = (TextView) findViewById(R.id.secs_edit_miss);
        // The same watcher is attached to the code field and to regist_btn itself, so clearing the
        // code field disables the next button.
        code_edit.addTextChangedListener(textWatcher);
        sending_btn.setOnClickListener(sending);
        left_RL = findViewById(R.id.left_RL);
        cB_check = (CheckBox) findViewById(R.id.CB_check);
        regist_btn.addTextChangedListener(textWatcher);
        regist_btn.setOnClickListener(nextOnClick);

        intent = this.getIntent();
        if (null != intent) {
            phoneString = intent.getStringExtra("phoneString");
            // When the extra is missing, passlogin is 0, which takes every non-21 branch: the
            // recovery title, request type "2" and ChangePasswwordActivity.
            passlogin = intent.getIntExtra("passlogin", 0);

            // An empty or null phone number shows an alert and finishes the activity; initView
            // still goes on, so the listeners are set and setTimes still sends a request.
            if (checkNumber(phoneString)) {
                phoneNum.setText(phoneString);
            } else {
                finish();
            }
            if (passlogin != 0 && passlogin == 21) {
                top_tittle.setText("注册 (2/3)");
            } else {
                top_tittle.setText("找回密码 (2/3)");


            }
        }
        // The later left_back assignment on the local left_RL, found again above, is the one that
        // stays in effect.
        code_button.setOnClickListener(check_code);
        left_RL.setOnClickListener(left_back);
        setTimes();
    }

    /**
     * Writes the current time first and then measures it at once, so the elapsed time is about 0
     * seconds and the countdown branch runs. The runnable then ticks every second, and countdown
     * shows the call-me prompt after 10 seconds.
     */
    private void setTimes() {
        updateTimerKey();
        sending_btn.setClickable(false);
        getMsg();
        if (calculateTimerRemain() > RESEND_LIMIT) {

            canReSendCode = true;
        } else {
            disableResendState();
            handler.postDelayed(runnable, 1000);
            handler.postDelayed(countdown, 10000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Reads data.protocol from the response into the protocol field; network and data errors are
     * ignored.
     */
    private void getAgreementUrl() {


        MyNet.Inst().getAgreementUrl(this, new ApiCallback() {
            @Override
            public void onNetError(String data) {

            }

            @Override
            public void onDataSuccess(final JSONObject data) {
                JSONObject protocolObj = data.getJSONObject("data");
                protocol = protocolObj.getString("protocol");
            }

            @Override
            public void onDataError(JSONObject data) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation instead of leaving. Returning true for KEYCODE_BACK stops the
        // default finish, and every other key goes to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertHelper.create2BTAlert(RegistSmsActivity.this, "验证码可能略有延迟，确定返回并重新开始吗？", "确定", "取消", new AlertCallback() {
                @Override
                public void onConfirm(String data) {
                    finish();
                }

                @Override
                public void onCancel() {

                }
            });
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    View.OnClickListener nextOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // net_code is only set once a getMsg or getVoice success callback has run, so pressing
            // next before a reply arrives shows the wrong-code alert.
            codeString = code_edit.getText().toString().trim();
            if (StringUtils.isEmpty(phoneString) || StringUtils.isEmpty(codeString.trim())) {
                AlertHelper.create1BTAlert(RegistSmsActivity.this, "验证码不能为空");
            } else {
                if (net_code != null && net_code.equals(codeString.trim())) {
                    // The registration path builds a fresh Intent that carries only phoneString to
                    // RegistLoginActivity.
                    if (passlogin == 21) {
                        myProgressBar = ProgressBarHelper.createWindowsBar(RegistSmsActivity.this);
                        Intent intent = new Intent();
                        intent.putExtra("phoneString", phoneString);
                        intent.setClass(RegistSmsActivity.this, RegistLoginActivity.class);
                        startActivity(intent);
                        finish();


                    } else {
                        // The recovery path reuses the Intent that launched this screen, so its
                        // original extras, such as passlogin, go with it to
                        // ChangePasswwordActivity.
                        intent.putExtra("phoneString", phoneString);
                        intent.setClass(RegistSmsActivity.this, ChangePasswwordActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    AlertHelper.create1BTAlert(RegistSmsActivity.this, "验证码错误");
                }
            }
        }
    };


    /**
     * Returns false only for an empty or null number, after showing an alert; any other string
     * passes.
     */
    private Boolean checkNumber(String user_phone) {
        Boolean result = true;
        if (StringUtils.isEmpty(user_phone)) {
            AlertHelper.create1BTAlert(RegistSmsActivity.this, "号码不能为空");
            result = false;
            return result;
        }
        return result;
    }

    /**
     * Set to true only when more than RESEND_LIMIT seconds have passed since the saved send time.
     */
    boolean canReSendCode;
    static final String TIMER_KEY = "register.timer";
    /**
     * Length of the resend wait in seconds; it is compared with calculateTimerRemain and also used
     * for the remaining-seconds label.
     */
    static final int RESEND_LIMIT = 60;

    private void disableResendState() {
        // Shows the full "(60s)" and makes both code_button and sending_btn unclickable until the
        // runnable sees the wait has passed.
        canReSendCode = false;
        secs_edit.setText(genReSendText(RESEND_LIMIT));
        code_button.setText(genReSendText1(1));
        code_button.setClickable(false);
        sending_btn.setClickable(false);
    }

    private void recoveryResendState() {
        canReSendCode = false;
        code_button.setClickable(true);
        code_button.setText(R.string.get_indentify_code);

    }

    /**
     * Returns the whole seconds since the saved send time. For example, a saved time of 1000 and a
     * current time of 1045 give 45. Math.abs keeps the result positive if the clock has moved
     * backward, and with no saved value the default 0 makes the result the full epoch seconds,
     * which is larger than RESEND_LIMIT.
     */
    private long calculateTimerRemain() {
        long lastTimer = settings.getLong(TIMER_KEY, 0);
        long now = System.currentTimeMillis() / 1000;
        return Math.abs(now - lastTimer);
    }

    private void updateTimerKey() {
        // Saved in seconds, not milliseconds, so that it matches calculateTimerRemain. commit
        // writes at once, before getMsg is called.
        long now = System.currentTimeMillis() / 1000;
        setEditor.putLong(TIMER_KEY, now);
        setEditor.commit();
    }

    /**
     * The format string has no placeholder, so both arguments are ignored and the fixed prompt
     * text is always returned.
     */
    private String genReSendText1(int remain) {
        String msg = "没收到？";
        return String.format(msg, 1);
    }

    private String genReSendText2(int remain) {
        // Apart from returning fixed text like genReSendText1, this also makes the seconds label
        // visible.
        secs_edit.setVisibility(View.VISIBLE);
        String msg = "重新发送验证码";
        return String.format(msg, 2);
    }

    private String genReSendText(int remain) {
        // Fills in the seconds left; for example, 60 gives "(60s)" and 18 gives "(18s)".
        String msg = "(%ds)";
        return String.format(msg, remain);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending runnable and countdown post, so neither one touches the views
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    View.OnClickListener sending = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Greys out the resend text at once; the runnable sets it back to deep_grey when the
            // wait ends.
            sending_btn.setTextColor(getResources().getColor(R.color.light_grey));
            // Both branches save a new send time, request a new code and restart the per-second
            // countdown. Because the time was just saved, the elapsed check gives about 0, and
            // disableResendState then makes sending_btn unclickable again in both branches.
            if (StringUtils.isEmpty(phoneString) || passlogin != 21) {
                updateTimerKey();
                code_button.setClickable(true);
                getMsg();
                long sub = calculateTimerRemain();
                if (sub > RESEND_LIMIT) {

                    canReSendCode = true;
                } else {
                    disableResendState();
                    // Unlike setTimes, this path does not post countdown again.
                    handler.postDelayed(runnable, 1000);
                }
            } else {
                updateTimerKey();
                code_button.setClickable(true);
                sending_btn.setClickable(true);
                getMsg();
                long sub = calculateTimerRemain();
                if (sub > RESEND_LIMIT) {

                    canReSendCode = true;
                } else {
                    disableResendState();
                    handler.postDelayed(runnable, 1000);
                }
            }
        }
    };

    /**
     * Asks for the code again with the same type argument as getMsg ("1" for registration, "2"
     * otherwise) but passes "1" where getMsg passes "0". This is the request made after the user
     * agrees to be told the code by phone call.
     */
    private void getVoice() {
        if (passlogin == 21) {
            MyNet.Inst().getMsg(this, phoneString, "1", "1", new ApiCallback() {
                @Override
                public void onDataSuccess(final JSONObject data) {
                    try {
                        JSONObject codeObj = data.getJSONObject("data");
                        // A reply without data.code throws inside the try, so net_code keeps its
                        // old value and no alert is shown.
                        net_code = codeObj.getString("code").trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDataError(JSONObject data) {
                    voiceFailed(data.getString("msg"));
                }

                @Override
                public void onNetError(String data) {
                    voiceFailed(data);
                }

            });
        } else {
            MyNet.Inst().getMsg(this, phoneString, "2", "1", new ApiCallback() {
                @Override
                public void onDataSuccess(final JSONObject data) {
                    try {
                        JSONObject codeObj = data.getJSONObject("data");
                        net_code = codeObj.getString("code").trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onDataError(JSONObject data) {
                    voiceFailed(data.getString("msg"));
                }

                @Override
                public void onNetError(String data) {
                    voiceFailed(data);
                }

            });
        }
    }

    /**
     * Shows the server or network message and makes both buttons clickable again, since check_code
     * made them unclickable before calling getVoice.
     */
    private void voiceFailed(String msg) {
        AlertHelper.create1BTAlert(RegistSmsActivity.this, msg);
        code_button.setClickable(true);
        sending_btn.setClickable(true);
    }

    private void getMsg() {
        if (passlogin == 21) {
            // Used for the first send from setTimes and for each resend. On success, net_code is
            // replaced, so only the latest code is accepted by nextOnClick.
            MyNet.Inst().getMsg(this, phoneString, "1", "0", new ApiCallback() {
                @Override
                public void onDataSuccess(final JSONObject data) {
                    try {
                        JSONObject codeObj = data.getJSONObject("data");
                        net_code = codeObj.getString("code").trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onDataError(final JSONObject data) {
                    AlertHelper.create1BTAlert(RegistSmsActivity.this, data.getString("msg"), new AlertCallback() {
                        @Override
                        public void onConfirm(String data1) {

                            // In the registration branch, a data error whose code field is "1"
                            // saves the phone number as save_name in the must-element preferences.
                            // It then returns result 110 to the caller and closes, but only after
                            // the user confirms the alert.
                            if (data.getString("code").trim().equals("1")) {
                                edit.putString("save_name", phoneString);
                                edit.commit();
                                setResult(110);
                                finish();


                            }

                        }

                        @Override
                        public void onCancel() {

                        }
                    });


                }


                @Override
                public void onNetError(String data) {
                    AlertHelper.create1BTAlert(RegistSmsActivity.this, data);
                }

            });
        } else {
            // In the recovery branch, errors are only shown and never close the screen.
            MyNet.Inst().getMsg(this, phoneString, "2", "0", new ApiCallback() {
                @Override
                public void onDataSuccess(final JSONObject data) {
                    try {
                        JSONObject codeObj = data.getJSONObject("data");
                        net_code = codeObj.getString("code").trim();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDataError(JSONObject data) {
                    AlertHelper.create1BTAlert(RegistSmsActivity.this, data.getString("msg"));
                }

                @Override
                public void onNetError(String data) {
                    AlertHelper.create1BTAlert(RegistSmsActivity.this, data);
                }

            });
        }
    }


    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Stores the elapsed seconds in the sub field. The check below decides whether to stop
            // or to reschedule itself one second later.
            sub = calculateTimerRemain();
            if (sub > RESEND_LIMIT) {
                recoveryResendState();
                // This run does not repost itself, and the call also removes any other copy still
                // queued, for example from a second tap on sending_btn.
                handler.removeCallbacks(this);
                secs_edit.setVisibility(View.INVISIBLE);
                code_button.setText(genReSendText1(1));
                sending_btn.setTextColor(getResources().getColor(R.color.deep_grey));
                sending_btn.setClickable(true);
                code_button.setClickable(true);
            } else {
                canReSendCode = false;
                // Shows the seconds left; for example, an elapsed time of 42 gives 60 - 42 = 18,
                // shown as "(18s)".
                secs_edit.setText(genReSendText(RESEND_LIMIT
                        - (int) sub));
                secs_edit.setVisibility(View.VISIBLE);
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Runs once, 10 seconds after setTimes, to reveal the call-me option with its "没收到？" text,
     * whether or not the 60-second wait is over.
     */
    private Runnable countdown = new Runnable() {

        @Override
        public void run() {
            code_button.setVisibility(View.VISIBLE);
            code_button.setText(genReSendText1(1));
        }
    };
    /**
     * The most recent elapsed-seconds value computed by runnable.
     */
    private long sub;


    View.OnClickListener check_code = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both branches do the same thing. They save a new send time, show the call-me dialog
            // and, once the user agrees, make both buttons unclickable before getVoice runs;
            // voiceFailed makes them clickable again on error.
            if (StringUtils.isEmpty(phoneString) || passlogin != 21) {
                updateTimerKey();
                code_button.setClickable(true);
                AlertHelper.create2BTAlerttest(RegistSmsActivity.this, "没有收到短信验证码", " 我们将以电话的形式通知您，同意接受吗？", "同意", "取消", new AlertCallback() {

                    @Override
                    public void onConfirm(String data) {
                        code_button.setClickable(false);
                        getVoice();
                        sending_btn.setClickable(false);

                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } else {
                updateTimerKey();
                code_button.setClickable(true);
                AlertHelper.create2BTAlerttest(RegistSmsActivity.this, "没有收到短信验证码", " 我们将以电话的形式通知您，同意接受吗？", "同意", "取消", new AlertCallback() {

                    @Override
                    public void onConfirm(String data) {
                        code_button.setClickable(false);
                        getVoice();
                        sending_btn.setClickable(false);
                    }

                    @Override
                    public void onCancel() {

                    }
                });


            }
        }
    };

    /**
     * This is the listener the header back area keeps; it shows the same confirmation as the
     * hardware back key.
     */
    View.OnClickListener left_back = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertHelper.create2BTAlert(RegistSmsActivity.this, "验证码可能略有延迟，确定返回并重新开始吗？", "确定", "取消", new AlertCallback() {
                @Override
                public void onConfirm(String data) {
                    finish();
                }
                @Override
                public void onCancel() {

                }
            });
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
            // Enables next for any non-empty text, including spaces only; nextOnClick trims the
            // code and rejects it if it is then empty.
            if (StringUtils.isNotEmpty(s)) {
                regist_btn.setEnabled(true);
            } else {
                regist_btn.setEnabled(false);
            }
        }
    };

    ColorStateList oriColors;
}
