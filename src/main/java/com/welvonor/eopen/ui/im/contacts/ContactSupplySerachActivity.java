/*
 * Searches the current merchant's suppliers by name and shows the matches in a paged
 * pull-to-refresh list, twenty rows per page. A search tap stores the trimmed query in search_name
 * and calls refreshData, which resets the paging state and hands off to loadingData.
 * Searchcallback then appends each page to the shared list that SupplyAdapter draws, and decides
 * when paging stops. Tapping a row fetches that supplier's brand list; the integer "market" extra,
 * held in jump, then decides whether the screen returns a result, opens QuickBuyActivity, or opens
 * ContactSupplyDetailActivity.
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
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.bean.ShopBandBean;
import com.welvonor.eopen.bean.ShopBandListBean;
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

public class ContactSupplySerachActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        SwipeRefreshLayout.OnLoadListener {

    private RelativeLayout left_RL;
    private TextView searchbutton;
    private EditText content;
    private MyApp myApp;
    private String merchant_id;
    private String token;
    private Handler mHandler;
    private SwipeRefreshLayout id_swipe_ly;
    private ListView id_listview;
    private SupplyAdapter adapter;
    private LayoutInflater inflater;
    /**
     * Rows backing SupplyAdapter; Searchcallback clears it when isClear is set and appends each
     * page to it, and getView reads it by position.
     */
    private List<ContactSupplierBean> list = new ArrayList<ContactSupplierBean>();
    /**
     * Picks which indicator Searchcallback stops: true after a pull-to-refresh (setRefreshing),
     * false after load-more (setLoading).
     */
    private boolean isRefresh;
    /**
     * Set once Searchcallback decides every result has arrived; loadingData and onLoadMore then
     * stop asking, until refreshData clears it.
     */
    private boolean noMoreData;
    private int totalResult;
    /**
     * True from refreshData until the next successful response, so the first page of a new search
     * replaces old rows instead of adding to them.
     */
    private boolean isClear;
    /**
     * Guards loadingData against a second request while one is pending; all three callback paths
     * reset it.
     */
    boolean isLoading;
    /**
     * Every search request's callback goes through latest.only, and refreshData calls
     * latest.next() before each new search.
     */
    private final LatestRequest latest = new LatestRequest();
    private int visibleLastIndex;
    private int visibleItemCount;
    private Dialog dialog;
    private View non_partner_rl;
    private int intent;
    private int select;
    private ContactSupplierBean myBean;
    private String search_name;
    private String ClassName;
    private View item;
    private Intent receivedIntent;
    /**
     * Taken from the "market" extra, 0 when absent, and compared with the three TYPE_FINISH_
     * constants to choose what a row tap does.
     */
    private int jump;
    private String load_str;
    private List<ShopBandBean> title_list = new ArrayList<ShopBandBean>();
    private int act;
    private int screen;
    private boolean is_shop;
    private boolean is_filter;
    private boolean is_market = false;
    private boolean is_Screening = true;
    private int TYPE_FINISH_QUICKBUY = 30;
    private int TYPE_FINISH_SCREEN = 34;
    private int TYPE_FINISH_SELECT = 35;
    private View parentView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplysearch_list);
        inflater = getLayoutInflater();
        mHandler = new Handler();
        // The merchant id and token read here are sent with every request this screen makes.
        myApp = (MyApp) this.getApplicationContext();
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


        receivedIntent = getIntent();
        if (receivedIntent != null) {
            jump = receivedIntent.getIntExtra("market", 0);
        }

        left_RL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ContactSupplySerachActivity.this.finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // After a 2-second delay, re-runs the current search on pull-to-refresh; with no query
        // yet, the list is hidden instead.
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
        // Once the last page is in, only the loading footer is closed, after one second, with a
        // "no more" message, and no request is sent.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    id_swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        } else {
            // Load-more keeps isClear false and pageIndex as left by the last response, so the
            // next page is appended.
            isRefresh = false;
            loadingData();
        }
    }

    View.OnClickListener search = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Trimming means a query of only spaces counts as empty and gets the alert instead of
            // a request.
            search_name = content.getText().toString().trim();
            if (StringUtils.isNotEmpty(search_name)) {
                dialog = null;
                // The progress dialog is stored in the field so each callback path can dismiss it.
                dialog = ProgressBarHelper.createWindowsBar(ContactSupplySerachActivity.this);
                refreshData();
            } else {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(ContactSupplySerachActivity.this, "查询内容不能为空");
            }

        }
    };

    /**
     * Returns paging to page 1 with twenty rows per page and clears isLoading and noMoreData, so
     * loadingData sends a request even if one was still pending. isClear makes the next successful
     * response replace the list.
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

    int pageIndex = 1;

    int pageNumber = 20;

    private void loadingData() {
        // Only the query text, page index and page size vary. The other search arguments are
        // always passed as empty strings and zeros.
        if (!isLoading && !noMoreData) {
            isLoading = true;
            MyNet.Inst().SearchMysuppliers(this, token, merchant_id, "", search_name, "", 0, 0, pageIndex,
                    pageNumber, latest.only(Searchcallback));
        }
    }

    ApiCallback Searchcallback = new ApiCallback() {
        @Override
        public void onDataSuccess(final JSONObject data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            try {
                // isClear is set only by refreshData, so only the first page of a search replaces
                // the list.
                if (isClear) {
                    list.clear();
                }
                // The "total" count under "data" arrives as a string. A value that is not a number
                // is caught below and logged, and the page is not added.
                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                // A total of zero swaps the list for the empty-results view; any other total
                // brings the list back.
                if (totalResult == 0) {
                    non_partner_rl.setVisibility(View.VISIBLE);
                    id_swipe_ly.setVisibility(View.GONE);
                } else {
                    non_partner_rl.setVisibility(View.GONE);
                    id_swipe_ly.setVisibility(View.VISIBLE);

                }

                list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), ContactSupplierBean.class));

                adapter.notifyDataSetChanged();
                if (isRefresh) {
                    id_swipe_ly.setRefreshing(false, "刷新成功");
                } else {
                    id_swipe_ly.setLoading(false, "加载成功");
                }
                isClear = false;
                // Since && binds tighter than ||, paging stops if the list is empty, if page 1
                // holds fewer than or exactly twenty of the total, or if the list has reached the
                // total. With a total of 45: page 1 gives 20 and page 2 gives 40, neither stops;
                // page 3 brings 45 and sets noMoreData. With a total of 20 or 7, page 1 stops at
                // once.
                if (list.size() == 0 || pageIndex == 1 && totalResult < pageNumber || pageIndex == 1
                        && totalResult == pageNumber || list.size() == totalResult) {
                    noMoreData = true;
                }
                // pageIndex moves on only after a successful page, so an error leaves it in place
                // and the next load asks for the same page again.
                pageIndex++;
                isLoading = false;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDataError(JSONObject data) {
            // A server-side error closes the indicator with the same text as success, leaving the
            // list and page untouched.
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
        public void onNetError(String data) {
            // A network failure closes the indicator with a failure message and shows the error
            // text in an alert.
            isLoading = false;
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (isRefresh) {
                id_swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                id_swipe_ly.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(ContactSupplySerachActivity.this, data);
        }
    };

    /**
     * Draws the shared list. Item ids are the row positions, so they change whenever the list is
     * replaced.
     */
    public class SupplyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycles row views: the child views are looked up only when a row is first inflated,
            // then read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.supplylist_item, null);
                holder = new ViewHolder();
                holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
                holder.supplier_img = (CircleImageView) convertView.findViewById(R.id.supplier_img);
                holder.brandname = (TextView) convertView.findViewById(R.id.brand);
                holder.tuijianperson = (TextView) convertView.findViewById(R.id.tuijian);
                holder.level = (TextView) convertView.findViewById(R.id.level);
                holder.schat_textview = (TextView) convertView.findViewById(R.id.schat_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The logo is loaded asynchronously from the bean's URL into the recycled image view.
            ImageLoader.getInstance().displayImage(list.get(position).getSupplier_logo(), holder.supplier_img);
            holder.brandname.setText(list.get(position).getSupplier_name());
            holder.tuijianperson.setText(list.get(position).getReferee_name());
            holder.level.setText(list.get(position).getAgentlevel());
            final ViewHolder itemHolder = holder;
            if ("终止".equals(list.get(position).getStatus())) {
            } else if ("合作中".equals(list.get(position).getStatus())) {
            }
            holder.schat_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A chat opens only when the referee has both an id and a name. With the
                    // non-short-circuit &, both checks run, which is harmless here.
                    boolean referee_flag = StringUtils.isNotEmpty(list.get(position).getReferee_id());
                    if (StringUtils.isNotEmpty(list.get(position).getReferee_name()) & referee_flag) {
                        RongIM.getInstance().startPrivateChat(ContactSupplySerachActivity.this, list.get(position).getReferee_id(), list.get(position).getReferee_name());
                    }
                }
            });

            if (is_market) {
                itemHolder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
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

                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap sends a brand-list request for this row's supplier; the rest of
                        // the work happens in the response callback.
                        MyNet.Inst().Brandlist(ContactSupplySerachActivity.this, token, merchant_id,
                                list.get(position).getSupplier_id(), new ApiCallback() {
                                    @Override
                                    public void onNetError(String data) {
                                        AlertHelper.create1BTAlert(ContactSupplySerachActivity.this, data);
                                    }

                                    @Override
                                    public void onDataSuccess(JSONObject data) {

                                        try {
                                            // Only the "up" list of the parsed brand data is kept,
                                            // and it replaces title_list.
                                            ShopBandListBean shopBandListBean = JSON.parseObject(data.getString("data"), ShopBandListBean.class);
                                            title_list = shopBandListBean.getUp();
                                            // A first entry with an empty brand id is inserted at
                                            // index 0 under an "all brands" label, ahead of the
                                            // real brands.
                                            ShopBandBean bandBean = new ShopBandBean();
                                            bandBean.setBrand_name("全部品牌");
                                            bandBean.setBrand_id("");
                                            title_list.add(0, bandBean);
                                            Intent intent;
                                            // With jump 34, the launching intent is reused to
                                            // carry the brand list and supplier id back under
                                            // result code 151, and the screen closes.
                                            if (jump == TYPE_FINISH_SCREEN) {
                                                intent = getIntent();
                                                intent.putExtra("title", (Serializable) title_list);
                                                intent.putExtra("supplier_id", list.get(position).getSupplier_id());
                                                setResult(151, intent);
                                                ContactSupplySerachActivity.this.finish();
                                            } else if (jump == TYPE_FINISH_QUICKBUY) {
                                                // With jump 30, a finish broadcast is sent before a
                                                // new QuickBuyActivity is started with the same
                                                // brand list and supplier id.
                                                sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_FINISH_QUICKBUY));
                                                intent = new Intent(ContactSupplySerachActivity.this,
                                                        QuickBuyActivity.class);
                                                intent.putExtra("title", (Serializable) title_list);
                                                intent.putExtra("supplier_id", list.get(position).getSupplier_id());
                                                startActivity(intent);
                                            } else if (jump == TYPE_FINISH_SELECT) {
                                            } else {
                                                // With any other jump value except 35, the whole
                                                // supplier bean opens the detail screen, and this
                                                // screen stays in the back stack.
                                                intent = new Intent(ContactSupplySerachActivity.this, ContactSupplyDetailActivity.class);
                                                intent.putExtra("supply", (Serializable) list.get(position));
                                                startActivity(intent);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onDataError(JSONObject data) {

                                    }
                                });
                    }
                });
            }
            return convertView;
        }
    }


    /**
     * Holds one row's child views so getView can rebind recycled rows without finding them again.
     */
    class ViewHolder {
        RelativeLayout item;
        CircleImageView supplier_img;
        TextView brandname, tuijianperson, level;
        TextView schat_textview;
    }

}
