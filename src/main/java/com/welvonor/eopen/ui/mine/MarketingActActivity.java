/*
 * Shows a marketing activity page in a ProgressWebView, loading the "url" extra after MyNet.getUrl
 * combines it with the session token. The host of that first page becomes the home host: links to
 * it stay in the WebView, and links elsewhere open in an external app. After each page finishes, a
 * script tag is appended. The page can call back into Java through the jsAndroid and JsMsg bridges
 * to share content or open a coupon detail screen, and the share button calls the page's
 * androidGetInfo function.
 */
package com.welvonor.eopen.ui.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.ProgressWebView;

/**
 * 营销活动
 **/

public class MarketingActActivity extends BaseActivity implements View.OnClickListener {
    private ProgressWebView webView;
    private TextView top_tittle;
    private View left_RL;
    public String url = "";
    private MyApp myApp;
    private String token;
    private TextView close;
    private View right_RL;
    private Handler mHandler = new Handler();
    /**
     * Null when pageUrl is null; then no link matches and every link is handed to an external app.
     */
    private String homeHost;
    /**
     * Built in onCreate and run after each page load; it appends a script element whose src is
     * resolved through MyNet.local.
     */
    String js;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marketing_act);
        myApp = (MyApp) getApplicationContext();
        token = myApp.getToken();
        initView();
        webView = (ProgressWebView)findViewById(R.id.webView);
        webView.setTitle(top_tittle);
        webView.setShareView(right_RL);
        url =  getIntent().getStringExtra("url");
        String pageUrl = MyNet.getUrl(token,url);
        if (pageUrl != null) {
            homeHost = Uri.parse(pageUrl).getHost();
        }
        webView.loadUrl(pageUrl);
        webView.setWebViewClient(new webViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        js = "var newscript = document.createElement(\"script\");";
        js += "newscript.src=\"" + MyNet.local("http://www.shop-portal.example/resource/js/androidgetinfo.js") + "\";";
        js += "document.body.appendChild(newscript);";
        // Two separate bridge instances under two names expose the same three methods, so the page
        // can call either name.
        webView.addJavascriptInterface(new mJavaScriptinterface(), "jsAndroid");//js调用java
        webView.addJavascriptInterface(new mJavaScriptinterface(), "JsMsg");
    }
    private void initView() {

        top_tittle = (TextView) findViewById(R.id.top_tittle);
        left_RL = findViewById(R.id.left_RL);
        close = (TextView) findViewById(R.id.close);
        right_RL = findViewById(R.id.right_RL);
        setListener();
    }


    private void setListener() {
        left_RL.setOnClickListener(this);
        close.setOnClickListener(this);
        right_RL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_RL:
                // The back area and the system back key behave alike: they step back through
                // WebView history and finish only when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.right_RL:
                // Posted to the handler created with the activity, so the page's androidGetInfo
                // function runs after the click on the main thread, where WebView calls belong.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:androidGetInfo()");
                    }
                });
                break;
            // Finishes at once, whatever history the WebView has.
            case R.id.close:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
    // JavaScript调用Java代码的实现类
    class mJavaScriptinterface {
        @JavascriptInterface
        public void shareDianKaiContent(String content, String title, String picUrl, String url) {
            Share share = new Share();
            share.showShare(MarketingActActivity.this, title, content, url, picUrl);
        }

        @JavascriptInterface
        public void dianKaiGoYouHuiDetail(String quanId) {
            // Opens the coupon detail for the given id, with "title" 0 and "is_web" true.
            Intent intent = new Intent(MarketingActActivity.this, CouponDetailActivity.class);
            intent.putExtra("act_id",quanId);
            intent.putExtra("title",0);
            intent.putExtra("is_web",true);
            startActivity(intent);
        }
        @JavascriptInterface
        public void getShareInfo(String customUrl, String customTitle, String customImg, String customDesc) {
            // Shares only when all four values are non-empty; otherwise it shows a failure alert.
            if(StringUtils.isNotEmpty(customTitle)&&StringUtils.isNotEmpty(customDesc)&&StringUtils.isNotEmpty(customUrl)&&StringUtils.isNotEmpty(customImg)){
                Share share = new Share();
                share.showShare(MarketingActActivity.this, customTitle, customDesc, customUrl, customImg);
            }else {
                AlertHelper.create1BTAlert(MarketingActActivity.this,"分享失败！");
            }
        }
    }

   private class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Hosts are compared case-insensitively; a URL with no host, such as a mailto link,
            // yields null and takes the external path.
            String host = Uri.parse(url).getHost();
            if (host != null && host.equalsIgnoreCase(homeHost)) {
                view.loadUrl(url);
            } else {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Returning true in both branches means the WebView never follows a link by itself;
            // same-host links are loaded explicitly above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every page load, including pages reached by links, so each page gets the
            // script appended again.
            webView.loadUrl("javascript:"+js);
        }
    }

}
