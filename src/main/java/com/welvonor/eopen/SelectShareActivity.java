/*
 * Lists the merchant's suppliers and lets the user choose one, whose id is returned to the caller
 * as the share scope. initData shows a progress dialog and issues one supplier request; the shared
 * callback fills list and refreshes MyAdapter. Tapping a row asks for confirmation, and on confirm
 * stores that row's supplier id. The right-hand button then returns supplier_id with RESULT_OK,
 * and the value is null when no row was confirmed.
 */
package com.welvonor.eopen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.util.ArrayList;
import java.util.List;

public class SelectShareActivity extends BaseActivity {

    private MyApp myApp;
    private LayoutInflater inflater;
    private Dialog dialog;
    private Handler mHandler;
    private String merchant_id, token;
    /**
     * Total reported by the server, parsed again on each successful response.
     */
    private int totalResult;
    private ListView listview;
    private MyAdapter adapter;
    private String supplier_id;
    private View parentView;
    /**
     * When true, a successful response replaces the list instead of appending to it; it starts
     * false.
     */
    private boolean isClear = false;
    private boolean isLoading;
    /**
     * Backing data for MyAdapter, grown by the request callback.
     */
    private List<SupplierBean> list = new ArrayList<SupplierBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_share);
        inflater = getLayoutInflater();
        parentView = inflater.inflate(R.layout.activity_select_share, null);
        mHandler = new Handler();
        myApp = (MyApp) getApplicationContext();
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();
        initData();
        initView();

    }

    private void initData() {
        // The dialog is created before the request so the callback can dismiss it on success, on a
        // data error or on a network error.
        dialog = ProgressBarHelper.createWindowsBar(SelectShareActivity.this);
        MyNet.Inst().Mysuppliers(SelectShareActivity.this, token, merchant_id, 0, 0,
                0, 0, callback);
    }

    private void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        TextView right_text = (TextView) findViewById(R.id.right_text);
        TextView left_text = (TextView) findViewById(R.id.left_text);
        RelativeLayout left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        RelativeLayout right_RL = (RelativeLayout) findViewById(R.id.right_RL);
        listview = (ListView) findViewById(R.id.id_listview);

        adapter = new MyAdapter();
        listview.setAdapter(adapter);

        top_tittle.setText("选择分享范围");
        right_text.setText("确定");
        right_text.setTextColor(getResources().getColor(R.color.orange));
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        right_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SelectShareActivity.this,
                        DynamicActivity.class);
                // supplier_id is set only by confirming a row; without that, the extra carries
                // null.
                intent.putExtra("supplier_id", supplier_id);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    public class MyAdapter extends BaseAdapter {
        private boolean check;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.select_share_item,
                        null);
                holder = new ViewHolder();
                holder.icn = (TextView) convertView.findViewById(R.id.icn);
                holder.own_tran = (TextView) convertView.findViewById(R.id.own_tran);
                holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
                holder.xian = (RelativeLayout) convertView.findViewById(R.id.xian);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.own_tran.setText(list.get(position).getSupplier_name());
            // The divider is hidden on the last row and shown on the others. Both branches are
            // needed because a recycled view may carry either state.
            if(position==list.size()-1)  holder.xian.setVisibility(View.GONE);
            else holder.xian.setVisibility(View.VISIBLE);
            // A new listener is attached on every bind, so the captured position always matches
            // the row now shown.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertHelper.create2BTAlert(SelectShareActivity.this,
                            "选择当前供应商可见", "确定", "取消", new AlertCallback() {
                                @Override
                                public void onConfirm(String data) {
                                    // The id is looked up when the user confirms, so it comes from
                                    // whatever sits at this position in list at that moment.
                                    supplier_id = list.get(position).getSupplier_id();
                                }
                                @Override
                                public void onCancel() {

                                }
                            });
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView icn;
            TextView own_tran;
            RelativeLayout item;
            View xian;
        }

    }

    /**
     * Shared by the single request from initData; every branch dismisses the progress dialog if it
     * is still showing.
     */
    ApiCallback callback = new ApiCallback() {
        @Override
        public void onDataSuccess(JSONObject data) {
            if (null != dialog && dialog.isShowing())
                dialog.dismiss();
            if (isClear)
                list.clear();
            // total arrives as a string inside data and is parsed to an int. A non-numeric value
            // throws NumberFormatException before the list is touched.
            totalResult = Integer.parseInt(data.getJSONObject("data")
                    .getString("total"));
            // The parsed suppliers are appended, and notifyDataSetChanged redraws the rows.
            list.addAll(JSON.parseArray(data.getJSONObject("data")
                            .getString("list"),
                    SupplierBean.class));
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onDataError(JSONObject data) {
            if (null != dialog && dialog.isShowing())
                dialog.dismiss();
            // Shows the server's msg text in a one-button alert.
            AlertHelper.create1BTAlert(SelectShareActivity.this,
                    data.getString("msg"));
        }

        @Override
        public void onNetError(String data) {
            isLoading = false;
            if (null != dialog && dialog.isShowing())
                dialog.dismiss();
            // Only one network alert is kept in netAlert, so repeated failures do not stack
            // dialogs.
            if (netAlert == null)
                netAlert = AlertHelper.create1BTAlert(SelectShareActivity.this, data);
        }
    };
}
