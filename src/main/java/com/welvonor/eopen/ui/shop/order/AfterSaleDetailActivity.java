/*
 * Shows one after-sale (return or refund) record and lets the viewer act on it according to their
 * role. onCreate reads the role and record id from the intent, binds the shared views and fetches
 * the record. The callback fills the shared bean, and loadData then picks which widgets and
 * inflated action panels appear from the pair of role and return status. Agree, refuse, refund
 * confirmation, cancel and return shipping each post a new status code through changeReturn and
 * broadcast a refund refresh on success. The refund dialogs split the amount into supplier and
 * agent shares computed in loadData, and check the account balance before confirming, sending the
 * user to recharge when it falls short.
 */
package com.welvonor.eopen.ui.shop.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.PhotoPreviewActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alert.alert.SweetAlertDialog;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.AfterSaleDetailBean;
import com.welvonor.eopen.bean.BigPicBean;
import com.welvonor.eopen.bean.ExpressBean;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.bean.ReturnAddressBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.mine.RechargeActivity;
import com.welvonor.eopen.ui.shop.product.GoodsWebViewActivity;
import com.welvonor.eopen.utils.CommonUtils;
import com.welvonor.eopen.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the single click listener for the fixed buttons registered in setListener and for the
 * buttons in panels that loadData inflates; onClick dispatches on view id.
 */
public class AfterSaleDetailActivity extends BaseActivity implements OnClickListener {

    private Context mContext;
    private ImageView iv_after_sale_detail_contact_DK, iv_after_sale_detail_goods, iv_after_sale_detail_gift;
    private TextView tv_after_sale_detail_name;
    private TextView tv_after_sale_detail_order_status_name,
            tv_after_sale_detail_return_mode_name,
            tv_after_sale_detail_return_sn,
            tv_after_sale_detail_return_status_name,
            tv_after_sale_detail_product_name,
            tv_after_sale_detail_num,
            tv_after_sale_detail_style_value,
            tv_after_sale_detail_create_date,
            tv_after_sale_detail_selling,
            tv_after_sale_detail_return_money,
            tv_after_sale_detail_express_fee,
            tv_after_sale_detail_message,
            tv_after_sale_detail_update_date,
            tv_after_sale_detail_refundMsg,
            tv_after_sale_detail_refuse_reason,
            tv_after_sale_detail_apply_again,
            tv_after_sale_detail_self,
            tv_buyer_logistics,
            tv_buyer_cancel,
            tv_agent_logistics,
            tv_agent_contact_buyer, tv_agent_contact_seller;
    private TextView tv_after_sale_detail_seller,
            tv_after_sale_detail_buyer,
            tv_seller_logistics,
            tv_seller_contact_buyer,
            tv_buyer_apply_modify,
            tv_buyer_apply_address_consignee,
            tv_buyer_apply_address_mobile,
            tv_buyer_apply_address,
            tv_buyer_apply_agree,
            tv_buyer_apply_refuse,
            tv_return_to_seller_logistics,
            tv_return_to_seller_submit;
    private TextView top_tittle;
    private View mView;
    /**
     * Progress dialog created in initView and created again before submit, cancelRefund and
     * refuse. Each network callback dismisses it only when it is non-null and showing, so a second
     * dismiss does nothing.
     */
    private Dialog windowsBar;
    private View left_RL;
    private RelativeLayout rlyt_after_sale_detail_order_detail;
    private LinearLayout llyt_after_sale_detail_buyer,
            llyt_after_sale_detail_agent,
            llyt_after_sale_detail_seller,
            llyt_after_sale_detail_return_msg,
            llyt_after_sale_detail_agent_item,
            llyt_after_sale_detail;
    private LinearLayout llyt_after_sale_detail_refuse_reason;
    private EditText et_return_to_seller_num;
    /**
     * Session credentials are read once from the application object in onCreate and passed to
     * every request made here.
     */
    private String token;
    private String merchant_id;
    /**
     * Read from the intent, with AGENT as the default. loadData switches on it using the literals
     * 1, 2 and 3, which equal AGENT, SUPPLIER and BUYER.
     */
    private int order_type;  //订单类型（1代理商，2卖家，3买家）
    private String order_return_id;
    private AfterSaleDetailBean mAfterSaleDetailBean;
    private String return_address_id;
    /**
     * Parsed from the record's return_status in loadData and compared against the status constants
     * below to choose which panel and buttons show.
     */
    private int type; //退换货状态码
    private LayoutInflater inflater;
    /**
     * Shared by showSelfDialog, showAgentDialog and confirmRefund. True lets the refund request be
     * sent; false makes the confirm button open the recharge screen. A rebate_status other than 0
     * or 1 leaves the value from the previous dialog, which is false before any dialog has set it.
     */
    private boolean enough;
    /**
     * Formats amounts with exactly two decimals, so 12.5 becomes 12.50 and 3 becomes 3.00.
     */
    private DecimalFormat df = new DecimalFormat("0.00");
    private ReturnAddressBean mReturnAddressBean;
    /**
     * Names of logistics companies filled by loadExpressDetail. The array stays null until that
     * request succeeds and is reset to null if parsing fails; the express picker click checks for
     * both null and empty.
     */
    private String[] expressArr;
    /*物流公司列表*/
    private List<ExpressBean> expressList;
    /*key=物流名字 value=物流ID*/
    private Map<String, String> getIdMap = new HashMap<String, String>();
    /*物流公司id*/
    private String logistics_company_id;
    /**
     * Tracking number typed by the buyer, read and trimmed in submit.
     */
    private String delivery_sn;
    /**
     * Thumbnail URLs of the buyer's evidence photos. The grid adapter counts and displays these,
     * so the list must be set before the adapter is attached.
     */
    private List<String> product_pic_thumb;
    private MyAdapter adapter;
    /**
     * The refund dialog that is currently open. confirmRefund dismisses it on success, so it must
     * hold the dialog the confirm button belongs to; contactBuyer uses its own local dialog and
     * does not replace it.
     */
    private Dialog dialog;
    private MyApp myApp;
    /**
     * Role codes matching the order_type values passed in the intent.
     */
    private final int AGENT = 1, SUPPLIER = 2, BUYER = 3;

    //申请售后
    private final int BUYER_APPLY = 1;
    //卖家拒绝、卖家同意
    private final int SUPPLIER_RUFUSE = 3, SUPPLIER_AGREE = 5;
    //买家寄回商品
    private final int BUYER_SENDED = 6;
    //售后取消
    private final int RETURN_CLOSE = 7;
    //等待退款
    private final int WAIT_REFUND = 9;
    //退款完成
    private final int RETURN_FINISH = 10;
    /**
     * return_money starts as the buyer's refund from the record. loadData then adds express_fee to
     * it, so afterwards it is the total refund that the dialogs show and compare.
     */
    private double return_money,express_fee;
    /**
     * Parsed from the record's take_out and used as the cost of consigned goods when the refund is
     * split.
     */
    private double take_out;
    /**
     * take_out plus express_fee. This is the part the current account must cover, so it is what
     * gets compared with the fetched balance.
     */
    private double supplier_refunds;
    /**
     * Buyer's refund minus take_out, computed before express_fee is added to return_money.
     */
    private double agent_refunds;
    /**
     * Holds the first network-error alert from loadExpressDetail, so later network errors there
     * create no further alert.
     */
    private SweetAlertDialog netAlert;
    /**
     * Hidden in initView and shown only after the detail loads, so fields that are only partly
     * filled are never visible.
     */
    private ScrollView sv_after_sale_detail;

