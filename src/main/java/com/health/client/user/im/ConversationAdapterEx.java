/*
 * List adapter that takes MsgMgr's current history page and asks RongIMClient asynchronously for
 * the IM message behind each msgUID. Each message found is inserted in ascending sent-time order,
 * unless its message id is already in the list. Lookups finish independently, so the final order
 * does not depend on callback order.
 */
package com.health.client.user.im;

import android.content.Context;

import com.health.client.user.engine.PTEngine;
import com.health.core.domain.im.IMMessageInfo;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * 历史消息列表: 显示 MsgMgr 当前一页历史记录 (按 msgUID) 对应的 IM 消息, 按发送时间排序.
 */
public class ConversationAdapterEx extends MessageListAdapter {

    public ConversationAdapterEx(Context context) {
        super(context);
    }

    /**
     * 加入 MsgMgr 当前一页历史记录对应的消息, 已显示的不再加入.
     *
     * @param type 0: IM 历史消息, 1: 健康档案(病历)消息; 两者都以 MsgMgr 当前一页给出
     */
    public void addMessage(int type) {
        // Reads the page through the engine singleton. A null page adds nothing, and otherwise one
        // lookup is started per entry.
        List<IMMessageInfo> list = PTEngine.singleton().getMsgMgr().getIMMessageList();
        if (list == null) {
            return;
        }
        for (IMMessageInfo info : list) {
            RongIMClient.getInstance().getMessageByUid(info.getMsgUID(), new RongIMClient.ResultCallback<Message>() {
                @Override
                public void onSuccess(Message message) {
                    // A null result or a message id already listed is skipped, so repeated calls
                    // for the same page add nothing twice.
                    if (message == null || findPosition(message.getMessageId()) >= 0) {
                        return;
                    }
                    int position = 0;
                    // A linear scan finds the first item sent strictly later. Example: times [10,
                    // 20, 20, 30] with a new 20 give position 3, after the equal ones.
                    while (position < getCount() && getItem(position).getMessage().getSentTime() <= message.getSentTime()) {
                        position++;
                    }
                    add(UIMessage.obtain(message), position);
                    // The list is refreshed once per inserted message.
                    notifyDataSetChanged();
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }
}
