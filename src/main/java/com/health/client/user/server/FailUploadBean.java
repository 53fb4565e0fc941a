/*
 * Serializable holder of three strings: an id, a type and a bean. Because bean is a String rather
 * than an object, any structured data must be encoded into text before it is stored here.
 */
package com.health.client.user.server;

import java.io.Serializable;

public class FailUploadBean implements Serializable
{
    /**
     * A fixed version id keeps serialized copies readable after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    private String bean;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getBean()
    {
        return bean;
    }

    public void setBean(String bean)
    {
        this.bean = bean;
    }
}
