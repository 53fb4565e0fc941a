/*
 * Extends the anti-aging plan info with a plan name and the single tree node being shared.
 * Together these form the content of a chat message that carries one node of a plan.
 */
package com.health.client.common.healthrecord.item;

import com.health.core.domain.antiAging.AntiAgingInfo;
import com.health.core.domain.antiAging.AntiAgingTree;

/**
 * 聊天中分享的抗衰方案节点：方案信息 + 方案名 + 所分享的节点（消息内容 JSON）
 */
public class AntiAgingShareInfo extends AntiAgingInfo {
    private static final long serialVersionUID = 1L;

    private String name;
    private AntiAgingTree antiAgingTree;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public AntiAgingTree getAntiAgingTree() {
        return antiAgingTree;
    }

    public void setAntiAgingTree(AntiAgingTree antiAgingTree) {
        this.antiAgingTree = antiAgingTree;
    }
}
