/*
 * IM content type tagged HC:ExpiredMsg and flagged ISCOUNTED, using BaseCustomMessage's JSON
 * payload.
 */
package com.health.client.user.im.custommessage;

import io.rong.imlib.MessageTag;

/**
 * 到期提醒消息 (customizeMessageType 5).
 */
@MessageTag(value = "HC:ExpiredMsg", flag = MessageTag.ISCOUNTED)
public class ExpiredMessage extends BaseCustomMessage {

    public ExpiredMessage() {
    }

    public ExpiredMessage(byte[] data) {
        super(data);
    }
}
