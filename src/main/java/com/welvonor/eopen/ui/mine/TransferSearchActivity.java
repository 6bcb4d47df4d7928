/*
 * Searches the merchant's partners or suppliers by keyword and shows the matches in a paged,
 * pull-to-refresh list, where each row opens TransferActivity for that contact. The intent's tag
 * picks one mode for the whole screen: 0 searches partners and any other value searches suppliers,
 * which fixes both the adapter and the request used. Tapping the search text calls search(), which
 * reads the query and starts refreshData(); pull-to-refresh repeats that query, and load-more
 * fetches the next page through loadingData(). Shared paging fields and a request counter decide
 * whether a reply replaces or extends the list, and whether a late reply is ignored.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.welvonor.eopen.bean.TransferBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TransferSearchActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnLoadListener,SwipeRefreshLayout.OnRefreshListener{

    private Context context;
    private LayoutInflater inflater;
    private ListView lv_transfer_search;
    private EditText et_transfer_search;
    private RelativeLayout rlyt_transfer_search_back;
    private TextView tv_transfer_search;
    private SwipeRefreshLayout swipe_transfer_search;
    /**
     * Mode read in onCreate: 0 means partner search and any other value means supplier search; it
     * does not change afterwards.
     */
    private int tag;
    /**
     * Rows behind PartnerAdapter and SupplierAdapter; only the list that matches tag is ever
     * filled.
     */
    private List<ContactSupplierBean> partnerList = new ArrayList<>();
    private List<ContactSupplierBean> supplierList = new ArrayList<>();
    private PartnerAdapter mPartnerAdapter;
    private SupplierAdapter mSupplierAdapter;
    /**
     * Footer inflated in initView: its no_RL child is shown while the list is empty, and no_text
     * carries the end-of-results message.
     */
    private View no_msg_rl;
    private View no_RL;
    private TextView no_text;
    /**
     * page_num is the next page to request, reset to 1 by refreshData and incremented after each
     * parsed reply; per_page is set to 20; totalResult is the total count from the last reply.
     */
    private int page_num, per_page,totalResult;
    /**
     * isClear makes the next good reply empty the list first; isLoading blocks a second request
     * while one is pending; isRefresh chooses which swipe indicator to stop; noMoreData stops page
     * requests until the next refresh.
     */
    private boolean isClear, isLoading, isRefresh,noMoreData;
    private String load_str;
    private MyApp myApp;
    /**
     * token and merchant_id are read once from MyApp in onCreate; search_str holds the last
     * trimmed query.
     */
    private String token, merchant_id,search_str;
    private Handler mHandler;
    /**
     * Progress dialog created anew by each search() and dismissed by the request callbacks.
     */
    private Dialog windowsBar;
    /**
     * Incremented by every refreshData(). Each request keeps the value it started with, and its
     * callbacks return early once a newer refresh has moved it on, so a slow reply to an old query
     * cannot overwrite newer results.
     */
    private int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_search);
        context = this;
        inflater = LayoutInflater.from(context);
        myApp = (MyApp) getApplicationContext();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        mHandler = new Handler();
        // With no extra the default 0 puts the screen in partner mode.
        tag = getIntent().getIntExtra("tag", 0);
        System.out.println("----- onCreate:tag -----" + tag);
        initView();

    }

    private void initView() {
        rlyt_transfer_search_back = (RelativeLayout) findViewById(R.id.rlyt_transfer_search_back);
        tv_transfer_search = (TextView) findViewById(R.id.tv_transfer_search);
        et_transfer_search = (EditText) findViewById(R.id.et_transfer_search);
        swipe_transfer_search = (SwipeRefreshLayout) findViewById(R.id.swipe_transfer_search);
        lv_transfer_search = (ListView) findViewById(R.id.lv_transfer_search);
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        // The footer is added before setAdapter, which older ListView versions require for
        // footers.
        lv_transfer_search.addFooterView(no_msg_rl);
        // Only the adapter for the current mode is created; the other stays null, and no request
        // for the other mode is ever made.
        if (tag == 0) {
            mPartnerAdapter = new PartnerAdapter();
            lv_transfer_search.setAdapter(mPartnerAdapter);
        } else {
            mSupplierAdapter = new SupplierAdapter();
            lv_transfer_search.setAdapter(mSupplierAdapter);
        }
        setListener();
    }

    private void setListener() {
        rlyt_transfer_search_back.setOnClickListener(this);
        tv_transfer_search.setOnClickListener(this);
        swipe_transfer_search.setOnRefreshListener(this);
        swipe_transfer_search.setOnLoadListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlyt_transfer_search_back:
                finish();
                break;
            case R.id.tv_transfer_search:
                search();
                break;
            default:
                break;
        }
    }

    private void search() {
        // Every search creates a new dialog, so each path must dismiss it: the empty-input branch
        // here, or the request callbacks.
        windowsBar = ProgressBarHelper.createWindowsBar(this);
        search_str = et_transfer_search.getText().toString().trim();
        // Input that is only spaces trims to empty and gets an alert instead of a request.
        if (StringUtils.isEmpty(search_str)) {
            windowsBar.dismiss();
            AlertHelper.create1BTAlert(this, "输入为空");
        } else {
            refreshData();
        }
    }


    /**
     * Starts a fresh query from page 1. isLoading is forced false so the request goes out even
     * while an older one is pending; that older reply is then ignored because requestSeq has
     * changed.
     */
    private void refreshData() {
        requestSeq++;
        isClear = true;
        isLoading = false;
        noMoreData = false;
        page_num = 1;
        per_page = 20;
        loadingData();
    }

    /**
     * Guard shared by refresh and load-more: at most one page request is outstanding, and none is
     * sent after the last page.
     */
    private void loadingData() {
        if (!isLoading && !noMoreData) {
            isLoading = true;
            if (tag == 0) {
                partnerData();
            } else {
                supplierData();
            }
        }
    }



    private void partnerData() {
        // Captured so the callbacks below can tell whether a newer refresh has started since this
        // request.
        final int seq = requestSeq;
        MyNet.Inst().searchPartner(context, merchant_id, token, search_str, page_num + "", per_page + "", new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (seq != requestSeq) return;
                isLoading = false;
                closeIndicator();
                if (windowsBar != null) {
                    if (windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                }
                AlertHelper.create1BTAlert(context, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                // The dialog is closed before the staleness check, so even a stale reply dismisses
                // it.
                if (windowsBar != null) {
                    if (windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                }
                if (seq != requestSeq) return;
                try {
                    // isClear is true only for the first reply after a refresh, so page 1 replaces
                    // old rows and later pages append.
                    if (isClear) {
                        partnerList.clear();
                    }
                    // Expects data.total as a numeric string and data.list as a JSON array; a
                    // missing field or bad number throws into the catch below.
                    totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                    partnerList.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), ContactSupplierBean.class));
                    if (partnerList.size() == 0) {
                        no_RL.setVisibility(View.VISIBLE);
                    } else {
                        no_RL.setVisibility(View.GONE);
                    }
                    mPartnerAdapter.notifyDataSetChanged();
                    // isRefresh tells whether this reply answers a pull-to-refresh or a load-more,
                    // so the matching indicator is stopped.
                    if (isRefresh) {
                        swipe_transfer_search.setRefreshing(false, "刷新成功");
                    } else {
                        swipe_transfer_search.setLoading(false, "加载成功");
                    }
                    isClear = false;
                    // Decides the last page. With per_page 20, a total of 20 stops after page 1
                    // through the equality test. A total of 45 yields 20, then 40, then 45 rows,
                    // and the third reply stops through size equal to total. An empty list also
                    // stops paging.
                    if (partnerList.size() == 0 || (page_num == 1 && totalResult < per_page) || (page_num == 1 && totalResult == per_page) ||
                            partnerList.size() == totalResult) {
                        noMoreData = true;
                        // The footer explains an empty result and is blank when rows exist.
                        if (mPartnerAdapter.getCount() == 0) {
                            load_str = "抱歉,暂时没有合伙人";
                        } else {
                            load_str = "";
                        }
                        no_text.setText(load_str);
                        mPartnerAdapter.notifyDataSetChanged();
                    }
                    // Advanced after every parsed reply; once noMoreData is set, loadingData sends
                    // no request, so the value waits until refreshData resets it.
                    page_num++;
                    isLoading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoading = false;
                    closeIndicator();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                if (seq != requestSeq) return;
                isLoading = false;
                closeIndicator();
                if (windowsBar != null) {
                    if (windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                }
                // Shows the server's msg field from the error reply.
                AlertHelper.create1BTAlert(context, data.getString("msg"));
            }
        });
    }

    /**
     * Same flow as partnerData, but it calls searchSupplier and fills supplierList and
     * SupplierAdapter; the paging and staleness rules match.
     */
    private void supplierData() {
        final int seq = requestSeq;
        MyNet.Inst().searchSupplier(context, merchant_id, token, search_str, page_num + "", per_page + "", new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (seq != requestSeq) return;
                isLoading = false;
                closeIndicator();
                if (windowsBar != null) {
                    if (windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                }
                AlertHelper.create1BTAlert(context, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                // As with partners, the dialog closes before the staleness check.
                if (windowsBar != null) {
                    if (windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                }
                if (seq != requestSeq) return;
                try {
                    if (isClear) {
                        supplierList.clear();
                    }
                    totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                    supplierList.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), ContactSupplierBean.class));
                    if (supplierList.size() == 0) {
                        no_RL.setVisibility(View.VISIBLE);
                    } else {
                        no_RL.setVisibility(View.GONE);
                    }
                    mSupplierAdapter.notifyDataSetChanged();
                    if (isRefresh) {
                        swipe_transfer_search.setRefreshing(false, "刷新成功");
                    } else {
                        swipe_transfer_search.setLoading(false, "加载成功");
                    }
                    isClear = false;
                    // Same end-of-results rule as the partner search, applied to supplierList.
                    if (supplierList.size() == 0 || (page_num == 1 && totalResult < per_page) || (page_num == 1 && totalResult == per_page) ||
                            supplierList.size() == totalResult) {
                        noMoreData = true;
                        if (mSupplierAdapter.getCount() == 0) {
                            // Only the empty-result text differs from the partner search.
                            load_str = "抱歉,暂时没有分销商";
                        } else {
                            load_str = "";
                        }
                        no_text.setText(load_str);
                        mSupplierAdapter.notifyDataSetChanged();
                    }
                    page_num++;
                    isLoading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isLoading = false;
                    closeIndicator();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                if (seq != requestSeq) return;
                isLoading = false;
                closeIndicator();
                if (windowsBar != null) {
                    if (windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                }
                AlertHelper.create1BTAlert(context, data.getString("msg"));
            }
        });
    }

    /**
     * Stops the indicator for the current request with a failure message; isRefresh is set by
     * onRefresh and cleared by onLoadMore.
     */
    private void closeIndicator() {
        if (isRefresh) {
            swipe_transfer_search.setRefreshing(false, "刷新失败");
        } else {
            swipe_transfer_search.setLoading(false, "加载失败");
        }
    }

    @Override
    public void onRefresh() {
        // Waits two seconds and then reruns the query in search_str, which is still null if no
        // search has run yet.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Set inside the runnable, just before the request, so the reply stops the refresh
                // indicator.
                isRefresh = true;
                refreshData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // When paging is over, no request is made; the load indicator is stopped after one second
        // with a no-more message, and any open dialog is closed.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_transfer_search.setLoading(false, "没有更多");
                }
            }, 1000);
            if (windowsBar != null) {
                if (windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
            }
        } else {
            // Cleared so the reply or a failure stops the load indicator and not the refresh one.
            isRefresh = false;
            loadingData();
        }
    }


    /**
     * Binds supplierList rows to item_lv_transfer_supplier views; a tap opens TransferActivity for
     * that supplier.
     */
    class SupplierAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return supplierList.size();
        }

        @Override
        public Object getItem(int position) {
            return supplierList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so ids are not stable when the list is cleared and refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New views get a ViewHolder stored as their tag; recycled views reuse it instead of
            // looking up child views again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lv_transfer_supplier, null);
                holder = new ViewHolder();
                holder.civ_transfer_supplier = (CircleImageView) convertView.findViewById(R.id.civ_transfer_supplier);
                holder.tv_transfer_supplier_name = (TextView) convertView.findViewById(R.id.tv_transfer_supplier_name);
                holder.tv_transfer_supplier_phone = (TextView) convertView.findViewById(R.id.tv_transfer_supplier_phone);
                holder.item_transfer_supplier = (LinearLayout) convertView.findViewById(R.id.item_transfer_supplier);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(supplierList.get(position).getSupplier_logo(), holder.civ_transfer_supplier);
            holder.tv_transfer_supplier_name.setText(supplierList.get(position).getSupplier_name());
            holder.tv_transfer_supplier_phone.setText(supplierList.get(position).getSupplier_mobile());
            // The listener is set again on every bind, so a recycled row opens the contact now at
            // its position and not the one it showed before.
            holder.item_transfer_supplier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TransferActivity.class);
                    TransferBean mTransferBean = new TransferBean();
                    mTransferBean.setOwner_id(supplierList.get(position).getSupplier_id());
                    mTransferBean.setLogo(supplierList.get(position).getSupplier_logo());
                    mTransferBean.setName(supplierList.get(position).getSupplier_name());
                    mTransferBean.setMobile(supplierList.get(position).getSupplier_mobile());
                    // The bean travels as a single extra, so TransferBean must be Serializable or
                    // Parcelable for this putExtra overload.
                    intent.putExtra("mTransferBean", mTransferBean);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {

            private LinearLayout item_transfer_supplier;
            private CircleImageView civ_transfer_supplier;
            private TextView tv_transfer_supplier_name;
            private TextView tv_transfer_supplier_phone;
        }
    }

    /**
     * Binds partnerList rows to item_lv_transfer_child views; unlike the supplier adapter, it
     * handles a missing logo itself.
     */
    class PartnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return partnerList.size();
        }

        @Override
        public Object getItem(int position) {
            return partnerList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_lv_transfer_child, null);
                holder.civ_transfer_partner = (CircleImageView) convertView.findViewById(R.id.civ_transfer_partner);
                holder.tv_transfer_partner_name = (TextView) convertView.findViewById(R.id.tv_transfer_partner_name);
                holder.tv_transfer_partner_phone = (TextView) convertView.findViewById(R.id.tv_transfer_partner_phone);
                holder.item_transfer_child = (LinearLayout) convertView.findViewById(R.id.item_transfer_child);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_transfer_partner_name.setText(partnerList.get(position).getPartner_name());
            holder.tv_transfer_partner_phone.setText(partnerList.get(position).getPartner_mobile());
            // With no logo, the image view gets a placeholder background instead of a load
            // request.
            if (partnerList.get(position).getPartner_logo() != null) {
                ImageLoader.getInstance().displayImage(partnerList.get(position).getPartner_logo(), holder.civ_transfer_partner);
            } else {
                // Cancels any load still pending on this recycled view, so an earlier row's image
                // cannot land after the placeholder is set, then clears the drawable.
                ImageLoader.getInstance().cancelDisplayTask(holder.civ_transfer_partner);
                holder.civ_transfer_partner.setImageDrawable(null);
                holder.civ_transfer_partner.setBackgroundResource(R.drawable.kehu_photo);
            }
            holder.item_transfer_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TransferBean mTransferBean = new TransferBean();
                    mTransferBean.setLogo(partnerList.get(position).getPartner_logo());
                    mTransferBean.setMobile(partnerList.get(position).getPartner_mobile());
                    mTransferBean.setName(partnerList.get(position).getPartner_name());
                    // The owner id comes from the partner id, so TransferActivity gets the same
                    // bean fields for partners and suppliers.
                    mTransferBean.setOwner_id(partnerList.get(position).getPartner_id());
                    Intent intent = new Intent(context, TransferActivity.class);
                    intent.putExtra("mTransferBean", mTransferBean);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder {

            public CircleImageView civ_transfer_partner;
            public TextView tv_transfer_partner_name;
            public TextView tv_transfer_partner_phone;
            private LinearLayout item_transfer_child;
        }
    }
}
