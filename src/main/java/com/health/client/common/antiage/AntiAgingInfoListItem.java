/*
 * List item that wraps an AntiAgingInfo. Only the three-argument constructor stores the info and,
 * when it is non-null, builds the key from the inherited id and the position; the Object argument
 * of the second constructor is ignored.
 */
package com.health.client.common.antiage;

import com.health.client.common.item.BaseItem;
import com.health.client.common.utils.BaseConstant;
import com.health.core.domain.antiAging.AntiAgingInfo;

public class AntiAgingInfoListItem extends BaseItem {
    public AntiAgingInfo mAntiAgingInfo;

    public AntiAgingInfoListItem(int type) {
        super(type);
    }

    public AntiAgingInfoListItem(Object object, int type) {
        super(type);
    }

    public AntiAgingInfoListItem(AntiAgingInfo info, int type, int pos) {
        super(type);
        if (info != null) {
            mAntiAgingInfo = info;
            key = BaseConstant.createItemKey(id, pos);
        }
    }
}
