/*
 * Searches a supplier's products by keyword, shows the results a page at a time in a swipe list,
 * and turns a tap on an in-stock product into either a chat message or an add-to-cart flow. The
 * search button and a swipe-down both go through refresh_ongoods and loading_on_more to
 * MyNet.Productlist, and on_callback merges each reply into on_list and hands a copy to
 * QuickBuyAdapter. The paging fields pageIndex, isClear, isLoading, noMoreData and isRefresh are
 * shared between those entry points and the callback. A tap fetches product detail, groups its
 * stock entries into nested style lists, shows a matching QuickAddActionSheet, and calls
 * insetCars, which leads to QuickCartActivity or to cleanCars.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.im.RYProductMessage;
import com.welvonor.eopen.ui.shop.shopcar.QuickCartActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the search screen and acts as the refresh and load-more listener for the custom
 * SwipeRefreshLayout, so swipe gestures land in onRefresh and onLoadMore below.
 */
public class QuickBuySearchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private Dialog popupWindow;

    /**
     * Input box whose trimmed text becomes the search keyword when the search button is pressed.
     */
    private EditText order_ET;
    /**
     * Keyword sent with every Productlist request. It is captured only when the search button is
     * pressed, so load-more pages and swipe refreshes keep the last searched keyword even if the
     * box has since been edited.
     */
    private String productString;
    private LayoutInflater inflater;
    /**
     * Progress dialog shared by the search and the add-to-cart flow. The insetCars callbacks
     * dismiss it without a null check, so a sheet handler must create it before calling insetCars.
     */
    private Dialog windowsBar;
    private MyApp myApp;
    private SharedPreferences sp;
    private String token;
    private String merchant_id;
    private String userName;
    /**
     * Text for the footer message, set only once the last page has been reached.
     */
    private String load_str;
    private List<OrderGoodsBean> order_list = new ArrayList<OrderGoodsBean>();
    private QuickBuyAdapter adapter;
    /**
     * When true, the next successful list reply replaces on_list instead of appending to it.
     * refresh_ongoods sets it and on_callback clears it after a parsed reply.
     */
    private Boolean isClear = false;
    private Boolean is_add = true;
    private int total_num;
    private int totalResult;
    /**
     * One-based index of the page the next request asks for. on_callback advances it after each
     * parsed reply.
     */
    int pageIndex = 1;
    /**
     * Page size sent with each request. refresh_ongoods sets it to 20 before the first request,
     * and the last-page test in on_callback compares totals against it.
     */
    int pageNumber = 2;
    /**
     * Gift flag for the product whose detail was fetched last. It is passed to whichever action
     * sheet is shown.
     */
    private boolean goods_is_Gift = false;
    private String is_gift;
    private Style3Bean style3Bean;
    private Style1Bean style1Bean;
    private Style2Bean style2Bean;
    /**
     * isLoading blocks a second request while one is in flight. noMoreData blocks any request once
     * the last page has arrived. Both are reset by refresh_ongoods.
     */
    boolean isLoading = false;
    boolean noMoreData = false;
    private int visibleLastIndex = 0;
    private int visibleItemCount; // 当前窗口可见项总数
    private SwipeRefreshLayout swipe_ly;
    private ListView listview;
    private View no_msg_rl;
    private View no_RL;
    private TextView no_text;
    /**
     * Passed unchanged as the type argument of every Productlist call.
     */
    private int ON_TYPE = 1;
    /**
     * Every product received since the last refresh, page after page. The adapter keeps its own
     * copy of it.
     */
    private List<ShopGoodsBean> on_list = new ArrayList<>();
    /**
     * Replaced in onCreate by the intent extra, which is null if the extra was not supplied. It is
     * sent with each list request.
     */
    private String supplier_id = "";
    /**
     * Decides which indicator the list callback closes. True means the pull-down refresh
     * indicator, false means the load-more indicator. Only onRefresh and onLoadMore change it.
     */
    private boolean isRefresh = false;
    /**
     * Tags each list request so that only the reply to the most recent one reaches on_callback.
     */
    private final LatestRequest latest = new LatestRequest();
    /**
     * Scratch flags used while the product detail is grouped into style lists. Each one is reset
     * to true before every duplicate check.
     */
    private Boolean can_style1_add = true;
    private Boolean can_style2_add = true;
    private Boolean can_style3_add = true;
    /**
     * When true, tapping a product sends it into a chat conversation and closes the screen. When
     * false, tapping opens the add-to-cart sheet.
     */
    private Boolean is_imProduct = false;
    private DecimalFormat df;
    Intent intent;
    /**
     * Conversation type, kept as text, and the target id for the chat message. Both are read from
     * the intent and used only when is_imProduct is true.
     */
    String getConversationType;
    String getTargetId;
    private View search_LL, search_TV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Token, merchant id and user name are copied from the application object once, here.
        // Later requests use these copies.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickbuysearch);
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        userName = myApp.getUserName();
        df = new DecimalFormat("0.00");
        // supplier_id is the only intent extra that filters the product list. The other three
        // extras shape what a tap does.
        supplier_id = getIntent().getStringExtra("supplier_id");
        intent = getIntent();
        is_imProduct = intent.getBooleanExtra("is_imProduct", false);
        getConversationType = intent.getStringExtra("getConversationType");
        getTargetId = intent.getStringExtra("getTargetId");
        // Runs last because initView inflates the footer with inflater, and the adapter it creates
        // reads is_imProduct and the conversation fields when a row is bound.
        initView();
    }

    private void initView() {
        View left_RL = findViewById(R.id.left_RL);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The header back button returns result code 121 to the caller, the same code that
                // onBackPressed sets.
                setResult(121);
                finish();
            }
        });
        // The empty-state layout is inflated without a parent and added as a list footer further
        // down. Its no_RL part is shown or hidden, and no_text carries the end-of-results message.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        listview = (ListView) findViewById(R.id.listview);

        search_TV = findViewById(R.id.search_TV);
        order_ET = (EditText) findViewById(R.id.order_ET);
        search_TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A fresh progress dialog is shown for every press. on_callback dismisses it when
                // the reply arrives.
                windowsBar = null;
                windowsBar = ProgressBarHelper.createWindowsBar(QuickBuySearchActivity.this);
                productString = order_ET.getText().toString().trim();
                // Blank or whitespace-only input shows an alert and sends no request, so
                // productString keeps the trimmed blank text until the next non-empty search.
                if (StringUtils.isEmpty(productString)) {
                    windowsBar.dismiss();
                    AlertHelper.create1BTAlert(QuickBuySearchActivity.this, "输入为空");
                } else {
                    // Shows the list and hides the empty message before the new search starts.
                    // on_callback shows it again if the new result set is empty.
                    swipe_ly.setVisibility(View.VISIBLE);
                    no_RL.setVisibility(View.GONE);
                    refresh_ongoods();
                }
            }
        });
        // The footer is added before setAdapter, which older Android versions require for ListView
        // footers.
        listview.addFooterView(no_msg_rl);
        adapter = new QuickBuyAdapter();
        listview.setAdapter(adapter);
        // This activity receives both swipe callbacks: pulling down calls onRefresh, and reaching
        // the bottom calls onLoadMore.
        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);
    }

    /**
     * Restarts paging from page 1 with a page size of 20 and marks the next reply to replace the
     * list. Because it clears isLoading and noMoreData, the request always goes out, even while an
     * older page is still in flight or the last page was already reached.
     */
    private void refresh_ongoods() {
        isClear = true;
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        visibleLastIndex = 0;
        visibleItemCount = 0;
        // Starts the actual request. The reset state above guarantees the guard inside
        // loading_on_more lets it through.
        loading_on_more();
    }

    /**
     * This guard keeps requests from overlapping and stops requests past the last page. isLoading
     * is cleared by any reply to the current request and by refresh_ongoods. Replies to an earlier
     * request that a newer one has replaced are ignored.
     */
    private void loading_on_more() {
        if (isLoading || noMoreData)
            return;
        // Set before the request is issued so that a load-more firing during the wait returns
        // early from the guard.
        isLoading = true;
        // Moves the tag on before the call, so the wrapper created by latest.only belongs to this
        // request and any older reply is dropped.
        latest.next();
        // Sends the token, merchant, supplier, ON_TYPE, the current page and size, and the
        // keyword. The other arguments are passed as fixed empty or zero values.
        MyNet.Inst().Productlist(QuickBuySearchActivity.this, token, merchant_id, supplier_id, ""
                , ON_TYPE, pageIndex, pageNumber, productString
                , 0, "", "", "", 0, latest.only(on_callback));
    }

    /**
     * Handles each list reply that latest lets through. Paging state is advanced only on a
     * successfully parsed reply.
     */
    ApiCallback on_callback = new ApiCallback() {
        @Override
        public void onDataSuccess(JSONObject data) {
            // Closes the search-button progress dialog, if one is open, before anything else so it
            // never outlives the reply.
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            try {
                // A refresh or new search drops the earlier pages here. A load-more keeps them and
                // appends.
                if (isClear) {
                    on_list.clear();
                }
                // The server's total count comes as a string under data.total and is parsed to an
                // int. A missing or non-numeric value throws into the catch below before the list
                // is touched.
                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                // The products array is re-serialised to a string and parsed into ShopGoodsBean
                // objects, then appended after any earlier pages.
                on_list.addAll(JSON.parseArray(data.getJSONObject("data").getJSONArray("products")
                        .toString(), ShopGoodsBean.class));
                // The empty-state block is shown only when nothing at all has been collected, not
                // when a single page comes back empty after earlier pages.
                if (on_list.size() == 0) {
                    no_RL.setVisibility(View.VISIBLE);
                } else {
                    no_RL.setVisibility(View.GONE);
                }
                // The adapter copies on_list into its own list, so this setList call is what makes
                // new rows visible.
                adapter.setList(on_list);
                adapter.notifyDataSetChanged();
                // Closes whichever indicator the last gesture opened. A search-button press leaves
                // isRefresh unchanged, so it closes the indicator the previous swipe chose.
                if (isRefresh) {
                    swipe_ly.setRefreshing(false, "刷新成功");
                } else {
                    swipe_ly.setLoading(false, "加载成功");
                }
                isClear = false;
                // Marks the last page. For example, with total 35 and page size 20, the first
                // reply gives 20 items, which is neither empty nor equal to 35, so paging
                // continues. The second reply brings on_list to 35, which equals the total, so
                // noMoreData is set. With total 20 or fewer, the first page already ends paging.
                if (on_list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber)
                        || on_list.size() == totalResult) {
                    noMoreData = true;
                    // Shows the not-found text only when the list is empty. Otherwise the footer
                    // text is blanked.
                    if (adapter.getCount() == 0) {
                        load_str = "抱歉,没有找到所需商品";
                    } else {
                        load_str = "";
                    }
                    no_text.setText(load_str);
                }
                // Advances only after a parsed reply, so the next load-more asks for the following
                // page.
                pageIndex++;
                isLoading = false;
            } catch (Exception e) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                e.printStackTrace();
                isLoading = false;
                if (isRefresh) {
                    swipe_ly.setRefreshing(false, "刷新成功");
                } else {
                    swipe_ly.setLoading(false, "加载成功");
                }
            }
        }

        @Override
        public void onDataError(JSONObject data) {
            isLoading = false;
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
        }

        @Override
        public void onNetError(String data) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            isLoading = false;
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(QuickBuySearchActivity.this, data);
        }
    };

    @Override
    public void onBackPressed() {
        setResult(121);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onLoadMore() {
        if (noMoreData) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
        } else {
            isRefresh = false;
            // The guard inside loading_on_more still drops this call if a request is already in
            // flight.
            loading_on_more();
        }
    }

    /**
     * Binds ShopGoodsBean rows and wires each row's tap to either the chat send or the detail
     * fetch and add-to-cart sheet.
     */
    class QuickBuyAdapter extends BaseAdapter {
        private List<ShopGoodsBean> list = new ArrayList<ShopGoodsBean>();

        /**
         * Copies the given items into the adapter's own list, so later changes to on_list do not
         * show until setList is called again.
         */
        public void setList(List<ShopGoodsBean> on_list) {
            list.clear();
            list.addAll(on_list);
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
            // The row position is used as the id, so ids are not stable across a refresh.
            return position;
        }

        /**
         * Caches the row's child views on the row through setTag, so a recycled row skips the
         * findViewById calls.
         */
        class ViewHolder {
            ImageView pic;
            TextView description;
            TextView price;
            TextView stock;
            TextView income;
            View item;
        }

        private void fillHolder(ViewHolder h, View v) {
            h.pic = (ImageView) v.findViewById(R.id.pic);
            h.description = (TextView) v.findViewById(R.id.description);
            h.price = (TextView) v.findViewById(R.id.price);
            h.stock = (TextView) v.findViewById(R.id.stock);
            h.income = (TextView) v.findViewById(R.id.income);
            h.item = v.findViewById(R.id.item);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fragment_quickbuy_item, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Loads the product's small picture asynchronously through Universal Image Loader into
            // the cached ImageView.
            ImageLoader.getInstance().displayImage(list.get(position).getSpic(), holder.pic);
            holder.description.setText(list.get(position).getName());
            holder.stock.setText("库存:" + list.get(position).getStocks_num());
            holder.income.setText("收益:￥" + list.get(position).getMin_profit() + "~" + list.get(position).getMax_profit());
            holder.price.setText("￥" + list.get(position).getLowest_price() + "~" + "￥" + list.get(position).getLowest_price());
            // Profit shows one value when min and max are equal, for example 收益:￥5, and a range
            // otherwise, for example 收益:￥3~8. The comparison is on the strings, so 5 and 5.00
            // count as different.
            if (list.get(position).getMin_profit().equals(list.get(position).getMax_profit())) {
                holder.income.setText("收益:￥" + list.get(position).getMin_profit());
            } else {
                holder.income.setText("收益:￥" + list.get(position).getMin_profit() + "~" + list.get(position).getMax_profit());
            }
            // Price follows the same rule: a single lowest price when lowest and highest match as
            // strings, otherwise a lowest-to-highest range.
            if (list.get(position).getLowest_price().equals(list.get(position).getHighest_price())) {
                holder.price.setText("￥" + list.get(position).getLowest_price());
            } else {
                holder.price.setText("￥" + list.get(position).getLowest_price() + "~" + "￥" + list.get(position).getHighest_price());
            }
            // Rows whose stock count parses to zero get no click action. The null listener also
            // removes any listener left on a recycled row.
            if (Integer.parseInt(list.get(position).getStocks_num()) != 0) {
                if (is_imProduct) {
                    holder.item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // The chat payload carries the name, the highest price, the picture,
                            // the detail link, and the current user name, and is wrapped by
                            // RYProductMessage.obtain.
                            JSONObject jSONObject = new JSONObject();
                            jSONObject.put("title", list.get(position).getName());
                            jSONObject.put("price", list.get(position).getHighest_price());
                            jSONObject.put("img_url", list.get(position).getSpic());
                            jSONObject.put("url", list.get(position).getDetail_url());
                            jSONObject.put("username", userName);
                            final RYProductMessage content = RYProductMessage
                                    .obtain(jSONObject.toString());
                            // Sending runs on a new thread and only when the chat client exists.
                            // The push text is fixed.
                            new Thread() {
                                public void run() {
                                    if (RongIM.getInstance().getRongIMClient() != null) {
                                        // The conversation-type extra is matched against the enum
                                        // constants' string form. Only GROUP and PRIVATE send
                                        // anything, and any other value sends nothing.
                                        if (getConversationType.equals("" + Conversation.ConversationType.GROUP)) {
                                            RongIM.getInstance().getRongIMClient()
                                                    .sendMessage(Conversation.ConversationType.GROUP, getTargetId,
                                                            content,
                                                            "你收到一条商品消息", "", new RongIMClient.SendMessageCallback() {
                                                                @Override
                                                                public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                                                                    Log.d("ExtendProvider", "onError--" + e);
                                                                }

                                                                @Override
                                                                public void onSuccess(Integer integer) {
                                                                    Log.d("ExtendProvider", "onSuccess--" + integer);
                                                                }
                                                            }, null);
                                        } else if (getConversationType.equals("" + Conversation.ConversationType.PRIVATE)) {
                                            RongIM.getInstance().getRongIMClient()
                                                    .sendMessage(Conversation.ConversationType.PRIVATE, getTargetId,
                                                            content,
                                                            "你收到一条商品消息", "", new RongIMClient.SendMessageCallback() {
                                                                @Override
                                                                public void onError(Integer messageId, RongIMClient.ErrorCode e) {
                                                                    Log.d("ExtendProvider", "onError--" + e);
                                                                }

                                                                @Override
                                                                public void onSuccess(Integer integer) {
                                                                    Log.d("ExtendProvider", "onSuccess--" + integer);
                                                                }
                                                            }, null);
                                        }
                                    }

                                    super.run();
                                }
                            }.start();
                            // The screen closes right after the send thread starts, without
                            // waiting for the send result, which is only logged.
                            finish();

                        }
                    });
                } else {
                    holder.item.setOnClickListener(new View.OnClickListener() {

                        // Each row's listener keeps its own progress dialog, so the detail
                        // callbacks dismiss the dialog that this tap opened.
                        private Dialog progressDialog;

                        @Override
                        public void onClick(View arg0) {
                            // 加载window或者说转场窗前的准备工作
                            progressDialog = ProgressBarHelper.createWindowsBar(QuickBuySearchActivity.this);
                            // Fetches the full product, including all stock entries, before
                            // anything can be added to the cart.
                            MyNet.Inst().Productdetail(QuickBuySearchActivity.this, token, merchant_id,
                                    list.get(position).getProduct_id(), new ApiCallback() {
                                        @Override
                                        public void onDataSuccess(JSONObject data) {
                                            try {
                                                ShopGoodsBean shopGoodsBean = JSON
                                                        .parseObject(data.getString("data"), ShopGoodsBean.class);
                                                // The gift flag is true only when the detail's
                                                // is_freightfree field, trimmed, equals "1".
                                                if (shopGoodsBean.getIs_freightfree().trim().equals("1")) {
                                                    goods_is_Gift = true;
                                                } else {
                                                    goods_is_Gift = false;
                                                }

                                                // The flat stock list is grouped into three levels.
                                                // style1_list holds each distinct style1 value, each
                                                // entry holds the style2 values seen with it, and
                                                // each of those holds the style3 values seen with
                                                // that pair.
                                                List<Style1Bean> style1_list = new ArrayList<>();
                                                List<Style2Bean> style2_list = new ArrayList<>();
                                                List<Style3Bean> style3_list = new ArrayList<>();
                                                // The first stock entry always seeds style1_list. An
                                                // empty stock list throws here, and the catch below
                                                // closes the dialog without showing a sheet.
                                                style1Bean = new Style1Bean();
                                                style1Bean.setPrice(shopGoodsBean.getStocks().get(0)
                                                        .getPrice());
                                                style1Bean.setSelling_price(shopGoodsBean.getStocks().get(0)
                                                        .getSelling_price());
                                                style1Bean.setSku_id(shopGoodsBean.getStocks().get(0)
                                                        .getSku_id());
                                                style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(0)
                                                        .getStyle1_name());
                                                style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(0)
                                                        .getStyle1_value());
                                                style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(0)
                                                        .getUsable_qty());
                                                style1Bean.setPic_path(shopGoodsBean.getStocks().get(0)
                                                        .getPic_path());
                                                style1_list.add(style1Bean);
                                                // Adds each style1 value not seen before, in
                                                // first-seen order. For example, the values red,
                                                // red, blue, red give the list [red, blue]: the last
                                                // red differs from blue but is already in the list.
                                                // Each entry keeps the price, SKU and quantity of
                                                // the first stock entry that has that value.
                                                for (int i = 1; i < shopGoodsBean.getStocks().size(); i++) {
                                                    can_style1_add = true;
                                                    if (!shopGoodsBean.getStocks().get(i - 1).getStyle1_value().equals(shopGoodsBean.getStocks().get(i)
                                                            .getStyle1_value())) {
                                                        for (int j = 0; j < style1_list.size(); j++) {
                                                            if (style1_list.get(j).getStyle1_value().equals(shopGoodsBean.getStocks().get(i)
                                                                    .getStyle1_value())) {
                                                                can_style1_add = false;
                                                            }
                                                        }
                                                        if (can_style1_add) {
                                                            style1Bean = new Style1Bean();
                                                            style1Bean.setPrice(shopGoodsBean.getStocks().get(i)
                                                                    .getPrice());
                                                            style1Bean.setSelling_price(shopGoodsBean.getStocks().get(i)
                                                                    .getSelling_price());
                                                            style1Bean.setSku_id(shopGoodsBean.getStocks().get(i)
                                                                    .getSku_id());
                                                            style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(i)
                                                                    .getStyle1_name());
                                                            style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(i)
                                                                    .getStyle1_value());
                                                            style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(i)
                                                                    .getUsable_qty());
                                                            style1Bean.setPic_path(shopGoodsBean.getStocks().get(i)
                                                                    .getPic_path());
                                                            style1_list.add(style1Bean);
                                                        }
                                                    }
                                                }
                                                // Second-level grouping runs only when the first
                                                // stock entry has a non-empty style2 value.
                                                if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_value())) {
                                                    for (int i = 0; i < style1_list.size(); i++) {// 循环style1
                                                        for (int j = 0; j < shopGoodsBean.getStocks().size(); j++) {
                                                            if (shopGoodsBean.getStocks().get(j).getStyle1_value()
                                                                    .equals(style1_list.get(i).getStyle1_value())) {
                                                                // For the current style1 value, each stock entry
                                                                // carrying it adds its style2 value once. Each added
                                                                // entry records the style1 value it belongs to.
                                                                can_style2_add = true;
                                                                for (int y = 0; y < style2_list.size(); y++) {// 判断是否重复
                                                                    if (style2_list.get(y).getStyle2_value()
                                                                            .equals(shopGoodsBean.getStocks().get(j).getStyle2_value())) {
                                                                        can_style2_add = false;
                                                                    }
                                                                }
                                                                if (can_style2_add) {
                                                                    style2Bean = new Style2Bean();
                                                                    style2Bean.setPrice(shopGoodsBean.getStocks().get(j)
                                                                            .getPrice());
                                                                    style2Bean.setSelling_price(shopGoodsBean.getStocks().get(j)
                                                                            .getSelling_price());
                                                                    style2Bean.setSku_id(shopGoodsBean.getStocks().get(j)
                                                                            .getSku_id());
                                                                    style2Bean.setStyle2_name(shopGoodsBean.getStocks().get(j)
                                                                            .getStyle2_name());
                                                                    style2Bean.setStyle2_value(shopGoodsBean.getStocks().get(j)
                                                                            .getStyle2_value());
                                                                    style2Bean.setStyle1_value(shopGoodsBean.getStocks().get(j)
                                                                            .getStyle1_value());
                                                                    style2Bean.setUsable_qty(shopGoodsBean.getStocks().get(j)
                                                                            .getUsable_qty());
                                                                    style2_list.add(style2Bean);
                                                                }
                                                            }
                                                        }
                                                        style1_list.get(i).setStyle2_list(style2_list);
                                                        style2_list.clear();
                                                    }
                                                    // Third-level grouping runs only when the first
                                                    // stock entry names a style3, and it works per
                                                    // style1 and style2 pair.
                                                    if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())) {
                                                        for (int i = 0; i < style1_list.size(); i++) {// 循环style1
                                                            for (int j = 0; j < style1_list.get(i)
                                                                    .getStyle2_list().size(); j++) {
                                                                style3_list.clear();
                                                                for (int k = 0; k < shopGoodsBean.getStocks().size(); k++) {
                                                                    can_style3_add = true;
                                                                    for (int y = 0; y < style3_list.size(); y++) {
                                                                        if (style3_list.get(y).getStyle3_value()
                                                                                .equals(shopGoodsBean.getStocks()
                                                                                        .get(k).getStyle3_value())) {
                                                                            can_style3_add = false;
                                                                        }
                                                                    }
                                                                    // A stock entry adds its style3 value when that
                                                                    // value is not already listed and its style1 and
                                                                    // style2 values match the current pair.
                                                                    if (can_style3_add) {
                                                                        if (shopGoodsBean.getStocks().get(k)
                                                                                .getStyle1_value()
                                                                                .equals(style1_list.get(i)
                                                                                        .getStyle1_value())) {
                                                                            if (shopGoodsBean.getStocks().get(k)
                                                                                    .getStyle2_value()
                                                                                    .equals(style1_list.get(i)
                                                                                            .getStyle2_list().get(j)
                                                                                            .getStyle2_value())) {
                                                                                style3Bean = new Style3Bean();
                                                                                style3Bean.setPrice(shopGoodsBean.getStocks()
                                                                                        .get(k).getPrice());
                                                                                style3Bean.setSelling_price(shopGoodsBean.getStocks()
                                                                                        .get(k).getSelling_price());
                                                                                style3Bean.setSku_id(shopGoodsBean.getStocks()
                                                                                        .get(k).getSku_id());
                                                                                style3Bean.setStyle3_name(shopGoodsBean.getStocks()
                                                                                        .get(k).getStyle3_name());
                                                                                style3Bean.setStyle3_value(shopGoodsBean.getStocks()
                                                                                        .get(k).getStyle3_value());
                                                                                style3Bean.setStyle2_value(shopGoodsBean.getStocks()
                                                                                        .get(k).getStyle2_value());
                                                                                style3Bean.setUsable_qty(shopGoodsBean.getStocks()
                                                                                        .get(k).getUsable_qty());
                                                                                style3_list.add(style3Bean);
                                                                            }
                                                                        }
                                                                    }

                                                                }
                                                                style1_list.get(i).getStyle2_list().get(j)
                                                                        .setStyle3_list(style3_list);
                                                            }
                                                        }

                                                    }
                                                }
                                                // 加载window或者说转场窗销毁
                                                if (progressDialog != null
                                                        && progressDialog.isShowing()) {
                                                    // Closes the tap's progress dialog before the sheet
                                                    // opens. The sheet then owns the screen until it is
                                                    // dismissed.
                                                    progressDialog.dismiss();
                                                }
                                                // Picks the sheet by depth, checking the style names
                                                // on the first stock entry. A style3 name gives
                                                // sheet 3, a style2 name gives sheet 2, and a style1
                                                // name gives sheet 1. With no style names at all, no
                                                // sheet is shown.
                                                if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0)
                                                        .getStyle3_name())) {
                                                    QuickAddActionSheet3
                                                            .showSheet(
                                                                    QuickBuySearchActivity.this,
                                                                    shopGoodsBean, style1_list,
                                                                    goods_is_Gift, false,
                                                                    new QuickAddActionSheet3.OnActionSheetSelected3() {
                                                                        @Override
                                                                        public void onClick(
                                                                                int whichButton,
                                                                                QuickGoodsBean quickGoodsBean,
                                                                                Boolean is_Gift) {
                                                                            // Only button code 3 leads to a cart add. Any other
                                                                            // code is ignored.
                                                                            switch (whichButton) {
                                                                                case 3:
                                                                                    // Shows the shared windowsBar, which insetCars'
                                                                                    // callbacks dismiss.
                                                                                    windowsBar = ProgressBarHelper
                                                                                            .createWindowsBar(QuickBuySearchActivity.this);
                                                                                    // Every cart field comes from the QuickGoodsBean
                                                                                    // that the sheet built, together with the gift flag
                                                                                    // the sheet returned.
                                                                                    insetCars(quickGoodsBean
                                                                                                    .getProduct_id(),
                                                                                            quickGoodsBean
                                                                                                    .getSku_id(),
                                                                                            quickGoodsBean
                                                                                                    .getSupplier_id(),
                                                                                            quickGoodsBean
                                                                                                    .getNum(),
                                                                                            quickGoodsBean
                                                                                                    .getBrand_id(),
                                                                                            quickGoodsBean
                                                                                                    .getSelling_price(), is_Gift);
                                                                                    break;

                                                                            }
                                                                        }
                                                                    },
                                                                    new DialogInterface.OnCancelListener() {
                                                                        @Override
                                                                        public void onCancel(
                                                                                DialogInterface arg0) {

                                                                        }
                                                                    });
                                                } else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0)
                                                        .getStyle2_name())) {
                                                    QuickAddActionSheet2
                                                            .showSheet(
                                                                    QuickBuySearchActivity.this,
                                                                    shopGoodsBean, style1_list, goods_is_Gift,false,
                                                                    new QuickAddActionSheet2.OnActionSheetSelected2() {
                                                                        @Override
                                                                        public void onClick(
                                                                                int whichButton,
                                                                                QuickGoodsBean quickGoodsBean,
                                                                                Boolean is_Gift) {
                                                                            switch (whichButton) {
                                                                                case 3:
                                                                                    // Same cart-add path as the three-level sheet. It
                                                                                    // shows windowsBar first, then passes the sheet's
                                                                                    // selection to insetCars.
                                                                                    windowsBar = ProgressBarHelper
                                                                                            .createWindowsBar(QuickBuySearchActivity.this);
                                                                                    insetCars(quickGoodsBean
                                                                                                    .getProduct_id(),
                                                                                            quickGoodsBean
                                                                                                    .getSku_id(),
                                                                                            quickGoodsBean
                                                                                                    .getSupplier_id(),
                                                                                            quickGoodsBean
                                                                                                    .getNum(),
                                                                                            quickGoodsBean
                                                                                                    .getBrand_id(),
                                                                                            quickGoodsBean
                                                                                                    .getSelling_price(), is_Gift);
                                                                                    break;

                                                                            }
                                                                        }
                                                                    },
                                                                    new DialogInterface.OnCancelListener() {
                                                                        // Cancelling the two-level sheet does nothing.
                                                                        @Override
                                                                        public void onCancel(
                                                                                DialogInterface arg0) {

                                                                        }
                                                                    });
                                                } else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0)
                                                        .getStyle1_name())) {
                                                    QuickAddActionSheet1
                                                            .showSheet(
                                                                    QuickBuySearchActivity.this,
                                                                    shopGoodsBean, style1_list, goods_is_Gift,false,
                                                                    new QuickAddActionSheet1.OnActionSheetSelected1() {
                                                                        @Override
                                                                        public void onClick(
                                                                                int whichButton,
                                                                                QuickGoodsBean quickGoodsBean,
                                                                                Boolean is_Gift) {
                                                                            switch (whichButton) {
                                                                                case 3:
                                                                                    // Same cart-add path for the single-level sheet.
                                                                                    windowsBar = ProgressBarHelper
                                                                                            .createWindowsBar(QuickBuySearchActivity.this);
                                                                                    insetCars(quickGoodsBean
                                                                                                    .getProduct_id(),
                                                                                            quickGoodsBean
                                                                                                    .getSku_id(),
                                                                                            quickGoodsBean
                                                                                                    .getSupplier_id(),
                                                                                            quickGoodsBean
                                                                                                    .getNum(),
                                                                                            quickGoodsBean
                                                                                                    .getBrand_id(),
                                                                                            quickGoodsBean
                                                                                                    .getSelling_price(), is_Gift);
                                                                                    break;

                                                                            }
                                                                        }
                                                                    },
                                                                    new DialogInterface.OnCancelListener() {
                                                                        // Cancelling the single-level sheet does nothing.
                                                                        @Override
                                                                        public void onCancel(
                                                                                DialogInterface arg0) {

                                                                        }
                                                                    });
                                                }
                                            } catch (Exception e) {
                                                // Any failure while parsing or grouping, such as an
                                                // empty stock list, only closes the dialog and
                                                // prints the trace. No sheet appears and no alert is
                                                // shown.
                                                if (progressDialog != null
                                                        && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onDataError(JSONObject data) {
                                            // 加载window或者说转场窗销毁
                                            if (progressDialog != null
                                                    && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            AlertHelper.create1BTAlert(
                                                    QuickBuySearchActivity.this,
                                                    data.getString("msg"));
                                        }

                                        @Override
                                        public void onNetError(String data) {
                                            // A network failure closes the dialog and shows the
                                            // error text in an alert.
                                            if (progressDialog != null
                                                    && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                            AlertHelper.create1BTAlert(
                                                    QuickBuySearchActivity.this, data);
                                        }
                                    });
                        }
                    });
                }
            } else {
                // Clears any listener a recycled row kept from an in-stock product.
                holder.item.setOnClickListener(null);
            }

            return convertView;
        }
    }

    /**
     * Adds the chosen SKU and quantity to the cart. On success it opens the cart or offers to keep
     * shopping, and on a server error it offers to clear the cart.
     */
    private void insetCars(String product_id, String sku_id,
                           String supplier_id, String num, String brand_id,
                           String price, Boolean is_Gift) {
        // The is_Gift flag passed in is sent with the cart add as well as being used to choose the
        // next step.
        MyNet.Inst().insetCars(QuickBuySearchActivity.this, token, merchant_id,
                product_id, sku_id, supplier_id, num, brand_id, price, is_Gift,
                new ApiCallback() {
                    private Intent quickData;

                    @Override
                    public void onNetError(String data) {
                        // Closes the dialog that the sheet handler opened, then shows the network
                        // error text.
                        windowsBar.dismiss();
                        AlertHelper.create1BTAlert(QuickBuySearchActivity.this, data);
                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {
                        windowsBar.dismiss();
                        // The cart screen receives the supplier and merchant ids and the gift
                        // flag. supplier_id here is this method's parameter, taken from the
                        // sheet's selection, not the activity field.
                        quickData = new Intent(QuickBuySearchActivity.this,
                                QuickCartActivity.class);
                        quickData.putExtra("supplier_id", supplier_id);
                        quickData.putExtra("merchant_id", merchant_id);
                        quickData.putExtra("is_Gift", is_Gift);
                        // A gift add opens the cart straight away. Any other add asks first, and
                        // choosing 结算 (checkout) opens the cart while 继续 (continue) stays on this
                        // screen.
                        if (is_Gift) {
                            startActivity(quickData);
                        } else {
                            AlertHelper.create2BTAlert(QuickBuySearchActivity.this,
                                    "是否继续购买", "结算", "继续",
                                    new AlertCallback() {
                                        @Override
                                        public void onConfirm(String data) {
                                            startActivity(quickData);
                                        }

                                        @Override
                                        public void onCancel() {
                                            // 继续购买
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onDataError(JSONObject data) {
                        windowsBar.dismiss();
                        AlertHelper.create2BTAlert(QuickBuySearchActivity.this,
                                data.getString("msg"), "知道了", "清除购物车",
                                new AlertCallback() {
                                    @Override
                                    public void onConfirm(String data) {

                                    }

                                    @Override
                                    public void onCancel() {
                                        // 删除购物车
                                        cleanCars();
                                    }
                                });
                    }
                });

    }

    /**
     * Asks the server to empty the cart for this merchant. All three outcomes are ignored, so no
     * result is shown and nothing on screen is reloaded.
     */
    private void cleanCars() {
        MyNet.Inst().cleanCar(QuickBuySearchActivity.this, token, merchant_id,
                new ApiCallback() {
                    @Override
                    public void onNetError(String data) {
                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {

                    }

                    @Override
                    public void onDataError(JSONObject data) {
                    }
                });

    }

    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefresh = true;
                refresh_ongoods();
            }
        }, 2000);

    }
}
