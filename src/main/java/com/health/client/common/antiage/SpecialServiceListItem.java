/*
 * List row model wrapping one AntiAgingServiceInfo with its BaseItem view type; the edit screen
 * reads and changes that object directly.
 */
package com.health.client.common.antiage;

import com.health.client.common.item.BaseItem;
import com.health.core.domain.antiAging.AntiAgingServiceInfo;

public class SpecialServiceListItem extends BaseItem {
    public SpecialServiceListItem(int type) {
        super(type);
    }
    public SpecialServiceListItem(AntiAgingServiceInfo agingServiceInfo, int type) {
        super(type);
        this.mAntiAgingServiceInfo = agingServiceInfo;
    }
    AntiAgingServiceInfo mAntiAgingServiceInfo;
    boolean isChecked;
    public boolean isExpert = true;
}