    /**
     * Order matters: views must be found before getData, whose callback writes into them, and
     * setListener registers those same views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_sale_detail);
        mContext = this;
        inflater = LayoutInflater.from(mContext);
        myApp = (MyApp) getApplicationContext();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        // With no extra, the screen behaves as the agent view.
        order_type = getIntent().getIntExtra("order_type", AGENT);
        order_return_id = getIntent().getStringExtra("order_return_id");
        initView();
        getData();
        setListener();
    }


    /**
     * Binds the views shared by all roles. Views that exist only in some states are looked up or
     * inflated later, in loadData.
     */
    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);

        top_tittle.setText("售后详情");

        // Created here; the callbacks in getData dismiss it when the response arrives.
        windowsBar = ProgressBarHelper.createWindowsBar(AfterSaleDetailActivity.this);
        llyt_after_sale_detail_agent_item = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_agent_item);
        llyt_after_sale_detail = (LinearLayout) findViewById(R.id.llyt_after_sale_detail);
        tv_after_sale_detail_seller = (TextView) findViewById(R.id.tv_after_sale_detail_seller);
        tv_after_sale_detail_buyer = (TextView) findViewById(R.id.tv_after_sale_detail_buyer);
        tv_after_sale_detail_name = (TextView) findViewById(R.id.tv_after_sale_detail_name);

        tv_after_sale_detail_order_status_name = (TextView) findViewById(R.id.tv_after_sale_detail_order_status_name);
        tv_after_sale_detail_return_mode_name = (TextView) findViewById(R.id.tv_after_sale_detail_return_mode_name);
        tv_after_sale_detail_return_sn = (TextView) findViewById(R.id.tv_after_sale_detail_return_sn);
        tv_after_sale_detail_return_status_name = (TextView) findViewById(R.id.tv_after_sale_detail_return_status_name);
        tv_after_sale_detail_product_name = (TextView) findViewById(R.id.tv_after_sale_detail_product_name);
        tv_after_sale_detail_num = (TextView) findViewById(R.id.tv_after_sale_detail_num);
        tv_after_sale_detail_style_value = (TextView) findViewById(R.id.tv_after_sale_detail_style_value);
        tv_after_sale_detail_create_date = (TextView) findViewById(R.id.tv_after_sale_detail_create_date);
        tv_after_sale_detail_selling = (TextView) findViewById(R.id.tv_after_sale_detail_selling);
        tv_after_sale_detail_return_money = (TextView) findViewById(R.id.tv_after_sale_detail_return_money);
        tv_after_sale_detail_express_fee = (TextView) findViewById(R.id.tv_after_sale_detail_express_fee);
        tv_after_sale_detail_self = (TextView) findViewById(R.id.tv_after_sale_detail_self);
        iv_after_sale_detail_goods = (ImageView) findViewById(R.id.iv_after_sale_detail_goods);
        iv_after_sale_detail_gift = (ImageView) findViewById(R.id.iv_after_sale_detail_gift);
        tv_after_sale_detail_message = (TextView) findViewById(R.id.tv_after_sale_detail_message);
        tv_after_sale_detail_update_date = (TextView) findViewById(R.id.tv_after_sale_detail_update_date);
        tv_after_sale_detail_refundMsg = (TextView) findViewById(R.id.tv_after_sale_detail_refundMsg);


        llyt_after_sale_detail_buyer = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_buyer);
        llyt_after_sale_detail_agent = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_agent);
        llyt_after_sale_detail_seller = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_seller);

        rlyt_after_sale_detail_order_detail = (RelativeLayout) findViewById(R.id.rlyt_after_sale_detail_order_detail);

        tv_buyer_logistics = (TextView) findViewById(R.id.tv_buyer_logistics);
        tv_buyer_cancel = (TextView) findViewById(R.id.tv_buyer_cancel);
        tv_agent_logistics = (TextView) findViewById(R.id.tv_agent_logistics);
        tv_agent_contact_buyer = (TextView) findViewById(R.id.tv_agent_contact_buyer);
        tv_agent_contact_seller = (TextView) findViewById(R.id.tv_agent_contact_seller);
        tv_seller_logistics = (TextView) findViewById(R.id.tv_seller_logistics);
        tv_seller_contact_buyer = (TextView) findViewById(R.id.tv_seller_contact_buyer);
        sv_after_sale_detail = (ScrollView) findViewById(R.id.sv_after_sale_detail);
        sv_after_sale_detail.setVisibility(View.GONE);
    }

    /**
     * Requests the after-sale record once. Every outcome dismisses the progress bar. Errors show
     * an alert and leave the page hidden; success parses the data field into the bean before
     * loadData runs.
     */
    private void getData() {
        MyNet.Inst().afterSaleDetail(mContext, token, merchant_id, order_return_id, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(mContext, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                // loadData reads the bean throughout, so it must be assigned before that call.
                mAfterSaleDetailBean = JSON.parseObject(data.getString("data"), AfterSaleDetailBean.class);
                loadData();
                // Shown after loadData, so the inflated panels are already in place.
                sv_after_sale_detail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                // On a data error the server's msg field is shown and the content stays hidden.
                AlertHelper.create1BTAlert(mContext, data.getString("msg"));
            }
        });
    }

    /**
     * Fills the shared fields and derives the refund split, then branches first on order_type and
     * then on type. Each branch toggles the role's button bar and may inflate an extra panel into
     * llyt_after_sale_detail. It runs only from getData's success callback, so each panel is added
     * once.
     */
    private void loadData() {

        tv_after_sale_detail_return_sn.setText(mAfterSaleDetailBean.getReturn_sn());
        tv_after_sale_detail_return_mode_name.setText(mAfterSaleDetailBean.getReturn_mode_name());
        tv_after_sale_detail_return_status_name.setText(mAfterSaleDetailBean.getReturn_status_name());
        tv_after_sale_detail_product_name.setText(mAfterSaleDetailBean.getProduct_name());
        tv_after_sale_detail_num.setText("x" + mAfterSaleDetailBean.getOrder_num());
        tv_after_sale_detail_style_value.setText(mAfterSaleDetailBean.getStyle_value());
        tv_after_sale_detail_create_date.setText(mAfterSaleDetailBean.getCreate_date());
        // Prices arrive as strings and go through Double.parseDouble, which throws
        // NumberFormatException on non-numeric text.
        tv_after_sale_detail_selling.setText("￥" + df.format(Double.parseDouble(mAfterSaleDetailBean.getSelling_prices())));
        // Example: return_money 100, take_out 60 and express_fee 10 give supplier_refunds 70 and
        // agent_refunds 40. return_money then becomes 110, which is used for display and
        // comparisons.
        return_money = Double.parseDouble(mAfterSaleDetailBean.getReturn_money());
        take_out = Double.parseDouble(mAfterSaleDetailBean.getTake_out());
        express_fee = Double.parseDouble(mAfterSaleDetailBean.getExpress_fee());
        /*供应商退款额 = 代销商品的生产成本 + 运费*/
        supplier_refunds = take_out + express_fee;
        /*代理商退款额 = 用户退款额 - 代销商品的生产成本*/
        agent_refunds = return_money - take_out;
        // This has to stay after agent_refunds is computed. With the example numbers, moving it
        // earlier would make the agent share 50 instead of 40.
        return_money = return_money + express_fee;
        tv_after_sale_detail_return_money.setText("￥" + df.format(return_money));
        // Concatenated as a double without df, so a fee of 10 shows as 10.0.
        tv_after_sale_detail_express_fee.setText("￥" + express_fee);
        tv_after_sale_detail_message.setText(mAfterSaleDetailBean.getMessage());
        tv_after_sale_detail_update_date.setText("(" + mAfterSaleDetailBean.getUpdate_date() + ")");

        ImageLoader.getInstance().displayImage(mAfterSaleDetailBean.getPic(), iv_after_sale_detail_goods);
        // from_user 0 marks a self-operated product; any other number labels it consigned.
        if (Integer.parseInt(mAfterSaleDetailBean.getFrom_user()) == 0) {
            tv_after_sale_detail_self.setText("自营商品");
        } else {
            tv_after_sale_detail_self.setText("代销商品");
        }

        // order_kind 1 shows the gift badge; any other value hides it.
        if (Integer.parseInt(mAfterSaleDetailBean.getOrder_kind()) == 1) {
            iv_after_sale_detail_gift.setVisibility(View.VISIBLE);
        } else {
            iv_after_sale_detail_gift.setVisibility(View.GONE);
        }
        // Kept as a field because the seller may replace it through ReturnAddressActivity before
        // agreeing. agree and confirmRefund send whatever value it holds at that moment.
        return_address_id = mAfterSaleDetailBean.getReturn_address_id();

        // Codes follow the constants: 1 applied, 3 refused, 5 agreed, 6 sent back, 7 closed, 9
        // waiting for refund, 10 finished. Any other code falls to the default branch.
        type = Integer.parseInt(mAfterSaleDetailBean.getReturn_status());

        switch (order_type) {
            case 1: //代理商查看

                // The agent view shows the merchant row, the buyer row and the agent button bar.
                llyt_after_sale_detail_agent_item.setVisibility(View.VISIBLE);
                llyt_after_sale_detail_agent.setVisibility(View.VISIBLE);
                tv_after_sale_detail_name.setText(mAfterSaleDetailBean.getUser_name());
                tv_after_sale_detail_seller.setText(mAfterSaleDetailBean.getMerchant_name());
                tv_after_sale_detail_buyer.setText(mAfterSaleDetailBean.getUser_name());

                // For the agent, only the sent-back state has a tracking number to view. The
                // logistics button is visible there and invisible in the other known states.
                switch (type) {
                    case BUYER_APPLY:
                        tv_agent_logistics.setVisibility(View.INVISIBLE);
                        break;
                    case SUPPLIER_RUFUSE:
                        tv_agent_logistics.setVisibility(View.INVISIBLE);
                        // The refuse-reason views are looked up when they are first needed and
                        // then filled with the record's change_reason.
                        llyt_after_sale_detail_refuse_reason = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_refuse_reason);
                        tv_after_sale_detail_refuse_reason = (TextView) findViewById(R.id.tv_after_sale_detail_refuse_reason);
                        tv_after_sale_detail_refuse_reason.setText(mAfterSaleDetailBean.getChange_reason());
                        llyt_after_sale_detail_refuse_reason.setVisibility(View.VISIBLE);
                        break;
                    case SUPPLIER_AGREE:
                        tv_agent_logistics.setVisibility(View.INVISIBLE);
                        break;
                    case BUYER_SENDED:
                        tv_agent_logistics.setVisibility(View.VISIBLE);
                        break;
                    case RETURN_CLOSE:
                        tv_agent_logistics.setVisibility(View.INVISIBLE);
                        break;
                    case WAIT_REFUND:
                        tv_agent_logistics.setVisibility(View.INVISIBLE);
                        tv_after_sale_detail_refundMsg = (TextView) findViewById(R.id.tv_after_sale_detail_refundMsg);
                        tv_after_sale_detail_refundMsg.setText("退款金额将于2个工作日内退回买家原支付账户。");
                        tv_after_sale_detail_refundMsg.setVisibility(View.VISIBLE);
                        break;
                    case RETURN_FINISH:
                        tv_agent_logistics.setVisibility(View.INVISIBLE);
                        tv_after_sale_detail_refundMsg = (TextView) findViewById(R.id.tv_after_sale_detail_refundMsg);
                        tv_after_sale_detail_refundMsg.setText("款项已经退回原支付账户，请查收。");
                        tv_after_sale_detail_refundMsg.setVisibility(View.VISIBLE);
                        break;
                    default://不可以出现点按钮的部分

                        // An unknown status hides the whole agent button bar.
                        llyt_after_sale_detail_agent.setVisibility(View.GONE);
                        break;
                }
                break;

            case 2: //卖家查看

                // The seller view hides the agent row and shows the seller bar.
                llyt_after_sale_detail_agent_item.setVisibility(View.GONE);
                llyt_after_sale_detail_seller.setVisibility(View.VISIBLE);
                tv_after_sale_detail_name.setText(mAfterSaleDetailBean.getUser_name());

                switch (type) {
                    case BUYER_APPLY:
                        tv_seller_logistics.setVisibility(View.INVISIBLE);
                        tv_seller_contact_buyer.setVisibility(View.VISIBLE);
                        // 1不用寄回， 2 寄回并改地址
                        mView = inflater.inflate(R.layout.after_sale_detail_buyer_apply, null);
                        // The applied state inflates a panel holding the buyer's reason, photos
                        // and agree/refuse buttons. Those buttons dispatch through onClick once
                        // they are registered.
                        TextView tv_after_sale_detail_reason_name = (TextView) mView.findViewById(R.id.tv_after_sale_detail_reason_name);
                        GridView gv_after_sale_detal = (GridView) mView.findViewById(R.id.gv_after_sale_detal);
                        TextView tv_after_sale_detail_reason_msg = (TextView) mView.findViewById(R.id.tv_after_sale_detail_reason_msg);
                        tv_after_sale_detail_reason_name.setText(mAfterSaleDetailBean.getReason_name());
                        tv_after_sale_detail_reason_msg.setText(mAfterSaleDetailBean.getReason_msg());

                        // The adapter is attached before picList is built. getCount reads
                        // product_pic_thumb, so an empty list gives an empty grid.
                        product_pic_thumb = mAfterSaleDetailBean.getProduct_pic_thumb();
                        adapter = new MyAdapter();
                        gv_after_sale_detal.setAdapter(adapter);
                        // Full-size URLs are paired with thumbnails by index, so product_pic needs
                        // at least as many entries as product_pic_thumb. With no thumbnails,
                        // bigPicBean's paths are left unset.
                        if (product_pic_thumb.size() != 0) {
                            List<PicBean> picList = new ArrayList<PicBean>();
                            for (int i = 0; i < product_pic_thumb.size(); i++) {
                                PicBean picBean = new PicBean();
                                picBean.setImg(mAfterSaleDetailBean.getProduct_pic().get(i));
                                picBean.setImg_thumb(product_pic_thumb.get(i));
                                picList.add(picBean);
                            }
                            // The grid's click handler passes these paths to the preview screen.
                            bigPicBean.setPaths(picList);
                        }

                        llyt_after_sale_detail_return_msg = (LinearLayout) mView.findViewById(R.id.llyt_after_sale_detail_return_msg);
                        // return_mode 1 means no return shipment, so the seller's return-address
                        // block is hidden. Any other mode shows the block so the address can be
                        // edited.
                        if (Integer.parseInt(mAfterSaleDetailBean.getReturn_mode()) == 1) {
                            llyt_after_sale_detail_return_msg.setVisibility(View.GONE);
                        } else {
                            llyt_after_sale_detail_return_msg.setVisibility(View.VISIBLE);
                            tv_buyer_apply_modify = (TextView) mView.findViewById(R.id.tv_buyer_apply_modify);
                            tv_buyer_apply_address_consignee = (TextView) mView.findViewById(R.id.tv_buyer_apply_address_consignee);
                            tv_buyer_apply_address_mobile = (TextView) mView.findViewById(R.id.tv_buyer_apply_address_mobile);
                            tv_buyer_apply_address = (TextView) mView.findViewById(R.id.tv_buyer_apply_address);
                            // return_address_id 0 means the seller has no return address yet, so
                            // the button offers to add one instead of modifying one.
                            if (Integer.parseInt(return_address_id) == 0) {
                                tv_buyer_apply_modify.setText("新增");
                                tv_buyer_apply_address_consignee.setText("还未设置收货地址，请先新增");
                            } else {
                                tv_buyer_apply_modify.setText("修改");
                                tv_buyer_apply_address_consignee.setText(mAfterSaleDetailBean.getAddress_consignee());
                                tv_buyer_apply_address_mobile.setText(mAfterSaleDetailBean.getAddress_mobile());
                                tv_buyer_apply_address.setText(mAfterSaleDetailBean.getAddress());
                            }

                            tv_buyer_apply_modify.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(mContext, ReturnAddressActivity.class);
                                    // Uses request code 111. onActivityResult checks only for
                                    // result code 222 and then fills these same address views.
                                    startActivityForResult(intent, 111);
                                }
                            });

                        }

                        tv_buyer_apply_agree = (TextView) mView.findViewById(R.id.tv_buyer_apply_agree);
                        tv_buyer_apply_refuse = (TextView) mView.findViewById(R.id.tv_buyer_apply_refuse);
                        // The agree and refuse buttons are found before the panel is added and
                        // dispatch through this class's onClick.
                        llyt_after_sale_detail.addView(mView);
                        tv_buyer_apply_agree.setOnClickListener(this);
                        tv_buyer_apply_refuse.setOnClickListener(this);
                        break;
                    case SUPPLIER_RUFUSE:
                        tv_seller_logistics.setVisibility(View.INVISIBLE);
                        tv_seller_contact_buyer.setVisibility(View.VISIBLE);
                        llyt_after_sale_detail_refuse_reason = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_refuse_reason);
                        tv_after_sale_detail_refuse_reason = (TextView) findViewById(R.id.tv_after_sale_detail_refuse_reason);
                        tv_after_sale_detail_refuse_reason.setText(mAfterSaleDetailBean.getChange_reason());
                        llyt_after_sale_detail_refuse_reason.setVisibility(View.VISIBLE);
                        break;
                    case SUPPLIER_AGREE: //卖家同意
                        tv_seller_logistics.setVisibility(View.INVISIBLE);
                        tv_seller_contact_buyer.setVisibility(View.VISIBLE);
                        break;
                    case BUYER_SENDED:
                        tv_seller_logistics.setVisibility(View.VISIBLE);
                        tv_seller_contact_buyer.setVisibility(View.VISIBLE);
                        mView = inflater.inflate(R.layout.after_sale_detail_buyer_sended, null);
                        TextView tv_buyer_sended_confirm = (TextView) mView.findViewById(R.id.tv_buyer_sended_confirm);
                        TextView tv_buyer_sended_refuse = (TextView) mView.findViewById(R.id.tv_buyer_sended_refuse);
                        TextView tv_buyer_sended_consignee = (TextView) mView.findViewById(R.id.tv_buyer_sended_consignee);
                        TextView tv_buyer_sended_mobile = (TextView) mView.findViewById(R.id.tv_buyer_sended_mobile);
                        TextView tv_buyer_sended_address = (TextView) mView.findViewById(R.id.tv_buyer_sended_address);
                        TextView tv_buyer_sended_logistics_company = (TextView) mView.findViewById(R.id.tv_buyer_sended_logistics_company);
                        TextView tv_buyer_sended_logistics_num = (TextView) mView.findViewById(R.id.tv_buyer_sended_logistics_num);
                        TextView tv_buyer_sended_check_logistics = (TextView) mView.findViewById(R.id.tv_buyer_sended_check_logistics);

                        tv_buyer_sended_consignee.setText(mAfterSaleDetailBean.getAddress_consignee());
                        tv_buyer_sended_mobile.setText(mAfterSaleDetailBean.getAddress_mobile());
                        tv_buyer_sended_address.setText(mAfterSaleDetailBean.getAddress());
                        tv_buyer_sended_logistics_company.setText(mAfterSaleDetailBean.getLogistics_company_name());
                        tv_buyer_sended_logistics_num.setText(mAfterSaleDetailBean.getDelivery_sn());
                        tv_buyer_sended_confirm.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Same rule as agree for mode 1. Since express_fee is on both
                                // sides, the test amounts to take_out below the buyer's refund,
                                // i.e. agent_refunds above zero. With the example, 70 < 110 opens
                                // the agent dialog; with take_out 100 it becomes 110 vs 110, which
                                // opens the self-operated dialog.
                                if (supplier_refunds < return_money) {
                                    showAgentDialog();
                                } else {
                                    showSelfDialog();
                                }
                            }
                        });

                        tv_buyer_sended_refuse.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                refuse();
                            }
                        });

                        tv_buyer_sended_check_logistics.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                checkLogistics();
                            }
                        });

                        // Panel for the sent-back state: the seller can confirm receipt (which
                        // opens a refund dialog), refuse, or view tracking.
                        llyt_after_sale_detail.addView(mView);
                        break;
                    case RETURN_CLOSE:
                        tv_seller_logistics.setVisibility(View.INVISIBLE);
                        tv_seller_contact_buyer.setVisibility(View.VISIBLE);
                        break;
                    case WAIT_REFUND:
                        tv_seller_logistics.setVisibility(View.INVISIBLE);
                        tv_seller_contact_buyer.setVisibility(View.VISIBLE);
                        tv_after_sale_detail_refundMsg = (TextView) findViewById(R.id.tv_after_sale_detail_refundMsg);
                        tv_after_sale_detail_refundMsg.setText("退款金额将于2个工作日内退回买家原支付账户。");
                        tv_after_sale_detail_refundMsg.setVisibility(View.VISIBLE);
                        break;
                    case RETURN_FINISH:
                        tv_seller_logistics.setVisibility(View.INVISIBLE);
                        tv_seller_contact_buyer.setVisibility(View.VISIBLE);
                        tv_after_sale_detail_refundMsg = (TextView) findViewById(R.id.tv_after_sale_detail_refundMsg);
                        tv_after_sale_detail_refundMsg.setText("款项已经退回原支付账户，请查收。");
                        tv_after_sale_detail_refundMsg.setVisibility(View.VISIBLE);
                        break;
                    default://不可以出现点按钮的部分
                        llyt_after_sale_detail_seller.setVisibility(View.GONE);
                        break;
                }

                break;


            case 3://买家查看
                // Buyer view: the name row shows the merchant followed by a chevron, the order
                // status is hidden, and a service line names the supplier next to a chat button.
                llyt_after_sale_detail_agent_item.setVisibility(View.GONE);
                llyt_after_sale_detail_buyer.setVisibility(View.VISIBLE);
                tv_after_sale_detail_name.setText(mAfterSaleDetailBean.getMerchant_name() + ">");
                tv_after_sale_detail_order_status_name.setVisibility(View.GONE);

                LinearLayout llyt_after_sale_detail_service = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_service);
                TextView tv_after_sale_service_name = (TextView) findViewById(R.id.tv_after_sale_service_name);
                TextView tv_after_sale_detail_contact_seller = (TextView) findViewById(R.id.tv_after_sale_detail_contact_seller);
                llyt_after_sale_detail_service.setVisibility(View.VISIBLE);
                tv_after_sale_service_name.setText("该商品由商家" + mAfterSaleDetailBean.getSupplier_name() + "发货并提供售后服务");
                tv_after_sale_detail_contact_seller.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        contactSeller();
                    }
                });

                // Buyer bar: cancel is offered while the return is applied or agreed, and
                // logistics once goods are sent back. Closed, finished, waiting and unknown states
                // hide the whole bar.
                switch (type) { //商品售后状态

                    case BUYER_APPLY: //申请售后可以出现取消申请按钮
                        tv_buyer_cancel.setVisibility(View.VISIBLE);
                        tv_buyer_logistics.setVisibility(View.GONE);
                        break;

                    case SUPPLIER_RUFUSE: //卖家拒绝出现重新申请售后按钮
                        llyt_after_sale_detail_refuse_reason = (LinearLayout) findViewById(R.id.llyt_after_sale_detail_refuse_reason);
                        tv_after_sale_detail_refuse_reason = (TextView) findViewById(R.id.tv_after_sale_detail_refuse_reason);
                        tv_after_sale_detail_refuse_reason.setText(mAfterSaleDetailBean.getChange_reason());
                        llyt_after_sale_detail_refuse_reason.setVisibility(View.VISIBLE);
                        // A refused buyer loses the normal bar and gets a panel to call customer
                        // service or apply again.
                        llyt_after_sale_detail_buyer.setVisibility(View.GONE);
                        mView = inflater.inflate(R.layout.after_sale_detail_apply_again, null);
                        iv_after_sale_detail_contact_DK = (ImageView) mView.findViewById(R.id.iv_after_sale_detail_contact_DK);
                        tv_after_sale_detail_apply_again = (TextView) mView.findViewById(R.id.tv_after_sale_detail_apply_again);
                        tv_after_sale_detail_refuse_reason.setText(mAfterSaleDetailBean.getChange_reason());
                        llyt_after_sale_detail.addView(mView);
                        iv_after_sale_detail_contact_DK.setOnClickListener(this);
                        tv_after_sale_detail_apply_again.setOnClickListener(this);
                        break;

                    case SUPPLIER_AGREE://卖家同意 需要退货
                        tv_buyer_cancel.setVisibility(View.VISIBLE);
                        tv_buyer_logistics.setVisibility(View.GONE);
                        // Starts loading the logistics list now, so the picker can be filled
                        // before the buyer taps it.
                        loadExpressDetail();


                        // This local mView shadows the field, so the field keeps whatever an
                        // earlier branch assigned to it.
                        View mView = inflater.inflate(R.layout.after_sale_detail_return_to_seller, null);
                        TextView tv_return_to_seller_address_consignee = (TextView) mView.findViewById(R.id.tv_return_to_seller_address_consignee);
                        TextView tv_return_to_seller_address_mobile = (TextView) mView.findViewById(R.id.tv_return_to_seller_address_mobile);
                        TextView tv_return_to_seller_address = (TextView) mView.findViewById(R.id.tv_return_to_seller_address);
                        tv_return_to_seller_logistics = (TextView) mView.findViewById(R.id.tv_return_to_seller_logistics);
                        et_return_to_seller_num = (EditText) mView.findViewById(R.id.et_return_to_seller_num);
                        tv_return_to_seller_submit = (TextView) mView.findViewById(R.id.tv_return_to_seller_submit);
                        tv_return_to_seller_address_consignee.setText(mAfterSaleDetailBean.getAddress_consignee());
                        tv_return_to_seller_address_mobile.setText(mAfterSaleDetailBean.getAddress_mobile());
                        tv_return_to_seller_address.setText(mAfterSaleDetailBean.getAddress());
                        // The buyer sees the seller's return address and enters a company and
                        // tracking number. Both buttons dispatch through onClick.
                        llyt_after_sale_detail.addView(mView);
                        tv_return_to_seller_logistics.setOnClickListener(this);
                        tv_return_to_seller_submit.setOnClickListener(this);

                        break;
                    case BUYER_SENDED:
                        tv_buyer_cancel.setVisibility(View.GONE);
                        tv_buyer_logistics.setVisibility(View.VISIBLE);
                        break;

                    case RETURN_CLOSE:
                        // A closed return hides the buyer bar entirely, since no action remains.
                        llyt_after_sale_detail_buyer.setVisibility(View.GONE);
                        tv_buyer_cancel.setVisibility(View.GONE);
                        tv_buyer_logistics.setVisibility(View.GONE);
                        break;

                    case WAIT_REFUND:
                        tv_after_sale_detail_refundMsg = (TextView) findViewById(R.id.tv_after_sale_detail_refundMsg);
                        tv_after_sale_detail_refundMsg.setText("退款金额将于2个工作日内退回买家原支付账户。");
                        tv_after_sale_detail_refundMsg.setVisibility(View.VISIBLE);
                        // Shows the refund notice and hides the buyer bar, since nothing remains
                        // for the buyer to do.
                        llyt_after_sale_detail_buyer.setVisibility(View.GONE);
                        break;

                    case RETURN_FINISH:
                        llyt_after_sale_detail_buyer.setVisibility(View.GONE);
                        tv_buyer_cancel.setVisibility(View.GONE);
                        tv_buyer_logistics.setVisibility(View.GONE);
                        tv_after_sale_detail_refundMsg = (TextView) findViewById(R.id.tv_after_sale_detail_refundMsg);
                        tv_after_sale_detail_refundMsg.setText("款项已经退回原支付账户，请查收。");
                        tv_after_sale_detail_refundMsg.setVisibility(View.VISIBLE);
                        break;
                    default:
                        llyt_after_sale_detail_buyer.setVisibility(View.GONE);
                        break;
                }
                break;
        }

    }


    /**
     * 自营退款弹出对话框
     */
    private void showSelfDialog() {
        // Refund dialog for the case where the current account covers the whole amount.
        // rebate_status decides whether a balance check must finish before confirmRefund can run.
        View mView = inflater.inflate(R.layout.dialog_refunds_self, null);
        final TextView tv_dialog_refunds_self_refunds = (TextView) mView.findViewById(R.id.tv_dialog_refunds_self_refunds);
        final TextView tv_dialog_refunds_self_balance = (TextView) mView.findViewById(R.id.tv_dialog_refunds_self_balance);
        LinearLayout llyt_dialog_refunds_self = (LinearLayout) mView.findViewById(R.id.llyt_dialog_refunds_self);
        TextView tv_dialog_refunds_self_not_rebate = (TextView) mView.findViewById(R.id.tv_dialog_refunds_self_not_rebate);
        final TextView tv_dialog_refunds_self_lack = (TextView) mView.findViewById(R.id.tv_dialog_refunds_self_lack);
        final Button btn_dialog_refunds_self_cancel = (Button) mView.findViewById(R.id.btn_dialog_refunds_self_cancel);
        final Button btn_dialog_refunds_self_confirm = (Button) mView.findViewById(R.id.btn_dialog_refunds_self_confirm);

        // Shows the total refund including express fee, without the currency sign used elsewhere.
        tv_dialog_refunds_self_refunds.setText(df.format(return_money));

        // rebate_status 0 needs no balance. The balance block is replaced by a notice, and
        // confirmation is allowed at once.
        if (Integer.parseInt(mAfterSaleDetailBean.getRebate_status()) == 0) {
            tv_dialog_refunds_self_not_rebate.setVisibility(View.VISIBLE);
            llyt_dialog_refunds_self.setVisibility(View.GONE);
            enough = true;
        } else if (Integer.parseInt(mAfterSaleDetailBean.getRebate_status()) == 1) {
            tv_dialog_refunds_self_not_rebate.setVisibility(View.GONE);
            llyt_dialog_refunds_self.setVisibility(View.VISIBLE);
            // rebate_status 1: confirm stays disabled until the balance arrives. If the balance
            // request fails, it stays disabled and only cancel works.
            btn_dialog_refunds_self_confirm.setEnabled(false);
            MyNet.Inst().allowTransfer(mContext, token, merchant_id, new ApiCallback() {

                @Override
                public void onNetError(String data) {
                    AlertHelper.create1BTAlert(mContext, data);
                }

                @Override
                public void onDataSuccess(JSONObject data) {
                    // The data field holds the transferable balance as a numeric string.
                    double balance = Double.parseDouble(data.getString("data"));
                    tv_dialog_refunds_self_balance.setText("￥" + df.format(balance));
                    btn_dialog_refunds_self_confirm.setEnabled(true);
                    // The balance must cover supplier_refunds. With 70, a balance of 70.00 passes,
                    // while 69.99 shows the shortage text and relabels the button so it leads to
                    // recharge.
                    if (supplier_refunds <= balance) {
                        tv_dialog_refunds_self_lack.setVisibility(View.GONE);
                        enough = true;
                        btn_dialog_refunds_self_confirm.setText("确定");
                    } else {
                        tv_dialog_refunds_self_lack.setVisibility(View.VISIBLE);
                        enough = false;
                        btn_dialog_refunds_self_confirm.setText("充值");
                    }
                }

                @Override
                public void onDataError(JSONObject data) {
                    AlertHelper.create1BTAlert(mContext, data.getString("msg"));
                }
            });
        }
        // The dialog is shown without waiting for the balance callback, which then updates views
        // that may already be visible.
        dialog = new Dialog(mContext, R.style.DialogStyle);
        dialog.setContentView(mView);
        Window window = dialog.getWindow();
        // Padding of 48 px per side, combined with a width equal to the full display width, insets
        // the content. The background behind the dialog is dimmed by half.
        window.getDecorView().setPadding(48, 0, 48, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        params.width = display.getWidth();
        params.dimAmount = 0.5f;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        dialog.getWindow().setAttributes(params);
        // Touching outside does not close it, so the only exits are cancel and confirm.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        btn_dialog_refunds_self_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // confirmRefund reads enough at click time, so the result reflects the latest balance
        // check.
        btn_dialog_refunds_self_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmRefund();
            }
        });
    }

    /**
     * 代销退款弹出对话框
     */
    private void showAgentDialog() {
        // Refund dialog for a consigned product. It shows the total and the supplier and agent
        // shares from loadData, and runs the same rebate_status and balance logic as
        // showSelfDialog. Here show is called after the balance request has started.
        View mView = inflater.inflate(R.layout.dialog_refunds_agent, null);
        final TextView tv_dialog_refunds_agent_refunds = (TextView) mView.findViewById(R.id.tv_dialog_refunds_agent_refunds);
        final TextView tv_dialog_refunds_agent_supplier = (TextView) mView.findViewById(R.id.tv_dialog_refunds_agent_supplier);
        final TextView tv_dialog_refunds_agent_balance = (TextView) mView.findViewById(R.id.tv_dialog_refunds_agent_balance);
        final TextView tv_dialog_refunds_agent_agent = (TextView) mView.findViewById(R.id.tv_dialog_refunds_agent_agent);
        final LinearLayout llyt_dialog_refunds_agent_lack = (LinearLayout) mView.findViewById(R.id.llyt_dialog_refunds_agent_lack);
        final Button btn_dialog_refunds_agent_cancel = (Button) mView.findViewById(R.id.btn_dialog_refunds_agent_cancel);
        final Button btn_dialog_refunds_agent_confirm = (Button) mView.findViewById(R.id.btn_dialog_refunds_agent_confirm);
        /**
         * 将退款总额显示在“您将退款”
         */
        tv_dialog_refunds_agent_refunds.setText(""+df.format(return_money));
        /**
         * 将供应商退款金额显示在“供应商”
         */
        tv_dialog_refunds_agent_supplier.setText("￥" +  df.format(supplier_refunds));
        /**
         * 将代销商退款金额显示在“代销商”
         */
        tv_dialog_refunds_agent_agent.setText("￥" + df.format(agent_refunds));


        dialog = new Dialog(mContext, R.style.DialogStyle);
        dialog.setContentView(mView);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(48, 0, 48, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        params.width = display.getWidth();
        params.dimAmount = 0.5f;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(false);
        /**
         * 获取余额，判断当前余额是否足够
         */
        if (Integer.parseInt(mAfterSaleDetailBean.getRebate_status()) == 0) {
            // No balance is needed when rebate_status is 0, so confirm stays enabled immediately.
            enough = true;
        } else if (Integer.parseInt(mAfterSaleDetailBean.getRebate_status()) == 1) {
            // Confirm is disabled until the balance callback succeeds; a failed request leaves
            // only cancel usable.
            btn_dialog_refunds_agent_confirm.setEnabled(false);
            MyNet.Inst().allowTransfer(mContext, token, merchant_id, new ApiCallback() {

                @Override
                public void onNetError(String data) {
                    AlertHelper.create1BTAlert(mContext, data);
                }

                @Override
                public void onDataSuccess(JSONObject data) {
                    // The balance line stays hidden until this point and is made visible here.
                    double balance = Double.parseDouble(data.getString("data"));
                    tv_dialog_refunds_agent_balance.setVisibility(View.VISIBLE);
                    tv_dialog_refunds_agent_balance.setText("当前余额：￥" + df.format(balance));
                    btn_dialog_refunds_agent_confirm.setEnabled(true);
                    // As in the self dialog, only the supplier share is checked against the
                    // balance.
                    if (supplier_refunds <= balance) {
                        llyt_dialog_refunds_agent_lack.setVisibility(View.GONE);
                        enough = true;
                        btn_dialog_refunds_agent_confirm.setText("确定");
                    } else {
                        llyt_dialog_refunds_agent_lack.setVisibility(View.VISIBLE);
                        enough = false;
                        btn_dialog_refunds_agent_confirm.setText("充值");
                    }
                }

                @Override
                public void onDataError(JSONObject data) {
                    AlertHelper.create1BTAlert(mContext, data.getString("msg"));
                }
            });
        }
        dialog.show();
        btn_dialog_refunds_agent_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_dialog_refunds_agent_confirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmRefund();
            }
        });
    }

    /**
     * When enough is true, sends status 9 (WAIT_REFUND) with the current return_address_id.
     * Otherwise it opens the recharge screen and leaves the dialog open.
     */
    private void confirmRefund() {
        if (enough) {
            MyNet.Inst().changeReturn(mContext, token, merchant_id, order_return_id, "9", "", return_address_id, "", "", new ApiCallback() {

                @Override
                public void onNetError(String data) {
                    AlertHelper.create1BTAlert(mContext, data);
                }

                @Override
                public void onDataSuccess(JSONObject data) {
                    // Closes the refund dialog first, then broadcasts so other screens can
                    // refresh, and finishes this screen when the alert is confirmed.
                    dialog.dismiss();
                    sendBroadCast();
                    AlertHelper.create1BTAlert(mContext, data.getString("msg"), new AlertCallback() {

                        @Override
                        public void onConfirm(String data) {
                            finish();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public void onDataError(JSONObject data) {
                    AlertHelper.create1BTAlert(mContext, data.getString("msg"));
                }
            });
        } else {
            // enough is not recomputed on return from recharging, so the button keeps its recharge
            // behaviour until a new dialog fetches the balance again.
            Intent intent = new Intent(this, RechargeActivity.class);
            startActivity(intent);
        }

    }


    /**
     * Registers the fixed buttons. Buttons in inflated panels are registered in loadData when
     * their panel is added.
     */
    private void setListener() {
        left_RL.setOnClickListener(this);
        tv_buyer_cancel.setOnClickListener(this);
        tv_buyer_logistics.setOnClickListener(this);
        tv_agent_logistics.setOnClickListener(this);
        tv_agent_contact_buyer.setOnClickListener(this);
        tv_agent_contact_seller.setOnClickListener(this);
        tv_seller_logistics.setOnClickListener(this);
        tv_seller_contact_buyer.setOnClickListener(this);
        rlyt_after_sale_detail_order_detail.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Role-specific buttons share handlers: every logistics button opens the same tracking
        // page, and both contact-buyer buttons open the phone dialog.
        switch (v.getId()) {
            case R.id.left_RL:
                finish();
                break;
            case R.id.tv_agent_logistics: //查看物流
                checkLogistics();
                break;
            case R.id.tv_agent_contact_buyer: //联系买家
                contactBuyer();
                break;
            case R.id.tv_agent_contact_seller: //联系卖家
                contactSeller();
                break;

            case R.id.tv_seller_logistics: //卖家查看物流
                checkLogistics();
                break;
            case R.id.tv_seller_contact_buyer: //卖家联系买家
                contactBuyer();
                break;

            case R.id.tv_buyer_logistics: //买家查看物流
                checkLogistics();
                break;
            case R.id.tv_buyer_cancel: //买家取消售后
                cancelRefund();
                break;
            case R.id.rlyt_after_sale_detail_order_detail: //查看订单详情
                // Opens the order detail by order_sn, with the OrderMsgActivity flag set to true.
                Intent intent = new Intent(this, OrderGoodsDetailActivity.class);
                intent.putExtra("OrderMsgActivity", true);
                intent.putExtra("order_sn", mAfterSaleDetailBean.getOrder_sn());
                startActivity(intent);
                break;
            case R.id.iv_after_sale_detail_contact_DK:


                // Asks for confirmation before ACTION_CALL dials the customer service number
                // directly. That action requires the CALL_PHONE permission on Android.
                AlertHelper.create2BTAlert(this, "是否拨打示例客服\n400-000-0000", new AlertCallback() {

                    @Override
                    public void onConfirm(String data) {
                        Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
                        startActivity(i);
                    }


                    @Override
                    public void onCancel() {
                    }
                });

                break;
            case R.id.tv_after_sale_detail_apply_again:  //对于被拒绝申请重新申请售后的
                applyAgain();
                break;


            case R.id.tv_buyer_apply_agree: //同意申请
                agree();
                break;

            case R.id.tv_buyer_apply_refuse: //拒绝申请
                refuse();

                break;


            case R.id.tv_return_to_seller_logistics: //买家寄回商品选择快递

                // expressArr is null until loadExpressDetail succeeds, and empty if the server
                // returns no companies. In both cases the picker is not shown.
                if (expressArr == null || expressArr.length == 0) {
                    AlertHelper.create1BTAlert(this, "请选择快递");
                } else {
                    showExpressSheetDailog();
                }

                break;
            case R.id.tv_return_to_seller_submit: //买家寄回商品提交
                submit();


                break;

            default:
                break;
        }
    }

    /**
     * Sends status 6 (BUYER_SENDED) with the chosen company id and the trimmed tracking number.
     * Both must be present before the request goes out.
     */
    private void submit() {
        delivery_sn = et_return_to_seller_num.getText().toString().trim();

        // The company is checked through its label text, which showExpressSheetDailog sets
        // together with logistics_company_id.
        if (StringUtils.isEmpty(delivery_sn) || tv_return_to_seller_logistics.getText().toString().equals("")) {
            AlertHelper.create1BTAlert(this, "信息不完整");
        } else {
            // Each submit creates a new progress bar in the shared field, and each callback
            // dismisses the current one.
            windowsBar = ProgressBarHelper.createWindowsBar(AfterSaleDetailActivity.this);
            // The tracking number is read again from the field rather than taken from delivery_sn;
            // both hold the same trimmed text.
            MyNet.Inst().changeReturn(mContext, token, merchant_id, order_return_id, "6", //6买家寄回商品
                    "", mAfterSaleDetailBean.getReturn_address_id(), logistics_company_id,
                    et_return_to_seller_num.getText().toString().trim(), new ApiCallback() {

                        @Override
                        public void onNetError(String data) {
                            if (windowsBar != null && windowsBar.isShowing()) {
                                windowsBar.dismiss();
                            }
                            AlertHelper.create1BTAlert(AfterSaleDetailActivity.this, data);
                        }

                        @Override
                        public void onDataSuccess(JSONObject data) {
                            if (windowsBar != null && windowsBar.isShowing()) {
                                windowsBar.dismiss();
                            }
                            // On success the screen stays open; only the broadcast and the server
                            // message follow.
                            sendBroadCast();
                            AlertHelper.create1BTAlert(AfterSaleDetailActivity.this, data.getString("msg"));
                        }

                        @Override
                        public void onDataError(JSONObject data) {
                            if (windowsBar != null && windowsBar.isShowing()) {
                                windowsBar.dismiss();
                            }
                            AlertHelper.create1BTAlert(AfterSaleDetailActivity.this, data.getString("msg"));
                        }
                    });
        }
    }


    /**
     * 取消售后
     */
    private void cancelRefund() {
        // Sends status 7 (RETURN_CLOSE) with empty reason, address and logistics. On success it
        // broadcasts and shows the message but does not reload this page.
        windowsBar = ProgressBarHelper.createWindowsBar(AfterSaleDetailActivity.this);
        MyNet.Inst().changeReturn(mContext, token, merchant_id, order_return_id, "7", "", "", "", "", new ApiCallback() {

            @Override
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(mContext, data);

            }

            @Override
            public void onDataSuccess(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                sendBroadCast();
                AlertHelper.create1BTAlert(mContext, data.getString("msg"));
            }

            @Override
            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) {
                    windowsBar.dismiss();
                }
                AlertHelper.create1BTAlert(mContext, data.getString("msg"));
            }
        });
    }

    /**
     * 查看物流
     */
    private void checkLogistics() {
        // Opens the web page in express-tracking mode with the record's logistics company id and
        // tracking number, with sharing turned off.
        Intent intent = new Intent(this, GoodsWebViewActivity.class);
        intent.putExtra("ExpressDetail", true);
        intent.putExtra("is_share", false);
        intent.putExtra("Logistics_company_id", mAfterSaleDetailBean.getLogistics_company_id());
        intent.putExtra("Logistics_order", mAfterSaleDetailBean.getDelivery_sn());
        startActivity(intent);
    }

    /**
     * 联系卖家
     */
    private void contactSeller() {
        // Chat opens only when the IM instance exists; otherwise the tap does nothing. The chat
        // partner is the record's supplier_id.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().startPrivateChat(mContext, mAfterSaleDetailBean.getSupplier_id(), "供应商");
        }
    }

    /**
     * 联系买家
     */
    private void contactBuyer() {
        // Shows the buyer's contact number in a dialog, and tapping the icon dials it with
        // ACTION_CALL. The dialog is local, so the refund dialog field is untouched.
        View mView = inflater.inflate(R.layout.dialog_contact_buyer, null);
        TextView tv_dialog_contact_buyer = (TextView) mView.findViewById(R.id.tv_dialog_contact_buyer);
        ImageView iv_dialog_contact_buyer = (ImageView) mView.findViewById(R.id.iv_dialog_contact_buyer);
        tv_dialog_contact_buyer.setText(mAfterSaleDetailBean.getContact());
        iv_dialog_contact_buyer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mAfterSaleDetailBean.getContact()));
                startActivity(i);
            }
        });
        // Padding of 80 px per side makes this dialog narrower than the refund dialogs, which use
        // 48, and a tap outside closes it.
        final Dialog dialog = new Dialog(mContext, R.style.DialogStyle);
        dialog.setContentView(mView);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(80, 0, 80, 0);
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        params.width = display.getWidth();
        params.dimAmount = 0.5f;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        dialog.getWindow().setAttributes(params);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 对于被拒绝申请重新售后
     */
    private void applyAgain() {
        // Reopens the return form for the same order product with its price and express fee.
        // isDeliver is false only when the order status name equals the refund text and true for
        // every other status; both paths use request code 150.
        if (mAfterSaleDetailBean.getOrder_status_name().equals("退款")) {
            Intent intent = new Intent(this, ReturnOrderActivity.class);
            intent.putExtra("price", mAfterSaleDetailBean.getSelling_prices());
            intent.putExtra("expense", mAfterSaleDetailBean.getExpress_fee());
            intent.putExtra("isDeliver", false);
            intent.putExtra("order_product_id", mAfterSaleDetailBean.getOrder_product_id());
            startActivityForResult(intent, 150);
        } else {
            Intent intent = new Intent(this, ReturnOrderActivity.class);
            intent.putExtra("price", mAfterSaleDetailBean.getSelling_prices());
            intent.putExtra("expense", mAfterSaleDetailBean.getExpress_fee());
            intent.putExtra("isDeliver", true);
            intent.putExtra("order_product_id", mAfterSaleDetailBean.getOrder_product_id());
            startActivityForResult(intent, 150);
        }
    }

    /**
     * 卖家同意退换货申请
     */
    private void agree() {
        // return_mode 1 needs no shipment, so agreeing goes straight to a refund dialog. Any other
        // mode posts status 5 (SUPPLIER_AGREE) with the chosen return address.
        if (Integer.parseInt(mAfterSaleDetailBean.getReturn_mode()) == 1) {

            // Same dialog choice as the sent-back panel: agent dialog when the agent share is
            // above zero, self dialog otherwise.
            if (supplier_refunds < return_money) {
                showAgentDialog();
            } else {
                showSelfDialog();
            }
        } else {
            // Address id 0 means none is set, so the request is blocked until the seller adds one
            // through the address panel.
            if (Integer.parseInt(return_address_id) == 0) {
                AlertHelper.create1BTAlert(mContext, "请先设置售后收货地址！");
            } else {
                // return_address_id may have been replaced in onActivityResult, so the latest
                // choice is sent.
                MyNet.Inst().changeReturn(mContext, token, merchant_id, order_return_id, "5", "", return_address_id, "", "", new ApiCallback() {

                    @Override
                    public void onNetError(String data) {
                        AlertHelper.create1BTAlert(mContext, data);
                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {
                        sendBroadCast();
                        AlertHelper.create1BTAlert(mContext, data.getString("msg"), new AlertCallback() {

                            @Override
                            public void onConfirm(String data) {
                                finish();
                            }


                            @Override
                            public void onCancel() {
                            }

                        });
                    }

                    @Override
                    public void onDataError(JSONObject data) {
                        AlertHelper.create1BTAlert(mContext, data.getString("msg"));
                    }
                });
            }
        }
    }

    /**
     * 拒绝申请
     *
     */
    private void refuse() {
        // Prompts for a reason in an edit alert. The data string passed to onConfirm is sent as
        // the reason with status 3 (SUPPLIER_RUFUSE); cancel does nothing.
        AlertHelper.create2EditAlert(this, "确定", "取消", "0", "拒绝理由不能为空", new AlertCallback() {
            @Override
            public void onConfirm(String data) {
                windowsBar = ProgressBarHelper.createWindowsBar(AfterSaleDetailActivity.this);
                // Shared by the seller's applied and sent-back panels. Success broadcasts and
                // closes the screen after the alert is confirmed.
                MyNet.Inst().changeReturn(mContext, token, merchant_id, order_return_id, "3", data, "", "", "", new ApiCallback() {

                    @Override
                    public void onNetError(String data) {
                        if (windowsBar != null && windowsBar.isShowing()) {
                            windowsBar.dismiss();
                        }
                        AlertHelper.create1BTAlert(mContext, data);
                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {
                        if (windowsBar != null && windowsBar.isShowing()) {
                            windowsBar.dismiss();
                        }
                        sendBroadCast();
                        AlertHelper.create1BTAlert(mContext, data.getString("msg"), new AlertCallback() {

                            @Override
                            public void onConfirm(String data) {
                                finish();
                            }


                            @Override
                            public void onCancel() {
                            }

                        });
                    }

                    @Override
                    public void onDataError(JSONObject data) {
                        if (windowsBar != null && windowsBar.isShowing()) {
                            windowsBar.dismiss();
                        }
                        AlertHelper.create1BTAlert(mContext, data.getString("msg"));
                    }
                });
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Loads the logistics companies for the buyer's return form and builds two lookups: expressArr
     * for the picker and getIdMap from name to company id.
     */
    private void loadExpressDetail() {
        MyNet.Inst().logisticsCompany(this, merchant_id, token, new ApiCallback() {

            @Override
            public void onDataSuccess(JSONObject data) {

                try {
                    expressList = JSON.parseArray(data.getString("data"), ExpressBean.class);

                    // The array length matches the parsed list, so names and ids stay aligned by
                    // index while the map is filled.
                    expressArr = new String[expressList.size()];
                    for (int i = 0; i < expressList.size(); i++) {
                        expressArr[i] = expressList.get(i).getName();
                        // Keyed by display name, so when two companies share a name only the later
                        // id is kept.
                        getIdMap.put(expressArr[i], expressList.get(i).getLogistics_company_id());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure resets the array, so the picker click shows the prompt
                    // instead of partial data.
                    expressArr = null;
                    AlertHelper.create1BTAlert(AfterSaleDetailActivity.this, "快递公司加载失败");
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(AfterSaleDetailActivity.this, data.getString("msg"));
            }

            @Override
            public void onNetError(String data) {
                // Only the first network error creates an alert; later ones are dropped because
                // netAlert is never cleared here.
                if (netAlert == null) {
                    netAlert = AlertHelper.create1BTAlert(AfterSaleDetailActivity.this, data);
                }
            }
        });
    }

    /**
     * 选择快递的弹框
     */
    private void showExpressSheetDailog() {
        // Passes the names to the action sheet. The picked name sets the label and is mapped back
        // to its company id.
        AddressQuickActionSheet.showExpressSheet(this, expressArr, new AddressQuickActionSheet.OnActionExpressSheetSelected() {

            @Override
            public void onClick(String express_str) {
                tv_return_to_seller_logistics.setText(express_str);
                // The map returns null for a name it does not hold; submit checks only the label
                // text.
                logistics_company_id = getIdMap.get(express_str);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 222 with a Serializable address extra updates the seller's
        // return-address panel. The request code is not checked.
        if (resultCode == 222) {
            mReturnAddressBean = (ReturnAddressBean) data.getSerializableExtra("address");
            if (mReturnAddressBean != null) {
                tv_buyer_apply_modify.setText("修改");
                tv_buyer_apply_address_consignee.setText(mReturnAddressBean.getConsignee());
                tv_buyer_apply_address_mobile.setText(mReturnAddressBean.getMobile());
                tv_buyer_apply_address.setText(mReturnAddressBean.getProvince() + mReturnAddressBean.getCity() + mReturnAddressBean.getDistrict() + mReturnAddressBean.getDetail_address());
                // The new id replaces the one from the record, so agree sends the address chosen
                // here.
                return_address_id = mReturnAddressBean.getId();
            }
        }
    }

    /**
     * Holds the full-size and thumbnail pairs built in loadData; clicks in the grid read its
     * paths.
     */
    private BigPicBean bigPicBean = new BigPicBean();
    /**
     * Grid adapter for the evidence thumbnails, sized by product_pic_thumb.
     */
    class MyAdapter extends BaseAdapter implements ListAdapter {

        @Override
        public int getCount() {

            return product_pic_thumb.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns null for every item; only positions are used by the click handler.
            return null;
        }

        @Override
        public long getItemId(int arg0) {

            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A fresh item view is inflated on every call, and each one gets its own click handler
            // bound to its position.
            final View view = inflater.inflate(R.layout.grid_item_pics, null);
            ImageView iv = (ImageView) view.findViewById(R.id.iv_grid_item_pics);
            ImageLoader.getInstance().displayImage(product_pic_thumb.get(position), iv);
            view.findViewById(R.id.rlyt_grid_item_pics).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Sends the whole list and the tapped position, so the preview opens at that
                    // photo.
                    bundle.putSerializable("pics", (Serializable) bigPicBean.getPaths());
                    bundle.putInt("position", position);
                    bundle.putString("save", "save");
                    CommonUtils.launchActivity(AfterSaleDetailActivity.this, PhotoPreviewActivity.class, bundle);
                }
            });
            return view;
        }

    }

    /**
     * 发送广播
     */
    public void sendBroadCast() {
        // Sent after each successful status change, so any receiver registered for the
        // refund-refresh type can reload.
        sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_REFUND_REFRESH));
    }
}
