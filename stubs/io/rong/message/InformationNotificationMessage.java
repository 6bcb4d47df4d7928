// Stand-in for RongCloud's io.rong.message.InformationNotificationMessage: a system notice in a
// conversation of the local chat store.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class InformationNotificationMessage extends MessageContent {
    private String message;

    public static InformationNotificationMessage obtain(String message) {
        InformationNotificationMessage notice = new InformationNotificationMessage();
        notice.message = message;
        return notice;
    }

    public String getMessage() {
        return message;
    }
}
