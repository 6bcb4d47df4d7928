/*
 * Builds a quick order or gift order from the goods in the shared map `MyApp.order_map`, and posts
 * it to the server. `goodlist` mirrors that map; each entry is keyed by its bean's `toString()`.
 * Row quantity buttons and deletes update both collections and the total shown in `total_money`.
 * In parallel, a worker thread downloads and flattens region XML into lookup maps for the
 * province/city/district sheet. Delivery types are fetched once goods are loaded. Commit runs in
 * this order: validate the consignee, request freight, then create the order and open the
 * confirmation screen.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.AccountNumBean;
import com.welvonor.eopen.bean.ExpressBean;
import com.welvonor.eopen.bean.FilterSupplierBean;
import com.welvonor.eopen.bean.FreightXBean;
import com.welvonor.eopen.bean.InvoiceBean;
import com.welvonor.eopen.bean.MemberInfo;
import com.welvonor.eopen.bean.NewOrderDetailBean;
import com.welvonor.eopen.bean.OrderDetailBean;
import com.welvonor.eopen.bean.Order_InfoBean;
import com.welvonor.eopen.bean.PartnersBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.Product_infoBean;
import com.welvonor.eopen.bean.QuickBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.QuickSheetBean;
import com.welvonor.eopen.bean.ReGoodsBean;
import com.welvonor.eopen.bean.SheetAddressBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.SkuBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.controller.AddressQuickActionSheet.OnActionExpressSheetSelected;
import com.welvonor.eopen.controller.AddressQuickActionSheet.OnActionSheetSelected;
import com.welvonor.eopen.model.CityModel;
import com.welvonor.eopen.model.DistrictModel;
import com.welvonor.eopen.model.ProvinceModel;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.service.XmlParserHandler;
import com.welvonor.eopen.share.AddressUtil;
import com.welvonor.eopen.utils.MyEncryptor;
import com.welvonor.eopen.utils.ValidateHelper;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import kankan.wheel.widget.WheelView;

import org.apache.commons.lang3.StringUtils;
import com.welvonor.eopen.ui.im.contacts.CustomerManagerActivity;
import com.welvonor.eopen.ui.shop.product.QuickBuyActivity;
import com.welvonor.eopen.ui.shop.product.FillInvoiceActivity;
import com.welvonor.eopen.ui.shop.product.OrderConfirmActivity;

/**
 * Handles taps on the commit and analyze buttons through `onClick`. Other views get their own
 * anonymous listeners in `initView`.
 */
public class QuickActivity extends BaseActivity implements OnClickListener {
	private LayoutInflater inflater;
	private View parentView;
	private InputMethodManager inputMethodManager;
	// 底部
	private TextView total_money;
	// 详细信息
	private EditText copy_address;
	private TextView top_tittle;
	private View left_RL;
	private TextView right_text;
	/**
	 * Coupon code returned by the coupon picker (request 151) and sent with the order. It is reset
	 * to empty when the picker reports that no coupon applies.
	 */
	private String card_code = "";
	private View right_RL;
	private Button user_p_c_d;
	private View analyze_BT;
	/**
	 * Pieces of the pasted contact text. Index 0 is the name, 1 is the phone and 2 is the raw
	 * address.
	 */
	private String splits[];
	private AddressUtil adressAdb;
	private EditText user_phone;
	private EditText user_name;
	private EditText user_address;
	private TextView add_BT;
	private MemberInfo newMemberInfo;
	private String buyer_message = "";
	private View add_goods_LL;
	private View goods_LL;
	private View re_add_LL;
	private MyListView listview;
	private ListGoodsAdapter listadapter;
	private TextView coupon_text;
	/**
	 * Rows shown in the list. `setData_a` fills it from map values, and the row handlers look up
	 * the matching `MyApp.order_map` entry by `toString()`, so the two collections must hold the
	 * same beans.
	 */
	private List<QuickGoodsBean> goodlist = new ArrayList<QuickGoodsBean>();
	/**
	 * Region strings sent to the freight and order calls. The address sheet, the contact picker
	 * result, or the paste-parsing thread can set them.
	 */
	private String province_str = "";
	private String city_str = "";
	private String district_str = "";
	private String address = "";
	/**
	 * Province name to its city names, city name to its district names, and district name to its
	 * zipcode. The region worker thread writes all three maps, and the order confirmation screen
	 * receives them.
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	private Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	/**
	 * Set by the worker thread once it no longer writes the region maps.
	 */
	private volatile boolean mRegionDataReady = false;
	private String mCurrentProviceName;
	private String mCurrentCityName;
	private String mCurrentDistrictName = "";
	private String mCurrentZipCode = "";
	/**
	 * Province names in XML order. The address sheet uses them as its first wheel.
	 */
	private String[] mProvinceDatas;
	private Button user_express;
	private ExpressBean expressBean;
	/**
	 * Delivery type name to bean, so the name chosen in the express sheet can be turned back into
	 * the bean whose id goes to the server.
	 */
	private Map<String, ExpressBean> expressMap = new HashMap<String, ExpressBean>();
	private SharedPreferences sp;
	private View invoice_RL;
	private BigDecimal bg;
	private ReGoodsBean colorBean;
	private QuickSheetBean sheetBean;
	private SkuBean skuBean;
	private Button commit_BT;
	private Button mBtnConfirm;
	private Product_infoBean pro_InfoBean;
	private TextView invoice_title;
	private InvoiceBean invoiceBean;
	private AccountNumBean accountNumBean;
	private SupplierBean suppliersBean;
	private String cut_money;
	private String full_money;
	private String repay_TV_str;

	// 快速下单
	private List<ShopBandBean> title_list = new ArrayList<ShopBandBean>();

	/**
	 * Quantity computed by the minus and plus handlers. The adapter's row listeners share this one
	 * field.
	 */
	private int num;

	/**
	 * Delivery type names offered in the express sheet. The field is null until `getDeliveryType`
	 * succeeds and is set to null again after an order is placed.
	 */
	private String[] expresses;

	private QuickGoodsBean quickGoodBean;

	private QuickBean quickBean;

	private List<QuickBean> quick_list;

	/**
	 * Freight value returned by `getFreight`, passed unchanged to `makeOrder`.
	 */
	private String freight;

	private MyApp myApp;

	private String token;

	private QuickGoodsBean quickGoodsBean_down;

