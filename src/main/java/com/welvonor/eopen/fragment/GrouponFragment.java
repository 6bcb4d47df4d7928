/*
 * Shows a paged, pull-to-refresh list of group-buy offers for one status, loaded through
 * MyNet.grouponList in pages of 20. refreshData resets the paging state and calls loadMore, which
 * sends a request unless one is already in flight or the end was reached. The shared callback
 * replaces or extends list, advances page_num, and decides when no more pages remain. The
 * SwipeRefreshLayout listeners route pull gestures to onRefresh and onLoadMore, and a broadcast of
 * the groupon refresh type also calls refreshData. Each row opens the detail or edit screen, and
 * rows can be shared only when status is 2.
 */
package com.welvonor.eopen.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.GrouponBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.GrouponCreateActivity;
import com.welvonor.eopen.ui.mine.GrouponDetailActivity;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 拼团
 */
public class GrouponFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    private Context mContext;
    private View no_RL;
    private LayoutInflater inflater;
    private GroupAdapter mGroupAdapter;
    /**
     * Backs GroupAdapter and the click handlers. It is replaced by the first response after a
     * refresh and extended by each later page.
     */
    private List<GrouponBean> list = new ArrayList<>();
    private Dialog windowsBar;
    private SwipeRefreshLayout swipe_fragment_groupon;
    private ListView lv_fragment_groupon;
    private String merchant_id;
    private String token;
    /**
     * Chooses which indicator the callbacks reset. onRefresh sets it to true, so the refresh
     * spinner is reset; onLoadMore sets it to false, so the load-more footer is reset.
     */
    private boolean isRefresh;
    private boolean noMoreData;
    /**
     * Keeps at most one request outstanding at a time. All three callback methods clear it.
     */
    private boolean isLoading;
    /**
     * Next page to request, starting at 1. It is advanced only in onDataSuccess, so a network or
     * data error makes the next loadMore ask for the same page again.
     */
    private int page_num;
    private int page_size;
    private int totalResult;
    private int status;
    /**
     * Marks that the next successful response must replace list rather than add to it.
     */
    private boolean isClear;
    /**
     * Advanced on every refresh. Every request's callback is wrapped through it in loadMore.
     */
    private final LatestRequest latest = new LatestRequest();
    private TextView no_text;
    private String load_str;
    private Handler mHandler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        inflater = LayoutInflater.from(mContext);
        MyApp myApp = (MyApp) getActivity().getApplicationContext();
        merchant_id = myApp.getMerchant_id();
        token = myApp.getToken();

        // The argument is offset by one. For example, an argument of 1 gives status 2, the value
        // sent to grouponList and the one that shows the share button. getArguments() must carry
        // "status".
        status = getArguments().getInt("status") + 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_groupon, null);
        lv_fragment_groupon = (ListView) rootView.findViewById(R.id.lv_fragment_groupon);
        swipe_fragment_groupon = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_fragment_groupon);

        View no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        // The footer holds the empty-state text (no_RL and no_text). The callback toggles it
        // instead of swapping the whole view.
        lv_fragment_groupon.addFooterView(no_msg_rl);

        mGroupAdapter = new GroupAdapter();
        lv_fragment_groupon.setAdapter(mGroupAdapter);

        swipe_fragment_groupon.setOnRefreshListener(this);
        swipe_fragment_groupon.setOnLoadListener(this);

        windowsBar = ProgressBarHelper.createWindowsBar(getActivity());
        // Starts the first page request as soon as the view exists. The broadcast receiver is
        // registered right after it.
        refreshData();
        initReceiver();
        return rootView;
    }

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver. Without it, the activity would keep
        // delivering to a dead fragment.
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Clearing this lets a refresh go ahead even while a previous page request is still
        // pending.
        isLoading = false;
        latest.next();
        noMoreData = false;
        // Resets the paging counters so the next response is treated as page 1 and replaces the
        // old rows.
        isClear = true;
        totalResult = 0;
        page_num = 1;
        page_size = 20;
        loadMore();
    }

    /**
     * 加载数据
     */
    private void loadMore() {
        // Skips the call while a request is in flight or after the callback has decided every item
        // is loaded.
        if (isLoading || noMoreData) {
            return;
        }
        isLoading = true;
        // Sends the current page_num and page_size. The callback is routed through latest, which
        // was advanced by the most recent refreshData.
        MyNet.Inst().grouponList(mContext, token, merchant_id, status, page_num, page_size, latest.only(callback));
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        if (noMoreData) {
            // A fresh Handler closes the footer with "没有更多" after 1 second, so the indicator stays
            // visible briefly instead of closing instantly.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    swipe_fragment_groupon.setLoading(false, "没有更多");
                }
            }, 1000);
            if (windowsBar != null && windowsBar.isShowing())
                windowsBar.dismiss();
        } else {
            // Marks this as a load-more, so the callbacks reset the footer rather than the refresh
            // spinner.
            isRefresh = false;
            loadMore();
        }
    }

    /**
     * 刷新数据
     */
    @Override
    public void onRefresh() {
        // Delays the reload by 2 seconds. isRefresh is set inside the runnable, just before
        // refreshData runs.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                isRefresh = true;
                refreshData();
            }
        }, 2000);
    }


    class GroupAdapter extends BaseAdapter {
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
            ViewHolder mViewHolder;
            // Standard view recycling: a row's views are looked up once and cached in the tag, and
            // reused rows take the holder back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lv_group, null);
                mViewHolder = new ViewHolder();
                mViewHolder.llyt_item_lv_group_item = (LinearLayout) convertView.findViewById(R.id.llyt_item_lv_group_item);
                mViewHolder.iv_item_lv_group_icon = (ImageView) convertView.findViewById(R.id.iv_item_lv_group_icon);
                mViewHolder.tv_item_lv_group_title = (TextView) convertView.findViewById(R.id.tv_item_lv_group_title);
                mViewHolder.tv_item_lv_group_price = (TextView) convertView.findViewById(R.id.tv_item_lv_group_price);
                mViewHolder.tv_item_lv_group_sales = (TextView) convertView.findViewById(R.id.tv_item_lv_group_sales);
                mViewHolder.tv_item_lv_group_start_time = (TextView) convertView.findViewById(R.id.tv_item_lv_group_start_time);
                mViewHolder.tv_item_lv_group_end_time = (TextView) convertView.findViewById(R.id.tv_item_lv_group_end_time);
                mViewHolder.llyt_item_lv_group_btn = (LinearLayout) convertView.findViewById(R.id.llyt_item_lv_group_btn);
                mViewHolder.tv_item_lv_group_edit = (TextView) convertView.findViewById(R.id.tv_item_lv_group_edit);
                mViewHolder.tv_item_lv_group_share = (TextView) convertView.findViewById(R.id.tv_item_lv_group_share);
                mViewHolder.divider_item_lv_group = convertView.findViewById(R.id.divider_item_lv_group);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            ImageLoader.getInstance().displayImage(list.get(position).getPic(), mViewHolder.iv_item_lv_group_icon);
            // Builds a badge padded with spaces. For example, join_num 3 gives " 3人团 ", length 6.
            // The red background covers characters 0–6, including both padding spaces, and the
            // white text covers only 1–5. The two spaces and the name after it stay unstyled.
            String str = " " + list.get(position).getJoin_num() + "人团 ";
            int len = str.length();
            String title = str + "  " + list.get(position).getName();
            SpannableString ss = new SpannableString(title);
            ss.setSpan(new BackgroundColorSpan(Color.RED), 0, len, Spanned.SPAN_MARK_MARK);
            ss.setSpan(new ForegroundColorSpan(Color.WHITE), 1, len - 1, Spanned.SPAN_MARK_MARK);
            mViewHolder.tv_item_lv_group_title.setText(ss);
            mViewHolder.tv_item_lv_group_price.setText("￥" + list.get(position).getPrice());
            // The server value is trimmed before display. A null sales count would throw here.
            mViewHolder.tv_item_lv_group_sales.setText("销量：" + list.get(position).getSales_num().trim());
            mViewHolder.tv_item_lv_group_start_time.setText(list.get(position).getStart_time());
            mViewHolder.tv_item_lv_group_end_time.setText(list.get(position).getEnd_time());

            // The share button is visible only for status 2. Recycled rows need the explicit GONE
            // in the other branch so they do not keep an earlier visibility.
            if (status == 2) {
                mViewHolder.tv_item_lv_group_share.setVisibility(View.VISIBLE);
            } else {
                mViewHolder.tv_item_lv_group_share.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind, so the captured position always matches the
            // row currently shown.
            mViewHolder.llyt_item_lv_group_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GrouponDetailActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("status", status);
                    startActivity(intent);
                }
            });

            mViewHolder.tv_item_lv_group_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GrouponCreateActivity.class);
                    intent.putExtra("edit", true);
                    // The edit screen receives the whole bean. This cast requires GrouponBean to
                    // implement Serializable.
                    intent.putExtra("GrouponBean", (Serializable) list.get(position));
                    startActivity(intent);
                }
            });
            mViewHolder.tv_item_lv_group_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Share share = new Share();
                    share.showShare(mContext, list.get(position).getSharetitle(),
                            list.get(position).getSharecontent(),
                            list.get(position).getShareurl(), list.get(position).getThumbpic());
                }
            });
            return convertView;
        }

        class ViewHolder {
            LinearLayout llyt_item_lv_group_item;
            ImageView iv_item_lv_group_icon;
            TextView tv_item_lv_group_title;
            TextView tv_item_lv_group_price;
            TextView tv_item_lv_group_sales;
            TextView tv_item_lv_group_start_time;
            TextView tv_item_lv_group_end_time;
            LinearLayout llyt_item_lv_group_btn;
            TextView tv_item_lv_group_edit;
            TextView tv_item_lv_group_share;
            View divider_item_lv_group;
        }
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing type falls back to 101. Only the groupon refresh type triggers a refresh.
            int type = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
            if (type == BroadcastDefine.TYPE_GROUPON_REFRESH) {
                refreshData();
            }
        }
    };

    ApiCallback callback = new ApiCallback() {

        @Override
        public void onNetError(String data) {
            isLoading = false;
            if (isRefresh) {
                swipe_fragment_groupon.setRefreshing(false, "刷新失败");
            } else {
                swipe_fragment_groupon.setLoading(false, "加载失败");
            }
            if (windowsBar != null && windowsBar.isShowing())
                windowsBar.dismiss();
            AlertHelper.create1BTAlert(mContext, data);
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing())
                windowsBar.dismiss();
            // Only the first response after refreshData clears the old rows. Every later page
            // appends.
            if (isClear) {
                list.clear();
            }
            isClear = false;
            try {
                // If the JSON is malformed, the error is only printed. list and totalResult keep
                // their previous values, and the steps below still run.
                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), GrouponBean.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The footer's empty-state area is shown only when no rows are loaded at all.
            if (list.size() == 0) {
                no_RL.setVisibility(View.VISIBLE);
            } else {
                no_RL.setVisibility(View.GONE);
            }
            mGroupAdapter.notifyDataSetChanged();
            if (isRefresh) {    //下拉刷新
                swipe_fragment_groupon.setRefreshing(false, "刷新成功");
            } else {
                swipe_fragment_groupon.setLoading(false, "加载成功");
            }
            // Stops paging when nothing was loaded, when page 1 already holds the whole total
            // (total ≤ 20), or when list reaches total. For example, with a total of 45, three
            // pages give 20, 40 and 45 rows, and the third stops loading.
            if (list.size() == 0 || (page_num == 1 && totalResult < page_size)
                    || (page_num == 1 && totalResult == page_size)
                    || list.size() == totalResult) {
                noMoreData = true;
                if (mGroupAdapter.getCount() == 0) {
                    // The "nothing yet" text appears only for an empty list. A list that is merely
                    // finished gets an empty footer.
                    load_str = "抱歉,暂时没有";
                } else {
                    load_str = "";
                }
                no_text.setText(load_str);
                mGroupAdapter.notifyDataSetChanged();
            }

            // page_num moves on even if parsing failed, so the following request asks for the next
            // page.
            page_num++;
            isLoading = false;
        }

        @Override
        public void onDataError(JSONObject data) {
            isLoading = false;
            if (windowsBar != null && windowsBar.isShowing())
                windowsBar.dismiss();
            // Shows the server's "msg" field in a one-button alert. page_num is left unchanged, so
            // a retry asks for the same page.
            AlertHelper.create1BTAlert(mContext, data.getString("msg"));
        }
    };

}
