/*
 * Shows a scrollable list of non-withdrawable amount records for the merchant stored in MyApp,
 * with pull-to-refresh and load-more driven by the custom SwipeRefreshLayout. refreshData resets
 * the paging fields and calls loadingMore, which starts a request through getData only when no
 * request is running and more data is expected. The getData callback parses the response into
 * notCashBeanList, updates the empty-state footer and the refresh or load indicator, and decides
 * whether further loads are needed. MyAdapter renders rows straight from that shared list, and
 * tapping a row opens OrderGoodsDetailActivity for that order number.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.NotCashBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.order.OrderGoodsDetailActivity;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class NotCashDetailsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener{

    private Context context;
    private MyApp myApp;
    private String token;
    private LayoutInflater inflater;

    private TextView top_tittle;
    private View left;

    private SwipeRefreshLayout swipe_not_cash_details;

    private View no_msg_rl;
    private View no_RL;
    private TextView no_text;

    /**
     * True from the moment loadingMore starts a request until one of the getData callbacks runs;
     * it blocks overlapping requests and makes onRefresh wait.
     */
    private boolean isLoading;
    /**
     * Decides whether a finished request ends the refresh indicator or the load-more indicator;
     * the first load from initView leaves it false, so that load ends through setLoading.
     */
    private boolean isRefresh;

    private String load_str;
    /**
     * Set by refreshData so the next successful response replaces the list instead of appending;
     * error callbacks leave it set, so a later success still clears.
     */
    private Boolean isClear;


    private List<NotCashBean> notCashBeanList=new ArrayList<>();

    private ListView lv_not_cash_details;
    private MyAdapter adapter;

    /**
     * Counts successful responses, starting at 1; the request itself carries only token and
     * merchant id, and pageIndex and pageNumber are read only by the end-of-data test.
     */
    private int pageIndex = 1;
    private int pageNumber = 20;
    private int totalResult;
    private boolean noMoreData;

    private Handler mHandler;

    private String merchant_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_cash_details);

        context=this;
        myApp=(MyApp) getApplicationContext();
        token=myApp.getToken();
        merchant_id=myApp.getMerchant_id();
        inflater= LayoutInflater.from(context);
        mHandler = new Handler();
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        top_tittle=(TextView)findViewById(R.id.top_tittle);
        top_tittle.setText("不可提现明细");
        left=findViewById(R.id.left_RL);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        swipe_not_cash_details=(SwipeRefreshLayout)findViewById(R.id.swipe_not_cash_details);
        lv_not_cash_details=(ListView)findViewById(R.id.lv_not_cash_details);
        // The footer is inflated once and holds both the empty-state block no_RL and the text
        // no_text that getData updates.
        no_msg_rl = inflater .inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text=(TextView)no_msg_rl.findViewById(R.id.no_text);
        // Added before setAdapter, which older ListView versions require for footers to appear.
        lv_not_cash_details.addFooterView(no_msg_rl);
        adapter=new MyAdapter();
        lv_not_cash_details.setAdapter(adapter);
        swipe_not_cash_details.setOnRefreshListener(this);
        swipe_not_cash_details.setOnLoadListener(this);
        refreshData();
    }
    private Dialog dialog;

    /**
     * Called only from the error callbacks, so the indicator that isRefresh selects closes with a
     * failure message.
     */
    private void stopIndicator() {
        if (isRefresh) {
            swipe_not_cash_details.setRefreshing(false, "刷新失败");
        } else {
            swipe_not_cash_details.setLoading(false, "加载失败");
        }
    }
    /**
     * 得到网络数据
     */
    private void getData() {
        MyNet.Inst().accountnot(context, token, merchant_id, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                isLoading=false;
                stopIndicator();
                AlertHelper.create1BTAlert(context,data);
            }

            @Override
            public void onDataSuccess(com.alibaba.fastjson.JSONObject data) {
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                if(isClear){
                    notCashBeanList.clear();
                }

                // Reads data.total and data.list; if either lookup or parse throws, the exception
                // is ignored and totalResult and the list keep whatever they held before that
                // step.
                try {
                    totalResult=Integer.parseInt(data.getJSONObject("data").getString("total"));
                    notCashBeanList.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"),NotCashBean.class));

                }catch (Exception E){

                }

                //界面显示隐藏
                if (notCashBeanList.size()==0){
                    // The empty block shows only when no records exist at all, including after a
                    // refresh that returned none.
                    no_RL.setVisibility(View.VISIBLE);
                }else{
                    no_RL.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();

                if (isRefresh) {
                    swipe_not_cash_details.setRefreshing(false, "刷新成功");
                } else {
                    swipe_not_cash_details.setLoading(false, "加载成功");
                }
                isClear=false;
                // Marks the end of the data. Example: first response with total 15 and pageNumber
                // 20 stops at once; with total 45, the check stops only when the list size reaches
                // exactly 45.
                if (notCashBeanList.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || notCashBeanList.size() == totalResult) {
                    noMoreData = true;
                    // getCount is the list size, so the footer text reads "sorry, none yet" only
                    // for an empty list and is blank otherwise.
                    if (adapter.getCount() == 0) {
                        load_str = "抱歉,暂时没有";
                    } else {
                        load_str = "";
                    }
                    no_text.setText(load_str);
                    adapter.notifyDataSetChanged();
                }
                // Advanced on every success, even when noMoreData has just been set; refreshData
                // puts it back to 1.
                pageIndex++;
                isLoading=false;
            }

            @Override
            public void onDataError(com.alibaba.fastjson.JSONObject data) {
                if (dialog!=null&&dialog.isShowing()){
                    dialog.dismiss();
                }
                isLoading=false;
                stopIndicator();
                // Server-side failures show the response's msg field in a one-button alert.
                AlertHelper.create1BTAlert(context, data.getString("msg"));
            }
        });
    }
    /**
     * Resets every paging flag before loading, so a refresh always issues a request even after the
     * end of data was reached.
     */
    private void refreshData(){
        //初始化改变所有的条件的状态
        isClear=true;
        totalResult=0;
        pageIndex=1;
        pageNumber=20;
        isLoading=false;
        noMoreData=false;
        loadingMore();
    }
    private void loadingMore(){
        // Each started request shows a new progress dialog, which every callback dismisses.
        if (!isLoading&&!noMoreData){
            dialog= ProgressBarHelper.createWindowsBar(this);
            isLoading=true;
            getData();
        }
    }


    @Override
    public void onRefresh() {
        // Waits 2 seconds, then retries every 2 seconds while a request is still running, so a
        // refresh never overlaps a running load.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoading) {
                    mHandler.postDelayed(this, 2000);
                    return;
                }
                isRefresh=true;
                refreshData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // With no more data, no request is made; the load indicator is closed after 1 second with
        // a no-more message.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_not_cash_details.setLoading(false, "没有更多");
                }
            }, 1000);
            if (dialog!=null&&dialog.isShowing()){
                dialog.dismiss();
            }
        } else {
            isRefresh=false;
            loadingMore();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending refresh retries posted on mHandler so they cannot run after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Backed directly by notCashBeanList, so notifyDataSetChanged after each change to that list
     * is what updates the rows.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return notCashBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return notCashBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled row views reuse the holder stored in the view's tag, which avoids repeated
            // findViewById calls.
            if (convertView==null){
                convertView= LayoutInflater.from(context).inflate(R.layout.item_lv_not_cash_details, null);
                holder=new ViewHolder();
                holder.tv_not_cash=(TextView)convertView.findViewById(R.id.tv_not_cash_details_not_cash);
                holder.tv_selling_price=(TextView)convertView.findViewById(R.id.tv_not_cash_details_selling_price);
                holder.tv_order_sn=(TextView)convertView.findViewById(R.id.tv_not_cash_details_order_sn);
                holder.tv_order_time=(TextView)convertView.findViewById(R.id.tv_not_cash_details_order_time);
                holder.llyt_not_cash_details_item=(LinearLayout) convertView.findViewById(R.id.llyt_not_cash_details_item);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }
            holder.tv_not_cash.setText(notCashBeanList.get(position).getNot_cash());
            holder.tv_selling_price.setText(notCashBeanList.get(position).getSelling_prices());
            holder.tv_order_sn.setText("订单："+notCashBeanList.get(position).getOrder_sn());
            holder.tv_order_time.setText(notCashBeanList.get(position).getOrder_time());
            // The listener is set again on each bind, so a recycled row opens the order for its
            // current position.
            holder.llyt_not_cash_details_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(NotCashDetailsActivity.this,OrderGoodsDetailActivity.class);
                    intent.putExtra("order_sn",notCashBeanList.get(position).getOrder_sn());
                    startActivity(intent);
                }
            });
            return convertView;
        }
        class ViewHolder{
            TextView tv_not_cash;
            TextView tv_selling_price;
            TextView tv_order_sn;
            TextView tv_order_time;
            LinearLayout llyt_not_cash_details_item;
        }
    }
}
