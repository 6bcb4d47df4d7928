/*
 * Shows one goods order in detail and drives the actions allowed for its current status. onCreate
 * reads session values and the launching Intent, then binds the views; loadOrderDetail fetches the
 * order through MyNet, and its success callback parses the JSON into orderDetailBean, fills every
 * text field, refills products_list, stores order_type and type, calls getInitS to show and wire
 * the bottom buttons, and refreshes QuickBugAdapter. The product list shows at most two rows until
 * the "查看其他" button sets isAll. Refund rows open ReturnOrderActivity with request code 150 and
 * address editing uses 666; onActivityResult reloads or patches the screen from those results, and
 * onResume refetches whenever order_sn is non-empty.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.alipay.PayResult;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.AccountNumBean;
import com.welvonor.eopen.bean.InvoiceBean;
import com.welvonor.eopen.bean.OrderDetailBean;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.OrderProductBean;
import com.welvonor.eopen.bean.PayBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class OrderGoodsDetailActivity extends BaseActivity {
	private LayoutInflater inflater;
	private View left_RL;
	private MyListView listview;
	private View open_BT;

	/**
	 * Set only by setListSize and read by getListSize; once true it stays true for the life of the
	 * activity, so later reloads keep showing every product.
	 */
	private Boolean isAll = false;// 是否点开了“查看其他”按钮
	private TextView top_tittle, pay_type, total_price, order_status,
			user_account, user_tel, pay_time, pay_statu,
			name_num, address, expense, total, prefer, shouyi, real_price,
			contact;
	private Map<String, String> info_map = new HashMap<String, String>();
	private QuickBugAdapter adapter;
	private View pay_LL;
	LinearLayout bootom_RL;
	private View express_LL, wxpay_TV, alipay_TV, let_him_TV;
	/**
	 * Backing list for QuickBugAdapter; loadOrderDetail clears and refills this same instance, so
	 * the adapter never needs a new reference.
	 */
	private List<OrderProductBean> products_list = new ArrayList<OrderProductBean>();
	private TextView fahuo_time, yundanNum, express_name, express_num,
			accountpay_TV, buyer_message, sale_server, contactinfo, order_time,
			invoice_title, invoice_name, invoice_address;
	/**
	 * Null until the first successful load. The listeners that read it are attached in getInitS or
	 * getView, and both run only after a successful load has assigned it.
	 */
	private OrderDetailBean orderDetailBean;
	/* 是否从订单消息页进入的标识 */
	private boolean stringExtra;
	private String order_pic, product_name;
	/* 快递订单详情 */
	private OrderGoodsBean order;
	private SharedPreferences sp;
	private MyApp myApp;
	private String mobile, token, member_id, merchant_id;
	private String consignee;
	/**
	 * order_type holds the status text from the last successful load and is compared by equals in
	 * getInitS and getView. type is "1" or another value from the server and picks which shipping
	 * button appears in the 待发货 state.
	 */
	private String order_sn, order_type, format, type;
	private String packing_type, delivery_type_id;
	private WindowManager.LayoutParams lp;
	private EditText mUserId;
	private static int ACPAY = 501;
	private static int WXPAY = 2;
	private static int ALIPAY = 102;
	private static int LETPAY = 4;
	private static final int RQF_PAY = 1;
	private static final int RQF_LOGIN = 2;
	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;
	/**
	 * Becomes true after ReturnOrderActivity reports success, and from then on getView hides every
	 * refund button whatever the product flags say.
	 */
	private boolean isReturn = false;
	/**
	 * Shared progress dialog; each network action replaces it, and each of its callbacks dismisses
	 * it only when it is non-null and showing.
	 */
	private Dialog windowsBar; // 进度条
	private PopupWindow popu;
	private PayBean payBean;
	private InvoiceBean invoiceBean;
	private AccountNumBean accountNumBean;
	private String url;
	/**
	 * Static "0.00" formatter, created in initView before the load that uses it to format the
	 * amount actually payable.
	 */
	private static DecimalFormat df;
	private Boolean isDeliver = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 150 is the code used when ReturnOrderActivity is started from a product row; a
		// successful refund marks isReturn, refetches the order and hides all bottom actions and
		// the bottom bar.
		if (requestCode == 150) {
			if (data != null && data.getBooleanExtra("isSuccess", false)) {
				isReturn = true;
				loadOrderDetail();
				tocancle_TV.setVisibility(View.GONE);
				topay_TV.setVisibility(View.GONE);
				caigou_TV.setVisibility(View.GONE);
				ziyang_fahuo_TV.setVisibility(View.GONE);
				wuliu_TV.setVisibility(View.GONE);
				wancheng_wuliu_TV.setVisibility(View.GONE);
				tixing_fahuo_TV.setVisibility(View.GONE);
				wancheng_TV.setVisibility(View.GONE);
				songli_TV.setVisibility(View.GONE);
				bootom_RL.setVisibility(View.GONE);
			}

		} else if (requestCode == 666) {
			// 666 is the code used by the contact button for FillOrderActivity; the returned
			// address is shown directly without a refetch.
			if (data != null && !"".equals(data)) {
				Bundle b = data.getExtras();
				name_num.setText("收件人：" + b.getString("consignee"));
				user_tel.setText(b.getString("mobile"));
				// The address is the four parts joined with no separator, the same format
				// loadOrderDetail uses.
				address.setText(b.getString("province") + b.getString("city")
						+ b.getString("district") + b.getString("address"));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordergoodsdetail);
		inflater = LayoutInflater.from(this);
		// The session values are read before initData, because loadOrderDetail sends merchant_id
		// and token with every request.
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// initData must come first: initView ends by calling loadOrderDetail, which needs order_sn
		// from the Intent.
		initData();
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches each time the screen comes back to the foreground, so a status changed in
		// OrderConfirmActivity or SendExpressActivity shows up with matching buttons on return.
		if (org.apache.commons.lang3.StringUtils.isNotEmpty(order_sn))
			loadOrderDetail();
	}

	private void initData() {
			stringExtra = getIntent().getBooleanExtra("OrderMsgActivity", false);
			
			// From the message page only order_sn is sent, so the load starts here; otherwise the
			// serialized order, type and url also come from the Intent, and each successful load
			// later overwrites type and url.
			if (stringExtra) {
				order_sn = getIntent().getStringExtra("order_sn");
				loadOrderDetail();
				
			} else {
				order_sn = getIntent().getStringExtra("order_sn");
				order = (OrderGoodsBean) getIntent().getSerializableExtra("order");
				type = getIntent().getStringExtra("type");
				url = getIntent().getStringExtra("url");
			}
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("订单详情");
		listview = (MyListView) findViewById(R.id.listview);
		adapter = new QuickBugAdapter();
		listview.setAdapter(adapter);
		pay_time = (TextView) findViewById(R.id.pay_time);
		pay_type = (TextView) findViewById(R.id.pay_type);
		order_time = (TextView) findViewById(R.id.order_time);
		order_status = (TextView) findViewById(R.id.order_status);
		accountpay_TV = (TextView) findViewById(R.id.accountpay_TV);
		shouyi = (TextView) findViewById(R.id.shouyi);
		real_price = (TextView) findViewById(R.id.real_price);

		name_num = (TextView) findViewById(R.id.name_num);
		user_tel = (TextView) findViewById(R.id.user_tel);
		address = (TextView) findViewById(R.id.address);
		express_name = (TextView) findViewById(R.id.express_name);
		express_num = (TextView) findViewById(R.id.express_num);
		yundanNum = (TextView) findViewById(R.id.yundanNum);
		contact = (TextView) findViewById(R.id.contact);
		wxpay_TV = findViewById(R.id.wxpay_TV);
		alipay_TV = findViewById(R.id.alipay_TV);
		let_him_TV = findViewById(R.id.let_him_TV);
		pay_LL = findViewById(R.id.pay_LL);

		top_LL = findViewById(R.id.top_LL);
		// The top area is forced visible whatever the layout default is.
		top_LL.setVisibility(View.VISIBLE);
		open_BT = findViewById(R.id.open_BT);

		name_num = (TextView) findViewById(R.id.name_num);
		address = (TextView) findViewById(R.id.address);
		expense = (TextView) findViewById(R.id.expense);
		total_price = (TextView) findViewById(R.id.total_price);

		user_account = (TextView) findViewById(R.id.user_account);
		pay_statu = (TextView) findViewById(R.id.pay_statu);
		fahuo_time = (TextView) findViewById(R.id.fahuo_time);
		yundanNum = (TextView) findViewById(R.id.yundanNum);
		buyer_message = (TextView) findViewById(R.id.buyer_message);
		sale_server = (TextView) findViewById(R.id.sale_server);
		contactinfo = (TextView) findViewById(R.id.contactinfo);

		prefer = (TextView) findViewById(R.id.prefer);
		total = (TextView) findViewById(R.id.total);

		invoice_LL = (LinearLayout) findViewById(R.id.invoice_LL);
		invoice_title = (TextView) findViewById(R.id.invoice_title);
		invoice_name = (TextView) findViewById(R.id.invoice_name);
		invoice_address = (TextView) findViewById(R.id.invoice_address);

		// 添加事件监听
		left_RL.setOnClickListener(left);
		open_BT.setOnClickListener(open);
		// The underline marks the tracking number as tappable; a tap copies it.
		yundanNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		yundanNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String code = yundanNum.getText().toString().trim();
				// Before API 11 only the text-based android.text.ClipboardManager exists; later
				// versions take a ClipData whose label and text are both the copied string.
				if (Build.VERSION.SDK_INT < 11) {// 低于API 11的版本
					ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(code);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(code, code);
					clipboard.setPrimaryClip(clip);
				}
				AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this, "复制成功！");
			}
		});
		// Same copy behaviour as the tracking number, applied to the joined address text.
		address.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = address.getText().toString().trim();
				if (Build.VERSION.SDK_INT < 11) {// 低于API 11的版本
					ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(code);
				} else {
					android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText(code, code);
					clipboard.setPrimaryClip(clip);
				}
				AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this, "复制成功！");
			}
		});
		update_sendexpress = (TextView) findViewById(R.id.update_sendexpress);
		tocancle_TV = (TextView) findViewById(R.id.tocancle_TV);// 取消订单
		topay_TV = (TextView) findViewById(R.id.topay_TV);// 去付款
		caigou_TV = (TextView) findViewById(R.id.caigou_TV);// 完成采购
		ziyang_fahuo_TV = (TextView) findViewById(R.id.ziyang_fahuo_TV);// 自央发货
		tixing_fahuo_TV = (TextView) findViewById(R.id.tixing_fahuo_TV);// 提醒发货
		wancheng_TV = (TextView) findViewById(R.id.wancheng_TV);// 完成
		wuliu_TV = (TextView) findViewById(R.id.wuliu_TV);// 物流
		songli_TV = (TextView) findViewById(R.id.songli_TV);// 送礼
		goods_type_TV = (TextView) findViewById(R.id.goods_type_TV);
		wancheng_wuliu_TV = (TextView) findViewById(R.id.wancheng_wuliu_TV);// 完成加物流右边
		bootom_RL = (LinearLayout) findViewById(R.id.bootom_RL);
		contactinfo = (TextView) findViewById(R.id.contactinfo);
		contactinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = contactinfo.getText().toString().trim();
				// Nothing is copied when the field is empty. Otherwise only the part after the
				// first colon is copied, e.g. "Tel:123" copies "123".
				if (StringUtils.isNotEmpty(code)) {
					if (Build.VERSION.SDK_INT < 11) {// 低于API 11的版本
						ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(code.split(":")[1]);
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(
								code.split(":")[1], code.split(":")[1]);
						clipboard.setPrimaryClip(clip);
					}
					AlertHelper.create1BTAlert(
							OrderGoodsDetailActivity.this, "复制成功");
				}
			}
		});

		// Must exist before the loadOrderDetail call below, whose success callback formats the
		// payable amount with it.
		df = new DecimalFormat("0.00");
		windowsBar = null;
		// Created before the initial load so that load's callbacks have a dialog to dismiss.
		windowsBar = ProgressBarHelper.createWindowsBar(this);
		loadOrderDetail();
	}

	// /** 通过订单类型来初始化底部按钮的状态并设置事件 **/
	public void getInitS() {
		// Chooses which bottom actions are visible from the status text. Each branch sets the
		// visibility of the main buttons itself rather than relying on layout defaults; only the
		// 待付款 branch touches contact, which it shows, and none of the branches touches
		// wancheng_wuliu_TV.
		if (order_type.equals("待付款")) 
			{
			tocancle_TV.setVisibility(View.VISIBLE);
			topay_TV.setVisibility(View.VISIBLE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.GONE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.GONE);
			contact.setVisibility(View.VISIBLE);
			update_sendexpress.setVisibility(View.GONE);
			// Opens FillOrderActivity to edit the address. The current address is prefilled only
			// when all six parts are non-empty, otherwise the editor opens without them; the
			// result comes back through request code 666.
			contact.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(OrderGoodsDetailActivity.this,
							FillOrderActivity.class);
					it.putExtra("isOrderDetail", true);
					it.putExtra("order_id", orderDetailBean.getOrder_id());
					if (!StringUtils.isEmpty(orderDetailBean.getConsignee())&&!StringUtils.isEmpty(orderDetailBean.getMobile())&&!StringUtils.isEmpty(orderDetailBean.getProvince())
							&&!StringUtils.isEmpty(orderDetailBean.getCity())&&!StringUtils.isEmpty(orderDetailBean.getDistrict())&&!StringUtils.isEmpty(orderDetailBean.getDetail_address())) {
					it.putExtra("consignee", orderDetailBean.getConsignee());
					it.putExtra("mobile", orderDetailBean.getMobile());
					it.putExtra("province", orderDetailBean.getProvince());
					it.putExtra("city", orderDetailBean.getCity());
					it.putExtra("district", orderDetailBean.getDistrict());
					it.putExtra("address",orderDetailBean.getDetail_address());
					}
					startActivityForResult(it, 666);
				}
			});
		} else if (order_type.equals("待发货")) {
			// 供应商 自央发货可可以用
			if (type.equals("1")) {
				ziyang_fahuo_TV.setVisibility(View.VISIBLE);
				tixing_fahuo_TV.setVisibility(View.GONE);
			} else {
				ziyang_fahuo_TV.setVisibility(View.GONE);
				tixing_fahuo_TV.setVisibility(View.VISIBLE);
			}
			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.GONE);
			update_sendexpress.setVisibility(View.GONE);
		} else if (order_type.equals("待采购")) {
			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.VISIBLE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.GONE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.GONE);
			update_sendexpress.setVisibility(View.GONE);
		} else if (order_type.equals("已发货")) {
			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			// A shipped order offers logistics tracking, completion and editing the shipping
			// details.
			wuliu_TV.setVisibility(View.VISIBLE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.VISIBLE);
			songli_TV.setVisibility(View.GONE);
			update_sendexpress.setVisibility(View.VISIBLE);
		} else if (order_type.equals("交易完成")) {
			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.VISIBLE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.GONE);
			update_sendexpress.setVisibility(View.GONE);
		} else if (order_type.equals("待送出")) {
			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.GONE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.VISIBLE);
			update_sendexpress.setVisibility(View.GONE);
		} else if (order_type.equals("已取消")) {
			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.GONE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.GONE);
			update_sendexpress.setVisibility(View.GONE);
		} else {
			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.GONE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.GONE);
			update_sendexpress.setVisibility(View.GONE);
		}

		// Listeners are reattached on every successful load, replacing the previous ones whether
		// or not the button is visible. A successful cancel only shows a message; this callback
		// does not refresh the displayed status.
		tocancle_TV.setOnClickListener(new View.OnClickListener() {// 取消订单
					@Override
					public void onClick(View v) {
						windowsBar = null;
						windowsBar = ProgressBarHelper
								.createWindowsBar(OrderGoodsDetailActivity.this);
						MyNet.Inst().Ordercancel(OrderGoodsDetailActivity.this,
								merchant_id, token, order_sn,
								new ApiCallback() {

									@Override
									public void onNetError(String data) {
										if (windowsBar != null
												&& windowsBar.isShowing()) {
											windowsBar.dismiss();
										}
										AlertHelper.create1BTAlert(
												OrderGoodsDetailActivity.this,
												data);

									}

									// 成功
									@Override
									public void onDataSuccess(JSONObject data) {
										if (windowsBar != null
												&& windowsBar.isShowing()) {
											windowsBar.dismiss();
										}
										try {
											AlertHelper
													.create1BTAlert(
															OrderGoodsDetailActivity.this,
															"取消成功");
										} catch (Exception e) {
											windowsBar.dismiss();
											e.printStackTrace();
										}
									}

									@Override
									public void onDataError(JSONObject data) {
										if (windowsBar != null
												&& windowsBar.isShowing()) {
											windowsBar.dismiss();
										}
										AlertHelper.create1BTAlert(
												OrderGoodsDetailActivity.this,
												data.getString("msg"));
									}
								});

					}
				});

		// Payment is handled in OrderConfirmActivity; onResume reloads the order when this screen
		// returns.
		topay_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(OrderGoodsDetailActivity.this,
						OrderConfirmActivity.class);
				it.putExtra("order_sn", order_sn);
				startActivity(it);
			}
		});

		// Calls the Purchase endpoint for this order; on success it only shows "采购完成" and does not
		// reload.
		caigou_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				windowsBar = null;
				windowsBar = ProgressBarHelper
						.createWindowsBar(OrderGoodsDetailActivity.this);
				MyNet.Inst().Purchase(OrderGoodsDetailActivity.this,
						merchant_id, token, order_sn, new ApiCallback() {

							@Override
							public void onNetError(String data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(
										OrderGoodsDetailActivity.this, data)
										.show();
							}

							// 成功
							@Override
							public void onDataSuccess(JSONObject data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								try {
									AlertHelper.create1BTAlert(
											OrderGoodsDetailActivity.this,
											"采购完成");
								} catch (Exception e) {
									windowsBar.dismiss();
									e.printStackTrace();
								}
							}

							@Override
							public void onDataError(JSONObject data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(
										OrderGoodsDetailActivity.this,
										data.getString("msg")).show();
							}
						});

			}
		});
		// Opens SendExpressActivity to enter shipping details for this order.
		ziyang_fahuo_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(OrderGoodsDetailActivity.this,
						SendExpressActivity.class);
				it.putExtra("order_sn", order_sn);
				startActivity(it);
			}
		});
		
		// Opens the same screen in update mode, prefilled with the current carrier id from
		// orderDetailBean and the carrier name shown on screen.
		update_sendexpress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(OrderGoodsDetailActivity.this,
						SendExpressActivity.class);
				it.putExtra("order_sn", order_sn);
				it.putExtra("isUpdate", true);
				it.putExtra("logistics_company_id",orderDetailBean.getLogistics_company_id());
				it.putExtra("express",express_name.getText());
				startActivity(it);
			}
		});
		tixing_fahuo_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this,
						"提醒成功！").show();
			}
		});

		wuliu_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From the message page no OrderGoodsBean exists, so the fields are sent one by
				// one together with the "classform" flag; otherwise the serialized order from the
				// Intent is passed whole.
				if (stringExtra) {
					Intent it = new Intent(OrderGoodsDetailActivity.this,
							ExpressDetailActvity.class);
					it.putExtra("classform", true);
					it.putExtra("Product_thumb", order_pic);
					it.putExtra("Product_name", product_name);
					it.putExtra("Consignee", orderDetailBean.getConsignee());
					it.putExtra("Order_time", orderDetailBean.getOrder_time());
					it.putExtra("Order_amount", orderDetailBean.getOrder_amount());
					it.putExtra("Selling_prices",
							orderDetailBean.getSelling_prices());
					it.putExtra("Purchase_price",
							orderDetailBean.getPurchase_price());
					it.putExtra("Type", orderDetailBean.getType());
					it.putExtra("Logistics_order",
							orderDetailBean.getLogistics_order());
					it.putExtra("Logistics_company_id",
							orderDetailBean.getLogistics_company_id());
					startActivity(it);
				} else {
					Intent it = new Intent(OrderGoodsDetailActivity.this,
							ExpressDetailActvity.class);
					it.putExtra("order", order);
					startActivity(it);
				}
			}
		});
		// Same two paths as wuliu_TV, but without the thumbnail and product name extras.
		wancheng_wuliu_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (stringExtra) {
					Intent it = new Intent(OrderGoodsDetailActivity.this,
							ExpressDetailActvity.class);
					it.putExtra("classform", true);
					it.putExtra("Consignee", orderDetailBean.getConsignee());
					it.putExtra("Order_time", orderDetailBean.getOrder_time());
					it.putExtra("Order_amount", orderDetailBean.getOrder_amount());
					it.putExtra("Selling_prices",
							orderDetailBean.getSelling_prices());
					it.putExtra("Purchase_price",
							orderDetailBean.getPurchase_price());
					it.putExtra("Type", orderDetailBean.getType());
					it.putExtra("Logistics_order",
							orderDetailBean.getLogistics_order());
					it.putExtra("Logistics_company_id",
							orderDetailBean.getLogistics_company_id());
					startActivity(it);
				} else {
					Intent it = new Intent(OrderGoodsDetailActivity.this,
							ExpressDetailActvity.class);
					it.putExtra("order", order);
					startActivity(it);
				}
			}
		});

		// Marks the order complete on the server; success only shows "交易完成", and the buttons
		// change on the next reload.
		wancheng_TV.setOnClickListener(new View.OnClickListener() {// 完成
			@Override
			public void onClick(View v) {
				windowsBar = null;
				windowsBar = ProgressBarHelper
						.createWindowsBar(OrderGoodsDetailActivity.this);
				MyNet.Inst().Complete(OrderGoodsDetailActivity.this,
						merchant_id, token, order_sn, new ApiCallback() {

							@Override
							public void onNetError(String data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(
										OrderGoodsDetailActivity.this, data)
										.show();
							}


							// 成功
							@Override
							public void onDataSuccess(JSONObject data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(
										OrderGoodsDetailActivity.this, "交易完成")
										.show();
							}

							@Override
							public void onDataError(JSONObject data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(
										OrderGoodsDetailActivity.this,
										data.getString("msg")).show();
							}
						});

			}
		});

		songli_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares a gift message whose link is url, which each successful load sets to the
				// order's pay_url.
				Share share = new Share();
				share.showShare(OrderGoodsDetailActivity.this, "礼物",
						"收礼物啦！我是你的送礼天使，打开看看都是什么礼物吧？", url,
						"http://ws.shop.example/scm/resouce/images/weishang/songli.png");
			}
		});
	}

	/**
	 * Fetches the order and rebuilds the whole screen from it; it runs from initData, from
	 * initView, from onResume and after a successful refund. The error callbacks only dismiss the
	 * dialog and alert, leaving the previous contents on screen.
	 */
	private void loadOrderDetail() {
		MyNet.Inst().orderDetail(this, merchant_id, token, order_sn,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(
								OrderGoodsDetailActivity.this, data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// The order itself sits under the "data" key of the response and is parsed
						// with fastjson into OrderDetailBean.
						orderDetailBean = JSON.parseObject(
								data.getString("data"), OrderDetailBean.class);
						products_list.clear();
						products_list.addAll(orderDetailBean.getProducts());

						total.setText("￥" + orderDetailBean.getSelling_prices());
						expense.setText("￥"
								+ orderDetailBean.getExpress_fee());
						prefer.setText("￥" + orderDetailBean.getCut_money());
						shouyi.setText("￥" + orderDetailBean.getProfit_price());
						// Amount actually payable = selling prices + express fee − discount, each
						// parsed from its string. For example "100" + "10" − "5.5" gives 104.5,
						// shown as "￥104.50".
						String realString = df.format(Double.parseDouble(orderDetailBean
								.getSelling_prices())
								+ Double.parseDouble(orderDetailBean
										.getExpress_fee())
								- Double.parseDouble(orderDetailBean
										.getCut_money()));
						real_price.setText("￥" + realString);
						contactinfo.setText(orderDetailBean.getContactinfo());
						contactinfo.getPaint().setFlags(
								Paint.UNDERLINE_TEXT_FLAG); // 下划线

						sale_server.setText(orderDetailBean.getMerchant_name());
						buyer_message.setText(orderDetailBean
								.getBuyer_message());
						yundanNum.setText(orderDetailBean
								.getLogistics_order());
						pay_time.setText(orderDetailBean.getPay_time());
						fahuo_time.setText(orderDetailBean.getDelivery_date());
						pay_statu.setText(orderDetailBean.getPay_status());
						pay_type.setText(orderDetailBean.getPay_type());
						order_time.setText(orderDetailBean.getOrder_time());
						order_status.setText(orderDetailBean.getOrder_type());
						// url and type are replaced with the server values here, overriding
						// whatever the Intent supplied.
						url = orderDetailBean.getPay_url();
						type = orderDetailBean.getType();

						if (StringUtils.isEmpty(orderDetailBean.getConsignee())) {
							name_num.setText("收件人：未填写");
						} else {
							name_num.setText("收件人："
									+ orderDetailBean.getConsignee());
						}
						user_tel.setText(orderDetailBean.getMobile());
						address.setText(orderDetailBean.getProvince()
								+ orderDetailBean.getCity()
								+ orderDetailBean.getDistrict()
								+ orderDetailBean.getDetail_address());
						total_price.setText("￥"
								+ String.valueOf(orderDetailBean
										.getOrder_amount()));// 实付款

						// The invoice block is shown only when invoice_type is non-empty and not
						// "0"; when invoice_type is empty the block keeps its previous visibility.
						if(StringUtils.isNotEmpty(orderDetailBean.getInvoice_type())){
							if (orderDetailBean.getInvoice_type().equals("0"))
								invoice_LL.setVisibility(View.GONE);
							else {
								invoiceBean = orderDetailBean.getInvoice();
								invoice_LL.setVisibility(View.VISIBLE);
								invoice_title.setText(invoiceBean.getTitle());
								invoice_name.setText(invoiceBean
										.getConsignee());
								invoice_address.setText(invoiceBean.getProvince()
										+ invoiceBean.getCity()
										+ invoiceBean.getDistrict()
										+ invoiceBean.getDetail_address());
							}
						}
						express_name.setText(orderDetailBean
								.getLogistics_company_name());
						express_num.setText(orderDetailBean.getOrder_sn());
						// order_type must be assigned before getInitS and notifyDataSetChanged,
						// because both compare it.
						order_type = orderDetailBean.getOrder_type();// 订单状态
						// The expand button appears only when there are more than two products;
						// for example, with 3 products it is shown and the list shows 2 rows until
						// it is tapped.
						if (products_list.size() <= 2) {
							open_BT.setVisibility(View.GONE);
						} else {
							open_BT.setVisibility(View.VISIBLE);// 现实查看其他
						}

						getInitS();

						adapter.notifyDataSetChanged();
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(
								OrderGoodsDetailActivity.this,
								data.getString("msg"));
					}
				});
	}
	
	/* 返回 */
	View.OnClickListener left = new View.OnClickListener() {
		// Leaving by the top-left button returns result code 112 with the launching Intent, the
		// same as the system back key.
		@Override
		public void onClick(View arg0) {
			Intent intent = getIntent();
			setResult(112, intent);
			finish();
		}
	};

	@Override
	public void onBackPressed() {
		Intent intent = getIntent();
		setResult(112, intent);
		finish();
	}

	/* 查看其他 */
	View.OnClickListener open = new View.OnClickListener() {
		// Expands the list for good: isAll makes getCount return the full size, the refresh
		// redraws the rows and the button is hidden.
		@Override
		public void onClick(View arg0) {
			// 设置现实数量
			setListSize();
			adapter.notifyDataSetChanged();
			open_BT.setVisibility(View.GONE);
		}
	};

	/* 计算当前列表该显示的数目 */
	private int getListSize() {
		int i = 2;
		if (isAll) {
			i = products_list.size();
		} else {
			if (products_list.size() <= 2) {
				i = products_list.size();
			}
		}
		return i;
	}

	/* 设置查看全部 */
	private void setListSize() {
		isAll = true;
	}

	/**
	 * List adapter for the product rows. getCount is capped by getListSize, and each row's refund
	 * button opens ReturnOrderActivity for that product.
	 */
	class QuickBugAdapter extends BaseAdapter {
		/**
		 * Scratch slot holding the product being bound in getView; it is overwritten on every
		 * call.
		 */
		private OrderProductBean orderProductBean;

		@Override
		public int getCount() {
			return getListSize();
		}

		@Override
		public Object getItem(int position) {
			return products_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The view lookups run once for each inflated row; getView stores the holder in the row's
		 * tag and reuses it when the row is recycled.
		 */
		private void fillHolder(ViewHolder h, View v) {
			
			h.pic = (ImageView) v.findViewById(R.id.pic);
			h.description = (TextView) v.findViewById(R.id.description);
			h.income = (TextView) v.findViewById(R.id.income);
			h.quick_num = (TextView) v.findViewById(R.id.quick_num);
			h.express_name = (TextView) v.findViewById(R.id.express_name);
			h.express_num = (TextView) v.findViewById(R.id.express_num);
			h.tuihuo_TV = (TextView) v.findViewById(R.id.tuihuo_TV);
			h.price = (TextView) v.findViewById(R.id.price);
			h.stock = (TextView) v.findViewById(R.id.stock);
			h.money = (TextView) v.findViewById(R.id.money);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a new row must be inflated; otherwise the recycled row and
			// its holder are reused.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.order_detail_item,
						null);
				holder = new ViewHolder();
				fillHolder(holder, convertView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			orderProductBean = products_list.get(position);
			ImageLoader.getInstance().displayImage(orderProductBean.getThumb(),
					holder.pic);
			holder.description.setText(orderProductBean.getProduct_name());
			holder.money.setText("￥" + orderProductBean.getSelling_price());// 优惠后价格

			// The refund button shows only when the product has no return marker and can_type is
			// "1"; recycled rows are reset explicitly in both cases.
			if (org.apache.commons.lang3.StringUtils.isEmpty(products_list.get(
					position).getIs_return())
					&& products_list.get(position).getCan_type().equals("1"))
				holder.tuihuo_TV.setVisibility(View.VISIBLE);
			else
				holder.tuihuo_TV.setVisibility(View.GONE);

			holder.quick_num.setText("数量: " + orderProductBean.getNum());
			// Joins the spec values, adding "/" before the second and third only when they are
			// non-empty. For example "红", "" and "XL" give "规格: 红/XL".
			holder.stock.setText("规格: "
					+ orderProductBean.getSku().getStyle1_value()
					+ getStyle2_value(orderProductBean.getSku()
							.getStyle2_value())
					+ getStyle3_value(orderProductBean.getSku()
							.getStyle3_value()));
			// After a successful refund every refund button stays hidden, overriding the product
			// flags above.
			if (isReturn)
				holder.tuihuo_TV.setVisibility(View.GONE);
			// 待发货——申请退款
			if (order_type.equals("待发货"))
				holder.tuihuo_TV.setText("申请退款");
			else
				holder.tuihuo_TV.setText("退货退款");

			// A new listener is attached on each bind so it captures this row's position; the two
			// branches differ only in the isDeliver extra, false for 待发货 and true otherwise, and
			// both use request code 150.
			holder.tuihuo_TV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 待发货的情况
					if (order_type.equals("待发货")) {
						Intent it = new Intent(OrderGoodsDetailActivity.this,
								ReturnOrderActivity.class);
						it.putExtra("price", products_list.get(position)
								.getSelling_price());
						it.putExtra("expense", orderDetailBean.getExpress_fee());
						it.putExtra("isDeliver", false);
						it.putExtra("order_product_id", products_list.get(position).getOrder_product_id());
						startActivityForResult(it, 150);
					}
					// 所有退货退款
					else {
						Intent it = new Intent(OrderGoodsDetailActivity.this,
								ReturnOrderActivity.class);
						it.putExtra("price", products_list.get(position)
								.getSelling_price());
						it.putExtra("expense", orderDetailBean.getExpress_fee());
						it.putExtra("isDeliver", true);
						it.putExtra("order_product_id",
								products_list.get(position)
										.getOrder_product_id());
						startActivityForResult(it, 150);
					}
				}
			});
			return convertView;
		}

		public class ViewHolder {
			ImageView pic;
			TextView description, price, stock;
			TextView income, money, tuihuo_TV;
			View express_LL;
			TextView quick_num, express_name, express_num;
		}
	}

	/**
	 * Gives "" for a null or empty value and "/value" otherwise, so an empty spec part adds no
	 * separator.
	 */
	private static String getStyle2_value(String style2_value) {
		if (StringUtils.isEmpty(style2_value))
			return "";
		else
			return "/" + style2_value;
	}

	private static String getStyle3_value(String style3_value) {
		if (StringUtils.isEmpty(style3_value))
			return "";
		else
			return "/" + style3_value;
	}

	/**
	 * Wraps msg.obj, expected to be a String, in a PayResult; what 1 shows a success alert, what 2
	 * shows the result text, and any other value is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PayResult result = new PayResult((String) msg.obj);
			switch (msg.what) {
			case 1:
				AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this,
						"支付成功");
				break;
			case 2:
				AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this,
						result.getResult());
				break;
			}
		}
	};

	/**
	 * Bottom action buttons: they are bound in initView, shown or hidden by getInitS, and all
	 * hidden by onActivityResult after a successful refund.
	 */
	TextView tocancle_TV;

	private LinearLayout invoice_LL;

	TextView goods_type_TV;

	private View top_LL;

	TextView topay_TV;

	TextView caigou_TV;

	TextView ziyang_fahuo_TV;

	TextView tixing_fahuo_TV;

	TextView wancheng_TV;

	TextView songli_TV;

	TextView wuliu_TV;

	/**
	 * No branch of getInitS changes this button's visibility; only onActivityResult hides it,
	 * after a successful refund.
	 */
	TextView wancheng_wuliu_TV;

	TextView update_sendexpress;

}
