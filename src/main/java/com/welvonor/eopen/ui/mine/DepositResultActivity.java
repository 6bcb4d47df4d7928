/*
 * Result screen shown after a request is submitted, titled "申请结果", with a "关闭" action on the
 * right. The continue button, the back area and the close text all simply finish the screen. The
 * record button opens DepositDetailActivity and then finishes.
 */
package com.welvonor.eopen.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;

public class DepositResultActivity extends BaseActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_result);
        initView();
    }
    private void initView(){
        RelativeLayout left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        left_RL.setOnClickListener(left);
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        TextView right_text=(TextView)findViewById(R.id.right_text);
        top_tittle.setText("申请结果");
        right_text.setText("关闭");

        TextView continueing=(TextView)findViewById(R.id.continueing);
        TextView recording=(TextView)findViewById(R.id.recording);
        continueing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recording.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing after the start removes this screen from the back stack, so pressing
                // back on the record list does not return here.
                startActivity(new Intent(DepositResultActivity.this, DepositDetailActivity.class));
                finish();
            }
        });
        // Behaves the same as the left back area, since both finish this screen.
        right_text.setOnClickListener(right);
    }
    View.OnClickListener left = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DepositResultActivity.this.finish();
        }
    };
    View.OnClickListener right = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DepositResultActivity.this.finish();
        }
    };
}
