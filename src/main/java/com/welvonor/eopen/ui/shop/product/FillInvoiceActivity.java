/*
 * Edits the invoice details for an order and passes them back to the calling screen as an
 * InvoiceBean under result code 152. The intent supplies the starting values, and the fields hold
 * them. The user can change them by typing, by choosing from the province/city/district sheet, or
 * by returning from another screen with a ContactSupplierBean. At start a background thread
 * downloads and parses a province/city/district XML file into lookup maps. The address sheet reads
 * those maps, and both sides lock on the activity so the sheet never reads them while they are
 * still being filled.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.bean.InvoiceBean;
import com.welvonor.eopen.bean.SheetAddressBean;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.controller.AddressQuickActionSheet.OnActionSheetSelected;
import com.welvonor.eopen.model.CityModel;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.model.DistrictModel;
import com.welvonor.eopen.model.ProvinceModel;
import com.welvonor.eopen.service.XmlParserHandler;
import com.welvonor.eopen.share.AddressUtil;
import com.welvonor.eopen.utils.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Form screen for invoice choices: either "no invoice", or an invoice title plus a receiver
 * address, which must be complete before it is returned.
 */
public class FillInvoiceActivity extends BaseActivity {
	private EditText copy_address;
	private Button city_btn;
	private View commit_TV;
	private InputMethodManager inputMethodManager;
	private LayoutInflater inflater;
	private EditText user_phone;
	private EditText user_name;
	private Button user_p_c_d;
	private EditText user_address;
	private MyApp app;
	private SharedPreferences sp;
	private View need_invoice_RL;
	private View no_invoice__RL;
	private TextView no_img, need_img;
	private View invoice_LL;
	private String invoice_title, accout;
	private ContactSupplierBean suppliersBean;
	private String order_id, merchant_id = null;
	private Boolean is_invoice;
	private String token;
	private String mCurrentProviceName;//省
	private String mCurrentCityName;//市
	/**
	 * initData overwrites these defaults with intent extras. The picker callbacks and
	 * onActivityResult then replace province, city and district, so submission reads these fields
	 * and not the button text.
	 */
	private String province = "",city = "", district = "",address = "",mobile = "",consignee = "";
	/**
	 * 所有省
	 */
	private String[] mProvinceDatas;
	/**
	 * key - 省 value - 市
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * key - 市 values - 区
	 */
	private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * key - 区 values - 邮编
	 */
	private Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	/**
	 * Only dismissed by the handler and never assigned in this class, so that branch runs only if
	 * something else sets it.
	 */
	private Dialog addressBar;
	List<ProvinceModel> provinceList = null;
	private String mCurrentDistrictName ="";//区
	private String mCurrentZipCode ="";//邮政编码
	private String[] splits;

	private AddressUtil adressAdb;//地址控制器


