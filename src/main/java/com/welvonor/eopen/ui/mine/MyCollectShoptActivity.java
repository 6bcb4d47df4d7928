/*
 * Shows the favourite shops returned for the cached token and ids in a paged list with
 * pull-to-refresh and load-more, and lets each shop be opened or removed. onCreate caches the
 * session values from the application object. initView then wires the views and calls refreshData
 * for the first page. refreshData resets the paging state and calls loadingMore, which sends at
 * most one page request at a time through the shared callback. That callback replaces or appends
 * rows, advances pageIndex and decides when paging ends, and a confirmed removal reloads
 * everything from page 1.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.welvonor.eopen.bean.ShopTextBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.store.FlagShopWebViewActivity;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The swipe layout calls onRefresh on a pull-down and onLoadMore at the list bottom.
 */
public class MyCollectShoptActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private TextView top_tittle;
    private RelativeLayout left_RL;
    private LayoutInflater inflater;
    private ListView listview;
    private String s;
    private String token;
    private Handler mHandler = new Handler();
    /**
     * When true, the next successful response replaces the list instead of appending to it. An
     * error leaves it true, so the following success still clears.
     */
    private Boolean isClear = false;
    private List<ShopTextBean> list = new ArrayList<>();
    /**
     * One-based page requested next. Page 1 is always the first request after refreshData.
     */
    int pageIndex = 1;
    /**
     * Page size sent with each request; the end-of-data check compares the total against it.
     */
    int pageNumber = 20;
    private String load_str;
    String search_name = "";
    /**
     * Guards loadingMore so a second request is not sent while one is pending.
     */
    boolean isLoading = false;
    boolean noMoreData = false;
    /**
     * Chooses whether result messages go to the refresh indicator or the load-more indicator. It
     * stays false for the first load from initView.
     */
    private boolean isRefresh;
    private SwipeRefreshLayout swipe_ly;
    private MyAdapter adapter;
    /**
     * Server-reported count of all favourites, used to tell when every page has arrived.
     */
    private int totalResult;
    /**
     * Part of the list footer. It is shown only while the list holds no rows.
     */
    private View no_RL;
    private TextView no_text;
    private View no_msg_rl;
    private View non_supplier_rl;
    Dialog dialog;
    private String merchant_id;
    private SharedPreferences settings;
    private SharedPreferences sp;
    private SharedPreferences.Editor edit;
    private MyApp myApp;
    private String owner_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollectshop);
        inflater = LayoutInflater.from(this);
        // The cast requires the app's application class to be MyApp, or it throws
        // ClassCastException.
        myApp = (MyApp) getApplicationContext();
        settings = myApp.getSettings();
        sp = myApp.getMustElement();
        edit = sp.edit();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        owner_id = myApp.getOwner_id();
        initView();
    }

    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        top_tittle.setText("我收藏的店铺");
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        listview = (ListView) findViewById(R.id.listview);
        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);
        // Added before setAdapter, which older ListView versions require for footer views.
        listview.addFooterView(no_msg_rl);
        left_RL.setOnClickListener(left_RLclick);
        adapter = new MyAdapter();
        listview.setAdapter(adapter);
        dialog = ProgressBarHelper.createWindowsBar(this);
        refreshData();
    }

    View.OnClickListener left_RLclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    class MyAdapter extends BaseAdapter {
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
            ViewHolder viewHolder;
            // Rows are reused: only a new row inflates and caches its child views in the tag, and
            // a recycled row reads them back.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mycollectshop_item, null);
                viewHolder = new ViewHolder();
                viewHolder.shop_img = (CircleImageView) convertView.findViewById(R.id.shop_img);
                viewHolder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
                viewHolder.item = convertView.findViewById(R.id.item);
                viewHolder.tv_my_collection_remove = (TextView) convertView.findViewById(R.id.tv_my_collection_remove);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.shop_name.setText(list.get(position).getMerchant_name());
            ImageLoader.getInstance().displayImage(list.get(position).getShop_logo(), viewHolder.shop_img);
            // Listeners are reset on every bind because a recycled row now shows a different
            // position.
            viewHolder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyCollectShoptActivity.this, FlagShopWebViewActivity.class);
                    ShopTextBean shopTextBean = new ShopTextBean();
                    // Only the shop URL is copied into a fresh bean for the web view screen.
                    shopTextBean.setShop_url(list.get(position).getShop_url());
                    intent.putExtra("shop", shopTextBean);
                    startActivity(intent);
                }
            });
            viewHolder.tv_my_collection_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertHelper.create2BTAlert(MyCollectShoptActivity.this, "确定移除？", new AlertCallback() {
                        @Override
                        public void onConfirm(String data) {
                            // list.get(position) runs when the user confirms, so it reads whatever
                            // row holds that position at that moment.
                            MyNet.Inst().shopCancelFavorite(MyCollectShoptActivity.this, token, merchant_id, owner_id, list.get(position).getMerchant_id(), new ApiCallback() {
                                @Override
                                public void onNetError(String data) {
                                    AlertHelper.create1BTAlert(MyCollectShoptActivity.this, data);
                                }

                                @Override
                                public void onDataSuccess(JSONObject data) {
                                    // After a removal, the list is reloaded from page 1 rather
                                    // than edited in place, so the total and paging state come
                                    // from the server again.
                                    refreshData();
                                }

                                @Override
                                public void onDataError(JSONObject data) {
                                    AlertHelper.create1BTAlert(MyCollectShoptActivity.this, data.getString("msg"));
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
            return convertView;
        }

        class ViewHolder {
            CircleImageView shop_img;
            TextView shop_name;
            View item;
            TextView tv_my_collection_remove;
        }
    }

    private void refreshData() {
        isClear = true;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        loadingMore();
    }

    private void loadingMore() {
        if (!isLoading && !noMoreData) {
            isLoading = true;
            // The owner id is read from the application object on each request, while removal uses
            // the copy cached in onCreate.
            MyNet.Inst().shopfavoriteget(this, token, merchant_id, myApp.getOwner_id(), pageIndex, pageNumber, callback);
        }
    }

    ApiCallback callback = new ApiCallback() {
        @Override
        public void onNetError(String data) {
            // The network failure only ends the indicator and unlocks loading. pageIndex and the
            // list are kept, so a retry asks for the same page.
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            isLoading = false;
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(MyCollectShoptActivity.this, data);
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            try {
                // isClear is checked before parsing, so on a refresh the old rows stay visible
                // until the new page has arrived.
                if (isClear) {
                    list.clear();
                }
                // The total arrives as a string and is parsed here. A non-numeric value throws
                // into the catch below, which skips every later step, including the isLoading
                // reset.
                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                // Rows are appended, so after page 2 the list holds pages 1 and 2, and list.size()
                // is compared against totalResult.
                list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), ShopTextBean.class));
                if (list.size() == 0) {
                    no_RL.setVisibility(View.VISIBLE);
                } else {
                    no_RL.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                isClear = false;
                // everything the server has is already in the list
                if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
                    // Stops paging when the list is empty, when page 1 already held the full
                    // total, or when the list has reached the total. For example, with a total of
                    // 45 and 20 per page, pages give 20, 40 and then 45, so paging stops after
                    // page 3. A total of 20 stops after page 1. The isLoading = false below
                    // clears it again, so only noMoreData keeps loadingMore from sending.
                    noMoreData = true;
                    isLoading = true;
                    // adapter.getCount() equals list.size(), so the empty-list text appears only
                    // when no favourites exist at all.
                    if (adapter.getCount() == 0) {
                        load_str = "没有收藏店铺";
                    } else {
                        load_str = "";
                    }
                    no_text.setText(load_str);
                }
                // The success message goes to the indicator that started this request.
                if (isRefresh) {
                    swipe_ly.setRefreshing(false, "刷新成功");
                } else {
                    swipe_ly.setLoading(false, "加载成功");
                }
                // pageIndex only advances here, after a parsed page. The error callbacks leave
                // pageIndex unchanged, so the next load asks for the same page again.
                pageIndex = pageIndex + 1;
                isLoading = false;
            } catch (Exception e) {
                // A parse failure is only logged, and no message is shown to the user.
                e.printStackTrace();
            }
        }

        @Override
        public void onDataError(JSONObject data) {
            // Unlike onNetError, the message comes from the response's msg field.
            if (dialog != null && dialog.isShowing()) dialog.dismiss();
            isLoading = false;
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(MyCollectShoptActivity.this, data.getString("msg"));
        }
    };

    @Override
    public void onRefresh() {
        // The reload starts 2 seconds after the pull. isRefresh is set just before it, so the
        // result is reported through setRefreshing.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isRefresh = true;
                refreshData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // When paging has ended, no request is sent, and the load-more indicator is closed with a
        // message after 1 second.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
        } else {
            // Marks this as a load-more, so loadingMore appends the next pageIndex without
            // clearing. The request is still dropped if one is already pending.
            isRefresh = false;
            loadingMore();
        }
    }
}
