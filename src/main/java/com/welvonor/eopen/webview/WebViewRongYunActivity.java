/*
 * Opens a web page passed in the intent and adds a share button only when the is_share flag is
 * set. Sharing uses the serialized goods object and the merchant name from the app. Pages can call
 * jsWxAndroid.getWxInfo to open the chat contacts screen. The left button and the system back key
 * step back through the page history before they close the screen, while the close button finishes
 * it at once.
 */
package com.welvonor.eopen.webview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.ui.im.contacts.WeChatActivity;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.ProgressWebView;

public class WebViewRongYunActivity extends BaseActivity {
	TextView right_text;
	private TextView close;
	private LinearLayout title_LL;
	private Boolean is_share;

	private ProgressWebView webview;
	private SharedPreferences sp;
	private MyApp myApp;
	private String token;
	private String codeurl;
	private String url = "";
	private TextView top_tittle;
	private ShopGoodsBean goodsBean;
	private String merchant_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		final View left_RL = findViewById(R.id.left_RL);
		final View right_RL = findViewById(R.id.right_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		close = (TextView) findViewById(R.id.close);
		title_LL = (LinearLayout) findViewById(R.id.title_LL);
		webview = (ProgressWebView) findViewById(R.id.webView);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		// A missing flag reads as false, which hides the share button.
		is_share = intent.getBooleanExtra("is_share", false);
		// Stays null when the extra is absent; the share handler depends on that.
		goodsBean = (ShopGoodsBean) intent.getSerializableExtra("goodsBean");
		myApp = (MyApp) getApplicationContext();
		merchant_name = myApp.getMerchant_Name();

		// A null or empty url leaves the view blank rather than loading anything.
		if (StringUtils.isNotEmpty(url)) {

			webview.loadUrl(url);
		}
		if (is_share) {
			right_RL.setVisibility(View.VISIBLE);
		} else {
			right_RL.setVisibility(View.GONE);
		}

		webview.setTitle(top_tittle);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.addJavascriptInterface(new JSKit(), "jsWxAndroid");

		title_LL.setVisibility(View.VISIBLE);
		webview.setWebViewClient(new webViewClient());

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

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		right_RL.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// If goodsBean is null, the first getter throws NullPointerException; the catch
				// turns that into the same failure alert as missing fields.
				try{
					// Eight values must be non-empty; a product with no lowest price, for example,
					// cannot be shared at all.
					if (StringUtils.isNotEmpty(goodsBean.getName())
							&& StringUtils.isNotEmpty(goodsBean.getDetail_url())
							&& StringUtils.isNotEmpty(goodsBean.getBpic())
							&& StringUtils.isNotEmpty(merchant_name)
							&& StringUtils.isNotEmpty(goodsBean.getLowest_price())
							&& StringUtils.isNotEmpty(goodsBean.getPrice())
							&& StringUtils.isNotEmpty(goodsBean.getSpic())
							&& StringUtils.isNotEmpty(goodsBean.getPic())) {
						Share share = new Share();
						// The goods name is passed as both title and content, and the small
						// picture is the main share image.
						share.showFigureShare(WebViewRongYunActivity.this, goodsBean.getName(), goodsBean.getName(), goodsBean.getDetail_url(), goodsBean.getSpic(), merchant_name, goodsBean.getPic(), goodsBean.getBpic(), goodsBean.getLowest_price(), goodsBean.getPrice());

					} else {
						AlertHelper.create1BTAlert(WebViewRongYunActivity.this, "分享失败");
					}
				} catch (Exception e) {
					AlertHelper.create1BTAlert(WebViewRongYunActivity.this, "分享失败");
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
	public void onBackPressed() {

		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}

	/**
	 * getWxInfo is reached from page script through the name jsWxAndroid and opens the contacts
	 * screen without extras.
	 */
	class JSKit {
		@JavascriptInterface
		public void getWxInfo() {
			Intent intent = new Intent(WebViewRongYunActivity.this,
					WeChatActivity.class);
			startActivity(intent);
		}
	}

	private class webViewClient extends WebViewClient {
		@Override
		// 所有链接都在当前webview中加载
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

	}

}
