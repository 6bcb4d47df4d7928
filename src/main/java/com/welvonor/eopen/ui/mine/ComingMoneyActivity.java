/*
 * Shows a paged, pull-to-refresh list of pending rebate records for the merchant stored in MyApp.
 * onCreate reads the token and merchant id. init wires the list, its footer and the adapter, then
 * RefreshData resets paging and calls loadingMore, which asks MyNet.rebateDetail for page
 * pageIndex through the callback wrapped by latest. The callback clears or appends to list,
 * updates the footer and the end-of-data flag, advances pageIndex, and closes whichever swipe
 * indicator isRefresh names. FanliAdapter reads the same list, so each change to it is followed by
 * notifyDataSetChanged.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.RebateDetailBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.order.OrderGoodsDetailActivity;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class ComingMoneyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    private ListView fanli_list;
    private View no_RL;
    private TextView no_text;
    private ComingMoneyActivity.FanliAdapter fanliAdapter;
    private View no_msg_rl;
    private LayoutInflater inflater;
    private MyApp myApp;
    private String token;
    private String merchant_id;
    private SwipeRefreshLayout swipe_ly;
    /**
     * True while the current request came from a pull-to-refresh, so the callback ends the refresh
     * indicator rather than the load-more one. It starts false, so the first load from init is
     * reported as a load.
     */
    private boolean isRefresh;

    /**
     * isClear makes the next successful reply empty list before appending, so a refresh replaces
     * the rows instead of adding to them. noMoreData is set by the end-of-data test in
     * onDataSuccess and reset only by RefreshData.
     */
    private boolean isClear, isLoading, noMoreData;
    private String load_str;
    /**
     * pageIndex is the next page to request, starting at 1. pageNumber is not sent with the
     * request and only feeds the end-of-data test.
     */
    private int pageIndex = 1, pageNumber = 20;
    private Dialog windowsBar;
    /**
     * Rows shown by FanliAdapter; only onDataSuccess fills it.
     */
    private List<RebateDetailBean> list = new ArrayList<RebateDetailBean>();
    private int totalResult;
    /**
     * next() is called before every request, and only(callback) wraps the callback passed with it,
     * which ties each reply to the request that was latest when it was sent.
     */
    private final LatestRequest latest = new LatestRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanli);

        myApp = (MyApp) getApplicationContext();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        inflater = LayoutInflater.from(this);

        System.out.println(myApp.getOwner_id());

        init();
    }

    public void init() {
        View left_RL = findViewById(R.id.left_RL);
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        top_tittle.setTextSize(22);
        top_tittle.setText("未到账明细");
        left_RL.setOnClickListener(left);

        fanli_list = (ListView) findViewById(R.id.fanli_list);
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);

        // The footer holds the empty-list message. It is added before setAdapter, which older
        // ListView versions require for footers.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

        fanli_list.addFooterView(no_msg_rl);
        fanliAdapter = new ComingMoneyActivity.FanliAdapter();
        fanli_list.setAdapter(fanliAdapter);

        // The first page is fetched as soon as the views exist; isRefresh is still false here.
        RefreshData();
    }

    View.OnClickListener left = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    public void loadingMore() {
        // isLoading blocks a second request while one is in flight, and noMoreData blocks requests
        // past the last page. isLoading is cleared at the end of a response; a reply to an older
        // request (one overtaken by a refresh) is dropped.
        if (!isLoading && !noMoreData) {
            // The progress dialog is dismissed by whichever callback method runs, or by onLoadMore
            // once no data is left.
            windowsBar = ProgressBarHelper.createWindowsBar(ComingMoneyActivity.this);
            isLoading = true;
            latest.next();
            // The "0" argument is passed unchanged to rebateDetail.
            MyNet.Inst().rebateDetail(this, merchant_id, token, pageIndex, "0", latest.only(callback));
        }
    }

    ApiCallback callback = new ApiCallback() {

        @Override
        public void onNetError(String data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            isLoading = false;
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(ComingMoneyActivity.this, data);
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            // isClear is still true only for the first reply after RefreshData, so the old rows
            // are removed just before the new page is added.
            if (isClear) {
                list.clear();
            }

            try {
                // The payload's "data" member is itself a JSON string holding "total" and a "data"
                // array of rows, so it is parsed once for each value. A non-numeric total throws
                // NumberFormatException, which the catch below handles by printing it.
                totalResult = Integer.parseInt(JSON.parseObject(data.getString("data")).getString("total"));
                list.addAll(JSON.parseArray(JSON.parseObject(data.getString("data")).getString("data"), RebateDetailBean.class));
                if (list.size() == 0) {
                    no_RL.setVisibility(View.VISIBLE);
                } else {
                    no_RL.setVisibility(View.GONE);
                }

                fanliAdapter.notifyDataSetChanged();

                if (isRefresh) {
                    swipe_ly.setRefreshing(false, "刷新成功");
                } else {
                    swipe_ly.setLoading(false, "加载成功");
                }

                isClear = false;
                // Example with pageNumber 20: a total of 15 stops after page 1 because pageIndex
                // is 1 and 15 < 20. A total of 45 gives 20, then 40, then 45 rows, and the third
                // reply stops because list.size() equals the total. An empty reply stops at once.
                // && binds tighter than ||, so each pageIndex check pairs only with its own total
                // test.
                if (list.size() == 0 || pageIndex == 1 && totalResult < pageNumber || pageIndex == 1 && totalResult == pageNumber
                        || list.size() == totalResult) {
                    noMoreData = true;
                    // The footer shows the no-records message only when nothing was loaded;
                    // otherwise its text is blanked so nothing appears under real rows.
                    if (fanliAdapter.getCount() == 0) {
                        load_str = "抱歉,暂时没有明细~";
                    } else {
                        load_str = "";
                    }
                    no_text.setText(load_str);
                    fanliAdapter.notifyDataSetChanged();
                }
                // pageIndex advances even when noMoreData was just set; RefreshData puts it back
                // to 1.
                pageIndex++;
                isLoading = false;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDataError(JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            isLoading = false;
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
            // The server's "msg" member is shown to the user in a single-button alert.
            AlertHelper.create1BTAlert(ComingMoneyActivity.this, data.getString("msg"));
        }
    };

    public void RefreshData() {
        // Resets paging. Clearing isLoading lets loadingMore pass its guard even if an earlier
        // request has not answered yet.
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
        isClear = true;
        isLoading = false;
        noMoreData = false;
        loadingMore();
    }

    @Override
    public void onRefresh() {
        // The refresh starts 2000 ms after the pull, on a Handler bound to the calling thread's
        // looper. isRefresh is set inside the delayed run so it matches the request actually sent.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isRefresh = true;
                RefreshData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // With nothing left to load, no request is made. The load indicator is closed after 1000
        // ms with the no-more-data text, and any open progress dialog is dismissed.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
        } else {
            // Marks the coming reply as a load-more so the callback ends the load indicator.
            isRefresh = false;
            loadingMore();
        }

    }

    /**
     * Adapter over list. The footer is added by the ListView separately and is not counted in
     * getCount.
     */
    class FanliAdapter extends BaseAdapter {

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
            ComingMoneyActivity.FanliAdapter.ViewHolder holder;
            // Rows are recycled: a new view is inflated only when none is offered, and its
            // looked-up children are cached in a ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lv_coming_money, null);
                holder = new ComingMoneyActivity.FanliAdapter.ViewHolder();

                holder.tv_coming_money_self = (TextView) convertView.findViewById(R.id.tv_coming_money_self);
                holder.tv_coming_money_agent = (TextView) convertView.findViewById(R.id.tv_coming_money_agent);
                holder.tv_coming_money_express = (TextView) convertView.findViewById(R.id.tv_coming_money_express);
                holder.tv_coming_money_profit = (TextView) convertView.findViewById(R.id.tv_coming_money_profit);
                holder.tv_coming_money_refund = (TextView) convertView.findViewById(R.id.tv_coming_money_refund);
                holder.tv_coming_money_order = (TextView) convertView.findViewById(R.id.tv_coming_money_order);
                holder.tv_coming_money_product_name = (TextView) convertView.findViewById(R.id.tv_coming_money_product_name);
                holder.tv_coming_money_product_num = (TextView) convertView.findViewById(R.id.tv_coming_money_product_num);
                holder.tv_coming_money_date = (TextView) convertView.findViewById(R.id.tv_coming_money_date);
                holder.llyt_coming_money = (LinearLayout) convertView.findViewById(R.id.llyt_coming_money);
                holder.llyt_coming_money_item = (LinearLayout) convertView.findViewById(R.id.llyt_coming_money_item);

                convertView.setTag(holder);
            } else {
                holder = (ComingMoneyActivity.FanliAdapter.ViewHolder) convertView.getTag();
            }

            // getRebate_status must be a numeric string, since parseInt throws otherwise. Status 2
            // shows the refund label and draws the profit in text_bg; every other status hides the
            // label and uses red. Both branches set both properties because a recycled view keeps
            // the last row's settings.
            if (Integer.parseInt(list.get(position).getRebate_status()) == 2) {
                holder.tv_coming_money_refund.setVisibility(View.VISIBLE);
                holder.tv_coming_money_profit.setTextColor(getResources().getColor(R.color.text_bg));
            } else {
                holder.tv_coming_money_refund.setVisibility(View.GONE);
                holder.tv_coming_money_profit.setTextColor(getResources().getColor(R.color.red));
            }
            // The type is matched exactly against two labels. Any other value falls into the last
            // branch, which also hides llyt_coming_money.
            String type = list.get(position).getType();
            if (type.equals("自营商品收入")) {// 自营商品收入
                holder.tv_coming_money_self.setVisibility(View.VISIBLE);
                holder.tv_coming_money_agent.setVisibility(View.GONE);
                holder.tv_coming_money_express.setVisibility(View.GONE);
                holder.llyt_coming_money.setVisibility(View.VISIBLE);
            } else if (type.equals("代销商品收益")) {// 代销商品收益
                holder.tv_coming_money_self.setVisibility(View.GONE);
                holder.tv_coming_money_agent.setVisibility(View.VISIBLE);
                holder.tv_coming_money_express.setVisibility(View.GONE);
                holder.llyt_coming_money.setVisibility(View.VISIBLE);
            } else {// 快递收益
                holder.tv_coming_money_self.setVisibility(View.GONE);
                holder.tv_coming_money_agent.setVisibility(View.GONE);
                holder.tv_coming_money_express.setVisibility(View.VISIBLE);
                holder.llyt_coming_money.setVisibility(View.GONE);
            }
            holder.tv_coming_money_profit.setText(list.get(position).getProfit());
            holder.tv_coming_money_order.setText("订单：" + list.get(position).getOrder_sn());
            holder.tv_coming_money_product_name.setText(list.get(position).getProduct_name());
            holder.tv_coming_money_product_num.setText("X" + list.get(position).getProduct_num());
            // The date field always shows the placeholder "--"; no value from the record is used.
            holder.tv_coming_money_date.setText("--");

            // A new listener is set on every bind so the click uses this row's position. It opens
            // OrderGoodsDetailActivity with that row's order_sn.
            holder.llyt_coming_money_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ComingMoneyActivity.this, OrderGoodsDetailActivity.class);
                    intent.putExtra("order_sn", list.get(position).getOrder_sn());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Holds the row's child views so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView tv_coming_money_self;
            TextView tv_coming_money_agent;
            TextView tv_coming_money_express;
            TextView tv_coming_money_profit;
            TextView tv_coming_money_refund;
            TextView tv_coming_money_order;
            TextView tv_coming_money_product_name;
            TextView tv_coming_money_product_num;
            TextView tv_coming_money_date;
            LinearLayout llyt_coming_money;
            LinearLayout llyt_coming_money_item;
        }
    }

}
