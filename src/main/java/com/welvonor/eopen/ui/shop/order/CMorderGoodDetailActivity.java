/*
 * Shows the detail of one supplier order and lets the user act on it. The screen takes order_sn
 * from the launching intent, fetches the order through MyNet.neworderDetail, parses the JSON into
 * a CmOrderDetailBean plus a list of CmOrderProductBean, fills the price, consignee, logistics and
 * invoice views, and passes the products to CmAdapter. After each successful load, getInitS uses
 * the order-type string to choose which bottom action buttons are visible and sets their click
 * handlers. Those handlers call the cancel, purchase or complete endpoints, or open the address,
 * payment, shipping and logistics screens. Leaving by the title-bar area or the back key returns
 * result code 112 with the launching intent.
 */
package com.welvonor.eopen.ui.shop.order;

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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.adapter.CmAdapter;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.alipay.PayResult;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.AccountNumBean;
import com.welvonor.eopen.bean.CardBean;
import com.welvonor.eopen.bean.CmOrderDetailBean;
import com.welvonor.eopen.bean.CmOrderProductBean;
import com.welvonor.eopen.bean.InvoiceBean;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.PayBean;
import com.welvonor.eopen.bean.ProductDetail;
import com.welvonor.eopen.bean.SkuBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.product.FillOrderActivity;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.ui.shop.product.OrderConfirmActivity;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 供货商-订单详情的商品列表
 */
public class CMorderGoodDetailActivity extends BaseActivity {

	private LayoutInflater inflater;
	/**
	 * List of the order's products; initView gives it the CmAdapter.
	 */
	private MyListView listview;
	/**
	 * Gets the accumulated products_list, the express fee and the supplier id again after every
	 * successful detail load.
	 */
	private CmAdapter adapter;
	/**
	 * Bottom action buttons. getInitS sets their visibility from order_type, except
	 * wancheng_wuliu_TV, which gets only a click handler there and is hidden only by the
	 * request-150 result.
	 */
	TextView tocancle_TV, topay_TV, caigou_TV, ziyang_fahuo_TV,
			tixing_fahuo_TV, wancheng_TV, wuliu_TV, songli_TV, goods_type_TV,
			wancheng_wuliu_TV;
	/** 商品列表的全部 */
	private Boolean isAll = false;

	/**
	 * Switched on only by setcodeListSize; once true, getcodeListSize stops capping card_codeList
	 * at 3.
	 */
	private Boolean iscoedeAll = false;
	/**
	 * Both start from the intent extras and are overwritten by pay_url and type on every
	 * successful load. url is the link shared by the gift button, and type picks the shipping
	 * button in the 待发货 state.
	 */
	private String url, type;
	/** 微信分享标识符 **/
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/** 文本，保留，当作标题 **/
	private TextView top_tittle;
	/**
	 * left_RL closes the screen with result 112; top_LL is made visible in initView.
	 */
	private View left_RL, top_LL;
	/**
	 * Hidden when the request-150 result arrives; getInitS never shows it again.
	 */
	LinearLayout bootom_RL;
	/**
	 * Consignee views, filled from the loaded detail or, for request 666, from the returned
	 * address extras.
	 */
	private TextView yundanNum, contact, sale_server, name_num, address,
			user_tel;
	/**
	 * Payment, shipping and invoice text views, all written in the success callback of
	 * loadOrderDetail.
	 */
	private TextView user_account, pay_statu, fahuo_time, buyer_message,
			invoice_title, invoice_name, invoice_address;
	// 商品数量，供货价，卖出价、运费
	private TextView real_price, total_price, expense, prefer, total, shouyi,
			accountpay_TV;
	/**
	 * express_num is filled with the order's order_sn, not the waybill number; yundanNum shows the
	 * logistics order.
	 */
	private TextView express_name, express_num, contactinfo;
	/**
	 * Time, type and status views; order_status shows the same string that getInitS later
	 * compares.
	 */
	private TextView pay_time, pay_type, order_time, order_status;
	// --------------------------数据-------------------------------------//
	private OrderGoodsBean order;
	/**
	 * Products from the server. Loads append to this list until isClear is set, and after that
	 * each load clears it first. A size above 3 shows the expand button.
	 */
	private List<CmOrderProductBean> products_list = new ArrayList<CmOrderProductBean>();
	/**
	 * Replaced on each successful load. The contact, logistics and invoice handlers read it, so
	 * they need at least one load to have finished.
	 */
	private CmOrderDetailBean orderDetailBean;
	SkuBean skuBean;
	/**
	 * Key of every request made here: detail, cancel, purchase and complete. It is also passed on
	 * to the pay and ship screens.
	 */
	private String order_sn;
	/**
	 * Set from getOrder_type just before getInitS runs, so it is null until the first load
	 * succeeds.
	 */
	private String order_type, merchant_id, token, product_name, packing_type;
	// 图片前缀、后缀
	private String imgPath, format;

