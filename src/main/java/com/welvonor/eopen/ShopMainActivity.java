/*
 * Runs the merchant's shop home screen: a header with the shop logo, background, name, sales
 * counters and badges, and below it either a grid or list of the merchant's selected products, or
 * a recommendation panel when that selection is empty. Each resume starts a chain of requests,
 * each started from the previous one's callback. The first time, the chain is selection list, then
 * merchant info, then statistics, then a check that may lead to a version check and an update
 * dialog; later resumes start at merchant info. Broadcasts, child-screen results and the quick-add
 * button reload only the selection through RefreshData. Tapping a product opens an action sheet;
 * its buy path fetches product detail, groups the stock into up to three style levels and adds the
 * chosen SKU to the cart.
 */
package com.welvonor.eopen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.ShopTextBean;
import com.welvonor.eopen.bean.StatBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.bean.UpdateInfo;
import com.welvonor.eopen.bean.UserBean;
import com.welvonor.eopen.bean.WishGiftBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.controller.SelectGoodActionSheet;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.GoodsStoryActivity;
import com.welvonor.eopen.ui.message.MessageActivity;
import com.welvonor.eopen.ui.mine.MyHandpickmangerActivity;
import com.welvonor.eopen.ui.mine.SetViPActivity;
import com.welvonor.eopen.ui.shop.checkstand.CheckStandActivity;
import com.welvonor.eopen.ui.shop.inviteCode.WsInviteAddCodeActivity;
import com.welvonor.eopen.ui.shop.order.OrderManageActivity;
import com.welvonor.eopen.ui.shop.partner.NewInviteCodeActivity;
import com.welvonor.eopen.ui.shop.product.EditGoodsActivity;
import com.welvonor.eopen.ui.shop.product.GoodsManageActivity;
import com.welvonor.eopen.ui.shop.shopcar.QuickCartActivity;
import com.welvonor.eopen.ui.shop.store.FlagShopWebViewActivity;
import com.welvonor.eopen.ui.shop.store.ShopManageActivity;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.MyListView;
import com.welvonor.eopen.view.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class ShopMainActivity extends BaseActivity {
    /**
     * Free selection slots, computed as 6 minus the size of the loaded selection (two selected
     * products give 4). Only the own-add button reads it, passing it to SelectGoodsActivity.
     */
    private int myselectNumber;
    private listviewAdapter mylistviewAdapter;
    /**
     * shop_url, flag_logo, merchant_name, shop_desc and shop_logourl stay null until
     * getMerchantinfo succeeds. The share, review and QR handlers test them for emptiness and show
     * an alert or do nothing instead of opening a screen.
     */
    private String shop_url;
    private String flag_logo;
    private TextView msg_TV, confirm_BT, cancel_BT,seven_income,on_goods,cartNum_dot;
    /**
     * Target of the update download. It is assigned when confirm is tapped and read again in
     * onSuccess for the signature check and the installer intent.
     */
    private File file;
    /**
     * Filled by Edition() just before showUpdateDialog(), which reads its message and download
     * path.
     */
    private UpdateInfo updateInfo;
    private View update_item,own_add;
    /**
     * Editor of sp. The update dialog's cancel button uses it to store the time of the last
     * postponed prompt under "currenttime".
     */
    private SharedPreferences.Editor edit;
    /**
     * 10,000 × 1,000 = 10,000,000 ms, about 2 hours 47 minutes. This is the least time between a
     * cancelled update prompt and the next version check.
     */
    private long update_recheck_ms = 10000 * 1000;
    /**
     * The update dialog currently built. Edition() builds a new one only when this is null or not
     * showing, so repeated resumes do not stack dialogs.
     */
    AlertDialog downloadalert;
    /**
     * The "Regist" preference file; its flag decides whether initView shows the guide dialog.
     */
    private SharedPreferences preferences;
    private ImageView user_img,bg_pic,jiantou;
    private LinearLayout show_ll,useinvitecode,invite_manage,ordermanage_LL;
    private String merchant_name;
    private TextView user_name,message_num,des,tishi;
    /**
     * True shows the grid and false the list. The value is mirrored in the "isGrideview"
     * preference through setShowTag and getShowTag, so the choice outlasts the process.
     */
    private boolean isGrideview = true;
    /**
     * Static so other screens can read the latest result without a reference to this activity.
     * storyGetat sets it and broadcasts the matching TYPE_ATME event at the same time.
     */
    public static Boolean is_ATME = false;
    private MyGridView hListView;
    private MyGridView myGridView;
    /**
     * The three content panels are inflated once in initView and swapped in and out of show_ll:
     * recommendation panel, list and grid. They are never re-inflated, so the adapters stay
     * attached to the same views.
     */
    private View top_title,shopmain_tuijian, shopmain_mylistview, shopmain_gridview ;
    private View user_RL, message_RL,view_RL,todayorder_LL,quick_LL,manageshop_ll,ongoods_LL,manage_goods_LL,sale_stat_LL,seven_LL,checkstand_LL;
    private LayoutInflater inflater;
    /**
     * Side length in px of one grid cell, with three cells per row; the formula and a worked value
     * are in onCreate.
     */
    private int widthOffset;
    private String token;
    private MyApp myApp;
    private MyListView mylistview;
    private View add;
    private MyAdapter myAdapter;
    private View review_shop_RL;
    private PopupWindow supplier_popup;
    boolean ispopuwindowshowing;
    private String user_id;
    private Style1Bean style1Bean;
    private String ShopGoodsBeanshare_url, ShopGoodsBeanhelp_url;
    private TextView today_orders;
    private String merchant_id;
    private String shop_desc;
    private String shop_logourl;
    /**
     * Side length in px of one recommendation cell, with six cells per row.
     */
    private int hOffset;
    /**
     * Cleared on the first initData call. After that, onResume skips the selection request and
     * starts the chain at getMerchantinfo.
     */
    boolean isfirst = true;
    /**
     * Display name given to the RongIM user info provider: the real name when present, otherwise
     * the merchant name.
     */
    private String rongyunName;
    private gridviewAdapter mygridviewAdapter;
    /**
     * Set from the product detail's is_freightfree in buy(), where "1" gives true. It is passed to
     * the quick-add sheets and, through their callback, to insetCars.
     */
    private boolean goods_is_Gift = false;
    private Boolean can_style1_add = true;
    /**
     * Backs both the grid and list adapters. It is cleared and refilled in place, never replaced,
     * so both adapters keep reading the same list object.
     */
    private ArrayList<ShopGoodsBean> myselect_list = new ArrayList<ShopGoodsBean>();
    /**
     * Backs MyAdapter in the recommendation panel; each entry's select flag decides whether the
     * add button imports it.
     */
    private ArrayList<ShopGoodsBean> recommended_list = new ArrayList<ShopGoodsBean>();
    /**
     * ischange is true only while the selection is non-empty; the style toggle does nothing while
     * it is false, because the recommendation panel is showing then. enabled flips on each tap of
     * the title-right button and is set back to true when the popup is dismissed.
     */
    private Boolean ischange = false, enabled = true;
    WishGiftBean wishGiftBean;
    /**
     * Height of the title bar, measured once by the global layout listener. It is 0 until the
     * first layout pass.
     */
    private int heightOffset;
    private MyScrollView scrollView;
    String account;
    private SharedPreferences sp;
    /**
     * Progress dialog shown by buy() while the product detail loads. Every outcome of that request
     * dismisses it.
     */
    private Dialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_shop);
        WindowManager manager=this.getWindowManager();
        Display display=manager.getDefaultDisplay();
        // Three grid cells per row share the width left after 20dp of padding and two 2dp gaps.
        // Taking 1dp as 3px on a 1080px screen: (1080 − 60 − 12) / 3 = 336px per cell.
        widthOffset = (display.getWidth() - DbTOPxUtil.dip2px(this,20) - DbTOPxUtil.dip2px(this, 2)*2) /3;
        // Six recommendation cells per row after 20dp of padding and five 5dp gaps. Taking 1dp as
        // 3px on a 1080px screen: (1080 − 60 − 75) / 6 = 945 / 6, which integer division gives as
        // 157px.
        hOffset = (display.getWidth() - DbTOPxUtil.dip2px(this, 20) - DbTOPxUtil.dip2px(this, 5)*5) / 6;
        inflater = getLayoutInflater();
        myApp = (MyApp) getApplicationContext();
        // sp is the app's shared preference store; merchant display values and the update postpone
        // time are written to it.
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        isPushMessage = getIntent().getBooleanExtra("isPush", false);
        // This read defaults to false (list) when no mode has been saved yet.
        isGrideview = getShowTag(false);
        // A launch from a push notification is forwarded to MainActivity with the same flag.
        // finish() only marks this activity to close, so the setup below still runs before it goes
        // away.
        if (isPushMessage) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("isPush", isPushMessage);
            startActivity(intent);
            finish();
        }
        preferences = getSharedPreferences("Regist",MODE_PRIVATE);
        // true means the guide dialog is still due; initView clears the flag before showing the
        // dialog.
        regist = preferences.getBoolean("Regist", false);
        edit = sp.edit();
        // Views must exist before the receiver is registered, because a refresh broadcast calls
        // RefreshData, which touches show_ll and the adapters.
        initView();
        initReceiver();
    }
    /**
     * Inflates the three content panels, binds the header views and installs every click handler.
     * show_ll is left empty here; it is filled only when the selection request in initData or
     * RefreshData answers.
     */
    public void initView() {
        shopmain_tuijian = inflater.inflate(R.layout.activity_shopmain_tuijian, null);
        shopmain_mylistview = inflater.inflate(R.layout.activity_shopmain_mylistview, null);
        shopmain_gridview = inflater.inflate(R.layout.activity_shopmain_gridview, null);
        mylistview = (MyListView) shopmain_mylistview.findViewById(R.id.mylistview);
        myGridView = (MyGridView) shopmain_gridview.findViewById(R.id.myGridView);
        // The flag is committed as false before the guide opens, so the guide appears once even if
        // the activity is created again.
        if (regist) {
            SharedPreferences.Editor editor = preferences.edit().putBoolean("Regist", false);
            editor.commit();
            AlertHelper.createGuideDialog(this, inflater, WsInviteAddCodeActivity.class);
        }
        bg_pic = (ImageView) findViewById(R.id.bg_pic);
        view_RL = findViewById(R.id.view_RL);
        user_img = (ImageView) findViewById(R.id.user_img);
        user_name = (TextView) findViewById(R.id.user_name);
        message_num = (TextView) findViewById(R.id.message_num);
        seven_income = (TextView) findViewById(R.id.seven_income);
        on_goods = (TextView) findViewById(R.id.on_goods);
        today_orders = (TextView) findViewById(R.id.today_orders);
        invite_manage = (LinearLayout) findViewById(R.id.invite_manage);
        ordermanage_LL = (LinearLayout) findViewById(R.id.ordermanage_LL);
        manage_goods_LL = findViewById(R.id.manage_goods_LL);
        sale_stat_LL = findViewById(R.id.sale_stat_LL);
        seven_LL = findViewById(R.id.seven_LL);
        message_RL = findViewById(R.id.message_RL);
        user_RL = findViewById(R.id.user_RL);
        quick_LL = findViewById(R.id.quick_LL);
        manageshop_ll = findViewById(R.id.manageshop_ll);
        checkstand_LL = findViewById(R.id.checkstand_LL);
        ongoods_LL = findViewById(R.id.ongoods_LL);
        todayorder_LL = findViewById(R.id.todayorder_LL);
        useinvitecode = (LinearLayout) findViewById(R.id.useinvitecode);
        cartNum_dot = (TextView) findViewById(R.id.cartNum_dot);
        jiantou = (ImageView)shopmain_tuijian.findViewById(R.id.jiantou);
        des = (TextView) shopmain_tuijian.findViewById(R.id.des);
        tishi = (TextView) shopmain_tuijian.findViewById(R.id.tishi);
        add = shopmain_tuijian.findViewById(R.id.add);
        own_add = shopmain_tuijian.findViewById(R.id.own_add);
        hListView = (MyGridView) shopmain_tuijian.findViewById(R.id.hListView);
        View style = findViewById(R.id.style);
        View baby_share_RL = findViewById(R.id.baby_share_RL);
        View baby_manage =  findViewById(R.id.baby_manage);
        review_shop_RL = findViewById(R.id.title_right);
        show_ll = (LinearLayout) findViewById(R.id.Show_ll);
        top_title = findViewById(R.id.top_title);
        scrollView = (MyScrollView) findViewById(R.id.scrollView);
// Both observers are added inside one try block. An exception from either is swallowed, and the
// title bar then keeps its layout background and no longer reacts to scrolling.
try {
    ViewTreeObserver top_observer = top_title.getViewTreeObserver();
    top_observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {

            // Read inside the layout callback because getHeight() returns 0 before the view has
            // been laid out.
            heightOffset = top_title.getHeight();
            // 取得高度后，移除监听器
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                top_title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                top_title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }

    });
    ViewTreeObserver observer = scrollView.getViewTreeObserver();
    // 设置监听器
    observer.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            int y = scrollView.getScrollY();
            // The title turns grey once the scroll passes half its height: with a 120px bar, a
            // scroll of 61px or more turns it grey and 60px or less keeps it transparent. Before
            // measurement heightOffset is 0, so any scroll above 0 turns it grey.
            if (y>heightOffset / 2) {
                top_title.setBackgroundResource(R.drawable.grey_bg);
            } else {
                top_title.setBackgroundResource(R.drawable.touming);
            }
        }
    });
}catch (Exception e){

}
        // All three adapters read the shared lists directly, so refreshing means filling a list
        // and calling notifyDataSetChanged on its adapter.
        mygridviewAdapter = new gridviewAdapter();
        mylistviewAdapter=new listviewAdapter();
        myAdapter = new MyAdapter();
        mylistview.setAdapter(mylistviewAdapter);
        myGridView.setAdapter(mygridviewAdapter);
        hListView.setAdapter(myAdapter);
        // Tapping a recommended item flips its select flag and redraws the grid. The add button
        // later collects only the items whose flag is still set.
        hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Boolean select = recommended_list.get(position).isSelect();
                ImageView image = (ImageView) view.findViewById(R.id.image);
                final TextView image_sel = (TextView) view.findViewById(R.id.image_sel);
                final View items = view.findViewById(R.id.items);
                image_sel.setEnabled(select);
                if (select) {
                    image_sel.setEnabled(false);
                    recommended_list.get(position).setSelect(false);
                    myAdapter.notifyDataSetChanged();
                } else {
                    image_sel.setEnabled(true);
                    recommended_list.get(position).setSelect(true);
                    myAdapter.notifyDataSetChanged();
                }
            }
        });
        // Switches between list and grid only while the selection is non-empty (ischange). Each
        // switch swaps the panel in show_ll, redraws that panel's adapter and persists the new
        // mode, so the two fields and the preference stay in step.
        style.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                getShowTag(true);
                if (ischange&&isGrideview) {
                    show_ll.removeAllViews();
                    show_ll.addView(shopmain_mylistview);
				    mylistviewAdapter.notifyDataSetChanged();
                    isGrideview = false;
                    setShowTag(isGrideview);
                } else if(ischange&&!isGrideview){
                    show_ll.removeAllViews();
                    show_ll.addView(shopmain_gridview);
                    mygridviewAdapter.notifyDataSetChanged();
                    isGrideview = true;
                    setShowTag(isGrideview);
                }
            }
        });
        view_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // help_url arrives with the selection response. Until then it is null and this tap
                // does nothing.
                if(StringUtils.isNotEmpty(ShopGoodsBeanhelp_url)){
                    Intent intent=new Intent(ShopMainActivity.this, FlagShopWebViewActivity.class);
                    intent.putExtra("url", ShopGoodsBeanhelp_url);
                    startActivity(intent);
                }
            }
        });
        baby_share_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share page opens only after the selection response has supplied share_url.
                // It is wrapped in a ShopTextBean under the "shop" extra, not passed as a plain
                // "url" extra as the help page is.
                if(StringUtils.isNotEmpty(ShopGoodsBeanshare_url)) {
                    Intent intent = new Intent(ShopMainActivity.this, FlagShopWebViewActivity.class);
                    ShopTextBean shopTextBean = new ShopTextBean();
                    shopTextBean.setShop_url(ShopGoodsBeanshare_url);
                    intent.putExtra("shop", shopTextBean);
                    startActivity(intent);
                }
            }
        });
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects the product ids of selected recommendations into a comma-separated
                // string for quickAdd. An empty recommendation list shows an alert instead.
                if(recommended_list.size()!=0){
                    StringBuffer stringBuffer = new StringBuffer();
                    for (int i = 0; i < recommended_list.size(); i++) {
                        if(recommended_list.get(i).isSelect()){
                            stringBuffer.append(recommended_list.get(i).getProduct_id()+",");
                        }
                    }
                    String string = stringBuffer.toString();
                    // If no item is selected the string is empty and no request is sent. Otherwise
                    // the trailing comma is cut: ids 12 and 15 build "12,15," and quickAdd
                    // receives "12,15".
                    if(StringUtils.isNotEmpty(string)){
                        quickAdd(string.substring(0, string.length() - 1));
                    }
                }else{
                    AlertHelper.create1BTAlert(ShopMainActivity.this,"请先选择商品");
                }
            }
        });
        own_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the number of free slots; the result under request code 200 triggers
                // RefreshData when data comes back.
                Intent intent=new Intent(ShopMainActivity.this, SelectGoodsActivity.class);
                intent.putExtra("myselectNumber", myselectNumber);
                startActivityForResult(intent, 200);

            }
        });
        // sift opens selection management under request code 201, which onActivityResult answers
        // with a refresh unless the result says nothing changed.
        baby_manage.setOnClickListener(sift);
        message_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent();
                popudismiss();
                intent1.setClass(ShopMainActivity.this, MessageActivity.class);
                startActivity(intent1);
            }
        });
        review_shop_RL.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // The same button opens and closes the menu. enabled flips on every tap, and the
                // dismiss listener sets it back to true however the popup closes.
                enabled = !enabled;
                if (supplier_popup!=null&&supplier_popup.isShowing()) {
                    supplier_popup.dismiss();
                } else {
                    // A new PopupWindow is built each time the menu opens. Being focusable with a
                    // non-null background drawable lets an outside touch or Back dismiss it.
                    View popupWindow_view = getLayoutInflater().inflate(R.layout.view_popview_item, null);
                    supplier_popup = new PopupWindow(popupWindow_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    supplier_popup.setFocusable(true);
                    supplier_popup.setBackgroundDrawable(new BitmapDrawable());
                    supplier_popup.showAsDropDown(review_shop_RL,0,0);
                    supplier_popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        public void onDismiss() {
                            enabled = true;
                        }
                    });
                    // The popup layout holds both a shop menu and a category menu; this screen
                    // shows only the shop menu.
                    View shop_pop_view = popupWindow_view.findViewById(R.id.shop_pop_view);
                    View classify_pop_view = popupWindow_view.findViewById(R.id.classify_pop_view);
                    shop_pop_view.setVisibility(View.VISIBLE);
                    classify_pop_view.setVisibility(View.GONE);
                    View share_text = popupWindow_view.findViewById(R.id.share_text);
                    View review_text = popupWindow_view.findViewById(R.id.review_text);
                    View build_text = popupWindow_view.findViewById(R.id.build_text);
                    View shop_qcgtext = popupWindow_view.findViewById(R.id.shop_qcgtext);
                    View Sweep_text = popupWindow_view.findViewById(R.id.Sweep_text);
                    share_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popudismiss();
                            // Shop sharing needs all four merchant values from getMerchantinfo. If
                            // any is empty, the alert text is built from StringUtils.getString for
                            // each field, followed by a "missing" suffix.
                            if (StringUtils.isNotEmpty(merchant_name) && StringUtils.isNotEmpty(shop_desc) && StringUtils.isNotEmpty(shop_url) && StringUtils.isNotEmpty(flag_logo)) {
                                Share share = new Share();
                                share.showShopShare(ShopMainActivity.this, merchant_name, shop_desc, shop_url, flag_logo);
                            } else {
                                AlertHelper.create1BTAlert(ShopMainActivity.this, StringUtils.getString(merchant_name, "merchant_name") + StringUtils.getString(shop_desc, "shop_desc") + StringUtils.getString(shop_url, "shop_url") + StringUtils.getString(flag_logo, "flag_logo") + "缺失");
                            }
                        }
                    });
                    review_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The popup is dismissed even when shop_url is still empty and nothing
                            // opens.
                            if(StringUtils.isNotEmpty(shop_url)) {
                                Intent intent = new Intent(ShopMainActivity.this, FlagShopWebViewActivity.class);
                                ShopTextBean shopTextBean = new ShopTextBean();
                                shopTextBean.setShop_url(shop_url);
                                intent.putExtra("shop", shopTextBean);
                                startActivity(intent);
                            }
                            popudismiss();
                        }
                    });
                    build_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the shop URL, the name currently shown in the header and the
                            // logo to the shop settings screen.
                            Intent intent = new Intent(ShopMainActivity.this, ShopSetActivity.class);
                            intent.putExtra("flag_shop_url", shop_url);
                            intent.putExtra("flag_title", user_name.getText().toString());
                            intent.putExtra("flag_logo", flag_logo);
                            startActivity(intent);
                            popudismiss();
                        }
                    });
                    // Uses the shared shopqrOnclick handler, which also dismisses the popup first.
                    shop_qcgtext.setOnClickListener(shopqrOnclick);
                    Sweep_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(ShopMainActivity.this, MipcaActivityCapture.class);
                            startActivity(intent);
                            popudismiss();
                        }
                    });
                }
            }
        });
        // The seven-day income tile and the on-sale tile below open the same sales statistics
        // screen.
        seven_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopMainActivity.this,SalesStaActivity.class);
                startActivity(intent);
                popudismiss();
            }
        });
        ongoods_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopMainActivity.this,SalesStaActivity.class);
                startActivity(intent);
                popudismiss();
            }
        });
        // Invite-code entry; its handler is set again further down with the same target screen.
        useinvitecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopMainActivity.this, WsInviteAddCodeActivity.class));
                popudismiss();
            }
        });
        ordermanage_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopMainActivity.this, OrderManageActivity.class);
                startActivity(intent);
                popudismiss();
            }
        });
        user_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopMainActivity.this, ShopSetActivity.class);
                startActivity(intent);
                popudismiss();
            }
        });
        manageshop_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShopMainActivity.this, GoodsManageActivity.class);
                startActivity(intent);
                popudismiss();
            }
        });
        checkstand_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ShopMainActivity.this, CheckStandActivity.class));
            }
        });
        useinvitecode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopMainActivity.this, WsInviteAddCodeActivity.class);
                startActivity(intent);
                popudismiss();
            }
        });
        // Opens the same order screen as the order-management entry, but with isToday=true.
        todayorder_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopMainActivity.this, OrderManageActivity.class);
                intent.putExtra("isToday",true);
                startActivity(intent);
                popudismiss();
            }
        });
        // The quick cart is opened with the merchant id as its only extra.
        quick_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopMainActivity.this, QuickCartActivity.class);
                intent.putExtra("merchant_id",merchant_id);
                startActivity(intent);
                popudismiss();
            }
        });
        manage_goods_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopMainActivity.this, ShopManageActivity.class);
                startActivity(intent);
                popudismiss();
            }
        });
        invite_manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopMainActivity.this, NewInviteCodeActivity.class);
                startActivity(intent);
                popudismiss();
            }
        });
        sale_stat_LL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ShopMainActivity.this, SalesStaActivity.class);
                startActivity(intent);
                popudismiss();
            }
        });

    }
    @Override
    public void onResume() {
        // user_id is re-read and the load chain restarts on every return to this screen, so header
        // counters and badges update after a child screen closes.
        super.onResume();
        user_id = myApp.getUser_id();
                initData();
    }
    @Override
    public void onDestroy() {
        // Unregistered from the application context because initReceiver registered it there. A
        // receiver held by the application outlives this activity, so this call is what stops it.
        getApplicationContext().unregisterReceiver(bReceiver);
        super.onDestroy();
    }

    private void initReceiver() {
        // Only broadcasts with this exact action reach bReceiver; the "type" extra then picks the
        // reaction.
        IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
        getApplicationContext().registerReceiver(bReceiver, intentFilter);
    }

    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All three refresh types reload the selection through RefreshData. Any other type,
            // including the TYPE_NONE default used when the extra is missing, is ignored.
            int t = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
            switch (t) {
                case BroadcastDefine.TYPE_GOODS_REFRESH:
                    RefreshData();
                    break;
                case BroadcastDefine.TYPE_HANDPICK_REFRESH:
                    RefreshData();
                    break;
                case BroadcastDefine.TYPE_CLASS_ShopMainActivity:
                    RefreshData();
                    break;
            }
        }
    };

    /**
     * First call: loads the selection and share/help URLs, shows grid, list or recommendations,
     * and continues the chain. Later calls, with isfirst already false, go straight to
     * getMerchantinfo. The chain is merchant info → statistics → storyGetat → optional version
     * check.
     */
    private void initData(){
        if (isfirst) {
            isfirst = false;
            MyNet.Inst().app_Product_Love_List(this, token, merchant_id, new ApiCallback() {
                @Override
                public void onNetError(String data) {
                    AlertHelper.create1BTAlert(ShopMainActivity.this, data);
                }
                @Override
                public void onDataSuccess(JSONObject data) {
                    try {
                        // Both URLs come from the same "data" object as the selection list and are
                        // read before the list is parsed.
                        ShopGoodsBeanshare_url = data.getJSONObject("data").getString("share_url");
                        ShopGoodsBeanhelp_url = data.getJSONObject("data").getString("help_url");
                        myselect_list.clear();
                        myselect_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("productlove_list"), ShopGoodsBean.class));
                        // Free slots are taken from six: a response with four products leaves 2
                        // for the own-add screen.
                        myselectNumber=(6-myselect_list.size());
                        if (myselect_list.size()!=0) {
                            ischange = true;
                            // Re-reads the saved view mode with a grid default. ischange is set
                            // first so the style toggle works as soon as a panel is shown.
                            isGrideview =getShowTag(true);
                            if (isGrideview) {
                                show_ll.removeAllViews();
                                show_ll.addView(shopmain_gridview);
                                mygridviewAdapter.notifyDataSetChanged();
                            } else {
                                show_ll.removeAllViews();
                                show_ll.addView(shopmain_mylistview);
                                mylistviewAdapter.notifyDataSetChanged();
                            }
                            // With a selection present the recommendation request is skipped and
                            // the chain goes on to merchant info.
                            getMerchantinfo();
                        } else {
                            ischange = false;
                            isGrideview = true;
                            show_ll.removeAllViews();
                            show_ll.addView(shopmain_tuijian);
                            // With an empty selection the recommendation panel is shown, and
                            // getRecommended continues the chain itself.
                            getRecommended();
                        }
                    } catch (Exception e) {
                        // Parse failures retry through initData. isfirst is already false, so the
                        // retry reaches the else branch and only calls getMerchantinfo.
                        initData();
                    }
                }

                @Override
                public void onDataError(JSONObject data) {
                    // An error response still continues to merchant info. A network error above
                    // ends the chain with an alert.
                    getMerchantinfo();
                }
            });
        }else {
            getMerchantinfo();
        }
    }

    /**
     * Loads recommendations for the empty-selection panel and switches the panel between the
     * import offer and the add-your-own prompt. Both success paths continue the chain with
     * getMerchantinfo.
     */
    private void getRecommended() {
        MyNet.Inst().RecommendedProductLove(ShopMainActivity.this, token, merchant_id, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(ShopMainActivity.this, data);
            }
            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    recommended_list.clear();
                    JSONObject jsonObject = JSON.parseObject(data.getString("data"));
                    recommended_list.addAll(JSON.parseArray(jsonObject.getString("product_list"), ShopGoodsBean.class));
                    if (recommended_list.size() != 0) {
                        for (int i=0;i<recommended_list.size();i++){
                            // Every recommendation starts selected, so the add button imports all
                            // of them unless the user taps some to deselect.
                            recommended_list.get(i).setSelect(true);
                        }
                        hListView.setVisibility(View.VISIBLE);
                        add.setVisibility(View.VISIBLE);
                        own_add.setVisibility(View.VISIBLE);
                        des.setVisibility(View.VISIBLE);
                        des.setText("以下是我们为您推荐最热销的几款商品，您是否愿意一键导入您的精选宝贝呢？");
                        tishi.setVisibility(View.GONE);
                        jiantou.setVisibility(View.GONE);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        // With no recommendations, the grid and both add buttons are hidden, and
                        // the text, hint and arrow point the user to add a product of their own.
                        des.setText("您还没有代销任何商品无法为您推荐,您可以添加自己的商品 到精选中");
                        tishi.setText("点击+号发布自己的商品");
                        des.setVisibility(View.VISIBLE);
                        tishi.setVisibility(View.VISIBLE);
                        jiantou.setVisibility(View.VISIBLE);
                        hListView.setVisibility(View.GONE);
                        add.setVisibility(View.GONE);
                        own_add.setVisibility(View.GONE);
                        myAdapter.notifyDataSetChanged();
                    }
                    getMerchantinfo();
                } catch (Exception e) {
                    e.printStackTrace();
                    getMerchantinfo();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                // An error response skips merchant info and goes straight to statistics.
                loadMore();
            }
        });
    }


    /**
     * Fills the header from merchant info, stores display values in sp, sets the shop fields used
     * by the share and QR handlers, registers the RongIM user info provider, and then continues
     * the chain with loadMore.
     */
    private void getMerchantinfo() {
        MyNet.Inst().Merchantinfo(this, token, merchant_id, new ApiCallback() {
            private UserBean userBean;

            @Override
            public void onNetError(String data) {

                    AlertHelper.create1BTAlert(ShopMainActivity.this, data);



            }
            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    userBean = JSON.parseObject(data.getString("data"), UserBean.class);
                    // A missing data object ends the handler: no header update, no provider and no
                    // statistics request.
                    if (userBean==null) return;
                    ImageLoader.getInstance().displayImage(userBean.getShop_logo(), user_img);
                    shop_desc = userBean.getShop_desc();
                    shop_logourl = userBean.getShop_logo();
                    merchant_name = userBean.getMerchant_name();
                    shop_url = userBean.getUrl();
                    flag_logo = userBean.getShop_logo();
                    user_name.setText(userBean.getMerchant_name());
                    // Values are written to the shared sp file for other screens. "username" falls
                    // back from nick to merchant name to login name, and keeps its previous value
                    // when all three are empty.
                    SharedPreferences.Editor edit = sp.edit();
                    if (StringUtils.isNotEmpty(userBean.getNick())) {
                        edit.putString("username", userBean.getNick());
                    } else if (StringUtils.isNotEmpty(userBean.getMerchant_name())) {
                        edit.putString("username", userBean.getMerchant_name());
                    } else if (StringUtils.isNotEmpty(userBean.getUser_name())) {
                        edit.putString("username", userBean.getUser_name());
                    }
                    edit.putString("shoplogo", userBean.getShop_logo());
                    edit.putString("userlogo", userBean.getPortrait());
                    edit.putString("merchant_name", userBean.getMerchant_name());
                    edit.commit();
                    try{
                        // A server background image wins. Otherwise the bundled asset is decoded
                        // and compressed so the header bitmap stays around 100 KB of JPEG data.
                        if (StringUtils.isNotEmpty(userBean.getShop_background())){
                            ImageLoader.getInstance().displayImage(userBean.getShop_background(),bg_pic);
                        }else{
                            Bitmap imageFromAssetsFile = getImageFromAssetsFile("homepage_bg.png");
                            Bitmap compressImage = compressImage(imageFromAssetsFile);
                            bg_pic.setImageBitmap(compressImage);
                        }
                        // Statistics are requested only from inside this inner try. If image
                        // handling throws, the catch just retries the background URL and the chain
                        // stops here.
                        loadMore();
                    }catch (Exception e){
                        ImageLoader.getInstance().displayImage(userBean.getShop_background(),bg_pic);
                    }

                    // The RongIM display name prefers the real name and falls back to the merchant
                    // name.
                    if (StringUtils.isNotEmpty(userBean.getReal_name())) {
                        rongyunName = userBean.getReal_name();
                    } else {
                        rongyunName = userBean.getMerchant_name();
                    }

                } catch (Exception e){
                    e.printStackTrace();
                    return;
                }
                try {
                    Log.i("fyg", "666");
                    // The provider answers every user-id lookup with this merchant's owner id,
                    // display name and shop logo. It reads rongyunName and userBean when RongIM
                    // calls it, not at registration, so later updates to them show up.
                    RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
                        @Override
                        public UserInfo getUserInfo(String userId) {
                            return new UserInfo(myApp.getOwner_id(), rongyunName, Uri.parse(userBean.getShop_logo()));
                        }
                    }, true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                // On an error response the server message is shown and the chain still continues
                // to statistics.
                AlertHelper.create1BTAlert(ShopMainActivity.this, data.getString("msg"));
                loadMore();
            }
        });
    }


    /**
     * Fetches the statistics that fill the three header counters and the message and cart badges,
     * then continues the chain with storyGetat.
     */
    public void loadMore() {
        MyNet.Inst().Stat(this, token, merchant_id, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(ShopMainActivity.this, data);
            }
            @Override
            public void onDataSuccess(JSONObject data) {

                try {
                    StatBean statBean = JSON.parseObject(data.getString("data"), StatBean.class);
                    on_goods.setText(statBean.getAll_selling());
                    today_orders.setText(statBean.getToday_order());
                    seven_income.setText(statBean.getSelling());

                    // Both counts are parsed before any badge changes. A non-numeric value throws
                    // NumberFormatException; the catch only logs it, so storyGetat is not called
                    // on that path.
                    int message_num_Int = Integer.parseInt(statBean.getContent());
                    int shop_car_num_Int = Integer.parseInt(statBean.getShop_car_num());
                    // A count of "0" hides the badge. Above 99 the badge is capped: 150 shows
                    // "99+" and 7 shows "7".
                    if (statBean.getContent().equals("0")) {
                        message_num.setVisibility(View.GONE);
                    } else {
                        message_num.setVisibility(View.VISIBLE);
                        if (message_num_Int > 99) {
                            message_num.setText("99+");
                        } else {
                            message_num.setText(statBean.getContent());
                        }
                    }


                    // The cart badge follows the same rule as the message badge, using
                    // shop_car_num.
                    if (statBean.getShop_car_num().equals("0")) {
                        cartNum_dot.setVisibility(View.GONE);
                    } else {
                        cartNum_dot.setVisibility(View.VISIBLE);
                        if (shop_car_num_Int > 99) {
                            cartNum_dot.setText("99+");
                        } else {
                            cartNum_dot.setText(statBean.getShop_car_num());
                        }
                    }
                    storyGetat();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(ShopMainActivity.this, data.getString("msg"));
                storyGetat();
            }
        });
    }

    /**
     * Sends the owner id and last time to the server. A trimmed "1" sets is_ATME and broadcasts
     * TYPE_ATME_YES; anything else clears it and broadcasts TYPE_ATME_NO. Both answers then decide
     * whether to run the version check, while a network error ends the chain silently.
     */
    private void storyGetat() {
        MyNet.Inst().storyGetat(this, token, merchant_id, myApp.getOwner_id(), myApp.getLastTime(), new ApiCallback() {

            @Override
            public void onNetError(String data) {
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                if (data.getString("data").trim().equals("1")) {
                    is_ATME = true;
                    sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_ATME_YES));
                } else {
                    is_ATME = false;
                    sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_ATME_NO));
                }
                // The version check runs only when update_recheck_ms has passed since the stored
                // "currenttime". With nothing stored the default is 0, so the gap is the whole
                // current epoch time and a first run always checks.
                if (System.currentTimeMillis() - sp.getLong("currenttime", 0) >= update_recheck_ms) {
                    Edition();
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                // An error response is treated like "not set": the flag is cleared, TYPE_ATME_NO
                // is sent and the version check rule still applies.
                is_ATME = false;
                sendBroadcast(BroadcastDefine.createIntent(BroadcastDefine.TYPE_ATME_NO));
                if (System.currentTimeMillis() - sp.getLong("currenttime", 0) >= update_recheck_ms) {
                    Edition();
                }
            }
        });
    }

    /**
     * Compares the installed versionCode with the server's version string parsed as an integer.
     * Installed 12 against "13" opens the update dialog; installed 13 against "13" does not. A
     * non-numeric version is only logged.
     */
    private void Edition() {
        MyNet.Inst().Edition(this, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(ShopMainActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    updateInfo = JSON.parseObject(data.getString("data"), UpdateInfo.class);
                    if (getVersionCode() < Integer.parseInt(updateInfo.getVersion())) {
                        // If an update dialog is already on screen, no second one is built.
                        if (downloadalert == null || !downloadalert.isShowing()) {
                            showUpdateDialog();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {

            }
        });
    }

    /**
     * Returns the installed versionCode, or 0 when the package lookup fails; then any positive
     * server version counts as newer.
     */
    public int getVersionCode() {
        int versionCode = 0;
        PackageInfo pi;
        try {
            PackageManager manager = this.getPackageManager();
            pi = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Accepts a downloaded archive only if the package manager can read it, it carries signatures,
     * it declares this app's package name, and its signatures equal those of the installed app.
     * Any exception counts as a mismatch.
     */
    private boolean matchesInstalledSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares element by element in order, so the number and order of
            // signatures must match as well as their contents.
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Builds the update dialog. Confirm downloads the package and, only if its signatures match
     * the installed app, opens the system installer. Cancel postpones the next check by
     * update_recheck_ms.
     */
    private void showUpdateDialog() {
        // The dialog view is inflated afresh on every call, and the text and button fields point
        // to the newest dialog.
        update_item = inflater.inflate(R.layout.update_item, null);
        msg_TV = (TextView) update_item.findViewById(R.id.msg_TV);
        confirm_BT = (TextView) update_item.findViewById(R.id.confirm_BT);
        cancel_BT = (TextView) update_item.findViewById(R.id.cancel_BT);
        // The server message is rendered as HTML and scrolls inside the dialog when it is long.
        msg_TV.setText(Html.fromHtml(updateInfo.getMessage()));
        msg_TV.setMovementMethod(ScrollingMovementMethod.getInstance());
        downloadalert = new AlertDialog.Builder(ShopMainActivity.this).setView(update_item).create();
        downloadalert.show();

        confirm_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so a second tap cannot start a parallel download. The success
                // path turns it back on; the failure path dismisses the dialog instead.
                confirm_BT.setClickable(false);
                // External storage is used when mounted; otherwise a folder under the app's data
                // path is created if missing. The timestamp in the name keeps each download a
                // separate file, e.g. "diankai" plus the current millis plus ".apk".
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    file = new File(Environment.getExternalStorageDirectory(), "diankai" + System.currentTimeMillis() + ".apk");
                } else {
                    file = new File("/data/data/com.welvonor.eopen/apk", "diankai" + System.currentTimeMillis() + ".apk");
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                }
                msg_TV.setText("下载进度:0%");
                FinalHttp finalHttp = new FinalHttp();
                finalHttp.download(updateInfo.getPath(), file.getAbsolutePath(), new AjaxCallBack<File>() {
                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        StringUtils.showToast(getApplicationContext(), "下载失败");
                        downloadalert.dismiss();
                        if (t != null) {
                            t.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoading(long count, long current) {
                        super.onLoading(count, current);
                        // Progress is the integer percentage of bytes received: 3,000,000 of
                        // 12,000,000 gives (3,000,000 × 100) / 12,000,000 = 25, shown as
                        // "下载进度:25%".
                        int process = (int) ((current * 100) / count);
                        msg_TV.setText("下载进度:" + process + "%");
                        msg_TV.setGravity(Gravity.CENTER);
                    }

                    @Override
                    public void onSuccess(File t) {
                        // A download that fails the signature check is deleted so it is not left
                        // in storage. The user sees the same failure toast as for a network error.
                        if (!matchesInstalledSignature(file)) {
                            file.delete();
                            StringUtils.showToast(getApplicationContext(), "下载失败");
                            confirm_BT.setClickable(true);
                            downloadalert.dismiss();
                            super.onSuccess(t);
                            return;
                        }
                        // The system installer is started in a new task with the file URI and the
                        // package-archive MIME type. The dialog is dismissed right after handing
                        // off.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        startActivity(i);
                        confirm_BT.setClickable(true);
                        downloadalert.dismiss();
                        super.onSuccess(t);
                    }
                });
            }
        });

        cancel_BT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling records the time. storyGetat() then skips the version check until
                // update_recheck_ms has passed since this moment.
                edit.putLong("currenttime", System.currentTimeMillis());
                edit.commit();
                downloadalert.dismiss();
            }
        });
    }

    /**
     * Backs the recommendation grid from recommended_list. Each cell is an hOffset-sized square
     * image, and convertView is reused through MyViewHolder.
     */
    public class MyAdapter extends BaseAdapter {
        /**
         * The holder is a field reassigned on every getView call, so it only refers to the row
         * being bound at that moment.
         */
        MyViewHolder holder = null;

        @Override
        public int getCount() {
            return recommended_list.size();
        }

        @Override
        public Object getItem(int position) {
            return recommended_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class MyViewHolder {
            ImageView image;
            TextView image_sel;
            View items;
        }

        private TextView image_sel;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                holder = new MyViewHolder();
                convertView = inflater.inflate(R.layout.shopmain_image_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                holder.image_sel = (TextView) convertView.findViewById(R.id.image_sel);
                holder.items = convertView.findViewById(R.id.items);

                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            // Layout params are set on every bind, reused or not, so each cell is an hOffset ×
            // hOffset square.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(hOffset, hOffset);

            convertView.setLayoutParams(param);
            // An empty picture URL leaves the image view as it is, which for a reused view may be
            // the previous item's picture.
            if (StringUtils.isNotEmpty(recommended_list.get(position).getPic_url())) {
                ImageLoader.getInstance().displayImage(recommended_list.get(position).getPic_url(), holder.image);
            }
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request codes come from the screens this activity starts: 187 edit goods, 200 own-add
        // selection, 201 selection management (menu and sold-out taps), 203 goods story, 208
        // management from the more sheet. Each code ends in RefreshData; none of them reloads the
        // header.
        switch (requestCode) {
            case 187:
                RefreshData();
                break;

            case 208:
                if (intent != null) {
                    // A result without the "ischange" extra defaults to true and refreshes. Only
                    // an explicit false skips the reload; a null intent (e.g. Back with no result
                    // data) skips it too.
                    Boolean ischange = intent.getBooleanExtra("ischange", true);
                    if (ischange) {
                        RefreshData();
                    }
                }
                break;
            case 203:
                if (intent != null) {
                    RefreshData();
                }
                break;
            case 200:
                if (intent != null) {
                    RefreshData();
                }
                break;
            case 201:
                if (intent != null) {
                    Boolean ischange = intent.getBooleanExtra("ischange", true);
                    if (ischange) {
                        RefreshData();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Deletes a file or a directory tree through DeleteFileUtil, picking the call by what the path
     * is. A missing path does nothing.
     */
    public void DeleteFolder(String sPath) {
        File file = new File(sPath);
        if (file.exists()) {
            if (file.isFile()) {
                DeleteFileUtil.deleteFile(sPath);
            } else {
                DeleteFileUtil.deleteDirectory(sPath);
            }
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        android.view.WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Window alpha 1f is fully opaque. Lower values make the whole activity window translucent
        // until they are set back.
        lp.alpha = bgAlpha;
        this.getWindow().setAttributes(lp);
    }

    /**
     * 添加弹出的popWindow的事件监听
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        /**
         * Restores full opacity when a popup using this listener closes, undoing any dimming done
         * through backgroundAlpha.
         */
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }

    }


    /**
     * Does nothing when the popup was never built or is already closed. This lets every navigation
     * handler call it before leaving.
     */
    private void popudismiss() {
        if (supplier_popup!=null&&supplier_popup.isShowing()) supplier_popup.dismiss();
    }

    /**
     * Opens selection management for result code 201; shared by the management tile and assigned
     * in initView.
     */
    View.OnClickListener sift = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent=new Intent(ShopMainActivity.this, MyHandpickmangerActivity.class);
            startActivityForResult(intent, 201);
        }
    };

    //展示底部对话框
    private Dialog showSheet;

    /**
     * Shows the product action sheet for one selected product. Buttons 0–4 are details, share,
     * buy, story and VIP price; 5 closes the sheet and opens the more sheet; 6 only closes. The
     * sheet is kept in showSheet so the helpers can close it.
     */
    private void selsect_details(final ShopGoodsBean s) {
        showSheet = SelectGoodActionSheet.showSheet(ShopMainActivity.this, s,
                new SelectGoodActionSheet.OnActionSheetSelected() {
                    @Override
                    public void onClick(int whichButton) {
                        switch (whichButton) {
                            case 0:
                                details(s);
                                break;
                            case 1:
                                share(s);
                                break;
                            case 2:
                                buy(s);
                                break;
                            case 3:
                                story(s);
                                break;
                            case 4:
                                setvip(s);
                                break;
                            case 5:
                                dismiss();
                                // The product sheet is closed before the more sheet opens, so only
                                // one action sheet is on screen.
                                more(s);
                                break;
                            case 6:
                                dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
    }

    /**
     * Sends the comma-separated product ids to be added to the selection while a progress dialog
     * is shown. Every outcome dismisses the dialog and shows a message; only success reloads the
     * selection.
     */
    private void quickAdd(String products) {
        final Dialog dialog = ProgressBarHelper.createWindowsBar(ShopMainActivity.this);
        MyNet.Inst().appProductLoveSet(ShopMainActivity.this, token, merchant_id, products, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (dialog !=null&& dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(ShopMainActivity.this, data);

            }
            @Override
            public void onDataSuccess(JSONObject data) {
                if (dialog !=null&& dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(ShopMainActivity.this, data.getString("msg"));
                // On success the selection is reloaded; with products now present, RefreshData
                // swaps the recommendation panel for the grid or list.
                RefreshData();

            }

            @Override
            public void onDataError(JSONObject data) {
                if (dialog !=null&& dialog.isShowing()) {
                    dialog.dismiss();
                }
                AlertHelper.create1BTAlert(ShopMainActivity.this, data.getString("msg"));
            }
        });


    }

    /**
     * Closes the current product action sheet if one is open; the edit, VIP and more paths call it
     * before leaving.
     */
    private void dismiss() {
        if (showSheet != null && showSheet.isShowing()) {
            showSheet.dismiss();
        }
    }



    private void more(final ShopGoodsBean s) {
        // A product counts as the merchant's own when its supplier id equals its owner id. Own
        // products get edit, management and cancel; other products get only management and cancel.
        if (s.getSupplier_id().equals(s.getOwner_id())) {
            ActionSheet.showOwn(ShopMainActivity.this,
                    new SelectGoodActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                case 0:
                                    edit(s);
                                    break;
                                case 1:
                                    dismiss();
                                    Intent intent=new Intent(ShopMainActivity.this, MyHandpickmangerActivity.class);
                                    // The management screen returns under 208, which refreshes the
                                    // selection unless the result says nothing changed.
                                    startActivityForResult(intent, 208);
                                    break;
                                case 2:
                                    dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, "编辑商品","精选管理", "取消", new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        } else {
            ActionSheet.showOwn_one(ShopMainActivity.this,
                    new SelectGoodActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                case 0:
                                    dismiss();
                                    Intent intent=new Intent(ShopMainActivity.this, MyHandpickmangerActivity.class);
                                    startActivityForResult(intent, 208);
                                    break;
                                case 1:
                                    dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }, "精选管理", "取消", new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
        }
    }

    /**
     * Opens the editor with the product id and is_fx flag; code 187 reloads the selection on
     * return.
     */
    private void edit(final ShopGoodsBean s) {
        dismiss();
        Intent intent = new Intent(this, EditGoodsActivity.class);
        intent.putExtra("product_id", s.getProduct_id());
        intent.putExtra("is_fx", s.getIs_fx());
        startActivityForResult(intent, 187);
    }

    /**
     * Passes the product's top agent price, VIP price and highest price to the VIP price screen.
     * There is no result, so nothing is reloaded on return.
     */
    private void setvip(final ShopGoodsBean s) {
        dismiss();
        Intent vipintent = new Intent(this, SetViPActivity.class);
        vipintent.putExtra("max_agent_price", s.getMax_agent_price());
        vipintent.putExtra("vip_price", s.getVip_price());
        vipintent.putExtra("highest_price", s.getHighest_price());
        vipintent.putExtra("product_id", s.getProduct_id());
        startActivity(vipintent);
    }

    /**
     * Opens the story screen only when both product id and self_story are non-empty. self_story
     * "0" gives self_story_state false and any other value gives true; the product travels as a
     * one-item list.
     */
    private void story(final ShopGoodsBean s) {
        if (StringUtils.isNotEmpty(s.getProduct_id()) && StringUtils.isNotEmpty(s.getSelf_story())) {
            ArrayList<ShopGoodsBean> list = new ArrayList<>();
            list.add(s);
            Intent intent = new Intent(this, GoodsStoryActivity.class);
            if ("0".equals(s.getSelf_story())) {
                intent.putExtra("self_story_state", false);
            } else {
                intent.putExtra("self_story_state", true);
            }
            intent.putExtra("list", list);
            intent.putExtra("type", BroadcastDefine.TYPE_CLASS_ShopMainActivity);
            intent.putExtra("product_id", s.getProduct_id());
            startActivityForResult(intent, 203);
        }
    }

    /**
     * Shares a product with the richest form its data allows. All nine values (including
     * merchant_name) give the picture share; name, title, detail URL and small picture give the
     * basic share; otherwise an alert lists the fields through StringUtils.
     */
    private void share(final ShopGoodsBean s) {
        if (s != null) {
            Share share = new Share();
            if (StringUtils.isNotEmpty(s.getName()) && StringUtils.isNotEmpty(s.getDetail_url()) && StringUtils.isNotEmpty(s.getSpic()) && StringUtils.isNotEmpty(merchant_name) && StringUtils.isNotEmpty(s.getPic()) && StringUtils.isNotEmpty(s.getBpic()) && StringUtils.isNotEmpty(s.getLowest_price()) && StringUtils.isNotEmpty(s.getPrice()) && StringUtils.isNotEmpty(s.getTitle())) {
                share.showFigureShare(this, s.getName(), s.getTitle(), s.getDetail_url(), s.getSpic(), merchant_name, s.getPic(), s.getBpic(), s.getLowest_price(), s.getPrice());
            } else if (StringUtils.isNotEmpty(s.getName()) && StringUtils.isNotEmpty(s.getDetail_url()) && StringUtils.isNotEmpty(s.getSpic()) && StringUtils.isNotEmpty(s.getTitle())) {
                share.showShare(this, s.getName(), s.getTitle(), s.getDetail_url(), s.getSpic());
            } else{
                AlertHelper.create1BTAlert(ShopMainActivity.this, StringUtils.getString(s.getName(), "name") + StringUtils.getString(s.getDetail_url(), "detail_url") + StringUtils.getString(s.getBpic(), "Bpic") + StringUtils.getString(merchant_name, "merchant_name") + StringUtils.getString(s.getLowest_price(), "lowest_price") + StringUtils.getString(s.getPrice(), "price") + StringUtils.getString(s.getTitle(), "title") + StringUtils.getListString(s.getPic(), "pic") + "缺失");
            }
        }
    }
    /**
     * Opens the product's detail page when a detail URL exists; otherwise the tap does nothing.
     */
    private void details(final ShopGoodsBean s) {
        if (StringUtils.isNotEmpty(s.getDetail_url())) {
            Intent intent=new Intent(this, FlagShopWebViewActivity.class);
            ShopTextBean shopTextBean = new ShopTextBean();
            shopTextBean.setShop_url(s.getDetail_url());
            intent.putExtra("shop", shopTextBean);
            startActivity(intent);
        }
    }

    /**
     * Fetches product detail, builds style1 → style2 → style3 lists from its stock rows, and opens
     * the quick-add sheet whose depth matches the deepest style name on the first stock row.
     * Button 3 in any sheet adds the chosen SKU to the cart.
     */
    private void buy(final ShopGoodsBean s) {
        // Only a usable_qty of exactly "0" blocks the request. A null quantity passes because
        // "0".equals(null) is false.
        if (s != null && !"0".equals(s.getUsable_qty())){
            progressDialog = ProgressBarHelper.createWindowsBar(this);
              MyNet.Inst().Productdetail(ShopMainActivity.this, token, merchant_id, s.getProduct_id(), new ApiCallback() {
                private Style2Bean style2Bean;
                private Style3Bean style3Bean;
                private boolean can_style2_add;
                private boolean can_style3_add;

                @Override
                public void onDataSuccess(JSONObject data) {
                    try {
                        ShopGoodsBean shopGoodsBean = JSON.parseObject(data.getString("data"), ShopGoodsBean.class);
                        // An is_freightfree value of "1" marks the goods as a gift for the sheets
                        // and the cart request.
                        if (shopGoodsBean.getIs_freightfree().trim().equals("1")) {
                            goods_is_Gift = true;
                        } else {
                            goods_is_Gift = false;
                        }
                        List<Style1Bean> style1_list = new ArrayList<Style1Bean>();
                        List<Style2Bean> style2_list = new ArrayList<Style2Bean>();
                        List<Style3Bean> style3_list = new ArrayList<Style3Bean>();
                        // The first stock row always seeds the style1 list, so the loop below
                        // starts at row 1.
                        style1Bean = new Style1Bean();
                        style1Bean.setPrice(shopGoodsBean.getStocks().get(0).getPrice());
                        style1Bean.setSelling_price(shopGoodsBean.getStocks().get(0).getSelling_price());
                        style1Bean.setSku_id(shopGoodsBean.getStocks().get(0).getSku_id());
                        style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(0).getStyle1_name());
                        style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(0).getStyle1_value());
                        style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(0).getUsable_qty());
                        style1Bean.setPic_path(shopGoodsBean.getStocks().get(0).getPic_path());
                        style1_list.add(style1Bean);
                        // A row adds a new style1 entry only when its value differs from the
                        // previous row and is not already listed. Rows Red-S, Red-M, Blue-S, Red-L
                        // give [Red, Blue]: row 1 matches row 0, row 2 adds Blue, and row 3 finds
                        // Red already listed.
                        for (int i = 1; i < shopGoodsBean.getStocks().size(); i++) {
                            can_style1_add = true;
                            if (!shopGoodsBean.getStocks().get(i - 1).getStyle1_value().equals(shopGoodsBean.getStocks().get(i).getStyle1_value())) {
                                for (int j = 0; j < style1_list.size(); j++) {
                                    if (style1_list.get(j).getStyle1_value().equals(shopGoodsBean.getStocks().get(i).getStyle1_value())) {
                                        can_style1_add = false;
                                    }
                                }
                                if (can_style1_add) {
                                    style1Bean = new Style1Bean();
                                    style1Bean.setPrice(shopGoodsBean.getStocks().get(i).getPrice());
                                    style1Bean.setSelling_price(shopGoodsBean.getStocks().get(i).getSelling_price());
                                    style1Bean.setSku_id(shopGoodsBean.getStocks().get(i).getSku_id());
                                    style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(i).getStyle1_name());
                                    style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(i).getStyle1_value());
                                    style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(i).getUsable_qty());
                                    style1Bean.setPic_path(shopGoodsBean.getStocks().get(i).getPic_path());
                                    style1_list.add(style1Bean);
                                }
                            }
                        }
                        // The style2 level is built only when the first row has a style2 value.
                        // For each style1 entry, rows with the same style1 value contribute their
                        // style2 value unless it is already in style2_list.
                        if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_value())) {
                            for (int i = 0; i < style1_list.size(); i++) {
                                for (int j = 0; j < shopGoodsBean.getStocks().size(); j++) {
                                    if (shopGoodsBean.getStocks().get(j).getStyle1_value().equals(style1_list.get(i).getStyle1_value())) {
                                        can_style2_add = true;
                                        for (int y = 0; y < style2_list.size(); y++) {
                                            if (style2_list.get(y).getStyle2_value().equals(shopGoodsBean.getStocks().get(j).getStyle2_value())) {
                                                can_style2_add=false;
                                            }
                                        }
                                        if (can_style2_add) {
                                            style2Bean = new Style2Bean();
                                            style2Bean.setPrice(shopGoodsBean.getStocks().get(j).getPrice());
                                            style2Bean.setSelling_price(shopGoodsBean.getStocks().get(j).getSelling_price());
                                            style2Bean.setSku_id(shopGoodsBean.getStocks().get(j).getSku_id());
                                            style2Bean.setStyle2_name(shopGoodsBean.getStocks().get(j).getStyle2_name());
                                            style2Bean.setStyle2_value(shopGoodsBean.getStocks().get(j).getStyle2_value());
                                            style2Bean.setStyle1_value(shopGoodsBean.getStocks().get(j).getStyle1_value());
                                            style2Bean.setUsable_qty(shopGoodsBean.getStocks().get(j).getUsable_qty());
                                            style2_list.add(style2Bean);
                                        }
                                    }
                                }
                                // style2_list is handed to the style1 entry and then cleared, so
                                // the next style1 entry starts its check from an empty list.
                                style1_list.get(i).setStyle2_list(style2_list);
                                style2_list.clear();
                            }

                            // The style3 level is built only when the first row has a style3 name,
                            // and only inside the style2 branch.
                            if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())) {
                                for (int i = 0; i < style1_list.size(); i++) {
                                    for (int j = 0; j < style1_list.get(i).getStyle2_list().size(); j++) {
                                        // Cleared for each style2 entry, so duplicate checks are
                                        // scoped to one style1/style2 pair.
                                        style3_list.clear();
                                        for (int k = 0; k < shopGoodsBean.getStocks().size(); k++) {
                                            can_style3_add = true;
                                            for (int y = 0; y < style3_list.size(); y++) {
                                                if (style3_list.get(y).getStyle3_value().equals(shopGoodsBean.getStocks().get(k).getStyle3_value())) {
                                                    can_style3_add=false;
                                                }
                                            }
                                            // A row is added when its style3 value is not yet
                                            // listed and its style1 and style2 values both match
                                            // the current entry. For Red/S it picks only rows that
                                            // are both Red and S.
                                            if (can_style3_add && shopGoodsBean.getStocks().get(k).getStyle1_value().equals(style1_list.get(i).getStyle1_value()) && shopGoodsBean.getStocks().get(k).getStyle2_value().equals(style1_list.get(i).getStyle2_list().get(j).getStyle2_value())) {
                                                style3Bean = new Style3Bean();
                                                style3Bean.setPrice(shopGoodsBean.getStocks().get(k).getPrice());
                                                style3Bean.setSelling_price(shopGoodsBean.getStocks().get(k).getSelling_price());
                                                style3Bean.setSku_id(shopGoodsBean.getStocks().get(k).getSku_id());
                                                style3Bean.setStyle3_name(shopGoodsBean.getStocks().get(k).getStyle3_name());
                                                style3Bean.setStyle3_value(shopGoodsBean.getStocks().get(k).getStyle3_value());
                                                style3Bean.setStyle2_value(shopGoodsBean.getStocks().get(k).getStyle2_value());
                                                style3Bean.setUsable_qty(shopGoodsBean.getStocks().get(k).getUsable_qty());
                                                style3_list.add(style3Bean);
                                            }
                                        }
                                        style1_list.get(i).getStyle2_list().get(j).setStyle3_list(style3_list);
                                    }
                                }
                            }
                        }
                        // The progress dialog is closed before a sheet opens. If the first row has
                        // no style names at all, no sheet appears and the tap ends here.
                        progressDialog.dismiss();
                        if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())) {
                            QuickAddActionSheet3.showSheet(ShopMainActivity.this, shopGoodsBean, style1_list, goods_is_Gift, false,
                                    new QuickAddActionSheet3.OnActionSheetSelected3() {
                                        @Override
                                        public void onClick(int whichButton, QuickGoodsBean quickGoodsBean, Boolean is_Gift) {
                                            switch (whichButton) {
                                                case 3:
                                                    // windowsBar is created before insetCars because all
                                                    // three of its callbacks dismiss it.
                                                    windowsBar = ProgressBarHelper.createWindowsBar(ShopMainActivity.this);
                                                    insetCars(quickGoodsBean.getProduct_id(), quickGoodsBean.getSku_id(), quickGoodsBean.getSupplier_id(), quickGoodsBean.getNum(), quickGoodsBean.getBrand_id(), quickGoodsBean.getSelling_price(),is_Gift);
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }
                                    }, new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {

                                        }
                                    });
                        } else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_name())) {
                            QuickAddActionSheet2.showSheet(ShopMainActivity.this, shopGoodsBean, style1_list, goods_is_Gift, false,
                                    new QuickAddActionSheet2.OnActionSheetSelected2() {
                                        @Override
                                        public void onClick(int whichButton, QuickGoodsBean quickGoodsBean, Boolean is_Gift) {
                                            switch (whichButton) {
                                                case 3:
                                                    windowsBar = ProgressBarHelper.createWindowsBar(ShopMainActivity.this);
                                                    insetCars(quickGoodsBean.getProduct_id(), quickGoodsBean.getSku_id(), quickGoodsBean.getSupplier_id(), quickGoodsBean.getNum(), quickGoodsBean.getBrand_id(), quickGoodsBean.getSelling_price(),is_Gift);
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }
                                    }, new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {

                                        }
                                    });
                        } else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle1_name())) {
                            QuickAddActionSheet1.showSheet(ShopMainActivity.this, shopGoodsBean, style1_list, goods_is_Gift, false,
                                    new QuickAddActionSheet1.OnActionSheetSelected1() {
                                        @Override
                                        public void onClick(int whichButton, QuickGoodsBean quickGoodsBean, Boolean is_Gift) {
                                            switch (whichButton) {
                                                case 3:
                                                    windowsBar = ProgressBarHelper.createWindowsBar(ShopMainActivity.this);
                                                    insetCars(quickGoodsBean.getProduct_id(), quickGoodsBean.getSku_id(), quickGoodsBean.getSupplier_id(), quickGoodsBean.getNum(), quickGoodsBean.getBrand_id(), quickGoodsBean.getSelling_price(),is_Gift);
                                                    break;

                                                default:
                                                    break;
                                            }
                                        }
                                    }, new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {

                                        }
                                    });

                        }
                    } catch (Exception e) {
                        // Any parse failure, including an empty stock list at get(0), is logged
                        // and only closes the progress dialog.
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }

                @Override
                public void onDataError(JSONObject data) {
                    progressDialog.dismiss();
                    AlertHelper.create1BTAlert(ShopMainActivity.this, data.getString("msg"));
                }

                @Override
                public void onNetError(String data) {
                    progressDialog.dismiss();
                    AlertHelper.create1BTAlert(ShopMainActivity.this, data);
                }
            });
        }
    }

    /**
     * 压缩图片
     *
     * @param image
     * @return
     */
    private Bitmap compressImage(Bitmap image) {

        // Re-encodes a bitmap as JPEG, lowering quality until the data is no more than 100 KB by
        // integer division, then decodes it back. Any exception returns null.
        Bitmap c_bitmap = null;
        try {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
            int options = 100;
            // Integer division means the loop continues only from 103,424 bytes up: 103,423 / 1024
            // is 100, which no longer counts as larger than 100.
            while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset();// 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                // The first pass repeats quality 100, then goes 90, 80 and so on. JPEG quality
                // must stay within 0–100, so if the data is still too large after quality 0, the
                // next compress call throws and the catch returns null.
                options -= 10;// 每次都减少10
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(
                    baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
            c_bitmap = BitmapFactory.decodeStream(isBm, null,
                    null);// 把ByteArrayInputStream数据生成图片

        } catch (Exception e) {

        }
        return c_bitmap;
    }

    /**
     * 获取图片
     *
     * @param fileName
     * @return
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        // Decodes an asset image, returning null when it cannot be opened. compressImage then
        // throws on the null, catches it and returns null, so the header background is cleared.
        Bitmap image = null;
        AssetManager am = getResources().getAssets();
        try {
            InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return image;

    }

    /**
     * Backs the selection grid from myselect_list. Each cell shows picture, lowest price and a
     * sold-out badge; a tap opens the action sheet, or selection management for sold-out items.
     */
    class gridviewAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return myselect_list.size();
        }

        @Override
        public Object getItem(int position) {
            return myselect_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh view is inflated on every call and convertView is ignored, so no state
            // carries over between cells.
            View view = inflater.inflate(R.layout.grid_pic,null);
            ImageView add_IB 	= (ImageView)view.findViewById(R.id.add_IB);
            ImageView soldout = (ImageView)view.findViewById(R.id.soldout);
            TextView price = (TextView)view.findViewById(R.id.price);
            //动态设置宽高
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(widthOffset,widthOffset);
            // The badge is a third of the cell wide and inset by a third on top and left, which
            // centres it: a 336px cell gets a 112px badge at (112, 112).
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthOffset/3, widthOffset/3);
            layoutParams.setMargins(widthOffset/3, widthOffset/3, 0, 0);
            soldout.setLayoutParams(layoutParams);
            view.setLayoutParams(param);
            if(StringUtils.isNotEmpty(myselect_list.get(position).getPic_url())){
                ImageLoader.getInstance().displayImage(myselect_list.get(position).getPic_url(), add_IB);
            }
            if(StringUtils.isNotEmpty(myselect_list.get(position).getLowest_price())){
                price.setText(myselect_list.get(position).getLowest_price()+"元");
            }
            if(myselect_list.get(position).getUsable_qty().equals("0")){
                soldout.setVisibility(View.VISIBLE);
                // ImageView.setAlpha(int) takes 0–255, so 20 leaves sold-out pictures at about 8%
                // opacity.
                add_IB.setAlpha(20);
            }else {
                soldout.setVisibility(View.GONE);
            }

            add_IB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A sold-out item opens selection management filtered to this product and
                    // position (code 201) instead of the action sheet.
                    if (myselect_list.get(position).getUsable_qty().equals("0")) {
                        Intent intent=new Intent(ShopMainActivity.this, MyHandpickmangerActivity.class);
                        intent.putExtra("product_id", myselect_list.get(position).getProduct_id());
                        intent.putExtra("screening",true);
                        intent.putExtra("screening_number",position);
                        startActivityForResult(intent, 201);
                    }else{
                        selsect_details(myselect_list.get(position));
                    }
                }
            });

            return view;
        }
    }

    /**
     * Backs the selection list from myselect_list, reusing rows through ViewHolder. Each row shows
     * name, picture, price range, stock, agent price range and profit range; a tap behaves like
     * the grid.
     */
    class listviewAdapter extends BaseAdapter{
            @Override
            public int getCount() {
                return myselect_list.size();
            }

            @Override
            public Object getItem(int position) {
                return myselect_list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return  position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.shopmain_list_item, null);
                    holder.items = convertView.findViewById(R.id.items);
                    holder.pic = (ImageView) convertView.findViewById(R.id.pic);
                    holder.name = (TextView) convertView.findViewById(R.id.name);
                    holder.liunan = (TextView) convertView.findViewById(R.id.liunan);
                    holder.feixiang = (TextView) convertView.findViewById(R.id.feixiang);
                    holder.xihuan = (TextView) convertView.findViewById(R.id.xihuan);
                    holder.shouchu = (TextView) convertView.findViewById(R.id.shouchu);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                if(StringUtils.isNotEmpty(myselect_list.get(position).getName())){
                holder.name.setText(myselect_list.get(position).getName());
                }
                if (StringUtils.isNotEmpty(myselect_list.get(position).getPic_url())) {
                    ImageLoader.getInstance().displayImage(myselect_list.get(position).getPic_url(), holder.pic);
                }
                // Equal lowest and highest prices show one price, e.g. "售价：￥19"; different ones
                // show a range, e.g. "售价：￥19—29". Agent price and profit below follow the same
                // rule.
                if (StringUtils.isNotEmpty(myselect_list.get(position).getLowest_price()) && StringUtils.isNotEmpty(myselect_list.get(position).getHighest_price())) {
                    if (myselect_list.get(position).getLowest_price().equals(myselect_list.get(position).getHighest_price())) {
                        holder.liunan.setText("售价："+"￥" + myselect_list.get(position).getLowest_price());
                    } else {
                        holder.liunan.setText("售价："+"￥" + myselect_list.get(position).getLowest_price() + "—" + myselect_list.get(position).getHighest_price() + "");
                    }
                }
                if (StringUtils.isNotEmpty(myselect_list.get(position).getUsable_qty())) {
                    holder.feixiang.setText("库存："+myselect_list.get(position).getUsable_qty());
                }
                if (StringUtils.isNotEmpty(myselect_list.get(position).getMax_agent_price()) && StringUtils.isNotEmpty(myselect_list.get(position).getMin_agent_price())) {
                    if (myselect_list.get(position).getMax_agent_price().equals(myselect_list.get(position).getMin_agent_price())) {
                        holder.xihuan.setText("代理："+"￥" + myselect_list.get(position).getMin_agent_price());
                    } else {
                        holder.xihuan.setText("代理："+"￥" + myselect_list.get(position).getMin_agent_price() + "—" + myselect_list.get(position).getMax_agent_price());
                    }
                }
                if (StringUtils.isNotEmpty(myselect_list.get(position).getMax_profit()) && StringUtils.isNotEmpty(myselect_list.get(position).getMin_profit())) {
                    if (myselect_list.get(position).getMax_profit().equals(myselect_list.get(position).getMin_profit())) {
                        holder.shouchu.setText("收益：" + "￥" + myselect_list.get(position).getMin_profit());
                    } else {
                        holder.shouchu.setText("收益：" + "￥" + myselect_list.get(position).getMin_profit() + "—" + myselect_list.get(position).getMax_profit());
                    }
                }
                holder.items.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sold-out rows open filtered selection management under code 201, as in
                        // the grid; other rows open the action sheet.
                        if (myselect_list.get(position).getUsable_qty().equals("0")) {
                            Intent intent=new Intent(ShopMainActivity.this, MyHandpickmangerActivity.class);
                            intent.putExtra("product_id", myselect_list.get(position).getProduct_id());
                            intent.putExtra("screening",true);
                            intent.putExtra("screening_number",position);
                            startActivityForResult(intent, 201);
                        }else{
                            selsect_details(myselect_list.get(position));
                        }
                    }
                });

                return convertView;
            }
        class   ViewHolder  {
            View items;
            ImageView pic;
            TextView name,liunan,feixiang,xihuan,shouchu;
        }


    }

    /**
     * Saves the view mode in its own "isGrideview" preference file, separate from sp.
     */
    private void setShowTag(boolean isGrideview) {
        SharedPreferences share = getSharedPreferences("isGrideview",MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putBoolean("isGrideview", isGrideview);
        editor.commit();

    }
    /**
     * The argument is only the default used when nothing has been saved, not a value to store.
     */
    private boolean getShowTag(boolean isGrideview) {
        SharedPreferences share = getSharedPreferences("isGrideview",MODE_PRIVATE);
        return share.getBoolean("isGrideview", isGrideview);

    }

    /**
     * Progress dialog for insetCars. The quick-add sheet callbacks create it before every call,
     * and every callback dismisses it.
     */
    private Dialog windowsBar;

    /**
     * Adds one SKU to the cart. For a gift the cart opens at once; otherwise the user is asked
     * whether to check out or keep shopping. An error response offers to clear the cart.
     */
    private void insetCars(String product_id, String sku_id, final String supplier_id, String num, String brand_id, String price, final Boolean is_Gift){
        MyNet.Inst().insetCars(this, token, merchant_id, product_id, sku_id, supplier_id, num, brand_id, price, is_Gift, new ApiCallback() {
            private Intent quickData;

            @Override
            public void onNetError(String data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(ShopMainActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                windowsBar.dismiss();
                quickData = new Intent(ShopMainActivity.this,QuickCartActivity.class);
                quickData.putExtra("supplier_id", supplier_id);
                quickData.putExtra("merchant_id",merchant_id);
                quickData.putExtra("is_Gift",is_Gift);
                // Gift goods go straight to the cart with supplier, merchant and gift flag. Other
                // goods go to the cart only if onConfirm fires.
                if(is_Gift){
                    startActivity(quickData);
                }else{
                    AlertHelper.create2BTAlert(ShopMainActivity.this, "是否继续购买", "结算", "继续", new AlertCallback() {
                        @Override
                        public void onConfirm(String result) {
                            startActivity(quickData);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                windowsBar.dismiss();
                // The server message is shown with two choices; only the onCancel callback acts,
                // clearing the cart through cleanCars.
                AlertHelper.create2BTAlert(ShopMainActivity.this, data.getString("msg"), "知道了", "清除购物车", new AlertCallback() {
                    @Override
                    public void onConfirm(String data) {

                    }

                    @Override
                    public void onCancel() {
                        cleanCars();
                    }
                });
            }
        });
    }

    /**
     * Clears the merchant's cart; every callback is empty, so the user gets no confirmation or
     * error either way.
     */
    private void cleanCars() {
        MyNet.Inst().cleanCar(this, token, merchant_id, new ApiCallback() {
            @Override
            public void onNetError(String data) {
            }

            @Override
            public void onDataSuccess(JSONObject data) {
            }

            @Override
            public void onDataError(JSONObject data) {
            }
        });
    }

    // 打开店铺二维码页面
    View.OnClickListener shopqrOnclick= new View.OnClickListener() {
        // The QR screen needs shop name, URL, logo and description from getMerchantinfo. If any is
        // still empty, a generation-failed alert is shown instead.
        @Override
        public void onClick(View view) {
            popudismiss();
            if (StringUtils.isNotEmpty(merchant_name) && StringUtils.isNotEmpty(shop_url)  && StringUtils.isNotEmpty(shop_logourl)
                    && StringUtils.isNotEmpty(shop_desc)) {
                Intent intent=new Intent(ShopMainActivity.this, ShareSaveQrActivity.class);
                intent.putExtra("shopname", merchant_name);
                intent.putExtra("myshopUrl", shop_url);
                intent.putExtra("logo_url", shop_logourl);
                intent.putExtra("shopDesString", shop_desc);
                startActivity(intent);
            } else {
                AlertHelper.create1BTAlert(ShopMainActivity.this, "店铺二维码生成失败");
            }
        }
    };
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
    /**
     * Copied from the "Regist" preference in onCreate; it decides whether initView shows the guide
     * dialog.
     */
    private boolean regist;
    private Boolean isPushMessage = false;

    /**
     * Reloads only the selection, the share/help URLs and the content panel, without touching
     * header or statistics. Unlike initData it always persists the current view mode and redraws
     * both adapters.
     */
    private void RefreshData() {
        MyNet.Inst().app_Product_Love_List(ShopMainActivity.this, token, merchant_id, new ApiCallback() {

            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(ShopMainActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    if (myselect_list != null) {
                        myselect_list.clear();
                    }
                    myselect_list.addAll(JSON.parseArray(data.getJSONObject("data").getString("productlove_list"), ShopGoodsBean.class));
                    ShopGoodsBeanshare_url = data.getJSONObject("data").getString("share_url");
                    ShopGoodsBeanhelp_url = data.getJSONObject("data").getString("help_url");
                    if (myselect_list.size() != 0) {
                        // The saved mode (grid by default) is written back unchanged, so the
                        // preference exists after any refresh with a selection.
                        if (getShowTag(true)) {
                            ischange = true;
                            isGrideview = true;
                            setShowTag(isGrideview);
                            show_ll.removeAllViews();
                            show_ll.addView(shopmain_gridview);
                            mygridviewAdapter.notifyDataSetChanged();
                            mylistviewAdapter.notifyDataSetChanged();
                        } else {
                            ischange = true;
                            isGrideview = false;
                            setShowTag(isGrideview);
                            show_ll.removeAllViews();
                            show_ll.addView(shopmain_mylistview);
                            mygridviewAdapter.notifyDataSetChanged();
                            mylistviewAdapter.notifyDataSetChanged();
                        }
                        // Free slots are recomputed on every refresh: five selected products leave
                        // 1.
                        myselectNumber=(6-myselect_list.size());
                    } else {
                        ischange = false;
                        isGrideview = true;
                        // An empty selection leaves 6 free slots, and the recommendation panel
                        // comes back with newly loaded recommendations.
                        myselectNumber=(6-myselect_list.size());
                        mygridviewAdapter.notifyDataSetChanged();
                        mylistviewAdapter.notifyDataSetChanged();
                        show_ll.removeAllViews();
                        show_ll.addView(shopmain_tuijian);
                        getreFreshRecommended();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onDataError(JSONObject data) {

            }
        });

	}

	/**
	 * Same loading and panel switching as getRecommended, but without continuing to merchant info.
	 * A parse failure is swallowed and the panel keeps its previous state.
	 */
	private void getreFreshRecommended() {
        MyNet.Inst().RecommendedProductLove(ShopMainActivity.this, token, merchant_id, new ApiCallback() {

            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(ShopMainActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    recommended_list.clear();
                    JSONObject jsonObject = JSON.parseObject(data.getString("data"));
                    recommended_list.addAll(JSON.parseArray(jsonObject.getString("product_list"), ShopGoodsBean.class));
                    if (recommended_list.size() != 0) {
                        for (int i=0;i<recommended_list.size();i++){
                            // As on first load, every newly loaded recommendation starts selected.
                            recommended_list.get(i).setSelect(true);
                        }
                        hListView.setVisibility(View.VISIBLE);
                        add.setVisibility(View.VISIBLE);
                        own_add.setVisibility(View.VISIBLE);
                        des.setVisibility(View.VISIBLE);
                        des.setText("以下是我们为您推荐最热销的几款商品，您是否愿意一键导入您的精选宝贝呢？");
                        tishi.setVisibility(View.GONE);
                        jiantou.setVisibility(View.GONE);
                        myAdapter.notifyDataSetChanged();
                    } else {
                        des.setText("您还没有代销任何商品无法为您推荐,您可以添加自己的商品 到精选中");
                        tishi.setText("点击+号发布自己的商品");
                        des.setVisibility(View.VISIBLE);
                        tishi.setVisibility(View.VISIBLE);
                        jiantou.setVisibility(View.VISIBLE);
                        hListView.setVisibility(View.GONE);
                        add.setVisibility(View.GONE);
                        own_add.setVisibility(View.GONE);
                        myAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onDataError(JSONObject data) {
            }
        });
	}
}
