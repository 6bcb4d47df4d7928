// Stand-in for Umeng's com.umeng.analytics.MobclickAgent (usage statistics, a service that can't
// be had here): the screen calls are accepted and nothing is sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
