/*
 * Lists the second-level product groups under one parent group for the current merchant, and
 * routes to the screens that add, edit or browse them. Loading always runs refreshData, then
 * loadMore, then MyNet.productGroup; the shared callback replaces the contents of list and toggles
 * the empty-state footer, and MyAdapter renders that same list. Every child screen is started with
 * request code 111. A child result carrying is_success, or an app-wide broadcast of type 38,
 * triggers the same reload. is_success is remembered so that onBackPressed can tell the launching
 * screen that something changed.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ProductGroupBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassifyMoreManageActivity extends BaseActivity {


    private TextView btn_classfyManager_add;
    private TextView btn_classfyManager_management;

    private ListView lv_classifyManager;
    private String merchant_id;
    private String group_name;
    private String group_num;
    private String parent_id;

    private Dialog windowsBar;

    /**
     * Set by refreshData so the next successful response replaces list instead of appending to it;
     * nothing here sets it back to false, so every load in this screen replaces the rows.
     */
    private boolean isClear = false;
    /**
     * Becomes true once a child screen reports a change and then stays true; onBackPressed sends
     * it back to the caller.
     */
    private boolean is_success = false;

    private String load_str;
    private View no_msg_rl;
    private View no_RL;
    private TextView no_text;

    private MyAdapter adapter;
    private int resultCode;
    /**
     * The single source of rows for MyAdapter and the payload handed to
     * EditClassifyManagerActivity; it is an ArrayList, which lets it travel as a Serializable
     * extra and be cast back to ArrayList on the receiving side.
     */
    private List<ProductGroupBean> list = new ArrayList<ProductGroupBean>();

    private boolean isRefresh=false;

    private TextView top_tittle;
    private MyApp myApp;
    private SharedPreferences sp; // 获取所有必填类
    private String token;
    private LayoutInflater inflater;
    /**
     * Registered on the application context in initReceiver and unregistered on that same context
     * in onDestroy; it reloads only when the type extra equals 38, and any other type, including
     * the TYPE_NONE default, is ignored.
     */
    private BroadcastReceiver bReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type=intent.getIntExtra("type",BroadcastDefine.TYPE_NONE);
            if(type==38){
                refreshData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupmanager);
        inflater = getLayoutInflater();
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        MyApp.addActivity(this);
        // parent_id decides which groups are fetched and is passed to every child; group_name
        // becomes the title and the parent name shown by children.
        parent_id = getIntent().getStringExtra("parent_id");
        group_name = getIntent().getStringExtra("group_name");
        group_num = getIntent().getStringExtra("group_num");
        resultCode = getIntent().getIntExtra("resultCode", 0);
        initView();
    }

    private void initView() {

        top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);

        top_tittle.setText(group_name);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_classfyManager_add = (TextView) findViewById(R.id.btn_classfyManager_add);//顶部添加分组显示
        btn_classfyManager_management = (TextView) findViewById(R.id.btn_classfyManager_management);//管理显示
        btn_classfyManager_add.setText("添加二级分组");
        btn_classfyManager_management.setText("二级分组管理");

        lv_classifyManager = (ListView) findViewById(R.id.lv_classifyManager);
        // The empty-state view is a list footer rather than a separate layout, so it scrolls with
        // the list; only no_RL inside it is toggled.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

        btn_classfyManager_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the group form in create mode for a new second-level group under
                // parent_id; its outcome returns through onActivityResult under request code 111.
                Intent intent = new Intent(ClassifyMoreManageActivity.this, FillClassifyActivity.class);
                intent.putExtra("tiltle", "添加二级分组");
                intent.putExtra("group_num", "0");//分组编号
                intent.putExtra("is_create", true);//是否添加新页面
                intent.putExtra("is_main", false);//是否一级分组
                intent.putExtra("is_edit", true);//是否能编辑
                intent.putExtra("parent_id", parent_id);//父id
                intent.putExtra("resultCode", 111);
                startActivityForResult(intent, 111);
            }
        });

        //顶部管理显示
        btn_classfyManager_management.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击后进入到分组编辑页面
                if (list.size() > 0) {
                    // Only reachable when at least one group is loaded; the editor receives the
                    // whole list plus parent_id, so it can reload the same level by itself.
                    Intent intent = new Intent(ClassifyMoreManageActivity.this, EditClassifyManagerActivity.class);
                    intent.putExtra("list", (Serializable) list);
                    intent.putExtra("parent_id", parent_id);//父id
                    intent.putExtra("group_main_name", group_name);//分组名
                    intent.putExtra("resultCode", 111);
                    intent.putExtra("is_edit", true);//是否能编辑
                    startActivityForResult(intent, 111);
                }
            }
        });

        // The footer is added before setAdapter, which older ListView versions require; it sits at
        // position list.size(), after the last group.
        lv_classifyManager.addFooterView(no_msg_rl);
        adapter = new MyAdapter();
        lv_classifyManager.setAdapter(adapter);
        windowsBar = null;
        // The dialog is created here and is closed by whichever callback branch runs first.
        windowsBar = ProgressBarHelper.createWindowsBar(this);
        // The receiver is registered before the first load, so a type-38 broadcast arriving during
        // the request also causes a reload.
        initReceiver();
        refreshData();

    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
        getApplicationContext().registerReceiver(bReceiver, intentFilter);
    }

    /**
     * 清空列表后重新加载
     */
    private void refreshData() {
        isClear = true;
        loadMore();
    }

    /**
     * 请求二级分组列表
     */
    private void loadMore() {
        // Reuses the shared callback; passing parent_id limits the result to the children of that
        // group.
        MyNet.Inst().productGroup(this, token, merchant_id, parent_id, callback);
    }


    ApiCallback callback = new ApiCallback() {

        @Override
        public void onDataSuccess(JSONObject data) {
            // Every outcome closes the progress dialog if it is showing, so the dialog never
            // outlives the request.
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            try {
                if(isClear){
                    list.clear();
                }
                // The "data" field is parsed as a JSON array of ProductGroupBean. For example, two
                // objects give two rows and hide the footer, while an empty array shows the
                // footer.
                list.addAll(JSON.parseArray(data.getString("data"), ProductGroupBean.class));
                if (list.size() == 0) {
                    no_RL.setVisibility(View.VISIBLE);
                } else {
                    no_RL.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                // On any parsing or binding exception, the footer and adapter still match what
                // list now holds before the alert is shown.
                no_RL.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
                AlertHelper.create1BTAlert(ClassifyMoreManageActivity.this, "数据解析失败");
            }
        }

        @Override
        public void onDataError(JSONObject data) {

            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            // Server-side errors show the response's msg field, whereas network errors only close
            // the dialog and show no alert.
            AlertHelper.create1BTAlert(ClassifyMoreManageActivity.this, data.getString("msg"));
        }

        @Override
        public void onNetError(String data) {

            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All children are started with 111, so any child reporting is_success lands here. The
        // title is replaced with the returned title extra and the list is reloaded.
        switch (requestCode) {
            case 111:
                if (data != null && data.getBooleanExtra("is_success", false)) {
                    is_success=true;
                    top_tittle.setText(data.getStringExtra("title"));
                    refreshData();
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onBackPressed() {
        // The original launch intent is reused as the result, so the caller gets its own extras
        // back plus is_success under result code 111. The top-left back button calls finish
        // without this step, so that path returns no flag.
        Intent data = getIntent();
        data.putExtra("is_success", is_success);
        setResult(111, data);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in initReceiver on the same application context, so the
        // receiver does not stay registered after this screen is gone.
        getApplicationContext().unregisterReceiver(bReceiver);
        super.onDestroy();
    }


    /**
     * Maps each entry of list to one row; item ids are simply positions.
     */
    class MyAdapter extends BaseAdapter {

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
            ViewHolder viewHolder;
            // Rows are inflated once and then recycled, and the ViewHolder kept in the view's tag
            // avoids repeating findViewById.
            if (convertView == null) {
                convertView = View.inflate(ClassifyMoreManageActivity.this, R.layout.lv_item_classifymanager, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
                viewHolder.tv_goods_num = (TextView) convertView.findViewById(R.id.tv_goods_num);
                viewHolder.item = convertView.findViewById(R.id.item);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_group_name.setText(list.get(position).getGroup_name());
            // The goods count is shown with the 商品 suffix; for example, a count of 5 displays as
            // 5商品.
            viewHolder.tv_goods_num.setText(list.get(position).getNum() + "商品");
            // The listener is replaced on every bind because a recycled row may now show a
            // different position. Tapping opens that group's goods list under request code 111.
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ClassifyMoreManageActivity.this, ClassifyGoodsActivity.class);
                    intent.putExtra("group_id", list.get(position).getGroup_id());
                    intent.putExtra("group_main_name", group_name);//分组名
                    intent.putExtra("group_more_name", list.get(position).getGroup_name());
                    intent.putExtra("group_num", list.get(position).getNum());
                    intent.putExtra("resultCode", 111);
                    startActivityForResult(intent,111);

                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tv_group_name;
            TextView tv_goods_num;
            View item;
        }
    }


}
