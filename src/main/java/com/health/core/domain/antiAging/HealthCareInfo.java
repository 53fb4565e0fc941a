/*
 * Serializable holder of a single string id, which stays null until setId is called.
 */
package com.health.core.domain.antiAging;

import java.io.Serializable;

public class HealthCareInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }
}
