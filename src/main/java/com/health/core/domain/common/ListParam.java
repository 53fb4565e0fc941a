/*
 * Serializable wrapper for a list of T parameters; the setter stores the caller's list reference,
 * not a copy.
 */
package com.health.core.domain.common;

import java.io.Serializable;
import java.util.List;

public class ListParam<T> implements Serializable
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
