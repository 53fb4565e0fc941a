/*
 * Wraps one ConsultInfo as a list row of the given type; the info is stored as given, null
 * included.
 */
package com.health.client.common.item;

import com.health.core.domain.consult.ConsultInfo;

public class ConsultItem extends BaseItem {

    public ConsultInfo mConsultInfo;

    public ConsultItem(ConsultInfo mConsultInfo, int type) {
        super(type);
        this.mConsultInfo = mConsultInfo;
    }
}
