package com.welvonor.eopen.ui.im;

import io.rong.imlib.model.MessageContent;

/**
 * 融云订单消息类。The content is a JSON string with the keys RYSendOrder writes (title, price,
 * img_url, state, username); RYOrderMessageProvider renders it.
 */
public class RYOrderMessage extends MessageContent {
    private String content;

    public static RYOrderMessage obtain(String content) {
        RYOrderMessage message = new RYOrderMessage();
        message.content = content;
        return message;
    }

    public String getContent() {
        return content;
    }
}
