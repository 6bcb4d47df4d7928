// Stand-in for JPush's cn.jpush.android.api.TagAliasCallback: told how setting the push alias and
// tags ended (code 0: success).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
