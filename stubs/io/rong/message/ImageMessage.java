// Stand-in for RongCloud's io.rong.message.ImageMessage: an image message body of the local chat
// store, pointing at the image by Uri.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {
    private Uri remoteUri;

    public static ImageMessage obtain(Uri remoteUri) {
        ImageMessage message = new ImageMessage();
        message.remoteUri = remoteUri;
        return message;
    }

    public Uri getRemoteUri() {
        return remoteUri;
    }
}
