/*
 * Lets the user edit a saved bank card, pre-filled from a BankBean passed in the launching intent,
 * and submit the change through MyNet. In cardInit the screen fills the form, starts loading
 * region data on a worker thread and requests the bank list. The bank list fills parallel name and
 * id arrays that the bank picker reads. The region loader fills name-keyed province, city and
 * district maps that the address picker reads once mRegionDataReady is set. On submit, the current
 * bankId and the text of the region button are sent with the record id from the bean.
 */
package com.welvonor.eopen.ui.mine;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BankBean;
import com.welvonor.eopen.bean.SheetAddressBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.model.CityModel;
import com.welvonor.eopen.model.DistrictModel;
import com.welvonor.eopen.model.ProvinceModel;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.service.XmlParserHandler;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.lang3.StringUtils;

public class BankUpdateActivity extends BaseActivity {

	private TextView top_tittle;
	private View left_RL;
	private EditText bankuser_name;
	private EditText card_no;
	private EditText bankcard_name;
	private Button bank_submit;
	private Button bank_btn;
	private Button city_btn;
	/**
	 * Filled by the bank list response; bankArr[i] and bankid[i] describe the same bank, so the
	 * two arrays must stay the same length and order.
	 */
	private String[] bankArr = null;
	private String area_id;
	private String bankId;
	private String address;
	private EditText bank_number;
	private MyApp myApp;
	private String merchant_id;
	private String token;
	private SharedPreferences sp;
	private String[] bankid = new String[0];
	private EditText card_name;
	private EditText card_num;
	private EditText card_host;
	private List<BankBean> banklist = new ArrayList<BankBean>();
	private EditText user_name;
	private EditText zhifubao_name;
	private EditText zhifubao_card;
	/**
	 * Keyed by province name, each value the city names of that province; mDistrictDatasMap maps a
	 * city name to its district names in the same way.
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();// 所有的市
	private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * District name to zipcode; because keys are names, a district name that appears in two cities
	 * keeps only the zipcode written last.
	 */
	private Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
	/**
	 * Set by the worker thread once it no longer writes the region maps.
	 */
	private volatile boolean mRegionDataReady = false;
	private String province_str;
	private String city_str;
	private String district_str;

