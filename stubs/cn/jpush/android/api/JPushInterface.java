// Stand-in for JPush's cn.jpush.android.api.JPushInterface (the push service can't be had here):
// setAliasAndTags always succeeds; the callback gets code 0 with the alias and tags it was given.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }
}
