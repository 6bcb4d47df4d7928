package com.welvonor.eopen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A WebView with a thin progress bar along its top edge while a page loads. setTitle hands it the
 * title bar's TextView, which then shows each page's title; setShareView hands it a share button
 * that is shown once a page has finished loading.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar progressbar;
	private TextView titleView;
	private View shareView;

	public ProgressWebView(Context context) {
		this(context, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				getResources().getDisplayMetrics());
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, height, 0, 0));
		progressbar.setMax(100);
		addView(progressbar);
		setWebChromeClient(new ProgressChromeClient());
	}

	public void setTitle(TextView titleView) {
		this.titleView = titleView;
	}

	public void setShareView(View shareView) {
		this.shareView = shareView;
		shareView.setVisibility(View.GONE);
	}

	public class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				progressbar.setVisibility(GONE);
				if (shareView != null) {
					shareView.setVisibility(View.VISIBLE);
				}
			} else {
				progressbar.setVisibility(VISIBLE);
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (titleView != null && title != null) {
				titleView.setText(title);
			}
			super.onReceivedTitle(view, title);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// the bar stays at the top of the visible area
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressbar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
