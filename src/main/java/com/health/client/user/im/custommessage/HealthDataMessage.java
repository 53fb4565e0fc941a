/*
 * IM content type tagged HC:HealthDataMsg and flagged ISCOUNTED, using BaseCustomMessage's JSON
 * payload.
 */
package com.health.client.user.im.custommessage;

import io.rong.imlib.MessageTag;

/**
 * 健康数据消息 (customizeMessageType 4).
 */
@MessageTag(value = "HC:HealthDataMsg", flag = MessageTag.ISCOUNTED)
public class HealthDataMessage extends BaseCustomMessage {

    public HealthDataMessage() {
    }

    public HealthDataMessage(byte[] data) {
        super(data);
    }
}