	/**
	 * Progress dialog created when commit is tapped. The validation, freight and order callbacks
	 * dismiss it on their error paths, and the order callback dismisses it on success.
	 */
	private Dialog windowsBar;

	private String phone = "";

	private String name = "";

	private String address2 = "";

	private View promo_RL;

	private String merchant_id = "";

	private List<FreightXBean> products_list;

	private FreightXBean freightXBean;

	private MemberInfo memberInfo;

	/**
	 * Passed to the contact picker as the `isQuick` extra.
	 */
	private Boolean isQuick = true;

	private PartnersBean KhDetailsBean;

	private String supplier_id = "0";

	/**
	 * Goods map from the launching intent. Only invoice visibility and the invoice amount read it;
	 * the list itself comes from `MyApp.order_map`.
	 */
	private Map<String, QuickGoodsBean> order_map;

	/**
	 * Cleared whenever a new goods selection arrives (request 111).
	 */
	private String coupon = "";

	private WheelView mViewProvince;
	private WheelView mViewCity;
	private WheelView mViewDistrict;

	private String delivery_type;

	/**
	 * True when any goods entry in the intent map has `has_invoice` equal to "1". This flag
	 * decides whether the invoice row is shown.
	 */
	private Boolean has_invoice = false;

	List<ProvinceModel> provinceList = null;
	private NewOrderDetailBean newOrderDetail;
	private OrderDetailBean orderDetail;
	final String filename = "china_province_city_zone.db3";
	/**
	 * Set to true after the first load of the shared map, and back to false before the goods
	 * picker opens.
	 */
	Boolean is_first = false;

	/**
	 * Sent to the invoice screen. A result from that screen updates it: true when a titled invoice
	 * comes back, false when the invoice is turned off.
	 */
	private Boolean is_invoice = true;

	private List<ExpressBean> expressList = new ArrayList<ExpressBean>();

	private Boolean isBack = false;

	/**
	 * Gift explanation text loaded by `getGiftdetail`. It stays empty until that request succeeds.
	 */
	private String html = "";

	/**
	 * "1" for a gift order and "0" for a normal one, chosen just before `makeOrder`.
	 */
	private String order_kind;

