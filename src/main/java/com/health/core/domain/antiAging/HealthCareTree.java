/*
 * Recursive serializable node for a care tree: each node has its own id, parent id, care id and
 * name, at most one HealthCareItem, and a list of child nodes.
 */
package com.health.core.domain.antiAging;

import java.io.Serializable;
import java.util.List;

public class HealthCareTree implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String pid;
    private String careId;
    private String name;
    /**
     * One item per node, unlike AntiAgingTree, which holds a list of items; the field is null
     * until setItemInfo is called.
     */
    private HealthCareItem itemInfo;
    /**
     * setSubList stores the caller's list reference, so later changes to that list show through
     * this node.
     */
    private List<HealthCareTree> subList;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getPid()
    {
        return pid;
    }

    public void setPid(String pid)
    {
        this.pid = pid;
    }

    public String getCareId()
    {
        return careId;
    }

    public void setCareId(String careId)
    {
        this.careId = careId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public HealthCareItem getItemInfo()
    {
        return itemInfo;
    }

    public void setItemInfo(HealthCareItem itemInfo)
    {
        this.itemInfo = itemInfo;
    }

    public List<HealthCareTree> getSubList()
    {
        return subList;
    }

    public void setSubList(List<HealthCareTree> subList)
    {
        this.subList = subList;
    }
}
