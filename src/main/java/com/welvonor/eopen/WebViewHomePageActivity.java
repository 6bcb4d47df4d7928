/*
 * Shows a product or shop page in a web view and lets the user share it. onCreate fills the share
 * fields from the intent, letting shop extras override product ones, then loads the chosen share
 * URL through MyNet.getUrl with the session token. The share button checks all four share fields
 * at tap time, and Back from the header or the hardware key walks web history before closing.
 */
package com.welvonor.eopen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.ProgressWebView;

import org.apache.commons.lang3.StringUtils;

public class WebViewHomePageActivity extends BaseActivity{
	ProgressWebView webView;
	TextView right_text;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private ProgressWebView webview;
	public String product_name = "";
	public String product_img = "";
	public String product_url = "";
	
	// 分享内容
	private String shop_url = "";
	public String shop_logo = "";
	public String shop_desc = "";
	public String shop_name = "";

	public String shareName = "";
	public String shareContent = "";
	public String shareTextUrl = "";
	public String shareImgUrl = "";
	
	private TextView top_tittle;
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
		//判断分享内容，先判断是否为商品的
		product_name = getIntent().getStringExtra("product_name");
		product_img = getIntent().getStringExtra("product_img");
		product_url = getIntent().getStringExtra("product_url");
		// Product values are taken only when all three product extras are non-empty; otherwise the
		// share fields keep their empty-string defaults.
		if (StringUtils.isNotEmpty(product_name)
				&& StringUtils.isNotEmpty(product_img)
				&& StringUtils.isNotEmpty(product_url)) {
			shareName = product_name;
			shareContent = product_name;
			shareTextUrl = product_url;
			shareImgUrl = product_img;
		}
		//如果为商店的话
		shop_url =  getIntent().getStringExtra("shop_url");
		shop_logo =  getIntent().getStringExtra("shop_logo");
		shop_desc =  getIntent().getStringExtra("shop_desc");
		shop_name =  getIntent().getStringExtra("shop_name");
		// Only shop_url is checked, yet all four fields are overwritten, so a launch carrying
		// product extras plus a shop_url shares the shop's name and logo, which may be null.
		if (StringUtils.isNotEmpty(shop_url)) {
			shareName=shop_name;
			shareContent=shop_desc;
			shareTextUrl=shop_url;
			shareImgUrl=shop_logo;
		}
		top_tittle.setMaxEms(6);
		webview.setTitle(top_tittle);
		// When neither branch applied, shareTextUrl still holds its initial value, and that is
		// what gets passed on here.
		webview.loadUrl(MyNet.getUrl(token, shareTextUrl));

		webview.setWebViewClient(new webViewClient());
		
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A null or empty field from either branch, such as a shop launched without
				// shop_logo, makes the tap show the failure alert instead of sharing.
				if (StringUtils.isNotEmpty(shareName)
						&& StringUtils.isNotEmpty(shareContent)
						&& StringUtils.isNotEmpty(shareTextUrl)
						&& StringUtils.isNotEmpty(shareImgUrl)) {
					Share share = new Share();
					share.showShare(WebViewHomePageActivity.this, shareName,
							shareContent, shareTextUrl, shareImgUrl);
				} else {
					AlertHelper.create1BTAlert(WebViewHomePageActivity.this,
							"分享失败");
				}
			}
		});
		
		// The header back area steps through web history and closes the screen only when none is
		// left.
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}
			}
		});
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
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
			// Returning true after loading the URL here keeps followed links inside this view.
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
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		// Back with no history closes the screen and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
