/*
 * Shows a merchant's rebate earnings as a paged list with a running total, fetching one page at a
 * time through MyNet.Inst().rebateDetail using the merchant id and token read from MyApp. onCreate
 * builds the views and calls refreshData, which resets the paging state and hands off to
 * loadingMore. Pull-down (onRefresh) and pull-up (onLoadMore) from the custom SwipeRefreshLayout
 * route into those same two methods. The flags isLoading, noMoreData, isClear and isRefresh carry
 * state from a request to its reply in callback, which replaces or extends list, updates the total
 * text and empty-state footer, and advances pageIndex. MyAdapter renders list and opens the order
 * detail screen when a row is tapped.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RebateDetailBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.order.OrderGoodsDetailActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class EarningDetailsActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{

    private Context context;
    private MyApp myApp;
    private String token;
    private SwipeRefreshLayout swipe_earning_details;
    private TextView tv_earning_details_all_money;
    private ListView lv_earning_details;
    private ImageView iv_earning_details_all_money;
    private String merchant_id;
    /**
     * Row count from the reply's total field; the end-of-data test compares it with list.size().
     */
    private int totalResult; // 总条数
    private Dialog windowsBar;
    /**
     * Next page number to send, starting at 1; only a successful reply in onDataSuccess advances
     * it, so a failed request asks for the same page again.
     */
    private int pageIndex = 1; // 当前页
    /**
     * Never sent with the request; it is used only in the end-of-data test as the expected size of
     * the first page.
     */
    private int pageNumber = 20; // 默认展示个数
    private LayoutInflater inflater;
    /**
     * Set just before a request is sent and cleared by the callback, so repeated pulls while a
     * reply is pending send no second request.
     */
    private boolean isLoading; // 判断是否加载
    private boolean noMoreData; // 判断没有更多数据
    /**
     * Chooses which indicator the callback stops: true after a pull-down refresh, false after a
     * pull-up load.
     */
    private boolean isRefresh;
    /**
     * When true, the next successful reply replaces list instead of appending to it; refreshData
     * sets it and onDataSuccess clears it once that reply is applied.
     */
    private boolean isClear; //判断加载是否清空list

    /**
     * Backing data for MyAdapter; only onDataSuccess changes it, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<RebateDetailBean> list = new ArrayList<>();
    private MyAdapter adapter;
    private String load_str;
    private View no_msg_rl;
    private View no_RL;
    private TextView no_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_details);
        context = this;
        inflater = LayoutInflater.from(context);
        myApp = (MyApp) getApplicationContext();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        initView();
    }

    private void initView() {
        View left_RL = findViewById(R.id.left_RL);
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        top_tittle.setTextSize(22);
        top_tittle.setText("我的收益");
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipe_earning_details = (SwipeRefreshLayout) findViewById(R.id.swipe_earning_details);
        swipe_earning_details.setOnRefreshListener(this);
        swipe_earning_details.setOnLoadListener(this);
        tv_earning_details_all_money = (TextView) findViewById(R.id.tv_earning_details_all_money);
        lv_earning_details = (ListView) findViewById(R.id.lv_earning_details);

        // The empty-state footer is inflated once and added before setAdapter; no_RL is toggled by
        // whether list is empty, and no_text is filled once paging ends.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        lv_earning_details.addFooterView(no_msg_rl);

        adapter = new MyAdapter();
        lv_earning_details.setAdapter(adapter);

        iv_earning_details_all_money = (ImageView) findViewById(R.id.iv_earning_details_all_money);
        iv_earning_details_all_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertHelper.create1BTAlert(EarningDetailsActivity.this, "累计收益暂未扣除订单手续费");
            }
        });

        // First load; it goes through refreshData, so the first reply clears list and stops the
        // refresh-or-load indicator chosen by isRefresh.
        refreshData();

    }

    /**
     * 重新加载数据
     */
    private void refreshData() {
        // Resetting isLoading here lets a refresh send its request even while an earlier load
        // reply is still outstanding; the same callback handles whichever reply arrives.
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
        isClear = true; // 清空list
        isLoading = false; // 没有加载(解除死锁)
        noMoreData = false; // 有更多数据
        loadingMore();
    }

    /**
     * 加载更多
     */
    private void loadingMore() {
        // The request is sent only when no other request is pending and more rows remain.
        // Otherwise the call does nothing.
        if (!isLoading && !noMoreData) { // 既没有加载，也有更多数据
            // A new progress dialog is created for each request that is actually sent; each
            // callback path dismisses it if it is showing.
            windowsBar = ProgressBarHelper.createWindowsBar(this);
            isLoading = true; // 加锁
            // The reply goes to callback, which reads pageIndex when it increments it, so
            // pageIndex must not change between this call and the reply.
            MyNet.Inst().rebateDetail(this, merchant_id, token, pageIndex, "3", callback);
        }
    }

    @Override
    public void onLoadMore() {
        // At the end of the data no request is sent; the load indicator is stopped after 1000 ms,
        // so the user briefly sees the pull-up spinner before the no-more text.
        if (noMoreData) { // 没有更多数据
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_earning_details.setLoading(false, "没有更多");
                }
            }, 1000);
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
        } else { // 还有更多数据
            isRefresh = false; // 加载
            loadingMore();
        }
    }

    @Override
    public void onRefresh() {
        // The reset runs 2000 ms after the gesture, and isRefresh is set inside the runnable, so a
        // pull-up started in that gap still reports through the load indicator.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefresh = true; // 刷新
                refreshData();
            }
        }, 2000);

    }


    /**
     * Binds each RebateDetailBean in list to an item_lv_earning_details row, caching the looked-up
     * views in a ViewHolder kept in the row's tag.
     */
    class MyAdapter extends BaseAdapter{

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
            if (convertView == null){
                convertView = inflater.inflate(R.layout.item_lv_earning_details, null);
                holder = new ViewHolder();
                holder.tv_earning_details_self = (TextView) convertView.findViewById(R.id.tv_earning_details_self);
                holder.tv_earning_details_agent = (TextView) convertView.findViewById(R.id.tv_earning_details_agent);
                holder.tv_earning_details_express = (TextView) convertView.findViewById(R.id.tv_earning_details_express);
                holder.tv_earning_details_profit = (TextView) convertView.findViewById(R.id.tv_earning_details_profit);
                holder.tv_earning_details_refund = (TextView) convertView.findViewById(R.id.tv_earning_details_refund);
                holder.tv_earning_details_order = (TextView) convertView.findViewById(R.id.tv_earning_details_order);
                holder.tv_earning_details_product_name = (TextView) convertView.findViewById(R.id.tv_earning_details_product_name);
                holder.tv_earning_details_product_num = (TextView) convertView.findViewById(R.id.tv_earning_details_product_num);
                holder.tv_earning_details_date = (TextView) convertView.findViewById(R.id.tv_earning_details_date);
                holder.llyt_earning_details = (LinearLayout) convertView.findViewById(R.id.llyt_earning_details);
                holder.llyt_earning_details_item = (LinearLayout) convertView.findViewById(R.id.llyt_earning_details_item);
                holder.tv_earning_details_create_date = (TextView) convertView.findViewById(R.id.tv_earning_details_create_date);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // rebate_status is parsed as an int: 1 hides the refund label and colours the profit
            // red, and any other number shows the label with the text_bg colour; a non-numeric
            // status throws NumberFormatException from getView.
            if (Integer.parseInt(list.get(position).getRebate_status()) == 1){
                holder.tv_earning_details_refund.setVisibility(View.GONE);
                holder.tv_earning_details_profit.setTextColor(getResources().getColor(R.color.red));
            }else{
                holder.tv_earning_details_refund.setVisibility(View.VISIBLE);
                holder.tv_earning_details_profit.setTextColor(getResources().getColor(R.color.text_bg));
            }
            // Exactly one of the three labels is shown per row; any type other than the two
            // matched strings falls to the last branch, which also hides llyt_earning_details.
            String type = list.get(position).getType();
            if (type.equals("自营商品收入")){
                holder.tv_earning_details_self.setVisibility(View.VISIBLE);
                holder.tv_earning_details_agent.setVisibility(View.GONE);
                holder.tv_earning_details_express.setVisibility(View.GONE);
                holder.llyt_earning_details.setVisibility(View.VISIBLE);
            }else if(type.equals("代销商品收益")){
                holder.tv_earning_details_self.setVisibility(View.GONE);
                holder.tv_earning_details_agent.setVisibility(View.VISIBLE);
                holder.tv_earning_details_express.setVisibility(View.GONE);
                holder.llyt_earning_details.setVisibility(View.VISIBLE);
            }else{
                holder.tv_earning_details_self.setVisibility(View.GONE);
                holder.tv_earning_details_agent.setVisibility(View.GONE);
                holder.tv_earning_details_express.setVisibility(View.VISIBLE);
                holder.llyt_earning_details.setVisibility(View.GONE);
            }
            holder.tv_earning_details_profit.setText(list.get(position).getProfit());
            holder.tv_earning_details_order.setText("订单：" + list.get(position).getOrder_sn());
            holder.tv_earning_details_product_name.setText(list.get(position).getProduct_name());
            holder.tv_earning_details_product_num.setText("X" + list.get(position).getProduct_num());
            // An empty rebate date is shown as "--" so a recycled row never keeps the previous
            // row's date.
            if (StringUtils.isNotEmpty(list.get(position).getRebate_date())){
                holder.tv_earning_details_date.setText(list.get(position).getRebate_date());
            }else{
                holder.tv_earning_details_date.setText("--");
            }
            holder.tv_earning_details_create_date.setText(list.get(position).getCreate_date());
            // The listener is set again on every bind, so a recycled row opens the order for its
            // current position and not the one it was first created for.
            holder.llyt_earning_details_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(EarningDetailsActivity.this,OrderGoodsDetailActivity.class);
                    intent.putExtra("order_sn",list.get(position).getOrder_sn());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        class ViewHolder{
            TextView tv_earning_details_self;
            TextView tv_earning_details_agent;
            TextView tv_earning_details_express;
            TextView tv_earning_details_profit;
            TextView tv_earning_details_refund;
            TextView tv_earning_details_order;
            TextView tv_earning_details_product_name;
            TextView tv_earning_details_product_num;
            TextView tv_earning_details_date;
            LinearLayout llyt_earning_details;
            LinearLayout llyt_earning_details_item;
            TextView tv_earning_details_create_date;
        }
    }

    /**
     * Receives every rebateDetail reply. Each path dismisses the dialog and stops the indicator
     * chosen by isRefresh, and only onDataSuccess changes list or pageIndex.
     */
    ApiCallback callback = new ApiCallback() {
        @Override
        public void onNetError(String data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            // Clearing isLoading lets the next pull retry; pageIndex is unchanged, so the retry
            // asks for the same page.
            isLoading = false;
            if (isRefresh) {
                swipe_earning_details.setRefreshing(false, "刷新失败");
            } else {
                swipe_earning_details.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(EarningDetailsActivity.this, data);
        }

        @Override
        public void onDataSuccess(com.alibaba.fastjson.JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            // Only the first reply after refreshData clears list; later pages append to it.
            if (isClear) {
                list.clear();
            }
            try {
                // The data field holds a JSON string that is parsed three times, for total, the
                // row array and all_money. If total is not a number, NumberFormatException skips
                // the remaining lines, including the pageIndex and isLoading updates.
                totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
                list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), RebateDetailBean.class));
                tv_earning_details_all_money.setText(JSON.parseObject(data.getString("data")).getString("all_money"));
                // An empty result shows no_RL; any rows hide it, so after a refresh that returns
                // rows the message disappears.
                if (list.size() == 0) {
                    no_RL.setVisibility(View.VISIBLE);
                } else {
                    no_RL.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                if (isRefresh) {
                    swipe_earning_details.setRefreshing(false, "刷新成功");
                } else {
                    swipe_earning_details.setLoading(false, "加载成功");
                }
                isClear = false;
                // Paging ends when the list is empty, when page 1 already holds the whole total,
                // or when list.size() equals totalResult. With total 45, pages 1 and 2 leave 20
                // and 40 rows, and page 3 brings 45 rows and ends it; with total 7, page 1 ends it
                // through totalResult < pageNumber.
                if (list.size() == 0 || ((pageIndex == 1) && (totalResult < pageNumber)) || ((pageIndex == 1) && (totalResult == pageNumber)) || (list.size() == totalResult)) {

                    noMoreData = true;
                    // The footer text appears only when there are no rows at all; otherwise it is
                    // set to empty so nothing shows under the last row.
                    if (adapter.getCount() == 0) {
                        load_str = "抱歉,暂时没有明细~";
                    } else {
                        load_str = "";
                    }
                    no_text.setText(load_str);
                    adapter.notifyDataSetChanged();
                }
                // Incremented after the end-of-data test, so that test sees the index of the page
                // just received.
                pageIndex++;
                isLoading = false;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDataError(com.alibaba.fastjson.JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            isLoading = false;
            if (isRefresh) {
                swipe_earning_details.setRefreshing(false, "刷新失败");
            } else {
                swipe_earning_details.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(EarningDetailsActivity.this, data.getString("msg"));
        }
    };
}
