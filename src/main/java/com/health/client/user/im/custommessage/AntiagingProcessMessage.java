/*
 * IM content type tagged HC:AntiagingProcessMsg and flagged ISCOUNTED, with its payload encoded
 * and decoded by BaseCustomMessage.
 */
package com.health.client.user.im.custommessage;

import io.rong.imlib.MessageTag;

/**
 * 抗衰老方案进度消息 (customizeMessageType 12, custom_process_state 为进度).
 */
@MessageTag(value = "HC:AntiagingProcessMsg", flag = MessageTag.ISCOUNTED)
public class AntiagingProcessMessage extends BaseCustomMessage {

    public AntiagingProcessMessage() {
    }

    public AntiagingProcessMessage(byte[] data) {
        super(data);
    }
}
