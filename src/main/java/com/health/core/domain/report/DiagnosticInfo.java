/*
 * Serializable pair of free-text strings, diagnostic and suggestion, with plain accessors; nothing
 * is validated, so either may stay null until its setter runs.
 */
package com.health.core.domain.report;

import java.io.Serializable;

public class DiagnosticInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String diagnostic;
    private String suggestion;

    public String getDiagnostic()
    {
        return diagnostic;
    }

    public void setDiagnostic(String diagnostic)
    {
        this.diagnostic = diagnostic;
    }

    public String getSuggestion()
    {
        return suggestion;
    }

    public void setSuggestion(String suggestion)
    {
        this.suggestion = suggestion;
    }
}
