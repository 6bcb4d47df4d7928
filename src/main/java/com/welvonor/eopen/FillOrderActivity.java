/*
 * Lets the user fill in or change an order's recipient (name, phone, province/city/district and
 * street address) and saves it to the server through MyNet.Ordermodify. The region can come from
 * four sources: the Intent extras, a picker fed by a region list that a background thread
 * downloads and parses into name-keyed maps, a pasted "name,phone,address" line that AddressUtil
 * analyses on another thread, or a contact returned by CustomerManagerActivity. All four write the
 * shared province, city and district fields, which the save button reads. Background work hands
 * results back through the main-thread Handler. On success the activity finishes with result code
 * 666 or 141, carrying the saved values.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SheetAddressBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.model.CityModel;
import com.welvonor.eopen.model.DistrictModel;
import com.welvonor.eopen.model.ProvinceModel;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.service.XmlParserHandler;
import com.welvonor.eopen.share.AddressUtil;
import com.welvonor.eopen.utils.ValidateHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;

public class FillOrderActivity extends BaseActivity {
	private EditText user_phone,user_name,user_address,copy_address;
	private Button city_btn;
	private Button user_p_c_d;								// 省市区
	/**
	 * Current region parts. They are written by the Intent extras, the picker, the quick-add
	 * result and the address-analysis thread, and read when saving.
	 */
	private String province = "", city = "", district = "";// 省、市、县
	private String address = "";							// 详细地址
	private View analyze_BT;							// 解析地址
	private TextView add_BT;							// 添加地址
	private String mobile = "";
	private String consignee = "";
	private SharedPreferences sp;
	private String token,merchant_id,order_id;
	private SupplierBean suppliersBean;
	/**
	 * Pieces of the pasted line: index 0 is the name, 1 the phone and 2 the address text.
	 */
	private String[] splits;
	/**
	 * Progress dialog for address analysis. The analyse button shows it, and it is dismissed
	 * either on an early error there or in handler.
	 */
	private Dialog addressBar;
	private AddressUtil adressAdb;
	/**
	 * Chooses which order id, result code and extra keys the save uses.
	 */
	private Boolean isOrderDetail = false;
	private MyApp app;
	private String orderdetail_order_id;
	private InputMethodManager inputMethodManager;
	
	// 三级联动
			// 所有省
			private String[] mProvinceDatas;
			// key - 省 value - 市
			private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
			// key - 市 values - 区
			private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
			// key - 区 values - 邮编
			private Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
			/**
			 * 解析出的省市区数据
			 */
			List<ProvinceModel> provinceList = null;
			private String mCurrentProviceName;
			private String mCurrentCityName;
			private String mCurrentDistrictName = "";
			private String mCurrentZipCode = "";
			


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fillorder);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		app = (MyApp)getApplicationContext();
		sp = app.getMustElement();
		token = app.getToken();
		merchant_id = app.getMerchant_id();
		
		Intent intent = getIntent();
		order_id = getIntent().getStringExtra("order_id");
		isOrderDetail = intent.getBooleanExtra("isOrderDetail", false);
		orderdetail_order_id = intent.getStringExtra("order_id");
			address = intent.getStringExtra("address");
			district = intent.getStringExtra("district");
			city = intent.getStringExtra("city");
			province = intent.getStringExtra("province");
			mobile = intent.getStringExtra("mobile");
			consignee = intent.getStringExtra("consignee");
			
		// Must run after the extras are read, because it uses them to choose the title and prefill
		// the form.
		initView();
		
		try {
			// The region list loads asynchronously, so until it finishes, tapping the region
			// button does nothing.
			getXMLData();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView() {

		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		right_text.setText("保存");
		// An empty consignee means a new address ("补全地址"); otherwise the title says the address is
		// being changed.
		if(StringUtils.isEmpty(consignee))
		top_tittle.setText("补全地址");
		else top_tittle.setText("修改地址");
		copy_address = (EditText)findViewById(R.id.copy_address);
		analyze_BT =  findViewById(R.id.analyze_BT);            // 解析地址按钮
		
		add_BT = (TextView)findViewById(R.id.add_BT);			// 快速添加地址
		
		user_phone = (EditText)findViewById(R.id.user_phone);   // 电话号码
		user_name = (EditText)findViewById(R.id.user_name);     // 名字
		user_p_c_d = (Button)findViewById(R.id.user_p_c_d);     // 省市县
		user_address = (EditText)findViewById(R.id.user_address);// 详细地址
		// The form is prefilled when any one of the six extras is non-empty, and the region button
		// shows the parts joined as "province,city,district".
		if (!StringUtils.isEmpty(address) || !StringUtils.isEmpty(district)
				|| !StringUtils.isEmpty(city)
				|| !StringUtils.isEmpty(province)
				|| !StringUtils.isEmpty(mobile)
				|| !StringUtils.isEmpty(consignee)) {
			user_phone.setText(mobile);
			user_name.setText(consignee);
			user_p_c_d.setText(province + "," + city + "," + district);
			user_address.setText(address);
		}
		// Returning false lets the default long-press handling (selection and paste menu) still
		// run after the keyboard is hidden.
		copy_address.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(copy_address.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 		
				return false;
			}
		});
		
		user_phone.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(user_phone.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 		
				return false;
			}
		});
		
		user_address.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				inputMethodManager.hideSoftInputFromWindow(user_address.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); 		
				return false;
			}
		});

		left_RL.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {	
				finish();
			}
		});
		
		user_p_c_d.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    showAddressSheetDailog();
			}
		});
		
		analyze_BT.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is created before validation, so every early exit below must dismiss
				// it; on the success path handler dismisses it.
				addressBar = ProgressBarHelper
						.createWindowsBar(FillOrderActivity.this);
				String str = copy_address.getText().toString().trim();
				// 格式：收件人,手机号,地址
				if(str.equals("")||str==null)
				{
					addressBar.dismiss();
					AlertHelper.create1BTAlert(FillOrderActivity.this, "信息不能为空！");
				
				}
				else
				{
					
					// Full-width commas become ASCII commas first, so the count below and the
					// split treat both kinds alike.
					if(str.contains("，"))
					{
						str = str.replace("，", ",");
						
					}
		
					
					char[] cs = str.toCharArray();
					int count = 0;
					for (int i = 0; i < cs.length; i++)
					{
						if(String.valueOf(cs[i]).equals(",")||String.valueOf(cs[i]).equals("，"))
							count ++;					
					}
					// Fewer than two commas means fewer than three fields. For example,
					// "A,13800000000" has count 1 and is rejected.
					if(count < 2)
					{
						addressBar.dismiss();
						AlertHelper.create1BTAlert(FillOrderActivity.this, "格式不正确！");
					return;
					}
					// The limit -1 keeps empty trailing fields. For example,
					// "A,13800000000,XX省YY市1号" gives three pieces; with "A,13800000000,XX省,YY市"
					// splits[2] is only "XX省" and the rest is ignored.
					if(str.contains(","))
					{splits = str.split(",", -1);}
					else if(str.contains("，"))
						splits = str.split("，");
				
					
					// 收件人
					user_name.setText(splits[0]);
					// 联系电话
					if(ValidateHelper.validateMoblie(splits[1].trim()))
						user_phone.setText(splits[1]);
					else
					{
						addressBar.dismiss();
						AlertHelper.create1BTAlert(FillOrderActivity.this, "手机号码格式不对");
						return;
					}
					try {
						// The constructor may throw on the address text, which is reported as
						// illegal symbols before any thread starts.
						adressAdb = new AddressUtil(splits[2]);
					} catch (Exception e) {
						addressBar.dismiss();
						AlertHelper.create1BTAlert(FillOrderActivity.this, "有非法符号");
						return;
					}
					
					
					// Analysis runs off the UI thread. On failure it sends message 10; on success
					// it stores the four parts in the fields and then sends message 0.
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
						
							
							// These fields are written on the worker thread before the message is
							// sent, and handler reads them on the UI thread.
							province = adressAdb.getProvince();
							city = adressAdb.getCity();
							district = adressAdb.getDistrict();
							address = adressAdb.getAddress();
							handler.sendEmptyMessage(0);
						}				    													
					}.start();	
					
				}
			}
		});
		
		// The chosen contact comes back in onActivityResult as a SupplierBean extra.
		add_BT.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FillOrderActivity.this, CustomerManagerActivity.class);
				intent.putExtra("isQuick", true);
				startActivityForResult(intent, 113);
			}
		});
	
		right_RL.setOnClickListener(new OnClickListener() {
			private String phone;
			private String name;
			private Dialog windowsBar;

			@Override
			public void onClick(View v) {

				// Each of the three callbacks below dismisses this dialog first.
				windowsBar = ProgressBarHelper
						.createWindowsBar(FillOrderActivity.this);
			
				if (StringUtils.isEmpty(user_phone.getText().toString().trim())) {
					phone = "";
				} else
					phone = user_phone.getText().toString().trim();
				if (StringUtils.isEmpty(user_name.getText().toString().trim())) {
					name = "";
				} else
					name = user_name.getText().toString().trim();
				// The save is blocked only when the address is empty and a name is given. An empty
				// name with an empty address still goes to the server.
				if (StringUtils.isEmpty(user_address.getText().toString().trim())&&StringUtils.isNotEmpty(name)) {

					windowsBar.dismiss();
					AlertHelper.create1BTAlert(FillOrderActivity.this, "请填写完整地址");

				} else {
					// Only the street address is read from the form; province, city and district
					// come from the fields set by the picker, quick-add or analysis.
					address = user_address.getText().toString().trim();
					if(isOrderDetail)
					{
						order_id = orderdetail_order_id;
						MyNet.Inst().Ordermodify(FillOrderActivity.this, token,
								merchant_id, order_id, name, phone, address,
								province, city, district, new ApiCallback() {

									@Override
									public void onNetError(String data) {
										windowsBar.dismiss();

										AlertHelper.create1BTAlert(FillOrderActivity.this, data);
									}

									@Override
									public void onDataSuccess(JSONObject data) {
										windowsBar.dismiss();
										try {
											if (data.getString("code").equals("0")) {
												Intent intent = getIntent();
												intent.putExtra("mobile", phone);
												intent.putExtra("consignee", name);
												intent.putExtra("province", province);
												intent.putExtra("city", city);
												intent.putExtra("district", district);
												intent.putExtra("address", address);
												// The order-detail caller receives result 666 with
												// the keys "mobile" and "consignee".
												setResult(666, intent);
												finish();

											} else
												AlertHelper.create1BTAlert(FillOrderActivity.this,
														data.getString("msg"));

										} catch (Exception e) {
											e.printStackTrace();
										}

									}

									@Override
									public void onDataError(JSONObject data) {
										windowsBar.dismiss();
										AlertHelper.create1BTAlert(FillOrderActivity.this,
												data.getString("msg"));
									}
								});
					}else
					MyNet.Inst().Ordermodify(FillOrderActivity.this, token,
							merchant_id, order_id, name, phone, address,
							province, city, district, new ApiCallback() {

								@Override
								public void onNetError(String data) {
									windowsBar.dismiss();

									AlertHelper.create1BTAlert(FillOrderActivity.this, data);
								}

								@Override
								public void onDataSuccess(JSONObject data) {
									windowsBar.dismiss();
									try {
										if (data.getString("code").equals("0")) {
											Intent intent = getIntent();
											intent.putExtra("phone", phone);
											intent.putExtra("name", name);
											intent.putExtra("province", province);
											intent.putExtra("city", city);
											intent.putExtra("district", district);
											intent.putExtra("address", address);
											// The other caller receives result 141 with the keys
											// "phone" and "name" instead.
											setResult(141, intent);
											finish();

										} else
											AlertHelper.create1BTAlert(FillOrderActivity.this,
													data.getString("msg"));

									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								@Override
								public void onDataError(JSONObject data) {
									windowsBar.dismiss();
									AlertHelper.create1BTAlert(FillOrderActivity.this,
											data.getString("msg"));
								}
							});
				}
			}

		});
		
	
	}
	
	  	@Override
		  protected void onActivityResult(int requestCode, int resultCode,
		  Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
		 // Any non-null result is treated as a quick-add contact, whatever the request code. The
		 // region fields are replaced directly, not through the picker.
		 if(data != null){
			  // 快速添加的地址
			  suppliersBean = (SupplierBean) data.getSerializableExtra("suppliersBean");
			  user_phone.setText(suppliersBean.getMobile()); 
			  user_name.setText(suppliersBean.getConsignee());
			  user_address.setText(suppliersBean.getDetail_address());
			  province = suppliersBean.getProvince();
			  city = suppliersBean.getCity();
			  district = suppliersBean.getDistrict(); 
			  user_p_c_d.setText(province+","+city+","+district);
		 }
		 
		  
		 }
	// 检查字符串
	private Boolean checkString(String phone, String name, String province,
			String city, String district) {
		if (StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(phone)
				&& StringUtils.isNotEmpty(province)
				&& StringUtils.isNotEmpty(city)
				&& StringUtils.isNotEmpty(district)) {

			return true;
		} else
			return false;

	} 
	/**
	 * 地址选择对话框
	 */
	  private void showAddressSheetDailog() {
		  boolean loaded;
		  // Reading the size under the same lock as the loader means the picker opens only once
		  // the whole fill has finished, because the loader holds the lock throughout.
		  synchronized (mDistrictDatasMap) { loaded = mDistrictDatasMap.size() > 1; }
		  if (loaded) {
				AddressQuickActionSheet.showAddressSheet(this, mProvinceDatas,
						mCitisDatasMap, mDistrictDatasMap,
						new AddressQuickActionSheet.OnActionSheetSelected() {

							@Override
							public void onClick(int whichButton,SheetAddressBean sheetAddressBean) {
								// The picker's choice replaces the region fields; the street
								// address is left unchanged.
								province = sheetAddressBean.getProvice();
								city = sheetAddressBean.getCity();
								district = sheetAddressBean.getDistrict();
								user_p_c_d.setText(province+","+city+","+district);
							}
						}, new OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

							}
						});
			}
		}
	  
	  /**
		 * 解析省市区的XML数据
		 */

		private void getXMLData() {
			// The province/city/district list is fetched over the network on a worker thread. A
			// failure leaves the maps empty, keeps the picker closed and is reported in an alert.
			new Thread() {
				public void run() {
					URL url;
					HttpURLConnection conn = null;
					InputStream input = null;
					try {
						url = new URL("http://data.example/resource/open/province_data.xml");
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						// Any other status fills nothing and shows no alert, so the picker stays
						// closed.
						if (conn.getResponseCode() == 200) {
							input = conn.getInputStream();
							SAXParserFactory spf = SAXParserFactory.newInstance();
							// 不解析外部实体
							spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							SAXParser parser = spf.newSAXParser();
							XmlParserHandler handler = new XmlParserHandler();
							parser.parse(input, handler);
							input.close();
							// 获取解析出来的 数据
							provinceList = handler.getDataList();
							// 初始化默认选中的省、市、区
							if (provinceList != null && !provinceList.isEmpty()) {
								// The first province, its first city and that city's first
								// district become the default selection.
								mCurrentProviceName = provinceList.get(0).getName();
								List<CityModel> cityList = provinceList.get(0)
										.getCityList();
								if (cityList != null && !cityList.isEmpty()) {
									mCurrentCityName = cityList.get(0).getName();
									List<DistrictModel> districtList = cityList.get(0)
											.getDistrictList();
									mCurrentDistrictName = districtList.get(0).getName();
									mCurrentZipCode = districtList.get(0).getZipcode();
								}
							}
							// The loader holds the lock for the whole fill, so
							// showAddressSheetDailog never sees a half-built set of maps.
							synchronized (mDistrictDatasMap) {
							mProvinceDatas = new String[provinceList.size()];
							for (int i = 0; i < provinceList.size(); i++) {
								// 遍历所有省的数据
								mProvinceDatas[i] = provinceList.get(i).getName();
								List<CityModel> cityList = provinceList.get(i)
										.getCityList();
								// The maps are keyed by name. A city or district name that appears
								// under two parents keeps only the entry written last.
								String[] cityNames = new String[cityList.size()];
								for (int j = 0; j < cityList.size(); j++) {
									// 遍历省下面的所有市的数据
									cityNames[j] = cityList.get(j).getName();
									List<DistrictModel> districtList = cityList.get(j)
											.getDistrictList();
									String[] distrinctNameArray = new String[districtList
											.size()];
									DistrictModel[] distrinctArray = new DistrictModel[districtList
											.size()];
									for (int k = 0; k < districtList.size(); k++) {
										// 遍历市下面所有区/县的数据
										DistrictModel districtModel = new DistrictModel(
												districtList.get(k).getName(), districtList
														.get(k).getZipcode());
										// 区/县对于的邮编，保存到mZipcodeDatasMap
										mZipcodeDatasMap.put(districtList.get(k).getName(),
												districtList.get(k).getZipcode());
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
					} catch (Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertHelper.create1BTAlert(FillOrderActivity.this, "地区数据加载失败");
							}
						});
					} finally {
						// Releases the stream and the connection on every path, including parse
						// and network failures.
						try { if (input != null) input.close(); } catch (Exception e) { }
						if (conn != null) conn.disconnect();
					}
				}
			}.start();
		}
		/**
		 * This field is created while the activity is constructed on the main thread, so
		 * handleMessage runs there and can touch views. What 10 means analysis failed; any other
		 * value means the fields hold a result.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (addressBar != null && addressBar.isShowing())
					addressBar.dismiss();
				if (msg.what == 10){
					AlertHelper.create1BTAlert(FillOrderActivity.this, "地址有误");
				}
				else {				
					// When city and district are equal, only "province,city" is shown, so the same
					// name is not printed twice.
					if(!city.equals(district))
						user_p_c_d.setText(province + "," + city + ","+ district);
					else user_p_c_d.setText(province + "," + city );
					user_address.setText(address);
				}
			};
		};
}
