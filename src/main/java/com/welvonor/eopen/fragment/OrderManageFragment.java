/*
 * Shows a paged, pull-to-refresh list of the merchant's orders and lets the user act on each one.
 * Building the view reads the arguments and the host's shared filter state. RefreshData then
 * resets paging, and loadingMore sends one page request whose status code comes from title. The
 * shared callback appends each page to order_list and decides when paging ends. OrderAdapter draws
 * each order with a supplier, agent or buyer button bar chosen by order_type and the order's
 * status text, and those buttons call the network or open other screens. Broadcasts, the filter
 * popup, host tab switches and activity results all lead back to RefreshData.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.order.CMorderGoodDetailActivity;
import com.welvonor.eopen.ui.shop.order.OrderGoodsDetailActivity;
import com.welvonor.eopen.ui.shop.order.OrderManageActivity;
import com.welvonor.eopen.ui.shop.order.OrderSearchActivity;
import com.welvonor.eopen.ui.shop.order.SendExpressActivity;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.ui.shop.product.OrderConfirmActivity;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as the swipe layout's listener for both pull-down refresh and pull-up load, and overrides
 * the BackHandledFragment hooks the host calls for back presses and tab switches.
 */
public class OrderManageFragment extends BackHandledFragment implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {
    
    private View view;
    private ListView order_listview;
    private SwipeRefreshLayout swipe_ly;
    private Handler mHandler;
    private View title_LL;
    private TextView no_text;
    private DecimalFormat df;
    private View no_RL;
    private RadioButton self_tab, agent_tab;
    private View no_msg_rl;
    private LayoutInflater inflater;
    private PopupWindow supplier_popup;
    /**
     * Paging state: pageIndex is the next page to request and starts at 1, and pageNumber is the
     * page size. RefreshData sets them back to 1 and 20.
     */
    int pageIndex = 1, pageNumber = 20;
    /**
     * isLoading blocks a second request while one is in flight. noMoreData is set once the loaded
     * rows reach the server total, and it stops further loads until the next refresh.
     */
    boolean isLoading = false, noMoreData = false;
    /**
     * Count of all matching orders as reported by the server, parsed from data.total on each page
     * and compared against order_list.size() to end paging.
     */
    int totalResult;
    private OrderAdapter adapter;
    private String merchant_id;
    private String token;
    private MyApp myApp;
    private String load_str;
    private RadioGroup RG_title;
    private TextView huiyuanorder;
    private TextView giftorder;
    private View hsv_view;
    String tagId;
    /**
     * This value is static, so it is shared by every instance and outlives a single fragment.
     * onFirstFragment sets it to 2 and onSecondFragment sets it to 1, and a nonzero value
     * overrides a seller order_type argument when a new view is built. onDestroy puts it back to 0.
     */
    static int Fragmentorder_type = 0;
    /**
     * order_type chooses which orders are listed and which row buttons show: 1 and 2 are the two
     * host tabs and 3 is the buyer list. It is also sent to the server as text. order_kind is 8
     * while the checkstand filter is on and 0 otherwise.
     */
    int order_type, order_kind;
    /**
     * Holds every loaded page in arrival order. The adapter reads it directly, so each change here
     * needs notifyDataSetChanged.
     */
    private List<OrderGoodsBean> order_list = new ArrayList<OrderGoodsBean>();
    /**
     * RefreshData sets this so the next successful page replaces the list instead of appending to
     * it. Only a page that parses clears it.
     */
    private Boolean isClear = false;
    // Numbers the list requests; responses to older requests are ignored.
    private final LatestRequest latest = new LatestRequest();
    /**
     * Possible values of title. ALL through FINISH are sent unchanged as the status code, and GIFT
     * is sent as status 5.
     */
    private final int ALL= 0,WAIT_PAY = 1, WAIT_SEND = 2, SENDED = 3, FINISH = 4,GIFT_ORDER=5,GIFT=6;
    /**
     * Date range passed with every list request. Both ends hold today's date when isToday is set,
     * and both are empty otherwise.
     */
    private String start_time, end_time;
    /**
     * Status tab that is currently listed. title1 keeps the value from the arguments, so leaving
     * the gift filter can restore the original tab.
     */
    private int title;
    private Integer title1;
    String huiyuanOrder_type;
    private boolean isToday;
    private RelativeLayout search_img_RL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These views belong to the host activity's layout, not this fragment's, so the host must
        // already have set its content. The popup handlers toggle their visibility.
        inflater = LayoutInflater.from(getActivity());
        RG_title = (RadioGroup) getActivity().findViewById(R.id.RG_title);
        huiyuanorder = (TextView) getActivity().findViewById(R.id.huiyuanorder);
        giftorder = (TextView) getActivity().findViewById(R.id.giftorder);
    }

    /**
     * Progress dialog shared by the list load and the row actions. Each action puts a new dialog
     * here, and every callback dismisses whichever dialog the field holds when the callback runs.
     */
    private Dialog windowsBar;

    @Override
    public void onDestroy() {
        Fragmentorder_type = 0;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Each new view registers the receiver again, so it is released with the view.
        getActivity().getApplicationContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        view = inflater.inflate(R.layout.fragment_manage_order, null);
        // Formats profit with exactly two decimals; for example 12.5 becomes 12.50.
        df = new DecimalFormat("0.00");
        myApp = (MyApp) getActivity().getApplicationContext();
        // Token and merchant id are read once per view and reused for every request made from it.
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        mHandler = new Handler();
        // The arguments must be present and hold an Integer under title. A missing value would
        // unbox null into the int field and throw.
        title = (Integer) getArguments().get("title");
        title1 = (Integer) getArguments().get("title");
        isToday = getArguments().getBoolean("isToday", false);
        agent_tab = (RadioButton) getActivity().findViewById(R.id.agent_tab);
        self_tab = (RadioButton) getActivity().findViewById(R.id.self_tab);
        // A tab chosen earlier (1 or 2) takes priority over the argument, but never over a buyer
        // list (3). Otherwise the argument only applies while the static value is still 0.
        if (getArguments().getInt("order_type", 2) == 3) {
            order_type = 3;
        } else if (Fragmentorder_type == 1) {
            order_type = 1;
        } else if (Fragmentorder_type == 2) {
            order_type = 2; 
        } else {
            order_type = getArguments().getInt("order_type", 2);
        }
        
        // Index 2 of the host's static filter list is the checkstand filter. Because the list
        // lives in the host, its state carries over when this view is rebuilt.
        if (OrderManageActivity.filter_list.get(2)) {
            order_kind = 8;
        } else {
            order_kind = 0;
        }
        // initView creates the list, adapter and progress dialog and starts the first load. The
        // receiver is registered only after that, so a refresh broadcast always finds the list
        // ready.
        initView();
        initReceiver();
        return view; 
    }
    
    private void initView() {

        View right_text = getActivity().findViewById(R.id.right_text);
        hsv_view = getActivity().findViewById(R.id.hsv_view);
        title_LL = getActivity().findViewById(R.id.title_LL);
        // Both range ends get the same day, so the request covers only today.
        if (isToday) {
            start_time = getDay();
            end_time = getDay();
        } else {
            start_time = "";
            end_time = "";
        }
        adapter = new OrderAdapter();
        swipe_ly = (SwipeRefreshLayout) view.findViewById(R.id.id_swipe_ly);
        order_listview = (ListView) view.findViewById(R.id.order_listview);
        search_img_RL = (RelativeLayout) getActivity().findViewById(R.id.search_img_RL);
        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        // The empty-list message is added as a footer so it scrolls with the rows. It is added
        // before setAdapter because older ListView versions reject addFooterView once an adapter
        // is set.
        order_listview.addFooterView(no_msg_rl);
        order_listview.setAdapter(adapter);
        right_text.setOnClickListener(new View.OnClickListener() {
            
            private TextView all_check;
            private TextView checkstand_check;
            private TextView gift_check;
            
            @Override
            public void onClick(View arg0) {

                // The same button toggles the popup: a second tap closes the open popup instead of
                // stacking another one.
                if (supplier_popup != null && supplier_popup.isShowing()) {
                    
                    supplier_popup.dismiss();
                    
                } else {
                    
                    View popupWindow_view = getActivity().getLayoutInflater().inflate(R.layout.order_popview_item, null);
                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The popup drops
                    // down below the title bar.
                    supplier_popup = new PopupWindow(popupWindow_view, -1, -2);
                    supplier_popup.showAsDropDown(title_LL, 0, 0);
                    // A touch that reaches the popup's root view closes it. Returning false leaves
                    // the event unconsumed.
                    popupWindow_view.setOnTouchListener(new View.OnTouchListener() {
                        
                        @Override
                        public boolean onTouch(View arg0, MotionEvent arg1) {

                            supplier_popup.dismiss();
                            return false;
                        }
                    });
                    
                    RelativeLayout gift_order_RL = (RelativeLayout) popupWindow_view.findViewById(R.id.gift_order_RL);
                    RelativeLayout all_order_RL = (RelativeLayout) popupWindow_view.findViewById(R.id.all_order_RL);
                    RelativeLayout checkstand_order_RL = (RelativeLayout) popupWindow_view.findViewById(R.id.checkstand_order_RL);
                    all_check = (TextView) popupWindow_view.findViewById(R.id.all_check);
                    gift_check = (TextView) popupWindow_view.findViewById(R.id.gift_check);
                    checkstand_check = (TextView) popupWindow_view.findViewById(R.id.checkstand_check);
                    
                    // Each checkmark is enabled only when its filter is the active one. The row
                    // handlers below read isEnabled to tell whether the choice actually changed.
                    all_check.setEnabled(OrderManageActivity.filter_list.get(0));
                    gift_check.setEnabled(OrderManageActivity.filter_list.get(1));
                    checkstand_check.setEnabled(OrderManageActivity.filter_list.get(2));

                    // Only the order_type 1 list offers the checkstand filter; order types 2 and 3
                    // hide that row.
                    switch (order_type) {
                        case 1:
                            checkstand_order_RL.setVisibility(View.VISIBLE);
                            break;
                            
                        case 2:
                            checkstand_order_RL.setVisibility(View.GONE);
                            break;
                            
                        case 3:
                            checkstand_order_RL.setVisibility(View.GONE);
                            break;
                    }
                    
                    all_order_RL.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {

                            supplier_popup.dismiss();
                            order_kind = 0;
                            hsv_view.setVisibility(View.VISIBLE);
                            if (order_type == 3) {
                                RG_title.setVisibility(View.GONE);
                                huiyuanorder.setVisibility(View.VISIBLE);
                                giftorder.setVisibility(View.GONE);
                            } else {
                                RG_title.setVisibility(View.VISIBLE);
                                huiyuanorder.setVisibility(View.GONE);
                                giftorder.setVisibility(View.GONE);
                            }
                            // When index 0 was false, this makes it the only true entry; for
                            // example [false, true, false] becomes [true, false, false]. When it
                            // was already true, the list is left as it is.
                            Boolean enabled = OrderManageActivity.filter_list.get(0);
                            if (!enabled) {
                                OrderManageActivity.filter_list.remove(0);
                                OrderManageActivity.filter_list.add(0, !enabled);
                                OrderManageActivity.filter_list.remove(1);
                                OrderManageActivity.filter_list.add(1, enabled);
                                OrderManageActivity.filter_list.remove(2);
                                OrderManageActivity.filter_list.add(2, enabled);
                            }
                            // Reloads only when the filter really changed, and puts back the tab
                            // status from the arguments in place of GIFT.
                            if (!all_check.isEnabled()) {
                                title = title1;
                                RefreshData();
                            }
                        }
                    });
                    
                    checkstand_order_RL.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {

                            supplier_popup.dismiss();
                            order_kind = 8;
                            hsv_view.setVisibility(View.VISIBLE);
                            if (order_type == 3) {
                                RG_title.setVisibility(View.GONE);
                                huiyuanorder.setVisibility(View.VISIBLE);
                                giftorder.setVisibility(View.GONE);
                            } else {
                                RG_title.setVisibility(View.VISIBLE);
                                huiyuanorder.setVisibility(View.GONE);
                                giftorder.setVisibility(View.GONE);
                            }
                            // Same exclusive switch for index 2; for example [true, false, false]
                            // becomes [false, false, true].
                            Boolean enabled = OrderManageActivity.filter_list.get(2);
                            if (!enabled) {
                                OrderManageActivity.filter_list.remove(2);
                                OrderManageActivity.filter_list.add(2, !enabled);
                                OrderManageActivity.filter_list.remove(0);
                                OrderManageActivity.filter_list.add(0, enabled);
                                OrderManageActivity.filter_list.remove(1);
                                OrderManageActivity.filter_list.add(1, enabled);
                            }
                            // Choosing checkstand always selects the order_type 1 tab and reloads,
                            // whether or not the filter was already active.
                            title = title1;
                            if (!checkstand_check.isEnabled()) {
                                self_tab.setChecked(true);
                                order_type = 1;
                                RefreshData();
                            } else {
                                self_tab.setChecked(true);
                                order_type = 1;
                                RefreshData();
                            }
                        }
                    });
                    
                    gift_order_RL.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View arg0) {

                            supplier_popup.dismiss();
                            order_kind = 0;
                            // The gift list hides the status tab strip and both tab headers, and
                            // shows only the gift header.
                            hsv_view.setVisibility(View.GONE);
                            RG_title.setVisibility(View.GONE);
                            huiyuanorder.setVisibility(View.GONE);
                            giftorder.setVisibility(View.VISIBLE);
                            Boolean enabled = OrderManageActivity.filter_list.get(1);
                            if (!enabled) {
                                OrderManageActivity.filter_list.remove(1);
                                OrderManageActivity.filter_list.add(1, !enabled);
                                OrderManageActivity.filter_list.remove(0);
                                OrderManageActivity.filter_list.add(0, enabled);
                                OrderManageActivity.filter_list.remove(2);
                                OrderManageActivity.filter_list.add(2, enabled);
                            }
                            // Switches title to GIFT and reloads only when the gift filter was not
                            // already active.
                            if (!gift_check.isEnabled()) {
                                title = GIFT;
                                RefreshData();
                            }
                        }
                    });
                    
                }
            }
        });
        
        search_img_RL.setOnClickListener(search);
        windowsBar = null;
        // A fresh progress dialog is created before the first load, so the list callback has a
        // dialog to dismiss.
        windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
        RefreshData(); 
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra defaults to TYPE_NONE, so only intents carrying the order-refresh
            // type reload the list.
            if (intent.getIntExtra("type", BroadcastDefine.TYPE_NONE) == BroadcastDefine.TYPE_ORDER_REFRESH) {
                RefreshData();
            }
        }

    };

    private void initReceiver() {

        IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
        // Registered on the application context, which outlives the host activity, and filtered to
        // the app's broadcast action.
        getActivity().getApplicationContext().registerReceiver(receiver, intentFilter);
    }
    
    public String getDay() {

        // Formats the device's current date, in the default time zone, as year-month-day. The same
        // string is used for both range ends.
        SimpleDateFormat timeformat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        return timeformat.format(date);
       
    }
    
    View.OnClickListener search = new View.OnClickListener() {
        
        @Override
        public void onClick(View arg0) {

            // Passes the current list settings so the search screen works on the same kind of
            // orders. A result code of 251 from that screen makes onActivityResult reload this
            // list.
            Intent intent = new Intent(getActivity(), OrderSearchActivity.class);
            intent.putExtra("isToday", isToday);
            intent.putExtra("order_type", order_type);
            intent.putExtra("order_kind", order_kind);
            startActivityForResult(intent, 251);
        }
    };
    
    // 加载更多
    private void loadingMore() {
        // Sends nothing while a page is in flight or after the last page. RefreshData clears both
        // flags first, so a refresh always sends a request.
        if (!isLoading && !noMoreData) {
            isLoading = true;
            // Each request takes a new number before the callback is wrapped, so a refresh started
            // during a load overrides the older page.
            latest.next();
            ApiCallback cb = latest.only(callback);
            // ALL through FINISH pass the same number as the status code and keep the tab strip
            // visible. GIFT sends status 5 with an empty order_type and hides the strip. Any other
            // title matches no branch, and no request is sent.
            if (title == ALL) {
                hsv_view.setVisibility(View.VISIBLE);
                MyNet.Inst().Orders(getActivity(), merchant_id, token, order_type + "", start_time, end_time, 0, order_kind, pageIndex, pageNumber, cb);
            } else if (title == WAIT_PAY) {
                hsv_view.setVisibility(View.VISIBLE);
                MyNet.Inst().Orders(getActivity(), merchant_id, token, order_type + "", start_time, end_time, 1, order_kind, pageIndex, pageNumber, cb);
            } else if (title == WAIT_SEND) {
                hsv_view.setVisibility(View.VISIBLE);
                MyNet.Inst().Orders(getActivity(), merchant_id, token, order_type + "", start_time, end_time, 2, order_kind, pageIndex, pageNumber, cb);
            } else if (title == SENDED) {
                hsv_view.setVisibility(View.VISIBLE);
                MyNet.Inst().Orders(getActivity(), merchant_id, token, order_type + "", start_time, end_time, 3, order_kind, pageIndex, pageNumber, cb);
            } else if (title == FINISH) {
                hsv_view.setVisibility(View.VISIBLE);
                MyNet.Inst().Orders(getActivity(), merchant_id, token, order_type + "", start_time, end_time, 4, order_kind, pageIndex, pageNumber, cb);
            }else if(title==GIFT){
                hsv_view.setVisibility(View.GONE);
                MyNet.Inst().Orders(getActivity(), merchant_id, token, "", start_time, end_time, 5, order_kind, pageIndex, pageNumber, cb);
            }
            
        }
    }
    
    // 刷新数据
    private void RefreshData() {

        // Sets up a reload from page 1 with 20 rows, and makes the next success clear the list.
        isClear = true;
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        loadingMore();
    }
    
    @Override
    public void onRefresh() {
        
        // Waits 2 seconds before reloading. isRefresh makes the callback close the pull-down
        // indicator instead of the load-more one.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {

                isRefresh = true;
                RefreshData();
            }
        }, 2000);
    }
    
    @Override
    public void onLoadMore() {
        
        // With no pages left, no request is sent. The load indicator closes after 1 second with
        // its end message, and any open progress dialog is dismissed.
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
            loadingMore();
        }
    }

    /**
     * Chooses which swipe indicator the shared callback closes: true after a pull-down refresh and
     * false after a load-more. RefreshData called from any other path leaves it unchanged.
     */
    private boolean isRefresh = false;
    
    /**
     * Shared handler for every list page. loadingMore wraps it with latest.only for each request.
     */
    ApiCallback callback = new ApiCallback() {
        
        @Override
        public void onNetError(String data) {

            // Clears isLoading so the user can try again. isClear stays set, so a later success
            // still replaces the list.
            isLoading = false;
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(getActivity(), data);
        }
        
        @Override
        public void onDataSuccess(JSONObject data) {

            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            try {
                if (isClear) {
                    order_list.clear();
                }
                // Needs data.total as a numeric string and data.orders as a JSON array of orders.
                // Any parse failure falls through to the catch below.
                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                order_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("orders"), OrderGoodsBean.class));
                if (order_list.size() == 0) {
                    no_RL.setVisibility(View.VISIBLE);
                } else {
                    no_RL.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                if (isRefresh) {
                    swipe_ly.setRefreshing(false, "刷新成功");
                } else {
                    swipe_ly.setLoading(false, "加载成功");
                }
                isClear = false;
                // Paging ends when the list is empty, when the first page already holds the whole
                // total, or when the loaded rows equal the total. For example, with a total of 45
                // and 20 per page, the list holds 20 and then 40 rows, and page 3 brings it to 45,
                // so noMoreData is set. With a total of 20, paging ends after page 1.
                if (order_list.size() == 0
                        || (pageIndex == 1 && totalResult < pageNumber)
                        || (pageIndex == 1 && totalResult == pageNumber)
                        || order_list.size() == totalResult) {
                    noMoreData = true;
                    // The footer message shows only when there are no orders at all; otherwise its
                    // text is blanked.
                    if (adapter.getCount() == 0) {
                        load_str = "抱歉,暂时没有订单~";
                    } else {
                        load_str = "";
                    }
                    no_text.setText(load_str);
                    adapter.notifyDataSetChanged();
                }
                // pageIndex moves forward even after the last page, since RefreshData resets it
                // anyway.
                pageIndex++;
                isLoading = false;
            } catch (Exception e) {
                e.printStackTrace();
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

            // Releases the loading guard and shows the server's msg field in an alert.
            isLoading = false;
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
        }
    };
    
    /* 订单列表的适配器 */
    public class OrderAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return order_list.size();
        }

        @Override
        public Object getItem(int position) {

            return order_list.get(position);
        }

        @Override
        public long getItemId(int position) {

            // A row's id is simply its position, so ids follow the current order of order_list.
            return position;
        }

        /**
         * Keeps a row's views so a recycled row skips the findViewById calls. fillHolder fills it
         * once for each inflated row.
         */
        class ViewHolder {
            
            ImageView pic, giftImage;
            TextView description, price, orderstatu, orderm_num, income, order_time, order_user, goods_type_TV;
            TextView tv_supplier_cancel, tv_supplier_send, tv_supplier_logistics, tv_agent_remind_send, tv_agent_logistics, tv_buyer_logistics, tv_buyer_remind_send, tv_buyer_notice_gift,
                    tv_buyer_cancel, tv_buyer_pay, tv_buyer_confirm_receiving;
            View item_LL, order_user_LL, order_time_LL;
            LinearLayout llyt_lv_order_agent, llyt_lv_order_supplier, llyt_lv_order_buyer;
            
        }
        
        private void fillHolder(ViewHolder h, View v) {

            h.pic = (ImageView) v.findViewById(R.id.pic);
            h.description = (TextView) v.findViewById(R.id.description);
            h.price = (TextView) v.findViewById(R.id.price);
            h.orderstatu = (TextView) v.findViewById(R.id.orderstatu);
            h.orderm_num = (TextView) v.findViewById(R.id.orderm_num);
            h.income = (TextView) v.findViewById(R.id.income);
            h.item_LL = v.findViewById(R.id.item_LL);
            h.order_time = (TextView) v.findViewById(R.id.order_time);
            h.order_user = (TextView) v.findViewById(R.id.order_user);
            h.goods_type_TV = (TextView) v.findViewById(R.id.goods_type_TV);
            h.order_user_LL = v.findViewById(R.id.order_user_LL);
            h.order_time_LL = v.findViewById(R.id.order_time_LL);
            h.giftImage = (ImageView) v.findViewById(R.id.giftImage);
            h.llyt_lv_order_agent = (LinearLayout) v.findViewById(R.id.llyt_lv_order_agent);
            h.llyt_lv_order_supplier = (LinearLayout) v.findViewById(R.id.llyt_lv_order_supplier);
            h.llyt_lv_order_buyer = (LinearLayout) v.findViewById(R.id.llyt_lv_order_buyer);

            h.tv_agent_remind_send = (TextView) v.findViewById(R.id.tv_agent_remind_send);
            h.tv_agent_logistics = (TextView) v.findViewById(R.id.tv_agent_logistics);

            h.tv_supplier_cancel = (TextView) v.findViewById(R.id.tv_supplier_cancel);
            h.tv_supplier_send = (TextView) v.findViewById(R.id.tv_supplier_send);
            h.tv_supplier_logistics = (TextView) v.findViewById(R.id.tv_supplier_logistics);

            h.tv_buyer_logistics = (TextView) v.findViewById(R.id.tv_buyer_logistics);
            h.tv_buyer_cancel = (TextView) v.findViewById(R.id.tv_buyer_cancel);
            h.tv_buyer_pay = (TextView) v.findViewById(R.id.tv_buyer_pay);
            h.tv_buyer_remind_send = (TextView) v.findViewById(R.id.tv_buyer_remind_send);
            h.tv_buyer_confirm_receiving = (TextView) v.findViewById(R.id.tv_buyer_confirm_receiving);
            h.tv_buyer_notice_gift = (TextView) v.findViewById(R.id.tv_buyer_notice_gift);
            
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {

            ViewHolder holder;
            // A null convertView means a new row. Otherwise the holder stored in the view's tag is
            // reused, so every visibility below has to be set again for the new order.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lv_order, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            ImageLoader.getInstance().displayImage(order_list.get(position).getProduct_thumb(), holder.pic);
            holder.orderstatu.setText(order_list.get(position).getOrder_type());
            holder.description.setText(order_list.get(position).getProduct_name());
            holder.price.setText("总额:￥" + order_list.get(position).getOrder_amount());
            // Profit must parse as a number; for example, a profit of 12.5 is shown as 收益:￥12.50.
            holder.income.setText("收益:￥" + df.format(Double.parseDouble(order_list.get(position).getProfit_price())));
            
            // Income is hidden on the buyer list and on orders whose pay status is unpaid.
            if (order_type == 3) {
                holder.income.setVisibility(View.GONE);
            } else {
                if (order_list.get(position).getPay_status().equals("未支付")) {
                    holder.income.setVisibility(View.GONE);
                } else {
                    holder.income.setVisibility(View.VISIBLE);
                }
            }
            
            holder.orderm_num.setText("订单号：" + order_list.get(position).getOrder_sn());
            if (StringUtils.isEmpty(order_list.get(position).getConsignee())) {
                holder.order_user.setText("");
            } else {
                holder.order_user.setText(order_list.get(position).getConsignee());
            }
            if (StringUtils.isEmpty(order_list.get(position).getOrder_time())) {
                holder.order_time.setText("");
            } else {
                holder.order_time.setText(order_list.get(position).getOrder_time());
            }
            // order_type picks one of the three button bars, and the order's status text then
            // decides which of its buttons show. A status that none of the branches names hides
            // the bar. An order_type other than 1, 2 or 3 matches no case.
            switch (order_type) {
                case 3:
                    holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                    holder.llyt_lv_order_agent.setVisibility(View.GONE);
                    holder.llyt_lv_order_buyer.setVisibility(View.VISIBLE);
                    holder.giftImage.setVisibility(View.GONE);
                    // type must be an integer string. A value of 1 gets the label used by the
                    // order_type 1 list, and any other value gets the order_type 2 label.
                    if (Integer.parseInt(order_list.get(position).getType()) == 1) {
                        holder.goods_type_TV.setText("自营商品");
                    } else {
                        holder.goods_type_TV.setText("代销商品");
                    }
                    if (order_list.get(position).getOrder_type().equals("待付款")) {
                        holder.llyt_lv_order_buyer.setVisibility(View.VISIBLE);
                        holder.tv_buyer_pay.setVisibility(View.VISIBLE);
                        holder.tv_buyer_cancel.setVisibility(View.VISIBLE);
                        holder.tv_buyer_remind_send.setVisibility(View.GONE);
                        holder.tv_buyer_logistics.setVisibility(View.GONE);
                        holder.tv_buyer_confirm_receiving.setVisibility(View.GONE);
                        holder.tv_buyer_notice_gift.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("已支付")) {
                        holder.llyt_lv_order_buyer.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("待发货")) {
                        holder.llyt_lv_order_buyer.setVisibility(View.VISIBLE);
                        holder.tv_buyer_pay.setVisibility(View.GONE);
                        holder.tv_buyer_cancel.setVisibility(View.GONE);
                        holder.tv_buyer_remind_send.setVisibility(View.VISIBLE);
                        holder.tv_buyer_logistics.setVisibility(View.GONE);
                        holder.tv_buyer_confirm_receiving.setVisibility(View.GONE);
                        holder.tv_buyer_notice_gift.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("待采购")) {
                        holder.llyt_lv_order_buyer.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("准备发货")) {
                        holder.llyt_lv_order_buyer.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("已发货")) {
                        holder.llyt_lv_order_buyer.setVisibility(View.VISIBLE);
                        holder.tv_buyer_pay.setVisibility(View.GONE);
                        holder.tv_buyer_cancel.setVisibility(View.GONE);
                        holder.tv_buyer_remind_send.setVisibility(View.GONE);
                        holder.tv_buyer_logistics.setVisibility(View.VISIBLE);
                        holder.tv_buyer_confirm_receiving.setVisibility(View.VISIBLE);
                        holder.tv_buyer_notice_gift.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("已签收")) {
                        holder.llyt_lv_order_buyer.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("交易成功")) {
                        holder.llyt_lv_order_buyer.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("交易关闭")) {
                        holder.llyt_lv_order_buyer.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("退货处理")) {
                        holder.llyt_lv_order_buyer.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("待送出")) {
                        holder.tv_buyer_pay.setVisibility(View.GONE);
                        holder.tv_buyer_cancel.setVisibility(View.GONE);
                        holder.tv_buyer_remind_send.setVisibility(View.GONE);
                        holder.tv_buyer_logistics.setVisibility(View.GONE);
                        holder.tv_buyer_confirm_receiving.setVisibility(View.GONE);
                        holder.tv_buyer_notice_gift.setVisibility(View.VISIBLE);
                        holder.giftImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.llyt_lv_order_buyer.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    holder.goods_type_TV.setText("代销商品");
                    holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                    holder.llyt_lv_order_agent.setVisibility(View.VISIBLE);
                    holder.llyt_lv_order_buyer.setVisibility(View.GONE);
                    holder.giftImage.setVisibility(View.GONE);
                    if (order_list.get(position).getOrder_type().equals("待付款")) {
                        holder.llyt_lv_order_agent.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("已支付")) {
                        holder.llyt_lv_order_agent.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("待采购")) {
                        holder.llyt_lv_order_agent.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("待发货")) {
                        holder.llyt_lv_order_agent.setVisibility(View.VISIBLE);
                        holder.tv_agent_remind_send.setVisibility(View.VISIBLE);
                        holder.tv_agent_logistics.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("准备发货")) {
                        holder.llyt_lv_order_agent.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("已发货")) {
                        holder.llyt_lv_order_agent.setVisibility(View.VISIBLE);
                        holder.tv_agent_remind_send.setVisibility(View.GONE);
                        holder.tv_agent_logistics.setVisibility(View.VISIBLE);
                    } else if (order_list.get(position).getOrder_type().equals("已签收")) {
                        holder.llyt_lv_order_agent.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("交易成功")) {
                        holder.llyt_lv_order_agent.setVisibility(View.VISIBLE);
                        holder.tv_agent_remind_send.setVisibility(View.GONE);
                        holder.tv_agent_logistics.setVisibility(View.VISIBLE);
                    } else if (order_list.get(position).getOrder_type().equals("交易关闭")) {
                        holder.llyt_lv_order_agent.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("退货处理")) {
                        holder.llyt_lv_order_agent.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("待送出")) {
                        holder.llyt_lv_order_agent.setVisibility(View.GONE);
                        holder.giftImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.llyt_lv_order_agent.setVisibility(View.GONE);
                    }
                    break;
                    
                case 1:
                    holder.goods_type_TV.setText("自营商品");
                    holder.llyt_lv_order_supplier.setVisibility(View.VISIBLE);
                    holder.llyt_lv_order_agent.setVisibility(View.GONE);
                    holder.llyt_lv_order_buyer.setVisibility(View.GONE);
                    holder.giftImage.setVisibility(View.GONE);
                    
                    if (order_list.get(position).getOrder_type().equals("待付款")) {
                        holder.llyt_lv_order_supplier.setVisibility(View.VISIBLE);
                        holder.tv_supplier_cancel.setVisibility(View.VISIBLE);
                        holder.tv_supplier_send.setVisibility(View.GONE);
                        holder.tv_supplier_logistics.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("已支付")) {
                        holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("待采购")) {
                        holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("待发货")) {
                        holder.llyt_lv_order_supplier.setVisibility(View.VISIBLE);
                        // INVISIBLE rather than GONE keeps the cancel button's space, so the other
                        // buttons stay in the same place.
                        holder.tv_supplier_cancel.setVisibility(View.INVISIBLE);
                        holder.tv_supplier_send.setVisibility(View.VISIBLE);
                        holder.tv_supplier_logistics.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("准备发货")) {
                        holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("已发货")) {
                        holder.llyt_lv_order_supplier.setVisibility(View.VISIBLE);
                        holder.tv_supplier_cancel.setVisibility(View.INVISIBLE);
                        holder.tv_supplier_send.setVisibility(View.GONE);
                        holder.tv_supplier_logistics.setVisibility(View.VISIBLE);
                    } else if (order_list.get(position).getOrder_type().equals("已签收")) {
                        holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("交易成功")) {
                        holder.llyt_lv_order_supplier.setVisibility(View.VISIBLE);
                        holder.tv_supplier_cancel.setVisibility(View.INVISIBLE);
                        holder.tv_supplier_send.setVisibility(View.GONE);
                        holder.tv_supplier_logistics.setVisibility(View.VISIBLE);
                    } else if (order_list.get(position).getOrder_type().equals("交易关闭")) {
                        holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("退货处理")) {
                        holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                    } else if (order_list.get(position).getOrder_type().equals("待送出")) {
                        holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                        holder.giftImage.setVisibility(View.VISIBLE);
                    } else if (order_list.get(position).getOrder_type().equals("线下收款")) {
                        if (Integer.parseInt(order_list.get(position).getDelivery_status()) == 0) {
                            holder.llyt_lv_order_supplier.setVisibility(View.VISIBLE);
                            holder.tv_supplier_cancel.setVisibility(View.INVISIBLE);
                            holder.tv_supplier_send.setVisibility(View.VISIBLE);
                            holder.tv_supplier_logistics.setVisibility(View.GONE);
                        } else {
                            holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                        }
                        if (order_list.get(position).getPay_status().equals("未支付")) {
                            holder.income.setVisibility(View.GONE);
                        } else {
                            holder.income.setVisibility(View.VISIBLE);
                        }
                    } else if (order_list.get(position).getOrder_type().equals("线下自提")) {
                        if (Integer.parseInt(order_list.get(position).getDelivery_status()) == 0) {
                            // The bar is already visible from the top of this case, so only the
                            // buttons are set while delivery_status is 0.
                            holder.tv_supplier_cancel.setVisibility(View.INVISIBLE);
                            holder.tv_supplier_logistics.setVisibility(View.GONE);
                            holder.tv_supplier_send.setVisibility(View.VISIBLE);
                        } else {
                            holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                        }
                    } else {
                        holder.llyt_lv_order_supplier.setVisibility(View.GONE);
                    }
                    break;
            }
            
            // Listeners are set again on every bind so they capture this row's current position,
            // not the position the recycled view showed before.
            holder.item_LL.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {

                    if (order_type == 3) {
                        
                    }
                    // A card_type of 1 opens CMorderGoodDetailActivity. Any other value opens
                    // OrderGoodsDetailActivity, which also gets the list's order_type and a
                    // no_statue flag. That flag is true for order_kind 8, the kind the checkstand
                    // filter requests.
                    if (order_list.get(position).getCard_type().equals("1")) {
                        Intent intent = new Intent(getActivity(), CMorderGoodDetailActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
                        intent.putExtra("order_type", order_list.get(position).getOrder_type());
                        intent.putExtra("type", order_list.get(position).getType());
                        intent.putExtra("order", (Serializable) order_list.get(position));
                        intent.putExtra("url", order_list.get(position).getPay_url());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), OrderGoodsDetailActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("user_type", order_type);
                        intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
                        intent.putExtra("order_type", order_list.get(position).getOrder_type());
                        intent.putExtra("type", order_list.get(position).getType());
                        intent.putExtra("order", (Serializable) order_list.get(position));
                        intent.putExtra("url", order_list.get(position).getPay_url());
                        if ("8".equals(order_list.get(position).getOrder_kind())) {
                            intent.putExtra("no_statue", true);
                        } else {
                            intent.putExtra("no_statue", false);
                        }
                        startActivity(intent);
                    }
                    
                }
            });
            
            holder.orderm_num.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {

                    String code = order_list.get(position).getOrder_sn();
                    // Before API 11 only the android.text clipboard exists. Later versions use
                    // ClipData, with the order number as both the label and the text.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(code);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(code, code);
                        clipboard.setPrimaryClip(clip);
                    }
                    AlertHelper.create1BTAlert(getActivity(), "复制成功！");
                    
                }
            });
            
            holder.tv_agent_remind_send.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    remindSend(position);
                }
            });
            holder.tv_agent_logistics.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    checkLogistics(position);
                }
            });
            holder.tv_supplier_cancel.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    cancelOrder(position);
                }
            });
            holder.tv_supplier_send.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    send(position);
                }
            });
            holder.tv_supplier_logistics.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    checkLogistics(position);
                }
            });
            holder.tv_buyer_cancel.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    cancelOrder(position);
                }
            });
            holder.tv_buyer_pay.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    pay(position);
                }
            });
            holder.tv_buyer_remind_send.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    remindSend(position);
                }
            });
            holder.tv_buyer_logistics.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    checkLogistics(position);
                }
            });
            holder.tv_buyer_confirm_receiving.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    confirmReceiving(position);
                }
            });
            holder.tv_buyer_notice_gift.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {

                    String title;
                    // Each share field falls back to a fixed default when it is empty, and
                    // getGif_share_info must not return null. Sharing needs the order's pay_url as
                    // the link; without it, an alert is shown instead.
                    if (StringUtils.isNotEmpty(order_list.get(position).getGif_share_info().getTitle())) {
                        title = order_list.get(position).getGif_share_info().getTitle();
                    } else {
                        title = "送礼";
                    }
                    String content;
                    if (StringUtils.isNotEmpty(order_list.get(position).getGif_share_info().getContent())) {
                        content = order_list.get(position).getGif_share_info().getContent();
                    } else {
                        content = "收礼物啦！我是你的送礼天使，打开看看都是什么礼物吧？ ";
                    }
                    String photo;
                    if (StringUtils.isNotEmpty(order_list.get(position).getGif_share_info().getLogo())) {
                        photo = order_list.get(position).getGif_share_info().getLogo();
                    } else {
                        photo = "http://ws.shop.example/scm/resouce/images/weishang/songli.png";
                    }
                    if (StringUtils.isNotEmpty(order_list.get(position).getPay_url())) {
                        Share share = new Share();
                        share.showShare(getActivity(), title, content, order_list.get(position).getPay_url(), photo);
                    } else {
                        AlertHelper.create1BTAlert(getActivity(), "分享链接丢失");
                    }
                }
            });
            
            return convertView;
        }
        
        /**
         * Sends a remind-send request for the order number. On success it shows the server's msg
         * and reloads the list from page 1. Its new progress dialog replaces the shared one.
         */
        public void remindSend(final int position) {
            
            windowsBar = null;
            windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
            MyNet.Inst().remindSend(getActivity(), merchant_id, token, order_list.get(position).getOrder_sn(), new ApiCallback() {
                
                @Override
                public void onNetError(String data) {

                    windowsBar.dismiss();
                    AlertHelper.create1BTAlert(getActivity(), data);
                }     
                @Override
                public void onDataSuccess(JSONObject data) {

                    windowsBar.dismiss();
                    try {
                        AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
                        RefreshData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                public void onDataError(JSONObject data) {

                    windowsBar.dismiss();
                    AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));

                }
            });
        }

        /**
         * Opens the express-tracking web screen with the order's logistics company id and tracking
         * number; no request is made from here.
         */
        public void checkLogistics(int position) {

            Intent intent = new Intent(getActivity(), GoodsWebViewActivity.class);
            intent.putExtra("ExpressDetail", true);
            intent.putExtra("is_share", false);
            intent.putExtra("Logistics_company_id", order_list.get(position).getLogistics_company_id());
            intent.putExtra("Logistics_order", order_list.get(position).getLogistics_order());
            startActivity(intent);
        }

        /**
         * Sends a cancel request for the order number. On success it shows a fixed confirmation
         * and reloads the list from page 1.
         */
        public void cancelOrder(int position) {

            windowsBar = null;
            windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
            MyNet.Inst().Ordercancel(getActivity(), merchant_id, token, order_list.get(position).getOrder_sn(), new ApiCallback() {
                
                @Override
                public void onNetError(String data) {

                    windowsBar.dismiss();
                    AlertHelper.create1BTAlert(getActivity(), data);
                }
                
                @Override
                public void onDataSuccess(JSONObject data) {

                    windowsBar.dismiss();
                    try {
                        AlertHelper.create1BTAlert(getActivity(), "取消成功");
                        RefreshData();
                    } catch (Exception e) {
                        windowsBar.dismiss();
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onDataError(JSONObject data) {

                    windowsBar.dismiss();
                    AlertHelper.create1BTAlert(getActivity(), data.getString("msg"));
                }
            });
        }
        
        /**
         * Orders with the 线下自提 status open the shipping screen with noLogistics set to true. A
         * result code of 251 from that screen reloads the list.
         */
        private void send(int position) {

            boolean noLogistics = false;
            if (order_list.get(position).getOrder_type().equals("线下自提")) {
                noLogistics = true;
            }
            Intent intent = new Intent(getActivity(), SendExpressActivity.class);
            intent.putExtra("noLogistics", noLogistics);
            intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
            startActivityForResult(intent, 251);
        }
        
        /**
         * Opens payment confirmation with the order number and id under request code 150.
         * onActivityResult reloads only on result code 251, whatever the request code was.
         */
        public void pay(int position) {

            Intent intent = new Intent(getActivity(), OrderConfirmActivity.class);
            intent.putExtra("order_sn", order_list.get(position).getOrder_sn());
            intent.putExtra("order_id", order_list.get(position).getOrder_id());
            startActivityForResult(intent, 150);
        }

        /**
         * Sends a complete request for the order number. On success it shows a fixed message and
         * reloads the list.
         */
        public void confirmReceiving(int position) {
            
            windowsBar = null;
            windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
            MyNet.Inst().Complete(getActivity(), merchant_id, token, order_list.get(position).getOrder_sn(), new ApiCallback() {
                
                @Override
                public void onNetError(String data) {

                    windowsBar.dismiss();
                    AlertHelper.create1BTAlert(getActivity(), data).show();
                }
                
                @Override
                public void onDataSuccess(JSONObject data) {

                    windowsBar.dismiss();
                    try {
                        AlertHelper.create1BTAlert(getActivity(), "交易完成").show();
                        RefreshData();
                    } catch (Exception e) {
                        windowsBar.dismiss();
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onDataError(JSONObject data) {

                    windowsBar.dismiss();
                    AlertHelper.create1BTAlert(getActivity(), data.getString("msg")).show();
                }
            });
        }
    }
    
    @Override
    public boolean onBackPressed() {

        // Returns true only when it closed the filter popup, so any other back press is left to
        // the host.
        boolean isProcessed = false;
        if (supplier_popup != null && supplier_popup.isShowing()) {
            supplier_popup.dismiss();
            isProcessed = true;
        }
        return isProcessed;
    }

    @Override
    public boolean onFirstFragment() {

        // Besides recording the tab in the static value, this switches the live list to order_type
        // 2 and reloads from page 1.
        Fragmentorder_type = 2;
        order_type = 2;
        RefreshData();
        return false;
    }

    @Override
    public boolean onSecondFragment() {

        // Switches the live list to order_type 1 and reloads from page 1.
        Fragmentorder_type = 1;
        order_type = 1;
        RefreshData();
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode. Any launched screen that returns 251 gets a
        // fresh progress dialog and a reload; other results do nothing here.
        switch (resultCode) {
            case 251:
                windowsBar = null;
                windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
                RefreshData();
                break;
            
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
