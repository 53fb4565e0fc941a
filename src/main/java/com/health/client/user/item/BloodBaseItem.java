/*
 * Wraps a RecordSet as a list item. It parses the record's string id into the numeric id and, when
 * given a position, builds the item key from id and position; update repeats those steps to rebind
 * the item.
 */
package com.health.client.user.item;

import com.health.client.common.item.BaseItem;
import com.health.client.user.utils.Constant;
import com.health.core.domain.record.RecordSet;

public class BloodBaseItem extends BaseItem {
    public RecordSet recordSet;
    public int position;//第几个
    public String time;
    public long pid;

    /**
     * A null recordSet leaves every field at its default. A non-numeric id makes Long.parseLong
     * throw NumberFormatException.
     */
    public BloodBaseItem(RecordSet recordSet, int position,int type) {
        super(type);

        if (recordSet != null) {
            if (recordSet.getId() != null) {
                id = Long.parseLong(recordSet.getId());
            }
            this.position = position;
            key = Constant.createItemKey(id, position);
            this.recordSet = recordSet;
        }
    }

    /**
     * Sets neither position nor key, so both keep their defaults.
     */
    public BloodBaseItem(RecordSet recordSet, int type) {
        super(type);
        if (recordSet != null) {
            if (recordSet.getId() != null) {
                id = Long.parseLong(recordSet.getId());
            }
            this.recordSet = recordSet;
        }

    }

    public void update(RecordSet recordSet, int position) {

        if (recordSet != null) {
            if (recordSet.getId() != null) {
                id = Long.parseLong(recordSet.getId());
            }
            this.position = position;
            key = Constant.createItemKey(id, position);
            this.recordSet = recordSet;
        }
    }

}
