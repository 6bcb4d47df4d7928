/*
 * Loads customers page by page from the server and lets the user pick one. The paging state fields
 * are shared by the swipe callbacks, loadingMore and the network callback: onRefresh and
 * onLoadMore decide whether a request may start, loadingMore sends it, and the callback appends
 * rows, advances the page and stops the indicators. In quick mode, tapping a customer returns its
 * only address, or opens a bottom sheet of its addresses built by ContactAddressAdapter, and the
 * chosen fields go back to the caller with result code 113. Otherwise the tap opens the customer
 * detail screen, and any 113 result from a child screen is passed straight back.
 */
package com.welvonor.eopen.ui.im.contacts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.view.CircleImageView;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 录单从此界面添加收货人信息
 */
public class ContactKehuUpdateAddressActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

    /**
     * Read from the application object in onCreate together with merchant_id; both are sent with
     * every list request.
     */
    String token;
    private LayoutInflater inflater;
    private MyApp myApp;
    private SharedPreferences sp;
    private String merchant_id;
    private RelativeLayout left_RL, right_RL, title_RL;
    private TextView user_name;
    private RelativeLayout number_RL, layout_classify;
    private Button order_classify_BT, button;
    String check_code, agent_member_id;
    Intent Qintent;
    private Handler mHandler;
    private boolean isRefresh = false;
    private int visibleItemCount;
    private String load_str;
    private Boolean ispopu = false;
    private Boolean isQuick = false;
    private TextView top_tittle;
    Dialog dlg;
    private View non_partner_rl;
    private ListView contact_list;
    private ImageView search;
    private EditText searchcontent;

    PopupWindow popupWindow;


    /**
     * Created once in onCreate; each callback path dismisses it only when it is showing, so a
     * request started without it showing is harmless.
     */
    private Dialog windowsBar;//loading框


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custemer_list);
        inflater = LayoutInflater.from(ContactKehuUpdateAddressActivity.this);
        mHandler = new Handler();
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();

        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();

        // Chooses what a row tap does: true returns an address to the caller, false opens the
        // detail screen. It is also passed on to the search screen.
        isQuick = getIntent().getBooleanExtra("isQuick", false);

        windowsBar = null;
        windowsBar = ProgressBarHelper.createWindowsBar(ContactKehuUpdateAddressActivity.this);

        initView();
    }


    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private PopupWindow popupwindow;

    @SuppressWarnings("deprecation")
    private void initView() {
        left_RL = (RelativeLayout) findViewById(R.id.left_RL);
        right_RL = (RelativeLayout) findViewById(R.id.right_RL);
        layout_classify = (RelativeLayout) findViewById(R.id.layout_classify);
        order_classify_BT = (Button) findViewById(R.id.order_classify_BT);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        mListView = (ListView) findViewById(R.id.id_listview);
        title_RL = (RelativeLayout) findViewById(R.id.title_RL);

        non_partner_rl = findViewById(R.id.non_partner_rl);
        title_RL.setVisibility(View.VISIBLE);


        Qintent = getIntent();
        Intent Qintent2 = new Intent();

        order_classify_BT.setText("客户");
        order_classify_BT.setTextSize(20);

        left_RL.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {

                ContactKehuUpdateAddressActivity.this.finish();
            }
        });
        right_RL.setOnClickListener(new OnClickListener() {


            @Override
            public void onClick(View v) {
                // The search screen gets the same isQuick flag; onActivityResult checks only the
                // result code, so the request code 113 here is never compared.
                Intent intent = new Intent(ContactKehuUpdateAddressActivity.this, ContactKeHuSearchActivity.class);
                intent.putExtra("isQuick",isQuick);
                startActivityForResult(intent,113);
            }
        });
        // The adapter must exist before the first request, because the callback calls
        // notifyDataSetChanged on it when the first page arrives.
        adapter = new ContactAdapter();
        // First page request: pageIndex 1, pageNumber 20 and an empty search_name; isRefresh is
        // still false, so the callback reports through the load indicator.
        loadingMore();

        mListView.setAdapter(adapter);
        mListView.setFocusable(false);

        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One-based index of the next page to request; it advances only after a successful non-empty
     * page. pageNumber is the page size.
     */
    int pageIndex = 1;
    int pageNumber = 20;
    boolean isLoading = false;
    boolean noMoreData = false;
    private List<ContactSupplierBean> list = new ArrayList<ContactSupplierBean>();
    private ContactSupplierBean suppliersBean;
    private ContactAdapter adapter;
    /**
     * Nothing in this class reassigns it, so every request sends an empty search term.
     */
    private String search_name = "";
    /**
     * Makes the callback empty the list before appending, so a refresh replaces rows instead of
     * adding duplicates; it is reset after a successful append.
     */
    private Boolean isClear = false;

    private int totalResult;

    /**
     * Resets paging to the first page and requests it; the old rows stay on screen until the
     * response clears them in the callback.
     */
    private void refreshData() {
        isClear = true;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        visibleLastIndex = 0;
        visibleItemCount = 0;
        loadingMore();
    }


    private int visibleLastIndex = 0;

    /**
     * isLoading is set before the request and cleared by every callback path; onRefresh and
     * onLoadMore wait on it so two requests never overlap.
     */
    private void loadingMore() {

            isLoading = true;
            MyNet.Inst().Address(ContactKehuUpdateAddressActivity.this, token, merchant_id, pageNumber, pageIndex, search_name, callback);


    }

    boolean isSearch = false;

    @Override
    public void onRefresh() {
        // Waits two seconds, then re-posts the same runnable every two seconds while a page load
        // is in flight, so the refresh starts only once isLoading is false.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoading) {
                    mHandler.postDelayed(this, 2000);
                    return;
                }
                isRefresh = true;
                refreshData();
            }
        }, 2000);
    }

    @Override
    public void onLoadMore() {

        // Three cases: with no more data the load indicator stops after one second with a notice;
        // while a request runs the call retries every second; otherwise the next page loads, with
        // isRefresh false so results go to the load indicator.
        if (noMoreData) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setLoading(false, "没有更多");
                }
            }, 1000);
        } else if (isLoading) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onLoadMore();
                }
            }, 1000);
        } else {
            isRefresh = false;
            loadingMore();
        }
    }

    /**
     * Stops whichever indicator the last trigger started, based on isRefresh; the first load has
     * isRefresh false, so its failure shows the load-failure text.
     */
    private void stopIndicators() {
        if (isRefresh) {
            mSwipeLayout.setRefreshing(false, "刷新失败");
        } else {
            mSwipeLayout.setLoading(false, "加载失败");
        }
    }


    /**
     * Shared by every request from this screen; each method clears isLoading so the waiting
     * retries in onRefresh and onLoadMore can proceed.
     */
    ApiCallback callback = new ApiCallback() {

        @Override
        public void onNetError(String data) {
            isLoading = false;
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            stopIndicators();
            AlertHelper.create1BTAlert(
                    ContactKehuUpdateAddressActivity.this, data);
        }

        @Override
        public void onDataSuccess(JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            isLoading = false;
            Logger.i("客户数据:" + data);

            try {
                // Clearing happens before total is parsed, so a refresh empties the list even when
                // the rest of this block fails.
                if (isClear) list.clear();

                // total arrives as a string; a non-numeric value throws NumberFormatException,
                // which the catch below handles by printing the stack trace only.
                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                // A total of zero hides the list and shows the empty view; pageIndex does not
                // advance and isClear is not reset in this branch.
                if (totalResult == 0) {
                    mSwipeLayout.setVisibility(View.GONE);
                    non_partner_rl.setVisibility(View.VISIBLE);

                } else {
                    list.addAll(JSON.parseArray(data.getJSONObject("data").getString("list"), ContactSupplierBean.class));


                    adapter.notifyDataSetChanged();
                    // 下拉刷新或者加载更多提交动作
                    if (isRefresh) {
                        mSwipeLayout.setRefreshing(false, "刷新成功");
                    } else {
                        mSwipeLayout.setLoading(false, "加载成功");
                    }


                    isClear = false;
                    // 数据已经全部加载,无更多数据..
                    if (list.size() == 0 || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || list.size() == totalResult) {
                        noMoreData = true;
                    }

                    // Advanced only here, so the next onLoadMore asks for the following page and a
                    // failed request retries the same one.
                    pageIndex++;

                    isLoading = false;

                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


        }

        // The server's "msg" field becomes the alert text, after the indicators are stopped.
        @Override
        public void onDataError(JSONObject data) {
            isLoading = false;
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            stopIndicators();
            AlertHelper.create1BTAlert(
                    ContactKehuUpdateAddressActivity.this,
                    data.getString("msg"));

        }
    };


    /**
     * Reads rows straight from the shared list, so a row position is an index into list and
     * getCount follows every append or clear.
     */
    public class ContactAdapter extends BaseAdapter {
        private ContactSupplierBean contact;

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
            ViewHolder holder;
            // Each row view is inflated once and its child views are cached in a ViewHolder tag;
            // recycled views reuse them.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.customer, null);
                holder = new ViewHolder();

                holder.quickContactBadge = (CircleImageView) convertView
                        .findViewById(R.id.qcb);
                holder.name = (TextView) convertView
                        .findViewById(R.id.custom_name);
                holder.number = (TextView) convertView.findViewById(R.id.number);
                holder.allcast = (TextView) convertView.findViewById(R.id.allcast);
                holder.cometo = (TextView) convertView.findViewById(R.id.cometo);
                holder.state = (TextView) convertView.findViewById(R.id.state);

                holder.item = (RelativeLayout) convertView.findViewById(R.id.item);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(list.get(position).getConsignee());
            holder.number.setText("手机号码：" + list.get(position).getMobile());
            holder.cometo.setText("来往订单×" + list.get(position).getTrade_num());
            // For an empty logo the pending image load is cancelled before the placeholder is set,
            // so a load started for the recycled row's previous customer cannot replace it later.
            if (list.get(position).getLogo() != null && !"".equals(list.get(position).getLogo())) {
                ImageLoader.getInstance().displayImage(list.get(position).getLogo(), holder.quickContactBadge);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.quickContactBadge);
                holder.quickContactBadge.setImageDrawable(null);
                holder.quickContactBadge.setBackgroundResource(R.drawable.kehu_photo);
            }


            // order_num is a numeric string; zero hides the pending-shipment badge, any other
            // count is shown in it.
            if (Integer.parseInt(list.get(position).getOrder_num()) == 0) {
                holder.state.setVisibility(View.GONE);
            } else {
                holder.state.setVisibility(View.VISIBLE);
                holder.state.setText("有" + Integer.parseInt(list.get(position).getOrder_num()) + "笔待发货");
            }

            holder.allcast.setText("累计消费：" + list.get(position).getPrices());
            // A new listener is attached at every bind so it captures the current position rather
            // than the one the recycled view first showed.
            holder.item.setOnClickListener(new OnClickListener() {
                private ContactAddressAdapter addressAdapter;

                @Override
                public void onClick(View v) {
                    if (isQuick) {
                        // address_total "1" means a single address, which is returned at once from
                        // the first element of getList() with no sheet.
                        if (list.get(position).getAddress_total().equals("1")) {

                            // The result reuses this activity's launching Intent, so the extras
                            // the caller sent, such as isQuick, go back along with the address
                            // fields.
                            Intent data = getIntent();
                            data.putExtra("Consignee", list.get(position).getList().get(0).getConsignee());
                            data.putExtra("Mobile", list.get(position).getList().get(0).getMobile());
                            data.putExtra("Province", list.get(position).getList().get(0).getProvince());
                            data.putExtra("City", list.get(position).getList().get(0).getCity());
                            data.putExtra("District", list.get(position).getList().get(0).getDistrict());
                            data.putExtra("Detail_address", list.get(position).getList().get(0).getDetail_address());
                            // Same code and extra keys as the sheet path in ContactAddressAdapter,
                            // so the caller gets one result shape whichever way the address was
                            // picked.
                            setResult(113, data);
                            finish();
                        } else {
                            dlg = new Dialog(ContactKehuUpdateAddressActivity.this, R.style.ActionSheet);
                            LayoutInflater inflater = (LayoutInflater) ContactKehuUpdateAddressActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.addaddresssheet, null);

                            // A minimum width far larger than any screen makes the sheet fill the
                            // dialog's full width.
                            layout.setMinimumWidth(10000);
                            ListView addresslist = (ListView) layout.findViewById(R.id.addresslist);
                            View cancel = layout.findViewById(R.id.cancel);
                            cancel.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dlg.dismiss();
                                }
                            });


                            // BOTTOM gravity with x 0 anchors the sheet to the bottom edge;
                            // outside taps are disabled, so only cancel or choosing an address
                            // closes it.
                            Window w = dlg.getWindow();
                            WindowManager.LayoutParams lp = w.getAttributes();
                            lp.x = 0;
                            final int cMakeBottom = -1000;
                            lp.y = cMakeBottom;
                            lp.gravity = Gravity.BOTTOM;
                            dlg.onWindowAttributesChanged(lp);
                            dlg.setCanceledOnTouchOutside(false);
                            dlg.setContentView(layout);
                            dlg.show();


                            // Bound to the tapped customer's index; each sheet row returns one of
                            // that customer's addresses.
                            addressAdapter = new ContactAddressAdapter(position);
                            addresslist.setAdapter(addressAdapter);


                        }

                    } else {
                        String title = order_classify_BT.getText()
                                .toString();
                        suppliersBean = list.get(position);
                        Intent intent = new Intent();
                        intent.setClass(ContactKehuUpdateAddressActivity.this,
                                KeHuDetailActivity.class);
                        Bundle bundle = new Bundle();
                        // The bean is cast to Serializable to travel in the Bundle as
                        // "customerbean"; a 113 result from the detail screen is forwarded by
                        // onActivityResult as well.
                        bundle.putSerializable("customerbean", (Serializable) list.get(position));
                        intent.putExtras(bundle);
                        startActivityForResult(intent,203);
                    }
                }
            });

            return convertView;
        }


        class ViewHolder {
            CircleImageView quickContactBadge;
            TextView name;
            TextView number;
            TextView allcast;
            TextView cometo;
            TextView nopay;
            TextView state;
            RelativeLayout item;

            View top;

        }

    }

    /**
     * Lists the addresses of one customer, identified by its index in list; the row count comes
     * from address_total, not from the size of getList(), so the two must agree.
     */
    public class ContactAddressAdapter extends BaseAdapter {

        private int select;

        /**
         * select is an index into the outer list, fixed when the sheet opens.
         */
        private ContactAddressAdapter(int select) {
            this.select = select;
        }

        @Override
        public int getCount() {
            return Integer.parseInt(list.get(select).getAddress_total());
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.sheetselectaddress, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.shouhuoren);
                holder.phone = (TextView) convertView.findViewById(R.id.shr_number);
                holder.adress = (TextView) convertView.findViewById(R.id.adress);

                holder.item = convertView.findViewById(R.id.item);

                holder.xian = (TextView) convertView.findViewById(R.id.xian);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Name and phone show the customer's own values on every row, while the returned
            // extras use the chosen address's own consignee and mobile.
            holder.name.setText(list.get(select).getConsignee());
            holder.phone.setText(list.get(select).getMobile());
            // The shown line joins province, city and detail address without district, yet
            // district is still returned in the extras.
            holder.adress.setText(list.get(select).getList().get(position).getProvince() + list.get(select).getList().get(position).getCity() + list.get(select).getList().get(position).getDetail_address());

            holder.item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before finish so the activity does not close with
                    // its window still attached.
                    dlg.dismiss();

                    Intent data = getIntent();
                    data.putExtra("Consignee", list.get(select).getList().get(position).getConsignee());
                    data.putExtra("Mobile", list.get(select).getList().get(position).getMobile());
                    data.putExtra("Province", list.get(select).getList().get(position).getProvince());
                    data.putExtra("City", list.get(select).getList().get(position).getCity());
                    data.putExtra("District", list.get(select).getList().get(position).getDistrict());
                    data.putExtra("Detail_address", list.get(select).getList().get(position).getDetail_address());
                    setResult(113, data);
                    finish();


                }
            });


            return convertView;
        }


        class ViewHolder {
            View item;
            TextView name;
            TextView phone;
            TextView adress;
            TextView xian;


        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any 113 result with data, from the search or the detail screen, is passed back unchanged
        // and this screen closes, so the caller gets the address from whichever screen picked it.
        if (resultCode==113&&data!=null){
            setResult(113,data);
            finish();
        }

    }
}
