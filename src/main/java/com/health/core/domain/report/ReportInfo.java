/*
 * Serializable record of six string fields with plain getters and setters and no logic between
 * them. Every field is a String, ids and times included, so nothing here parses, compares or
 * checks a value, and any of them may be null.
 */
package com.health.core.domain.report;

import java.io.Serializable;

public class ReportInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    /**
     * No format is enforced for happenTime or modifiedTime; code that compares them must agree on
     * one text format.
     */
    private String happenTime;
    private String modifiedTime;
    private String descr;
    private String imageUrl;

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

    public String getDescr()
    {
        return descr;
    }

    public void setDescr(String descr)
    {
        this.descr = descr;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }
}
