/*
 * Copies a MessageInfo's id, type, title, content and update time into a list item. update repeats
 * the copy so the item can be reused for another message.
 */
package com.health.client.user.item;

import com.health.client.common.item.BaseItem;
import com.health.client.user.server.MessageInfo;

public class MsgListItem extends BaseItem {


    public int msgType;//1：强制提醒 ，2：普通消息，3:绑定成功提示
    public String title;
    public String updateTime;//时间
    public String content;

    public MsgListItem(MessageInfo message, int type) {
        super(type);
        // A null message leaves every field except type unchanged.
        if (message != null) {
            id = message.getId();
            // A null message type keeps msgType at its previous value, which is 0 on a new item
            // and matches none of the listed codes.
            if (message.getType() != null) {
                msgType = message.getType();
            }
            title = message.getTitle();
            content = message.getContent();
            updateTime = message.getUpdateTime();

        }
    }

    public void update(MessageInfo message) {
        if (message != null) {
            id = message.getId();
            if (message.getType() != null) {
                msgType = message.getType();
            }
            title = message.getTitle();
            content = message.getContent();
            updateTime = message.getUpdateTime();
        }
    }


}
