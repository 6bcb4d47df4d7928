/*
 * Shows a paged list of followers, twenty per page, with pull-to-refresh and load-more driven by
 * the custom SwipeRefreshLayout. onResume and onRefresh both go through refreshData, which resets
 * the paging state and calls loadingMore, while load-more calls loadingMore directly. The callback
 * field appends each page to the shared list that MyAdapter renders. The isLoading and noMoreData
 * flags gate loadingMore, and isRefresh decides whether a finished request is reported through
 * setRefreshing or setLoading. Each row's follow toggle updates its bean at once and sends a
 * follow or unfollow request, and a failure of that request triggers a full reload.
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
import com.welvonor.eopen.bean.FouceBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 功能描述：粉丝列表
 */

public class FansItemActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private LayoutInflater inflater;
    private View parentView;
    private ListView listview;
    private String token;
    private MyAdapter mAdapter;
    private TextView top_tittle;
    private TextView rigth_text;
    private TextView left_text;
    private RelativeLayout left_RL;
    private RelativeLayout right_RL;
    private SwipeRefreshLayout swipe_ly;
    /**
     * Page to request next; it starts at 1 and is incremented after each successful page, so after
     * two loaded pages it is 3.
     */
    private int pageIndex = 1;
    private int pageNumber = 20;
    /**
     * Total count reported by the server, compared with list.size() to detect the last page.
     */
    private int totalResult;
    /**
     * When true, the next successful response replaces the list instead of appending to it; set by
     * refreshData and cleared after one success.
     */
    private boolean isClear = false;
    private MyApp myApp;
    private String merchant_id;
    private Handler mHandler;
    private Dialog dialog;
    private String owner_id;
    private boolean isfans = false;
    /**
     * Rows shown by MyAdapter; filled only in onDataSuccess and changed in place by the follow
     * toggle.
     */
    private ArrayList<FouceBean> list = new ArrayList<FouceBean>();
    /**
     * Chooses between setRefreshing and setLoading when a request finishes; it is false until a
     * pull-to-refresh sets it, so the first load from onResume reports through setLoading.
     */
    private boolean isRefresh;
    boolean isLoading = false;//是否处于数据加载的状态
    private final LatestRequest latest = new LatestRequest();//列表请求序号
    boolean noMoreData = false;//是否已加载完所有数据
    private int fouce;
    private int fans;
    private String load_str;
    /**
     * ListView中最后一个可见Item的索引
     */
    private int visibleLastIndex = 0;
    /**
     * ListView中可见Item的个数
     */
    private int visibleItemCount;
    private String follow_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fans);
        inflater = getLayoutInflater();
        // Inflates a second, detached copy of the layout; the visible views are looked up with
        // findViewById on the content view set above.
        parentView = inflater.inflate(R.layout.activity_fans, null);
        mHandler = new Handler();
        myApp = (MyApp) getApplicationContext();
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();
        owner_id = myApp.getOwner_id();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, so returning from HomePageActivity shows follow
        // states fetched again from the server.
        refreshData();
    }

    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        rigth_text = (TextView) findViewById(R.id.right_text);
        left_text = (TextView) findViewById(R.id.left_text);
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        right_RL = (RelativeLayout) findViewById(R.id.right_RL);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        top_tittle.setText("");
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        listview = (ListView) findViewById(R.id.id_listview);
        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);
        mAdapter = new MyAdapter();
        listview.setAdapter(mAdapter);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 刷新和获得第一页数据的传值
     */
    private void refreshData() {
        // Advances latest before the new first-page request; loadingMore hands the callback over
        // wrapped by latest.only.
        latest.next();
        isClear = true;
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
        // Clears isLoading even if an earlier request is still pending, so the guard in
        // loadingMore lets this first-page request through.
        isLoading = false;
        noMoreData = false;
        visibleLastIndex = 0;
        visibleItemCount = 0;
        loadingMore();
    }

    /**
     * 获取数据*
     */
    private void loadingMore() {
        // The progress dialog is created once and reused; each callback dismisses it only if it is
        // showing.
        if (dialog == null) {
            dialog = ProgressBarHelper.createWindowsBar(this);
        }
        // Blocks overlapping requests and any request past the last page; the dialog is still
        // created before this check.
        if (isLoading || noMoreData) return;
        isLoading = true;
        MyNet.Inst().storyfollowget(this, token, merchant_id, owner_id, 1, pageIndex, pageNumber, latest.only(callback));
    }

    /**
     * 粉丝列表
     */
    ApiCallback callback = new ApiCallback() {

        // Stops the matching indicator, clears isLoading so a later pull or scroll can retry, and
        // shows the error text; pageIndex is not advanced, so a retry asks for the same page.
        @Override
        public void onNetError(String data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
            isLoading = false;
            AlertHelper.create1BTAlert(FansItemActivity.this, data);
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Old rows are dropped only once new data has arrived, so a failed refresh keeps the
            // previous list on screen.
            if (isClear) {
                list.clear();
            }
            // Integer.parseInt throws NumberFormatException if total is not a decimal integer
            // string.
            totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
            list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), FouceBean.class));
            // The title shows the server total, not the loaded count, for example 粉丝列表(45) while
            // only 20 rows are loaded.
            top_tittle.setText("粉丝列表(" + totalResult + ")");
            // Hides the whole swipe layout when there are no rows.
            if (list.size() == 0) {
                swipe_ly.setVisibility(View.GONE);
            } else {
                swipe_ly.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新成功");
            } else {
                swipe_ly.setLoading(false, "加载成功");
            }
            isClear = false;


            // Ends paging when there are no rows, when the first page already holds the whole
            // total, or when all rows are loaded. With total 45 and pageNumber 20, the list grows
            // to 20, then 40, then 45, and the third page stops it; with total 15, the first page
            // stops it.
            if (list.size() == 0 ||
                    (pageIndex == 1 && totalResult < pageNumber) ||
                    (pageIndex == 1 && totalResult == pageNumber) ||
                    (list.size() == totalResult)) {
                noMoreData = true;
                // load_str gets the empty-list message only when nothing was loaded.
                if (mAdapter.getCount() == 0) {
                    load_str = "抱歉,暂时没有明细~";
                } else {
                    load_str = "";
                }
                mAdapter.notifyDataSetChanged();
            }
            // Incremented even on the final page; refreshData resets it to 1.
            pageIndex++;
            // isLoading is cleared here, in onNetError, onDataError and in refreshData.
            isLoading = false;
        }

        @Override
        public void onDataError(JSONObject data) {
            // Same handling as onNetError, except that the alert text comes from the response's
            // msg field.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (isRefresh) {
                swipe_ly.setRefreshing(false, "刷新失败");
            } else {
                swipe_ly.setLoading(false, "加载失败");
            }
            isLoading = false;
            AlertHelper.create1BTAlert(FansItemActivity.this, data.getString("msg"));
        }
    };

    /**
     * 关注和取消关注*
     */
    ApiCallback addfouse = new ApiCallback() {


        // Rows are toggled before the request is sent. On failure the list is reloaded from the
        // server.
        @Override
        public void onNetError(String data) {
            refreshData();
        }

        @Override
        public void onDataSuccess(JSONObject data) {
        }

        @Override
        public void onDataError(JSONObject data) {
            refreshData();
        }
    };

    @Override
    public void onRefresh() {
        // Waits 2000 ms before reloading; isRefresh is set inside the delayed task, so it keeps
        // its old value until then.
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
        // With no more pages no request is made: the loading indicator is stopped after 1000 ms
        // with a no-more message, and any showing dialog is dismissed right away.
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
            // Marks this as a load-more, so the callback ends it through setLoading.
            isRefresh = false;
            loadingMore();
        }
    }

    /**
     * 粉丝列表适配器
     */
    public class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the shared list directly, so notifyDataSetChanged must follow every change to
            // it.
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
            final ViewHolder holder;

            // Row views are inflated once per recycled view and cached in a ViewHolder stored as
            // the view's tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fans_item, null);
                holder = new ViewHolder();
                holder.qcb = (ImageView) convertView.findViewById(R.id.qcb);
                holder.shop_name = (TextView) convertView.findViewById(R.id.shop_name);
                holder.fouse = (TextView) convertView.findViewById(R.id.fouse);
                holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
                holder.fouse_state = (CheckBox) convertView.findViewById(R.id.fouse_state);
                holder.xian = convertView.findViewById(R.id.xian);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //用关注状态来决定该显示什么
            if (list.get(position).getIs_follow().equals("1")) {
                holder.fouse_state.setText("已关注");
                isfans = true;
                list.get(position).setState(isfans);
                holder.fouse_state.setChecked(isfans);

            } else {

                holder.fouse_state.setText("+关注");
                isfans = false;
                list.get(position).setState(isfans);
                holder.fouse_state.setChecked(isfans);

            }

            // The avatar is loaded only when a photo URL is present.
            if (StringUtils.isNotEmpty(list.get(position).getPhoto())) {
                ImageLoader.getInstance().displayImage(list.get(position).getPhoto(), holder.qcb);
            }
            holder.shop_name.setText(list.get(position).getName());
            // An empty motto falls back to a default line.
            if (StringUtils.isNotEmpty(list.get(position).getMotto())){
               holder.fouse.setText(list.get(position).getMotto());
            }else {
                holder.fouse.setText("这人啥介绍也没~");
            }
            // Toggles locally first: it flips is_follow and state, sends Followcancel or Followadd
            // for that row's user_id, then rebinds so the button text follows is_follow. A failed
            // request reloads the list through addfouse.
            holder.fouse_state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the bean's state, set during the last bind, rather than the CheckBox.
                    boolean isfans = list.get(position).isState();
                    String follow_user_id = list.get(position).getUser_id();
                    if (isfans) {
                        list.get(position).setIs_follow("0");
                        isfans = false;
                        list.get(position).setState(isfans);
                        holder.fouse_state.setChecked(isfans);

                        MyNet.Inst().Followcancel(FansItemActivity.this, token, merchant_id, owner_id, follow_user_id, addfouse);
                        mAdapter.notifyDataSetChanged();
                    } else {

                        list.get(position).setIs_follow("1");
                        isfans = true;
                        holder.fouse_state.setChecked(isfans);
                        list.get(position).setState(isfans);

                        MyNet.Inst().Followadd(FansItemActivity.this, token, merchant_id, owner_id, follow_user_id, addfouse);
                        mAdapter.notifyDataSetChanged();

                    }
                }

            });
            // Opens the user's home page only when user_id is present, passing isfouce derived
            // from is_follow at click time.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (StringUtils.isNotEmpty(list.get(position).getUser_id())) {
                        if (list.get(position).getIs_follow().equals("1")){
                        isfans = true;
                        }else {
                            isfans = false;
                        }
                        Intent intent = new Intent(FansItemActivity.this, HomePageActivity.class);
                        intent.putExtra("user_id", list.get(position).getUser_id());
                        intent.putExtra("isOther", true);
                        intent.putExtra("isfouce", isfans);
                        startActivity(intent);
                    }
                }
            });
            return convertView;
        }

        /**
         * Views of one row, looked up once in getView and reused while the row view is recycled.
         */
        class ViewHolder {
            ImageView qcb;
            TextView shop_name;
            TextView fouse;
            CheckBox fouse_state;
            RelativeLayout item;
            View xian;

        }
    }
}
