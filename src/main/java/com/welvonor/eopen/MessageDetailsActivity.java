/*
 * Sets up a message-details screen: it sets the layout, titles the bar, finds the WebView and
 * reads the session token and merchant id from the application object. Nothing is loaded into the
 * WebView here, and the right-hand button's listener has an empty body, so tapping it has no
 * effect.
 */
package com.welvonor.eopen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.welvonor.eopen.app.MyApp;

public class MessageDetailsActivity extends BaseActivity {
	private View parentView;
	private LayoutInflater inflater;
	private TextView top_tittle;
	private TextView right_text;
	private View left_RL;
	private View right_RL;
	private WebView webview;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagedetails);
		// This second inflation makes a separate view tree that is never attached. Views looked up
		// in parentView are not the ones setContentView shows.
		parentView = getLayoutInflater().inflate(R.layout.activity_messagedetails, null);
		MyApp myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		inflater = LayoutInflater.from(this);
		initView();
		
	}

	private void initView() {

		top_tittle = (TextView) findViewById(R.id.top_tittle);
		right_text = (TextView) findViewById(R.id.right_text);
		left_RL = findViewById(R.id.left_RL);
		right_RL = findViewById(R.id.right_RL);
		top_tittle.setText("消息详情");
		webview = (WebView) findViewById(R.id.webview);
		right_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}

		});
	}
}
