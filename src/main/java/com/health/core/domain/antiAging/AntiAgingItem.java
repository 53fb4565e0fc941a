/*
 * Serializable data holder for one anti-aging entry: a title, a type, content and a contentType
 * string, exposed through plain getters and setters.
 */
package com.health.core.domain.antiAging;

import java.io.Serializable;

public class AntiAgingItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String title;
    private String type;
    private String content;
    /**
     * Kept separate from type; this class applies no rule to either, so how content is read is
     * decided by the code that uses it.
     */
    private String contentType;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getContentType()
    {
        return contentType;
    }

    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }
}
