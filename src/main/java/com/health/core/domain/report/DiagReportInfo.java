/*
 * Serializable holder for a list of DiagnosticInfo items; the getter and setter pass the same list
 * reference through, and it is null until set.
 */
package com.health.core.domain.report;

import java.io.Serializable;
import java.util.List;

public class DiagReportInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private List<DiagnosticInfo> diagList;

    public List<DiagnosticInfo> getDiagList()
    {
        return diagList;
    }

    public void setDiagList(List<DiagnosticInfo> diagList)
    {
        this.diagList = diagList;
    }
}
