/*
 * Shows a product or shop page in a web view and lets the user share it. The intent extras pick
 * the four share fields: product values first, then shop values, which replace them when a shop
 * URL is given. The share URL, together with the app token, builds the first page to load. After
 * each page finishes, a script tag is added to it. The share button calls the page's
 * androidGetInfo function, and page script can hand title, description, link and image back
 * through the jsAndroid bridge, which opens the share sheet or an error alert.
 */
package com.welvonor.eopen.webview;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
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

public class WebViewHomePageActivity extends BaseActivity {

	ProgressWebView webView;
	TextView right_text;
	public String product_name = "";
	public String product_img = "";
	public String product_url = "";

	private ProgressWebView webview;
	private MyApp myApp;
	private SharedPreferences sp;
	private String token, merchant_id;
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
		final View left_RL = findViewById(R.id.left_RL);
		final View right_RL = findViewById(R.id.right_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		right_text.setBackgroundResource(R.drawable.friend_share);
		webview = (ProgressWebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();

		product_name = getIntent().getStringExtra("product_name");
		product_img = getIntent().getStringExtra("product_img");
		product_url = getIntent().getStringExtra("product_url");

		// All three product extras must be non-empty, or the share fields keep their empty
		// defaults.
		if (StringUtils.isNotEmpty(product_name)
				&& StringUtils.isNotEmpty(product_img)
				&& StringUtils.isNotEmpty(product_url)) {
			shareName = product_name;
			shareContent = product_name;
			shareTextUrl = product_url;
			shareImgUrl = product_img;
		}

		shop_url = getIntent().getStringExtra("shop_url");
		shop_logo = getIntent().getStringExtra("shop_logo");
		shop_desc = getIntent().getStringExtra("shop_desc");
		shop_name = getIntent().getStringExtra("shop_name");

		// A non-empty shop URL wins over product data, so an intent carrying both shares the shop;
		// the shop name, description and logo are copied even if they are null.
		if (StringUtils.isNotEmpty(shop_url)) {
			shareName = shop_name;
			shareContent = shop_desc;
			shareTextUrl = shop_url;
			shareImgUrl = shop_logo;
		}

		top_tittle.setMaxEms(8);
		webview.setTitle(top_tittle);
		// If neither branch ran, shareTextUrl is still "" when the URL is built.
		webview.loadUrl(MyNet.getUrl(token, shareTextUrl));

		webview.setWebViewClient(new webViewClient());
		// JS内容
		js = "var newscript = document.createElement(\"script\");";
		js += "newscript.src=\"" + MyNet.local("https://www.webshop.example/resource/js/androidgetinfo.js") + "\";";
		js += "document.body.appendChild(newscript);";
		webview.addJavascriptInterface(new JSKit(), "jsAndroid");

		// 图片分享
		right_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// mHandler was created on the main thread when the activity was built, so the
				// WebView call runs on the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {// onclick动作
						webview.loadUrl("javascript:androidGetInfo()");
					}
				});

			}
		});

		left_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}
			}
		});

	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true only when the key was used to step back in history; for other keys, and
		// after finish(), it returns false.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			// 当webview不是处于第一页面时，返回上一个页面
			webview.goBack();
			ret = true;

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当webview处于第一页面时,直接退出程序
			finish();
		}
		return ret;
	}

	@Override
	public void onBackPressed() {

		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	String MsgTitle = "";
	String MsgContent = "";
	String MsgUrl = "";
	String MsgImgurl = "";
	private Handler mHandler = new Handler();
	String js;

	class JSKit {
		@JavascriptInterface
		public void getShareInfo(String customUrl, String customTitle,
				String customImg, String customDesc) {
			MsgTitle = customTitle;
			MsgContent = customDesc;
			MsgUrl = customUrl;
			MsgImgurl = customImg;

			// An empty description falls back to the title: title "Shoes" with description ""
			// shares "Shoes" as both title and content.
			if (StringUtils.isEmpty(MsgContent)) {
				MsgContent = MsgTitle;
			}

			// All four values must be non-empty to share; a page that sends no image URL, for
			// example, gets the failure alert instead.
			if (StringUtils.isNotEmpty(MsgTitle)
					&& StringUtils.isNotEmpty(MsgContent)
					&& StringUtils.isNotEmpty(MsgUrl)
					&& StringUtils.isNotEmpty(MsgImgurl)) {
				Share share = new Share();
				share.showShare(WebViewHomePageActivity.this, MsgTitle,
						MsgContent, MsgUrl, MsgImgurl);
			} else {
				AlertHelper.create1BTAlert(WebViewHomePageActivity.this, "分享失败！");
			}

		}
	}

	private class webViewClient extends WebViewClient {
		@Override
		// 所有链接都在当前webview中加载
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Runs after every finished page, including back navigation, so the script tag is
			// added again each time.
			webview.loadUrl("javascript:" + js);
		}
	}

}
