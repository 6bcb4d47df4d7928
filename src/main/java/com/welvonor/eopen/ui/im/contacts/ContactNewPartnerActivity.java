/*
 * Shows a merchant's pending partner applications in a paged, pull-to-refresh list with two tabs:
 * auto-reviewed records, which can be deleted, and manual-review records, which can be approved.
 * onCreate takes the token and merchant id from the application object, fetches per-tab counts for
 * the tab labels, and loads page one. Every page request goes through getLoadMore, which uses the
 * type field to choose the endpoint. The shared scallback appends results into the single list
 * field, which both adapters render. Paging state (pageIndex, isLoading, noMoreData, isClear,
 * isRefresh) is reset by refreshData and advanced by scallback, so the two must be changed
 * together.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactNewPartnerBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.partner.NewInviteCodeActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人-新的合伙人
 *
 */
public class ContactNewPartnerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {
    private Dialog windowsBar;

    private MyApp myApp;
    private SharedPreferences sp;
    private String token;
    private String merchant_id;

    private Boolean isSale = true;

    /**
     * Single backing list for both adapters; a tab switch or refresh does not empty it directly,
     * it only sets isClear so the next successful response replaces the contents.
     */
    private List<ContactNewPartnerBean> list = new ArrayList<>();

    private View non_supplier_rl;
    private View non_partner_rl;
    private View search_view;
    private View search_LL;
    private View search_left_LL;

    private ListView sListView;
    private RadioButton rb_auto;
    private RadioButton rb_byperson;
    AutoAdapter autoAdapter;
    Context context;
    LayoutInflater inflater;
    private SupplierApplyAdapter supplierApplyAdapter;
    private PopupWindow supplier_popup;
    /**
     * One-based page number sent with the page size pageNumber; refreshData resets it to 1 and
     * scallback increments it after each non-empty result.
     */
    int pageIndex = 1;
    int pageNumber = 20;
    /**
     * Server-reported total record count for the current tab, parsed from the "total" string of
     * each response and compared against list.size() to detect the last page.
     */
    private int totalResult;
    /**
     * True from refreshData until the next successful non-empty response, which clears the list
     * before appending so page one replaces old rows.
     */
    private Boolean isClear = false;
    private Handler mHandler = new Handler();
    /**
     * Guards getLoadMore against starting a second request while one is outstanding; reset by
     * refreshData and by both the success and failure paths of scallback.
     */
    boolean isLoading = false;

    private SwipeRefreshLayout swipe_ly;
    /**
     * Set once scallback decides every record is loaded; onLoadMore then only closes the footer
     * instead of requesting.
     */
    boolean noMoreData = false;
    /**
     * Distinguishes a pull-to-refresh from a load-more, so scallback closes the matching indicator
     * with the matching message.
     */
    private boolean isRefresh = false;
    /**
     * 1 selects the auto-review endpoint and AutoAdapter, 2 the manual-review endpoint and
     * SupplierApplyAdapter; set by the tab listeners before refreshData so the first request
     * already uses the new endpoint.
     */
    private int type =  1;
    /**
     * refreshData calls next() on this before each new first-page load, and every page request
     * passes scallback through only(), so all paging responses share this one instance.
     */
    private final LatestRequest latest = new LatestRequest();

