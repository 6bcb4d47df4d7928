/*
 * Shows one order's details and the actions each role may take on it. onCreate reads the order
 * number, role and flags from the launching intent. Every onResume then refetches the order
 * through MyNet.orderDetail, fills the price, address, invoice and logistics views, and stores the
 * result in orderDetailBean and order_type. After that, getInitS picks which role row and buttons
 * are visible. Button clicks either post a status change with a progress dialog or start another
 * screen, and onActivityResult adjusts the views from the codes those screens use. QuickBugAdapter
 * lists the products two at a time until expanded and offers buyers per-item returns.
 */
package com.welvonor.eopen.ui.shop.order;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.welvonor.eopen.bean.InvoiceBean;
import com.welvonor.eopen.bean.OrderDetailBean;
import com.welvonor.eopen.bean.OrderInfoBean;
import com.welvonor.eopen.bean.OrderProductBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.im.contacts.KeHuDetailActivity;
import com.welvonor.eopen.ui.shop.product.FillOrderActivity;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.ui.shop.product.OrderConfirmActivity;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the shared click listener for the role action buttons wired in getInitS; its
 * onClick dispatches on the clicked view id.
 */
public class OrderGoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    private QuickBugAdapter adapter;
    private MyListView listview;
    private Context context;
    private TextView total;
    private TextView expense;
    private TextView prefer;
    private TextView shouyi;
    private TextView real_price;
    private TextView total_price;
    /**
     * 收件人信息
     */
    private TextView name_num, user_tel, address;
    private View open_BT;
    private View top_LL;
    private View left_RL;
    private TextView pay_time;
    private TextView pay_type;
    private TextView order_time;
    private TextView order_status;
    private TextView pay_statu;
    private TextView fahuo_time;
    private TextView yundanNum;
    private TextView buyer_message;
    private TextView sale_server;
    private TextView contactinfo;
    private TextView express_name, express_num;

    private LinearLayout invoice_LL;
    private TextView invoice_title;
    private TextView invoice_name;
    private TextView invoice_address;


    /**
     * Progress dialog for the current request. Each action method replaces it with a new one just
     * before its call, and every callback dismisses whatever this field holds when it runs.
     */
    private Dialog windowsBar;
    private String token;
    private String order_sn;


    private MyApp myApp;
    /**
     * Formats the computed payable amount with two decimals. It is static, so all instances share
     * the one built in initView, and initView runs in onCreate before onResume starts the first
     * load that uses it.
     */
    private static DecimalFormat df;
    private LayoutInflater inflater;

    /**
     * Whether the product list shows every row instead of the first two. Only setListSize sets it,
     * to true, and nothing clears it, so once expanded the list stays expanded while this activity
     * lives.
     */
    private Boolean isAll = false;
    private TextView top_tittle;
    private TextView contact;

    /**
     * Status label of the loaded order, such as "待付款" or "已发货". getInitS and the adapter compare
     * it with literal labels, so it must be set before either reads it. It stays null until the
     * first successful load.
     */
    private String order_type;
    private String merchant_id;
    /**
     * Backing list of the adapter. Each load clears and refills this same instance rather than
     * assigning a new list, so the adapter always reads the current products.
     */
    private List<OrderProductBean> products_list = new ArrayList<OrderProductBean>();
    private OrderDetailBean orderDetailBean;
    /**
     * Set when a screen started with request code 150 (payment or an item return) reports success.
     * The adapter then hides every return button regardless of each item's state.
     */
    private boolean isReturn = false;

    private TextView tv_agent_remind_send;//代理商提醒发货，信息完善
    private TextView tv_agent_logistics;
    private TextView tv_supplier_cancel;//供应商取消
    private TextView tv_supplier_send;//供应商发货
    TextView update_sendexpress;
    private TextView tv_supplier_logistics;//供应商发货后物流
    private TextView tv_buyer_logistics;//客户即订货商物流
    private TextView tv_buyer_cancel;//客户取消
    private TextView tv_buyer_pay;//客户付款
    private TextView tv_buyer_remind_send;//客户提醒发货
    private TextView tv_buyer_confirm_receiving;//即客户确认收货
    private TextView tv_buyer_notice_gift;//即客户下待送出礼物通知收礼人
    private TextView tv_order_detail_order;//订货商信息
    private TextView tv_order_detail_supplier_msg;//售后留言信息
    private int user_type;//1: 供应商,2:代理商，3：客户
    //展示各配送方式下不同角色界面
    private LinearLayout llyt_lv_order_agent;
    private LinearLayout llyt_lv_order_supplier;
    private LinearLayout llyt_lv_order_buyer;
    private RelativeLayout rlyt_order_detail_profit;
    private LinearLayout llyt_order_detail_btn;
    private RelativeLayout llyt_order_detail_order;
    /**
     * 来自OrderMsgActivity的标志
     */
    private boolean fromOrderMsg;
    private boolean no_statue;//隐藏下部分的按钮

    private OrderInfoBean mOrderInfoBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ordergoodsdetail);
        inflater = LayoutInflater.from(this);
        context = this;
        myApp = (MyApp) getApplicationContext();
        // The token and merchant id are read once here; every network call in this activity sends
        // these cached values.
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        // initData must run before onResume, because the order number, role and no_statue flag it
        // reads drive the first load and getInitS.
        initData();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the order is refetched after shipping, paying,
        // returning or editing elsewhere. Without an order number nothing is fetched, and any
        // progress dialog still showing is closed.
        if (StringUtils.isNotEmpty(order_sn)) {
            loadOrderDetail();
        } else {
            if (windowsBar != null && windowsBar.isShowing()) {
                windowsBar.dismiss();
            }
        }
    }

    private void initData() {
        // Both branches read the same three extras with the same defaults: a missing user_type
        // falls back to 3, the buyer role, and a missing no_statue to false.
        fromOrderMsg = getIntent().getBooleanExtra("OrderMsgActivity", false);
        if (fromOrderMsg) {
            order_sn = getIntent().getStringExtra("order_sn");
            user_type = getIntent().getIntExtra("user_type", 3);
            no_statue = getIntent().getBooleanExtra("no_statue", false);

        } else {
            order_sn = getIntent().getStringExtra("order_sn");
            user_type = getIntent().getIntExtra("user_type", 3);
            no_statue = getIntent().getBooleanExtra("no_statue", false);
        }

    }

    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        top_tittle.setText("订单详情");
        listview = (MyListView) findViewById(R.id.listview);
        adapter = new QuickBugAdapter();
        listview.setAdapter(adapter);
        top_LL = findViewById(R.id.top_LL);
        top_LL.setVisibility(View.VISIBLE);

        pay_time = (TextView) findViewById(R.id.pay_time);

        pay_type = (TextView) findViewById(R.id.pay_type);
        order_time = (TextView) findViewById(R.id.order_time);
        order_status = (TextView) findViewById(R.id.order_status);

        shouyi = (TextView) findViewById(R.id.shouyi);
        real_price = (TextView) findViewById(R.id.real_price);

        name_num = (TextView) findViewById(R.id.name_num);
        user_tel = (TextView) findViewById(R.id.user_tel);
        address = (TextView) findViewById(R.id.address);


        express_name = (TextView) findViewById(R.id.express_name);
        express_num = (TextView) findViewById(R.id.express_num);

        contact = (TextView) findViewById(R.id.contact);
        open_BT = findViewById(R.id.open_BT);
        //获取地址
        address = (TextView) findViewById(R.id.address);


        expense = (TextView) findViewById(R.id.expense);
        total_price = (TextView) findViewById(R.id.total_price);
        pay_statu = (TextView) findViewById(R.id.pay_statu);
        fahuo_time = (TextView) findViewById(R.id.fahuo_time);
        yundanNum = (TextView) findViewById(R.id.yundanNum);
        buyer_message = (TextView) findViewById(R.id.buyer_message);
        sale_server = (TextView) findViewById(R.id.sale_server);
        contactinfo = (TextView) findViewById(R.id.contactinfo);

        prefer = (TextView) findViewById(R.id.prefer);
        total = (TextView) findViewById(R.id.total);
        //发票视图
        invoice_LL = (LinearLayout) findViewById(R.id.invoice_LL);
        invoice_title = (TextView) findViewById(R.id.invoice_title);
        invoice_name = (TextView) findViewById(R.id.invoice_name);
        invoice_address = (TextView) findViewById(R.id.invoice_address);

        tv_order_detail_order = (TextView) findViewById(R.id.tv_order_detail_order);
        rlyt_order_detail_profit = (RelativeLayout) findViewById(R.id.rlyt_order_detail_profit);
        tv_order_detail_supplier_msg = (TextView) findViewById(R.id.tv_order_detail_supplier_msg);
        llyt_order_detail_order = (RelativeLayout) findViewById(R.id.llyt_order_detail_order);
        /**
         * 进入用户详情
         */
        llyt_order_detail_order.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (orderDetailBean.getOrder_user_info() != null) {
                    String user_id = orderDetailBean.getOrder_user_info().getUser_id();
                    MyNet.Inst().Address(OrderGoodsDetailActivity.this, token, merchant_id,
                            user_id, orderDetailBean.getConsignee(), new ApiCallback() {

                                @Override
                                public void onNetError(String data) {

                                }

                                @Override
                                public void onDataSuccess(JSONObject data) {
                                    // The server payload fills the bean. The nick name, user id,
                                    // head image and mobile from the order's user info then
                                    // overwrite its fields. "total" carries the size of its list
                                    // as a string, for example "3" for three entries, so getList
                                    // must not return null.
                                    ContactSupplierBean supplierBean = new ContactSupplierBean();
                                    supplierBean = JSON.parseObject(data.getString("data"), ContactSupplierBean.class);
                                    if (supplierBean != null) {
                                        Intent intent = new Intent(OrderGoodsDetailActivity.this, KeHuDetailActivity.class);
                                        Bundle bundle = new Bundle();
                                        supplierBean.setConsignee(orderDetailBean.getOrder_user_info().getUser_nick());
                                        supplierBean.setUse_user_id(orderDetailBean.getOrder_user_info().getUser_id());
                                        supplierBean.setLogo(orderDetailBean.getOrder_user_info().getHead_img());
                                        supplierBean.setMobile(orderDetailBean.getOrder_user_info().getMobile());
                                        bundle.putSerializable("customerbean", supplierBean);
                                        bundle.putString("total", supplierBean.getList().size() + "");
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }

                                }

                                @Override
                                public void onDataError(JSONObject data) {
                                }

                            });
                }
            }
        });
        // Opens the after-sale message screen with request code 110. onActivityResult reads the
        // returned message when that screen finishes with result code 110. The extras come from
        // orderDetailBean, so this also needs a completed load.
        findViewById(R.id.iv_order_detail_supplier_msg).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //售后留言操作
                Intent intent = new Intent(OrderGoodsDetailActivity.this, AfterSaleMsgActivity.class);
                intent.putExtra("user_type", user_type);
                intent.putExtra("order_sn", order_sn);
                intent.putExtra("merchant_name", orderDetailBean.getMerchant_name());
                intent.putExtra("contactinfo", orderDetailBean.getContactinfo());
                intent.putExtra("supplier_msg", orderDetailBean.getSupplier_msg());
                startActivityForResult(intent, 110);
            }
        });
        // Copies the text of express_num, which loadOrderDetail fills with the order number. Below
        // Honeycomb only the older text clipboard service exists, so each copy handler branches on
        // the SDK level before writing and then confirms with an alert.
        findViewById(R.id.tv_order_detail_copy_order).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String code = express_num.getText().toString().trim();
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplicationContext()
                            .getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                    clipboard.setText(code);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
                            .getSystemService(getApplicationContext().CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText(code, code);
                    clipboard.setPrimaryClip(clip);
                }
                AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this, "复制成功！");
            }
        });
        left_RL.setOnClickListener(left);
        open_BT.setOnClickListener(open);
        // Copies the logistics number shown in yundanNum, which the load fills from
        // getLogistics_order.
        findViewById(R.id.tv_order_detail_copy_logistics).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String code = yundanNum.getText().toString().trim();
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplicationContext()
                            .getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                    clipboard.setText(code);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
                            .getSystemService(getApplicationContext().CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText(code, code);
                    clipboard.setPrimaryClip(clip);
                }
                AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this, "复制成功！");
            }
        });
        // Copies whatever the consignee views currently show, joined with commas: name "A", phone
        // "1" and address "B" become "A,1,B". This includes the "未填写" placeholder or the "收件人："
        // prefix added in onActivityResult.
        findViewById(R.id.llyt_consignee_detail).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String code = name_num.getText().toString().trim() + "," + user_tel.getText().toString().trim() + ","
                        + address.getText().toString().trim();
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplicationContext()
                            .getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                    clipboard.setText(code);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
                            .getSystemService(getApplicationContext().CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText(code, code);
                    clipboard.setPrimaryClip(clip);
                }
                AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this, "复制成功！");
            }
        });
        update_sendexpress = (TextView) findViewById(R.id.update_sendexpress);
        // Opens the ship screen in update mode with the carrier id of the loaded order and the
        // carrier name currently on screen. It is started without a request code; the refetch in
        // onResume picks up any change.
        update_sendexpress.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(OrderGoodsDetailActivity.this, SendExpressActivity.class);
                it.putExtra("order_sn", order_sn);
                it.putExtra("isUpdate", true);
                it.putExtra("logistics_company_id", orderDetailBean.getLogistics_company_id());
                it.putExtra("express", express_name.getText());
                startActivity(it);
            }
        });

        llyt_lv_order_agent = (LinearLayout) findViewById(R.id.llyt_lv_order_agent);
        llyt_lv_order_supplier = (LinearLayout) findViewById(R.id.llyt_lv_order_supplier);
        llyt_lv_order_buyer = (LinearLayout) findViewById(R.id.llyt_lv_order_buyer);
        llyt_order_detail_btn = (LinearLayout) findViewById(R.id.llyt_order_detail_btn);

        tv_agent_remind_send = (TextView) findViewById(R.id.tv_agent_remind_send);
        tv_agent_logistics = (TextView) findViewById(R.id.tv_agent_logistics);
        tv_supplier_cancel = (TextView) findViewById(R.id.tv_supplier_cancel);
        tv_supplier_send = (TextView) findViewById(R.id.tv_supplier_send);
        tv_supplier_logistics = (TextView) findViewById(R.id.tv_supplier_logistics);
        tv_buyer_logistics = (TextView) findViewById(R.id.tv_buyer_logistics);
        tv_buyer_cancel = (TextView) findViewById(R.id.tv_buyer_cancel);
        tv_buyer_pay = (TextView) findViewById(R.id.tv_buyer_pay);
        tv_buyer_remind_send = (TextView) findViewById(R.id.tv_buyer_remind_send);
        tv_buyer_confirm_receiving = (TextView) findViewById(R.id.tv_buyer_confirm_receiving);
        tv_buyer_notice_gift = (TextView) findViewById(R.id.tv_buyer_notice_gift);
        contactinfo = (TextView) findViewById(R.id.contactinfo);
        contactinfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String code = contactinfo.getText().toString().trim();
                // An empty contact text copies nothing and shows no alert.
                if (StringUtils.isNotEmpty(code)) {
                    String[] parts = code.split(":");
                    String copied = parts.length > 1 ? parts[1] : code;
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getApplicationContext()
                                .getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                        // Only the segment after the first colon is copied. For example, "电话:123"
                        // copies "123". Text without that segment is copied whole.
                        clipboard.setText(copied);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
                                .getSystemService(getApplicationContext().CLIPBOARD_SERVICE);

                        ClipData clip = ClipData.newPlainText(copied, copied);
                        clipboard.setPrimaryClip(clip);
                    }
                    AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this, "复制成功");
                }
            }
        });
        // The formatter and the first progress dialog are built last. onResume, which follows
        // onCreate, either loads the order or dismisses this dialog if it is showing.
        df = new DecimalFormat("0.00");
        windowsBar = ProgressBarHelper.createWindowsBar(this);

    }

    /**
     * 根据订单详情传过来的节点判断角色可做的操作
     */
    public void getInitS() {
        // Each call starts from a known state: the button bar visible and every action button
        // hidden, so buttons shown for an earlier status do not persist after a reload. The
        // branches below reveal the actions for the role and status, or hide the bar when there
        // are none.
        llyt_order_detail_btn.setVisibility(View.VISIBLE);
        contact.setVisibility(View.GONE);
        update_sendexpress.setVisibility(View.GONE);
        tv_agent_remind_send.setVisibility(View.GONE);
        tv_agent_logistics.setVisibility(View.GONE);
        tv_supplier_cancel.setVisibility(View.GONE);
        tv_supplier_send.setVisibility(View.GONE);
        tv_supplier_logistics.setVisibility(View.GONE);
        tv_buyer_logistics.setVisibility(View.GONE);
        tv_buyer_cancel.setVisibility(View.GONE);
        tv_buyer_pay.setVisibility(View.GONE);
        tv_buyer_remind_send.setVisibility(View.GONE);
        tv_buyer_confirm_receiving.setVisibility(View.GONE);
        tv_buyer_notice_gift.setVisibility(View.GONE);
        // An unknown user_type matches no case. Every action button then stays hidden while the
        // bar remains visible and the role rows keep their current visibility.
        switch (user_type) {
            case 1:
                // Suppliers always see the profit row and their own action row. Any status not
                // listed here hides the button bar.
                rlyt_order_detail_profit.setVisibility(View.VISIBLE);
                llyt_lv_order_supplier.setVisibility(View.VISIBLE);

                if (order_type.equals("待付款")) {
                    tv_supplier_cancel.setVisibility(View.VISIBLE);
                } else if (order_type.equals("已支付")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("待采购")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("待发货")) {
                    tv_supplier_send.setVisibility(View.VISIBLE);
                } else if (order_type.equals("准备发货")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("已发货")) {
                    // After shipment the supplier may view logistics or correct the shipment
                    // through update_sendexpress; the send button stays hidden.
                    tv_supplier_logistics.setVisibility(View.VISIBLE);
                    tv_supplier_send.setVisibility(View.GONE);
                    update_sendexpress.setVisibility(View.VISIBLE);

                } else if (order_type.equals("已签收")) {
                    tv_supplier_logistics.setVisibility(View.VISIBLE);
                } else if (order_type.equals("交易成功")) {
                    tv_supplier_logistics.setVisibility(View.VISIBLE);
                } else if (order_type.equals("交易关闭")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("退货处理")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("待送出")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("线下收款")) {
                    // For offline payment the profit row shows only once pay_status is something
                    // other than "未支付". The send button shows only while delivery_status parses to
                    // 0; any other number hides the bar. delivery_status must hold an integer, or
                    // parseInt throws.
                    if (orderDetailBean.getPay_status().equals("未支付")) {
                        rlyt_order_detail_profit.setVisibility(View.GONE);
                    } else {
                        rlyt_order_detail_profit.setVisibility(View.VISIBLE);
                    }
                    if (Integer.parseInt(orderDetailBean.getDelivery_status()) == 0) {
                        tv_supplier_send.setVisibility(View.VISIBLE);
                    } else {
                        llyt_order_detail_btn.setVisibility(View.GONE);
                    }
                } else if (order_type.equals("线下自提")) {
                    // Offline pickup uses the same delivery_status rule; send() then opens the
                    // ship screen with noLogistics set to true.
                    if (Integer.parseInt(orderDetailBean.getDelivery_status()) == 0) {
                        tv_supplier_send.setVisibility(View.VISIBLE);
                    } else {
                        llyt_order_detail_btn.setVisibility(View.GONE);
                    }
                } else {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Agents see the profit row. While "待付款" they get only the contact button, which
                // lives outside the button bar. "已支付" and "待发货" show the reminder button, and
                // shipped or completed states show logistics.
                rlyt_order_detail_profit.setVisibility(View.VISIBLE);
                llyt_lv_order_agent.setVisibility(View.VISIBLE);
                if (order_type.equals("待付款")) {
                    contact.setVisibility(View.VISIBLE);
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("已支付")) {
                    tv_agent_remind_send.setVisibility(View.VISIBLE);
                } else if (order_type.equals("待采购")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("待发货")) {
                    tv_agent_remind_send.setVisibility(View.VISIBLE);
                } else if (order_type.equals("准备发货")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("已发货")) {
                    tv_agent_logistics.setVisibility(View.VISIBLE);
                } else if (order_type.equals("已签收")) {
                    tv_agent_logistics.setVisibility(View.VISIBLE);
                } else if (order_type.equals("交易成功")) {
                    tv_agent_logistics.setVisibility(View.VISIBLE);
                } else if (order_type.equals("交易关闭")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("退货处理")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("待送出")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("线下收款")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("线下自提")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                }
                break;
            case 3:
                rlyt_order_detail_profit.setVisibility(View.GONE);
                llyt_lv_order_buyer.setVisibility(View.VISIBLE);
                // A buyer awaiting payment can fill in the address, cancel or pay. After shipment
                // they can track the parcel or confirm receipt. A "待送出" gift order offers to
                // notify the recipient.
                if (order_type.equals("待付款")) {
                    contact.setVisibility(View.VISIBLE);
                    tv_buyer_cancel.setVisibility(View.VISIBLE);
                    tv_buyer_pay.setVisibility(View.VISIBLE);
                } else if (order_type.equals("已支付")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("待采购")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("待发货")) {
                    tv_buyer_remind_send.setVisibility(View.VISIBLE);
                } else if (order_type.equals("准备发货")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("已发货")) {
                    tv_buyer_logistics.setVisibility(View.VISIBLE);
                    tv_buyer_confirm_receiving.setVisibility(View.VISIBLE);
                } else if (order_type.equals("已签收")) {
                    tv_buyer_logistics.setVisibility(View.VISIBLE);
                } else if (order_type.equals("交易成功")) {
                    tv_buyer_logistics.setVisibility(View.VISIBLE);
                } else if (order_type.equals("交易关闭")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("退货处理")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else if (order_type.equals("待送出")) {
                    tv_buyer_notice_gift.setVisibility(View.VISIBLE);
                } else if (order_type.equals("线下收款")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                    rlyt_order_detail_profit.setVisibility(View.GONE);
                } else if (order_type.equals("线下自提")) {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                } else {
                    llyt_order_detail_btn.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // Listeners are set on every call. setOnClickListener replaces the previous one, so
        // repeated reloads do not stack handlers.
        tv_agent_logistics.setOnClickListener(this);
        tv_agent_remind_send.setOnClickListener(this);
        tv_supplier_cancel.setOnClickListener(this);
        tv_supplier_send.setOnClickListener(this);
        tv_supplier_logistics.setOnClickListener(this);
        tv_buyer_cancel.setOnClickListener(this);
        tv_buyer_pay.setOnClickListener(this);
        tv_buyer_remind_send.setOnClickListener(this);
        tv_buyer_logistics.setOnClickListener(this);
        tv_buyer_confirm_receiving.setOnClickListener(this);
        tv_buyer_notice_gift.setOnClickListener(this);

        /**
         * 联系操作
         */
        contact.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the order form in order-detail mode with request code 666. The existing
                // address is prefilled only when all six parts are non-empty; if any one is empty,
                // none of them is passed.
                Intent intent = new Intent(OrderGoodsDetailActivity.this, FillOrderActivity.class);
                intent.putExtra("isOrderDetail", true);
                intent.putExtra("order_id", orderDetailBean.getOrder_id());
                if (!StringUtils.isEmpty(orderDetailBean.getConsignee())
                        && !StringUtils.isEmpty(orderDetailBean.getMobile())
                        && !StringUtils.isEmpty(orderDetailBean.getProvince())
                        && !StringUtils.isEmpty(orderDetailBean.getCity())
                        && !StringUtils.isEmpty(orderDetailBean.getDistrict())
                        && !StringUtils.isEmpty(orderDetailBean.getDetail_address())) {
                    intent.putExtra("consignee", orderDetailBean.getConsignee());
                    intent.putExtra("mobile", orderDetailBean.getMobile());
                    intent.putExtra("province", orderDetailBean.getProvince());
                    intent.putExtra("city", orderDetailBean.getCity());
                    intent.putExtra("district", orderDetailBean.getDistrict());
                    intent.putExtra("address", orderDetailBean.getDetail_address());
                }
                startActivityForResult(intent, 666);
            }
        });
        // no_statue overrides the role logic above. It hides the contact button and all three role
        // rows, while the button bar keeps the visibility chosen above.
        if (no_statue) {
            contact.setVisibility(View.GONE);
            llyt_lv_order_agent.setVisibility(View.GONE);
            llyt_lv_order_supplier.setVisibility(View.GONE);
            llyt_lv_order_buyer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Several buttons share one action. Both reminder buttons call remindSend, both cancel
        // buttons call cancelOrder, and the three logistics buttons call checkLogistics.
        switch (v.getId()) {
            case R.id.tv_agent_logistics://代理商查看物流信息
                checkLogistics();
                break;
            case R.id.tv_buyer_remind_send:
                remindSend();
                break;
            case R.id.tv_buyer_logistics:
                checkLogistics();
                break;
            case R.id.tv_buyer_cancel://取消订单
                cancelOrder();
                break;
            case R.id.tv_agent_remind_send://代理商信息完善
                remindSend();
                break;
            case R.id.tv_supplier_cancel:
                cancelOrder();
                break;
            case R.id.tv_supplier_send:
                send();
                break;
            case R.id.tv_supplier_logistics:
                checkLogistics();
                break;
            case R.id.tv_buyer_confirm_receiving://确认收货
                confirmReceiving();
                break;
            case R.id.tv_buyer_pay:
                pay();
                break;
            case R.id.tv_buyer_notice_gift:
                String title;
                String content;
                // Shares the gift order's pay_url. The share title, content and logo from the gift
                // share info are used when non-empty, and fixed defaults otherwise.
                // getGif_share_info must not be null. Without a pay_url an alert reports the
                // missing share link.
                if (StringUtils.isNotEmpty(orderDetailBean.getGif_share_info().getTitle())) {
                    title = orderDetailBean.getGif_share_info().getTitle();
                } else {
                    title = "送礼";
                }
                if (StringUtils.isNotEmpty(orderDetailBean.getGif_share_info().getContent())) {
                    content = orderDetailBean.getGif_share_info().getContent();
                } else {
                    content = "收礼物啦！我是你的送礼天使，打开看看都是什么礼物吧？ ";
                }
                // Default share logo, replaced below when the gift share info supplies one.
                String logo = "http://ws.shop.example/scm/resouce/images/weishang/songli.png";
                if (StringUtils.isNotEmpty(orderDetailBean.getGif_share_info().getLogo())) {
                    logo = orderDetailBean.getGif_share_info().getLogo();
                }
                if (StringUtils.isNotEmpty(orderDetailBean.getPay_url())) {
                    Share share = new Share();
                    share.showShare(OrderGoodsDetailActivity.this, title, content, orderDetailBean.getPay_url(), logo);
                } else {
                    AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this, "分享链接丢失");
                }
                break;
            default:
                break;
        }

    }

    public void remindSend() {
        // A fresh progress dialog replaces the field before the request. All three callbacks
        // dismiss it: a network error shows the error text, and both success and data error show
        // the server's "msg".
        windowsBar = ProgressBarHelper.createWindowsBar(this);

        MyNet.Inst().remindSend(context, merchant_id, token, order_sn, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(context, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                windowsBar.dismiss();
                try {
                    AlertHelper.create1BTAlert(context, data.getString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(context, data.getString("msg"));
            }
        });
    }

    /**
     * 查询物流信息
     */

    public void checkLogistics() {
        // Both branches open the web view in express-detail mode, with sharing off, passing the
        // carrier id and logistics number of the loaded order.
        if (fromOrderMsg) {
            Intent intent = new Intent(OrderGoodsDetailActivity.this, GoodsWebViewActivity.class);
            intent.putExtra("ExpressDetail", true);
            intent.putExtra("is_share", false);
            intent.putExtra("Logistics_company_id", orderDetailBean.getLogistics_company_id());
            intent.putExtra("Logistics_order", orderDetailBean.getLogistics_order());
            startActivity(intent);
        } else {
            Intent intent = new Intent(OrderGoodsDetailActivity.this, GoodsWebViewActivity.class);
            intent.putExtra("ExpressDetail", true);
            intent.putExtra("is_share", false);
            intent.putExtra("Logistics_company_id", orderDetailBean.getLogistics_company_id());
            intent.putExtra("Logistics_order", orderDetailBean.getLogistics_order());
            startActivity(intent);
        }
    }

    /**
     * 取消订单
     */

    public void cancelOrder() {
        windowsBar = ProgressBarHelper.createWindowsBar(this);

        MyNet.Inst().Ordercancel(context, merchant_id, token, order_sn, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(context, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                windowsBar.dismiss();
                try {
                    // Confirming the success alert hides the whole button bar; the role rows stay
                    // as they are until the next load reruns getInitS.
                    AlertHelper.create1BTAlert(context, "取消成功", new AlertCallback() {

                        @Override
                        public void onConfirm(String data) {
                            llyt_order_detail_btn.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } catch (Exception e) {
                    windowsBar.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(context, data.getString("msg"));
            }

        });
    }

    private void send() {
        boolean isLogistics = false;
        // Offline pickup ("线下自提") orders set noLogistics to true. Request code 251 goes with the
        // result-code check in onActivityResult, which hides the supplier row.
        if (orderDetailBean.getOrder_type().equals("线下自提")) {
            isLogistics = true;
        }

        Intent intent = new Intent(context, SendExpressActivity.class);
        intent.putExtra("noLogistics", isLogistics);
        intent.putExtra("order_sn", order_sn);
        startActivityForResult(intent, 251);
    }

    /**
     * 当订单状态为待付款的时候去付款
     */
    public void pay() {
        // Uses request code 150, the same code as the item return screen. A successful result from
        // either therefore sets isReturn and hides the role rows.
        Intent intent = new Intent(context, OrderConfirmActivity.class);
        intent.putExtra("order_sn", order_sn);
        intent.putExtra("order_id", orderDetailBean.getOrder_id());
        startActivityForResult(intent, 150);
    }

    /**
     * 点击确认订单，完成交易
     */
    public void confirmReceiving() {
        // Each alert here is shown with an explicit show() call. Success changes no buttons; the
        // new status appears on the next load.
        windowsBar = ProgressBarHelper.createWindowsBar(this);

        MyNet.Inst().Complete(context, merchant_id, token, order_sn, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(context, data).show();
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                windowsBar.dismiss();
                try {
                    AlertHelper.create1BTAlert(context, "交易完成").show();
                } catch (Exception e) {
                    windowsBar.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(context, data.getString("msg")).show();
            }

        });
    }

    private void loadOrderDetail() {
        // Uses the progress dialog from initView or from the last action; each callback closes it
        // only if it is still showing.
        MyNet.Inst().orderDetail(this, merchant_id, token, order_sn, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                // Each load replaces orderDetailBean, so click handlers that read it at click time
                // see the latest order. getProducts must not return null, since addAll throws on a
                // null collection.
                orderDetailBean = JSON.parseObject(data.getString("data"), OrderDetailBean.class);
                products_list.clear();
                products_list.addAll(orderDetailBean.getProducts());

                total.setText("￥" + orderDetailBean.getSelling_prices());
                expense.setText("￥" + orderDetailBean.getExpress_fee());
                prefer.setText("￥" + orderDetailBean.getCut_money());
                shouyi.setText("￥" + orderDetailBean.getProfit_price());

                // The payable amount is selling price plus shipping minus discount. For example
                // "100" + "10" − "5.5" gives 104.5, shown as "￥104.50". All three fields must
                // parse as numbers, or parseDouble throws before any later view is filled.
                String realString = df.format(
                        Double.parseDouble(orderDetailBean.getSelling_prices()) + Double.parseDouble(orderDetailBean.getExpress_fee())
                                - Double.parseDouble(orderDetailBean.getCut_money()));
                real_price.setText("￥" + realString);
                contactinfo.setText(orderDetailBean.getContactinfo());
                contactinfo.setPaintFlags(contactinfo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                sale_server.setText(orderDetailBean.getMerchant_name());
                buyer_message.setText(orderDetailBean.getBuyer_message());

                yundanNum.setText(orderDetailBean.getLogistics_order());
                pay_time.setText(orderDetailBean.getPay_time());
                fahuo_time.setText(orderDetailBean.getDelivery_date());
                pay_statu.setText(orderDetailBean.getPay_status());

                pay_type.setText(orderDetailBean.getPay_type());
                order_time.setText(orderDetailBean.getOrder_time());
                order_status.setText(orderDetailBean.getOrder_type());
                // The ordering user's row shows only when the order carries user info, the same
                // check its click handler makes.
                if (orderDetailBean.getOrder_user_info() != null) {
                    llyt_order_detail_order.setVisibility(View.VISIBLE);
                    tv_order_detail_order.setText(orderDetailBean.getOrder_user_info().getUser_nick());
                } else {
                    llyt_order_detail_order.setVisibility(View.GONE);
                }
                tv_order_detail_supplier_msg.setText(orderDetailBean.getSupplier_msg());

                // With no consignee the name reads "未填写" and the phone keeps its previous text.
                // The address line below is filled either way by joining province, city, district
                // and detail.
                if (StringUtils.isEmpty(orderDetailBean.getConsignee())) {

                    name_num.setText("未填写");
                } else {

                    name_num.setText(orderDetailBean.getConsignee());

                    user_tel.setText(orderDetailBean.getMobile());
                }

                address.setText(orderDetailBean.getProvince() + orderDetailBean.getCity() + orderDetailBean.getDistrict()
                        + orderDetailBean.getDetail_address());

                total_price.setText("￥" + orderDetailBean.getOrder_amount());
                // When invoice_type is empty, invoice_LL keeps its current visibility. "0" hides
                // it, and any other value shows the invoice from getInvoice, which must then be
                // non-null.
                if(StringUtils.isNotEmpty(orderDetailBean.getInvoice_type())){
                    if (orderDetailBean.getInvoice_type().equals("0")) {
                        invoice_LL.setVisibility(View.GONE);
                    } else {
                        invoiceBean = orderDetailBean.getInvoice();
                        invoice_LL.setVisibility(View.VISIBLE);
                        invoice_title.setText(invoiceBean.getTitle());
                        invoice_name.setText(invoiceBean.getConsignee());
                        invoice_address.setText(invoiceBean.getProvince() + invoiceBean.getCity()
                                + invoiceBean.getDistrict() + invoiceBean.getDetail_address());
                    }
                }
                express_name.setText(orderDetailBean.getLogistics_company_name());
                // express_num shows the order number, which the copy-order button copies.
                express_num.setText(orderDetailBean.getOrder_sn());

                // order_type must be set before getInitS and the adapter refresh below, because
                // both compare it with status labels.
                order_type = orderDetailBean.getOrder_type();

                // The expand button appears only with more than two products, matching the two-row
                // limit in getListSize. For example, three products show two rows plus the button.
                if (products_list.size() <= 2) {
                    open_BT.setVisibility(View.GONE);
                } else {
                    open_BT.setVisibility(View.VISIBLE);
                }
                getInitS();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(OrderGoodsDetailActivity.this, data.getString("msg"));
            }

        });
    }

    /**
     * The back arrow and the system back key both finish with result code 112 and the launching
     * intent, so the caller sees the same result either way.
     */
    OnClickListener left = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Intent intent = getIntent();
            setResult(112, intent);
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        setResult(112, getIntent());
        finish();
    }

    /**
     * Expands the list: isAll makes getCount return the full size, the refresh redraws the rows,
     * and the button hides.
     */
    OnClickListener open = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            setListSize();
            adapter.notifyDataSetChanged();
            open_BT.setVisibility(View.GONE);
        }
    };

    /**
     * getCount follows getListSize, so only the first two products are drawn until the list is
     * expanded.
     */
    class QuickBugAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return getListSize();
        }

        @Override
        public Object getItem(int position) {

            // Indexes the full list, so positions beyond the visible count are valid.
            return products_list.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        public class ViewHolder {
            ImageView pic;
            TextView description;
            TextView income;
            TextView quick_num;
            TextView express_name, express_num;
            TextView tuihuo_TV;
            TextView price;
            TextView stock;
            TextView money;
            TextView tv_gift_order_detail;
            RelativeLayout rlyt_order_detail_item;
            View express_LL;
        }

        /**
         * Looks up the row's views once per inflated row; recycled rows reuse these references
         * through the view tag.
         */
        private void fillHolder(ViewHolder h, View v) {
            h.pic = (ImageView) v.findViewById(R.id.pic);
            h.description = (TextView) v.findViewById(R.id.description);
            h.income = (TextView) v.findViewById(R.id.income);
            h.quick_num = (TextView) v.findViewById(R.id.quick_num);
            h.express_name = (TextView) v.findViewById(R.id.express_name);
            h.express_num = (TextView) v.findViewById(R.id.express_num);
            h.tuihuo_TV = (TextView) v.findViewById(R.id.tuihuo_TV);
            h.price = (TextView) v.findViewById(R.id.price);
            h.stock = (TextView) v.findViewById(R.id.stock);
            h.money = (TextView) v.findViewById(R.id.money);
            h.tv_gift_order_detail = (TextView) v.findViewById(R.id.tv_gift_order_detail);
            h.rlyt_order_detail_item = (RelativeLayout) v.findViewById(R.id.rlyt_order_detail_item);
        }

        /**
         * Holds the product of the row being bound. Each getView overwrites it, so the click
         * handlers below read products_list by position instead.
         */
        private OrderProductBean orderProductBean;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.order_detail_item, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            orderProductBean = products_list.get(position);
            ImageLoader.getInstance().displayImage(orderProductBean.getThumb(), holder.pic);
            holder.description.setText(orderProductBean.getProduct_name());
            holder.money.setText("￥" + orderProductBean.getSelling_price());
            holder.quick_num.setText("数量: " + orderProductBean.getNum());
            // Joins the spec values with slashes and drops empty ones. For example, style values
            // "红", "XL" and "" give "规格: 红/XL".
            holder.stock.setText("规格: " + orderProductBean.getSku().getStyle1_value()
                    + getStyle2_value(orderProductBean.getSku().getStyle2_value())
                    + getStyle3_value(orderProductBean.getSku().getStyle3_value()));

            // Only buyers (user_type 3) can see the return button.
            if (user_type != 3) {
                holder.tuihuo_TV.setVisibility(View.GONE);
            } else {
                //当可退货的时候的显示状态，由退货状态判断是否是整单退货
                if (StringUtils.isEmpty(products_list.get(position).getIs_return())
                        && products_list.get(position).getCan_type().equals("1")) {
                    // Gift items never show the button, but the label below is still set.
                    if (orderProductBean.getIs_gift().equals("1")) {
                        holder.tuihuo_TV.setVisibility(View.GONE);
                    } else {
                        holder.tuihuo_TV.setVisibility(View.VISIBLE);
                    }
                    //待发货时显示申请退款，否则显示退货退款
                    if (order_type.equals("待发货")) {
                        System.out.println("申请退款");
                        holder.tuihuo_TV.setText("申请退款");
                    } else {
                        System.out.println("退货退款");
                        holder.tuihuo_TV.setText("退货退款");
                    }
                } else {
                    holder.tuihuo_TV.setVisibility(View.GONE);
                }
                // After a successful payment or return result, or in no_statue mode, the button is
                // hidden whatever the item's own state.
                if (isReturn) {
                    holder.tuihuo_TV.setVisibility(View.GONE);
                }
                if (no_statue) {
                    holder.tuihuo_TV.setVisibility(View.GONE);
                }
            }
            // Rows are recycled, so both branches set every view they touch. Only the
            // strike-through flag is toggled, so clearing it also removes a strike-through left by
            // an earlier gift row.
            if (orderProductBean.getIs_gift().equals("1")) {
                holder.quick_num.setVisibility(View.GONE);
                holder.tv_gift_order_detail.setVisibility(View.VISIBLE);
                holder.money.setPaintFlags(holder.money.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                holder.quick_num.setVisibility(View.VISIBLE);
                holder.tv_gift_order_detail.setVisibility(View.GONE);
                holder.money.setPaintFlags(holder.money.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // A new listener is attached on every bind, replacing the one left by the row's
            // previous item.
            holder.tuihuo_TV.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // isDeliver is false only while the order waits for shipment.
                    boolean isDeliver = true;
                    if (order_type.equals("待发货")) {
                        isDeliver = false;
                    }
                    Intent intent = new Intent(OrderGoodsDetailActivity.this, ReturnOrderActivity.class);
                    // The refund price is the unit selling price times the quantity, passed as a
                    // string: "12.5" and "3" give "37.5". Both fields must parse as numbers.
                    intent.putExtra("price", Double.parseDouble(products_list.get(position).getSelling_price())
                            * Integer.parseInt(products_list.get(position).getNum()) + "");
                    intent.putExtra("expense", orderDetailBean.getExpress_fee());

                    intent.putExtra("isDeliver", isDeliver);
                    intent.putExtra("order_product_id", products_list.get(position).getOrder_product_id());
                    startActivityForResult(intent, 150);
                }

            });
            // Opens the product page in the web view. The ShopGoodsBean is built from the row's
            // name, thumbnail and detail URL, and sharing is enabled.
            holder.rlyt_order_detail_item.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderGoodsDetailActivity.this, GoodsWebViewActivity.class);
                    ShopGoodsBean goodsBean = new ShopGoodsBean();
                    goodsBean.setName(products_list.get(position).getProduct_name());
                    goodsBean.setSpic(products_list.get(position).getThumb());
                    goodsBean.setDetail_url(products_list.get(position).getDetail_url());
                    intent.putExtra("goodsBean", goodsBean);
                    intent.putExtra("is_share", true);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Returns all products when expanded, otherwise at most two. For example, 0 products give 0
     * rows and 1 gives 1. Five give 2 until the list is expanded, then 5.
     */
    private int getListSize() {
        int size = 2;

        if (isAll) {
            size = products_list.size();
        } else if (products_list.size() <= 2) {
            size = products_list.size();
        }
        return size;
    }

    private void setListSize() {
        isAll = true;

    }

    /**
     * Returns the value prefixed with a slash, or an empty string when StringUtils.isEmpty reports
     * it empty, so absent values add no separator.
     */
    private static String getStyle2_value(String style2_value) {
        if (StringUtils.isEmpty(style2_value)) {
            return "";
        } else {
            return "/" + style2_value;
        }
    }

    /**
     * Same rule as getStyle2_value, applied to the third spec value.
     */
    private static String getStyle3_value(String style3_value) {
        if (StringUtils.isEmpty(style3_value)) {
            return "";
        } else {
            return "/" + style3_value;
        }
    }

    /**
     * Invoice of the loaded order, set only when its invoice_type is neither empty nor "0".
     */
    private InvoiceBean invoiceBean;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This checks the result code, not the request code, so any screen finishing with 251
        // hides the supplier row.
        if (resultCode == 251) {
            llyt_lv_order_supplier.setVisibility(View.GONE);
        }
        // Request 150 covers payment and item returns. A true "isSuccess" extra marks the order as
        // returned and hides all three role rows.
        if (requestCode == 150) {
            if (data != null) {
                boolean isSuccess = data.getBooleanExtra("isSuccess", false);
                if (isSuccess) {
                    isReturn = true;
                    llyt_lv_order_agent.setVisibility(View.GONE);
                    llyt_lv_order_supplier.setVisibility(View.GONE);
                    llyt_lv_order_buyer.setVisibility(View.GONE);
                }
            }
        } else if (requestCode == 666) {//填写用户信息
            // Shows the address returned by the order form, with the "收件人：" prefix on the name.
            if (data != null && !"".equals(data)) {
                Bundle b = data.getExtras();
                name_num.setText("收件人：" + b.getString("consignee"));
                user_tel.setText(b.getString("mobile"));
                address.setText(b.getString("province") + b.getString("city") + b.getString("district") + b.getString("address"));
            }
        }
        // Result code 110 from the after-sale message screen carries the updated message; data
        // must be non-null in that case.
        if (resultCode == 110) {
            String msg = data.getStringExtra("msg");
            tv_order_detail_supplier_msg.setText(msg);
        }
    }

}
