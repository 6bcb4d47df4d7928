/*
 * Exposes shareWishInfo to web page JavaScript through @JavascriptInterface. A call shows a
 * progress dialog, and loadMore fetches wish-share data with the token and merchant id given at
 * construction. On success the response's data field becomes a WishGiftBean, and when its title
 * and url are non-empty Share.showShare is called with the title as both heading and text. Every
 * callback dismisses the dialog; both error callbacks do nothing more.
 */
package com.welvonor.eopen.myinterface;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welvonor.eopen.alerthelper.ProgressBarHelper;
import com.welvonor.eopen.bean.WishGiftBean;
import com.welvonor.eopen.callback.ApiCallback;
import com.welvonor.eopen.net.MyNet;
import com.welvonor.eopen.utils.Share;
import com.welvonor.eopen.utils.StringUtils;

public class JavaScriptinterface {

	private Context mContext;
	Activity activity;
	private Dialog windowsBar;
	String token, merchant_id, WishUrl, WishTitle, WishImg;
	WishGiftBean wishGiftBean;
	String title, url, img;

	/**
	 * The Context must be an Activity, since it is cast here for the progress dialog.
	 */
	public JavaScriptinterface(Context c, String token, String merchant_id) {
		mContext = c;
		activity = (Activity) mContext;
		this.token = token;
		this.merchant_id = merchant_id;
	}

	@JavascriptInterface
	public void shareWishInfo() {
		windowsBar = ProgressBarHelper.createWindowsBar(activity);
		loadMore();
	}

	public void loadMore() {
		MyNet.Inst().shareWish(mContext, token, merchant_id,new ApiCallback() {
					@Override
					public void onNetError(String data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
					}

					@Override
					public void onDataSuccess(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
						// data holds a JSON string that fastjson maps onto WishGiftBean; url,
						// title and img are copied out of it into fields.
						wishGiftBean = JSON.parseObject(data.getString("data"),WishGiftBean.class);
						WishUrl = wishGiftBean.getUrl();
						WishTitle = wishGiftBean.getTitle();
						WishImg = wishGiftBean.getImg();
						if (StringUtils.isNotEmpty(WishTitle)
								&& StringUtils.isNotEmpty(WishUrl)
								&& StringUtils.isNotEmpty(WishTitle)) {
							Share share = new Share();
							share.showShare(mContext, WishTitle,
									"心愿清单", WishUrl, WishTitle);
						}

					}

					@Override
					public void onDataError(JSONObject data) {
						if (windowsBar != null && windowsBar.isShowing()) {
							windowsBar.dismiss();
						}
					}
				});
	}
}
