// Stand-in for RongCloud's io.rong.imkit.fragment.ConversationFragment: shows one conversation of
// the local chat store (io.rong.imlib.RongIMClient), named by setUri(rong://<package>/conversation/
// <private|group>?targetId=..). Rows of a message type with a registered provider
// (RongIM.registerMessageTemplate) are made by it; other rows show the text of the message. The
// input bar sends text messages and shows the plugins registered for the conversation type
// (RongIM.resetInputExtensionProvider). Opening the conversation marks it read.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * Builds its views in code: a list of the stored messages of the conversation, reloaded from the
 * local store on each change while the fragment is resumed, a row of plugin buttons and a text box
 * with a send button. Unlike RongCloud's fragment, the input bar offers no voice or emoji input;
 * only typed text and the registered plugins can send.
 */
public class ConversationFragment extends Fragment {
    private Conversation.ConversationType conversationType;
    private String targetId;
    private final List<Message> messages = new ArrayList<Message>();
    private final MessageAdapter adapter = new MessageAdapter();
    private ListView listView;
    private LinearLayout pluginBar;
    private EditText input;
    private InputProvider pendingProvider;
    private final Runnable refresher = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(context);
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        pluginBar = new LinearLayout(context);
        pluginBar.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(pluginBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout inputBar = new LinearLayout(context);
        inputBar.setOrientation(LinearLayout.HORIZONTAL);
        input = new EditText(context);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputBar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        showPlugins();
        return root;
    }

    /** Shows the conversation the Uri names: last path segment the type, query targetId the target. */
    public void setUri(Uri uri) {
        conversationType = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
        targetId = uri.getQueryParameter("targetId");
        showPlugins();
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addChangeListener(refresher);
        refresh();
    }

    @Override
    public void onPause() {
        RongIMClient.getInstance().removeChangeListener(refresher);
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (pendingProvider != null) {
            pendingProvider.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Conversation currentConversation() {
        Conversation conversation = new Conversation();
        conversation.setConversationType(conversationType);
        conversation.setTargetId(targetId);
        return conversation;
    }

    private void showPlugins() {
        if (pluginBar == null || conversationType == null) {
            return;
        }
        pluginBar.removeAllViews();
        Context context = pluginBar.getContext();
        for (final InputProvider.ExtendProvider provider : RongIM.getInstance().getInputExtensionProviders(conversationType)) {
            Button button = new Button(context);
            button.setText(provider.obtainPluginTitle(context));
            Drawable drawable = provider.obtainPluginDrawable(context);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                button.setCompoundDrawables(null, drawable, null, null);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingProvider = provider;
                    provider.onAttached(ConversationFragment.this, currentConversation());
                    provider.onPluginClick(v);
                }
            });
            pluginBar.addView(button);
        }
    }

    private void sendText() {
        String text = input.getText().toString();
        if (conversationType == null || text.trim().length() == 0) {
            return;
        }
        input.setText("");
        // Only text messages are sent from the input bar, and no send callbacks are passed.
        RongIM.getInstance().getRongIMClient().sendMessage(conversationType, targetId, TextMessage.obtain(text), null, null, null);
    }

    private void refresh() {
        if (conversationType == null || listView == null) {
            return;
        }
        RongIMClient client = RongIMClient.getInstance();
        client.clearMessagesUnreadStatus(conversationType, targetId);
        messages.clear();
        // The whole history is read again on every change, where RongCloud's fragment loads older
        // messages page by page.
        messages.addAll(client.getHistoryMessages(conversationType, targetId, -1, Integer.MAX_VALUE));
        adapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            listView.setSelection(messages.size() - 1);
        }
    }

    /** The text a row shows for a message type that no provider renders. */
    private static String summary(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof VoiceMessage) {
            return "[语音]";
        } else if (content instanceof RichContentMessage) {
            return ((RichContentMessage) content).getTitle();
        } else if (content instanceof LocationMessage) {
            return "[位置] " + ((LocationMessage) content).getPoi();
        } else if (content instanceof InformationNotificationMessage) {
            return ((InformationNotificationMessage) content).getMessage();
        }
        return "";
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(final int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            final Message message = messages.get(position);
            final MessageContent content = message.getContent();
            final IContainerItemProvider.MessageProvider<MessageContent> provider =
                    (IContainerItemProvider.MessageProvider<MessageContent>) RongIM.getInstance().getMessageTemplate(content.getClass());
            ProviderTag tag = provider == null ? null : provider.getClass().getAnnotation(ProviderTag.class);
            boolean sent = message.getMessageDirection() == Message.MessageDirection.SEND;

            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setGravity(tag != null && tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : (sent ? Gravity.RIGHT : Gravity.LEFT));

            View body;
            final UIMessage uiMessage = new UIMessage(message);
            if (provider != null) {
                body = provider.newView(context, row);
                if (body == null) {
                    return row;
                }
                provider.bindView(body, position, content, uiMessage);
                body.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        provider.onItemClick(v, position, content, uiMessage);
                    }
                });
                body.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        provider.onItemLongClick(v, position, content, uiMessage);
                        return true;
                    }
                });
            } else {
                String text = summary(content);
                if (text == null || text.length() == 0) {
                    return row;
                }
                TextView textView = new TextView(context);
                textView.setText(text);
                body = textView;
            }

            if (tag == null || tag.showPortrait()) {
                UserInfo info = RongIM.getInstance().getUserInfo(message.getSenderUserId());
                String name = info != null ? info.getName() : message.getSenderUserId();
                if (name != null && name.length() > 0) {
                    TextView sender = new TextView(context);
                    sender.setText(name);
                    row.addView(sender);
                }
            }
            row.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return row;
        }
    }
}
