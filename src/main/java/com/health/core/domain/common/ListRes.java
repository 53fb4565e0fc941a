/*
 * Response carrying a list of T plus the status and description inherited from BaseRes.
 */
package com.health.core.domain.common;

import java.util.List;

public class ListRes<T> extends BaseRes
{
    private static final long serialVersionUID = 1L;

    private List<T> list;

    public List<T> getList()
    {
        return list;
    }

    public void setList(List<T> list)
    {
        this.list = list;
    }
}
