/*
 * Shows a paged, pull-to-refresh list of merchant messages fetched with MyNet.contentDetail for
 * the message type passed in the launching intent. onCreate reads the token and merchant id from
 * MyApp, and intiView wires the list and fires the first loadingMore. The shared callback appends
 * each page to list, rebuilds templist as its reversed copy for the adapter to display, and
 * updates the paging flags that loadingMore checks. Rows render coupon (sub_type "12"), group-buy
 * ("13") and plain messages differently, and a tap opens the matching screen, gated for coupons
 * and group-buys by isPast on the end time.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.welvonor.eopen.bean.BusinessCollegeBean;
import com.welvonor.eopen.bean.CmOrderDetailBean;
import com.welvonor.eopen.bean.OrderDetailBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.libraries.PullToRefreshBase;
import com.welvonor.eopen.libraries.PullToRefreshListView;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.message.MessageWebViewActivity;
import com.welvonor.eopen.ui.mine.MarketingActActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.ProgressWebView;
import com.welvonor.eopen.webview.WebDesActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * All state lives on the UI thread: the list, the paging counters and the flags are shared between
 * loadingMore, the ApiCallback and the adapter.
 */
public class SuppliersMsgActivity extends BaseActivity {


    private ListView mListView;
    private Myadapter myadapter;
    private LayoutInflater inflater;
    private PullToRefreshListView mPullRefreshListView;
    private boolean isRefresh;
    private View no_RL;
    private MyApp myApp;
    private SharedPreferences sp;
    private String token;
    private OrderDetailBean orderDetailBean;
    private CmOrderDetailBean cmorderDetailBean;
    private ProgressWebView webview;

    /**
     * 是否请取空缓存
     */
    private boolean isClear;
    private Dialog dialog;
    Boolean tag = true;
    private String merchant_id;
    private String owner_id;
    /**
     * Mirrors totalResult after each successful page; nothing else in this class reads it.
     */
    int dataCount = 0;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 页码(分页标记)
     */
    int pageIndex = 1;
    /**
     * 每页请求的条数
     */
    int pageNumber = 20;
    /**
     * 拉取消息后返回的消息结果集合
     */
    ArrayList<BusinessCollegeBean> list = new ArrayList<>();
    /**
     * The adapter reads only from this reversed copy, so adapter position 0 is the last element of
     * list.
     */
    ArrayList<BusinessCollegeBean> templist = new ArrayList<>();

