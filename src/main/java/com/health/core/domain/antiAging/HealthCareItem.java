/*
 * Serializable bean linking a care id and a menu id to a content string; the setters store values
 * as given, so any field may be null or empty.
 */
package com.health.core.domain.antiAging;

import java.io.Serializable;

public class HealthCareItem implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String careId;
    private String menuId;
    private String content;

    public String getCareId()
    {
        return careId;
    }

    public void setCareId(String careId)
    {
        this.careId = careId;
    }

    public String getMenuId()
    {
        return menuId;
    }

    public void setMenuId(String menuId)
    {
        this.menuId = menuId;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
}
