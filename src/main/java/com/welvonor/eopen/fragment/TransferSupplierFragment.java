/*
 * Shows the merchant's suppliers in a paged list with pull-to-refresh and load-more, and opens
 * TransferActivity for a tapped supplier. onCreateView takes the merchant id and token from MyApp,
 * and initView builds the list, its footer and adapter, then calls refresh. refresh resets paging
 * and calls getData, whose single shared callback fills supplierList, stops the active swipe
 * indicator and decides whether more pages remain. The flags isLoading, noMoreData, isClear and
 * isRefresh are shared by the swipe listeners and that callback.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.bean.TransferBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.TransferActivity;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TransferSupplierFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private View mView;
    private LayoutInflater inflater;
    private SwipeRefreshLayout swipe_transfer_supplier;
    private Context context;
    private ListView lv_transfer_supplier;
    private View no_msg_rl, no_RL;
    private TextView no_text;
    private MyAdapter adapter;
    //分页
    private int page_num = 1, per_page = 20, totalResult;
    //ListView显示的数组
    private List<ContactSupplierBean> supplierList = new ArrayList<>();
    /**
     * isLoading blocks a second request while one is pending, noMoreData stops paging after the
     * last page, isClear makes the next success replace the list instead of appending, and
     * isRefresh picks which swipe indicator a response stops.
     */
    private boolean isLoading, noMoreData, isClear, isRefresh;
    private String load_str;
    private Handler mHandler;
    private MyApp myApp;
    private String merchant_id, token;
    private Dialog windowsBar;
    private final LatestRequest latest = new LatestRequest();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        this.inflater = LayoutInflater.from(context);
        // The cast requires the application object to be a MyApp; the id and token read here are
        // sent with every page request.
        myApp = (MyApp) getActivity().getApplicationContext();
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();
        mHandler = new Handler();
        mView = this.inflater.inflate(R.layout.fragment_transfer_contacts_supplier, null);
        initView();
        return mView;
    }

    private void initView() {
        swipe_transfer_supplier = (SwipeRefreshLayout) mView.findViewById(R.id.swipe_transfer_supplier);
        lv_transfer_supplier = (ListView) mView.findViewById(R.id.lv_transfer_supplier);
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl,
                null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        // The footer sits after the last supplier, so its list position equals
        // supplierList.size(), which the click handler skips; it carries the no_RL empty notice
        // and the no_text end label.
        lv_transfer_supplier.addFooterView(no_msg_rl);
        adapter = new MyAdapter();
        lv_transfer_supplier.setAdapter(adapter);
        supplierList = new ArrayList<>();
        swipe_transfer_supplier.setOnRefreshListener(this);
        swipe_transfer_supplier.setOnLoadListener(this);
        lv_transfer_supplier.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                if (position >= supplierList.size()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), TransferActivity.class);
                TransferBean mTransferBean = new TransferBean();
                mTransferBean.setOwner_id(supplierList.get(position).getSupplier_id());
                mTransferBean.setLogo(supplierList.get(position).getSupplier_logo());
                mTransferBean.setName(supplierList.get(position).getSupplier_name());
                mTransferBean.setMobile(supplierList.get(position).getSupplier_mobile());
                // putExtra compiles only if TransferBean is Serializable or Parcelable; the bean
                // travels under the key mTransferBean.
                intent.putExtra("mTransferBean", mTransferBean);
                startActivity(intent);
            }
        });
        // The first load runs with isRefresh still false, so its response stops the load-more
        // indicator, not the refresh one.
        refresh();
    }

    /**
     * Resets paging to page 1 of 20 and sets isClear so the coming response replaces the list;
     * clearing noMoreData and isLoading lets getData send even after the last page or while an
     * older request is pending.
     */
    private void refresh() {
        isClear = true;
        totalResult = 0;
        page_num = 1;
        per_page = 20;
        isLoading = false;
        noMoreData = false;
        getData();

    }

    private void getData() {
        windowsBar = null;
        windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
        // The request goes out only when none is pending and pages remain.
        if (!isLoading && !noMoreData) {
            isLoading = true;
            latest.next();
            MyNet.Inst().Mysuppliers(context, token, merchant_id, 0, 0, page_num, per_page, latest.only(callback));
        }
    }

    ApiCallback callback = new ApiCallback() {
        @Override
        public void onNetError(String data) {
            isLoading = false;
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            // Which indicator to stop depends on isRefresh: true after a pull-to-refresh, false
            // after load-more or the first load.
            if (isRefresh) {
                swipe_transfer_supplier.setRefreshing(false, "刷新失败");
            } else {
                swipe_transfer_supplier.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(getActivity(), data);
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            // isClear is set only by refresh, so a refreshed result replaces the list and later
            // pages append to it.
            if (isClear) {
                supplierList.clear();
            }
            // total is the server's count of all suppliers across pages; a missing or non-numeric
            // value makes Integer.parseInt throw NumberFormatException.
            totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
            supplierList.addAll(JSON.parseArray(
                    data.getJSONObject("data").getString("list"),
                    ContactSupplierBean.class));
            adapter.notifyDataSetChanged();

            // no_RL lives in the footer, so it shows only while the list is empty.
            if (supplierList.size() == 0) {
                no_RL.setVisibility(View.VISIBLE);
            } else {
                no_RL.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            if (isRefresh) {
                swipe_transfer_supplier.setRefreshing(false, "刷新成功");
            } else {
                swipe_transfer_supplier.setLoading(false, "加载成功");
            }
            isClear = false;
            // Paging ends when the list is empty, when page 1 already holds every supplier (total
            // at most per_page), or when the list size reaches total. With total 45 and 20 per
            // page, pages give 20, 40, then 45, equal to total, so noMoreData is set; with total
            // 12, page 1 ends it at once.
            if (supplierList.size() == 0 || (page_num == 1 && totalResult < per_page) || (page_num == 1 && totalResult == per_page) || supplierList.size() == totalResult) {
                noMoreData = true;
                if (adapter.getCount() == 0) {
                    load_str = "抱歉,暂时没有";
                } else {
                    load_str = "";
                }
                no_text.setText(load_str);
                adapter.notifyDataSetChanged();
            }
            // page_num advances after every success, the last page included; refresh puts it back
            // to 1.
            page_num += 1;
            isLoading = false;

        }

        @Override
        public void onDataError(JSONObject data) {
            isLoading = false;
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
        }
    };

    @Override
    public void onLoadMore() {
        // Once paging has ended no request is sent; the load indicator is stopped after one second
        // with the no-more label.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_transfer_supplier.setLoading(false, "没有更多");
                }
            }, 1000);
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
        } else {
            isRefresh = false;
            getData();
        }

    }

    @Override
    public void onRefresh() {
        // The reload starts two seconds after the pull; isRefresh is set inside the runnable so
        // that reload's response stops the refresh indicator.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefresh = true;
                refresh();
            }
        }, 2000);

    }

    /**
     * Reads supplierList on each call, so every notifyDataSetChanged shows the list as it stands
     * and positions map one-to-one onto it.
     */
    class MyAdapter extends BaseAdapter {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are inflated once and reused; the ViewHolder kept in the tag saves the
            // findViewById lookups on recycled rows.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.item_lv_transfer_supplier, null);
                holder = new ViewHolder();
                holder.civ_transfer_supplier = (CircleImageView) convertView
                        .findViewById(R.id.civ_transfer_supplier);
                holder.tv_transfer_supplier_name = (TextView) convertView
                        .findViewById(R.id.tv_transfer_supplier_name);
                holder.tv_transfer_supplier_phone = (TextView) convertView
                        .findViewById(R.id.tv_transfer_supplier_phone);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(supplierList.get(position).getSupplier_logo(), holder.civ_transfer_supplier);
            holder.tv_transfer_supplier_name.setText(supplierList.get(position).getSupplier_name());
            holder.tv_transfer_supplier_phone.setText(supplierList.get(position).getSupplier_mobile());
            return convertView;
        }

        class ViewHolder {
            private CircleImageView civ_transfer_supplier;
            private TextView tv_transfer_supplier_name;
            private TextView tv_transfer_supplier_phone;
        }
    }


}
