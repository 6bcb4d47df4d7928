/*
 * Shows a web page in a progress-aware WebView and reads different intent extras depending on the
 * "class" extra, which names the screen that launched it. Each branch sets the header title, loads
 * the address through MyNet.getUrl with the stored token, and installs webViewClient so later
 * links open in the same view. Three branches wire the right header button to Share.showShare,
 * which needs title, content, url and imgurl all non-empty and otherwise shows an alert. For
 * supplier messages, page script can push its own share data through the "JSmeg" bridge, and the
 * button prefers that data. The header back button and the Back key step through web history
 * before closing.
 */
package com.welvonor.eopen.ui.message;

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

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.OrderGoodsBean;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.ProgressWebView;

public class MessageWebViewActivity extends BaseActivity{
	private TextView top_tittle;
	private String token;
	private TextView close;
	private String classform ;
	private ProgressWebView webview;
	/**
	 * Holds the page address from the intent and doubles as the shared link; the empty default is
	 * replaced in every branch, and becomes null if the extra is missing.
	 */
	public String url ="";
	private String title = "";
	private OrderGoodsBean order;
	private String content;
	private String imgurl;
	private String flag_shop_url;
	private String flag_title;
	private String flag_logo;
	private String codeurl;
	private String merchant_id;
	TextView right_text;
	private String showabstract;
	private String owner_id;
	/**
	 * Created in onCreate on the main thread, so work posted to it runs there; only
	 * DemoJavaScriptInterface posts to it.
	 */
	private Handler mHandler;
	private LinearLayout title_LL;
	private MyApp myApp;
	private SharedPreferences  sp;
	private String businessCollegeurl;





@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_messagewebview);
	myApp = (MyApp) getApplicationContext();
	sp =  myApp.getMustElement();
	token = myApp.getToken();
	merchant_id = myApp.getMerchant_id();
	top_tittle  = (TextView) findViewById(R.id.top_tittle); 
	final View  left_RL = findViewById(R.id.left_RL);
	View right_RL = findViewById(R.id.right_RL);
	close = (TextView) findViewById(R.id.close);
	right_text = (TextView) findViewById(R.id.right_text);
	webview = (ProgressWebView) findViewById(R.id.webView);
	webview.setTitle(top_tittle);
	owner_id = myApp.getOwner_id();
	title_LL = (LinearLayout) findViewById(R.id.title_LL);
	//由于需要链接内置js脚本，所以必须设置此选项
	webview.getSettings().setJavaScriptEnabled(true);
	

	Intent intent  = getIntent();
	mHandler = new Handler();
	 // Selects the branch below; a null or unrecognised value falls through to the plain-page
	 // branch at the end.
	 classform = intent.getStringExtra("class");
	flag_shop_url = intent.getStringExtra("flag_shop_url");
	flag_title =intent.getStringExtra("flag_title");
	flag_logo =intent.getStringExtra("flag_logo");
	order = (OrderGoodsBean) getIntent().getSerializableExtra("order");
	 codeurl = intent.getStringExtra("codeurl");

		
	
	if ("BusinessCollegeActivity".equals(classform)) {
		url = intent.getStringExtra("BusinessCollegeurl");
		title = intent.getStringExtra("title");
		imgurl = intent.getStringExtra("imgurl");
		content = intent.getStringExtra("content");
		
		// Caps the title width at eight ems so long titles do not push the header buttons aside.
		top_tittle.setMaxEms(8);
		top_tittle.setText(title);
		top_tittle.setTextSize(18);
		 //使用MyNet.getUrl(String token,String url)来获取新的Url
		webview.loadUrl(MyNet.getUrl(token,url));
		webview.setWebViewClient(new webViewClient());
           
		  // The button is always shown here, so missing share data is reported only when it is
		  // clicked.
		  right_RL.setVisibility(View.VISIBLE);
		  right_RL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					Share  share = new Share();
					if (StringUtils.isNotEmpty (title)&& 
							StringUtils.isNotEmpty(content) && 
							StringUtils.isNotEmpty(url)&& 
							StringUtils.isNotEmpty(imgurl)) {
								share.showShare(MessageWebViewActivity.this, title, content, url, imgurl);
							} else {
								AlertHelper.create1BTAlert(MessageWebViewActivity.this,"分享失败");
							}
						
						} 
					
				});
		
		
	} else if ("SystemNoticeActivity".equals(classform)) {
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("SystemNoticeurl");
		imgurl = intent.getStringExtra("imgurl");
		content = intent.getStringExtra("content");
		
		top_tittle.setMaxEms(8);
		top_tittle.setText(title);
		top_tittle.setTextSize(18);
		 //使用MyNet.getUrl(String token,String url)来获取新的Url
    	//系统公告在这里调用这一句 
		webview.loadUrl(MyNet.getUrl(token,url));
		webview.setWebViewClient(new webViewClient());
           
           
		 //判断是否开启分享按钮
		  if (StringUtils.isNotEmpty(title) && StringUtils.isNotEmpty(content)&&
		    		StringUtils.isNotEmpty(url) && StringUtils.isNotEmpty(imgurl)) {
		    	right_RL.setVisibility(View.VISIBLE);
		    	} else
		    	{
		    		right_RL.setVisibility(View.GONE);
		    	}
		
		
		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Share  share = new Share();
				if (StringUtils.isNotEmpty (title)&& 
				StringUtils.isNotEmpty(content) && 
				StringUtils.isNotEmpty(url)&& 
				StringUtils.isNotEmpty(imgurl)) {
					share.showShare(MessageWebViewActivity.this, title, content, url, imgurl);
				} else {
					AlertHelper.create1BTAlert(MessageWebViewActivity.this,"分享失败");
				}
				        
			
			} 
		});
		
	}else if ("SuppliersMsgActivity".equals(classform)) {
		url = intent.getStringExtra("url");
		content = intent.getStringExtra("content");
		imgurl = intent.getStringExtra("imgurl");
		title = intent.getStringExtra("title");

        top_tittle.setMaxEms(8);
        top_tittle.setText(title);
        top_tittle.setTextSize(18);
         //使用MyNet.getUrl(String token,String url)来获取新的Url
		 
		webview.loadUrl(MyNet.getUrl(token,url));
		webview.setWebViewClient(new webViewClient());
		webview.getSettings().setJavaScriptEnabled(true);
		// Page script reaches getShareInfo as JSmeg.getShareInfo(...), which fills the Msg fields
		// read by the share button below.
		webview.addJavascriptInterface(new mJavaScriptinterface(), "JSmeg");
		
		right_RL.setVisibility(View.VISIBLE);
	 
		 right_RL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//优先分享h5传来的数据，否则分享页面自身的数据
                         if (StringUtils.isNotEmpty(MsgTitle)&& StringUtils.isNotEmpty(MsgContent)&& StringUtils.isNotEmpty(MsgUrl)&& StringUtils.isNotEmpty(MsgImgurl)) {
							
							//对h5 数据进行分享
							Share share = new Share();
							share.showShare(MessageWebViewActivity.this, MsgTitle, MsgContent, MsgUrl, MsgImgurl);
						} else {
						  // Fallback: if the page never called getShareInfo, the Msg fields keep
						  // their empty defaults and the intent's own share data is used.
						  if (StringUtils.isNotEmpty (title)&& StringUtils.isNotEmpty(content) && StringUtils.isNotEmpty(url)&& StringUtils.isNotEmpty(imgurl)) {
							Share share = new Share();
							share.showShare(MessageWebViewActivity.this, title, content, url, imgurl);
						  } else {
							
							AlertHelper.create1BTAlert(MessageWebViewActivity.this,"分享失败");
						  }
							
						}
							
					}
				
	
				});
	
	} else 
	{ 
		 
		// Generic pages get no share button but keep the title bar visible.
		right_RL.setVisibility(View.GONE);
		title_LL.setVisibility(View.VISIBLE);
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		top_tittle.setMaxEms(8);
		top_tittle.setText(title);
		top_tittle.setTextSize(18);
		webview.loadUrl(MyNet.getUrl(token,url));
		webview.setWebViewClient(new webViewClient());

	}
	
 //左上角返回：网页能后退则后退，否则关闭页面
    left_RL.setOnClickListener(new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Steps back through the pages opened inside this view first, so the screen closes
			// only from the first page.
			if (webview.canGoBack()) {
		    	   webview.goBack();
		       } else {
		    	   finish();
		       }
		} 
	});
   //关闭页面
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
	// Returning true lets the inflated menu be shown.
	return true;
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	//返回键：网页能后退则后退，否则关闭页面
	if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
		webview.goBack();
		return true;
	} else if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		return false;
	}
	return super.onKeyDown(keyCode, event);
}

