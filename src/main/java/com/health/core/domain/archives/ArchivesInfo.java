/*
 * Serializable record for one archive entry of a user: two ids, an occurrence time held as a
 * string, three free-text summaries and a float completeness value, each set independently through
 * its own setter.
 */
package com.health.core.domain.archives;

import java.io.Serializable;

public class ArchivesInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    /**
     * Kept as a string, so no date parsing or format check happens here, and any ordering by this
     * field is textual.
     */
    private String happenTime;
    private String healthSummary;
    private String diseaseSummary;
    private String problemSummary;
    /**
     * Primitive float, so it reads 0.0 rather than null when never set, and the code places no
     * range on it.
     */
    private float completeDegree;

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

    public String getHealthSummary()
    {
        return healthSummary;
    }

    public void setHealthSummary(String healthSummary)
    {
        this.healthSummary = healthSummary;
    }

    public String getDiseaseSummary()
    {
        return diseaseSummary;
    }

    public void setDiseaseSummary(String diseaseSummary)
    {
        this.diseaseSummary = diseaseSummary;
    }

    public String getProblemSummary()
    {
        return problemSummary;
    }

    public void setProblemSummary(String problemSummary)
    {
        this.problemSummary = problemSummary;
    }

    public float getCompleteDegree()
    {
        return completeDegree;
    }

    public void setCompleteDegree(float completeDegree)
    {
        this.completeDegree = completeDegree;
    }
}
