// Stand-in for RongCloud's io.rong.message.VoiceMessage: a voice message body of the local chat
// store, pointing at the recording by Uri.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class VoiceMessage extends MessageContent {
    private Uri uri;

    public static VoiceMessage obtain(Uri uri) {
        VoiceMessage message = new VoiceMessage();
        message.uri = uri;
        return message;
    }

    public Uri getUri() {
        return uri;
    }
}
