/*
 * Shows a paged, pull-to-refresh list of after-sale return records for the merchant id and token
 * held by the application object, and lets the user act on each record. onCreate calls initView,
 * which wires the list and calls refreshData; refreshData resets paging and calls loadingMore, and
 * the shared callback appends each page to list and decides when paging stops. OrderAdapter
 * renders list and picks the visible action buttons from each record's return status. Those
 * buttons open other screens or call the return-change API. A broadcast with type 47, or a
 * successful cancel, re-runs refreshData from page one.
 */
package com.welvonor.eopen.ui.shop.order;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welvonor.eopen.bean.RefundsBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as both the refresh and the load listener of the swipe layout, so onRefresh and
 * onLoadMore below both end in the same loadingMore path.
 */
public class AfterSaleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {
    private Context context;
    private LayoutInflater inflater;
    private String token,merchant_id;
    private MyApp myApp;
    private SwipeRefreshLayout swipe_after_sale;
    private ListView lv_after_sale;
    /**
     * Set by refreshData and cleared only in onDataSuccess. After a failed refresh it stays true,
     * so the next successful page still replaces the old rows instead of being appended to them.
     */
    private Boolean isClear = false;
    /**
     * Overwritten by getView for each row it binds, so it only holds the return status of the most
     * recently bound row.
     */
    private int type;

    /**
     * Page number sent to the server, starting at 1. It is incremented after every successful
     * response, including the one that sets noMoreData, and refreshData sets it back to 1.
     */
    private int pageIndex = 1;
    /**
     * Used only in the end-of-data test in onDataSuccess; the request itself sends no page size.
     */
    private int pageNumber = 20;
    /**
     * Lets loadingMore send at most one request at a time. Every callback branch resets it, so a
     * failed request does not block later loads.
     */
    private boolean isLoading = false;
    private boolean noMoreData = false;      //没有更多数据了？
    /**
     * Footer view added to the list. no_RL inside it is the empty-list indicator, and no_text
     * shows the end-of-list text.
     */
    private View no_msg_rl;
    private View no_RL;
    private TextView no_text;
    private String load_str;

    private RelativeLayout search_img_RL;

    /**
     * Values compared against each record's return_status in getView to choose which action
     * buttons a row shows.
     */
    private final int BUYER_APPLY = 1;
    private final int SUPPLIER_AGREE = 5;
    private final int SUPPLIER_RUFUSE = 3;
    private final int BUYER_SENDED = 6;
    private final int RETURN_CLOSE = 7;
    private final int RETURN_FINISH = 10;

