/*
 * Wraps ShareSDK to open share panels and to share directly to QQ, WeChat and WeChat Moments. Each
 * panel method copies its arguments into the instance fields, initialises the SDK, builds a fresh
 * OnekeyShare with SSO disabled, may add custom panel buttons that start other activities, and
 * shows the panel with callbacks that only print. The inner ShareContentCustomizeDemo reads the
 * outer title and textUrl fields at share time, so a later panel call on the same object changes
 * what an earlier panel sends by SMS. The direct Share methods fill platform share parameters and
 * call share() with listeners that do nothing.
 */
package com.welvonor.eopen.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.welvonor.eopen.R;
import com.welvonor.eopen.alerthelper.AlertHelper;
import com.welvonor.eopen.bean.PicBean;
import com.welvonor.eopen.ui.shop.product.OrderConfirmActivity;
import com.welvonor.eopen.ui.shop.product.ShareFigureActivity;
import com.welvonor.eopen.ui.shop.product.ShareFigureQrActivity;
import com.welvonor.eopen.ShareSaveQrActivity;
import com.welvonor.eopen.ui.shop.product.ShareStoryActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Share {
	
	private Context context;
	
	/**
	 * These hold the values from the most recent panel call on this object;
	 * ShareContentCustomizeDemo reads title and textUrl back from them when the user picks SMS.
	 */
	String title, content, textUrl, imgUrl;
	public static Share instance = null;
	
	/**
	 * Creates the shared instance lazily on the first call and returns that same object
	 * afterwards; it can be called only from this package, while the public field can also be read
	 * or replaced directly.
	 */
	static Share getInstance() {
		  if (instance == null) {
		    instance = new Share();
		  }
		  return instance;
		}
	/**
	 * Each panel method replaces this, so it always refers to the most recently built panel.
	 */
	OnekeyShare oks;
	
	public void showShare(Context context, String title, String content, String textUrl,String imgUrl) {
		this.title = title;
		this.content = content;
		this.textUrl = textUrl;
		this.imgUrl = imgUrl;
		
		// The SDK is initialised with the caller's context on every call, before the panel is
		// built.
		ShareSDK.initSDK(context);
		
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		
		// title标题
		oks.setTitle(title);
		// titleUrl是标题的网络链接
		oks.setTitleUrl(textUrl);
		// text是分享文本
		oks.setText(content);
		//分享网络图片
		oks.setImageUrl(imgUrl);
		// url是分享链接
		oks.setUrl(textUrl);
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(textUrl);

		// OneKeyShareCallback only prints the event name, and the customize callback changes only
		// the text sent by SMS.
		oks.setCallback(new OneKeyShareCallback());
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		// 启动分享GUI
		oks.show(context);
	}
	// 带保存二维码入口的分享
	public void showShopShare(final Context context, String title, String content, final String textUrl,final String imgUrl) {
		this.title = title;
		this.content = content;
		this.textUrl = textUrl;
		this.imgUrl = imgUrl;
		
		ShareSDK.initSDK(context);
		
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle(title);
		oks.setTitleUrl(textUrl);
		oks.setText(content);
		oks.setImageUrl(imgUrl);
		oks.setUrl(textUrl);
		
		// The same drawable serves as both the enabled and the disabled icon, so the button looks
		// the same in either state.
		Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.save_qr);
	     Bitmap disableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.save_qr);
	     String label = context.getResources().getString(R.string.save_qr);
	     View.OnClickListener listener = new View.OnClickListener() {
	            public void onClick(View v) {
	            	// Tapping the save-QR button skips platform sharing and opens
	            	// ShareSaveQrActivity, passing the shop name, link, logo URL and description
	            	// as extras.
	            	Intent intent = new Intent(context,ShareSaveQrActivity.class);
					intent.putExtra("shopname", title);
					intent.putExtra("myshopUrl", textUrl);
					intent.putExtra("logo_url", imgUrl);
					intent.putExtra("shopDesString", content);
					context.startActivity(intent);
	            }
	        };
	        // This adds an extra button to the panel; tapping it runs the listener instead of
	        // sharing to a platform.
	        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);
		
		oks.setSiteUrl(textUrl);
		oks.setCallback(new OneKeyShareCallback());
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(context);
	}
	
	
	/*
	 * 不带图片的分享
	 */
	public void cmShowShare(Context context, String title, String content, String textUrl,String imgUrl) {
		// Only the title, title link, text and site URL are attached; imgUrl is stored in the
		// field, but no image and no share URL are set on the panel.
		this.title = title;
		this.content = content;
		this.textUrl = textUrl;
		this.imgUrl = imgUrl;
		
		ShareSDK.initSDK(context);
		
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle(title);
		oks.setTitleUrl(textUrl);
		oks.setText(content);
		
		oks.setSiteUrl(textUrl);
		oks.setCallback(new OneKeyShareCallback());
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(context);
	}
	
	
	//支付分享
	public void payShare(Context context, String title, String content, String textUrl,String imgUrl) {
		this.title = title;
		this.content = content;
		this.textUrl = textUrl;
		this.imgUrl = imgUrl;
		
		ShareSDK.initSDK(context);
		
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle(title);
		oks.setTitleUrl(textUrl);
		oks.setText(content);
		oks.setImageUrl(imgUrl);
		oks.setUrl(textUrl);
		
		Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.save_qr);
	     Bitmap disableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.save_qr);
	     // This button uses the save_qr icon but the qr string as its label.
	     String label = context.getResources().getString(R.string.qr);
	     View.OnClickListener listener = new View.OnClickListener() {
	            // The context is cast when the button is tapped, so payShare must be called with
	            // an OrderConfirmActivity or the tap throws ClassCastException; the activity
	            // receives the share link.
	            public void onClick(View v) {
	            	((OrderConfirmActivity) context).getContentAndqcg(textUrl);
	            }
	        };
	        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);
		
		oks.setSiteUrl(textUrl);
		oks.setCallback(new OneKeyShareCallback());
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		oks.show(context);
	}
	
	/*
	 * 带图片分享入口的分享
	 */
	public void  showStoryShare(final Context context,String title, String content, final String textUrl,final String imgUrl,List<PicBean> getPic){
		// The image addresses are gathered from getPic before the panel opens, so getPic must be
		// non-null; the list is built as an ArrayList, which makes the cast for the extra hold.
		final List<String> pic = new ArrayList<String>();
		this.title = title;
		this.content = content;
		this.textUrl = textUrl;
		this.imgUrl = imgUrl;
		
		ShareSDK.initSDK(context);
		
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle(title);
		oks.setTitleUrl(textUrl);
		oks.setText(content);
		oks.setImageUrl(imgUrl);
		oks.setUrl(textUrl);
		for (int i = 0; i < getPic.size(); i++) {
			pic.add(getPic.get(i).getImg());
		}
		Bitmap figureenableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.figure);
	     Bitmap figuredisableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.figure);
	     String figurelabel = context.getResources().getString(R.string.figure);
	     View.OnClickListener figureListener = new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	// Example: three PicBeans give three strings sent as pic_list to
	            	// ShareStoryActivity, while an empty list shows the 不存在图片 alert and opens
	            	// nothing.
	            	if (pic.size()>0) {
	            		Intent intent = new Intent(context,ShareStoryActivity.class);
		            	intent.putStringArrayListExtra("pic_list", (ArrayList<String>) pic);
		            	intent.putExtra("content", content);
		            	intent.putExtra("textUrl", textUrl);
			        	context.startActivity(intent);
					}else {
						AlertHelper.create1BTAlert(context, "不存在图片");
					}
	            }
	        };
	        oks.setCustomerLogo(figureenableLogo, figuredisableLogo, figurelabel, figureListener);
	        
	        oks.setSiteUrl(textUrl);
			oks.setCallback(new OneKeyShareCallback());
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
			oks.show(context);
	}
	// 带保存二维码和图片分享入口的商品分享
	public void showFigureShare(final Context context, String title, String content, final String textUrl,final String imgUrl,final String shopName,final List<String> pic,final String bpic,final String price,final String yuan_price) {
		// This panel gets two extra buttons, save-QR first and figure second; both start
		// activities that receive the product name, both prices, the shop name and the link.
		this.title = title;
		this.content = content;
		this.textUrl = textUrl;
		this.imgUrl = imgUrl;
		
		ShareSDK.initSDK(context);
		
		oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize(); 
		oks.setTitle(title);
		oks.setTitleUrl(textUrl);
		oks.setText(content);
		oks.setImageUrl(imgUrl);
		oks.setUrl(textUrl);
		
		Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.save_qr);
	     Bitmap disableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.save_qr);
	     String label = context.getResources().getString(R.string.save_qr);
	     View.OnClickListener listener = new View.OnClickListener() {
	            public void onClick(View v) {
	            	// bpic is passed only to the QR screen, while the figure screen gets the whole
	            	// pic list instead.
	            	Intent intent = new Intent(context,ShareFigureQrActivity.class);
	            	intent.putExtra("bpic", bpic);
	            	intent.putExtra("product_name", title);
	            	intent.putExtra("price", price);
	            	intent.putExtra("yuan_price", yuan_price);
					intent.putExtra("shopName", shopName);
					intent.putExtra("textUrl", textUrl);
					context.startActivity(intent);
	            }
	        };
	        oks.setCustomerLogo(enableLogo, disableLogo, label, listener);
		
		oks.setSiteUrl(textUrl);
		oks.setCallback(new OneKeyShareCallback());
		
		Bitmap figureenableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.figure);
	     Bitmap figuredisableLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.figure);
	     String figurelabel = context.getResources().getString(R.string.figure);
	     View.OnClickListener figureListener = new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	Intent intent = new Intent(context,ShareFigureActivity.class);
	            	// pic is cast to ArrayList when tapped, so the caller's list must be an
	            	// ArrayList or the tap throws ClassCastException.
	            	intent.putStringArrayListExtra("pic_list", (ArrayList<String>) pic);
	            	intent.putExtra("product_name", title);
	            	intent.putExtra("price", price);
	            	intent.putExtra("yuan_price", yuan_price);
	            	intent.putExtra("shopName", shopName);
	            	intent.putExtra("textUrl", textUrl);
		        	context.startActivity(intent);
	            
	            }
	        };
	        oks.setCustomerLogo(figureenableLogo, figuredisableLogo, figurelabel, figureListener);
	        
	        oks.setSiteUrl(textUrl);
			oks.setCallback(new OneKeyShareCallback());
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
			oks.show(context);
	}
	
	//分享到QQ
	public void ShareQq(Context context, String title, String content, String titleUrl, String ImageUrl) {
	      // This shares straight to QQ without a panel; the listener ignores every result, so
	      // cancel and error are silent.
	      ShareSDK.initSDK(context);
	      QQ.ShareParams sp = new QQ.ShareParams();
	      sp.setTitle(title);
	      sp.setTitleUrl(titleUrl); // 标题的超链接
	      sp.setText(content);
	      sp.setImageUrl(ImageUrl);
	      Platform qq = ShareSDK.getPlatform(QQ.NAME); 
	      qq.setPlatformActionListener(new PlatformActionListener() {

	       @Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
		  
		}
	       @Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
		   
		  }
	       @Override
		public void onCancel(Platform arg0, int arg1) {
		   
		  }
	  }); 
	//执行分享 
	  qq.share(sp);
	 }
	
	// 分享到微信
