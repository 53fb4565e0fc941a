/*
 * Wraps an OrderInfo as a list row of the given type.
 */
package com.health.client.common.item;

import com.health.core.domain.order.OrderInfo;

public class OrderItem extends BaseItem {

    public OrderInfo mOrderInfo;

    public OrderItem(OrderInfo mOrderInfo, int type) {
        super(type);

        this.mOrderInfo = mOrderInfo;
    }

    /**
     * Writes the status into the stored OrderInfo object itself, which must be non-null.
     */
    public void updateOrderStatus(int status) {
        mOrderInfo.setStatus(status);
    }
}
