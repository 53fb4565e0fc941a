/*
 * Read-only holder filled from chat message JSON by Gson, which writes the private fields directly
 * because there are no setters.
 */
package com.health.client.common.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 聊天中推送的健康调理方案（消息内容 JSON，即 HealthCareDetailActivity 分享的 HealthCareShareInfo）
 */
public class MyPlanInfoForIM implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The JSON keys careName and careId are mapped onto title and categoryId.
     */
    @SerializedName("careName")
    private String title;
    @SerializedName("careId")
    private String categoryId;

    public String getTitle() {
        return title;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
