/*
 * Shows a shop page in a ProgressWebView and connects it to native share and QR-code actions.
 * onCreate takes the page address from a serialized ShopTextBean extra or, failing that, a plain
 * "url" extra, passes it with the session token through MyNet.getUrl, and loads the result. Every
 * page that finishes loading gets a script tag appended from the js string. The page talks back
 * through two JavaScript objects: jsAndroid receives share fields and opens the share sheet, and
 * JsQr receives a QR image address and offers to decode it into a new WebViewActivity or download
 * it to the album. Back navigation walks the WebView history before closing the activity.
 */
package com.welvonor.eopen.ui.shop.store;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopTextBean;
import com.welvonor.eopen.controller.ActionSheet;
import com.welvonor.eopen.controller.SelectGoodActionSheet;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.ImageUtils;
import com.welvonor.eopen.utils.RGBLuminanceSource;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.ProgressWebView;
import com.welvonor.eopen.webview.WebViewActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/***
 * 旗舰店的 html封装的页面
 *
 */
public class FlagShopWebViewActivity extends BaseActivity {

    /**
     * Title view handed to the WebView through setTitle in onCreate.
     */
    private TextView top_tittle;

    private ProgressWebView webview;

    /**
     * Action sheet returned by ActionSheet.showOwn in saveQrOnclick; the sheet's cancel button
     * dismisses it through this field.
     */
    Dialog showOwn;
    private MyApp myApp;

    public String shop_url = "";

    public String url = "";

    private String url2, token;
    private ShopTextBean shop;
    private TextView close;

    TextView right_text;

    public String merchant_name, shop_logo, shop_desc;

    private Handler mHandler = new Handler();

    private Bitmap uBitmap;

    /**
     * Share fields last received from the page through getShareInfo; MsgContent falls back to
     * MsgTitle when the page sends an empty description.
     */
    String MsgTitle = "";
    String MsgContent = "";
    String MsgUrl = "";
    String MsgImgurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        myApp = (MyApp) getApplicationContext();
        token = myApp.getToken();

        top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        View right_RL = findViewById(R.id.right_RL);

        close = (TextView) findViewById(R.id.close);

        right_text = (TextView) findViewById(R.id.right_text);

        // A ShopTextBean extra, as sent by the shop list, takes priority; callers without one must
        // supply the address under "url".
        shop = (ShopTextBean) getIntent().getSerializableExtra("shop");

        if (shop == null) {
            shop_url = getIntent().getStringExtra("url");
        } else {
            shop_url = shop.getShop_url();
        }
        // The address is combined with the session token by MyNet.getUrl; links followed later in
        // shouldOverrideUrlLoading are loaded as they come, without this step.
        url = MyNet.getUrl(token, shop_url);

        right_RL.setVisibility(View.VISIBLE);

        // Script appended to each finished page by onPageFinished: it creates a script element
        // whose src is the androidgetinfo.js address resolved by MyNet.local and adds it to the
        // body. It is built here, ahead of loadUrl, because onPageFinished reads js.
        js = "var newscript = document.createElement(\"script\");";
        js += "newscript.src=\"" + MyNet.local("https://www.shop.example/resource/js/androidgetinfo.js") + "\";";
        js += "document.body.appendChild(newscript);";

        webview = (ProgressWebView) findViewById(R.id.webView);

        // title
        webview.setTitle(top_tittle);

        // android和js的事件交互
        webview.getSettings().setJavaScriptEnabled(true);

        webview.loadUrl(url);

        webview.setWebViewClient(new webViewClient());

        // Two bridge objects exposed to page scripts under the names jsAndroid and JsQr; only
        // their @JavascriptInterface methods are callable from the page.
        webview.addJavascriptInterface(new JSKit(), "jsAndroid");
        webview.addJavascriptInterface(new JSKit2(), "JsQr");

