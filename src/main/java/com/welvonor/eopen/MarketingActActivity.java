/*
 * Shows a marketing web page inside a ProgressWebView and lets that page's script call back into
 * the app. onCreate reads the "url" extra and passes it with the app token to MyNet.getUrl to get
 * the address to load. The page also gets a custom client, JavaScript and a "JsMsg" bridge object.
 * The bridge offers two actions to page script: sharing, and opening coupon details. Both the
 * header back view and the hardware back key step back through web history first and finish only
 * when none is left; the close view finishes at once.
 */
package com.welvonor.eopen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.ProgressWebView;

public class MarketingActActivity extends BaseActivity implements View.OnClickListener {
	private MyApp myApp;
	private String token;
	private TextView top_tittle;
	/** 返回按钮 */
	private View left_RL;
	private ProgressWebView webView;

	private TextView close;
	public String url = "";

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marketing_act);
		// The token is read once here. A page loaded later in this screen still uses this value
		// even if the app's token changes meanwhile.
		myApp = (MyApp) getApplicationContext();
		token = myApp.getToken();
		// initView must run after setContentView and before the WebView lookup, because
		// webView.setTitle below needs top_tittle to be assigned.
		initView();
		//获取webview
		webView = (ProgressWebView) findViewById(R.id.webView);
		webView.setTitle(top_tittle);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");

		 // A missing "url" extra reaches MyNet.getUrl as null.
		 webView.loadUrl(MyNet.getUrl(token, url));

		// 重写WebViewClient类  
		webView.setWebViewClient(new webViewClient());

        //js本地交互
        WebSettings webSettings = webView.getSettings();
        //如果访问的页面中有Javascript，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //对象映射
        webView.addJavascriptInterface(new mJavaScriptinterface(), "JsMsg");

	}

	private void initView() {
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		left_RL = findViewById(R.id.left_RL);
		close = (TextView) findViewById(R.id.close);
		setListener();
	}

	private void setListener() {
		left_RL.setOnClickListener(this);
		close.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left_RL:
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.close:
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Loads every link the page navigates to in this same view and returns true. Navigation
	 * therefore stays in the view's own history, which canGoBack and goBack rely on.
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Returns false even after finish(), so the back event is still passed on; only the go-back
	 * case consumes it with true.
	 */
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {  
			webView.goBack();  
			return true;  
		}  
		else  
		{  
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
			}
		}
		return false;  
	} 

	//JS调用分享、打开优惠券详情
	class mJavaScriptinterface{

        /**
         *  shareDianKaiContent
         *  @param  content    分享内容
         *  @param  title    标题
         *  @param  image    图片地址
         *  @param  url    分享链接
         */
        @JavascriptInterface
        public void shareDianKaiContent(String content, String title, String image, String url){
            Share share = new Share();
            // showShare takes title, content, url, image, which is a different order from the one
            // the script passes them in.
            share.showShare(MarketingActActivity.this,title,content,url,image);
        }

        /**
         *  dianKaiGoYouHuiDetail
         *  @param  quanId    优惠券id
         */
        @JavascriptInterface
        public void dianKaiGoYouHuiDetail(String quanId){
            Intent intent =new Intent(MarketingActActivity.this,CouponDetailActivity.class);
            // The coupon id from the page travels as the "act_id" extra. "title" is sent as the
            // int 0, and "is_web" as true.
            intent.putExtra("act_id",quanId);
            intent.putExtra("title",0);
            intent.putExtra("is_web",true);
            startActivity(intent);
        }
		
	}

}
