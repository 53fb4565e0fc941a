/*
 * Models a simple list row that is either checkable or a name–value pair, with an optional parent
 * id, a title position and a health-care tree node. Each constructor sets only some fields, so the
 * ones it skips keep their defaults: id 0, strings null, isChecked false.
 */
package com.health.client.common.item;

import android.text.TextUtils;

import com.health.core.domain.antiAging.HealthCareTree;

public class SimpleListItem extends BaseItem {
    public String name;
    public String value;
    public boolean isChecked;
    public String pid;
    public int titlePosition;
    public HealthCareTree mHealthCareTree;

    public SimpleListItem(String id, String pid, String name, boolean isChecked, int type) {
        super(type);
        // A null or empty id leaves 0, e.g. "15" gives 15; a non-numeric id makes Long.parseLong
        // throw.
        if (!TextUtils.isEmpty(id)) {
            this.id = Long.parseLong(id);
        }
        this.pid = pid;
        this.name = name;
        this.isChecked = isChecked;
    }

    public SimpleListItem(String name, boolean isChecked, int type) {
        super(type);
        this.name = name;
        this.isChecked = isChecked;
    }

    public SimpleListItem(String name, String value, int type) {
        super(type);
        this.name = name;
        this.value = value;
    }

    public SimpleListItem(String id, String name, int titlePosition, int type) {
        super(type);
        if (!TextUtils.isEmpty(id)) {
            this.id = Long.parseLong(id);
        }
        this.name = name;
        this.titlePosition = titlePosition;
    }

    /**
     * This form takes no numeric id, so id stays 0 even when the tree node has one.
     */
    public SimpleListItem(HealthCareTree healthCareTree, String pid, String name, boolean isChecked, int type) {
        super(type);
        this.mHealthCareTree = healthCareTree;
        this.pid = pid;
        this.name = name;
        this.isChecked = isChecked;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