	private Map<String, String> info_map = new HashMap<String, String>();

	ProductDetail productInfoBean;
	/**
	 * cm_expense holds the express fee copied from each loaded detail and handed to the adapter.
	 */
	private String delivery_type_id, cm_price, cm_expense;
	private View wxpay_TV, alipay_TV, let_him_TV, pay_LL;
	private PopupWindow popu;
	private WindowManager.LayoutParams lp;
	// 支付方式
	private static int ACPAY = 501, WXPAY = 2, ALIPAY = 102, LETPAY = 4;
	private String Card_str, Card_url;

	/**
	 * Message what-codes that mHandler switches on.
	 */
	private static final int RQF_PAY = 1;
	/**
	 * The second what-code for mHandler; its message shows the PayResult text.
	 */
	private static final int RQF_LOGIN = 2;
	private PayBean payBean;

	private AccountNumBean accountNumBean;
	// 数据清空标识
	private Boolean isClear = false;
	/** 分享 **/
	private String member_id, order_pic;
	/**
	 * Sized by getcodeListSize, which caps it at 3 entries until iscoedeAll is set.
	 */
	private List<CardBean> card_codeList = new ArrayList<CardBean>();
	/** 输入框 密码 **/
	private EditText mUserId;
	private Button mLogon;
	Button cmopen_BT;
	private View express_LL;

	// 进度条
	private Dialog windowsBar;

	/**
	 * Static, so it is shared by every instance; initView rebuilds it with the two-decimal pattern
	 * before the first load is started.
	 */
	private static DecimalFormat df;
	private InvoiceBean invoiceBean;
	/**
	 * Shown only when invoice_type is non-empty and not "0".
	 */
	private LinearLayout invoice_LL;
	/**
	 * True when the intent carries OrderMsgActivity=true. The logistics buttons then read ids from
	 * orderDetailBean, because this path has no serialized OrderGoodsBean.
	 */
	private boolean fromOrderMsg;
	private MyApp myApp;
	private SharedPreferences sp;

