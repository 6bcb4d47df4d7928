// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ: the platform "QQ" (see Platform.share).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }

    /** What is shared to QQ (the app also uses it for the WeChat platforms). */
    public static class ShareParams extends Platform.ShareParams {
    }
}
