/*
 * Generic serializable category node: each node has an id, a name, a list of T items and a list of
 * child categories of the same item type, forming a tree.
 */
package com.health.core.domain.common;

import java.io.Serializable;
import java.util.List;

public class BaseCategory<T> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private List<T> list;
    /**
     * Child nodes reuse T, so every level of one tree holds the same item type.
     */
    private List<BaseCategory<T>> sublist;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public List<T> getList()
    {
        return list;
    }

    public void setList(List<T> list)
    {
        this.list = list;
    }

    public List<BaseCategory<T>> getSublist()
    {
        return sublist;
    }

    public void setSublist(List<BaseCategory<T>> sublist)
    {
        this.sublist = sublist;
    }
}
