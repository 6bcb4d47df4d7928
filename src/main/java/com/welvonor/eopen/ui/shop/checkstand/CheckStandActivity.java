/*
 * Runs the merchant checkout screen, which collects payment through two kinds of QR code. One is a
 * fixed self-service code fetched from the server when the screen opens. The other is a
 * per-request code generated from an entered reason, amount and optional discount. onCreate reads
 * the screen size and merchant session from the application object, wires every view in initView,
 * then asks the server for the self-service link and the records link in initData. Each QR bitmap
 * is kept in a field so copyPhoto can later redraw it, enlarged, on a screen-sized poster with the
 * user name and price for saving or sharing. Tapping either QR opens it in a dimmed full-screen
 * popup.
 */
package com.welvonor.eopen.ui.shop.checkstand;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.config.Config;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.DeleteFileUtil;
import com.welvonor.eopen.utils.FileUtil;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.QrUtils;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.webview.WebViewActivity;

import java.text.DecimalFormat;

/**
 * 收银台
 */
public class CheckStandActivity extends BaseActivity {

    private TextView top_tittle, right_text;
    private View left_RL, right_RL, selfhelp_ll, appoint_ll;
    private ImageView selfhelp_img, appoint_img;
    private EditText appoint_acconut_ET, appoint_reason_ET, appoint_privilege_ET;
    /**
     * QR bitmaps made from the server links, and the posters copyPhoto builds from them. All four
     * stay null until generated, and the click handlers check them before magnifying, saving or
     * sharing.
     */
    private Bitmap appoint_Image = null, selfhelp_Image = null, self_copyPhoto = null, appoint_copyPhoto = null;
    /**
     * cashierurl and loginurl are filled by initData. appoint_url is the link inside the
     * per-request QR currently shown.
     */
    private String appoint_reason_String = "", cashierurl = "", loginurl = "", appoint_url = "", appoint_acconut__String;
    boolean is_show = true;
    private String merchant_id, token, path_name, shoplogo;
    /**
     * Read once from the default display in onCreate; copyPhoto sizes every poster to these
     * values.
     */
    private int screenWidth, screenHeight;
    private MyApp myApp;
    /**
     * temp_path remembers where the self-service poster was last written. It starts as a value
     * that cannot end in /WXcash.jpg, so the first share writes the file and later shares reuse
     * it.
     */
    private String temp_path = "temp", merchant_Name = "";
    boolean is_appoint_show = true;
    /**
     * Parsed discount and amount from the last generate tap; the discount is 0 when its field is
     * empty.
     */
    private float appoint_privilege_float = 0, appoint_acconut_float = 0;
    /**
     * Amount text and payable sum (amount minus discount) of the request whose QR is shown. They
     * change only when a request succeeds with a non-empty url, so the poster keeps matching the
     * QR even if the fields are edited afterwards.
     */
    private String appoint_url_acconut = "";
    private float appoint_url_number = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkstand);

        Config.ScreenMap = Config.getScreenSize(this, this);
        WindowManager wm = this.getWindowManager();
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        myApp = (MyApp) getApplicationContext();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();

        merchant_Name = myApp.getMerchant_Name();
        shoplogo = myApp.getShoplogo();
        // initView must run first, because the initData callback writes into selfhelp_img, which
        // initView looks up.
        initView();
        initData();
    }

    /**
     * 生成二维码
     */
    private void initData() {
        // Fetches this merchant's self-service payment link and records link. The QR is drawn at
        // 200 by 200 pixels, and copyPhoto later doubles it to 400 by 400. loginurl is stored even
        // when cashierurl is empty, so the records button can still work.
        MyNet.Inst().cashIerurl(this, merchant_id, token, new ApiCallback() {
            @Override
            public void onNetError(String data) {
                AlertHelper.create1BTAlert(CheckStandActivity.this, data);
            }

            @Override
            public void onDataSuccess(JSONObject data) {
                cashierurl = data.getJSONObject("data").getString("cashierurl");
                loginurl = data.getJSONObject("data").getString("loginurl");
                if (StringUtils.isNotEmpty(cashierurl)) {
                    selfhelp_Image = QrUtils.createImage(cashierurl, 200, 200);
                    if (selfhelp_Image != null) {
                        selfhelp_img.setImageBitmap(selfhelp_Image);
                    }
                }
            }

            @Override
            public void onDataError(JSONObject data) {
                AlertHelper.create1BTAlert(CheckStandActivity.this, data.getString("msg"));
            }
        });


    }

    private void initView() {
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        right_text = (TextView) findViewById(R.id.right_text);
        right_RL = findViewById(R.id.right_RL);

        RadioButton selfhelp_RB = (RadioButton) findViewById(R.id.selfhelp_RB);
        RadioButton appoint_RB = (RadioButton) findViewById(R.id.appoint_RB);

        selfhelp_ll = findViewById(R.id.selfhelp_ll);
        appoint_ll = findViewById(R.id.appoint_ll);

        selfhelp_img = (ImageView) findViewById(R.id.selfhelp_img);
        TextView self_copy = (TextView) findViewById(R.id.self_copy);
        TextView selfhelp_gath = (TextView) findViewById(R.id.selfhelp_gath);
        appoint_reason_ET = (EditText) findViewById(R.id.appoint_reason_ET);
        appoint_acconut_ET = (EditText) findViewById(R.id.appoint_acconut_ET);
        appoint_privilege_ET = (EditText) findViewById(R.id.appoint_privilege_ET);
        View appoint_qcg = findViewById(R.id.appoint_qcg);
        appoint_img = (ImageView) findViewById(R.id.appoint_img);
        TextView appoint_copy = (TextView) findViewById(R.id.appoint_copy);
        TextView appoint_gath = (TextView) findViewById(R.id.appoint_gath);

        top_tittle.setText("收银台");
        right_text.setText("收款记录");

        // Both money fields share the static lengthfilter, which caps input at DECIMAL_DIGITS
        // places after the dot.
        appoint_acconut_ET.setFilters(new InputFilter[]{lengthfilter});
        appoint_privilege_ET.setFilters(new InputFilter[]{lengthfilter});
        left_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selfhelp_img.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (selfhelp_Image != null) {
                    imgMagnify(selfhelp_Image);
                }
            }
        });
        appoint_img.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if (appoint_Image != null) {
                    imgMagnify(appoint_Image);
                }
            }
        });

        appoint_qcg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reason and amount are required, and the discount defaults to 0. A value Float
                // cannot parse stops here with an alert. The raw texts, not the parsed floats, are
                // sent to the server, so an empty discount is sent as an empty string.
                appoint_reason_String = appoint_reason_ET.getText().toString();
                appoint_acconut__String = appoint_acconut_ET.getText().toString();
                String appoint_privilege_String = appoint_privilege_ET.getText().toString();
                if (StringUtils.isEmpty(appoint_reason_String)) {
                    AlertHelper.create1BTAlert(CheckStandActivity.this, "原因不能为空");
                } else if (StringUtils.isEmpty(appoint_acconut__String)) {
                    AlertHelper.create1BTAlert(CheckStandActivity.this, "金额不能为空");
                } else {
                    try {
                        if (StringUtils.isNotEmpty(appoint_privilege_String)) {
                            appoint_privilege_float = Float.parseFloat(appoint_privilege_String);
                        } else {
                            appoint_privilege_float = 0;
                        }
                        appoint_acconut_float = Float.parseFloat(appoint_acconut__String);
                    } catch (NumberFormatException e) {
                        AlertHelper.create1BTAlert(CheckStandActivity.this, "金额格式不正确");
                        return;
                    }
                    // A discount equal to the amount is accepted and gives a payable sum of 0.
                    // Example: amount 100 with discount 12.5 passes and gives request_number 87.5,
                    // while amount 10 with discount 12 is rejected.
                    if (appoint_acconut_float >= appoint_privilege_float) {
                        // Copied into finals so the success callback records the values of this
                        // request, not whatever the fields hold when the answer arrives.
                        final String request_acconut = appoint_acconut__String;
                        final float request_number = appoint_acconut_float - appoint_privilege_float;
                        MyNet.Inst().gatherInguel(CheckStandActivity.this, merchant_id, token, appoint_acconut__String, appoint_reason_String, appoint_privilege_String, new ApiCallback() {
                            @Override
                            public void onNetError(String data) {
                                AlertHelper.create1BTAlert(CheckStandActivity.this, data);
                            }

                            @Override
                            public void onDataSuccess(JSONObject data) {
                                appoint_url = data.getJSONObject("data").getString("url");
                                if (StringUtils.isNotEmpty(appoint_url)) {
                                    appoint_url_acconut = request_acconut;
                                    appoint_url_number = request_number;
                                    // A new QR replaces appoint_Image, but appoint_copyPhoto keeps
                                    // the old poster until a save or share rebuilds it.
                                    appoint_Image = QrUtils.createImage(appoint_url, 200, 200);
                                    appoint_img.setImageBitmap(appoint_Image);

                                } else {
                                    AlertHelper.create1BTAlert(CheckStandActivity.this, "网络有问题");
                                }

                            }

                            @Override
                            public void onDataError(JSONObject data) {
                                AlertHelper.create1BTAlert(CheckStandActivity.this, data.getString("msg"));
                            }
                        });
                    } else {
                        AlertHelper.create1BTAlert(CheckStandActivity.this, "优惠金额不得大于收款金额");
                    }
                }
            }
        });
        right_RL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The records page opens only after initData has supplied loginurl; before that
                // the tap does nothing.
                if (StringUtils.isNotEmpty(loginurl)) {
                    Intent intent = new Intent(CheckStandActivity.this, WebViewActivity.class);
                    intent.putExtra("url", loginurl);
                    intent.putExtra("title", "收款记录");
                    intent.putExtra("isRegist", true);
                    startActivity(intent);
                }

            }
        });

        selfhelp_RB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two radio buttons only swap which panel is visible, so each panel keeps its
                // QR and its inputs.
                selfhelp_ll.setVisibility(View.VISIBLE);
                appoint_ll.setVisibility(View.GONE);
            }
        });

        appoint_RB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selfhelp_ll.setVisibility(View.GONE);
                appoint_ll.setVisibility(View.VISIBLE);
            }
        });

        selfhelp_gath.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The path goes into the field rather than a local so that onDestroy can delete
                // this file when the screen closes.
                path_name = FileUtil.LOCAL_PATH + "/WXcash.jpg";
                if (StringUtils.isEmpty(merchant_Name)) {
                    merchant_Name = "";
                }
                // The poster is built on the first share unless self_copy already built one, and
                // it is reused afterwards.
                if (self_copyPhoto == null) {
                    if (selfhelp_Image != null) {
                        self_copyPhoto = copyPhoto(selfhelp_Image, "");
                    }
                }

                // Sharing needs both the poster and the fetched link; without the link the tap
                // does nothing.
                if (self_copyPhoto != null && StringUtils.isNotEmpty(cashierurl)) {
                    if (!temp_path.equals(path_name)) {
                        FileUtil.writeImage(self_copyPhoto, path_name, 100);
                        temp_path = path_name;
                    }

                    Share(merchant_Name + "向您收款", "自助收款", cashierurl, path_name, false);
                }


            }
        });

        appoint_gath.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                appoint_reason_String = appoint_reason_ET.getText().toString();
                appoint_acconut__String = appoint_acconut_ET.getText().toString();
                // Amount to pay is amount minus discount, formatted to two decimals. For example,
                // 100 and 12.5 give "87.50", and 0.5 with no discount gives "0.50". The saved file
                // name and the poster price use the raw amount text the current QR was generated for.
                DecimalFormat fnum = new DecimalFormat("##0.00");
                String end_number = fnum.format(appoint_url_number);
                // Both branches rebuild the poster from appoint_Image with the QR's amount. The
                // first branch applies once a poster exists. The second builds the first one and
                // requires a generated QR.
                if (appoint_copyPhoto != null && StringUtils.isNotEmpty(appoint_reason_String) && StringUtils.isNotEmpty(appoint_acconut__String)) {
                    appoint_copyPhoto = copyPhoto(appoint_Image, appoint_url_acconut);
                    // The file name starts with the amount text of the shown QR, so amount 100
                    // gives .../image/diankai/100appoint.jpg. This local shadows the path_name
                    // field, so onDestroy does not delete the file.
                    String path_name = FileUtil.LOCAL_PATH + "/image/diankai/" + appoint_url_acconut + "appoint.jpg";
                    FileUtil.writeImage(appoint_copyPhoto, path_name, 100);
                    Share(merchant_Name + "向您收款", "您需要支付¥" + end_number + "元", appoint_url, path_name, false);
                } else if (StringUtils.isNotEmpty(appoint_reason_String) && StringUtils.isNotEmpty(appoint_acconut__String)) {
                    if (appoint_Image != null) {
                        appoint_copyPhoto = copyPhoto(appoint_Image, appoint_url_acconut);
                        if (appoint_copyPhoto != null) {
                            is_show = false;
                            String path_name = FileUtil.LOCAL_PATH + "/image/diankai/" + appoint_url_acconut + "appoint.jpg";
                            FileUtil.writeImage(appoint_copyPhoto, path_name, 100);
                            Share(merchant_Name + "向您收款", "您需要支付¥" + end_number + "元", appoint_url, path_name, false);
                        }
                    } else {
                        AlertHelper.create1BTAlert(CheckStandActivity.this, "请先生成二维码");
                    }
                } else {
                    AlertHelper.create1BTAlert(CheckStandActivity.this, "收款理由和收款金额必填");
                }
            }
        });

        self_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selfhelp_Image != null) {
                    // Unlike the share button, this rebuilds the poster on every tap before saving
                    // it.
                    self_copyPhoto = copyPhoto(selfhelp_Image, "");
                    if (self_copyPhoto != null) {
                        save(self_copyPhoto, "self", true);
                    }
                } else {
                    AlertHelper.create1BTAlert(CheckStandActivity.this, "请先生成二维码");
                }
            }
        });
        appoint_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appoint_reason_String = appoint_reason_ET.getText().toString();
                appoint_acconut__String = appoint_acconut_ET.getText().toString();

                // Any missing part, including an empty reason or amount field, gives the same
                // generate-first alert.
                if (appoint_Image != null && StringUtils.isNotEmpty(appoint_reason_String) && StringUtils.isNotEmpty(appoint_acconut__String)) {
                    // The price drawn is the amount the QR was generated for, not the current
                    // field text.
                    appoint_copyPhoto = copyPhoto(appoint_Image, appoint_url_acconut);
                    if (appoint_copyPhoto != null) {
                        save(appoint_copyPhoto, appoint_url_acconut + "appoint", true);
                    }
                } else {
                    AlertHelper.create1BTAlert(CheckStandActivity.this, "请先生成二维码");
                }
            }
        });
    }

    /**
     * Shows a bitmap in a full-screen, focusable popup and dims the activity window to half
     * opacity. Outside touch is enabled and the popup has a background drawable, so outside taps
     * and back can close it, and a tap on its content closes it too. poponDismissListener restores
     * full opacity whichever way it closes.
     */
    private void imgMagnify(final Bitmap bit) {
        // 利用layoutInflater获得View
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.checkstand_window, null, true);
        final PopupWindow mPop = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        ImageView image_view = (ImageView) menuView.findViewById(R.id.image_view);
        image_view.setImageBitmap(bit);
        mPop.setContentView(menuView);
        mPop.setAnimationStyle(R.style.AnimationPreview);
        mPop.setFocusable(true);
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.setOutsideTouchable(true);

        // top_tittle only supplies the window token here; Gravity.CENTER with zero offsets centres
        // the popup on the screen.
        mPop.showAtLocation(top_tittle, Gravity.CENTER, 0, 0);
        backgroundAlpha(0.5f);
        menuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPop.isShowing()) {
                    mPop.dismiss();
                }
            }
        });
        mPop.setOnDismissListener(new poponDismissListener());

    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, so everything behind the popup fades; 1f
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * Attached to every magnify popup so the dimming from imgMagnify is undone whenever the popup
     * closes.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            backgroundAlpha(1f);
        }
    }

    /**
     * Checks the share fields and opens the share dialog through the Share helper. Each empty
     * field adds a placeholder label to the error text. If any label is set, an alert lists them
     * and nothing is shared. Because imgUrl is replaced before the checks, a merchant with no shop
     * logo always gets the missing-picture alert.
     */
    private void Share(String title, String content, String textUrl, String imgUrl, boolean delete) {
        // 分享图片始终使用店铺 logo
        if (StringUtils.isNotEmpty(shoplogo)) {
            imgUrl = shoplogo;
        } else {
            imgUrl = "";
        }
        String title1 = "";
        String content1 = "";
        String textUrl1 = "";
        String imgUrl1 = "";
        if (StringUtils.isEmpty(title)) {
            title1 = "标题";
        }
        if (StringUtils.isEmpty(content)) {
            content1 = "内容";
        }
        if (StringUtils.isEmpty(textUrl)) {
            textUrl1 = "链接";
        }
        if (StringUtils.isEmpty(imgUrl)) {
            imgUrl1 = "图片";
        }
        // The four labels joined together are non-empty exactly when at least one field was empty.
        if (StringUtils.isNotEmpty(title1 + content1 + imgUrl1 + textUrl1)) {
            AlertHelper.create1BTAlert(CheckStandActivity.this, title1 + " " + content1 + " " + imgUrl1 + " " + textUrl1 + "为空");
        } else {
            Share Share1 = new Share();
            Share1.showShare(this, title, content, textUrl, imgUrl);
        }
    }

    /**
     * @param newBitmap 要粘贴的二维码
     * @param Price     要显示的价格
     */

    private Bitmap copyPhoto(Bitmap newBitmap, String Price) {
        // Builds a screen-sized ARGB_8888 poster. The background drawable is drawn at half size
        // from the top-left corner, the QR at double size centred horizontally at one fifth of the
        // screen height, then bold white 50px text. Example on a 1080 by 1920 screen: the 200px QR
        // becomes 400px at x 340, y 384, the user name baseline is at 192 and the price baseline
        // at 292. An empty Price skips the price line, as on the self-service poster.
        Bitmap newbackground = Bitmap.createBitmap(screenWidth,
                screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newbackground);
        Bitmap bitmap_bg = ((BitmapDrawable) getResources().getDrawable(R.drawable.checkstand_sharebg)).getBitmap();
        Paint paint = new Paint();
        canvas.drawBitmap(small_logo(bitmap_bg, 0.5f, 0.5f), 0, 0, null);

        Bitmap small_logo = small_logo(newBitmap, 2, 2);
        canvas.drawBitmap(small_logo, (screenWidth - small_logo.getWidth()) / 2, screenHeight / 5, paint);

        canvas
                .save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG
                | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setDither(true);
        textPaint.setFilterBitmap(true);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(50);
        textPaint.setColor(Color.WHITE);
        if (StringUtils.isNotEmpty(myApp.getUserName())) {
            // Each text line is centred by taking its measured width from the screen width and
            // halving the rest. screenHeight / 10 is integer division.
            canvas.drawText(myApp.getUserName(), (screenWidth - textPaint.measureText(myApp.getUserName())) / 2f, screenHeight / 10, textPaint);
        }

        if (StringUtils.isNotEmpty(Price)) {
            canvas.drawText("收款：¥" + Price, (screenWidth - textPaint.measureText("收款：¥" + Price)) / 2f, (screenHeight / 10) + 100, textPaint);
        }

        return newbackground;
    }


    /**
     * Maximum number of digits lengthfilter allows after the decimal point.
     */
    private static final int DECIMAL_DIGITS = 2;

    /**
     * Drops input once the current text already holds DECIMAL_DIGITS digits after its first dot.
     * It looks only at dest and ignores the cursor position, so in 12.34 a digit typed before the
     * dot is dropped as well.
     */
    static InputFilter lengthfilter = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // 删除等特殊字符，直接返回
            if ("".equals(source.toString())) {
                return null;
            }
            String dValue = dest.toString();
            // split drops trailing empty strings, so text ending in a dot, such as 12., gives one
            // part and any input is accepted.
            String[] splitArray = dValue.split("\\.");
            if (splitArray.length > 1) {
                String dotValue = splitArray[1];
                // diff is the number of characters to cut from the end of the insertion. Example:
                // with dest 12.3, diff is 0 and a typed 4 is kept. With dest 12.34, diff is 1 and
                // a typed 5 becomes an empty string.
                int diff = (dotValue.length() + 1) - DECIMAL_DIGITS;
                if (diff > 0) {
                    return source.subSequence(start, end - diff);
                }
            }

            // Returning null keeps the inserted text unchanged.
            return null;
        }
    };


    /**
     * 保存一张图片
     *
     * @param userBitmap  Bitmap 文字图片
     * @param is_shows    Boolean 是成功否弹吐司提示
     */
    public void save(Bitmap userBitmap, String imageName, boolean is_shows) {
        try {
            // Only failures thrown by saveToAlbum lead to the failure alert. Without one, success is
            // reported.
            ImageUtils.saveToAlbum(CheckStandActivity.this, userBitmap);


            // Both callers pass true, so every save ends in one of the two alerts.
            if (is_shows) {
                AlertHelper.create1BTAlert(CheckStandActivity.this, "保存成功");
            }
        } catch (Exception e) {
            if (is_shows) {
                AlertHelper.create1BTAlert(CheckStandActivity.this, "保存失败");
            }

            e.printStackTrace();
        }
    }


    /**
     * 缩放图片
     *
     * @param bitmap
     * @param x      倍数
     */
    private Bitmap small_logo(Bitmap bitmap, float x, float y) {
        // Scales the bitmap into a new one, with filtering, through a matrix. A factor of 2 turns
        // the 200 by 200 QR into 400 by 400, and 0.5 halves the background.
        Matrix matrix = new Matrix();
        matrix.postScale(x, y); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    protected void onDestroy() {
        // Only the self-service share sets the path_name field, so this removes the WXcash.jpg
        // poster if one was shared. The cleanup runs before super.onDestroy.
        if (StringUtils.isNotEmpty(path_name)) {
            DeleteFileUtil.deleteFile(path_name);
        }
        super.onDestroy();
    }
}
