/*
 * Serializable news item with a numeric id, a title, a description, picture and article URLs, and
 * a publish time string.
 */
package com.health.core.domain.news;

import java.io.Serializable;

public class NewsInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so id is null until set; compare ids with equals, since == on Long objects
     * outside the cached range of -128 to 127 compares identity.
     */
    private Long id;
    private String title;
    private String description;
    private String picUrl;
    private String articleUrl;
    /**
     * Publish time is text, so any ordering by it is lexical.
     */
    private String publishTime;

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getPicUrl()
    {
        return picUrl;
    }

    public void setPicUrl(String picUrl)
    {
        this.picUrl = picUrl;
    }

    public String getArticleUrl()
    {
        return articleUrl;
    }

    public void setArticleUrl(String articleUrl)
    {
        this.articleUrl = articleUrl;
    }

    public String getPublishTime()
    {
        return publishTime;
    }

    public void setPublishTime(String publishTime)
    {
        this.publishTime = publishTime;
    }
}
