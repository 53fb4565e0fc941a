/*
 * Serializable bean for one family-history entry: a relation, a symptom and a menopause age, all
 * as strings.
 */
package com.health.core.domain.archives;

import java.io.Serializable;

public class FamilyHistoryInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String relation;
    private String symptom;
    /**
     * The age is held as text, so callers must parse it themselves, and nothing here rejects
     * non-numeric input.
     */
    private String menopauseAge;

    public String getRelation()
    {
        return relation;
    }

    public void setRelation(String relation)
    {
        this.relation = relation;
    }

    public String getSymptom()
    {
        return symptom;
    }

    public void setSymptom(String symptom)
    {
        this.symptom = symptom;
    }

    public String getMenopauseAge()
    {
        return menopauseAge;
    }

    public void setMenopauseAge(String menopauseAge)
    {
        this.menopauseAge = menopauseAge;
    }
}
