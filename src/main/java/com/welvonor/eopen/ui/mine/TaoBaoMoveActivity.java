package com.welvonor.eopen.ui.mine;

import com.welvonor.eopen.webview.GiftWebViewActivity;

/**
 * 淘宝搬家: the server's page (extra "url", MyNet.getTaoBaoMoveUrl) that moves goods from a Taobao
 * shop into this shop; shown like the wish-list page.
 */
public class TaoBaoMoveActivity extends GiftWebViewActivity {

	@Override
	protected String pageTitle() {
		return "淘宝搬家";
	}

	@Override
	protected String pageUrl() {
		return getIntent().getStringExtra("url");
	}
}
