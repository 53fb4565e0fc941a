// Stand-in for RongCloud's PushNotificationMessage: an offline IM push (conversation, sender, title and text).
package io.rong.push.notification;

import java.io.Serializable;

public class PushNotificationMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Final and without getters here; RongCloud's class exposes getters and setters.
     */
    private final String targetId;
    private final String senderName;
    private final String pushTitle;
    private final String pushContent;

    public PushNotificationMessage(String targetId, String senderName, String pushTitle, String pushContent) {
        this.targetId = targetId;
        this.senderName = senderName;
        this.pushTitle = pushTitle;
        this.pushContent = pushContent;
    }

    @Override
    public String toString() {
        return "PushNotificationMessage{targetId=" + targetId + ", senderName=" + senderName
                + ", pushTitle=" + pushTitle + ", pushContent=" + pushContent + "}";
    }
}
