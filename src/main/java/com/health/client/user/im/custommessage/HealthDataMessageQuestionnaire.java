/*
 * IM content type tagged HC:QuestionnaireMsg and flagged ISCOUNTED, using BaseCustomMessage's JSON
 * payload.
 */
package com.health.client.user.im.custommessage;

import io.rong.imlib.MessageTag;

/**
 * 问卷消息 (customizeMessageType 3).
 */
@MessageTag(value = "HC:QuestionnaireMsg", flag = MessageTag.ISCOUNTED)
public class HealthDataMessageQuestionnaire extends BaseCustomMessage {

    public HealthDataMessageQuestionnaire() {
    }

    public HealthDataMessageQuestionnaire(byte[] data) {
        super(data);
    }
}
