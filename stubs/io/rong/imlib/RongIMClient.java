// Stand-in for RongCloud's IM client (io.rong.imlib.RongIMClient). The chat cloud can't be had, so
// this keeps conversations and messages in memory on this machine, one store per running
// Application (a new Application, as each Robolectric test has, starts with an empty store).
// What this user sends is stored as a SEND message of its conversation; receiveMessage stores what
// the other side sends (the cloud's part). Sends and their listeners run on the main thread.
package io.rong.imlib;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Unlike the library, nothing here reaches a server. connect accepts any non-empty token on the
 * spot. A send that passes the parameter check is stored and marked SENT with no network step, and
 * when it is called on the main thread its callbacks run before sendMessage returns. Conversations
 * and history are read synchronously from in-memory records rather than fetched.
 */
public class RongIMClient {

    public enum ErrorCode {
        PARAMETER_ERROR
    }

    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public static abstract class SendMessageCallback {
        public abstract void onError(Integer messageId, ErrorCode errorCode);

        public abstract void onSuccess(Integer messageId);
    }

    public static abstract class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /** How the kit (io.rong.imkit.RongIM) sees this user's sends: before storing and after. */
    public interface SendMessageInterceptor {
        /** Returns the message to store, or null to drop it. */
        Message beforeSend(Message message);

        void afterSent(Message message);
    }

    private static class Record {
        Conversation.ConversationType type;
        String targetId;
        final List<Message> messages = new ArrayList<Message>();
        int unread;
        boolean top;
        Conversation.ConversationNotificationStatus status = Conversation.ConversationNotificationStatus.NOTIFY;
    }

    private static RongIMClient sInstance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Record> records = new LinkedHashMap<String, Record>();
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<Runnable>();
    private SendMessageInterceptor interceptor;
    private String currentUserId;
    private int lastMessageId;