	// ----------------------------运行所需BUNDDLE---------------------------//
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cmorderdetail);
		inflater = LayoutInflater.from(this);
		myApp = (MyApp) this.getApplicationContext();
		// Shared preferences handed out by the application object; token and merchant id come from
		// the same object.
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// initData must run first: it reads order_sn, which the load started inside initView
		// needs.
		initData();
		initView();
	}

	private void initData() {
		// A missing extra counts as false, so the non-message path is the default.
		fromOrderMsg = getIntent().getBooleanExtra("OrderMsgActivity", false);
		if (fromOrderMsg) {
			order_sn = getIntent().getStringExtra("order_sn");

			// With a null or empty order_sn this early load is skipped; initView still starts one
			// right afterwards regardless.
			if (StringUtils.isNotEmpty(order_sn)) {

				loadOrderDetail();
			}

		} else {
			// This path also takes the serialized order, which the logistics buttons use, plus
			// type and url, which the first successful load overwrites.
			order_sn = this.getIntent().getStringExtra("order_sn");
			order = (OrderGoodsBean) getIntent().getSerializableExtra("order");
			type = getIntent().getStringExtra("type");
			url = getIntent().getStringExtra("url");
		}

	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		top_tittle.setText("订单详情");
		// 合计信息
		pay_time = (TextView) findViewById(R.id.pay_time);
		pay_type = (TextView) findViewById(R.id.pay_type);
		order_time = (TextView) findViewById(R.id.order_time);
		order_status = (TextView) findViewById(R.id.order_status);
		accountpay_TV = (TextView) findViewById(R.id.accountpay_TV);
		shouyi = (TextView) findViewById(R.id.shouyi);
		real_price = (TextView) findViewById(R.id.real_price);
		// 收货信息
		name_num = (TextView) findViewById(R.id.name_num);
		user_tel = (TextView) findViewById(R.id.user_tel);
		address = (TextView) findViewById(R.id.address);
		// 物流信息
		express_name = (TextView) findViewById(R.id.express_name);
		express_num = (TextView) findViewById(R.id.express_num);
		yundanNum = (TextView) findViewById(R.id.yundanNum);
		contact = (TextView) findViewById(R.id.contact);
		wxpay_TV = findViewById(R.id.wxpay_TV);
		alipay_TV = findViewById(R.id.alipay_TV);
		let_him_TV = findViewById(R.id.let_him_TV);
		pay_LL = findViewById(R.id.pay_LL);
		top_LL = findViewById(R.id.top_LL);
		// The top bar is forced visible whatever the layout default.
		top_LL.setVisibility(View.VISIBLE);
		cmopen_BT = (Button) findViewById(R.id.cmopen_BT);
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
		// 添加监听

		left_RL.setOnClickListener(left);
		// The expand button shows every product after the first three.
		cmopen_BT.setOnClickListener(open);
		// ---------------------------------
		tocancle_TV = (TextView) findViewById(R.id.tocancle_TV);
		topay_TV = (TextView) findViewById(R.id.topay_TV);
		caigou_TV = (TextView) findViewById(R.id.caigou_TV);
		ziyang_fahuo_TV = (TextView) findViewById(R.id.ziyang_fahuo_TV);
		tixing_fahuo_TV = (TextView) findViewById(R.id.tixing_fahuo_TV);
		wancheng_TV = (TextView) findViewById(R.id.wancheng_TV);
		wuliu_TV = (TextView) findViewById(R.id.wuliu_TV);
		songli_TV = (TextView) findViewById(R.id.songli_TV);
		goods_type_TV = (TextView) findViewById(R.id.goods_type_TV);
		wancheng_wuliu_TV = (TextView) findViewById(R.id.wancheng_wuliu_TV);
		bootom_RL = (LinearLayout) findViewById(R.id.bootom_RL);
		// 发票
		contactinfo = (TextView) findViewById(R.id.contactinfo);
		invoice_LL = (LinearLayout) findViewById(R.id.invoice_LL);
		invoice_title = (TextView) findViewById(R.id.invoice_title);
		invoice_name = (TextView) findViewById(R.id.invoice_name);
		invoice_address = (TextView) findViewById(R.id.invoice_address);
		contactinfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The copied text is the part between the first and second colon. Without a colon
				// the whole contact text is copied.
				String code = contactinfo.getText().toString().trim();
				// An empty or blank contact text copies nothing and shows no alert.
				if (StringUtils.isNotEmpty(code)) {
					String[] parts = code.split(":");
					// The split drops trailing empty parts and the trim happens before it. So
					// "abc:" gives one part and the whole "abc:" is copied, while "QQ: 123" copies
					// " 123" with its leading space.
					String copyText = parts.length > 1 ? parts[1] : code;
					// 复制冒号后的内容到剪贴板，低版本用旧接口
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(copyText);

					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) CMorderGoodDetailActivity.this
								.getApplicationContext().getSystemService(
										Context.CLIPBOARD_SERVICE);

						ClipData clip = ClipData.newPlainText(
								copyText, copyText);
						clipboard.setPrimaryClip(clip);

					}

					// The confirmation alert follows either clipboard branch.
					AlertHelper.create1BTAlert(CMorderGoodDetailActivity.this,
							"复制成功");
				}
			}
		});
		df = new DecimalFormat("0.00");
		windowsBar = null;

		// The progress dialog tied to the detail load; each load callback dismisses it only when
		// it is non-null and showing.
		windowsBar = ProgressBarHelper
				.createWindowsBar(CMorderGoodDetailActivity.this);
		// 调用接口
		listview = (MyListView) findViewById(R.id.listview);
		// Starts the first detail request. onResume, which follows onCreate, starts another with
		// isClear set.
		loadOrderDetail();

		// 设置适配器
		adapter = new CmAdapter(CMorderGoodDetailActivity.this, merchant_id,
				token);
		listview.setAdapter(adapter);
		
	}

	/**
	 * 重新加载订单详情
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// From now on every successful load clears products_list before adding products, so
		// repeated reloads do not pile up duplicates.
		isClear = true;
		loadOrderDetail();
	}

	// -------------------------------------------------------------------------
	public void getInitS() {
		// The contact link is hidden by default and shown again only for orders waiting for
		// payment.
		contact.setVisibility(View.GONE);
		// Precondition: order_type is non-null. loadOrderDetail assigns it just before calling
		// this method.
		if (order_type.equals("待付款")) {
			tocancle_TV.setVisibility(View.VISIBLE);
			topay_TV.setVisibility(View.VISIBLE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.GONE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.GONE);
			contact.setVisibility(View.VISIBLE);
			// Editing the address reuses the contact link and opens FillOrderActivity for a
			// result.
			contact.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(CMorderGoodDetailActivity.this,
							FillOrderActivity.class);
					intent.putExtra("isOrderDetail", true);
					intent.putExtra("order_id",
							orderDetailBean.getOrder_id());
					// The current address is sent only when all six parts are non-empty; if any
					// one is missing, the form opens without a prefilled address.
					if (!StringUtils.isEmpty(orderDetailBean.getConsignee())
							&& !StringUtils.isEmpty(orderDetailBean
									.getMobile())
							&& !StringUtils.isEmpty(orderDetailBean
									.getProvince())
							&& !StringUtils.isEmpty(orderDetailBean.getCity())
							&& !StringUtils.isEmpty(orderDetailBean
									.getDistrict())
							&& !StringUtils.isEmpty(orderDetailBean
									.getDetail_address())) {
						intent.putExtra("consignee",
								orderDetailBean.getConsignee());
						intent.putExtra("mobile", orderDetailBean.getMobile());
						intent.putExtra("province",
								orderDetailBean.getProvince());
						intent.putExtra("city", orderDetailBean.getCity());
						intent.putExtra("district",
								orderDetailBean.getDistrict());
						intent.putExtra("address",
								orderDetailBean.getDetail_address());
					}
					// Request code 666 is matched in onActivityResult, which shows the returned
					// address.
					startActivityForResult(intent, 666);
				}
			});
		} else if (order_type.equals("待发货")) {

			// type comes from the intent or from the latest load. "1" shows the self-ship button
			// and any other value shows the reminder button.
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

		} else if (order_type.equals("待采购")) {

			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.VISIBLE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.GONE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.GONE);

		} else if (order_type.equals("已发货")) {

			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.VISIBLE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.VISIBLE);
			songli_TV.setVisibility(View.GONE);
		} else if (order_type.equals("交易完成")) {

			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.VISIBLE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.GONE);
		} else if (order_type.equals("待送出")) {

			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.GONE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.VISIBLE);

		} else if (order_type.equals("已取消")) {

			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.GONE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.GONE);
		} else {
			tocancle_TV.setVisibility(View.GONE);
			topay_TV.setVisibility(View.GONE);
			caigou_TV.setVisibility(View.GONE);
			ziyang_fahuo_TV.setVisibility(View.GONE);
			wuliu_TV.setVisibility(View.GONE);
			tixing_fahuo_TV.setVisibility(View.GONE);
			wancheng_TV.setVisibility(View.GONE);
			songli_TV.setVisibility(View.GONE);
		}
		// 待付款--取消订单
		tocancle_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each request gets a fresh progress dialog stored in the shared field, so the
				// callbacks dismiss whichever dialog is current.
				windowsBar = null;
				windowsBar = ProgressBarHelper
						.createWindowsBar(CMorderGoodDetailActivity.this);

				// Success only shows an alert. The status shown on screen changes only at the next
				// detail load, for example on the next onResume.
				MyNet.Inst().Ordercancel(CMorderGoodDetailActivity.this,
						merchant_id, token, order_sn, new ApiCallback() {

							@Override
							public void onNetError(String data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								// 失败的时候弹出提示窗口
								AlertHelper.create1BTAlert(
										CMorderGoodDetailActivity.this, data);
							}

							@Override
							public void onDataSuccess(JSONObject data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}

								try {
									AlertHelper.create1BTAlert(
											CMorderGoodDetailActivity.this,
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
								// 失败的时候弹出提示窗口
								AlertHelper.create1BTAlert(
										CMorderGoodDetailActivity.this,
										data.getString("msg"));
							}
						});

			}
		});
		// 待付款--付款
		topay_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Payment happens in OrderConfirmActivity. When this screen resumes, onResume
				// reloads the order and refreshes the buttons.
				Intent intent = new Intent(CMorderGoodDetailActivity.this,
						OrderConfirmActivity.class);
				intent.putExtra("order_sn", order_sn);
				startActivity(intent);
			}
		});
		// 待采购--采购
		caigou_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				windowsBar = null;
				windowsBar = ProgressBarHelper
						.createWindowsBar(CMorderGoodDetailActivity.this);
				// Has the same three callback outcomes as cancel: network error, data error with
				// the server msg, and success.
				MyNet.Inst().Purchase(CMorderGoodDetailActivity.this,
						merchant_id, token, order_sn, new ApiCallback() {

							@Override
							public void onNetError(String data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								// 失败的时候弹出提示窗口
								AlertHelper.create1BTAlert(
										CMorderGoodDetailActivity.this, data)
										.show();
							}

							@Override
							public void onDataSuccess(JSONObject data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}

								try {
									AlertHelper.create1BTAlert(
											CMorderGoodDetailActivity.this,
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
								// 失败的时候弹出提示窗口
								AlertHelper.create1BTAlert(
										CMorderGoodDetailActivity.this,
										data.getString("msg")).show();
							}
						});

			}
		});
		// 待发货--自杨发货
		ziyang_fahuo_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The shipping screen is started without a result code; the reload on resume picks
				// up the new state.
				Intent intent = new Intent(CMorderGoodDetailActivity.this,
						SendExpressActivity.class);
				intent.putExtra("order_sn", order_sn);
				startActivity(intent);

			}
		});
		// 待发货--提醒发货
		tixing_fahuo_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Only shows a local alert; no request is sent.
				AlertHelper.create1BTAlert(CMorderGoodDetailActivity.this,
						"提醒成功！").show();

			}
		});
		// 已发货--物流详情
		wuliu_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The message path has no OrderGoodsBean, so the company id and waybill come from
				// the last loaded detail.
				if (fromOrderMsg) {
					Intent intent = new Intent(
							CMorderGoodDetailActivity.this,
							GoodsWebViewActivity.class);
					intent.putExtra("ExpressDetail", true);
					intent.putExtra("is_share", false);
					intent.putExtra("Logistics_company_id", orderDetailBean.getLogistics_company_id());
					intent.putExtra("Logistics_order", orderDetailBean.getLogistics_order());
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							CMorderGoodDetailActivity.this,
							GoodsWebViewActivity.class);
					intent.putExtra("ExpressDetail", true);
					intent.putExtra("is_share", false);
					intent.putExtra("Logistics_company_id", order.getLogistics_company_id());
					intent.putExtra("Logistics_order", order.getLogistics_order());
					startActivity(intent);
				}

			}
		});
		// 完成物流
		wancheng_wuliu_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Picks its logistics source the same way as wuliu_TV, keyed on fromOrderMsg.
				if (fromOrderMsg) {
					Intent intent = new Intent(
							CMorderGoodDetailActivity.this,
							GoodsWebViewActivity.class);
					intent.putExtra("ExpressDetail", true);
					intent.putExtra("is_share", false);
					intent.putExtra("Logistics_company_id", orderDetailBean.getLogistics_company_id());
					intent.putExtra("Logistics_order", orderDetailBean.getLogistics_order());
					startActivity(intent);
				} else {
					Intent intent = new Intent(
							CMorderGoodDetailActivity.this,
							GoodsWebViewActivity.class);
					intent.putExtra("ExpressDetail", true);
					intent.putExtra("is_share", false);
					intent.putExtra("Logistics_company_id", order.getLogistics_company_id());
					intent.putExtra("Logistics_order", order.getLogistics_order());
					startActivity(intent);
				}
			}
		});
		// 已发货--完成
		wancheng_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				windowsBar = null;
				windowsBar = ProgressBarHelper
						.createWindowsBar(CMorderGoodDetailActivity.this);
				// Marks the order complete on the server. As with cancel, the screen is not
				// reloaded here.
				MyNet.Inst().Complete(CMorderGoodDetailActivity.this,
						merchant_id, token, order_sn, new ApiCallback() {

							@Override
							public void onNetError(String data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								// 失败的时候弹出提示窗口
								AlertHelper.create1BTAlert(
										CMorderGoodDetailActivity.this, data)
										.show();
							}

							@Override
							public void onDataSuccess(JSONObject data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(
										CMorderGoodDetailActivity.this, "交易完成")
										.show();
							}

							@Override
							public void onDataError(JSONObject data) {
								if (windowsBar != null
										&& windowsBar.isShowing()) {
									windowsBar.dismiss();
								}
								// 失败的时候弹出提示窗口
								AlertHelper.create1BTAlert(
										CMorderGoodDetailActivity.this,
										data.getString("msg")).show();
							}
						});

			}
		});

		// 礼物送出
		songli_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Shares url, which is the pay_url from the latest load when a load has succeeded,
				// with a fixed title, text and image.
				Share share = new Share();
				
				share.showShare(CMorderGoodDetailActivity.this, "礼物",
						"收礼物啦！我是你的送礼天使，打开看看都是什么礼物吧？", url, "http://ws.shop.example/scm/resouce/images/weishang/songli.png");
			}
		});
	}

	/**
	 * 请求订单详情数据
	 */
	private void loadOrderDetail() {
		// Uses merchant_id, token and order_sn. All three outcomes dismiss the progress dialog;
		// the two error paths show the network message or the server msg.
		MyNet.Inst().neworderDetail(this, merchant_id, token, order_sn,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// 失败的时候弹出提示窗口
						AlertHelper
								.create1BTAlert(CMorderGoodDetailActivity.this,
										data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {

						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// Before onResume sets isClear, a load appends to products_list instead of
						// replacing it.
						if (isClear) {
							products_list.clear();
						}
						// The same "data" object is read twice: whole into the bean, then its
						// "products" array into the product list.
						orderDetailBean = JSON.parseObject(
								data.getString("data"), CmOrderDetailBean.class);

						products_list.addAll(JSON.parseArray(data
								.getJSONObject("data").getString("products"),
								CmOrderProductBean.class));

						cm_expense = orderDetailBean.getExpress_fee();
						// The adapter gets the shared list itself, then is told to redraw.
						adapter.setData(products_list, cm_expense,
								orderDetailBean.getSupplier_id());

						adapter.notifyDataSetChanged();
						total.setText("￥" + orderDetailBean.getSelling_prices());
						expense.setText("￥" + orderDetailBean.getExpress_fee());
						prefer.setText("￥" + orderDetailBean.getCut_money());
						shouyi.setText("￥" + orderDetailBean.getProfit_price());
						// Paid amount = selling price + express fee − discount, to two decimals.
						// For example "100" + "10" − "5.5" gives 104.5, shown as "￥104.50". All
						// three strings must parse as numbers, or parseDouble throws.
						String realString = df.format(Double
								.parseDouble(orderDetailBean
										.getSelling_prices())
								+ Double.parseDouble(orderDetailBean
										.getExpress_fee())
								- Double.parseDouble(orderDetailBean
										.getCut_money()));

						real_price.setText("￥" + realString);

						contactinfo.setText(orderDetailBean.getContactinfo());
						// Underlines the contact text, which is the view the copy handler listens
						// on.
						contactinfo.getPaint().setFlags(
								Paint.UNDERLINE_TEXT_FLAG);
						sale_server.setText(orderDetailBean.getMerchant_name());

						buyer_message
								.setText(orderDetailBean.getBuyer_message());
						yundanNum.setText(orderDetailBean.getLogistics_order());

						pay_time.setText(orderDetailBean.getPay_time());
						fahuo_time.setText(orderDetailBean.getDelivery_date());

						pay_statu.setText(orderDetailBean.getPay_status());
						pay_type.setText(orderDetailBean.getPay_type());

						order_time.setText(orderDetailBean.getOrder_time());
						order_status.setText(orderDetailBean.getOrder_type());
						// The two fields read later by the gift share and by getInitS are
						// refreshed here on every load.
						url = orderDetailBean.getPay_url();
						type = orderDetailBean.getType();

						// An empty consignee shows a placeholder instead of an empty name.
						if (StringUtils.isEmpty(orderDetailBean.getConsignee())) {
							name_num.setText("收件人：未填写");
						} else {
							name_num.setText("收件人："
									+ orderDetailBean.getConsignee());
						}
						user_tel.setText(orderDetailBean.getMobile());
						// The address parts are joined with no separator.
						address.setText(orderDetailBean.getProvince()
								+ orderDetailBean.getCity()
								+ orderDetailBean.getDistrict()
								+ orderDetailBean.getDetail_address());

						// A null or empty invoice_type leaves invoice_LL as it was. Otherwise "0"
						// hides it and any other value fills it from the nested invoice bean.
						if (StringUtils.isNotEmpty(orderDetailBean
								.getInvoice_type())) {
							if (orderDetailBean.getInvoice_type().equals("0")) {
								invoice_LL.setVisibility(View.GONE);
							} else {

								invoiceBean = orderDetailBean.getInvoice();
								invoice_LL.setVisibility(View.VISIBLE);
								invoice_title.setText(invoiceBean.getTitle());
								invoice_name.setText(invoiceBean
										.getConsignee());
								invoice_address.setText(invoiceBean.getProvince() + invoiceBean.getCity()
												+ invoiceBean.getDistrict()
												+ invoiceBean
														.getDetail_address());
							}
						}

						total_price.setText("￥"
								+ orderDetailBean.getOrder_amount());

						express_name.setText(orderDetailBean
								.getLogistics_company_name());
						express_num.setText(orderDetailBean.getOrder_sn());

						order_type = orderDetailBean.getOrder_type();
						// Four or more products show the expand button, and three or fewer hide
						// it. Each load applies this again, even after the list was expanded.
						if (products_list.size() > 3) {
							cmopen_BT.setVisibility(View.VISIBLE);
						} else {
							cmopen_BT.setVisibility(View.GONE);
						}
						// Must come after order_type is assigned above.
						getInitS();
					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// 失败的时候弹出提示窗口
						AlertHelper
								.create1BTAlert(CMorderGoodDetailActivity.this,
										data.getString("msg"));
					}
				});
	}

	/** 标题栏返回监听 */
	OnClickListener left = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// The caller receives its own launching intent back with result code 112.
			Intent intent = getIntent();
			setResult(112, intent);
			finish();

		}
	};

	/** 重写返回键 */
	@Override
	public void onBackPressed() {

		Intent intent = getIntent();
		setResult(112, intent);
		finish();
	}

	OnClickListener open = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			// Sets isAll and redraws the adapter, then hides the button, since the full list is
			// now requested.
			setListSize();
			adapter.notifyDataSetChanged();
			cmopen_BT.setVisibility(View.GONE);
		}
	};

	/**
	 * 
	 * 决定显示的list的大小
	 * 
	 * @return
	 */

	private int getListSize() {
		// Caps at 3 unless isAll is set. For example, 5 products give 3, or 5 after expanding; 2
		// products give 2 either way.
		int i;
		if (isAll) {
			i = products_list.size();
		} else if (products_list.size() > 3) {
			i = 3;
		} else {
			i = products_list.size();
		}
		return i;
	}

	private void setListSize() {
		isAll = true;
	}

	/**
	 * 决定显示的codelist的大小
	 * 
	 * @return
	 */

	private int getcodeListSize() {
		// Same rule as getListSize, applied to card_codeList and iscoedeAll.
		int i;
		if (iscoedeAll) {
			i = card_codeList.size();
		} else if (card_codeList.size() > 3) {
			i = 3;
		} else {
			i = card_codeList.size();
		}
		return i;
	}

	private void setcodeListSize() {
		iscoedeAll = true;
	}

	// 对两个属性进行分行处理

	private static String getStyle2_value(String style2_value) {

		// A non-empty value gets a leading slash and an empty or null one gives "", so attributes
		// can be chained. For example "红色" becomes "/红色".
		String style2_value2 = "";
		if (StringUtils.isEmpty(style2_value)) {
			style2_value2 = "";
		} else {
			style2_value2 = "/" + style2_value;
		}

		return style2_value2;
	}

	private static String getStyle3_value(String style3_value) {
		// Same slash rule as getStyle2_value, for the third attribute.
		String style3_value2 = "";
		if (StringUtils.isEmpty(style3_value)) {
			style3_value2 = "";
		} else {
			style3_value2 = "/" + style3_value;
		}

		return style3_value2;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request 150 starts a reload and hides every action button and the bottom bar. The
		// reload's getInitS shows the status buttons again, but bootom_RL stays gone.
		if (requestCode == 150) {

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
		} else if (requestCode == 666 && data != null && data.getExtras() != null) {
			Bundle b = data.getExtras();
			name_num.setText("收件人：" + b.getString("consignee"));
			user_tel.setText(b.getString("mobile"));
			address.setText(b.getString("province") + b.getString("city")
					+ b.getString("district") + b.getString("address"));

		}

	}

	// 支付宝支付回调
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// A PayResult is built from msg.obj for every message, so obj must be a String.
			PayResult payResult = new PayResult((String) msg.obj);

			// RQF_PAY shows a fixed success text and RQF_LOGIN shows the parsed result. Any other
			// what value does nothing beyond building the PayResult.
			switch (msg.what) {
			case RQF_PAY:
				AlertHelper.create1BTAlert(CMorderGoodDetailActivity.this,
						"支付成功");
				break;
			case RQF_LOGIN:
				AlertHelper.create1BTAlert(CMorderGoodDetailActivity.this,
						payResult.getResult());
				break;
			}
		};
	};

}
