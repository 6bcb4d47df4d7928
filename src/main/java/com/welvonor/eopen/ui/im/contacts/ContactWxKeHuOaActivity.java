/*
 * Shows a paged, pull-to-refresh list of account entries (avatar, nickname, add time) fetched for
 * the user id passed in the launching intent. onCreate reads the token and merchant id from MyApp,
 * then calls sLoadingMore to request the first page through MyNet with scallback. scallback
 * appends each page to list, advances pageIndex and decides noMoreData. onRefresh resets paging
 * through refreshData, and onLoadMore either requests the next page or only closes the footer. The
 * callbacks and the swipe listeners coordinate through the shared flags isLoading, noMoreData,
 * isClear and isRefresh.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactWxKuBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactWxKeHuOaActivity extends BaseActivity   implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener{
    private View non_supplier_rl;
    private Boolean isSale=true;

    LayoutInflater inflater;
    private ListView sListView;
    Context context;
    /**
     * Backing data for WxAdapter. After a refresh it is cleared only when the next response
     * arrives, so the old rows stay visible until then.
     */
    private List<ContactWxKuBean> list = new ArrayList<ContactWxKuBean>();
    private String merchant_id ,unite_user_id,token ;

    /**
     * One-based page number sent with each request. It is incremented only after a successful
     * response with a non-zero total.
     */
    int pageIndex=1;
    int pageNumber=20;
    /**
     * Set by refreshData so that the next successful response replaces the list instead of
     * appending to it.
     */
    private Boolean isClear=false;
    private MyApp myApp;
    private SharedPreferences sp;
    private Handler mHandler = new Handler();
    private View search_LL, search_view, search_left_LL;
    private View non_partner_rl;
    private WxAdapter wxAdapter;
    private Dialog windowsBar;
    private PopupWindow supplier_popup;
    private SwipeRefreshLayout swipe_ly;
    /*
        加载更多逻辑判断
     */

    boolean isLoading=false;

    //没有更多数据
    boolean noMoreData=false;
    //获取到的总数据总数
    private int totalResult ;
    /**
     * Chooses which indicator the callbacks stop: the pull-down refresh header when true, the
     * load-more footer otherwise.
     */
    private boolean isRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactwxkhoa);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        initView();
        // When this extra is empty, sLoadingMore sends no request and the list stays empty.
        unite_user_id=getIntent().getStringExtra("unite_user_id");

        wxAdapter=new WxAdapter();
        sListView.setAdapter(wxAdapter);
        sListView.setFocusable(false);
        // Requests page 1 with the initial pageIndex and pageNumber values.
        sLoadingMore();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        top_tittle.setText("已关注公众号");
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        inflater = LayoutInflater.from(this);
        non_supplier_rl=findViewById(R.id.non_supplier_rl);
        sListView = (ListView) findViewById(R.id.id_listview);
        non_partner_rl = findViewById(R.id.non_partner_rl);
        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        swipe_ly.setOnRefreshListener(this);//下拉刷新
        swipe_ly.setOnLoadListener(this);//上拉加载
    }

    /**
     * A new progress dialog is created on every call, even when the request is skipped. The
     * callbacks dismiss whichever dialog the field holds at that time.
     */
    private void sLoadingMore() {
        windowsBar = null;
        windowsBar = ProgressBarHelper.createWindowsBar(this);
        if(!isLoading){
            if(!noMoreData){
                isLoading = true;
                if(StringUtils.isNotEmpty(unite_user_id)) {
                    //查询客户
                    MyNet.Inst().wxfriendinfo_auths(this, token, merchant_id, unite_user_id, pageNumber, pageIndex, scallback);
                }
            }
        }
    }

    /**
     * Single callback shared by every page request, both initial and refreshed. It therefore
     * relies on the flags to know whether to clear the list and which indicator to stop.
     */
    ApiCallback scallback = new ApiCallback() {
        @Override
        public void onNetError(final String data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }

            stopLoadingOnFailure();
            AlertHelper.create1BTAlert(ContactWxKeHuOaActivity.this, data);
        }

        @Override
        public void onDataSuccess(final JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }

            try {
                // Clearing happens here rather than in refreshData, so a refresh that fails on the
                // network leaves the previous rows in place.
                if (isClear) {
                    list.clear();
                }
                // A total that is missing or not numeric throws, and the catch block then treats
                // the response as a failure.
                totalResult= Integer.parseInt(data.getJSONObject("data").getString("total"));
                // A total of zero hides the swipe list and shows the empty-state view instead.
                if(totalResult==0){
                    swipe_ly.setVisibility(View.GONE);
                    non_supplier_rl.setVisibility(View.VISIBLE);
                }else {
                    non_supplier_rl.setVisibility(View.GONE);
                    swipe_ly.setVisibility(View.VISIBLE);
                    list.addAll(JSON.parseArray(data.getJSONObject("data").
                            getString("list"), ContactWxKuBean.class));

                    wxAdapter.notifyDataSetChanged();
                    isClear = false;
                    // With pageNumber 20 and a total of 45, page 1 leaves 20 rows and page 2
                    // leaves 40, so loading continues. Page 3 brings the list to 45, which equals
                    // the total and sets noMoreData. A total of 20 or less stops after page 1.
                    if (list.size() == 0 ||
                            (pageIndex == 1 && totalResult < pageNumber) ||
                            (pageIndex == 1 && totalResult == pageNumber) ||
                            list.size() == totalResult) {
                        noMoreData = true;
                    }
                    if (isRefresh) {
                        swipe_ly.setRefreshing(false, "刷新成功");
                        isRefresh = false;
                    } else {
                        swipe_ly.setLoading(false, "加载成功");
                    }
                    // Advanced only after a successful append, so the next request asks for the
                    // following page.
                    ++pageIndex;
                    isLoading = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                stopLoadingOnFailure();
            }


        }

        @Override
        public void onDataError(final JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            stopLoadingOnFailure();
            // Shows the server's msg field in a one-button alert.
            AlertHelper.create1BTAlert(ContactWxKeHuOaActivity.this, data.getString("msg"));
        }

    };

    /**
     * Caches the row's child views so that a recycled row skips its findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout item;
        CircleImageView cv_pn_logo;
        TextView  tv_pn_name,tv_pn_time;

    }
    public class WxAdapter extends BaseAdapter {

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
        public View getView(final int position, View convertView, ViewGroup arg2) {
            final ViewHolder holder;

            // A row layout is inflated only when the ListView has no recycled view to reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_contactwxkhoa_item, null);
                holder = new ViewHolder();
                holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
                holder.cv_pn_logo=(CircleImageView) convertView.findViewById(R.id.cv_pn_logo);
                holder.tv_pn_name = (TextView) convertView.findViewById(R.id.tv_pn_name);
                holder.tv_pn_time=(TextView) convertView.findViewById(R.id.tv_pn_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
                // Binding runs for every call because a recycled row still shows the previous
                // item's data.
                ImageLoader.getInstance().displayImage(list.get(position).getHead_img(),holder.cv_pn_logo);
                holder.tv_pn_name.setText(list.get(position).getNick_name());
                holder.tv_pn_time.setText(list.get(position).getAdd_time());

            return convertView;
        }
    }

    @Override
    public void onRefresh() {
        // The refresh starts only after a 2-second delay, and the flags are set when the delayed
        // task runs.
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
        // When every row is loaded, no request is sent. The footer is only closed after 1 second
        // with a no-more message.
        if (noMoreData) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
        } else {
            sLoadingMore();
        }
    }

    /**
     * Resets all paging state before requesting page 1. Clearing isLoading lets a refresh go out
     * even when an earlier request left it set.
     */
    private void refreshData() {
        isClear = true;
        //每次请求前重新复位
        isLoading = false;
        noMoreData = false;
        pageIndex = 1;
        pageNumber = 20;
        sLoadingMore();
    }

    /**
     * pageIndex is not advanced here, so the next load-more requests the same page again.
     */
    private void stopLoadingOnFailure() {
        isLoading = false;
        if (isRefresh) {
            swipe_ly.setRefreshing(false, "刷新失败");
            isRefresh = false;
        } else {
            swipe_ly.setLoading(false, "加载失败");
        }
    }
}
