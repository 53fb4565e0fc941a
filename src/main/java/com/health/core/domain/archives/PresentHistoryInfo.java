/*
 * Serializable bean of four free-text medical-history fields covering current disease,
 * gynecopathy, operation history and trauma history; each starts null and is set independently.
 */
package com.health.core.domain.archives;

import java.io.Serializable;

public class PresentHistoryInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Each history field is a single string, so several conditions would have to be packed into
     * one value by the caller; no list or separator is defined here.
     */
    private String disease;
    private String gynecopathy;
    private String operationHistory;
    private String traumaHistory;

    public String getDisease()
    {
        return disease;
    }

    public void setDisease(String disease)
    {
        this.disease = disease;
    }

    public String getGynecopathy()
    {
        return gynecopathy;
    }

    public void setGynecopathy(String gynecopathy)
    {
        this.gynecopathy = gynecopathy;
    }

    public String getOperationHistory()
    {
        return operationHistory;
    }

    public void setOperationHistory(String operationHistory)
    {
        this.operationHistory = operationHistory;
    }

    public String getTraumaHistory()
    {
        return traumaHistory;
    }

    public void setTraumaHistory(String traumaHistory)
    {
        this.traumaHistory = traumaHistory;
    }
}