	private String[] mProvinceDatas;// 所有的省
	List<ProvinceModel> provinceList = null;// 所有省的集合
	private String mCurrentProviceName;
	private String mCurrentCityName;
	private String mCurrentDistrictName = "";
	private String mCurrentZipCode = "";
	/**
	 * Bank name to its index in bankArr and bankid; if two banks share a name, the later index
	 * wins.
	 */
	private Map<String, Integer> getIdMap = new HashMap<String, Integer>();
	View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit_bankcard);
		myApp = (MyApp) getApplicationContext();
		// Token and merchant id are read before cardInit because getBankList sends them with its
		// request.
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		cardInit();
	}

	public void cardInit() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(left);
		top_tittle.setText("更新银行卡");
		bankuser_name = (EditText) findViewById(R.id.bankuser_name);
		card_no = (EditText) findViewById(R.id.card_no);

		bank_submit = (Button) findViewById(R.id.bankcard_submit);
		// The intent must carry a BankBean under "bankBean", and its bank info must be present, or
		// the setText calls below fail.
		bankBean = (BankBean) getIntent().getSerializableExtra("bankBean");
		bankuser_name.setText(bankBean.getCard_name());
		card_no.setText(bankBean.getCard_no());
		bank_btn = (Button) findViewById(R.id.bank_btn);
		city_btn = (Button) findViewById(R.id.city_btn);
		bank_btn.setText(bankBean.getBank_name());
		bankId = bankBean.getBank_id();
		// The region button starts out showing the stored area id, and the submit handler sends
		// whatever text this button holds.
		city_btn.setText(bankBean.getBank_info().getArea_id());
		bank_btn.setOnClickListener(sheetExpress_click);
		city_btn.setOnClickListener(Address_click);

		// getXMLData only starts a thread, so this catch sees thread start failures only; errors
		// while loading are handled inside the thread.
		try {
			getXMLData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		getBankList();
		bank_submit.setOnClickListener(cardOnclick);

	}

	public void getBankList() {

		MyNet.Inst().bankList(BankUpdateActivity.this, merchant_id, token,
				new ApiCallback() {
					@Override
					public void onNetError(String data) {
						AlertHelper.create1BTAlert(BankUpdateActivity.this,
								data);
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onDataSuccess(JSONObject data) {

						try {
							// Parses the "data" field as a JSON array of BankBean, then fills
							// bankArr, getIdMap and bankid index by index, so position i refers to
							// the same bank in each.
							banklist = JSON.parseArray(data.getString("data"),
									BankBean.class);
							bankArr = new String[banklist.size()];
							for (int i = 0; i < banklist.size(); i++) {
								bankArr[i] = banklist.get(i).getBank_name()
										.toString();
								getIdMap.put(
										banklist.get(i).getBank_name()
												.toString(), i);
							}
							bankid = new String[banklist.size()];
							for (int i = 0; i < banklist.size(); i++) {
								bankid[i] = banklist.get(i).getId().toString();

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onDataError(JSONObject data) {
						AlertHelper.create1BTAlert(BankUpdateActivity.this,
								data.getString("msg"));
					}
				});

	}

	BankBean bankBean;
	View.OnClickListener cardOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The area id sent is the button text: the stored area id if the user never opened the
			// region picker, otherwise a joined string such as "A,B,C" for province A, city B,
			// district C.
			area_id = city_btn.getText().toString();
			// bankId is the bean's bank id unless the bank picker replaced it; bankBean.getId()
			// identifies the card record being updated.
			MyNet.Inst().bindingcard(BankUpdateActivity.this, merchant_id,
					token, "1", bankuser_name.getText().toString(),
					card_no.getText().toString(), bankId,
					bankBean.getId(), area_id, new ApiCallback() {
						@Override
						public void onNetError(String data) {
							AlertHelper
									.create1BTAlert(BankUpdateActivity.this,
											data);
						}

						@SuppressWarnings("unchecked")
						@Override
						public void onDataSuccess(JSONObject data) {
							try {
								AlertHelper.create1BTAlert(
										BankUpdateActivity.this,
										data.getString("msg"));
								// After a successful update the server message is shown and the
								// name and card number fields are cleared; the bank and region
								// buttons keep their text.
								bankuser_name.setText("");
								card_no.setText("");
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onDataError(JSONObject data) {
							AlertHelper.create1BTAlert(BankUpdateActivity.this,
									data.getString("msg"));
						}
					});
		}
	};
	View.OnClickListener sheetExpress_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Blocks the bank picker until the bank list response has produced at least one name.
			if (bankArr == null || bankArr.length == 0) {
				AlertHelper.create1BTAlert(BankUpdateActivity.this, "请先选择银行");
			} else {
				showExpressSheetDailog();
			}
		}
	};
	View.OnClickListener Address_click = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			showAddressSheetDailog();
		}
	};

	View.OnClickListener left = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	String name;
	String cardName;
	String cardNum;
	View.OnClickListener right = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			name = card_host.getText().toString().trim();
			cardName = card_name.getText().toString().trim();
			cardNum = card_num.getText().toString().trim();
			if (StringUtils.isEmpty(name) || StringUtils.isEmpty(cardName)
					|| StringUtils.isEmpty(cardNum)) {
				AlertHelper.create1BTAlert(BankUpdateActivity.this, "信息不能为空！");
			}
		}
	};

	String selectBank;

	/**
	 * 下拉菜单点击事件
	 */
	private void showExpressSheetDailog() {
		AddressQuickActionSheet.showExpressSheet(this, bankArr,
				new AddressQuickActionSheet.OnActionExpressSheetSelected() {

					@Override
					public void onClick(String express_str) {
						bank_btn.setText(express_str);
						// The selected name comes from bankArr, so it maps to an index whose
						// bankid entry becomes the bankId sent on submit.
						int i = getIdMap.get(express_str);
						bankId = bankid[i];

					}
				});
		View.OnClickListener address = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showAddressSheetDailog();
			}
		};
	}

	private void showAddressSheetDailog() {
		// Opens the picker only after the loader has finished and the district map has more than
		// one city entry; otherwise the tap does nothing, including after a failed load.
		if (mRegionDataReady && mDistrictDatasMap.size() > 1) {
			AddressQuickActionSheet.showAddressSheet(this, mProvinceDatas,
					mCitisDatasMap, mDistrictDatasMap,
					new AddressQuickActionSheet.OnActionSheetSelected() {

						public void onClick(int whichButton,
								SheetAddressBean sheetAddressBean) {

							province_str = sheetAddressBean.getProvice();
							city_str = sheetAddressBean.getCity();
							district_str = sheetAddressBean.getDistrict();
							// Stored as "province,city,district", which cardOnclick later sends as
							// the area id.
							city_btn.setText(province_str + "," + city_str
									+ "," + district_str);

						}

					}, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});

		}
	}

	@SuppressWarnings("unused")
	private void getXMLData() {
		// Downloads and parses the province XML off the UI thread; the maps it writes are read on
		// the UI thread only after mRegionDataReady is seen as true.
		new Thread() {
			public void run() {
				try {
					URL url = new URL(
							MyNet.local("http://ws4.shop.example/resource/open/province_data.xml"));
					// 打开特定URL连接

					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					// 判断请求成功
					if (conn.getResponseCode() == 200) {
						// 读取数据

						InputStream input = conn.getInputStream();

						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser parser = spf.newSAXParser();
						XmlParserHandler handler = new XmlParserHandler();
						try {
							parser.parse(input, handler);
						} finally {
							// The stream is closed and the connection dropped whether or not
							// parsing throws.
							input.close();
							conn.disconnect();
						}
						// 获取解析出来的数据

						provinceList = handler.getDataList();
						// 初始化默认选中的省、市、区
						if (provinceList != null && !provinceList.isEmpty()) {
							// The current province, city, district and zipcode default to the
							// first entry at each level, and each level is read only when the
							// level above it has entries.
							mCurrentProviceName = provinceList.get(0).getName();
							List<CityModel> cityList = provinceList.get(0)
									.getCityList();
							if (cityList != null && !cityList.isEmpty()) {
								mCurrentCityName = cityList.get(0).getName();
								List<DistrictModel> districtList = cityList
										.get(0).getDistrictList();
								if (!districtList.isEmpty()) {
									mCurrentDistrictName = districtList.get(0)
											.getName();
									mCurrentZipCode = districtList.get(0)
											.getZipcode();
								}

							}
						}
						// For each province, records its name, then for each city builds the
						// district name array and adds the zipcodes. Example: a province with two
						// cities of three districts each adds one city map entry, two district map
						// entries and six zipcode entries, fewer if names repeat.
						mProvinceDatas = new String[provinceList.size()];
						for (int i = 0; i < provinceList.size(); i++) // 遍历所有省的数据
						{
							mProvinceDatas[i] = provinceList.get(i).getName();
							List<CityModel> cityList = provinceList.get(i)
									.getCityList();
							String[] cityNames = new String[cityList.size()];
							for (int j = 0; j < cityList.size(); j++) // 遍历省下面的所有市的数据
							{
								cityNames[j] = cityList.get(j).getName();
								List<DistrictModel> districtList = cityList
										.get(j).getDistrictList();
								String[] distrinctNameArray = new String[districtList
										.size()];
								DistrictModel[] distrinctArray = new DistrictModel[districtList
										.size()];
								for (int k = 0; k < districtList.size(); k++) { // 遍历市下面所有区/县的数据
									DistrictModel districtModel = new DistrictModel(
											districtList.get(k).getName(),
											districtList.get(k).getZipcode());
									// 区/县对于的邮编，保存到mZipcodeDatasMap
									mZipcodeDatasMap.put(districtList.get(k)
											.getName(), districtList.get(k)
											.getZipcode());
									distrinctArray[k] = districtModel;
									distrinctNameArray[k] = districtModel
											.getName();
								}
								// Keyed by city name alone, so two cities with the same name in
								// different provinces share one entry, the one written last.
								mDistrictDatasMap.put(cityNames[j],
										distrinctNameArray);
							}

							mCitisDatasMap
									.put(provinceList.get(i).getName(),
											cityNames);
						}

					}
				} catch (Exception e) {
					// The catch runs on the worker thread, so the failure alert is posted to the
					// UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertHelper.create1BTAlert(BankUpdateActivity.this, "地区数据加载失败");
						}
					});
				} finally {
					// Set in finally so the flag is raised after success, a non-200 response or an
					// error, and only after every map write; the volatile write publishes those
					// writes to the UI thread.
					mRegionDataReady = true;
				}

			};

		}.start();
	}
}
