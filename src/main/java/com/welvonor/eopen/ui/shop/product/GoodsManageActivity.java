/*
 * Shows a merchant's goods in three tabs (on sale, sold out, warehouse), pages them into one list,
 * and lets the user filter, sort, batch-change and act on single products. onCreate builds the
 * views, then getAllConut fetches the tab counts and calls refreshgoods. refreshgoods resets
 * paging and asks the loader for the current tab. The matching ApiCallback appends the page to
 * goods_list, pads check_list and hands a copy to UpAdapter. The tab in goods_t, the filter IDs,
 * the paging fields and the single overlay in mContentView are shared by every handler. Applied
 * filters, tab switches, the refresh broadcast and status changes that succeed all end in
 * refreshgoods. Filter overlays are added straight to the WindowManager with mWinLayoutParams,
 * which getWindowParameter builds only after the filter bar's first layout pass.
 */
package com.welvonor.eopen.ui.shop.product;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.BandBean;
import com.welvonor.eopen.bean.FilterBean;
import com.welvonor.eopen.bean.GroupBean;
import com.welvonor.eopen.bean.QuickGoodsBean;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.bean.SkuBean;
import com.welvonor.eopen.bean.Style1Bean;
import com.welvonor.eopen.bean.Style2Bean;
import com.welvonor.eopen.bean.Style3Bean;
import com.welvonor.eopen.bean.SupplierBean;
import com.welvonor.eopen.broadcast.BroadcastDefine;
import com.welvonor.eopen.callback.AlertCallback;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.callback.LatestRequest;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.QuickAddActionSheet1;
import com.welvonor.eopen.controller.QuickAddActionSheet2;
import com.welvonor.eopen.controller.QuickAddActionSheet3;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.find.GoodsStoryActivity;
import com.welvonor.eopen.ui.mine.SetViPActivity;
import com.welvonor.eopen.ui.shop.shopcar.QuickCartActivity;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.MyEncryptor;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.widgets.SwipeRefreshLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A pull-down reaches onRefresh, which reloads page one. A pull at the bottom reaches onLoadMore,
 * which asks for the next page of the tab in goods_t.
 */
public class GoodsManageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {
    private WindowManager windowManager;
    private Display display;
    private MyApp myApp;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    private LayoutInflater inflater;
    /**
     * Progress bar shared by list loading and status changes. Most handlers replace it just before
     * a request, and the callbacks dismiss whichever bar is current.
     */
    private Dialog windowsBar;
    private String token;
    /**
     * Sent with the token on every request this screen makes.
     */
    private String merchant_id;
    private String merchant_name;
    /**
     * Encrypted JSON of the one-item order list built in insetCars and passed to QuickPayActivity.
     */
    private String products;
    /**
     * Window placement shared by every filter overlay. It is built once in getWindowParameter
     * after the filter bar is laid out, and each show method rewrites only its height, so a popup
     * opened before that layout pass has no params.
     */
    private WindowManager.LayoutParams mWinLayoutParams;
    /**
     * The one filter overlay currently added to the WindowManager, or null when none is shown.
     * Every path that adds a new one removes the old one first. The back and left buttons remove
     * it before leaving because it is not part of the activity's own layout.
     */
    private View mContentView;

    private View allView_RL;//布局总窗口
    private View title_LL;//标题栏
    private View right_RL;//搜索按钮
    private TextView right_text;//搜索内容
    private SwipeRefreshLayout swipe_ly;//下拉刷新上拉加载
    private ListView listview;//所有商品列表

    private View choose_LL;//过滤部分布局
    private Button supplier_RB;//供应商
    private Button group_RB;//产品分组
    private Button band_RB;//品牌分组
    private Button rank_RB;//排序

    private View no_msg_rl;
    private View no_RL;//无数据信息布局
    private TextView no_text;//无数据信息

    /**
     * Page to request next. refreshgoods sets it to 1 and each successful page increments it,
     * while a failed request leaves it unchanged so a retry asks for the same page.
     */
    int pageIndex = 1;
    /**
     * Page size sent with every list request and used in the end-of-data test.
     */
    int pageNumber = 20;
    /**
     * Set while a page request is in flight so a second pull cannot fire a duplicate. Every
     * callback branch and refreshgoods clear it.
     */
    boolean isLoading = false;
    /**
     * Set once the end-of-data test passes. The loaders then return at once, and onLoadMore only
     * closes the spinner.
     */
    boolean noMoreData = false;
    /**
     * Footer message. It is assigned only when the finished list is empty, and its text depends on
     * the tab.
     */
    private String load_str;
    /**
     * Product count the server reports for the current query, parsed from the data.total field of
     * each page.
     */
    private int totalResult = 0;

    private View bottom_LL;//底部管理栏
    private View third_bt;//分类管理
    private View first_bt;//添加商品
    private View second_bt;//批量管理

    //tab
    private RadioButton on_tab;//在售商品
    private RadioButton out_tab;//售罄商品
    private RadioButton wait_tab;//待上架商品
    /**
     * Current tab: 1 on sale, 2 sold out, 3 warehouse. It picks the loader in refreshgoods and
     * onLoadMore, the batch buttons shown, the row block UpAdapter shows, and whether a product
     * page may be shared.
     */
    public int goods_t = 1;

    //选择栏
    private View bottom_choose;//选择布局
    private View bottom_manage;//管理布局
    private ImageView all_check;//全选
    private View all_down;//批量下架
    private View all_top;//批量推荐
    private View all_cancel;//取消推荐
    private View all_up;//批量上架

    /**
     * Status codes sent to Productlist. The warehouse tab uses Productgranted and sends no status.
     */
    private int ON_TYPE = 1;//在售商品
    private int OUT_TYPE = 2;//售罄商品

    //集合部分
    private List<ShopGoodsBean> goods_list = new ArrayList<>();
    /**
     * Check state per row, matched to goods_list by index. The select-all button rebuilds it, and
     * each page pads it with false entries.
     */
    private List<Boolean> check_list = new ArrayList<>();

    /**
     * Row adapter for the product list. It keeps its own copy of goods_list, refreshed through
     * setList after every change.
     */
    private UpAdapter adapter;
    /**
     * Last state chosen with the select-all button.
     */
    private Boolean is_allcheck = false;
    /**
     * Whether the per-row check boxes are shown, i.e. batch mode. UpAdapter reads it on every
     * getView.
     */
    private Boolean isVisiable = false;
    /**
     * Tells the list callbacks whether to end the pull-down refresh indicator (true) or the bottom
     * load indicator (false).
     */
    private boolean isRefresh = false;
    /**
     * True when the product detail's is_freightfree field is "1". It is passed to the quick-add
     * sheets, which hand their own flag back to insetCars.
     */
    private boolean goods_is_Gift = false;
    /**
     * Scratch flags for the de-duplication loops in makeOrder. Each is reset to true before a
     * candidate is checked.
     */
    private Boolean can_style1_add = true;
    private Boolean can_style2_add = true;
    private Boolean can_style3_add = true;

    /**
     * Comma-separated IDs of checked products whose agent_level is "0", and of all other checked
     * products. The batch up and down calls send them as two separate lists.
     */
    private String user_products = "";
    private String supplier_products = "";
    private QuickGoodsBean quickGoodsBean;
    /**
     * Built fresh in insetCars for a direct purchase and passed to QuickPayActivity.
     */
    private SupplierBean order_supplierBean;

    private Style1Bean style1Bean;//风格1
    private Style2Bean style2Bean;//风格2
    private Style3Bean style3Bean;//风格3
    /**
     * Progress dialog owned by makeOrder. Unlike windowsBar, the list callbacks never touch it;
     * makeOrder's own callbacks dismiss it.
     */
    private Dialog progressDialog;//加载框
    /**
     * Set by the recommend and cancel buttons when any row is checked. The batch and single
     * recommend calls clear it on success.
     */
    private Boolean can_on = false;

    /**
     * Status codes for the Changeprostatus request. A row's up button sends UP_TYPE, and the
     * Changeprostatus method sends DOWN_TYPE.
     */
    private int DOWN_TYPE = 2;//下架
    private int UP_TYPE = 1;//上架

    /**
     * Guards for the tab buttons. A tab reloads only when its own flag is false, and selecting it
     * sets that flag and clears the other two. All three start false, so the first press of any
     * tab reloads, even the tab already shown.
     */
    private Boolean on_is = false;
    private Boolean out_is = false;
    private Boolean wait_is = false;

    /**
     * Comma-joined IDs of the checked rows, read by goAllTop. The click handlers must fill it
     * before calling goAllTop.
     */
    private String product_ids = "";
    /**
     * Makes the first successful on-sale page the one place that fetches the supplier list.
     */
    private Boolean isFirst = true;

    private BandAdapter bandAdapter;
    private RankAdapter rankAdapter;

    private List<SupplierBean> supplierlist = new ArrayList<>();
    private GridView band_gridview;
    private ListView rank_listview;
    private PopupWindow supplier_popu;

    private ListView group_mainlist;
    private ListView group_morelist;

    private SuppliersAdapter suppliersAdapter;
    private GroupMainAdapter groupMainAdapter;
    private GroupMoreAdapter groupMoreAdapter;


    /**
     * Toggle state of the four filter buttons. A press flips its own flag and clears the other
     * three, so at most one is true. Its show method opens the overlay when the flag is true and
     * closes it when false.
     */
    private Boolean supplier_isSelect = false;
    private Boolean group_isSelect = false;
    private Boolean band_isSelect = false;
    private Boolean rank_isSelect = false;


    /**
     * Index highlighted in each filter list. supplier_position is only recorded; the other
     * positions are read by their adapters.
     */
    private int supplier_position = 0;
    private int group_main_position = 0;
    private int group_more_position = 0;
    private int band_position = 0;
    private int rank_position = 0;


    /**
     * Filter values sent with each list request; each starts as "0". rank_ID is the index of the
     * chosen sort row as text, so it is "0", "1" or "2".
     */
    private String supplier_ID = "0";
    private String screens_group_id = "0";
    private String band_ID = "0";
    private String rank_ID = "0";
    /**
     * Side length of a square brand cell: a quarter of the screen width minus 3 dp converted to
     * pixels. A 1080 px wide screen gives 270 px less that amount.
     */
    private int widthOffset;

    /**
     * Filled by getMysuppliers, getGroup_list and getBrand_list respectively. Each reply replaces
     * the list's contents.
     */
    private List<FilterBean> supplier_list = new ArrayList<>();
    private List<FilterBean> group_list = new ArrayList<>();
    private List<BandBean> band_list = new ArrayList<>();
    /**
     * Sort labels. The row index is sent as rank_ID, so reordering them changes the value sent for
     * each label.
     */
    private String[] rank_list = {"推荐默认", "销量由高到低", "销量由低到高"};


