/*
 * Builds share posters for a product: the user ticks pictures in a grid and picks, with four check
 * boxes, whether a QR code of the product link, the shop name and logo, the product name and the
 * price go under each picture. Intent extras fill the text fields; wait_check tracks selection in
 * step with goods_list_show, and the four is_* flags mirror the check boxes. The share button
 * copies the selection, makes the QR, and starts a worker thread that downloads the shop logo and
 * each chosen picture and passes them through save and mergeBitmap to ImageUtils.saveToAlbum,
 * while the main thread puts the message text on the clipboard and opens a share dialog. Tapping a
 * picture opens a popup preview instead; its QR is redrawn with the picture's thumbnail in the
 * center once a second download reports back through handler. The flags and product_nameString are
 * fields read by the preview, the main thread and the worker, and mergeBitmap may shorten
 * product_nameString in place.
 */
package com.welvonor.eopen.ui.shop.product;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.utils.DbTOPxUtil;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.MyGridView;
import com.welvonor.eopen.view.SwitchButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;

public class ShareFigureActivity extends BaseActivity {
    private int screen_widthOffset;// 根据屏幕计算图片大小
    ImageView all_check;
    private EditText message;
    private ImageView add_IB;
    private Boolean isAddInfo = true;
    /**
     * Upper bound on the message length, compared with realNum on each share tap: 200 characters
     * pass, 201 are refused with an alert.
     */
    int num = 200;
    /**
     * Length of the message text as last seen by the text watcher in initView.
     */
    int realNum;
    private LayoutInflater inflater;
    private MyGridView goods_GV;

    /**
     * Picture URLs from the intent. initData appends one null to them for a trailing cell that the
     * adapter hides, and getCount includes that null entry.
     */
    private List<String> goods_list_show = new ArrayList<String>();
    private GridGoodsAdapter gridGoodsAdapter;
    private TextView share_TextView;
    ImageView qr_pic;
    int mScreenWidth;
    int mScreenHeight;
    private String shop_infoStirng;
    private String qr_url;
    private String Shoplogo;
    private String product_nameString;
    private String price;
    private String yuan_price;
    private String messageString;
    private SharedPreferences sp;
    private Bitmap addFrameToImage;
    private CheckBox qr;
    private CheckBox product_name;
    private CheckBox shop_info;
    private CheckBox product_price;
    /**
     * The four content flags mirror the check boxes and all start true, so posters use the
     * all-parts layout until the user unticks something. mergeBitmap reads them on the worker
     * thread and the preview popup reads them on the main thread.
     */
    private Boolean is_qr = true;// 默认二维码选中
    private Boolean is_product_name = true;
    private Boolean is_shop_info = true;
    private Boolean is_product_price = true;
    private Boolean is_allcheck = false;
    private Boolean is_check;
    /**
     * Selection state per grid cell, indexed like goods_list_show. initView fills it before the
     * trailing null is appended, so it starts one entry short. The select-all toggle refills it to
     * the full count, the hidden trailing cell included.
     */
    private List<Boolean> wait_check = new ArrayList<Boolean>();

    /**
     * Number of selected entries, recounted from wait_check on every share tap.
     */
    int checknum = 0;
    private MyApp myApp;
    private TextView limit_textview;

    private SwitchButton switch_button;
    String p1;
    int length;

