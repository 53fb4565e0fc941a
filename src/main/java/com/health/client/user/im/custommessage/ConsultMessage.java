/*
 * IM content type tagged HC:ConsultMsg and flagged ISCOUNTED, using BaseCustomMessage's JSON
 * payload.
 */
package com.health.client.user.im.custommessage;

import io.rong.imlib.MessageTag;

/**
 * 咨询单消息 (customizeMessageType 7).
 */
@MessageTag(value = "HC:ConsultMsg", flag = MessageTag.ISCOUNTED)
public class ConsultMessage extends BaseCustomMessage {

    public ConsultMessage() {
    }

    public ConsultMessage(byte[] data) {
        super(data);
    }
}
