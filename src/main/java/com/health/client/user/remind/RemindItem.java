/*
 * Row model pairing one ReminderDetails with the row type that BaseItem stores.
 */
package com.health.client.user.remind;

import com.health.client.common.item.BaseItem;
import com.health.core.domain.remind.ReminderDetails;

public class RemindItem extends BaseItem {

    public ReminderDetails info; //提醒

    public RemindItem(ReminderDetails info, int type) {
        super(type);
        this.info = info;
    }

}