public void ShareWx(Context context, String title, String content, String url, String ImageUrl) {
	      ShareSDK.initSDK(context);
	      // QQ.ShareParams also serves as the parameter holder for WeChat here; share type 4 is
	      // set as a raw number, as in ShareWxF.
	      QQ.ShareParams sp = new QQ.ShareParams();
	      sp.setShareType(4);
	      sp.setTitle(title);
	      sp.setUrl(url);
	      // The content argument is not sent: the title is used as the text.
	      sp.setText(title);
	      sp.setImageUrl(ImageUrl);
	      Platform wx = ShareSDK.getPlatform(Wechat.NAME); 
	      wx.setPlatformActionListener(new PlatformActionListener() {

	       @Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
		  
		}
	       @Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
		   
		  }
	       @Override
		public void onCancel(Platform arg0, int arg1) {
		   
		  }
	  }); 
	//执行分享 
	  wx.share(sp);
	 }

// 分享到微信，没有图片时分享文本，否则分享本地图片
public void ShareWx_One(Context context, String title, String content, String url, String ImageUrl) {
	      ShareSDK.initSDK(context);
	      QQ.ShareParams sp = new QQ.ShareParams();
	      // StringUtils.isEmpty picks the mode: an empty ImageUrl sends a text share with url as
	      // the title link; otherwise ImageUrl is used as a local file path.
	      if (StringUtils.isEmpty(ImageUrl)) {
	    	  sp.setShareType(Platform.SHARE_TEXT);
		      sp.setTitle(title);
		      sp.setTitleUrl(url);
		      sp.setText(title);
		      Platform wx = ShareSDK.getPlatform(Wechat.NAME);
		      wx.setPlatformActionListener(new PlatformActionListener() {

			       @Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				  
				}
			       @Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
				   
				  }
			       @Override
				public void onCancel(Platform arg0, int arg1) {
				   
				  }
			  }); 
			//执行分享 
			  wx.share(sp);
		}
	      else {
	    	  sp.setShareType(Platform.SHARE_IMAGE);
		      sp.setTitle(title);
		      sp.setTitleUrl(url);
		      sp.setText(title);
		      // setImagePath is used rather than setImageUrl, so the image must be a file on the
		      // device, not a web address.
		      sp.setImagePath(ImageUrl);
		      Platform wx = ShareSDK.getPlatform(Wechat.NAME); 
		      wx.setPlatformActionListener(new PlatformActionListener() {

			       @Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				  
				}
			       @Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
				   
				  }
			       @Override
				public void onCancel(Platform arg0, int arg1) {
				   
				  }
			  }); 
			//执行分享 
			  wx.share(sp);
		}
	 }

