/*
 * Shows the result of a paid order. initData reads the order number, price, income, share link,
 * picture and gift flag from the launching Intent, and initView writes them into three text views
 * and shows the share row only for gift orders. initData must run first because initView reads the
 * fields it fills. Leaving by the top-left area or by the back key sends an order-refresh
 * broadcast and sets result code 115 before the screen closes.
 */
package com.welvonor.eopen.ui.shop.order;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;

/**
 * 订单支付成功Activity
 */
public class OrderPaySuccessActivity extends BaseActivity {

    private TextView order_sn;//订单号
    private TextView order_money;//订单金额
    private TextView order_income;//收入
    private TextView share_bt;//分享
    private MyApp myApp;
    private SharedPreferences sp;
    private String total_price,total_income,order_sn_str,url,pic,pic_path;
    private View share_LL;
    /**
     * Boxed, but filled from getBooleanExtra with a false default, so it is never null when
     * initView unboxes it in the if.
     */
    private Boolean is_gift;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderpaysuccess);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        // Order matters: initView copies the extras into the views and picks the share row's
        // visibility from is_gift.
        initData();
        initView();
    }

    private void initData() {
        // A missing string extra leaves the field null.
        total_price=getIntent().getStringExtra("total_price");
        total_income=getIntent().getStringExtra("total_income");
        order_sn_str=getIntent().getStringExtra("order_sn");
        url=getIntent().getStringExtra("url");
        pic=getIntent().getStringExtra("pic");
        is_gift=getIntent().getBooleanExtra("is_gift",false);
    }


    private void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        top_tittle.setText("支付成功");

        order_sn = (TextView) findViewById(R.id.order_sn);
        order_money = (TextView) findViewById(R.id.order_money);
        order_income = (TextView) findViewById(R.id.order_income);
        share_bt = (TextView) findViewById(R.id.share_bt);
        share_LL=findViewById(R.id.share_LL);

        order_sn.setText(order_sn_str);
        order_money.setText(total_price);
        order_income.setText(total_income);
        if (is_gift){
            share_LL.setVisibility(View.VISIBLE);
        }else{
            share_LL.setVisibility(View.GONE);
        }

        share_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share sheet opens only for a non-empty url extra; otherwise the tap does
                // nothing.
                if (StringUtils.isNotEmpty(url)) {
                    Share share=new Share();
                    share.showShare(OrderPaySuccessActivity.this,"礼物","收礼物啦！我是你的送礼天使，打开看看都是什么礼物吧？",url,"http://static.example/scm/resouce/images/weishang/songli.png");
                }
            }
        });
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same broadcast and result code as onBackPressed, so both exits tell listeners to
                // refresh the order list.
                sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_ORDER_REFRESH));
                setResult(115);
                finish();
            }
        });
        loadMore();

    }

    private void loadMore() {

    }


    @Override
    public void onBackPressed() {
        sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_ORDER_REFRESH));
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing is not delivered to the caller.
        setResult(115);
        super.onBackPressed();
        finish();
    }

}
