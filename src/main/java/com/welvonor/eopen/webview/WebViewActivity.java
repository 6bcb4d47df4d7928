/*
 * A general web page screen whose first page depends on the intent extras. The choices are a
 * registration page, an order's delivery tracking page fetched from the server, a shop page with a
 * share button, a code URL, or a plain URL with or without the token. onCreate reads session
 * values from MyApp and then takes exactly one branch, in a fixed priority order. That branch
 * loads the page into the ProgressWebView and sets the client. Navigation stays in the same view,
 * and back steps through the page history before closing.
 */
package com.welvonor.eopen.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.ProgressWebView;

public class WebViewActivity extends BaseActivity {

    private LinearLayout title_LL;

    /**
     * 是否需要token
     */
    private boolean is_need_token;

    /*
     * 是否从注册页面跳转过来
     */
    private boolean isRegist;

    /**
     * Shop title, shop URL and logo. Any one of them being non-empty selects the shop branch, but
     * sharing needs all of them.
     */
    private String flag_shop_url, flag_title, flag_logo;

    /**
     * Loaded with the token only when the order and shop branches were not taken.
     */
    private String codeurl;

	private String content, imgurl;

    private OrderGoodsBean order;

    private TextView close;

    private MyApp myApp;

    private SharedPreferences sp;

    private String owner_id;

    private ProgressWebView webview;

    private String merchant_id;

    public String url = "";

    private String title = "";

    String MsgTitle = "";
    String MsgContent = "";
    String MsgUrl = "";
    String MsgImgurl = "";

    private String businessCollegeurl;

    private TextView top_tittle;

    private String token;

    private Handler mHandler;

    TextView right_text;

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        top_tittle = (TextView) findViewById(R.id.top_tittle);
        View left_RL = findViewById(R.id.left_RL);
        View right_RL = findViewById(R.id.right_RL);

        right_text = (TextView) findViewById(R.id.right_text);

        // Session values come from the application object. token is passed to MyNet for the order
        // request and for every token-bearing URL, and merchant_id is passed to the order request.
        myApp = (MyApp) getApplicationContext();
        sp = myApp.getMustElement();
        token = myApp.getToken();
        merchant_id = myApp.getMerchant_id();
        owner_id = myApp.getOwner_id();
        close = (TextView) findViewById(R.id.close);
        title_LL = (LinearLayout) findViewById(R.id.title_LL);

        webview = (ProgressWebView) findViewById(R.id.webView);
        // Hands the header TextView to the web view.
        webview.setTitle(top_tittle);
        // JavaScript is switched on before any branch loads a page, so it applies to every page
        // shown here.
        webview.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();

        mHandler = new Handler();


        flag_shop_url = intent.getStringExtra("flag_shop_url");

        flag_title = intent.getStringExtra("flag_title");

        flag_logo = intent.getStringExtra("flag_logo");

        order = (OrderGoodsBean) getIntent().getSerializableExtra("order");

        codeurl = intent.getStringExtra("codeurl");

        // Defaults to true, so without this extra the plain URL is passed through MyNet.getUrl
        // together with the token.
        is_need_token = intent.getBooleanExtra("is_need_token", true);

        isRegist = intent.getBooleanExtra("isRegist", false);

