/*
 * Edits a group chat name and hands it back to the calling screen. The "groupchatname" extra fills
 * the field, a text watcher shows the current length against maxsize, and save checks the length
 * before returning the text as "getGroupchatname" with result code 60. The back button closes
 * without setting a result.
 */
package com.welvonor.eopen.ui.im;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.utils.StringUtils;

public class RongYunGroupChatUpdateActivity extends BaseActivity {
    private EditText repair_ET;
    private TextView top_tittle;
    TextView tv_amount;
    private TextView right_text;
    Intent intent;
    private View left_RL, right_RL;
    private String token;

    private MyApp myApp;

    private SharedPreferences sp;
    private String groupchatname;
    /**
     * Used only for the counter text; the save check compares against the literal 20, so both must
     * be changed together.
     */
    private int maxsize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rongyun_groupupdate);
        intent = getIntent();
        groupchatname = intent.getStringExtra("groupchatname");
        initView();
    }

    public void initView() {
        repair_ET = (EditText) findViewById(R.id.repair_ET);
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        right_text = (TextView) findViewById(R.id.right_text);
        left_RL = findViewById(R.id.left_RL);
        right_RL = findViewById(R.id.right_RL);

        top_tittle.setText("群名");
        right_text.setText("保存");

        tv_amount = (TextView) findViewById(R.id.tv_amount);
        if (StringUtils.isNotEmpty(groupchatname)) {
            repair_ET.setText(groupchatname);
        }

        // The watcher is attached after the prefill, so the counter first updates on the user's
        // first edit.
        repair_ET.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
                tv_amount.setText(temp.length() + "/" + maxsize);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts chars, so 20 is accepted and 21 is refused with an alert while the screen
                // stays open.
                if (repair_ET.getText().length() > 20) {
                    AlertHelper.create1BTAlert(RongYunGroupChatUpdateActivity.this, "群名不能超过20个字");
                } else {
                    // The incoming intent is reused as the result data, so its original extras,
                    // including "groupchatname", are returned along with the new name.
                    intent.putExtra("getGroupchatname", repair_ET.getText().toString());
                    // The caller must check for 60; leaving through the back button gives the
                    // default cancelled result.
                    setResult(60, intent);
                    finish();
                }
            }
        });
    }


}
