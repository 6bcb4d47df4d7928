package com.welvonor.eopen.ui.im;

import io.rong.imlib.model.MessageContent;

/**
 * 融云商品消息类。The content is a JSON string with the keys RYSendProduct writes (title, price,
 * img_url, url, username); RYProductMessageProvider renders it.
 */
public class RYProductMessage extends MessageContent {
    private String content;

    public static RYProductMessage obtain(String content) {
        RYProductMessage message = new RYProductMessage();
        message.content = content;
        return message;
    }

    public String getContent() {
        return content;
    }
}
