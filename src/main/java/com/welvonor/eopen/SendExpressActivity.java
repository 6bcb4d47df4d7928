/*
 * Lets the user pick a courier company and enter a tracking number, then sends them as one of
 * three requests chosen from the launching intent: a return shipment when an order_return_id extra
 * is present, a logistics change when isUpdate is true, and otherwise a first shipment. onCreate
 * reads the session token and merchant id from MyApp, then initData reads the extras that initView
 * and the submit handler depend on. loadExpressDetail fills expressArr and getIdMap from the
 * server's company list. The courier button opens a sheet over expressArr, and a pick stores the
 * matching logistics_company_id that all three requests send.
 */
package com.welvonor.eopen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ExpressBean;
import com.welvonor.eopen.bean.OrderProductBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 发货或者修改物流
 */
public class SendExpressActivity extends BaseActivity {

    /**
     * Session token passed with every MyNet request on this screen; it is read once in onCreate.
     */
    private String token;
    private MyApp myApp;
    private SharedPreferences sp;
    private TextView top_tittle;
    private Button express_btn;
    private View left_RL, top_LL;
    /**
     * logistics_company_id starts as the intent's value and is replaced whenever a courier is
     * picked; express is the intent's courier name, shown on the button.
     */
    private String merchant_id, order_sn, logistics_company_id, express;
    /**
     * expressArr holds the courier names in server order for the picker; it stays null until the
     * company list loads, and the courier button checks for that.
     */
    private String[] expresses, expressArr;
    private ExpressBean expressBean;
    private List<ExpressBean> expressList = new ArrayList<ExpressBean>();
    private EditText expressid_ET;
    private LinearLayout order_sn_lin;
    private Boolean isAll = false;
    private String Order_return_id;
    private List<OrderProductBean> products_list = new ArrayList<OrderProductBean>();
    private String format;
    private TextView commit;
    private LayoutInflater inflater;
    /**
     * Maps each courier name to its logistics company id; a name repeated in the server list keeps
     * the id of its last occurrence, because later puts overwrite earlier ones.
     */
    private Map<String, String> getIdMap = new HashMap<>();
    private String title;
    /**
     * Defaults to false when the intent has no isUpdate extra, so the screen then runs in
     * first-shipment mode.
     */
    private Boolean isUpdate = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sendexpress);
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        // initData must run before initView, because initView reads isUpdate, Order_return_id and
        // express to set the title, the button label and the order row.
        initData();
        initView();
    }

    private void initData() {
        order_sn = getIntent().getStringExtra("order_sn");
        Order_return_id = getIntent().getStringExtra("order_return_id");
        isUpdate = getIntent().getBooleanExtra("isUpdate", false);
        logistics_company_id = getIntent().getStringExtra("logistics_company_id");
        express = getIntent().getStringExtra("express");
    }

    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        TextView orderid_TV = (TextView) findViewById(R.id.orderid_TV);
        expressid_ET = (EditText) findViewById(R.id.expressid_ET);
        order_sn_lin = (LinearLayout) findViewById(R.id.order_sn_lin);
        express_btn = (Button) findViewById(R.id.express_btn);
        commit = (TextView) findViewById(R.id.commit);
        express_btn.setOnClickListener(express_click);

        if (isUpdate){
            top_tittle.setText("修改快递信息");
            commit.setText("确认");
        }else{
            top_tittle.setText("发货");
            commit.setText("确认发货");
        }

        // The order number row is hidden for a return order, because the return request is keyed
        // by Order_return_id rather than order_sn.
        if (!StringUtils.isEmpty(Order_return_id)) {
            order_sn_lin.setVisibility(View.GONE);
        } else {
            order_sn_lin.setVisibility(View.VISIBLE);

        }
        // Prefills the courier from the intent; with no express extra the button is blank, so the
        // submit check below blocks sending until a courier is picked.
        express_btn.setText(express);
        //提交
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sends nothing and shows an alert when the trimmed tracking number is empty or
                // the button has no courier name; the logistics id itself is not checked here.
                if (StringUtils.isEmpty(expressid_ET.getText().toString().trim())
                        || express_btn.getText().toString().equals("")) {
                    AlertHelper.create1BTAlert(SendExpressActivity.this, "\u4fe1\u606f\u4e0d\u5b8c\u6574");
                } else {
                    // Order_return_id is tested before isUpdate, so a return order always goes
                    // through orderReturn, even when isUpdate is also true.
                    if (!StringUtils.isEmpty(Order_return_id)) {//有值,就为退货订单
                            // Sends the return shipment with the fixed status argument "6", the
                            // chosen company id and the trimmed tracking number.
                            MyNet.Inst().orderReturn(SendExpressActivity.this, merchant_id, token, Order_return_id, "6",
                                    logistics_company_id, expressid_ET.getText().toString().trim(), new ApiCallback() {
                                        @Override
                                        public void onNetError(String data) {
                                            // Opens a network-error alert only when netAlert holds
                                            // none yet, so repeated failures do not stack dialogs.
                                            if (netAlert == null)
                                                netAlert = AlertHelper.create1BTAlert(SendExpressActivity.this, data);
                                        }

                                        @Override
                                        public void onDataSuccess(JSONObject data) {
                                            try {
                                                // Only the alert's confirm button closes the screen;
                                                // cancelling leaves the user here with the entered
                                                // data.
                                                AlertHelper.create1BTAlert(SendExpressActivity.this, data.getString("msg"), new AlertCallback() {
                                                    @Override
                                                    public void onConfirm(String data) {
                                                        setResult(251);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onDataError(JSONObject data) {
                                            // The server's error message is shown and the screen
                                            // stays open, so the user can correct the input and
                                            // submit again.
                                            AlertHelper.create1BTAlert(SendExpressActivity.this, data.getString("msg"));
                                        }
                                    });
                    } else {
                        order_sn_lin.setVisibility(View.VISIBLE);
                        if (isUpdate){//修改
                            // The change request is keyed by order_sn and sends the currently
                            // chosen company id with the new tracking number.
                            MyNet.Inst().logisticsmodify(SendExpressActivity.this, merchant_id, token, order_sn,
                                    logistics_company_id, expressid_ET.getText().toString().trim(), new ApiCallback() {
                                        @Override
                                        public void onNetError(String data) {
                                            if (netAlert == null)
                                                netAlert = AlertHelper.create1BTAlert(SendExpressActivity.this, data);
                                        }

                                        @Override
                                        public void onDataSuccess(JSONObject data) {
                                            // Like the other two branches, this one returns result
                                            // code 251 only after the user confirms the alert.
                                            AlertHelper.create1BTAlert(SendExpressActivity.this, data.getString("msg"), new AlertCallback() {
                                                @Override
                                                public void onConfirm(String data) {
                                                    setResult(251);
                                                    finish();
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                        }

                                        @Override
                                        public void onDataError(JSONObject data) {
                                            AlertHelper.create1BTAlert(SendExpressActivity.this, data.getString("msg"));
                                        }
                                    });
                        }else {//发货
                            // Unlike the other two requests, shipMent takes the tracking number
                            // before the logistics company id.
                            MyNet.Inst().shipMent(SendExpressActivity.this, merchant_id, token, order_sn,
                                    expressid_ET.getText().toString().trim(), logistics_company_id, new ApiCallback() {
                                        @Override
                                        public void onDataSuccess(JSONObject data) {
                                            try {
                                                AlertHelper.create1BTAlert(SendExpressActivity.this, data.getString("msg"), new AlertCallback() {
                                                    @Override
                                                    public void onConfirm(String data) {
                                                        setResult(251);
                                                        finish();
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onDataError(JSONObject data) {
                                            AlertHelper.create1BTAlert(SendExpressActivity.this, data.getString("msg"));
                                        }

                                        @Override
                                        public void onNetError(String data) {
                                            if (netAlert == null)
                                                netAlert = AlertHelper.create1BTAlert(SendExpressActivity.this, data);
                                        }
                                    });
                        }
                    }


                }
            }
        });
        orderid_TV.setText(order_sn);
        left_RL.setOnClickListener(left);
        // The company list is requested only after every listener is set; until it answers, the
        // courier button shows the select-a-courier alert instead of the sheet.
        loadExpressDetail();
    }

    private void loadExpressDetail() {
        MyNet.Inst().logisticsCompany(this, merchant_id, token, new ApiCallback() {

            @Override
            public void onDataSuccess(JSONObject data) {

                try {
                    // Parses the response's "data" field as a list of ExpressBean; a failure here
                    // is only printed, and if it happens before expressArr is assigned the picker
                    // stays unavailable.
                    expressList = JSON.parseArray(data.getString("data"), ExpressBean.class);
                    // Puts the intent's courier name back on the button once the list has arrived.
                    express_btn.setText(express);
                    expressArr = new String[expressList.size()];
                    for (int i = 0; i < expressList.size(); i++) {
                        expressArr[i] = expressList.get(i).getName();
                        getIdMap.put(expressArr[i], expressList.get(i).getLogistics_company_id());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(SendExpressActivity.this, data.getString("msg"));
            }

            @Override
            public void onNetError(String data) {
                if (netAlert == null)
                    netAlert = AlertHelper.create1BTAlert(SendExpressActivity.this, data);
            }
        });
    }

    /**
     * Top-left back control; it closes the screen without setting a result.
     */
    View.OnClickListener left = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            SendExpressActivity.this.finish();

        }
    };

    View.OnClickListener express_click = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Guards against a list that has not loaded or came back empty: with no names to
            // offer, the sheet is not opened and an alert is shown instead.
            if (expressArr == null || expressArr.length == 0) {
                AlertHelper.create1BTAlert(SendExpressActivity.this, "请选择快递");
                return;
            }
            showExpressSheetDailog();
        }
    };


    private void showExpressSheetDailog() {
        AddressQuickActionSheet.showExpressSheet(SendExpressActivity.this, expressArr,
                new AddressQuickActionSheet.OnActionExpressSheetSelected() {

                    @Override
                    public void onClick(String express_str) {
                        express_btn.setText(express_str);
                        // Looks the id up by the chosen display name, so every later request sends
                        // the id stored for that name in getIdMap.
                        logistics_company_id = getIdMap.get(express_str);

                    }


                });
    }


}
