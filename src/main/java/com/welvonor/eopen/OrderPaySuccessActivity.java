/*
 * Shows the order number, price and income passed in through the intent after a payment succeeds,
 * and shows the share section only when the order is a gift. Both the header back button and the
 * system back key return result code 115 to the caller before closing.
 */
package com.welvonor.eopen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.utils.Share;

import org.apache.commons.lang3.StringUtils;

public class OrderPaySuccessActivity extends BaseActivity {

	private MyApp myApp;
	private SharedPreferences sp;
	private View share_LL;
	private TextView share_bt;
	private String total_price;
	private String total_income;
	private String order_sn_str;
	private String url;
	private String pic;
	private String pic_path;
	private TextView order_sn;
	private TextView order_money;
	private TextView order_income; // 可得收益
	private Boolean is_gift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpaysuccess);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		initData();
		initView();
	}

	private void initData() {
		// Extras missing from the intent leave these fields null, and the text views then show
		// nothing.
		total_price = getIntent().getStringExtra("total_price");
		total_income = getIntent().getStringExtra("total_income");
		order_sn_str = getIntent().getStringExtra("order_sn");
		url = getIntent().getStringExtra("url");
		pic = getIntent().getStringExtra("pic");
		// getBooleanExtra returns a primitive with a false default, so is_gift is never null when
		// the view reads it.
		is_gift = getIntent().getBooleanExtra("is_gift", false);
	}

	private void initView() {
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("支付成功");
		order_sn = (TextView) findViewById(R.id.order_sn);
		order_money = (TextView) findViewById(R.id.order_money);
		order_income = (TextView) findViewById(R.id.order_income);
		share_bt = (TextView) findViewById(R.id.share_bt);
		share_LL = findViewById(R.id.share_LL);
		order_sn.setText(order_sn_str);
		order_money.setText(total_price);
		order_income.setText(total_income);
		if (is_gift) {
			share_LL.setVisibility(View.VISIBLE);
		} else {
			share_LL.setVisibility(View.GONE);
		}
		share_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 分享
				if (StringUtils.isNotEmpty(url)) {
					Share share = new Share();
					share.showShare(OrderPaySuccessActivity.this, "礼物", "收礼物啦！我是你的送礼天使，打开看看都是什么礼物吧？", url, "http://ws.shop.example/scm/resouce/images/weishang/songli.png");
				}

			}
		});
		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Uses the same result code as onBackPressed, so the caller sees one result
				// whichever way the screen is left.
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

		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		setResult(115);
		super.onBackPressed();
		finish();
	}

}
