/*
 * Shows a shop page or any other page in a WebView, with back navigation and optional sharing. The
 * target comes from a non-empty "url" extra or, failing that, from the "shop" ShopTextBean extra.
 * Either way it is passed through MyNet.getUrl with the user's token before loading, while
 * shop_url keeps the raw address for sharing. The share button always shows for shops; for plain
 * URLs it shows only if "isShare" is true.
 */
package com.welvonor.eopen;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopTextBean;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.ProgressWebView;

import org.apache.commons.lang3.StringUtils;

public class ShopWebViewActivity extends BaseActivity {

	private ShopTextBean shop;
	private String token;
	private MyApp myApp;
	private TextView top_tittle;

	/**
	 * The address as received, used for sharing; url holds the token-bearing address that is
	 * actually loaded.
	 */
	public String shop_url = "";
	public String url = "";

	public String merchant_name;
	public String shop_desc;
	public String shop_logo;

	private ProgressWebView webview;
	private TextView close;
	TextView right_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		myApp = ((MyApp) getApplicationContext());
		token = myApp.getToken();
		top_tittle = (TextView) this.findViewById(R.id.top_tittle);

		View left_RL = this.findViewById(R.id.left_RL);
		View right_RL = this.findViewById(R.id.right_RL);
		close = (TextView) this.findViewById(R.id.close);
		right_text = (TextView) this.findViewById(R.id.right_text);
		
		// A non-empty "url" extra takes priority; the "shop" extra is read only when it is absent
		// or empty.
		if (StringUtils.isNotEmpty(getIntent().getStringExtra("url"))) {
			url = getIntent().getStringExtra("url");
			shop_url = url;
			url = MyNet.getUrl(token, url);
			if(getIntent().getBooleanExtra("isShare", false)){
				right_RL.setVisibility(View.VISIBLE);
			}else{
				right_RL.setVisibility(View.GONE);
			}
		} else {
			// This branch needs a "shop" extra; its fields are copied here for the share dialog.
			shop = (ShopTextBean) getIntent().getSerializableExtra("shop");
			shop_url = shop.getShop_url();
			merchant_name = shop.getMerchant_name();
			shop_desc = shop.getShop_desc();
			shop_logo = shop.getShop_logo();
			url = MyNet.getUrl(token, shop_url);
			right_RL.setVisibility(View.VISIBLE);
		}

		webview = (ProgressWebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setTitle(top_tittle);
		webview.loadUrl(url);
		// Links are loaded in this same WebView by returning true. These follow-on addresses are
		// not passed through MyNet.getUrl.
		webview.setWebViewClient(new webViewClient());

		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Steps back through the WebView's history first and closes the screen only from
				// the first page.
				if (webview.canGoBack()) {
					webview.goBack();// 返回前一个页面
				} else {
					finish();
				}

			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Share share = new Share();
				// For a shop, the share uses the merchant name and description. For a plain URL,
				// the page title fills both fields and shop_logo stays null.
				String title = shop != null ? merchant_name : webview.getTitle();
				String desc = shop != null ? shop_desc : title;
				share.showShare(ShopWebViewActivity.this, title,
						desc, shop_url, shop_logo);
			}
		});

	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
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
		// The hardware back key behaves like the left button: history first, then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
