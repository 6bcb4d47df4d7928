/*
 * Shows a paged list of records fetched by MyNet.accountInfo with type "3", inside the app's own
 * SwipeRefreshLayout, which drives pull-to-refresh and load-more. onCreate takes the merchant id
 * and token from MyApp, and initView wires the list, adapter and footer, then requests the first
 * page. Each successful response adds its rows to the shared list that DepositAdapter reads,
 * advances pageIndex and decides whether more pages remain. isLoading keeps requests from
 * overlapping, isClear makes the next response replace the rows instead of adding to them, and
 * isRefresh picks which swipe indicator gets stopped.
 */
package com.welvonor.eopen.ui.mine;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.AccountNumBean;
import com.welvonor.eopen.bean.Accountbean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class DepositDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private LayoutInflater inflater;
    private Dialog windowsBar;
    private MyApp myApp;
    private SharedPreferences sp;
    private String token;
    private String merchant_id;
    private String agent_member_id;
    private String check_code;
    private View no_msg_rl;
    private View no_RL;
    private TextView no_text;
    private String load_str;
    private SwipeRefreshLayout swipe_ly;
    private ListView deposit_listview;
    AccountNumBean accountNumBean = null;
    /**
     * Shared by the network callback, which fills it, and DepositAdapter, which renders it
     * directly.
     */
    private List<Accountbean> list = new ArrayList<Accountbean>();
    DepositAdapter depositAdapter;
    int totalResult;
    /**
     * One-based number of the next page to request; it advances only after a page parses
     * successfully.
     */
    int pageIndex = 1;
    /**
     * Page size assumed by the end-of-data test; it is not sent with the request.
     */
    int pageNumber = 20;
    /**
     * True while a request is in flight, so that further loadingMore calls are ignored.
     */
    boolean isLoading = false;
    boolean noMoreData = false;
    /**
     * Set by RefreshData so that old rows stay on screen until the new first page arrives.
     */
    boolean isClear = false;
    private int visibleLastIndex = 0;//最后的可视项索引
    private int visibleItemCount; // 当前窗口可见项总数
    /**
     * Selects whether a response stops the refresh indicator or the load-more indicator.
     */
    private boolean isRefresh = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depositdetail);
        inflater = LayoutInflater.from(DepositDetailActivity.this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        initView();
    }

    private void initView() {
        View left_RL = findViewById(R.id.left_RL);
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        top_tittle.setText("提现记录");
        left_RL.setOnClickListener(left);
        depositAdapter = new DepositAdapter();
        // The footer holds the empty-state text and is added before setAdapter, which older
        // ListView versions require for footers.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        swipe_ly=(SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        deposit_listview = (ListView) findViewById(R.id.deposit_listview);
        deposit_listview.addFooterView(no_msg_rl);
        deposit_listview.setAdapter(depositAdapter);
        swipe_ly.setOnRefreshListener(DepositDetailActivity.this);
        swipe_ly.setOnLoadListener(DepositDetailActivity.this);
        windowsBar = null;
        // Every callback dismisses this bar, but only when it is showing.
        windowsBar = ProgressBarHelper.createWindowsBar(DepositDetailActivity.this);
        loadingMore();
    }
    /**
     * Resets all paging state back to page 1, then reloads.
     */
    public void RefreshData() {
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
    private void loadingMore() {
        if (!isLoading) {
            isLoading = true;
            // Only the type and page number are sent, and the page size is left to the server.
            MyNet.Inst().accountInfo(DepositDetailActivity.this, merchant_id, token, "3", pageIndex, new ApiCallback() {
                @Override
                public void onNetError(String data) {
                    if (windowsBar != null && windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                    AlertHelper.create1BTAlert(DepositDetailActivity.this, data);
                    // isLoading is cleared on every callback path, or no further page could ever
                    // load.
                    isLoading = false;
                }

                @Override
                public void onDataSuccess(JSONObject data) {
                    if (windowsBar != null && windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                    try {
                        if (isClear) {
                            list.clear();
                        }
                        // The parsed page is appended to the list the adapter reads, so
                        // notifyDataSetChanged shows all rows loaded so far.
                        list.addAll(JSON.parseArray(data.getString("data"), Accountbean.class));
                        // The total row count arrives in the "msg" field, as accountInfo answers it.
                        totalResult = Integer.parseInt(data.getString("msg"));
                        // The empty-state row inside the footer is visible only while there are no
                        // rows.
                        if (list.size() == 0) {
                            no_RL.setVisibility(View.VISIBLE);
                        } else {
                            no_RL.setVisibility(View.GONE);
                        }
                        depositAdapter.notifyDataSetChanged();
                        if (isRefresh) {
                            swipe_ly.setRefreshing(false, "刷新成功");
                        } else {
                            swipe_ly.setLoading(false, "加载成功");
                        }
                        isClear = false;
                        // Stops paging when nothing came back, when page 1 already holds at most
                        // pageNumber rows, or when every row has been loaded. With a total of 45,
                        // the sizes after pages 1, 2 and 3 are 20, 40 and 45, so paging stops
                        // after page 3. With a total of 15, it stops after page 1.
                        if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
                            noMoreData = true;
                            // The footer reads "暂无记录" when the list is empty and is left blank
                            // otherwise.
                            if (depositAdapter.getCount() == 0) {
                                load_str = "暂无记录";
                            } else {
                                load_str = "";
                            }
                            no_text.setText(load_str);
                            depositAdapter.notifyDataSetChanged();
                        }
                        // Runs after the end test, so that test sees the page just loaded.
                        pageIndex++;
                        isLoading = false;
                    } catch (Exception e) {
                        if (isRefresh) {
                            swipe_ly.setRefreshing(false, "刷新失败");
                        } else {
                            swipe_ly.setLoading(false, "加载失败");
                        }
                        isLoading = false;
                    }
                }

                @Override
                public void onDataError(JSONObject data) {
                    if (windowsBar != null && windowsBar.isShowing()) {
                        windowsBar.dismiss();
                    }
                    isLoading = false;
                    // Shows the server's msg text and clears isLoading so that a retry is
                    // possible.
                    AlertHelper.create1BTAlert(DepositDetailActivity.this, data.getString("msg"));
                }
            });
        }
    }
    @Override
    public void onRefresh() {
        // The Handler is bound to the UI thread, and the reset happens 2 seconds after the pull.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                isRefresh=true;
                RefreshData();
            }
        }, 2000);
    }
    @Override
    public void onLoadMore() {
        // No request is made here. The load indicator is stopped after 1 second with the text
        // "没有更多".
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
            // Cleared so the response stops the load-more indicator and not the refresh one.
            isRefresh=false;
            loadingMore();
        }
    }
    View.OnClickListener left = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };
    /**
     * Reads the activity's list directly, and each item's id is its position.
     */
    public class DepositAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private void fillHolder(ViewHolder h, View v) {
            h.update_date = (TextView) v.findViewById(R.id.update_date);
            h.account = (TextView) v.findViewById(R.id.account);
            h.allaccount = (TextView) v.findViewById(R.id.allaccount);
            h.account_type = (TextView) v.findViewById(R.id.account_type);

        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled views carry their ViewHolder in the tag, so findViewById runs only when a
            // row is first inflated.
            ViewHolder holder = null;
            if (view == null) {
                view = inflater.inflate(R.layout.activity_account_deposit_item, null);
                holder = new ViewHolder();
                fillHolder(holder, view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.account.setText(list.get(i).getAccount());
            holder.account_type.setText(list.get(i).getAccount_type());
            holder.update_date.setText(list.get(i).getOperation_date());
            holder.allaccount.setText(list.get(i).getOpertion_desc());
            return view;
        }
        class ViewHolder {
            TextView update_date;
            TextView account_type;
            TextView account;
            TextView allaccount;
        }
    }
}
