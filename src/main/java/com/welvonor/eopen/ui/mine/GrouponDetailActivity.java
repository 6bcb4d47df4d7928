/*
 * Shows one group-buy campaign loaded from the server and lets the merchant edit or share it.
 * onCreate reads the merchant id and token from the application object, and the campaign id and
 * status from the launching Intent; initView then binds the views, wires the clicks, creates the
 * progress dialog and calls getData. On a successful response getData parses the payload into
 * mGrouponBean and calls loadData to fill the views, and only then is the outer layout made
 * visible. The edit and share handlers read mGrouponBean, which stays null until a successful
 * response has been parsed.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GrouponBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.nostra13.universalimageloader.core.ImageLoader;

public class GrouponDetailActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private String token;
	private String merchant_id;
	private String id;
	private Dialog dialog;
	/**
	 * Stage chosen by the caller: loadData shows the not-started panel for 1, the ongoing panel
	 * for 2 and the finished panel for 3, and none of them for any other value.
	 */
	private int status;

	private RelativeLayout rlyt_group_detail;
	private RelativeLayout rlyt_group_detail_nostart;
	private RelativeLayout rlyt_group_detail_ongoing;
	private RelativeLayout rlyt_group_detail_finished;
	private ImageView iv_group_detail_pic;
	private TextView tv_group_detail_title;
	private TextView tv_group_detail_price;
	private TextView tv_group_detail_sales;
	private TextView tv_group_detail_start_time;
	private TextView tv_group_detail_end_time;
	private TextView tv_group_detail_rebate;
	private TextView tv_group_detail_rebate_total;
	private TextView tv_group_detail_buying_limit;
	private TextView tv_group_detail_time_limit;
	private TextView tv_group_detail_tuan_num;
	private TextView tv_group_detail_succtuan_num;
	private TextView tv_group_detail_sales_num;
	private TextView tv_group_detail_edit;
	private TextView tv_group_detail_share;
	private GrouponBean mGrouponBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupon_detail);
		mContext = this;
		MyApp myApp = (MyApp) getApplicationContext();
		merchant_id = myApp.getMerchant_id();
		token = myApp.getToken();
		id = getIntent().getStringExtra("id");
		// Defaults to 2 when the extra is missing, so the ongoing panel and the share button are
		// shown.
		status = getIntent().getIntExtra("status", 2);
		initView();
	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.top_tittle);
		textView.setText("拼团详情");

		rlyt_group_detail = (RelativeLayout) findViewById(R.id.rlyt_group_detail);
		// Kept hidden until onDataSuccess has filled the fields, so the user does not see unfilled
		// views; after a network or data error it stays hidden.
		rlyt_group_detail.setVisibility(View.GONE);
		rlyt_group_detail_nostart = (RelativeLayout) findViewById(R.id.rlyt_group_detail_nostart);
		rlyt_group_detail_ongoing = (RelativeLayout) findViewById(R.id.rlyt_group_detail_ongoing);
		rlyt_group_detail_finished = (RelativeLayout) findViewById(R.id.rlyt_group_detail_finished);
		iv_group_detail_pic = (ImageView) findViewById(R.id.iv_group_detail_pic);
		tv_group_detail_title = (TextView) findViewById(R.id.tv_group_detail_title);
		tv_group_detail_price = (TextView) findViewById(R.id.tv_group_detail_price);
		tv_group_detail_sales = (TextView) findViewById(R.id.tv_group_detail_sales);
		tv_group_detail_start_time = (TextView) findViewById(R.id.tv_group_detail_start_time);
		tv_group_detail_end_time = (TextView) findViewById(R.id.tv_group_detail_end_time);
		tv_group_detail_rebate = (TextView) findViewById(R.id.tv_group_detail_rebate);
		tv_group_detail_rebate_total = (TextView) findViewById(R.id.tv_group_detail_rebate_total);
		tv_group_detail_buying_limit = (TextView) findViewById(R.id.tv_group_detail_buying_limit);
		tv_group_detail_time_limit = (TextView) findViewById(R.id.tv_group_detail_time_limit);
		tv_group_detail_tuan_num = (TextView) findViewById(R.id.tv_group_detail_tuan_num);
		tv_group_detail_succtuan_num = (TextView) findViewById(R.id.tv_group_detail_succtuan_num);
		tv_group_detail_sales_num = (TextView) findViewById(R.id.tv_group_detail_sales_num);
		tv_group_detail_edit = (TextView) findViewById(R.id.tv_group_detail_edit);
		tv_group_detail_share = (TextView) findViewById(R.id.tv_group_detail_share);

		setListener();

		// The callbacks dismiss this dialog only if it is showing, so they behave the same whether
		// or not createWindowsBar displays it.
		dialog = ProgressBarHelper.createWindowsBar(this);
		getData();
	}

	private void setListener() {
		findViewById(R.id.left_RL).setOnClickListener(this);
		tv_group_detail_edit.setOnClickListener(this);
		tv_group_detail_share.setOnClickListener(this);
	}

	/**
	 * 获取拼团详情数据
	 */
	private void getData() {
		// Each of the three callbacks first dismisses the progress dialog; only onDataSuccess
		// shows content, the other two put the error text in a one-button alert.
		MyNet.Inst().grouponDetail(mContext, token, merchant_id, id, new ApiCallback() {
			public void onNetError(String data) {
				// 隐藏
				if (GrouponDetailActivity.this.dialog != null && GrouponDetailActivity.this.dialog.isShowing()) {
					GrouponDetailActivity.this.dialog.dismiss();
				}
				AlertHelper.create1BTAlert(mContext, data);
			}

			public void onDataSuccess(JSONObject data) {
				// 隐藏
				if (GrouponDetailActivity.this.dialog != null && GrouponDetailActivity.this.dialog.isShowing()) {
					GrouponDetailActivity.this.dialog.dismiss();
				}
				// The campaign is held under the "data" key as a JSON string, and it must be
				// parsed before loadData, which uses mGrouponBean without a null check.
				mGrouponBean = JSON.parseObject(data.getString("data"), GrouponBean.class);
				loadData();
				rlyt_group_detail.setVisibility(View.VISIBLE);
			}

			public void onDataError(JSONObject data) {
				// 隐藏
				if (GrouponDetailActivity.this.dialog != null && GrouponDetailActivity.this.dialog.isShowing()) {
					GrouponDetailActivity.this.dialog.dismiss();
				}
				AlertHelper.create1BTAlert(mContext, data.getString("msg"));
			}
		});
	}

	/**
	 * Turns on the panel for the current status and copies the bean's fields into the views; it
	 * only makes panels visible and never hides one.
	 */
	private void loadData() {
		switch (status) {
		case 1:
			rlyt_group_detail_nostart.setVisibility(View.VISIBLE);
			break;
		case 2:
			rlyt_group_detail_ongoing.setVisibility(View.VISIBLE);
			tv_group_detail_share.setVisibility(View.VISIBLE);
			break;
		case 3:
			rlyt_group_detail_finished.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		ImageLoader.getInstance().displayImage(mGrouponBean.getPic(), iv_group_detail_pic);

		// The member count is padded with a space on each side to form a badge. For join_num "3",
		// str is " 3人团 " (length 5); the red background covers indices 0 to 5, padding included,
		// and the white text covers 1 to 4, only "3人团". The name follows after two more spaces.
		String str = " " + mGrouponBean.getJoin_num() + "人团 ";
		int len = str.length();
		String title = str + "  " + mGrouponBean.getName();
		SpannableString ss = new SpannableString(title);
		ss.setSpan(new BackgroundColorSpan(Color.RED), 0, len, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.WHITE), 1, len - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv_group_detail_title.setText(ss);

		tv_group_detail_price.setText("￥" + mGrouponBean.getPrice());
		tv_group_detail_sales.setText("销量：" + mGrouponBean.getSales_num());
		tv_group_detail_start_time.setText(mGrouponBean.getStart_time());
		tv_group_detail_end_time.setText(mGrouponBean.getEnd_time());

		tv_group_detail_rebate.setText("￥" + mGrouponBean.getRebate() + "/人");
		// rebate and join_num arrive as strings; a value that is not numeric throws
		// NumberFormatException here. For rebate "2.5" and join_num "3", the total reads "7.5".
		double per = Double.parseDouble(mGrouponBean.getRebate());
		int num = Integer.parseInt(mGrouponBean.getJoin_num());
		// BigDecimal.valueOf goes through Double.toString, so the product avoids binary float
		// artefacts (0.1 × 3 gives "0.3", not 0.30000000000000004), and toPlainString keeps
		// exponent notation out of the label.
		String total = BigDecimal.valueOf(per).multiply(BigDecimal.valueOf(num)).toPlainString();
		tv_group_detail_rebate_total.setText("￥" + total);
		tv_group_detail_buying_limit.setText(mGrouponBean.getBuying_limit());
		tv_group_detail_time_limit.setText(mGrouponBean.getTime_limit() + "小时");
		tv_group_detail_tuan_num.setText(mGrouponBean.getTuan_num());
		tv_group_detail_succtuan_num.setText(mGrouponBean.getSucctuan_num());
		tv_group_detail_sales_num.setText(mGrouponBean.getSales_num());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_RL:
			finish();
			break;
		case R.id.tv_group_detail_edit:// 编辑拼团
			// putExtra with an object requires GrouponBean to be Serializable or Parcelable; the
			// target receives the whole bean together with the "edit" flag set to true.
			Intent intent = new Intent(mContext, GrouponCreateActivity.class);
			intent.putExtra("edit", true);
			intent.putExtra("GrouponBean", mGrouponBean);
			startActivity(intent);
			break;
		case R.id.tv_group_detail_share:// 分享拼团
			// The share title, text, link and thumbnail all come from the bean's share fields, not
			// from the displayed ones.
			Share share = new Share();
			share.showShare(mContext, mGrouponBean.getSharetitle(), mGrouponBean.getSharecontent(), mGrouponBean.getShareurl(),
					mGrouponBean.getThumbpic());
			break;

		default:
			break;
		}
	}
}
