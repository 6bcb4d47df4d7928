// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.ShareContentCustomizeCallback: may change what is
// shared once the user has picked the platform in the OnekeyShare panel.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
