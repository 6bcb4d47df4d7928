/*
 * Activity screen for creating an invite code and handing it out. On start it fetches the supplier
 * list, takes the first supplier as the default and then fetches that supplier's agent levels;
 * picking another supplier fetches levels again. After the user picks a supplier, a level and a
 * validity period and types a name, getinviteCode asks the server for a code, QR URL and logo. The
 * copy, share and QR actions all wait for that result. The download thread, the handler and the
 * popup's save button share the fields bitmap, bitmap3 and image2.
 */
package com.welvonor.eopen.ui.shop.partner;

import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ContactSupplierBean;
import com.welvonor.eopen.bean.ShareBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.controller.AddressQuickActionSheet;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.inviteCode.WsInviteActivity;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.QrUtils;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class NewInviteCodeActivity extends BaseActivity {
    private TextView time_list;
    private LinearLayout copycode;
    private View share_LL,left_RL, ws_invite1,code_button,right_RL;
    private View copy_LL;
    private File file;
    /**
     * These four selection strings are declared here but never assigned or read in this class.
     */
    String level_select, pinpai_select, supply_select, time_select;
    /**
     * Each list is kept index-aligned with its partner. supplyname matches supply_list, levelname
     * matches level_list, and timeArray labels match the timeId values sent to the server. For
     * example, index 1 pairs "7天" with "168".
     */
    private String[] supplyname = new String[] {},
            pinpainame = new String[] {}, pinpaiid = new String[] {},
            levelname = new String[] {}, timeArray = new String[] { "30天",
                    "7天", "1天", "1小时" }, timeId = new String[] { "720", "168",
                    "24", "1" };

    private TextView top_tittle, code_text,right_text;// 标题title
    private SharedPreferences sp;
    private MyApp myApp;
    private String token;
    private String merchant_id;
    /**
     * supplyId, levelId and timeString are the values getinviteCode sends. timeString starts at
     * "720", the timeId partner of the first label "30天", so a period is set before the user picks
     * one.
     */
    private String supplyId, pinpaiId, levelId ,timeString="720";
    private String imgurl;
    private String imglogo;
    private String supplier_logo;

    private Dialog dialog;
    // 成功返回的供应商list集合
    List<ContactSupplierBean> supply_list = new ArrayList<>();
    /**
     * Replaced by each successful level fetch. Its order must match levelname so a picked index
     * can be mapped back to an agent level.
     */
    List<ContactSupplierBean> level_list = new ArrayList<>();
    private EditText unm_name;
    private Button supply_text;
    private Button level_text;
    private static final int QR_WIDTH = 200, QR_HEIGHT = 200;
    private static final int IMAGE_HALFWIDTH = 30;// 设置二维码中的图片宽度的一半
    /**
     * Logo downloaded on the background thread in getContentAndqcg. It stays null when there is no
     * logo or the download fails, and it keeps an earlier download until a new one replaces it.
     */
    private Bitmap bitmap3;
    private String picname;
    /**
     * bitmap holds the small logo image whose pixels createBitmap copies into the QR centre.
     * image2 is the 200x200 QR shown in the popup. addFrameToImage is the image last written to
     * the album.
     */
    private Bitmap bitmap, addFrameToImage, bitmap1, image2;

    /**
     * Built with the no-argument constructor during activity construction, so messages from the
     * download thread are handled on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Message 1 is posted after the logo download. A null bitmap3, meaning a failed or
            // undecodable download, skips the work entirely.
            if (msg.what == 1 && bitmap3 != null) {
                Matrix matrix = new Matrix();
                // The scale factors make the logo exactly 60x60, which is twice IMAGE_HALFWIDTH.
                // For a 120x240 logo, sx is 0.5 and sy is 0.25.
                float sx = 60 / (float) bitmap3.getWidth();
                float sy = 60 / (float) bitmap3.getHeight();
                matrix.setScale(sx, sy);
                bitmap = Bitmap.createBitmap(bitmap3, 0, 0,
                        bitmap3.getWidth(), bitmap3.getHeight(), matrix,
                        false);
                try {
                    // The URL's bytes in the platform default charset are re-read as ISO-8859-1,
                    // so each byte becomes one char before QR encoding. A failure here is only
                    // printed.
                    createBitmap(new String(imgurl.getBytes(), "ISO-8859-1"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newinvite);
        // Merchant id, preferences and token are read once here and reused by every network call
        // in this screen.
        myApp = (MyApp) getApplicationContext();
        merchant_id = myApp.getMerchant_id();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        initView();
    }

    public void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        right_RL = findViewById(R.id.right_RL);
        right_text = (TextView) findViewById(R.id.right_text);
        top_tittle.setText("新增邀请码");
        right_text.setText("邀请历史");

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // The is_partner extra picks the title. Without it the partner title stays and the
                // history link remains visible; when it is false the history link is hidden.
                boolean is_partner = bundle.getBoolean("is_partner", false);
                if (is_partner) {
                    top_tittle.setText("合伙人邀请");
                } else {
                    top_tittle.setText("分销邀请");
                    right_RL.setVisibility(View.GONE);
                }
            }
        }
        ws_invite1 = findViewById(R.id.ws_invite1);

        left_RL.setOnClickListener(leftOnClick);
        ws_invite1.setOnClickListener(addqcg);
        right_RL.setOnClickListener(rightOnClick);
        supply_text = (Button) findViewById(R.id.supply_text);
        level_text = (Button) findViewById(R.id.level_text);
        // Level selection stays off until the supplier fetch succeeds with at least one supplier.
        level_text.setClickable(false);
        code_text = (TextView) findViewById(R.id.code_text);
        code_button = findViewById(R.id.code_button);
        time_list = (TextView) findViewById(R.id.time_list);
        time_list.setOnClickListener(time_click);
        share_LL = findViewById(R.id.share_LL);
        copy_LL = findViewById(R.id.copy_LL);
        unm_name = (EditText) findViewById(R.id.unm_name);

        copy_LL.setOnClickListener(copycodeOnclick);
        code_button.setOnClickListener(codeOnclick);
        share_LL.setOnClickListener(inviteOnclick);
        // 点击事件
        supply_text.setOnClickListener(sheetExpress_click);// 选择供应商
        level_text.setOnClickListener(level_click);// 选择等级
        // Starts the chain that fills both the supplier and level pickers, so the screen has
        // defaults without user input.
        getchooseSuppliers();// 获取供应商数据
    }

    View.OnClickListener addqcg = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getContentAndqcg();
        }
    };
    // 退出
    View.OnClickListener leftOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    View.OnClickListener rightOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(NewInviteCodeActivity.this, WsInviteActivity.class);
            startActivity(intent);
        }
    };
    // 复制
    @SuppressWarnings("deprecation")
    View.OnClickListener copycodeOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = code_text.getText().toString();
            // Empty text or the placeholder "待生成" both count as no code yet.
            if (code.equals("") || "待生成".equals(code)) {
                AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "请完善信息再添加!");
            } else {
                // Before Honeycomb only the older android.text clipboard exists. Later versions
                // use ClipData, with the code serving as both label and text.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {// 版本判断
                    ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
                            .getSystemService(CLIPBOARD_SERVICE);
                    clipboard.setText(code);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getApplicationContext()
                            .getSystemService(CLIPBOARD_SERVICE);

                    ClipData clip = ClipData.newPlainText(code, code);
                    clipboard.setPrimaryClip(clip);
                }
                AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "复制成功！");
            }
        }
    };

    // 生成邀请码
    View.OnClickListener codeOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The supplier and level are checked through their button text, not through supplyId
            // or levelId. The name is trimmed, so a name of only spaces is rejected.
            if (StringUtils.isNotEmpty(unm_name.getText().toString().trim())
                    && StringUtils.isNotEmpty(supply_text.getText().toString()
                    .trim())
                    && StringUtils.isNotEmpty(level_text.getText().toString()
                    .trim())
                    && StringUtils.isNotEmpty(timeString)) {
                getinviteCode();
            } else {
                AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "请完善信息");
            }
        }
    };

    View.OnClickListener inviteOnclick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Uses the same no-code test as the copy action, but on trimmed text.
            String getCode = code_text.getText().toString().trim();
            if (StringUtils.isEmpty(getCode) || "待生成".equals(getCode)) {
                AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "请先生成邀请码");
            } else {

                // Asks the server for share details for this code. The result supplies the title,
                // content, link and picture for the share sheet.
                MyNet.Inst().shortInvite(NewInviteCodeActivity.this, token,
                        merchant_id, getCode, new ApiCallback() {

                            @Override
                            public void onNetError(String data) {
                                AlertHelper.create1BTAlert(NewInviteCodeActivity.this, data);
                            }

                            @Override
                            public void onDataSuccess(JSONObject data) {
                                ShareBean ShareBean = JSON.parseObject(
                                        data.getString("data"),
                                        ShareBean.class);
                                String merchant_name = data
                                        .getJSONObject("data").getString(
                                                "merchant_name");// 商家名称
                                String nick = data.getJSONObject("data")
                                        .getString("nick");// 微信名称
                                String user_photo = data
                                        .getJSONObject("data").getString(
                                                "user_photo");// 微信的头像
                                String shop_logo = data.getJSONObject("data")
                                        .getString("shop_logo");// 商家logo
                                String link = data.getJSONObject("data")
                                        .getString("link");// 分享链接
                                // The title comes from share_info's title if set, otherwise the
                                // merchant name plus the invite suffix, otherwise the WeChat nick
                                // plus the same suffix.
                                String shareMerchant_name;
                                // 如果后台设置的文章标题
                                if (StringUtils.isNotEmpty(ShareBean
                                        .getShare_info().getTitle())) {
                                    shareMerchant_name = ShareBean
                                            .getShare_info().getTitle();
                                } else {
                                    if (StringUtils
                                            .isNotEmpty(merchant_name)) {
                                        shareMerchant_name = merchant_name
                                                + "邀请您成为合伙人";
                                    } else {
                                        shareMerchant_name = nick
                                                + "邀请您成为合伙人";
                                    }
                                }
                                // When share_info has no content, the title is reused as the
                                // content.
                                String content;// 邀请的内容
                                if (StringUtils.isNotEmpty(ShareBean
                                        .getShare_info().getContent())) {
                                    content = ShareBean.getShare_info()
                                            .getContent();
                                } else {
                                    content = shareMerchant_name;
                                }
                                // The picture falls back in order: share_info logo, then the
                                // user's WeChat photo, then the shop logo.
                                String photo;
                                if (StringUtils.isNotEmpty(ShareBean
                                        .getShare_info().getLogo())) {
                                    photo = ShareBean.getShare_info()
                                            .getLogo();
                                } else if (StringUtils
                                        .isNotEmpty(user_photo)) {
                                    photo = user_photo;
                                } else {
                                    photo = shop_logo;
                                }
                                // Sharing happens only when all four values are non-empty.
                                // Otherwise one alert is shown, built from StringUtils.getString
                                // applied to each value with its label.
                                if (StringUtils.isNotEmpty(photo)
                                        && StringUtils
                                        .isNotEmpty(shareMerchant_name)
                                        && StringUtils.isNotEmpty(link)
                                        && StringUtils.isNotEmpty(content)) {
                                    Share share = new Share();
                                    share.showShare(
                                            NewInviteCodeActivity.this,
                                            shareMerchant_name, content,
                                            link, photo);
                                } else {
                                    AlertHelper.create1BTAlert(
                                            NewInviteCodeActivity.this,
                                            StringUtils.getString(photo,
                                                    "photo")
                                                    + StringUtils.getString(
                                                    shareMerchant_name,
                                                    "shareMerchant_name")
                                                    + StringUtils
                                                    .getString(link,
                                                            "link")
                                                    + StringUtils
                                                    .getString(
                                                            content,
                                                            "content")
                                                    + "缺失");
                                }

                            }

                            @Override
                            public void onDataError(JSONObject data) {
                                AlertHelper.create1BTAlert(NewInviteCodeActivity.this, data.getString("msg"));
                            }
                        });
            }
        }
    };

    // 选择邀请码有效时间
    View.OnClickListener time_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // timeArray is initialised with four entries and never reassigned, so in practice the
            // period sheet always opens.
            if (timeArray != null && timeArray.length > 0) {
                showtimeSheetDailog();
            } else {
                AlertHelper
                        .create1BTAlert(NewInviteCodeActivity.this, "没有时间可以选择");
            }

        }
    };

    // 选择等级
    View.OnClickListener level_click = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // levelname is null after a failed level fetch and empty after a fetch that returned
            // no levels. In both cases the tap does nothing.
            if (levelname != null && levelname.length > 0) {
                showlevelSheetDailog();
            }
        }
    };

    // 选择供应商
    View.OnClickListener sheetExpress_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // supplyname stays the initial empty array until the supplier fetch returns at least
            // one name.
            if (supplyname != null && supplyname.length > 0) {
                showExpressSheetDailog();
            } else {
                AlertHelper
                        .create1BTAlert(NewInviteCodeActivity.this, "没有供应商，没有等级");
            }

        }
    };

    private void getContentAndqcg() {
        // imgurl is only set by a successful getinviteCode, so the popup cannot open before a code
        // exists.
        if (StringUtils.isNotEmpty(imgurl)) {
            /**
             * 二维码分享
             */
            final LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final ViewGroup menuView = (ViewGroup) inflater.inflate(
                    R.layout.window, null, true);

            // Full-screen and focusable, so the popup covers the activity and takes key and touch
            // input.
            final PopupWindow mPop = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);

            TextView shop_name = (TextView) menuView.findViewById(R.id.brand);
            ImageView image_view2 = (ImageView) menuView.findViewById(R.id.image_view2);

            shop_name.setText(supply_text.getText());
            ImageView image = (ImageView) menuView.findViewById(R.id.image_view);

            // 二维码分享
            if (StringUtils.isNotEmpty(code_text.getText().toString())
                    && !imgurl.contains("##yaoqingma=")) {
                // The contains check makes the suffix appear only once. Opening the popup again
                // with the same imgurl does not append the code a second time.
                imgurl += "##yaoqingma=" + code_text.getText().toString();
            }
            String text = code_text.getText().toString();
            if (StringUtils.isNotEmpty(imgurl)) {
                // The popup's QR image is built by QrUtils at 200x200 and kept in image2 for
                // saving. The logo is not drawn into it here.
                image2 = QrUtils.createImage(imgurl, 200, 200);
                if (image2 != null) {
                    image.setImageBitmap(image2);
                }
            }

            // The logo view is loaded by ImageLoader, separately from the download below that
            // feeds the saved image.
            if (StringUtils.isNotEmpty(imglogo)) {
                ImageLoader.getInstance().displayImage(imglogo, image_view2);
            }
            // Without a logo URL, the launcher icon becomes bitmap and bitmap3 is not refreshed.
            if (StringUtils.isEmpty(imglogo)) {
                Resources res = getResources();
                Drawable this_head = res.getDrawable(R.drawable.ic_launcher);
                bitmap = ((BitmapDrawable) this_head).getBitmap();
            } else {
                // The download runs off the main thread because Android rejects network access on
                // the main thread. The result is handed back through handler.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        bitmap3 = getHttpBitmap(imglogo);
                        Message msg = Message.obtain();
                        msg.what = 1;
                        // The message is sent even when the download returned null; handleMessage
                        // then ignores it.
                        handler.sendMessage(msg);
                    }
                }.start();
            }

            mPop.setContentView(menuView);

            mPop.setAnimationStyle(R.style.AnimationPreview);
            mPop.setFocusable(true);

            //设置mPop透明
            Drawable dw = new BitmapDrawable();
            // An empty BitmapDrawable gives the popup a transparent background behind the inflated
            // layout.
            mPop.setBackgroundDrawable(dw);

            mPop.setOutsideTouchable(true);
            // Anchored to ws_invite1 only to reach its window; Gravity.CENTER with zero offsets
            // centres the popup on screen.
            mPop.showAtLocation(ws_invite1, Gravity.CENTER, 0, 0);
            // Dims the activity window to half opacity. poponDismissListener restores full
            // opacity, so every way of closing the popup undoes the dimming.
            backgroundAlpha(0.5f);
            View copy_cramre = menuView.findViewById(R.id.copy_cramre);
            // A tap anywhere on the popup's root view closes it, because the layout fills the
            // whole screen.
            menuView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mPop.isShowing()) {
                        mPop.dismiss();
                    }
                }
            });
            mPop.setOnDismissListener(new poponDismissListener());
            copy_cramre.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The popup is dismissed before saving, so the dismiss listener restores
                        // the background even if the save throws.
                        mPop.dismiss();
                        // The saved image is the 200-pixel QR with the downloaded logo, shrunk by
                        // small(), drawn on its centre when the logo is available.
                        addFrameToImage = bitmap3 != null ? mergeBitmap(image2, bitmap3) : image2;
                        // Any exception while merging or saving shows the failure toast instead of
                        // reaching the caller.
                        ImageUtils.saveToAlbum(NewInviteCodeActivity.this, addFrameToImage);
                        showToast("保存成功");
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("保存失败");
                    }
                }
            });
        } else {
            AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "请先生成邀请码");
        }

    }
    /**
     * 设置添加屏幕的背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, not of a single view. The value ranges
        // from 0, transparent, to 1, opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }
    /**
     * 添加效果的时候，消失时背景透明度设置
     *
     */
    class poponDismissListener implements OnDismissListener {
        @Override
        public void onDismiss() {
            // Undoes the 0.5 dimming that getContentAndqcg applies when it shows the popup.
            backgroundAlpha(1f);
        }

    }

    private Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        Bitmap newbitbmp;
        // Without a background image there is nothing to draw onto, so null is returned.
        if (backBitmap == null) {
            return null;
        } else {
            // The output bitmap takes the background's size, so the QR keeps its dimensions, for
            // example 200x200.
            int bgWidth = backBitmap.getWidth();
            int bgHeight = backBitmap.getHeight();

            int fgWidth;
            int fgHeight;
            // 创建新的位图
            newbitbmp = Bitmap.createBitmap(bgWidth, bgHeight,
                    Bitmap.Config.ARGB_8888);
            try {
                // The foreground is shrunk to a tenth of its width and height before drawing.
                frontBitmap = small(frontBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Centring uses integer division. A 600x600 logo shrinks to 60x60 and is drawn at
            // (200-60)/2 = 70 on a 200x200 QR.
            fgWidth = frontBitmap.getWidth();
            fgHeight = frontBitmap.getHeight();
            // 创建一块画布
            Canvas cv = new Canvas(newbitbmp);
            // 在 0，0 坐标开始画入背景
            cv.drawBitmap(backBitmap, 0, 0, null);
            // 居中绘制前景
            cv.drawBitmap(frontBitmap, (bgWidth - fgWidth) / 2,
                    (bgHeight - fgHeight) / 2, null);
            // 保存前景
            cv.save(Canvas.ALL_SAVE_FLAG);
            // 存储
            cv.restore();
        }
        // The save and restore calls leave the drawn pixels unchanged, so the result is the
        // background with the centred foreground.
        return newbitbmp;
    }

    // 缩小图片方法
    private Bitmap small(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        Bitmap resizeBmp = null;
        // Scales both axes by 0.1 with filtering on. A 300x150 image becomes 30x15.
        matrix.postScale(0.1f, 0.1f); // 长和宽放大缩小的比例
        try {
            // If createBitmap throws, the exception is printed and null is returned.
            resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resizeBmp;
    }

    private void showToast(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    // 接口访问服务端获取供应商
    // 获取供应商的方法
    public void getchooseSuppliers() {
        // The progress dialog is created once and kept in the field. The level fetch reuses it.
        if (dialog == null) {
            dialog = ProgressBarHelper.createWindowsBar(this);
        }
        // Every callback dismisses the dialog first, so it closes whether the call fails at the
        // network, at the server or succeeds.
        MyNet.Inst().chooseSuppliers(this, token, merchant_id,
                new ApiCallback() {

                    @Override
                    public void onNetError(String data) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        AlertHelper.create1BTAlert(NewInviteCodeActivity.this, data);
                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {

                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            // A parse failure anywhere in this block is only printed. The lists
                            // and buttons then keep their previous state.
                            supply_list = JSON.parseArray(
                                    data.getString("data"),
                                    ContactSupplierBean.class);
                            // An empty list disables both pickers and skips the level fetch,
                            // because there is no supplier to query levels for.
                            if (supply_list.size() == 0) {
                                AlertHelper.create1BTAlert(NewInviteCodeActivity.this,
                                        "没有商家供选择,无法选择等级");
                                level_text.setClickable(false);
                                supply_text.setClickable(false);
                            } else {
                                level_text.setClickable(true);
                                supply_text.setClickable(true);
                                supplyname = new String[supply_list.size()];
                                for (int i = 0; i < supply_list.size(); i++) {
                                    supplyname[i] = supply_list.get(i)
                                            .getMerchant_name().toString();
                                    // Runs on every loop pass, but always with element 0, so the
                                    // button ends up showing the first supplier's name.
                                    supply_text.setText(supplyname[0]);
                                }
                                // The first supplier is the default, so the code button can be
                                // used without opening the supplier sheet.
                                supplyId = supply_list.get(0).getMerchant_id();
                                supplier_logo = supply_list.get(0).getLogo();
                                // Levels depend on the chosen supplier, so they are fetched only
                                // after supplyId is set.
                                getagentLevel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onDataError(JSONObject data) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        AlertHelper.create1BTAlert(NewInviteCodeActivity.this, data.getString("msg"));
                    }
                });
    }

    /*
     * 下载图片的方法
     */
    public Bitmap getHttpBitmap(String url) {
        // Returns null on any failure: a bad URL, a connection error, a 5-second connect timeout,
        // or data BitmapFactory cannot decode.
        URL url2 = null;
        Bitmap bitmap = null;
        HttpURLConnection connect = null;
        InputStream input = null;
        try {
            url2 = new URL(url);
            connect = (HttpURLConnection) url2
                    .openConnection();
            // Only the connect phase is limited to 5 seconds; reading the body has no timeout set
            // here.
            connect.setConnectTimeout(5 * 1000);
            connect.setDoInput(true);
            connect.connect();
            input = connect.getInputStream();
            // decodeStream returns null for data that is not an image, and that null is returned
            // to the caller.
            bitmap = BitmapFactory.decodeStream(input);

            Log.i("TAG", "*********bitmap****" + bitmap);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the connection released in finally, so both happen on
            // success and on failure.
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (connect != null) {
                connect.disconnect();
            }
        }
        return bitmap;
    }

    // 获取等级的方法
    public void getagentLevel() {
        if (dialog == null) {
            dialog = ProgressBarHelper.createWindowsBar(this);
        }
        // With no supplier id yet, no request is made and the dialog is not dismissed.
        if (supplyId != null) {
            MyNet.Inst().agentLevel(this, token, merchant_id, supplyId,
                    new ApiCallback() {

                        @Override
                        public void onNetError(String data) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            AlertHelper.create1BTAlert(NewInviteCodeActivity.this,
                                    "请完善信息再添加!");
                        }

                        @Override
                        public void onDataSuccess(JSONObject data) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            // The old list and names are dropped before parsing, so a parse
                            // exception leaves levelname null rather than stale.
                            level_list.clear();// 清空List
                            levelname = null;
                            level_list = JSON.parseArray(
                                    data.getString("data"),
                                    ContactSupplierBean.class);

                            // The first level becomes the default selection. With no levels the
                            // button text is emptied, so codeOnclick rejects the form.
                            if (level_list.size() > 0) {
                                level_text.setText(level_list.get(0)
                                        .getAgent_level_name().toString());

                                levelId = level_list.get(0).getAgent_level()
                                        .toString();
                            } else {
                                level_text.setText("");
                            }
                            // The array is sized from the new list, so an empty result gives a
                            // zero-length array that level_click ignores.
                            levelname = new String[level_list.size()];
                            for (int i = 0; i < level_list.size(); i++) {
                                levelname[i] = level_list.get(i)
                                        .getAgent_level_name().toString();
                            }
                        }

                        @Override
                        public void onDataError(JSONObject data) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            level_list.clear();// 清空List
                            // After a server error, levelname is null and the button is blank,
                            // blocking both the level sheet and code generation.
                            levelname = null;
                            level_text.setText("");
                            AlertHelper.create1BTAlert(NewInviteCodeActivity.this,
                                    data.getString("msg"));
                        }
                    });
        }

    }

    // 获取邀请码
    public void getinviteCode() {
        // A fresh local dialog is used here instead of the shared field, so each code request
        // closes its own progress window.
        final Dialog dialog = ProgressBarHelper.createWindowsBar(this);
        // The constant "1" is sent along with the supplier, level, typed name and validity period.
        MyNet.Inst().inviteCode(this, token, merchant_id, "1", supplyId,
                levelId, unm_name.getText().toString(), timeString,
                new ApiCallback() {

                    @Override
                    public void onNetError(String data) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        AlertHelper.create1BTAlert(NewInviteCodeActivity.this, data);

                    }

                    @Override
                    public void onDataSuccess(JSONObject data) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        try {
                            code_text.setText(data.getJSONObject("data")
                                    .getString("code"));
                            // picname receives the same code string shown in code_text.
                            picname = data.getJSONObject("data")
                                    .getString("code");
                            // imgurl and imglogo are replaced on each success. getContentAndqcg
                            // reads them later for the QR contents and the logo download.
                            imgurl = data.getJSONObject("data")
                                    .getString("url");
                            imglogo = data.getJSONObject("data")
                                    .getString("logo");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onDataError(JSONObject data) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        AlertHelper.create1BTAlert(NewInviteCodeActivity.this, data.getString("msg"));
                    }
                });

    }

    /**
     * 弹出时间选择
     */
    private void showtimeSheetDailog() {
        AddressQuickActionSheet.showExpressSheet(this,
                timeArray, new AddressQuickActionSheet.OnActionExpressSheetSelected() {
                    @Override
                    public void onClick(String express_str) {
                        time_list.setText(express_str);
                        // Maps the chosen label back to its server value by index. With "1天" at
                        // index 2, timeString becomes "24".
                        for (int i = 0; i < timeArray.length; i++) {
                            if (express_str.equals(timeArray[i])) {
                                // The loop does not stop at a match, so with duplicate labels the
                                // last match wins.
                                timeString = timeId[i];
                            }
                        }
                    }
                });
    }

    /**
     * 弹出等级对话框
     */
    private void showlevelSheetDailog() {
        // An empty supplier button means the supplier fetch has not filled a name yet.
        if (StringUtils.isEmpty(supply_text.getText())) {
            AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "请先选择供应商");
        } else if (levelname.length <= 0 || levelname == null) {
            AlertHelper.create1BTAlert(NewInviteCodeActivity.this, "没有等级");
        } else {
            AddressQuickActionSheet.showExpressSheet(this,
                    levelname,
                    new AddressQuickActionSheet.OnActionExpressSheetSelected() {

                        @Override
                        public void onClick(String express_str) {
                            level_text.setText(express_str);
                            for (int i = 0; i < levelname.length; i++) {

                                if (levelname[i].equals(express_str)) {
                                    // The level id comes from level_list at the matched index.
                                    // This relies on levelname and level_list having the same
                                    // order. With duplicate names the last one wins.
                                    levelId = level_list.get(i)
                                            .getAgent_level();

                                }
                            }
                        }
                    });
        }
    }

    /**
     * 弹出供应商对话框
     */
    private void showExpressSheetDailog() {
        // Picking a supplier updates supplyId and supplier_logo, then refetches that supplier's
        // levels.
        if (supplyname.length != 0) {
            AddressQuickActionSheet.showExpressSheet(this,
                    supplyname,
                    new AddressQuickActionSheet.OnActionExpressSheetSelected() {

                        @Override
                        public void onClick(String express_str) {
                            supply_text.setText(express_str);
                            // Matches the picked name back to supply_list by index. Without a
                            // break, a repeated supplier name resolves to its last occurrence.
                            for (int i = 0; i < supplyname.length; i++) {

                                if (supplyname[i].equals(express_str)) {
                                    supplyId = supply_list.get(i)
                                            .getMerchant_id();
                                    supplier_logo = supply_list.get(i)
                                            .getLogo();

                                }
                            }
                            // 获取供应商的数据
                            getagentLevel();
                        }
                    });
        } else {
            AlertHelper.create1BTAlert(NewInviteCodeActivity.this,
                    "没有供应商，无等级");
        }
    }

    // 生成二维码
    public Bitmap createBitmap(String str) {
        // Returns null only when ZXing throws WriterException. Other exceptions, such as reading
        // outside this.bitmap, reach the caller.
        Bitmap bitmap = null;
        try {
            /*
             * MultiFormatWriter是一个工厂类，有encode方法生成一个BitMatrix（位矩阵）
             */
            MultiFormatWriter writer = new MultiFormatWriter();

            /*
             * MultiFormatWriter类的encode方法是根据参数生成规则生成一个BitMatrix位矩阵，
             * 所以这一步是把str转换成该句返回的是BitMatrix类型，当然生成参数可以有很多选项
             */
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE,
                    1000,
                    1000);

            // The encoder is asked for 1000x1000, so width and height here are the actual matrix
            // size used for the pixel array and the centre.
            int width = matrix.getWidth();

            int height = matrix.getHeight();

            // 二维矩阵转为一维像素数组,也就是一直横着排了
            int halfW = width / 2;
            int halfH = height / 2;

            // Java fills new int arrays with 0, so pixels never set below stay fully transparent
            // in ARGB_8888.
            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {

                for (int x = 0; x < width; x++) {

                    // The test is strict on both sides, so the logo square spans 59 pixels per
                    // side. With width 1000 and halfW 500, x runs 471 to 529 and reads logo
                    // columns 1 to 59 of the 60x60 bitmap.
                    if (x > halfW - IMAGE_HALFWIDTH
                            && x < halfW + IMAGE_HALFWIDTH
                            && y > halfH - IMAGE_HALFWIDTH
                            && y < halfH + IMAGE_HALFWIDTH) {

                        // 该位置用于存放图片信息

                        // 记录图片每个像素信息

                        pixels[y * width + x] = this.bitmap.getPixel(x - halfW
                                + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);

                    } else {

                        // Outside the logo square, set matrix modules become opaque black and the
                        // rest stay transparent.
                        if (matrix.get(x, y)) {

                            pixels[y * width + x] = 0xff000000;

                        }
                    }
                }
            }

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // The pixel array is copied row by row with stride width, matching the y*width+x
            // layout used to fill it.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {

            e.printStackTrace();

        }
        // Reached only after a WriterException has been printed.
        return null;
    }
}
