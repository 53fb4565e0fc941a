/*
 * Serializable group of records sharing one happenTime string; the group time is stored
 * separately, so nothing forces each record's own happenTime to match it.
 */
package com.health.core.domain.record;

import java.io.Serializable;
import java.util.List;

public class RecordArchives implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String happenTime;
    private List<Record> list;

    public String getHappenTime()
    {
        return happenTime;
    }

    public void setHappenTime(String happenTime)
    {
        this.happenTime = happenTime;
    }

    public List<Record> getList()
    {
        return list;
    }

    public void setList(List<Record> list)
    {
        this.list = list;
    }
}
