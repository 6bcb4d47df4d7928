/*
 * Shows a paged, pull-to-load list of order messages and opens the matching order or after-sale
 * screen when a row is tapped. onCreate reads the session values, then intiView wires the list and
 * calls loadingMore for the first page. Each successful page from the shared callback is appended
 * to list, and templist is rebuilt as a reversed copy of it, which is what the adapter shows. The
 * isLoading and noMoreData flags decide whether a pull sends another request. Tapping a row either
 * opens the after-sale screen directly or fetches order details first and opens the detail screen
 * from that response.
 */
package com.welvonor.eopen.ui.message;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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
import com.welvonor.eopen.ui.shop.order.AfterSaleDetailActivity;
import com.welvonor.eopen.ui.shop.order.CMorderGoodDetailActivity;
import com.welvonor.eopen.ui.shop.order.OrderGoodsDetailActivity;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.ProgressWebView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderMsgActivity extends BaseActivity {
    Boolean tag= true;
    /**
     * Copy of the server's total row count, updated on every successful page.
     */
    int dataCount = 0;
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * One-based page number of the next request; it goes up by one only after a page arrives.
     */
    int pageIndex = 1;
    /**
     * Page size; it also drives the end-of-data test and the scroll position kept after each page.
     */
    int pageNumber = 20;
    private int totalResult;
    private int visibleLastIndex = 0, visibleItemCount = 0;
    private SharedPreferences sp;
    private PullToRefreshListView mPullRefreshListView;
    private ListView mListView;
    /**
     * Every row received so far, in the order pages and rows arrived.
     */
    ArrayList<BusinessCollegeBean> list = new ArrayList<>();
    /**
     * Reversed copy of list, rebuilt after each page; the adapter reads only this list, so the
     * last row received is drawn first.
     */
    ArrayList<BusinessCollegeBean> templist = new ArrayList<>();
    private Myadapter myadapter;
    /**
     * True while a page request is in flight, so pulls during a request don't send a second one.
     */
    boolean isLoading = false;
    /**
     * Set once the last page is known to have arrived; after that, pulls only close the refresh
     * indicator.
     */
    boolean noMoreData = false;
    private LayoutInflater inflater;
    private boolean isRefresh;
    private boolean isClear;
    private Dialog dialog;
    private MyApp myApp;
    private String merchant_id;
    private String owner_id;
    private String token;
    private ProgressWebView webview;
    private String type;
    private OrderDetailBean orderDetailBean;
    private View no_RL;
    /**
     * Session values are read before intiView because intiView sends the first request, which
     * needs merchant_id and token.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        owner_id = myApp.getOwner_id();
        // Message type passed through to every list request.
        type=getIntent().getStringExtra("type");
        intiView();
    }

    private void intiView() {
        no_RL = findViewById(R.id.no_RL);
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        View right_RL = findViewById(R.id.right_RL);
        TextView right_text = (TextView) findViewById(R.id.right_text);
        top_tittle.setText("订单消息");
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Flips the scrolling-while-refreshing setting to the opposite of its current value.
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(!mPullRefreshListView.isScrollingWhileRefreshingEnabled());
        // A pull calls loadingMore, so it appends the next page instead of reloading from page
        // one.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadingMore();
            }
        });
        // Reference the actual ListView from the PullToRefresh view
        mListView = mPullRefreshListView.getRefreshableView();
        mListView.setDivider(null);
        myadapter = new Myadapter();
        mListView.setAdapter(myadapter);
        dialog = ProgressBarHelper.createWindowsBar(this);
        // Requests the first page as soon as the screen is built.
        loadingMore();
    }
    /**
     * 加载更多
     */
    private void loadingMore(){
        // With nothing to load, the indicator is still closed, but 500 ms later through a Handler
        // rather than at once.
        if (isLoading || noMoreData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullRefreshListView.onRefreshComplete();
                }
            }, 500);
        } else {
            // Set before the request and cleared in each callback branch; pageIndex is not changed
            // here, so a failed page is asked for again on the next pull.
            isLoading = true;
            MyNet.Inst().contentDetail(OrderMsgActivity.this,merchant_id,"0",token,type,pageIndex,pageNumber,callback);
        }
    }
    /**
     * 请求OrderDetail
     */
    private void getOrderdetail(String order_sn) {
        // The detail screen opens only after this request succeeds; network and data errors are
        // ignored, so a failed tap does nothing visible.
        MyNet.Inst().orderDetail(this, merchant_id, token, order_sn, new ApiCallback() {
            @Override
            public void onNetError(String data) {

            }
            @Override
            public void onDataSuccess(JSONObject data) {
                orderDetailBean = JSON.parseObject(data.getString("data"), OrderDetailBean.class);
                Intent in = new Intent(OrderMsgActivity.this, OrderGoodsDetailActivity.class);
                in.putExtra("OrderMsgActivity", true);
                in.putExtra("order_sn", orderDetailBean.getOrder_sn());
                // user_type is sent only when owner, supplier and user ids are all non-empty: 1 if
                // owner equals supplier, otherwise 2. An owner equal to the user then overrides
                // either value with 1.
                if ( StringUtils.isNotEmpty(orderDetailBean.getOwner_id()) && StringUtils.isNotEmpty(orderDetailBean.getSupplier_id()) && StringUtils.isNotEmpty(orderDetailBean.getUser_id())) {
                    if (orderDetailBean.getOwner_id().equals(orderDetailBean.getSupplier_id())) {
                        in.putExtra("user_type", 1);
                    } else {
                        in.putExtra("user_type", 2);
                    }
                    if (orderDetailBean.getOwner_id().equals(orderDetailBean.getUser_id())) {
                        in.putExtra("user_type", 1);
                    }
                }
                // no_statue is true only for order_kind "8".
                if ("8".equals(orderDetailBean.getOrder_kind())){
                    in.putExtra("no_statue",true);
                }else {
                    in.putExtra("no_statue",false);
                }
                startActivity(in);
            }

            @Override
            public void onDataError(JSONObject data) {

            }
        });
    }
    /**
     * Holds the last parsed response from getCmDetail.
     */
    private CmOrderDetailBean cmorderDetailBean;
    /**
     * newOrderDetails
     */
    private void getCmDetail(String order_sn) {
        // Same flow as getOrderdetail, but through neworderDetail, and only order_sn is passed on
        // to the next screen.
        MyNet.Inst().neworderDetail(this, merchant_id, token, order_sn, new ApiCallback() {
            @Override
            public void onNetError(String data) {

            }
            @Override
            public void onDataSuccess(JSONObject data) {
                cmorderDetailBean= JSON.parseObject(data.getString("data"), CmOrderDetailBean.class);
                Intent intent = new Intent(OrderMsgActivity.this, CMorderGoodDetailActivity.class);
                intent.putExtra("OrderMsgActivity", true);
                intent.putExtra("order_sn",cmorderDetailBean.getOrder_sn());
                startActivity(intent);
            }

            @Override
            public void onDataError(JSONObject data) {

            }
        });
    }


    /**
     * Shared callback for every list-page request sent by loadingMore.
     */
    ApiCallback callback = new ApiCallback() {
        @Override
        public void onNetError(String data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // Clearing the flag lets a later pull retry the same page.
            isLoading = false;
            mPullRefreshListView.onRefreshComplete();
            AlertHelper.create1BTAlert(OrderMsgActivity.this, data);
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // total must be a numeric string; Integer.parseInt throws on anything else.
            totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
            dataCount = totalResult;
            // Both image caches are cleared on every successful page, not only the first.
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearMemoryCache();

            list.addAll(com.alibaba.fastjson.JSON.parseArray(data.getJSONObject("data").getString("data"), BusinessCollegeBean.class));
            // templist is rebuilt from the whole of list each time, so its size always matches
            // list.
            if (templist != null) {
                templist.clear();
                for (int i = 0; i < list.size(); i++) {
                    templist.add(list.get(i));
                }
                Collections.reverse(templist);
            }
            myadapter.notifyDataSetChanged();

            mPullRefreshListView.onRefreshComplete();
            isClear = false;
            // The end is reached when nothing has arrived, when the first page covers a total of
            // at most 20, or when the received count equals total.
            if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
                noMoreData = true;
                mPullRefreshListView.setText_LL("没有更多");
                // isLoading is reset to false further down, so noMoreData is the flag that blocks
                // later loads.
                isLoading = true;
                // When the final page is shorter than 20 rows, the row that was on top before it
                // stays on top. An empty result hides the list and shows the empty view instead.
                int lastPageSize = list.size() - (pageIndex - 1) * pageNumber;
                // With a total of 45 and 20 rows per page, the third page brings list to 45, so
                // lastPageSize is 45 - 2 * 20 = 5 and position 5 is selected.
                if (lastPageSize < pageNumber && list.size() != 0)
                    mListView.setSelectionFromTop(lastPageSize, 0);
                else if (list.size() == 0) {
                    mPullRefreshListView.setVisibility(View.GONE);
                    no_RL.setVisibility(View.VISIBLE);
                }

            } else {
                // After the second page, templist positions 0 to 19 hold the new page and
                // positions 20 onward hold the earlier rows, so position 20 is the row that was on
                // top before.
                mListView.setSelectionFromTop(pageNumber, 0);
            }
            pageIndex++;
            isLoading = false;
            tag=true;
        }

        // Like onNetError, but the alert text comes from the response's msg field.
        @Override
        public void onDataError(JSONObject data) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            isLoading = false;
            mPullRefreshListView.onRefreshComplete();
            AlertHelper.create1BTAlert(OrderMsgActivity.this, data.getString("msg"));
        }
    };

    /**
     * Reads only templist, so it must be notified each time templist is rebuilt.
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
            ViewHolder holder;
            // Recycled rows reuse the view references cached in the ViewHolder tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ordermsg_item, null);
                holder = new ViewHolder();
                holder.order_time = (TextView) convertView.findViewById(R.id.order_time);
                holder.order_item = convertView.findViewById(R.id.order_item);
                holder.order_title = (TextView) convertView.findViewById(R.id.order_title);
                holder.order_des1 = (TextView) convertView.findViewById(R.id.order_des1);
                holder.order_img =(ImageView)convertView.findViewById(R.id.order_img);
                holder.order_des2 = (TextView) convertView.findViewById(R.id.order_des2);
                holder.order_des3 = (TextView) convertView.findViewById(R.id.order_des3);
                holder.xian = convertView.findViewById(R.id.xian);
                holder.order_datail = (TextView) convertView.findViewById(R.id.order_datail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.order_time.setText(templist.get(position).getCreate_date());

            holder.order_title.setText(templist.get(position).getTitle());
            // With no picture, the pending load is cancelled and the image cleared, so a recycled
            // row doesn't keep or receive another row's picture.
            if (StringUtils.isNotEmpty(templist.get(position).getOrder_pic())){
                ImageLoader.getInstance().displayImage(templist.get(position).getOrder_pic(), holder.order_img);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.order_img);
                holder.order_img.setImageDrawable(null);
            }

            List<String> order_info = templist.get(position).getOrder_info();
            // order_info_num must be numeric, and order_info needs at least min(num, 3) entries.
            // Entries past the third are not shown.
            int num = Integer.parseInt(templist.get(position).getOrder_info_num());
            // All three lines are blanked first, because a recycled row may still hold text from a
            // row with more entries.
            holder.order_des1.setText("");
            holder.order_des2.setText("");
            holder.order_des3.setText("");
            for (int i = 0; i < num; i++) {
                if (i == 0) {
                    holder.order_des1.setText(order_info.get(0));
                } else if (i == 1) {
                    holder.order_des2.setText(order_info.get(1));
                } else if (i == 2) {
                    holder.order_des3.setText(order_info.get(2));
                }
            }
            holder.order_item.setOnClickListener(new View.OnClickListener() {
                private OrderDetailBean orderdetail;

                @Override
                public void onClick(View v) {
                    // sub_type "2" opens the after-sale screen straight away; any other sub_type
                    // opens an order detail screen after a network request.
                    if ("2".equals(templist.get(position).getSub_type())) {
                        // Maps user_type 1 to 2, 2 to 3 and 3 to 1; any other value sends -1.
                        int order_type=-1;
                        if ("1".equals(templist.get(position).getUser_type())){
                            order_type=2;
                        }else if ("2".equals(templist.get(position).getUser_type())){
                            order_type=3;
                        }else if ("3".equals(templist.get(position).getUser_type())){
                            order_type=1;
                        }
                        // Order types "0" and "1" open the same screen with the same extras; any
                        // other order type does nothing.
                        if ("0".equals(templist.get(position).getOrder_type())) {
                            Intent intent = new Intent(OrderMsgActivity.this, AfterSaleDetailActivity.class);
                            intent.putExtra("order_type", order_type);
                            intent.putExtra("order_return_id", templist.get(position).getRelated_id());
                            startActivity(intent);
                         } else if ("1".equals(templist.get(position).getOrder_type())) {
                            Intent intent = new Intent(OrderMsgActivity.this, AfterSaleDetailActivity.class);
                            intent.putExtra("order_type", order_type);
                            intent.putExtra("order_return_id", templist.get(position).getRelated_id());
                            startActivity(intent);
                        }
                    } else {
                        // Order type "0" goes through orderDetail and "1" through neworderDetail;
                        // a row with an empty order_sn sends no request.
                        if ("0".equals(templist.get(position).getOrder_type())) {
                            if (StringUtils.isNotEmpty(templist.get(position).getOrder_sn())) {
                                getOrderdetail(templist.get(position).getOrder_sn());
                            }
                        } else if ("1".equals(templist.get(position).getOrder_type())) {
                            if (StringUtils.isNotEmpty(templist.get(position).getOrder_sn())) {
                                getCmDetail(templist.get(position).getOrder_sn());
                            }
                        }
                    }
                }

            });
            return convertView;
        }

        /**
         * Holds the row's views after the first findViewById pass, so recycled rows skip the
         * lookups.
         */
        class ViewHolder {
            View order_item;
            ImageView order_img;
            TextView order_time;
            TextView order_title;
            TextView order_des1;
            TextView order_des2;
            TextView order_des3;
            TextView order_datail;
            View xian;
        }
    }


}
