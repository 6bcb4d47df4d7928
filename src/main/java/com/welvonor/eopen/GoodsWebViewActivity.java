/*
 * Shows a product's detail page in a WebView, with an optional share button. onCreate takes the
 * ShopGoodsBean and the is_share flag from the intent, loads the detail URL built by MyNet.getUrl
 * with the session token, and wires back, close and share. Links open inside the same WebView.
 * Both the title's back button and the hardware back key step through the page history before
 * finishing.
 */
package com.welvonor.eopen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.ProgressWebView;

import org.apache.commons.lang3.StringUtils;

public class GoodsWebViewActivity extends BaseActivity {
	private String codeurl;
	public String url = "";
	String MsgTitle = "";
	String MsgContent = "";
	String MsgUrl = "";
	String MsgImgurl = "";
	private MyApp myApp;
	private SharedPreferences sp;
	private TextView top_tittle, close;
	TextView right_text;
	private Boolean is_share;
	private ProgressWebView webview;
	private LinearLayout title_LL;
	private ShopGoodsBean goodsBean;
	private String merchant_name, token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// goodsBean must be present in the intent, because the URL load and the share handler both
		// dereference it.
		goodsBean = (ShopGoodsBean) getIntent().getSerializableExtra(
				"goodsBean");
		// Without the is_share extra the flag is false and the share button stays hidden.
		is_share = getIntent().getBooleanExtra("is_share", false);
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		right_text = (TextView) findViewById(R.id.right_text);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_name = myApp.getMerchant_Name();
		close = (TextView) findViewById(R.id.close);
		title_LL = (LinearLayout) findViewById(R.id.title_LL);
		webview = (ProgressWebView) findViewById(R.id.webView);
		webview.setTitle(top_tittle);
		webview.getSettings().setJavaScriptEnabled(true);
		title_LL.setVisibility(View.VISIBLE);
		if (is_share) {
			right_RL.setVisibility(View.VISIBLE);
		} else {
			right_RL.setVisibility(View.GONE);
		}
		webview.loadUrl(MyNet.getUrl(token, goodsBean.getDetail_url()));
		webview.setWebViewClient(new webViewClient());

		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The title's back button mirrors the back key: it pops WebView history first and
				// finishes only when none is left.
				if (webview.canGoBack()) {
					webview.goBack();
				} else
					finish();

			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Close finishes at once, whatever history the WebView holds.
				finish();
			}
		});
		right_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sharing needs every listed field non-empty and at least one picture, or a
				// one-button alert is shown instead; any exception thrown while sharing is caught
				// and ignored, so no message appears.
				try {
					if (StringUtils.isNotEmpty(goodsBean.getName())
							&& StringUtils.isNotEmpty(goodsBean.getDetail_url())
							&& StringUtils.isNotEmpty(goodsBean.getBpic())
							&& StringUtils.isNotEmpty(merchant_name)
							&& StringUtils.isNotEmpty(goodsBean
									.getLowest_price())
							&& StringUtils.isNotEmpty(goodsBean.getPrice())
							&& goodsBean.getPic() != null && !goodsBean.getPic().isEmpty()
							&& StringUtils.isNotEmpty(goodsBean.getSpic())) {
						Share share = new Share();
						share.showFigureShare(GoodsWebViewActivity.this,
								goodsBean.getName(), goodsBean.getName(),
								goodsBean.getDetail_url(),goodsBean.getSpic(),
								merchant_name, goodsBean.getPic(),
								goodsBean.getBpic(),
								goodsBean.getLowest_price(), goodsBean.getPrice());

					} else {
						AlertHelper.create1BTAlert(GoodsWebViewActivity.this,
								"分享失败");
					}
				} catch (Exception e) {
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Returning true lets the inflated R.menu.main be shown.
		return true;
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is loaded into this same WebView, and returning true marks the URL as
			// handled here rather than by another app.
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; with none left it finishes and returns false, and
		// every other key goes to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
