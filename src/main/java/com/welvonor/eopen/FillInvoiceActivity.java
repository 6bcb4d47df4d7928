/*
 * Collects an invoice title and the receiver's name, phone and region/address, prefilled from the
 * launching intent's extras, and hands the result back to the caller as an InvoiceBean via
 * setResult and finish. On create, a background thread fetches an XML region list over HTTP,
 * parses it with SAX and fills name maps (province to cities, city to districts) that the address
 * picker reads. Choosing "no invoice" returns a bean marked false at once, while commit first
 * requires all seven fields. onActivityResult can overwrite the contact and region fields from a
 * returned SupplierBean.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.InvoiceBean;
import com.welvonor.eopen.bean.SheetAddressBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.model.CityModel;
import com.welvonor.eopen.model.DistrictModel;
import com.welvonor.eopen.model.ProvinceModel;
import com.welvonor.eopen.service.XmlParserHandler;
import com.welvonor.eopen.share.AddressUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;

public class FillInvoiceActivity extends BaseActivity {

	private InputMethodManager inputMethodManager;
	private TextView need_img, no_img;
	private View no_invoice__RL, need_invoice_RL;
	private EditText user_phone, user_name;
	private LayoutInflater inflater;

	/**
	 * Region parts are kept in fields rather than read from widgets, because the region button
	 * only shows them joined; initData replaces these defaults and they become null when the
	 * intent lacks the extra.
	 */
	private String province = "";
	private String city = "";
	private String district = "";
	private String address = "";
	private String mobile = "";
	private String consignee = "";
	private EditText user_address, copy_address;
	private SupplierBean suppliersBean;
	private MyApp app;
	private SharedPreferences sp;
	private String merchant_id, token;
	private View invoice_LL;
	private String invoice_title;
	/**
	 * Defaults to true when the launching intent carries no "is_invoice" extra, so the invoice
	 * panel stays visible.
	 */
	private Boolean is_invoice;
	private String[] splits ;
	private AddressUtil adressAdb;
	private Dialog addressBar;
	
	 /**
	  * Province name to its city names; written only by the background loader and read by the
	  * address sheet.
	  */
	 private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();   
	    /**  
	     * 所有的区
	     */  
	    private Map<String, String[]> mDistrictDatasMap = new HashMap<String,String[]>();   
	    /** 
	     * 所有的邮编
	     */  
	    private Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();   
	  
	    // 所有省  
	    List<ProvinceModel> provinceList = null;  
	
	/**
	 * Set to the first province of the parsed list; the city, district and zip fields below take
	 * the first entries under it.
	 */
	private String mCurrentProviceName;  
	private String accout;

	private String order_id;  
	private Button user_p_c_d;
	private String mCurrentCityName;
	private Button city_btn;
    private String mCurrentDistrictName = "";
    
     private String mCurrentZipCode = "";
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillinvoice);
		inflater = getLayoutInflater();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    app = (MyApp) getApplicationContext();
		sp=app.getMustElement();
		token = app.getToken();
		merchant_id = app.getMerchant_id();
		// initData must run first because initView copies the fields it sets into the widgets.
		initData();
		initView();
		try {
			// Only starts the loader thread and returns at once; network and parse errors are
			// reported from inside the thread, not caught here.
			getXMLData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	private void initData() {
		consignee = getIntent().getStringExtra("name");
		mobile=getIntent().getStringExtra("phone");
		province=getIntent().getStringExtra("province_str");
		city=getIntent().getStringExtra("city_str");
		district =getIntent().getStringExtra("district_str");
		address=getIntent().getStringExtra("address2");
		accout=getIntent().getStringExtra("accout");
		invoice_title = getIntent().getStringExtra("invoice_title");
		is_invoice = getIntent().getBooleanExtra("is_invoice", true);
	}

	private void initView() {
	    TextView top_tittle = (TextView) findViewById(R.id.top_tittle); 
	    TextView right_text = (TextView) findViewById(R.id.right_text);
	    View left_RL = findViewById(R.id.left_RL);
	    View right_RL = findViewById(R.id.right_RL);
		right_text.setText("发票须知");
		// isEmpty treats null as empty, so a missing "name" extra selects the completion heading
		// and any name selects the edit heading.
		if(StringUtils.isEmpty(consignee)){
			top_tittle.setText("补全地址");
		}else{
			top_tittle.setText("修改地址");
		}
		copy_address = (EditText) findViewById(R.id.copy_address);
		user_phone = (EditText) findViewById(R.id.user_phone);
		user_name = (EditText) findViewById(R.id.user_name);
		user_p_c_d= (Button) findViewById(R.id.user_p_c_d);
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
		// Either this branch or the next one puts invoice_title in the title box, so it is shown
		// whenever the district or the title itself is non-empty.
		if (StringUtils.isNotEmpty(district)) {
			copy_address.setText(invoice_title);
		}
		if (StringUtils.isNotEmpty(invoice_title)) {
			copy_address.setText(invoice_title);
		}
		// Unboxes the Boolean; the panel is hidden only for an explicit false extra.
		if (is_invoice) {
			no_img.setEnabled(false);
			need_img.setEnabled(true);
		} else {
			no_img.setEnabled(true);
			need_img.setEnabled(false);
			invoice_LL.setVisibility(View.GONE);
		}
		// Returning false leaves the long press unconsumed, so the default text menu still opens
		// after the keyboard is hidden.
		copy_address.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(copy_address.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		
		user_phone.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(user_phone.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		
		user_address.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(user_address.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		user_p_c_d.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAddressSheetDailog();
			}
		});
		
		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertHelper.createDialog_share(FillInvoiceActivity.this,
						inflater);
			}
		});
		// Reads the typed fields trimmed, so input of only spaces becomes "" and fails the check;
		// province, city and district come from the fields set by the intent, the picker or
		// onActivityResult.
		commit_TV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_img.setEnabled(false);
				need_img.setEnabled(true);
				invoice_title = copy_address.getText().toString().trim();
				mobile = user_phone.getText().toString().trim();
				consignee = user_name.getText().toString().trim();
				address = user_address.getText().toString().trim();
				if(checkString(invoice_title, mobile, consignee, province, city,
						district, address)){
					InvoiceBean invoiceBean = new InvoiceBean();
					// Every committed invoice carries type "1"; the bean is attached to the
					// launching intent and returned with result code 152.
					invoiceBean.setInvoice_type("1");
					invoiceBean.setInvoice_title(invoice_title);
					invoiceBean.setInvoice_receiver_address(address);
					invoiceBean.setInvoice_receiver_area(district);
					invoiceBean.setInvoice_receiver_city(city);
					invoiceBean.setInvoice_receiver_mobile(mobile);
					invoiceBean.setInvoice_receiver_name(consignee);
					invoiceBean.setInvoice_receiver_province(province);
					invoiceBean.setIs_invoice(true);
					Intent intent = getIntent();
					intent.putExtra("invoiceBean", invoiceBean);
					setResult(152, intent);
					finish();
				}
				
			}
		});
		// Returns at once with a bean whose only set value is is_invoice false, without validating
		// any field.
		no_invoice__RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_img.setEnabled(true);
				need_img.setEnabled(false);
				InvoiceBean invoiceBean = new InvoiceBean();
				invoiceBean.setIs_invoice(false);
				Intent intent = getIntent();
				intent.putExtra("invoiceBean", invoiceBean);
				setResult(152, intent);
				finish();
			}
		});
		// Only reveals the invoice panel; nothing is returned until commit succeeds.
		need_invoice_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_img.setEnabled(false);
				need_img.setEnabled(true);
				invoice_LL.setVisibility(View.VISIBLE);

			}
		});
	}
	
	private void showAddressSheetDailog() {
	// The sheet opens only once the district map holds more than one city, so taps before the
	// background load fills it, or after a failed load, do nothing.
	if(mDistrictDatasMap.size()>1){
	AddressQuickActionSheet.showAddressSheet(FillInvoiceActivity.this, mProvinceDatas, mCitisDatasMap, mDistrictDatasMap, new AddressQuickActionSheet.OnActionSheetSelected() {

		@Override
		public void onClick(int whichButton, SheetAddressBean sheetAddressBean) {
			// The chosen names replace the fields used by commit, and the button shows them as
			// "province,city,district".
			province = sheetAddressBean.getProvice();
			city = sheetAddressBean.getCity();
			district=sheetAddressBean.getDistrict();
			user_p_c_d.setText(province + "," + city + ","+district);
		}
	}, new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface paramDialogInterface) {
		}
	});
	}
}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request or result code is accepted; only a null data intent is ignored.
		if (data != null) {
			suppliersBean = (SupplierBean) data
					.getSerializableExtra("suppliersBean");
			user_phone.setText(suppliersBean.getMobile());
			user_name.setText(suppliersBean.getConsignee());
			user_address.setText(suppliersBean.getDetail_address());
			province = suppliersBean.getProvince();
			city = suppliersBean.getCity();
			district = suppliersBean.getDistrict();
			user_p_c_d.setText(province + "," + city + ","+ district);

		}
	}

	/**
	 * Returns true only when all seven values are non-null and non-empty, otherwise shows one
	 * alert and returns false; for example a blank district after a cancelled pick gives false.
	 */
	private Boolean checkString(String invoice_title,String phone, String name,
			String province, String city, String district, String address2) {
		Boolean s = true;
		if (StringUtils.isNotEmpty(invoice_title)&&StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(phone)
				&& StringUtils.isNotEmpty(province)
				&& StringUtils.isNotEmpty(city)
				&& StringUtils.isNotEmpty(district)
				&& StringUtils.isNotEmpty(address2)) {
			s = true;
		} else {
			AlertHelper.create1BTAlert(FillInvoiceActivity.this, "请填写完整信息");
			s = false;
		}
		return s;
	}

	private View commit_TV;
	private String[] mProvinceDatas;
	
	/**
	 * Runs on a plain Thread, so the maps and mCurrent fields are written off the UI thread while
	 * the activity keeps running.
	 */
	private void getXMLData() {
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(
							"http://data.example/resource/open/province_data.xml");
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					// A non-200 response skips parsing and shows no alert, leaving the maps empty.
					if (conn.getResponseCode() == 200) {
						InputStream input = conn.getInputStream();
						SAXParserFactory spf = SAXParserFactory.newInstance();
						// 不解析外部实体；解析器不支持这些特性时照常继续
						try {
							spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception ignored) {
						}
						SAXParser parser = spf.newSAXParser();
						XmlParserHandler handler = new XmlParserHandler();
						parser.parse(input, handler);
						input.close();
						// The parsed list is a province tree whose nodes hold their city lists,
						// and each city holds its district list.
						provinceList = handler.getDataList();
						// 初始化默认选中的省、市、区
						if (provinceList != null && !provinceList.isEmpty()) {
							mCurrentProviceName = provinceList.get(0).getName();
							List<CityModel> cityList = provinceList.get(0)
									.getCityList();
							if (cityList != null && !cityList.isEmpty()) {
								mCurrentCityName = cityList.get(0).getName();
								List<DistrictModel> districtList = cityList
										.get(0).getDistrictList();
								mCurrentDistrictName = districtList.get(0)
										.getName();
								mCurrentZipCode = districtList.get(0)
										.getZipcode();
							}
						}
						// Flattens the tree: each province gets its city name array, each city its
						// district name array, and each district name its zip code.
						mProvinceDatas = new String[provinceList.size()];
						for (int i = 0; i < provinceList.size(); i++) {
							mProvinceDatas[i] = provinceList.get(i).getName();
							List<CityModel> cityList = provinceList.get(i)
									.getCityList();
							String[] cityNames = new String[cityList.size()];
							for (int j = 0; j < cityList.size(); j++) {
								cityNames[j] = cityList.get(j).getName();
								List<DistrictModel> districtList = cityList
										.get(j).getDistrictList();
								String[] distrinctNameArray = new String[districtList
										.size()];
								DistrictModel[] distrinctArray = new DistrictModel[districtList
										.size()];
								for (int k = 0; k < districtList.size(); k++) {
									DistrictModel districtModel = new DistrictModel(
											districtList.get(k).getName(),
											districtList.get(k).getZipcode());
									// Keyed by district name alone, so a district name that
									// repeats under another city keeps the zip code seen last.
									mZipcodeDatasMap.put(districtList.get(k)
											.getName(), districtList.get(k)
											.getZipcode());
									distrinctArray[k] = districtModel;
									distrinctNameArray[k] = districtModel
											.getName();
								}
								// Keyed by city name alone; a city name repeated under two
								// provinces keeps the districts of the later one.
								mDistrictDatasMap.put(cityNames[j],
										distrinctNameArray);
							}
							mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
						}
						return;
					}
				} catch (Exception e) {
					// The alert is posted to the UI thread because the loader thread cannot build
					// dialogs itself.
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
	
	//行政区域信息更新
	private Handler handler =new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// Any open address dialog is closed before the result is shown, whatever the message.
			if (addressBar != null && addressBar.isShowing()) {
				addressBar.dismiss();
			}
			// A message whose what is 10 shows an error alert; every other value refreshes the
			// region button and the detail address from the current fields.
			if (msg.what == 10) {
				AlertHelper.create1BTAlert(FillInvoiceActivity.this, "地址有误");
			} else {
				if(!city.equals(district)){
					user_p_c_d.setText(province + "," + city + ","+ district);
				}else{
					user_p_c_d.setText(province + "," + city);
				}
				user_address.setText(address);
				user_p_c_d.setText(province + "," + city + ","+ district);
				
			}
		};
	};
}
