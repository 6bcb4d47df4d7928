/*
 * Lets the merchant pin, delete, add and edit the product groups of one level, starting from the
 * list the previous screen passed under "list". Rows sit in a SwipeMenuListView whose swipe menu
 * has pin-to-top at index 0 and delete at index 1. Each menu item calls MyNet, after which list is
 * reloaded or left as it is. Adding uses request 111 and editing uses request 110, both through
 * FillClassifyActivity, and a result carrying is_success reloads through refreshData and the
 * shared callback. is_main chooses between first-level groups and children of parent_id, and
 * is_success goes back to the caller on back press.
 */
package com.welvonor.eopen.ui.shop.product;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ProductGroupBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.swipemenulistview.SwipeMenu;
import com.welvonor.eopen.swipemenulistview.SwipeMenuCreator;
import com.welvonor.eopen.swipemenulistview.SwipeMenuItem;
import com.welvonor.eopen.swipemenulistview.SwipeMenuListView;
import com.welvonor.eopen.utils.DbTOPxUtil;

import java.util.ArrayList;
import java.util.List;

public class EditClassifyManagerActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    /**
     * The rows shown by SlideAdapter; it starts as a copy of the caller's list, is shrunk by a
     * local delete and is replaced by server reloads.
     */
    private List<ProductGroupBean> list = new ArrayList<ProductGroupBean>();

    private SlideAdapter adapter;
    private SwipeMenuListView lv_classify_listview;

    private String merchant_id;

    private View addClassify_tv;
    private View left_RL;
    private View right_RL;
    private TextView right_text;
    private View no_RL;
    private View no_msg_rl;
    private TextView no_text;

    private int page = 1;
    private int per_num = 20;

    private String load_str;
    private String parent_id="";
    /**
     * True for first-level groups. It changes the title and the add form's extras, and it makes
     * refreshData fetch with an empty parent id.
     */
    private Boolean is_main;
    private boolean isClear = false;
    /**
     * Set once any pin, delete or child edit succeeds; onBackPressed returns it to the caller.
     */
    private Boolean is_success = false;
    private MyApp myApp;
    private String token;
    private Boolean is_edit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editclassifymanager);
        myApp = (MyApp) getApplication();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        is_main = getIntent().getBooleanExtra("is_main", false);
        is_edit=getIntent().getBooleanExtra("is_edit",false);
        parent_id=getIntent().getStringExtra("parent_id");
        // The caller must pass an ArrayList under "list", because addAll would throw on a null
        // extra; ClassifyMoreManageActivity passes its own list here.
        list.addAll((ArrayList<ProductGroupBean>)getIntent().getSerializableExtra("list"));
        initView();
    }

    private void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        right_RL = findViewById(R.id.right_RL);
        left_RL = findViewById(R.id.left_RL);
        right_text = (TextView) findViewById(R.id.right_text);
        if (is_main) {
            top_tittle.setText("一级分组编辑");
        } else {
            top_tittle.setText("商品分组编辑");
        }

        right_RL.setVisibility(View.GONE);

        addClassify_tv = findViewById(R.id.addClassify_tv);
        lv_classify_listview = (SwipeMenuListView) findViewById(R.id.lv_classifyManager);

        no_msg_rl = getLayoutInflater().inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        addClassify_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First-level creation passes group_num "0" and no parent. Second-level creation
                // passes parent_id and the parent's name, taken from this screen's own launch
                // extras.
                if (is_main) {
                    Intent intent = new Intent(EditClassifyManagerActivity.this, FillClassifyActivity.class);
                    intent.putExtra("tiltle", "添加分组");
                    intent.putExtra("group_num", "0");//分组编号
                    intent.putExtra("is_create", true);//是否添加新页面
                    intent.putExtra("is_main", true);//是否一级分组
                    startActivityForResult(intent, 111);
                } else {
                    Intent intent = new Intent(EditClassifyManagerActivity.this, FillClassifyActivity.class);
                    intent.putExtra("tiltle", "添加分组");
                    intent.putExtra("is_create", true);//是否添加新页面
                    intent.putExtra("is_main", false);//是否一级分组
                    intent.putExtra("is_edit", true);
                    intent.putExtra("parent_id", parent_id);//父id
                    intent.putExtra("group_main_name", getIntent().getStringExtra("group_main_name"));//分组名
                    startActivityForResult(intent, 111);
                }
            }
        });

        // Added before setAdapter; the footer occupies position list.size(), which the row click
        // handler skips.
        lv_classify_listview.addFooterView(no_msg_rl);
        adapter = new SlideAdapter();
        lv_classify_listview.setAdapter(adapter);

        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            // Builds the same two 70dp-wide items for every row. The order they are added fixes
            // the index later given to onMenuItemClick: 0 for pin-to-top and 1 for delete.
            @Override
            public void create(SwipeMenu menu) {
                // create "up" item
                SwipeMenuItem upItem = new SwipeMenuItem(
                        getApplicationContext());
                upItem.setBackground(new ColorDrawable(Color.rgb(0xB1, 0xB1, 0xB1)));
                // set item width
                upItem.setWidth(DbTOPxUtil.dip2px(EditClassifyManagerActivity.this, 70));
                upItem.setTitle("置顶");
                upItem.setTitleSize(13);
                upItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(upItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.setWidth(DbTOPxUtil.dip2px(
                        EditClassifyManagerActivity.this, 70));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(13);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        lv_classify_listview.setMenuCreator(creator);

        // step 2. listener item click event
        lv_classify_listview
                .setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public void onMenuItemClick(int position, SwipeMenu menu,
                                                int index) {
                        // index is the menu item's place in the order the creator added the items.
                        switch (index){
                            case 0:
                                // Pinning leaves list untouched until the server confirms, after
                                // which TopGroup reloads the whole level.
                                TopGroup(list.get(position).getGroup_id());
                                break;
                            case 1:
                                // delete
                                ProductGroupBean bean=list.remove(position);
                                adapter.notifyDataSetChanged();
                                DeleteGroup(bean.getGroup_id());
                                break;
                        }
                    }
                });

        lv_classify_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or beyond list.size() belong to the footer; for example, with 3
                // groups a tap on position 3 hits the empty-state view and is ignored.
                if (position >= list.size()) {
                    return;
                }
                // Editing uses request code 110, which keeps it apart from adding in
                // onActivityResult, although both lead to the same reload.
                Intent intent = new Intent(EditClassifyManagerActivity.this, FillClassifyActivity.class);
                intent.putExtra("group_id", list.get(position).getGroup_id());
                intent.putExtra("group_name", list.get(position).getGroup_name());
                intent.putExtra("group_num", list.get(position).getNum());
                intent.putExtra("is_main", is_main);
                intent.putExtra("is_edit", true);//是否能编辑
                intent.putExtra("tiltle", "编辑分组");
                startActivityForResult(intent, 110);
            }
        });
    }

    /**
     * 删除分组
     */
    private void DeleteGroup(String group_id) {
        // On success, list already lacks the removed row, so only the adapter is refreshed and
        // is_success recorded. Both failure paths show an alert and reload from the server.
        MyNet.Inst().DeleteGroup(this, token, merchant_id, group_id, new ApiCallback() {

            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data);
                refreshData();
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                is_success = true;
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data.getString("msg"));
                refreshData();
            }
        });
    }

    /**
     * 分组置顶
     */
    private void TopGroup(String group_id){
        // Only success changes anything: is_success is set and getGroupMain_list pulls the new
        // order, while failures just show an alert.
        MyNet.Inst().TopGroup(this, token, merchant_id, group_id, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                is_success = true;
                getGroupMain_list();
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * 重新获取分组列表
     */
    private void getGroupMain_list() {
        // Queries the children of parent_id and replaces list with them. Both failure callbacks do
        // nothing, so list stays as it was.
        MyNet.Inst().productGroup(EditClassifyManagerActivity.this, token, merchant_id, parent_id, new ApiCallback() {
            @Override
            public void onNetError(String data) {
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                // The list is cleared before the new array is added, so the pinned group appears
                // in the server's order rather than being appended.
                list.clear();
                list.addAll(JSON.parseArray(data.getString("data"), ProductGroupBean.class));
                if (list.size() == 0) {
                    no_RL.setVisibility(View.VISIBLE);
                } else {
                    no_RL.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDataError(JSONObject data) {


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes behave the same way: a child result with is_success marks this screen
        // as changed and reloads the list.
        switch (requestCode) {
            case 110:
                if (data != null && data.getBooleanExtra("is_success", false)) {
                    is_success = true;
                    refreshData();
                }
                break;
            case 111:
                if (data != null && data.getBooleanExtra("is_success", false)) {
                    is_success = true;
                    refreshData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重新加载分组列表
     */
    private void refreshData() {
        // isClear is set here, and the shared callback sets it back to false after replacing the
        // rows.
        isClear = true;
        if (is_main) {
            // First-level groups are requested with an empty parent id, and second-level groups
            // with parent_id.
            MyNet.Inst().productGroup(this, token, merchant_id, "", callback);
        } else {
            MyNet.Inst().productGroup(this, token, merchant_id, parent_id, callback);
        }
    }

    /**
     * 刷新并展示分组列表
     */
    ApiCallback callback = new ApiCallback() {

        @Override
        public void onDataSuccess(JSONObject data) {
            // Always clears before adding the parsed "data" array, so a reload replaces rows
            // rather than appending them; an empty array makes the footer visible.
            list.clear();
            list.addAll(JSON.parseArray(data.getString("data"), ProductGroupBean.class));
            if (list.size() == 0) {
                no_RL.setVisibility(View.VISIBLE);
            } else {
                no_RL.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            isClear = false;
        }

        @Override
        public void onDataError(JSONObject data) {

            // Server errors show the msg field and network errors show the raw error text; list is
            // left unchanged in both cases.
            AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data.getString("msg"));
        }

        @Override
        public void onNetError(String data) {

            AlertHelper.create1BTAlert(EditClassifyManagerActivity.this, data);
        }
    };


    @Override
    public void onBackPressed() {
        //返回时带回分组是否有改动
        Intent data = getIntent();
        // The launch intent goes back as the result with code 111, so the caller's
        // onActivityResult can read is_success and decide whether to reload.
        data.putExtra("is_success", is_success);
        setResult(111, data);
        finish();
        super.onBackPressed();
    }

    /**
     * Caches a row's views in its tag; delete_RL is the row's own button for revealing the swipe
     * menu.
     */
    private static class ViewHolder {

        public TextView tv_group_name;
        public TextView tv_goods_num;
        public View delete_RL;
    }

    /**
     * Binds the entries of list to swipeable rows, using positions as item ids.
     */
    private class SlideAdapter extends BaseAdapter {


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
        public View getView(final int position, View convertView, final ViewGroup parent) {

            ViewHolder holder = null;
            // 复用convertView
            if (convertView == null) {

                // Views are inflated only for new rows; recycled rows reuse the holder stored in
                // their tag.
                convertView = getLayoutInflater().inflate(
                        R.layout.edit_slideitem_classifymanager, null);
                holder = new ViewHolder();
                holder.tv_group_name = (TextView) convertView
                        .findViewById(R.id.tv_group_name);
                holder.tv_goods_num = (TextView) convertView
                        .findViewById(R.id.tv_goods_num);
                holder.delete_RL = convertView.findViewById(R.id.delete_RL);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_group_name.setText(list.get(position).getGroup_name());
            holder.tv_goods_num.setText(list.get(position).getNum());
            // Rebound on every bind so that a recycled row opens the menu for its current
            // position. Tapping it opens the same swipe menu that a swipe gesture would.
            holder.delete_RL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    lv_classify_listview.smoothOpenMenu(position);
                }
            });
            return convertView;
        }
    }
}
