/*
 * Plain holder pairing a data category name with the time string of its last server sync; neither
 * field is checked, and either may be null.
 */
package com.health.client.common.engine;

/**
 * 某类数据最后一次从服务器同步的时间，按name存入UpdateTimeDao
 */
public class UpdateTimeBean {
    private String name;
    private String updateTime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
