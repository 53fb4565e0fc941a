/*
 * Wraps either a consultation pipe or an IM discussion as a conversation list row. The pipe form
 * derives id and key, and update can refresh it in place with a new pipe and index. The discussion
 * form stores only the discussion.
 */
package com.health.client.common.item;

import com.health.client.common.utils.BaseConstant;
import com.health.core.domain.consult.ConsultPipe;
import com.health.core.domain.im.IMDiscussionInfo;

/**
 * 会话列表
 */
public class HistoryConversationListItem extends BaseItem {
    public ConsultPipe mConsultPipe;
    public IMDiscussionInfo mIMDiscussionInfo;

    public HistoryConversationListItem(ConsultPipe consultPipe, int type, int index) {
        super(type);
        if (consultPipe == null) return;
        // Only a null consult id is skipped: an empty or non-numeric one makes Long.parseLong
        // throw NumberFormatException.
        if (consultPipe.getConsultId() != null) {
            id = Long.parseLong(consultPipe.getConsultId());
        }
        key = BaseConstant.createItemKey(id, index);
        this.mConsultPipe = consultPipe;
    }

    public void update(ConsultPipe consultPipe, int index) {
        if (consultPipe == null) return;
        if (consultPipe.getConsultId() != null) {
            id = Long.parseLong(consultPipe.getConsultId());
        }
        key = BaseConstant.createItemKey(id, index);
        this.mConsultPipe = consultPipe;
    }

    public HistoryConversationListItem(IMDiscussionInfo mIMDiscussionInfo, int type) {
        super(type);
        this.mIMDiscussionInfo = mIMDiscussionInfo;
    }


}