    /**
     * initView must run before getStart and refreshData, because their callbacks write to rb_auto,
     * rb_byperson, swipe_ly and non_supplier_rl, which initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactnewpartner);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        initView();
        getStart();
        refreshData();
        autoAdapter = new AutoAdapter();
        sListView.setAdapter(autoAdapter);
        sListView.setFocusable(false);
        /**
         * 自动审核
         */
        rb_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type is assigned before refreshData so getLoadMore sends the auto-review
                // request; a fresh adapter is attached for the same shared list.
                type = 1;
                refreshData();
                autoAdapter = new AutoAdapter();
                sListView.setAdapter(autoAdapter);
                sListView.setFocusable(false);
            }
        });
        /**
         * 人工审核
         */
        rb_byperson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to manual review creates SupplierApplyAdapter here; scallback notifies
                // it when type is 2.
                type = 2;
                refreshData();
                supplierApplyAdapter = new SupplierApplyAdapter();
                sListView.setAdapter(supplierApplyAdapter);
                sListView.setFocusable(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //初始化界面
    public void initView() {
        rb_auto = (RadioButton) findViewById(R.id.rb_auto);
        rb_byperson = (RadioButton) findViewById(R.id.rb_byperson);
        View left_RL = findViewById(R.id.left_RL);
        View right_RL = findViewById(R.id.right_RL);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ContactNewPartnerActivity.this.finish();
            }
        });
        right_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(ContactNewPartnerActivity.this, NewInviteCodeActivity.class);
                startActivity(intent);
            }
        });
        inflater = LayoutInflater.from(this);
        non_supplier_rl = findViewById(R.id.non_supplier_rl);
        sListView = (ListView) findViewById(R.id.id_listview);
        non_partner_rl = findViewById(R.id.non_partner_rl);
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        // The activity itself receives both pull-to-refresh (onRefresh) and pull-up (onLoadMore)
        // events.
        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);
    }

    /**
     * 请求两种审核方式的申请数量，显示在标签上
     */
    public void getStart() {
        // Uses the supplierapply overload without paging arguments; only the two counts are read
        // from the response.
        MyNet.Inst().supplierapply(this, token, merchant_id,

                new ApiCallback() {
                    @Override
                    public void onNetError(String data) {
                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {
                        try {
                            // Both counts come from the "data" object; a missing or malformed
                            // field throws into the empty catch below, leaving the labels
                            // unchanged.
                            String auto_applys = data.getJSONObject("data").getString("auto_applys");
                            String applys = data.getJSONObject("data").getString("applys");
                            // An empty count keeps the label's existing text instead of showing
                            // empty brackets.
                            if(StringUtils.isNotEmpty(auto_applys)){
                                rb_auto.setText("自动审核" + "(" + auto_applys + ")");
                            }
                            if(StringUtils.isNotEmpty(applys)){
                                rb_byperson.setText("人工审核" + "(" + applys + ")");
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onDataError(JSONObject data) {
                    }
                });
    }

    /**
     * 获得新合伙人列表
     */

    private void getLoadMore() {
        // Does nothing while a request is in flight or after the last page; otherwise marks
        // loading and sends pageNumber and pageIndex to the endpoint chosen by type.
        if (isLoading || noMoreData) {
        } else {
            isLoading = true;
            if(type == 1){
                MyNet.Inst().supplierapply2(this, token, merchant_id,pageNumber,pageIndex,

                        latest.only(scallback));
            }else if(type == 2){
                MyNet.Inst().supplierapply(this, token, merchant_id, pageNumber, pageIndex,

                        latest.only(scallback));
            }
        }
    }

    @Override
    public void onRefresh() {
        // The reload starts 2000 ms after the gesture; isRefresh is set just before it so
        // scallback closes the refresh header rather than the footer.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefresh = true;
                refreshData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // With nothing more to fetch, no request is made; the footer is closed after 1000 ms with
        // a no-more-data message.
        if (noMoreData) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
        } else {
            getLoadMore();
        }
    }

    /**
     * Shared result handler for every paged request of both tabs; it writes the shared list and
     * paging flags and updates whichever indicator started the request.
     */
    ApiCallback scallback = new ApiCallback() {
        @Override
        public void onNetError(String data) {
            // Clearing isLoading lets the user retry; the list and pageIndex are left as they
            // were.
            isLoading = false;
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
                isRefresh = false;
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            try {
                if (isClear)
                    list.clear();
                // Any parse or lookup failure here or below is caught and printed, leaving the
                // list and flags in their prior state, including isLoading still true.
                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                // A zero total swaps the list for the empty-state view; this branch returns
                // without touching the swipe indicators, isLoading, isClear or pageIndex.
                if (totalResult == 0) {
                    swipe_ly.setVisibility(View.GONE);
                    non_supplier_rl.setVisibility(View.VISIBLE);
                } else {
                    non_supplier_rl.setVisibility(View.GONE);
                    swipe_ly.setVisibility(View.VISIBLE);
                    // The "list" array is parsed into beans and appended; with isClear set the
                    // earlier clear makes this a replacement of page one.
                    list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), ContactNewPartnerBean.class));
                    Log.i("fyg", "" + data);
                    // Only the adapter for the current tab is notified here; in tab 2
                    // supplierApplyAdapter is the one attached to the list view.
                    if(type == 1){
                        autoAdapter.notifyDataSetChanged();
                    }else{
                        supplierApplyAdapter.notifyDataSetChanged();
                    }
                    isClear = false;
                    // Stops paging on an empty list, when page one already covers the total, or
                    // once the list holds the total. Example with pageNumber 20: total 20 stops
                    // after page one; total 45 loads 20, 40, then 45, which equals the total and
                    // stops.
                    if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
                        noMoreData = true;
                    }
                    if (isRefresh) {
                        swipe_ly.setRefreshing(false, "刷新成功");
                        isRefresh = false;
                    } else {
                        swipe_ly.setLoading(false, "加载成功");
                    }
                    // pageIndex advances only after a page with a nonzero total is added. A failed
                    // response clears only isLoading; a thrown one leaves both unchanged.
                    pageIndex++;
                    isLoading = false;
                    // Notifies the manual-review adapter whenever one has been created, including
                    // while the auto tab is showing, since both adapters read the same list.
                    if (supplierApplyAdapter != null)
                        supplierApplyAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDataError(JSONObject data) {
            // Resets loading state and closes the active indicator with the failure message, then
            // shows the server's "msg" in a one-button alert.
            onNetError(null);
            AlertHelper.create1BTAlert(ContactNewPartnerActivity.this, data.getString("msg"));
        }
    };
    /**
     * Restarts paging from page one for the current type; isLoading and noMoreData are reset
     * before getLoadMore because it returns early when either is true, so a refresh proceeds even
     * while an older page request is outstanding.
     */
    private void refreshData() {
        latest.next();
        isClear = true;
        isLoading = false;
        noMoreData = false;
        pageIndex = 1;
        pageNumber = 20;
        getLoadMore();
    }
    /**
     * Cached row views for an auto-review item, stored as the row's tag so recycled rows skip the
     * view lookups.
     */
    class ViewHolder2 {
        LinearLayout ll_item;
        TextView tv_band;
        TextView tv_applyname;
        TextView tv_time;
    }
    //自动审核
    public class AutoAdapter extends BaseAdapter {
        /**
         * Both counts and items come straight from the shared list, so this adapter shows whatever
         * scallback last loaded.
         */
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder2 holder;
            // 判断是否缓存
            if (convertView == null) {
                //加载布局
                convertView = inflater.inflate(R.layout.activity_contactnewpartner_byauto_item, null);
                // A new row inflates the auto-review layout and caches its views; a recycled row
                // reuses the holder from its tag.
                holder = new ViewHolder2();
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.tv_band = (TextView) convertView.findViewById(R.id.tv_band);
                holder.tv_applyname = (TextView) convertView.findViewById(R.id.tv_applyname);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(holder);
            } else {
                //取出holder
                holder = (ViewHolder2) convertView.getTag();
            }
            holder.tv_band.setText(list.get(position).getSupplier_name());
            holder.tv_applyname.setText(list.get(position).getUser_name());
            holder.tv_time.setText(list.get(position).getAdd_time());
            // The listener is set again on every bind so it captures this call's position, not the
            // position the recycled row had before.
            holder.ll_item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press asks for confirmation; confirming sends the record's id through
                    // the supplierapply overload that takes an id, and only when the id is not
                    // empty.
                    AlertHelper.create2BTAlert(ContactNewPartnerActivity.this, "删除后您可以在联系人-合伙人列表中查看，确定删除？", "确定", "取消", new AlertCallback() {
                        @Override
                        public void onConfirm(String data) {
                            if(StringUtils.isNotEmpty(list.get(position).getId())){
                                MyNet.Inst().supplierapply(ContactNewPartnerActivity.this, token, merchant_id, list.get(position).getId(),

                                        new ApiCallback() {
                                            @Override
                                            public void onNetError(String data) {
                                            }

                                            @Override
                                            public void onDataSuccess(JSONObject data) {
                                                // On success the server message is shown, the list
                                                // reloads from page one, and the tab counts are
                                                // fetched again so labels match the new data.
                                                AlertHelper.create1BTAlert(ContactNewPartnerActivity.this, data.getString("msg"));
                                                refreshData();
                                                getStart();
                                            }

                                            @Override
                                            public void onDataError(JSONObject data) {
                                                AlertHelper.create1BTAlert(ContactNewPartnerActivity.this, data.getString("msg"));
                                            }
                                        });
                            }
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
            return convertView;
        }
    }

    //人工审核；
    class ViewHolder {
        LinearLayout ll_item;
        TextView tv_band;
        TextView tv_applyname;
        TextView tv_time;
        TextView tv_agree;
    }

    /**
     * Renders the same shared list as AutoAdapter, using the manual-review row layout with an
     * approve action.
     */
    public class SupplierApplyAdapter extends BaseAdapter {
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            ViewHolder holder;
            // 判断是否缓存
            if (convertView == null) {
                //加载布局
                convertView = inflater.inflate(R.layout.activity_contactnewpartner_byperson_item, null);
                holder = new ViewHolder();
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                holder.tv_band = (TextView) convertView.findViewById(R.id.tv_band);
                holder.tv_applyname = (TextView) convertView.findViewById(R.id.tv_applyname);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_agree = (TextView) convertView.findViewById(R.id.tv_agree);
                convertView.setTag(holder);
            } else {
                //取出holder
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_band.setText(list.get(position).getSupplier_name());
            holder.tv_applyname.setText(list.get(position).getUser_name());
            holder.tv_time.setText(list.get(position).getAdd_time());
            // Rebound on each getView so the approve click acts on this row's current position.
            holder.tv_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    AlertHelper.create2BTAlert(ContactNewPartnerActivity.this, "同意将删除本条记录,新合伙人可在合伙人列表中查看，确认进行该操作？", "确定", "取消", new AlertCallback() {
                        @Override
                        public void onConfirm(String data) {
                            // Records without an id are skipped silently; no request and no
                            // message.
                            if(StringUtils.isNotEmpty(list.get(position).getId())){
                                // Approves the application by id; network failures are ignored and
                                // server errors show the returned "msg".
                                MyNet.Inst().supplierapply_apply(ContactNewPartnerActivity.this, token, merchant_id, list.get(position).getId(), new ApiCallback() {
                                    @Override
                                    public void onNetError(String data) {
                                    }

                                    @Override
                                    public void onDataSuccess(JSONObject data) {
                                        AlertHelper.create1BTAlert(ContactNewPartnerActivity.this, data.getString("msg"));
                                        refreshData();
                                        getStart();
                                        // Besides reloading the list and counts, sends the
                                        // NEWPATNER_REFRESH intent built by BroadcastDefine so
                                        // receivers of that action can update.
                                        sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.NEWPATNER_REFRESH));
                                    }

                                    @Override
                                    public void onDataError(JSONObject data) {
                                        AlertHelper.create1BTAlert(ContactNewPartnerActivity.this, data.getString("msg"));
                                    }
                                });
                            }
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
            });
            return convertView;
        }
    }
}