    private Handler mHandler;
    private OrderAdapter adapter;
    /**
     * Total record count reported by the server, compared with list.size() to detect the last
     * page.
     */
    private int totalResult;
    private List<RefundsBean> list = new ArrayList<>();
    /**
     * Chooses which swipe indicator a callback stops: true stops the top refresh, false stops the
     * bottom load. refreshData does not set it, so a load started from initView, the broadcast or
     * a cancel uses the value last set by onRefresh or onLoadMore.
     */
    private boolean isRefresh = false;
    /**
     * Always two decimals, so for example 3.5 is shown as "3.50".
     */
    private DecimalFormat mDecimalFormat = new DecimalFormat("0.00");
    /**
     * Progress dialog that the callbacks dismiss, checking first that it is non-null and showing.
     */
    private Dialog windowsBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale);
        context = this;
        // The token and merchant id are read once here and sent with every list and change request
        // below.
        myApp = (MyApp) getApplicationContext();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        inflater = getLayoutInflater();
        // Handler created on the UI thread; onRefresh uses it to delay the reload.
        mHandler = new  Handler();
        initView();
        // initView has already sent the first request by the time the receiver is registered.
        initReceiver();
    }

    private void initView() {
        swipe_after_sale = (SwipeRefreshLayout) findViewById(R.id.swipe_after_sale);
        lv_after_sale = (ListView) findViewById(R.id.lv_after_sale);
        search_img_RL=(RelativeLayout) findViewById(R.id.search_img_RL);
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);
        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        lv_after_sale.addFooterView(no_msg_rl);
        adapter = new OrderAdapter();
        lv_after_sale.setAdapter(adapter);
        swipe_after_sale.setOnRefreshListener(this);
        swipe_after_sale.setOnLoadListener(this);
        search_img_RL.setOnClickListener(search);

        findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Kept in a field so the list callbacks can dismiss it when the first response arrives.
        windowsBar = ProgressBarHelper.createWindowsBar(this);
        refreshData();
    }

    /**
     * Resets all paging state before loadingMore. Because noMoreData and isLoading are forced
     * false here, a refresh always sends a request, even while an earlier one is still pending.
     */
    private void refreshData() {
        isClear = true;
        totalResult=0;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;
        loadingMore();
    }
    private void loadingMore() {
        // Skips the call while a request is pending or after the last page was reached. A
        // load-more gesture in either state sends nothing.
        if ((!isLoading) && (!noMoreData)) {
            isLoading = true;
            // The "3" sent here matches the order_type 3 that the item click passes to the detail
            // screen. pageIndex is sent as a decimal string.
            MyNet.Inst().orderReturn(AfterSaleActivity.this,merchant_id,token,"3",pageIndex+"","1","","","","","","",callback);
        }
    }
    /**
     * One callback shared by every page request. It reads isClear, isRefresh and pageIndex at the
     * moment the response arrives, not when the request was sent.
     */
    ApiCallback callback = new ApiCallback() {
        @Override
        public void onNetError(String data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            isLoading = false;
            if (isRefresh) {
                swipe_after_sale.setRefreshing(false, "刷新失败");
            } else {
                swipe_after_sale.setLoading(false, "加载失败");
            }
            AlertHelper.create1BTAlert(AfterSaleActivity.this,data);
        }
        @Override
        public void onDataSuccess(JSONObject data) {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            //清空
            if(isClear){
                list.clear();
            }
            // Both values are read from the nested "data" object. An exception is printed and
            // swallowed, so the UI updates below still run. total is parsed first, so if it fails,
            // no rows from this page are added.
            try {
                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                list.addAll(JSON.parseArray(data.getJSONObject("data").getString("data"), RefundsBean.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Shows the empty indicator in the footer only when no rows are held at all.
            if (list.size() == 0) {
                no_RL.setVisibility(View.VISIBLE);
            } else {
                no_RL.setVisibility(View.GONE);
            }

            adapter.notifyDataSetChanged();
            if (isRefresh) {
                swipe_after_sale.setRefreshing(false, "刷新成功");
            } else {
                swipe_after_sale.setLoading(false, "加载成功");
            }
            isClear = false;

            // Stops paging when the list is empty, when the first page's total is at most
            // pageNumber, or when every row is loaded. Example: total 12 stops after page 1,
            // because 12 < 20. Total 45 with pages of 20 gives list sizes of 20, 40 and then 45,
            // and the third page stops because 45 == 45.
            if ((list.size() == 0) || (pageIndex==1 && totalResult<pageNumber) || (pageIndex==1 && totalResult==pageNumber) || list.size() == totalResult) {
                noMoreData = true;
                // At the end of the data the footer shows a notice only if there are no rows;
                // otherwise its text is cleared.
                if (adapter.getCount() == 0) {
                    load_str = "抱歉,暂时没有";
                } else {
                    load_str = "";
                }
                no_text.setText(load_str);
                adapter.notifyDataSetChanged();
            }
            // Advances even on the final page. Later loads are still blocked by noMoreData until
            // refreshData resets both values.
            pageIndex++;
            isLoading = false;
        }

        @Override
        public void onDataError(JSONObject data) {
            // Unlike onDataSuccess, this branch leaves list, isClear and pageIndex unchanged, so a
            // retry asks for the same page again.
            isLoading = false;
            if (isRefresh) {
                swipe_after_sale.setRefreshing(false, "刷新失败");
            } else {
                swipe_after_sale.setLoading(false, "加载失败");
            }
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
            // Assumes the error object carries a "msg" string, which is shown in a one-button
            // alert.
            AlertHelper.create1BTAlert(AfterSaleActivity.this,data.getString("msg"));
        }
    };
    //init receiver对广播进行注册
    private void initReceiver() {
        // Listens for this app-wide action. The type extra inside the intent decides what happens.
        IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
        registerReceiver(receiver, intentFilter);
    }
    //创建broadcast Reciver
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
            switch (type) {
                // Type 47 reloads the list from page one; any other type is ignored.
                case 47:       //刷新数据
                    refreshData();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Paired with registerReceiver in initReceiver, so no broadcast reaches this activity
        // after it is destroyed.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including those for request codes 150, 110 and 251 started here, goes
        // straight to the superclass. Reloading after those screens depends on the type-47
        // broadcast.
        switch (resultCode){
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Adapter that reads the activity's list directly. Each change to list is followed by
     * notifyDataSetChanged in the callback.
     */
    public class OrderAdapter extends BaseAdapter {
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
            // Inflates and looks up the row's views only when no recycled view is given. Otherwise
            // it reuses the ViewHolder stored in the view's tag.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.item_lv_after_sale,null);
                holder=new ViewHolder();
                holder.tv_after_sale_shop_name=(TextView) convertView.findViewById(R.id.tv_after_sale_shop_name);
                holder.tv_after_sale_return_sn=(TextView) convertView.findViewById(R.id.tv_after_sale_return_sn);
                holder.tv_after_sale_return_mode_name=(TextView)convertView.findViewById(R.id.tv_after_sale_return_mode_name);
                holder.tv_after_sale_return_status_name=(TextView) convertView.findViewById(R.id.tv_after_sale_return_status_name);
                holder.tv_after_sale_product_name=(TextView) convertView.findViewById(R.id.tv_after_sale_product_name);
                holder.tv_after_sale_num=(TextView) convertView.findViewById(R.id.tv_after_sale_num);
                holder.tv_after_sale_style_value=(TextView) convertView.findViewById(R.id.tv_after_sale_style_value);
                holder.tv_after_sale_create_date=(TextView) convertView.findViewById(R.id.tv_after_sale_create_date);
                holder.tv_after_sale_selling=(TextView) convertView.findViewById(R.id.tv_after_sale_selling);
                holder.tv_after_sale_return_money=(TextView) convertView.findViewById(R.id.tv_after_sale_return_money);
                holder.tv_after_sale_express_fee=(TextView) convertView.findViewById(R.id.tv_after_sale_express_fee);
                holder.tv_after_sale_self=(TextView) convertView.findViewById(R.id.tv_after_sale_self);
                holder.tv_after_sale_cancel_refund=(TextView) convertView.findViewById(R.id.tv_after_sale_cancel_refund);
                holder.tv_after_sale_apply_again=(TextView) convertView.findViewById(R.id.tv_after_sale_apply_again);
                holder.tv_after_sale_contact_diankai=(TextView) convertView.findViewById(R.id.tv_after_sale_contact_diankai);
                holder.tv_after_sale_send=(TextView) convertView.findViewById(R.id.tv_after_sale_send);
                holder.tv_after_sale_logistics=(TextView) convertView.findViewById(R.id.tv_after_sale_logistics);
                holder.tv_after_sale_contact_seller=(TextView) convertView.findViewById(R.id.tv_after_sale_contact_seller);
                holder.iv_after_sale_goods=(ImageView) convertView.findViewById(R.id.iv_after_sale_goods);
                holder.iv_after_sale_gift = (ImageView) convertView.findViewById(R.id.iv_after_sale_gift);
                holder.rlyt_after_sale_item=(RelativeLayout) convertView.findViewById(R.id.rlyt_after_sale_item);
                holder.llyt_after_sale_btn=(LinearLayout) convertView.findViewById(R.id.llyt_after_sale_btn);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

                // Binds the text fields of the record at this position. The shop name is shown
                // with a trailing ">".
                holder.tv_after_sale_shop_name.setText(list.get(position).getMerchant_name()+">");
                holder.tv_after_sale_return_sn.setText(list.get(position).getReturn_sn());
                holder.tv_after_sale_return_mode_name.setText(list.get(position).getReturn_mode_name());
                holder.tv_after_sale_return_status_name.setText(list.get(position).getReturn_status_name());
                holder.tv_after_sale_product_name.setText(list.get(position).getProduct_name());
                holder.tv_after_sale_num.setText("x"+list.get(position).getProduct_num());
                holder.tv_after_sale_style_value.setText(list.get(position).getStyle_value());
                holder.tv_after_sale_create_date.setText(list.get(position).getCreate_date());
                // selling, return_money and express_fee must be numeric strings;
                // Double.parseDouble throws on anything else.
                holder.tv_after_sale_selling.setText("¥"+mDecimalFormat.format(Double.parseDouble(list.get(position).getSelling())));
                // The refund shown includes shipping. Example: return_money "50" and express_fee
                // "8" are shown as "¥58.00".
                holder.tv_after_sale_return_money.setText("¥"+mDecimalFormat.format(Double.parseDouble(list.get(position).getReturn_money())+Double.parseDouble(list.get(position).getExpress_fee())));
                holder.tv_after_sale_express_fee.setText("¥"+mDecimalFormat.format(Double.parseDouble(list.get(position).getExpress_fee())));
                ImageLoader.getInstance().displayImage(list.get(position).getPic(),holder.iv_after_sale_goods);
            // order_kind 1 shows the gift badge. Any other number hides it, which also clears a
            // badge left on a recycled row.
            if (Integer.parseInt(list.get(position).getOrder_kind()) == 1) {
                holder.iv_after_sale_gift.setVisibility(View.VISIBLE);
            } else {
                holder.iv_after_sale_gift.setVisibility(View.GONE);
            }
                // from_user 0 labels the row as self-operated goods; any other value labels it as
                // consignment goods.
                if(Integer.parseInt(list.get(position).getFrom_user())==0){
                    holder.tv_after_sale_self.setText("自营商品");
                }else{
                    holder.tv_after_sale_self.setText("代销商品");
                }

                // Statuses 1, 5, 3 and 6 each set the visibility of all six buttons, so a recycled
                // row never keeps buttons from its earlier record. Example: status 5 shows cancel,
                // send and contact-seller.
                type = Integer.parseInt(list.get(position).getReturn_status());
                switch (type) {
                    case BUYER_APPLY:
                        holder.llyt_after_sale_btn.setVisibility(View.VISIBLE);
                        holder.tv_after_sale_cancel_refund.setVisibility(View.VISIBLE);
                        holder.tv_after_sale_apply_again.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_contact_diankai.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_send.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_logistics.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_contact_seller.setVisibility(View.VISIBLE);
                        break;
                    case SUPPLIER_AGREE:
                        holder.llyt_after_sale_btn.setVisibility(View.VISIBLE);
                        holder.tv_after_sale_cancel_refund.setVisibility(View.VISIBLE);
                        holder.tv_after_sale_apply_again.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_contact_diankai.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_send.setVisibility(View.VISIBLE);
                        holder.tv_after_sale_logistics.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_contact_seller.setVisibility(View.VISIBLE);
                        break;
                    case SUPPLIER_RUFUSE:
                        holder.llyt_after_sale_btn.setVisibility(View.VISIBLE);
                        holder.tv_after_sale_cancel_refund.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_apply_again.setVisibility(View.VISIBLE);
                        holder.tv_after_sale_contact_diankai.setVisibility(View.VISIBLE);
                        holder.tv_after_sale_send.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_logistics.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_contact_seller.setVisibility(View.VISIBLE);
                        break;
                    case BUYER_SENDED:
                        holder.llyt_after_sale_btn.setVisibility(View.VISIBLE);
                        holder.tv_after_sale_cancel_refund.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_apply_again.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_contact_diankai.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_send.setVisibility(View.INVISIBLE);
                        holder.tv_after_sale_logistics.setVisibility(View.VISIBLE);
                        holder.tv_after_sale_contact_seller.setVisibility(View.VISIBLE);
                        break;
                    // Closed, finished and unknown statuses hide only the button container. The
                    // child visibilities left over do not matter while it is gone.
                    case RETURN_CLOSE:
                        holder.llyt_after_sale_btn.setVisibility(View.GONE);
                        break;
                    case RETURN_FINISH:
                        holder.llyt_after_sale_btn.setVisibility(View.GONE);
                        break;
                    default:
                        holder.llyt_after_sale_btn.setVisibility(View.GONE);
                        break;
                }
            // The listeners are replaced on every bind. A recycled view therefore captures the
            // current position, not the one it was first created for.
            holder.tv_after_sale_cancel_refund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭退货单状态
                    windowsBar = null;
                    // A new progress dialog replaces the field, so the list callbacks can dismiss
                    // this one too if it is still showing.
                    windowsBar = ProgressBarHelper.createWindowsBar(AfterSaleActivity.this);
                    // The status "7" sent here is the RETURN_CLOSE value, the status that hides a
                    // row's buttons.
                    MyNet.Inst().changeReturn(context, token, merchant_id, list.get(position).getOrder_return_id(), "7", "", "", "", "", new ApiCallback() {
                        @Override
                        public void onNetError(String data) {
                            windowsBar.dismiss();
                            AlertHelper.create1BTAlert(context, data);
                        }

                        @Override
                        public void onDataSuccess(JSONObject data) {
                            windowsBar.dismiss();
                            AlertHelper.create1BTAlert(context, data.getString("msg"));
                            // After a successful close the whole list reloads from page one, so
                            // the row's new status and buttons are shown.
                            refreshData();
                        }

                        @Override
                        public void onDataError(JSONObject data) {
                            windowsBar.dismiss();
                            AlertHelper.create1BTAlert(context, data.getString("msg"));
                        }
                    });
                }
            });
            holder.tv_after_sale_apply_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {      //重新申请退货
                    // The two branches differ only in isDeliver, which is false when the order
                    // status name equals the refund text and true otherwise.
                    if(list.get(position).getOrder_status_name().equals("退款")){
                        Intent intent=new Intent(AfterSaleActivity.this,ReturnOrderActivity.class);
                        intent.putExtra("price",list.get(position).getSelling());
                        intent.putExtra("expense", list.get(position).getExpress_fee());
                        intent.putExtra("isDeliver",false);
                        intent.putExtra("order_product_id",list.get(position).getOrder_product_id());
                        startActivityForResult(intent, 150);
                    }else{
                        Intent intent=new Intent(AfterSaleActivity.this,ReturnOrderActivity.class);
                        intent.putExtra("price", list.get(position).getSelling());
                        intent.putExtra("expense", list.get(position).getExpress_fee());
                        intent.putExtra("isDeliver", true);
                        intent.putExtra("order_product_id", list.get(position).getOrder_product_id());
                        startActivityForResult(intent, 150);
                    }
                }
            });

            holder.tv_after_sale_contact_diankai.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On confirm, dials the number directly with ACTION_CALL, which requires the
                    // CALL_PHONE permission. Cancel does nothing.
                    AlertHelper.create2BTAlert(AfterSaleActivity.this, "是否拨打示例客服\n400-000-0000", new AlertCallback() {
                        @Override
                        public void onConfirm(String data) {
                            Intent i = new Intent(Intent.ACTION_CALL,Uri.parse("tel:400-000-0000"));
                            startActivity(i);
                        }
                        @Override
                        public void onCancel() {

                        }
                    });
                }
            });
            holder.tv_after_sale_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //发货
                    Intent intent=new Intent(AfterSaleActivity.this,SendReturnExpressActivity.class);
                    // The send-shipment screen gets the return id and the return address id of
                    // this record.
                    intent.putExtra("order_return_id",list.get(position).getOrder_return_id());
                    intent.putExtra("return_address_id",list.get(position).getReturn_address_id());
                    startActivityForResult(intent, 110);
                }
            });
            holder.tv_after_sale_logistics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //物流
                    Intent intent=new Intent(AfterSaleActivity.this,GoodsWebViewActivity.class);
                    // Opens the web view in express-detail mode with sharing off, passing the
                    // logistics company id and the delivery number.
                    intent.putExtra("ExpressDetail",true);
                    intent.putExtra("is_share",false);
                    intent.putExtra("Logistics_company_id",list.get(position).getLogistics_company_id());
                    intent.putExtra("Logistics_order",list.get(position).getDelivery_sn());
                    startActivity(intent);
                }
            });

            holder.tv_after_sale_contact_seller.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //联系卖家
                    if (io.rong.imkit.RongIM.getInstance() != null) {
                        RongIM.getInstance().startPrivateChat(context,list.get(position).getSupplier_id() , "供应商");
                    }
                }
            });

            holder.rlyt_after_sale_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //详情
                    Intent intent=new Intent(AfterSaleActivity.this,AfterSaleDetailActivity.class);
                    // Passes the return status as an int, so return_status must parse as a number,
                    // and order_type 3, the same value the list request sends.
                    intent.putExtra("type",Integer.parseInt(list.get(position).getReturn_status()));
                    intent.putExtra("order_type", 3);
                    intent.putExtra("order_return_id",list.get(position).getOrder_return_id());
                    startActivity(intent);
                }
            });
            return convertView;
        }

        /**
         * Caches the row's views in the tag so getView doesn't repeat findViewById on recycled
         * rows.
         */
        class ViewHolder{
            TextView tv_after_sale_shop_name,tv_after_sale_return_sn,tv_after_sale_return_mode_name,
            tv_after_sale_return_status_name,tv_after_sale_product_name,tv_after_sale_num,tv_after_sale_style_value,
            tv_after_sale_create_date,tv_after_sale_selling,tv_after_sale_return_money,tv_after_sale_express_fee,
            tv_after_sale_self,tv_after_sale_cancel_refund,tv_after_sale_apply_again,tv_after_sale_contact_diankai,
            tv_after_sale_send,tv_after_sale_logistics,tv_after_sale_contact_seller;
            ImageView iv_after_sale_goods, iv_after_sale_gift;
            RelativeLayout rlyt_after_sale_item;
            LinearLayout llyt_after_sale_btn;
        }
    }


    @Override
    public void onRefresh() {
        // The reload starts 2 seconds after the pull. isRefresh is set inside the delayed task, so
        // the callback then stops the refresh indicator.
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
        // When all data is loaded, no request is sent; a fresh Handler stops the load indicator
        // after 1 second with the no-more text.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipe_after_sale.setLoading(false, "没有更多");
                }
            }, 1000);
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
        } else {
            // Marks this as a bottom load before the request, so the callback stops the load
            // indicator and not the refresh one.
            isRefresh = false;
            loadingMore();
        }
    }
        /**
         * Opens the order search screen with request code 251; its result also goes only to the
         * superclass.
         */
        View.OnClickListener search=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(AfterSaleActivity.this,OrderSearchActivity.class);
                startActivityForResult(intent, 251);
            }
        };

}
