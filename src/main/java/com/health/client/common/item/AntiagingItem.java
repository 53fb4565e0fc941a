/*
 * Wraps either an anti-aging info with its process state, or a shared anti-aging record, as a list
 * row of the given type. Each constructor stores its data only when its main argument is non-null.
 */
package com.health.client.common.item;

import com.health.client.common.healthrecord.item.AntiAgingShareInfo;
import com.health.core.domain.antiAging.AntiAgingInfo;

public class AntiagingItem extends BaseItem {
    public AntiAgingShareInfo mAntiAgingShareInfo;
    public String processState;

    public AntiAgingInfo mAntiAgingInfo;

    public AntiagingItem(AntiAgingInfo mAntiAgingInfo, String processState, int type) {
        super(type);
        if (mAntiAgingInfo != null) {
            this.mAntiAgingInfo = mAntiAgingInfo;
            this.processState = processState;
        }
    }

    public AntiagingItem(AntiAgingShareInfo mAntiAgingShareInfo, int type) {
        super(type);

        if (mAntiAgingShareInfo != null) {
            this.mAntiAgingShareInfo = mAntiAgingShareInfo;
        }
    }
}
