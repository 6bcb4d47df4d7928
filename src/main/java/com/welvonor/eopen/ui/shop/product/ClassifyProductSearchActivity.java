/*
 * Searches one group's products by keyword and shows the results page by page, with
 * pull-to-refresh, load-more and a menu of actions for each row. The search button stores the
 * trimmed keyword and calls refreshData, which resets paging and calls loading_on_more. That sends
 * a list request whose reply goes to on_callback, which adds the rows to on_list, copies them into
 * UpAdapter and moves the isLoading, noMoreData and pageIndex flags. Row actions (take down, pin,
 * delete, quick add to cart) call MyNet and share the windowsBar progress dialog field; most end
 * by calling refreshData again. A receiver registered in onCreate and removed in onDestroy, and a
 * result for request 203, also trigger a reload from page 1.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BandBean;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.GoodsStoryActivity;
import com.welvonor.eopen.ui.mine.SetViPActivity;
import com.welvonor.eopen.ui.shop.shopcar.QuickCartActivity;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own refresh and load listener: the swipe layout calls onRefresh for a pull-down and
 * onLoadMore for a pull-up, and both lead into loading_on_more.
 */
public class ClassifyProductSearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private UpAdapter adapter;
    BandBean bandBean;
    private String consignee;
    private String merchant_name;

    private DecimalFormat df;
    private EditText product_ET;
    private View search_LL;
    private View search_TV;
    /**
     * Application object that supplies the session values (token, merchant id and name) and the
     * SharedPreferences read once in onCreate.
     */
    private MyApp myApp;
    private String phone;
    private String merchant_id;
    private String token;
    /**
     * Taken from the launching intent's "group_id" extra and sent unchanged with list and delete
     * requests; getStringExtra yields null if the extra is absent.
     */
    private String group_id;
    /**
     * Trimmed search keyword. It is set only when the search button is pressed with non-empty
     * text, and it is reused for every later page, pull-to-refresh and action-triggered reload.
     */
    private String productString;
    private int total_num;
    private LayoutInflater inflater;
    /**
     * Footer row inflated once and added to the list; it holds no_RL and no_text, which show the
     * empty-result state and the end-of-list text.
     */
    private View no_msg_rl;
    private View no_RL;
    private SharedPreferences sp;
    private TextView no_text;
    private String load_str;
    private ProgressDialog progressDialog;
    /**
     * Shared progress dialog. The search button and several row actions each assign a new one
     * here, and the network callbacks dismiss whatever dialog the field holds when they run.
     */
    private Dialog windowsBar;
    private List<OrderGoodsBean> order_list = new ArrayList<OrderGoodsBean>();
    /**
     * Total match count reported by the server for the current query; on_callback compares it with
     * on_list.size() to decide when paging ends.
     */
    private int totalResult;
    /**
     * Set by refreshData so the next successful page replaces on_list instead of appending to it;
     * on_callback clears it after that page.
     */
    private Boolean isClear = false;
    /**
     * One-based index of the page to request next; on_callback increments it after each successful
     * page and refreshData resets it to 1.
     */
    int pageIndex = 1;
    /**
     * Page size sent with each list request, 20 rows.
     */
    int pageNumber = 20;

    /**
     * True while a list request is pending; loading_on_more sends nothing while it is set.
     */
    boolean isLoading = false;
    /**
     * Set once on_callback decides every match has been loaded; onLoadMore then only stops the
     * indicator instead of requesting.
     */
    boolean noMoreData = false;
    private int visibleLastIndex = 0;
    private int visibleItemCount;
    private int goods_t = 1;
    private Boolean can_style1_add = true;
    private Boolean can_style2_add = true;
    private Boolean can_style3_add = true;
    private int ON_TYPE = 1;
    private int UP_TYPE = 1;
    /**
     * DOWN_TYPE's value 2 is the status sent by Changeprostatus.
     */
    private int OUT_TYPE = 2;
    private int DOWN_TYPE = 2;
    private SwipeRefreshLayout swipe_ly;
    JSONArray newArr = new JSONArray();
    private Boolean is_add = true;

    /**
     * Rows gathered across all pages of the current query. The adapter keeps its own list, so
     * changes here show only after adapter.setList.
     */
    private List<ShopGoodsBean> on_list = new ArrayList<ShopGoodsBean>();
    private List<ShopGoodsBean> out_list = new ArrayList<ShopGoodsBean>();
    private List<ShopGoodsBean> wait_list = new ArrayList<ShopGoodsBean>();
    private String s = "1";
    private ListView listview;
    /**
     * Picks which swipe indicator the list callbacks stop: true (set by onRefresh) stops the
     * pull-down header, false (set by onLoadMore) stops the load footer. The search button leaves
     * it as it was.
     */
    private boolean isRefresh = false;
    /**
     * style1Bean, style2Bean and style3Bean are scratch fields reused while the quick-add handler
     * builds its option tree; goods_is_Gift holds the last fetched product's free-freight flag.
     */
    private Style1Bean style1Bean;
    private Style2Bean style2Bean;
    private boolean goods_is_Gift = false;
    private Style3Bean style3Bean;


    /**
     * Reads the session values from the application before initView, because the click handlers
     * and requests use them; the broadcast receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_productsearch);
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        merchant_name = myApp.getMerchant_Name();
        group_id = getIntent().getStringExtra("group_id");
        initView();
        initGoodmanagement();
    }

    /**
     * Wires the back button, the list with its footer and adapter, the swipe listeners and the
     * search button. Nothing is loaded until a keyword is searched.
     */
    private void initView() {
        View left_RL = findViewById(R.id.left_RL);
        left_RL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                finish();
            }
        });
        search_LL = findViewById(R.id.search_LL);
        // Inflated with no parent so that it can be passed to addFooterView.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        listview = (ListView) findViewById(R.id.listview);
        // The footer is added before setAdapter; older platform versions reject footers added
        // after an adapter is set.
        listview.addFooterView(no_msg_rl);
        adapter = new UpAdapter();
        listview.setAdapter(adapter);
        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);
        search_TV = findViewById(R.id.search_TV);
        product_ET = (EditText) findViewById(R.id.product_ET);
        search_TV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // A blank or whitespace-only entry shows a one-button alert and sends no request,
                // so productString keeps its previous value.
                if (StringUtils.isEmpty(product_ET.getText().toString().trim())) {
                    AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, "输入为空");
                } else {
                    // Shows the list area, opens the progress dialog that on_callback dismisses,
                    // and hides the empty notice before the new search starts.
                    productString = product_ET.getText().toString().trim();
                    swipe_ly.setVisibility(View.VISIBLE);
                    windowsBar = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
                    no_RL.setVisibility(View.GONE);
                    refreshData();
                }
            }
        });
    }

    /**
     * This resets all paging state, isLoading included. A new first-page request can therefore go
     * out even while an earlier one is still pending, whose reply is then dropped. on_list is not cleared here but in
     * on_callback through isClear.
     */
    private void refreshData() {
        // Example: after three pages of 20, pageIndex is 4 and on_list holds 60 rows; this resets
        // pageIndex to 1, and the next successful reply replaces all 60 rows because isClear is
        // true.
        isClear = true;
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        visibleLastIndex = 0;
        visibleItemCount = 0;
        loading_on_more();
    }
    /**
     * One instance shared by every list request: loading_on_more calls next() before each send and
     * passes on_callback wrapped by only().
     */
    private final LatestRequest latest = new LatestRequest();

    /**
     * Requests page pageIndex of size pageNumber for productString within group_id; the reply
     * arrives in on_callback.
     */
    private void loading_on_more() {
        // This guard keeps scroll-triggered loads from overlapping. isLoading is cleared in
        // on_callback's success, data-error and network-error paths.
        if (!isLoading && !noMoreData) {
            isLoading = true;
            latest.next();
            MyNet.Inst().ClassifyProductlist(this, token, merchant_id, group_id, productString, pageIndex, pageNumber, latest.only(on_callback));
        }
    }

    /**
     * Pins or unpins a product; the caller passes "1" when its recommend level is above 0 and "0"
     * otherwise. On success it broadcasts a classify refresh and reloads. The progress dialog
     * created by the caller is then dismissed by on_callback rather than here.
     */
    private void goTop(String product_ids, String type) {
        MyNet.Inst().allTop(this, token, merchant_id, product_ids, type, new ApiCallback() {
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data);
            }

            public void onDataSuccess(JSONObject data) {
                // Tells other registered receivers that this group's goods changed before the
                // local reload starts.
                sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_CLASSIFY_GOODS_REFRESH));
                refreshData();
            }

            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * Changes the status of a self-run product (agent_level "0") to DOWN_TYPE. The dialog is
     * closed on any reply; after a success the server message is shown, and the list reloads only
     * when the user confirms, under a new dialog that on_callback dismisses. Cancel leaves the
     * list unchanged.
     */
    private void Changeprostatus(String product_id) {
        windowsBar = null;
        windowsBar = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
        MyNet.Inst().Changeprostatus(this, token, merchant_id, product_id, DOWN_TYPE, new ApiCallback() {
            public void onDataError(JSONObject data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data.getString("msg"));
            }

            public void onDataSuccess(JSONObject data) {
                try {
                    windowsBar.dismiss();
                    AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data.getString("msg"), new AlertCallback() {
                        public void onConfirm(String data) {
                            windowsBar = null;
                            windowsBar = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
                            refreshData();
                        }

                        public void onCancel() {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNetError(String data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data);
            }

        });
    }

    /**
     * Takes down a product whose agent_level is not "0", following the same dialog, alert and
     * confirm-then-reload steps as Changeprostatus.
     */
    private void Downproduct(String product_id) {
        windowsBar = null;
        windowsBar = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
        MyNet.Inst().Downproduct(this, token, merchant_id, product_id, new ApiCallback() {
            public void onDataError(JSONObject data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data.getString("msg"));
            }

            public void onDataSuccess(JSONObject data) {
                try {
                    windowsBar.dismiss();
                    AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data.getString("msg"), new AlertCallback() {
                        public void onConfirm(String data) {
                            windowsBar = null;
                            windowsBar = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
                            refreshData();
                        }

                        public void onCancel() {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void onNetError(String data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data);
            }

        });
    }

    /**
     * Deletes the product through allDel with group_id. On success it broadcasts the classify
     * refresh and reloads, and the progress dialog set by the caller is dismissed by on_callback.
     */
    private void goAllDel(String del_product) {
        MyNet.Inst().allDel(this, token, merchant_id, group_id, del_product, new ApiCallback() {
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data);
            }

            public void onDataSuccess(JSONObject data) {
                sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_CLASSIFY_GOODS_REFRESH));
                refreshData();
            }

            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data.getString("msg"));
            }
        });
    }

    /**
     * Handles every list reply: success merges the page and updates the paging flags, while both
     * error paths clear isLoading so that a later pull can retry the same pageIndex.
     */
    ApiCallback on_callback = new ApiCallback() {
        public void onDataSuccess(JSONObject data) {
            try {
                listview.setVisibility(View.VISIBLE);
                // isClear is true only for the first reply after refreshData, so earlier pages and
                // any previous search are dropped here, not when the request is sent.
                if (isClear)
                    on_list.clear();
                // The total arrives as a string. A non-numeric value throws into the outer catch,
                // which skips the updates to isClear, pageIndex and isLoading below.
                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                // The products array is appended, so on_list grows page by page until a refresh
                // clears it.
                on_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("products"), ShopGoodsBean.class));
                // The empty notice shows only when the whole result set is empty, not when a later
                // page is empty.
                if (on_list.size() == 0) {
                    no_RL.setVisibility(View.VISIBLE);
                } else {
                    no_RL.setVisibility(View.GONE);
                }
                // Copies on_list into the adapter's own list, then redraws.
                adapter.setList(on_list);
                adapter.notifyDataSetChanged();
                if (isRefresh) {
                    swipe_ly.setRefreshing(false, "刷新成功");
                } else {
                    swipe_ly.setLoading(false, "加载成功");
                }

                isClear = false;
                try {
                    // Example with a page size of 20: a total of 45 gives 20 rows, then 40, and at
                    // 45 on_list.size() equals the total, so paging stops. A total of exactly 20
                    // stops after page one through the second test. An empty reply on page one
                    // stops at once and sets the no-goods text, since the adapter is then empty
                    // too.
                    if (on_list.size() == 0
                            || (pageIndex == 1 && totalResult == pageNumber)
                            || on_list.size() == totalResult) {
                        noMoreData = true;
                        if (adapter.getCount() == 0) {
                            load_str = "抱歉,您还没有在售商品！";
                        } else {
                            load_str = "";
                        }
                        no_text.setText(load_str);
                    }
                    // pageIndex advances even when noMoreData has just been set; refreshData
                    // resets it before it can matter.
                    pageIndex += 1;
                    isLoading = false;
                    if (windowsBar != null)
                        windowsBar.dismiss();
                } catch (Exception e) {
                    // Any exception in this block restarts from page 1; refreshData also clears
                    // isLoading, so the new request is not blocked by the guard.
                    refreshData();
                }
            } catch (Exception e) {
                windowsBar.dismiss();
                e.printStackTrace();
            }

        }

        // The server rejected the page: stops the active indicator and the dialog without an
        // alert, leaving pageIndex as it was so that the next pull asks for the same page.
        public void onDataError(JSONObject data) {
            isLoading = false;
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
            if (windowsBar != null && windowsBar.isShowing())
                windowsBar.dismiss();
        }

        // Same recovery as onDataError, plus an alert with the network error text.
        public void onNetError(String data) {
            if (windowsBar != null)
                windowsBar.dismiss();
            isLoading = false;
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data);
        }
    };

    /**
     * When paging has ended, no request is sent; the load footer is stopped after a 1000 ms delay
     * with a no-more message, and any open progress dialog is closed.
     */
    public void onLoadMore() {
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
            isRefresh = false;
            loading_on_more();
        }
    }

    /**
     * Request code 203 comes from the story button. The list reloads whenever a result intent
     * comes back, whatever the result code; other request codes are ignored.
     */
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        switch (arg0) {
            case 203:
                if (arg2 != null) {
                    refreshData();
                }
                break;
        }
        super.onActivityResult(arg0, arg1, arg2);
    }

    /**
     * Draws one row per product. Every position indexes the adapter's own list, and the click
     * listeners read it when they fire, not when they are bound.
     */
    class UpAdapter extends BaseAdapter {
        private List<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();

        /**
         * Clears first and then copies, so the caller's list is never shared; the same element
         * objects are referenced by both lists.
         */
        private void setList(List<ShopGoodsBean> list_) {
            list.clear();
            list.addAll(list_);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * Row ids are positions, so they change when the list is reloaded.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the child views of an inflated row so recycled rows skip repeated findViewById
         * calls.
         */
        class ViewHolder {
            ImageView pic;
            TextView description;
            TextView price;
            TextView agent_price;
            TextView income;
            TextView up_TV;
            TextView status_TV;
            TextView stock;
            View share1;
            View story1;
            View quick1;
            View more1;
            View recommend_pic;
            View item;
            View top_bt;
            View on_view;
            ImageView goods_check;
            View goods_check_RL;
            TextView goods_type_TV;
        }

        private void fillHolder(ViewHolder h, View v) {
            h.goods_type_TV = (TextView) v.findViewById(R.id.goods_type_TV);
            h.price = (TextView) v.findViewById(R.id.price);
            h.income = (TextView) v.findViewById(R.id.income);
            h.share1 = v.findViewById(R.id.share1);
            h.story1 = v.findViewById(R.id.story1);
            h.quick1 = v.findViewById(R.id.quick1);
            h.more1 = v.findViewById(R.id.more1);
            h.agent_price = (TextView) v.findViewById(R.id.agent_price);
            h.stock = (TextView) v.findViewById(R.id.stock);
            h.recommend_pic = v.findViewById(R.id.recommend_pic);
            h.top_bt = v.findViewById(R.id.top_bt);
            h.goods_check = (ImageView) v.findViewById(R.id.goods_check);
            h.goods_check_RL = v.findViewById(R.id.goods_check_RL);
            h.pic = (ImageView) v.findViewById(R.id.pic);
            h.description = (TextView) v.findViewById(R.id.description);
            h.up_TV = (TextView) v.findViewById(R.id.up_TV);
            h.status_TV = (TextView) v.findViewById(R.id.status_TV);
            h.item = v.findViewById(R.id.item);
            h.on_view = v.findViewById(R.id.on_view);
        }

        /**
         * Reuses convertView through its tag, and reassigns every listener on each bind because a
         * recycled row now shows a different position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.classify_product_item, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Ranges print as one value when both ends are equal strings. Example: profit "5" and
            // "8" prints "5~8", while "5" and "5.00" also print as a range because the comparison
            // is by text.
            ImageLoader.getInstance().displayImage(list.get(position).getSpic(), holder.pic);//商品展示图
            holder.description.setText(list.get(position).getName());//商品名称
            holder.stock.setText("库存:" + list.get(position).getStocks_num());//商品库存
            if (list.get(position).getMin_profit().equals(list.get(position).getMax_profit())) {//商品收益
                holder.income.setText("收益:￥" + list.get(position).getMin_profit());
            } else {
                holder.income.setText("收益:￥" + list.get(position).getMin_profit() + "~" + list.get(position).getMax_profit());
            }
            if (list.get(position).getLowest_price().equals(list.get(position).getHighest_price())) {//商品售价
                holder.price.setText("售价 ￥" + list.get(position).getLowest_price());
            } else {
                holder.price.setText("售价 ￥" + list.get(position).getLowest_price() + "~￥" + list.get(position).getHighest_price());
            }
            // The pin button is always hidden, and its listener below does nothing.
            holder.top_bt.setVisibility(View.GONE);
            if (list.get(position).getMax_agent_price().equals(list.get(position).getMin_agent_price())) {
                holder.agent_price.setText("代理价:￥" + list.get(position).getMin_agent_price());
            } else {
                holder.agent_price.setText("代理价:￥" + list.get(position).getMin_agent_price() + "~￥" + list.get(position).getMax_agent_price());
            }
            // The recommend level is parsed as an integer; a non-numeric value throws out of
            // getView.
            if (Integer.parseInt(list.get(position).getRecommend_level()) > 0) {
                holder.recommend_pic.setVisibility(View.VISIBLE);
            } else {
                holder.recommend_pic.setVisibility(View.GONE);
            }
            // agent_level "0" marks a self-run product; any other value gets the resale label, and
            // the same test decides between Changeprostatus and Downproduct in the more menu.
            if (list.get(position).getAgent_level().equals("0")) {
                holder.goods_type_TV.setText("自营商品");
            } else {
                holder.goods_type_TV.setText("代销商品");
            }
            // Opens the product web view with the row's bean and sharing enabled.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(ClassifyProductSearchActivity.this, GoodsWebViewActivity.class);
                    ShopGoodsBean goodsBean = list.get(position);
                    intent.putExtra("goodsBean",goodsBean);
                    intent.putExtra("is_share",true);
                    startActivity(intent);
                }
            });
            holder.top_bt.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                }
            });

            holder.status_TV.setVisibility(View.GONE);
            // Each share field falls back: title and content to the product name, and the logo to
            // spic. The image share needs those plus merchant name, pic, bpic, lowest price and
            // price; the plain share needs only title, detail URL, logo and content. If neither
            // set is complete, an alert built from StringUtils.getString for each field is shown.
            holder.share1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    String title = "";
                    String content = "";
                    String logo = "";
                    Share Share1 = new Share();
                    if (StringUtils.isNotEmpty(list.get(position).getShare_info().getTitle())) {
                        title = list.get(position).getShare_info().getTitle();
                    } else {
                        title = list.get(position).getName();
                    }
                    if (StringUtils.isNotEmpty(list.get(position).getShare_info().getContent())) {
                        content = list.get(position).getShare_info().getContent();
                    } else {
                        content = list.get(position).getName();
                    }
                    if (StringUtils.isNotEmpty(list.get(position).getShare_info().getLogo())) {
                        logo = list.get(position).getShare_info().getLogo();
                    } else {
                        logo = list.get(position).getSpic();
                    }
                    if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(list.get(position).getDetail_url()) && StringUtils.isNotEmpty(logo) && StringUtils.isNotEmpty(merchant_name) && StringUtils.isNotEmpty(list.get(position).getPic()) && StringUtils.isNotEmpty(list.get(position).getBpic()) && StringUtils.isNotEmpty(list.get(position).getLowest_price()) && StringUtils.isNotEmpty(list.get(position).getPrice()) && StringUtils.isNotEmpty(content)) {
                        Share1.showFigureShare(ClassifyProductSearchActivity.this, title, content, list.get(position).getDetail_url(), logo, merchant_name, list.get(position).getPic(), list.get(position).getBpic(), list.get(position).getLowest_price(), list.get(position).getPrice());
                    } else if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(list.get(position).getDetail_url()) && StringUtils.isNotEmpty(logo) && StringUtils.isNotEmpty(content)) {
                        Share1.showShare(ClassifyProductSearchActivity.this, title, content, list.get(position).getDetail_url(), logo);
                    } else {
                        AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this,
                                StringUtils.getString(list.get(position).getName(),"name")
                                        + StringUtils.getString(list.get(position).getDetail_url(),"detail_url")
                                        + StringUtils.getString(list.get(position).getBpic(),"Bpic")
                                        + StringUtils.getString(merchant_name,"merchant_name")
                                        + StringUtils.getString(list.get(position).getLowest_price(),"lowest_price")
                                        + StringUtils.getString(list.get(position).getPrice(),"price")
                                        + StringUtils.getString(content,"content")
                                        + StringUtils.getListString(list.get(position).getPic(),"pic")
                                        + "缺失");

                    }
                }
            });
            // Opens the story screen with a one-item list, the product id, type 49 and a
            // self-story flag that is false only for "0"; request code 203 makes onActivityResult
            // reload the list when it returns.
            holder.story1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    ArrayList<ShopGoodsBean> arrayList = new ArrayList<ShopGoodsBean>();
                    arrayList.add(list.get(position));
                    String self_story_state = list.get(position).getSelf_story();
                    Intent intent = new Intent(ClassifyProductSearchActivity.this, GoodsStoryActivity.class);
                    if ("0".equals(self_story_state)) {
                        // 表示 自有故事为空
                        intent.putExtra("self_story_state", false);
                    } else {
                        // 表示 自有故事不为空
                        intent.putExtra("self_story_state", true);
                    }
                    intent.putExtra("product_id", list.get(position).getProduct_id());
                    intent.putExtra("list", arrayList);
                    intent.putExtra("type", 49);
                    startActivityForResult(intent, 203);
                }
            });
            // Quick add is offered only when the stock count parses to a non-zero number;
            // otherwise the listener is cleared so that a recycled row does not keep one bound to
            // another product.
            if (Integer.parseInt(list.get(position).getStocks_num()) != 0) {
                holder.quick1.setOnClickListener(new View.OnClickListener() {
                    // This dialog field belongs to the anonymous listener and hides the activity's
                    // progressDialog inside it.
                    private Dialog progressDialog;

                    public void onClick(View arg0) {
                        progressDialog = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
                        // Fetches the full product with its stock entries, turns them into a
                        // style1 → style2 → style3 option tree and opens the matching quick-add
                        // sheet.
                        MyNet.Inst().Productdetail(ClassifyProductSearchActivity.this, token, merchant_id, list.get(position).getProduct_id(), new ApiCallback() {
                            public void onDataError(JSONObject data) {
                                progressDialog.dismiss();
                                AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data.getString("msg"));
                            }

                            public void onDataSuccess(JSONObject data) {
                                try {
                                    ShopGoodsBean shopGoodsBean = JSON.parseObject(data.getString("data"), ShopGoodsBean.class);
                                    // The free-freight flag "1", after trimming, is passed to the
                                    // sheet as the gift flag; any other value, or a re-fetch, sets
                                    // it back to false.
                                    if (shopGoodsBean.getIs_freightfree().trim().equals("1")) {
                                        goods_is_Gift = true;
                                    } else {
                                        goods_is_Gift = false;
                                    }
                                    List<Style1Bean> style1_list = new ArrayList<Style1Bean>();
                                    List<Style2Bean> style2_list = new ArrayList<Style2Bean>();
                                    List<Style3Bean> style3_list = new ArrayList<Style3Bean>();
                                    // The first stock entry always seeds style1_list. An empty
                                    // stocks list throws here and lands in the catch at the end
                                    // of onDataSuccess, which dismisses progressDialog.
                                    style1Bean = new Style1Bean();
                                    style1Bean.setPrice(shopGoodsBean.getStocks().get(0).getPrice());
                                    style1Bean.setSelling_price(shopGoodsBean.getStocks().get(0).getSelling_price());
                                    style1Bean.setSku_id(shopGoodsBean.getStocks().get(0).getSku_id());
                                    style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(0).getStyle1_name());
                                    style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(0).getStyle1_value());
                                    style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(0).getUsable_qty());
                                    style1Bean.setPic_path(shopGoodsBean.getStocks().get(0).getPic_path());
                                    style1_list.add(style1Bean);
                                    // Keeps the distinct style1 values in first-seen order.
                                    // Example: values red, red, blue, red give red from entry 0;
                                    // entry 1 matches the previous one; blue is new and added; the
                                    // last red differs from blue but is already listed, so it is
                                    // skipped.
                                    for (int i = 1; i < shopGoodsBean.getStocks().size(); i++) {
                                        can_style1_add = true;
                                        if (!shopGoodsBean.getStocks().get(i - 1).getStyle1_value().equals(shopGoodsBean.getStocks().get(i).getStyle1_value())) {
                                            for (int j = 0; j < style1_list.size(); j++) {
                                                if (style1_list.get(j).getStyle1_value().equals(shopGoodsBean.getStocks().get(i).getStyle1_value())) {
                                                    can_style1_add = false;
                                                }
                                            }
                                            if (can_style1_add) {
                                                style1Bean = new Style1Bean();
                                                style1Bean.setPrice(shopGoodsBean.getStocks().get(i).getPrice());
                                                style1Bean.setSelling_price(shopGoodsBean.getStocks().get(i).getSelling_price());
                                                style1Bean.setSku_id(shopGoodsBean.getStocks().get(i).getSku_id());
                                                style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(i).getStyle1_name());
                                                style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(i).getStyle1_value());
                                                style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(i).getUsable_qty());
                                                style1Bean.setPic_path(shopGoodsBean.getStocks().get(i).getPic_path());
                                                style1_list.add(style1Bean);
                                            }
                                        }
                                    }
                                    // Runs only when the first stock entry has a style2 value. For
                                    // each style1 entry it keeps the distinct style2 values among
                                    // the stocks with the same style1 value; the first matching
                                    // stock supplies price, SKU and quantity.
                                    if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_value())) {
                                        for (int i = 0; i < style1_list.size(); i++) {
                                            for (int j = 0; j < shopGoodsBean.getStocks().size(); j++) {
                                                if (shopGoodsBean.getStocks().get(j).getStyle1_value().equals(style1_list.get(i).getStyle1_value())) {
                                                    can_style2_add = true;
                                                    for (int y = 0; y < style2_list.size(); y++) {
                                                        if (style2_list.get(y).getStyle2_value().equals(shopGoodsBean.getStocks().get(j).getStyle2_value())) {
                                                            can_style2_add = false;
                                                        }
                                                    }
                                                    if (can_style2_add) {
                                                        style2Bean = new Style2Bean();
                                                        style2Bean.setPrice(shopGoodsBean.getStocks().get(j).getPrice());
                                                        style2Bean.setSelling_price(shopGoodsBean.getStocks().get(j).getSelling_price());
                                                        style2Bean.setSku_id(shopGoodsBean.getStocks().get(j).getSku_id());
                                                        style2Bean.setStyle2_name(shopGoodsBean.getStocks().get(j).getStyle2_name());
                                                        style2Bean.setStyle2_value(shopGoodsBean.getStocks().get(j).getStyle2_value());
                                                        style2Bean.setStyle1_value(shopGoodsBean.getStocks().get(j).getStyle1_value());
                                                        style2Bean.setUsable_qty(shopGoodsBean.getStocks().get(j).getUsable_qty());
                                                        style2_list.add(style2Bean);
                                                    }
                                                }
                                            }
                                            // style2_list is attached to the style1 entry and then
                                            // cleared before the next style1 value.
                                            style1_list.get(i).setStyle2_list(style2_list);
                                            style2_list.clear();
                                        }

                                        // Runs when the first stock has a style3 name. For each
                                        // style1/style2 pair it keeps the distinct style3 values
                                        // of the stocks that match both, again taking the first
                                        // matching stock's price and SKU.
                                        if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())) {
                                            for (int i = 0; i < style1_list.size(); i++) {
                                                for (int j = 0; j < style1_list.get(i).getStyle2_list().size(); j++) {
                                                    style3_list.clear();
                                                    for (int k = 0; k < shopGoodsBean.getStocks().size(); k++) {
                                                        can_style3_add = true;
                                                        // The duplicate check runs before the style1/style2
                                                        // match test, but a value only enters style3_list
                                                        // after both pass.
                                                        for (int y = 0; y < style3_list.size(); y++) {
                                                            if (style3_list.get(y).getStyle3_value().equals(shopGoodsBean.getStocks().get(k).getStyle3_value())) {
                                                                can_style3_add = false;
                                                            }
                                                        }
                                                        if (can_style3_add && shopGoodsBean.getStocks().get(k).getStyle1_value().equals(style1_list.get(i).getStyle1_value()) && shopGoodsBean.getStocks().get(k).getStyle2_value().equals(style1_list.get(i).getStyle2_list().get(j).getStyle2_value())) {
                                                            style3Bean = new Style3Bean();
                                                            style3Bean.setPrice(shopGoodsBean.getStocks().get(k).getPrice());
                                                            style3Bean.setSelling_price(shopGoodsBean.getStocks().get(k).getSelling_price());
                                                            style3Bean.setSku_id(shopGoodsBean.getStocks().get(k).getSku_id());
                                                            style3Bean.setStyle3_name(shopGoodsBean.getStocks().get(k).getStyle3_name());
                                                            style3Bean.setStyle3_value(shopGoodsBean.getStocks().get(k).getStyle3_value());
                                                            style3Bean.setStyle2_value(shopGoodsBean.getStocks().get(k).getStyle2_value());
                                                            style3Bean.setUsable_qty(shopGoodsBean.getStocks().get(k).getUsable_qty());
                                                            style3_list.add(style3Bean);
                                                        }
                                                    }
                                                    style1_list.get(i).getStyle2_list().get(j).setStyle3_list(style3_list);
                                                }
                                            }
                                        }
                                    }
                                    // The fetch dialog closes before a sheet opens; the sheets
                                    // take windowsBar for the cart request.
                                    progressDialog.dismiss();
                                    // The sheet is chosen by the deepest style name that is filled
                                    // on the first stock: style3, then style2, then style1. If
                                    // none is set, no sheet opens.
                                    if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())) {
                                        QuickAddActionSheet3.showSheet(ClassifyProductSearchActivity.this, shopGoodsBean, style1_list, goods_is_Gift, false, new QuickAddActionSheet3.OnActionSheetSelected3() {
                                            @Override
                                            public void onClick(int whichButton, QuickGoodsBean quickGoodsBean, Boolean is_Gift) {
                                                // Only button 3 acts: it opens a progress dialog and
                                                // adds the chosen SKU and quantity to the cart;
                                                // other buttons are ignored.
                                                switch (whichButton) {
                                                    case 3:
                                                        windowsBar = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
                                                        insetCars(quickGoodsBean.getProduct_id(),
                                                                quickGoodsBean.getSku_id(),
                                                                quickGoodsBean.getSupplier_id(),
                                                                quickGoodsBean.getNum(),
                                                                quickGoodsBean.getBrand_id(),
                                                                quickGoodsBean.getSelling_price(), is_Gift);
                                                        break;


                                                }
                                            }
                                        }, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface arg0) {

                                            }
                                        });
                                    } else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_name())) {
                                        QuickAddActionSheet2.showSheet(ClassifyProductSearchActivity.this, shopGoodsBean, style1_list, goods_is_Gift, false, new QuickAddActionSheet2.OnActionSheetSelected2() {
                                            @Override
                                            public void onClick(int whichButton, QuickGoodsBean quickGoodsBean, Boolean is_Gift) {
                                                switch (whichButton) {
                                                    case 3:
                                                        windowsBar = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
                                                        insetCars(quickGoodsBean.getProduct_id(),
                                                                quickGoodsBean.getSku_id(),
                                                                quickGoodsBean.getSupplier_id(),
                                                                quickGoodsBean.getNum(),
                                                                quickGoodsBean.getBrand_id(),
                                                                quickGoodsBean.getSelling_price(), is_Gift);
                                                        break;


                                                }
                                            }
                                        }, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface arg0) {

                                            }
                                        });
                                    } else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle1_name())) {

                                        QuickAddActionSheet1.showSheet(ClassifyProductSearchActivity.this, shopGoodsBean, style1_list, goods_is_Gift, false, new QuickAddActionSheet1.OnActionSheetSelected1() {
                                            @Override
                                            public void onClick(int whichButton, QuickGoodsBean quickGoodsBean, Boolean is_Gift) {
                                                switch (whichButton) {
                                                    case 3:
                                                        windowsBar = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
                                                        insetCars(quickGoodsBean.getProduct_id(),
                                                                quickGoodsBean.getSku_id(),
                                                                quickGoodsBean.getSupplier_id(),
                                                                quickGoodsBean.getNum(),
                                                                quickGoodsBean.getBrand_id(),
                                                                quickGoodsBean.getSelling_price(), is_Gift);
                                                        break;


                                                }
                                            }
                                        }, new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface arg0) {

                                            }
                                        });

                                    }
                                } catch (Exception e) {
                                    // Any failure while parsing or building the tree, including an
                                    // empty stocks list, only closes the dialog and shows nothing.
                                    progressDialog.dismiss();
                                    e.printStackTrace();
                                }
                            }

                            public void onNetError(String data) {
                                progressDialog.dismiss();
                                AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data);
                            }
                        });
                    }
                });
            } else {
                holder.quick1.setOnClickListener(null);
            }
            holder.more1.setOnClickListener(new View.OnClickListener() {
                private Boolean is_setshare;

                public void onClick(View arg0) {
                    // Sharing setup is allowed in the menu only when the minimum and maximum agent
                    // prices are the same string.
                    if (list.get(position).getMax_agent_price().equals(list.get(position).getMin_agent_price())) {
                        is_setshare = true;
                    } else {
                        is_setshare = false;
                    }
                    // The menu gets agent_level, the recommend level and is_setshare; its selected
                    // index runs the matching case below.
                    ActionSheet.showOnGoodsMoreSheet(ClassifyProductSearchActivity.this, list.get(position).getAgent_level(), 1, true, is_setshare, Integer.parseInt(list.get(position).getRecommend_level()), new ActionSheet.OnActionSheetSelected() {
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                // Taking down uses Changeprostatus for self-run products and
                                // Downproduct for the others, following the label rule in getView.
                                case 0:
                                    if (list.get(position).getAgent_level().equals("0")) {
                                        Changeprostatus(list.get(position).getProduct_id());
                                    } else {
                                        Downproduct(list.get(position).getProduct_id());
                                    }
                                    break;
                                case 1:
                                    Intent intent = new Intent(ClassifyProductSearchActivity.this, EditGoodsActivity.class);
                                    intent.putExtra("product_id", list.get(position).getProduct_id());
                                    intent.putExtra("is_fx", list.get(position).getIs_fx());
                                    startActivity(intent);
                                    break;
                                case 2:
                                    Intent intent2 = new Intent(ClassifyProductSearchActivity.this, BelongClassifyActivity.class);
                                    intent2.putExtra("product_id", list.get(position).getProduct_id());
                                    startActivity(intent2);
                                    break;
                                // Sends "1" when the product is already recommended and "0" when
                                // it is not, and opens windowsBar for goTop's reload.
                                case 3:
                                    windowsBar = null;
                                    windowsBar = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
                                    if (Integer.parseInt(list.get(position).getRecommend_level()) > 0) {
                                        goTop(list.get(position).getProduct_id(), "1");
                                    } else {
                                        goTop(list.get(position).getProduct_id(), "0");
                                    }
                                    break;
                                case 4:
                                    // The VIP screen gets the maximum agent price, highest price
                                    // and product id as extras.
                                    Intent vipintent = new Intent(ClassifyProductSearchActivity.this, SetViPActivity.class);
                                    vipintent.putExtra("max_agent_price", list.get(position).getMax_agent_price());
                                    vipintent.putExtra("highest_price", list.get(position).getHighest_price());
                                    vipintent.putExtra("product_id", list.get(position).getProduct_id());
                                    startActivity(vipintent);
                                    break;
                                case 5:
                                    Intent shareintent = new Intent(ClassifyProductSearchActivity.this, ShareVIPActivity.class);
                                    // Passes the bean itself as a Serializable extra.
                                    shareintent.putExtra("shopGoodsBean", (Serializable) list.get(position));
                                    startActivity(shareintent);
                                    break;
                                case 6:
                                    // A new progress dialog is opened before goAllDel, whose
                                    // success path leaves it for on_callback to close.
                                    windowsBar = null;
                                    windowsBar = ProgressBarHelper.createWindowsBar(ClassifyProductSearchActivity.this);
                                    goAllDel(list.get(position).getProduct_id());
                                    break;

                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface arg0) {
                        }
                    });
                }
            });
            return convertView;
        }
    }

    /**
     * Registers on the application context with the app's broadcast action; onDestroy must
     * unregister on the same context.
     */
    private void initGoodmanagement() {
        IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
        this.getApplicationContext().registerReceiver(kReceiver, intentFilter);
    }

    /**
     * Reads the int "type" extra, defaulting to TYPE_NONE; only type 50 reloads the list, and
     * other types are ignored.
     */
    private BroadcastReceiver kReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            int what = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
            if (what == 50) {
                refreshData();
            }
        }

    };

    @Override
    protected void onDestroy() {
        // Unregisters from the same application context used in initGoodmanagement; doing this on
        // another context throws IllegalArgumentException.
        this.getApplicationContext().unregisterReceiver(kReceiver);
        super.onDestroy();
    }

    /**
     * Marks the reply as a pull-down refresh, then reloads from page 1 after a 2000 ms delay.
     */
    public void onRefresh() {
        isRefresh = true;
        new Handler().postDelayed(new Runnable() {

            public void run() {
                refreshData();
            }
        }, 2000);
    }

    /**
     * Adds one SKU to the cart; the caller has already opened windowsBar, and every reply
     * dismisses it. On success a cart intent is built with the supplier, merchant and gift flag.
     */
    private void insetCars(final String product_id, final String sku_id, final String supplier_id, final String num, final String brand_id, final String price, final Boolean is_Gift) {

        MyNet.Inst().insetCars(ClassifyProductSearchActivity.this, token, merchant_id, product_id, sku_id, supplier_id, num, brand_id, price, is_Gift, new ApiCallback() {
            private Intent quickData;


            public void onNetError(String data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(ClassifyProductSearchActivity.this, data);
            }

            public void onDataSuccess(JSONObject data) {
                windowsBar.dismiss();

                quickData = new Intent(ClassifyProductSearchActivity.this, QuickCartActivity.class);
                quickData.putExtra("supplier_id", supplier_id);
                quickData.putExtra("merchant_id", merchant_id);
                quickData.putExtra("is_Gift", is_Gift);
                // For a gift product the quick cart opens at once; otherwise a two-button alert
                // lets the user open it through onConfirm or stay, since onCancel does nothing.
                if (is_Gift) {
                    startActivity(quickData);
                } else {
                    AlertHelper.create2BTAlert(ClassifyProductSearchActivity.this, "是否继续购买", "结算", "继续", new AlertCallback() {
                        private String is_gift;

                        @Override
                        public void onConfirm(String data) {

                            startActivity(quickData);
                        }
                        public void onCancel() {
                        }
                    });
                }

            }

            // The server's message is shown with two buttons: onConfirm does nothing, and onCancel
            // clears the cart through cleanCars.
            public void onDataError(JSONObject data) {
                windowsBar.dismiss();
                AlertHelper.create2BTAlert(ClassifyProductSearchActivity.this, data.getString("msg"), "知道了", "清除购物车", new AlertCallback() {
                    public void onConfirm(String data) {
                    }

                    public void onCancel() {
                        cleanCars();
                    }
                });
            }
        });

    }

    /**
     * Sends the clear-cart request and ignores every outcome: no dialog, alert or reload follows.
     */
    private void cleanCars() {
        MyNet.Inst().cleanCar(this, token, merchant_id, new ApiCallback() {
            public void onNetError(String data) {

            }

            public void onDataSuccess(JSONObject data) {

            }

            public void onDataError(JSONObject data) {

            }
        });
    }
}
