/*
 * Shows the history of one refund request. onCreate takes the token and merchant id from the
 * application and order_return_id from the Intent, shows a progress dialog and asks MyNet for the
 * refund log. On success the response's "data" array becomes list, and only then does initView set
 * the title, the back button and the adapter. Adapter reads list directly, so the list is bound
 * only after data has arrived. On a network or data error the dialog is dismissed, an alert shows
 * the message, and initView is not called.
 */
package com.welvonor.eopen.ui.shop.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

public class RefundLogActivity extends Activity {
    private Context context;
    private MyApp myApp;
    private String token;
    private String merchant_id;
    private String order_return_id;
    private TextView top_tittle;
    private View left_RL;
    private Dialog windowsBar;
    private ListView lv_activity_refund_log;
    private Adapter adapter;
    /**
     * Shared by the success callback, which sets it, and by every Adapter method, which reads it.
     */
    private JSONArray list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_log);
        context=this;
        myApp = (MyApp) getApplicationContext();
        token=myApp.getToken();
        merchant_id=myApp.getMerchant_id();
        order_return_id=getIntent().getStringExtra("order_return_id");


        System.out.println("----- RefundLogActivity-order_return_id -----"+order_return_id);
        // Created before the request so that each callback can dismiss it.
        windowsBar= ProgressBarHelper.createWindowsBar(this);
        MyNet.Inst().refundLog(context, token, merchant_id, order_return_id, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(context, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                windowsBar.dismiss();
                System.out.println(""+data);
                // list is set before initView because attaching the adapter makes the ListView
                // call getCount, which reads list.size().
                list = data.getJSONArray("data");
                initView();
            }

            @Override
            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                // Shows the "msg" field of the error response in a one-button alert.
                AlertHelper.create1BTAlert(context, data.getString("msg"));
            }
        });



    }

    private void initView(){

        top_tittle = (TextView) findViewById(R.id.top_tittle);
        top_tittle.setText("退款记录");

        findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        lv_activity_refund_log=(ListView)findViewById(R.id.lv_activity_refund_log);
        adapter=new Adapter();
        lv_activity_refund_log.setAdapter(adapter);
    }








    /**
     * Adapter over the list field itself, with no copy: row i shows element i, and an item's id is
     * its position.
     */
    class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // One entry a row: who did what, and when.
            if (convertView == null) {
                // The built-in two-line layout is inflated only when the ListView supplies no
                // recycled row; recycled rows just get their texts replaced.
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, null);
            }
            // text1 joins operate_name and content with a full-width colon; text2 holds
            // create_date.
            JSONObject log = list.getJSONObject(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(log.getString("operate_name") + "：" + log.getString("content"));
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(log.getString("create_date"));
            return convertView;
        }
    }

}
