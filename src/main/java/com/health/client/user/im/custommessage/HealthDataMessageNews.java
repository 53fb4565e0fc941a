/*
 * IM content type tagged HC:HealthNewsMsg and flagged ISCOUNTED, using BaseCustomMessage's JSON
 * payload.
 */
package com.health.client.user.im.custommessage;

import io.rong.imlib.MessageTag;

/**
 * 推荐文章消息 (customizeMessageType 2).
 */
@MessageTag(value = "HC:HealthNewsMsg", flag = MessageTag.ISCOUNTED)
public class HealthDataMessageNews extends BaseCustomMessage {

    public HealthDataMessageNews() {
    }

    public HealthDataMessageNews(byte[] data) {
        super(data);
    }
}
