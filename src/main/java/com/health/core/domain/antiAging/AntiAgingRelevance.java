/*
 * Serializable data holder linking a plan id and a menu id to source ids, a source type and a
 * source part. Every field starts null and is read and written only through its matching getter
 * and setter, with no checks or derived values.
 */
package com.health.core.domain.antiAging;

import java.io.Serializable;

public class AntiAgingRelevance implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String planId;
    private String menuId;
    /**
     * Plural name but one String; this class neither splits nor validates it.
     */
    private String sourceIds;
    /**
     * Boxed Integer, so null marks an unset type distinct from zero.
     */
    private Integer sourceType;
    private String sourcePart;

    public AntiAgingRelevance()
    {
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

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

    public String getSourceIds()
    {
        return sourceIds;
    }

    public void setSourceIds(String sourceIds)
    {
        this.sourceIds = sourceIds;
    }

    public Integer getSourceType()
    {
        return sourceType;
    }

    public void setSourceType(Integer sourceType)
    {
        this.sourceType = sourceType;
    }

    public String getSourcePart()
    {
        return sourcePart;
    }

    public void setSourcePart(String sourcePart)
    {
        this.sourcePart = sourcePart;
    }
}
