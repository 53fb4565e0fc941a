/*
 * Serializable record of one birth history entry tied to a user and a survey, holding counts, two
 * dates and a modification time. Setters store values as given and getters return them, with no
 * validation or link between fields.
 */
package com.health.core.domain.archives;

import java.io.Serializable;

public class BirthHistoryInfo implements Serializable
{
    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String surveyId;
    /**
     * Counts are boxed Integers, so null means not filled in. Nothing here enforces that
     * survivalNum or abortionNum stay within deliveryNum or are non-negative.
     */
    private Integer deliveryNum;
    private Integer survivalNum;
    private Integer abortionNum;
    /**
     * Dates are plain Strings with no parsing, so their format is whatever the caller supplies.
     */
    private String firstDeliveryDate;
    private String lastDeliveryDate;
    private String modifiedTime;

    /**
     * No-argument constructor leaves every field null; values arrive only through the setters.
     */
    public BirthHistoryInfo()
    {
    }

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

    public String getSurveyId()
    {
        return surveyId;
    }

    public void setSurveyId(String surveyId)
    {
        this.surveyId = surveyId;
    }

    public Integer getDeliveryNum()
    {
        return deliveryNum;
    }

    public void setDeliveryNum(Integer deliveryNum)
    {
        this.deliveryNum = deliveryNum;
    }

    public Integer getSurvivalNum()
    {
        return survivalNum;
    }

    public void setSurvivalNum(Integer survivalNum)
    {
        this.survivalNum = survivalNum;
    }

    public Integer getAbortionNum()
    {
        return abortionNum;
    }

    public void setAbortionNum(Integer abortionNum)
    {
        this.abortionNum = abortionNum;
    }

    public String getFirstDeliveryDate()
    {
        return firstDeliveryDate;
    }

    public void setFirstDeliveryDate(String firstDeliveryDate)
    {
        this.firstDeliveryDate = firstDeliveryDate;
    }

    public String getLastDeliveryDate()
    {
        return lastDeliveryDate;
    }

    public void setLastDeliveryDate(String lastDeliveryDate)
    {
        this.lastDeliveryDate = lastDeliveryDate;
    }

    public String getModifiedTime()
    {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime)
    {
        this.modifiedTime = modifiedTime;
    }
}
