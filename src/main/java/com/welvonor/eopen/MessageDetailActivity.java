/*
 * Shows one push-notification record, passed in the Intent as a serializable PushLogBean: its
 * title and date go into text views, its HTML body renders in a WebView, and a row can be tapped
 * to open a screen chosen by the record's type code. onCreate reads the token and merchant id from
 * the application object before initView, because initView may send the read report that needs
 * them. An unread record is reported through MyNet, and the callback ignores every outcome.
 */
package com.welvonor.eopen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.app.MyApp;
import com.welvonor.eopen.bean.PushLogBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.ui.shop.order.OrderGoodsDetailActivity;
import com.welvonor.eopen.ui.shop.product.GoodsManageActivity;

public class MessageDetailActivity extends BaseActivity{

	private PushLogBean pushLogBean;

	private TextView msg_title;

	private TextView msg_time;

	private TextView msg_content;

	private WebView webView1;

	private String html;

	private Spanned span;

	private MyApp myApp;
	private SharedPreferences sp;
	private String token;
	private String merchant_id;

	private View msg_RL;
	private String check_code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushdetail);

		myApp = (MyApp) getApplicationContext();
		sp = myApp.getMustElement();
		token = myApp.getToken();
		merchant_id = myApp.getMerchant_id();
		// The "pushLogBean" extra must be present, because initView dereferences it with no null
		// check; a launch without it crashes with a NullPointerException.
		pushLogBean = (PushLogBean) getIntent().getSerializableExtra("pushLogBean");

		initView();
	}

	private void initView()
	{
		View left_RL = findViewById(R.id.left_RL);
		TextView top_tittle = (TextView) findViewById(R.id.top_tittle);
		top_tittle.setText("消息详情");

		left_RL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView1 = (WebView) findViewById(R.id.webView1);
		msg_title = (TextView) findViewById(R.id.msg_title);
		msg_time = (TextView) findViewById(R.id.msg_time);
		msg_content = (TextView) findViewById(R.id.msg_content);
		msg_RL = findViewById(R.id.msg_RL);

		msg_title.setText(pushLogBean.getType_name());
		msg_time.setText(pushLogBean.getCreate_date());
		html = pushLogBean.getContent();
		webView1.getSettings().setJavaScriptEnabled(true);
		webView1.getSettings().setDefaultTextEncodingName("UTF-8");
		// The empty base URL and history URL render the stored body as inline HTML, decoded as
		// UTF-8, with JavaScript enabled on the line above.
		webView1.loadDataWithBaseURL("",html, "text/html", "UTF-8", "");

		// Type "0", a system notice per the handler's comment, links to no screen, so the row is
		// hidden. The type must be non-null or equals throws.
		if(pushLogBean.getType().equals("0")){
			msg_RL.setVisibility(View.GONE);
		}
		
		msg_RL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//0 系统公告 1订单 2 收益 3退单 4商品审核
				if(pushLogBean.getType().equals("1")||pushLogBean.getType().equals("3")){
					Intent intent = new Intent(MessageDetailActivity.this, OrderGoodsDetailActivity.class);
					intent.putExtra("content_id", pushLogBean.getContent_id());
					intent.putExtra("order_sn",pushLogBean.getOrder_sn());
					startActivity(intent);
				}else if(pushLogBean.getType().equals("2")){
					Intent intent = new Intent(MessageDetailActivity.this, IncomeActivity.class);
					intent.putExtra("content_id", pushLogBean.getContent_id());
					startActivity(intent);
				}else if(pushLogBean.getType().equals("4")){
					Intent intent = new Intent(MessageDetailActivity.this, GoodsManageActivity.class);
					intent.putExtra("content_id", pushLogBean.getContent_id());
					startActivity(intent);
				}
				
			}
			
		});

		// Only an is_read of "0" triggers the report, so opening an already read record sends
		// nothing.
		if(pushLogBean.getIs_read().equals("0"))
		{
			toReadCount();
		}


	}

	/**
	 * Sends the record's content id with the session token and merchant id. Every callback is
	 * empty, so success, server errors and network failures all leave the screen unchanged.
	 */
	private void toReadCount()
	{
		MyNet.Inst().readCount(this, token, merchant_id, pushLogBean.getContent_id(), new ApiCallback() {
			@Override
			public void onNetError(String data) {

			}

			@Override
			public void onDataSuccess(JSONObject data){

			}

			@Override
			public void onDataError(JSONObject data){

			}
		});
	}

	/**
	 * Reloads each clicked link in the same WebView, and returning true marks the navigation as
	 * handled here.
	 */
	private	class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
