/*
 * Screen for binding a bank card. It loads the selectable banks from the server through
 * MyNet.bankList and, on a separate thread, downloads and parses a province/city/district XML into
 * name-keyed maps for the address picker. The bank sheet puts the chosen bank's id into bankId
 * through getIdMap and bankid, and the address sheet writes the region text into city_btn. The
 * submit listener reads those values plus the two text fields and sends them through
 * MyNet.binDingCard. The region maps are written by the worker thread and read on the UI thread
 * only after mRegionDataReady is set.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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

public class BindBankActivity extends BaseActivity {
    private String token;
    String name;
    String cardName;
    String cardNum;
    String selectBank;
    /**
     * Read from the "isDeposit" intent extra, defaulting to false; together with banklistsize it
     * decides whether a successful bind hands the new BankBean back to the caller.
     */
    private boolean isDeposit;
    /**
     * Id sent with the bind request: set to the first bank's id when the list loads, then replaced
     * whenever a bank is picked in the sheet; null until the list arrives.
     */
    private String bankId;
    /**
     * Parallel to bankArr: index i holds the id of the bank whose name is bankArr[i]; stays empty
     * until getBankList succeeds.
     */
    private String[] bankid = {};
    /**
     * Bank names offered in the selection sheet; null until the bank list has been received.
     */
    private String[] bankArr;
    private Button bank_btn;
    private TextView top_tittle;

    private EditText card_host;
    private EditText card_name;
    private EditText card_num;
    private EditText card_no;

    private EditText zhifubao_name;
    private EditText zhifubao_card;

    private Button zhifubao_submit;

    private View left_RL;

    private MyApp myApp;
    private SharedPreferences sp;
    private Dialog windowsBar;

    private EditText bankuser_name;
    private EditText user_name;
    private EditText bank_number;
    private EditText bank_destrict;
    private String merchant_id = "";
    private Button bank_submit;
    View view;
    private Button city_btn;

    private String address;
    private String area_id;
    /** 当前省 **/
    private String mCurrentProviceName;
    /** 当前市 **/
    private String mCurrentCityName;

    private String province_str;
    private String city_str;
    private String district_str;

    private String[] mProvinceDatas;

    /**
     * Province name to its city names, filled by the XML thread.
     */
    private Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

    /**
     * City name to its district names; keyed by city name only, so two cities with the same name
     * in different provinces share one entry, and the later one parsed wins.
     */
    private Map<String, String[]> mDistrictDatasMap = new HashMap<String, String[]>();
    /**
     * District name to zipcode, filled during the same parse; duplicate district names keep the
     * last zipcode.
     */
    private Map<String, String> mZipcodeDatasMap = new HashMap<String, String>();
    /**
     * Set by the worker thread once it no longer writes the region maps.
     */
    private volatile boolean mRegionDataReady = false;

    List<ProvinceModel> provinceList = null;
    private String mCurrentDistrictName = "";
    private String mCurrentZipCode = "";
    /**
     * Bank name to its index in bankid; if two banks share a name, the later index wins.
     */
    private Map<String, Integer> getIdMap = new HashMap<String, Integer>();
    /**
     * Read from the "banklistsize" intent extra; only the value 0 lets a successful bind return
     * the BankBean with result code 123.
     */
    private int banklistsize;
    private List<BankBean> banklist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_bankcard);
        // Token and merchant_id must be loaded before cardInit, because cardInit fires the bank
        // list request straight away with them.
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        isDeposit = getIntent().getBooleanExtra("isDeposit", false);
        banklistsize = getIntent().getIntExtra("banklistsize", 0);
        cardInit();
    }

    /**
     * 绑定银行卡界面
     */
    public void cardInit() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        left_RL.setOnClickListener(left);
        top_tittle.setText("绑定银行卡");
        bankuser_name = (EditText) findViewById(R.id.bankuser_name);
        card_no = (EditText) findViewById(R.id.card_no);
        bank_submit = (Button) findViewById(R.id.bankcard_submit);
        city_btn = (Button) findViewById(R.id.city_btn);
        bank_btn = (Button) findViewById(R.id.bank_btn);
        bank_btn.setOnClickListener(sheetExpress_click);
        city_btn.setOnClickListener(Address_click);
        // getXMLData only starts a thread, so this catch sees failures to start it; download and
        // parse errors are handled inside the thread.
        try {
            getXMLData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The bank list request runs while the region XML is still downloading; the two finish in
        // either order.
        getBankList();
        bank_submit.setOnClickListener(cardOnclick);
    }

    /**
     * 显示选择银行Dialog
     */
    private void showExpressSheetDailog() {
        AddressQuickActionSheet.showExpressSheet(BindBankActivity.this, bankArr, new AddressQuickActionSheet.OnActionExpressSheetSelected() {
            @Override
            public void onClick(String string) {
                bank_btn.setText(string);

                // 根据银行名称从Map中取出所对应的下标
                int pid = getIdMap.get(string);
                // bankid was built in the same order as bankArr, so the name's index finds its id,
                // e.g. picking bankArr[2] sets bankId to bankid[2].
                bankId = bankid[pid];
            }
        });
    }

    View.OnClickListener sheetExpress_click = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // bankArr stays null until the list request succeeds, and it stays an empty array if
            // the server returned no banks.
            if (bankArr == null || bankArr.length == 0) {
                AlertHelper.create1BTAlert(BindBankActivity.this, "请先选择银行");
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
            if (StringUtils.isEmpty(name) || StringUtils.isEmpty(cardName) || StringUtils.isEmpty(cardNum)) {
                netAlert = AlertHelper.create1BTAlert(BindBankActivity.this, "信息不能为空！");
            }
        }
    };

    View.OnClickListener cardOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // After an address pick the button reads "province,city,district", and that joined
            // text is what gets sent as the area value.
            area_id = city_btn.getText().toString();
            // The button texts are compared with their placeholder captions to detect that no bank
            // or city was picked yet; the name and card number must be non-empty.
            if (bank_btn.getText().toString().equals("请选择银行") || area_id.equals("请选择银行所在城市")
                    || StringUtils.isEmpty(bankuser_name.getText().toString()) || StringUtils.isEmpty(card_no.getText().toString())
                    || StringUtils.isEmpty(area_id)) {
                netAlert = AlertHelper.create1BTAlert(BindBankActivity.this, "信息不能为空！");
            } else {
                // The progress dialog stays up until one of the three callbacks dismisses it.
                windowsBar = ProgressBarHelper.createWindowsBar(BindBankActivity.this);
                // bankId is whatever was last set: the first bank's id unless the user picked
                // another bank in the sheet.
                MyNet.Inst().binDingCard(BindBankActivity.this, merchant_id, token, "1", bankuser_name.getText().toString(), card_no.getText().toString(), bankId, area_id,
                        new ApiCallback() {
                            private BankBean bankBean;
                            @Override
                            public void onNetError(String dataString) {
                                if (windowsBar != null && windowsBar.isShowing()) {
                                    windowsBar.dismiss();
                                }
                                // netAlert doubles as a guard: once any alert has been stored in
                                // it, a later network error shows no new alert.
                                if (netAlert == null) {
                                    netAlert = AlertHelper.create1BTAlert(BindBankActivity.this, dataString);
                                }
                            }

                            @Override
                            public void onDataSuccess(JSONObject data) {
                                if (windowsBar != null && windowsBar.isShowing()) {
                                    windowsBar.dismiss();
                                }
                                try {
                                    // The "data" field is parsed into a BankBean so it can be
                                    // returned to the caller on confirm.
                                    bankBean = JSON.parseObject(data.getString("data"), BankBean.class);
                                    AlertHelper.create1BTAlert(BindBankActivity.this, data.getString("msg"), new AlertCallback() {
                                        @Override
                                        public void onConfirm(String text) {
                                            // Only when isDeposit is true and banklistsize is 0
                                            // does the bean go back with result code 123; every
                                            // other case just closes the screen.
                                            if (isDeposit) {
                                                if (banklistsize == 0) {
                                                    Intent intent = getIntent();
                                                    intent.putExtra("bankBean", bankBean);
                                                    // 返回数据
                                                    setResult(123, intent);
                                                    finish();
                                                } else {
                                                    finish();
                                                }
                                            } else {
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                } catch (Exception e) {
                                    // If parsing fails, the progress dialog is already gone but no
                                    // confirmation alert appears and the screen stays open.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDataError(JSONObject data) {
                                if (windowsBar != null && windowsBar.isShowing()) {
                                    windowsBar.dismiss();
                                }
                                AlertHelper.create1BTAlert(BindBankActivity.this, data.getString("msg"));
                            }
                        });
            }
        }
    };

    public void getBankList() {
        MyNet.Inst().bankList(BindBankActivity.this, merchant_id, token, new ApiCallback() {
            @Override
            public void onNetError(String dataString) {
                AlertHelper.create1BTAlert(BindBankActivity.this, dataString);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    // The "data" array becomes the bank list; bankArr, getIdMap and bankid are all
                    // rebuilt from it by index.
                    banklist = JSON.parseArray(data.getString("data"), BankBean.class);
                    bankArr = new String[banklist.size()];
                    for (int i = 0; i < banklist.size(); i++) {
                        bankArr[i] = banklist.get(i).getBank_name().toString();
                        getIdMap.put(banklist.get(i).getBank_name().toString(), i);
                    }
                    // Defaults the selection to the first bank. With an empty list this throws and
                    // the catch below runs, leaving bankArr empty and bankid unchanged.
                    bankId = banklist.get(0).getId().toString();
                    bankid = new String[banklist.size()];
                    for (int j = 0; j < banklist.size(); j++) {
                        bankid[j] = banklist.get(j).getId().toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(BindBankActivity.this, data.getString("msg"));
            }
        });
    }

    View.OnClickListener Address_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAddressSheetDailog();
        }
    };

    private void showAddressSheetDailog() {
        // Does nothing until the worker thread has finished. Because the flag is also set on
        // failure, the map size check is what keeps the picker closed when loading produced at
        // most one city.
        if (!mRegionDataReady || mDistrictDatasMap.size() <= 1) {
            return;
        }
        AddressQuickActionSheet.showAddressSheet(BindBankActivity.this, mProvinceDatas, mCitisDatasMap, mDistrictDatasMap, new AddressQuickActionSheet.OnActionSheetSelected() {
            @Override
            public void onClick(int whichButton, SheetAddressBean address) {
                province_str = address.getProvice();
                city_str = address.getCity();
                district_str = address.getDistrict();
                // This comma-joined text is later read back from the button as area_id by the
                // submit listener.
                city_btn.setText(province_str + "," + city_str + "," + district_str);
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    private void getXMLData() {
        // Runs on its own thread because Android forbids network I/O on the main thread; results
        // are published through the volatile flag, not handed back.
        new Thread() {
            public void run() {
                try {
                    // 服务器上xml文件地址
                    // 获取URL
                    URL url = new URL(MyNet.local("http://ws4.provider.example/resource/open/province_data.xml"));
                    // 打开url连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 设置Request方式
                    conn.setRequestMethod("GET");

                    // 读取返回的xml
                    if (conn.getResponseCode() == 200) {
                        // A response code other than 200 skips parsing entirely, leaving the maps
                        // empty while the flag is still set below.
                        InputStream input = conn.getInputStream();

                        SAXParserFactory spf = SAXParserFactory.newInstance();
                        // 不解析外部实体；解析器不支持这些特性时忽略
                        try {
                            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        } catch (Exception e) {
                        }
                        SAXParser parser = spf.newSAXParser();
                        XmlParserHandler handler = new XmlParserHandler();
                        parser.parse(input, handler);
                        input.close();

                        // If the handler returns null, the size call further down throws, and the
                        // outer catch shows the failure alert.
                        provinceList = handler.getDataList();

                        if (provinceList != null && !provinceList.isEmpty()) {
                            // The "current" names default to the first province, its first city
                            // and that city's first district.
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
                        mProvinceDatas = new String[provinceList.size()];
                        for (int i = 0; i < provinceList.size(); i++) {

                            mProvinceDatas[i] = provinceList.get(i).getName();
                            List<CityModel> cityList = provinceList.get(i).getCityList();
                            String[] cityNames = new String[cityList.size()];
                            for (int j = 0; j < cityList.size(); j++) {
                                cityNames[j] = cityList.get(j).getName();
                                List<DistrictModel> districtList = cityList.get(j).getDistrictList();
                                String[] distrinctNameArray = new String[districtList.size()];
                                DistrictModel[] distrinctArray = new DistrictModel[districtList.size()];
                                for (int k = 0; k < districtList.size(); k++) {
                                    DistrictModel districtModel = new DistrictModel(districtList.get(k).getName(), districtList.get(k).getZipcode());
                                    mZipcodeDatasMap.put(districtList.get(k).getName(), districtList.get(k).getZipcode());
                                    distrinctArray[k] = districtModel;
                                    distrinctNameArray[k] = districtModel.getName();
                                }
                                // Each city's district array is stored under the city name, e.g. a
                                // city with three districts maps to a three-element array.
                                mDistrictDatasMap.put(cityNames[j], distrinctNameArray);
                            }
                            mCitisDatasMap.put(provinceList.get(i).getName(), cityNames);
                        }

                    }
                } catch (Exception e) {
                    // The alert is posted to the UI thread because dialogs cannot be created from
                    // this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertHelper.create1BTAlert(BindBankActivity.this, "地区数据加载失败");
                        }
                    });
                } finally {
                    // Set in finally so that failures also end the waiting; this volatile write
                    // comes after all map writes, which makes them visible to the UI thread once
                    // it reads the flag.
                    mRegionDataReady = true;
                }
            };
        }.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Raising banklistsize from 0 to at least 1 means a bind callback that arrives after
        // leaving no longer returns the BankBean.
        banklistsize = banklistsize + 1;
        if (windowsBar != null && windowsBar.isShowing()) {
            windowsBar.dismiss();
        } else
            finish();
    }
}
