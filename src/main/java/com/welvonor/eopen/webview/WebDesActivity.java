/*
 * Renders an HTML string passed as the "content" extra, with the "title" extra as the header text.
 * The content is loaded only when it is non-empty, with JavaScript on and UTF-8 as the encoding,
 * and links inside it open in the same view. Both the header back area and the close button finish
 * the activity, while the system back key first steps back through the page history.
 */
package com.welvonor.eopen.webview;

import android.annotation.SuppressLint;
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
 * web描述展示
 */
public class WebDesActivity extends BaseActivity {

	private ProgressWebView text;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_des);
		String content = getIntent().getStringExtra("content");
		String title = getIntent().getStringExtra("title");

		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		View close = findViewById(R.id.close);
		TextView right_text = (TextView) findViewById(R.id.right_text);
		// Caps the header at about eight em widths, narrower than the ten used by
		// NewWebViewActivity.
		top_tittle.setMaxEms(8);
		top_tittle.setText(title);
		text = (ProgressWebView) findViewById(R.id.text);
		// With empty content nothing is loaded and the view stays blank, but the client and the
		// buttons are still wired below.
		if (StringUtils.isNotEmpty(content)) {
			text.getSettings().setJavaScriptEnabled(true);
			text.getSettings().setDefaultTextEncodingName("UTF-8");
			text.loadDataWithBaseURL("",content,"text/html","UTF-8", "");
		}
		text.setWebViewClient(new webViewClient());
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (text.canGoBack()) {
					WebDesActivity.this.finish();
				} else {
					WebDesActivity.this.finish();
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WebDesActivity.this.finish();
			}
		});
	}

	/**
	 * When a link inside the content was followed, back returns to the earlier page instead of
	 * closing the screen.
	 */
	@Override
	public void onBackPressed() {
		if (text.canGoBack()) {
			text.goBack();
		} else {
			finish();
		}
	}

	/**
	 * Loads each clicked URL into this same view and returns true, so links never leave the
	 * activity.
	 */
	private class webViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
