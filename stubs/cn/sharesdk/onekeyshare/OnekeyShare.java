// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (sharing to other apps can't be had
// here): show(context) opens a list of the platforms (WeChat friends, WeChat moments, QQ, SMS) and
// of the app's own buttons (setCustomerLogo). Picking a platform builds the share from the values
// set here, lets the ShareContentCustomizeCallback change it, and shares it (Platform.share records
// it and reports completion to the callback). Picking an app button runs its click listener.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class OnekeyShare {
    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME, ShortMessage.NAME};
    private static final String[] PLATFORM_LABELS = {"微信好友", "微信朋友圈", "QQ", "短信"};

    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private PlatformActionListener callback;
    private ShareContentCustomizeCallback customizeCallback;
    private final List<String> customerLabels = new ArrayList<String>();
    private final List<View.OnClickListener> customerListeners = new ArrayList<View.OnClickListener>();

    /** The stand-in signs in to no platform, so there is nothing to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** No platform of the panel shows a site link, so the stand-in keeps none. */
    public void setSiteUrl(String siteUrl) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    /** Adds an app button to the panel; the stand-in's list shows its label only. */
    public void setCustomerLogo(Bitmap enableLogo, Bitmap disableLogo, String label, View.OnClickListener listener) {
        customerLabels.add(label);
        customerListeners.add(listener);
    }

    public void show(Context context) {
        List<String> labels = new ArrayList<String>();
        for (String label : PLATFORM_LABELS) {
            labels.add(label);
        }
        labels.addAll(customerLabels);
        new AlertDialog.Builder(context)
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which < PLATFORMS.length) {
                            share(ShareSDK.getPlatform(PLATFORMS[which]));
                        } else {
                            customerListeners.get(which - PLATFORMS.length).onClick(((AlertDialog) dialog).getListView());
                        }
                    }
                })
                .show();
    }

    private void share(Platform platform) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setTitleUrl(titleUrl);
        params.setText(text);
        params.setImageUrl(imageUrl);
        params.setUrl(url);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        platform.setPlatformActionListener(callback);
        platform.share(params);
    }
}
