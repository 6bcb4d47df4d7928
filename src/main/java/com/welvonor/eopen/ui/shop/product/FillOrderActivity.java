/*
 * Collects a delivery address (consignee, phone, province/city/district and street address) for an
 * order and hands it back to the calling screen. onCreate reads any existing address from intent
 * extras, and initView fills the fields and wires the buttons. The region can be entered three
 * ways: a comma-separated line parsed on a worker thread, a record from the address-book screen,
 * or a picker fed by a province XML that getXMLData downloads at start-up. Every route writes the
 * shared province, city, district and address fields, which the save button reads. The save button
 * either returns the data at once (quick pay) or first sends it to the server through
 * MyNet.Ordermodify.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SheetAddressBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.controller.AddressQuickActionSheet.OnActionSheetSelected;
import com.welvonor.eopen.model.CityModel;
import com.welvonor.eopen.model.DistrictModel;
import com.welvonor.eopen.model.ProvinceModel;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.service.XmlParserHandler;
import com.welvonor.eopen.share.AddressUtil;
import com.welvonor.eopen.ui.im.contacts.ContactKehuUpdateAddressActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.utils.ValidateHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class FillOrderActivity extends BaseActivity{
	private TextView add_BT;
	private View analyze_BT;
	private EditText copy_address;
	/** 所有省 */
	private String[] mProvinceDatas;
	private String mCurrentProviceName;
	private String mCurrentCityName;
	private String mCurrentDistrictName = "";
	private String mCurrentZipCode = "";
	private AddressUtil adressAdb;

	/**
	 * onCreate replaces these defaults with intent extras, so they become null when an extra is
	 * absent. The save path passes them on as they are.
	 */
	private String province="";
	private String city="";
	private String district="";
	private String address="";
	private String mobile="";
	private String consignee="";
	private EditText user_phone;
	private EditText user_name;
	private Button user_p_c_d;
	private EditText user_address;
	private SharedPreferences sp;
	private String order_id;
	/**
	 * When true, saving returns the address straight to the caller with result 141 and makes no
	 * network call.
	 */
	private boolean is_quickPay;
	private InputMethodManager inputMethodManager;
	private String token;
	private String merchant_id;
	private String[] splits;
	/**
	 * Set only by the paste parser, and returned only on the quick-pay path.
	 */
	private String userMessage="";
	private Dialog addressBar;
	private MyApp app;
	/**
	 * Selects the order-detail save path, which returns result 666 and uses the keys
	 * "mobile"/"consignee" instead of "phone"/"name".
	 */
	private Boolean isOrderDetail = false;
	private String orderdetail_order_id;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillorder);
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		app=(MyApp) getApplicationContext();
		sp = app.getMustElement();
		token = app.getToken();
		merchant_id = app.getMerchant_id();
		Intent intent = getIntent();
		// orderdetail_order_id below reads the same "order_id" extra, so both fields start with
		// the same value.
		order_id=getIntent().getStringExtra("order_id");
		is_quickPay=getIntent().getBooleanExtra("is_quickPay", false);
		isOrderDetail = intent.getBooleanExtra("isOrderDetail", false);
		orderdetail_order_id = intent.getStringExtra("order_id");
		address=intent.getStringExtra("address");
		district=intent.getStringExtra("district");
		city=intent.getStringExtra("city");
		province=intent.getStringExtra("province");
		mobile=intent.getStringExtra("mobile");
		consignee=intent.getStringExtra("consignee");
		// initView must run after the extras are read, because it uses consignee and the address
		// parts to pick the title and prefill the fields.
		initView();
		try {
			getXMLData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		TextView top_tittle=(TextView) findViewById(R.id.top_tittle);
		TextView right_text=(TextView) findViewById(R.id.right_text);
		View left_RL=findViewById(R.id.left_RL);
		View right_RL=findViewById(R.id.right_RL);
		right_text.setText("保存");
		// An empty consignee means no address exists yet, so the title asks the user to complete
		// one; otherwise it offers to modify it.
		if(StringUtils.isEmpty(consignee)){
			top_tittle.setText("补全地址");
		}
		else {
			top_tittle.setText("修改地址");
		}
		copy_address=(EditText) findViewById(R.id.copy_address);
		analyze_BT=findViewById(R.id.analyze_BT);
		add_BT=(TextView) findViewById(R.id.add_BT);
		user_phone=(EditText) findViewById(R.id.user_phone);
		user_name=(EditText) findViewById(R.id.user_name);
		user_p_c_d=(Button) findViewById(R.id.user_p_c_d);
		user_address=(EditText) findViewById(R.id.user_address);
		// Fields are prefilled if any one extra is non-empty. Province "P", city "C" and empty
		// district show as "P,C," on the region button.
		if(!StringUtils.isEmpty( address)||!StringUtils.isEmpty(district)
				||!StringUtils.isEmpty(city)||!StringUtils.isEmpty(province)
				||!StringUtils.isEmpty(mobile)||!StringUtils.isEmpty(consignee)){
			user_phone.setText(mobile);
			user_name.setText(consignee);
			user_p_c_d.setText(province+","+city+","+district);
			user_address.setText(address);
		}

		// Each long-press handler hides the keyboard and returns false, so the long press is not
		// consumed and the default selection or paste menu still opens.
		copy_address.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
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
				finish();
			}
		});
		user_p_c_d.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAddressSheetDailog();
			}
		});
		analyze_BT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String str=copy_address.getText().toString().trim();
				if(str.equals("")||str==null){
					AlertHelper.create1BTAlert(FillOrderActivity.this, "信息不能为空");
					return;
				}
				// Full-width commas are converted to ASCII first, so the count and split below
				// only have to handle ",".
				if(str.contains("，")){
					str=str.replace("，", ",");
				}
				// At least two separators are needed so that splits[0], [1] and [2] exist.
				// "Li,13800000000,Some Road 5" has 2 commas and gives name, phone and the address
				// text.
				char[] cs=str.toCharArray();
				int num=0;
				for(int j=0;j<cs.length;j++){
					if(String.valueOf(cs[j]).equals(",")	
							||String.valueOf(cs[j]).equals("，")){
						num++;
					}
				}
				if(num<2){
					AlertHelper.create1BTAlert(FillOrderActivity.this, "格式不正确");
					return;
				}
				if(str.contains(",")){
					// The -1 limit keeps trailing empty strings, so n commas always give n+1
					// parts.
					splits=str.split(",", -1);
				}else if(str.contains("，")){
					splits=str.split("，");
				}
				// The name is written before the phone check, so it stays filled even when the
				// phone is rejected.
				user_name.setText(splits[0]);
				// Only the trimmed phone is validated, but the untrimmed part is written to the
				// field.
				if(!ValidateHelper.validateMoblie(splits[1].trim())){
					AlertHelper.create1BTAlert(FillOrderActivity.this, "手机号码格式不对");
					return;	
				}
				else{
					user_phone.setText(splits[1]);
				}
				// With exactly three commas, the fourth part becomes the buyer message. With more
				// commas the extra parts are dropped and the message is cleared. Empty parts are
				// kept, so input like "a,b,c," gives an empty message.
				try{
					if(num==3){
						userMessage=splits[3];
					}else{
						userMessage="";
					}
					// A constructor exception and a false isContain() both lead to the same
					// "illegal symbols" alert, and the fields keep their earlier values.
					adressAdb = new AddressUtil(splits[2]);
				}catch(Exception e){
					AlertHelper.create1BTAlert(FillOrderActivity.this, "有非法符号");
					return;
				}
				if(!adressAdb.isContain()){
					AlertHelper.create1BTAlert(FillOrderActivity.this, "有非法符号");
					return;
				}
				// The analysis runs off the UI thread. Its results are written to the shared
				// fields before a message is posted, and the handler then applies them on the main
				// thread: what 0 means success and what 10 means failure.
				new Thread(){
					public void run(){
						try {
							adressAdb.analyzeAddress();
						} catch(Exception e){
							Message msg=Message.obtain();
							msg.what=10;
							handler.sendMessage(msg);
							return;
						}
						province = adressAdb.getProvince();
						city = adressAdb.getCity();
						district = adressAdb.getDistrict();
						address=adressAdb.getAddress();
						handler.sendEmptyMessage(0);
					};
				}.start();
			}
		});
		add_BT.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The address book is opened with request code 113. onActivityResult does not
				// check the code and applies any non-null result.
				Intent intent = new Intent(FillOrderActivity.this, ContactKehuUpdateAddressActivity.class);
				intent.putExtra("isQuick", true);
				startActivityForResult(intent, 113);				
			}
		});
		right_RL.setOnClickListener(new OnClickListener() {
			private String phone;
			private String name;
			private Dialog windowsBar;
			@Override
			public void onClick(View arg0) {
				// Blank phone or name fields become empty strings, so the network call and result
				// extras never carry whitespace-only values.
				if(StringUtils.isEmpty(user_phone.getText().toString().trim())){
					phone="";
				}else{
					phone=user_phone.getText().toString().trim();
				}
				if(StringUtils.isEmpty(user_name.getText().toString().trim())){
					name="";
				}else{
					name=user_name.getText().toString().trim();
				}
				// The street address is required only when a name is given. Name "Li" with an
				// empty address stops here, while an empty name and an empty address continue.
				if(StringUtils.isEmpty(user_address.getText().toString().trim())&&
						StringUtils.isNotEmpty(name)){
					AlertHelper.create1BTAlert(FillOrderActivity.this, "请填写完整地址");
					return ;
				}
				// The typed text replaces whatever the parser or address book stored, so manual
				// edits are what gets saved. Province, city and district still come from the
				// shared fields.
				address=user_address.getText().toString().trim();
				if(is_quickPay){
					Intent intent = getIntent();
					intent.putExtra("phone", phone);
					intent.putExtra("name", name);
					intent.putExtra("province", province);
					intent.putExtra("city", city);
					intent.putExtra("district", district);
					intent.putExtra("address", address);
					intent.putExtra("userMessage", userMessage);
					setResult(141,intent);
					finish();
				}else{
					windowsBar  = ProgressBarHelper.createWindowsBar(FillOrderActivity.this);
					// Both branches send the same request. They differ only in the order id used,
					// the result code (666 or 141) and the extra key names.
					if(isOrderDetail){
						order_id = orderdetail_order_id;
						MyNet.Inst().Ordermodify(FillOrderActivity.this,token, merchant_id, order_id, name, phone, address, province, city, district,
								new ApiCallback() {
									@Override
									public void onNetError(String data) {
										// Every callback closes the progress dialog before showing
										// anything, so an error never leaves it stuck on screen.
										if(windowsBar!=null&&windowsBar.isShowing()){
											windowsBar.dismiss();
										}
										AlertHelper.create1BTAlert(FillOrderActivity.this, data);

									}

									@Override
									public void onDataSuccess(JSONObject data) {
										if(windowsBar!=null&&windowsBar.isShowing()){
											windowsBar.dismiss();
										}
										try {
											// A "code" of "0" means the server accepted the
											// change. Any other code shows the server's "msg" and
											// keeps the screen open.
											if(data.getString("code").equals("0")){
												Intent intent = getIntent();
												intent.putExtra("mobile", phone);
												intent.putExtra("consignee", name);
												intent.putExtra("province", province);
												intent.putExtra("city", city);
												intent.putExtra("district", district);
												intent.putExtra("address", address);
												setResult(666,intent);
												finish();
											}else{
												AlertHelper.create1BTAlert(FillOrderActivity.this, data.getString("msg"));
											}

										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									@Override
									public void onDataError(JSONObject data) {
										if(windowsBar!=null&&windowsBar.isShowing()){
											windowsBar.dismiss();
										}
										AlertHelper.create1BTAlert(FillOrderActivity.this, data.getString("msg"));
									}
								});
					}else{
						MyNet.Inst().Ordermodify(FillOrderActivity.this,token, merchant_id, order_id, name, phone, address, province, city, district,
								new ApiCallback() {
							@Override
							public void onNetError(String data) {
								if(windowsBar!=null&&windowsBar.isShowing()){
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(FillOrderActivity.this, data);

							}

							@Override
							public void onDataSuccess(JSONObject data) {
								if(windowsBar!=null&&windowsBar.isShowing()){
									windowsBar.dismiss();
								}
								try {
									if(data.getString("code").equals("0")){
										Intent intent = getIntent();
										intent.putExtra("phone", phone);
										intent.putExtra("name", name);
										intent.putExtra("province", province);
										intent.putExtra("city", city);
										intent.putExtra("district", district);
										intent.putExtra("address", address);
										setResult(141,intent);
										finish();
									}else{
										AlertHelper.create1BTAlert(FillOrderActivity.this, data.getString("msg"));
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onDataError(JSONObject data) {
								if(windowsBar!=null&&windowsBar.isShowing()){
									windowsBar.dismiss();
								}
								AlertHelper.create1BTAlert(FillOrderActivity.this, data.getString("msg"));
							}
						});
					}
				}
			}
		});
	}

	/**
	 * 显示收货地址修改窗口
	 */
	private void showAddressSheetDailog() {
		boolean loaded;
		// The loader fills all three picker structures inside one block holding this same lock. So
		// a size above one, read under the lock, means loading has finished. Until then, tapping
		// the button does nothing.
		synchronized (mDistrictDatasMap) { loaded = mDistrictDatasMap.size() > 1; }
		if (loaded) {
			AddressQuickActionSheet.showAddressSheet(this, mProvinceDatas,
					mCitisDatasMap, mDistrictDatasMap,
					new OnActionSheetSelected() {

						@Override
						public void onClick(int whichButton,
											SheetAddressBean sheetAddressBean) {
							// A selection overwrites the shared region fields, which the save path
							// then sends.
							province = sheetAddressBean.getProvice();
							city = sheetAddressBean.getCity();
							district = sheetAddressBean.getDistrict();
							user_p_c_d.setText(province+","+city+","+district);
						}
					}, new DialogInterface.OnCancelListener() {

						// Cancelling keeps the previous selection unchanged.
						@Override
						public void onCancel(DialogInterface arg0) {
						}
					});
		}
	}
	/**
	 * The handler is created with the activity, so it runs on the thread that built the activity.
	 * That lets it touch views after the worker thread posts.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(addressBar!=null&&addressBar.isShowing()){
				addressBar.dismiss();
			}
			if(msg.what==10){
				AlertHelper.create1BTAlert(FillOrderActivity.this, "地址有误");
			}else{
				// An empty city leaves the fields untouched and shows a "city missing" alert. When
				// city equals district, only two parts are shown: province "P", city "C", district
				// "C" shows as "P,C".
				if(StringUtils.isNotEmpty(city)){
					if(!city.equals(district)){
						user_p_c_d.setText(province+","+city+","+district);
					}else{
						user_p_c_d.setText(province+","+city);
					}
					user_address.setText(address);
				}else{
					AlertHelper.create1BTAlert(FillOrderActivity.this, "市级缺失");
				}
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Data is null when the child screen finishes without setting a result, for example after
		// pressing back, and then nothing is changed.
		if(data != null){
			// The address book returns capitalised keys, which differ from the keys this screen
			// reads from its own intent.
			user_phone.setText(data.getStringExtra("Mobile"));
			user_name.setText(data.getStringExtra("Consignee"));
			user_address.setText(data.getStringExtra("Detail_address"));
			province = data.getStringExtra("Province");
			city = data.getStringExtra("City");
			district = data.getStringExtra("District");
			user_p_c_d.setText(province+","+city+","+district);	
		}
	}

	/**
	 * Maps each province name to its city names. mDistrictDatasMap maps each city name to its
	 * district names, so a later city with the same name replaces an earlier one.
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/** 所有地区 */
	private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * Maps each district name to its zip code, filled during the same pass as the picker maps.
	 */
	private Map<String, String> mZipcodeDatasMap=new HashMap<String, String>();
	List<ProvinceModel> provinceList = null;
	/**
	 * Downloads the province, city and district tree on a background thread. A failure leaves
	 * the maps empty and is reported in an alert.
	 */
	private void getXMLData() {
		new Thread(){
			public void run() {
				HttpURLConnection conn = null;
				InputStream input = null;
				try{
					// Any status other than 200 skips parsing and shows no alert. The maps stay
					// empty, so the picker never opens.
					URL url = new URL(MyNet.local("http://ws4.provider.example/resource/open/province_data.xml"));
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					if(conn.getResponseCode()==200){
						input = conn.getInputStream();
						SAXParserFactory spf = SAXParserFactory.newInstance();
						// 不解析外部实体
						spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
						spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						SAXParser parser = spf.newSAXParser();
						XmlParserHandler handler = new XmlParserHandler();
						parser.parse(input, handler);
						// 获取解析出来的数据
						provinceList = handler.getDataList();
						// The first province, city and district become the current defaults. A
						// first city without districts leaves the district default as it was.
						if(provinceList != null && !provinceList.isEmpty()){
							mCurrentProviceName = provinceList.get(0).getName();
							List<CityModel> cityList = provinceList.get(0).getCityList();
							if(cityList != null && !cityList.isEmpty()){
								mCurrentCityName = cityList.get(0).getName();
								List<DistrictModel> districtList = cityList.get(0).getDistrictList();
								if (!districtList.isEmpty()) {
									mCurrentDistrictName = districtList.get(0).getName();
									mCurrentZipCode = districtList.get(0).getZipcode();
								}
							}
						}
						// A null list throws here. The catch reports it, and no picker data is
						// loaded.
						synchronized (mDistrictDatasMap) {
						// The arrays are sized from the parsed lists, so each index i, j, k lines
						// up with the province, city and district at that position.
						mProvinceDatas = new String[provinceList.size()];
						for (int i=0; i< provinceList.size();i++) {
							mProvinceDatas[i] = provinceList.get(i).getName();
							List<CityModel> cityList = provinceList.get(i).getCityList();
							String[] cityNames = new String[cityList.size()];

							for (int j=0; j < cityList.size(); j++) {
								cityNames[j] = cityList.get(j).getName();
								List<DistrictModel> districtList = cityList.get(j).getDistrictList();
								String[] distrinctNameArray = new String[districtList.size()];
								DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
								for (int k=0; k<districtList.size(); k++) {
									// Each district's name and zip code are copied into a new
									// model, and the name is stored in the array saved for its
									// city.
									DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getZipcode());
									mZipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
									distrinctArray[k] = districtModel;
									distrinctNameArray[k] = districtModel.getName();
								}
								mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
							}
							mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
						}
						}
					}
				}catch(Exception e){
					// The failure alert is posted to the UI thread because this code runs on the
					// download thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertHelper.create1BTAlert(FillOrderActivity.this, "地区数据加载失败");
						}
					});
				}finally{
					// The stream and connection are released whether parsing succeeded or failed.
					// Errors while closing are ignored so they cannot replace the outcome.
					try { if (input != null) input.close(); } catch (Exception e) { }
					if (conn != null) conn.disconnect();
				}
			};
		}.start();		
	}

}
