/*
 * Serializable data holder for one symptom: a Long id, a name, a type string and an icon URL,
 * exposed through plain getters and setters.
 */
package com.health.client.user.server;

import java.io.Serializable;

public class SymptomInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so an absent id reads as null rather than 0.
     */
    private Long id;
    private String name;
    private String type;
    /**
     * Holds the icon address as a plain string; nothing in this class checks or loads it.
     */
    private String iconUrl;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }
}
