// Stand-in for RongCloud's io.rong.message.RichContentMessage: a title-and-text message body of the
// local chat store.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class RichContentMessage extends MessageContent {
    private String title;
    private String content;

    public static RichContentMessage obtain(String title, String content) {
        RichContentMessage message = new RichContentMessage();
        message.title = title;
        message.content = content;
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
