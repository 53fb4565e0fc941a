/*
 * IM content type tagged HC:HealthArchivesMsg and flagged ISCOUNTED, using BaseCustomMessage's
 * JSON payload.
 */
package com.health.client.user.im.custommessage;

import io.rong.imlib.MessageTag;

/**
 * 健康档案消息 (customizeMessageType 8).
 */
@MessageTag(value = "HC:HealthArchivesMsg", flag = MessageTag.ISCOUNTED)
public class HealthArchivesMessage extends BaseCustomMessage {

    public HealthArchivesMessage() {
    }

    public HealthArchivesMessage(byte[] data) {
        super(data);
    }
}
