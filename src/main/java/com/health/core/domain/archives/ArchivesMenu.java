/*
 * Serializable menu group with a code, a title, a count and a list of BaseMenu entries.
 */
package com.health.core.domain.archives;

import com.health.core.domain.common.BaseMenu;
import java.io.Serializable;
import java.util.List;

public class ArchivesMenu implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String code;
    private String title;
    /**
     * Stored apart from list and never derived from it, so it can differ from list.size(); it
     * defaults to 0.
     */
    private int count;
    private List<BaseMenu> list;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getCount()
    {
        return count;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public List<BaseMenu> getList()
    {
        return list;
    }

    public void setList(List<BaseMenu> list)
    {
        this.list = list;
    }
}
