// Stand-in for RongCloud's chat kit (io.rong.imkit.RongIM). The chat cloud can't be had: messages go
// to the local store of io.rong.imlib.RongIMClient. startPrivateChat/startGroupChat open the app's
// conversation screen by the Uri rong://<package>/conversation/<private|group>?targetId=..&title=..;
// the stand-in ConversationFragment there shows the conversation with the registered message
// providers and input plugins. One kit per running Application, like the store.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * One kit per RongIMClient instance, made again when the client changes; each send passes through
 * the client's interceptor to the OnSendMessageListener, whose onSent always gets a null error
 * code here.
 */
public class RongIM {

    public enum SentMessageErrorCode {
        NOT_IN_CHATROOM, NOT_IN_DISCUSSION, NOT_IN_GROUP, REJECTED_BY_BLACKLIST
    }

    /** Sees each message this user sends: onSend before it is stored (may change it), onSent after. */
    public interface OnSendMessageListener {
        Message onSend(Message message);

        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static RongIM sInstance;

    private final RongIMClient client;
    private final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates =
            new HashMap<Class<?>, IContainerItemProvider.MessageProvider<?>>();
    private final Map<Conversation.ConversationType, List<InputProvider.ExtendProvider>> extensions =
            new HashMap<Conversation.ConversationType, List<InputProvider.ExtendProvider>>();
    private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
    private OnSendMessageListener sendMessageListener;
    private UserInfoProvider userInfoProvider;
    private boolean cacheUserInfo;

    private RongIM(RongIMClient client) {
        this.client = client;
        client.setSendMessageInterceptor(new RongIMClient.SendMessageInterceptor() {
            @Override
            public Message beforeSend(Message message) {
                return sendMessageListener == null ? message : sendMessageListener.onSend(message);
            }

            @Override
            public void afterSent(Message message) {
                if (sendMessageListener != null) {
                    sendMessageListener.onSent(message, null);
                }
            }
        });
    }

    public static synchronized RongIM getInstance() {
        RongIMClient client = RongIMClient.getInstance();
        if (sInstance == null || sInstance.client != client) {
            sInstance = new RongIM(client);
        }
        return sInstance;
    }

    public static void init(Context context) {
        // Only makes the kit and ignores the Context, whereas RongCloud's RongIM.init uses it to
        // set up the SDK with the app key.
        getInstance();
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    /** Lets provider render the message type its @ProviderTag names. */
    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag != null) {
            getInstance().templates.put(tag.messageContent(), provider);
        }
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongIM kit = getInstance();
        kit.userInfoProvider = provider;
        kit.cacheUserInfo = isCacheUserInfo;
        kit.userInfoCache.clear();
    }

    /** The plugins of the input bar of conversations of this type. */
    public void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        extensions.put(type, new ArrayList<InputProvider.ExtendProvider>(Arrays.asList(providers)));
    }

    public List<InputProvider.ExtendProvider> getInputExtensionProviders(Conversation.ConversationType type) {
        List<InputProvider.ExtendProvider> list = extensions.get(type);
        return list == null ? new ArrayList<InputProvider.ExtendProvider>() : list;
    }

    public IContainerItemProvider.MessageProvider<?> getMessageTemplate(Class<? extends MessageContent> type) {
        return templates.get(type);
    }

    /** What the UserInfoProvider answers for userId, or null without one. */
    public UserInfo getUserInfo(String userId) {
        if (userInfoProvider == null) {
            return null;
        }
        UserInfo info = cacheUserInfo ? userInfoCache.get(userId) : null;
        if (info == null) {
            info = userInfoProvider.getUserInfo(userId);
            if (cacheUserInfo && info != null) {
                userInfoCache.put(userId, info);
            }
        }
        return info;
    }

    public RongIMClient getRongIMClient() {
        return client;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        this.sendMessageListener = listener;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    public void startGroupChat(Context context, String targetGroupId, String title) {
        startConversation(context, Conversation.ConversationType.GROUP, targetGroupId, title);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
