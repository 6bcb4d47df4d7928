/*
 * Opens a web page in a ProgressWebView, taking its URL, title and share data from Intent extras;
 * the "class" extra picks one of four setups. Every branch loads MyNet.getUrl(token, url), so the
 * token is read before the branch runs. The three named sources also show a share button. For
 * "SuppliersMsgActivity", a JavaScript bridge lets the page push its own share data, which the
 * button prefers over the Intent values. Back and the left button step through WebView history
 * before closing, and the close button always finishes.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.ProgressWebView;

import org.apache.commons.lang3.StringUtils;

public class MessageWebViewActivity extends BaseActivity {

	private TextView top_tittle;

	private ProgressWebView webview;

	private OrderGoodsBean order;
	private String token;

	private String owner_id;

	/**
	 * Reassigned by each branch. The share listeners read it when clicked, not when created.
	 */
	public String url = "";

	private String title = "";
	TextView right_text;
	private String classform;
	private String flag_shop_url;
	private String flag_title;
	private String flag_logo;
	private MyApp myApp;
	private SharedPreferences sp;
	private String merchant_id;
	private String codeurl;

	private String imgurl;

	private String content;
	private LinearLayout title_LL;
	private Handler mHandler;
	/**
	 * These four fields stay empty strings until page JavaScript calls getShareInfo.
	 */
	String MsgTitle = "";
	String MsgContent = "";
	String MsgUrl = "";
	String MsgImgurl = "";

	private TextView close;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagewebview);

		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		close = (TextView) findViewById(R.id.close);
		right_text = (TextView) findViewById(R.id.right_text);
		webview = (ProgressWebView) findViewById(R.id.webView);
		webview.setTitle(top_tittle);
		owner_id = myApp.getOwner_id();
		close = (TextView) findViewById(R.id.close);
		title_LL = (LinearLayout) findViewById(R.id.title_LL);
		webview = (ProgressWebView) findViewById(R.id.webView);
		webview.getSettings().setJavaScriptEnabled(true);
		Intent intent = getIntent();
		mHandler = new Handler();
		
		// 通过Intent参数,区别是从哪个Activity跳转过来的
		classform = intent.getStringExtra("class");

		flag_shop_url = intent.getStringExtra("flag_shop_url");

		flag_title = intent.getStringExtra("flag_title");
		flag_logo = intent.getStringExtra("flag_logo");
		order = (OrderGoodsBean) getIntent().getSerializableExtra("order");
		codeurl = intent.getStringExtra("codeurl");


		if("BusinessCollegeActivity".equals(classform)){
			url = intent.getStringExtra("BusinessCollegeurl");
			title = intent.getStringExtra("title");
			imgurl = intent.getStringExtra("imgurl");
			content = intent.getStringExtra("content");
			// Caps the title at 8 ems; the other share branches allow 10.
			top_tittle.setMaxEms(8);                                          
			top_tittle.setText(title);
			webview.loadUrl(MyNet.getUrl(token, url));
			// The client is attached after the first load starts. From then on, links clicked in
			// the page load in this WebView.
			webview.setWebViewClient(new webViewClient());
			right_RL.setVisibility(View.VISIBLE);

			right_RL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Share share = new Share();

					// Both arms pass the same text, since toString on a String returns that
					// string. Null or empty content reaches showShare unchanged.
					if(StringUtils.isNotEmpty(content))
						share.showShare(MessageWebViewActivity.this, title, content.toString(), url, imgurl);
					else
						share.showShare(MessageWebViewActivity.this, title, content, url, imgurl);

				}
			});

		}

		else if("SystemNoticeActivity".equals(classform)){

			title = intent.getStringExtra("title");
			url = intent.getStringExtra("SystemNoticeurl");
			imgurl = intent.getStringExtra("imgurl");
			content = intent.getStringExtra("content");
			top_tittle.setMaxEms(10);                                          
			top_tittle.setText(title);
			webview.loadUrl(MyNet.getUrl(token, url));
			webview.setWebViewClient(new webViewClient());

			right_RL.setVisibility(View.VISIBLE);
			right_RL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//调用分享页面
					Share share = new Share();
					if(StringUtils.isNotEmpty(content))		
						share.showShare(MessageWebViewActivity.this, title, content.toString(), url, imgurl);
					else
						share.showShare(MessageWebViewActivity.this, title, content, url, imgurl);

				}
			});

		}else if("SuppliersMsgActivity".equals(classform)){
			url = intent.getStringExtra("url");
			content = intent.getStringExtra("content");
			imgurl = intent.getStringExtra("imgurl");
			title = intent.getStringExtra("title");
			top_tittle.setMaxEms(10);
			top_tittle.setText(title);
			webview.loadUrl(MyNet.getUrl(token, url));
			webview.setWebViewClient(new webViewClient());
			webview.getSettings().setJavaScriptEnabled(true);
			// Exposes an mJavaScriptinterface instance to page script as the global "JSmeg". Only
			// its @JavascriptInterface method, getShareInfo, is callable from the page.
			webview.addJavascriptInterface(new mJavaScriptinterface(), "JSmeg");

			right_RL.setVisibility(View.VISIBLE);
			right_RL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Page-supplied data wins only when all four values are non-empty. For
					// example, if the page sets title, text and link but leaves the image empty,
					// the Intent's title, content, url and imgurl are shared instead.
					if(StringUtils.isNotEmpty(MsgTitle)&&StringUtils.isNotEmpty(MsgContent)&&StringUtils.isNotEmpty(MsgUrl)&&StringUtils.isNotEmpty(MsgImgurl)){

						Share share = new Share();
						share.showShare(MessageWebViewActivity.this, MsgTitle, MsgContent, MsgUrl, MsgImgurl);
					}else{
						Share share = new Share();
						share.showShare(MessageWebViewActivity.this, title, content, url, imgurl);
					}
				}
			});

		}else{
			// Any other or missing "class" lands here: no share button, the title bar is shown,
			// and the page comes from the "url" extra.
			right_RL.setVisibility(View.GONE);
			title_LL.setVisibility(View.VISIBLE);
			url = intent.getStringExtra("url");
			title = intent.getStringExtra("title");
			top_tittle.setText(title);
			webview.loadUrl(MyNet.getUrl(token, url));
			webview.setWebViewClient(new webViewClient());
		}

		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back through pages visited inside the WebView first, and leaves the screen
				// only when there is no history.
				if (webview.canGoBack())
				{
					webview.goBack();
				}
				else
				{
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With WebView history, the back key steps back and is consumed. Without it, the activity
		// finishes and false is returned, so default handling also sees the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) // 表示按返回键
		{
			webview.goBack(); // 后退
			return true; // 已处理
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
		}
		return false;
	}

	private	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);
			return true;
		}
	}

	final class DemoJavaScriptInterface {
		public void clickOnAndroid() {
			// mHandler was created in onCreate, so the posted call runs on the UI thread, where
			// WebView methods must be called. It then invokes the page's wave() function.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					webview.loadUrl("javascript:wave()");
				}
			});
		}
	}
	/**
	 * 获取消息页面的分享内容
	 */
	class mJavaScriptinterface{
		/**
		 * Page script calls this on a background thread, not the UI thread. It only stores the
		 * values for the share button. Arguments come in the order text, link, title, image,
		 * unlike showShare's order of title, text, link, image.
		 */
		@JavascriptInterface
		public void getShareInfo(String customDesc,//分享内容
				String customUrl,//分享链接
				String customTitle,//分享标题
				String customImg//分享图片
				){
			MsgTitle = customTitle;
			MsgContent = customDesc;
			MsgUrl = customUrl;
			MsgImgurl = customImg;
		}    
	}

}
