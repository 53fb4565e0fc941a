/*
 * Serializable record of a menstrual history tied to a user, a survey and an archive entry. It
 * stores two parallel groups of cycle fields, the second marked by a 2 suffix, plus menopause
 * details and a last-period value. Every field is set and read only through its own setter and
 * getter, which store and return the value unchanged. The class therefore keeps no rule linking
 * the two groups or the min and max fields.
 */
package com.health.core.domain.archives;

import java.io.Serializable;

public class MenstrualHistoryInfo implements Serializable
{
    /**
     * Fixed serialization version; altering it breaks reading back instances serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String userId;
    private String surveyId;
    /**
     * Holds an archive id alongside surveyId, a link BirthHistoryInfo does not carry.
     */
    private String archivesId;
    /**
     * The only numeric field, a boxed Integer where null means unset; every other measure here,
     * including menopauseAge, is a String.
     */
    private Integer menarcheAge;
    private String throughDays;
    /**
     * Max and min cycle are free Strings; nothing checks that the min is at most the max or that
     * either is numeric.
     */
    private String menstrualMaxCycle;
    private String menstrualMinCycle;
    private String bloodVolume;
    private String dysmenorrhea;
    private String dysmenorrheaExtent;
    /**
     * Start of the second group. Each field mirrors one of throughDays through dysmenorrheaExtent
     * by name, and the two groups are stored independently with no copying between them.
     */
    private String throughDays2;
    private String menstrualMaxCycle2;
    private String menstrualMinCycle2;
    private String bloodVolume2;
    private String dysmenorrhea2;
    private String dysmenorrheaExtent2;
    /**
     * The menopause flag is a String, not a boolean, so this class accepts any text as the flag.
     */
    private String isMenopause;
    private String menopauseAge;
    private String menstrualChange;
    private String lastMenstrual;
    private String modifiedTime;

    /**
     * No-argument constructor leaves all fields null until setters fill them.
     */
    public MenstrualHistoryInfo()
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

    public String getArchivesId()
    {
        return archivesId;
    }

    public void setArchivesId(String archivesId)
    {
        this.archivesId = archivesId;
    }

    public Integer getMenarcheAge()
    {
        return menarcheAge;
    }

    public void setMenarcheAge(Integer menarcheAge)
    {
        this.menarcheAge = menarcheAge;
    }

    /**
     * Returns the stored reference unchanged; Strings are immutable, so callers cannot alter this
     * object through it.
     */
    public String getThroughDays()
    {
        return throughDays;
    }

    public void setThroughDays(String throughDays)
    {
        this.throughDays = throughDays;
    }

    public String getMenstrualMaxCycle()
    {
        return menstrualMaxCycle;
    }

    public void setMenstrualMaxCycle(String menstrualMaxCycle)
    {
        this.menstrualMaxCycle = menstrualMaxCycle;
    }

    public String getMenstrualMinCycle()
    {
        return menstrualMinCycle;
    }

    public void setMenstrualMinCycle(String menstrualMinCycle)
    {
        this.menstrualMinCycle = menstrualMinCycle;
    }

    public String getBloodVolume()
    {
        return bloodVolume;
    }

    public void setBloodVolume(String bloodVolume)
    {
        this.bloodVolume = bloodVolume;
    }

    public String getDysmenorrhea()
    {
        return dysmenorrhea;
    }

    public void setDysmenorrhea(String dysmenorrhea)
    {
        this.dysmenorrhea = dysmenorrhea;
    }

    public String getDysmenorrheaExtent()
    {
        return dysmenorrheaExtent;
    }

    public void setDysmenorrheaExtent(String dysmenorrheaExtent)
    {
        this.dysmenorrheaExtent = dysmenorrheaExtent;
    }

    public String getThroughDays2()
    {
        return throughDays2;
    }

    public void setThroughDays2(String throughDays2)
    {
        this.throughDays2 = throughDays2;
    }

    public String getMenstrualMaxCycle2()
    {
        return menstrualMaxCycle2;
    }

    public void setMenstrualMaxCycle2(String menstrualMaxCycle2)
    {
        this.menstrualMaxCycle2 = menstrualMaxCycle2;
    }

    public String getMenstrualMinCycle2()
    {
        return menstrualMinCycle2;
    }

    public void setMenstrualMinCycle2(String menstrualMinCycle2)
    {
        this.menstrualMinCycle2 = menstrualMinCycle2;
    }

    public String getBloodVolume2()
    {
        return bloodVolume2;
    }

    public void setBloodVolume2(String bloodVolume2)
    {
        this.bloodVolume2 = bloodVolume2;
    }

    public String getDysmenorrhea2()
    {
        return dysmenorrhea2;
    }

    public void setDysmenorrhea2(String dysmenorrhea2)
    {
        this.dysmenorrhea2 = dysmenorrhea2;
    }

    public String getDysmenorrheaExtent2()
    {
        return dysmenorrheaExtent2;
    }

    public void setDysmenorrheaExtent2(String dysmenorrheaExtent2)
    {
        this.dysmenorrheaExtent2 = dysmenorrheaExtent2;
    }

    public String getIsMenopause()
    {
        return isMenopause;
    }

    public void setIsMenopause(String isMenopause)
    {
        this.isMenopause = isMenopause;
    }

    public String getMenopauseAge()
    {
        return menopauseAge;
    }

    public void setMenopauseAge(String menopauseAge)
    {
        this.menopauseAge = menopauseAge;
    }

    public String getMenstrualChange()
    {
        return menstrualChange;
    }

    public void setMenstrualChange(String menstrualChange)
    {
        this.menstrualChange = menstrualChange;
    }

    public String getLastMenstrual()
    {
        return lastMenstrual;
    }

    public void setLastMenstrual(String lastMenstrual)
    {
        this.lastMenstrual = lastMenstrual;
    }

    public String getModifiedTime()
    {
        return modifiedTime;
    }

    /**
     * modifiedTime is held as a String, so no time arithmetic or ordering is done here.
     */
    public void setModifiedTime(String modifiedTime)
    {
        this.modifiedTime = modifiedTime;
    }
}
