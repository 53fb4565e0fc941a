/*
 * IM content type tagged HC:AntiagingDidPayMsg and flagged ISCOUNTED, whose JSON payload is
 * handled by BaseCustomMessage.
 */
package com.health.client.user.im.custommessage;

import io.rong.imlib.MessageTag;

/**
 * 抗衰老方案已支付消息 (customizeMessageType 11).
 */
@MessageTag(value = "HC:AntiagingDidPayMsg", flag = MessageTag.ISCOUNTED)
public class AntiagingDidPayMessage extends BaseCustomMessage {

    public AntiagingDidPayMessage() {
    }

    public AntiagingDidPayMessage(byte[] data) {
        super(data);
    }
}
