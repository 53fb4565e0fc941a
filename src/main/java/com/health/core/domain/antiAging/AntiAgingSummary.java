/*
 * Serializable bean carrying a plan id, a menu id and a summary string; each field starts null and
 * changes only through its setter, which stores the value without any check.
 */
package com.health.core.domain.antiAging;

import java.io.Serializable;

public class AntiAgingSummary implements Serializable
{
    /**
     * Fixed at 1 so serialized copies stay compatible while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;

    private String planId;
    private String menuId;
    private String summary;

    public String getPlanId()
    {
        return planId;
    }

    public void setPlanId(String planId)
    {
        this.planId = planId;
    }

    public String getMenuId()
    {
        return menuId;
    }

    public void setMenuId(String menuId)
    {
        this.menuId = menuId;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }
}
