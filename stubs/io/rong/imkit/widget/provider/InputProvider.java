// Stand-in for RongCloud's io.rong.imkit.widget.provider.InputProvider: a plugin of the stand-in
// ConversationFragment's input bar. An ExtendProvider shows as a button (its title and drawable);
// a click calls onPluginClick, and the result of an activity it starts comes back to
// onActivityResult. Register with RongIM.getInstance().resetInputExtensionProvider.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {
    private final RongContext context;
    private Fragment fragment;
    private Conversation conversation;

    public InputProvider(RongContext context) {
        this.context = context;
    }

    public RongContext getContext() {
        return context;
    }

    /** The conversation whose input bar this plugin was last clicked in. */
    public Conversation getCurrentConversation() {
        return conversation;
    }

    /** Called by the ConversationFragment before a click: where results and the conversation come from. */
    public void onAttached(Fragment fragment, Conversation conversation) {
        this.fragment = fragment;
        this.conversation = conversation;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static abstract class ExtendProvider extends InputProvider {

        public ExtendProvider(RongContext context) {
            super(context);
        }

        public abstract Drawable obtainPluginDrawable(Context context);

        public abstract CharSequence obtainPluginTitle(Context context);

        public abstract void onPluginClick(View view);
    }
}
