/*
 * Form for creating a receiving address, or for editing and deleting an existing one, chosen by
 * the tag extra: 1 for add, 2 for edit with a serialized ReceiveAddressBean under AddressDetail.
 * While the form is shown, getXMLData downloads province, city and district XML on a worker
 * thread. That thread fills name arrays and maps, which showAddressSheetDailog passes to
 * AddressQuickActionSheet. The volatile mRegionDataReady flag tells the UI thread when the worker
 * has stopped writing. saveAddress validates the fields and sends them through MyNet,
 * deleteAddress removes the edited id, and a success in either returns RESULT_OK so the calling
 * list reloads.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ReceiveAddressBean;
import com.welvonor.eopen.bean.SheetAddressBean;
import com.welvonor.eopen.callback.AlertCallback;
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

public class AddressModifyActivity extends BaseActivity implements
		View.OnClickListener {

	private MyApp myApp;
	private View left_RL;
	private TextView top_tittle;
	/**
	 * 1 means add and 2 means edit. The value decides the title, whether the fields are filled in,
	 * and whether the delete button gets a listener.
	 */
	private int tag;
	private View right_RL;
	private TextView right_text;
	private EditText et_name_address_modify, et_mobile_address_modify;
	private TextView tv_select_address_modify;
	private EditText et_detail_address_modify;
	private CheckBox cb_address_modify;
	private TextView tv_save_address_modify;
	private Context context;
	private Bundle bundle;
	/**
	 * province, city and district hold the chosen region apart from its display text. They come
	 * from the edited bean or from the sheet, and saveAddress sends them unchanged.
	 */
	private String token, merchant_id, owner_id, id, consignee, province, city,
			district, street, mobile;
	private ReceiveAddressBean AddressDetail;
	final private int ADDRESS_ADD = 1;
	final private int ADDRESS_CHANGE = 2;
	private Dialog windowsBar;
	/**
	 * Set to true only by a successful save or delete, and returned in the isChange extra.
	 */
	private boolean isChanged = false;
	/**
	 * Always 0 or 1. It follows the checkbox and is sent with the save.
	 */
	private int isDefault = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_modify);
		context = this;
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		bundle = getIntent().getExtras();
		// getExtras must not be null. A missing tag reads as 0, which matches neither mode, so the
		// form opens empty with no delete action.
		tag = bundle.getInt("tag");

		initView();
	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		et_name_address_modify = (EditText) findViewById(R.id.et_name_address_modify);
		et_mobile_address_modify = (EditText) findViewById(R.id.et_mobile_address_modify);
		tv_select_address_modify = (TextView) findViewById(R.id.tv_select_address_modify);
		et_detail_address_modify = (EditText) findViewById(R.id.et_detail_address_modify);
		cb_address_modify = (CheckBox) findViewById(R.id.cb_address_modify);
		tv_save_address_modify = (TextView) findViewById(R.id.tv_save_address_modify);
		if (tag == 1) {
			top_tittle.setText("新增收货地址");
		}

		// 修改收货地址

		if (tag == 2) {
			top_tittle.setText("修改收货地址");
			// Only edit mode registers the delete click, so deleteAddress is reached only after id
			// has been set from the bean below.
			right_RL.setOnClickListener(this);
			right_text.setText("删除");
			AddressDetail = (ReceiveAddressBean) bundle
					.getSerializable("AddressDetail");
			id = AddressDetail.getId();
			// isDefault is set directly here, before setListener attaches the checkbox listener,
			// so the setChecked(true) below does not pass through that listener. From then on the
			// listener keeps isDefault in step with the checkbox.
			isDefault = Integer.parseInt(AddressDetail.getIs_default());
			if (isDefault == 1) {
				cb_address_modify.setChecked(true);
			}
			province = AddressDetail.getProvince();
			city = AddressDetail.getCity();
			district = AddressDetail.getDistrict();
			// The region is shown as province,city,district, the same format the sheet callback
			// writes.
			tv_select_address_modify.setText(province + "," + city + ","
					+ district);

			et_name_address_modify.setText(AddressDetail.getConsignee());
			et_mobile_address_modify.setText(AddressDetail.getMobile());
			et_detail_address_modify.setText(AddressDetail.getDetail_address());
		}
		setListener();
		try {
			// getXMLData returns as soon as the worker starts. The region sheet stays closed until
			// that worker has finished.
			getXMLData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setListener() {
		left_RL.setOnClickListener(this);
		tv_select_address_modify.setOnClickListener(this);
		tv_save_address_modify.setOnClickListener(this);
		// Checked maps to 1 and unchecked to 0, the values saveAddress sends.
		cb_address_modify
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							isDefault = 1;
						} else {
							isDefault = 0;
						}
					}
				});
	}

	/**
	 * 三级联动省市区地址
	 */
	private String[] mProvinceDatas;
	/**
	 * Maps a district name to its zipcode. The worker thread fills it.
	 */
	private Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

	/**
	 * key - 省 value - 市s
	 */
	private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();
	/**
	 * key - 市 values - 区s
	 */
	private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();

	/**
	 * Set by the worker thread once it no longer writes the region maps.
	 */
	private volatile boolean mRegionDataReady = false;

	/**
	 * The worker sets these to the first district of the first city of the first province after
	 * parsing.
	 */
	private String mCurrentProviceName;
	private String mCurrentCityName;
	private String mCurrentDistrictName;

	private String mCurrentZipCode;

	private void showAddressSheetDailog() {

		// The sheet opens only after the worker has finished writing the maps, and only when more
		// than one city has a district list. Otherwise a tap does nothing, for example while the
		// download is still running or after a failure that left the maps almost empty.
		if (mRegionDataReady && mDistrictDatasMap.size() > 1) {
			AddressQuickActionSheet.showAddressSheet(context, mProvinceDatas,
					mCitisDatasMap, mDistrictDatasMap,
					new AddressQuickActionSheet.OnActionSheetSelected() {

						@Override
						public void onClick(int whichButton,
								SheetAddressBean sheetAddressBean) {
							// The chosen names replace the region fields and the display text.
							// Nothing is sent until saveAddress runs.
							province = sheetAddressBean.getProvice();
							city = sheetAddressBean.getCity();
							district = sheetAddressBean.getDistrict();
							tv_select_address_modify.setText(province + ","
									+ city + "," + district);

						}
					}, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
		}

	}

	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();

	/**
	 * Runs on a new thread because Android throws NetworkOnMainThreadException for network I/O on
	 * the main thread. Results reach the UI only through the maps and the ready flag, plus an
	 * alert on failure.
	 */
	private void getXMLData() {

		new Thread() {
			@Override
			public void run() {
				{
					HttpURLConnection conn = null;
					InputStream input = null;
					try

					{

						URL url = new URL(
								"http://ws4.example/resource/open/province_data.xml");
						conn = (HttpURLConnection) url
								.openConnection();

						conn.setRequestMethod("GET");
						int code = conn.getResponseCode();
						// Only status 200 is parsed. Any other code leaves the arrays and maps
						// empty and shows no alert, but the finally block still marks the data as
						// ready.
						if (code == 200) {
							input = conn.getInputStream();
							SAXParserFactory spf = SAXParserFactory
									.newInstance();
							// 不解析外部实体
							try {
								// A parser that does not support a feature throws. That exception
								// is swallowed, so parsing continues with the factory defaults.
								spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
								spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
							} catch (Exception e) {
							}
							SAXParser parser = spf.newSAXParser();
							XmlParserHandler handler = new XmlParserHandler();
							parser.parse(input, handler);
							input.close();
							// The handler returns one ProvinceModel per province, each holding its
							// cities and their districts.
							provinceList = handler.getDataList();

							// 初始化默认选中的省、市、区
							if (provinceList != null && !provinceList.isEmpty()) {
								// If the first province has no cities, the city and district
								// defaults stay unset.
								mCurrentProviceName = provinceList.get(0)
										.getName();
								List<CityModel> cityList = provinceList.get(0)
										.getCityList();
								if (cityList != null && !cityList.isEmpty()) {
									mCurrentCityName = cityList.get(0)
											.getName();
									List<DistrictModel> districtList = cityList
											.get(0).getDistrictList();
									mCurrentDistrictName = districtList.get(0)
											.getName();
									mCurrentZipCode = districtList.get(0)
											.getZipcode();
								}
							}

							// Example: a province with 2 cities of 3 districts each adds one name
							// to mProvinceDatas, maps that name to 2 city names in mCitisDatasMap,
							// and adds 2 entries of 3 district names to mDistrictDatasMap. Keys
							// are names, so a city name repeated under another province replaces
							// the earlier district array.
							mProvinceDatas = new String[provinceList.size()];
							for (int i = 0; i < provinceList.size(); i++) {
								// 遍历所有省的数据
								mProvinceDatas[i] = provinceList.get(i)
										.getName();
								List<CityModel> cityList = provinceList.get(i)
										.getCityList();
								String[] cityNames = new String[cityList.size()];
								for (int j = 0; j < cityList.size(); j++) {
									// 遍历省下面的所有市的数据
									cityNames[j] = cityList.get(j).getName();
									List<DistrictModel> districtList = cityList
											.get(j).getDistrictList();
									String[] distrinctNameArray = new String[districtList
											.size()];
									DistrictModel[] distrinctArray = new DistrictModel[districtList
											.size()];
									for (int k = 0; k < districtList.size(); k++) {
										// 遍历市下面所有区/县的数据
										DistrictModel districtModel = new DistrictModel(
												districtList.get(k).getName(),
												districtList.get(k)
														.getZipcode());
										// 区/县对于的邮编，保存到mZipcodeDatasMap
										mZipcodeDatasMap.put(districtList.get(k)
												.getName(), districtList.get(k)
												.getZipcode());
										distrinctArray[k] = districtModel;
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
						// Any exception, including a parse error, is reported on the UI thread,
						// since alerts must be shown there. The maps may be partly filled at that
						// point.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AlertHelper.create1BTAlert(AddressModifyActivity.this, "地区数据加载失败");
							}
						});
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (Exception e) {
							}
						}
						if (conn != null) {
							conn.disconnect();
						}
						// The flag is written last, after the worker's final map write. Because it
						// is volatile, a UI-thread read that sees true also sees the filled maps.
						// A failed load sets it too.
						mRegionDataReady = true;
					}
				}
			}
		}.start();

	}

	private void saveAddress() {
		consignee = et_name_address_modify.getText().toString();
		mobile = et_mobile_address_modify.getText().toString();
		street = et_detail_address_modify.getText().toString();

		// If any of the four fields is blank, the save stops with one alert and no request is
		// sent.
		if (StringUtils.isEmpty(et_name_address_modify.getText().toString())
				|| StringUtils.isEmpty(et_mobile_address_modify.getText()
						.toString())
				|| StringUtils.isEmpty(tv_select_address_modify.getText()
						.toString())
				|| StringUtils.isEmpty(et_detail_address_modify.getText()
						.toString())) {
			AlertHelper.create1BTAlert(context, "信息不能为空！");
			return;
		}

		// The progress dialog is created only here. Each callback dismisses it if it is showing.
		windowsBar = ProgressBarHelper.createWindowsBar(this);

		if (tag == 1) {
			// Add mode sends an empty id. Edit mode sends the id of the bean being edited.
			id = "";
		}
		Log.i("1111111111111111111111111111111111111111111111111111111111",
				"id:" + id);
		Log.i("1111111111111111111111111111111111111111111111111111111111",
				"consignee:" + consignee);
		Log.i("1111111111111111111111111111111111111111111111111111111111",
				"province:" + province);
		Log.i("1111111111111111111111111111111111111111111111111111111111",
				"city:" + city);
		Log.i("1111111111111111111111111111111111111111111111111111111111",
				"district:" + district);
		Log.i("1111111111111111111111111111111111111111111111111111111111",
				"street:" + street);
		Log.i("1111111111111111111111111111111111111111111111111111111111",
				"mobile:" + mobile);
		Log.i("1111111111111111111111111111111111111111111111111111111111",
				"isDefault:" + isDefault);

		// isDefault goes out as the int 0 or 1 taken from the checkbox.
		MyNet.Inst().addOrChangeAddress(context, token, merchant_id, owner_id,
				id, consignee, province, city, district, street, mobile,
				isDefault, new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(context, data);

					}

					@Override
					public void onDataSuccess(JSONObject data) {
						// On success the result message is shown first. Only confirming it sets
						// RESULT_OK with the isChange extra and closes the form. Cancelling the
						// alert leaves the form open.
						isChanged = true;
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(context,
								data.getString("msg"), new AlertCallback() {

									@Override
									public void onConfirm(String data) {
										Intent intent = new Intent();
										intent.putExtra("isChange",
												isChanged);
										setResult(RESULT_OK, intent);

										finish();
									}

									@Override
									public void onCancel() {

									}
								});

					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(context,
								data.getString("msg"));
					}
				});
	}

	private void deleteAddress() {
		// Deletes by the id loaded in edit mode. On success it follows the same
		// confirm-then-return flow as a save.
		MyNet.Inst().deleteAddress(context, token, merchant_id, owner_id, id,
				new ApiCallback() {

					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						AlertHelper.create1BTAlert(context, data);
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						isChanged = true;
						AlertHelper.create1BTAlert(context,
								data.getString("msg"), new AlertCallback() {

									@Override
									public void onConfirm(String data) {
										Intent intent = new Intent();
										intent.putExtra("isChange",
												isChanged);
										setResult(RESULT_OK, intent);

										finish();
									}

									@Override
									public void onCancel() {

									}
								});

					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}

						AlertHelper.create1BTAlert(context,
								data.getString("msg"));
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_address_modify:
			showAddressSheetDailog();
			break;
		case R.id.tv_save_address_modify:
			saveAddress();
			break;
		case R.id.left_RL:
			finish();
			break;
		case R.id.right_RL:
			// Deletion is confirmed first with a two-button alert. Only the confirm button calls
			// deleteAddress.
			AlertHelper.create2BTAlert(context, "是否删除地址信息", "是", "否",
					new AlertCallback() {

						@Override
						public void onConfirm(String data) {
							deleteAddress();

						}

						@Override
						public void onCancel() {

						}
					});
			break;

		default:
			break;
		}
	}
}
