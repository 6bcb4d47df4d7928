/*
 * Searches the merchant's suppliers by the typed keyword and shows the results as a paged list
 * with pull-to-refresh and load-more. Tapping a row fetches that supplier's brand list and then
 * acts according to the "market" extra. The search button stores the trimmed text in search_name,
 * opens a progress dialog and calls refreshData. refreshData resets the paging state and calls
 * loadingData, which sends one SearchMysuppliers request through latest.only(Searchcallback).
 * Searchcallback replaces or extends the shared list, sets noMoreData and advances pageIndex.
 * isLoading keeps a second request from starting while one is pending, and isClear marks that the
 * next response starts a fresh result set.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopBandListBean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.product.QuickBuyActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 供应商搜索列表
 */
public class SupplySerachActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private SupplyAdapter adapter;
    private View parentView;
    private ListView id_listview;
    private SupplierBean myBean;
    private SwipeRefreshLayout id_swipe_ly;
    private EditText content;
    private TextView searchbutton;
    private String search_name;
    private MyApp myApp;
    private String token;
    private boolean is_shop;
    private boolean is_market = false;
    private List<SupplierBean> list = new ArrayList<SupplierBean>();
    private List<ShopBandBean> title_list = new ArrayList<ShopBandBean>();
    private String merchant_id;
    private LayoutInflater inflater;
    private Handler mHandler;
    /**
     * pageIndex is the 1-based page asked for next and pageNumber is the page size; refreshData
     * resets both to 1 and 20.
     */
    int pageIndex = 1;
    int pageNumber = 20;
    private int visibleLastIndex = 0;
    private String load_str;
    private int visibleItemCount = 0;
    /**
     * Set by loadingData before each request and cleared by the callbacks, so only one search page
     * request is pending at a time.
     */
    boolean isLoading = false;
    private final LatestRequest latest = new LatestRequest();
    private boolean isRefresh = false;
    /**
     * Set once Searchcallback decides the whole result set is in the list; it makes loadingData
     * and onLoadMore stop requesting.
     */
    private boolean noMoreData = false;
    private boolean is_Screening = true;
    private boolean is_filter;
    private Dialog dialog;
    /**
     * When true, the next successful response empties the list before appending, so a new search
     * replaces the old rows instead of adding to them.
     */
    private boolean isClear;
    private int totalResult;
    private View non_partner_rl;
    /**
     * These three codes are compared with jump, the "market" extra, to choose what a row tap does
     * after the brand list loads.
     */
    private int TYPE_FINISH_QUICKBUY = 30;//从立即购买进来
    private int TYPE_FINISH_SCREEN = 34;//从筛选进来
    private int TYPE_FINISH_SELECT = 35;
    private int jump;

    private Intent intent2;
    private RelativeLayout left_RL;
    private int intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplysearch_list);
        inflater = getLayoutInflater();
        mHandler = new Handler();
        myApp = (MyApp) getApplicationContext();
        // The merchant id and token are read once here and then passed to every request this
        // screen makes.
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();
        is_filter = getIntent().getBooleanExtra("is_filter", false);
        is_shop = getIntent().getBooleanExtra("is_shop", false);
        initView();
    }

    private void initView() {
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        searchbutton = (TextView) findViewById(R.id.search_TV);
        content = (EditText) findViewById(R.id.order_ET);
        id_swipe_ly = (SwipeRefreshLayout) findViewById(R.id.id_swipe_ly);
        id_listview = (ListView) findViewById(R.id.id_listview);
        non_partner_rl = findViewById(R.id.non_partner_rl);
        id_swipe_ly.setOnRefreshListener(this);
        id_swipe_ly.setOnLoadListener(this);
        searchbutton.setOnClickListener(search);
        adapter = new SupplyAdapter();
        id_listview.setAdapter(adapter);
        intent2 = getIntent();

        if (intent2 != null) {
            // The extra defaults to 0, which matches none of the three codes, so a row tap then
            // opens the supplier detail screen.
            jump = intent2.getIntExtra("market", 0);

        }
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // After a 2-second delay it sets isRefresh, so the response ends the refresh indicator
        // rather than the load indicator. search_name is set only by the search button, so before
        // any search the list is hidden and nothing is requested.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isRefresh = true;
                if (StringUtils.isNotEmpty(search_name)) {
                    id_swipe_ly.setVisibility(View.VISIBLE);
                    refreshData();
                } else {
                    id_swipe_ly.setVisibility(View.GONE);
                }
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Once the last page is in, it sends no request; it closes any open dialog and ends the
        // loading indicator one second later with a fixed message.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    id_swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            // Clearing isRefresh makes the response end the load-more indicator rather than the
            // refresh one.
            isRefresh = false;
            loadingData();
        }
    }

    /**
     * Starts a result set from page 1 with every paging flag reset. latest.next() is called before
     * the request, and isClear makes the first response replace the old rows.
     */
    private void refreshData() {
        isClear = true;
        latest.next();
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        visibleLastIndex = 0;
        visibleItemCount = 0;
        loadingData();
    }

    private void loadingData() {
        // A load-more during a pending request, or after the last page, returns here without a
        // network call.
        if (isLoading || noMoreData) {
            return;
        } else {
            isLoading = true;
            // Only search_name, pageIndex and pageNumber vary between calls; the other filter
            // arguments are always empty strings or zeros.
            MyNet.Inst().SearchMysuppliers(SupplySerachActivity.this,token,merchant_id,"",search_name,"",0, 0, pageIndex, pageNumber, latest.only(Searchcallback));
        }
    }

    /**
     * Searches only on non-empty trimmed text, with a fresh progress dialog that the callbacks
     * dismiss. Empty text closes any open dialog and shows an alert instead of searching.
     */
    View.OnClickListener search = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            search_name = content.getText().toString().trim();
            if (StringUtils.isNotEmpty(search_name)) {
                dialog = null;
                dialog = ProgressBarHelper.createWindowsBar(SupplySerachActivity.this);
                refreshData();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(SupplySerachActivity.this, "查询内容不能为空");
            }
        }
    };

    /**
     * Caches one row's views on the row's tag, so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout item;
        CircleImageView supplier_img;
        TextView brandname;
        TextView tuijianperson;
        TextView level;
        TextView schat_textview;
    }

    public class SupplyAdapter extends BaseAdapter {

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
        public View getView(final int position, View view, ViewGroup parent) {
            final ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.supplylist_item, null);
                holder = new ViewHolder();
                holder.item = (RelativeLayout) view.findViewById(R.id.item);
                holder.supplier_img = (CircleImageView) view.findViewById(R.id.supplier_img);
                holder.brandname = (TextView) view.findViewById(R.id.brand);
                holder.tuijianperson = (TextView) view.findViewById(R.id.tuijian);
                holder.level = (TextView) view.findViewById(R.id.level);
                holder.schat_textview = (TextView) view.findViewById(R.id.schat_textview);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Rows are recycled, so each call rebinds every field and listener to the item at this
            // position.
            ImageLoader.getInstance().displayImage(list.get(position).getSupplier_logo(), holder.supplier_img);
            holder.brandname.setText(list.get(position).getSupplier_name());
            holder.tuijianperson.setText(list.get(position).getReferee_name());
            holder.level.setText(list.get(position).getAgentlevel());

            if ("终止".equals(list.get(position).getStatus())) {

            } else if ("合作中".equals(list.get(position).getStatus())) {

            }
            holder.schat_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A private chat starts only when the row has both a referee id and a referee
                    // name; otherwise the tap does nothing.
                    boolean isReferee_id = StringUtils.isNotEmpty(list.get(position).getReferee_id());
                    if (StringUtils.isNotEmpty(list.get(position).getReferee_name()) & isReferee_id) {
                            RongIM.getInstance().startPrivateChat(SupplySerachActivity.this, list.get(position).getReferee_id(), list.get(position).getReferee_name());
                    }
                }
            });
            if (is_market) {
                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            } else {
                if ("终止".equals(list.get(position).getStatus())) {

                } else if ("合作中".equals(list.get(position).getStatus())) {
                }
                if (jump == TYPE_FINISH_QUICKBUY) {
                } else if (jump == TYPE_FINISH_SCREEN) {

                } else if (jump == TYPE_FINISH_SELECT) {
                }
                final ViewHolder holder1 = holder;
                // A row tap first requests the supplier's brand list; what follows depends on jump
                // and happens only after that request succeeds.
                holder.item.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        MyNet.Inst().Brandlist(SupplySerachActivity.this, token, merchant_id, list.get(position).getSupplier_id(), new ApiCallback() {
                            private Intent intent;

                            @Override
                            public void onDataSuccess(JSONObject response) {
                                try {
                                    ShopBandListBean shopBandListBean = JSON.parseObject(response.getString("data"), ShopBandListBean.class);
                                    // The response's "up" brands get a leading entry with an empty
                                    // brand id, so the list passed on always starts with that
                                    // catch-all entry at index 0.
                                    title_list = shopBandListBean.getUp();
                                    ShopBandBean bandBean = new ShopBandBean();
                                    bandBean.setBrand_name("全部品牌");
                                    bandBean.setBrand_id("");
                                    title_list.add(0, bandBean);
                                    // For code 34 it puts the brand list and supplier id on the
                                    // launching intent and returns them with result code 151, then
                                    // closes this screen.
                                    if (jump == TYPE_FINISH_SCREEN) {
                                     intent = getIntent();
                                        intent.putExtra("title", (Serializable) title_list);
                                        intent.putExtra("supplier_id", list.get(position).getSupplier_id());
                                        setResult(151, intent);
                                        finish();
                                    } else if (jump == TYPE_FINISH_QUICKBUY) {
                                        // For code 30 it sends the TYPE_FINISH_QUICKBUY broadcast
                                        // and then starts a new QuickBuyActivity with the same two
                                        // extras.
                                        sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_FINISH_QUICKBUY));
                                        intent = new Intent(SupplySerachActivity.this, QuickBuyActivity.class);
                                        intent.putExtra("title", (Serializable) title_list);
                                        intent.putExtra("supplier_id", list.get(position).getSupplier_id());
                                        startActivity(intent);
                                    } else if (jump == TYPE_FINISH_SELECT) {
                                    } else {
                                        // In the default branch the detail screen opens once
                                        // the brand list has loaded.
                                        intent = new Intent(SupplySerachActivity.this, SupplyDetailActivity.class);
                                        intent.putExtra("supply", (Serializable) list.get(position));
                                        startActivity(intent);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDataError(JSONObject response) {

                            }

                            @Override
                            public void onNetError(String error) {
                                AlertHelper.create1BTAlert(SupplySerachActivity.this, error);
                            }
                        });

                    }
                });
            }
            return view;
        }
    }

    ApiCallback Searchcallback = new ApiCallback() {
        @Override
        public void onDataSuccess(JSONObject response) {
            // The progress dialog from the search button is closed on every success, whatever page
            // this is.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            try {
                // Only the first response after refreshData clears the list; later pages append to
                // it.
                if (isClear) {
                    list.clear();
                }
                JSONObject data = response.getJSONObject("data");
                // A total of 0 shows the empty-state view in place of the list. A total that is
                // not a number throws NumberFormatException, which skips the rest of this block.
                totalResult = Integer.parseInt(data.getString("total"));
                if (totalResult == 0) {
                    non_partner_rl.setVisibility(View.VISIBLE);
                    id_swipe_ly.setVisibility(View.GONE);
                } else {
                    non_partner_rl.setVisibility(View.GONE);
                    id_swipe_ly.setVisibility(View.VISIBLE);
                }
                list.addAll(JSON.parseArray(response.getJSONObject("data").getString("list"), SupplierBean.class));
                adapter.notifyDataSetChanged();
                // The indicator that is stopped follows isRefresh, which onRefresh sets and
                // onLoadMore clears.
                if (isRefresh) {
                    id_swipe_ly.setRefreshing(false, "刷新成功");
                } else {
                    id_swipe_ly.setLoading(false, "加载成功");
                }
                isClear = false;
                // Example with a page size of 20: a total of 12 or 20 stops after page 1. A total
                // of 45 holds 20 rows after page 1 and 40 after page 2, then stops once page 3
                // brings the list to 45.
                if (list.size() == 0) {
                    noMoreData = true;
                } else if (pageIndex == 1 && totalResult < pageNumber) {
                    noMoreData = true;
                } else if (pageIndex == 1 && totalResult == pageNumber) {
                    noMoreData = true;
                } else if (list.size() == totalResult) {
                    noMoreData = true;
                }
                // Advanced only after a successful page, so the next loadingData asks for the
                // following page.
                pageIndex++;
                isLoading = false;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onDataError(JSONObject response) {
            // Clearing isLoading lets a later refresh or load-more send the request again; both
            // indicators are stopped the same way as on success.
            isLoading = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (isRefresh) {
                id_swipe_ly.setRefreshing(false, "刷新成功");
            } else {
                id_swipe_ly.setLoading(false, "加载成功");
            }
        }

        @Override
        public void onNetError(String error) {
            // Clears isLoading and closes the dialog so that a retry can run, then shows the
            // network error text.
            isLoading = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AlertHelper.create1BTAlert(SupplySerachActivity.this, error);
        }
    };

}
