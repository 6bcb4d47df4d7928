/*
 * Shows an HTML string from the intent's "content" extra in a progress-aware web view, titled from
 * the "title" extra. Links tapped in the page reload inside the same view through the inner
 * client, and both the header's back area and the close button end the screen.
 */
package com.welvonor.eopen;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvonor.eopen.view.ProgressWebView;

import org.apache.commons.lang3.StringUtils;

public class WebDesActivity extends BaseActivity{
	private ProgressWebView text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_des);
		String content = getIntent().getStringExtra("content");
		String title=getIntent().getStringExtra("title");
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		View close=findViewById(R.id.close);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		top_tittle.setMaxEms(8);
		top_tittle.setText(title);
		text = (ProgressWebView) findViewById(R.id.text);
		// Nothing is loaded when content is null or empty; the view stays blank but the title and
		// buttons still work.
		if (StringUtils.isNotEmpty(content)) {

			text.getSettings().setJavaScriptEnabled(true);
			text.getSettings().setDefaultTextEncodingName("UTF-8");
			// The HTML is rendered from the string itself rather than fetched from a URL, and
			// JavaScript is enabled beforehand so scripts in this first render run.
			text.loadDataWithBaseURL("", content, "text/html", "UTF-8", "");
		}

		text.setWebViewClient(new webViewClient());
		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (text.canGoBack()) {
					finish();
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
	}

	// 防止网页加载的时候重新开一个浏览器继续加载 //调用自己的浏览器
		private class webViewClient extends WebViewClient {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true marks the navigation as handled, keeping
				// it inside this view.
				view.loadUrl(url);
				return true;
			}

		}
		// 点击返回键关闭页面
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// With page history, Back closes the screen and consumes the key; otherwise the
			// default handling runs.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && text.canGoBack()) {
				finish();
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}
}
