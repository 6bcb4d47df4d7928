/*
 * Displays a scanned product's page in a web view and offers to share it. onCreate wraps the
 * product_url extra with the session token via MyNet.getUrl and loads it at once; the share button
 * then uses product_name as both title and text, together with the product URL and image. The
 * header back area and the hardware Back key both step through web history.
 */
package com.welvonor.eopen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.ProgressWebView;

import org.apache.commons.lang3.StringUtils;

public class WebView_ScanProductActivity extends BaseActivity{
	ProgressWebView webView;
	TextView right_text;
	private String classform;

	private String flag_shop_url;
	private String flag_title;
	private String flag_logo;
	private String codeurl;
	private String businessCollegeurl;
	private String imgurl;
	private String content;

	private Handler mHandler;

	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private ProgressWebView webview;
	public String product_name = "";
	public String product_img = "";
	public String product_url = "";
	private String owner_id;
	private LinearLayout title_LL;
	private TextView top_tittle;
	String MsgTitle = "";
	String MsgContent = "";
	String MsgUrl = "";
	String MsgImgurl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setBackgroundResource(R.drawable.friend_share);
		webview = (ProgressWebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token=myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		//判断分享内容
		product_name = getIntent().getStringExtra("product_name");
		product_img = getIntent().getStringExtra("product_img");
		product_url = getIntent().getStringExtra("product_url");
		// No emptiness check guards the load, so a missing product_url extra still reaches
		// MyNet.getUrl as null.
		String load_url = MyNet.getUrl(token, product_url);
		top_tittle.setMaxEms(6);
		webview.setTitle(top_tittle);
		webview.loadUrl(load_url);

		webview.setWebViewClient(new webViewClient());
		
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sharing needs the URL, name and image all non-empty, e.g. a launch without
				// product_img loads the page but shows the failure alert on tap.
				if (StringUtils.isNotEmpty(product_url)
						&& StringUtils.isNotEmpty(product_name)
						&& StringUtils.isNotEmpty(product_img)
						&& StringUtils.isNotEmpty(product_url)) {
					Share share = new Share();
					// product_name fills both the title and the description slots of the share.
					share.showShare(WebView_ScanProductActivity.this, product_name,
							product_name, product_url, product_img);
				} else {
					AlertHelper.create1BTAlert(WebView_ScanProductActivity.this,
							"分享失败");
				}
			}
		});
		
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Closes the screen only once the page has no history left.
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}
			}
		});
	}

	// 防止网页加载的时候重新开一个浏览器继续加载
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps followed links in this web view.
			view.loadUrl(url);
			return true;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only when a history step happens; with no history, default Back
		// handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
