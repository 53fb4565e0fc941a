/*
 * IM content type tagged HC:HealthCareMsg and flagged ISCOUNTED, using BaseCustomMessage's JSON
 * payload.
 */
package com.health.client.user.im.custommessage;

import io.rong.imlib.MessageTag;

/**
 * 保健方案消息 (customizeMessageType 6).
 */
@MessageTag(value = "HC:HealthCareMsg", flag = MessageTag.ISCOUNTED)
public class HealthCareMessage extends BaseCustomMessage {

    public HealthCareMessage() {
    }

    public HealthCareMessage(byte[] data) {
        super(data);
    }
}
