/*
 * Serializable value object for a questionnaire carried in a chat message: id, title, link, type
 * and last-modified time. All of them are kept as raw strings, with no parsing or checking.
 */
package com.health.client.common.item;

import java.io.Serializable;

/**
 * 聊天中发送的问卷消息内容（JSON），type 为字符串，与接口返回的 core.domain.survey.SurveyInfo 不同
 */
public class SurveyInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String url;
    private String type;
    /**
     * Kept exactly as the string from the message; it is never parsed into a date here.
     */
    private String modifiedTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(String modifiedTime) {
        this.modifiedTime = modifiedTime;
    }
}
