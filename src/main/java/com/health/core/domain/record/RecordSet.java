/*
 * Serializable set of records for one user, with its own id, type, title, occurrence and
 * modification times, a list of Record entries and a DiagReportInfo that is null until set. The
 * fields are independent, so setting the list updates neither modifiedTime nor happenTime.
 */
package com.health.core.domain.record;

import com.health.core.domain.report.DiagReportInfo;
import java.io.Serializable;
import java.util.List;

public class RecordSet implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String type;
    private String title;
    private String happenTime;
    /**
     * Changes only through its setter; no method here updates it when the list or the report
     * changes.
     */
    private String modifiedTime;
    private List<Record> list;
    /**
     * setDiagReport stores the given object by reference, without copying.
     */
    private DiagReportInfo diagReport;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getHappenTime()
    {
        return happenTime;
    }

    public void setHappenTime(String happenTime)
    {
        this.happenTime = happenTime;
    }

    public String getModifiedTime()
    {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime)
    {
        this.modifiedTime = modifiedTime;
    }

    public List<Record> getList()
    {
        return list;
    }

    public void setList(List<Record> list)
    {
        this.list = list;
    }

    public DiagReportInfo getDiagReport()
    {
        return diagReport;
    }

    public void setDiagReport(DiagReportInfo diagReport)
    {
        this.diagReport = diagReport;
    }
}
