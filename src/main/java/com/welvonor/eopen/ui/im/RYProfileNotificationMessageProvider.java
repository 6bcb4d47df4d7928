/*
 * Registers a provider for Rong IM's ProfileNotificationMessage. Each of its five callbacks has an
 * empty body: newView and getContentSummary return null, and bindView and both click handlers do
 * nothing.
 */
package com.welvonor.eopen.ui.im;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.message.ProfileNotificationMessage;

/**
 * showPortrait false and centerInHorizontal true ask the kit to lay out this message type
 * centered, without an avatar.
 */
@ProviderTag(messageContent=ProfileNotificationMessage.class, showPortrait = false, centerInHorizontal = true)
public class RYProfileNotificationMessageProvider extends IContainerItemProvider.MessageProvider<ProfileNotificationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        return null;
    }

    @Override
    public void bindView(View view, int position, ProfileNotificationMessage content, UIMessage message) {

    }

    @Override
    public Spannable getContentSummary(ProfileNotificationMessage data) {
        return null;
    }

    @Override
    public void onItemClick(View view, int position, ProfileNotificationMessage content, UIMessage message) {

    }

    @Override
    public void onItemLongClick(View view, int position, ProfileNotificationMessage content, UIMessage message) {

    }
}
