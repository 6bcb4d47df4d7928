/*
 * Menu screen for marketing tools: four entries open coupons, group buys, presents and wishes, and
 * the back area closes the screen. The activity itself is the one click handler for all five views
 * and dispatches by view id.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvonor.eopen.R;

public class MarketingToolsActivity extends Activity implements View.OnClickListener {
    private TextView top_tittle;
    private View left_RL;
    private TextView tv_marketing_tools_coupon;
    private TextView tv_marketing_tools_group;
    private TextView tv_marketing_tools_present;
    private TextView tv_marketing_tools_wish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketing_tools);
        initView();
    }

    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        top_tittle.setText("营销工具");
        tv_marketing_tools_coupon = (TextView) findViewById(R.id.tv_marketing_tools_coupon);
        tv_marketing_tools_group = (TextView) findViewById(R.id.tv_marketing_tools_group);
        tv_marketing_tools_present = (TextView) findViewById(R.id.tv_marketing_tools_present);
        tv_marketing_tools_wish = (TextView) findViewById(R.id.tv_marketing_tools_wish);
        // Runs after every view is looked up, because setListener uses each of these fields.
        setListener();
    }

    private void setListener() {
        left_RL.setOnClickListener(this);
        tv_marketing_tools_coupon.setOnClickListener(this);
        tv_marketing_tools_group.setOnClickListener(this);
        tv_marketing_tools_present.setOnClickListener(this);
        tv_marketing_tools_wish.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case declares its own Intent variable because all cases of a switch share one scope
        // in Java.
        switch (v.getId()) {
            case R.id.left_RL:
                finish();
                break;
            case R.id.tv_marketing_tools_coupon:
                // The coupon and group entries start their screens with no extras.
                Intent intent = new Intent(this, CouponActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_marketing_tools_group:
                Intent intent2 = new Intent(this, GrouponActivity.class);
                startActivity(intent2);
                break;
            // Wish and present share PresentOrWishActivity and differ only in the "type" extra: 2
            // for wish, 1 for present.
            case R.id.tv_marketing_tools_wish:
                Intent intent1 = new Intent(this, PresentOrWishActivity.class);
                intent1.putExtra("type",2);
                startActivity(intent1);
                break;
            case R.id.tv_marketing_tools_present:
                Intent intent3 = new Intent(this, PresentOrWishActivity.class);
                intent3.putExtra("type",1);
                startActivity(intent3);
                break;
        }
    }
}
