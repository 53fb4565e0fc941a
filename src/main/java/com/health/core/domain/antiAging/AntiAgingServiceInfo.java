/*
 * Serializable data holder for one service within a plan. It holds string ids for the service,
 * plan and user, a name, an Integer type, a description, a Double price, an Integer quantity and a
 * unit. Every numeric field is boxed, so any of them may be null, and getters and setters pass
 * values through unchanged.
 */
package com.health.core.domain.antiAging;

import java.io.Serializable;

public class AntiAgingServiceInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String serviceId;
    private String planId;
    private String userId;
    private String name;
    private Integer type;
    private String descr;
    /**
     * A Double, so a decimal price such as 0.1 is held as the nearest binary value rather than
     * exactly.
     */
    private Double price;
    /**
     * Boxed, so unboxing a null quantity, for example in price times quantity, throws
     * NullPointerException.
     */
    private Integer quantity;
    /**
     * Free text paired with quantity; this class applies no rule to it.
     */
    private String unit;

    public String getServiceId()
    {
        return serviceId;
    }

    public void setServiceId(String serviceId)
    {
        this.serviceId = serviceId;
    }

    public String getPlanId()
    {
        return planId;
    }

    public void setPlanId(String planId)
    {
        this.planId = planId;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public String getDescr()
    {
        return descr;
    }

    public void setDescr(String descr)
    {
        this.descr = descr;
    }

    public Double getPrice()
    {
        return price;
    }

    public void setPrice(Double price)
    {
        this.price = price;
    }

    public Integer getQuantity()
    {
        return quantity;
    }

    public void setQuantity(Integer quantity)
    {
        this.quantity = quantity;
    }

    public String getUnit()
    {
        return unit;
    }

    public void setUnit(String unit)
    {
        this.unit = unit;
    }
}
