/*
 * Shows either a product page or a courier tracking page in a progress-showing WebView, under a
 * title bar with back, close and optional share controls. onCreate reads the token and merchant
 * data from the application object. It then fetches a tracking URL over the network when the
 * ExpressDetail extra is true, or otherwise builds the page address from a url extra or the passed
 * goods bean. The share handler and the back handling all work on the webview and goodsBean fields
 * set in onCreate.
 */
package com.welvonor.eopen.ui.shop.product;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.ShopGoodsBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.ProgressWebView;

public class GoodsWebViewActivity extends BaseActivity{
	private ProgressWebView webview;
	private LinearLayout title_LL;
	private TextView top_tittle;
	TextView right_text;
	private MyApp myApp;
	private String token;
	private String merchant_name;
	private String merchant_id;
	private SharedPreferences sp;
	private Boolean is_share;
	private String codeurl;
	private TextView close;
	
	String MsgTitle = "";	
	String MsgContent = "";
	String MsgUrl = "";
	String MsgImgurl = "";
	/**
	 * Set to the fetched tracking URL or to the url extra; links followed later inside the page
	 * never update it.
	 */
	private String url="";
	private ShopGoodsBean goodsBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		myApp=(MyApp) getApplicationContext();
		sp=myApp.getMustElement();
        token = myApp.getToken();
        merchant_name = myApp.getMerchant_Name();
        merchant_id = myApp.getMerchant_id();
		
        // Both extras default to false, so an intent without them opens the goods page with
        // sharing hidden.
        boolean ExpressDetail = getIntent().getBooleanExtra("ExpressDetail", false);
        is_share = getIntent().getBooleanExtra("is_share",false);
        
		webview = (ProgressWebView)findViewById(R.id.webView);
		if(ExpressDetail){
			String Logistics_company_id = getIntent().getStringExtra("Logistics_company_id");
			String Logistics_order = getIntent().getStringExtra("Logistics_order");
			// The request is asynchronous, so the page stays blank until onDataSuccess runs;
			// network and data errors leave it blank.
			MyNet.Inst().getExpressUrl(this, token, merchant_id, Logistics_company_id, Logistics_order, new ApiCallback(){

				@Override
				public void onNetError(String data) {
					
				}

				@Override
				public void onDataSuccess(JSONObject data) {
					// Any exception while reading data.url or loading it is caught here, so a
					// malformed response leaves the page empty.
					try {
						JSONObject dataobj = data.getJSONObject("data");
						url = dataobj.getString("url");
						webview.loadUrl(url);
					} catch (Exception e) {
						
					}
				}

				@Override
				public void onDataError(JSONObject data) {
					
				}
				
			});
		}else{
			
			// Only this branch sets goodsBean, yet the share handler below reads it in both modes.
			goodsBean=(ShopGoodsBean) getIntent().getSerializableExtra("goodsBean");
			url = getIntent().getStringExtra("url");
			// A non-empty url extra takes precedence over the bean's detail URL; either one goes
			// through MyNet.getUrl with the token.
			if(StringUtils.isEmpty(url)){
				webview.loadUrl(MyNet.getUrl(token, goodsBean.getDetail_url()));
			}else{
				webview.loadUrl(MyNet.getUrl(token, url));
			}
			
		}
		
		top_tittle=(TextView) findViewById(R.id.top_tittle);
		final View left_RL = findViewById(R.id.left_RL);
		final View right_RL = findViewById(R.id.right_RL);
		right_text=(TextView) findViewById(R.id.right_text);
		close=(TextView) findViewById(R.id.close);
		title_LL=(LinearLayout) findViewById(R.id.title_LL);
		
		webview.setTitle(top_tittle);
		webview.getSettings().setJavaScriptEnabled(true );
		title_LL.setVisibility(View.VISIBLE);

		// This only shows or hides the share area; its click handler is attached either way.
		if(is_share){
			right_RL.setVisibility(View.VISIBLE);
		}else{
			right_RL.setVisibility(View.GONE);
		}
		webview.setWebViewClient( new webViewClient ());
				
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Steps back through WebView history first and finishes only when there is none,
				// as onBackPressed does.
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}
			}
		});
		// Close finishes at once, ignoring page history.
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					finish();
				
			}
		});
		
		right_RL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try {
					Share share = new Share();

					// All eight values present (name, detail URL, spic, merchant name, pic, bpic,
					// lowest price, price) give the figure share. Otherwise name, detail URL and
					// spic give the plain share, with the name used as both title and text. In
					// ExpressDetail mode goodsBean is null, so this throws and the catch makes the
					// tap do nothing.
					if(StringUtils.isNotEmpty(goodsBean.getName())&&StringUtils.isNotEmpty(goodsBean.getDetail_url())&&StringUtils.isNotEmpty(goodsBean.getSpic())&&
							StringUtils.isNotEmpty(merchant_name)&&StringUtils.isNotEmpty(goodsBean.getPic())&&StringUtils.isNotEmpty(goodsBean.getBpic())&&StringUtils.isNotEmpty(goodsBean.getLowest_price())&&StringUtils.isNotEmpty(goodsBean.getPrice())){
						share.showFigureShare(GoodsWebViewActivity.this, goodsBean.getName(),goodsBean.getName(),goodsBean.getDetail_url(), goodsBean.getSpic(),merchant_name,goodsBean.getPic(),goodsBean.getBpic(),goodsBean.getLowest_price(),goodsBean.getPrice());
					}else{
						if(StringUtils.isNotEmpty(goodsBean.getName())&&StringUtils.isNotEmpty(goodsBean.getDetail_url())&&StringUtils.isNotEmpty(goodsBean.getSpic())){	
							share.showShare(GoodsWebViewActivity.this, goodsBean.getName(),goodsBean.getName(),goodsBean.getDetail_url(), goodsBean.getSpic());
						}else{
							// The alert joins StringUtils.getString results for each field, and
							// getListString for the pic list, followed by a fixed suffix.
							AlertHelper.create1BTAlert(GoodsWebViewActivity.this, StringUtils.getString(goodsBean.getName(),"name")+StringUtils.getString(goodsBean.getDetail_url(),"detail_url")+StringUtils.getString(goodsBean.getSpic(),"spic")+StringUtils.getString(goodsBean.getBpic(),"Bpic")+StringUtils.getString(merchant_name,"merchant_name")+StringUtils.getString(goodsBean.getLowest_price(),"lowest_price")+StringUtils.getString(goodsBean.getPrice(),"price")+StringUtils.getListString(goodsBean.getPic(),"pic")+"缺失");

						}
					}
				} catch (Exception e) {
					
				}
				
			}
		});
	}


	/**
	 * Inflates R.menu.main; returning true lets the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}


	/**
	 * Loads every clicked link inside this same WebView and returns true so no other app handles
	 * it; these URLs skip MyNet.getUrl.
	 */
	private class webViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view. loadUrl(url);
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}
	}
}
