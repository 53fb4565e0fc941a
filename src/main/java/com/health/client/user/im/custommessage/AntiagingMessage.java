/*
 * IM content type tagged HC:AntiagingMsg and flagged ISCOUNTED, carrying one JSON payload string
 * through BaseCustomMessage.
 */
package com.health.client.user.im.custommessage;

import io.rong.imlib.MessageTag;

/**
 * 抗衰老方案分享消息 (customizeMessageType 10).
 */
@MessageTag(value = "HC:AntiagingMsg", flag = MessageTag.ISCOUNTED)
public class AntiagingMessage extends BaseCustomMessage {

    public AntiagingMessage() {
    }

    public AntiagingMessage(byte[] data) {
        super(data);
    }
}
