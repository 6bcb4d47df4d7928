// Stand-in for RongCloud's io.rong.imkit.RongContext: the kit's Context, wrapping the running
// Application (the app's input plugins are built with it).
package io.rong.imkit;

import android.content.ContextWrapper;

import io.rong.imlib.RongIMClient;

public class RongContext extends ContextWrapper {
    private static RongContext sInstance;

    private final RongIMClient client;

    private RongContext(RongIMClient client) {
        super(client.getContext());
        this.client = client;
    }

    public static synchronized RongContext getInstance() {
        RongIMClient client = RongIMClient.getInstance();
        if (sInstance == null || sInstance.client != client) {
            sInstance = new RongContext(client);
        }
        return sInstance;
    }
}
