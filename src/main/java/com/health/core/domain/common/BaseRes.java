/*
 * Serializable base for responses, holding a status string and a description; InfoRes and ListRes
 * extend it to add a payload.
 */
package com.health.core.domain.common;

import java.io.Serializable;

public class BaseRes implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String status;
    private String descr;

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getDescr()
    {
        return descr;
    }

    public void setDescr(String descr)
    {
        this.descr = descr;
    }
}
