/*
 * Opens a web page in a progress-aware web view, choosing what to load from the launching intent's
 * extras. onCreate reads the session token and merchant id from the application object, then walks
 * a fixed chain of cases: a registration URL, an order's logistics page fetched from the server
 * first, a shareable shop page, a code URL, a URL needing no login, and finally a plain URL. The
 * first case that matches wins, and most cases wrap their URL with the token through MyNet.getUrl
 * before loading. Back, from the header or the hardware key, steps through web history before
 * closing.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.view.ProgressWebView;

import org.apache.commons.lang3.StringUtils;

public class WebViewActivity extends BaseActivity {
	private ProgressWebView webview;
	public String url = "";
	private String title = "";
	private TextView close;
	private LinearLayout title_LL;
	private String flag_shop_url;
	private String flag_title;
	private String flag_logo;
	private String codeurl;
	private String businessCollegeurl;
	private String imgurl;
	private String content;
	private boolean is_need_token;
	private Handler mHandler;
	private boolean isRegist;
	private OrderGoodsBean order;
	TextView right_text;

	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;
	private String owner_id;
	
	private TextView top_tittle;
	String MsgTitle = "";
	String MsgContent = "";
	String MsgUrl = "";
	String MsgImgurl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		top_tittle = (TextView) findViewById(R.id.top_tittle);
		View left_RL = findViewById(R.id.left_RL);
		View right_RL = findViewById(R.id.right_RL);
		 right_text = (TextView) findViewById(R.id.right_text);
		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		owner_id = myApp.getOwner_id();
		close=(TextView)findViewById(R.id.close);
		title_LL=(LinearLayout)findViewById(R.id.title_LL);
		webview = (ProgressWebView) findViewById(R.id.webView);
		webview.setTitle(top_tittle);
		webview.getSettings().setJavaScriptEnabled(true);
		Intent intent = getIntent();
		mHandler = new Handler();
		
		flag_shop_url = intent.getStringExtra("flag_shop_url");
		flag_title = intent.getStringExtra("flag_title");
		flag_logo = intent.getStringExtra("flag_logo");
		
		order = (OrderGoodsBean) getIntent().getSerializableExtra("order");
		codeurl = intent.getStringExtra("codeurl");
		// Defaults to true, so unless an earlier case matches, a caller that omits this extra
		// falls through to the token-wrapped last branch.
		is_need_token = intent.getBooleanExtra("is_need_token", true);
		isRegist = intent.getBooleanExtra("isRegist", false);
		// Checked first: a registration launch loads the raw url extra with no token and ignores
		// any order or shop extras sent alongside it.
		if(isRegist){
			url=intent.getStringExtra("url");
			title=intent.getStringExtra("title");
			right_RL.setVisibility(View.GONE);
			webview.loadUrl(url);
			webview.setWebViewClient(new webViewClient());
		}else if (order != null) {
			// 物流信息：先取链接再加载
			title_LL.setVisibility(View.GONE);
			// The page address is not known up front; the logistics endpoint is asked for it with
			// the order number, and the load happens only in the success callback.
			MyNet.Inst().Express(this, token, merchant_id,
					order.getOrder_sn(), new ApiCallback() {
						@Override
						public void onNetError(String data) {
							// A new alert is built only while netAlert is still null, so an
							// existing one is reused.
							if (netAlert == null) {
								netAlert = AlertHelper.create1BTAlert(WebViewActivity.this, data);
							}
						}

						@Override
						public void onDataSuccess(JSONObject data) {
							try {
								// The response's data field is itself a JSON string, so it is
								// parsed a second time to reach url; any failure here is caught
								// and only printed, leaving the view without a load.
								String info = data.getString("data");
								JSONObject obj = JSON.parseObject(info);
								url = obj.getString("url");
								webview.loadUrl(MyNet.getUrl(token, url));
								// Uses the stock client here, not the inner one, so link handling
								// is left to WebView's default.
								webview.setWebViewClient(new WebViewClient());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onDataError(JSONObject data) {
							AlertHelper.create1BTAlert(WebViewActivity.this,
									data.getString("msg"));
						}
					});
		} else if (flag_title != null && !flag_title.equals("")
				|| flag_shop_url != null && !flag_shop_url.equals("")
				|| flag_logo != null && !flag_logo.equals("")) {
					// 商城页面，可分享
						right_RL.setVisibility(View.VISIBLE);
						right_RL.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								String title = flag_title;
								String content = "点开微商城推荐这家店:" + flag_title;
								// content always starts with fixed text and is never empty, so in
								// practice sharing fails when the title, shop URL or logo is null
								// or empty.
								if (!StringUtils.isNotEmpty(title)
										|| !StringUtils.isNotEmpty(content)
										|| !StringUtils.isNotEmpty(flag_shop_url)
										|| !StringUtils.isNotEmpty(flag_logo)) {
									AlertHelper.create1BTAlert(WebViewActivity.this, "分享失败");
								} else {

									Share share = new Share();
									share.showShare(WebViewActivity.this, title,
											content, flag_shop_url, flag_logo);
								}
							}
						});
						webview.loadUrl(MyNet.getUrl(token, flag_shop_url));
						webview.setWebViewClient(new webViewClient());

		} else if (StringUtils.isNotEmpty(codeurl)) {
			webview.loadUrl(MyNet.getUrl(token, codeurl));
			webview.setWebViewClient(new webViewClient());
		}else if(!is_need_token){//不需要人和登录状态的web网页，直接加载
			url=intent.getStringExtra("url");
			title=intent.getStringExtra("title");
			webview.loadUrl(url);
			webview.setWebViewClient(new webViewClient());
		}else{
			//其他跳转
			right_RL.setVisibility(View.GONE);
			title_LL.setVisibility(View.VISIBLE);
			url=intent.getStringExtra("url");
			title=intent.getStringExtra("title");
			webview.loadUrl(MyNet.getUrl(token, url));
			webview.setWebViewClient(new webViewClient());
			
		}
		

		left_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (webview.canGoBack()) {
					webview.goBack();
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
			// Returning true marks the navigation as handled, and the loadUrl above performs it in
			// this same view instead of an external browser.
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

	// 点击返回键回退网页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		// Back with no history closes the screen and returns false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	
}