        // The registration path wins over every other extra. Its URL is loaded as given, and the
        // share area is hidden.
        if (isRegist) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("title");
            right_RL.setVisibility(View.GONE);
            webview.loadUrl(url);
            webview.setWebViewClient(new webViewClient());
        } else {

            // Checked before the shop flags, so an order extra takes priority over them.
            if (order != null && StringUtils.isEmpty(url)) {
                title_LL.setVisibility(View.GONE);
                // This request is asynchronous. The web view stays empty until onDataSuccess loads
                // the tracking page.
                MyNet.Inst().Express(WebViewActivity.this, token, merchant_id,
                        order.getOrder_sn(), new ApiCallback() {

                            @Override
                            public void onNetError(String data) {
                                AlertHelper.create1BTAlert(WebViewActivity.this, data);
                            }

                            @Override
                            public void onDataSuccess(JSONObject data) {
                                try {
                                    // The response's "data" field is itself a JSON string, so it
                                    // is parsed a second time to read "url".
                                    url = JSON
                                            .parseObject(data.getString("data"))
                                            .getString("url");
                                    webview.loadUrl(MyNet
                                            .getUrl(token, url));
                                    // This branch uses a plain WebViewClient rather than the inner
                                    // class used everywhere else.
                                    webview.setWebViewClient(new WebViewClient());
                                } catch (Exception e) {
                                    // A parse failure is only printed, so the screen stays blank
                                    // with no alert shown.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onDataError(JSONObject data) {
                                // Shows the server's own "msg" text in a one-button alert.
                                AlertHelper.create1BTAlert(WebViewActivity.this,
                                        data.getString("msg"));
                            }

                        });

            } else if ((flag_title != null && !flag_title.equals(""))
                    || (flag_shop_url != null && !flag_shop_url.equals(""))
                    || (flag_logo != null && !flag_logo.equals(""))) {

                // The share button appears when at least one shop flag is non-empty.
                right_RL.setVisibility(View.VISIBLE);
                right_RL.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // These locals shadow the title and content fields. They are built fresh
                        // on each tap from the current flag values.
                        String title = flag_title;
                        // The fixed prefix makes content non-empty whenever this runs, so the
                        // check below in practice depends on the title, shop URL and logo.
                        String content = "点开微商城推荐这家店:" + flag_title;
                        if (StringUtils.isNotEmpty(title)
                                && StringUtils.isNotEmpty(content)
                                && StringUtils.isNotEmpty(flag_shop_url)
                                && StringUtils.isNotEmpty(flag_logo)) {
                            Share share = new Share();
                            share.showShare(WebViewActivity.this, title,
                                    content, flag_shop_url,
                                    flag_logo);
                        } else {
                            // The alert joins the StringUtils.getString output for each of the
                            // four values, then appends a fixed suffix.
                            AlertHelper.create1BTAlert(
                                    WebViewActivity.this,
                                    StringUtils.getString(title, "title")
                                            + StringUtils.getString(content, "content")
                                            + StringUtils.getString(flag_shop_url, "flag_shop_url")
                                            + StringUtils.getString(flag_logo, "flag_logo") + "缺失");
                        }

                    }
                });

                // The shop page is loaded through MyNet.getUrl with the token, whether or not the
                // share button can actually share.
                webview.loadUrl(MyNet.getUrl(token, flag_shop_url));
                webview.setWebViewClient(new webViewClient());
            } else {
                if (StringUtils.isNotEmpty(codeurl)) {
                    webview.loadUrl(MyNet.getUrl(token, codeurl));
                    webview.setWebViewClient(new webViewClient());
                } else {
                    // Without the token the URL is loaded as given. The header and share area keep
                    // whatever visibility the layout sets.
                    if (!is_need_token) {
                        url = intent.getStringExtra("url");
                        title = intent.getStringExtra("title");
                        webview.loadUrl(url);
                        webview.setWebViewClient(new webViewClient());
                    } else {
                        // The token path hides the share area and makes sure the header is
                        // visible.
                        right_RL.setVisibility(View.GONE);
                        title_LL.setVisibility(View.VISIBLE);
                        url = intent.getStringExtra("url");
                        title = intent.getStringExtra("title");
                        webview.loadUrl(MyNet.getUrl(token, url));
                        webview.setWebViewClient(new webViewClient());
                    }
                }
            }

        }

        // Wired after every branch, including the order branch whose page arrives later.
        left_RL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    WebViewActivity.this.finish();
                }
            }
        });
        // Close ends the screen at once, whatever page history exists.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Matches the header back area: step back through the pages first, and finish only when no
        // history is left.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    /**
     * Loads each clicked URL into the same view and returns true, so navigation never leaves the
     * activity.
     */
    private class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
