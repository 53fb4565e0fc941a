package com.health.client.common.item;

import java.io.Serializable;

/**
 * 聊天中推送的健康调理方案（消息内容 JSON）
 */
public class MyPlanInfoForIM implements Serializable {
    private static final long serialVersionUID = 1L;

    private String title;
    private String categoryId;

    public String getTitle() {
        return title;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
