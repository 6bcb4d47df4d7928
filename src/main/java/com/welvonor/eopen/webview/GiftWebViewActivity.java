/*
 * Shows the wish-list page from the "wishUrl" extra in a ProgressWebView under a title bar. The
 * fixed title is replaced by each page's own title as it arrives. Links open in the same view, and
 * back walks the page history before closing. Subclasses can override pageTitle and pageUrl to
 * show another page on the same screen.
 */
package com.welvonor.eopen.webview;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.ProgressWebView;

/**
 * 我的心愿单: the wish-list page (extra "wishUrl", the "wish" of userInfo).
 */
public class GiftWebViewActivity extends BaseActivity {

	private ProgressWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText(pageTitle());
		webView = (ProgressWebView) findViewById(R.id.webView);
		webView.setTitle(top_tittle);
		webView.getSettings().setJavaScriptEnabled(true);
		// The right-hand button of the title bar is hidden here.
		findViewById(R.id.right_RL).setVisibility(View.GONE);
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button takes the same path as the back key: page history first.
				onBackPressed();
			}
		});
		findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the link in this view and returns true, so the link does not leave for
				// another app.
				view.loadUrl(url);
				return true;
			}
		});
		String url = pageUrl();
		// Without the extra, nothing is loaded and the page stays blank.
		if (StringUtils.isNotEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	protected String pageTitle() {
		return "我的心愿单";
	}

	protected String pageUrl() {
		return getIntent().getStringExtra("wishUrl");
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
