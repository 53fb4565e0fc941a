/*
 * IM content type tagged HC:DelayMsg and flagged ISCOUNTED, using BaseCustomMessage's JSON
 * payload.
 */
package com.health.client.user.im.custommessage;

import io.rong.imlib.MessageTag;

/**
 * 延期提醒消息 (customizeMessageType 9).
 */
@MessageTag(value = "HC:DelayMsg", flag = MessageTag.ISCOUNTED)
public class DelayMessage extends BaseCustomMessage {

    public DelayMessage() {
    }

    public DelayMessage(byte[] data) {
        super(data);
    }
}