        // Same rule as the hardware back key in onKeyDown: step back through WebView history
        // first, and close only when there is none.
        left_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 让WebView返回上一个页面
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });

        // The close button leaves at once, whatever the WebView history holds.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Asks the loaded page to run androidGetInfo; posting through mHandler queues the loadUrl
        // on the main thread after the click returns. getShareInfo on jsAndroid is the native
        // entry the page can call with the four share fields.
        right_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        webview.loadUrl("javascript:androidGetInfo()");
                    }
                });
            }
        });
    }

    /**
     * Bridge object registered as jsAndroid.
     */
    class JSKit {
        /**
         * Called from page script with link, title, image and description. An empty description is
         * replaced by the title, so title "Spring sale" with description "" shares "Spring sale"
         * as both. The share sheet opens only when all four values are non-empty; otherwise a
         * one-button alert joins the StringUtils.getString result for each field, followed by 缺失.
         */
        @JavascriptInterface
        public void getShareInfo(String customUrl, String customTitle, String customImg, String customDesc) {
            MsgTitle = customTitle;
            MsgContent = customDesc;
            MsgUrl = customUrl;
            MsgImgurl = customImg;

            if (StringUtils.isEmpty(MsgContent)) {
                MsgContent = MsgTitle;
            }

            if (StringUtils.isNotEmpty(MsgTitle) && StringUtils.isNotEmpty(MsgContent) && StringUtils.isNotEmpty(MsgUrl) && StringUtils.isNotEmpty(MsgImgurl)) {

                Share share = new Share();
                share.showShare(FlagShopWebViewActivity.this, MsgTitle, MsgContent, MsgUrl, MsgImgurl);

            } else {
                AlertHelper.create1BTAlert(FlagShopWebViewActivity.this, StringUtils.getString(MsgTitle, "MsgTitle") + StringUtils.getString(MsgContent, "MsgContent") + StringUtils.getString(MsgUrl, "MsgUrl") + StringUtils.getString(MsgImgurl, "MsgImgurl") + "缺失");
            }

        }
    }

    /**
     * Address of the QR image from the latest saveQrOnclick call; the action-sheet listeners read
     * it when a button is pressed, so a newer call replaces it before an older sheet is used.
     */
    String qrUrl = "";

    /**
     * Bridge object registered as JsQr.
     */
    class JSKit2 {
        /**
         * Stores the image address and shows a three-button action sheet; the index passed to
         * onClick follows the order of the labels given at the end of the showOwn call.
         */
        @JavascriptInterface
        public void saveQrOnclick(String url) {

            qrUrl = url;

            showOwn = ActionSheet.showOwn(FlagShopWebViewActivity.this, new SelectGoodActionSheet.OnActionSheetSelected() {

                @Override
                public void onClick(int whichButton) {
                    switch (whichButton) {
                        case 0:// 识别二维码

                            // Loads the image asynchronously through the shared ImageLoader; only
                            // onLoadingComplete acts, so a failed or cancelled load ends without
                            // feedback.
                            ImageLoader.getInstance().loadImage(qrUrl, new ImageLoadingListener() {
                                private File file;
                                private String string;
                                private Dialog showOwn_one;
                                private Dialog showOwn;

                                @Override
                                public void onLoadingStarted(String string, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String string, View view, FailReason reason) {

                                }

                                @Override
                                public void onLoadingComplete(String string, View view, Bitmap bitmap) {
                                    if (bitmap != null) {
                                        Map<DecodeHintType, String> hints = new HashMap<DecodeHintType, String>();
                                        // 解码设置编码方式为：utf-8，
                                        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
                                        // 解码

                                        RGBLuminanceSource luminanceSource = new RGBLuminanceSource(bitmap);
                                        // Luminance taken from the bitmap is binarised with
                                        // HybridBinarizer before QRCodeReader.decode; any of the
                                        // three decode exceptions leaves result null, and the
                                        // callback then returns without feedback.
                                        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));

                                        QRCodeReader reader = new QRCodeReader();
                                        Result result = null;
                                        try {
                                            result = reader.decode(binaryBitmap, hints);

                                        } catch (NotFoundException e) {
                                            e.printStackTrace();
                                        } catch (ChecksumException e) {
                                            e.printStackTrace();
                                        } catch (FormatException e) {
                                            e.printStackTrace();
                                        }
                                        if (result == null) {
                                            return;
                                        }
                                        // Result.toString gives the decoded text; a non-empty text
                                        // is opened as the url of a WebViewActivity titled 扫一扫,
                                        // with is_need_token set to false.
                                        string = result.toString();

                                        if (StringUtils.isNotEmpty(string)) {

                                            Intent resultIntent = new Intent(FlagShopWebViewActivity.this, WebViewActivity.class);
                                            resultIntent.putExtra("url", string);
                                            resultIntent.putExtra("title", "扫一扫");
                                            resultIntent.putExtra("is_need_token", false);
                                            startActivity(resultIntent);

                                        }

                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String string, View view) {
                                }
                            });

                            break;
                        case 1:// 保存到本地

                            // The download runs on a new thread because HttpURLConnection may not
                            // be used on the main thread; the bitmap is kept in uBitmap.
                            new Thread() {
                                public void run() {
                                    super.run();
                                    uBitmap = getHttpBitmap(qrUrl);
                                    // saved is true whenever a bitmap was obtained. save then
                                    // shows its own toast, and the alert afterwards reports the
                                    // same outcome, or the failure text when the download or
                                    // decode gave null.
                                    final boolean saved = uBitmap != null;
                                    if (saved) {
                                        save(uBitmap);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertHelper.create1BTAlert(FlagShopWebViewActivity.this, saved ? "二维码已保存diankai文件夹！" : "保存失败");
                                        }
                                    });
                                }
                            }.start();

                            break;
                        case 2:// 取消
                            // showOwn here is the activity field set from ActionSheet.showOwn, not
                            // the same-named field inside the image listener above.
                            if (showOwn != null && showOwn.isShowing()) {
                                showOwn.dismiss();
                            }

                            break;
                    }
                }
            }, "识别二维码", "保存", "取消", new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
        }
    }

    /**
     * Inflates R.menu.main; returning true lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 此方法在menu中添加item条目
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    /**
     * Back goes one step through WebView history and consumes the event; with no history the
     * activity finishes. Every other key returns false, so it is not consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !webview.canGoBack()) {
            finish();
            return false;
        }
        return false;
    }

    /**
     * 保存方法
     *
     * @param value2
     */
    public void save(Bitmap value2) {
        // Writes the bitmap through ImageUtils.saveToAlbum, then confirms with a toast; called
        // from the download thread in saveQrOnclick.
        ImageUtils.saveToAlbum(FlagShopWebViewActivity.this, value2);
        // 可能在子线程中调用，Toast需在主线程显示
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FlagShopWebViewActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 创建文件夹
     *
     * @param dirpath
     * @return file
     */
    public File createDir(String dirpath) {

        // mkdir creates only the last path element and its result is ignored, so the returned File
        // may not exist if parents are missing or creation fails.
        File dir = new File(dirpath);

        dir.mkdir();
        return dir;
    }

    /**
     * Downloads url and decodes it with BitmapFactory. It returns null when the URL is malformed
     * (myFileUrl stays null and openConnection throws into the catch), when connecting fails, or
     * when the bytes are not a decodable image.
     */
    public Bitmap getHttpBitmap(String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = (HttpURLConnection) myFileUrl.openConnection();
            // Connect timeout is 5000 ms; no read timeout is set here.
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
            // Stream and connection are released in finally, whether decoding succeeded or threw.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * WebViewClient that keeps navigation inside this WebView and re-injects the script after each
     * load.
     */
    private class webViewClient extends WebViewClient {
        /**
         * Loads every requested link into the same view and returns true, so the system does not
         * hand it to another app; history and the JavaScript bridges stay with this activity.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        /**
         * Runs after each page load, including pages reached through links, so the script tag is
         * appended again to every new document.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            webview.loadUrl("javascript:" + js);

        }
    }

    /**
     * Script text built in onCreate and injected by webViewClient.onPageFinished.
     */
    String js;
    JSONObject jsonObject;

}
