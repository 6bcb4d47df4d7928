/*
 * Shows one page, given by the "url" intent extra, in a ProgressWebView and copies each title the
 * page reports into the header text. Links clicked in the page load in the same view. The header's
 * back area and the system back key both step back through the page history and close the activity
 * only when no history is left.
 */
package com.welvonor.eopen.webview;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.view.ProgressWebView;

public class NewWebViewActivity extends BaseActivity {

	private LinearLayout title_LL;

	private String flag_shop_url,flag_title,flag_logo;

	private String codeurl;
	private String content, imgurl;

	private OrderGoodsBean order;

	private TextView close;

	private String classform;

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

		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setBackgroundResource(R.drawable.friend_share);

		webview = (ProgressWebView) findViewById(R.id.webView);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// The URL is loaded exactly as passed. Unlike WebViewActivity, no token is combined into
		// it.
		url = getIntent().getStringExtra("url");
		System.out.println("url"+url);
		// Caps the header at about ten em widths, so long page titles stay within the header.
		top_tittle.setMaxEms(10);
		webview.loadUrl(url);
		webview.setWebViewClient(new webViewClient());
		// onReceivedTitle fires once the loaded page's title is known, so the header follows every
		// page the user navigates to, not just the first one.
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				top_tittle.setText(title);
				super.onReceivedTitle(view, title);
			}
		});
		// Going back in the web history comes first; the activity finishes only when canGoBack
		// reports nothing left to return to.
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					NewWebViewActivity.this.finish();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Mirrors the header back area, so the hardware back key also walks the page history before
	 * leaving.
	 */
	@Override
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	/**
	 * Keeps navigation inside this WebView. Each requested URL is loaded into the same view, and
	 * returning true tells WebView the host has handled it, so no outside app is asked to open the
	 * link.
	 */
	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
