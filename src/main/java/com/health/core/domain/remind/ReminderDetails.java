/*
 * Serializable reminder with an id, content text, a remind time string and an int status.
 */
package com.health.core.domain.remind;

import java.io.Serializable;

public class ReminderDetails implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String content;
    /**
     * Remind time is text, so scheduling code must parse it, and no format is checked here.
     */
    private String remindTime;
    /**
     * A primitive int status defaults to 0 when never set, so 0 cannot be told apart from an unset
     * status.
     */
    private int status;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getRemindTime()
    {
        return remindTime;
    }

    public void setRemindTime(String remindTime)
    {
        this.remindTime = remindTime;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
}