	private Boolean is_Gift = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick);
		inflater = LayoutInflater.from(this);
		parentView = inflater.inflate(R.layout.activity_quick, null);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		KhDetailsBean = (PartnersBean) getIntent().getSerializableExtra(
				"address");
		merchant_id = myApp.getMerchant_id();
		initData();
		initView();
		initReceiver();
		// A contact passed in the "address" extra prefills the form. Only its province goes into
		// the region button, and `province_str`/`city_str`/`district_str` stay unset until the
		// user picks or parses a region.
		if (KhDetailsBean != null) {
			user_phone.setText(KhDetailsBean.getMobile());
			user_name.setText(KhDetailsBean.getConsignee());
			user_p_c_d.setText(KhDetailsBean.getProvince());
			user_address.setText(KhDetailsBean.getDetail_address());
		}

	}

	/**
	 * Reads the intent's goods map and the gift flag, then starts the region download. That
	 * download returns at once, because the work runs on its own thread.
	 */
	private void initData() {
		order_map = (Map<String, QuickGoodsBean>) getIntent()
				.getSerializableExtra("quickGoodsBean_down");

		is_Gift = getIntent().getBooleanExtra("is_Gift", false);
		// `has_invoice` is set if any entry reports "1" after trimming. Entries with other values
		// leave it unchanged.
		if (order_map != null && order_map.size() > 0) {
			Set<Entry<String, QuickGoodsBean>> er = order_map.entrySet();
			for (Entry<String, QuickGoodsBean> element : er) {

				if (element.getValue().getHas_invoice().trim().equals("1")) {
					has_invoice = true;

				}
			}
		}
		try {
			getXMLData();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Looks up views and wires all click handlers. It switches the screen between gift mode and
	 * normal mode, then loads the shared cart through `setData_a`.
	 */
	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		left_RL.setOnClickListener(new OnClickListener() {

			// Empties the shared cart and the local rows before closing, so the next quick order
			// starts empty.
			@Override
			public void onClick(View arg0) {
				MyApp.order_map.clear();
				goodlist.clear();
				QuickActivity.this.finish();
			}
		});

		right_text.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// In gift mode, this button shows the gift explanation loaded into `html`.
				// Otherwise it clears the pasted text and the four contact fields.
				if (is_Gift) {
					AlertHelper
							.createGiftDialog(QuickActivity.this, html,
									getLayoutInflater());
				} else {
					copy_address.setText("");
					user_phone.setText("");
					user_name.setText("");
					user_p_c_d.setText("");
					user_address.setText("");
				}

			}

		});

		re_add_LL = findViewById(R.id.re_add_LL);

		commit_BT = (Button) findViewById(R.id.commit);

		View dizhi_view1 = findViewById(R.id.dizhi_view1);
		View dizhi_view2 = findViewById(R.id.dizhi_view2);
		// Gift mode hides the address blocks and the re-add row, relabels the title and buttons,
		// and fetches the gift explanation text.
		if (is_Gift) {
			dizhi_view1.setVisibility(View.GONE);
			dizhi_view2.setVisibility(View.GONE);
			re_add_LL.setVisibility(View.GONE);
			right_text.setText("送礼说明");
			commit_BT.setText("生成礼单");
			top_tittle.setText("送礼");

			getGiftdetail();
		} else {
			dizhi_view1.setVisibility(View.VISIBLE);
			dizhi_view2.setVisibility(View.VISIBLE);
			re_add_LL.setVisibility(View.VISIBLE);
			right_text.setText("清空联系人");
			commit_BT.setText("生成订单");
			top_tittle.setText("快速下单");
		}
		listview = (MyListView) findViewById(R.id.listview);
		listadapter = new ListGoodsAdapter();
		listview.setAdapter(listadapter);

		add_goods_LL = findViewById(R.id.add_goods_LL);
		goods_LL = findViewById(R.id.goods_LL);
		promo_RL = findViewById(R.id.promo_RL);
		copy_address = (EditText) findViewById(R.id.copy_address);
		analyze_BT = findViewById(R.id.analyze_BT);
		add_BT = (TextView) findViewById(R.id.add_BT);
		invoice_title = (TextView) findViewById(R.id.invoice_title);
		coupon_text = (TextView) findViewById(R.id.coupon_text);
		total_money = (TextView) findViewById(R.id.total_money);
		invoice_RL = findViewById(R.id.invoice_RL);
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_name = (EditText) findViewById(R.id.user_name);
		user_p_c_d = (Button) findViewById(R.id.user_p_c_d);
		user_address = (EditText) findViewById(R.id.user_address);
		user_message = (EditText) findViewById(R.id.user_message);
		user_express = (Button) findViewById(R.id.user_express);
		// The invoice row is only made visible here; when `has_invoice` is false it keeps its
		// layout default.
		if (has_invoice) {
			invoice_RL.setVisibility(View.VISIBLE);
		}
		// The screen starts by showing the add-goods prompt. `setData_a` at the end switches to
		// the list when the shared map has entries.
		add_goods_LL.setVisibility(View.VISIBLE);
		goods_LL.setVisibility(View.GONE);
		copy_address.setOnLongClickListener(new View.OnLongClickListener() {

			// Hides the keyboard on long-press. Returning false lets the default long-press
			// handling still run.
			@Override
			public boolean onLongClick(View arg0) {
				inputMethodManager.hideSoftInputFromWindow(
						copy_address.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		user_phone.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				inputMethodManager.hideSoftInputFromWindow(
						user_phone.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		user_address.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				inputMethodManager.hideSoftInputFromWindow(
						user_address.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		if (newOrderDetail != null) {
			user_phone.setText(newOrderDetail.getMobile());
			user_name.setText(newOrderDetail.getConsignee());
			user_p_c_d.setText(newOrderDetail.getProvince());
			user_address.setText(newOrderDetail.getAddress());
			user_express.setText(delivery_type);
		}

		if (newMemberInfo != null) {
			user_phone.setText(newMemberInfo.getPhone());
			user_name.setText(newMemberInfo.getMember_name());
			user_p_c_d.setText(newMemberInfo.getProvince());
			user_address.setText(newMemberInfo.getStreet());
		}
		user_p_c_d.setOnClickListener(sheetAddress_click);
		user_express.setOnClickListener(sheetExpress_click);

		copy_address.setOnClickListener(this);
		commit_BT.setOnClickListener(this);
		analyze_BT.setOnClickListener(this);
		listadapter.notifyDataSetChanged();
		// Opens the contact picker. Its result arrives in `onActivityResult` under request code
		// 113.
		add_BT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(QuickActivity.this,
						CustomerManagerActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isQuick", isQuick);
				intent.putExtras(bundle);
				startActivityForResult(intent, 113);
			}
		});
		// Opens the goods picker. The goods map it returns arrives under request code 111.
		add_goods_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				is_first = false;
				Intent intent = new Intent(QuickActivity.this,
						QuickBuyActivity.class);
				startActivityForResult(intent, 111);
			}
		});
		invoice_RL.setOnClickListener(new OnClickListener() {

			// Sums the selling price of each invoice-eligible entry in the intent map. Quantities
			// are not multiplied in: prices "10.5" and "20" give an `accout` of 30.5, sent as
			// "30.5". A previous invoice prefills the invoice screen; otherwise the current
			// consignee fields do.
			@Override
			public void onClick(View arg0) {
				Double accout = 0.00;
				if (order_map != null && order_map.size() > 0) {
					Set<Entry<String, QuickGoodsBean>> er = order_map
							.entrySet();
					for (Entry<String, QuickGoodsBean> element : er) {

						if (element.getValue().getHas_invoice().trim()
								.equals("1")) {
							System.out.println(element.getValue()
									.getSelling_price());
							accout += Double.parseDouble(element.getValue()
									.getSelling_price());
						}
					}
					Intent intent = new Intent(QuickActivity.this,
							FillInvoiceActivity.class);
					if (invoiceBean != null) {
						intent.putExtra("invoice_title",
								invoiceBean.getInvoice_title());
						intent.putExtra("name",
								invoiceBean.getInvoice_receiver_name());
						intent.putExtra("name",
								invoiceBean.getInvoice_receiver_name());
						intent.putExtra("phone",
								invoiceBean.getInvoice_receiver_mobile());
						intent.putExtra("province_str", invoiceBean
								.getInvoice_receiver_province());
						intent.putExtra("city_str",
								invoiceBean.getInvoice_receiver_city());
						intent.putExtra("district_str",
								invoiceBean.getInvoice_receiver_area());
						intent.putExtra("address2",
								invoiceBean.getInvoice_receiver_address());
						intent.putExtra("invoice_title",
								invoiceBean.getInvoice_title());
						intent.putExtra("is_invoice", is_invoice);
						intent.putExtra("accout", accout + "");
					} else {

						intent.putExtra("name", user_name.getText().toString()
								.trim());
						intent.putExtra("phone",
								user_phone.getText().toString().trim());
						intent.putExtra("province_str", province_str);
						intent.putExtra("city_str", city_str);
						intent.putExtra("district_str", district_str);
						intent.putExtra("address2", user_address.getText()
								.toString().trim());
						intent.putExtra("is_invoice", is_invoice);
						intent.putExtra("accout", accout + "");
					}
					startActivityForResult(intent, 152);

				} else {
					AlertHelper.create1BTAlert(QuickActivity.this, "请先选择商品");
				}

			}
		});

		// Builds a comma-separated list of supplier-product-sku-num tuples for the coupon picker.
		// For two rows the buffer is ",3-10-7-2,3-11-8-1", and `substring(1)` drops the leading
		// comma to give "3-10-7-2,3-11-8-1".
		promo_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (goodlist.size() != 0) {
					StringBuffer buffer = new StringBuffer();
					for (int i = 0; i < goodlist.size(); i++) {

						buffer.append(","
								+ goodlist.get(i).getSupplier_id()
								+ "-"
								+ goodlist.get(i).getProduct_id()
								+ "-"
								+ goodlist.get(i).getSku_id()
								+ "-"
								+ goodlist.get(i).getNum());
					}
					String product_ids = buffer.toString().substring(1);
					Intent intent = new Intent(QuickActivity.this,
							SelectCouponActivity.class);
					intent.putExtra("pro_id", product_ids);
					startActivityForResult(intent, 151);
				} else {
					AlertHelper.create1BTAlert(QuickActivity.this, "请先选择商品");
				}
			}
		});

		re_add_LL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				is_first = false;
				Intent intent = new Intent(QuickActivity.this,
						QuickBuyActivity.class);
				startActivityForResult(intent, 111);

			}
		});
		// Loads whatever the shared cart already holds. A non-empty cart also triggers the total
		// and the delivery type request.
		setData_a(MyApp.order_map);
		is_first = true;
	}

	/**
	 * Click listener that empties the shared cart and closes the screen.
	 */
	OnClickListener left = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			MyApp.order_map.clear();
			finish();
		}
	};

	/**
	 * Closes this screen when a broadcast's "type" extra equals `TYPE_FINISH_QUICK`. Other types
	 * are ignored.
	 */
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			if (intent.getIntExtra("type", BroadcastDefine.TYPE_NONE) == BroadcastDefine.TYPE_FINISH_QUICK) {
				finish();
			}
		}
	};

	/**
	 * The receiver is registered on the application context, so `onDestroy` must unregister it on
	 * that same context.
	 */
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
		getApplicationContext().registerReceiver(bReceiver, intentFilter);
	}

	/**
	 * 选择省市区
	 * */

	OnClickListener sheetAddress_click = new OnClickListener() {

		@Override
		public void onClick(View arg0) {

			showAddressSheetDailog();

		}
	};

	/**
	 * Opens the region sheet only after the worker thread has finished and more than one city has
	 * a district list. Before that, a tap does nothing. A selection stores the three names and
	 * shows them joined by commas.
	 */
	private void showAddressSheetDailog() {
		if (mRegionDataReady && mDistrictDatasMap.size() > 1) {
			AddressQuickActionSheet.showAddressSheet(this, mProvinceDatas,
					mCitisDatasMap, mDistrictDatasMap, new OnActionSheetSelected() {

						@Override
						public void onClick(int whichButton, SheetAddressBean sheetAddressBean) {
							province_str = sheetAddressBean.getProvice();
							city_str = sheetAddressBean.getCity();
							district_str = sheetAddressBean.getDistrict();
							user_p_c_d.setText(province_str + "," + city_str + "," + district_str);
						}
					}, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {

						}
					});
		}
	}


	/**
	 * 选择物流
	 * */
	OnClickListener sheetExpress_click = new OnClickListener() {

		// The express sheet needs the names that `getDeliveryType` loads. Until then, an alert is
		// shown instead.
		@Override
		public void onClick(View arg0) {

			if (expresses != null && expresses.length != 0) {
				showExpressSheetDailog();
			} else {
				AlertHelper.create1BTAlert(QuickActivity.this, "商品信息不完整");
			}

		}
	};
	private List<FilterSupplierBean> filter_list = new ArrayList<FilterSupplierBean>();

	/**
	 * Shows the chosen delivery name and looks its bean up in `expressMap`. If two types share a
	 * name, the map holds the later one.
	 */
	private void showExpressSheetDailog() {
		AddressQuickActionSheet.showExpressSheet(this, expresses,
				new OnActionExpressSheetSelected() {

					@Override
					public void onClick(String express_str) {
						user_express.setText(express_str);
						expressBean = expressMap.get(express_str);
					}
				});
	}

	/**
	 * Requests delivery types only when none are loaded yet and at least one row exists. It uses
	 * the first row's supplier and brand, so the options depend on that row alone.
	 */
	private void getDeliveryType() {
		if (expressList.size() == 0) {
			if (goodlist.size() > 0) {
				MyNet.Inst().deliveryType(
						QuickActivity.this,
						token,
						merchant_id,
						goodlist.get(0).getSupplier_id(),
						goodlist.get(0).getBrand_id(),
						new ApiCallback() {
							@Override
							public void onDataSuccess(JSONObject data) {
								// A response is parsed only when its text contains
								// "delivery_type_name". The first type is preselected, and
								// `expresses` and `expressMap` are rebuilt together so sheet names
								// resolve to beans. Any exception, such as from an empty list at
								// `get(0)`, is printed and leaves the previous state.
								try {
									if (data.toString().contains(
											"delivery_type_name")) {
										expressList = JSON.parseArray(
												data.getString("data"),
												ExpressBean.class);
										expressBean = expressList.get(0);
										user_express.setText(expressBean
												.getDelivery_type_name());
										expresses = new String[expressList
												.size()];
										expressMap.clear();
										for (int i = 0; i < expressList.size(); i++) {
											expresses[i] = (expressList.get(i))
													.getDelivery_type_name();
											expressMap
													.put((expressList.get(i))
															.getDelivery_type_name(),
															expressList.get(i));
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onDataError(JSONObject data) {
								AlertHelper.create1BTAlert(QuickActivity.this,
										data.getString("msg"));
							}

							@Override
							public void onNetError(String data) {
								// The network alert is created only while `netAlert` is null, so
								// at most one is built.
								if (netAlert == null) {
									netAlert = AlertHelper.create1BTAlert(
											QuickActivity.this, data);
									netAlert.show();
								}
							}

						});
			}
		}
	}

	/**
	 * Each `getView` call inflates a new row and binds it to `goodlist` at that position. Its
	 * minus, plus, delete and text-change handlers write back to both `goodlist` and
	 * `MyApp.order_map`.
	 */
	class ListGoodsAdapter extends BaseAdapter {
		private View convertView;
		private Context context;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
				convertView = QuickActivity.this.inflater.inflate(
						R.layout.shopping_item, null);
				ImageView delete_IV = (ImageView) convertView.findViewById(R.id.delete_IV);
				ImageView goods_avatar = (ImageView) convertView.findViewById(R.id.goods_avatar);
				TextView good_size = (TextView) convertView.findViewById(R.id.good_size);
				TextView good_price = (TextView) convertView.findViewById(R.id.good_price);
				TextView description = (TextView) convertView.findViewById(R.id.description);
				View good_minus = convertView.findViewById(R.id.good_minus);
				View good_plus = convertView.findViewById(R.id.good_plus);
				good_num =(EditText) convertView.findViewById(R.id.good_num);
			bean1 = goodlist.get(position);
			ImageLoader.getInstance().displayImage(bean1.getPic(), goods_avatar);
			good_size.setText("规格：" + bean1.getSize());
			good_price.setText("¥ " + bean1.getSelling_price());
			description.setText(bean1.getDescription());
			good_num.setText(bean1.getNum());
			delete_IV.setOnClickListener(new OnClickListener() {
				private String orderKey;
				private QuickGoodsBean goodsBean;

				@Override
				public void onClick(View arg0) {
					// Finds the shared-map key equal to the row's `toString()`. The row's amount
					// is then subtracted from the displayed total before the row is removed from
					// both collections.
					Set<Entry<String, QuickGoodsBean>> er = MyApp.order_map.entrySet();
					for (Entry<String, QuickGoodsBean> element : er) {
						if (goodlist.get(position).toString().equals(element.getKey())) {
							goodsBean = goodlist.get(position);
							orderKey = goodlist.get(position).toString();
						}
					}

					setMoney(goodsBean);
					MyApp.order_map.remove(orderKey);
					QuickGoodsBean remove = goodlist.remove(position);
					MyApp.order_map.remove(remove.toString());
					listadapter.notifyDataSetChanged();
					// Once the last row is gone, the screen returns to the add-goods prompt.
					if (goodlist.size() == 0) {
						goods_LL.setVisibility(View.GONE);
						add_goods_LL.setVisibility(View.VISIBLE);
					}
				}
			});
			good_minus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Quantity never drops below 1: at 1 the computed value is 0 and nothing
					// changes.
					num = (Integer.parseInt(goodlist.get(position).getNum())) - 1;
					if (num > 0) {
						goodlist.get(position).setNum(num + "");
						MyApp.order_map.get(goodlist.get(position).toString()).setNum(num + "");
						setMoney(goodlist);
					}
				}
			});
			good_plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// There is no upper bound on quantity. Both collections are updated, then
					// `setMoney` recomputes the whole total and refreshes the list.
					num = (Integer.parseInt(goodlist.get(position).getNum())) + 1;
					goodlist.get(position).setNum(num + "");
					MyApp.order_map.get(goodlist.get(position).toString()).setNum(num + "");
					setMoney(goodlist);
				}
			});

			good_num.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				}

				@Override
				public void afterTextChanged(Editable arg0) {
					// Any non-empty text is stored as the quantity in both collections, and the
					// total is recomputed from every row.
					if (StringUtils.isNotEmpty(arg0)) {
						goodlist.get(position).setNum(arg0.toString().trim());
						MyApp.order_map.get(goodlist.get(position).toString()).setNum(arg0.toString().trim());
 						setMoney(goodlist);
					}

				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView sku_TV;
			ImageView delete_IV;
			TextView account_TV;
			ImageView add_IB;
			TextView good_num;
			View LL;
		}

		@Override
		public int getCount() {
			return goodlist.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private EditText good_num;
		private QuickGoodsBean bean1;
	}

	/**
	 * Keeps one placeholder bean, with an empty picture, at the end of `goodlist`. The last
	 * element is removed first because it is the previous placeholder, then the map values and a
	 * new placeholder are appended.
	 */
	public void setData(Map<Integer, QuickGoodsBean> buy_map) {

		if (goodlist.size() != 0) {
			goodlist.remove(goodlist.size() - 1);
		}
		Set<Entry<Integer, QuickGoodsBean>> er = buy_map.entrySet();
		for (Entry<Integer, QuickGoodsBean> element : er) {
			goodlist.add(element.getValue());
		}
		QuickGoodsBean bean = new QuickGoodsBean();
		bean.setPic("");
		goodlist.add(bean);
		listadapter.notifyDataSetChanged();
	}

	/**
	 * Replaces every row with the values of the given map, shows the list, recomputes the total
	 * and requests delivery types. An empty map shows the add-goods prompt and leaves `goodlist`
	 * as it was.
	 */
	public void setData_a(Map<String, QuickGoodsBean> map) {
		if (map.size() != 0) {
			goods_LL.setVisibility(View.VISIBLE);
			add_goods_LL.setVisibility(View.GONE);
			goodlist.clear();
			Set<Entry<String, QuickGoodsBean>> er = map.entrySet();
			for (Entry<String, QuickGoodsBean> element : er) {
				goodlist.add(element.getValue());
			}
			if (listadapter != null) {
				listadapter.notifyDataSetChanged();
			}
			setMoney(goodlist);
			getDeliveryType();
		} else {
			goods_LL.setVisibility(View.GONE);
			add_goods_LL.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Replaces the trailing element with the given bean, following the same tail rule as the map
	 * version.
	 */
	public void setData(QuickGoodsBean quickBean) {
		if (goodlist.size() != 0) {
			goodlist.remove(goodlist.size() - 1);
		}
		goodlist.add(quickBean);
		listadapter.notifyDataSetChanged();
	}

	/**
	 * Copies the member's phone, name, province and street into the form without touching the
	 * stored region strings.
	 */
	public void setAddress(MemberInfo memberInfo) {
		user_phone.setText(memberInfo.getPhone());
		user_name.setText(memberInfo.getMember_name());
		user_p_c_d.setText(memberInfo.getProvince());
		user_address.setText(memberInfo.getStreet());
	}

	private EditText user_message;
	private String[] check_str = { "台湾", "香港", "澳门", "西藏", "新疆" };

	/**
	 * The commit path runs in this order: read the form, check that goods exist, show progress,
	 * reject more than 100 rows, validate the consignee, require a delivery type, fetch freight,
	 * then create the order. The analyze path splits pasted "name,phone,address" text and resolves
	 * the region off the main thread.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.commit:

			// Fields are trimmed, and the values are kept in fields so the freight callback can
			// read them later.
			phone = user_phone.getText().toString().trim();
			name = user_name.getText().toString().trim();
			address2 = user_address.getText().toString().trim();
			buyer_message = user_message.getText().toString().trim();
			if (goodlist.size() == 0) {
				AlertHelper.create1BTAlert(QuickActivity.this, "请选择商品");
				return;
			}
			windowsBar = ProgressBarHelper.createWindowsBar(this);
			if (goodlist.size() > 0) {
				// The limit counts rows, not units: 101 rows of quantity 1 are rejected, while 1
				// row of quantity 500 passes.
				if (goodlist.size() > 100) {
					windowsBar.dismiss();
					AlertHelper
							.create1BTAlert(QuickActivity.this, "单次订单商品不能大于100件");
					return;
				}
				// The freight request carries each row's quantity, product id and invoice flag, as
				// JSON encrypted by `MyEncryptor`.
				products_list = new ArrayList<FreightXBean>();
				products_list.clear();
				for (int i = 0; i < goodlist.size(); i++) {
					freightXBean = new FreightXBean();
					freightXBean.setNum(goodlist.get(i).getNum());
					freightXBean.setProduct_id(goodlist.get(i).getProduct_id());
					freightXBean.setHas_invoice(goodlist.get(i).getHas_invoice());
					products_list.add(freightXBean);
				}
				String products = MyEncryptor.Instance().encrypt(
						JSONObject.toJSONString(products_list));
				// `checkString` dismisses the progress dialog itself when it fails, so this branch
				// has nothing further to do.
				Boolean isCommit = checkString(phone, name, province_str,
						city_str, district_str, address2);
				if (isCommit) {
					if (expressBean != null) {
						try {
							MyNet.Inst().getFreight(QuickActivity.this, token,
									merchant_id, province_str, city_str,
									district_str,
									expressBean.getDelivery_type_id(), products,
									new ApiCallback() {
										@Override
										public void onDataSuccess(
												JSONObject data) {
											try {
												// The freight value from the response is passed
												// unchanged to the order call.
												freight = data
														.getString("data");

												// The order request carries quantity, product id,
												// selling price and sku id per row. `Base64.NO_WRAP`
												// keeps the encoded JSON on a single line.
												quick_list = new ArrayList<QuickBean>();
												for (int i = 0; i < goodlist
														.size(); i++) {
													quickBean = new QuickBean();
													quickBean.setNum(goodlist
															.get(i).getNum());
													quickBean.setProduct_id(goodlist
															.get(i)
															.getProduct_id());
													quickBean
															.setSelling_price(goodlist
																	.get(i)
																	.getSelling_price());
													quickBean.setSku_id(goodlist
															.get(i).getSku_id());
													quick_list.add(quickBean);
												}
												String products = Base64.encodeToString(
														JSONObject
																.toJSONString(
																		quick_list)
																.getBytes(),
														Base64.NO_WRAP);
												if (is_Gift) {
													order_kind = "1";
												} else {
													order_kind = "0";
												}

												// The supplier and brand come from the first row
												// only, the same as for the delivery type request.
												makeOrder(
														name,
														province_str,
														city_str,
														district_str,
														address2,
														phone,
														goodlist
																.get(0)
																.getSupplier_id(),
														goodlist.get(0)
																.getBrand_id(),
														expressBean
																.getDelivery_type_id(),
														freight, products,
														buyer_message);

											} catch (Exception e) {
											}
										}

										@Override
										public void onDataError(JSONObject data) {
											windowsBar.dismiss();
											AlertHelper
													.create1BTAlert(
															QuickActivity.this,
															data.getString(("msg")));
										}

										@Override
										public void onNetError(String data) {
											windowsBar.dismiss();
											if (netAlert == null) {
												netAlert = AlertHelper
														.create1BTAlert(
																QuickActivity.this,
																data);
											}
										}

									});
						} catch (Exception e) {
						}
					} else {
						windowsBar.dismiss();
						AlertHelper.create1BTAlert(QuickActivity.this, "请选择快递");
					}
				}
			} else {
				windowsBar.dismiss();
			}
			break;
		case R.id.analyze_BT:
			// The pasted text must hold at least two commas once full-width commas are converted
			// to ASCII. For example, "name,13800000000,address" gives 2 and passes, while "name
			// 13800000000,address" gives 1 and is rejected.
			String str = copy_address.getText().toString().trim();
			if (str.equals("") || str == null) {
				AlertHelper.create1BTAlert(QuickActivity.this, "信息不能为空");
				return;
			} else {
				if (str.contains("，")) {
					str = str.replace("，", ",");
				}
				char[] cs = str.toCharArray();
				int num = 0;
				for (int i = 0; i < cs.length; i++) {
					if (String.valueOf(cs[i]).equals(",")
							|| String.valueOf(cs[i]).equals("，")) {
						num++;
					}
				}

				if (num < 2) {
					AlertHelper.create1BTAlert(QuickActivity.this, "格式不正确");
					return;
				}
				// A limit of -1 keeps trailing empty pieces, so "a,b," still yields three pieces
				// with an empty address. Anything after a third comma is not read, because only
				// `splits[0]` to `splits[2]` are used.
				if (str.contains(",")) {
					splits = str.split(",", -1);
				} else if (str.contains("，")) {
					splits = str.split("，");

				}
				user_name.setText(splits[0]);
				// The phone piece is trimmed before validation but shown untrimmed. An invalid
				// number stops parsing after the name has already been filled.
				boolean phone = ValidateHelper
						.validateMoblie(splits[1].trim());
				if (phone) {
					user_phone.setText(splits[1]);
				} else {
					AlertHelper.create1BTAlert(QuickActivity.this, "手机号码格式不对");
					return;
				}
				// The address piece must build an `AddressUtil` and pass `isContain`, or the
				// "illegal symbol" alert is shown.
				try {
					adressAdb = new AddressUtil(splits[2]);
				} catch (Exception e) {
					AlertHelper.create1BTAlert(QuickActivity.this, "有非法符号");
					return;
				}
				if (!adressAdb.isContain()) {
					AlertHelper.create1BTAlert(QuickActivity.this,"有非法符号");
					return;
				}
				// `analyzeAddress` runs on a worker thread. On failure it posts message 10; on
				// success it stores the four address parts and posts message 0, and `handler`
				// updates the views on the main thread.
				new Thread() {
					public void run() {
							try {
								adressAdb.analyzeAddress();
							} catch (Exception e) {
								Message msg = Message.obtain();
								msg.what = 10;
								handler.sendMessage(msg);
								return;
							}
							province_str = adressAdb.getProvince();
							city_str = adressAdb.getCity();
							district_str = adressAdb.getDistrict();
							address = adressAdb.getAddress();
							handler.sendEmptyMessage(0);

					};
				}.start();

			}

			break;
		}

	}

	/**
	 * Stores the gift explanation on success. Network and data errors are ignored, leaving `html`
	 * as it was.
	 */
	private void getGiftdetail() {
		MyNet.Inst().giftdetail(this, token, merchant_id, new ApiCallback() {

			@Override
			public void onNetError(String data) {
			}

			@Override
			public void onDataSuccess(JSONObject data) {
				html = data.getString("data");
			}

			@Override
			public void onDataError(JSONObject data) {
			}
		});

	}

	/**
	 * Removes every whitespace character: " a b\n" becomes "ab". A null input returns an empty
	 * string.
	 */
	public String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll("");
		}
		return dest;
	}

	/**
	 * Gift orders skip the consignee check. Otherwise all six values must be non-empty. A failure
	 * dismisses `windowsBar` and alerts, so it must only be called after the progress dialog
	 * exists.
	 */
	private Boolean checkString(String phone, String name, String province,
			String city, String district, String address) {
		Boolean b;
		if (is_Gift) {
			b = true;
		} else if (StringUtils.isEmpty(name) || StringUtils.isEmpty(phone)
				|| StringUtils.isEmpty(province)
				|| StringUtils.isEmpty(city) || StringUtils.isEmpty(district)
				|| StringUtils.isEmpty(address)) {
			windowsBar.dismiss();
			AlertHelper.create1BTAlert(QuickActivity.this, "请填写完整信息");
			b = false;
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * Returns true only when province, city and district are all non-empty. Otherwise it alerts
	 * and returns false.
	 */
	private Boolean checkAddress(String province, String city, String district) {
		Boolean b;
		if (StringUtils.isEmpty(province) || StringUtils.isEmpty(city)
				|| StringUtils.isEmpty(district)) {
			AlertHelper.create1BTAlert(QuickActivity.this, "请填写完整信息");
			b = false;
		} else {
			b = true;
		}
		return b;
	}

	/**
	 * Sums price × quantity as doubles, then rounds half-up to 2 places and shows the result as a
	 * double. For example, 19.9 × 3 is 59.699999999999996, shown as "59.7", and trailing zeros are
	 * dropped.
	 */
	private void setMoney(List<QuickGoodsBean> goodlist) {
		Double zongji = 0.0;

		for (int i = 0; i < goodlist.size(); i++) {
			zongji += (Double.parseDouble(goodlist.get(i).getSelling_price()) * (Integer.parseInt(goodlist.get(i)
					.getNum())));
		}
		bg = new BigDecimal("" + zongji);
		total_money.setText(bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue()+"");
		listadapter.notifyDataSetChanged();
	}

	/**
	 * Subtracts one row's amount from the total currently displayed, parsed back from
	 * `total_money`. For example, "59.7" minus 19.9 × 1 is 39.800000000000004, shown as "39.8".
	 */
	private void setMoney(QuickGoodsBean bean1) {
		Double total = Double.parseDouble(total_money.getText().toString()
				.trim());
		Double jisuan = Double
				.parseDouble(bean1.getSelling_price())
				* (Integer.parseInt(bean1.getNum()));
		bg = new BigDecimal("" + (total - jisuan));
		total_money.setText(bg.setScale(2, BigDecimal.ROUND_HALF_UP)
				.doubleValue() + "");

	}

	/**
	 * Request codes: 111 is the goods picker, 113 the contact picker, 151 the coupon picker and
	 * 152 the invoice screen. Code 112, used for order confirmation, falls to `default` and is
	 * ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 111:
			if (data != null) {
				Map<String, QuickGoodsBean> map = (Map<String, QuickGoodsBean>) data
						.getSerializableExtra("quickGoodsBean_down");
				// Only a non-empty goods map replaces the rows. An empty or missing map keeps the
				// current selection.
				if (map != null && map.size() != 0) {
					setData_a(map);
					coupon = "";
				}
			}
			break;
		case 113:
			if (data != null) {
				name = data.getStringExtra("Consignee");
				phone = data.getStringExtra("Mobile");
				city_str = data.getStringExtra("City");
				district_str = data.getStringExtra("District");
				province_str = data.getStringExtra("Province");
				address2 = data.getStringExtra("Detail_address");
				user_phone.setText(phone);
				user_name.setText(name);
				user_p_c_d.setText(province_str + "," + city_str + ","
						+ district_str);
				user_address.setText(address2);
			}
			break;
		case 151:
			if (data != null) {
				Boolean is_coupon = data.getBooleanExtra("is_coupon", false);
				String subtract = data.getStringExtra("subtract");
				card_code = data.getStringExtra("card_code");
				// A chosen coupon is shown as a negative amount, for example "-5". No coupon
				// clears both the text and `card_code`.
				if (is_coupon) {
					coupon_text.setText("-" + subtract);
				} else {
					coupon_text.setText("");
					card_code = "";
				}
			}
			break;
		case 152:
			if (data != null) {
				invoiceBean = (InvoiceBean) data
						.getSerializableExtra("invoiceBean");
				// A kept invoice updates the title only when one is given. A turned-off invoice
				// clears the bean so the order is sent without one.
				if (invoiceBean.getIs_invoice()) {
					if (StringUtils.isNotEmpty(invoiceBean.getInvoice_title())) {
						invoice_title.setText(invoiceBean.getInvoice_title());
						is_invoice = true;
					}
				} else {
					is_invoice = false;
					invoiceBean = null;
					invoice_title.setText("");
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Submits the order with the coupon code, invoice bean and order kind. On success it opens the
	 * confirmation screen and resets the form, both goods collections and the delivery types.
	 * Because `expressList` is empty again, the next `setData_a` fetches types afresh.
	 */
	public void makeOrder(String consignee, String province, String city,
			String district, String street, String mobile, String supplier_id,
			String brand_id, String delivery_type_id, String freight,
			String products, String buyer_message) {
		MyNet.Inst().orderAdd(this, token, merchant_id, province, city,
				district, street, mobile, supplier_id, brand_id,
				delivery_type_id, consignee, freight, products, buyer_message,
				card_code, invoiceBean, order_kind, new ApiCallback() {

					private Order_InfoBean order_InfoBean;
					private List<PicBean> picBean;

					@Override
					public void onDataSuccess(JSONObject data) {
						try {
							windowsBar.dismiss();
							Intent order_intent = new Intent(
									QuickActivity.this,
									OrderConfirmActivity.class);

							order_intent.putExtra("order_id", data
									.getJSONObject("data").getString(
											"order_id"));
							order_intent.putExtra("order_sn",
									data.getJSONObject("data").getString(
											"order_sn"));

							// The region maps are passed to the confirmation screen. The casts are
							// valid because `HashMap` implements `Serializable`.
							order_intent.putExtra("mProvinceDatas",
									mProvinceDatas);
							order_intent.putExtra("mCitisDatasMap",
									(Serializable) mCitisDatasMap);
							order_intent.putExtra("mDistrictDatasMap",
									(Serializable) mDistrictDatasMap);
							order_intent.putExtra("mZipcodeDatasMap",
									(Serializable) mZipcodeDatasMap);
							order_intent.putExtra("is_Gift", is_Gift);
							copy_address.setText("");
							user_phone.setText("");
							user_name.setText("");
							user_p_c_d.setText("");
							user_address.setText("");
							user_message.setText("");
							goodlist.clear();
							MyApp.order_map.clear();
							expressList.clear();
							expresses = null;
							total_money.setText("");
							user_express.setText("");
							goods_LL.setVisibility(View.GONE);
							add_goods_LL.setVisibility(View.VISIBLE);

							listadapter.notifyDataSetChanged();

							startActivityForResult(order_intent, 112);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}

						AlertHelper.create1BTAlert(QuickActivity.this,
								data.getString("msg"));
					}

					@Override
					public void onNetError(String data) {
						windowsBar.dismiss();
						if (netAlert == null) {
							netAlert = AlertHelper.create1BTAlert(
									QuickActivity.this, data);
						}
					}
				});
	}

	/**
	 * Created during activity construction on the main thread, so messages from the parse thread
	 * are handled there. Message 10 reports a bad address. Any other message shows the parsed
	 * region joined by commas, with literal "null" text removed: "P,null,D" becomes "P,,D".
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 10) {
				AlertHelper.create1BTAlert(QuickActivity.this, "地址有误");
			} else {
				user_p_c_d.setText(new StringBuilder(String.valueOf(province_str)).append(",")
						.append(city_str).append(",").append(district_str)
						.toString().replace("null", "").trim());
				user_address.setText(address);
			}
		};
	};
	/**
	 * Downloads the region XML with GET on a worker thread and parses it with `XmlParserHandler`.
	 * It records the first province/city/district as defaults and flattens the tree into the three
	 * lookup maps. Only HTTP 200 is parsed; any other status leaves the maps empty.
	 */
	private void getXMLData() {
		new Thread() {
			public void run() {
				try {
					URL url = new URL(MyNet.local(
							"http://ws4.shop.example/resource/open/province_data.xml"));
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");

					if (conn.getResponseCode() == 200) {
						InputStream input = conn.getInputStream();
						// 取得XML解析器
						SAXParserFactory spf = SAXParserFactory.newInstance();
						// 取得SAXParser
						SAXParser parser = spf.newSAXParser();

						// 创建XML处理器 这里是使用定制的处理器
						XmlParserHandler handler = new XmlParserHandler();

						// 开始解析
						try {
							// The stream is closed and the connection released even when parsing
							// throws.
							parser.parse(input, handler);
						} finally {
							input.close();
							conn.disconnect();
						}

						provinceList = handler.getDataList();
						// 默认选中第一个省的第一个市和区
						if (provinceList != null && !provinceList.isEmpty()) {
							// 获取当前省
							mCurrentProviceName = provinceList.get(0).getName();
							// 获取当前省下市列表
							List<CityModel> cityList = provinceList.get(0)
									.getCityList();

							if (cityList != null && !cityList.isEmpty()) {
								// 获取当前市
								mCurrentCityName = cityList.get(0).getName();
								// 获取当前市下区列表
								List<DistrictModel> districtList = cityList
										.get(0).getDistrictList();
								// The defaults are filled only when the first province, its first
								// city and that city's district list are all non-empty.
								if (!districtList.isEmpty()) {
									mCurrentDistrictName = districtList.get(0)
											.getName();
									mCurrentZipCode = districtList.get(0)
											.getZipcode();
								}
							}
						}
						// The arrays follow XML order. Because `mCitisDatasMap` is keyed by
						// province name, a later duplicate name replaces an earlier entry.
						mProvinceDatas = new String[provinceList.size()];
						for (int i = 0; i < provinceList.size(); i++) {
							// 遍历所有省的数据
							mProvinceDatas[i] = provinceList.get(i).getName();
							List<CityModel> cityList = provinceList.get(i)
									.getCityList();
							String[] cityNames = new String[cityList.size()];
							for (int j = 0; j < cityList.size(); j++) {
								// 遍历省下面的所有市的数据
								cityNames[j] = cityList.get(j).getName();
								List<DistrictModel> districtList = cityList.get(
										j).getDistrictList();
								String distrinctNameArray[] = new String[districtList
										.size()];
								DistrictModel districtArray[] = new DistrictModel[districtList
										.size()];
								// `mZipcodeDatasMap` is keyed by district name alone and
								// `mDistrictDatasMap` by city name alone, so a later entry with
								// the same name overwrites the earlier one.
								for (int k = 0; k < districtList.size(); k++) {
									// 遍历市下面所有区/县的数据
									DistrictModel districtModel = new DistrictModel(
											districtList.get(k).getName(),
											districtList.get(k).getZipcode());
									// 区/县对应的邮编，保存到mZipcodeDatasMap
									mZipcodeDatasMap.put(districtList.get(k)
											.getName(), districtList.get(k)
											.getZipcode());
									districtArray[k] = districtModel;
									distrinctNameArray[k] = districtModel
											.getName();
								}
								// 市-区/县的数据，保存到mDistrictDatasMap
								mDistrictDatasMap.put(cityNames[j],
										distrinctNameArray);
							}
							// 省-市的数据，保存到mCitisDatasMap
							mCitisDatasMap.put(provinceList.get(i).getName(),
									cityNames);
						}
					}
				} catch (Exception e) {
					// Failures are reported on the UI thread, because `AlertHelper` builds a
					// dialog.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertHelper.create1BTAlert(QuickActivity.this, "地区数据加载失败");
						}
					});
				} finally {
					// Set in `finally` so the ready flag flips even after a failure. The address
					// sheet therefore also checks the district map size before opening.
					mRegionDataReady = true;
				}

			};
		}.start();
	}

	@Override
	protected void onDestroy() {
		// Unregisters on the same application context that registered the receiver. Without this,
		// the receiver would outlive the activity.
		getApplicationContext().unregisterReceiver(bReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Empties the shared cart when leaving with Back, the same as the title bar's back button.
		super.onBackPressed();
		MyApp.order_map.clear();
		finish();
	}
}
