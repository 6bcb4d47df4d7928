/*
 * Shows one supplier's goods for checkout and turns the filled-in form into an order. onCreate
 * reads the session token and merchant id from MyApp, and the supplier, product string and gift
 * flag from the intent. It then fills the goods list and total from supplier.getData() and wires
 * the invoice row and submit button. The invoice row starts FillInvoiceActivity under request code
 * 152, and onActivityResult keeps the returned InvoiceBean for commit. commit checks the form,
 * sends orderAdd behind a progress dialog, and on success opens OrderConfirmActivity with the new
 * order's id and sn, then closes this screen.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.InvoiceBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.ValidateHelper;

import java.math.BigDecimal;

/**
 * Checkout of one supplier's goods ("order_supplierBean", the encrypted "products" list, "is_Gift",
 * "is_cart"): consignee, address, message and invoice; "提交订单" makes the order (orderAdd) and
 * opens OrderConfirmActivity to pay it.
 */
public class QuickPayActivity extends BaseActivity {

	/**
	 * products is passed to orderAdd exactly as received and is never read here; the list and
	 * total come from supplier instead.
	 */
	private String token, merchant_id, products;
	private SupplierBean supplier;
	private boolean is_Gift;
	/**
	 * Stays null unless FillInvoiceActivity returned a bean whose is_invoice is true; commit sends
	 * whatever it holds.
	 */
	private InvoiceBean invoiceBean;
	private EditText et_name, et_phone, et_province, et_city, et_district, et_street, et_message;
	private TextView tv_invoice;
	/**
	 * Created in commit just before the request; every callback branch dismisses it before doing
	 * anything else.
	 */
	private Dialog windowsBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_pay);
		MyApp myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// The supplier name, goods list and total below all read this extra without a null check.
		supplier = (SupplierBean) getIntent().getSerializableExtra("order_supplierBean");
		products = getIntent().getStringExtra("products");
		is_Gift = getIntent().getBooleanExtra("is_Gift", false);

		((TextView) findViewById(R.id.top_tittle)).setText("确认订单");
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		et_name = (EditText) findViewById(R.id.et_pay_name);
		et_phone = (EditText) findViewById(R.id.et_pay_phone);
		et_province = (EditText) findViewById(R.id.et_pay_province);
		et_city = (EditText) findViewById(R.id.et_pay_city);
		et_district = (EditText) findViewById(R.id.et_pay_district);
		et_street = (EditText) findViewById(R.id.et_pay_street);
		et_message = (EditText) findViewById(R.id.et_pay_message);
		tv_invoice = (TextView) findViewById(R.id.tv_pay_invoice);
		((TextView) findViewById(R.id.tv_pay_supplier)).setText(supplier.getSupplier_name());
		((ListView) findViewById(R.id.lv_pay_goods)).setAdapter(new GoodsAdapter());
		((TextView) findViewById(R.id.tv_pay_total)).setText("合计：￥" + total());
		tv_invoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(QuickPayActivity.this, FillInvoiceActivity.class), 152);
			}
		});
		findViewById(R.id.bt_pay_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	/**
	 * Multiplies price by quantity in BigDecimal and rounds half up to two places only at the end,
	 * e.g. "12.5" x 3 plus "0.333" x 1 is 37.833, shown as "37.83".
	 */
	private String total() {
		BigDecimal sum = BigDecimal.ZERO;
		for (QuickGoodsBean goods : supplier.getData()) {
			sum = sum.add(new BigDecimal(goods.getSelling_price()).multiply(new BigDecimal(goods.getNum())));
		}
		return sum.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	private String text(EditText et) {
		return et.getText().toString().trim();
	}

	/**
	 * Checks run in order and stop at the first failure: name and phone present, phone format,
	 * then province, city and street; district and message may be empty.
	 */
	private void commit() {
		String name = text(et_name), phone = text(et_phone), province = text(et_province), city = text(et_city),
				district = text(et_district), street = text(et_street);
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(phone)) {
			AlertHelper.create1BTAlert(this, "请填写收货人和手机号");
			return;
		}
		if (!ValidateHelper.validateMoblie(phone)) {
			AlertHelper.create1BTAlert(this, "请输入正确的手机号");
			return;
		}
		if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city) || StringUtils.isEmpty(street)) {
			AlertHelper.create1BTAlert(this, "请填写收货地址");
			return;
		}
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		// The empty-string and "0" arguments are fixed by this screen; the gift flag goes as "1"
		// or "0", and invoiceBean may be null.
		MyNet.Inst().orderAdd(this, token, merchant_id, province, city, district, street, phone, supplier.getSupplier_id(),
				"", "", name, "0", products, text(et_message), "", invoiceBean, is_Gift ? "1" : "0", new ApiCallback() {

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
						AlertHelper.create1BTAlert(QuickPayActivity.this, data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						windowsBar.dismiss();
						Intent intent = new Intent(QuickPayActivity.this, OrderConfirmActivity.class);
						intent.putExtra("order_id", data.getJSONObject("data").getString("order_id"));
						intent.putExtra("order_sn", data.getJSONObject("data").getString("order_sn"));
						intent.putExtra("is_Gift", is_Gift);
						startActivity(intent);
						finish();
					}

					@Override
					public void onDataError(JSONObject data) {
						windowsBar.dismiss();
						AlertHelper.create1BTAlert(QuickPayActivity.this, data.getString("msg"));
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When no intent comes back, the current invoice choice is kept; a missing bean, or one
		// with is_invoice false, clears it to no invoice.
		if (requestCode == 152 && data != null) {
			invoiceBean = (InvoiceBean) data.getSerializableExtra("invoiceBean");
			if (invoiceBean != null && invoiceBean.getIs_invoice()) {
				tv_invoice.setText("发票：" + invoiceBean.getInvoice_title());
			} else {
				invoiceBean = null;
				tv_invoice.setText("发票：不开发票");
			}
		}
	}

	/**
	 * Rows mirror supplier.getData() by position and the adapter keeps no copy of its own.
	 */
	class GoodsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return supplier.getData().size();
		}

		@Override
		public Object getItem(int position) {
			return supplier.getData().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_quick_pay_goods, parent, false);
			}
			// The name gets a space and the sku name only when one exists, e.g. "Tea" with "500g"
			// gives "Tea 500g"; the price row reads "￥12.5 x3".
			QuickGoodsBean goods = supplier.getData().get(position);
			((TextView) convertView.findViewById(R.id.tv_goods_name)).setText(goods.getName()
					+ (StringUtils.isEmpty(goods.getSku_name()) ? "" : " " + goods.getSku_name()));
			((TextView) convertView.findViewById(R.id.tv_goods_price)).setText("￥" + goods.getSelling_price() + " x" + goods.getNum());
			return convertView;
		}
	}
}
