/*
 * Edits one delivery address in one of two modes chosen by the "tag" intent extra: 1 adds an
 * address and 2 edits the "AddressDetail" passed in. An edit launched with "is_repair" set becomes
 * a customer-address repair instead. On start, a background thread downloads a province XML file
 * and parses it with SAX into name-keyed province→cities and city→districts maps. The picker sheet
 * reads those maps once the volatile ready flag is set. The save button copies the text fields
 * into String fields, then sends them through saveAddress or RepairKehuAddress. Ordinary saves and
 * deletes return RESULT_OK with "isChange". Repair-mode exits return code 205 with the bean, its
 * repair flag and its position.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ReceiveAddressBean;
import com.welvonor.eopen.bean.SheetAddressBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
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

// 编辑收货地址
public class AddressModifyActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Becomes true only in the success callbacks of save and delete, and is returned to the caller
	 * as the "isChange" extra.
	 */
	private boolean isChanged = false;// 收货地址信息是否修改
	private final int ADDRESS_ADD = 1;// 增加地址标识
	private final int ADDRESS_CHANGE = 2;// 修改地址标识
	private Context context;
	private MyApp myApp;
	private Bundle bundle;
	/**
	 * Read from the "tag" extra. Any value other than 1 or 2 fills in no form data, but listeners
	 * are still attached and the region download still starts.
	 */
	private int tag;// 区分 || tag==1表示增加地址，tag==2表示修改地址
	// 定义变量----参数
	private String token;
	private String merchant_id;
	private String owner_id;
	private String id;
	private String province;
	private String city;
	private String district;
	private String street;
	private String consignee;
	private String mobile;
	/**
	 * Sent as-is to addOrChangeAddress. Change mode seeds it from the bean, and the checkbox
	 * listener then keeps it in step with the box.
	 */
	private int isDefault = 0;// 设置为默认地址标识--{0：不是，1：是）
	// 定义变量----控件
	private TextView top_tittle;
	private View left_RL;
	private View right_RL;
	private TextView right_text;
	private EditText et_name_address_modify;
	private EditText et_mobile_address_modify;
	private TextView tv_select_address_modify;
	private EditText et_detail_address_modify;
	private CheckBox cb_address_modify;
	private TextView tv_save_address_modify;
	private View llyt_dafault_address_modify;

	// 加载进度框
	private Dialog windowsBar;
	/**
	 * Replaced wholesale on the worker thread by the list the SAX handler returns.
	 */
	private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	/**
	 * 所有省
	 */
	private String[] mProvinceDatas;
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
	 * key - 区 values - 邮编s
	 */
	private Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();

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
	private String mCurrentDistrictName;

	/**
	 * 当前区的邮政编码
	 */
	private String mCurrentZipCode;

	/**
	 * Read only in change mode. When true, delete is disabled, the default-address row is hidden,
	 * save goes through RepairKehuAddress, and leaving by either back path returns result code
	 * 205.
	 */
	private boolean kehu_is_repair = false;
	private ReceiveAddressBean AddressDetail;
	/**
	 * Defaults to -1 when the extra is absent. It is echoed back unchanged in every 205 result.
	 */
	private int repair_position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_modify);
		context = this;
		myApp = (MyApp) this.getApplicationContext();
		// Session values are captured once here and passed to every network call below.
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		bundle = this.getIntent().getExtras();
		tag = bundle.getInt("tag");
		initView();
	}

	// 初始化界面数据
	private void initView() {
		top_tittle = (TextView) this.findViewById(R.id.top_tittle);
		left_RL = this.findViewById(R.id.left_RL);
		right_RL = this.findViewById(R.id.right_RL);
		right_text = (TextView) this.findViewById(R.id.right_text);
		et_name_address_modify = (EditText) this
				.findViewById(R.id.et_name_address_modify);
		et_mobile_address_modify = (EditText) this
				.findViewById(R.id.et_mobile_address_modify);
		tv_select_address_modify = (TextView) this
				.findViewById(R.id.tv_select_address_modify);
		et_detail_address_modify = (EditText) this
				.findViewById(R.id.et_detail_address_modify);
		cb_address_modify = (CheckBox) this
				.findViewById(R.id.cb_address_modify);
		tv_save_address_modify = (TextView) this
				.findViewById(R.id.tv_save_address_modify);

		llyt_dafault_address_modify = this.findViewById(R.id.llyt_dafault_address_modify);
		
		// In add mode id stays null until saveAddress sets it to an empty string.
		if (tag == ADDRESS_ADD) {
			top_tittle.setText("新增收货地址");
			llyt_dafault_address_modify.setVisibility(View.VISIBLE);// 默认地址选项
		}
		if (tag == ADDRESS_CHANGE) {
			kehu_is_repair = bundle.getBoolean("is_repair", false);
			repair_position =  bundle.getInt("repair_position", -1);
			top_tittle.setText("修改收货地址");
			if (kehu_is_repair) {
				right_RL.setClickable(false);
				right_text.setText("");
				llyt_dafault_address_modify.setVisibility(View.GONE);// 默认地址选项
			}else {
				llyt_dafault_address_modify.setVisibility(View.VISIBLE);// 默认地址选项
				right_RL.setOnClickListener(this);
				right_text.setText("删除");
			}

			// Change mode needs this extra; its id is what the edit, delete and repair requests
			// send.
			AddressDetail = (ReceiveAddressBean) bundle
					.getSerializable("AddressDetail");
			id = AddressDetail.getId();
			// A non-numeric is_default string makes parseInt throw NumberFormatException here.
			isDefault = Integer.parseInt(AddressDetail.getIs_default());
			if (isDefault == 1) {
				// The box is checked before setListener attaches its listener, which is why
				// isDefault was assigned directly from the bean just above.
				cb_address_modify.setChecked(true);
			}
			province = AddressDetail.getProvince();
			city = AddressDetail.getCity();
			district = AddressDetail.getDistrict();
			// An empty city falls back to the province, so province P, empty city and district D
			// display as "P,P,D", and P is also sent as the city.
			if (StringUtils.isEmpty(city)) {
				city = province;
			}
			tv_select_address_modify.setText(province + "," + city + ","
					+ district);
			et_name_address_modify.setText(AddressDetail.getConsignee());
			et_mobile_address_modify.setText(AddressDetail.getMobile());
			et_detail_address_modify.setText(AddressDetail
					.getDetail_address());
		}
		setListener();
		// getXMLData only starts the thread. Download and parse failures are caught inside that
		// thread, not by this catch.
		try {
			getXMLData();//获取原始省市区数据
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 设置监听器
	private void setListener() {
		left_RL.setOnClickListener(this);
		tv_select_address_modify.setOnClickListener(this);
		tv_save_address_modify.setOnClickListener(this);

		// 选择是否作为默认地址
		cb_address_modify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

	/***
	 * 列表选择框
	 */
	private void showAddressSheetDailog() {
		// The sheet opens only after the worker has finished and more than one city has districts.
		// Otherwise the click does nothing, for example after a failed download leaves the maps
		// empty.
		if (mRegionDataReady && mDistrictDatasMap.size() > 1) {
			AddressQuickActionSheet.showAddressSheet(context, mProvinceDatas,
					mCitisDatasMap, mDistrictDatasMap,
					new AddressQuickActionSheet.OnActionSheetSelected() {
						@Override
						public void onClick(int whichButton,
								SheetAddressBean sheetAddressBean) {
							// The chosen names overwrite the fields that the save and repair
							// requests send; the label text is for display only.
							province = sheetAddressBean.getProvice();
							city = sheetAddressBean.getCity();
							district = sheetAddressBean.getDistrict();
							tv_select_address_modify.setText(province + "," + city+ "," +district);
						}
					}, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

						}
					});
		}
	}

	// 下载并解析城市的xml文件
	private void getXMLData() {
		// The thread writes the maps and arrays first and the volatile flag last. A UI-thread read
		// that sees the flag as true therefore also sees those writes.
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				InputStream input = null;
				try {
					URL url = new URL(
							MyNet.local("http://data.example/resource/open/province_data.xml"));
					conn = (HttpURLConnection) url
							.openConnection();
					conn.setRequestMethod("GET");
					// Any status other than 200 skips parsing without an alert, but the finally
					// block still sets the ready flag.
					if (conn.getResponseCode() == 200) {
						input = conn.getInputStream();
						SAXParserFactory spf = SAXParserFactory.newInstance();
						SAXParser parser = spf.newSAXParser();
						XmlParserHandler handler = new XmlParserHandler();
						parser.parse(input, handler);
						input.close();
						provinceList = handler.getDataList();
						// Records the first province, its first city and that city's first
						// district as the current selection, each level only when its list is
						// non-empty.
						if (provinceList != null && !provinceList.isEmpty()) {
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

						// Arrays are indexed like the parsed lists: mProvinceDatas[i] is province
						// i, and each city's name array has the same order as its districts. Maps
						// are keyed by name, so when two cities share a name, the later one's
						// districts replace the earlier entry. Zip codes for a repeated district
						// name are replaced the same way.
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
								String[] distrinctNameArray = new String[districtList
										.size()];
								DistrictModel[] distrinctArray = new DistrictModel[districtList
										.size()];
								for (int k = 0; k < districtList.size(); k++) {
									// 遍历市下面所有区/县的数据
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
					// Any exception, including a parse failure, posts a one-button alert to the UI
					// thread.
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
					// The flag is set last, after every map write, whether the download succeeded
					// or not.
					mRegionDataReady = true;
				}
			};
		}.start();
	}

	// 点击保存按钮执行的方法
	private void saveAddress() {
		// 判断输入是否为空
		if (!StringUtils.isEmpty(et_name_address_modify.getText().toString())
				&& !StringUtils.isEmpty(et_mobile_address_modify.getText()
						.toString())
				&& !StringUtils.isEmpty(tv_select_address_modify.getText()
						.toString())
				&& !StringUtils.isEmpty(et_detail_address_modify.getText()
						.toString())) {
			// 发送请求
			windowsBar = ProgressBarHelper.createWindowsBar(this);
			if (tag == ADDRESS_ADD) {
				// An empty id asks for a new address. Change mode keeps the id of the bean being
				// edited.
				id = "";
			}
			// consignee, mobile and street were copied from the edit texts in onClick just before
			// this call.
			MyNet.Inst().addOrChangeAddress(context, token, merchant_id,
					owner_id, id, consignee, province, city, district, street,
					mobile, isDefault, new ApiCallback() {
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
							if (windowsBar != null && windowsBar.isShowing()) {
								windowsBar.dismiss();
							}
							// The screen closes only when the user confirms the alert; cancelling
							// leaves it open.
							AlertHelper.create1BTAlert(context,
									data.getString("msg"),
									new AlertCallback() {
										@Override
										public void onConfirm(String data) {
											Intent intent = new Intent();
											intent.putExtra("isChange",
													isChanged);
											AddressModifyActivity.this
													.setResult(Activity.RESULT_OK,
															intent);
											AddressModifyActivity.this
													.finish();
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
		} else {
			AlertHelper.create1BTAlert(context, "信息不能为空！");
		}
	}

	/***
	 * 删除地址
	 */
	private void deleteAddress() {
		// 发送请求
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
						// On success the result is RESULT_OK with "isChange" true, but only once
						// the alert is confirmed.
						isChanged = true;
						AlertHelper.create1BTAlert(context,
								data.getString("msg"), new AlertCallback() {
									@Override
									public void onConfirm(String data) {
										Intent intent = new Intent();
										intent.putExtra("isChange", isChanged);
										AddressModifyActivity.this.setResult(
												Activity.RESULT_OK, intent);
										AddressModifyActivity.this.finish();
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
			// Both save paths read these fields, not the views, so they must be copied before
			// either is called.
			consignee = et_name_address_modify.getText().toString();
			mobile = et_mobile_address_modify.getText().toString();
			street = et_detail_address_modify.getText().toString();
			if (kehu_is_repair) {
				RepairKehuAddress();
			} else {
				saveAddress();
			}
			break;
		case R.id.left_RL:
			// Leaving a repair without saving returns 205 with is_repair false and the unchanged
			// bean, so the caller can tell that nothing was saved.
			if (kehu_is_repair) {
				// back without repair
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("AddressDetail", AddressDetail);
				bundle.putBoolean("is_repair", false);
				bundle.putInt("repair_position", repair_position);
				intent.putExtras(bundle);
				AddressModifyActivity.this.setResult(205, intent);
				finish();
			} else {
				finish();
			}
			break;
		// right_RL has this listener only outside repair mode, so deletion cannot start during a
		// repair.
		case R.id.right_RL:
			// 点击右侧的删除 图标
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

	// 修改客户地址
	private void RepairKehuAddress() {
		// Checks the String fields, not the label. City is not required because it falls back to
		// the province below.
		if (StringUtils.isNotEmpty(province)
				&& StringUtils.isNotEmpty(district)
				&& StringUtils.isNotEmpty(street)
				&& StringUtils.isNotEmpty(consignee)
				&& StringUtils.isNotEmpty(mobile)) {
			if (StringUtils.isEmpty(city)) {
				city = province;
			}
			MyNet.Inst().repairAddress(this, token, merchant_id, province,
					city, district, street, consignee, mobile, id,
					new ApiCallback() {
						@Override
						public void onNetError(String data) {
							AlertHelper.create1BTAlert(AddressModifyActivity.this, data);
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							// On success the bean is updated in place with the sent values and
							// returned with code 205 and is_repair true. The screen then closes at
							// once, with no confirmation alert.
							Intent intent = getIntent();
							AddressDetail.setProvince(province);
							AddressDetail.setCity(city);
							AddressDetail.setDistrict(district);
							AddressDetail.setDetail_address(street);
							AddressDetail.setConsignee(consignee);
							AddressDetail.setMobile(mobile);
							Bundle bundle = new Bundle();
							bundle.putSerializable("AddressDetail",
									AddressDetail);
							bundle.putBoolean("is_repair", true);
							bundle.putInt("repair_position", repair_position);
							intent.putExtras(bundle);
							AddressModifyActivity.this.setResult(205, intent);

							// Tells other registered receivers that a customer address was
							// repaired, before the screen closes.
							AddressModifyActivity.this.sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_CLASS_REPAIT_ADDRESS));
							finish();
						}

						@Override
						public void onDataError(JSONObject data) {
							AlertHelper.create1BTAlert(AddressModifyActivity.this, data.getString("msg"));
						}
					});
		} else {
			AlertHelper.create1BTAlert(this, "信息不全");
		}
	}

	@Override
	public void onBackPressed() {
		// Returns the same results as the top-left back button: 205 with is_repair false in repair
		// mode, otherwise a plain finish.
		if (kehu_is_repair) {
			// back without repair
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("AddressDetail", AddressDetail);
			bundle.putBoolean("is_repair", false);
			bundle.putInt("repair_position", repair_position);
			intent.putExtras(bundle);
			AddressModifyActivity.this.setResult(205, intent);
			finish();
		} else {
			finish();
		}
		super.onBackPressed();
	}

}
