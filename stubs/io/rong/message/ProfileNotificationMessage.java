// Stand-in for RongCloud's io.rong.message.ProfileNotificationMessage: a notice that carries a data
// string (the app puts a product's JSON in it) in a conversation of the local chat store.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class ProfileNotificationMessage extends MessageContent {
    private String operation;
    private String data;

    public static ProfileNotificationMessage obtain(String operation, String data) {
        ProfileNotificationMessage notice = new ProfileNotificationMessage();
        notice.operation = operation;
        notice.data = data;
        return notice;
    }

    public String getOperation() {
        return operation;
    }

    public String getData() {
        return data;
    }
}