    private RongIMClient(Context context) {
        this.context = context;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The store of the running Application. */
    public static synchronized RongIMClient getInstance() {
        Application app = currentApplication();
        if (sInstance == null || (app != null && sInstance.context != app)) {
            sInstance = new RongIMClient(app);
        }
        return sInstance;
    }

    /** Readies the store of the running Application; the app key names no cloud here. */
    public static void init(Context context, String appKey) {
        getInstance();
    }

    /** Succeeds for any non-empty token; the token stands for the user id. */
    public static void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onTokenIncorrect();
            }
            return;
        }
        getInstance().currentUserId = token;
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    /** The Application whose store this is. */
    public Context getContext() {
        return context;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setSendMessageInterceptor(SendMessageInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /** Runs listener (on the main thread) after every change of the store. */
    public void addChangeListener(Runnable listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Runnable listener) {
        changeListeners.remove(listener);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    private Record record(Conversation.ConversationType type, String targetId, boolean create) {
        Record r = records.get(key(type, targetId));
        if (r == null && create) {
            r = new Record();
            r.type = type;
            r.targetId = targetId;
            records.put(key(type, targetId), r);
        }
        return r;
    }

    private static Conversation snapshot(Record r) {
        Conversation c = new Conversation();
        c.setConversationType(r.type);
        c.setTargetId(r.targetId);
        c.setUnreadMessageCount(r.unread);
        c.setTop(r.top);
        c.setNotificationStatus(r.status);
        if (!r.messages.isEmpty()) {
            Message latest = r.messages.get(r.messages.size() - 1);
            c.setLatestMessage(latest.getContent());
            c.setReceivedTime(latest.getSentTime());
        }
        return c;
    }

    private void changed() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            for (Runnable listener : changeListeners) {
                listener.run();
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    changed();
                }
            });
        }
    }

    /** Conversations of the given types that hold messages: pinned first, then newest first. */
    public synchronized List<Conversation> getConversationList(Conversation.ConversationType... types) {
        List<Conversation> list = new ArrayList<Conversation>();
        for (Record r : records.values()) {
            if (r.messages.isEmpty()) {
                continue;
            }
            for (Conversation.ConversationType type : types) {
                if (type == r.type) {
                    list.add(snapshot(r));
                }
            }
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                if (a.isTop() != b.isTop()) {
                    return a.isTop() ? -1 : 1;
                }
                return Long.compare(b.getReceivedTime(), a.getReceivedTime());
            }
        });
        return list;
    }

    /** The conversation, or null when the store has none for this target. */
    public synchronized Conversation getConversation(Conversation.ConversationType type, String targetId) {
        Record r = record(type, targetId, false);
        return r == null ? null : snapshot(r);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            removed = records.remove(key(type, targetId)) != null;
        }
        changed();
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    /**
     * Up to count messages older than oldestMessageId (-1: from the newest), oldest first. An empty
     * list when the conversation has none.
     */
    public synchronized List<Message> getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count) {
        List<Message> older = new ArrayList<Message>();
        Record r = record(type, targetId, false);
        if (r != null) {
            for (Message m : r.messages) {
                if (oldestMessageId < 0 || m.getMessageId() < oldestMessageId) {
                    older.add(m);
                }
            }
        }
        int from = Math.max(0, older.size() - Math.max(0, count));
        return new ArrayList<Message>(older.subList(from, older.size()));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId) {
        boolean cleared = false;
        synchronized (this) {
            Record r = record(type, targetId, false);
            if (r != null && r.unread > 0) {
                r.unread = 0;
                cleared = true;
            }
        }
        if (cleared) {
            changed();
        }
    }

    public void getConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        Conversation.ConversationNotificationStatus status;
        synchronized (this) {
            Record r = record(type, targetId, false);
            status = r == null ? Conversation.ConversationNotificationStatus.NOTIFY : r.status;
        }
        callback.onSuccess(status);
    }

    public void setConversationNotificationStatus(Conversation.ConversationType type, String targetId,
                                                  Conversation.ConversationNotificationStatus status,
                                                  ResultCallback<Conversation.ConversationNotificationStatus> callback) {
        synchronized (this) {
            record(type, targetId, true).status = status;
        }
        changed();
        if (callback != null) {
            callback.onSuccess(status);
        }
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        synchronized (this) {
            record(type, targetId, true).top = isTop;
        }
        changed();
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    /**
     * Stores content as this user's message to targetId. Called off the main thread, the send is
     * handed to the main thread. Fails with PARAMETER_ERROR for an empty target or no content.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
                            String pushContent, String pushData, SendMessageCallback callback) {
        sendMessage(type, targetId, content, pushContent, pushData, callback, null);
    }

    /** As above; resultCallback also gets the stored message. */
    public void sendMessage(final Conversation.ConversationType type, final String targetId, final MessageContent content,
                            final String pushContent, final String pushData, final SendMessageCallback callback,
                            final ResultCallback<Message> resultCallback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    sendMessage(type, targetId, content, pushContent, pushData, callback, resultCallback);
                }
            });
            return;
        }
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setContent(content);
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(Message.SentStatus.SENDING);
        message.setSentTime(System.currentTimeMillis());
        if (interceptor != null) {
            message = interceptor.beforeSend(message);
            if (message == null) {
                return;
            }
        }
        if (type == null || TextUtils.isEmpty(targetId) || message.getContent() == null) {
            message.setSentStatus(Message.SentStatus.FAILED);
            if (callback != null) {
                callback.onError(-1, ErrorCode.PARAMETER_ERROR);
            }
            if (resultCallback != null) {
                resultCallback.onError(ErrorCode.PARAMETER_ERROR);
            }
            if (interceptor != null) {
                interceptor.afterSent(message);
            }
            return;
        }
        synchronized (this) {
            message.setMessageId(++lastMessageId);
            // A send is marked SENT as soon as it is stored, whereas the library keeps it SENDING
            // until its server acknowledges it.
            message.setSentStatus(Message.SentStatus.SENT);
            record(type, targetId, true).messages.add(message);
        }
        if (callback != null) {
            callback.onSuccess(message.getMessageId());
        }
        if (resultCallback != null) {
            resultCallback.onSuccess(message);
        }
        if (interceptor != null) {
            interceptor.afterSent(message);
        }
        changed();
    }

    /**
     * The cloud's part: stores content as a message that senderUserId sent into this conversation
     * (for a private chat senderUserId is the targetId), counted as unread.
     */
    public Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        Message message = new Message();
        message.setConversationType(type);
        message.setTargetId(targetId);
        message.setContent(content);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        message.setSentStatus(Message.SentStatus.SENT);
        message.setSentTime(System.currentTimeMillis());
        synchronized (this) {
            message.setMessageId(++lastMessageId);
            Record r = record(type, targetId, true);
            r.messages.add(message);
            r.unread++;
        }
        changed();
        return message;
    }
}
