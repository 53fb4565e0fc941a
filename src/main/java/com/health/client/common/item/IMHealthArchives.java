/*
 * Serializable value object for a health record shared in chat and sent and received as message
 * JSON. It holds the owner's id and name, a title, a code and an integer page type. It has no
 * logic of its own; the fields stay null, and the type stays 0, until they are set or
 * deserialized.
 */
package com.health.client.common.item;

import java.io.Serializable;

/**
 * 聊天中分享的健康档案（作为消息内容以 JSON 收发）
 */
public class IMHealthArchives implements Serializable {
    private static final long serialVersionUID = 1L;

    private String userId;
    private String userName;
    private String archivesTitle;
    private String code;
    /** 档案页面类型，决定点开后进入哪个页面 */
    private int type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getArchivesTitle() {
        return archivesTitle;
    }

    public void setArchivesTitle(String archivesTitle) {
        this.archivesTitle = archivesTitle;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
