/*
 * Searches a group's members by keyword, lets the user tick rows, and removes the ticked members
 * from the group in one request. onCreate reads the merchant id and token from the application and
 * the group id from the intent. The search button calls refreshData, which replaces
 * getGroupMemberList and rebuilds wait_check as one false flag per row. The adapter, the
 * select-all button and the confirm button all read and write wait_check by position, so it must
 * stay as long as getGroupMemberList. After a successful deletion a refresh broadcast is sent and
 * the screen closes.
 */
package com.welvonor.eopen.ui.im;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RongYunGroupChatDeleSearchActivity extends BaseActivity {
    private Dialog dialog;
    /**
     * Comma-joined ids built by confirmOnClick and reset to "" at each tap, so with nothing ticked
     * it stays empty and the failure alert is shown.
     */
    private String user_ids = "";
    private Boolean is_check;
    private PItemListAdpater adapter;
    private EditText dele_ET;
    private ListView dele_listview;
    private TextView search_TV;
    private RelativeLayout left_RL;
    private View non_partner_rl;
    private String token;
    private String search_name;
    private MyApp myApp;
    private String merchant_id;
    private String getGroup_idString = "";
    private TextView supplys_num;
    private LayoutInflater inflater;
    private Handler mHandler;
    private ContactSupplierBean suppliersBean;

    private ImageView all_check;
    private TextView searchbutton;
    private EditText content;
    View add_LL;
    private boolean noMoreData;
    // 当前处于加载状态
    private boolean isLoading;
    private boolean isClear;
    private int pageIndex, pageNumber;
    private int visibleItemCount;
    private int visibleLastIndex;
    /**
     * Reused for every confirm tap and cleared with setLength(0) first, so ids from an earlier tap
     * never carry over.
     */
    StringBuffer sb = new StringBuffer();
    /**
     * One flag per row of getGroupMemberList at the same index; getView calls
     * wait_check.get(position), so a list shorter than the member list would throw
     * IndexOutOfBoundsException.
     */
    private List<Boolean> wait_check = new ArrayList<>();

    private int totalResult;

    private String searchString = "";
    /**
     * Starts empty so the list shows no rows before the first search, and is replaced as a whole
     * object by each successful refreshData.
     */
    List<RongYunQueryGroupMemberBean> getGroupMemberList = new ArrayList<RongYunQueryGroupMemberBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rongyun_groupdelete_search);
        inflater = getLayoutInflater();
        mHandler = new Handler();
        myApp = (MyApp) getApplicationContext();
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();
        getGroup_idString = getIntent().getStringExtra("group_id");
        initView();
    }

    private void initView() {
        dele_ET = (EditText) findViewById(R.id.dele_ET);
        add_LL = findViewById(R.id.add_LL);
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        searchbutton = (TextView) findViewById(R.id.search_TV);
        content = (EditText) findViewById(R.id.order_ET);
        dele_listview = (ListView) findViewById(R.id.dele_listview);
        non_partner_rl = findViewById(R.id.non_partner_rl);
        search_TV = (TextView) findViewById(R.id.search_TV);
        supplys_num = (TextView) findViewById(R.id.supplys_num);
        all_check = (ImageView) findViewById(R.id.all_check);
        add_LL.setOnClickListener(confirmOnClick);
        all_check.setOnClickListener(all_checkOnClick);
        adapter = new PItemListAdpater();
        dele_listview.setAdapter(adapter);

        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        search_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search is refused only when both the keyword and the group id are empty; an
                // empty keyword with a group id still searches and sends "" as the term.
                if (StringUtils.isEmpty(dele_ET.getText().toString().trim()) && StringUtils.isEmpty(getGroup_idString)) {
                    AlertHelper.create1BTAlert(RongYunGroupChatDeleSearchActivity.this, "输入为空");
                } else {
                    // Stored in a field because refreshData reads searchString rather than taking
                    // it as a parameter.
                    searchString = dele_ET.getText().toString().trim();
                    refreshData();
                }
            }
        });
    }

    View.OnClickListener confirmOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Joins the user_id of each ticked row with commas, and substring(1) drops the
            // leading comma. For example, ids 7 and 9 give ",7,9" and then "7,9".
            sb.setLength(0);
            user_ids = "";
            for (int i = 0; i < getGroupMemberList.size(); i++) {
                if (wait_check.get(i)) {
                    sb.append("," + getGroupMemberList.get(i).getUser_id());
                    user_ids = sb.toString().substring(1);
                }
            }
            // More than 50 ticked rows is rejected before any request is made.
            if (Collections.frequency(wait_check, true)>50) {
                AlertHelper.create1BTAlert(RongYunGroupChatDeleSearchActivity.this, "一次最多删除50人");
            }else if (StringUtils.isNotEmpty(user_ids) && !user_ids.equals("")&&StringUtils.isNotEmpty(getGroup_idString) && !getGroup_idString.equals("")){
                deleGroup(user_ids ,getGroup_idString);
            }else {
                AlertHelper.create1BTAlert(RongYunGroupChatDeleSearchActivity.this, "删除失败");
            }
        }
    };


    /**
     * Sends the group id and the current searchString; only onDataSuccess changes any state, and
     * both error branches just show an alert.
     */
    public void refreshData() {
        MyNet.Inst().user_search(this, token, merchant_id, getGroup_idString, searchString, new ApiCallback() {
            @Override
            public void onNetError(String e) {
                AlertHelper.create1BTAlert(RongYunGroupChatDeleSearchActivity.this, e);
            }

            @Override
            public void onDataSuccess(JSONObject result) {
                getGroupMemberList = JSON.parseArray(result.getString("data"), RongYunQueryGroupMemberBean.class);
                // keep the check states aligned with the new result list
                wait_check.clear();
                // Resetting the toggle means the next tap on all_check selects every row instead
                // of clearing them.
                is_allcheck = false;
                all_check.setSelected(false);
                supplys_num.setText("0");
                for (int i = 0; i < getGroupMemberList.size(); i++) {
                    wait_check.add(false);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDataError(JSONObject result) {
                AlertHelper.create1BTAlert(RongYunGroupChatDeleSearchActivity.this, result.getString("msg"));
            }
        });
    }
    /**
     * The progress dialog is created on the first call and kept in the field for later calls;
     * every callback branch dismisses it, if it is showing, before the alert appears.
     */
    public void deleGroup(String user_id, String group_id){
        if(dialog == null)
            dialog = ProgressBarHelper.createWindowsBar(this);
        MyNet.Inst().group_del_user(RongYunGroupChatDeleSearchActivity.this, token,merchant_id, user_id, group_id, new ApiCallback() {
            @Override
            public void onNetError(String e) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(RongYunGroupChatDeleSearchActivity.this, e);
            }

            @Override
            public void onDataSuccess(JSONObject result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(RongYunGroupChatDeleSearchActivity.this, result.getString("msg"));
                // Sent before finish so that screens listening for this type can reload the member
                // list once this one is gone.
                sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_GROUP_CHAT_QUERY_REFRESH));
                finish();
            }

            @Override
            public void onDataError(JSONObject result) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(RongYunGroupChatDeleSearchActivity.this, result.getString("msg"));
            }
        });
    }

    /**
     * State of the select-all toggle; refreshData sets it back to false whenever a new result list
     * arrives.
     */
    private Boolean is_allcheck = false;
    /**
     * Shared counter that the row click handler resets to 0 and then fills with the number of
     * ticked rows.
     */
    int i = 0;
    View.OnClickListener all_checkOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Flips the toggle and rebuilds wait_check with every flag set to the new state, so
            // with 12 rows a select tap shows "12" and a second tap shows "0".
            wait_check.clear();
            is_allcheck = !is_allcheck;
            all_check.setSelected(is_allcheck);

            if (is_allcheck) {
                wait_check.clear();
                for (int i = 0; i < getGroupMemberList.size(); i++) {
                    wait_check.add(true);
                }
            } else {
                wait_check.clear();
                for (int i = 0; i < getGroupMemberList.size(); i++) {
                    wait_check.add(false);
                }
            }
            adapter.notifyDataSetChanged();
            if (is_allcheck) {
                supplys_num.setText("" + wait_check.size());
            } else {
                supplys_num.setText("0");
            }

        }
    };

    /**
     * Reads getGroupMemberList directly instead of a copy, so after refreshData reassigns the
     * field, notifyDataSetChanged is enough to show the new rows.
     */
    public class PItemListAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return getGroupMemberList.size();
        }

        @Override
        public Object getItem(int position) {
            return getGroupMemberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id because rows carry no stable numeric key here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are inflated once and then recycled through the ViewHolder stored in the tag,
            // which avoids repeated findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_rongyun_groupdelete_item, null);
                holder = new ViewHolder();
                holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                holder.cv_member_icon = (CircleImageView) convertView.findViewById(R.id.cv_member_icon);
                holder.tv_member_name = (TextView) convertView.findViewById(R.id.tv_member_name);
                holder.rl_groupmemberdelete_item = convertView.findViewById(R.id.rl_groupmemberdelete_item);
                holder.goods_check = (ImageView) convertView.findViewById(R.id.goods_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shows the nickname when one is set and falls back to user_name otherwise.
            if (StringUtils.isNotEmpty(getGroupMemberList.get(position).getUser_nick())) {
                holder.tv_member_name.setText(getGroupMemberList.get(position).getUser_nick());
            } else {
                holder.tv_member_name.setText(getGroupMemberList.get(position).getUser_name());
            }
            // Rows without a logo URL get the default drawable, which also replaces a previous
            // member's image left on a recycled view.
            if (StringUtils.isNotEmpty(getGroupMemberList.get(position).getLogo())) {
                ImageLoader.getInstance().displayImage(getGroupMemberList.get(position).getLogo(), holder.cv_member_icon);
            } else {
                holder.cv_member_icon.setImageResource(R.drawable.person_default_logo);
            }

            // Set on every bind because a recycled view still shows the tick state of the row it
            // last displayed.
            holder.goods_check.setSelected(wait_check.get(position));
            // A new listener is attached on each bind so that it captures this row's final
            // position.
            holder.rl_groupmemberdelete_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    i = 0;
                    is_check = wait_check.get(position);
                    // Removing and reinserting at the same index toggles the flag without changing
                    // the list length; for example, [false, true] tapped at position 0 becomes
                    // [true, true] and the counter shows 2. The select-all toggle is not updated
                    // here.
                    wait_check.remove(position);
                    wait_check.add(position,!is_check);
                    adapter.notifyDataSetChanged();
                    // count the checked members
                    for (int j = 0; j < wait_check.size(); j++) {
                        if (wait_check.get(j)) {
                            i++;
                        }
                    }
                    supplys_num.setText("" + i);
                }
            });

            return convertView;
        }


        class ViewHolder {
            LinearLayout ll;
            CircleImageView cv_member_icon;
            TextView tv_member_name;
            View rl_groupmemberdelete_item;
            ImageView goods_check;
        }
    }


}
