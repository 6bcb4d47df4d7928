/*
 * Shows a paged, selectable list of products fetched for a supplier and related id pair, and lets
 * the user send the chosen product ids in one batch request. onCreate reads session values from
 * the application and the two ids from the intent, then intiView wires the views and starts the
 * first load through refreshData and loadingMore. Each page arrives in the shared callback, which
 * appends it to list, or replaces list when isClear is set, and advances pageIndex.
 * Pull-to-refresh and load-more re-enter the same path, and selection lives on each ShopGoodsBean,
 * so the adapter, the select-all controls and the batch action all share one list.
 */
package com.welvonor.eopen.ui.message;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NewGoodupActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {
    private LayoutInflater inflater;
    /**
     * Toggled by both select-all controls and pushed into all_check; it is not recomputed when
     * single rows are ticked or unticked.
     */
    boolean isAllSelect = false;
    private Dialog dialog;
    private SharedPreferences sp;
    /**
     * Every row loaded so far, across all pages; the adapter reads it directly.
     */
    ArrayList<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();
    /**
     * Emptied together with list whenever a load replaces the data.
     */
    ArrayList<ShopGoodsBean> check_list = new ArrayList<ShopGoodsBean>();
    private TextView top_tittle;
    private TextView rigth_text;
    private TextView left_text;
    private RelativeLayout all_check_RL;
    private CheckBox all_check;
    private ListView listview;
    private View all_up;
    private TextView no_text;
    private RelativeLayout left_RL;
    private RelativeLayout right_RL;
    private String token;
    private String merchant_id;
    private Handler mHandler;
    private SwipeRefreshLayout swipe_ly;
    private String titletext = "";
    private View no_RL;
    private View no_msg_rl;
    private MyAdapter adapter;
    private View bottom_LL;
    private boolean isRefres = false;
    /**
     * Chooses which indicator the page callback stops: onRefresh sets it true and onLoadMore sets
     * it false, while the first load leaves it at its initial false.
     */
    private boolean isRefresh = false;
    private String owner_id;
    /**
     * Both ids must be non-empty for loadingMore to send any request.
     */
    private String supplier_id = "";
    private String related_id = "";
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Session values and intent extras are read before intiView, because intiView starts the
        // first load, which needs them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newgood_up);
        inflater = LayoutInflater.from(this);
        MyApp app = (MyApp) this.getApplicationContext();
        sp = app.getMustElement();
        token = app.getToken();
        merchant_id = app.getMerchant_id();
        owner_id = app.getOwner_id();
        mHandler = new Handler();
        Intent it = getIntent();
        // getStringExtra returns null for a missing extra, so these fields may become null. Then
        // loadingMore sends nothing unless StringUtils.isNotEmpty accepts both ids.
        if (it != null) {
            supplier_id = it.getStringExtra("supplier_id");
            related_id = it.getStringExtra("related_id");
            titletext = it.getStringExtra("title");
        }
        intiView();
    }

    private void intiView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        rigth_text = (TextView) findViewById(R.id.right_text);
        left_text = (TextView) findViewById(R.id.left_text);
        // The empty-state layout is inflated without a parent and added later as a list footer;
        // no_RL inside it is toggled by the page callback.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        right_RL = (RelativeLayout) findViewById(R.id.right_RL);
        if (StringUtils.isNotEmpty(titletext)) {
            top_tittle.setText(titletext);
        }
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        listview = (ListView) findViewById(R.id.listview);
        all_check_RL = (RelativeLayout) findViewById(R.id.all_check_RL);
        all_check = (CheckBox) findViewById(R.id.all_check);
        all_up = findViewById(R.id.all_up);
        bottom_LL = findViewById(R.id.bottom_LL);
        left_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                NewGoodupActivity.this.finish();
            }
        });
        // Tapping the select-all row flips the flag and copies it onto every row loaded so far.
        // Rows that arrive later through load-more are deselected by the callback, so select-all
        // only covers pages already loaded at the time of the tap.
        all_check_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isAllSelect = !isAllSelect;
                all_check.setChecked(isAllSelect);

                if (isAllSelect) {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelect(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelect(false);
                        adapter.notifyDataSetChanged();
                    }
                }

            }
        });

        // A direct tap on the checkbox does the same as a tap on its row; the box is set
        // explicitly from the flag, so its own toggle cannot leave it out of step.
        all_check.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isAllSelect = !isAllSelect;
                all_check.setChecked(isAllSelect);
                if (isAllSelect) {

                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelect(true);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setSelect(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Joins the ids of the selected rows with commas. For example, rows with ids 12 and 34
        // build ",12,34", and substring(1) drops the leading comma to give "12,34". With nothing
        // selected the buffer stays empty and an alert is shown instead.
        all_up.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StringBuffer buffer = new StringBuffer();
                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).isSelect()) {
                        buffer.append("," + list.get(j).getProduct_id());
                    }

                }
                String Product_ids = buffer.toString();

                if (StringUtils.isNotEmpty(Product_ids)) {
                    String Product_id = Product_ids.substring(1);
                    goAllUp(Product_id);
                } else {
                    AlertHelper.create1BTAlert(NewGoodupActivity.this, "请先选择商品");
                }


            }
        });

        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);
        // The footer is added before the adapter is set, because ListView before API 19 only
        // accepted footers added before setAdapter.
        listview.addFooterView(no_msg_rl);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        // Initial page request; it runs with isRefresh false, so the callback closes the load-more
        // indicator.
        refreshData();

    }

    /**
     * One callback serves every page request, whether it replaces the list or appends to it.
     */
    ApiCallback callback = new ApiCallback() {

        @Override
        public void onNetError(String data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AlertHelper.create1BTAlert(NewGoodupActivity.this, data);
        }

        @Override
        public void onDataSuccess(JSONObject data) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // refreshData sets isClear, so the first page after a reset replaces the old rows;
                // it is cleared again after a successful page.
                if (isClear) {
                    list.clear();
                    check_list.clear();
                }
                // Marks where the new page begins, so only the rows just added are touched below.
                int start = list.size();
                // total arrives as a string inside data. A missing field or a number that cannot
                // be parsed throws, and the catch below only stops the indicators, so the list
                // stays as it was.
                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));//返回记录总数
                list
                        .addAll(JSON.parseArray(data.getJSONObject("data").getJSONArray("products").toString(),
                                ShopGoodsBean.class));
                // The empty-state footer shows only when no rows are loaded at all; otherwise the
                // bottom action bar is made visible.
                if (list.size() == 0) {
                    no_RL.setVisibility(View.VISIBLE);
                } else {
                    no_RL.setVisibility(View.GONE);
                    bottom_LL.setVisibility(View.VISIBLE);
                }
                // Only the rows of the page that just arrived are deselected, so a load-more keeps
                // any selection the user had made.
                for (int i = start; i < list.size(); i++) {
                    list.get(i).setSelect(false);
                }
                adapter.notifyDataSetChanged();

                //点击上拉刷新或下拉加载时完成标识
                if (isRefresh) {
                    swipe_ly.setRefreshing(false, "刷新成功");
                } else {
                    swipe_ly.setLoading(false, "加载成功");
                }

                isClear = false;

                // 判断是否有下一页
                if (list.size() == 0 || pageIndex == 1 && totalResult < pageNumber
                        || pageIndex == 1 && totalResult == pageNumber || list.size() == totalResult) {
                    noMoreData = true;
                    // getCount is list.size(), so this branch runs only for an empty result, and
                    // then the bottom action bar is hidden again.
                    if (adapter.getCount() == 0) {
                        load_str = "没有授权商品";
                        bottom_LL.setVisibility(View.GONE);

                    }
                }

                // pageIndex advances only after a page is parsed, so the next loadingMore call
                // asks for the following page.
                pageIndex++;

                isLoading = false;

            } catch (Exception e) {
                // On a parse failure pageIndex is not advanced, so the next load-more asks for the
                // same page again.
                isLoading = false;
                if (isRefresh) {
                    swipe_ly.setRefreshing(false, "刷新失败");
                } else {
                    swipe_ly.setLoading(false, "加载失败");
                }
            }
        }

        @Override
        public void onDataError(JSONObject data) {
            // A server-side error leaves list, pageIndex and noMoreData untouched; only the
            // indicator and the dialog are closed.
            isLoading = false;
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新成功");
            } else {
                swipe_ly.setLoading(false, "加载成功");
            }


            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };


    /**
     * Requests page pageIndex of size pageNumber. The dialog is created once and kept in the
     * field, so every callback can check and dismiss it.
     */
    private void loadingMore() {
        if (StringUtils.isNotEmpty(supplier_id) && StringUtils.isNotEmpty(related_id)) {

            if (dialog == null) {
                dialog = ProgressBarHelper.createWindowsBar(this);
            }

            MyNet.Inst().ProductgranedForup(NewGoodupActivity.this, token, merchant_id, supplier_id, "0", related_id,
                    pageIndex, pageNumber, callback);
        }
    }

    @Override
    public void onRefresh() {
        // The reload waits 2000 ms on the main-thread handler, and isRefresh is set inside the
        // runnable, just before refreshData, so the callback closes the pull-to-refresh indicator.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isRefresh = true;
                refreshData();
            }
        }, 2000);

    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Resets paging to page 1 with 20 rows per page and marks the next result as a
        // replacement. It is called on setup, on pull-to-refresh and after a batch request
        // succeeds.
        isClear = true;
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        visibleLastIndex = 0;
        visibleItemCount = 0;
        loadingMore();
    }

    @Override
    public void onLoadMore() {
        // Once noMoreData is set, no request is sent, and the load-more indicator is closed after
        // 1000 ms.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            isRefresh = false;
            loadingMore();
        }

    }

    /**
     * id is the comma-joined list built by the all_up handler. After a success the server message
     * is shown, select-all is cleared and the list reloads from page 1, which replaces the rows
     * and drops the old selection.
     */
    private void goAllUp(String id) {
        if (StringUtils.isNotEmpty(id)) {
            MyNet.Inst().allUp(this, token, merchant_id, "", id, new ApiCallback() {

                @Override
                public void onNetError(String data) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    AlertHelper.create1BTAlert(NewGoodupActivity.this, data);
                }

                @Override
                public void onDataSuccess(JSONObject data) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    AlertHelper.create1BTAlert(NewGoodupActivity.this, data.getString("msg"));

                    isAllSelect = false;
                    all_check.setChecked(false);
                    refreshData();

                }

                @Override
                public void onDataError(JSONObject data) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    AlertHelper.create1BTAlert(NewGoodupActivity.this, data.getString("msg"));
                }
            });
        }

    }


    /**
     * Binds rows straight from list; item ids are just positions, so they change whenever the list
     * is replaced.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * Caches the row's view lookups so recycled rows skip findViewById.
         */
        class ViewHolder {
            TextView goods_type_TV;
            TextView price;
            TextView income;
            View up;
            View goods_check_RL;
            TextView agent_price;
            TextView stock;
            View recommend_pic;
            CheckBox goods_check;
            ImageView pic;
            TextView description;
            TextView status_TV;
            TextView up_TV;
            View item;
            View top_bt;
            View items;
            View on_view;
            View out_view;
            View wait_view;


        }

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

        /**
         * Looks up each view once for a newly inflated row; getView then keeps the holder as the
         * row's tag.
         */
        private void fillHolder(ViewHolder h, View v) {
            h.goods_type_TV = (TextView) v.findViewById(R.id.goods_type_TV);
            h.price = (TextView) v.findViewById(R.id.price);
            h.income = (TextView) v.findViewById(R.id.income);
            h.up = v.findViewById(R.id.up);
            h.goods_check_RL = v.findViewById(R.id.goods_check_RL);
            h.agent_price = (TextView) v.findViewById(R.id.agent_price);

            h.stock = (TextView) v.findViewById(R.id.stock);
            h.recommend_pic = v.findViewById(R.id.recommend_pic);
            h.goods_check = (CheckBox) v.findViewById(R.id.goods_check);
            h.pic = (ImageView) v.findViewById(R.id.pic);


            h.description = (TextView) v.findViewById(R.id.description);
            h.up_TV = (TextView) v.findViewById(R.id.up_TV);
            h.status_TV = (TextView) v.findViewById(R.id.status_TV);

            h.item = v.findViewById(R.id.item);
            h.items = v.findViewById(R.id.items);

            h.on_view = v.findViewById(R.id.on_view);
            h.out_view = v.findViewById(R.id.out_view);
            h.wait_view = v.findViewById(R.id.wait_view);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag; only new rows are inflated and
            // looked up.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_suppiergod_up_item, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The checkbox is reset from the bean on every bind, because a recycled row still
            // shows the state of whichever row it displayed before.
            holder.goods_check.setChecked(list.get(position).isSelect());
            ImageLoader.getInstance().displayImage(list.get(position).getSpic(), holder.pic);
            holder.description.setText(list.get(position).getName());
            holder.stock.setText("库存:" + list.get(position).getStocks_num());

            // Equal minimum and maximum show a single amount; otherwise a range is shown, for
            // example a minimum of 5 and a maximum of 8 gives "5~8".
            if (list.get(position).getMin_profit().equals(list.get(position).getMax_profit())) {
                holder.income.setText("收益:￥" + list.get(position).getMin_profit());
            } else {
                holder.income.setText("收益:￥" + list.get(position).getMin_profit() + "~" + list.get(position)
                        .getMax_profit());
            }
            if (list.get(position).getLowest_price().equals(list.get(position).getHighest_price())) {
                holder.price.setText("售价 ￥" + list.get(position).getLowest_price());
            } else {
                holder.price
                        .setText("售价 ￥" + list.get(position).getLowest_price() + "~￥" + list.get(position)
                                .getHighest_price());

            }

            // A final copy of the holder lets the click listeners below reach the row's checkbox.
            final ViewHolder holder1 = holder;
            // Tapping anywhere in the row flips the bean's flag and updates this row's checkbox
            // directly, without notifyDataSetChanged. isAllSelect is not changed here.
            holder.items.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    boolean select = list.get(position).isSelect();
                    if (select) {
                        list.get(position).setSelect(false);
                        holder1.goods_check.setChecked(false);
                    } else {
                        list.get(position).setSelect(true);
                        holder1.goods_check.setChecked(true);
                    }

                }
            });

            // A tap on the checkbox uses the same toggle and sets the box explicitly from the
            // bean, so the widget's own toggle and the bean stay in step.
            holder.goods_check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    boolean select = list.get(position).isSelect();
                    if (select) {
                        list.get(position).setSelect(false);
                        holder1.goods_check.setChecked(false);
                    } else {
                        list.get(position).setSelect(true);
                        holder1.goods_check.setChecked(true);
                    }
                }
            });

            // Agent prices use the same single-value-or-range rule as income and sale price.
            if (list.get(position).getMax_agent_price().equals(list.get(position).getMin_agent_price())) {
                holder.agent_price.setText("代理价:￥" + list.get(position).getMin_agent_price());
            } else {
                holder.agent_price.setText("代理价:￥" + list.get(position).getMin_agent_price() + "~￥" + list.get(position)
                        .getMax_agent_price());
            }

            // Any agent level other than "0" gets the second label.
            if (list.get(position).getAgent_level().equals("0"))//自营商品
            {
                holder.goods_type_TV.setText("自营商品");
            } else {
                holder.goods_type_TV.setText("代销商品");
            }
            return convertView;
        }

    }

    /**
     * Set when a page finishes or fails, and reset by refreshData.
     */
    boolean isLoading = false;
    /**
     * Set by the page callback when paging ends, checked by onLoadMore, and cleared by
     * refreshData.
     */
    boolean noMoreData = false;
    /**
     * 当前请求页码
     */
    int pageIndex = 1;
    /**
     * 每页请求记录数
     */
    int pageNumber = 20;
    /**
     * 总记录数
     */
    private int totalResult = 0;
    private String load_str = "";
    /**
     * true means the next successful page replaces list instead of being appended.
     */
    private boolean isClear = false;
    private int visibleLastIndex;
    private int visibleItemCount;


}
