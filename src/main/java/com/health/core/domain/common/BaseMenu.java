/*
 * Serializable menu node with an id, a parent id, a name, a level, a type and child menus, so
 * menus can nest to any depth through sublist.
 */
package com.health.core.domain.common;

import java.io.Serializable;
import java.util.List;

public class BaseMenu implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Parent id is a plain string and is not checked against the node that contains this one.
     */
    private String pid;
    private String name;
    /**
     * Boxed Integer, so level and type read null when unset rather than 0; unboxing a null into an
     * int throws NullPointerException.
     */
    private Integer level;
    private Integer type;
    private List<BaseMenu> sublist;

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

    public Integer getLevel()
    {
        return level;
    }

    public void setLevel(Integer level)
    {
        this.level = level;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public List<BaseMenu> getSublist()
    {
        return sublist;
    }

    public void setSublist(List<BaseMenu> sublist)
    {
        this.sublist = sublist;
    }
}
