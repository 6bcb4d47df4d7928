package com.welvonor.eopen.ui.mine;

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
 * 淘宝搬家: the server's page (extra "url", MyNet.getTaoBaoMoveUrl) that moves goods from a Taobao
 * shop into this shop.
 */
public class TaoBaoMoveActivity extends BaseActivity {

	private ProgressWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("淘宝搬家");
		webView = (ProgressWebView) findViewById(R.id.webView);
		webView.setTitle(top_tittle);
		webView.getSettings().setJavaScriptEnabled(true);
		findViewById(R.id.right_RL).setVisibility(View.GONE);
		findViewById(R.id.left_RL).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("url");
		if (StringUtils.isNotEmpty(url)) {
			webView.loadUrl(url);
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
}