    private static final int CROP_IMAGE = 5003;
    private ImageView good_add_IB;
    private int widthOffset;
    private int heightOffset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharefigure);
        inflater = LayoutInflater.from(this);
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        Shoplogo = myApp.getShoplogo();
        Config.ScreenMap = Config.getScreenSize(this, this);
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Cell side for a four-column grid: the screen width minus 20dp of total padding and three
        // 4dp gaps, split four ways. At 1080 px wide and density 3 this is (1080 - 60 - 36) / 4 =
        // 246 px.
        screen_widthOffset = (display.getWidth()
                - DbTOPxUtil.dip2px(this, 20)
                - DbTOPxUtil.dip2px(this, 4) * 3)
                / 4;
        Intent intent = getIntent();

        // pic_list must be present, because initView and initData call size() and add() on this
        // list.
        goods_list_show = (List<String>) getIntent().getSerializableExtra(
                "pic_list");
        shop_infoStirng = intent.getStringExtra("shopName");
        qr_url = intent.getStringExtra("textUrl");
        product_nameString = intent.getStringExtra("product_name");
        // The price gets a currency-sign prefix and the old price a fixed label here, so the
        // poster code and the popup can use both as finished strings.
        price = "￥" + intent.getStringExtra("price");
        yuan_price = "原价" + intent.getStringExtra("yuan_price");
        // Default share message: a fixed phrase followed by the product name. initView appends the
        // bracketed link to it.
        messageString = "朋友们快来看看我出售宝贝:" + product_nameString;
        // 获得屏幕分辨率
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Full screen size in pixels; mergeBitmap makes every poster exactly this size, and its
        // layout positions are fractions of these two values.
        mScreenWidth = outMetrics.widthPixels;
        mScreenHeight = outMetrics.heightPixels;
        // initView must run before initData: initData refreshes the adapter that initView creates,
        // and initView sizes wait_check from the list before the extra null cell is added.
        initView();
        initData();
    }

    private void initData() {
        // Adds the trailing null cell. The adapter hides the last position, so this entry never
        // shows a picture.
        goods_list_show.add(null);
        gridGoodsAdapter.notifyDataSetChanged();
    }

    public void initView() {
        TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);

        top_tittle.setText("图文分享");
        left_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        all_check = (ImageView) findViewById(R.id.all_check);
        limit_textview = (TextView) findViewById(R.id.limit_textview);
        qr = (CheckBox) findViewById(R.id.qr);
        product_name = (CheckBox) findViewById(R.id.product_name);
        shop_info = (CheckBox) findViewById(R.id.shop_info);
        product_price = (CheckBox) findViewById(R.id.product_price);
        share_TextView = (TextView) findViewById(R.id.share_TextView);
        message = (EditText) findViewById(R.id.message);

        switch_button = (SwitchButton) findViewById(R.id.switch_button);

        goods_GV = (MyGridView) findViewById(R.id.goods_GV);
        gridGoodsAdapter = new GridGoodsAdapter();
        goods_GV.setAdapter(gridGoodsAdapter);
        // ===全选按钮绑定事件
        all_check.setOnClickListener(all_checkOnClick);

        // One unselected entry per picture; the null cell is not in the list yet at this point.
        for (int i = 0; i < goods_list_show.size(); i++) {
            wait_check.add(false);
        }
        // =====点击事件
        qr.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {

                // Each check box listener only copies its state into a flag. Nothing is redrawn
                // until the next preview or share tap reads the flags.
                if (isChecked) {
                    is_qr = true;
                } else {
                    is_qr = false;
                }
            }
        });
        product_name
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isChecked) {

                        if (isChecked) {
                            is_product_name = true;
                        } else {
                            is_product_name = false;
                        }
                    }
                });
        shop_info
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isChecked) {

                        if (isChecked) {
                            is_shop_info = true;
                        } else {
                            is_shop_info = false;
                        }
                    }
                });
        product_price
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0,
                                                 boolean isChecked) {

                        if (isChecked) {
                            is_product_price = true;
                        } else {
                            is_product_price = false;
                        }
                    }
                });

        // The watcher is registered before the initial setText below, so the prefilled message
        // already updates the counter and realNum.
        message.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the number of characters typed, not the number still allowed.
                limit_textview.setText("" + s.length());
                // For one edit, onTextChanged runs before afterTextChanged, so temp already holds
                // the new text and realNum equals s.length().
                realNum = temp.length();
            }
        });

        if (StringUtils.isNotEmpty(messageString)) {
            // The link goes in square brackets so that the switch can later remove exactly this
            // text with replace.
            message.setText(messageString + "[" + qr_url + "]");
        }
        // The switch is checked before its listener is attached, so this call does not append the
        // link a second time.
        switch_button.setChecked(true);
        switch_button
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            isAddInfo = true;
                            // Switching on appends another bracketed link to non-empty text. With
                            // empty text nothing is appended and an alert is shown instead.
                            if (StringUtils.isNotEmpty(message.getText()
                                    .toString())) {
                                message.setText(message.getText().toString()
                                        + "[" + qr_url + "]");
                            } else {
                                AlertHelper.create1BTAlert(
                                        ShareFigureActivity.this, "链接不存在");
                            }

                        } else {
                            isAddInfo = false;
                            // String.replace removes every bracketed copy of the link, so links
                            // added by repeated toggles all go at once.
                            message.setText(message.getText().toString()
                                    .replace("[" + qr_url + "]", ""));
                        }
                    }

                });

        share_TextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Counts the selected entries. After select-all this count includes the entry for
                // the hidden trailing cell.
                checknum = 0;
                for (int i = 0; i < wait_check.size(); i++) {
                    if (wait_check.get(i)) {
                        checknum++;
                    }
                }
                // Length is checked before selection, so a message that is too long is reported
                // even when no picture is chosen.
                if (realNum > num) {
                    AlertHelper.create1BTAlert(ShareFigureActivity.this,
                            "文字描述过长,请修改");
                } else if (checknum == 0) {
                    AlertHelper.create1BTAlert(ShareFigureActivity.this,
                            "请选择图片");
                } else {

                    // The QR is built on the main thread before the worker starts. The worker
                    // reads dBitmap and skips every poster while it is null.
                    dBitmap = createImage(qr_url);
                    // Copy of the selection, so taps during the downloads do not change which
                    // pictures this worker processes.
                    final List<Boolean> checks = new ArrayList<Boolean>(wait_check);
                    try {
                        new Thread() {
                            public void run() {
                                super.run();
                                // The shop logo is downloaded once per tap and shared by all
                                // posters. A null result only leaves the logo out of the all-parts
                                // layout.
                                userBitmap = getHttpBitmap(Shoplogo);
                                bitmap_logo = ((BitmapDrawable) getResources()
                                        .getDrawable(R.drawable.diankai_img))
                                        .getBitmap();
                                // Posters are built and saved one after another in selection
                                // order. A selected entry for the trailing null cell makes
                                // getHttpBitmap fail inside its own try and return null. save is
                                // then skipped, as for any picture that fails to download.
                                for (int i = 0; i < checks.size(); i++) {
                                    if (checks.get(i)) {
                                        Bitmap uBitmap = getHttpBitmap(goods_list_show.get(i));

                                        if (dBitmap != null && uBitmap != null) {
                                            save(uBitmap, dBitmap, userBitmap,
                                                    bitmap_logo);
                                        }

                                    }
                                }
                            }
                        }.start();
                    } catch (Exception e) {

                    }
                    // The clipboard copy and the share dialog below run on the main thread right
                    // after the worker starts; they do not wait for any poster to be saved.
                    String code = message.getText().toString();
                    if (StringUtils.isNotEmpty(code)) {
                        // Before Honeycomb only the text ClipboardManager exists. From Honeycomb
                        // on, the content ClipboardManager with ClipData is used, with the message
                        // as both label and content.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
                        // 复制
                        {
                            ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
                                    .getSystemService(CLIPBOARD_SERVICE);
                            clipboard.setText(code);
                        } else { // 复制，可以粘贴多行的文本
                            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
                                    .getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData
                                    .newPlainText(code, code);
                            clipboard.setPrimaryClip(clip);
                        }
                    }

                    AlertHelper.createDialog_share(ShareFigureActivity.this,
                            inflater);

                }
            }

        });

    }

    /**
     * Draws one poster at full screen size and returns it. backBitmap is the product picture,
     * frontBitmap the QR, userBitmap the shop logo and bmp4 the badge. Returns null when
     * backBitmap is null. Which parts are drawn, and where, depends on the four flags at the time
     * of the call.
     */
    private Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap,
                               Bitmap userBitmap, Bitmap bmp4) {
        Bitmap newBitmap = null;
        if (backBitmap == null) {

        } else {
            // This local shadows the bitmap field. It is the logo at 70%, for example 100x100
            // becomes 70x70, or null when no logo was loaded.
            Bitmap bitmap = userBitmap != null ? small_shop_logo(userBitmap) : null;
            int backBitmapWidth = backBitmap.getWidth();
            // QR cut to a square and scaled to 80%: the 300x300 QR from createImage becomes
            // 240x240. forgroundW is then 240 and serves as the left margin for text beside the
            // QR.
            Bitmap nforeground = small(frontBitmap);
            int forgroundW = nforeground.getWidth();
            int forgroundH = nforeground.getHeight();

            // Poster size equals the screen in pixels, for example 1080x1920; every y position
            // below is a fraction of mScreenHeight or is measured from the QR.
            newBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas cv_img = new Canvas(newBitmap);
            // White background first, then the product picture at the top left, scaled by handimg
            // to full width. Every later draw lands on top of these.
            cv_img.drawColor(Color.WHITE);
            // 缩放被合并的Bitmap大小
            cv_img.drawBitmap(handimg(backBitmap), 0, 0, null);
            // Badge at 70%, centered horizontally, with its top at 9/10 of the height: 1728 on a
            // 1920 px screen.
            Bitmap bitmap_img1 = small_img(bmp4);
            cv_img.drawBitmap(bitmap_img1,
                    (mScreenWidth - bitmap_img1.getWidth()) / 2,
                    mScreenHeight * 9 / 10, null);
            /**
             * shopNamePaint店铺名字画笔
             * */
            TextPaint shopNamePaint = new TextPaint(
                    Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            shopNamePaint.setDither(true); // 获取更清晰的图像采样
            shopNamePaint.setFilterBitmap(true);// 过滤一些
            shopNamePaint.setTypeface(Typeface.DEFAULT_BOLD);
            shopNamePaint.setColor(Color.BLACK);
            shopNamePaint.setStrokeWidth(3);
            // Text sizes on a Paint are raw pixels, so the text does not scale with screen
            // density.
            shopNamePaint.setTextSize(25); // 设置字体大小
            /**
             * 
             * priceTextViewLeft画笔 左边价格颜色红色
             */
            TextPaint priceTextViewLeft = new TextPaint(
                    Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            priceTextViewLeft.setDither(true); // 获取更清晰的图像采样
            priceTextViewLeft.setFilterBitmap(true);// 过滤一些
            priceTextViewLeft.setTypeface(Typeface.DEFAULT_BOLD);
            priceTextViewLeft.setColor(Color.RED);
            priceTextViewLeft.setStrokeWidth(3);
            priceTextViewLeft.setTextSize(30); // 设置字体大小
            /*
             * 右边价格画笔
             */
            TextPaint priceTextViewRight = new TextPaint(
                    Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            priceTextViewRight.setDither(true); // 获取更清晰的图像采样
            priceTextViewRight.setFilterBitmap(true);// 过滤一些
            priceTextViewRight.setTypeface(Typeface.DEFAULT_BOLD);
            priceTextViewRight.setColor(Color.GRAY);
            priceTextViewRight.setStrokeWidth(3);
            priceTextViewRight.setTextSize(25); // 设置字体大小
            // The strike-through marks the old price. Only the all-parts layout uses this paint;
            // the other layouts draw the old price with shopNamePaint.
            priceTextViewRight.setStrikeThruText(true);// 加入画笔中线
            /*
             * 价格之下画笔
             */
            TextPaint priceUnderLine = new TextPaint(
                    Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
            priceUnderLine.setDither(true); // 获取更清晰的图像采样
            priceUnderLine.setFilterBitmap(true);// 过滤一些
            priceUnderLine.setTypeface(Typeface.DEFAULT_BOLD);
            priceUnderLine.setColor(Color.GRAY);
            priceUnderLine.setStrokeWidth(3);
            // Used only for the separator line in the all-parts layout; stroke width 3 sets the
            // line thickness.
            priceUnderLine.setTextSize(15); // 设置字体大小

            /**
             * 只有二维码
             * */
            if (is_qr && !is_product_name && !is_shop_info
                    && !is_product_price) {
                // Each branch below handles exactly one combination of the four flags, except
                // the name-and-price branch, which also takes the shop name. With nothing chosen
                // only the background and the badge are drawn. drawText y values are baselines;
                // drawBitmap y values are top edges.
                cv_img.drawBitmap(nforeground, 0, mScreenHeight * 3 / 5, null);
            }
            /**
             * 只有商品名称
             * */
            if (is_product_name && !is_qr && !is_shop_info && !is_product_price) {
                // Shortens the field itself, not a copy. Later posters in the same share and the
                // preview popup then see the name cut to 30 characters plus an ellipsis.
                if (product_nameString.length() > 30) {
                    product_nameString = product_nameString.substring(0, 30)
                            + "...";
                }
                // StaticLayout wraps the name to the width left beside a QR: 1080 - 240 = 840 px
                // on a 1080 px screen.
                StaticLayout myStaticLayout = new StaticLayout(
                        product_nameString, shopNamePaint, (cv_img.getWidth()
                        - forgroundW), Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);
                // StaticLayout draws at the canvas origin, so the origin is moved to the text's
                // top left first. The move comes last because it shifts every later draw.
                cv_img.translate(0, mScreenHeight * 4 / 5);
                myStaticLayout.draw(cv_img);
            }
            /**
             * 只有店铺名称
             * */
            if (is_shop_info && !is_product_name && !is_qr && !is_product_price) {
                // drawText takes the baseline as y, here 1536 on a 1920 px screen, with x at
                // forgroundW.
                cv_img.drawText(shop_infoStirng, forgroundW,
                        (mScreenHeight * 4 / 5), shopNamePaint);
            }
            /**
             * 只有商品价格
             * */
            if (is_product_price && !is_product_name && !is_shop_info
                    && !is_qr) {
                cv_img.drawText(price, forgroundW, mScreenHeight * 4 / 5,
                        priceTextViewLeft);
                // Starts right after the price, measured with the paint that drew it.
                cv_img.drawText(yuan_price,
                        forgroundW + priceTextViewLeft.measureText(price),
                        mScreenHeight * 4 / 5, shopNamePaint);
            }
            /**
             * 商品名称和二维码
             * */
            if (is_qr && is_product_name && !is_shop_info && !is_product_price) {
                // Name block beside the QR, starting a fifth of the QR height below its top: x 240
                // and y 1152 + 48 = 1200 on a 1920 px screen.
                cv_img.drawBitmap(nforeground, 0, mScreenHeight * 3 / 5, null);
                if (product_nameString.length() > 30) {
                    product_nameString = product_nameString.substring(0, 30)
                            + "...";
                }
                StaticLayout myStaticLayout = new StaticLayout(
                        product_nameString, shopNamePaint, (cv_img.getWidth()
                        - forgroundW), Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);
                cv_img.translate(forgroundW, mScreenHeight * 3 / 5
                        + nforeground.getHeight() * 1 / 5);
                myStaticLayout.draw(cv_img);
            }
            /**
             * 二维码和店铺名称
             * */
            if (is_qr && is_shop_info && !is_product_name && !is_product_price) {
                cv_img.drawBitmap(nforeground, 0, mScreenHeight * 3 / 5, null);
                // Shop name baseline a fifth of the QR height below the QR top, 1200 in the same
                // example.
                cv_img.drawText(shop_infoStirng, forgroundW, mScreenHeight * 3
                        / 5 + nforeground.getHeight() * 1 / 5, shopNamePaint);
            }
            /**
             * 商品价格和二维码
             * */
            if (is_qr && is_product_price && !is_shop_info && !is_product_name) {
                cv_img.drawBitmap(nforeground, 0, mScreenHeight * 3 / 5, null);
                cv_img.drawText(price, forgroundW, mScreenHeight * 3 / 5
                        + nforeground.getHeight() * 1 / 5, priceTextViewLeft);
                cv_img.drawText(yuan_price,
                        forgroundW + priceTextViewLeft.measureText(price),
                        mScreenHeight * 3 / 5 + nforeground.getHeight() * 1 / 5,
                        shopNamePaint);
            }
            /**
             * 店铺名称，商品名称
             * */
            if (is_product_name && is_shop_info && !is_qr && !is_product_price) {
                // Shop name at the left edge with its baseline at 3/5 of the height, 1152 on a
                // 1920 px screen. The name block follows from 4/5, 1536.
                cv_img.drawText(shop_infoStirng, 0, mScreenHeight * 3 / 5,
                        shopNamePaint);
                if (product_nameString.length() > 30) {
                    product_nameString = product_nameString.substring(0, 30)
                            + "...";
                }
                StaticLayout myStaticLayout = new StaticLayout(
                        product_nameString, shopNamePaint, (cv_img.getWidth()
                        - forgroundW), Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                cv_img.translate(0, mScreenHeight * 4 / 5);
                myStaticLayout.draw(cv_img);

            }

            /**
             * 商店名称，商品价格
             * **/
            if (is_shop_info && is_product_price && !is_qr && !is_product_name) {
                cv_img.drawText(shop_infoStirng, 0, mScreenHeight * 3 / 5,
                        shopNamePaint);
                // Price row at the left edge on the 4/5 baseline, below the shop name at 3/5.
                cv_img.drawText(price, 0, mScreenHeight * 4 / 5,
                        priceTextViewLeft);
                cv_img.drawText(yuan_price,
                        priceTextViewLeft.measureText(price), mScreenHeight * 4 / 5,
                        shopNamePaint);
            }
            /**
             * 二维码，商品名称，店铺名称
             * **/
            if (is_qr && is_product_name && is_shop_info && !is_product_price) {
                cv_img.drawBitmap(nforeground, 0, mScreenHeight * 3 / 5, null);
                // Shop name baseline at one fifth of the QR height and the name block from two
                // fifths: 1200 and 1248 on a 1920 px screen.
                cv_img.drawText(shop_infoStirng, forgroundW, mScreenHeight * 3
                        / 5 + nforeground.getHeight() / 5, shopNamePaint);
                // This layout allows 35 characters before the cut, not 30.
                if (product_nameString.length() > 35) {
                    product_nameString = product_nameString.substring(0, 35)
                            + "...";
                }
                StaticLayout myStaticLayout = new StaticLayout(
                        product_nameString, shopNamePaint, (cv_img.getWidth()
                        - forgroundW), Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);
                cv_img.translate(forgroundW, mScreenHeight * 3 / 5
                        + nforeground.getHeight() * 2 / 5);
                myStaticLayout.draw(cv_img);
            }
            /**
             * 二维码，商品名称，商品价格
             * **/
            if (is_qr && is_product_name && is_product_price && !is_shop_info) {
                cv_img.drawBitmap(nforeground, 0, mScreenHeight * 3 / 5, null);
                // Price row on a baseline two fifths of the QR height below its top. The name
                // block is drawn above it, starting at one fifth.
                cv_img.drawText(price, forgroundW, mScreenHeight * 3 / 5
                        + nforeground.getHeight() * 2 / 5, priceTextViewLeft);
                cv_img.drawText(yuan_price,
                        forgroundW + priceTextViewLeft.measureText(price),
                        mScreenHeight * 3 / 5 + nforeground.getHeight() * 2 / 5,
                        shopNamePaint);
                if (product_nameString.length() > 30) {
                    product_nameString = product_nameString.substring(0, 30)
                            + "...";
                }
                StaticLayout myStaticLayout = new StaticLayout(
                        product_nameString, shopNamePaint, (cv_img.getWidth()
                        - forgroundW), Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);
                cv_img.translate(forgroundW, mScreenHeight * 3 / 5
                        + nforeground.getHeight() * 1 / 5);
                myStaticLayout.draw(cv_img);
            }
            /**
             * 二维码，店铺名称，商品价格
             * **/
            if (is_qr && is_shop_info && is_product_price && !is_product_name) {
                cv_img.drawBitmap(nforeground, 0, mScreenHeight * 3 / 5, null);
                cv_img.drawText(shop_infoStirng, forgroundW, mScreenHeight * 3
                        / 5 + nforeground.getHeight() * 1 / 5, shopNamePaint);
                // Shop name at one fifth and price row at two fifths of the QR height below the QR
                // top: 1200 and 1248 on a 1920 px screen.
                cv_img.drawText(price, forgroundW, mScreenHeight * 3 / 5
                        + nforeground.getHeight() * 2 / 5, priceTextViewLeft);
                cv_img.drawText(yuan_price,
                        forgroundW + priceTextViewLeft.measureText(price),
                        mScreenHeight * 3 / 5 + nforeground.getHeight() * 2 / 5,
                        shopNamePaint);
            }
            /**
             * 商品名称、商品价格，选了店铺名称时也画店铺名称
             * **/
            if (is_product_name && is_product_price && !is_qr) {

                // Shop name at 10/15 of the height, the name block from 11/15 and the price row at
                // 13/15: 1280, 1408 and 1664 on a 1920 px screen.
                if (is_shop_info) {
                    cv_img.drawText(shop_infoStirng, 0, mScreenHeight * 10 / 15,
                            shopNamePaint);
                }
                cv_img.drawText(price, 0, mScreenHeight * 13 / 15,
                        priceTextViewLeft);

                cv_img.drawText(yuan_price,
                        0 + priceTextViewLeft.measureText(price), mScreenHeight * 13
                                / 15, shopNamePaint);
                if (product_nameString.length() > 30) {
                    product_nameString = product_nameString.substring(0, 30)
                            + "...";
                }
                StaticLayout myStaticLayout = new StaticLayout(
                        product_nameString, shopNamePaint, (cv_img.getWidth()
                        - forgroundW), Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                cv_img.translate(0, mScreenHeight * 11 / 15);
                myStaticLayout.draw(cv_img);
            }
            /**
             * 所有情况全部展示
             * **/
            if (is_product_name && is_shop_info && is_product_price && is_qr) {
                // QR placed directly below the scaled picture. handimg runs again at each use, so
                // every use rescales the picture. For a square picture on 1080x1920 the picture is
                // 1280 high, and the QR spans 1280 to 1520.
                cv_img.drawBitmap(nforeground, 0, handimg(backBitmap)
                        .getHeight(), null);
                // The shop logo, scaled to 70%, follows the QR on the same row, when the shop has one.
                if (bitmap != null) {
                    cv_img.drawBitmap(bitmap, forgroundW, handimg(backBitmap)
                            .getHeight(), null);
                }
                // The shop name follows the logo. Its baseline is three quarters of the logo's
                // height below the top of the row; without a logo it follows the QR a fifth of
                // the QR's height down, as in the other QR and shop name posters.
                cv_img.drawText(shop_infoStirng, (bitmap != null ? bitmap.getWidth() : 0)
                                + forgroundW,
                        handimg(backBitmap).getHeight() + (bitmap != null ? bitmap.getHeight() * 3
                                / 4 : nforeground.getHeight() / 5), shopNamePaint);
                // Separator across the full width at 4/5 of the height, 1536 on a 1920 px screen,
                // drawn with the 15 px gray paint.
                cv_img.drawLine(0, mScreenHeight * 4 / 5, mScreenWidth,
                        mScreenHeight * 4 / 5, priceUnderLine);// 画出价格下边线
                // Price baseline four fifths of the QR height below its top and beside it: 1280 +
                // 192 = 1472 in the example above.
                cv_img.drawText(price, forgroundW, handimg(backBitmap)
                        .getHeight() + nforeground.getHeight() * 4 / 5,
                        priceTextViewLeft);

                // Old price follows directly after the measured width of the price, drawn gray and
                // struck through.
                cv_img.drawText(yuan_price,
                        forgroundW + priceTextViewLeft.measureText(price),
                        handimg(backBitmap).getHeight()
                                + nforeground.getHeight() * 4 / 5,
                        priceTextViewRight);
                Log.i("fyg", "文字宽" + shopNamePaint.measureText(product_nameString));
                Log.i("fyg", "屏幕宽" + (cv_img.getWidth() - forgroundW) * 2);
                // The name may use two lines of the 840 px block. If it measures wider than 1680
                // px, it is cut once to its first half plus an ellipsis; the result is not
                // measured again.
                if (shopNamePaint.measureText(product_nameString) > (cv_img
                        .getWidth() - forgroundW) * 2) {
                    product_nameString = product_nameString.substring(0,
                            product_nameString.length() / 2) + "...";
                }
                StaticLayout myStaticLayout = new StaticLayout(
                        product_nameString, shopNamePaint, (cv_img.getWidth()
                        - forgroundW), Layout.Alignment.ALIGN_NORMAL, 1.0F,
                        0.0F, false);

                // Name block starts two fifths of the QR height below the QR top, between the shop
                // name and the price row: 1280 + 96 = 1376.
                cv_img.translate(forgroundW,
                        handimg(backBitmap).getHeight()
                                + nforeground.getHeight() * 2 / 5);
                myStaticLayout.draw(cv_img);
            }
            cv_img.save(Canvas.ALL_SAVE_FLAG);
            cv_img.restore();
        }
        return newBitmap;
    }

    /**
     * Makes sure the output folder exists, then merges one poster and passes it on. Runs on the
     * share worker thread. Any exception from merging is caught here, so the caller's loop
     * continues with the next picture.
     */
    public synchronized void save(Bitmap backBit, Bitmap fontBit4, Bitmap userBitmap,
                     Bitmap bmp4) {

        // 存储图片的目录路径
        String appHome = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/diankai/";
        // appHome is the external storage root plus a fixed folder name. The method is
        // synchronized on the activity, so workers from repeated share taps merge posters one at a
        // time and do not write addFrameToImage at once.
        createDir(appHome);
        try {
            // addFrameToImage keeps the most recent poster; each call replaces it.
            addFrameToImage = mergeBitmap(backBit, fontBit4, userBitmap, bmp4);
            Log.i("fyg", "addFrameToImage:"+addFrameToImage);
            ImageUtils.saveToAlbum(ShareFigureActivity.this, addFrameToImage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thumbnail that createBitmap copies into the QR center. handler sets it to 60x60 just before
     * it calls createBitmap.
     */
    private Bitmap bitmap;
    /**
     * Receives each QR made by either createImage overload.
     */
    private Bitmap bitmap1;
    /**
     * Picture downloaded for the open preview; handler scales it into the bitmap field.
     */
    private Bitmap uBitmap;
    /**
     * QR that the posters use. Both the share tap and the preview set it.
     */
    private Bitmap dBitmap;
    /**
     * Shop logo and badge, loaded by the share worker and passed to save for every poster of that
     * tap.
     */
    private Bitmap userBitmap;
    private Bitmap bitmap_logo;

    /**
     * 生成二维码并显示在控件上
     * */
    private Bitmap createImage(ImageView qr_img, String url) {

        // Encodes url as a 300x300 QR with UTF-8 as the character set, shows it in qr_img and
        // returns it; it also becomes bitmap1. On a WriterException the image view is left as it
        // was, and the previous bitmap1 is returned.
        try {
            final int QR_WIDTH = 300, QR_HEIGHT = 300;
            QRCodeWriter writer = new QRCodeWriter();
            if (url == null || "".equals(url) || url.length() < 1) {
            }

            BitMatrix martix = writer.encode(url, BarcodeFormat.QR_CODE,
                    QR_WIDTH, QR_HEIGHT);

            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            // Row-major pixel array: dark modules are opaque black and light ones opaque white, so
            // the QR needs nothing drawn behind it.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            // Buffer size matches the pixel array, and setPixels below uses QR_WIDTH as the row
            // stride.
            bitmap1 = Bitmap
                    .createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // 通过像素数组生成bitmap
            bitmap1.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qr_img.setImageBitmap(bitmap1);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap1;
    }

    /**
     * Builds a 1000 px QR for text with the thumbnail in this.bitmap pasted over its center, so
     * this.bitmap must be set before the call. Dark modules become opaque black. Every other pixel
     * outside the center stays 0, fully transparent.
     */
    public Bitmap createBitmap(String text) {
        BitMatrix matrix = null;
        // This local shadows the field of the same name, so the thumbnail is reached through
        // this.bitmap below.
        Bitmap bitmap = null;
        try {
            matrix = new MultiFormatWriter().encode(text,
                    BarcodeFormat.QR_CODE, 1000, 1000);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // The center test is strict on both sides. With halfW 500 and IMAGE_HALFWIDTH
                    // 30, x runs from 471 to 529, 59 columns, reading thumbnail columns 1 to 59,
                    // and rows likewise.
                    if (x > halfW - IMAGE_HALFWIDTH
                            && x < halfW + IMAGE_HALFWIDTH
                            && y > halfH - IMAGE_HALFWIDTH
                            && y < halfH + IMAGE_HALFWIDTH) {
                        // 中间区域取商品缩略图的像素
                        pixels[y * width + x] = this.bitmap.getPixel(x - halfW
                                + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                    } else {
                        if (matrix.get(x, y)) {
                            pixels[y * width + x] = 0xff000000;
                        }
                    }

                }
            }
            // ARGB_4444 keeps the transparency of the light modules at half the memory of
            // ARGB_8888.
            bitmap = Bitmap
                    .createBitmap(width, height, Bitmap.Config.ARGB_4444);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /* 链接网络 获取图片bitmap */

    public Bitmap getHttpBitmap(String data) {
        // Opens data as a URL and decodes the response into a bitmap. Returns null on a null or
        // malformed URL, on a network error, or when BitmapFactory cannot decode the data. Only
        // the connect step has a limit, 5000 ms. Both callers run it off the main thread, where
        // Android allows network access.
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL url = new URL(data);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            Log.i("TAG", "*********inputstream**" + is);
            bitmap = BitmapFactory.decodeStream(is);
            Log.i("TAG", "*********bitmap****" + bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Stream and connection are released in every case, including after a failure.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /** 设置添加屏幕的背景透明度 */
    public void backgroundAlpha(float bgAlpha) {
        // Alpha of the whole activity window: 0.5 dims it behind the preview, and 1 restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 生成分享图片用的二维码
     * */
    private Bitmap createImage(String url) {

        // Same 300x300 black and white QR as the other overload, without an image view; the share
        // tap uses it for posters. It also stores the QR in bitmap1 and returns the previous
        // bitmap1 on a WriterException.
        try {
            QRCodeWriter writer = new QRCodeWriter();
            if (url == null || "".equals(url) || url.length() < 1) {
            }

            BitMatrix martix = writer.encode(url, BarcodeFormat.QR_CODE,
                    QR_WIDTH, QR_HEIGHT);
            System.out.println("w:" + martix.getWidth() + "h:"
                    + martix.getHeight());

            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(url,
                    BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            bitmap1 = Bitmap
                    .createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            // 通过像素数组生成bitmap
            bitmap1.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return bitmap1;
    }

    /**
     * Restores full window opacity when the preview popup closes, undoing the 0.5 set when it
     * opened.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    File filePath;

    /**
     * Select-all toggle. It rebuilds wait_check so that every cell, the hidden trailing one
     * included, shares one state. Turning it off clears individual choices too.
     */
    View.OnClickListener all_checkOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            wait_check.clear();
            is_allcheck = !is_allcheck;
            all_check.setSelected(is_allcheck);
            if (is_allcheck) {
                wait_check.clear();
                for (int i = 0; i < goods_list_show.size(); i++) {
                    wait_check.add(true);
                }
            } else {
                wait_check.clear();
                for (int i = 0; i < goods_list_show.size(); i++) {
                    wait_check.add(false);
                }
            }
            gridGoodsAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Half side of the center thumbnail used by createBitmap and handler: the thumbnail is 60x60.
     */
    private static final int IMAGE_HALFWIDTH = 30;// 二维码中间图片大小

    /**
     * Size of each QR from createImage. small turns it into 240x240 for the posters.
     */
    private static final int QR_WIDTH = 300, QR_HEIGHT = 300;

    /**
     * Cuts a square of side min(width, height) from the top left and scales it to 80%, passing the
     * side through the field length. A 300x300 QR gives 240x240; a 400x300 image gives 240x240
     * from its left 300 columns.
     */
    private Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.8f, 0.8f); // 长和宽放大缩小的比例
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            length = bitmap.getHeight();
        } else if (bitmap.getWidth() < bitmap.getHeight()) {
            length = bitmap.getWidth();
        }

        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, length, length,
                matrix, true);
        return resizeBmp;
    }

    // 生成缩略图

    private Bitmap small_shop_logo(Bitmap bitmap) {
        // Scales the whole logo to 70% and keeps its aspect ratio: 120x80 gives 84x56.
        Matrix matrix = new Matrix();
        matrix.postScale(0.7f, 0.7f);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    private Bitmap small_img(Bitmap bitmap) {
        // Same 70% scaling, used for the badge at the bottom of each poster.
        Matrix matrix = new Matrix();
        matrix.postScale(0.7f, 0.7f);
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizeBmp;
    }

    /**
     * Scales a picture to the screen width. If the picture is wider, relative to its height, than
     * the screen, its height becomes 2/3 of the screen height; otherwise it is stretched to the
     * full screen height. On 1080x1920, an 800x800 picture has scales 1.35 and 2.4 and becomes
     * 1080x1280. A 400x1200 picture has 2.7 and 1.6 and becomes 1080x1920.
     */
    private Bitmap handimg(Bitmap bitmap) {
        // 获得图片的宽高
        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int mScreenWidth = outMetrics.widthPixels;
        int mScreenHeight = outMetrics.heightPixels;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) mScreenWidth) / width;
        float scaleHeight = ((float) mScreenHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = null;
        System.out.println("scaleWidth---" + scaleWidth);
        System.out.println("scaleHeight---" + scaleHeight);
        if (scaleHeight > scaleWidth) {
            System.out.println("高大于宽");
            matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight * 2 / 3);

        } else {
            System.out.println("宽大于高");
            matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
        }
        // 得到新的图片
        Bitmap newbm = Bitmap
                .createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return newbm;
    }

    /**
     * Adapter over goods_list_show with one square cell per entry; a new view is inflated on every
     * call. The last position is the trailing null entry and is shown with its check and image
     * hidden.
     */
    class GridGoodsAdapter extends BaseAdapter implements ListAdapter {

        @Override
        public int getCount() {
            return goods_list_show.size();
        }
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(final int position) {
            return position;
        }
        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view = inflater.inflate(
                    R.layout.activity_sharefigure_gridview_item, null);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    screen_widthOffset, screen_widthOffset);
            view.setLayoutParams(param);
            good_add_IB = (ImageView) view.findViewById(R.id.add_IB);
            ImageView check_IV = (ImageView) view.findViewById(R.id.check_IV);
            try {
                good_add_IB.getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {

                                    @Override
                                    public void onGlobalLayout() {
                                        // Width and height are known only after layout, so they
                                        // are read in this callback. The listener then removes
                                        // itself so it runs once. Before Jelly Bean the removal
                                        // method has the older name removeGlobalOnLayoutListener.
                                        widthOffset = good_add_IB.getWidth();
                                        heightOffset = good_add_IB.getHeight();
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                            good_add_IB
                                                    .getViewTreeObserver()
                                                    .removeGlobalOnLayoutListener(
                                                            this);
                                        } else {
                                            good_add_IB
                                                    .getViewTreeObserver()
                                                    .removeOnGlobalLayoutListener(
                                                            this);
                                        }
                                    }
                                });
            } catch (Exception e) {
            }
            // Trailing null cell: both the check mark and the image are hidden.
            if (position == goods_list_show.size() - 1) {
                check_IV.setVisibility(View.GONE);
                good_add_IB.setBackgroundResource(R.drawable.add_the_goods_on);
                good_add_IB.setVisibility(View.GONE);
            } else {
                if (StringUtils.isNotEmpty(goods_list_show.get(position)))
                    ImageLoader.getInstance().displayImage(
                            (goods_list_show.get(position)), good_add_IB);
                // Other cells show their picture and reflect their wait_check entry. The indexes
                // match because wait_check always covers at least every picture position.
                check_IV.setSelected(wait_check.get(position));

                check_IV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Flips this cell's entry in place, by removing it and inserting the
                        // opposite value at the same index, then redraws the grid so the check
                        // mark follows.
                        is_check = wait_check.get(position);
                        wait_check.remove(position);
                        wait_check.add(position, !is_check);
                        gridGoodsAdapter.notifyDataSetChanged();
                    }
                });
                // Tapping a picture opens a full-window preview that mimics the poster with the
                // current flags.
                good_add_IB.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        //加入悬浮的pop
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final ViewGroup menuView = (ViewGroup) inflater.inflate(
                                R.layout.activity_sharefigure_window, null, true);
                        // The last argument makes the popup focusable, so it receives key events
                        // such as back.
                        final PopupWindow mPop = new PopupWindow(menuView,
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, true);
                        mPop.setFocusable(true);
                        TextView shop_name = (TextView) menuView.findViewById(R.id.shop_name);
                        final TextView product_name = (TextView) menuView.findViewById(R.id.product_name);
                        TextView tv_price = (TextView) menuView.findViewById(R.id.tv_price);
                        TextView tv_yuan_price = (TextView) menuView.findViewById(R.id.tv_yuan_price);
                        RelativeLayout shop_name_RL = (RelativeLayout) menuView.findViewById(R.id.shop_name_RL);
                        ImageView picture=(ImageView) menuView.findViewById(R.id.picture);
                        ImageView good_pic = (ImageView) menuView.findViewById(R.id.good_pic);

                        ImageLoader.getInstance().displayImage(
                                (goods_list_show.get(position)), good_pic);
                        qr_pic = (ImageView) menuView.findViewById(R.id.qr_pic);
                        LinearLayout price_LL = (LinearLayout) menuView.findViewById(R.id.price_LL);
                        // Each part is made visible and filled whenever its own flag is on, in one
                        // or several of the blocks below. Only when all four flags are off are all
                        // four hidden. Otherwise a part whose flag is off keeps the visibility set
                        // in the layout.
                        if (is_product_name && is_shop_info && is_product_price
                                && is_qr) {
                            qr_pic.setVisibility(View.VISIBLE);
                            shop_name_RL.setVisibility(View.VISIBLE);
                            shop_name.setText(shop_infoStirng);
                            ImageLoader.getInstance().displayImage((Shoplogo), picture);
                            price_LL.setVisibility(View.VISIBLE);
                            tv_price.setText(price);
                            tv_yuan_price.setText(yuan_price);
                            tv_yuan_price.getPaint().setFlags(
                                    Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        if (!is_product_name && !is_shop_info
                                && !is_product_price && !is_qr) {
                            qr_pic.setVisibility(View.GONE);
                            product_name.setVisibility(View.GONE);
                            shop_name_RL.setVisibility(View.GONE);
                            price_LL.setVisibility(View.GONE);
                        }
                        if (is_qr) {
                            qr_pic.setVisibility(View.VISIBLE);
                            // Shows the plain QR at once. handler replaces it with the thumbnail
                            // version once the picture download finishes.
                            dBitmap = createImage(qr_pic, qr_url);
                        }
                        if (is_product_name) {
                            product_name.setVisibility(View.VISIBLE);
                            product_name.setText(product_nameString);
                        }
                        if (is_shop_info) {
                            shop_name_RL.setVisibility(View.VISIBLE);
                            shop_name.setText(shop_infoStirng);
                            ImageLoader.getInstance().displayImage((Shoplogo), picture);
                        }
                        if (is_product_price) {
                            price_LL.setVisibility(View.VISIBLE);
                            tv_price.setText(price);
                            tv_yuan_price.setText(yuan_price);
                            tv_yuan_price.getPaint().setFlags(
                                    Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        if (is_qr && is_product_name) {
                            qr_pic.setVisibility(View.VISIBLE);
                            dBitmap = createImage(qr_pic, qr_url);
                            product_name.setVisibility(View.VISIBLE);
                            product_name.setText(product_nameString);
                        }
                        if (is_qr && is_shop_info) {
                            qr_pic.setVisibility(View.VISIBLE);
                            dBitmap = createImage(qr_pic, qr_url);
                            shop_name_RL.setVisibility(View.VISIBLE);
                            shop_name.setText(shop_infoStirng);
                            ImageLoader.getInstance().displayImage((Shoplogo), picture);
                        }
                        if (is_qr && is_product_price) {
                            qr_pic.setVisibility(View.VISIBLE);
                            dBitmap = createImage(qr_pic, qr_url);
                            price_LL.setVisibility(View.VISIBLE);
                            tv_price.setText(price);
                            tv_yuan_price.setText(yuan_price);
                            tv_yuan_price.getPaint().setFlags(
                                    Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        if (is_product_name && is_shop_info) {
                            product_name.setVisibility(View.VISIBLE);
                            product_name.setText(product_nameString);
                            shop_name_RL.setVisibility(View.VISIBLE);
                            shop_name.setText(shop_infoStirng);
                            ImageLoader.getInstance().displayImage((Shoplogo), picture);
                        }
                        if (is_product_name && is_product_price) {
                            product_name.setVisibility(View.VISIBLE);
                            product_name.setText(product_nameString);
                            price_LL.setVisibility(View.VISIBLE);
                            tv_price.setText(price);
                            tv_yuan_price.setText(yuan_price);
                            tv_yuan_price.getPaint().setFlags(
                                    Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        if (is_shop_info && is_product_price) {
                            shop_name_RL.setVisibility(View.VISIBLE);
                            shop_name.setText(shop_infoStirng);
                            ImageLoader.getInstance().displayImage((Shoplogo), picture);
                            price_LL.setVisibility(View.VISIBLE);
                            tv_price.setText(price);
                            tv_yuan_price.setText(yuan_price);
                            tv_yuan_price.getPaint().setFlags(
                                    Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        if (is_qr && is_product_name && is_shop_info) {
                            qr_pic.setVisibility(View.VISIBLE);
                            dBitmap = createImage(qr_pic, qr_url);
                            product_name.setVisibility(View.VISIBLE);
                            product_name.setText(product_nameString);
                            shop_name_RL.setVisibility(View.VISIBLE);
                            shop_name.setText(shop_infoStirng);
                            ImageLoader.getInstance().displayImage((Shoplogo), picture);

                        }
                        if (is_qr && is_product_name && is_product_price) {
                            qr_pic.setVisibility(View.VISIBLE);
                            dBitmap = createImage(qr_pic, qr_url);
                            product_name.setVisibility(View.VISIBLE);
                            product_name.setText(product_nameString);
                            price_LL.setVisibility(View.VISIBLE);
                            tv_price.setText(price);
                            tv_yuan_price.setText(yuan_price);
                            tv_yuan_price.getPaint().setFlags(
                                    Paint.STRIKE_THRU_TEXT_FLAG);
                        }
                        if (is_product_name && is_shop_info && is_product_price) {
                            shop_name_RL.setVisibility(View.VISIBLE);
                            shop_name.setText(shop_infoStirng);
                            ImageLoader.getInstance().displayImage((Shoplogo), picture);
                            price_LL.setVisibility(View.VISIBLE);
                            tv_price.setText(price);
                            tv_yuan_price.setText(yuan_price);
                            tv_yuan_price.getPaint().setFlags(
                                    Paint.STRIKE_THRU_TEXT_FLAG);

                        }
                        // Any tap on the popup content closes it.
                        menuView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                if (mPop.isShowing()) {
                                    mPop.dismiss();
                                }
                            }
                        });
                        if (StringUtils
                                .isEmpty(goods_list_show.get(position))) {
                            Bitmap userBitmap = ((BitmapDrawable) getResources()
                                    .getDrawable(R.drawable.ic_launcher)).getBitmap();
                        } else {
                            // Downloads the picture off the main thread, then posts what=2 so that
                            // handler updates qr_pic on the main thread.
                            new Thread() {
                                public void run() {
                                    super.run();
                                    uBitmap = getHttpBitmap(goods_list_show
                                            .get(position));
                                    System.out.println("uBitmap--------------"
                                            + String.valueOf(uBitmap));
                                    Message msg = Message.obtain();
                                    msg.what = 2;
                                    handler.sendMessage(msg);
                                }
                            }.start();
                        }

                        mPop.setContentView(menuView);
                        mPop.setAnimationStyle(R.style.AnimationPreview);
                        // A background drawable is set so that, with outside touches enabled, a
                        // touch outside the popup also dismisses it on older Android versions.
                        mPop.setBackgroundDrawable(new BitmapDrawable());
                        mPop.setOutsideTouchable(true);

                        mPop.showAtLocation(goods_GV, Gravity.CENTER, 0, 0);
                        // Dims the activity while the popup is open; poponDismissListener restores
                        // it on dismiss.
                        backgroundAlpha(0.5f);
                        gridGoodsAdapter.notifyDataSetChanged();
                        mPop.setOnDismissListener(new poponDismissListener());
                    }

                });

            }
            return view;
        }

        class ViewHolder {
            View LL;
            ImageView check_IV;
            ImageView add_IB;
        }
    }

    /**
     * Created on the main thread, so its messages run there. It handles only what=2: the
     * downloaded picture is scaled to the 60x60 thumbnail, and a QR with that thumbnail in its
     * center replaces the plain one in the current qr_pic. With a null download it does nothing,
     * and the plain QR stays.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            JSONObject obj = (JSONObject) msg.obj;
            if (msg.what == 2) {
                if (uBitmap != null) {
                    try {
                        // Scales to exactly 60x60 whatever the aspect ratio: a 600x400 picture
                        // uses factors 0.1 and 0.15.
                        Matrix matrix = new Matrix();
                        // 计算缩放比例，中间图片边长为2*IMAGE_HALFWIDTH
                        float scaleWidth = ((float) IMAGE_HALFWIDTH * 2) / uBitmap.getWidth();
                        float scaleHeight = ((float) IMAGE_HALFWIDTH * 2) / uBitmap.getHeight();
                        matrix.setScale(scaleWidth, scaleHeight);
                        // 得到新的图片
                        bitmap = Bitmap.createBitmap(uBitmap, 0, 0,
                                uBitmap.getWidth(), uBitmap.getHeight(), matrix,
                                false);
                        // The URL's bytes in the default charset are read back as ISO-8859-1, one
                        // char per byte. For a plain ASCII URL the text stays the same.
                        qr_pic.setImageBitmap(createBitmap(new String(qr_url.getBytes(),
                                "ISO-8859-1")));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Makes a folder at dirpath with mkdir, which creates only the last level. Returns its File
     * whether or not the folder was created.
     */
    public File createDir(String dirpath) {
        File dir = new File(dirpath);
        dir.mkdir();
        return dir;
    }
}
