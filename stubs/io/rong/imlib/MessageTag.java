// Stand-in for RongCloud IMLib's MessageTag: names a message type on the wire and says whether it is stored
// and counted as unread.
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface MessageTag {

    /** Stored in the conversation. */
    int ISPERSISTED = 1;
    /** Stored and counted as unread (includes ISPERSISTED). */
    int ISCOUNTED = 3;

    /** Object name of the type, e.g. "RC:TxtMsg". */
    String value();

    int flag() default 0;
}