    /**
     * Scratch value for the row check toggle in UpAdapter.
     */
    private Boolean is_check;
    /**
     * Set by refreshgoods so the next successful page replaces goods_list and check_list instead
     * of appending to them. The callback clears it after use.
     */
    private Boolean isClear = false;
    // Passes on only the replies to the requests of the latest refresh.
    private final LatestRequest latest = new LatestRequest();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsmanager);
        inflater = getLayoutInflater();
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        merchant_name = myApp.getMerchant_Name();
        MyApp.addActivity(this); //添加Activity到栈


        editor = sp.edit();
        windowManager = getWindowManager();
        display = windowManager.getDefaultDisplay();
        // Used by BandAdapter as the width and height of each brand cell.
        widthOffset = display.getWidth() / 4 - DbTOPxUtil.dip2px(this, 3);

        // initView shows the progress bar and starts the count request, so the first load is
        // already under way when the receiver is registered.
        initView();
        initReceiver();

    }


    private void initView() {
        View left_RL = findViewById(R.id.left_RL);
        right_RL = findViewById(R.id.right_RL);//搜索
        right_text = (TextView) findViewById(R.id.right_text);//搜索
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay was added to the WindowManager directly, so it is removed before
                // finishing; otherwise it would stay on screen after the activity closes.
                if (mContentView != null) {
                    windowManager.removeView(mContentView);
                    mContentView = null;
                }
                GoodsManageActivity.this.finish();
            }
        });

        allView_RL = findViewById(R.id.allView_RL);
        title_LL = findViewById(R.id.title_LL);
        // Inflated without a parent so it can be attached below as the list footer. no_RL inside
        // it carries the empty-list message.
        no_msg_rl = inflater.inflate(R.layout.no_msg_rl, null);

        no_RL = no_msg_rl.findViewById(R.id.no_RL);
        no_text = (TextView) no_msg_rl.findViewById(R.id.no_text);

        on_tab = (RadioButton) findViewById(R.id.on_tab);
        out_tab = (RadioButton) findViewById(R.id.out_tab);
        wait_tab = (RadioButton) findViewById(R.id.wait_tab);


        swipe_ly = (SwipeRefreshLayout) findViewById(R.id.swipe_ly);
        listview = (ListView) findViewById(R.id.listview);


        choose_LL = findViewById(R.id.choose_LL);
        supplier_RB = (Button) findViewById(R.id.supplier_RB);
        group_RB = (Button) findViewById(R.id.group_RB);
        band_RB = (Button) findViewById(R.id.band_RB);
        rank_RB = (Button) findViewById(R.id.rank_RB);

        bottom_LL = findViewById(R.id.bottom_LL);
        first_bt = findViewById(R.id.first_bt);
        second_bt = findViewById(R.id.second_bt);
        third_bt = findViewById(R.id.third_bt);

        bottom_choose = findViewById(R.id.bottom_choose);
        bottom_manage = findViewById(R.id.bottom_manage);

        all_check = (ImageView) findViewById(R.id.all_check);
        all_down = findViewById(R.id.all_down);
        all_top = findViewById(R.id.all_top);
        all_cancel = findViewById(R.id.all_cancel);
        all_up = findViewById(R.id.all_up);

        right_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty label means normal mode, so the button opens the search screen with the
                // current supplier filter and tab. In batch mode the label holds the done text set
                // by the manage button, and a press leaves batch mode: the normal bottom bar
                // returns, the search icon comes back and the row check boxes are hidden.
                if (StringUtils.isEmpty(right_text.getText().toString())) {
                    Intent intent = new Intent(GoodsManageActivity.this, ProductSearchActivity.class);
                    intent.putExtra("supplier_id", supplier_ID);
                    intent.putExtra("goods_t", goods_t);
                    startActivity(intent);
                } else {
                    bottom_choose.setVisibility(View.VISIBLE);
                    bottom_manage.setVisibility(View.GONE);
                    right_text.setText("");
                    right_text.setBackgroundResource(R.drawable.search_img);
                    isVisiable = false;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        supplier_RB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips this button's own flag and clears the other three before calling the show
                // method. The show method opens the overlay when the button is selected and closes
                // it otherwise.
                supplier_isSelect = !supplier_isSelect;
                group_isSelect = false;
                band_isSelect = false;
                rank_isSelect = false;
                supplier_RB.setSelected(supplier_isSelect);
                group_RB.setSelected(group_isSelect);
                band_RB.setSelected(band_isSelect);
                rank_RB.setSelected(rank_isSelect);
                showSupplierPopu();
            }
        });
        group_RB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supplier_isSelect = false;
                group_isSelect = !group_isSelect;
                band_isSelect = false;
                rank_isSelect = false;
                supplier_RB.setSelected(supplier_isSelect);
                group_RB.setSelected(group_isSelect);
                band_RB.setSelected(band_isSelect);
                rank_RB.setSelected(rank_isSelect);

                showGroupPopu();
            }
        });
        band_RB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supplier_isSelect = false;
                group_isSelect = false;
                band_isSelect = !band_isSelect;
                rank_isSelect = false;
                supplier_RB.setSelected(supplier_isSelect);
                group_RB.setSelected(group_isSelect);
                band_RB.setSelected(band_isSelect);
                rank_RB.setSelected(rank_isSelect);
                showBandPopu();
            }
        });
        rank_RB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supplier_isSelect = false;
                group_isSelect = false;
                band_isSelect = false;
                rank_isSelect = !rank_isSelect;
                supplier_RB.setSelected(supplier_isSelect);
                group_RB.setSelected(group_isSelect);
                band_RB.setSelected(band_isSelect);
                rank_RB.setSelected(rank_isSelect);

                showRankPopu();

            }
        });


        first_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsManageActivity.this, AddGoodsActivity.class);
                // Request code 187. onActivityResult handles only 203, so returning from this
                // screen does not reload the list.
                startActivityForResult(intent, 187);
            }
        });
        second_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Batch mode needs at least one product. The manage bar replaces the normal bar,
                // the right label becomes a done button, select-all is cleared and isVisiable
                // flips. The buttons then match the tab: on-sale rows can be taken down or have
                // recommendation set or cancelled, sold-out rows can be taken down, and warehouse
                // rows can be put up.
                if (goods_list.size() > 0) {
                    bottom_choose.setVisibility(View.GONE);
                    bottom_manage.setVisibility(View.VISIBLE);
                    right_text.setText("完成");
                    right_text.setBackground(null);
                    all_check.setSelected(false);
                    isVisiable = !isVisiable;

                    if (isVisiable) {
                        if (goods_t == 1) {
                            all_down.setVisibility(View.VISIBLE);
                            all_top.setVisibility(View.VISIBLE);
                            all_cancel.setVisibility(View.VISIBLE);
                            all_up.setVisibility(View.GONE);
                        } else if (goods_t == 2) {
                            all_down.setVisibility(View.VISIBLE);
                            all_top.setVisibility(View.GONE);
                            all_cancel.setVisibility(View.GONE);
                            all_up.setVisibility(View.GONE);
                        } else if (goods_t == 3) {
                            all_down.setVisibility(View.GONE);
                            all_top.setVisibility(View.GONE);
                            all_cancel.setVisibility(View.GONE);
                            all_up.setVisibility(View.VISIBLE);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            }
        });
        third_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GoodsManageActivity.this, ClassifyMainManageActivity.class);
                startActivity(intent);
            }
        });
        all_down.setOnClickListener(new View.OnClickListener() {

            // This field hides the activity's can_on inside this listener and is reset on each
            // press, so the other buttons' flag is not affected here.
            private Boolean can_on = false;

            @Override
            public void onClick(View v) {
                StringBuffer self_buffer = new StringBuffer();
                StringBuffer agent_buffer = new StringBuffer();
                can_on = false;
                user_products = "";
                supplier_products = "";
                // The first pass only checks that some row is ticked; the second sorts ticked rows
                // by agent_level. substring(1) drops the leading comma each time, so rows with IDs
                // 5 (level "0"), 7 (level "2") and 9 (level "0") give user_products "5,9" and
                // supplier_products "7".
                for (int i = 0; i < check_list.size(); i++) {
                    if (check_list.get(i)) {
                        can_on = true;
                    }
                }

                if (can_on) {

                    for (int i = 0; i < check_list.size(); i++) {
                        if (check_list.get(i)) {
                            if (goods_list.get(i).getAgent_level().equals("0")) {
                                self_buffer.append("," + goods_list.get(i).getProduct_id());
                                user_products = self_buffer.toString().substring(1);
                            } else {
                                agent_buffer.append("," + goods_list.get(i).getProduct_id());
                                supplier_products = agent_buffer.toString().substring(1);
                            }
                        }
                    }

                    // The bar is dismissed by the list callbacks once goAllDown's success triggers
                    // refreshgoods, or by goAllDown's own error paths.
                    windowsBar = null;
                    windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                    goAllDown();
                } else {
                    Toast.makeText(GoodsManageActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
                }

            }
        });
        all_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins every ticked product ID into product_ids, so ticked IDs 5 and 7 give
                // "5,7", then calls goAllTop with type "0". The cancel button below sends the same
                // kind of list with type "1".
                StringBuffer top_buffer = new StringBuffer();

                // can_on here is the activity field. This loop only ever sets it true; goTop,
                // goAllTop, goAllUp and goAllDown set it back to false on success.
                for (int i = 0; i < check_list.size(); i++) {

                    if (check_list.get(i)) {
                        can_on = true;
                    }
                }

                if (can_on) {

                    for (int i = 0; i < check_list.size(); i++) {
                        if (check_list.get(i)) {
                            top_buffer.append("," + goods_list.get(i).getProduct_id());
                            product_ids = top_buffer.toString().substring(1);


                        }
                    }

                    windowsBar = null;
                    windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                    goAllTop("0");
                } else {
                    Toast.makeText(GoodsManageActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
                }


            }
        });
        all_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                StringBuffer top_buffer = new StringBuffer();

                for (int i = 0; i < check_list.size(); i++) {

                    if (check_list.get(i)) {
                        can_on = true;
                    }
                }

                if (can_on) {

                    for (int i = 0; i < check_list.size(); i++) {
                        if (check_list.get(i)) {
                            top_buffer.append("," + goods_list.get(i).getProduct_id());
                            product_ids = top_buffer.toString().substring(1);


                        }
                    }
                    windowsBar = null;
                    windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                    goAllTop("1");
                } else {
                    Toast.makeText(GoodsManageActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
                }
            }
        });
        all_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same split as the take-down button: ticked rows with agent_level "0" go to
                // user_products and the rest to supplier_products. goAllUp then sends both lists.
                StringBuffer self_buffer = new StringBuffer();
                StringBuffer agent_buffer = new StringBuffer();
                user_products = "";
                supplier_products = "";

                for (int i = 0; i < check_list.size(); i++) {

                    if (check_list.get(i)) {
                        can_on = true;
                    }
                }


                if (can_on) {

                    for (int i = 0; i < check_list.size(); i++) {
                        if (check_list.get(i)) {
                            if (goods_list.get(i).getAgent_level().equals("0")) {
                                self_buffer.append("," + goods_list.get(i).getProduct_id());
                                user_products = self_buffer.toString().substring(1);
                            } else {
                                agent_buffer.append("," + goods_list.get(i).getProduct_id());
                                supplier_products = agent_buffer.toString().substring(1);
                            }
                        }
                    }

                    windowsBar = null;
                    windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                    goAllUp();

                } else {
                    Toast.makeText(GoodsManageActivity.this, "请选择商品", Toast.LENGTH_SHORT).show();
                }



            }
        });
        all_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of the image's selected state. check_list is
                // rebuilt with exactly goods_list.size() entries, all true or all false.
                is_allcheck = !all_check.isSelected();
                all_check.setSelected(is_allcheck);
                if (is_allcheck) {
                    check_list.clear();
                    for (int i = 0; i < goods_list.size(); i++) {
                        check_list.add(true);
                    }

                } else {
                    check_list.clear();
                    for (int i = 0; i < goods_list.size(); i++) {
                        check_list.add(false);
                    }
                }
                adapter.notifyDataSetChanged();

            }
        });

        on_tab.setOnClickListener(on_tab_click);
        out_tab.setOnClickListener(out_tab_click);
        wait_tab.setOnClickListener(wait_tab_click);

        swipe_ly.setOnRefreshListener(this);
        swipe_ly.setOnLoadListener(this);

        // Added before setAdapter, which older ListView versions require for footers. The footer
        // carries the empty-list text.
        listview.addFooterView(no_msg_rl);
        adapter = new UpAdapter();
        listview.setAdapter(adapter);

        // Only registers a layout listener; the overlay parameters exist after the filter bar's
        // first layout.
        getWindowParameter();
        // The sort labels are fixed, so one adapter serves the whole activity. The supplier
        // adapter is created only when the supplier list arrives.
        rankAdapter = new RankAdapter();
        // Dismissed by the list callbacks or by getAllConut's error paths.
        windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
        getAllConut();
    }

    private BroadcastReceiver bReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a type extra equal to TYPE_GOODS_REFRESH reloads the current tab; any other
            // type, or none, is ignored.
            int type = intent.getIntExtra("type", BroadcastDefine.TYPE_NONE);
            if (type == BroadcastDefine.TYPE_GOODS_REFRESH) {
                refreshgoods();
            }
        }
    };

    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter("com.welvonor.eopen.broadcast");
        // Registered on the application context, which outlives the activity, so onDestroy must
        // unregister it.
        getApplicationContext().registerReceiver(bReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unregisterReceiver(bReceiver);
    }

    //得到在售售罄，仓库数量
    private void getAllConut() {
        // Writes the three counts into the tab labels, then reloads the current tab. So every tab
        // switch and every confirmed status change refreshes both the counts and the list. On
        // failure the progress bar is dismissed and the list stays as it was.
        MyNet.Inst().getCount(GoodsManageActivity.this, token, merchant_id, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
                AlertHelper.create1BTAlert(GoodsManageActivity.this, data);
            }

            @Override
            public void onDataSuccess(com.alibaba.fastjson.JSONObject data) {
                on_tab.setText("在售(" + data.getJSONObject("data").getString("in_sale") + ")");
                out_tab.setText("售罄(" + data.getJSONObject("data").getString("sold_out") + ")");
                wait_tab.setText("仓库(" + data.getJSONObject("data").getString("market") + ")");
                refreshgoods();
            }

            @Override
            public void onDataError(com.alibaba.fastjson.JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
                AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"));
            }
        });
    }

    //刷新当前tab的商品列表
    private void refreshgoods() {
        // Resets paging to page one. Clearing isLoading lets this request go out even if an older
        // page is still pending, and latest.next() makes replies to those older requests drop
        // away. goods_list is not emptied here; the first successful reply does that through
        // isClear.
        isClear = true;
        latest.next();
        totalResult = 0;
        pageIndex = 1;
        pageNumber = 20;
        isLoading = false;
        noMoreData = false;

        // goods_t selects the loader, so the tab handlers set it before this runs.
        if (goods_t == 1) {
            loading_on_more();
        } else if (goods_t == 2) {
            loading_out_more();
        } else if (goods_t == 3) {
            loading_wait_more();
        }
    }

    //在售
    private void loading_on_more() {
        // Skips the call while one is pending or after the last page. Arguments in order:
        // supplier, brand, status ON_TYPE, page, page size, sort and product group. The callback
        // is wrapped by latest.only, so only replies to the latest refresh reach on_callback.
        if (isLoading || noMoreData) return;

        isLoading = true;
        MyNet.Inst().Productlist(GoodsManageActivity.this, token, merchant_id, supplier_ID, band_ID, ON_TYPE, pageIndex, pageNumber, "", 0, "", rank_ID, screens_group_id, 0, latest.only(on_callback));
    }

    //在售回掉
    ApiCallback on_callback = new ApiCallback() {
        //在售回掉
        @Override
        public void onDataSuccess(com.alibaba.fastjson.JSONObject data) {
            // Handles a page of on-sale products. The first reply after refreshgoods empties both
            // lists before the page is appended.
            if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
            try {
                if (isClear) {
                    goods_list.clear();
                    check_list.clear();
                }

                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                // The products array is re-serialised and parsed into ShopGoodsBean objects. A
                // missing data object or total field throws, and the catch below drops the whole
                // page.
                goods_list.addAll(JSON.parseArray(data.getJSONObject("data").getJSONArray("products").toString(), ShopGoodsBean.class));

                // The footer's no-data block shows only for an empty result. The bottom bar
                // appears as soon as any product exists.
                if (goods_list.size() == 0) {
                    no_RL.setVisibility(View.VISIBLE);
                } else {
                    no_RL.setVisibility(View.GONE);
                    bottom_LL.setVisibility(View.VISIBLE);
                }

                // Appends one false per item in goods_list, counting the whole list rather than
                // only the new page.
                for (int i = 0; i < goods_list.size(); i++) {
                    check_list.add(false);
                }

                // The adapter gets a fresh copy of the list before the redraw.
                adapter.setList(goods_list);
                adapter.notifyDataSetChanged();

                if (isRefresh) swipe_ly.setRefreshing(false, "刷新成功");
                else swipe_ly.setLoading(false, "加载成功");

                isClear = false;
                //判断list里数据加载完毕
                if ((goods_list.size() == 0) || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || (goods_list.size() == totalResult)) {
                    noMoreData = true;
                    if (adapter.getCount() == 0) {
                        isVisiable = false;
                        load_str = "抱歉,您还没有上架商品,请在仓库里面上架商品！";
                        bottom_LL.setVisibility(View.GONE);
                    }
                    no_text.setText(load_str);
                }
                // pageIndex advances only after a successful parse, so a failed or unreadable page
                // is asked for again on the next pull.
                pageIndex++;
                isLoading = false;

                // The supplier filter list is fetched once, after the first successful on-sale
                // page.
                if (isFirst) {
                    getMysuppliers();
                    isFirst = false;
                }

            } catch (Exception ex) {
                //pass
            }
        }

        //在售回掉
        @Override
        public void onDataError(com.alibaba.fastjson.JSONObject data) {
            // Errors keep goods_list and pageIndex unchanged. Clearing isLoading allows the same
            // page to be requested again.
            isVisiable = false;
            isLoading = false;
            if (isRefresh) swipe_ly.setRefreshing(false, "刷新成功");
            else swipe_ly.setLoading(false, "加载成功");
            if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
        }

        //在售回掉
        @Override
        public void onNetError(String data) {
            isVisiable = false;
            isLoading = false;
            if (isRefresh) swipe_ly.setRefreshing(false, "刷新失败");
            else swipe_ly.setLoading(false, "加载失败");
            if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
        }
    };

    //售罄回掉
    ApiCallback out_callback = new ApiCallback() {
        @Override
        public void onDataSuccess(com.alibaba.fastjson.JSONObject data) {
            // Same handling as the on-sale callback for the sold-out tab, except the empty message
            // differs and no supplier fetch happens.
            if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
            try {
                if (isClear) {
                    goods_list.clear();
                    check_list.clear();
                }

                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                goods_list.addAll(JSON.parseArray(data.getJSONObject("data").getJSONArray("products").toString(), ShopGoodsBean.class));

                if (goods_list.size() == 0) no_RL.setVisibility(View.VISIBLE);
                else {
                    no_RL.setVisibility(View.GONE);
                    bottom_LL.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < goods_list.size(); i++) {
                    check_list.add(false);
                }

                adapter.setList(goods_list);
                adapter.notifyDataSetChanged();

                if (isRefresh) swipe_ly.setRefreshing(false, "刷新成功");
                else swipe_ly.setLoading(false, "加载成功");

                isClear = false;

                //判断list里数据加载完毕
                if ((goods_list.size() == 0) || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || (goods_list.size() == totalResult)) {
                    noMoreData = true;
                    if (adapter.getCount() == 0) {
                        isVisiable = false;
                        load_str = "没有售罄商品";
                        bottom_LL.setVisibility(View.GONE);
                    }
                    no_text.setText(load_str);
                }
                pageIndex++;
                isLoading = false;

            } catch (Exception ex) {
                //回掉参数异常
            }
        }

        @Override
        public void onDataError(com.alibaba.fastjson.JSONObject data) {
            isVisiable = false;
            isLoading = false;
            if (isRefresh) swipe_ly.setRefreshing(false, "刷新成功");
            else swipe_ly.setLoading(false, "加载成功");
            if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
        }

        @Override
        public void onNetError(String data) {
            isVisiable = false;
            isLoading = false;
            if (isRefresh) swipe_ly.setRefreshing(false, "刷新失败");
            else swipe_ly.setLoading(false, "加载失败");
            if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
        }
    };

    //仓库
    ApiCallback wait_callback = new ApiCallback() {
        @Override
        public void onDataSuccess(com.alibaba.fastjson.JSONObject data) {
            // Same handling for the warehouse tab, whose data comes from Productgranted.
            if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
            try {
                if (isClear) {
                    goods_list.clear();
                    check_list.clear();
                }

                totalResult = Integer.parseInt(data.getJSONObject("data").getString("total"));
                goods_list.addAll(JSON.parseArray(data.getJSONObject("data").getJSONArray("products").toString(), ShopGoodsBean.class));

                if (goods_list.size() == 0) no_RL.setVisibility(View.VISIBLE);
                else {
                    no_RL.setVisibility(View.GONE);
                    bottom_LL.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < goods_list.size(); i++) {
                    check_list.add(false);
                }

                adapter.setList(goods_list);
                adapter.notifyDataSetChanged();

                if (isRefresh) swipe_ly.setRefreshing(false, "刷新成功");
                else swipe_ly.setLoading(false, "加载成功");

                isClear = false;

                //判断list里数据加载完毕
                if ((goods_list.size() == 0) || (pageIndex == 1 && totalResult < pageNumber) || (pageIndex == 1 && totalResult == pageNumber) || (goods_list.size() == totalResult)) {
                    noMoreData = true;
                    if (adapter.getCount() == 0) {
                        isVisiable = false;
                        load_str = "没有授权商品";
                        bottom_LL.setVisibility(View.GONE);
                    }
                    no_text.setText(load_str);
                }
                pageIndex++;
                isLoading = false;

            } catch (Exception ex) {
                //回掉参数异常
            }

        }

        @Override
        public void onDataError(com.alibaba.fastjson.JSONObject data) {
            isVisiable = false;
            isLoading = false;
            if (isRefresh) swipe_ly.setRefreshing(false, "刷新成功");
            else swipe_ly.setLoading(false, "加载成功");
            if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
        }

        @Override
        public void onNetError(String data) {
            isVisiable = false;
            isLoading = false;
            if (isRefresh) swipe_ly.setRefreshing(false, "刷新失败");
            else swipe_ly.setLoading(false, "加载失败");
            if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
        }
    };

    //售罄
    private void loading_out_more() {
        // Same guard as loading_on_more, with status OUT_TYPE.
        if (isLoading || noMoreData) return;

        isLoading = true;
        MyNet.Inst().Productlist(GoodsManageActivity.this, token, merchant_id, supplier_ID, band_ID, OUT_TYPE, pageIndex, pageNumber, "", 0, "", rank_ID, screens_group_id, 0, latest.only(out_callback));

    }

    //仓库
    private void loading_wait_more() {
        // Warehouse products come from a different endpoint. It takes the supplier, brand, sort
        // and group values, an empty string and the paging values, but no status code.
        if (isLoading || noMoreData) return;

        isLoading = true;
        MyNet.Inst().Productgranted(GoodsManageActivity.this, token, merchant_id, supplier_ID, band_ID, rank_ID, screens_group_id, "", pageIndex, pageNumber, latest.only(wait_callback));
    }


    //在售按钮监听
    View.OnClickListener on_tab_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Switching tabs leaves batch mode and shows the normal bottom bar. goods_t is set
            // before getAllConut, whose success calls refreshgoods and so loads this tab. The
            // guard flags stop a press on the active tab from reloading.
            if (!on_is) {
                on_is = true;
                out_is = false;
                wait_is = false;
                isVisiable = false;
                bottom_choose.setVisibility(View.VISIBLE);
                bottom_manage.setVisibility(View.GONE);
                on_tab.setChecked(true);
                goods_t = 1;
                windowsBar = null;
                windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                getAllConut();
            }
        }
    };
    //售罄按钮监听
    View.OnClickListener out_tab_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow for the sold-out tab, setting goods_t to 2.
            if (!out_is) {
                on_is = false;

                out_is = true;
                wait_is = false;
                isVisiable = false;
                bottom_choose.setVisibility(View.VISIBLE);
                bottom_manage.setVisibility(View.GONE);
                out_tab.setChecked(true);
                goods_t = 2;
                windowsBar = null;
                windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                getAllConut();
            }
        }
    };
    //仓库按钮监听
    View.OnClickListener wait_tab_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same flow for the warehouse tab, setting goods_t to 3.
            if (!wait_is) {
                on_is = false;
                out_is = false;
                wait_is = true;
                isVisiable = false;
                bottom_choose.setVisibility(View.VISIBLE);
                bottom_manage.setVisibility(View.GONE);
                wait_tab.setChecked(true);
                goods_t = 3;
                windowsBar = null;
                windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                getAllConut();
            }
        }
    };


    /**
     * Opens the supplier list when supplier_RB is selected, after removing any overlay already
     * shown.
     */
    private void showSupplierPopu() {
        if (supplier_RB.isSelected()) {
            if (mContentView != null) windowManager.removeView(mContentView);

            // The overlay fills the space below the filter bar: root height minus title bar minus
            // filter bar, e.g. 1800 - 150 - 120 = 1530 px. The list inside is three fifths of the
            // screen width tall, 648 px on a 1080 px wide screen.
            mWinLayoutParams.height = allView_RL.getMeasuredHeight() - title_LL.getMeasuredHeight() - choose_LL.getMeasuredHeight();
            mContentView = inflater.inflate(R.layout.popup_listview, null);
            ListView supplier_listview = (ListView) mContentView.findViewById(R.id.supplier_listview);
            ViewGroup.LayoutParams params = supplier_listview.getLayoutParams();
            params.height = display.getWidth() * 3 / 5;
            supplier_listview.setLayoutParams(params);

            // suppliersAdapter stays null until getMysuppliers succeeds, which leaves this list
            // empty.
            supplier_listview.setAdapter(suppliersAdapter);
            windowManager.addView(mContentView, mWinLayoutParams);
        } else {
            // Reached when the same button is pressed again to close the overlay.
            windowManager.removeView(mContentView);
            mContentView = null;
        }
    }


    private void showGroupPopu() {

        if (group_RB.isSelected()) {
            if (mContentView != null) windowManager.removeView(mContentView);

            mWinLayoutParams.height = allView_RL.getMeasuredHeight() - title_LL.getMeasuredHeight() - choose_LL.getMeasuredHeight();
            mContentView = inflater.inflate(R.layout.popup_expendlistview, null);

            group_mainlist = (ListView) mContentView.findViewById(R.id.group_mainlist);
            group_morelist = (ListView) mContentView.findViewById(R.id.group_morelist);

            ViewGroup.LayoutParams main_params = group_mainlist.getLayoutParams();
            main_params.height = display.getWidth() * 3 / 5;
            group_mainlist.setLayoutParams(main_params);

            ViewGroup.LayoutParams more_params = group_morelist.getLayoutParams();
            more_params.height = display.getWidth() * 3 / 5;
            group_morelist.setLayoutParams(more_params);

            // Fresh adapters are made each time the overlay opens. getGroup_list fills them
            // asynchronously after the overlay is shown, then scrolls both lists to the stored
            // positions.
            groupMainAdapter = new GroupMainAdapter();
            groupMoreAdapter = new GroupMoreAdapter();
            group_mainlist.setAdapter(groupMainAdapter);
            group_mainlist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            group_morelist.setAdapter(groupMoreAdapter);


            //调用接口 获取分组信息
            getGroup_list();

            windowManager.addView(mContentView, mWinLayoutParams);
        } else {
            windowManager.removeView(mContentView);
            mContentView = null;
        }


    }

    private void showBandPopu() {


        if (band_RB.isSelected()) {
            if (mContentView != null) windowManager.removeView(mContentView);

            mWinLayoutParams.height = allView_RL.getMeasuredHeight() - title_LL.getMeasuredHeight() - choose_LL.getMeasuredHeight();
            mContentView = inflater.inflate(R.layout.popup_bandgridview, null);
            band_gridview = (GridView) mContentView.findViewById(R.id.band_gridview);

            ViewGroup.LayoutParams params = band_gridview.getLayoutParams();
            params.height = display.getWidth() * 3 / 5;
            band_gridview.setLayoutParams(params);

            bandAdapter = new BandAdapter();
            band_gridview.setAdapter(bandAdapter);

            //调用接口 获取品牌信息
            getBrand_list();

            // The grid handles item clicks on API 19 and up. BandAdapter sets row click listeners
            // only below API 19, so each version gets exactly one handler.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                band_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // band_isSelect was true while the overlay was open, so flipping it
                        // unselects the button. The brand label is shortened by getStr, and the
                        // first page reloads with the new brand.
                        band_position = position;
                        bandAdapter.notifyDataSetChanged();
                        band_isSelect = !band_isSelect;
                        band_RB.setSelected(band_isSelect);
                        band_ID = band_list.get(position).getBrand_id();
                        if (mContentView != null) {
                            windowManager.removeView(mContentView);
                            mContentView = null;
                        }
                        band_RB.setText(getStr(band_list.get(position).getBrand_name()));
                        windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                        refreshgoods();
                    }
                });
            }

            windowManager.addView(mContentView, mWinLayoutParams);

        } else {
            windowManager.removeView(mContentView);
            mContentView = null;
        }
    }


    private void showRankPopu() {

        if (rank_RB.isSelected()) {
            if (mContentView != null) windowManager.removeView(mContentView);

            mWinLayoutParams.height = allView_RL.getMeasuredHeight() - title_LL.getMeasuredHeight() - choose_LL.getMeasuredHeight();
            mContentView = inflater.inflate(R.layout.popup_ranklistview, null);

            rank_listview = (ListView) mContentView.findViewById(R.id.rank_list);
            ViewGroup.LayoutParams main_params = rank_listview.getLayoutParams();
            // Three rows of 40 dp each, one per sort label.
            main_params.height = DbTOPxUtil.dip2px(this, 40) * 3;
            rank_listview.setLayoutParams(main_params);

            rank_listview.setAdapter(rankAdapter);
            rankAdapter.notifyDataSetChanged();
            windowManager.addView(mContentView, mWinLayoutParams);

        } else {
            windowManager.removeView(mContentView);
            mContentView = null;
        }
    }


    /**
     * Loads the product detail, groups its stock rows into up to three style levels, and opens the
     * quick-add sheet for the deepest level that has a name. is_cart is true from the cart icon
     * and false from the quick-buy button.
     */
    private void makeOrder(Boolean is_cart, final String product_id) {

        progressDialog = ProgressBarHelper.createWindowsBar(this);
        MyNet.Inst().Productdetail(this, token, merchant_id, product_id, new ApiCallback() {
            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    final ShopGoodsBean shopGoodsBean = JSON.parseObject(data.getString("data"), ShopGoodsBean.class);
                    if (shopGoodsBean.getIs_freightfree().trim().equals("1")) {
                        goods_is_Gift = true;
                    } else {
                        goods_is_Gift = false;
                    }
                    List<Style1Bean> style1_list = new ArrayList<>();
                    List<Style2Bean> style2_list = new ArrayList<>();
                    List<Style3Bean> style3_list = new ArrayList<>();

                    // The first stock row always starts the first-level list.
                    style1Bean = new Style1Bean();
                    style1Bean.setPrice(shopGoodsBean.getStocks().get(0).getPrice());
                    style1Bean.setSelling_price(shopGoodsBean.getStocks().get(0).getSelling_price());
                    style1Bean.setSku_id(shopGoodsBean.getStocks().get(0).getSku_id());
                    style1Bean.setStyle1_name(shopGoodsBean.getStocks().get(0).getStyle1_name());
                    style1Bean.setStyle1_value(shopGoodsBean.getStocks().get(0).getStyle1_value());
                    style1Bean.setUsable_qty(shopGoodsBean.getStocks().get(0).getUsable_qty());
                    style1Bean.setPic_path(shopGoodsBean.getStocks().get(0).getPic_path());
                    style1_list.add(style1Bean);


                    // A row adds a first-level entry only when its style1_value differs from the
                    // previous row's and is not already listed. Values red, red, blue, red, blue
                    // give red then blue, each carrying the price, SKU, stock and picture of its
                    // first row.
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

                    // A second level exists when the first stock row has a style2_value. For each
                    // first-level value, every stock row with that value adds a second-level entry
                    // unless its style2_value is already collected, so rows (red,S), (red,M),
                    // (red,S) give S and M.
                    if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_value())) {

                        for (int i = 0; i < style1_list.size(); i++) {

                            for (int j = 0; j < shopGoodsBean.getStocks().size(); j++) {
                                if (shopGoodsBean.getStocks().get(j).getStyle1_value().equals(style1_list.get(i).getStyle1_value())) {
                                    can_style2_add = true;

                                    for (int y = 0; y < style2_list.size(); y++) {
                                        if (style2_list.get(y).getStyle2_value().equals(shopGoodsBean.getStocks().get(j).getStyle2_value())) {
                                            can_style2_add = false;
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
                                        style2Bean.setPic_path(shopGoodsBean.getStocks().get(j).getPic_path());
                                        style2_list.add(style2Bean);
                                    }


                                }
                            }
                            // The collected second-level entries are attached to this first-level
                            // entry before moving on.
                            style1_list.get(i).setStyle2_list(style2_list);
                            style2_list.clear();
                        }

                        // A third level exists when the first row has a style3_name. For each
                        // first- and second-level pair, stock rows matching both values are
                        // collected, skipping any style3_value already collected for that pair.
                        if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())) {
                            for (int i = 0; i < style1_list.size(); i++) {

                                for (int j = 0; j < style1_list.get(i).getStyle2_list().size(); j++) {
                                    style3_list.clear();
                                    for (int k = 0; k < shopGoodsBean.getStocks().size(); k++) {

                                        can_style3_add = true;

                                        for (int y = 0; y < style3_list.size(); y++) {
                                            if (style3_list.get(y).getStyle3_value().equals(shopGoodsBean.getStocks().get(k).getStyle3_value())) {
                                                can_style3_add = false;
                                            }
                                        }

                                        if (can_style3_add) {
                                            if (shopGoodsBean.getStocks().get(k).getStyle1_value().equals(style1_list.get(i).getStyle1_value()) && shopGoodsBean.getStocks().get(k).getStyle2_value().equals(style1_list.get(i).getStyle2_list().get(j).getStyle2_value())) {
                                                style3Bean = new Style3Bean();
                                                style3Bean.setPrice(shopGoodsBean.getStocks().get(k).getPrice());
                                                style3Bean.setSelling_price(shopGoodsBean.getStocks().get(k).getSelling_price());
                                                style3Bean.setSku_id(shopGoodsBean.getStocks().get(k).getSku_id());
                                                style3Bean.setStyle3_name(shopGoodsBean.getStocks().get(k).getStyle3_name());
                                                style3Bean.setStyle3_value(shopGoodsBean.getStocks().get(k).getStyle3_value());
                                                style3Bean.setStyle2_value(shopGoodsBean.getStocks().get(k).getStyle2_value());
                                                style3Bean.setUsable_qty(shopGoodsBean.getStocks().get(k).getUsable_qty());
                                                style3Bean.setPic_path(shopGoodsBean.getStocks().get(k).getPic_path());
                                                style3_list.add(style3Bean);
                                            }
                                        }

                                    }
                                    style1_list.get(i).getStyle2_list().get(j).setStyle3_list(style3_list);

                                }
                            }
                        }
                    }
                    // The dialog closes before a sheet opens. If the first row has no style name
                    // at any level, no sheet is shown.
                    progressDialog.dismiss();
                    if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle3_name())) {
                        // Button 3 of the sheet confirms. A progress bar is shown, and insetCars
                        // adds the chosen SKU with the sheet's gift flag and this call's is_cart.
                        QuickAddActionSheet3.showSheet(GoodsManageActivity.this, shopGoodsBean, style1_list, goods_is_Gift, is_cart, new QuickAddActionSheet3.OnActionSheetSelected3() {
                            @Override
                            public void onClick(int whichButton, QuickGoodsBean quickGoodsBean, Boolean is_Gift) {
                                switch (whichButton) {
                                    case 3:
                                        windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                                        insetCars(shopGoodsBean, quickGoodsBean, is_Gift, is_cart);

                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {


                            }
                        });

                    } else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle2_name())) {
                        QuickAddActionSheet2.showSheet(GoodsManageActivity.this, shopGoodsBean, style1_list, goods_is_Gift, is_cart, new QuickAddActionSheet2.OnActionSheetSelected2() {
                            @Override
                            public void onClick(int whichButton, QuickGoodsBean quickGoodsBean, Boolean is_Gift) {
                                switch (whichButton) {
                                    case 3:
                                        windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                                        insetCars(shopGoodsBean, quickGoodsBean, is_Gift, is_cart);

                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {


                            }
                        });
                    } else if (StringUtils.isNotEmpty(shopGoodsBean.getStocks().get(0).getStyle1_name())) {
                        QuickAddActionSheet1.showSheet(GoodsManageActivity.this, shopGoodsBean, style1_list, goods_is_Gift, is_cart, new QuickAddActionSheet1.OnActionSheetSelected1() {
                            @Override
                            public void onClick(int whichButton, QuickGoodsBean quickGoodsBean, Boolean is_Gift) {
                                switch (whichButton) {
                                    case 3:
                                        windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                                        insetCars(shopGoodsBean, quickGoodsBean, is_Gift, is_cart);

                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {


                            }
                        });
                    }

                } catch (Exception ex) {
                    // An empty stock list or a missing field throws; the dialog closes and nothing
                    // else happens.
                    progressDialog.dismiss();
                }

            }

            @Override
            public void onDataError(JSONObject data) {
                progressDialog.dismiss();
                AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"));

            }

            @Override
            public void onNetError(String data) {
                progressDialog.dismiss();

            }
        });

    }

    /**
     * Clears the cart on the server; all three results are ignored.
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

    /**
     * Replaces supplier_list, creates the supplier adapter and marks the row matching supplier_ID.
     * Failures leave the filter list as it was.
     */
    private void getMysuppliers() {
        MyNet.Inst().getMysuppliers(this, token, merchant_id, new ApiCallback() {
            @Override
            public void onNetError(String data) {

            }

            @Override
            public void onDataSuccess(JSONObject data) {
                supplier_list.clear();
                supplier_list.addAll(JSON.parseArray(data.getString("data"), FilterBean.class));
                suppliersAdapter = new SuppliersAdapter();
                refreshSupplier_list();
            }

            @Override
            public void onDataError(JSONObject data) {

            }
        });

    }


    /**
     * Rows show supplier names, and the row whose is_check flag is set is highlighted.
     */
    class SuppliersAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return supplier_list.size();
        }

        @Override
        public Object getItem(int position) {
            return supplier_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView supplier_text;
            RelativeLayout item;
            CheckBox check_CB;
        }

        private void fillHolder(ViewHolder h, View v) {
            h.supplier_text = (TextView) v.findViewById(R.id.supplier_text);
            h.check_CB = (CheckBox) v.findViewById(R.id.check_CB);
            h.item = (RelativeLayout) v.findViewById(R.id.item);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.new_filter_supplier_item, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.supplier_text.setText(supplier_list.get(position).getSupplier_name());
            if (supplier_list.get(position).getIs_check()) {
                holder.supplier_text.setSelected(true);
                holder.item.setBackgroundColor(getResources().getColor(R.color.milk));
            } else {
                holder.supplier_text.setSelected(false);
                holder.item.setBackgroundColor(getResources().getColor(R.color.white));
            }

            // The check box is cleared on every bind and set only as feedback inside the click.
            holder.check_CB.setChecked(false);

            final ViewHolder holder1 = holder;
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap records the supplier, re-marks is_check through refreshSupplier_list,
                    // closes the overlay, puts the shortened name on the button and reloads page
                    // one. The group and brand filters keep their values.
                    holder1.supplier_text.setSelected(true);
                    holder1.check_CB.setChecked(true);
                    holder1.item.setBackgroundColor(getResources().getColor(R.color.milk));
                    supplier_ID = supplier_list.get(position).getSupplier_id();
                    refreshSupplier_list();
                    windowManager.removeView(mContentView);
                    mContentView = null;
                    supplier_isSelect = false;
                    supplier_RB.setSelected(supplier_isSelect);
                    supplier_RB.setText(getStr(supplier_list.get(position).getSupplier_name()));
                    windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                    refreshgoods();
                }
            });
            return convertView;
        }

    }


    /**
     * Marks only rows whose supplier_id equals supplier_ID and records the last such index; with
     * no matching row, nothing is highlighted. It calls suppliersAdapter, so it may run only after
     * that adapter exists.
     */
    private void refreshSupplier_list() {
        for (int i = 0; i < supplier_list.size(); i++) {
            if (supplier_list.get(i).getSupplier_id().equals(supplier_ID)) {
                supplier_list.get(i).setIs_check(true);
                supplier_position = i;
            } else {
                supplier_list.get(i).setIs_check(false);
            }
        }
        suppliersAdapter.notifyDataSetChanged();
    }


    /**
     * Groups for the current supplier are loaded each time the group overlay opens. The sub-list
     * starts with the first group's subgroups. An empty reply throws at get(0); the exception is
     * swallowed after the main adapter has already received the empty list.
     */
    private void getGroup_list() {
        MyNet.Inst().getGroup_list(this, token, merchant_id, supplier_ID, new ApiCallback() {
            @Override
            public void onNetError(String data) {
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    group_list.clear();
                    group_list.addAll(JSON.parseArray(data.getString("data"), FilterBean.class));
                    // The adapters exist only once showGroupPopu has built them.
                    if (groupMainAdapter != null) {
                        groupMainAdapter.setData(group_list);
                        groupMoreAdapter.setSub_group(group_list.get(0).getSub_group());
                        groupMainAdapter.notifyDataSetChanged();
                        groupMoreAdapter.notifyDataSetChanged();
                        group_mainlist.setSelection(group_main_position);
                        group_morelist.setSelection(group_more_position);
                    }
                } catch (Exception ex) {

                }
            }

            @Override
            public void onDataError(JSONObject data) {

            }
        });

    }

    /**
     * Holds its own copy of the groups. A tap only moves the highlight and swaps the sub-list; it
     * applies no filter.
     */
    public class GroupMainAdapter extends BaseAdapter {
        private List<FilterBean> group_list = new ArrayList<>();

        public void setData(List<FilterBean> group_list) {
            this.group_list.clear();
            this.group_list.addAll(group_list);
        }


        @Override
        public int getCount() {
            return group_list.size();
        }

        @Override
        public Object getItem(int position) {
            return group_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView txt;
            RelativeLayout item;
        }

        private void fillHolder(ViewHolder h, View v) {
            h.txt = (TextView) v.findViewById(R.id.supplier_text);
            h.item = (RelativeLayout) v.findViewById(R.id.item);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.new_filter_supplier_item, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txt.setText(group_list.get(position).getGroup_name());
            holder.txt.setSelected(false);
            holder.item.setBackgroundColor(getResources().getColor(R.color.white));
            if (group_main_position == position) {
                holder.txt.setSelected(true);
                holder.item.setBackgroundColor(getResources().getColor(R.color.milk));
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    group_main_position = position;
                    groupMainAdapter.notifyDataSetChanged();
                    groupMoreAdapter.setSub_group(group_list.get(position).getSub_group());
                    groupMoreAdapter.notifyDataSetChanged();

                }
            });
            return convertView;
        }

    }

    /**
     * Lists the subgroups of the highlighted group; tapping one applies the group filter.
     */
    public class GroupMoreAdapter extends BaseAdapter {
        private ArrayList<GroupBean> sub_group = new ArrayList<>();

        private void setSub_group(ArrayList<GroupBean> sub) {
            sub_group.clear();
            sub_group.addAll(sub);
        }


        @Override
        public int getCount() {
            return sub_group.size();
        }

        @Override
        public Object getItem(int position) {
            return sub_group.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView txt;
            CheckBox check_CB;
            RelativeLayout item;
        }

        private void fillHolder(ViewHolder h, View v) {
            h.txt = (TextView) v.findViewById(R.id.supplier_text);
            h.item = (RelativeLayout) v.findViewById(R.id.item);
            h.check_CB = (CheckBox) v.findViewById(R.id.check_CB);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.new_filter_supplier_item, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txt.setText(sub_group.get(position).getGroup_name());
            holder.item.setBackgroundColor(getResources().getColor(R.color.milk));
            holder.txt.setSelected(false);
            holder.check_CB.setChecked(false);
            // The check mark shows only when there is more than one subgroup.
            if (sub_group.size() > 1) {
                if (group_more_position == position) {
                    holder.txt.setSelected(true);
                    holder.check_CB.setChecked(true);
                }
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the subgroup's group_id as screens_group_id, closes the overlay,
                    // shows the shortened name and reloads page one.
                    group_more_position = position;
                    screens_group_id = sub_group.get(position).getGroup_id();
                    groupMoreAdapter.notifyDataSetChanged();
                    windowManager.removeView(mContentView);
                    mContentView = null;
                    group_isSelect = false;
                    group_RB.setSelected(group_isSelect);
                    group_RB.setText(getStr(sub_group.get(position).getGroup_name()));
                    windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                    refreshgoods();
                }
            });
            return convertView;
        }

    }

    /**
     * Loads brands for the current supplier into band_list. Failures are ignored.
     */
    private void getBrand_list() {
        MyNet.Inst().getBrand_list(this, token, merchant_id, supplier_ID, new ApiCallback() {
            @Override
            public void onNetError(String data) {
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    band_list.clear();
                    band_list.addAll(JSON.parseArray(data.getString("data"), BandBean.class));
                    if (bandAdapter != null) {
                        bandAdapter.notifyDataSetChanged();
                    }
                    // A transparent selector hides the grid's own press highlight; BandAdapter
                    // marks the chosen cell with its background instead.
                    band_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
                } catch (Exception ex) {
                }
            }

            @Override
            public void onDataError(JSONObject data) {

            }
        });

    }

    class BandAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return band_list.size();
        }

        @Override
        public Object getItem(int position) {
            return band_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new Holder is made on each call but used only when a view is inflated; reused
            // views take the one stored in their tag.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.popup_banditem, null);

                holder.band_logo = (ImageView) convertView.findViewById(R.id.band_logo);
                holder.band_name = (TextView) convertView.findViewById(R.id.band_name);
                holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Each cell is a square widthOffset pixels on a side.
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(widthOffset, widthOffset);
            convertView.setLayoutParams(param);
            holder.band_name.setText(band_list.get(position).getBrand_name());

            ImageLoader.getInstance().displayImage(band_list.get(position).getBrand_logo(), holder.band_logo);


            holder.band_name.setSelected(false);
            holder.item.setBackgroundColor(getResources().getColor(R.color.white));
            if (band_position == position) {
                holder.band_name.setSelected(true);
                holder.item.setBackgroundColor(getResources().getColor(R.color.milk));
            }

            // 低版本系统上在条目上直接处理点击
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                holder.item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        band_position = position;
                        bandAdapter.notifyDataSetChanged();
                        band_isSelect = !band_isSelect;
                        band_RB.setSelected(band_isSelect);
                        band_ID = band_list.get(position).getBrand_id();
                        if (mContentView != null) {
                            windowManager.removeView(mContentView);
                            mContentView = null;
                        }
                        band_RB.setText(getStr(band_list.get(position).getBrand_name()));
                        windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                        refreshgoods();
                    }
                });
            }
            return convertView;
        }

        private class Holder {
            public ImageView band_logo;
            public TextView band_name;
            public RelativeLayout item;
        }
    }


    /**
     * Lists the fixed sort labels and ticks the row at rank_position.
     */
    public class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rank_list.length;
        }

        @Override
        public Object getItem(int position) {
            return rank_list[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView txt;
            RelativeLayout item;
            CheckBox check_CB;
        }

        private void fillHolder(ViewHolder h, View v) {
            h.txt = (TextView) v.findViewById(R.id.supplier_text);
            h.item = (RelativeLayout) v.findViewById(R.id.item);
            h.check_CB = (CheckBox) v.findViewById(R.id.check_CB);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.new_filter_supplier_item, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.txt.setText(rank_list[position]);
            holder.item.setBackgroundColor(getResources().getColor(R.color.white));

            holder.txt.setSelected(false);
            holder.check_CB.setChecked(false);
            if (rank_position == position) {
                holder.txt.setSelected(true);
                holder.check_CB.setChecked(true);
                holder.item.setBackgroundColor(getResources().getColor(R.color.milk));
            }
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // rank_ID is the row index as text. Unlike the other filters, the button label
                    // is not changed.
                    rank_position = position;
                    rank_ID = "" + rank_position;
                    windowManager.removeView(mContentView);
                    mContentView = null;
                    rank_isSelect = false;
                    rank_RB.setSelected(rank_isSelect);
                    windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                    refreshgoods();
                }
            });
            return convertView;
        }

    }


    /**
     * Adds the chosen SKU to the server cart. Without the cart or gift flag, success becomes a
     * direct purchase; otherwise it leads to the quick cart.
     */
    private void insetCars(final ShopGoodsBean shopGoodsBean, final QuickGoodsBean quickGoodsBean, final Boolean is_Gift, final Boolean is_cart) {

        MyNet.Inst().insetCars(this, token, merchant_id, quickGoodsBean.getProduct_id(), quickGoodsBean.getSku_id(), quickGoodsBean.getSupplier_id(), quickGoodsBean.getNum(), quickGoodsBean.getBrand_id(), quickGoodsBean.getSelling_price(), is_Gift, new ApiCallback() {
            private Intent quickData;

            @Override
            public void onNetError(String data) {
                windowsBar.dismiss();

            }

            @Override
            public void onDataSuccess(JSONObject data) {
                windowsBar.dismiss();
                // A direct purchase carries the item twice. One copy goes into order_supplierBean
                // for display, with name, picture, size and invoice flag. The other goes into a
                // one-item list that is serialised to JSON and encrypted into products.
                if (!is_cart && !is_Gift) {

                    order_supplierBean = new SupplierBean();

                    QuickGoodsBean quickGoodsBean1 = new QuickGoodsBean();
                    quickGoodsBean1.setName(quickGoodsBean.getDescription());
                    quickGoodsBean1.setPic(quickGoodsBean.getPic());
                    quickGoodsBean1.setSelling_price(quickGoodsBean.getSelling_price());
                    quickGoodsBean1.setSku_name(quickGoodsBean.getSize());
                    quickGoodsBean1.setHas_invoice(shopGoodsBean.getHas_invoice());
                    quickGoodsBean1.setNum(quickGoodsBean.getNum());
                    quickGoodsBean1.setProduct_id(quickGoodsBean.getProduct_id());
                    quickGoodsBean1.setSku_id(quickGoodsBean.getSku_id());

                    order_supplierBean.getData().add(quickGoodsBean1);
                    order_supplierBean.setSupplier_name(shopGoodsBean.getSupplier_name());
                    order_supplierBean.setSupplier_id(quickGoodsBean.getSupplier_id());
                    List<QuickGoodsBean> orderlist = new ArrayList<>();
                    QuickGoodsBean quickGoodsBean2 = new QuickGoodsBean();

                    quickGoodsBean2.setProduct_id(quickGoodsBean.getProduct_id());
                    quickGoodsBean2.setPrice(quickGoodsBean.getSelling_price());
                    quickGoodsBean2.setNum(quickGoodsBean.getNum());
                    quickGoodsBean2.setSupplier_id(quickGoodsBean.getSupplier_id());
                    quickGoodsBean2.setSku_id(quickGoodsBean.getSku_id());
                    quickGoodsBean2.setSelling_price(quickGoodsBean.getSelling_price());
                    quickGoodsBean2.setMerchant_id(merchant_id);

                    orderlist.add(quickGoodsBean2);

                    products = MyEncryptor.Instance().encrypt(JSON.toJSONString(orderlist));
                    Intent intent = new Intent(GoodsManageActivity.this, QuickPayActivity.class);
                    intent.putExtra("order_supplierBean", order_supplierBean);
                    intent.putExtra("products", products);
                    intent.putExtra("is_Gift", is_Gift);
                    intent.putExtra("is_cart", is_cart);
                    startActivity(intent);
                } else {
                    // Gift items go straight to this supplier's cart. Other cart additions ask
                    // whether to settle now, and only the confirm choice opens the cart.
                    quickData = new Intent(GoodsManageActivity.this, QuickCartActivity.class);
                    quickData.putExtra("supplier_id", quickGoodsBean.getSupplier_id());
                    quickData.putExtra("merchant_id", merchant_id);
                    quickData.putExtra("is_Gift", is_Gift);
                    if (is_Gift) {
                        startActivity(quickData);
                    } else {
                        AlertHelper.create2BTAlert(GoodsManageActivity.this, "是否继续购买", "结算", "继续", new AlertCallback() {
                            @Override
                            public void onConfirm(String data) {
                                startActivity(quickData);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }

                }


            }

            @Override
            public void onDataError(JSONObject data) {
                windowsBar.dismiss();
                // The alert's cancel path calls cleanCars, so the user can clear the cart after a
                // failed addition.
                AlertHelper.create2BTAlert(GoodsManageActivity.this, data.getString("msg"), "知道了", "清除购物车", new AlertCallback() {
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
     * Runs once, after the filter bar's first layout, when its position on screen is known.
     */
    private void getWindowParameter() {
        choose_LL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int locations[] = new int[2];
                //使用这个方法可以解决获取不到宽高为0的bug
                choose_LL.getLocationInWindow(locations);
                mWinLayoutParams = new WindowManager.LayoutParams();
                mWinLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                mWinLayoutParams.x = locations[0];
                // The overlay starts just below the filter bar, at its window y plus its height. A
                // bar at y 300 that is 120 px tall puts the overlay at 420, at full screen width.
                mWinLayoutParams.y = locations[1] + choose_LL.getHeight();
                System.out.println("mWinLayoutParams.x  ----  " + mWinLayoutParams.x);
                System.out.println("mWinLayoutParams.y  ----  " + mWinLayoutParams.y);
                mWinLayoutParams.width = display.getWidth();
                // The overlay is not focusable, so key events stay with the activity and
                // onBackPressed can close it. FLAG_WATCH_OUTSIDE_TOUCH asks for notice of touches
                // outside it.
                mWinLayoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                mWinLayoutParams.windowAnimations = 0;// 设置浮动窗口进出动画(?android:,系统定义的动画资源(前面一定要带@style))
                mWinLayoutParams.format = PixelFormat.RGBA_8888;
                // The listener removes itself with the method suited to the running API level, so
                // the parameters are built only once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    choose_LL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    choose_LL.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Binds one product row from its own copy of the products, refilled by setList. Check state is
     * read from check_list at the same position.
     */
    class UpAdapter extends BaseAdapter {
        private List<ShopGoodsBean> list = new ArrayList<>();

        private void setList(List<ShopGoodsBean> list_) {
            list.clear();
            list.addAll(list_);
        }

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

        class ViewHolder { // 布局JavaBean
            TextView goods_type_TV;
            TextView price;
            TextView income;
            View share1;
            View story1;
            View quick1;
            View more1;
            View edit2;
            View down2;
            View edit3;
            View up;
            ImageView goods_check;
            View goods_check_RL;
            TextView agent_price;
            TextView stock;
            View recommend_pic;
            View top_bt;
            ImageView pic;
            TextView description;
            TextView up_TV;
            TextView status_TV;
            View item;
            View on_view;
            View out_view;
            View wait_view;
            View cart_IV;

        }

        private void fillHolder(ViewHolder h, View v) {
            h.goods_type_TV = (TextView) v.findViewById(R.id.goods_type_TV);
            h.price = (TextView) v.findViewById(R.id.price);
            h.income = (TextView) v.findViewById(R.id.income);
            h.share1 = v.findViewById(R.id.share1);
            h.story1 = v.findViewById(R.id.story1);
            h.quick1 = v.findViewById(R.id.quick1);
            h.more1 = v.findViewById(R.id.more1);
            h.edit2 = v.findViewById(R.id.edit2);
            h.down2 = v.findViewById(R.id.down2);
            h.edit3 = v.findViewById(R.id.edit3);
            h.up = v.findViewById(R.id.up);

            h.goods_check = (ImageView) v.findViewById(R.id.goods_check);//勾选图片
            h.goods_check_RL = v.findViewById(R.id.goods_check_RL);//勾选布局

            h.agent_price = (TextView) v.findViewById(R.id.agent_price);//代理价
            h.stock = (TextView) v.findViewById(R.id.stock);//库存
            h.recommend_pic = v.findViewById(R.id.recommend_pic);
            h.top_bt = v.findViewById(R.id.top_bt);

            h.goods_check = (ImageView) v.findViewById(R.id.goods_check);//勾选图片

            h.pic = (ImageView) v.findViewById(R.id.pic);
            h.description = (TextView) v.findViewById(R.id.description);
            h.up_TV = (TextView) v.findViewById(R.id.up_TV);
            h.status_TV = (TextView) v.findViewById(R.id.status_TV);
            h.item = v.findViewById(R.id.item);

            h.on_view = v.findViewById(R.id.on_view);
            h.out_view = v.findViewById(R.id.out_view);
            h.wait_view = v.findViewById(R.id.wait_view);

            h.cart_IV = v.findViewById(R.id.cart_IV);


        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shop_main_item, null);
                holder = new ViewHolder();
                fillHolder(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The small picture loads asynchronously into the row image.
            ImageLoader.getInstance().displayImage(list.get(position).getSpic(), holder.pic);
            holder.description.setText(list.get(position).getName());
            holder.stock.setText("库存:" + list.get(position).getStocks_num());
            // Shows a single value when min and max are equal, else a range, so profits 5 and 8
            // show 5~8. Prices and agent prices below follow the same rule.
            if (list.get(position).getMin_profit().equals(list.get(position).getMax_profit())) {
                holder.income.setText("收益:￥" + list.get(position).getMin_profit());
            } else {
                holder.income.setText("收益:￥" + list.get(position).getMin_profit() + "~" + list.get(position).getMax_profit());
            }

            if (list.get(position).getLowest_price().equals(list.get(position).getHighest_price())) {
                holder.price.setText("售价 ￥" + list.get(position).getLowest_price());
            } else {
                holder.price.setText("售价 ￥" + list.get(position).getLowest_price() + "~￥" + list.get(position).getHighest_price());
            }

            holder.top_bt.setVisibility(View.GONE);
            if (list.get(position).getMax_agent_price().equals(list.get(position).getMin_agent_price())) {
                holder.agent_price.setText("代理价:￥" + list.get(position).getMin_agent_price());
            } else {
                holder.agent_price.setText("代理价:￥" + list.get(position).getMin_agent_price() + "~￥" + list.get(position).getMax_agent_price());
            }

            if (isVisiable) {
                holder.goods_check_RL.setVisibility(View.VISIBLE);
            } else {
                holder.goods_check_RL.setVisibility(View.GONE);
            }

            // Edit buttons show only for self-run products (agent_level "0"). INVISIBLE keeps
            // their space in the row.
            if (list.get(position).getAgent_level().equals("0")) {
                holder.edit2.setVisibility(View.VISIBLE);
                holder.edit3.setVisibility(View.VISIBLE);
            } else {
                holder.edit2.setVisibility(View.INVISIBLE);
                holder.edit3.setVisibility(View.INVISIBLE);
            }

            if (goods_t == 1) {
                holder.on_view.setVisibility(View.VISIBLE);
                holder.out_view.setVisibility(View.GONE);
                holder.wait_view.setVisibility(View.GONE);
                // Each tab shows its own action block. On the sale and sold-out tabs the recommend
                // badge appears when recommend_level parses to more than zero; a non-numeric value
                // throws here.
                if (Integer.parseInt(list.get(position).getRecommend_level()) > 0) {
                    holder.recommend_pic.setVisibility(View.VISIBLE);
                } else {
                    holder.recommend_pic.setVisibility(View.GONE);
                }

            } else if (goods_t == 2) {
                holder.on_view.setVisibility(View.GONE);
                holder.out_view.setVisibility(View.VISIBLE);
                holder.wait_view.setVisibility(View.GONE);
                if (Integer.parseInt(list.get(position).getRecommend_level()) > 0) {
                    holder.recommend_pic.setVisibility(View.VISIBLE);
                } else {
                    holder.recommend_pic.setVisibility(View.GONE);
                }
            } else if (goods_t == 3) {
                holder.top_bt.setVisibility(View.GONE);
                holder.recommend_pic.setVisibility(View.GONE);
                holder.on_view.setVisibility(View.GONE);
                holder.out_view.setVisibility(View.GONE);
                holder.wait_view.setVisibility(View.VISIBLE);

            }


            if (list.get(position).getAgent_level().equals("0")) {
                holder.goods_type_TV.setText("自营商品");
            } else {
                holder.goods_type_TV.setText("代销商品");
            }


            // Guards against reading check_list before any page has filled it.
            if (check_list.size() != 0) {
                holder.goods_check.setSelected(check_list.get(position));
            }

            // Opens the product page; sharing is allowed only from the on-sale tab.
            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(GoodsManageActivity.this, GoodsWebViewActivity.class);
                    ShopGoodsBean goodsBean = list.get(position);
                    intent.putExtra("goodsBean", goodsBean);
                    if (goods_t == 1) {
                        intent.putExtra("is_share", true);
                    } else if (goods_t == 2) {
                        intent.putExtra("is_share", false);
                    } else if (goods_t == 3) {
                        intent.putExtra("is_share", false);
                    }
                    startActivity(intent);
                }
            });

            // The position is stored in the tag and read back on click, while the other listeners
            // capture position directly.
            holder.cart_IV.setTag(Integer.valueOf(position));
            holder.cart_IV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    makeOrder(true, list.get((Integer) v.getTag()).getProduct_id());
                }
            });


            // Replaces the entry at this position with its opposite, then redraws all rows.
            holder.goods_check_RL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    is_check = check_list.get(position);
                    check_list.remove(position);
                    check_list.add(position, !is_check);
                    adapter.notifyDataSetChanged();
                }
            });
            holder.status_TV.setVisibility(View.GONE);

            holder.share1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String imgUrl = list.get(position).getSpic();//QQ,微信等分享使用的图片
                    String textUrl = list.get(position).getDetail_url();//分享文字链接,点击跳转
                    String productname = list.get(position).getName().toString();//标题
                    List<String> ProductPic = list.get(position).getPic();//微信等朋友圈使用图片


                    Share share = new Share();
                    // The picture share needs name, link, small picture, merchant name, picture
                    // list, both prices and the large picture. With only name, link and small
                    // picture, the plain share is used. Otherwise an alert lists the missing
                    // fields.
                    if (StringUtils.isNotEmpty(productname) && StringUtils.isNotEmpty(textUrl) && StringUtils.isNotEmpty(imgUrl) && StringUtils.isNotEmpty(merchant_name) && StringUtils.isNotEmpty(list.get(position).getPic()) && StringUtils.isNotEmpty(list.get(position).getLowest_price()) && StringUtils.isNotEmpty(list.get(position).getPrice()) && StringUtils.isNotEmpty(list.get(position).getBpic())) {
                        share.showFigureShare(GoodsManageActivity.this, productname, productname, textUrl, imgUrl, merchant_name, list.get(position).getPic(), list.get(position).getBpic(), list.get(position).getLowest_price(), list.get(position).getPrice());
                    } else if (StringUtils.isNotEmpty(productname) && StringUtils.isNotEmpty(textUrl) && StringUtils.isNotEmpty(imgUrl)) {//分享参数不全采取原来的方式
                        System.out.println("111textUrl" + textUrl);
                        System.out.println("111imgUrl" + imgUrl);
                        share.showShare(GoodsManageActivity.this, productname, productname, textUrl, imgUrl);
                    } else {
                        AlertHelper.create1BTAlert(GoodsManageActivity.this, StringUtils.getString(productname, "productname") + StringUtils.getString(textUrl, "textUrl") + StringUtils.getString(imgUrl, "imgUrl") + StringUtils.getString(merchant_name, "merchant_name") + StringUtils.getString(list.get(position).getLowest_price(), "lowest_price") + StringUtils.getString(list.get(position).getPrice(), "price") + StringUtils.getListString(list.get(position).getPic(), "pic") + "缺失");
                    }
                }
            });

            holder.story1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the story editor with request code 203; a self_story of "0" means
                    // there is no story yet. onActivityResult writes the returned story back at
                    // the returned position.
                    String self_story_state = list.get(position).getSelf_story();
                    ArrayList<ShopGoodsBean> arrayList = new ArrayList<>();
                    arrayList.add(list.get(position));
                    Intent intent = new Intent(GoodsManageActivity.this, GoodsStoryActivity.class);//去填写故事
                    intent.putExtra("product_id", list.get(position).getProduct_id());
                    intent.putExtra("list", arrayList);
                    intent.putExtra("type", 47);
                    if ("0".equals(self_story_state)) {
                        intent.putExtra("self_story_state", false); // 商品故事状态,false,表示没有故事
                    } else {
                        intent.putExtra("self_story_state", true); // 商品故事状态,true，表示已经有故事
                    }
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 203);
                }
            });
            // Quick buy is wired only when stock is not zero. Otherwise the listener is removed,
            // so a recycled row does not keep an old one.
            if (Integer.parseInt(list.get(position).getStocks_num()) != 0) {
                holder.quick1.setTag(Integer.valueOf(position));
                holder.quick1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        makeOrder(false, list.get((Integer) v.getTag()).getProduct_id());
                    }
                });
            } else {
                holder.quick1.setOnClickListener(null);
            }

            holder.more1.setOnClickListener(new View.OnClickListener() {
                private Boolean is_setshare;

                @Override
                public void onClick(View v) {

                    // is_setshare is true when the agent price is a single value.
                    if (list.get(position).getMax_agent_price().equals(list.get(position).getMin_agent_price())) {
                        is_setshare = true;
                    } else {
                        is_setshare = false;
                    }

                    // The sheet gets the agent level, position, current recommend level and share
                    // flag, and reports the pressed action index.
                    ActionSheet.showOnGoodsMoreSheet(GoodsManageActivity.this, list.get(position).getAgent_level(), position, false, is_setshare, Integer.parseInt(list.get(position).getRecommend_level()), new ActionSheet.OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            // Sheet actions: 0 take down (self-run via Changeprostatus, others via
                            // Downproduct), 1 edit, 2 set categories, 3 toggle recommendation, 4
                            // VIP price with request 123, which onActivityResult does not handle,
                            // 5 VIP share.
                            switch (whichButton) {
                                case 0://status
                                    if (list.get(position).getAgent_level().equals("0")) {
                                        Changeprostatus(list.get(position).getProduct_id());
                                    } else {
                                        Downproduct(list.get(position).getProduct_id());
                                    }
                                    break;
                                case 1:
                                    Intent intent1 = new Intent(GoodsManageActivity.this, EditGoodsActivity.class);
                                    intent1.putExtra("product_id", list.get(position).getProduct_id());
                                    intent1.putExtra("is_fx", list.get(position).getIs_fx());
                                    startActivity(intent1);
                                    break;
                                case 2:
                                    Intent intent2 = new Intent(GoodsManageActivity.this, BelongClassifyActivity.class);
                                    intent2.putExtra("product_id", list.get(position).getProduct_id());
                                    startActivity(intent2);
                                    break;
                                case 3:
                                    windowsBar = null;
                                    windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                                    // A recommended product sends type "1" and others send "0",
                                    // the same values the batch cancel and recommend buttons send.
                                    if (Integer.parseInt(list.get(position).getRecommend_level()) > 0) {
                                        goTop(list.get(position).getProduct_id(), "1");
                                    } else {
                                        goTop(list.get(position).getProduct_id(), "0");
                                    }
                                    break;
                                case 4:
                                    Intent vipintent = new Intent(GoodsManageActivity.this, SetViPActivity.class);
                                    vipintent.putExtra("max_agent_price", list.get(position).getMax_agent_price());
                                    vipintent.putExtra("highest_price", list.get(position).getHighest_price());
                                    vipintent.putExtra("product_id", list.get(position).getProduct_id());
                                    vipintent.putExtra("vip_price", list.get(position).getVip_price());
                                    startActivityForResult(vipintent, 123);
                                    break;
                                case 5:
                                    Intent shareintent = new Intent(GoodsManageActivity.this, ShareVIPActivity.class);
                                    shareintent.putExtra("shopGoodsBean", list.get(position));
                                    startActivity(shareintent);
                                    break;
                            }
                        }
                    }, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
                }
            });


            // Self-run products are taken down through Changeprostatus, others through
            // Downproduct.
            holder.down2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (list.get(position).getAgent_level().equals("0")) {
                        Changeprostatus(list.get(position).getProduct_id());

                    } else {
                        Downproduct(list.get(position).getProduct_id());
                    }

                }
            });

            holder.edit2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GoodsManageActivity.this, EditGoodsActivity.class);
                    intent.putExtra("product_id", list.get(position).getProduct_id());
                    intent.putExtra("is_fx", list.get(position).getIs_fx());
                    startActivity(intent);

                }
            });

            holder.edit3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GoodsManageActivity.this, EditGoodsActivity.class);
                    intent.putExtra("product_id", list.get(position).getProduct_id());
                    startActivity(intent);
                }
            });

            holder.up.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    windowsBar = null;
                    windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                    // Self-run products are put up with Changeprostatus and UP_TYPE; others go
                    // through Agentproduct with the product's own merchant_id. Counts and list
                    // reload after the result alert is confirmed. An error reply only closes the
                    // progress bar.
                    if (list.get(position).getAgent_level().equals("0")) {
                        MyNet.Inst().Changeprostatus(GoodsManageActivity.this, token, merchant_id, list.get(position).getProduct_id(), UP_TYPE, new ApiCallback() {
                            @Override
                            public void onDataSuccess(JSONObject data) {
                                windowsBar.dismiss();
                                AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"), new AlertCallback() {
                                    @Override
                                    public void onConfirm(String data) {
                                        windowsBar = null;
                                        windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                                        getAllConut();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                            }

                            @Override
                            public void onDataError(JSONObject data) {
                                windowsBar.dismiss();
                            }

                            @Override
                            public void onNetError(String data) {
                                windowsBar.dismiss();
                                AlertHelper.create1BTAlert(GoodsManageActivity.this, data);
                            }
                        });


                    } else {
                        MyNet.Inst().Agentproduct(GoodsManageActivity.this, token, merchant_id, list.get(position).getProduct_id(), list.get(position).getMerchant_id(), new ApiCallback() {
                            @Override
                            public void onDataSuccess(JSONObject data) {
                                windowsBar.dismiss();
                                AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"), new AlertCallback() {
                                    @Override
                                    public void onConfirm(String data) {
                                        windowsBar = null;
                                        windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                                        getAllConut();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });

                            }

                            @Override
                            public void onDataError(JSONObject data) {
                                windowsBar.dismiss();
                            }

                            @Override
                            public void onNetError(String data) {
                                windowsBar.dismiss();
                                AlertHelper.create1BTAlert(GoodsManageActivity.this, data);

                            }
                        });
                    }
                }
            });


            return convertView;
        }

    }


    /**
     * Sends DOWN_TYPE for one product. On success the server message is shown, and once confirmed
     * the counts and list reload.
     */
    private void Changeprostatus(final String product_id) {

        windowsBar = null;
        windowsBar = ProgressBarHelper.createWindowsBar(this);
        MyNet.Inst().Changeprostatus(this, token, merchant_id, product_id, DOWN_TYPE, new ApiCallback() {
            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    windowsBar.dismiss();

                    AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"), new AlertCallback() {
                        @Override
                        public void onConfirm(String data) {
                            windowsBar = null;
                            windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                            getAllConut();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }

            @Override
            public void onDataError(JSONObject data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"));
            }

            @Override
            public void onNetError(String data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(GoodsManageActivity.this, data);

            }
        });
    }

    /**
     * Same flow through the Downproduct request, used for products not run by this merchant.
     */
    private void Downproduct(final String product_id) {
        windowsBar = null;
        windowsBar = ProgressBarHelper.createWindowsBar(this);
        MyNet.Inst().Downproduct(this, token, merchant_id, product_id, new ApiCallback() {
            @Override
            public void onDataSuccess(JSONObject data) {
                try {
                    windowsBar.dismiss();
                    AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"), new AlertCallback() {
                        @Override
                        public void onConfirm(String data) {
                            windowsBar = null;
                            windowsBar = ProgressBarHelper.createWindowsBar(GoodsManageActivity.this);
                            getAllConut();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }

            @Override
            public void onDataError(JSONObject data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"));

            }

            @Override
            public void onNetError(String data) {
                windowsBar.dismiss();
                AlertHelper.create1BTAlert(GoodsManageActivity.this, data);

            }
        });
    }

    /**
     * Sets (type "0") or cancels (type "1") recommendation for the given IDs. On success it leaves
     * the progress bar to the list callbacks, since refreshgoods ends in one of them.
     */
    private void goTop(String product_ids, String type) {
        MyNet.Inst().allTop(this, token, merchant_id, product_ids, type, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();

                AlertHelper.create1BTAlert(GoodsManageActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {

                // Batch mode ends only when select-all was on.
                if (all_check.isSelected()) {
                    bottom_choose.setVisibility(View.VISIBLE);
                    bottom_manage.setVisibility(View.GONE);
                    isVisiable = false;
                }
                can_on = false;
                refreshgoods();

            }

            @Override
            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
                right_text.setText("");
                right_text.setBackgroundResource(R.drawable.search_img);

                AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"));

            }
        });
    }

    /**
     * Same request as goTop, but with the product_ids field filled by the batch buttons. On
     * success it also resets the right label when select-all was on, and clears select-all.
     */
    private void goAllTop(final String type) {
        MyNet.Inst().allTop(this, token, merchant_id, product_ids, type, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();

                AlertHelper.create1BTAlert(GoodsManageActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {

                if (all_check.isSelected()) {
                    bottom_choose.setVisibility(View.VISIBLE);
                    bottom_manage.setVisibility(View.GONE);
                    right_text.setText("");
                    right_text.setBackgroundResource(R.drawable.search_img);
                    isVisiable = false;
                }
                can_on = false;
                all_check.setSelected(false);
                refreshgoods();

            }

            @Override
            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
                AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"));

            }
        });


    }

    /**
     * Sends both ID lists. On success only the flags are cleared and the list reloads, so batch
     * mode stays active.
     */
    private void goAllUp() {
        MyNet.Inst().allUp(this, token, merchant_id, user_products, supplier_products, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();

                AlertHelper.create1BTAlert(GoodsManageActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                can_on = false;
                all_check.setSelected(false);
                refreshgoods();

            }

            @Override
            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();


                AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"));

            }
        });


    }

    /**
     * Sends both ID lists. On success batch mode ends only when select-all was on; the list then
     * reloads.
     */
    private void goAllDown() {
        MyNet.Inst().allDown(this, token, merchant_id, user_products, supplier_products, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();

                AlertHelper.create1BTAlert(GoodsManageActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {

                if (all_check.isSelected()) {
                    bottom_choose.setVisibility(View.VISIBLE);
                    bottom_manage.setVisibility(View.GONE);
                    right_text.setText("");
                    right_text.setBackgroundResource(R.drawable.search_img);
                    isVisiable = false;
                }
                can_on = false;
                all_check.setSelected(false);
                refreshgoods();

            }

            @Override
            public void onDataError(JSONObject data) {
                if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();
                AlertHelper.create1BTAlert(GoodsManageActivity.this, data.getString("msg"));

            }
        });


    }

    @Override
    public void onLoadMore() {
        // With no more data, the bottom indicator is closed after a 1000 ms delay with a no-more
        // message.
        if (noMoreData) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 调用该方法结束加载
                    swipe_ly.setLoading(false, "没有更多");
                }
            }, 1000);
            if (windowsBar != null && windowsBar.isShowing()) windowsBar.dismiss();

        } else {
            // isRefresh false makes the page callback close the bottom indicator. The loaders skip
            // the call if a request is pending.
            isRefresh = false;
            if (goods_t == 1) {
                loading_on_more();

            } else if (goods_t == 2) {
                loading_out_more();
            } else if (goods_t == 3) {
                loading_wait_more();

            }
        }
    }

    @Override
    public void onRefresh() {
        // Marks this as a pull-down so the callback closes that indicator, then reloads page one.
        isRefresh = true;
        refreshgoods();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open filter overlay and clears all four filter toggles; a second
        // back finishes the activity.
        if (mContentView != null) {
            windowManager.removeView(mContentView);
            mContentView = null;
            supplier_isSelect = false;
            group_isSelect = false;
            band_isSelect = false;
            rank_isSelect = false;
            supplier_RB.setSelected(supplier_isSelect);
            group_RB.setSelected(group_isSelect);
            band_RB.setSelected(band_isSelect);
            rank_RB.setSelected(rank_isSelect);
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the story editor (203) is handled. A non-empty story with a position of 0 or more
        // updates that product, and the adapter gets a new copy.
        if (data != null && requestCode == 203) {
            String Self_story = data.getStringExtra("Self_story");
            int change_poosition = data.getIntExtra("change_poosition", -1);
            if (StringUtils.isNotEmpty(Self_story) && change_poosition > -1) {
                goods_list.get(change_poosition).setSelf_story(Self_story);
                adapter.setList(goods_list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Keeps the first three characters and adds "...", so "ABCDE" becomes "ABC..." and "ABC" stays
     * as it is. A null name throws.
     */
    private String getStr(String str) {
        return str.length() > 3 ? str.substring(0, 3) + "..." : str;
    }

}
