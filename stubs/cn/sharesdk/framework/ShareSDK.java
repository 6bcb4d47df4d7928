// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (sharing to other apps can't be had here):
// hands out the platforms and keeps a record of every share of the running Application
// (getShareRecords: platform name and what was shared, oldest first).
package cn.sharesdk.framework;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    public static class ShareRecord {
        public final String platform;
        public final Platform.ShareParams params;

        ShareRecord(String platform, Platform.ShareParams params) {
            this.platform = platform;
            this.params = params;
        }
    }

    private static Application recordsOf;
    private static List<ShareRecord> records = new ArrayList<ShareRecord>();

    public static void initSDK(Context context) {
    }

    /** The platform of that name, or null for a name the stand-in doesn't know. */
    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (ShortMessage.NAME.equals(name)) {
            return new ShortMessage();
        }
        return null;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The shares of the running Application, oldest first. */
    public static synchronized List<ShareRecord> getShareRecords() {
        Application app = currentApplication();
        if (app != recordsOf) {
            recordsOf = app;
            records = new ArrayList<ShareRecord>();
        }
        return records;
    }

    static synchronized void record(String platform, Platform.ShareParams params) {
        getShareRecords().add(new ShareRecord(platform, params));
    }
}
