/*
 * Serializable pair of a string id and an int type; type is a primitive, so an unset record reads
 * 0 rather than null.
 */
package com.health.core.domain.survey;

import java.io.Serializable;

public class SurveyInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private int type;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }
}