    /**
     * 当前可见的数据指针
     */
    private int visibleLastIndex = 0; // 最后的可视项索引
    /**
     * 当前可见的项数
     */
    private int visibleItemCount; // 当前窗口可见项总数
    /**
     * 是否加载更多(此变量用于控制任务管理器中是否有重复操作)
     */
    boolean isLoading = false;
    /**
     * 到达最后一条没有更多
     */
    boolean noMoreData = false;
    /**
     * Intent extra "type", passed unchanged to contentDetail to choose which messages the server
     * returns.
     */
    private String type;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suppliersmsg);
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        /**获取商家信息**/
        merchant_id = myApp.getMerchant_id();
        owner_id = myApp.getOwner_id();
        type = getIntent().getStringExtra("type");
        intiView();
    }

    /**
     * Binds the title bar and list, then starts the first request; it must run after onCreate has
     * set merchant_id, type and token, which loadingMore sends.
     */
    private void intiView() {
        no_RL = findViewById(R.id.no_RL);
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        View right_RL = findViewById(R.id.right_RL);
        TextView view1 = (TextView) findViewById(R.id.right_text);
        title = getIntent().getStringExtra("title");
        top_tittle.setText(title);
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Flips the library's current scroll-while-refreshing setting instead of setting a fixed
        // value, so the result depends on its default.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
        // A pull asks for the next page (current pageIndex) rather than reloading page 1, so
        // pulling adds more messages to the list.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadingMore();
            }
        });
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        myadapter = new Myadapter();
        mListView.setAdapter(myadapter);
        // The dialog is created but not shown here; the callbacks dismiss it only when it is
        // showing.
        dialog = ProgressBarHelper.createWindowsBar(this);
        // First request, with pageIndex 1 and 20 items per page.
        loadingMore();
    }

    /**
     * 后续更多数据
     */
    private void loadingMore() {
        // isLoading blocks a second request while one is pending, and noMoreData stops paging once
        // the total is reached.
        if (!isLoading && !noMoreData) {
            isLoading = true;
            MyNet.Inst().contentDetail(this, merchant_id, type, token, "0", pageIndex, pageNumber, callback);
        } else {
            // No callback will arrive in this branch, so the pull indicator is closed here after
            // 500 ms to keep it from spinning.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 停止刷新
                    mPullRefreshListView.onRefreshComplete();
                }
            }, 500);

        }
    }

    /**
     * 请求
     */
    ApiCallback callback = new ApiCallback() {

        @Override
        public void onNetError(String data) {
            // Clears isLoading so another pull can retry; pageIndex is unchanged, so the retry
            // asks for the same page.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            isLoading = false;
            mPullRefreshListView.onRefreshComplete();
            AlertHelper.create1BTAlert(SuppliersMsgActivity.this, data);
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // The total count comes as a string under data.total; a missing data object or a
            // non-numeric total throws here, before the list or flags change.
            totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));

            dataCount = totalResult;


            // Both image caches are cleared on every successful page, so already shown pictures
            // are fetched again.
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearMemoryCache();

            // Each page is appended; list is never cleared in this class, so it holds every page
            // loaded so far.
            list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), BusinessCollegeBean.class));
            // templist is rebuilt from scratch on each page, for example list [a, b, c] becomes
            // templist [c, b, a], so the newest page shows at the top.
            if (templist != null) {
                templist.clear();
                for (int i = 0; i < list.size(); i++) {
                    templist.add(list.get(i));
                }
                Collections.reverse(templist);
            }
            myadapter.notifyDataSetChanged();
            // 停止刷新
            //listView状态复原
            mPullRefreshListView.onRefreshComplete();
            isClear = false;
            // Paging ends when nothing came back, when the first page already covers the total, or
            // when list holds the total, e.g. total 45 with 20 per page: 20 after page 1, 40 after
            // page 2, 45 after page 3, which equals total and stops.
            if (list.size() == 0 || ((pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult)) {
                noMoreData = true;
                mPullRefreshListView.setText_LL("没有更多");
                isLoading = true;
                // A short non-empty result moves the list to position list.size(); an empty result
                // hides the list and shows the no_RL placeholder instead.
                if (list.size() < pageNumber && !(list.size() == 0)) {
                    mListView.setSelectionFromTop(list.size(), 0);
                } else if (list.size() == 0) {
                    mPullRefreshListView.setVisibility(View.GONE);
                    no_RL.setVisibility(View.VISIBLE);
                }
            } else {
                // A full page of 20 takes templist rows 0 to 19, so selecting row 20 keeps the
                // previously shown first row at the top of the screen.
                mListView.setSelectionFromTop(pageNumber, 0);
            }
            // Advances even after the last page; loadingMore no longer requests once noMoreData is
            // set.
            pageIndex++;
            isLoading = false;
            tag = true;
        }

        @Override
        public void onDataError(JSONObject data) {
            isLoading = false;
            mPullRefreshListView.onRefreshComplete();
            AlertHelper.create1BTAlert(SuppliersMsgActivity.this, data.getString("msg"));
        }
    };
    private int totalResult;

    /**
     * Returns true only when the given "yyyy-MM-dd HH:mm:ss" time is still ahead of now; a parse
     * failure or null input is swallowed and gives false.
     */
    public static boolean isPast(String date) {
        boolean fag = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date backDate = sdf.parse(date);
            java.util.Date now = new java.util.Date();
            sdf.format(new Date());
            fag = now.before(backDate); // true：给定时间还未到
        } catch (Exception e) {
        }
        return fag;
    }

    /**
     * Binds templist rows; getItemId is just the position, since items have no id of their own
     * here.
     */
    class Myadapter extends BaseAdapter {

        @Override
        public int getCount() {
            return templist.size();
        }

        @Override
        public Object getItem(int position) {
            return templist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflated without a parent; the ViewHolder built below is stored as the tag so
                // recycled rows skip the findViewById calls.
                convertView = inflater.inflate(R.layout.supplier_msg_item, null);
                holder = new ViewHolder();
                holder.system_time = (TextView) convertView.findViewById(R.id.system_time);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.title_time = (TextView) convertView.findViewById(R.id.title_time);
                holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                holder.des = (TextView) convertView.findViewById(R.id.des);
                holder.xian = convertView.findViewById(R.id.xian);
                holder.msg_datail = (TextView) convertView.findViewById(R.id.msg_datail);
                holder.item = convertView.findViewById(R.id.item);
                holder.youhuijuan = convertView.findViewById(R.id.youhuijuan);
                holder.pluse = (TextView) convertView.findViewById(R.id.pluse);
                holder.fanwei = (TextView) convertView.findViewById(R.id.fanwei);
                holder.youxiaoqi = (TextView) convertView.findViewById(R.id.youxiaoqi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The abstract is rendered as HTML, so markup in showabstract shows as formatted text.
            holder.des.setText(Html.fromHtml(templist.get(position).getShowabstract()));
            // The default picture is set first so a recycled row never keeps the previous row's
            // image.
            holder.pic.setImageResource(R.drawable.diankai_default_msg);
            holder.system_time.setText(templist.get(position).getCreate_date());
            holder.title.setText(templist.get(position).getTitle());
            // Takes the first 10 characters of create_date, the date part of a "yyyy-MM-dd
            // HH:mm:ss" string; a shorter value throws.
            holder.title_time.setText(templist.get(position).getCreate_date().substring(0, 10));
            // Coupon rows show the coupon block and hide the picture and abstract; its three texts
            // are cleared first because a recycled row may still hold another coupon's values.
            if ("12".equals(templist.get(position).getSub_type())) {
                holder.youhuijuan.setVisibility(View.VISIBLE);
                holder.pic.setVisibility(View.GONE);
                holder.pluse.setText("");
                holder.fanwei.setText("");
                holder.youxiaoqi.setText("");
                // getAct_info() is used without a null check, so coupon rows rely on the server
                // always sending act_info.
                if (StringUtils.isNotEmpty(templist.get(position).getAct_info().getFill()) && StringUtils.isNotEmpty(templist.get(position).getAct_info().getSubtract())) {
                    // Built only when both amounts are present, e.g. fill 100 and subtract 20 give
                    // "满100减20元".
                    holder.pluse.setText("满" + templist.get(position).getAct_info().getFill() + "减" + templist.get(position).getAct_info().getSubtract() + "元");
                }
                if (StringUtils.isNotEmpty(templist.get(position).getContent()))
                    holder.fanwei.setText(templist.get(position).getContent());
                // The validity line appears only when both times exist and are longer than 16
                // characters.
                if (StringUtils.isNotEmpty(templist.get(position).getAct_info().getStart_time()) && StringUtils.isNotEmpty(templist.get(position).getAct_info().getEnd_time()) && templist.get(position).getAct_info().getStart_time().length() > 16 && templist.get(position).getAct_info().getEnd_time().length() > 16)
                    holder.youxiaoqi.setText("有效期：" + templist.get(position).getAct_info().getStart_time() + "至" + templist.get(position).getAct_info().getEnd_time());
                holder.des.setVisibility(View.GONE);
            } else {
                holder.youhuijuan.setVisibility(View.GONE);
                holder.des.setVisibility(View.VISIBLE);
                // Group-buy rows take their picture from pt_info.pic_path; every other type uses
                // img, and the picture is hidden when the chosen path is empty.
                if("13".equals(templist.get(position).getSub_type())){
                    if (StringUtils.isNotEmpty(templist.get(position).getPt_info().getPic_path())) {
                        holder.pic.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().displayImage(templist.get(position).getPt_info().getPic_path(), holder.pic);
                    }else{
                        holder.pic.setVisibility(View.GONE);
                    }
                }else if (StringUtils.isNotEmpty(templist.get(position).getImg())) {
                    holder.pic.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(templist.get(position).getImg(), holder.pic);
                } else {
                    holder.pic.setVisibility(View.GONE);
                }
            }

            // The listener is attached again on every bind so it captures this call's position,
            // not the one the row was first built for.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("12".equals(templist.get(position).getSub_type())) {
                        String str = "2015-12-31 12:57:00";
                        isPast(str);
                        // Opens the marketing page only while the coupon's end time is still ahead
                        // (isPast true); an empty or past end time shows the "ended" alert.
                        if (StringUtils.isNotEmpty(templist.get(position).getAct_info().getEnd_time()) && isPast(templist.get(position).getAct_info().getEnd_time())) {
                            Intent intents = new Intent(SuppliersMsgActivity.this, MarketingActActivity.class);
                            intents.putExtra("url", templist.get(position).getUrl());
                            startActivity(intents);
                        } else {
                            AlertHelper.create1BTAlert(SuppliersMsgActivity.this, "该优惠券活动已结束");
                        }
                    } else if ("13".equals(templist.get(position).getSub_type())) {
                        // Same gate as coupons, but on pt_info's end time.
                        if(StringUtils.isNotEmpty(templist.get(position).getPt_info().getEnd_time()) && isPast(templist.get(position).getPt_info().getEnd_time())){
                            Intent intents = new Intent(SuppliersMsgActivity.this, MarketingActActivity.class);
                            intents.putExtra("url", templist.get(position).getUrl());
                            startActivity(intents);
                        }else{
                            AlertHelper.create1BTAlert(SuppliersMsgActivity.this, "该团购活动已结束");
                        }
                    } else {
                        // Plain messages open the web page when a url exists, else the HTML
                        // content viewer when content exists; a row with neither does nothing on
                        // tap.
                        if (StringUtils.isNotEmpty(templist.get(position).getUrl())) {
                            Intent intent = new Intent(SuppliersMsgActivity.this, MessageWebViewActivity.class);
                            // The "class" extra tells MessageWebViewActivity which screen opened
                            // it; the title, abstract and image url are passed along with the page
                            // url.
                            intent.putExtra("class", "SuppliersMsgActivity");
                            intent.putExtra("url", templist.get(position).getUrl());
                            intent.putExtra("title", templist.get(position).getTitle());
                            intent.putExtra("content", templist.get(position).getShowabstract());
                            intent.putExtra("imgurl", templist.get(position).getImg());
                            startActivity(intent);
                        } else if (StringUtils.isNotEmpty(templist.get(position).getContent())) {
                            Intent intent = new Intent(SuppliersMsgActivity.this, WebDesActivity.class);
                            intent.putExtra("content", templist.get(position).getContent());
                            intent.putExtra("title", templist.get(position).getTitle());
                            startActivity(intent);
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Holds one row's views; a single instance is created per inflated row and reused through
         * the view tag.
         */
        class ViewHolder {
            TextView system_time;
            TextView title;
            TextView title_time;
            ImageView pic;
            TextView des;
            View xian;
            TextView msg_datail;
            View item;
            View youhuijuan;//优惠劵
            TextView pluse;
            TextView fanwei;
            TextView youxiaoqi;
        }
    }
}
