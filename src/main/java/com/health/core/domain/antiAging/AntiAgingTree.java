/*
 * Recursive serializable node holding an id, a parent id, a name, a summary, a list of
 * AntiAgingItem entries and a list of child AntiAgingTree nodes, so a whole tree hangs off one
 * root node. Each setter stores the given reference as is.
 */
package com.health.core.domain.antiAging;

import java.io.Serializable;
import java.util.List;

public class AntiAgingTree implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Parent id is a plain string; nothing here checks that it matches the id of the node whose
     * subList holds this one.
     */
    private String pid;
    private String name;
    private String summary;
    private List<AntiAgingItem> itemList;
    private List<AntiAgingTree> subList;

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

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public List<AntiAgingItem> getItemList()
    {
        return itemList;
    }

    public void setItemList(List<AntiAgingItem> itemList)
    {
        this.itemList = itemList;
    }

    public List<AntiAgingTree> getSubList()
    {
        return subList;
    }

    public void setSubList(List<AntiAgingTree> subList)
    {
        this.subList = subList;
    }
}
