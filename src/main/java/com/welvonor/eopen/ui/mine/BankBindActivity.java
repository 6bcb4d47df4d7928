/*
 * Collects the fields for binding a bank card: a bank picked from a list fetched from the server,
 * the holder name, the card number and a "province,city,district" string. It then sends them
 * through MyNet.binDingCard. During setup a worker thread downloads region XML and builds
 * province→cities and city→districts name maps, while getBankList fills bankArr, getIdMap and
 * bankid from its callback. The two pickers read this shared state, and the address picker also
 * waits for mRegionDataReady. After a successful bind the user confirms an alert, and the activity
 * finishes with result 110 or with no result, depending on isDeposit and banklistsize.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BankBean;
import com.welvonor.eopen.bean.SheetAddressBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.model.CityModel;
import com.welvonor.eopen.model.DistrictModel;
import com.welvonor.eopen.model.ProvinceModel;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.service.XmlParserHandler;
import com.welvonor.eopen.utils.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class BankBindActivity extends BaseActivity {
	private Button bank_btn;
	private TextView top_tittle;
	private View left_RL;
	private Button city_btn;
	private EditText bankuser_name;
	private EditText card_no;
	private Button bank_submit;
	private EditText card_host;
	private EditText card_name;
	private EditText card_num;
	private MyApp myApp;
	private String token;
	private String merchant_id;
	private Dialog windowsBar;
	View view;
	/**
	 * bankId starts as the first bank's id once the list loads and changes when the user picks a
	 * bank; area_id is the address button's display text read at submit time.
	 */
	private String bankId,area_id;//提交获取银行卡列表id
	/**
	 * Runs parallel to bankArr, so a bank's position in bankArr gives its id here; it stays empty
	 * until the bank list callback succeeds.
	 */
	private String[] bankid = new String[] {};
	private List<BankBean> banklist = new ArrayList<BankBean>();
	private String[] bankArr;
	/**
	 * Card count passed in by the caller; 0 means no card was bound before, and in deposit mode
	 * that makes the success path return the new BankBean.
	 */
	private int banklistsize;
	private boolean isDeposit;
	/** 所有省 */
	private String[] mProvinceDatas;

	/** key provice,value citys */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

	/** key city,value districts */
	private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
	/**
	 * Keys are district names alone, so a name repeated under two cities keeps only the zip put
	 * last; the same holds for city names in mDistrictDatasMap.
	 */
	private Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	/**
	 * Set by the worker thread once it no longer writes the region maps.
	 */
	private volatile boolean mRegionDataReady = false;

	/**
	 * Written by the worker thread in getXMLData.
	 */
	List<ProvinceModel> provinceList = null;

	/**
	 * Read only by the right listener.
	 */
	String name, cardName, cardNum, selectBank;
	/**
	 * 当前省的名称
	 */
	private String mCurrentProviceName;
	/**
	 * 当前市的名称
	 */
	private String mCurrentCityName;
	/**
	 * 当前区的名称
	 */
	private String mCurrentDistrictName = "";
	/**
	 * 当前区的邮政编码
	 */
	private String mCurrentZipCode = "";
	/**
	 * 获取银行卡选中id
	 */
	private Map<String, Integer> getIdMap = new HashMap<String, Integer>();
	/**
	 * 所选省、市、区
	 */
	private String province_str,city_str,district_str;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deposit_bankcard);
		myApp = (MyApp) getApplicationContext();
		token  = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		isDeposit = getIntent().getBooleanExtra("isDeposit", false);
		banklistsize = getIntent().getIntExtra("banklistsize", 0);
		cardInit();
	}

	public void cardInit() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		left_RL.setOnClickListener(left);
		top_tittle.setText("添加银行卡");
		bankuser_name = (EditText) findViewById(R.id.bankuser_name);
		card_no = (EditText) findViewById(R.id.card_no);
		bank_submit = (Button) findViewById(R.id.bankcard_submit);
		city_btn = (Button) findViewById(R.id.city_btn);
		bank_btn = (Button) findViewById(R.id.bank_btn);
		bank_btn.setOnClickListener(sheetExpress_click);
		city_btn.setOnClickListener(Address_click);
		bank_submit.setText("提交");
		// getXMLData returns as soon as the worker starts; download and parse errors are handled
		// inside that thread, not by this catch.
		try {
			getXMLData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Asynchronous; until its callback succeeds, bankArr is null and the bank button only
		// shows an alert.
		getBankList();
		bank_submit.setOnClickListener(cardOnclick);
	}
	
	View.OnClickListener sheetExpress_click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// bankArr is null before the list loads and empty if the server returned no banks;
			// either way no picker is shown.
			if (bankArr == null || bankArr.length == 0) {
				AlertHelper.create1BTAlert(BankBindActivity.this, "请先选择银行");
			} else {
				showExpressSheetDailog();
			}
		}
	};
	
	View.OnClickListener left = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	};

	View.OnClickListener right = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			name = card_host.getText().toString().trim();
			cardName = card_name.getText().toString().trim();
			cardNum = card_num.getText().toString().trim();
			if (StringUtils.isEmpty(name)
					|| StringUtils.isEmpty(cardName)
					|| StringUtils.isEmpty(cardNum)) {
				AlertHelper.create1BTAlert(BankBindActivity.this, "信息不能为空！");
				return;
			}

		}
	};
	
	View.OnClickListener cardOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// This is the comma-joined text set by the address picker, not a numeric area id.
			area_id = city_btn.getText().toString();
			// Validation depends on the buttons still showing their placeholder texts until a
			// choice is made, so these strings must match those texts exactly.
			if (bank_btn.getText().toString().equals("请选择银行")
					|| area_id.equals("请选择银行所在城市")
					|| StringUtils.isEmpty(bankuser_name.getText().toString())
					|| StringUtils.isEmpty(card_no.getText().toString())
					|| StringUtils.isEmpty(area_id)) {
				AlertHelper.create1BTAlert(BankBindActivity.this, "信息不能为空！");
				return;
			}
			// Each of the three callbacks below dismisses this progress dialog before showing its
			// alert.
			windowsBar=ProgressBarHelper.createWindowsBar(BankBindActivity.this);
			MyNet.Inst().binDingCard(BankBindActivity.this, merchant_id, token,
					"1", bankuser_name.getText().toString(),
					card_no.getText().toString(), bankId, area_id,
					new ApiCallback() {
						private BankBean bankBean;
						@Override
						public void onNetError(String data) {
							if (windowsBar != null
									&& windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							AlertHelper.create1BTAlert(BankBindActivity.this, data);
						}
						
						@Override
						public void onDataSuccess(JSONObject data) {
							if(windowsBar!=null&&windowsBar.isShowing())
							{
								windowsBar.dismiss();
							}
							 try
							 {
								// If "data" cannot be parsed, the catch only logs, so the user
								// sees no alert and the screen stays open with the dialog already
								// dismissed.
								bankBean = JSON.parseObject(data.getString("data"),BankBean.class);
								AlertHelper.create1BTAlert(BankBindActivity.this, data.getString("msg"), new AlertCallback() {
									@Override
									public void onConfirm(String data) {
										// Examples: with isDeposit true and banklistsize 0, the
										// result is 110 plus the new bean; with isDeposit true and
										// banklistsize 3, it finishes with no result set
										// (RESULT_CANCELED); with isDeposit false, it returns 110
										// with no data.
										if (isDeposit) {
											if (banklistsize == 0) {
												// The launch intent is sent back as result data, so
												// it still carries the isDeposit and banklistsize
												// extras next to bankBean.
												Intent intent = getIntent();
												intent.putExtra("bankBean", bankBean);
												setResult(110, intent);
												finish();
											} else {
												finish();
											}
										} else {
											setResult(110);
											finish();
										}
									}
									
									@Override
									public void onCancel() {
										
									}
								});
							 }
							 catch(Exception ex)
							 {
								ex.printStackTrace(); 
							 }
						}
						
						@Override
						public void onDataError(JSONObject data) {
							if(windowsBar!=null&&windowsBar.isShowing())
							{
								windowsBar.dismiss();
							}
							AlertHelper.create1BTAlert(BankBindActivity.this, data.getString("msg"));
						}
					});
		}
	};
	
	/**
	 * 银行选择对话框
	 */
	private void showExpressSheetDailog() {
		AddressQuickActionSheet.showExpressSheet(BankBindActivity.this, bankArr,
				new AddressQuickActionSheet.OnActionExpressSheetSelected() {
					@Override
					public void onClick(String express_str) {
						bank_btn.setText(express_str);
						// The picked name always comes from bankArr, so the lookup finds it; if
						// two banks share a name, the map holds the later index and both choices
						// give that bank's id.
						int i = getIdMap.get(express_str);
						bankId = bankid[i];
					}
				});
	}

	/**
	 * 获取银行卡
	 */
	public void getBankList() {
		MyNet.Inst().bankList(BankBindActivity.this, merchant_id, token, new ApiCallback() {
			@Override
			public void onNetError(String data) {
				AlertHelper.create1BTAlert(BankBindActivity.this, data);
			}
			
			@Override
			public void onDataSuccess(JSONObject data) {
				try {
					// bankArr, getIdMap and bankid are all built from this one list, so an index
					// means the same bank in each.
					banklist = JSON.parseArray(data.getString("data"),BankBean.class);
					bankArr = new String[banklist.size()];
					for (int i = 0; i < banklist.size(); i++) {
						bankArr[i] = banklist.get(i).getBank_name().toString();
						getIdMap.put(banklist.get(i).getBank_name().toString(),i);
					}
					// With an empty list this get(0) throws and the catch swallows it; bankArr is
					// then a zero-length array and bankid keeps its previous contents.
					bankId = banklist.get(0).getId().toString();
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
				AlertHelper.create1BTAlert(BankBindActivity.this, data.getString("msg"));
			}
		});
	}
	
	/**
	 * 地址
	 */
	View.OnClickListener Address_click = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			showAddressSheetDailog();
		}
	};
	
	/**
	 * 显示地址选择对话框
	 */
	private void showAddressSheetDailog() {

		// Opens only after the worker has finished and at least two city→district entries exist;
		// if the download failed, the flag is true but the maps are empty, so a tap does nothing.
		if (mRegionDataReady && mDistrictDatasMap.size() > 1) {
			AddressQuickActionSheet.showAddressSheet(BankBindActivity.this,
					mProvinceDatas, mCitisDatasMap, mDistrictDatasMap,
					new AddressQuickActionSheet.OnActionSheetSelected() {

						@Override
						public void onClick(int whichButton, SheetAddressBean sheetAddressBean) {
							province_str = sheetAddressBean.getProvice();
							city_str = sheetAddressBean.getCity();
							district_str = sheetAddressBean.getDistrict();
							// This joined text is later submitted as area_id, for example "P,C,D".
							city_btn.setText(province_str + "," + city_str
									+ "," + district_str);
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
						}
					});
		}
	}
	
	private void getXMLData() {
		new Thread() {
			@Override
			public void run() {
				try {
					URL url = new URL(
							MyNet.local("http://ws4.appdata.example/resource/open/province_data.xml"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("GET");
					// Any other status skips parsing but still reaches the finally, leaving the
					// maps empty with the ready flag set.
					if (conn.getResponseCode() == 200) {
						InputStream input = conn.getInputStream();
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser parser = spf.newSAXParser();
						XmlParserHandler handler = new XmlParserHandler();
						try {
							// The stream is closed and the connection dropped even when parsing
							// throws; that exception then goes to the outer catch.
							parser.parse(input, handler);
						} finally {
							input.close();
							conn.disconnect();
						}
						provinceList = handler.getDataList();

						// 默认选择第一项的省，市，区

						if (provinceList != null && !provinceList.isEmpty()) {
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
						// A null list from the handler throws here and goes to the catch below,
						// which shows the load-failure alert.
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
								// Each district's zip code is stored by name as it goes, and its
								// name fills the array that is mapped to this city.
								for (int k = 0; k < districtList.size(); k++) {
									// 遍历市下面所有区/县的数据
									DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getZipcode());
									// 区/县对于的邮编，保存到mZipcodeDatasMap
									mZipcodeDatasMap.put(districtList.get(k).getName(),districtList.get(k).getZipcode());
									distrinctArray[k] = districtModel;
									distrinctNameArray[k] = districtModel.getName();
								}
								// 市-区/县的数据，保存到mDistrictDatasMap
								mDistrictDatasMap.put(cityNames[j],distrinctNameArray);
							}
							// 省-市的数据，保存到mCitisDatasMap
							mCitisDatasMap.put(provinceList.get(i).getName(),cityNames);
						}
					}
				} catch (Exception e) {
					// The alert is posted to the UI thread because this code runs on the worker.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AlertHelper.create1BTAlert(BankBindActivity.this, "地区数据加载失败");
						}
					});
				} finally {
					// Set on success and on failure. Because it is a volatile write after all map
					// writes, a UI thread that reads true also sees the finished maps.
					mRegionDataReady = true;
				}
			};
		}.start();
	}
	
	@Override
	public void onBackPressed() {
		// The default handling already finishes the activity; the branch below then dismisses a
		// visible progress dialog or calls finish again.
		super.onBackPressed();
		banklistsize++;
		if(windowsBar!=null&&windowsBar.isShowing()){
			windowsBar.dismiss();
		}else{
			finish();
		}
		
	}
}
