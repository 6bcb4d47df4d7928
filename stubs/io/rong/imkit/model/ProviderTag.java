// Stand-in for RongCloud's io.rong.imkit.model.ProviderTag: names the message type a message
// provider renders in the stand-in ConversationFragment, and how its row is laid out.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** Whether the row shows who sent the message. */
    boolean showPortrait() default true;

    /** Whether the row is centred instead of set left (received) or right (sent). */
    boolean centerInHorizontal() default false;
}