/**
 * Returning true after loading the URL itself keeps every clicked link inside this WebView.
 * Follow-on URLs are loaded as given, without the MyNet.getUrl step applied to the first page.
 */
private class webViewClient extends WebViewClient{

	

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
	
}

@SuppressWarnings("unused")
final class DemoJavaScriptInterface{
	
	public void clickOnAndroid(){
		// Runs the page's wave() function through the handler, so the loadUrl call happens on the
		// thread that owns mHandler.
		mHandler.post(new Runnable() {
			public void run() {
				webview.loadUrl("javascript:wave()");
			}
		});
	} 
	
}

//供页面js调用，传入分享数据
@SuppressWarnings("unused")
class mJavaScriptinterface{
	
   /**
    * Each call overwrites all four Msg fields. An empty description falls back to the title:
    * getShareInfo("", link, "Sale", img) stores "Sale" as both MsgTitle and MsgContent. The bridge
    * calls this off the main thread, and the click handler reads the fields later on the main
    * thread.
    */
   @JavascriptInterface
    public void getShareInfo(String customDesc,String customUrl,String customTitle,String customImg) {
			MsgTitle = customTitle;
		if (StringUtils.isNotEmpty(customDesc)) {
	   		MsgContent = customDesc;
	    } else {
	    	MsgContent = customTitle;
	    }
			MsgUrl = customUrl;
			MsgImgurl = customImg;
	}   
  
}
//商家版h5内容获取分享数据
 String MsgTitle="";  
 String MsgContent="";  
 String MsgUrl="";  
 String MsgImgurl="";  




}
