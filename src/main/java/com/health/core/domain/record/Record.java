/*
 * Serializable record of one result for a user: a code, a result string, an occurrence time, a
 * description, image and thumbnail URLs, a status, and the id and title of the archive it is
 * linked to. RecordArchives and RecordSet each hold lists of these, and every field is set
 * independently through its own setter.
 */
package com.health.core.domain.record;

import java.io.Serializable;

public class Record implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String code;
    /**
     * Result is a string, so any numeric reading must be parsed by the caller.
     */
    private String result;
    private String happenTime;
    private String descr;
    private String imageUrl;
    private String thumbnailUrl;
    /**
     * Status is a string here, while ReminderDetails uses an int status, so the two are not
     * interchangeable.
     */
    private String status;
    private String archivesId;
    /**
     * The title is kept beside archivesId as a separate value, and nothing here keeps the two in
     * step when either is set.
     */
    private String archivesTitle;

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

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getResult()
    {
        return result;
    }

    public void setResult(String result)
    {
        this.result = result;
    }

    public String getHappenTime()
    {
        return happenTime;
    }

    public void setHappenTime(String happenTime)
    {
        this.happenTime = happenTime;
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

    public String getThumbnailUrl()
    {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl)
    {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getArchivesId()
    {
        return archivesId;
    }

    public void setArchivesId(String archivesId)
    {
        this.archivesId = archivesId;
    }

    public String getArchivesTitle()
    {
        return archivesTitle;
    }

    public void setArchivesTitle(String archivesTitle)
    {
        this.archivesTitle = archivesTitle;
    }
}
