/*
 * Lets the user search partners by keyword, tick some of them, and either add them to a group on
 * the server or hand them back to the calling screen. A search resets paging and asks MyNet for
 * 20-row pages; the shared callback appends rows and decides whether more pages exist, and
 * pull-to-refresh and load-more reuse the same path. Selection lives in wait_check, a list of
 * booleans read by position, which row clicks, the select-all toggle and the confirm button all
 * read and write. The intent's "group_id" picks the confirm path: "0" returns the ticked members
 * as a result, and other non-empty ids call group_add_user and finish on success.
 */
package com.welvonor.eopen.ui.im;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.welvonor.eopen.bean.GroupMemberBean;
import com.welvonor.eopen.bean.RongYunQueryGroupMemberBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RongYunMemberSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    private RelativeLayout left_RL;
    private EditText content;
    private ListView id_listview;
    private TextView searchbutton;
    private SwipeRefreshLayout id_swipe_ly;//刷新
    private String merchant_id, token;
    /**
     * pageNumber is the page size (20, set by refreshData), pageIndex is the 1-based page
     * requested next, and totalResult is the server's count of all matches.
     */
    private int pageNumber, pageIndex, totalResult;
    private MyApp myApp;
    /**
     * isRefresh picks which swipe indicator the callback closes; isClear makes the next successful
     * response replace the rows instead of appending; isLoading blocks a second request while one
     * is pending; noMoreData stops further paging.
     */
    private boolean isRefresh, isClear, isLoading, noMoreData;
    private int visibleLastIndex;   //最后的可视项索引
    private int visibleItemCount;       // 当前窗口可见项总数
    private Dialog dialog;
    private Handler mHandler;
    private View non_partner_rl;
    private LayoutInflater inflater;
    private List<GroupMemberBean> list = new ArrayList<GroupMemberBean>();
    private TextView supplys_num;
    private ImageView all_check;
    private PItemListAdpater adapter;
    /**
     * Tick flags read by row position: the adapter shows them, and the confirm button turns the
     * true ones into ids.
     */
    private List<Boolean> wait_check = new ArrayList<Boolean>();
    private String search_name;
    /**
     * Group id from the launching intent: "0" means return the selection to the caller, ""
     * disables the already-joined styling, and any other value is sent to group_add_user.
     */
    private String getGroup_idString = "";

    private Boolean is_check;
    /**
     * Scratch counter reused by each row click to count ticked flags.
     */
    int i = 0;
    private Boolean is_allcheck = false;
    StringBuffer sb = new StringBuffer();
    private String user_ids = "";

    /**
     * Filled only on the "0" confirm path, then returned to the caller.
     */
    private List<RongYunQueryGroupMemberBean> groupMemberList = new ArrayList<RongYunQueryGroupMemberBean>();
    View add_LL;
    OnClickListener search = new OnClickListener() {//查询

        @Override
        public void onClick(View arg0) {
            // The progress dialog is created before validation so it is visible during the
            // request; each callback dismisses it, and the empty-input branch dismisses it at
            // once.
            dialog = null;
            dialog = ProgressBarHelper.createWindowsBar(RongYunMemberSearchActivity.this);

            search_name = content.getText().toString().trim();
            // A non-empty keyword starts a fresh search from page 1 through refreshData.
            if (StringUtils.isNotEmpty(search_name)) {
                refreshData();
            } else {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(RongYunMemberSearchActivity.this, "查询内容不能为空");
            }
        }
    };

    OnClickListener confirmOnClick = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Builds a comma-joined id string from the ticked rows. Each id gets a leading
            // comma, and substring(1) drops the first one, so ids 3 and 7 give ",3,7" and then
            // "3,7".
            sb.setLength(0);
            user_ids = "";
            for (int i = 0; i < list.size(); i++) {
                if (wait_check.get(i)) {
                    sb.append("," + list.get(i).getPartner_id() + "");
                    user_ids = sb.toString().substring(1);
                }
            }
            // The 50-person limit is checked against the number of ticked rows.
            if (Collections.frequency(wait_check, true) > 50) {
                AlertHelper.create1BTAlert(RongYunMemberSearchActivity.this, "一次最多添加50人");
            } else {
                // Group id "0" means there is no server call. The ticked rows are copied into
                // RongYunQueryGroupMemberBean and returned under "user_ids" and
                // "getGroupMemberList".
                if (getGroup_idString.equals("0")) {
                    for (int j = 0; j < list.size(); j++) {
                        if (!wait_check.get(j)) {
                            continue;
                        }
                        RongYunQueryGroupMemberBean rongYunQueryGroupMemberBean = new RongYunQueryGroupMemberBean();
                        rongYunQueryGroupMemberBean.setUser_id(list.get(j).getPartner_id());
                        rongYunQueryGroupMemberBean.setUser_name(list.get(j).getPartner_name());
                        rongYunQueryGroupMemberBean.setLogo(list.get(j).getPartner_logo());
                        groupMemberList.add(rongYunQueryGroupMemberBean);
                    }
                    Intent intent = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_ids", user_ids);
                    bundle.putSerializable("getGroupMemberList", (Serializable) groupMemberList);
                    intent.putExtras(bundle);
                    RongYunMemberSearchActivity.this.setResult(61, intent);

                    finish();
                } else {
                    // Any other group id needs at least one ticked id and a non-empty group id
                    // before the server call; otherwise the same failure alert is shown.
                    if (StringUtils.isNotEmpty(user_ids) && !user_ids.equals("")) {
                        if (StringUtils.isNotEmpty(getGroup_idString) && !getGroup_idString.equals("")) {

                            group_add_user(user_ids, getGroup_idString);
                        } else {
                            AlertHelper.create1BTAlert(RongYunMemberSearchActivity.this, "添加失败");
                        }
                    } else {
                        AlertHelper.create1BTAlert(RongYunMemberSearchActivity.this, "添加失败");
                    }
                }
            }
        }
    };

    OnClickListener all_checkOnClick = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Each tap flips is_allcheck and rebuilds every flag from scratch, so no earlier
            // single-row ticks survive.
            wait_check.clear();
            is_allcheck = !is_allcheck;
            all_check.setSelected(is_allcheck);


            if (is_allcheck) {
                wait_check.clear();

                for (int i = 0; i < list.size(); i++) {
                    // With no group id every row is ticked; with a group id, rows whose join is
                    // "1" stay false. Example: group "12", rows with join "0","1","0" give
                    // true,false,true and a count of 2.
                    wait_check.add(getGroup_idString.equals("") || !"1".equals(list.get(i).getJoin()));
                }
            } else {

                wait_check.clear();

                for (int i = 0; i < list.size(); i++) {

                    wait_check.add(false);
                }
            }


            adapter.notifyDataSetChanged();


            if (is_allcheck) {

                // When everything is ticked, the count is the number of ticked flags, which
                // leaves out rows of existing group members.
                supplys_num.setText("" + Collections.frequency(wait_check, true));
            } else {
                // Unticking all always resets the count shown to zero.
                supplys_num.setText("0");
            }
        }

    };

    //查询的回调
    ApiCallback callback = new ApiCallback() {
        @Override
        public void onNetError(String data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Clearing isLoading lets the next search or load-more send a request again.
            isLoading = false;
            AlertHelper.create1BTAlert(RongYunMemberSearchActivity.this, data);
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // isClear is set only by refreshData, so a new search replaces old rows and flags
                // while load-more appends.
                if (isClear) {
                    list.clear();
                    wait_check.clear();
                }
                // The server's total drives both the empty view and the end-of-paging test; a
                // non-numeric total throws NumberFormatException, which is only printed.
                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                if (totalResult == 0) {
                    // No matches: the empty-state view replaces the list.
                    non_partner_rl.setVisibility(View.VISIBLE);
                    id_swipe_ly.setVisibility(View.GONE);
                } else {
                    non_partner_rl.setVisibility(View.GONE);
                    id_swipe_ly.setVisibility(View.VISIBLE);
                    list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), GroupMemberBean.class));
                    adapter.notifyDataSetChanged();
                    isClear = false;
                    // Appends one false flag for every row now in list, not only for the rows just
                    // added.
                    for (int i = 0; i < list.size(); i++) {
                        wait_check.add(false);
                    }

                    //数据加载成功
                    if (isRefresh)
                        id_swipe_ly.setRefreshing(false, "刷新成功");//刷新完毕
                    else
                        id_swipe_ly.setLoading(false, "加载成功");//加载完毕
                }

                // Paging stops when nothing came back, a first page already holds every match, or
                // the rows equal the total. Example: total 45, size 20 gives 20, then 40
                // (pageIndex goes 2, 3), then 45 = 45 sets noMoreData.
                if (list.size() == 0 ||
                        (pageIndex == 1 && totalResult < pageNumber) ||
                        (pageIndex == 1 && totalResult == pageNumber) ||
                        list.size() == totalResult) {
                    noMoreData = true;
                    adapter.notifyDataSetChanged();
                } else {
                    // Only when more pages remain does the page advance and isLoading clear; after
                    // the last page isLoading stays true until refreshData resets it.
                    pageIndex++;
                    isLoading = false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onDataError(JSONObject data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // A server-side error still closes whichever swipe indicator was open, with the same
            // text as success.
            isLoading = false;
            if (isRefresh)
                id_swipe_ly.setRefreshing(false, "刷新成功");//刷新完毕
            else
                id_swipe_ly.setLoading(false, "加载成功");//加载完毕
        }
    };

    /**
     * 创建
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rongyunmembersearch);
        inflater = getLayoutInflater();
        mHandler = new Handler();
        // Merchant id and token come from the application object and go with every request.
        myApp = (MyApp) getApplicationContext();
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();
        // The group id decides both the confirm path and whether joined members are greyed out.
        getGroup_idString = getIntent().getStringExtra("group_id");
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        add_LL = findViewById(R.id.add_LL);
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        searchbutton = (TextView) findViewById(R.id.search_TV);
        content = (EditText) findViewById(R.id.order_ET);
        id_swipe_ly = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        id_listview = (ListView) findViewById(R.id.id_listview);
        non_partner_rl = findViewById(R.id.non_partner_rl);
        supplys_num = (TextView) findViewById(R.id.supplys_num);
        all_check = (ImageView) findViewById(R.id.all_check);
        add_LL.setOnClickListener(confirmOnClick);
        all_check.setOnClickListener(all_checkOnClick);
        id_swipe_ly.setOnRefreshListener(this);
        id_swipe_ly.setOnLoadListener(this);
        searchbutton.setOnClickListener(search);
        adapter = new PItemListAdpater();
        id_listview.setAdapter(adapter);
        left_RL.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }


    @Override
    public void onLoadMore() {
        // With no pages left, the loading indicator is closed one second later with a "no more"
        // message instead of sending a request.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    id_swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            // Load-more sets isRefresh false so the callback closes the loading indicator, not the
            // refresh one.
            isRefresh = false;
            loadingData();
        }
    }

    @Override
    public void onRefresh() {
        // After a 2-second delay the refresh reruns the last search; with no keyword it only hides
        // the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefresh = true;
                if (StringUtils.isNotEmpty(search_name)) {
                    id_swipe_ly.setVisibility(View.VISIBLE);
                    refreshData();
                } else {
                    id_swipe_ly.setVisibility(View.GONE);


                }


            }
        }, 2000);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Resets paging so page 1 is requested and the response replaces the current rows.
        isClear = true;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        visibleLastIndex = 0;
        visibleItemCount = 0;
        loadingData();
    }

    /**
     * 加载数据
     */
    private void loadingData() {
        // Guards against overlapping requests and requests past the last page.
        if (isLoading || noMoreData) {
            return;
        }
        isLoading = true;
        // Sends the keyword, page size, page index and group id; the response arrives in callback.
        MyNet.Inst().myPartners(this, token, merchant_id, 0, pageNumber, pageIndex, search_name, getGroup_idString, callback);

    }


    // 群组 - 添加成员
    public void group_add_user(String user_id, String group_id) {
        // Sends the comma-joined ids built by the confirm button to the server for the given
        // group.
        MyNet.Inst().group_add_user(this, token, merchant_id, user_id, group_id, new ApiCallback() {

            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(RongYunMemberSearchActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {

                AlertHelper.create1BTAlert(RongYunMemberSearchActivity.this, data.getString("msg"));
                // On success a group-chat refresh broadcast is sent before the screen closes, so
                // other screens can reload the member list.
                sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_GROUP_CHAT_QUERY_REFRESH));
                finish();
            }

            @Override
            public void onDataError(JSONObject data) {
                // On failure the server's message is shown and the screen stays open.
                AlertHelper.create1BTAlert(RongYunMemberSearchActivity.this, data.getString("msg"));
            }
        });

    }

    /**
     * 合作伙伴适配器
     */
    public class PItemListAdpater extends BaseAdapter {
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
                // Rows are inflated once and reused through the ViewHolder tag.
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
            // 赋值
            holder.tv_member_name.setText(list.get(position).getPartner_name() + "(" + list.get(position).getAgent_level_name() + ")");
            if (list.get(position).getPartner_logo() != null) {
                // Rows without a logo cancel any pending load into the reused view and show the
                // default avatar.
                ImageLoader.getInstance().displayImage(list.get(position).getPartner_logo(), holder.cv_member_icon);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.cv_member_icon);
                holder.cv_member_icon.setImageDrawable(null);
                holder.cv_member_icon.setBackgroundResource(R.drawable.person_default_logo);
            }

            // With a group id, members already joined ("1") are dimmed, their row is disabled and
            // the tick icon hidden; "0" restores the normal look, which recycled views need.
            if (!getGroup_idString.equals("")) {
                if (list.get(position).getJoin().equals("1")) {
                    holder.ll.setBackgroundResource(R.color.bantouming);
                    holder.rl_groupmemberdelete_item.setEnabled(false);
                    holder.goods_check.setVisibility(View.INVISIBLE);
                } else if (list.get(position).getJoin().equals("0")) {
                    holder.ll.setBackgroundResource(R.color.white);
                    holder.rl_groupmemberdelete_item.setEnabled(true);
                    holder.goods_check.setVisibility(View.VISIBLE);
                }
            }
            // The tick icon mirrors the flag at this position.
            holder.goods_check.setSelected(wait_check.get(position));


            holder.rl_groupmemberdelete_item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    i = 0;

                    // Flipping is done by removing and reinserting at the same index, so all other
                    // positions keep their flags.
                    is_check = wait_check.get(position);
                    wait_check.remove(position);
                    wait_check.add(position, !is_check);
                    adapter.notifyDataSetChanged();
                    // The ticked count is recounted from all flags after each click rather than
                    // adjusted by one.
                    for (int j = 0; j < wait_check.size(); j++) {
                        if (wait_check.get(j)) {
                            i = i + 1;
                        }
                    }
                    supplys_num.setText("" + i);


                }
            });

            return convertView;
        }

        /**
         * Holds the row's views so getView skips findViewById on reused rows.
         */
        class ViewHolder {
            CircleImageView cv_member_icon;
            TextView tv_member_name;
            ImageView goods_check;
            View rl_groupmemberdelete_item;

            LinearLayout ll;
        }

    }

}
