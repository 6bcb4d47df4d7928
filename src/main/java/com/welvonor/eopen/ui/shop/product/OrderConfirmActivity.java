/*
 * Loads one order by its number, shows its number, amount and consignee, and lets the user pay it
 * or share its payment page. getData fills the order field from the server. Until that reply
 * arrives, order is null and both pay and share guard against it. A paid order closes the screen
 * with code 251 and "isSuccess" set. getContentAndqcg shows the payment page as a QR image that a
 * long press saves to the album.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderDetailBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.QrUtils;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;

import standin.Payment;

/**
 * Pays an unpaid order ("order_sn", "order_id"): shows what is owed, pays through the payment
 * service (result code 251 and "isSuccess" once paid), or shares the order's payment page (its QR from the share
 * panel: getContentAndqcg).
 */
public class OrderConfirmActivity extends BaseActivity {

	/**
	 * Session values are read from MyApp once in onCreate and reused by the request on this
	 * screen.
	 */
	private String token, merchant_id, order_sn;
	/**
	 * Null until the detail request succeeds; pay and share check it before use.
	 */
	private OrderDetailBean order;
	private TextView tv_order_sn, tv_order_amount, tv_order_consignee;
	private Dialog windowsBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		MyApp myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		order_sn = getIntent().getStringExtra("order_sn");
		((TextView) findViewById(R.id.top_tittle)).setText("订单支付");
		((TextView) findViewById(R.id.right_text)).setText("分享");
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.right_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs a loaded order that carries a pay URL; otherwise an alert is shown
				// instead of the share panel.
				if (order == null || StringUtils.isEmpty(order.getPay_url())) {
					AlertHelper.create1BTAlert(OrderConfirmActivity.this, "暂无支付链接");
					return;
				}
				new Share().payShare(OrderConfirmActivity.this, "帮我付款", "订单" + order_sn + "，应付￥" + order.getOrder_amount(),
						order.getPay_url(), "");
			}
		});
		findViewById(R.id.bt_order_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
		tv_order_sn = (TextView) findViewById(R.id.tv_order_sn);
		tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);
		tv_order_consignee = (TextView) findViewById(R.id.tv_order_consignee);
		getData();
	}

	private void getData() {
		// Each of the three callbacks below dismisses this dialog first, so it comes down whatever
		// the outcome.
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		MyNet.Inst().orderDetail(this, merchant_id, token, order_sn, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				windowsBar.dismiss();
				AlertHelper.create1BTAlert(OrderConfirmActivity.this, data);
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				windowsBar.dismiss();
				// The order sits as a JSON string under "data" in the reply and is parsed into the
				// bean.
				order = JSON.parseObject(data.getString("data"), OrderDetailBean.class);
				tv_order_sn.setText("订单号：" + order.getOrder_sn());
				tv_order_amount.setText("￥" + order.getOrder_amount());
				// Missing address parts become empty strings through text(), so a null district
				// adds nothing instead of the word null.
				tv_order_consignee.setText(order.getConsignee() + " " + order.getMobile() + "\n"
						+ text(order.getProvince()) + text(order.getCity()) + text(order.getDistrict())
						+ text(order.getDetail_address()));
			}

			@Override
			public void onDataError(JSONObject data) {
				windowsBar.dismiss();
				AlertHelper.create1BTAlert(OrderConfirmActivity.this, data.getString("msg"));
			}
		});
	}

	private void pay() {
		if (order == null) {
			return;
		}
		// Only an order whose status is exactly "未支付" can be paid; any other value, null included,
		// is treated as already paid.
		if (!"未支付".equals(order.getPay_status())) {
			AlertHelper.create1BTAlert(this, "该订单已支付");
			return;
		}
		if (Payment.pay("订单" + order_sn, order.getOrder_amount())) {
			// The launching intent is reused as the result, so the caller gets back its own extras
			// plus isSuccess.
			Intent data = getIntent();
			data.putExtra("isSuccess", true);
			setResult(251, data);
			finish();
		} else {
			AlertHelper.create1BTAlert(this, "支付未完成，订单仍待付款");
		}
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/** The QR of the payment page, from the share panel's QR item (utils/Share.payShare). */
	public void getContentAndqcg(String textUrl) {
		// A 400 by 400 pixel code. Null comes back for an empty URL or one that cannot be encoded,
		// and then nothing is shown.
		final Bitmap qr = QrUtils.createImage(textUrl, 400, 400);
		if (qr == null) {
			return;
		}
		final Dialog dialog = new Dialog(this);
		ImageView image = new ImageView(this);
		image.setId(R.id.image_view);
		image.setImageBitmap(qr);
		image.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// saveToAlbum reports a failed write as IllegalStateException, which becomes a
				// failure toast; returning true consumes the long press.
				try {
					ImageUtils.saveToAlbum(OrderConfirmActivity.this, qr);
					Toast.makeText(OrderConfirmActivity.this, "二维码已保存到相册", Toast.LENGTH_SHORT).show();
				} catch (IllegalStateException e) {
					Toast.makeText(OrderConfirmActivity.this, "二维码保存失败", Toast.LENGTH_SHORT).show();
				}
				return true;
			}
		});
		dialog.setContentView(image);
		dialog.show();
	}
}