	/**
	 * Order matters here. The app-level values are read first. initData must run before initView
	 * because initView copies the extras into the widgets. The XML load starts last, and its try
	 * only catches errors raised while starting the thread, since the thread handles its own
	 * failures.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillinvoice);
		inflater = getLayoutInflater();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		app = (MyApp) getApplicationContext();
		sp = app.getMustElement();
		token = app.getToken();
		merchant_id = app.getMerchant_id();
		initData();
		initView();
		try {
			getXMLData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initData() {
		consignee= getIntent().getStringExtra("name");
		mobile = getIntent().getStringExtra("phone");
		province = getIntent().getStringExtra("province_str");
		city = getIntent().getStringExtra("city_str");
		district = getIntent().getStringExtra("district_str");
		address = getIntent().getStringExtra("address2");
		accout = getIntent().getStringExtra("accout");
		invoice_title = getIntent().getStringExtra("invoice_title");
		// A missing is_invoice extra counts as true, so the invoice section shows by default.
		is_invoice = getIntent().getBooleanExtra("is_invoice", true);
	}
	/*空间的初始化和监听接口	 */
	private void initView() {
		// Binds the widgets, fills them from the values initData read, and wires every click and
		// long-click action.
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		right_text.setText("发票须知");
		top_tittle.setText("发票信息");
		copy_address = (EditText) findViewById(R.id.copy_address);
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_name = (EditText) findViewById(R.id.user_name);
		user_p_c_d = (Button) findViewById(R.id.user_p_c_d);
		user_address = (EditText) findViewById(R.id.user_address);
		invoice_LL = findViewById(R.id.invoice_LL);
		no_invoice__RL = findViewById(R.id.no_invoice__RL);
		need_invoice_RL = findViewById(R.id.need_invoice_RL);
		no_img = (TextView) findViewById(R.id.no_img);
		need_img = (TextView) findViewById(R.id.need_img);
		commit_TV = findViewById(R.id.commit_TV);
		user_phone.setText(mobile);
		user_name.setText(consignee);
		if (StringUtils.isNotEmpty(district)) {
			user_p_c_d.setText(province + "," + city + "," + district);
		}
		user_address.setText(address);
		if (StringUtils.isNotEmpty(district)) {
			copy_address.setText(invoice_title);
		}
		if (StringUtils.isNotEmpty(invoice_title)) {

			copy_address.setText(invoice_title);
		}
		// When no invoice was requested, the address block starts hidden; tapping need_invoice_RL
		// shows it again.
		if (is_invoice) {
			no_img.setEnabled(false);
			need_img.setEnabled(true);
		} else {
			no_img.setEnabled(true);
			need_img.setEnabled(false);
			invoice_LL.setVisibility(View.GONE);
		}
		copy_address.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// Hides the keyboard on a long press. Returning false lets the default long-press
				// handling, such as the text selection menu, still run.
				inputMethodManager.hideSoftInputFromWindow(copy_address.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		user_phone.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				inputMethodManager.hideSoftInputFromWindow(user_phone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		user_address.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				inputMethodManager.hideSoftInputFromWindow(user_address.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		left_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FillInvoiceActivity.this.finish();
			}
		});
		user_p_c_d.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				showAddressSheetDailog();
			}
		});
		right_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertHelper.createDialog(FillInvoiceActivity.this, inflater);
			}
		});
		commit_TV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				no_img.setEnabled(false);
				need_img.setEnabled(true);
				// Reads the typed values again at submit time, so edits made after the screen
				// opened are used. The region values come from the fields, not from the text
				// boxes.
				invoice_title = copy_address.getText().toString().trim();
				mobile = user_phone.getText().toString().trim();
				consignee = user_name.getText().toString().trim();
				address = user_address.getText().toString().trim();
				// If any of the seven values is empty, checkString shows an alert and the screen
				// stays open.
				if (checkString(invoice_title, mobile, consignee, province, city, district, address)) {
					InvoiceBean invoiceBean = new InvoiceBean();
					invoiceBean.setInvoice_type("1");
					invoiceBean.setInvoice_title(invoice_title);
					invoiceBean.setInvoice_receiver_address(address);
					invoiceBean.setInvoice_receiver_area(district);
					invoiceBean.setInvoice_receiver_city(city);
					invoiceBean.setInvoice_receiver_mobile(mobile);
					invoiceBean.setInvoice_receiver_name(consignee);
					invoiceBean.setInvoice_receiver_province(province);
					invoiceBean.setIs_invoice(true);
					// Reuses the launching intent as the result, so the caller also gets back the
					// extras it sent, plus "invoiceBean".
					Intent data = getIntent();
					data.putExtra("invoiceBean", invoiceBean);
					// Both submit paths use 152; the caller tells them apart by the bean's
					// is_invoice flag.
					setResult(152, data);
					finish();
				}
			}
		});
		no_invoice__RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				no_img.setEnabled(true);
				need_img.setEnabled(false);
				// The no-invoice result carries only is_invoice=false; the title and address are
				// left unset.
				InvoiceBean invoiceBean = new InvoiceBean();
				invoiceBean.setIs_invoice(false);
				Intent data = getIntent();
				data.putExtra("invoiceBean", invoiceBean);
				setResult(152, data);
				finish();
			}
		});
		need_invoice_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				no_img.setEnabled(false);
				need_img.setEnabled(true);
				invoice_LL.setVisibility(View.VISIBLE);
			}
		});

	}
