// Stand-in for RongCloud IMKit's ProviderTag: on a message provider, names the message type it shows and how the
// conversation screen lays it out.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ProviderTag {

    Class<? extends MessageContent> messageContent();

    /** Show the sender above the message. */
    boolean showPortrait() default true;

    /** Centre the message instead of placing it by direction. */
    boolean centerInHorizontal() default false;

    /** Prefix the sender's name in conversation-list summaries (this stand-in has no conversation list). */
    boolean showSummaryWithName() default true;
}