//分享朋友圈
public void ShareWxF(Context context, String title, String content, String url, String ImageUrl) {
	      ShareSDK.initSDK(context);
	      QQ.ShareParams sp = new QQ.ShareParams();
	      sp.setShareType(4);
	      sp.setTitle(title);
	      sp.setUrl(url);
	      sp.setText(title);
	      sp.setImageUrl(ImageUrl);
	      // This follows the same steps as ShareWx but targets WechatMoments.
	      Platform wx = ShareSDK.getPlatform(WechatMoments.NAME); 
	      wx.setPlatformActionListener(new PlatformActionListener() {

	       @Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
		  
	      }
	       @Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			   
			  }
	       @Override
		public void onCancel(Platform arg0, int arg1) {
		   
		  }
	  }); 
	//执行分享 
	  wx.share(sp);
	 }

//分享朋友圈，没有图片时分享文本，否则分享本地图片
public void ShareWxF_One(Context context, String title, String content, String url, String ImageUrl) {
	      ShareSDK.initSDK(context);
	      QQ.ShareParams sp = new QQ.ShareParams();
	      // Same branching as ShareWx_One, but both branches target WechatMoments.
	      if (StringUtils.isEmpty(ImageUrl)) {
	    	  sp.setShareType(Platform.SHARE_TEXT);
		      sp.setTitle(title);
		      sp.setTitleUrl(url);
		      sp.setText(title);

		      Platform wx = ShareSDK.getPlatform(WechatMoments.NAME); 
		      wx.setPlatformActionListener(new PlatformActionListener() {

			       @Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				  
			      }
			       @Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					   
					  }
			       @Override
				public void onCancel(Platform arg0, int arg1) {
				   
				  }
			  }); 
			//执行分享 
			  wx.share(sp);
		}
	      else {
	    	  sp.setShareType(Platform.SHARE_IMAGE);
		      sp.setTitle(title);
		      // In this image branch the link goes to setUrl, while the text branch passes it to
		      // setTitleUrl.
		      sp.setUrl(url);
		      sp.setText(title);
		      sp.setImagePath(ImageUrl);
		      Platform wx = ShareSDK.getPlatform(WechatMoments.NAME); 
		      wx.setPlatformActionListener(new PlatformActionListener() {

			       @Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
				  
			      }
			       @Override
				public void onComplete(Platform arg0, int arg1,
						HashMap<String, Object> arg2) {
					   
					  }
			       @Override
				public void onCancel(Platform arg0, int arg1) {
				   
				  }	
			  }); 
			//执行分享 
			  wx.share(sp);
		}
	  
	 }
	
/**
 * 一键分享callback
 *
 */
class OneKeyShareCallback implements PlatformActionListener {

	/**
	 * Only prints the event name to stdout; no result reaches the code that opened the panel.
	 */
	@Override
	public void onCancel(Platform arg0, int arg1) {
		  System.out.println("onCancel");

	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		  System.out.println("onComplete");

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		  System.out.println("onError");

	}
	
}

/**
 * Prints the same three event names as OneKeyShareCallback.
 */
class OneKeyShareCallback1 implements PlatformActionListener {

	@Override
	public void onCancel(Platform arg0, int arg1) {
		  System.out.println("onCancel");

	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		  System.out.println("onComplete");

	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		  System.out.println("onError");

	}
	
}

/**
 * 分享回调类，短信分享时文本为标题加链接
 */
public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback  {
	
	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// Only the SMS platform gets new text; every other platform keeps the text set on the
		// panel.
		if (ShortMessage.NAME.equals(platform.getName())) {
			// Reads the outer fields at share time; for example, title "Shop" and textUrl "u" give
			// "Shop u".
			paramsToShare.setText(title + " " + textUrl);
		}
	}

}
}