/**
 * 地址控制器
 */
	private void showAddressSheetDailog(){
		// Shares its lock with the filling block in getXMLData, so the sheet sees the maps either
		// before any city is added or after all are added.
		synchronized (this) {
		// Before the download finishes the map is empty, and the tap does nothing. The sheet opens
		// only once at least two cities have district entries.
		if(mDistrictDatasMap.size()>1){
			AddressQuickActionSheet.showAddressSheet(FillInvoiceActivity.this, mProvinceDatas, mCitisDatasMap, mDistrictDatasMap, new OnActionSheetSelected() {
				@Override
				public void onClick(int whichButton, SheetAddressBean mAddress) {
					province =mAddress.getProvice();
					city = mAddress.getCity();
					district= mAddress.getDistrict();
					user_p_c_d.setText(province+ ","+city +"," + district);
				}
			}, new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {

				}
			});
		}
		}
	}
	/**
	 *  选择收货地址
	 *
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned intent is treated as an address choice. The request and result codes are
		// not checked, and the region fields and text boxes are overwritten from the bean.
		if (data != null) {
			suppliersBean = (ContactSupplierBean) data.getSerializableExtra("suppliersBean");
			user_phone.setText(suppliersBean.getMobile());
			user_name.setText(suppliersBean.getConsignee());
			user_address.setText(suppliersBean.getDetail_address());
			province = suppliersBean.getProvince();
			city = suppliersBean.getCity();
			district = suppliersBean.getDistrict();
			user_p_c_d.setText(province + "," + city + "," + district);
		}
	}
	/**
	 * 判断所填入的字符是否为空
	 * @param invoice_title 发票内容
	 * @param phone			手机
	 * @param name			姓名
	 * @param province		省
	 * @param city			市
	 * @param district		区
	 * @param address		详细地址
	 * @return
	 */
	private Boolean checkString(String invoice_title, String phone, String name, String province, String city, String district, String address) {
		// All seven values must pass StringUtils.isNotEmpty. One empty value, for example only
		// district missing, gives false and shows a single "fill in everything" alert.
		boolean flag;
		if (StringUtils.isNotEmpty(invoice_title) && StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(phone) && StringUtils.isNotEmpty(province) && StringUtils.isNotEmpty(city) && StringUtils.isNotEmpty(district) && StringUtils.isNotEmpty(address)) {
			flag =true;
		} else {
			flag = false;
			AlertHelper.create1BTAlert(FillInvoiceActivity.this, "请填写完整信息");
		}
		return flag;
	}
	/**
	 * 窗口提示框
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog first, so the alert or refreshed fields are not hidden
			// behind it.
			if (addressBar != null && addressBar.isShowing()) {
				addressBar.dismiss();
			}
			// A message with what 10 reports a bad address. Any other message refreshes the region
			// button and the detail address from the fields.
			if(msg.what == 10){
				AlertHelper.create1BTAlert(FillInvoiceActivity.this, "地址有误");
			}else {
				if (!city.equals(district)) {
					user_p_c_d.setText(province + "," + city + "," + district);
				} else {
					user_p_c_d.setText(province + "," + city);
				}
				user_address.setText(address);
				user_p_c_d.setText(province + "," + city + "," + district);
			}
		}
	};
// 解析省市区的XML数据

	private void getXMLData() {
		// Network and parsing run off the main thread. Results are only written to the fields and
		// maps here, and the UI reads them later when the picker is tapped.
		new Thread() {
			public void run() {
				try {
					URL url;
					url = new URL(MyNet.local("http://ws4.shop.example/resource/open/province_data.xml"));

					HttpURLConnection conn;
					conn = (HttpURLConnection) url.openConnection();
					InputStream inputStream = null;
					try {
					conn.setRequestMethod("GET");
					// A non-200 response throws nothing. The maps stay empty, no alert appears,
					// and the picker stays inactive.
					if (conn.getResponseCode() == 200) {
						inputStream = conn.getInputStream();
						// 获取解析器
						SAXParserFactory spf = SAXParserFactory.newInstance();
						// 不解析外部实体
						try {
							// If the parser rejects either feature, the exception is ignored and
							// parsing goes ahead with the parser's default settings.
							spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception ignored) {
							// 解析器不支持这些特性
						}
						// 获得解析器
						SAXParser parser = spf.newSAXParser();
						XmlParserHandler handler = new XmlParserHandler();
						// 开始解析
						parser.parse(inputStream, handler);
						inputStream.close();
						// 获取解析出来的数据
						provinceList = handler.getDataList();
						// 初始化默认选中的省、市、区
						if (provinceList != null && !provinceList.isEmpty()) {
							// The default selection is the first district of the first city of the
							// first province. Each level is read only when the level above has
							// entries.
							mCurrentProviceName = provinceList.get(0).getName();
							List<CityModel> cityList = provinceList.get(0).getCityList();
							if (cityList != null && !cityList.isEmpty()) {
								mCurrentCityName = cityList.get(0).getName();
								List<DistrictModel> districtList = cityList.get(0).getDistrictList();
								if (!districtList.isEmpty()) {
									mCurrentDistrictName = districtList.get(0).getName();
									mCurrentZipCode = districtList.get(0).getZipcode();
								}
							}
						}
						// Holding the activity lock for the whole fill keeps
						// showAddressSheetDailog from reading half-built arrays and maps.
						synchronized (FillInvoiceActivity.this) {
						mProvinceDatas = new String[provinceList.size()];
						for (int i = 0; i < provinceList.size(); i++) {
							// 遍历所有省的数据
							mProvinceDatas[i] = provinceList.get(i).getName();
							List<CityModel> cityList = provinceList.get(i).getCityList();
							String[] cityNames = new String[cityList.size()];
							for (int j = 0; j < cityList.size(); j++) {
								// 遍历省下面的所有市的数据
								cityNames[j] = cityList.get(j).getName();
								List<DistrictModel> districtList = cityList.get(j).getDistrictList();
								String[] distrinctNameArray = new String[districtList.size()];
								DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
								// For each district the zip code is stored under its name and the
								// name is added to the city's array. A city with districts A and B
								// maps to {A, B}. Because the maps are keyed by name, a second
								// city or district with the same name overwrites the earlier
								// entry.
								for (int k = 0; k < districtList.size(); k++) {
									// 遍历市下面所有区/县的数据
									DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getZipcode());
									// 区/县对于的邮编，保存到mZipcodeDatasMap
									mZipcodeDatasMap.put(districtList.get(k).getName(), districtList .get(k).getZipcode());
									distrinctArray[k] = districtModel;
									distrinctNameArray[k] = districtModel.getName();
								}
								// 市-区/县的数据，保存到mDistrictDatasMap
								mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
							}
							// 省-市的数据，保存到mCitisDatasMap
							mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
						}
						}
					}
					} finally {
						// The nested finally makes disconnect run even when closing the stream
						// throws.
						try {
							if (inputStream != null) {
								inputStream.close();
							}
						} finally {
							conn.disconnect();
						}
					}
				} catch (Exception e) {
					// Failures happen on the background thread, so the alert is posted to the UI
					// thread before it is shown.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertHelper.create1BTAlert(FillInvoiceActivity.this, "地区数据加载失败");
						}
					});
				}
			}
		}.start();
	}
}
