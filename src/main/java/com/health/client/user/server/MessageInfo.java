/*
 * Serializable data holder for one message: a numeric id and type, a title, content and an update
 * time kept as a string. It has plain getters and setters with no validation.
 */
package com.health.client.user.server;

import java.io.Serializable;

public class MessageInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long and Integer let id and type be null when absent, so a caller that unboxes them
     * must check first.
     */
    private Long id;
    private Integer type;
    private String title;
    private String content;
    /**
     * Stored as text and never parsed here; formatting or comparing it is left to callers.
     */
    private String updateTime;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Integer getType()
    {
        return type;
    }

    public void setType(Integer type)
    {
        this.type = type;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(String updateTime)
    {
        this.updateTime = updateTime;
    }
}
