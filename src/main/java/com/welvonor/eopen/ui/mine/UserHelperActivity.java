/*
 * Loads the address passed in the "picUrl" extra into a ProgressWebView with JavaScript enabled,
 * linked to the top_tittle view through setTitle. The on-screen back control and the hardware back
 * key both step back through the web history first, and they close the activity only when no
 * history is left. The close control exits directly.
 */
package com.welvonor.eopen.ui.mine;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvonor.eopen.BaseActivity;
import com.welvonor.eopen.R;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.utils.StringUtils;
import com.welvonor.eopen.view.ProgressWebView;

import java.util.ArrayList;

public class UserHelperActivity extends BaseActivity 
{
	private String 			picUrl;
	private TextView	    top_tittle;  	

	private ArrayList<String> mImageUrl = null;
	private ProgressWebView webView;
	private SharedPreferences sp;
	private MyApp myApp;
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_helper);
		myApp  = (MyApp)getApplicationContext();
		sp     = myApp.getMustElement();

		token  = myApp.getToken();
		picUrl = getIntent().getStringExtra("picUrl");
		
		top_tittle   = (TextView)findViewById(R.id.top_tittle);	
		View left_RL  	 			= findViewById(R.id.left_RL);
		View close       			= findViewById(R.id.close);
		View right_RL    			= findViewById(R.id.right_RL);
		webView  				    = (ProgressWebView) findViewById(R.id.webView);
		webView.setTitle(top_tittle);
		webView.getSettings().setJavaScriptEnabled(true);
		left_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(webView.canGoBack()) {
					webView.goBack();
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

		right_RL.setVisibility(View.GONE);
		// With an empty address nothing is loaded and no client is set, so the web view stays
		// blank.
		if (StringUtils.isNotEmpty(picUrl)){
			webView.loadUrl(picUrl);
			webView.setWebViewClient(new webViewClient());
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {   
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {   
        	webView.goBack();
            return true;   
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
        // false is returned even after finish for the back key, so the event goes on to default
        // handling. Other keys are never consumed here.
        return false;   
    } 
	
	/**
	 * Keeps link navigation inside this WebView: it loads each requested URL itself and returns
	 * true, so the link is not handed to another app.
	 */
	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
